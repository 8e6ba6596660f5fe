// Stand-in for Google Play services' advertising id client: the device has no advertising id unless a
// test hands one in.
package com.google.android.gms.ads.identifier;

import android.content.Context;

public class AdvertisingIdClient {
    private static volatile String standInId;

    public static void setStandInId(String id) {
        standInId = id;
    }

    public static Info getAdvertisingIdInfo(Context context) {
        return standInId == null ? null : new Info(standInId, false);
    }

    public static class Info {
        private final String id;
        private final boolean limitAdTracking;

        public Info(String id, boolean limitAdTracking) {
            this.id = id;
            this.limitAdTracking = limitAdTracking;
        }

        public String getId() {
            return id;
        }

        public boolean isLimitAdTrackingEnabled() {
            return limitAdTracking;
        }
    }
}
