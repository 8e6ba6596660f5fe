// Stand-in control for the Google Play store behind Play Billing 3.x (not in the real library):
// a process-wide in-memory store whose catalogue is what the caller registers and which answers
// USER_CANCELED unless a test calls setApprove(true).
package com.android.billingclient.api;

import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class BillingStandIn {
    /** Registered products by sku: JSON {productId, type, price, title}. */
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    /** Owned purchases with their sku type. */
    private static final List<Object[]> owned = new ArrayList<>();
    private static boolean approve = false;
    private static boolean available = true;
    private static int orderCounter = 0;

    private BillingStandIn() {
    }

    /** Registers a product; type is BillingClient.SkuType.INAPP ("inapp") or SUBS ("subs"). */
    public static synchronized void addProduct(String sku, String type, String price, String title) {
        try {
            JSONObject json = new JSONObject()
                    .put("productId", sku).put("type", type).put("price", price).put("title", title);
            catalogue.put(sku, json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** false (default): purchase flows and price-change flows answer USER_CANCELED. */
    public static synchronized void setApprove(boolean approve) {
        BillingStandIn.approve = approve;
    }

    /** false: connection setup answers BILLING_UNAVAILABLE and queries answer errors. Default true. */
    public static synchronized void setAvailable(boolean available) {
        BillingStandIn.available = available;
    }

    /**
     * Adds an owned in-app purchase that the player redeemed in the Play Store (a promo code): it
     * carries no order id and no obfuscated ids.
     */
    public static synchronized void addRedeemedPurchase(String sku) {
        try {
            String text = new JSONObject().put("productId", sku).put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString()).toString();
            owned.add(new Object[]{BillingClient.SkuType.INAPP, new Purchase(text, sign(text))});
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clears catalogue and owned purchases; approve back to false, available back to true. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        approve = false;
        available = true;
    }

    /** Snapshot of all owned (not consumed) purchases, in purchase order. */
    public static synchronized List<Purchase> purchases() {
        List<Purchase> list = new ArrayList<>();
        for (Object[] entry : owned) {
            list.add((Purchase) entry[1]);
        }
        return Collections.unmodifiableList(list);
    }

    // ---- used by BillingClient ----

    static synchronized boolean isApprove() {
        return approve;
    }

    static synchronized boolean isAvailable() {
        return available;
    }

    static synchronized List<SkuDetails> skuDetails(String type, List<String> skus) {
        List<SkuDetails> list = new ArrayList<>();
        if (skus == null) {
            return list;
        }
        List<String> seen = new ArrayList<>();
        for (String sku : skus) {
            JSONObject product = catalogue.get(sku);
            if (product == null || seen.contains(sku) || !product.optString("type").equals(type)) {
                continue;
            }
            seen.add(sku);
            try {
                list.add(new SkuDetails(product.toString()));
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return list;
    }

    static synchronized boolean isRegistered(String sku, String type) {
        JSONObject product = catalogue.get(sku);
        return product != null && product.optString("type").equals(type);
    }

    static synchronized Purchase findOwned(String sku, String type, String token) {
        for (Object[] entry : owned) {
            Purchase p = (Purchase) entry[1];
            if (entry[0].equals(type) && p.getSku().equals(sku)
                    && (token == null || token.equals(p.getPurchaseToken()))) {
                return p;
            }
        }
        return null;
    }

    static synchronized List<Purchase> owned(String type) {
        List<Purchase> list = new ArrayList<>();
        for (Object[] entry : owned) {
            if (entry[0].equals(type)) {
                list.add((Purchase) entry[1]);
            }
        }
        return list;
    }

    /** Creates and keeps an owned purchase; a replaced (old) purchase is dropped. */
    static synchronized Purchase buy(String packageName, String sku, String type,
                                     String accountId, String profileId, Purchase replaced) {
        try {
            orderCounter++;
            JSONObject json = new JSONObject()
                    .put("orderId", "GPA." + orderCounter)
                    .put("packageName", packageName)
                    .put("productId", sku)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString())
                    .put("autoRenewing", BillingClient.SkuType.SUBS.equals(type));
            if (accountId != null) {
                json.put("obfuscatedAccountId", accountId);
            }
            if (profileId != null) {
                json.put("obfuscatedProfileId", profileId);
            }
            json.put("acknowledged", false);
            String text = json.toString();
            Purchase purchase = new Purchase(text, sign(text));
            if (replaced != null) {
                remove(replaced.getPurchaseToken());
            }
            owned.add(new Object[]{type, purchase});
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Removes an owned INAPP purchase: OK, ITEM_NOT_OWNED, or DEVELOPER_ERROR for a subscription. */
    static synchronized int consume(String token) {
        for (Object[] entry : owned) {
            Purchase p = (Purchase) entry[1];
            if (p.getPurchaseToken().equals(token)) {
                if (!BillingClient.SkuType.INAPP.equals(entry[0])) {
                    return BillingClient.BillingResponseCode.DEVELOPER_ERROR;
                }
                remove(token);
                return BillingClient.BillingResponseCode.OK;
            }
        }
        return BillingClient.BillingResponseCode.ITEM_NOT_OWNED;
    }

    private static void remove(String token) {
        for (Iterator<Object[]> it = owned.iterator(); it.hasNext(); ) {
            if (((Purchase) it.next()[1]).getPurchaseToken().equals(token)) {
                it.remove();
            }
        }
    }

    /** Signature stand-in: Base64 SHA-256 of the purchase JSON. */
    private static String sign(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8));
            return android.util.Base64.encodeToString(digest, android.util.Base64.NO_WRAP);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
