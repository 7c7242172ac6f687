/*
 * Order payload that onPurchase serializes to JSON for Unity after a successful consume. The
 * channel is fixed to "GooglePlay". The other fields copy the pay id and the purchase's first
 * product id (empty if none), order id, signature and token.
 */
package games.atys.sdk.lib.modules;

import com.android.billingclient.api.Purchase;

public class AtysIapOrderInfo {

    /** 渠道编号 */
    public String channel = "GooglePlay";

    /** 玩家支付id */
    public String payId;

    /** 商品id */
    public String itemId;

    /** 渠道交易编号 */
    public String orderId;

    public String sign;

    public String token;

    public AtysIapOrderInfo(String payId, Purchase purchase) {
        this.payId = payId;
        this.itemId = purchase.getProducts().size() > 0 ? purchase.getProducts().get(0) : "";
        this.orderId = purchase.getOrderId();
        this.sign = purchase.getSignature();
        this.token = purchase.getPurchaseToken();
    }
}
