// Stand-in control for the Amazon Appstore behind IAP 2.x (not in the real library): a process-wide
// in-memory catalogue of what the caller registers (unregistered skus come back unavailable) and
// the receipts bought and not yet fulfilled; a purchase answers FAILED (the user backed out) unless
// a test calls setApprove(true).
package com.amazon.device.iap;

import com.amazon.device.iap.internal.model.ReceiptBuilder;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class AmazonStandIn {
    /** The Appstore account of this device. */
    private static final UserData USER = new UserData("amzn1.account.standin");
    private static final Map<String, Product> catalogue = new LinkedHashMap<>();
    private static final List<Receipt> unfulfilled = new ArrayList<>();
    private static boolean approve = false;

    private AmazonStandIn() {
    }

    public static synchronized void addProduct(String sku, ProductType productType, String price, String title) {
        catalogue.put(sku, new Product(sku, productType, price));
    }

    /** false (default): purchase answers FAILED. */
    public static synchronized void setApprove(boolean approve) {
        AmazonStandIn.approve = approve;
    }

    /** Clears the catalogue and the receipts; approve back to false. */
    public static synchronized void reset() {
        catalogue.clear();
        unfulfilled.clear();
        approve = false;
    }

    /** The receipts bought and not fulfilled. */
    public static synchronized List<Receipt> purchases() {
        return new ArrayList<>(unfulfilled);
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

    static synchronized PurchaseResponse purchase(RequestId requestId, String sku) {
        Product product = catalogue.get(sku);
        if (product == null) {
            return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.INVALID_SKU, USER, null);
        }
        if (!approve) {
            return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, USER, null);
        }
        Receipt receipt = new ReceiptBuilder().setReceiptId(UUID.randomUUID().toString()).setSku(sku)
                .setProductType(product.getProductType()).setPurchaseDate(new Date()).build();
        unfulfilled.add(receipt);
        return new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL, USER, receipt);
    }

    static PurchaseUpdatesResponse purchaseUpdates() {
        return new PurchaseUpdatesResponse(PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL, false);
    }

    static synchronized void fulfil(String receiptId) {
        unfulfilled.removeIf(receipt -> receipt.getReceiptId().equals(receiptId));
    }
}
