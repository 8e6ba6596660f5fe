// Stand-in for com.black.tools.data.DeviceUtils (vendor utility jar): the app's own version code.
package com.black.tools.data;

import android.content.Context;
import android.content.pm.PackageInfo;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /** versionCode of the calling app from PackageManager; 0 when it cannot be read. */
    public static int getVersionCode(Context context) {
        if (context == null) {
            return 0;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return (int) info.getLongVersionCode();
        } catch (Exception e) {
            return 0;
        }
    }
}
