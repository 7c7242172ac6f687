package games.atys.sdk.lib.callback;

/**
 * 只带成功或失败的回调
 */
public interface IAtysSdkCallback {
    /** 成功回调 */
    void onSuccess();

    /** 失败回调 */
    void onFail(int code, String msg);
}
