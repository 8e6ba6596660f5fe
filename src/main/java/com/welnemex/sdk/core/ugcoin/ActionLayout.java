package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.data.entity.TakeOverEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * A page of the prompt and account dialogs: its layout drawn into the dialog with its buttons
 * wired. It is also the callback of the one asynchronous call a page makes: a failure, like a
 * refused present, is shown to the player, and each outcome goes on to result when one is set.
 */
public abstract class ActionLayout extends BaseLayout implements ISDK.Callback<String> {
    private final BaseDialog host;
    /** Where the page's outcome goes on (e.g. the dialog's caller), or null. */
    protected ISDK.Callback<String> result;

    protected ActionLayout(BaseDialog host, Activity act) {
        super(act);
        this.host = host;
    }

    /**
     * Draws the layout into the dialog; the given views are the page's buttons.
     */
    protected void setPage(int layoutRes, int... buttonIds) {
        host.setContentView(layoutRes);
        for (int id : buttonIds) {
            View button = host.findViewById(id);
            button.setOnClickListener(this);
            button.setOnTouchListener(this);
        }
    }

    /**
     * Back to the account centre, or for a player not logged in, to the import choice.
     */
    protected void back(TakeOverDialog dialog) {
        if (SdkUserInfo.getInstance().getUserId().isEmpty()) {
            dialog.startImportNoTakeOver();
        } else {
            dialog.showAndStart();
        }
    }

    protected <T extends View> T find(int id) {
        return host.findViewById(id);
    }

    protected void setText(int id, CharSequence text) {
        ((TextView) find(id)).setText(text);
    }

    protected String input(int id) {
        return ((EditInputView) find(id)).getInputText();
    }

    /**
     * The text typed into the input; null, after telling the player, when it is empty.
     */
    protected String required(int id) {
        String text = input(id);
        if (text.isEmpty()) {
            CustomLog.Toast(mCtx, R.string.vsdk_input_empty);
            return null;
        }
        return text;
    }

    /**
     * The e-mail address typed; null, after telling the player, when it is not one.
     */
    protected String mail(int id) {
        String mail = input(id);
        if (!CheckUtil.checkEmail(mail)) {
            CustomLog.Toast(mCtx, R.string.vsdk_login_email_format_error);
            return null;
        }
        return mail;
    }

    /**
     * The name, e-mail and new password of an account form; null, after telling the player, when
     * one of them is wrong.
     */
    protected String[] accountForm(int nameId, int mailId, int pwdId, int pwd2Id) {
        String name = required(nameId);
        String mail = name == null ? null : mail(mailId);
        String pwd = mail == null ? null : newPassword(pwdId, pwd2Id);
        return pwd == null ? null : new String[]{name, mail, pwd};
    }

    /**
     * The new password typed twice; null, after telling the player, when it is not 6 to 20
     * characters or the two differ.
     */
    protected String newPassword(int pwdId, int pwd2Id) {
        String pwd = input(pwdId);
        if (pwd.length() < 6 || pwd.length() > 20) {
            CustomLog.Toast(mCtx, R.string.vsdk_password_format_error);
            return null;
        }
        if (!pwd.equals(input(pwd2Id))) {
            CustomLog.Toast(mCtx, R.string.vsdk_password_notmatch_content);
            return null;
        }
        return pwd;
    }

    @Override
    protected void initPresenter() {
    }

    @Override
    protected void restoreState() {
    }

    @Override
    protected void saveState() {
    }

    @Override
    protected void onLoadingDialogCancel() {
    }

    @Override
    public void onPresentSuccess(int reqCode, BaseEntity.Response response) {
    }

    /**
     * A refused take-over code or password, or a third party that another account holds, gets
     * its prompt; any other failure a toast.
     */
    @Override
    public void onPresentError(int reqCode, ErrorInfo error) {
        if (error.getState() == TakeOverEntity.STATE_INVALID_CREDENTIALS) {
            PromptDialog.create(mGameAct).showInvalidCredentials(result).show();
        } else if (error.getState() == TakeOverEntity.STATE_ALREADY_BOUND) {
            PromptDialog.create(mGameAct).showType(PromptDialog.DialogTags.ALREADY_BINDING_ACCOUNT).show();
        } else {
            CustomLog.Toast(mCtx, error.getMsg());
        }
    }

    @Override
    public void onSuccess(String data) {
        if (result != null) {
            result.onSuccess(data);
        }
    }

    @Override
    public void onCancel() {
        if (result != null) {
            result.onCancel();
        }
    }

    @Override
    public void onError(ErrorInfo errorInfo) {
        onPresentError(0, errorInfo);
        if (result != null) {
            result.onError(errorInfo);
        }
    }
}
