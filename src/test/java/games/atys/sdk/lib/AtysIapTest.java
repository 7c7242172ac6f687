/*
 * Checks the in-app purchase calls of AtysSdkAndroid against PlayStore by reading the callback
 * calls the game would receive. setUp builds the player activity, registers a callback that
 * appends each call as "name[args]" to calls, and fills PlayStore with two in-app products. Each
 * test makes its SDK calls, drains the main looper with idle() so the posted billing answers run,
 * then compares the recorded calls in order.
 */
package games.atys.sdk.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.google.gson.Gson;

import games.atys.sdk.lib.modules.AtysIapOrderInfo;
import games.atys.sdk.lib.unity.AtysPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AtysIapTest {
    /**
     * JUnit makes a new test object per test method, so each test starts with an empty list.
     */
    private final List<String> calls = new ArrayList<>();

    @Before
    public void setUp() {
        // Built first, so an activity exists before any SDK call.
        Robolectric.buildActivity(AtysPlayerActivity.class).setup();
        AtysSdkAndroid.init(UnityCalls.to(calls::add));
        // PlayStore's fields are static and outlive a test, so it is emptied before the products
        // are added again.
        PlayStore.reset();
        // 1_990_000 micros in USD is formatted $1.99 and 990_000 in EUR €0.99, as
        // goodsListsTheKnownItemsWithTheirPrices expects.
        PlayStore.addProduct("gem", "Gems", "A bag of gems", BillingClient.ProductType.INAPP, 1_990_000, "USD");
        PlayStore.addProduct("coin", "Coins", "A pile of coins", BillingClient.ProductType.INAPP, 990_000, "EUR");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Cuts the JSON out of a call such as onBuyOk[{...}] by dropping the "onBuyOk[" prefix and the
     * final "]", so it fits only that call name with a single argument.
     */
    private static AtysIapOrderInfo order(String call) {
        return new Gson().fromJson(call.substring("onBuyOk[".length(), call.length() - 1), AtysIapOrderInfo.class);
    }

    @Test
    public void initReportsOkOrTheStoreError() {
        AtysSdkAndroid.iapInit();
        idle();
        // With PlayStore unavailable, startConnection answers BILLING_UNAVAILABLE (3) and its
        // debug message, which the second init is expected to pass on as code and text.
        PlayStore.setUnavailable(true);
        AtysSdkAndroid.iapInit();
        idle();

        assertEquals(List.of("onIapInitOk[]", "onIapInitError[3, Billing is unavailable on this device]"), calls);
    }

    @Test
    public void goodsListsTheKnownItemsWithTheirPrices() {
        // unknown is left out of PlayStore's answer, so only gem and coin are listed, in the order
        // asked for.
        AtysSdkAndroid.iapGoods("gem,coin,unknown");
        idle();

        assertEquals(List.of("onIapGoodsOk[["
                + "{\"id\":\"gem\",\"name\":\"Gems\",\"type\":\"inapp\",\"desc\":\"A bag of gems\",\"price\":1990000,\"priceStr\":\"$1.99\",\"currency\":\"USD\"},"
                + "{\"id\":\"coin\",\"name\":\"Coins\",\"type\":\"inapp\",\"desc\":\"A pile of coins\",\"price\":990000,\"priceStr\":\"€0.99\",\"currency\":\"EUR\"}]]"),
                calls);
    }

    @Test
    public void buyStartsThenEndsCancelledWhenUnpaid() {
        // Without payNextFlow the sheet answers USER_CANCELED, so the buy ends in onBuyCancel with
        // the same pay id.
        AtysSdkAndroid.iapBuy("gem", "pay-cancel");
        idle();

        assertEquals(List.of("onBuyStart[pay-cancel]", "onBuyCancel[pay-cancel]"), calls);
    }

    @Test
    public void paidBuyIsConsumedAndReportedAsAnOrder() {
        PlayStore.payNextFlow();
        AtysSdkAndroid.iapBuy("coin", "pay-paid");
        idle();
        // onResumeOrder[0] afterwards shows that the SDK consumed the paid purchase, since
        // consumeAsync removes it from PlayStore.
        AtysSdkAndroid.iapResume();
        idle();

        assertEquals("onBuyStart[pay-paid]", calls.get(0));
        AtysIapOrderInfo order = order(calls.get(1));
        assertEquals("pay-paid", order.payId);
        assertEquals("coin", order.itemId);
        assertEquals("GooglePlay", order.channel);
        // PlayStore generates these from a counter, a random UUID and a digest, so only their
        // presence is checked.
        assertTrue(order.orderId.length() > 0 && order.token.length() > 0 && order.sign.length() > 0);
        // consumed: nothing is left to resume
        assertEquals("onResumeOrder[0]", calls.get(2));
        assertEquals(3, calls.size());
    }

    @Test
    public void buyReportsAnUnknownItemAndIgnoresEmptyIds() {
        // Only the unknown item is expected to produce a call; the empty pay id and the null item
        // id give none.
        AtysSdkAndroid.iapBuy("unknown", "pay-unknown");
        AtysSdkAndroid.iapBuy("gem", "");
        AtysSdkAndroid.iapBuy(null, "pay-null");
        idle();

        assertEquals(List.of("onBuyError[pay-unknown, -1, Can't find the item: unknown]"), calls);
    }

    @Test
    public void resumeConsumesEachUnconsumedPaidPurchase() {
        // A paid purchase that is already waiting in PlayStore before any buy in this test.
        PlayStore.addPurchase("gem", "pay-resume", Purchase.PurchaseState.PURCHASED);
        AtysSdkAndroid.iapResume();
        idle();

        // The count of purchases found comes first, then one onBuyOk for each purchase consumed.
        assertEquals("onResumeOrder[1]", calls.get(0));
        assertEquals("pay-resume", order(calls.get(1)).payId);
        assertEquals("gem", order(calls.get(1)).itemId);
        assertEquals(2, calls.size());
    }

    @Test
    public void resumeSkipsPendingPurchasesAndPayIdsAlreadyConsumed() {
        // The first resume consumes pay-once; afterwards a pending coin purchase and a second
        // pay-once purchase with a new token are added. Both are counted in onResumeOrder[2], yet
        // neither yields an order: one is not paid and the other's pay id was handled before.
        PlayStore.addPurchase("gem", "pay-once", Purchase.PurchaseState.PURCHASED);
        AtysSdkAndroid.iapResume();
        idle();
        // Only the second resume's calls are asserted.
        calls.clear();
        PlayStore.addPurchase("coin", "pay-pending", Purchase.PurchaseState.PENDING);
        PlayStore.addPurchase("gem", "pay-once", Purchase.PurchaseState.PURCHASED);
        AtysSdkAndroid.iapResume();
        idle();

        assertEquals(List.of("onResumeOrder[2]"), calls);
    }
}
