/*
 * Shows the account's uid as its take-over code. Once newPassword accepts the two password fields,
 * it posts a TakeOverEntity.BindRequest through LoginControl.postUser with this action as the
 * listener. Only the password goes into the request; the uid is there only for display. A
 * successful bind goes to the dialog's "bind" outcome page instead of the inherited onSuccess.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.data.entity.TakeOverEntity;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;

/**
 * Binding the account for take-over: the uid is the take-over code, the player sets its password.
 */
public class TakeOverAction extends ActionLayout {
    private final TakeOverDialog dialog;
    private final String uid;

    public TakeOverAction(TakeOverDialog dialog, Activity act, String uid) {
        super(dialog, act);
        this.dialog = dialog;
        this.uid = uid;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_takeover_bind, R.id.layout_takeover_bind_confirm_tv, R.id.layout_takeover_bind_back_tv);
        setText(R.id.layout_takeover_bind_uid_tv, mGameAct.getString(R.string.vsdk_takeover_bind_text, uid));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_takeover_bind_back_tv) {
            back(dialog);
            return;
        }
        // newPassword returns null when the two fields are refused, and the click then ends here.
        String pwd = newPassword(R.id.layout_takeover_bind_pwd_eiv, R.id.layout_takeover_bind_pwd2_eiv);
        if (pwd != null) {
            LoginControl.postUser(mGameAct, new TakeOverEntity.BindRequest(mGameAct, pwd), null, this);
        }
    }

    @Override
    public void onSuccess(String userId) {
        // The userId is not used, and super.onSuccess is not called; the outcome page is picked by
        // the "bind" key alone.
        dialog.startShowAction("bind");
    }
}
