/*
 * Shows an order's goods name, amount and currency and asks the player how to pay, reporting the
 * choice through an ISDK.Callback<String>. newInstance builds the dialog, then setup stores the
 * order and callback and builds the layout from them, so setup has to run before the dialog is
 * shown. A click on either pay option dismisses the dialog and passes "web" or "channel" to
 * onSuccess. Any other click cancels it, and the cancel listener set in the constructor turns that
 * into onCancel.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.frame.ISDK;

/**
 * Lets the player choose web pay or store pay for the order: onSuccess("web") or
 * onSuccess("channel"); closing the page cancels.
 */
public class PayChooseDialog extends BaseDialog implements View.OnClickListener {
    private IabOrderInfo iabOrderInfo;
    private ISDK.Callback<String> callback;

    private PayChooseDialog(Activity activity) {
        super(activity);
        that = this;
        // Touching outside can't close the dialog, so the player has to pick an option or close it
        // explicitly.
        setCanceledOnTouchOutside(false);
        // Closed without a choice (the close button or back): the pay is cancelled.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                callback.onCancel();
            }
        });
    }

    public static PayChooseDialog newInstance(Activity activity) {
        return new PayChooseDialog(activity);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.vsdk_dialog_pay_choose);
        ((TextView) findViewById(R.id.vsdk_pay_choose_title_tv)).setText(superActivity.getString(R.string.vsdk_pay_choose_title,
                iabOrderInfo.getGoodsName(), iabOrderInfo.getMoney(), iabOrderInfo.getMoneyType()));
        findViewById(R.id.vsdk_pay_choose_web_tv).setOnClickListener(this);
        findViewById(R.id.vsdk_pay_choose_channel_tv).setOnClickListener(this);
        findViewById(R.id.vsdk_pay_choose_close_tv).setOnClickListener(this);
    }

    public PayChooseDialog setup(IabOrderInfo iabOrderInfo, ISDK.Callback<String> callback) {
        this.iabOrderInfo = iabOrderInfo;
        this.callback = callback;
        // initLayout reads iabOrderInfo for the title, so the fields are set first.
        initLayout();
        return this;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.vsdk_pay_choose_web_tv) {
            // dismiss, unlike cancel, doesn't fire the cancel listener, so the callback only gets
            // onSuccess for this choice.
            dismiss();
            callback.onSuccess("web");
        } else if (id == R.id.vsdk_pay_choose_channel_tv) {
            dismiss();
            callback.onSuccess("channel");
        } else {
            cancel();
        }
    }
}
