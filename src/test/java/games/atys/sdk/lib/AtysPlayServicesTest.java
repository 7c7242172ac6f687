/*
 * Checks the SDK's review request and Google sign-in under Robolectric. setUp makes a resumed
 * AtysPlayerActivity and records every callback call in calls. Review outcomes are read from the
 * activity's started intents and from the log under AtysSdkConst.TAG. Sign-in is driven by reading
 * the intent-sender request the activity got and feeding a result back through
 * callOnActivityResult.
 */
package games.atys.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.google.android.gms.auth.api.identity.AccountPicker;

import games.atys.sdk.lib.modules.AtysAuthModule;
import games.atys.sdk.lib.unity.AtysPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtysPlayServicesTest {
    private final List<String> calls = new ArrayList<>();
    private AtysPlayerActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AtysPlayerActivity.class).setup().get();
        AtysSdkAndroid.init(UnityCalls.to(calls::add));
    }

    /**
     * Message of the latest entry under the SDK tag; throws IndexOutOfBoundsException if nothing
     * was logged under it.
     */
    private static String lastLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(AtysSdkConst.TAG);
        return logs.get(logs.size() - 1).msg;
    }

    @Test
    public void reviewLaunchesTheSheetOnTheCurrentActivity() {
        // An otherwise empty PackageInfo carrying the Play Store's package name, installed in
        // Robolectric's package manager.
        PackageInfo playStore = new PackageInfo();
        playStore.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).installPackage(playStore);

        AtysSdkAndroid.review();

        // The sheet is expected to target that package and to carry this app's package name as its
        // "package" extra.
        Intent sheet = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", sheet.getPackage());
        assertEquals(activity.getPackageName(), sheet.getStringExtra("package"));
    }

    @Test
    public void reviewFailureIsLoggedWithItsCode() {
        // Without com.android.vending installed, no activity starts and the failure is logged with
        // code -1.
        AtysSdkAndroid.review();

        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals("[AtysSDK][Java] Request review flow fail, code=-1", lastLog());
    }

    @Test
    public void oneTapReportsTheChosenAccount() {
        AtysSdkAndroid.googleOneTap("server-id");

        // The picker is launched through an intent sender, so its request code comes from
        // getLastIntentSenderRequest.
        assertEquals(AtysSdkConst.REQ_ONE_TAP, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(AtysSdkConst.REQ_ONE_TAP, Activity.RESULT_OK,
                AccountPicker.chosen("ann@example.com", "token-ann"));
        // The token comes before the email in the callback's arguments.
        assertEquals(List.of("onOneTapOk[token-ann, ann@example.com]"), calls);
    }

    @Test
    public void oneTapReportsCancelAndErrors() throws Exception {
        AtysSdkAndroid.googleOneTap("server-id");
        // A cancelled result with no data is expected as onOneTapCancel with no arguments.
        shadowOf(activity).callOnActivityResult(AtysSdkConst.REQ_ONE_TAP, Activity.RESULT_CANCELED, null);
        // An empty server client id is reported with code -1 and a message that starts with status
        // 10.
        AtysSdkAndroid.googleOneTap("");
        // The activity now throws when an intent sender is started; that exception's text varies,
        // so only the prefix of the third call is compared.
        shadowOf(activity).setThrowIntentSenderException(true);
        AtysSdkAndroid.googleOneTap("server-id");
        // Clears the activity's private static field self by reflection, so the last call is
        // expected to report that AtysPlayerActivity is not initialized.
        Field self = AtysPlayerActivity.class.getDeclaredField("self");
        self.setAccessible(true);
        self.set(null, null);
        AtysSdkAndroid.googleOneTap("server-id");

        assertEquals("onOneTapCancel[]", calls.get(0));
        assertEquals("onOneTapError[-1, 10: Google ID token requested without a server client id]", calls.get(1));
        assertEquals("onOneTapError[-1,", calls.get(2).substring(0, 17));
        assertEquals("onOneTapError[-1, AtysPlayerActivity not initialized]", calls.get(3));
        // One callback for each of the four googleOneTap calls, so none was reported twice or
        // dropped.
        assertEquals(4, calls.size());
    }

    @Test
    public void authModuleStartsThePickerOnTheCurrentActivity() {
        // AtysAuthModule.init starts the picker with REQ_ONE_TAP on the current activity and
        // reports the chosen account through the same callback.
        new AtysAuthModule().init("server-id");
        assertEquals(AtysSdkConst.REQ_ONE_TAP, shadowOf(activity).getLastIntentSenderRequest().requestCode);
        shadowOf(activity).callOnActivityResult(AtysSdkConst.REQ_ONE_TAP, Activity.RESULT_OK,
                AccountPicker.chosen("bob@example.com", "token-bob"));
        assertEquals(List.of("onOneTapOk[token-bob, bob@example.com]"), calls);

        // With an empty server client id the failure is checked in the log, with the same
        // status-10 text that googleOneTap gives.
        new AtysAuthModule().init("");
        assertEquals("[AtysSDK][Java] Sign in fail, msg=10: Google ID token requested without a server client id", lastLog());
    }
}
