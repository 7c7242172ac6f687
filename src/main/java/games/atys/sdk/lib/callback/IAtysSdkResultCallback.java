package games.atys.sdk.lib.callback;

/**
 * 带JSON结果的回调
 */
public interface IAtysSdkResultCallback {
    /** 成功回调 */
    void onOk(String json);

    /** 失败回调 */
    void onError(int code, String msg);
}
