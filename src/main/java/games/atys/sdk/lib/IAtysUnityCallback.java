package games.atys.sdk.lib;

/**
 * Unity端的回调
 */
public interface IAtysUnityCallback {
    // 内购相关
    /** 内购：初始化成功 */
    void onIapInitOk();
    /** 内购：初始化失败 */
    void onIapInitError(int code, String msg);
    /** 内购：请求商品成功 */
    void onIapGoodsOk(String json);
    /** 内购：请求商品失败 */
    void onIapGoodsError(int code, String msg);
    /** 内购：购买开始 */
    void onBuyStart(String payId);
    /** 内购：购买成功 */
    void onBuyOk(String json);
    /** 内购：购买失败 */
    void onBuyError(String payId, int code, String msg);
    /** 内购：购买取消 */
    void onBuyCancel(String payId);
    /** 内购：查询补单完成 */
    void onResumeOrder(int size);

    /** 用户登录成功 */
    void onOneTapOk(String idToken, String email);
    /** 用户登录失败 */
    void onOneTapError(int code, String msg);
    /** 用户取消登录 */
    void onOneTapCancel();
}
