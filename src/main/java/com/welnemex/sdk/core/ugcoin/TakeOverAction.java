package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * Binding the account for take-over. Plain page, filled by a later change.
 */
public class TakeOverAction extends BaseLayout {
    private final TakeOverDialog dialog;
    private final String uid;

    public TakeOverAction(TakeOverDialog dialog, Activity act, String uid) {
        super(act);
        this.dialog = dialog;
        this.uid = uid;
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
