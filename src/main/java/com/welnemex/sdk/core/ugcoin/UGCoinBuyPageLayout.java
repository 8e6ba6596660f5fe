/*
 * Shows a page for paying an order with the user's in-app coin balance, inside a PurchaseDialog
 * that owns the window. initView inflates the layout, fills in product, game, price and balance,
 * and then calls restoreState to reset the page to its default buy mode. Taps on the confirm
 * button go through onClick to confirmPurchase, which moves the page between modes: password
 * entry, a prompt to set a password, or an insufficient-balance mode that sends the button to the
 * recharge web page. submitPurchase sends the consume request and reports the outcome in result
 * dialogs. adjustForNavigationBar moves the button or content clear of the system navigation bar
 * around input and requests.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.black.tools.log.BlackLog;
import com.black.tools.log.CustomLog;
import com.black.tools.res.DensityUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.config.ApiEndpoints;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.DialogControl;
import com.welnemex.sdk.core.control.OpenUrlControl;
import com.welnemex.sdk.core.control.UGCoinControl;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.IabOrderInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.FiveStarReviewDialog;
import com.welnemex.sdk.core.ui.dialog.PurchaseDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.AppPackageInfo;
import com.welnemex.sdk.frame.info.ErrorInfo;

public class UGCoinBuyPageLayout extends BaseLayout {

    private static final String TAG = "UGCoinBuyPageLayout";

    private final PurchaseDialog dialog;
    private final IabOrderInfo orderInfo;
    /**
     * Coin amount for the order. It is shown clamped to 0, but confirmPurchase compares the
     * balance against the raw value.
     */
    private final int price;

    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private ImageView tipIcon;
    private TextView simpleTipsText;
    private TextView insufficientBalanceText;
    private LinearLayout rechargeLayout;
    private LinearLayout twoPwdLayout;
    private EditInputView twoPwdInput;
    private TextView forgotPwdText;
    private TextView twoPwdTipText;
    private TextView confirmText;

    /**
     * When true, the confirm button opens the recharge page instead of buying.
     * showInsufficientBalance sets it and restoreState clears it.
     */
    private boolean insufficientMode = false;

    public UGCoinBuyPageLayout(PurchaseDialog dialog, Activity gameAct, IabOrderInfo orderInfo, int price) {
        super(gameAct);
        this.dialog = dialog;
        this.orderInfo = orderInfo;
        this.price = price;
    }

    @Override
    protected void initView() {
        // Must run before every findViewById below, because all views are looked up in the
        // dialog's current content, which this layout replaces.
        dialog.setContentView(R.layout.vsdk_layout_ugcoin_buypage);

        rootLayout = dialog.findViewById(R.id.layout_ugcoin_buypage_rl);
        // A tap on the dim area around the content dismisses the dialog.
        rootLayout.setOnClickListener(this);

        contentLayout = dialog.findViewById(R.id.layout_ugcoin_buypage_ll);
        // The content has its own listener, so taps inside it drop the navigation-bar offset
        // instead of reaching the root and dismissing.
        contentLayout.setOnClickListener(this);

        tipIcon = dialog.findViewById(R.id.layout_ugcoin_bugpage_tip_iv);
        tipIcon.setOnClickListener(this);
        tipIcon.setOnTouchListener(this);

        ImageView gameIcon = dialog.findViewById(R.id.layout_ugcoin_bugpage_game_icon_iv);
        gameIcon.setImageDrawable(AppPackageInfo.getApplicationIcon());

        TextView skuNameText = dialog.findViewById(R.id.layout_ugcoin_bugpage_sku_name_tv);
        skuNameText.setText(orderInfo.getProductName());

        TextView gameNameText = dialog.findViewById(R.id.layout_ugcoin_bugpage_game_name_tv);
        gameNameText.setText(AppPackageInfo.getAppNameLabel());

        // The unit is padded with a space on each side so that it reads as a separate word after
        // the number, for example "50" followed by " <unit> ".
        String ugCoinUnit = " " + mGameAct.getResources().getString(R.string.vsdk_ugcoin_unit) + " ";
        BlackLog.showLogI(TAG, "ugCoinUnit:"+ugCoinUnit);

        TextView skuPriceText = dialog.findViewById(R.id.layout_ugcoin_bugpage_price_tv);
        // Zero or negative prices are shown as 0. For example, -5 displays as "0" plus the unit.
        skuPriceText.setText(new StringBuilder().append(price>0? price:0).append(ugCoinUnit).toString());

        simpleTipsText = dialog.findViewById(R.id.layout_ugcoin_buypage_simple_tips_tv);

        TextView ugcBalanceText = dialog.findViewById(R.id.layout_ugcoin_buypage_ugc_balance_num_tv);
        // The balance is read once for display. confirmPurchase reads it again, so the purchase
        // check uses the value current at tap time.
        int ugcBalance = SdkUserInfo.getInstance().getUGCoinBalance();
        BlackLog.showLogI(TAG, "ugCoinBalance:"+ugcBalance);

        ugcBalanceText.setText(new StringBuilder().append(ugcBalance>0? ugcBalance:0 ).append(ugCoinUnit).toString());

        insufficientBalanceText = dialog.findViewById(R.id.layout_ugcoin_buypage_insufficient_balance_tv);

        rechargeLayout = dialog.findViewById(R.id.layout_ugcoin_buypage_ugc_recharge_ll);
        rechargeLayout.setOnClickListener(this);
        rechargeLayout.setOnTouchListener(this);

        twoPwdLayout = dialog.findViewById(R.id.layout_ugcoin_buypage_twopwd_ll);
        twoPwdInput = dialog.findViewById(R.id.layout_ugcoin_buypage_twopwd_eiv);
        // 点击输入框时适配虚拟导航栏
        EditInputView.OnEtClickListener etClickListener = new EditInputView.OnEtClickListener() {
            @Override
            public void onClick() {
                adjustForNavigationBar(true);
            }
        };
        twoPwdInput.setOnEtViewClickListener(etClickListener);
        twoPwdInput.setOnEtIconClickListener(etClickListener);

        forgotPwdText = dialog.findViewById(R.id.layout_ugcoin_buypage_forgot_pwd_tv);
        forgotPwdText.setOnClickListener(this);
        forgotPwdText.setOnTouchListener(this);

        twoPwdTipText = dialog.findViewById(R.id.layout_ugcoin_buypage_twopwd_tip_tv);

        TextView userTermText = dialog.findViewById(R.id.layout_ugcoin_buypage_ugc_terms_of_service_tv);
        userTermText.setText(buildTermsSpan());
        // LinkMovementMethod is required for the ClickableSpan from buildTermsSpan to receive
        // taps. Without it the text is only coloured.
        userTermText.setMovementMethod(LinkMovementMethod.getInstance());

        confirmText = dialog.findViewById(R.id.layout_ugcoin_buypage_confirm_tv);
        confirmText.setOnClickListener(this);
        confirmText.setOnTouchListener(this);

        // Called last because it touches views that are only assigned above.
        restoreState();
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void restoreState() {
        insufficientMode = false;

        insufficientBalanceText.setVisibility(View.GONE);
        // The recharge entry appears only when the configured recharge URL passes checkLink.
        rechargeLayout.setVisibility(CheckUtil.checkLink(FloatBallInfo.getInstance().getUGCoinRechargeUrl())? View.VISIBLE : View.GONE);
        twoPwdLayout.setVisibility(View.GONE);
        twoPwdTipText.setVisibility(View.GONE);
        confirmText.setText(R.string.vsdk_ugcoin_bug);
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onClick(View view) {
        // Views are matched by identity against the stored fields. A view not listed here does
        // nothing.
        if (rootLayout == view) {
            dialog.dismiss();
        } else if (contentLayout == view) {
            adjustForNavigationBar(false);
        } else if (tipIcon == view) {
            // Opens an information dialog with the coin title and course tips. The tips string is
            // formatted with the platform name.
            FiveStarReviewDialog.create(mGameAct).setTipContent(mGameAct.getString(R.string.vsdk_ugcoin_title), mGameAct.getString(R.string.vsdk_ugcoin_course_tips, mGameAct.getString(R.string.vsdk_ugcoin_platform)), 16, 3, R.color.vsdk_black2,null).show();
        } else if (rechargeLayout == view) {
            openRechargePage();
        } else if (forgotPwdText == view) {
            onForgotPassword();
        } else if (confirmText == view) {
            confirmPurchase();
        }
    }

    @Override
    public void onPresentSuccess(int reqCode, BaseEntity.Response response) {
        
    }

    @Override
    public void onPresentError(int reqCode, ErrorInfo error) {

    }

    /**
     * Trace with a balance of 100 and a price of 50, and a password already set. The first tap
     * shows the password field and relabels the button "verify". A later tap with a valid password
     * calls submitPurchase. If no password is set, the first tap shows the tip and a "go to
     * settings" label, and the next tap opens the set-password page. A balance below the price
     * switches to insufficient mode.
     */
    private void confirmPurchase() {
        if(insufficientMode) {
            openRechargePage();
            return;
        }

        // The check uses the raw price. A price of 0 or less passes with any balance that is 0 or
        // more.
        int ugcBalance = SdkUserInfo.getInstance().getUGCoinBalance();
        if(ugcBalance >= price) {
            // The password is read only when the field is already showing. After this branch, the
            // code below still runs and re-shows the field or the tip.
            if(twoPwdLayout.getVisibility() == View.VISIBLE) {
                String twoPwd = twoPwdInput.getInputText();
                if(!CheckUtil.checkUGCPwd(twoPwd)) {
                    CustomLog.Toast(mGameAct, R.string.vsdk_ugcoin_enter_valid_two_pwd);
                } else {
                    submitPurchase(twoPwd);
                }
            }
            if(SdkUserInfo.getInstance().getUGCoinIsSetTwoPwd()) {
                simpleTipsText.setVisibility(View.GONE);
                twoPwdLayout.setVisibility(View.VISIBLE);
                confirmText.setText(R.string.vsdk_ugcoin_verify);
            }else {
                if(twoPwdTipText.getVisibility() == View.VISIBLE) {
                    onForgotPassword();
                }else {
                    twoPwdTipText.setVisibility(View.VISIBLE);
                    confirmText.setText(R.string.vsdk_btn_go_settings);
                }
            }
        }else {
            showInsufficientBalance();
        }

    }

    /**
     * The web dialog is created and shown before this purchase dialog is dismissed. The recharge
     * URL is passed through UGCoinControl.makeUGCoinUrl first.
     */
    private void openRechargePage() {
        WebDialog.create(mGameAct).loadUrl(UGCoinControl.makeUGCoinUrl(mGameAct, FloatBallInfo.getInstance().getUGCoinRechargeUrl()), null).show();
        dialog.dismiss();
    }

    /**
     * Hands control to the dialog, which swaps in the set-password page.
     */
    private void onForgotPassword() {
        dialog.startSetPwdLayout();
    }

    /**
     * Hides the password field and sets insufficientMode, so the next confirm tap opens recharge
     * without checking the balance again.
     */
    private void showInsufficientBalance() {
        twoPwdLayout.setVisibility(View.GONE);
        insufficientMode = true;
        insufficientBalanceText.setVisibility(View.VISIBLE);
        confirmText.setText(R.string.vsdk_ugcoin_goto_recharge);
    }

    /**
     * Makes the part of the terms string between the first colon and the period clickable. For
     * "Agree: Terms.", the colon at 5 gives start 6 and the period at 12 gives end 12, so " Terms"
     * becomes the link.
     */
    private SpannableString buildTermsSpan() {
        String termsOfService = mGameAct.getResources().getString(R.string.vsdk_ugcoin_terms_of_service);

        BlackLog.showLogI(TAG, "termsOfService -> " + termsOfService);

        // The max picks whichever of the ASCII or full-width colon is found. If neither is found,
        // it gives -1 and the link starts at 0. A colon at index 0 also gives 0, so that colon
        // stays inside the link.
        int start = Math.max(termsOfService.indexOf(":"), termsOfService.indexOf("："));
        if(start <= 0)
            start = 0;
        else
            start++;

        // If no period of either kind is found, or one sits at index 0, the link runs to the end
        // of the string.
        int end = Math.max(termsOfService.indexOf("."), termsOfService.indexOf("。"));
        if(end <= 0)
            end = termsOfService.length();

        BlackLog.showLogI(TAG, "termsOfService -> start:" + start + " end:" + end);


        SpannableString ss = new SpannableString(termsOfService);
        // SPAN_EXCLUSIVE_INCLUSIVE only affects text inserted at the span edges. Here the string
        // is fixed, so the span stays exactly start to end.
        ss.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Re-applies the navigation-bar offset, then opens the terms URL from
                // ApiEndpoints.
                adjustForNavigationBar(true);
                OpenUrlControl.openLinks(mGameAct, ApiEndpoints.getUGCoinTermsOfServiceUrl());
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(mGameAct.getResources().getColor(R.color.vsdk_theme_main_reverse));
                // The link gets the theme colour with no underline, instead of the default link
                // look.
                ds.setUnderlineText(false);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        return ss;
    }

    /**
     * Slides the view with id layout_share_scroll_view up from 200 px below its place to rest,
     * over 600 ms. The overshoot interpolator carries it slightly past its resting place before it
     * settles.
     */
    public void playShareAnimation() {
        HorizontalScrollView scrollView = dialog.findViewById(R.id.layout_share_scroll_view);
        TranslateAnimation translateAnim = new TranslateAnimation(Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f, Animation.ABSOLUTE, 200.0f, Animation.ABSOLUTE, 0.0f);
        translateAnim.setDuration(600);
        translateAnim.setInterpolator(new OvershootInterpolator());
        scrollView.startAnimation(translateAnim);
    }

    /**
     * Sends the order and the entered password to UGCoinControl.consumeBuyTask. Success reports
     * back to the dialog, closes it and shows a success result dialog.
     */
    private void submitPurchase(String twoPwd) {
        UGCoinControl.consumeBuyTask(mGameAct, orderInfo, twoPwd, new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // The dialog and result UI are touched only after posting to the UI thread.
                mGameAct.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.notifySuccess("");
                        dialog.dismissIfShowing();
                        FiveStarReviewDialog.create(mGameAct).setResult(true, null).show();
                    }
                });
            }

            @Override
            public void onError(ErrorInfo error) {
                BlackLog.showLogI(TAG, "consumeBuyTask onError ->", error);
                // 余额不足
                if(error.getState() == 101) {
                    adjustForNavigationBar(true);
                    showInsufficientBalance();
                }else {
                    // For any other error state, the password field is cleared so the user must
                    // type it again before retrying.
                    twoPwdInput.setInputText("");

                    // 展示失败dialog
                    FiveStarReviewDialog.create(mGameAct).setResult(false, error.getMsg()).show();
                }
            }

            @Override
            public void onCancel() {

            }
        });

        // Runs as soon as the request is issued, not when it finishes, and removes the extra
        // navigation-bar offset.
        adjustForNavigationBar(false);
    }

    // 获取当前屏幕底部虚拟导航栏高度
    private int getNavigationBarHeight(Context context) {
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");
        int height = resourceId > 0 ? resources.getDimensionPixelSize(resourceId) : -1;
        return Math.max(height, 0);
    }

    /**
     * addNavigationBarHeight true adds the navigation-bar height to the base gap, and false leaves
     * only the base gap. In portrait the bar is assumed below the button. Otherwise it is assumed
     * on the right, so the content gets extra right padding.
     */
    private void adjustForNavigationBar(boolean addNavigationBarHeight) {
        // 检查屏幕方向
        int orientation = mGameAct.getResources().getConfiguration().orientation;

        // 竖屏时，为虚拟导航栏抬高确认按钮
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The cast requires confirmText's parent to be a LinearLayout.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) confirmText.getLayoutParams();
            // Example: if 16dp is 48px and the bar is 126px, the margin is 174px with
            // addNavigationBarHeight, or 48px without.
            layoutParams.bottomMargin = DensityUtils.dip2px(mCtx, 16) + (addNavigationBarHeight ? getNavigationBarHeight(mCtx) : 0);
            confirmText.setLayoutParams(layoutParams);
        } else {
            // In landscape, assuming 12dp is 36 px and the bar is 126 px, the right padding
            // becomes 162 px, or 36 px without the bar. The top and bottom padding are always 0.
            int padding = DensityUtils.dip2px(mCtx, 12);
            int rightPadding = (addNavigationBarHeight? getNavigationBarHeight(mCtx) : 0) + padding;
            contentLayout.setPadding(padding, 0, rightPadding, 0);
        }

        // 隐藏虚拟导航栏
        DialogControl.hideSystemUi(dialog.getWindow());

    }

}
