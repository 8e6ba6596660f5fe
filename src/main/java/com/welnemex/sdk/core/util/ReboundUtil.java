/*
 * Animates views with an OvershootInterpolator so they pass their target and settle back. Each
 * method ignores a null view.
 */
package com.welnemex.sdk.core.util;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.OvershootInterpolator;

/**
 * Spring-like animations: a slide in on X, and the press and release of a button.
 */
public class ReboundUtil {
    private static final float PRESSED_SCALE = 0.9f;

    public static void showAnimByTranslationX(View view, int from, int to) {
        if (view == null) {
            return;
        }
        // from and to are pixel offsets from the view's laid-out position; tension 2 carries the
        // slide past to before it settles.
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "translationX", from, to);
        animator.setInterpolator(new OvershootInterpolator(2f));
        animator.setDuration(400);
        animator.start();
    }

    public static void onTouchDownByView(View view) {
        if (view == null) {
            return;
        }
        view.animate().scaleX(PRESSED_SCALE).scaleY(PRESSED_SCALE).setDuration(80).start();
    }

    public static void onTouchUpByView(View view) {
        if (view == null) {
            return;
        }
        // Release restores scale 1 with a stronger overshoot (tension 3), so a button shrunk to
        // 0.9 briefly grows past its size.
        view.animate().scaleX(1f).scaleY(1f).setInterpolator(new OvershootInterpolator(3f)).setDuration(250).start();
    }
}
