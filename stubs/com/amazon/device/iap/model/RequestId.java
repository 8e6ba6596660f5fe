// Stand-in for com.amazon.device.iap.model.RequestId (Amazon IAP 2.x): each request's own id; the
// answer carries the same object.
package com.amazon.device.iap.model;

public final class RequestId {
}
