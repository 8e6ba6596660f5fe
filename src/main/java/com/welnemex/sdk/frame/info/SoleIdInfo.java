package com.welnemex.sdk.frame.info;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.welnemex.sdk.core.control.SharedPreferencesControl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * The device's unique id. The local copy lives in a file of the app's external files folder, apart
 * from the preferences, so that it outlives a cleared preference store.
 */
public class SoleIdInfo {
    private static final String SOLE_ID_FILE = ".sdk_sole_id";

    private static File getSoleIdFile(Context ctx) {
        File dir = ctx.getExternalFilesDir(null);
        return new File(dir != null ? dir : ctx.getFilesDir(), SOLE_ID_FILE);
    }

    public static String getLocalUuid(Context ctx) {
        File file = getSoleIdFile(ctx);
        if (!file.exists()) {
            return "";
        }
        try (FileInputStream in = new FileInputStream(file)) {
            byte[] bytes = new byte[(int) file.length()];
            int read = in.read(bytes);
            return read <= 0 ? "" : new String(bytes, 0, read, StandardCharsets.UTF_8).trim();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void saveLocalUuid(Context ctx, String uuid) {
        if (TextUtils.isEmpty(uuid)) {
            return;
        }
        File file = getSoleIdFile(ctx);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(uuid.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh id: derived from the device's ANDROID_ID when it has one, random otherwise.
     */
    public static String getUuId(Context ctx) {
        String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(androidId) || "9774d56d682e549c".equals(androidId)) {
            return UUID.randomUUID().toString();
        }
        return UUID.nameUUIDFromBytes(androidId.getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * The advertising id that GoogleAdvertisingIdTask saved, "" before it ran.
     */
    public static String getGoogleAdIdFromSP(Context ctx) {
        return SharedPreferencesControl.getString(ctx, "Google_Advertising_Id", "");
    }
}
