// Stand-in control for the ONE store behind the IAP SDK (not in the real library): a process-wide
// in-memory store whose catalogue is what the caller registers and which answers
// RESULT_USER_CANCELED unless a test calls setApprove(true).
package com.gaa.sdk.iap;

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

public final class IapStandIn {
    private static final Map<String, ProductDetail> catalogue = new LinkedHashMap<>();
    /** Owned purchases with their product type. */
    private static final List<Object[]> owned = new ArrayList<>();
    private static boolean approve = false;
    private static int orderCounter = 0;

    private IapStandIn() {
    }

    public static synchronized void addProduct(String productId, String price, String title) {
        // The title argument is dropped; only the id and price are kept.
        catalogue.put(productId, new ProductDetail(productId, price));
    }

    /** false (default): launchPurchaseFlow ends in RESULT_USER_CANCELED. */
    public static synchronized void setApprove(boolean approve) {
        IapStandIn.approve = approve;
    }

    /** Adds an owned, unconsumed in-app purchase with that developer payload (as if bought earlier). */
    public static synchronized PurchaseData addOwnedPurchase(String productId, String developerPayload) {
        // Purchases added this way carry an empty packageName and are always stored as INAPP.
        return buy("", productId, PurchaseClient.ProductType.INAPP, developerPayload);
    }

    /** Clears catalogue and owned purchases; approve back to false. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        approve = false;
    }

    /** Snapshot of all owned (not consumed) purchases. */
    public static synchronized List<PurchaseData> purchases() {
        List<PurchaseData> list = new ArrayList<>();
        for (Object[] entry : owned) {
            list.add((PurchaseData) entry[1]);
        }
        return Collections.unmodifiableList(list);
    }

    // ---- used by PurchaseClient ----

    static synchronized boolean isApprove() {
        return approve;
    }

    static synchronized boolean isRegistered(String productId) {
        return catalogue.containsKey(productId);
    }

    static synchronized List<ProductDetail> details(List<String> productIds) {
        List<ProductDetail> list = new ArrayList<>();
        if (productIds == null) {
            return list;
        }
        for (String id : productIds) {
            ProductDetail detail = catalogue.get(id);
            if (detail != null && !list.contains(detail)) {
                list.add(detail);
            }
        }
        return list;
    }

    static synchronized boolean isOwned(String productId) {
        for (Object[] entry : owned) {
            if (((PurchaseData) entry[1]).getProductId().equals(productId)) {
                return true;
            }
        }
        return false;
    }

    static synchronized List<PurchaseData> owned(String productType) {
        List<PurchaseData> list = new ArrayList<>();
        for (Object[] entry : owned) {
            if (entry[0].equals(productType)) {
                list.add((PurchaseData) entry[1]);
            }
        }
        return list;
    }

    static synchronized PurchaseData buy(String packageName, String productId, String productType, String developerPayload) {
        try {
            orderCounter++;
            JSONObject json = new JSONObject()
                    .put("orderId", "ONESTORE." + orderCounter)
                    .put("packageName", packageName)
                    .put("productId", productId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", UUID.randomUUID().toString());
            if (developerPayload != null) {
                json.put("developerPayload", developerPayload);
            }
            String text = json.toString();
            PurchaseData purchase = new PurchaseData(text, sign(text));
            owned.add(new Object[]{productType, purchase});
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<Object[]> it = owned.iterator(); it.hasNext(); ) {
            if (((PurchaseData) it.next()[1]).getPurchaseToken().equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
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
