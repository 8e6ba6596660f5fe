/*
 * Checks the four-field register form through accountForm, then posts a
 * TakeOverEntity.RegisterRequest with LoginControl.postUser, with this action as the listener. The
 * result that initView sets is a callback created by the TakeOverDialog, so the outcome reaches
 * that dialog's caller. The back button returns to the dialog without posting anything.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.data.entity.TakeOverEntity;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;

/**
 * Registering an account (name, e-mail for password recovery, password); the player goes on as
 * the new account, whose id goes to the dialog's caller.
 */
public class RegisterAction extends ActionLayout {
    private final TakeOverDialog dialog;

    public RegisterAction(TakeOverDialog dialog, Activity act) {
        super(dialog, act);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_takeover_register, R.id.layout_takeover_register_confirm_tv, R.id.layout_takeover_register_back_tv);
        result = dialog.createCallback();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_takeover_register_back_tv) {
            back(dialog);
            return;
        }
        String[] form = accountForm(R.id.layout_takeover_register_account_eiv, R.id.layout_takeover_register_mail_eiv,
                R.id.layout_takeover_register_pwd_eiv, R.id.layout_takeover_register_pwd2_eiv);
        // A null form means the input was refused, and nothing is posted.
        if (form != null) {
            // The request receives form[0], form[2] and form[1] in that order, which is not the
            // order RetrievePwdAction uses for its own request.
            LoginControl.postUser(mGameAct, new TakeOverEntity.RegisterRequest(mGameAct, form[0], form[2], form[1]), null, this);
        }
    }
}
