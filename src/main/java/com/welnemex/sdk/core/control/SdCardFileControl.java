package com.welnemex.sdk.core.control;

import android.content.Context;

import com.black.tools.io.StreamUtils;
import com.black.tools.log.BlackLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Backup records of store orders on the device's external storage (the app's own folder there, or
 * its internal files when there is none): one file per store and SDK order id, a line per record.
 */
public class SdCardFileControl {
    private static final String TAG = "SdCardFileControl";

    public static synchronized void saveIabOrder(Context ctx, String sdkOrderId, String content, String payType) {
        File root = ctx.getExternalFilesDir(null);
        File dir = new File(root == null ? ctx.getFilesDir() : root, "vsdk_orders/" + payType);
        FileOutputStream out = null;
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("cannot create " + dir);
            }
            out = new FileOutputStream(new File(dir, sdkOrderId + ".txt"), true);
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
            out.write((time + " " + content + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            BlackLog.showLogE(TAG, "saveIabOrder " + sdkOrderId + " -> " + e);
        } finally {
            StreamUtils.closeStream(out);
        }
    }
}
