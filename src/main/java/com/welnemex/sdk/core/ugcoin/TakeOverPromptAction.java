/*
 * One page serves three flows, picked by the type string: "connect" links the current account, and
 * every other type imports. Each button's handler splits on isConnect. The code button goes to the
 * dialog's default action or on to import, and the Google button links directly or first asks for
 * confirmation. The back button either returns to the account centre or cancels and dismisses. In
 * import flows, result is a callback created by the dialog and handed on to later steps, so the
 * final user id reaches the dialog's caller.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.component.client.TakeOverClient;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;

/**
 * A take-over choice, by take-over code and password or by Google. Type "connect" sets up this
 * account's take-over; "import" switches to another account; "import_no_takeover" does that for a
 * player with no account yet, whose back is a cancel.
 */
public class TakeOverPromptAction extends ActionLayout {
    private final TakeOverDialog dialog;
    private final String type;

    public TakeOverPromptAction(TakeOverDialog dialog, Activity act, String type) {
        super(dialog, act);
        this.dialog = dialog;
        this.type = type;
    }

    private boolean isConnect() {
        return "connect".equals(type);
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_takeover_prompt, R.id.layout_takeover_prompt_code_tv,
                R.id.layout_takeover_prompt_google_tv, R.id.layout_takeover_prompt_back_tv);
        setText(R.id.layout_takeover_prompt_title_tv, mGameAct.getString(isConnect() ? R.string.vsdk_account_btn_bind : R.string.vsdk_account_btn_import));
        setText(R.id.layout_takeover_prompt_content_tv, mGameAct.getString(isConnect() ? R.string.vsdk_takeover_connect_text
                : "import".equals(type) ? R.string.vsdk_takeover_import_text : R.string.vsdk_takeover_import_new_text));
        // For connect, result stays null: linking does not end the dialog, and onSuccess sends it
        // to the outcome page instead. That is why the back branch never calls result for connect.
        result = isConnect() ? null : dialog.createCallback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_takeover_prompt_code_tv:
                if (isConnect()) {
                    dialog.handleDefaultAction();
                } else {
                    // The same result is passed along with the "import" key, so whatever handles
                    // that step reports to the callback this page created.
                    dialog.dispatchAction("import", null, result);
                }
                break;
            case R.id.layout_takeover_prompt_google_tv:
                if (isConnect()) {
                    // Google is linked directly through TakeOverClient with this action as the
                    // listener; its success lands in onSuccess below.
                    TakeOverClient.getInstance(mGameAct).connectOuter("google", false, this);
                } else {
                    // An import by Google first asks for confirmation, with "google" as the
                    // prompt's entry.
                    PromptDialog.create(mGameAct).showWithEntry(PromptDialog.DialogTags.ASK_IMPORT_OUTER, "google", this).show();
                }
                break;
            default:
                if (isConnect() || "import".equals(type)) {
                    dialog.showAndStart();
                } else {
                    // Only types other than "connect" and "import" reach this line; initView gave
                    // them a non-null result from the dialog, so this call is valid.
                    result.onCancel();
                    dialog.dismiss();
                }
                break;
        }
    }

    /**
     * Linked: the outcome page; imported: on to the dialog's caller.
     */
    @Override
    public void onSuccess(String userId) {
        if (isConnect()) {
            // The key passed here is "connect", not "bind", so the outcome page shows the linked
            // third party rather than the take-over code.
            dialog.startShowAction(type);
        } else {
            super.onSuccess(userId);
        }
    }
}
