package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The account centre's home page. Plain page, filled by a later change.
 */
public class ConnectAction extends BaseLayout {
    private final TakeOverDialog dialog;

    public ConnectAction(TakeOverDialog dialog, Activity act) {
        super(act);
        this.dialog = dialog;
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
