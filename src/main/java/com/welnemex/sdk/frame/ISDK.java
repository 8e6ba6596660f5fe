package com.welnemex.sdk.frame;

import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.OrderInfo;

/**
 * Callback types shared by the SDK's asynchronous calls.
 */
public interface ISDK {

    /**
     * Result of an asynchronous request or dialog: exactly one of the three methods is called.
     */
    interface Callback<T> {
        void onSuccess(T data);

        void onCancel();

        void onError(ErrorInfo errorInfo);
    }

    /**
     * Implemented by the game: returns, synchronously, the order data for a product id.
     */
    interface SubmitCpTradeSnListener {
        OrderInfo submitRequestSync(String rawRequest);
    }
}
