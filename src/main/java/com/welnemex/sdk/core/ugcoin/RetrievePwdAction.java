/*
 * Checks the code, mail and two password fields through accountForm, then sends a
 * TakeOverEntity.RetrievePwdRequest through present with request code 0. On success it shows a
 * toast and asks the TakeOverDialog to dispatch "show" with the take-over code. That code is read
 * from the uid field again at reply time, not taken from the submitted form.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.entity.TakeOverEntity;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * Password recovery: a new password for a take-over code, given the e-mail its account bound;
 * then the import page, with that code filled in.
 */
public class RetrievePwdAction extends ActionLayout {
    private final TakeOverDialog dialog;
    private final ActionType actionType;

    public RetrievePwdAction(TakeOverDialog dialog, Activity act, ActionType actionType) {
        super(dialog, act);
        this.dialog = dialog;
        this.actionType = actionType;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_takeover_retrieve_pwd, R.id.layout_takeover_retrieve_confirm_tv, R.id.layout_takeover_retrieve_back_tv);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_takeover_retrieve_back_tv) {
            back(dialog);
            return;
        }
        String[] form = accountForm(R.id.layout_takeover_retrieve_uid_eiv, R.id.layout_takeover_retrieve_mail_eiv,
                R.id.layout_takeover_retrieve_pwd_eiv, R.id.layout_takeover_retrieve_pwd2_eiv);
        // A null form means a field was refused, and no request is sent.
        if (form != null) {
            present(0, new TakeOverEntity.RetrievePwdRequest(mGameAct, form[0], form[1], form[2]));
        }
    }

    @Override
    public void onPresentSuccess(int reqCode, BaseEntity.Response response) {
        CustomLog.Toast(mCtx, R.string.vsdk_retrieve_pwd_done);
        // The uid comes from the field as it stands when the reply arrives. The null third
        // argument passes no callback along.
        dialog.dispatchAction("show", input(R.id.layout_takeover_retrieve_uid_eiv), null);
    }

    public enum ActionType {
        RETRIEVE_PWD
    }
}
