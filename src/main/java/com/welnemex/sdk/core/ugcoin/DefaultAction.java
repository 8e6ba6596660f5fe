/*
 * Serves many PromptDialog tags from one layout. The action string chosen at construction picks,
 * through parallel switches, the body text, the button labels and what each button calls on the
 * dialog. initView registers both buttons, then fills the title and body and runs restoreState
 * directly to set the labels. A tag unknown to the switches shows the action string itself as the
 * body and keeps OK and Cancel. For such a tag the positive button only closes the prompt, and the
 * negative one calls notifyCancel first. Adding a tag means keeping content, restoreState,
 * onPositive and onNegative in step.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;

/**
 * The prompt page of every PromptDialog tag but the country picker and feedback: the tag's text and
 * buttons, each calling the PromptDialog method that serves it.
 */
public class DefaultAction extends ActionLayout {
    private final PromptDialog dialog;
    /**
     * Compared against PromptDialog.DialogTags in every switch; any other value is itself shown as
     * the body.
     */
    private final String action;
    private TextView positiveTv;
    private TextView negativeTv;

    public DefaultAction(PromptDialog dialog, Activity act, String action) {
        super(dialog, act);
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_prompt_default, R.id.layout_prompt_positive_tv, R.id.layout_prompt_negative_tv);
        // Kept so onClick can tell the buttons apart by identity and restoreState can relabel
        // them.
        positiveTv = find(R.id.layout_prompt_positive_tv);
        negativeTv = find(R.id.layout_prompt_negative_tv);
        setText(R.id.layout_prompt_title_tv, mGameAct.getString(R.string.vsdk_tips_title));
        setText(R.id.layout_prompt_content_tv, content());
        // Called here, and not only on a restore, because it is what sets the button labels. It
        // needs positiveTv and negativeTv, which are found just above.
        restoreState();
    }

    private CharSequence content() {
        switch (action) {
            case PromptDialog.DialogTags.GOOGLE_PLAY_PRAISE:
                return mGameAct.getString(R.string.vsdk_prompt_praise);
            case PromptDialog.DialogTags.APP_FORCE_UPDATE:
                return mGameAct.getString(R.string.vsdk_prompt_force_update);
            case PromptDialog.DialogTags.APP_NON_FORCE_UPDATE:
                return mGameAct.getString(R.string.vsdk_prompt_non_force_update);
            case PromptDialog.DialogTags.APP_FORCE_UPDATE_PAY_TIP:
                return mGameAct.getString(R.string.vsdk_prompt_force_update_pay);
            case PromptDialog.DialogTags.APP_NON_FORCE_UPDATE_PAY_TIP:
                return mGameAct.getString(R.string.vsdk_prompt_non_force_update_pay);
            case PromptDialog.DialogTags.ASK_REMOVE_USERINFO:
                return mGameAct.getString(R.string.vsdk_prompt_remove_userinfo);
            case PromptDialog.DialogTags.ASK_DISCONNECT_OUTER:
                // These two bodies come from the dialog as HTML and are rendered by Html.fromHtml,
                // so the markup shows as formatting rather than as text.
                return Html.fromHtml(dialog.getCancelLinkMessage());
            case PromptDialog.DialogTags.ASK_IMPORT_OUTER:
                return Html.fromHtml(dialog.getLinkMessage());
            case PromptDialog.DialogTags.INVALID_USERNAME_OR_PASSWORD:
                return mGameAct.getString(R.string.vsdk_prompt_invalid_credentials);
            case PromptDialog.DialogTags.ALREADY_BINDING_ACCOUNT:
                return mGameAct.getString(R.string.vsdk_prompt_already_binding);
            case PromptDialog.DialogTags.ASK_EXTERNAL_LINK_JUMP:
                return mGameAct.getString(R.string.vsdk_prompt_external_link);
            case PromptDialog.DialogTags.REQUEST_PERMISSIONS:
            case PromptDialog.DialogTags.JUMP_APP_SETTINGS_PAGE:
                // Both permission tags show the permission text held on the dialog.
                return dialog.permissionTip;
            case PromptDialog.DialogTags.PROMPT_APP_USER_TERMS:
                return mGameAct.getString(R.string.vsdk_prompt_user_terms);
            case PromptDialog.DialogTags.ASK_REDEEM_PROMO:
                String skuTitle = dialog.getSkuTitle();
                // Without a product title, the unnamed wording is used rather than formatting null
                // into the text.
                return skuTitle == null ? mGameAct.getString(R.string.vsdk_prompt_redeem_promo_unnamed)
                        : mGameAct.getString(R.string.vsdk_prompt_redeem_promo, skuTitle);
            case PromptDialog.DialogTags.ASK_AUTHORIZE_FLOAT_BALL_PERMISSION:
                return mGameAct.getString(R.string.vsdk_prompt_float_ball_permission);
            case PromptDialog.DialogTags.ASK_HIDE_FLOAT_BALL:
                return mGameAct.getString(R.string.vsdk_prompt_hide_float_ball);
            case PromptDialog.DialogTags.CLEAR_APP_GUEST_INFO:
                return mGameAct.getString(R.string.vsdk_prompt_clear_guest);
            default:
                // Unknown tag: the action string is shown as it is.
                return action;
        }
    }

    /**
     * The buttons' words; a forced update has no way out.
     */
    @Override
    protected void restoreState() {
        // OK and Cancel are the labels unless a tag below overrides them. A negative value of 0
        // means there is no second button.
        int positive = R.string.vsdk_btn_ok;
        int negative = R.string.vsdk_btn_cancel;
        switch (action) {
            case PromptDialog.DialogTags.GOOGLE_PLAY_PRAISE:
                positive = R.string.vsdk_btn_rate;
                negative = R.string.vsdk_btn_later;
                break;
            case PromptDialog.DialogTags.APP_FORCE_UPDATE:
            case PromptDialog.DialogTags.APP_FORCE_UPDATE_PAY_TIP:
                positive = R.string.vsdk_btn_update;
                negative = 0;
                break;
            case PromptDialog.DialogTags.APP_NON_FORCE_UPDATE:
            case PromptDialog.DialogTags.APP_NON_FORCE_UPDATE_PAY_TIP:
                positive = R.string.vsdk_btn_update;
                negative = R.string.vsdk_btn_later;
                break;
            case PromptDialog.DialogTags.INVALID_USERNAME_OR_PASSWORD:
                // Keeps OK but turns the second button into the route to password retrieval, which
                // onNegative handles.
                negative = R.string.vsdk_btn_retrieve_pwd;
                break;
            case PromptDialog.DialogTags.ALREADY_BINDING_ACCOUNT:
                // The already-bound notice only informs, so OK is the one button.
                negative = 0;
                break;
            case PromptDialog.DialogTags.REQUEST_PERMISSIONS:
            case PromptDialog.DialogTags.ASK_AUTHORIZE_FLOAT_BALL_PERMISSION:
                positive = R.string.vsdk_btn_allow;
                negative = R.string.vsdk_btn_deny;
                break;
            case PromptDialog.DialogTags.JUMP_APP_SETTINGS_PAGE:
                positive = R.string.vsdk_btn_go_settings;
                break;
            case PromptDialog.DialogTags.PROMPT_APP_USER_TERMS:
                positive = R.string.vsdk_btn_agree;
                negative = R.string.vsdk_btn_refuse;
                break;
            default:
                break;
        }
        positiveTv.setText(positive);
        if (negative == 0) {
            // GONE also removes the button from the layout, not just from view.
            negativeTv.setVisibility(View.GONE);
        } else {
            negativeTv.setText(negative);
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are compared by identity with the views found in initView; any other clicked
        // view does nothing.
        if (v == positiveTv) {
            onPositive();
        } else if (v == negativeTv) {
            onNegative();
        }
    }

    private void onPositive() {
        switch (action) {
            case PromptDialog.DialogTags.GOOGLE_PLAY_PRAISE:
                dialog.openReviews();
                break;
            case PromptDialog.DialogTags.APP_FORCE_UPDATE:
            case PromptDialog.DialogTags.APP_FORCE_UPDATE_PAY_TIP:
            case PromptDialog.DialogTags.APP_NON_FORCE_UPDATE:
            case PromptDialog.DialogTags.APP_NON_FORCE_UPDATE_PAY_TIP:
                // Forced and optional updates, with or without the pay tip, all call the same
                // method, and this case does not dismiss the prompt.
                dialog.forceUpdateNow();
                break;
            case PromptDialog.DialogTags.ASK_REMOVE_USERINFO:
                dialog.removeUserinfo();
                // Confirmations that finish the prompt's job call the dialog first and dismiss
                // after. The update, permission, settings and float-ball permission cases do not
                // dismiss here.
                dialog.dismissIfShowing();
                break;
            case PromptDialog.DialogTags.ASK_DISCONNECT_OUTER:
                dialog.disconnectOuter();
                dialog.dismissIfShowing();
                break;
            case PromptDialog.DialogTags.ASK_IMPORT_OUTER:
                dialog.importTakeOver();
                dialog.dismissIfShowing();
                break;
            case PromptDialog.DialogTags.ASK_EXTERNAL_LINK_JUMP:
                dialog.openLinks();
                dialog.dismissIfShowing();
                break;
            case PromptDialog.DialogTags.REQUEST_PERMISSIONS:
                dialog.requestPermissionsNow();
                break;
            case PromptDialog.DialogTags.JUMP_APP_SETTINGS_PAGE:
                dialog.openAppSettings();
                break;
            case PromptDialog.DialogTags.PROMPT_APP_USER_TERMS:
                dialog.notifyAgreeTerms();
                dialog.dismissIfShowing();
                break;
            case PromptDialog.DialogTags.ASK_REDEEM_PROMO:
                dialog.notifyPositive();
                dialog.dismissIfShowing();
                break;
            case PromptDialog.DialogTags.ASK_AUTHORIZE_FLOAT_BALL_PERMISSION:
                dialog.confirmSuccess();
                break;
            case PromptDialog.DialogTags.ASK_HIDE_FLOAT_BALL:
                dialog.hideFloatBall();
                dialog.dismissIfShowing();
                break;
            case PromptDialog.DialogTags.CLEAR_APP_GUEST_INFO:
                // The clear-guest answer goes as a flag, false from this button and true from the
                // negative one; neither button dismisses here.
                dialog.onClearGuestInfoResult(false);
                break;
            default:
                dialog.dismissIfShowing();
                break;
        }
    }

    private void onNegative() {
        switch (action) {
            case PromptDialog.DialogTags.INVALID_USERNAME_OR_PASSWORD:
                dialog.dismissIfShowing();
                // The negative label for this tag was set to password retrieval in restoreState,
                // so after closing the prompt this button opens that page.
                dialog.showRetrievePwd();
                break;
            case PromptDialog.DialogTags.REQUEST_PERMISSIONS:
            case PromptDialog.DialogTags.JUMP_APP_SETTINGS_PAGE:
                // Refusing either permission prompt goes through cancelAndDismiss rather than the
                // default notifyCancel path.
                dialog.cancelAndDismiss();
                break;
            case PromptDialog.DialogTags.PROMPT_APP_USER_TERMS:
                dialog.notifyRefuseTerms();
                dialog.dismissIfShowing();
                break;
            case PromptDialog.DialogTags.CLEAR_APP_GUEST_INFO:
                dialog.onClearGuestInfoResult(true);
                break;
            default:
                // Every other tag reports a cancel and closes, including those labelled Later or
                // Deny. Tags whose negative button is hidden never reach this.
                dialog.notifyCancel();
                dialog.dismissIfShowing();
                break;
        }
    }
}
