/*
 * Collects an e-mail and a problem text from the feedback page and sends them as one
 * FeedbackEntity.Request through the inherited present call. The base class then calls back
 * onPresentSuccess, which shows a toast and closes the form. The back button closes the form
 * without sending anything.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import com.black.tools.log.CustomLog;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.entity.FeedbackEntity;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;

/**
 * The feedback form: the player's e-mail and problem, sent to the SDK server; sent or backed out
 * of, the form closes through onFeedbackBack.
 */
public class FeedbackAction extends ActionLayout {
    private final PromptDialog dialog;

    public FeedbackAction(PromptDialog dialog, Activity act) {
        super(dialog, act);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_prompt_feedback, R.id.layout_prompt_feedback_send_tv, R.id.layout_prompt_feedback_back_tv);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.layout_prompt_feedback_back_tv) {
            dialog.onFeedbackBack(false);
            return;
        }
        // A null mail ends the click with no toast from this method; only a usable mail with an
        // empty problem gets the empty-input toast.
        String mail = mail(R.id.layout_prompt_feedback_mail_eiv);
        String problem = ((EditText) find(R.id.layout_prompt_feedback_content_et)).getText().toString().trim();
        if (mail != null && problem.isEmpty()) {
            CustomLog.Toast(mCtx, R.string.vsdk_input_empty);
        } else if (mail != null) {
            // Request code 0 is the only one this class sends, so onPresentSuccess does not need
            // to check reqCode.
            present(0, new FeedbackEntity.Request(mGameAct, mail, problem));
        }
    }

    @Override
    public void onPresentSuccess(int reqCode, BaseEntity.Response response) {
        CustomLog.Toast(mCtx, R.string.vsdk_feedback_sent);
        dialog.onFeedbackBack(false);
    }
}
