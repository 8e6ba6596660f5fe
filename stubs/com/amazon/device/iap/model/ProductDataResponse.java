// Stand-in for com.amazon.device.iap.model.ProductDataResponse (Amazon IAP 2.x).
package com.amazon.device.iap.model;

import java.util.Map;
import java.util.Set;

/**
 * Answers a product-data request; unlike Amazon's, its RequestStatus has only SUCCESSFUL, without
 * FAILED and NOT_SUPPORTED.
 */
public final class ProductDataResponse {
    public enum RequestStatus {
        SUCCESSFUL
    }

    private final RequestId requestId;
    private final RequestStatus requestStatus;
    private final Set<String> unavailableSkus;
    private final Map<String, Product> productData;

    public ProductDataResponse(RequestId requestId, RequestStatus requestStatus, Set<String> unavailableSkus,
                               Map<String, Product> productData) {
        this.requestId = requestId;
        this.requestStatus = requestStatus;
        this.unavailableSkus = unavailableSkus;
        this.productData = productData;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }

    public Map<String, Product> getProductData() {
        return productData;
    }
}
