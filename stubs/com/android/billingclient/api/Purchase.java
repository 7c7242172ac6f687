// Stand-in for Play Billing's Purchase: one purchase of one product, as the store recorded it.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
        public static final int PENDING = 2;
    }

    private final String orderId;
    private final List<String> products;
    final String productType;
    private final AccountIdentifiers accountIdentifiers;
    private final int purchaseState;
    private final String purchaseToken;
    private final String signature;

    Purchase(String orderId, String productId, String productType, String obfuscatedAccountId,
             int purchaseState, String purchaseToken, String signature) {
        this.orderId = orderId;
        this.products = List.of(productId);
        this.productType = productType;
        this.accountIdentifiers = obfuscatedAccountId == null ? null : new AccountIdentifiers(obfuscatedAccountId);
        this.purchaseState = purchaseState;
        this.purchaseToken = purchaseToken;
        // Here the signature is whatever PlayStore passes, not the RSA signature over the purchase
        // JSON that Google Play issues and apps verify with their licence key.
        this.signature = signature;
    }

    public String getOrderId() {
        return orderId;
    }

    public List<String> getProducts() {
        return products;
    }

    public AccountIdentifiers getAccountIdentifiers() {
        return accountIdentifiers;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }
}
