package com.welnemex.sdk.frame.info;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;

/**
 * The host app's label, icon and manifest settings (the application's meta-data).
 */
public class AppPackageInfo {
    private static Context appContext;
    private static Bundle metaData = new Bundle();

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        try {
            ApplicationInfo info = appContext.getPackageManager()
                    .getApplicationInfo(appContext.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                metaData = info.metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static String getAppNameLabel() {
        if (appContext == null) {
            return "";
        }
        return appContext.getApplicationInfo().loadLabel(appContext.getPackageManager()).toString();
    }

    public static Drawable getApplicationIcon() {
        if (appContext == null) {
            return null;
        }
        return appContext.getApplicationInfo().loadIcon(appContext.getPackageManager());
    }

    /**
     * A manifest setting as text; "" when absent. aapt stores numeric values as numbers, so every
     * value is read as an object.
     */
    public static String getMetaValue(String key) {
        Object value = metaData.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /**
     * A setting given as android:resource (a resource id), 0 when absent.
     */
    public static int getMetaResource(String key) {
        return metaData.getInt(key, 0);
    }
}
