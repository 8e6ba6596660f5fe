/*
 * Builds the picker's rows when the page is drawn, from a fixed table of region codes and dialling
 * codes, with one TextView per entry. Each row is tagged with its table entry, so a click can
 * rebuild a CountryInfo from the tag. The close button carries no such tag and only closes the
 * picker.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.dialog.PromptDialog;

import java.util.Locale;

/**
 * The country-code picker: a scrolling list of countries with their phone codes, the selected one
 * marked; a pick goes to PromptDialog.setCountryCode and closes the picker.
 */
public class CountryCodeAction extends ActionLayout {
    /**
     * Each entry is {ISO region code, dialling code}. US and CA share code 1, so the rows, and the
     * picks, differ only in the region.
     */
    private static final String[][] COUNTRIES = {{"JP", "81"}, {"TW", "886"}, {"HK", "852"}, {"MO", "853"},
            {"KR", "82"}, {"CN", "86"}, {"SG", "65"}, {"MY", "60"}, {"TH", "66"}, {"VN", "84"}, {"PH", "63"},
            {"ID", "62"}, {"US", "1"}, {"CA", "1"}, {"GB", "44"}, {"AU", "61"}};
    private final PromptDialog dialog;
    private final String selectedCountryCode;

    public CountryCodeAction(PromptDialog dialog, Activity act, String selectedCountryCode) {
        super(dialog, act);
        this.dialog = dialog;
        this.selectedCountryCode = selectedCountryCode;
    }

    @Override
    protected void initView() {
        setPage(R.layout.vsdk_layout_prompt_country_code, R.id.layout_prompt_country_close_tv);
        LinearLayout list = find(R.id.layout_prompt_country_list_ll);
        for (String[] country : COUNTRIES) {
            TextView row = new TextView(mCtx);
            // The country name comes from the device locale; for example, {"JP","81"} reads "Japan
            // +81" in English.
            row.setText(new Locale("", country[0]).getDisplayCountry() + "  +" + country[1]);
            row.setPadding(0, 24, 0, 24);
            // Only the row whose region equals selectedCountryCode gets the highlight colour, so a
            // null or unlisted code highlights none.
            row.setTextColor(mCtx.getColor(country[0].equals(selectedCountryCode)
                    ? R.color.vsdk_theme_main_reverse : R.color.vsdk_black2));
            row.setTag(country);
            row.setOnClickListener(this);
            list.addView(row);
        }
    }

    @Override
    public void onClick(View v) {
        // Only rows carry a String[] tag; the close button skips straight to the dismiss.
        if (v.getTag() instanceof String[]) {
            String[] country = (String[]) v.getTag();
            CountryInfo info = new CountryInfo();
            info.countryCode = country[0];
            info.countryPhoneCode = country[1];
            dialog.setCountryCode(info);
        }
        dialog.dismissIfShowing();
    }

    /**
     * A country and its phone code.
     */
    public static class CountryInfo {
        public String countryCode;
        public String countryPhoneCode;
    }
}
