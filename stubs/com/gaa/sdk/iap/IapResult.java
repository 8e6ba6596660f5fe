// Stand-in for com.gaa.sdk.iap.IapResult (ONE store IAP SDK v19+).
package com.gaa.sdk.iap;

public class IapResult {
    private final int responseCode;
    private final String message;

    public IapResult(int responseCode, String message) {
        this.responseCode = responseCode;
        this.message = message == null ? "" : message;
    }

    public int getResponseCode() {
        return responseCode;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return responseCode == PurchaseClient.ResponseCode.RESULT_OK;
    }

    @Override
    public String toString() {
        return "IapResult{responseCode=" + responseCode + ", message=" + message + "}";
    }
}
