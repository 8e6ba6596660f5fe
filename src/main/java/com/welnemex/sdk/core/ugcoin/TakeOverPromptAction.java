package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * A take-over prompt of the given type. Plain page, filled by a later change.
 */
public class TakeOverPromptAction extends BaseLayout {
    private final TakeOverDialog dialog;
    private final String type;

    public TakeOverPromptAction(TakeOverDialog dialog, Activity act, String type) {
        super(act);
        this.dialog = dialog;
        this.type = type;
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
