// Stand-in for com.android.billingclient.api.BillingClient (Google Play Billing 3.x): a client of the
// in-memory store in BillingStandIn; every asynchronous answer is posted to the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

/**
 * Imitates the Play Billing client against BillingStandIn, but unlike the library's abstract class
 * it has no endConnection, acknowledgePurchase, isFeatureSupported or queryPurchaseHistoryAsync.
 */
public class BillingClient {

    public @interface SkuType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }

    /**
     * Lacks Play Billing's SERVICE_TIMEOUT, FEATURE_NOT_SUPPORTED, SERVICE_UNAVAILABLE and ERROR
     * codes.
     */
    public @interface BillingResponseCode {
        int SERVICE_DISCONNECTED = -1;
        int OK = 0;
        int USER_CANCELED = 1;
        int BILLING_UNAVAILABLE = 3;
        int ITEM_UNAVAILABLE = 4;
        int DEVELOPER_ERROR = 5;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static final class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Unlike Play Billing, whose build throws IllegalArgumentException when no listener is set
         * or enablePendingPurchases was not called, this stub builds in both cases.
         */
        public BillingClient build() {
            return new BillingClient(context, listener);
        }
    }

    /**
     * This stub never calls onBillingServiceDisconnected, which Play Billing calls when the
     * service connection drops.
     */
    public void startConnection(final BillingClientStateListener stateListener) {
        BillingStandIn.post(() -> {
            if (BillingStandIn.isAvailable()) {
                ready = true;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            } else {
                ready = false;
                stateListener.onBillingSetupFinished(result(BillingResponseCode.BILLING_UNAVAILABLE,
                        "Billing service unavailable on device."));
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    /** Owned purchases of the type, answered at once. */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        BillingResult problem = problem();
        if (problem != null) {
            return new Purchase.PurchasesResult(problem, null);
        }
        return new Purchase.PurchasesResult(result(BillingResponseCode.OK, ""), BillingStandIn.owned(skuType));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener responseListener) {
        final BillingResult problem = problem();
        final String type = params == null ? null : params.getSkuType();
        final List<SkuDetails> details = problem != null || params == null
                ? Collections.<SkuDetails>emptyList()
                : BillingStandIn.skuDetails(type, params.getSkusList());
        BillingStandIn.post(() -> {
            if (problem != null) {
                responseListener.onSkuDetailsResponse(problem, details);
            } else if (details.isEmpty()) {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.ITEM_UNAVAILABLE,
                        "None of the requested SKUs is available."), details);
            } else {
                responseListener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    public void consumeAsync(ConsumeParams params, final ConsumeResponseListener consumeListener) {
        final String token = params == null ? null : params.getPurchaseToken();
        BillingResult problem = problem();
        final BillingResult answer;
        if (problem != null) {
            answer = problem;
        } else {
            int code = token == null ? BillingResponseCode.DEVELOPER_ERROR : BillingStandIn.consume(token);
            answer = result(code, code == BillingResponseCode.OK ? "" : "Purchase token not consumable: " + token);
        }
        BillingStandIn.post(() -> consumeListener.onConsumeResponse(answer, token));
    }

    /**
     * Synchronous errors are returned (not posted). Otherwise returns OK and posts the outcome to
     * the builder's listener: USER_CANCELED unless approved, else OK with the new purchase.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult problem = problem();
        if (problem != null) {
            return problem;
        }
        SkuDetails details = params == null ? null : params.getSkuDetails();
        if (details == null) {
            return result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set.");
        }
        String sku = details.getSku();
        String type = details.getType();
        if (!BillingStandIn.isRegistered(sku, type)) {
            return result(BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase: " + sku);
        }
        Purchase replaced = null;
        if (params.getOldSku() != null) {
            replaced = BillingStandIn.findOwned(params.getOldSku(), type, params.getOldSkuPurchaseToken());
            if (replaced == null) {
                return result(BillingResponseCode.DEVELOPER_ERROR, "No owned purchase of " + params.getOldSku()
                        + " with purchase token " + params.getOldSkuPurchaseToken());
            }
        }
        if (BillingStandIn.findOwned(sku, type, null) != null) {
            return result(BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned: " + sku);
        }
        if (!BillingStandIn.isApprove()) {
            BillingStandIn.post(() -> listener.onPurchasesUpdated(
                    result(BillingResponseCode.USER_CANCELED, "User canceled."), null));
            return result(BillingResponseCode.OK, "");
        }
        final Purchase purchase = BillingStandIn.buy(context.getPackageName(), sku, type,
                params.getObfuscatedAccountId(), params.getObfuscatedProfileId(), replaced);
        BillingStandIn.post(() -> listener.onPurchasesUpdated(result(BillingResponseCode.OK, ""),
                Collections.singletonList(purchase)));
        return result(BillingResponseCode.OK, "");
    }

    public void launchPriceChangeConfirmationFlow(Activity activity, PriceChangeFlowParams params,
                                                  final PriceChangeConfirmationListener confirmationListener) {
        BillingResult problem = problem();
        final BillingResult answer;
        if (problem != null) {
            answer = problem;
        } else if (params == null || params.getSkuDetails() == null) {
            answer = result(BillingResponseCode.DEVELOPER_ERROR, "SkuDetails must be set.");
        } else if (BillingStandIn.isApprove()) {
            answer = result(BillingResponseCode.OK, "");
        } else {
            answer = result(BillingResponseCode.USER_CANCELED, "User canceled.");
        }
        BillingStandIn.post(() -> confirmationListener.onPriceChangeConfirmationResult(answer));
    }

    private BillingResult problem() {
        if (!ready) {
            return result(BillingResponseCode.SERVICE_DISCONNECTED, "Client is not connected.");
        }
        if (!BillingStandIn.isAvailable()) {
            return result(BillingResponseCode.BILLING_UNAVAILABLE, "Billing service unavailable on device.");
        }
        return null;
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.of(code, message);
    }
}
