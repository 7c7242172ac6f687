/*
 * Checks AtysSdkUtils' log helpers, its key-hash printing, and how AtysSdkAndroid deals with a
 * failing callback, all through the entries ShadowLog records under AtysSdkConst.TAG. Each message
 * is expected to start with "[AtysSDK][Java] ", with every {n} replaced by the nth argument when
 * one is given.
 */
package games.atys.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.security.MessageDigest;
import java.util.Base64;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtysSdkUtilsTest {
    /**
     * Read afresh on each call, so the list holds everything logged under the tag so far in this
     * test.
     */
    private static List<ShadowLog.LogItem> logs() {
        return ShadowLog.getLogsForTag(AtysSdkConst.TAG);
    }

    @Test
    public void logHelpersFillPlaceholdersUnderTheSdkTagAndPrefix() {
        Exception cause = new IllegalStateException("cause");
        // Two arguments for three placeholders: {0} becomes 1, the null for {1} prints as <null>,
        // and {2}, which has no argument, stays as written.
        AtysSdkUtils.debug("a={0}, b={1}, c={2}", 1, null);
        // With no arguments the text is logged unchanged, placeholder included.
        AtysSdkUtils.info("plain {0}");
        // A placeholder used twice takes the same argument both times, giving xx.
        AtysSdkUtils.error("{0}{0}", "x");
        // The exception goes to the entry's throwable field, and "y" fills {0}.
        AtysSdkUtils.exception("failed: {0}", cause, "y");

        List<ShadowLog.LogItem> logs = logs();
        assertEquals(Log.DEBUG, logs.get(0).type);
        assertEquals("[AtysSDK][Java] a=1, b=<null>, c={2}", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("[AtysSDK][Java] plain {0}", logs.get(1).msg);
        assertEquals(Log.ERROR, logs.get(2).type);
        assertEquals("[AtysSDK][Java] xx", logs.get(2).msg);
        assertEquals("[AtysSDK][Java] failed: y", logs.get(3).msg);
        assertEquals(cause, logs.get(3).throwable);
    }

    @Test
    public void printKeyHashLogsTheDigestOfEachSigningCertificate() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        // Any bytes will do as a certificate; the expected hash below is the Base64 SHA-1 digest
        // of these same bytes.
        byte[] certificate = {1, 2, 3, 4};
        info.signatures = new Signature[]{new Signature(certificate)};
        // Reinstalling the package replaces its PackageInfo with the one that carries the
        // signature.
        shadowOf(context.getPackageManager()).installPackage(info);

        AtysSdkUtils.printKeyHash(context);

        String digest = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate));
        // The line ends with a newline, and with one signature exactly one entry is logged.
        assertEquals("[AtysSDK][Java] PackageName:" + context.getPackageName() + ", KeyHash:" + digest + "\n",
                logs().get(0).msg);
        assertEquals(1, logs().size());
    }

    @Test
    public void printKeyHashLogsAContextThatCannotBeRead() {
        // The package name is not installed, so the lookup fails; the error is expected in the log
        // rather than thrown.
        AtysSdkUtils.printKeyHash(new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public String getPackageName() {
                return "no.such.app";
            }
        });

        assertEquals(Log.ERROR, logs().get(0).type);
        assertTrue(logs().get(0).msg.startsWith("[AtysSDK][Java] Read hash error: "));
    }

    @Test
    public void callbackFailuresAreLoggedNeverThrown() {
        // A callback that throws on every call; the errors sit at indexes 1 and 3, so each SDK
        // call is expected to log one entry before its error entry.
        AtysSdkAndroid.init(UnityCalls.to(call -> {
            throw new IllegalStateException("game broke on " + call);
        }));
        AtysSdkAndroid.onBuyStart("pay-1");
        // With a null callback the failure is a NullPointerException, which is also logged and not
        // thrown.
        AtysSdkAndroid.init(null);
        AtysSdkAndroid.onIapInitOk();

        List<ShadowLog.LogItem> logs = logs();
        assertEquals("[AtysSDK][Java] Callback error: game broke on onBuyStart[pay-1]", logs.get(1).msg);
        assertTrue(logs.get(3).msg.startsWith("[AtysSDK][Java] Callback error: "));
        assertTrue(logs.get(3).throwable instanceof NullPointerException);
    }
}
