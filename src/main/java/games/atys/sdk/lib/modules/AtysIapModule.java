package games.atys.sdk.lib.modules;

import android.util.Log;

import com.android.billingclient.api.AccountIdentifiers;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.gson.Gson;
import com.unity3d.player.UnityPlayer;

import games.atys.sdk.lib.AtysSdkAndroid;
import games.atys.sdk.lib.AtysSdkConst;
import games.atys.sdk.lib.AtysSdkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class AtysIapModule implements PurchasesUpdatedListener {
    private String currentPayId;

    /**
     * goods fills this, keyed by product id. buy does not read it and queries the product again
     * instead.
     */
    private final Map<String, ProductDetails> productCache = new HashMap<>();

    /**
     * A concurrent set, so contains, add and remove need no outside locking. A pay id is removed
     * only when consumption fails. After a successful consume the id stays, and later purchases
     * with the same id are skipped while this module lives.
     */
    private final Set<String> consumeLock = new ConcurrentSkipListSet<>();

    private final BillingClient billingClient;

    /**
     * setListener(this) routes every purchase update to onPurchasesUpdated. Pending purchases are
     * allowed here, and onPurchase ignores them until they reach PURCHASED.
     */
    public AtysIapModule() {
        // 初始化支付客户端
        billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
                .setListener(this)
                .enablePendingPurchases()
                .build();
    }

    /**
     * The setup result goes to onIapInitOk when OK, and otherwise to onIapInitError with the
     * billing code. A later disconnect is also reported as an init error with -1; nothing here
     * reconnects.
     */
    public void init() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                AtysSdkUtils.info("IAP module disconnected");
                AtysSdkAndroid.onIapInitError(-1, "Billing service connection failed");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                AtysSdkUtils.info("IAP init finished, code={0}, msg={1}",
                        billingResult.getResponseCode(), billingResult.getDebugMessage());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    AtysSdkAndroid.onIapInitOk();
                } else {
                    AtysSdkAndroid.onIapInitError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        });
    }

    public void goods(Collection<String> ids) {
        // Only logs the response code of a feature check; the query below does not depend on it.
        AtysSdkUtils.info("isSupportBilling6={0}", billingClient.isFeatureSupported("fff").getResponseCode());
        List<QueryProductDetailsParams.Product> lstIds = new ArrayList<>();
        // A null or empty ids collection leaves the product list empty.
        if (ids != null && ids.size() > 0) {
            for (String id : ids) {
                lstIds.add(QueryProductDetailsParams.Product.newBuilder()
                        .setProductId(id)
                        .setProductType(BillingClient.ProductType.INAPP)
                        .build());
            }
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(lstIds)
                        .build();

        billingClient.queryProductDetailsAsync(
                queryProductDetailsParams,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(BillingResult billingResult,
                                                         List<ProductDetails> productDetailsList) {
                        AtysSdkUtils.info("On product details, code={0}, msg={1}",
                                billingResult.getResponseCode(), billingResult.getDebugMessage());
                        try {
                            // On OK, each returned product is cached and converted, and the whole
                            // list goes to Unity as a JSON array of AtysIapItemInfo. Any other
                            // code goes to onIapGoodsError.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                // Process the result.
                                List<AtysIapItemInfo> data = new ArrayList<>();
                                for (ProductDetails spu : productDetailsList) {
                                    productCache.put(spu.getProductId(), spu);
                                    data.add(new AtysIapItemInfo(spu));
                                }
                                AtysSdkAndroid.onIapGoodsOk(new Gson().toJson(data));
                            } else {
                                AtysSdkAndroid.onIapGoodsError(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            }
                        } catch (Exception e) {
                            // A thrown exception, for example from a null details list, is
                            // reported as onIapGoodsError with -1.
                            AtysSdkUtils.exception("On product details callback error, msg={0}", e, e.getMessage());
                            AtysSdkAndroid.onIapGoodsError(-1, e.getMessage());
                        }
                    }
                }
        );
    }

    public void buy(String itemId, String payId) {
        // Returns silently with no callback, so Unity gets neither a start nor an error for an
        // empty item or pay id.
        if (itemId == null || payId == null || itemId.length() == 0 || payId.length() == 0) {
            return;
        }

        QueryProductDetailsParams queryProductDetailsParams =
                QueryProductDetailsParams.newBuilder()
                        .setProductList(List.of(
                                QueryProductDetailsParams.Product.newBuilder().setProductId(itemId).setProductType(BillingClient.ProductType.INAPP).build()
                        )).build();
        // Re-queries just this one INAPP product. A non-OK query answer becomes onBuyError with
        // the billing code.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, (result, list) -> {
            if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                AtysSdkAndroid.onBuyError(payId, result.getResponseCode(), result.getDebugMessage());
                return;
            }

            ProductDetails details = null;
            // Takes the first entry whose product id equals itemId exactly. With no match, the
            // error is -1, "Can't find the item: " + itemId.
            if (list.size() > 0) {
                for (ProductDetails one : list) {
                    if (itemId.equals(one.getProductId())) {
                        details = one;
                        break;
                    }
                }
            }
            if (details == null) {
                AtysSdkAndroid.onBuyError(payId, -1, "Can't find the item: " + itemId);
                return;
            }

            try {
                List<BillingFlowParams.ProductDetailsParams> productDetailsParams = new ArrayList<>();
                productDetailsParams.add(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(details)
                                .build()
                );

                BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                        .setProductDetailsParamsList(productDetailsParams)
                        .setObfuscatedAccountId(payId)
                        .build();

                BillingResult launchBillingResult = billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
                AtysSdkUtils.info("Launch billing, code={0}, msg={1}", launchBillingResult.getResponseCode(), launchBillingResult.getDebugMessage());
                if (launchBillingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    AtysSdkAndroid.onBuyError(payId, launchBillingResult.getResponseCode(), launchBillingResult.getDebugMessage());
                    return;
                }
                // Recorded only after a successful launch, just before onBuyStart. A failed launch
                // reports onBuyError and leaves the previous value in place.
                this.currentPayId = payId;
                AtysSdkAndroid.onBuyStart(payId);
            } catch (Exception e) {
                Log.e(AtysSdkConst.TAG, AtysSdkConst.LOG_PREFIX + "Launch billing error, msg=" + e.getMessage(), e);
                AtysSdkAndroid.onBuyError(payId, -1, e.getMessage());
            }
        });
    }

    /**
     * Takes the pay id from the first purchase's account identifiers, else from currentPayId. OK
     * with an empty list is error -1. OK with several purchases logs the size and handles only the
     * first. USER_CANCELED goes to onBuyCancel. Anything else, including OK with a null list, goes
     * to onBuyError with that code. Example: OK with one purchase whose account id is "p1" calls
     * onPurchase("p1", purchase).
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        String payId = this.currentPayId;
        if (list != null && list.size() > 0) {
            AccountIdentifiers accountIdentifiers = list.get(0).getAccountIdentifiers();
            if (accountIdentifiers != null && accountIdentifiers.getObfuscatedAccountId() != null) {
                payId = accountIdentifiers.getObfuscatedAccountId();
            }
        }
        AtysSdkUtils.info("IAP purchases updated, code={0}, msg={1}, purchasesSize={2}, payId={3}",
                billingResult.getResponseCode(), billingResult.getDebugMessage(), list == null ? 0 : list.size(), payId);

        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
            if (list.size() == 0) {
                AtysSdkAndroid.onBuyError(payId, -1, "Callback purchases is empty");
                return;
            }
            if (list.size() > 1) {
                AtysSdkUtils.error("Bad purchases size, size={0}", list.size());
            }
            onPurchase(payId, list.get(0));
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            AtysSdkAndroid.onBuyCancel(payId);
        } else {
            AtysSdkAndroid.onBuyError(payId, billingResult.getResponseCode(), billingResult.getDebugMessage());
        }
    }

    /**
     * Returns without any callback for a null purchase or one not yet PURCHASED, such as a pending
     * one.
     */
    void onPurchase(String payId, Purchase purchase) {
        if (purchase == null) {
            return;
        }

        AtysSdkUtils.info("Handle purchase, payId={0}, purchase={1}, purchaseState={2}",
                payId, purchase.getOrderId(), purchase.getPurchaseState());
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            return;
        }

        // 防止在补单时交易还未消耗
        if (payId != null) {
            // A pay id already in the set returns silently, without a callback. A null pay id
            // skips the set entirely.
            if (consumeLock.contains(payId)) {
                return;
            }
            consumeLock.add(payId);
        }

        // 消耗商品
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();
        // On OK, a purchase with no product ids reports -1. Otherwise the order JSON goes to
        // onBuyOk. On failure the pay id is released so a later resume can retry, then onBuyError
        // carries the billing code.
        billingClient.consumeAsync(consumeParams, (result, purchaseToken) -> {
            AtysSdkUtils.info("on Consume response, payId={0}, code={1}, msg={2}",
                    payId, result.getResponseCode(), result.getDebugMessage());

            if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                if(purchase.getProducts().size() < 1) {
                    AtysSdkAndroid.onBuyError(payId, -1, "Callback products is empty");
                    return;
                }
                AtysIapOrderInfo orderInfo = new AtysIapOrderInfo(payId, purchase);
                AtysSdkAndroid.onBuyOk(new Gson().toJson(orderInfo));
            } else {
                if (payId != null) {
                    consumeLock.remove(payId);
                }
                AtysSdkAndroid.onBuyError(payId, result.getResponseCode(), result.getDebugMessage());
            }
        });
    }

    /**
     * Lists owned INAPP purchases and passes each PURCHASED one to onPurchase. The pay id comes
     * from its account identifiers. A missing pay id is logged, but the purchase is still
     * processed with a null or empty id.
     */
    public void resume() {
        QueryPurchasesParams params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build();
        billingClient.queryPurchasesAsync(params, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                AtysSdkUtils.info("IAP resume callback, code={0}, msg={1}, size={2}",
                        billingResult.getResponseCode(), billingResult.getDebugMessage(), list == null ? 0 : list.size());
                try {
                    if (list != null && list.size() > 0) {
                        for (Purchase purchase : list) {
                            // Only PURCHASED purchases are handled; any other state is skipped.
                            if (purchase == null || purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                                continue;
                            }

                            String payId = purchase.getAccountIdentifiers() == null ? null : purchase.getAccountIdentifiers().getObfuscatedAccountId();
                            if (payId == null || payId.length() == 0) {
                                AtysSdkUtils.error("Lost pay ID, orderId={0}", purchase.getOrderId());
                            }
                            onPurchase(payId, purchase);
                        }
                    }
                } catch (Exception e) {
                    // An exception stops the loop for the remaining purchases, but onResumeOrder
                    // still fires.
                    AtysSdkUtils.exception("Resume purchases error: {0}", e, e.getMessage());
                }
                // Reports the total count returned, including skipped purchases, before any
                // consume finishes. For example, three returned purchases with one pending start
                // two consumes and report 3.
                AtysSdkAndroid.onResumeOrder(list == null ? 0 : list.size());
            }
        });
    }
}
