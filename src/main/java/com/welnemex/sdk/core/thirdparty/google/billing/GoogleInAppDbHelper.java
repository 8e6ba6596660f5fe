package com.welnemex.sdk.core.thirdparty.google.billing;

import android.content.Context;

import com.welnemex.sdk.core.data.db.PayResultDbHelper;

/**
 * Google pay results waiting to reach the SDK server.
 */
public class GoogleInAppDbHelper extends PayResultDbHelper {

    public GoogleInAppDbHelper(Context ctx) {
        super(ctx, "google");
    }
}
