/*
 * Drives a coin purchase flow inside one dialog by swapping layouts: the use-center layout, the
 * set-password layout and a buy page built on the first purchase call. The callback stored by
 * showPurchase gets at most one outcome, because each notify method clears it after use, and
 * dismiss reports cancel only while it is still set. onHide and onReShow keep a visible flag, so a
 * dialog hidden while showing is shown again.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.ugcoin.UGCoinBuyPageLayout;
import com.welnemex.sdk.core.ugcoin.UGCoinSetPwdLayout;
import com.welnemex.sdk.core.ugcoin.UGCoinUseCenterLayout;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class PurchaseDialog extends BaseDialog {

    private ISDK.Callback<String> callback; // 购买流程回调
    private UGCoinBuyPageLayout buyPageLayout;
    private boolean visible = true; // 是否可见

    private PurchaseDialog(Activity activity) {
        super(activity);
        that = this;
        // Touching outside closes the dialog, and through dismiss that reports cancel if no
        // outcome was delivered yet.
        setCanceledOnTouchOutside(true);
    }

    public static PurchaseDialog create(Activity activity) {
        return new PurchaseDialog(activity);
    }

    /**
     * Left empty; layouts are installed by the start methods instead.
     */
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
        // super.dismiss runs first, then any callback still pending is told the purchase was
        // cancelled; after notifySuccess or notifyError the callback is null, so nothing more is
        // reported.
        super.dismiss();
        notifyCancel();
    }

    public PurchaseDialog showAndStart() {
        startUseCenterLayout();
        return this;
    }

    public void returnToBuyPage() {
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            SoftKeyboardUtils.hideFromDecorView(superActivity, dialogWindow);
            DialogControl.hideSystemUi(dialogWindow);
        }
        // With no buy page built yet there is nothing to return to, so the dialog closes and
        // reports cancel.
        if (buyPageLayout == null) {
            dismiss();
        } else {
            buyPageLayout.init(this);
        }
    }

    public void startUseCenterLayout() {
        new UGCoinUseCenterLayout(this, superActivity).init(this);
    }

    public void startSetPwdLayout() {
        new UGCoinSetPwdLayout(this, superActivity).init(this);
    }

    public void startPurchase(IabOrderInfo inAppOrderPayInfo, int price) {
        // The buy page is built once. Later calls reuse it with the first order info and price,
        // and new arguments are ignored.
        if (buyPageLayout == null) {
            buyPageLayout = new UGCoinBuyPageLayout(this, superActivity, inAppOrderPayInfo, price);
        }
        buyPageLayout.init(this);
    }

    public PurchaseDialog showPurchase(IabOrderInfo inAppOrderPayInfo, int price, ISDK.Callback<String> callback) {
        this.callback = callback;
        startPurchase(inAppOrderPayInfo, price);
        return this;
    }

    @Override
    public void onHide() {
        super.onHide();
        if (isShowing()) {
            visible = false;
            // Hidden rather than dismissed, so the pending callback is not cancelled.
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
        // On each finger-up that reaches the dialog, hides the soft keyboard and re-hides system
        // UI, then keeps the default handling, including cancel on an outside touch.
        if (dialogWindow != null && MotionEvent.ACTION_UP == event.getAction()) {
            SoftKeyboardUtils.hideFromDecorView(superActivity, dialogWindow);
            DialogControl.hideSystemUi(dialogWindow);
        }
        return super.onTouchEvent(event);
    }

    public void notifySuccess(String data) {
        if (callback != null) {
            callback.onSuccess(data);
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
