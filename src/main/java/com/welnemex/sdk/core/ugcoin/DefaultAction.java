package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The prompt page of every PromptDialog tag but the country picker and feedback. Plain page, filled by a later change.
 */
public class DefaultAction extends BaseLayout {
    private final PromptDialog dialog;
    private final String action;

    public DefaultAction(PromptDialog dialog, Activity act, String action) {
        super(act);
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    protected void initView() {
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
    public void onClick(View v) {
    }

    @Override
    public void onPresentSuccess(int reqCode, BaseEntity.Response response) {
    }

    @Override
    public void onPresentError(int reqCode, ErrorInfo error) {
    }
}
