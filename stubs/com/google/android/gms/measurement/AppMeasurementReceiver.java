// Stand-in for com.google.android.gms.measurement.AppMeasurementReceiver (play-services-measurement): presence only.
package com.google.android.gms.measurement;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class AppMeasurementReceiver extends BroadcastReceiver {
    /**
     * Does nothing, unlike the real receiver.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
