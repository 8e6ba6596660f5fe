package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.TakeOverDialog;

/**
 * The outcome of a take-over step: "bind" shows the take-over code, any other action the third
 * party now linked. OK goes back to the account centre.
 */
public class ShowTypeAction extends ActionLayout {
    private final TakeOverDialog dialog;
    private final String action;

    public ShowTypeAction(TakeOverDialog dialog, Activity act, String action) {
        super(dialog, act);
        this.dialog = dialog;
        this.action = action;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_takeover_show, R.id.layout_takeover_show_ok_tv);
        SdkUserInfo user = SdkUserInfo.getInstance();
        setText(R.id.layout_takeover_show_content_tv, "bind".equals(action)
                ? mGameAct.getString(R.string.vsdk_show_bind, user.getBindUid())
                : mGameAct.getString(R.string.vsdk_show_connect, user.getUserTypeName()));
    }

    @Override
    public void onClick(View v) {
        dialog.showAndStart();
    }
}
