// Control for the stand-in of the Play Store's billing service, called only by the example and tests:
// its catalogue, whether billing is available, a paid answer for the next purchase sheet, and the
// paid purchases it keeps until they are consumed. The store answers unpaid unless told otherwise.
package com.android.billingclient.api;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class PlayStore {
    static final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
    static final List<Purchase> purchases = new ArrayList<>();
    static boolean unavailable;
    static boolean payNextFlow;
    private static int orders;

    /** Empties the store: no products, no purchases, billing available, nothing paid. */
    public static void reset() {
        catalogue.clear();
        purchases.clear();
        unavailable = false;
        payNextFlow = false;
    }

    public static void addProduct(String id, String name, String description, String type, long priceMicros, String currency) {
        catalogue.put(id, new ProductDetails(id, name, description, type, priceMicros, currency));
    }

    public static void setUnavailable(boolean unavailable) {
        PlayStore.unavailable = unavailable;
    }

    /** The next purchase sheet is paid instead of closed. */
    public static void payNextFlow() {
        payNextFlow = true;
    }

    /** Records a purchase of a catalogue product, not yet consumed, for the obfuscated account payId. */
    public static Purchase addPurchase(String productId, String payId, int purchaseState) {
        String orderId = "GPA." + (++orders);
        String token = UUID.randomUUID().toString();
        Purchase purchase = new Purchase(orderId, productId, catalogue.get(productId).getProductType(),
                payId, purchaseState, token, sign(orderId + productId + token));
        purchases.add(purchase);
        return purchase;
    }

    private static String sign(String purchase) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(purchase.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
