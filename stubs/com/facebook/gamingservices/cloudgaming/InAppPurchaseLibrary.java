// Stand-in for com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary (facebook-gamingservices):
// answers from the store in CloudGamingStandIn; callbacks run on the main looper.
package com.facebook.gamingservices.cloudgaming;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.facebook.FacebookRequestError;
import com.facebook.GraphResponse;

import org.json.JSONArray;
import org.json.JSONObject;

public final class InAppPurchaseLibrary {
    private InAppPurchaseLibrary() {
    }

    public static void onReady(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        // Context and parameters are ignored and an empty object is answered every time, while the
        // SDK sends the call on to the cloud-gaming daemon.
        answer(callback, new GraphResponse(new JSONObject(), null, null));
    }

    /** Array of the registered products {productID, title, price}. */
    public static void getCatalog(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        answer(callback, new GraphResponse(null, new JSONArray(CloudGamingStandIn.catalogue()), null));
    }

    /** Array of the unconsumed purchases. */
    public static void getPurchases(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        answer(callback, new GraphResponse(null, new JSONArray(CloudGamingStandIn.purchases()), null));
    }

    /** parameters {productID[, developerPayload]}; the purchase object, or an error. */
    public static void purchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        String productID = parameters == null ? "" : parameters.optString("productID");
        GraphResponse response;
        if (!CloudGamingStandIn.isRegistered(productID) || !CloudGamingStandIn.isApprove()) {
            response = error();
        } else {
            String payload = parameters.has("developerPayload") ? parameters.optString("developerPayload") : null;
            response = new GraphResponse(CloudGamingStandIn.newPurchase(productID, payload), null, null);
        }
        answer(callback, response);
    }

    /** parameters {purchaseToken}; error when no unconsumed purchase has that token. */
    public static void consumePurchase(Context context, JSONObject parameters, DaemonRequest.Callback callback) {
        String token = parameters == null ? "" : parameters.optString("purchaseToken");
        GraphResponse response;
        if (CloudGamingStandIn.consume(token)) {
            response = new GraphResponse(new JSONObject(), null, null);
        } else {
            response = error();
        }
        answer(callback, response);
    }

    private static GraphResponse error() {
        return new GraphResponse(null, null, new FacebookRequestError());
    }

    private static void answer(final DaemonRequest.Callback callback, final GraphResponse response) {
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(response));
        }
    }
}
