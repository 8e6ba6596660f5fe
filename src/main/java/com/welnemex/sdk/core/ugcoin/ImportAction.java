/*
 * Shows the import page, optionally with the take-over code already filled in. On confirm it
 * stores the code and password in TakeOverControl, then asks the player to confirm through a
 * PromptDialog that gets this action as its entry. initView decides where the outcome goes: the
 * callback from the constructor when one was given, otherwise a new callback created by the
 * TakeOverDialog. The three constructors differ only in which of callback and takeOverCode they
 * set; the one left unset stays null.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.TakeOverControl;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.frame.ISDK;

/**
 * Importing (switching to) an account by its take-over code and password, after the player
 * confirms. The outcome goes to the given callback, else to the dialog's; takeOverCode is a
 * take-over code to start with.
 */
public class ImportAction extends ActionLayout {
    private final TakeOverDialog dialog;
    /**
     * Set only by the callback constructor; when null, initView falls back to the dialog's
     * callback.
     */
    private ISDK.Callback<String> callback;
    /**
     * Set only by the String constructor; when null, the code field stays as the layout leaves it.
     */
    private String takeOverCode;

    public ImportAction(TakeOverDialog dialog, Activity act, ISDK.Callback<String> callback) {
        super(dialog, act);
        this.dialog = dialog;
        this.callback = callback;
    }

    public ImportAction(TakeOverDialog dialog, Activity act, String takeOverCode) {
        super(dialog, act);
        this.dialog = dialog;
        this.takeOverCode = takeOverCode;
    }

    public ImportAction(TakeOverDialog dialog, Activity act) {
        super(dialog, act);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_takeover_import, R.id.layout_takeover_import_confirm_tv, R.id.layout_takeover_import_back_tv);
        if (takeOverCode != null) {
            ((EditInputView) find(R.id.layout_takeover_import_uid_eiv)).setInputText(takeOverCode);
        }
        // With this fallback, the constructors that take no callback still report to the
        // TakeOverDialog's caller.
        result = callback != null ? callback : dialog.createCallback();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_takeover_import_back_tv) {
            back(dialog);
            return;
        }
        String uid = required(R.id.layout_takeover_import_uid_eiv);
        // The password is checked only after the code passes, so an unusable code stops the click
        // before the password field is looked at.
        String pwd = uid == null ? null : required(R.id.layout_takeover_import_pwd_eiv);
        if (pwd != null) {
            // The code and password are stored before the confirmation prompt opens; the prompt
            // itself receives only the "account" entry and this action.
            TakeOverControl.setTakeOverCode(uid, pwd);
            PromptDialog.create(mGameAct).showWithEntry(PromptDialog.DialogTags.ASK_IMPORT_OUTER, "account", this).show();
        }
    }
}
