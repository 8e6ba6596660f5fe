package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;

/**
 * Lets the player choose web pay or store pay. Plain page, filled by a later change.
 */
public class PayChooseDialog extends BaseDialog {
    private IabOrderInfo iabOrderInfo;
    private ISDK.Callback<String> callback;

    private PayChooseDialog(Activity activity) {
        super(activity);
        that = this;
    }

    public static PayChooseDialog newInstance(Activity activity) {
        return new PayChooseDialog(activity);
    }

    @Override
    protected void initLayout() {
        setContentView(new TextView(superActivity));
    }

    public PayChooseDialog setup(IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        this.iabOrderInfo = iabOrderInfo;
        this.callback = callback;
        initLayout();
        return this;
    }
}
