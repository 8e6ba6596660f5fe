package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.ugcoin.UGCoinBuyPageLayout;
import com.welnemex.sdk.core.ugcoin.UGCoinSetPwdLayout;
import com.welnemex.sdk.core.ugcoin.UGCoinUseCenterLayout;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Purchase flow dialog. Its callback fires at most once: whichever notify method runs first clears
 * it.
 */
public class PurchaseDialog extends BaseDialog {

    private ISDK.Callback<String> callback; // 购买流程回调
    private UGCoinBuyPageLayout action;
    private boolean visible = true; // 是否可见

    private PurchaseDialog(Activity activity) {
        super(activity);
        that = this;
        // A touch outside goes through dismiss, which reports onCancel.
        setCanceledOnTouchOutside(true);
    }

    public static PurchaseDialog create(Activity activity) {
        return new PurchaseDialog(activity);
    }

    @Override
    protected void initLayout() {
    }

    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Every close reports onCancel unless success or error has already cleared the callback.
        notifyCancel();
    }

    /**
     * This does not call show; it only builds the use-center layout.
     */
    public PurchaseDialog showAndStart() {
        startHideAction();
        return this;
    }

    public void runAction() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            SoftKeyboardUtils.hideFromDecorView(superActivity, dialogWindow);
            DialogControl.hideSystemUi(dialogWindow);
        }
        // Before any purchase has started there is no buy page, so the dialog simply closes.
        BaseLayout action = this.action;
        if (action == null) {
            dismiss();
        } else {
            action.init(this);
        }
    }

    public void startHideAction() {
        new UGCoinUseCenterLayout(this, superActivity).init(this);
    }

    public void startShowAction() {
        new UGCoinSetPwdLayout(this, superActivity).init(this);
    }

    public void startPurchase(IabOrderInfo inAppOrderPayInfo, int furtherPayEntry) {
        // The buy page is built once. Later calls reuse it with the first order info and entry,
        // and new arguments are ignored.
        if (action == null) {
            action = new UGCoinBuyPageLayout(this, superActivity, inAppOrderPayInfo, furtherPayEntry);
        }
        action.init(this);
    }

    public PurchaseDialog showPurchase(IabOrderInfo inAppOrderPayInfo, int payEntry, ISDK.Callback<String> callback) {
        this.callback = callback;
        startPurchase(inAppOrderPayInfo, payEntry);
        return this;
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            visible = false;
            this.hide();
        } else {
            visible = true;
        }
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        Window dialogWindow = getWindow();
        if (dialogWindow != null && MotionEvent.ACTION_UP == event.getAction()) {
            SoftKeyboardUtils.hideFromDecorView(superActivity, dialogWindow);
            DialogControl.hideSystemUi(dialogWindow);
        }
        return super.onTouchEvent(event);
    }

    public void notifySuccess(String data) {
        if (callback != null) {
            callback.onSuccess(data);
            // Cleared so that a later dismiss does not also send onCancel.
            callback = null;
        }
    }

    public void notifyError(ErrorInfo errorInfo) {
        if (callback != null) {
            callback.onError(errorInfo);
            callback = null;
        }
    }

    public void notifyCancel() {
        if (callback != null) {
            callback.onCancel();
            callback = null;
        }
    }

    @Override
    public void onReShow() {
        super.onReShow();
        if (!visible) {
            this.show();
            visible = true;
        }
    }
}
