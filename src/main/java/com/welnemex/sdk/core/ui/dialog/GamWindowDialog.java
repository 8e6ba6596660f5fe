package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.welnemex.sdk.core.base.BaseDialog;

/**
 * The GAM window. Plain page, filled by a later change.
 */
public class GamWindowDialog extends BaseDialog {

    private GamWindowDialog(Activity activity) {
        super(activity);
        that = this;
    }

    public static GamWindowDialog create(Activity activity) {
        return new GamWindowDialog(activity);
    }

    @Override
    protected void initLayout() {
        setContentView(new TextView(superActivity));
    }

    public GamWindowDialog build() {
        initLayout();
        return this;
    }
}
