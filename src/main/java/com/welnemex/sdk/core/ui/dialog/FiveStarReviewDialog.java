/*
 * One layout serves three uses, and the setter called last decides what it shows. build fills
 * review mode from GamInfo, setContent and setTipContent fill a plain notice, and setResult fills
 * a pay result. Each of them stores fields and then rebuilds the view through initLayout, so
 * values set by an earlier call stay in later rebuilds. The positive button either opens the Play
 * review and logs the first five-star event, or reports onSuccess to the stored callback. Every
 * button dismisses the dialog first; closing by back goes through the cancel listener.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseDialog;
import com.welnemex.sdk.core.control.GamControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.frame.ISDK;

/**
 * The five-star review prompt (build: the five-star event and its reward; rating opens the review
 * and logs the event), also used for notices (setContent, setTipContent: OK reports onSuccess,
 * closing otherwise onCancel) and pay results (setResult).
 */
public class FiveStarReviewDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Set true only by build. It shows the negative button and turns the positive button into the
     * rate action.
     */
    private boolean review;
    /**
     * 0 hides the icon view; any other value is shown as a drawable.
     */
    private int iconRes;
    private CharSequence title = "";
    private CharSequence content = "";
    /**
     * 0 or less keeps the layout's size; a positive value is applied in sp, which is the unit
     * TextView.setTextSize(float) uses.
     */
    private int textSizeSp;
    private int gravity = Gravity.NO_GRAVITY;
    /**
     * 0 keeps the layout's text color.
     */
    private int colorRes;
    /**
     * setResult clears it, and build leaves it as it was; when it is null, OK and cancel only
     * close the dialog.
     */
    private ISDK.Callback<Void> callback;

    private FiveStarReviewDialog(Activity activity) {
        super(activity);
        that = this;
        // The cancel listener covers closing by back or by an outside touch. Button clicks call
        // dismiss, which does not fire it, so OK reports onSuccess without an extra onCancel.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel();
                }
            }
        });
    }

    public static FiveStarReviewDialog create(Activity activity) {
        return new FiveStarReviewDialog(activity);
    }

    @Override
    protected void initLayout() {
        setContentView(R.layout.vsdk_layout_fivestar_review);
        ImageView icon = findViewById(R.id.layout_fivestar_icon_iv);
        icon.setVisibility(iconRes == 0 ? View.GONE : View.VISIBLE);
        if (iconRes != 0) {
            icon.setImageResource(iconRes);
        }
        ((TextView) findViewById(R.id.layout_fivestar_title_tv)).setText(title);
        TextView contentTv = findViewById(R.id.layout_fivestar_content_tv);
        contentTv.setText(content);
        if (textSizeSp > 0) {
            contentTv.setTextSize(textSizeSp);
        }
        if (gravity != Gravity.NO_GRAVITY) {
            contentTv.setGravity(gravity);
        }
        if (colorRes != 0) {
            contentTv.setTextColor(superActivity.getResources().getColor(colorRes));
        }
        View negative = findViewById(R.id.layout_fivestar_negative_tv);
        // The negative button exists only in review mode; in that mode it just closes the dialog,
        // with no callback.
        negative.setVisibility(review ? View.VISIBLE : View.GONE);
        negative.setOnClickListener(this);
        TextView positive = findViewById(R.id.layout_fivestar_positive_tv);
        positive.setText(review ? R.string.vsdk_fivestar_rate : R.string.vsdk_fivestar_ok);
        positive.setOnClickListener(this);
    }

    public FiveStarReviewDialog build() {
        review = true;
        iconRes = R.drawable.vsdk_fivestar_stars;
        title = superActivity.getString(R.string.vsdk_fivestar_title);
        GamInfo.EventItem event = GamInfo.getInstance().getFirstFiveStarEvent();
        // With no five-star event, the generic praise text is shown. Otherwise the text is the
        // five-star section description, a line break, then the reward line built from the first
        // event's rewardDesc.
        content = event == null ? superActivity.getString(R.string.vsdk_prompt_praise)
                : GamInfo.getInstance().getFiveStarEventDesc() + "\n"
                + superActivity.getString(R.string.vsdk_gam_reward, event.rewardDesc);
        initLayout();
        return this;
    }

    public FiveStarReviewDialog setContent(String title, String content, ISDK.Callback<Void> callback) {
        this.title = title;
        this.content = content;
        this.callback = callback;
        initLayout();
        return this;
    }

    public FiveStarReviewDialog setTipContent(String title, String content, int textSizeSp, int gravity, int colorRes,
                                              ISDK.Callback<Void> callback) {
        // setContent and setResult do not reset these three fields, so they carry over if the same
        // dialog is filled again.
        this.textSizeSp = textSizeSp;
        this.gravity = gravity;
        this.colorRes = colorRes;
        return setContent(title, content, callback);
    }

    public FiveStarReviewDialog setResult(boolean success, String msg) {
        iconRes = success ? R.drawable.vsdk_fivestar_result_success : R.drawable.vsdk_fivestar_result_failure;
        // A null msg becomes empty text, and the null callback makes OK only close the dialog.
        return setContent(superActivity.getString(success ? R.string.vsdk_fivestar_pay_success
                : R.string.vsdk_fivestar_pay_failure), msg == null ? "" : msg, null);
    }

    @Override
    public void onClick(View v) {
        // Dismiss comes first so that every button closes the dialog; only the positive button
        // goes on to do more.
        dismiss();
        if (v.getId() != R.id.layout_fivestar_positive_tv) {
            return;
        }
        if (review) {
            OpenUrlControl.openInAppGooglePlayReviews(superActivity);
            // The event is looked up again here, not kept from build, so the current first
            // five-star event is the one that gets logged.
            GamInfo.EventItem event = GamInfo.getInstance().getFirstFiveStarEvent();
            if (event != null) {
                // The null callback means the log's reply is not handled here.
                GamControl.doOperateLog(superActivity, event.eventToken, "fivestar", null);
            }
        } else if (callback != null) {
            callback.onSuccess(null);
        }
    }
}
