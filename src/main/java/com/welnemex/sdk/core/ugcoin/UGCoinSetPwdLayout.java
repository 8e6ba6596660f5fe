/*
 * Runs a three-step flow inside the purchase dialog for setting the coin second password: verify
 * an email with a code, enter the new password twice, then show a finished page. setStep chooses
 * which inputs and step icons are visible and records currentStep. confirmCurrentStep uses
 * currentStep to decide what the confirm button does. The resend lock for the email code is an end
 * time kept in shared preferences, so it outlives this layout. countdownHandler reads that time
 * once a second to drive the send button's label and enabled state. The back icon and the finish
 * step both return to the buy page through the dialog.
 */
package com.welnemex.sdk.core.ugcoin;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.black.tools.log.CustomLog;
import com.black.tools.res.SelectorUtils;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.base.BaseLayout;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.control.SharedPreferencesControl;
import com.welnemex.sdk.core.control.UGCoinControl;
import com.welnemex.sdk.core.data.entity.UGCoinEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.PurchaseDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;
import com.welnemex.sdk.core.util.CheckUtil;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.data.entity.BaseEntity;
import com.welnemex.sdk.frame.info.ErrorInfo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class UGCoinSetPwdLayout extends BaseLayout {

    private final PurchaseDialog dialog;

    private ImageView closeIcon;
    private ImageView backIcon;
    private ImageView stepIcon1;
    private ImageView stepIcon2;
    private ImageView stepIcon3;
    private EditInputView emailInput;
    private LinearLayout verifyCodeLayout;
    private EditInputView verifyCodeInput;
    private TextView sendCodeText;
    private EditInputView pwdInput;
    private EditInputView pwdConfirmInput;
    private ImageView stateIcon;
    private TextView guideText;
    private TextView confirmText;

    /**
     * Message code that drives the once-a-second countdown in countdownHandler.
     */
    private static final int MSG_COUNTDOWN = 222;
    /**
     * Length of the resend lock after a successful code send. At 120 seconds, the lock ends 120000
     * ms later.
     */
    private static final int COUNTDOWN_SECONDS = 120;

    /**
     * Holds one of the SetPwdStep values. It is set only by setStep, which restoreState calls
     * during initView before any click can arrive.
     */
    private String currentStep;

    /**
     * Created with no explicit looper, so it uses the looper of the thread that constructs the
     * layout.
     */
    private final Handler countdownHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            if(msg.what == MSG_COUNTDOWN) {
                // Remaining whole seconds of the lock. A new message is scheduled only while this
                // is positive, so each chain stops by itself once the lock ends, for example "3S",
                // "2S", "1S" and then the send label.
                int current = getCountdownRemaining();
                // 剩余时间
                if(current > 0) {
                    countdownHandler.sendEmptyMessageDelayed(MSG_COUNTDOWN, 1000);
                }

                if(sendCodeText != null) {
                    if(current > 0) {
                        sendCodeText.setText(String.valueOf(current)+"S");
                        sendCodeText.setBackgroundResource(R.drawable.vsdk_bg_lightgrey_corners5all);
                        sendCodeText.setEnabled(false);
                    }else {
                        sendCodeText.setText(R.string.vsdk_btn_sendcode);
                        sendCodeText.setBackgroundResource(R.drawable.vsdk_bg_main_corners5all);
                        sendCodeText.setEnabled(true);
                    }
                }
            }
            // Returning false lets the Handler's own handleMessage run as well, which does nothing
            // here.
            return false;
        }
    });

    /**
     * Source-only annotation over string constants. The constants serve as step ids and switch
     * labels, and the annotation on setStep's parameter is checked only by tools, never at
     * runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    private @interface SetPwdStep {
        // 验证邮箱
        String VerifyEmail = "verify_email";
        // 设置二级密码
        String SetPwd = "set_pwd";
        // 完成设置
        String FinishSet = "finish_set";
    }

    public UGCoinSetPwdLayout(PurchaseDialog dialog, Activity gameAct) {
        super(gameAct);
        this.dialog = dialog;
    }

    @Override
    protected void initView() {
        // Replaces the dialog's content, so every view below comes from the set-password layout.
        dialog.setContentView(R.layout.vsdk_layout_ugcoin_setpwd);

        closeIcon = dialog.findViewById(R.id.layout_ugcoin_setpwd_close_iv);
        closeIcon.setOnClickListener(this);

        backIcon = dialog.findViewById(R.id.layout_ugcoin_setpwd_back_iv);
        backIcon.setOnClickListener(this);

        stepIcon1 = dialog.findViewById(R.id.layout_ugcoin_setpwd_num1_iv);
        stepIcon2 = dialog.findViewById(R.id.layout_ugcoin_setpwd_num2_iv);
        stepIcon3 = dialog.findViewById(R.id.layout_ugcoin_setpwd_num3_iv);

        emailInput = dialog.findViewById(R.id.layout_ugcoin_setpwd_email_eiv);
        // The step inputs start hidden. setStep decides which of them become visible.
        emailInput.setVisibility(View.GONE);

        verifyCodeLayout = dialog.findViewById(R.id.layout_ugcoin_setpwd_vercode_ll);
        verifyCodeLayout.setVisibility(View.GONE);
        verifyCodeInput = dialog.findViewById(R.id.layout_ugcoin_setpwd_vercode_eiv);

        sendCodeText = dialog.findViewById(R.id.layout_ugcoin_setpwd_sendcode_tv);
        // Colour selector with white as the first colour and the pressed theme colour as the
        // second, applied to the send-code text.
        sendCodeText.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        sendCodeText.setOnClickListener(this);
        sendCodeText.setOnTouchListener(this);

        pwdInput = dialog.findViewById(R.id.layout_ugcoin_setpwd_pwd_eiv);
        pwdInput.setVisibility(View.GONE);

        pwdConfirmInput = dialog.findViewById(R.id.layout_ugcoin_setpwd_pwd2_eiv);
        pwdConfirmInput.setVisibility(View.GONE);

        stateIcon = dialog.findViewById(R.id.layout_ugcoin_setpwd_state_iv);
        stateIcon.setVisibility(View.GONE);

        guideText = dialog.findViewById(R.id.layout_ugcoin_setpwd_operation_guide_tv);

        confirmText = dialog.findViewById(R.id.layout_ugcoin_setpwd_confirm_tv);
        confirmText.setTextColor(SelectorUtils.getColorSelector(mGameAct, R.color.vsdk_white, R.color.vsdk_theme_main_pressed));
        confirmText.setOnClickListener(this);
        confirmText.setOnTouchListener(this);

        restoreState();
    }

    @Override
    protected void initPresenter() {

    }

    @Override
    protected void restoreState() {
        // Always restarts at email verification, whatever step was shown before.
        setStep( SetPwdStep.VerifyEmail);
        emailInput.requestEtFocus();
        // The code field is disabled until a code is sent, and stays enabled while an earlier
        // send's lock is running.
        verifyCodeInput.setEnabled(getCountdownRemaining() > 0);

        // Starts a countdown chain at once, so a lock left from an earlier send shows immediately.
        countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
    }

    @Override
    protected void saveState() {

    }

    @Override
    protected void onLoadingDialogCancel() {

    }

    @Override
    public void onClick(View view) {
        if(closeIcon == view) {
            // Closing dismisses the whole purchase dialog rather than returning to the buy page.
            dialog.dismissIfShowing();
        }else if(backIcon == view) {
            returnToBuyPage();
        }else if(sendCodeText == view) {
            sendEmailCode();
        }else if(confirmText == view) {
            confirmCurrentStep();
        }
    }

    @Override
    public void onPresentSuccess(int reqCode, BaseEntity.Response response) {

    }

    @Override
    public void onPresentError(int reqCode, ErrorInfo error) {

    }

    /**
     * Each confirm tap performs the action of the step currently shown. The step only advances
     * inside the request callbacks.
     */
    private void confirmCurrentStep() {
        switch (currentStep){
            case SetPwdStep.VerifyEmail:
                verifyEmailCode();
                break;
            case SetPwdStep.SetPwd:
                submitNewPassword();
                break;
            case SetPwdStep.FinishSet:
                returnToBuyPage();
                break;
            default:
                break;
        }
    }

    private void returnToBuyPage() {
        dialog.returnToBuyPage();
    }

    /**
     * The email format is checked before the lock, so a bad address always gets the format
     * message. While the lock runs, taps do nothing.
     */
    private void sendEmailCode() {
        final String mail = emailInput.getInputText();
        if(!CheckUtil.checkEmail(mail)) {
            CustomLog.Toast(mCtx, R.string.vsdk_login_email_format_error);
            return;
        }

        if(getCountdownRemaining() > 0)
            return;

        // doPostAndLoadingView shows a loading view while the send-code request is in flight.
        RequestControl.getInstance().doPostAndLoadingView(mGameAct, new UGCoinEntity.SendMailCodeRequest(mCtx, mail), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                BaseEntity.Response response = new BaseEntity.Response(data);
                if(response.isSuccess()) {
                    CustomLog.Toast(mCtx, R.string.vsdk_vercode_send_success);

                    // Stores a 120-second lock, enables the code field and starts the countdown
                    // display.
                    startCountdown(COUNTDOWN_SECONDS);
                    verifyCodeInput.setEnabled(true);
                    countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
                }else {
                    CustomLog.Toast(mCtx, response.getErrorMsg(), true);
                }
            }

            // A failed request locks sending for 12 seconds, so the button shows "12S" and counts
            // down.
            @Override
            public void onError(ErrorInfo error) {
                // 出现错误避免剩余时间为0，防止按钮状态变化导致的重复触发。
                startCountdown(12);
                countdownHandler.sendEmptyMessage(MSG_COUNTDOWN);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * The format check runs first. A password that fails checkUGCPwd gets the format message even
     * if both fields match.
     */
    private void submitNewPassword() {
        String pwd = pwdInput.getInputText();
        String pwd2 = pwdConfirmInput.getInputText();
        if(!CheckUtil.checkUGCPwd(pwd)) {
            CustomLog.Toast(mCtx, R.string.vsdk_ugcoin_set_password_format_error);
            return;
        }

        // The password is sent only when the confirmation text is exactly equal to it.
        if(!pwd.equals(pwd2)) {
            CustomLog.Toast(mCtx, R.string.vsdk_password_notmatch_content);
            return;
        }

        RequestControl.getInstance().doPostAndLoadingView(mGameAct, new UGCoinEntity.SetTwoPwdRequest(mCtx, pwd), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                BaseEntity.Response response = new BaseEntity.Response(data);
                // A non-success response leaves the step unchanged and shows the server's message.
                if (response.isSuccess()) {
                    setStep( SetPwdStep.FinishSet);

                    // 刷新账户信息
                    UGCoinControl.refreshUGCoinInfo(mCtx);
                }else {
                    CustomLog.Toast(mCtx, response.getErrorMsg(), true);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if(error != null) {
                    CustomLog.Toast(mGameAct, error.toString());
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * For example, an end time 90.5 seconds ahead gives 90, because integer division truncates.
     * When no time has been stored, the default of 0 gives a large negative value, which counts as
     * no lock.
     */
    private int getCountdownRemaining() {
        long endTime = SharedPreferencesControl.getLong(mCtx, "UGCoinSetTwoPwd_SendEmailVerificationCodeRecoveryTime", 0);
        long current = System.currentTimeMillis();
        return Long.valueOf((endTime - current) / 1000).intValue();
    }

    /**
     * Each step sets all three step icons and every input's visibility, so the result does not
     * depend on the step shown before.
     */
    private void setStep(@SetPwdStep String step) {
        currentStep = step;
        switch (step) {
            case SetPwdStep.VerifyEmail:
                // 设置状态图标及状态
                stepIcon1.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num1_bright);
                stepIcon2.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num2);
                stepIcon3.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num3);
                emailInput.setVisibility(View.VISIBLE);
                verifyCodeLayout.setVisibility(View.VISIBLE);
                pwdInput.setVisibility(View.GONE);
                pwdConfirmInput.setVisibility(View.GONE);
                stateIcon.setVisibility(View.GONE);
                guideText.setText(R.string.vsdk_ugcoin_email_verify_guide);
                break;
            case SetPwdStep.SetPwd:
                stepIcon1.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num1);
                stepIcon2.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num2_bright);
                stepIcon3.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num3);
                emailInput.setVisibility(View.GONE);
                verifyCodeLayout.setVisibility(View.GONE);
                pwdInput.setVisibility(View.VISIBLE);
                pwdConfirmInput.setVisibility(View.VISIBLE);
                stateIcon.setVisibility(View.GONE);
                guideText.setText(R.string.vsdk_ugcoin_set_password_guide);
                break;
            case SetPwdStep.FinishSet:
                // 设置步骤状态
                stepIcon1.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num1);
                stepIcon2.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num2);
                stepIcon3.setImageResource(R.drawable.vsdk_ugcoin_setpwd_num3_bright);
                emailInput.setVisibility(View.GONE);
                verifyCodeLayout.setVisibility(View.GONE);
                pwdInput.setVisibility(View.GONE);
                pwdConfirmInput.setVisibility(View.GONE);
                stateIcon.setVisibility(View.VISIBLE);
                guideText.setText(R.string.vsdk_ugcoin_two_pwd_set_successfully);
                // Only the finished step changes the guide text's colour, size and gravity. The
                // other cases leave them as they are.
                guideText.setTextColor(mGameAct.getResources().getColor(R.color.vsdk_black2));
                guideText.setTextSize(16);
                guideText.setGravity(Gravity.CENTER);
                break;
            default:
                break;
        }
    }

    /**
     * Only checks that a code was entered. The email is read at confirm time, not taken from the
     * send, and the server checks the two together.
     */
    private void verifyEmailCode() {
        String vercode = verifyCodeInput.getInputText();
        if(TextUtils.isEmpty(vercode)) {
            CustomLog.Toast(mCtx, R.string.vsdk_first_get_vercode);
            return;
        }

        final String safeEmail = emailInput.getInputText();

        RequestControl.getInstance().doPostAndLoadingView(mGameAct, new UGCoinEntity.CheckMailCodeRequest(mCtx, safeEmail, vercode), new ISDK.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                UGCoinEntity.CheckMailCodeResponse response = new UGCoinEntity.CheckMailCodeResponse(data);
                if(response.isSuccess()) {
                    // On success, the email is stored as the bound address and the field is locked
                    // before moving to password entry.
                    SdkUserInfo.getInstance().setBindMail(safeEmail);
                    emailInput.setEnabled(false);
                    setStep(SetPwdStep.SetPwd);
                }else {
                    CustomLog.Toast(mCtx, response.getErrorMsg(), true);
                }
            }

            @Override
            public void onError(ErrorInfo error) {
                if (error != null) {
                    CustomLog.Toast(mGameAct, error.toString());
                }
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Writes now plus the given seconds as the lock end. For example, 12 gives now + 12000 ms,
     * which getCountdownRemaining then reads back.
     */
    private void startCountdown(int second) {
        long current = System.currentTimeMillis();
        long endTime = current + (1000 * second);
        SharedPreferencesControl.putLong(mCtx, "UGCoinSetTwoPwd_SendEmailVerificationCodeRecoveryTime", endTime);
    }
}
