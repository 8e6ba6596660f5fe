// Stand-in control for the Facebook cloud-gaming store behind InAppPurchaseLibrary (not in the real
// library): a process-wide in-memory store whose catalogue is what the caller registers and which
// answers "user cancelled" unless a test calls setApprove(true).
package com.facebook.gamingservices.cloudgaming;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class CloudGamingStandIn {
    private static final Map<String, JSONObject> catalogue = new LinkedHashMap<>();
    private static final List<JSONObject> unconsumed = new ArrayList<>();
    private static boolean approve = false;
    private static long paymentCounter = 0;

    private CloudGamingStandIn() {
    }

    /** Registers a product: {productID, title, price}. */
    public static synchronized void addProduct(String productID, String price, String title) {
        try {
            catalogue.put(productID, new JSONObject().put("productID", productID).put("title", title).put("price", price));
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** false (default): purchase() answers a "user cancelled" error. */
    public static synchronized void setApprove(boolean approve) {
        CloudGamingStandIn.approve = approve;
    }

    /** Stores an unconsumed purchase of productID with that developer payload (as if bought earlier) and returns it. */
    public static synchronized JSONObject addStoredPurchase(String productID, String developerPayload) {
        return newPurchase(productID, developerPayload);
    }

    /** Clears catalogue and purchases; approve back to false. */
    public static synchronized void reset() {
        catalogue.clear();
        unconsumed.clear();
        approve = false;
    }

    /** Copies of the unconsumed purchases. */
    public static synchronized List<JSONObject> purchases() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : unconsumed) {
            list.add(copy(p));
        }
        return list;
    }

    // ---- used by InAppPurchaseLibrary ----

    static synchronized boolean isApprove() {
        return approve;
    }

    static synchronized List<JSONObject> catalogue() {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject p : catalogue.values()) {
            list.add(copy(p));
        }
        return list;
    }

    static synchronized boolean isRegistered(String productID) {
        return catalogue.containsKey(productID);
    }

    static synchronized JSONObject newPurchase(String productID, String developerPayload) {
        try {
            paymentCounter++;
            long now = System.currentTimeMillis();
            JSONObject payload = new JSONObject()
                    .put("productID", productID)
                    .put("purchaseTime", now / 1000)
                    .put("paymentID", String.valueOf(paymentCounter))
                    .put("purchaseToken", UUID.randomUUID().toString());
            if (developerPayload != null) {
                payload.put("developerPayload", developerPayload);
            }
            payload.put("signedRequest", signedRequest(payload.toString()));
            unconsumed.add(payload);
            return copy(payload);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static synchronized boolean consume(String purchaseToken) {
        for (Iterator<JSONObject> it = unconsumed.iterator(); it.hasNext(); ) {
            if (it.next().optString("purchaseToken").equals(purchaseToken)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    /** "signature.payload": URL-safe Base64 of SHA-256(payload) and of the payload. */
    private static String signedRequest(String payload) {
        int flags = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;
        try {
            byte[] bytes = payload.getBytes(StandardCharsets.UTF_8);
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(bytes);
            return Base64.encodeToString(digest, flags) + "." + Base64.encodeToString(bytes, flags);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject copy(JSONObject json) {
        try {
            return new JSONObject(json.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
