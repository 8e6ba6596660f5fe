/*
 * Hosts the account takeover flows in one dialog by building an action object for each step and
 * initialising it against this dialog. The steps are connect, register, import, retrieve password,
 * bind and the prompts. Entry points store the caller's callback, and createCallback hands steps a
 * wrapper that forwards to whatever callback is stored at call time. dismiss clears that callback
 * first, so after closing no wrapper reports anything until a new callback is stored. onHide and
 * onReShow share the visible flag, so a dialog hidden while showing reappears.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;

import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.component.client.TakeOverClient;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ugcoin.ConnectAction;
import com.welnemex.sdk.core.ugcoin.ImportAction;
import com.welnemex.sdk.core.ugcoin.RegisterAction;
import com.welnemex.sdk.core.ugcoin.RetrievePwdAction;
import com.welnemex.sdk.core.ugcoin.ShowTypeAction;
import com.welnemex.sdk.core.ugcoin.TakeOverAction;
import com.welnemex.sdk.core.ugcoin.TakeOverPromptAction;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.frame.info.GameConfig;

public class TakeOverDialog extends BaseDialog {

    /**
     * Created once and reused by startTakeOverAction, unlike the other steps, which build a new
     * action on every call.
     */
    private ConnectAction accountAction; // 引き継ぎ弹窗处理器
    /**
     * Public; set by showTakeOver and left unchanged by every other entry point.
     */
    public TakeOverClient.TakeOverConnectionState connectionState; // 连接状态
    private ISDK.Callback<String> callback; // 成功、失败、取消操作回调
    private boolean visible = true; // 是否可见
    public boolean connecting;

    private TakeOverDialog(Activity activity) {
        super(activity);
        that = this;
        setCanceledOnTouchOutside(true);
    }

    public static TakeOverDialog create(Activity activity) {
        return new TakeOverDialog(activity);
    }

    @Override
    protected void initLayout() {
    }

    @Override
    public void dismiss() {
        // Cleared before super.dismiss, so no callback fires after closing, whether the dialog is
        // dismissed from code or by an outside touch.
        callback = null;
        super.dismiss();
    }

    public TakeOverDialog showAndStart() {
        startTakeOverAction();
        return this;
    }

    public void startTakeOverAction() {
        if (accountAction == null) {
            accountAction = new ConnectAction(this, superActivity);
        }
        accountAction.init(this);
    }

    // 保存连接状态与回调，并打开注册布局
    public TakeOverDialog showTakeOver(TakeOverClient.TakeOverConnectionState connectionState, ISDK.Callback<String> callback) {
        this.connectionState = connectionState;
        // 设置回调，用于返回操作结果
        this.callback = callback;
        this.startRegisterAction();
        return this;
    }

    /**
     * PromptDialog.showRetrievePwd calls this and then replaces the import-without-takeover layout
     * straight away.
     */
    public TakeOverDialog showWithCallback(ISDK.Callback<String> callback) {
        this.callback = callback;
        startImportNoTakeOver();
        return this;
    }

    public void startImportNoTakeOver() {
        new TakeOverPromptAction(this, superActivity, "import_no_takeover").init(this);
    }

    public void startRegisterAction() {
        new RegisterAction(this, superActivity).init(this);
    }

    public ISDK.Callback<String> createCallback() {
        // The wrapper reads the callback field on each call rather than capturing it, so it
        // follows later reassignment and goes silent once dismiss clears the field.
        return new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                if (TakeOverDialog.this.callback != null) {
                    TakeOverDialog.this.callback.onSuccess(data);
                }
                // Success also closes the dialog, which clears the callback; cancel and error
                // leave the dialog open.
                if (TakeOverDialog.this.isShowing()) {
                    TakeOverDialog.this.dismiss();
                }
            }

            @Override
            public void onCancel() {
                if (TakeOverDialog.this.callback != null) {
                    TakeOverDialog.this.callback.onCancel();
                }
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                if (TakeOverDialog.this.callback != null) {
                    TakeOverDialog.this.callback.onError(errorInfo);
                }
            }
        };
    }

    public void startShowAction(String action) {
        new ShowTypeAction(this, superActivity, action).init(this);
    }

    public void dispatchAction(String action, String extra, ISDK.Callback<String> callback) {
        // extra is used only for show and callback only for import; register and any unknown
        // action share the no-argument ImportAction.
        switch (action) {
            case "import":
                new ImportAction(this, superActivity, callback).init(this);
                break;
            case "show":
                new ImportAction(this, superActivity, extra).init(this);
                break;
            case "register":
            default:
                new ImportAction(this, superActivity).init(this);
                break;
        }
    }

    public void startConnect() {
        new TakeOverPromptAction(this, superActivity, "connect").init(this);
    }

    public void startRetrievePwd(RetrievePwdAction.ActionType actionType) {
        new RetrievePwdAction(this, superActivity, actionType).init(this);
    }

    // 默认行为
    public void handleDefaultAction() {
        // User type 1 closes this dialog and shows a tips dialog built from two string resources,
        // with a callback that ignores every result; any other type starts binding for the current
        // user id.
        if (SdkUserInfo.getInstance().getUserType() == 1) {
            dismiss();
            FiveStarReviewDialog.create(superActivity).setContent(
                    superActivity.getString(R.string.vsdk_tips_title),
                    superActivity.getString(R.string.vsdk_uid_password_consistent), new ISDK.Callback<Void>() {
                        @Override
                        public void onSuccess(Void data) {

                        }

                        @Override
                        public void onCancel() {

                        }

                        @Override
                        public void onError(ErrorInfo errorInfo) {

                        }
                    }).show();
        } else {
            startBind(SdkUserInfo.getInstance().getUserId());
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void startImport() {
        new TakeOverPromptAction(this, superActivity, "import").init(this);
    }

    public void startBind(String uid) {
        new TakeOverAction(this, superActivity, uid).init(this);
    }

    @Override
    public void onHide() {
        super.onHide();
        // Hidden, not dismissed, so the stored callback survives until onReShow shows the dialog
        // again.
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
        // On finger-up, hides the soft keyboard and system UI before the default handling, which
        // can cancel the dialog on an outside touch.
        if (dialogWindow != null && MotionEvent.ACTION_UP == event.getAction()) {
            SoftKeyboardUtils.hideFromDecorView(superActivity, dialogWindow);
            DialogControl.hideSystemUi(dialogWindow);
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void onReShow() {
        super.onReShow();
        if (!visible) {
            this.show();
            visible = true;
        }
    }

    public static boolean isBindRewardPrizeEnabled(Context context) {
        // False for a null context; otherwise true only when the config value equals the prize
        // code resource string, so a null config value also gives false.
        return context != null && context.getString(R.string.sdk_bind_reward_give_prize_code)
                .equals(GameConfig.getBindRewardGiveTypeControl());
    }
}
