/*
 * Static bridge that Unity calls into. It stores one callback, forwards purchase requests to a
 * single billing module, opens the Play in-app review flow, and starts Google One Tap through the
 * player activity. The on* methods are the return path: the billing module calls them, and each
 * one runs the matching method of the stored callback inside callback(Runnable). That wrapper logs
 * any exception instead of throwing it. init should run before any billing result arrives, because
 * the relays read the callback field without checking it for null.
 */
package games.atys.sdk.lib;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewException;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.unity3d.player.UnityPlayer;

import games.atys.sdk.lib.modules.AtysAuthModule;
import games.atys.sdk.lib.modules.AtysIapModule;
import games.atys.sdk.lib.unity.AtysPlayerActivity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Unity的接口类。
 */
public class AtysSdkAndroid {

    /** SDK版本号 */
    public static int ver = AtysSdkConst.VERSION;

    /**
     * Set by init, and read by every relay and by googleOneTap. It is shared static state for the
     * whole process.
     */
    public static IAtysUnityCallback callback;

    /**
     * Created lazily on the first review() call from the activity that is current at that moment,
     * then reused by later calls.
     */
    private static ReviewManager reviewManager;

    /**
     * Built when this class is first loaded. Its constructor creates a billing client from
     * UnityPlayer.currentActivity, so the first use of this class needs the Unity activity to
     * exist already.
     */
    private static final AtysIapModule IAP = new AtysIapModule();
    private static final AtysAuthModule Auth = new AtysAuthModule();

    /**
     * 初始化SDK的Java层
     * @param callback 回调
     */
    public static void init(IAtysUnityCallback callback) {
        AtysSdkUtils.info("Init AtysSDK, callback={0}", callback);
        AtysSdkAndroid.callback = callback;
    }

    /**
     * 内购：初始化
     */
    public static void iapInit() {
        AtysSdkUtils.info("Start initializing IAP module");
        IAP.init();
    }

    /**
     * 内购：请求商品信息
     * @param ids 商品id列表，使用半角逗号隔开，回调详见{@link IAtysUnityCallback}
     */
    public static void iapGoods(String ids) {
        AtysSdkUtils.info("Start initializing IAP goods, ids={0}", ids);

        List<String> idList;
        // A null argument becomes an empty list, so the query goes out with no products.
        if (ids == null) {
            idList = Collections.emptyList();
        } else {
            // Splits on commas without trimming, so "a, b" gives "a" and " b". Trailing empty
            // pieces are dropped, so "a,b," gives two ids, while "" gives one empty id.
            idList = Arrays.asList(ids.split(","));
        }
        IAP.goods(idList);
    }

    /**
     * 购买商品
     * @param itemId 商品id，回调详见{@link IAtysUnityCallback}
     * @param payId 支付id，用于幂等性、查询订单等操作
     */
    public static void iapBuy(String itemId, String payId) {
        AtysSdkUtils.info("Start buy item, itemId={0}, payId={1}", itemId, payId);

        IAP.buy(itemId, payId);
    }

    /**
     * 查询补单
     */
    public static void iapResume() {
        AtysSdkUtils.info("Try to resume the order");

        IAP.resume();
    }

    /**
     * Asks Play for review info asynchronously and launches the review flow on the Unity activity
     * that is current when the answer arrives; no result is reported back to Unity.
     */
    public static void review() {
        if (reviewManager == null) {
            reviewManager = ReviewManagerFactory.create(UnityPlayer.currentActivity);
        }

        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                ReviewInfo result = task.getResult();
                reviewManager.launchReviewFlow(UnityPlayer.currentActivity, result);
            } else {
                ReviewException exception = (ReviewException) task.getException();
                // On failure only the error code is logged, or 0 when the task carries no
                // exception.
                AtysSdkUtils.error("Request review flow fail, code={0}", exception == null ? 0 : exception.getErrorCode());
            }
        });
    }

    /**
     * With no registered player activity, this reports code -1 through onOneTapError, but only if
     * a callback is set. Otherwise the server client id goes to the activity.
     */
    public static void googleOneTap(String serverClientId) {
        if (AtysPlayerActivity.getSelf() == null) {
            if (callback != null) {
                callback.onOneTapError(-1, "AtysPlayerActivity not initialized");
            }
            return;
        }

        AtysPlayerActivity.getSelf().googleOneTap(serverClientId);
    }

    /**
     * Runs a relay and logs any Exception. This includes the NullPointerException raised when no
     * callback was set, so a failure in Unity's handler never propagates into the billing listener
     * that called the relay.
     */
    public static void callback(Runnable fn) {
        try {
            fn.run();
        } catch (Exception e) {
            AtysSdkUtils.exception("Callback error: {0}", e, e.getMessage());
        }
    }

    /**
     * Each relay below captures its arguments in a lambda and passes it to callback(Runnable)
     * above.
     */
    public static void onIapInitOk() {
        callback(() -> callback.onIapInitOk());
    }

    public static void onIapInitError(int code, String msg) {
        callback(() -> callback.onIapInitError(code, msg));
    }

    public static void onIapGoodsOk(String msg) {
        callback(() -> callback.onIapGoodsOk(msg));
    }

    public static void onIapGoodsError(int code, String msg) {
        callback(() -> callback.onIapGoodsError(code, msg));
    }

    public static void onBuyStart(String payId) {
        callback(() -> callback.onBuyStart(payId));
    }

    public static void onBuyOk(String msg) {
        callback(() -> callback.onBuyOk(msg));
    }

    public static void onBuyError(String payId, int code, String msg) {
        callback(() -> callback.onBuyError(payId, code, msg));
    }

    public static void onBuyCancel(String payId) {
        callback(() -> callback.onBuyCancel(payId));
    }

    public static void onResumeOrder(int size) {
        callback(() -> callback.onResumeOrder(size));
    }
}
