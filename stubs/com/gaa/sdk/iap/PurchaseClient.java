// Stand-in for com.gaa.sdk.iap.PurchaseClient (ONE store IAP SDK v19+): a client of the in-memory
// store in IapStandIn; every asynchronous answer is posted to the main looper.
package com.gaa.sdk.iap;

import android.app.Activity;
import android.content.Context;

import java.util.Collections;
import java.util.List;

public class PurchaseClient {

    public interface ResponseCode {
        int RESULT_OK = 0;
        int RESULT_USER_CANCELED = 1;
        int RESULT_SERVICE_UNAVAILABLE = 2;
        int RESULT_ITEM_UNAVAILABLE = 4;
        int RESULT_DEVELOPER_ERROR = 5;
        int RESULT_ITEM_ALREADY_OWNED = 7;
        int RESULT_ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
    }

    private final Context context;
    private final PurchasesUpdatedListener listener;
    private volatile boolean ready;

    private PurchaseClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context context;
        private PurchasesUpdatedListener listener;

        private Builder(Context context) {
            this.context = context;
        }

        /**
         * The key is ignored and no purchase signature is checked, unlike the real client, which
         * uses this key to verify purchases.
         */
        public Builder setBase64PublicKey(String base64PublicKey) {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public PurchaseClient build() {
            return new PurchaseClient(context, listener);
        }
    }

    /**
     * Setup always succeeds and onServiceDisconnected is never called, while the real client can
     * report a failed setup or a lost connection to the ONE store service.
     */
    public void startConnection(final PurchaseClientStateListener stateListener) {
        IapStandIn.post(() -> {
            ready = true;
            stateListener.onSetupFinished(new IapResult(ResponseCode.RESULT_OK, ""));
        });
    }

    public void endConnection() {
        ready = false;
    }

    public void queryPurchasesAsync(String productType, final PurchasesListener purchasesListener) {
        final IapResult result;
        final List<PurchaseData> purchases;
        if (!ready) {
            result = new IapResult(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "Client is not connected.");
            purchases = Collections.emptyList();
        } else {
            result = new IapResult(ResponseCode.RESULT_OK, "");
            purchases = IapStandIn.owned(productType);
        }
        IapStandIn.post(() -> purchasesListener.onPurchasesResponse(result, purchases));
    }

    public void queryProductDetailsAsync(ProductDetailsParams params, final ProductDetailsListener detailsListener) {
        final IapResult result;
        final List<ProductDetail> details = params == null ? Collections.<ProductDetail>emptyList()
                : IapStandIn.details(params.getProductIdList());
        if (!ready) {
            result = new IapResult(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "Client is not connected.");
        } else if (details.isEmpty()) {
            result = new IapResult(ResponseCode.RESULT_ITEM_UNAVAILABLE, "None of the requested products is available.");
        } else {
            result = new IapResult(ResponseCode.RESULT_OK, "");
        }
        final List<ProductDetail> answer = ready ? details : Collections.<ProductDetail>emptyList();
        IapStandIn.post(() -> detailsListener.onProductDetailsResponse(result, answer));
    }

    /**
     * Synchronous errors are returned (not posted). Otherwise returns RESULT_OK and posts the
     * outcome to the builder's listener: RESULT_USER_CANCELED unless approved, else RESULT_OK with
     * the new purchase.
     */
    public IapResult launchPurchaseFlow(Activity activity, PurchaseFlowParams params) {
        if (!ready) {
            return new IapResult(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "Client is not connected.");
        }
        if (params == null || params.getProductId() == null) {
            return new IapResult(ResponseCode.RESULT_DEVELOPER_ERROR, "productId must be set.");
        }
        String productId = params.getProductId();
        if (!IapStandIn.isRegistered(productId)) {
            return new IapResult(ResponseCode.RESULT_ITEM_UNAVAILABLE, "Item is not available: " + productId);
        }
        if (IapStandIn.isOwned(productId)) {
            return new IapResult(ResponseCode.RESULT_ITEM_ALREADY_OWNED, "Item is already owned: " + productId);
        }
        final IapResult outcome;
        final List<PurchaseData> purchases;
        if (!IapStandIn.isApprove()) {
            outcome = new IapResult(ResponseCode.RESULT_USER_CANCELED, "User canceled.");
            purchases = null;
        } else {
            String type = params.getProductType() == null ? ProductType.INAPP : params.getProductType();
            PurchaseData purchase = IapStandIn.buy(context.getPackageName(), productId, type, params.getDeveloperPayload());
            outcome = new IapResult(ResponseCode.RESULT_OK, "");
            purchases = Collections.singletonList(purchase);
        }
        if (listener != null) {
            IapStandIn.post(() -> listener.onPurchasesUpdated(outcome, purchases));
        }
        return new IapResult(ResponseCode.RESULT_OK, "");
    }

    public void consumeAsync(ConsumeParams params, final ConsumeListener consumeListener) {
        final PurchaseData purchase = params == null ? null : params.getPurchaseData();
        final IapResult result;
        if (!ready) {
            result = new IapResult(ResponseCode.RESULT_SERVICE_UNAVAILABLE, "Client is not connected.");
        } else if (purchase != null && IapStandIn.consume(purchase.getPurchaseToken())) {
            result = new IapResult(ResponseCode.RESULT_OK, "");
        } else {
            result = new IapResult(ResponseCode.RESULT_ITEM_NOT_OWNED, "Purchase is not owned.");
        }
        IapStandIn.post(() -> consumeListener.onConsumeResponse(result, purchase));
    }
}
