/*
 * Drives the SDK step by step as the Unity game would: it builds the player activity from a
 * launcher intent, registers a callback that prints each call back to the game, then runs
 * purchases, review and sign-in in turn. The billing answers are posted to the main looper, so
 * idle() follows each billing step to run them before the next step starts. Because
 * ShadowLog.stream is System.out, the SDK's log lines appear in the output between the printed
 * calls.
 */
package games.atys.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.google.android.gms.auth.api.identity.AccountPicker;

import games.atys.sdk.lib.AtysSdkAndroid;
import games.atys.sdk.lib.AtysSdkConst;
import games.atys.sdk.lib.AtysSdkUtils;
import games.atys.sdk.lib.UnityCalls;
import games.atys.sdk.lib.modules.AtysAuthModule;
import games.atys.sdk.lib.unity.AtysPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the Unity game's part under Robolectric, Android's host here: launches the game's activity,
 * hands the SDK a callback that prints each call, and runs every job once. No test: only the
 * README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {
    /**
     * Runs every task waiting on the main looper, where Robolectric holds posted tasks until it is
     * idled.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        AtysPlayerActivity activity = Robolectric.buildActivity(AtysPlayerActivity.class, launch).setup().get();
        // Every result below reaches the game through this callback, printed as "Unity <-
        // name[args]".
        AtysSdkAndroid.init(UnityCalls.to(call -> System.out.println("Unity <- " + call)));

        // Prices are in micros: 1_990_000 in USD is 1.99, which ProductDetails formats as $1.99.
        PlayStore.addProduct("gem_pack", "Gem pack", "100 gems", BillingClient.ProductType.INAPP, 1_990_000, "USD");
        PlayStore.addProduct("gold_pack", "Gold pack", "5000 gold", BillingClient.ProductType.INAPP, 4_490_000, "EUR");
        AtysSdkAndroid.iapInit();
        idle();
        // no_such_pack is not in PlayStore's catalogue, so only the two packs are listed.
        AtysSdkAndroid.iapGoods("gem_pack,gold_pack,no_such_pack");
        idle();
        // payNextFlow() was never called, so PlayStore answers this sheet as closed by the user.
        AtysSdkAndroid.iapBuy("gem_pack", "pay-1001");
        idle();
        // An id outside the catalogue, then an empty pay id; AtysIapTest expects an onBuyError for
        // the first and no call at all for the second.
        AtysSdkAndroid.iapBuy("no_such_pack", "pay-1002");
        idle();
        AtysSdkAndroid.iapBuy("gem_pack", "");
        idle();
        // No paid purchase is waiting in PlayStore, so there is nothing to resume.
        AtysSdkAndroid.iapResume();
        idle();

        PackageManager packageManager = activity.getPackageManager();
        // Installing a package named com.android.vending lets the review request start an
        // activity; without it AtysPlayServicesTest expects a logged failure instead.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(packageManager).installPackage(playStore);
        AtysSdkAndroid.review();
        System.out.println("Started: " + shadowOf(activity).getNextStartedActivity());

        // The empty server client id is expected to end in onOneTapError; the second call starts
        // the account picker.
        AtysSdkAndroid.googleOneTap("");
        AtysSdkAndroid.googleOneTap("example-server-client-id.apps");
        // The picker is started through an intent sender, so its request code is read from the
        // last intent-sender request.
        System.out.println("Account picker started, request code "
                + shadowOf(activity).getLastIntentSenderRequest().requestCode);
        // Answers the picker as if the user had chosen an account.
        shadowOf(activity).callOnActivityResult(AtysSdkConst.REQ_ONE_TAP, Activity.RESULT_OK,
                AccountPicker.chosen("player@example.com", "id-token-of-player"));

        // AtysAuthModule also starts the picker with REQ_ONE_TAP, so this cancelled result answers
        // its request.
        new AtysAuthModule().init("example-server-client-id.apps");
        shadowOf(activity).callOnActivityResult(AtysSdkConst.REQ_ONE_TAP, Activity.RESULT_CANCELED, null);

        PackageInfo app = packageManager.getPackageInfo(activity.getPackageName(), 0);
        // A hex-string signature; printKeyHash logs the Base64 SHA-1 digest of its bytes together
        // with the package name.
        app.signatures = new Signature[]{new Signature("c0ffee00c0ffee01")};
        shadowOf(packageManager).installPackage(app);
        AtysSdkUtils.printKeyHash(activity);
    }
}
