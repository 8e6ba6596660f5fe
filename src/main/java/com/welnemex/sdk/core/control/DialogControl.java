package com.welnemex.sdk.core.control;

import android.view.View;
import android.view.Window;

/**
 * Window settings shared by the SDK's dialogs.
 */
public class DialogControl {

    /**
     * Hides the status and navigation bars (immersive mode) in the dialog's window.
     */
    public static void hideSystemUi(Window window) {
        if (window == null) {
            return;
        }
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
