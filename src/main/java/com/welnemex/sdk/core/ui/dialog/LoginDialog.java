/*
 * Builds its content from the ways list given to showLogin and the accounts AccountInfoControl has
 * saved. showLogin stores the callback and builds the layout, so it has to run before the dialog
 * is shown. Each way button, each saved account and the take-over link ends either in
 * LoginControl.loginWith or in TakeOverDialog, and their success or error calls the inherited
 * finish. A cancel from either of them leaves the dialog open. The close button dismisses the
 * dialog directly.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.CallbackDialog;
import com.welnemex.sdk.core.component.adapter.AbstractSpinerAdapter;
import com.welnemex.sdk.core.control.AccountInfoControl;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.thirdparty.firebase.FirebaseApi;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The login: a button per open way (its tag is the way) and the saved accounts in a drop-down.
 * A login's result closes it and goes to the callback; a cancelled way leaves it open; closing it
 * cancels.
 */
public class LoginDialog extends CallbackDialog implements View.OnClickListener, AbstractSpinerAdapter.IOnItemSelectListener {
    /**
     * Empty until showLogin runs; each way becomes one button, in list order.
     */
    private List<String> ways = new ArrayList<>();
    private ListView accountsLv;

    private LoginDialog(Activity activity) {
        super(activity);
        that = this;
        // An outside touch does not close the login.
        setCanceledOnTouchOutside(false);
    }

    public static LoginDialog create(Activity activity) {
        return new LoginDialog(activity);
    }

    public LoginDialog showLogin(List<String> ways, ISDK.Callback<String> callback) {
        this.ways = ways;
        this.callback = callback;
        initLayout();
        return this;
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.vsdk_dialog_login);
        findViewById(R.id.dialog_login_close_tv).setOnClickListener(this);
        findViewById(R.id.dialog_login_takeover_tv).setOnClickListener(this);
        LinearLayout waysLl = findViewById(R.id.dialog_login_ways_ll);
        // There is no de-duplication, so a way that is listed twice gets two buttons.
        for (String way : ways) {
            Button button = new Button(superActivity);
            button.setText(label(way));
            // The tag carries the way string to onClick, which treats any view without one of the
            // three fixed ids as a way button.
            button.setTag(way);
            button.setOnClickListener(this);
            waysLl.addView(button, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        List<String> accounts = AccountInfoControl.getAccountList(superActivity);
        final AbstractSpinerAdapter<String> adapter = new AbstractSpinerAdapter<>(superActivity, true);
        adapter.refreshData(accounts);
        accountsLv = findViewById(R.id.dialog_login_accounts_lv);
        accountsLv.setAdapter(adapter);
        accountsLv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A row click goes through onItemClick(String), the same entry point the spinner
                // adapter's listener interface uses.
                LoginDialog.this.onItemClick((String) adapter.getItem(position));
            }
        });
        TextView accountsTv = findViewById(R.id.dialog_login_accounts_tv);
        // With no saved accounts the title is hidden, and the title is the only control that
        // toggles the list.
        accountsTv.setVisibility(accounts.isEmpty() ? View.GONE : View.VISIBLE);
        accountsTv.setOnClickListener(this);
    }

    private int label(String way) {
        // Every occurrence of LoginControl.WEB is removed before matching, so a way with it and
        // the same way without it get the same label.
        switch (way.replace(LoginControl.WEB, "")) {
            case LoginControl.GUEST:
                return R.string.vsdk_login_guest;
            case LoginControl.GOOGLE:
                return R.string.vsdk_login_google;
            case LoginControl.NAVER:
                return R.string.vsdk_login_naver;
            case "facebook":
                return R.string.vsdk_login_facebook;
            case "twitter":
                return R.string.vsdk_login_twitter;
            default:
                // amazon, the last web platform
                return R.string.vsdk_login_amazon;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dialog_login_close_tv) {
            dismiss();
        } else if (v.getId() == R.id.dialog_login_accounts_tv) {
            // The drop-down opens and closes under its title.
            accountsLv.setVisibility(accountsLv.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        } else if (v.getId() == R.id.dialog_login_takeover_tv) {
            takeOver();
        } else {
            // Way buttons pass no account name; only saved accounts pass one.
            login((String) v.getTag(), null);
        }
    }

    /**
     * A saved account was tapped: it logs in with its way.
     */
    @Override
    public void onItemClick(String username) {
        // The way is the one stored for that username, so a saved account logs in the same way it
        // did before.
        login(AccountInfoControl.getAccountWay(superActivity, username), username);
    }

    private void login(String way, String account) {
        LoginControl.loginWith(superActivity, way, account, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String userId) {
                finish(userId, null);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(ErrorInfo errorInfo) {
                // A failed login also finishes the dialog, with a null id and the error.
                finish(null, errorInfo);
            }
        });
    }

    /**
     * Logs in by importing an account with its take-over code; only the import closes the login.
     */
    private void takeOver() {
        TakeOverDialog.create(superActivity).showWithCallback(new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String userId) {
                // Before finishing, the float ball is notified and the user id is set for
                // Crashlytics; the login path above does not do these two steps here.
                FloatBallControl.afterLogin();
                FirebaseApi.getInstance().setCrashlyticsUserIdentifier(userId);
                finish(userId, null);
            }

            @Override
            public void onCancel() {
            }

            // Errors are not passed on, so a failed import leaves the login open, just as a cancel
            // does.
            @Override
            public void onError(ErrorInfo errorInfo) {
            }
        }).show();
    }
}
