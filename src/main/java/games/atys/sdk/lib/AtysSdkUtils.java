/*
 * Logging helpers that put the SDK tag and prefix on every line after substituting indexed
 * placeholders. A separate routine logs a Base64 SHA digest of each of the app's signing
 * signatures, taken from the package manager.
 */
package games.atys.sdk.lib;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;
import android.util.Log;

import java.security.MessageDigest;

/**
 * SDK的工具类
 */
public class AtysSdkUtils {
	/**
	 * 输出调试日志
	 * @param msg 日志内容，支持占位符"{index}"，替换为args的值
	 * @param args 参数
	 */
	public static void debug(String msg, Object... args) {
		Log.d(AtysSdkConst.TAG, AtysSdkConst.LOG_PREFIX + formatMsg(msg, args));
	}

	/**
	 * 输出普通日志
	 * @param msg 日志内容，支持占位符"{index}"，替换为args的值
	 * @param args 参数
	 */
	public static void info(String msg, Object... args) {
		Log.i(AtysSdkConst.TAG, AtysSdkConst.LOG_PREFIX + formatMsg(msg, args));
	}

	/**
	 * 输出错误日志
	 * @param msg 日志内容，支持占位符"{index}"，替换为args的值
	 * @param args 参数
	 */
	public static void error(String msg, Object... args) {
		Log.e(AtysSdkConst.TAG, AtysSdkConst.LOG_PREFIX + formatMsg(msg, args));
	}

	/**
	 * 输出异常日志
	 * @param msg 日志内容，支持占位符"{index}"，替换为args的值
	 * @param e 异常堆栈
	 * @param args 参数
	 */
	public static void exception(String msg, Exception e, Object... args) {
		Log.e(AtysSdkConst.TAG, AtysSdkConst.LOG_PREFIX + formatMsg(msg, args), e);
	}

	/**
	 * Replaces every "{i}" with the i-th argument's toString(), or with "<null>" for a null
	 * argument. For example, "a={0}, b={1}" with (5, null) becomes "a=5, b=<null>". A placeholder
	 * with no matching argument stays as written. With no args, msg comes back unchanged.
	 */
	private static String formatMsg(String msg, Object... args) {
		if (args == null || args.length <= 0) {
			return msg;
		}

		for (int i = 0; i < args.length; i++) {
			msg = msg.replace("{" + i + "}", args[i] == null ? "<null>" : args[i].toString());
		}
		return msg;
	}

	/**
	 * 输出KeyHash值
	 * @param ctx 环境值
	 */
	public static void printKeyHash(Context ctx) {
		if (ctx == null) {
			return;
		}

		try {
			PackageInfo info = ctx.getPackageManager()
					.getPackageInfo(ctx.getPackageName(), PackageManager.GET_SIGNATURES);

			if(info == null) {
				return;
			}

			// One digest per signature, each logged at debug level next to the package name. "SHA"
			// resolves to SHA-1 in the standard providers.
			for (Signature signature : info.signatures) {
				MessageDigest md = MessageDigest.getInstance("SHA");
				md.update(signature.toByteArray());
				AtysSdkUtils.debug("PackageName:{0}, KeyHash:{1}",
						ctx.getPackageName(), Base64.encodeToString(md.digest(), Base64.DEFAULT));
			}
		} catch (Exception e) {
			// Any failure, such as a package lookup or digest error, is logged and never thrown to
			// the caller.
			AtysSdkUtils.exception("Read hash error: " + e.getMessage(), e);
		}
	}
}
