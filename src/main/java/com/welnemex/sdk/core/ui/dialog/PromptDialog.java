/*
 * Shows one reusable prompt dialog whose layout is chosen by a string tag from DialogTags. Each
 * show* or ask* entry point stores what its layout needs in fields, sets the action tag and calls
 * initLayout. Those fields can be the callback, listener, sku, link, permission request,
 * third-party type or area-code input. initLayout hands the dialog to a country-code picker, a
 * feedback layout or a DefaultAction built for that tag. The public handlers below read the same
 * fields to report results, start permission and settings flows or dismiss, so they act on
 * whatever the last entry point stored. onHide and onReShow share the visible flag, so a dialog
 * hidden while showing comes back when reshown.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.android.billingclient.api.SkuDetails;
import com.black.tools.runtime.SoftKeyboardUtils;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.component.client.TakeOverClient;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.ForceUpdateControl;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.PermissionControl;
import com.welnemex.sdk.core.control.TakeOverControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.thirdparty.google.billing.OrderMissedRemedialer;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.ugcoin.CountryCodeAction;
import com.welnemex.sdk.core.ugcoin.DefaultAction;
import com.welnemex.sdk.core.ugcoin.FeedbackAction;
import com.welnemex.sdk.core.ugcoin.RetrievePwdAction;
import com.welnemex.sdk.frame.ISDK;

// 提示弹窗
public class PromptDialog extends BaseDialog {

    /**
     * Set to false only when onHide hides a dialog that was showing; onReShow shows the dialog
     * again only while it is false.
     */
    private boolean visible = true; // 是否可见

    private ButtonListener listener; // 弹窗按钮点击监听器
    private ISDK.Callback<String> callback; // 操作回调，返回操作结果
    private String skuId; // 商品skuId
    private String externalLink; // 外部链接
    /**
     * Besides the permission request, requestCode picks the settings-page result code in
     * openAppSettings and is what cancelAndDismiss reports to PermissionControl.
     */
    private int requestCode; // 权限请求
    private String[] permissions; // 权限请求
    /**
     * Public, and forwarded unchanged to PermissionControl.requestPermissions by
     * requestPermissionsNow.
     */
    public String permissionTip; // 权限请求
    public boolean forceRationale; // 权限请求
    private String action; // 操作行为，用于创建布局
    /**
     * Set only by showWithEntry; read by disconnectOuter, importTakeOver and the two link-message
     * builders, which fall back to an empty platform label when it is null or unrecognised.
     */
    private String thirdPartyType; // 第三方类型
    /**
     * Lets the picker preselect the current country code and lets setCountryCode write the choice
     * back; while it is null both skip the input.
     */
    private EditInputView areaCodeInput; // 区号输入框

    private PromptDialog(Activity activity) {
        super(activity);
        // Points the inherited that reference at this instance; onHide's UI-thread Runnable hides
        // the dialog through it.
        that = this;
        // Touches outside do not close the prompt, and onBackPressed ignores the back key for
        // every tag but CLEAR_APP_GUEST_INFO.
        setCanceledOnTouchOutside(false);
    }

    public static PromptDialog create(Activity activity) {
        return new PromptDialog(activity);
    }

    @Override
    protected void initLayout() {
        // action must be set first, because a switch on a null String throws NullPointerException;
        // every tag other than the picker and feedback goes to DefaultAction, which receives the
        // tag.
        switch (action) {
            case DialogTags.SCROLL_SELECT_COUNTRY_CODE:
                showCountryCodePicker();
                break;
            case DialogTags.GAME_FEEDBACK:
                showFeedback();
                break;
            default:
                startDefaultAction();
                break;
        }
    }

    private void startDefaultAction() {
        new DefaultAction(this, superActivity, action).init(this);
    }

    public void showCountryCodePicker() {
        String selectedCountryCode = null;
        // The tag on the area-code TextView holds the country code last stored by setCountryCode,
        // so the picker opens on it; with no input or no tag yet the value stays null.
        if (areaCodeInput != null) {
            selectedCountryCode = (String) areaCodeInput.getEtAreaCodeTv().getTag();
        }
        new CountryCodeAction(this, superActivity, selectedCountryCode).init(this);
    }

    // 将选中的国家区号写入输入框
    public void setCountryCode(CountryCodeAction.CountryInfo countryInfo) {
        if (areaCodeInput != null) {
            TextView etAreaCodeTv = areaCodeInput.getEtAreaCodeTv();
            // For a country whose phone code is 81 the text becomes "+81", while the tag keeps the
            // country code itself for the next picker.
            etAreaCodeTv.setText("+" + countryInfo.countryPhoneCode);
            etAreaCodeTv.setTag(countryInfo.countryCode);
        }
    }

    public void showRetrievePwd() {
        // Opens a separate TakeOverDialog carrying this prompt's callback; showWithCallback first
        // builds the import-without-takeover layout, which startRetrievePwd replaces before the
        // dialog is shown.
        TakeOverDialog takeOverDialog = TakeOverDialog.create(superActivity);
        // The import after the reset answers the callback the failed import had.
        takeOverDialog.showWithCallback(callback).startRetrievePwd(RetrievePwdAction.ActionType.RETRIEVE_PWD);
        takeOverDialog.show();
    }

    public void showFeedback() {
        new FeedbackAction(this, superActivity).init(this);
    }

    public void hideFloatBall() {
        FloatBallControl.hideFloatBall();
    }

    // 唤起权限设置页面
    public void openAppSettings() {
        dismissIfShowing();
        // Builds a package URI for this app, such as package:com.example.game, which the
        // application details settings screen uses to open on this app.
        Uri uri = Uri.fromParts("package", superActivity.getApplicationContext().getPackageName(), null);
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(uri);
        // The splash request code is answered under 17100, and every other request code under 7534.
        if (requestCode == PermissionControl.RC_SDK_SPLASH_PERM) {
            superActivity.startActivityForResult(intent, 17100);
        } else {
            superActivity.startActivityForResult(intent, 7534);
        }
    }

    // 请求权限
    public void requestPermissionsNow() {
        dismissIfShowing();
        // Passes the stored request fields unchanged, with false as the last argument; the
        // callback is null when the prompt was opened through showType-based entry points such as
        // jumpAppSettingsPage.
        PermissionControl.requestPermissions(superActivity, requestCode, permissions, permissionTip, forceRationale, callback, false);
    }

    public void openReviews() {
        dismissIfShowing();
        OpenUrlControl.openInAppGooglePlayReviews(superActivity);
    }

    public void cancelAndDismiss() {
        dismissIfShowing();
        // Cancellation goes to PermissionControl by request code; the stored callback is not
        // called here.
        PermissionControl.onCallbackCancel(requestCode);
    }

    public void confirmSuccess() {
        dismissIfShowing();
        if (callback != null) {
            callback.onSuccess("");
        }
    }

    // 更新安装包
    public void forceUpdateNow() {
        ForceUpdateControl.updateNow(superActivity);
    }

    /**
     * Opens the URL stored by askExternalLinkJump; like forceUpdateNow it leaves the prompt
     * showing.
     */
    public void openLinks() {
        OpenUrlControl.openLinks(superActivity, externalLink);
    }

    public Dialog askExternalLinkJump(String url) {
        // Stored for openLinks; showType below also clears any callback left from an earlier entry
        // point.
        this.externalLink = url;
        return showType(DialogTags.ASK_EXTERNAL_LINK_JUMP);
    }

    public Dialog requestPermissions(int requestCode, String[] permissions, String permissionTip, boolean forceRationale, ISDK.Callback<String> callback) {
        // Stores everything requestPermissionsNow forwards, including the callback it hands to
        // PermissionControl.
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.permissionTip = permissionTip;
        this.forceRationale = forceRationale;
        this.callback = callback;
        return showWithCallback(DialogTags.REQUEST_PERMISSIONS, callback);
    }

    public Dialog jumpAppSettingsPage(int requestCode, String permissionTip, boolean forceRationale) {
        // Only the request code and tip settings are stored; the permission list and callback are
        // not touched here.
        this.requestCode = requestCode;
        this.permissionTip = permissionTip;
        this.forceRationale = forceRationale;
        return showType(DialogTags.JUMP_APP_SETTINGS_PAGE);
    }

    public Dialog askCountryCode(EditInputView areaCodeInput) {
        this.areaCodeInput = areaCodeInput;
        return showType(DialogTags.SCROLL_SELECT_COUNTRY_CODE);
    }

    // 展示类型
    public PromptDialog showType(String type) {
        // Used for tags that need no callback: the callback is reset to null, so anything a
        // previous entry point stored is dropped.
        action = type;
        return showWithCallback(action, null);
    }

    public PromptDialog showWithEntry(String type, String entry, ISDK.Callback<String> callback) {
        // Like showWithCallback, but also stores the third-party type that the takeover and
        // link-message methods read.
        this.action = type;
        this.thirdPartyType = entry;
        this.callback = callback;
        initLayout();
        return this;
    }

    // 显示提示并提供回调
    public PromptDialog showWithCallback(String type, ISDK.Callback<String> callback) {
        this.action = type;
        this.callback = callback;
        initLayout();
        return this;
    }

    public PromptDialog showWithListener(String type, ButtonListener listener) {
        this.action = type;
        // Stores a listener instead of a callback; the callback field keeps whatever it held
        // before.
        this.listener = listener;
        initLayout();
        return this;
    }

    // 无效账号或密码
    public PromptDialog showInvalidCredentials(ISDK.Callback<String> callback) {
        return showWithCallback(DialogTags.INVALID_USERNAME_OR_PASSWORD, callback);
    }

    public PromptDialog askRedeemPromo(String sku, ButtonListener listener) {
        // The sku is handed back to the listener by notifyPositive and looked up by getSkuTitle.
        this.skuId = sku;
        return showWithListener(DialogTags.ASK_REDEEM_PROMO, listener);
    }

    public void notifyCancel() {
        // Reports cancel without dismissing and keeps the callback, so a repeated call reports
        // again.
        if (callback != null) {
            callback.onCancel();
        }
    }

    // 清除游客信息：取消时回调取消，否则清除并回调结果，最后关闭弹窗
    public void onClearGuestInfoResult(boolean cancel) {
        if (cancel) {
            if (callback != null) {
                callback.onCancel();
            }
        } else if (GuestUidControl.clearAppOpenId(superActivity, true)) {
            if (callback != null) {
                callback.onSuccess("true");
            }
        } else {
            if (callback != null) {
                callback.onError(SdkError.ERR_CLEAR_APP_GUEST_FAILURE);
            }
        }
        // Closes the prompt in all three outcomes, after the callback has been told.
        dismissIfShowing();
    }

    public void removeUserinfo() {
        if (callback != null) {
            // Success carries the marker string removeUserinfo; no user data is removed in this
            // method.
            callback.onSuccess("removeUserinfo");
        }
    }

    // 同意服务条款
    public void notifyAgreeTerms() {
        if (callback != null) {
            callback.onSuccess("agreeAppUserTerms");
        }
    }

    // 拒绝服务条款
    public void notifyRefuseTerms() {
        if (callback != null) {
            callback.onError(SdkError.ERR_REFUSE_APP_USER_TERMS);
        }
    }

    // 通知监听器确认操作
    public void notifyPositive() {
        if (listener != null) {
            // Passes the stored sku, which is null unless askRedeemPromo set it.
            listener.onPositive(skuId);
        }
    }

    public void disconnectOuter() {
        // Both takeover handlers use the type and callback stored by showWithEntry, and neither
        // dismisses the prompt.
        TakeOverClient.getInstance(superActivity).disConnectOuter(thirdPartyType, callback);
    }

    public void importTakeOver() {
        TakeOverControl.importTakeOver(superActivity, thirdPartyType, callback);
    }

    @Override
    public void onBackPressed() {
        // Only the guest-info prompt lets the back key reach the default handling; for every other
        // tag the key is ignored.
        if (DialogTags.CLEAR_APP_GUEST_INFO.equals(action)) {
            super.onBackPressed();
        }
    }

    public void dismissIfShowing() {
        // The isShowing guard keeps a second call from several handlers from dismissing again.
        if (isShowing()) {
            dismiss();
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // A showing dialog is hidden, not dismissed, and marked invisible so onReShow brings it
        // back; a dialog that was not showing is marked visible so onReShow leaves it alone.
        if (isShowing()) {
            visible = false;
            // Dialog.hide works on views, so off the main thread it is posted to the activity's UI
            // thread; visible is already false by then.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                hide();
            } else {
                if (superActivity != null) {
                    superActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            that.hide();
                        }
                    });
                }
            }
        } else {
            visible = true;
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

    public String getLinkMessage() {
        // Builds an HTML string: the platform label picked from thirdPartyType, the fixed question
        // text, two line breaks and a note in red; an unknown type gives an empty label.
        String plt = "";
        if ("account".equals(thirdPartyType)) {
            plt = "引き継ぎコード";
        } else if ("facebook".equals(thirdPartyType)) {
            plt = "Facebook";
        } else if ("google".equals(thirdPartyType)) {
            plt = "Google";
        } else if ("twitter".equals(thirdPartyType)) {
            plt = "Twitter";
        }
        return plt + "関連のアカウントに接続しますか？<br><br><font color='#FF0000'>※接続後、現在のアカウントは置換され、復元できません！</font>";
    }

    public String getCancelLinkMessage() {
        // Same scheme as getLinkMessage, except the label appears twice, once before the question
        // and once inside the red note.
        String plt = "";
        if ("account".equals(thirdPartyType)) {
            plt = "元の引き継ぎコード";
        } else if ("facebook".equals(thirdPartyType)) {
            plt = "Facebook";
        } else if ("google".equals(thirdPartyType)) {
            plt = "Google";
        } else if ("twitter".equals(thirdPartyType)) {
            plt = "Twitter";
        }
        return plt + "との連携をキャンセルしますか？<br><br><font color='#FF0000'>※切断後は、" + plt + " でアカウントにログインできません！</font>";
    }

    // 获取商品标题
    public String getSkuTitle() {
        String sku = this.skuId;
        if (TextUtils.isEmpty(sku)) {
            return null;
        }

        // Null when no sku is stored or OrderMissedRemedialer has no details for it, so callers
        // must handle a missing title.
        SkuDetails skuDetail = OrderMissedRemedialer.getInstance().getSkuDetails(sku);
        if (skuDetail ==  null) {
            return null;
        }
        return skuDetail.getTitle();
    }

    @Override
    public void onFeedbackBack(boolean showEdit) {
        super.onFeedbackBack(showEdit);
        // Hides the soft keyboard and system UI from the dialog window, then closes the prompt;
        // showEdit only reaches the base class.
        Window dialogWindow = getWindow();
        if (dialogWindow != null) {
            SoftKeyboardUtils.hideFromDecorView(superActivity, dialogWindow);
            DialogControl.hideSystemUi(dialogWindow);
        }
        dismissIfShowing();
    }

    /**
     * Tag strings stored in action; initLayout switches on them and DefaultAction receives them.
     */
    public interface DialogTags {
        String GOOGLE_PLAY_PRAISE = "google_play_praise";
        String APP_FORCE_UPDATE = "app_force_update";
        String APP_FORCE_UPDATE_PAY_TIP = "app_force_update_pay_tip";
        String APP_NON_FORCE_UPDATE = "app_non_force_update";
        String APP_NON_FORCE_UPDATE_PAY_TIP = "app_non_force_update_pay_tip";
        String ASK_REMOVE_USERINFO = "ask_remove_userinfo";
        String ASK_DISCONNECT_OUTER = "ask_disconnect_outer";
        String ASK_IMPORT_OUTER = "ask_import_outer";
        String INVALID_USERNAME_OR_PASSWORD = "invalid_username_or_password";
        String ALREADY_BINDING_ACCOUNT = "already_binding_account";
        String ASK_EXTERNAL_LINK_JUMP = "ask_external_link_jump";
        String REQUEST_PERMISSIONS = "request_permissions";
        String JUMP_APP_SETTINGS_PAGE = "jump_app_settings_page";
        String PROMPT_APP_USER_TERMS = "prompt_app_user_terms";
        String ASK_REDEEM_PROMO = "ask_redeem_promo";
        String SCROLL_SELECT_COUNTRY_CODE = "scroll_select_country_code";
        String GAME_FEEDBACK = "game_feedback";
        String ASK_AUTHORIZE_FLOAT_BALL_PERMISSION = "ask_authorize_float_ball_permission";
        String ASK_HIDE_FLOAT_BALL = "ask_hide_float_ball";
        String CLEAR_APP_GUEST_INFO = "clear_app_guest_info";
    }

    /**
     * A class with empty methods rather than an interface, so callers override only the buttons
     * they need; this dialog itself calls only onPositive.
     */
    public static class ButtonListener {
        public void onPositive(String skuId) {}

        public void onNeutral() {}

        public void onNegative() {}
    }
}
