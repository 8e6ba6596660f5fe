package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.widget.TextView;

import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.frame.ISDK;

/**
 * The five-star review prompt, also used for tips, notices and pay results. Plain pages, filled by
 * a later change.
 */
public class FiveStarReviewDialog extends BaseDialog {
    private String title = "";
    private String content = "";

    private FiveStarReviewDialog(Activity activity) {
        super(activity);
        that = this;
    }

    public static FiveStarReviewDialog create(Activity activity) {
        return new FiveStarReviewDialog(activity);
    }

    @Override
    protected void initLayout() {
        TextView text = new TextView(superActivity);
        text.setText(title + "\n" + content);
        setContentView(text);
    }

    public FiveStarReviewDialog build() {
        initLayout();
        return this;
    }

    public FiveStarReviewDialog setContent(String title, String content, ISDK.Callback<Void> callback) {
        this.title = title;
        this.content = content;
        initLayout();
        return this;
    }

    public FiveStarReviewDialog setTipContent(String title, String content, int textSizeSp, int gravity, int colorRes,
                                              ISDK.Callback<Void> callback) {
        return setContent(title, content, callback);
    }

    public FiveStarReviewDialog setResult(boolean success, String msg) {
        return setContent(success ? "success" : "failure", msg == null ? "" : msg, null);
    }
}
