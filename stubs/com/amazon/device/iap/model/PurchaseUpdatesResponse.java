// Stand-in for com.amazon.device.iap.model.PurchaseUpdatesResponse (Amazon IAP 2.x).
package com.amazon.device.iap.model;

/**
 * Lacks Amazon's request id, user data and receipts.
 */
public final class PurchaseUpdatesResponse {
    public enum RequestStatus {
        SUCCESSFUL
    }

    private final RequestStatus requestStatus;
    private final boolean hasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, boolean hasMore) {
        this.requestStatus = requestStatus;
        this.hasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public boolean hasMore() {
        return hasMore;
    }
}
