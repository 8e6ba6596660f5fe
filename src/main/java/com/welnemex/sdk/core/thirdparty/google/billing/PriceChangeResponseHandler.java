/*
 * Maps the price-change dialog result onto the helper's callbacks. It reaches the helper and
 * activity through the listener's SkuDetailsCallback: OK becomes success, a user cancel becomes
 * cancel, and any other code becomes an error.
 */
package com.welnemex.sdk.core.thirdparty.google.billing;

import com.welnemex.sdk.frame.info.ErrorInfo;

class PriceChangeResponseHandler extends BillingResponseHandler {
    final PriceChangeListener priceChangeListener;
    /**
     * Kept here because the handler methods receive only an action label, and the error needs the
     * original code.
     */
    final int responseCode;

    PriceChangeResponseHandler(PriceChangeListener priceChangeListener, int responseCode) {
        this.priceChangeListener = priceChangeListener;
        this.responseCode = responseCode;
    }

    @Override
    protected void callOK(String action) {
        priceChangeListener.skuDetailsCallback.googleSubsHelper.notifySuccess(priceChangeListener.skuDetailsCallback.activity);
    }

    @Override
    protected void callUSER_CANCELED(String action) {
        priceChangeListener.skuDetailsCallback.googleSubsHelper.notifyCancel(priceChangeListener.skuDetailsCallback.activity);
    }

    @Override
    protected void setDefaultResponse(String action) {
        priceChangeListener.skuDetailsCallback.googleSubsHelper.notifyError(priceChangeListener.skuDetailsCallback.activity,new ErrorInfo(responseCode,action));
    }
}
