package games.atys.sdk.lib;

/**
 * SDK使用的常量
 */
public class AtysSdkConst {
	/** SDK的版本号 */
	public static final int VERSION = 1;

	/** SDK的标识 */
	public static final String TAG = "AtysSDK";

	/** SDK日志输出的前缀 */
	public static final String LOG_PREFIX = "[" + TAG + "][Java] ";

	/** 谷歌一键登录的请求代码 */
	public static final int REQ_ONE_TAP = 1001;
}
