/*
 * Runs AdvertisingIdClient on the AsyncTask's background thread. Back on the main thread, it
 * stores the result under Google_Advertising_Id, where SoleIdInfo.getGoogleAdIdFromSP reads it,
 * and passes it to the optional callback.
 */
package com.welnemex.sdk.frame.util;

import android.content.Context;
import android.os.AsyncTask;

import com.black.tools.log.BlackLog;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.welnemex.sdk.core.control.SharedPreferencesControl;

/**
 * Reads the Google advertising id off the main thread and reports it, "" when there is none.
 */
public class GoogleAdvertisingIdTask extends AsyncTask<Void, Void, String> {
    private final Context ctx;
    private final GoogleADIdCallback callback;

    public GoogleAdvertisingIdTask(Context ctx, GoogleADIdCallback callback) {
        // Uses the application context, so the running task holds no Activity.
        this.ctx = ctx.getApplicationContext();
        this.callback = callback;
    }

    @Override
    protected String doInBackground(Void... voids) {
        try {
            AdvertisingIdClient.Info info = AdvertisingIdClient.getAdvertisingIdInfo(ctx);
            // A user who has limited ad tracking is reported as "", the same as having no id.
            if (info != null && !info.isLimitAdTrackingEnabled() && info.getId() != null) {
                return info.getId();
            }
        } catch (Exception | NoClassDefFoundError e) {
            BlackLog.showLogW("GoogleAdvertisingIdTask", e.toString());
        }
        return "";
    }

    @Override
    protected void onPostExecute(String googleADid) {
        SharedPreferencesControl.putString(ctx, "Google_Advertising_Id", googleADid);
        if (callback != null) {
            callback.onResult(googleADid);
        }
    }

    public interface GoogleADIdCallback {
        void onResult(String googleADid);
    }
}
