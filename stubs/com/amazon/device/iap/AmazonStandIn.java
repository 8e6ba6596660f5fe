// Stand-in control for the Amazon Appstore behind IAP 2.x (not in the real library): a process-wide
// in-memory catalogue of what the caller registers; unregistered skus come back unavailable.
package com.amazon.device.iap;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.RequestId;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public final class AmazonStandIn {
    private static final Map<String, Product> catalogue = new LinkedHashMap<>();

    private AmazonStandIn() {
    }

    public static synchronized void addProduct(String sku, ProductType productType, String price, String title) {
        catalogue.put(sku, new Product(sku, productType, price, title));
    }

    /** Clears the catalogue. */
    public static synchronized void reset() {
        catalogue.clear();
    }

    static synchronized ProductDataResponse productData(RequestId requestId, Set<String> skus) {
        Map<String, Product> found = new HashMap<>();
        Set<String> unavailable = new HashSet<>();
        if (skus != null) {
            for (String sku : skus) {
                if (catalogue.containsKey(sku)) {
                    found.put(sku, catalogue.get(sku));
                } else {
                    unavailable.add(sku);
                }
            }
        }
        return new ProductDataResponse(requestId, ProductDataResponse.RequestStatus.SUCCESSFUL, unavailable, found);
    }
}
