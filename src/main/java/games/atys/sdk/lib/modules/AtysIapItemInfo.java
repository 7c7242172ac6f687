/*
 * Copies a Play Billing product's details into public fields that Gson serializes for Unity.
 */
package games.atys.sdk.lib.modules;

import com.android.billingclient.api.ProductDetails;

/**
 * IAP相关信息，用于传递给Unity端
 */
public class AtysIapItemInfo {

    /** 商品id */
    public String id;
    public String name;
    public String type;
    public String desc;
    /** 放大100万倍的价格 */
    public long price;
    public String priceStr;
    public String currency;

    public AtysIapItemInfo(ProductDetails details) {
        this.id = details.getProductId();
        this.name = details.getName();
        this.type = details.getProductType();
        this.desc = details.getDescription();

        // Price fields are filled only for products with one-time offer details. Otherwise price
        // stays 0, and priceStr and currency stay null.
        if (details.getOneTimePurchaseOfferDetails() != null) {
            // Micros: for example, a price of 0.99 is stored as 990000.
            this.price = details.getOneTimePurchaseOfferDetails().getPriceAmountMicros();
            this.priceStr = details.getOneTimePurchaseOfferDetails().getFormattedPrice();
            this.currency = details.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
    }
}
