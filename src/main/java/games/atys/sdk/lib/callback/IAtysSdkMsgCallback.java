package games.atys.sdk.lib.callback;

/**
 * 带成功信息的回调
 */
public interface IAtysSdkMsgCallback {
    /** 成功回调 */
    void onMsg(String msg);
}
