package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;

import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

/**
 * The country-code picker. Plain page, filled by a later change.
 */
public class CountryCodeAction extends BaseLayout {
    private final PromptDialog dialog;
    private final String selectedCountryCode;

    public CountryCodeAction(PromptDialog dialog, Activity act, String selectedCountryCode) {
        super(act);
        this.dialog = dialog;
        this.selectedCountryCode = selectedCountryCode;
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

    /**
     * A country and its phone code.
     */
    public static class CountryInfo {
        public String countryCode;
        public String countryPhoneCode;
    }
}
