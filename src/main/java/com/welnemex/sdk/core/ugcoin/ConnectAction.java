/*
 * Fills the account-centre home from SdkUserInfo when the page is drawn, then routes each button
 * to the TakeOverDialog step or PromptDialog that handles it. Any button not matched, the close
 * button among them, dismisses the dialog. The unlink button appears only for an account whose
 * type marks a third-party login. Its confirmation prompt reports back to this page, and onSuccess
 * rebuilds the page.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;

import java.util.Locale;

/**
 * The account centre's home: the logged-in account, and a button for each of the centre's jobs.
 * Once shown, the centre no longer pops up by itself.
 */
public class ConnectAction extends ActionLayout {
    private final TakeOverDialog dialog;
    private String outer; // the third party the account logs in with, "" for none

    public ConnectAction(TakeOverDialog dialog, Activity act) {
        super(dialog, act);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_takeover_connect, R.id.layout_takeover_connect_bind_tv,
                R.id.layout_takeover_connect_import_tv, R.id.layout_takeover_connect_unlink_tv,
                R.id.layout_takeover_connect_register_tv, R.id.layout_takeover_connect_retrieve_tv,
                R.id.layout_takeover_connect_feedback_tv, R.id.layout_takeover_connect_close_tv);
        SdkUserInfo user = SdkUserInfo.getInstance();
        setText(R.id.layout_takeover_connect_uid_tv, mGameAct.getString(R.string.vsdk_account_uid, user.getUserId()));
        setText(R.id.layout_takeover_connect_type_tv, mGameAct.getString(R.string.vsdk_account_type, user.getUserTypeName()));
        // An account with no take-over code yet shows the "unset" text instead of an empty value.
        setText(R.id.layout_takeover_connect_code_tv, mGameAct.getString(R.string.vsdk_account_code,
                TextUtils.isEmpty(user.getBindUid()) ? mGameAct.getString(R.string.vsdk_account_code_unset) : user.getBindUid()));
        int type = user.getUserType();
        // Types 2, 3 and 5 count as third-party logins, and for them the type name is kept in
        // lower case; for example, "Abc" gives "abc". Locale.ROOT keeps the lowercasing the same
        // whatever the device language.
        outer = type == 2 || type == 3 || type == 5 ? user.getUserTypeName().toLowerCase(Locale.ROOT) : "";
        setText(R.id.layout_takeover_connect_unlink_tv, mGameAct.getString(R.string.vsdk_account_btn_unlink, user.getUserTypeName()));
        // An empty outer means there is no third party to unlink, so the button is hidden.
        find(R.id.layout_takeover_connect_unlink_tv).setVisibility(outer.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void initPresenter() {
        FloatBallControl.closeAutoUserAccountCenterPopup(mGameAct);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_takeover_connect_bind_tv:
                dialog.startConnect();
                break;
            case R.id.layout_takeover_connect_import_tv:
                dialog.startImport();
                break;
            case R.id.layout_takeover_connect_unlink_tv:
                // The prompt gets outer and this page as its callback, so a confirmed unlink ends
                // in onSuccess below, and a failure in the inherited onError.
                PromptDialog.create(mGameAct).showWithEntry(PromptDialog.DialogTags.ASK_DISCONNECT_OUTER, outer, this).show();
                break;
            case R.id.layout_takeover_connect_register_tv:
                dialog.startRegisterAction();
                break;
            case R.id.layout_takeover_connect_retrieve_tv:
                dialog.startRetrievePwd(RetrievePwdAction.ActionType.RETRIEVE_PWD);
                break;
            case R.id.layout_takeover_connect_feedback_tv:
                PromptDialog.create(mGameAct).showType(PromptDialog.DialogTags.GAME_FEEDBACK).show();
                break;
            // The close button, and any other registered view without a case, ends here.
            default:
                dialog.dismiss();
                break;
        }
    }

    /**
     * Unlinked: the home shows the account as it now is.
     */
    @Override
    public void onSuccess(String userId) {
        // The userId passed in is not used; the page is initialised again on the same dialog
        // instead.
        init(dialog);
    }
}
