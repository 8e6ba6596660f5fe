package com.welnemex.sdk.core.base;

import android.app.Activity;
import android.app.Dialog;
import android.view.Window;

/**
 * Base of the SDK's dialogs: a title-less dialog over the game's Activity whose content is drawn
 * by a BaseLayout page.
 */
public abstract class BaseDialog extends Dialog {
    protected BaseDialog that;
    protected Activity superActivity;

    public BaseDialog(Activity activity) {
        super(activity);
        superActivity = activity;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Draws the dialog's content for its current state; the show methods call it.
     */
    protected abstract void initLayout();

    /**
     * Hides the dialog while something else is in front; subclasses keep what they hid.
     */
    public void onHide() {
    }

    /**
     * Shows again what onHide hid.
     */
    public void onReShow() {
    }

    /**
     * The feedback page closes; subclasses tidy the window.
     */
    public void onFeedbackBack(boolean showEdit) {
    }
}
