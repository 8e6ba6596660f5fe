// Stand-in for com.amazon.device.iap.model.PurchaseResponse (Amazon IAP 2.x).
package com.amazon.device.iap.model;

/**
 * Answers a purchase request; its RequestStatus lacks Amazon's ALREADY_PURCHASED and
 * NOT_SUPPORTED.
 */
public final class PurchaseResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        INVALID_SKU
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final UserData userData;
    private final Receipt receipt;

    public PurchaseResponse(RequestId requestId, RequestStatus requestStatus, UserData userData, Receipt receipt) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.userData = userData;
        this.receipt = receipt;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public UserData getUserData() {
        return userData;
    }

    public Receipt getReceipt() {
        return receipt;
    }
}
