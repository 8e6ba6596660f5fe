// Stand-in for com.black.tools.data.ApkUtils (vendor utility jar): installed-app check.
package com.black.tools.data;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ApkUtils {
    private ApkUtils() {
    }

    /** True when a package with this name is installed. */
    public static boolean isAvilible(Context context, String packageName) {
        if (context == null || packageName == null || packageName.isEmpty()) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
