package com.welnemex.sdk.core.base;

import android.app.Activity;

import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * An SDK dialog that answers one callback once: finish closes it with a result or an error, and
 * closing it otherwise cancels.
 */
public abstract class CallbackDialog extends BaseDialog {
    protected ISDK.Callback<String> callback;

    public CallbackDialog(Activity activity) {
        super(activity);
    }

    /**
     * Closes with the result (error null) or the error; nothing when the callback was answered.
     */
    protected void finish(String result, ErrorInfo error) {
        ISDK.Callback<String> cb = callback;
        callback = null;
        dismiss();
        if (cb == null) {
            return;
        }
        if (error == null) {
            cb.onSuccess(result);
        } else {
            cb.onError(error);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (callback != null) {
            ISDK.Callback<String> cb = callback;
            callback = null;
            cb.onCancel();
        }
    }
}
