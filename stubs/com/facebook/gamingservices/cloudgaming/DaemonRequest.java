// Stand-in for com.facebook.gamingservices.cloudgaming.DaemonRequest (facebook-gamingservices): only its Callback.
package com.facebook.gamingservices.cloudgaming;

import com.facebook.GraphResponse;

public final class DaemonRequest {
    private DaemonRequest() {
    }

    public interface Callback {
        void onCompleted(GraphResponse response);
    }
}
