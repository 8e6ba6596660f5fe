// Stand-in for com.black.tools.runtime.SoftKeyboardUtils (vendor utility jar): hide the soft keyboard.
package com.black.tools.runtime;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class SoftKeyboardUtils {
    private SoftKeyboardUtils() {
    }

    /** Hides the keyboard from the decor view of the given window (the activity's own when null). */
    public static void hideFromDecorView(Activity activity, Window window) {
        if (activity == null) {
            return;
        }
        Window w = window != null ? window : activity.getWindow();
        if (w == null) {
            return;
        }
        View decor = w.getDecorView();
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null && decor != null) {
            imm.hideSoftInputFromWindow(decor.getWindowToken(), 0);
        }
    }
}
