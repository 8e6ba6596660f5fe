/*
 * Robolectric tests of PromptDialog against a freshly launched SDK activity. Most tag cases go
 * through answer(). It shows the prompt for a tag with a recording callback, presses one button,
 * and sums up in one string the callback, any started activity and whether the prompt stayed open.
 * Other tests cover the external link and promotion prompts, the country-code picker, and the
 * feedback form, which sends its request to the server package.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.ui.widget.EditInputView;

import org.botoco.sdk.SDKUnityContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.SdkServer;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.*;
import static com.welnemex.sdk.core.ui.dialog.PromptDialog.DialogTags.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogTest {
    /**
     * Button ids shared by every prompt layout: OK is the positive button and CANCEL the negative
     * one.
     */
    private static final int OK = R.id.layout_prompt_positive_tv;
    private static final int CANCEL = R.id.layout_prompt_negative_tv;
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        engine = SdkTestSupport.launch().get();
    }

    /**
     * Opens the tag with a recording callback and presses the button: what the callback got, the
     * activity started, and whether the prompt is still open.
     */
    private String answer(String tag, int button) {
        List<String> got = new ArrayList<>();
        // showWithCallback only sets the prompt up for the tag; show() then opens it.
        PromptDialog dialog = PromptDialog.create(engine).showWithCallback(tag, recorder(got));
        dialog.show();
        // Cleared so that the activity read after the press is one this press started.
        shadowOf(engine).clearNextStartedActivities();
        press(dialog, button);
        Intent started = shadowOf(engine).getNextStartedActivity();
        // For example, no callback, a VIEW activity and a prompt still showing give "[]
        // android.intent.action.VIEW open".
        return got + (started == null ? "" : " " + started.getAction()) + (dialog.isShowing() ? " open" : " closed");
    }

    @Test
    public void eachPromptButtonCallsWhatItsTagMeans() {
        assertEquals("[success:agreeAppUserTerms] closed", answer(PROMPT_APP_USER_TERMS, OK));
        // Declining the terms gives an error with state -1006, while the other declines give
        // cancel.
        assertEquals("[error:-1006] closed", answer(PROMPT_APP_USER_TERMS, CANCEL));
        assertEquals("[success:removeUserinfo] closed", answer(ASK_REMOVE_USERINFO, OK));
        assertEquals("[cancel] closed", answer(ASK_REMOVE_USERINFO, CANCEL));
        assertEquals("[success:] closed", answer(ASK_AUTHORIZE_FLOAT_BALL_PERMISSION, OK));
        assertEquals("[success:true] closed", answer(CLEAR_APP_GUEST_INFO, OK));
        assertEquals("[cancel] closed", answer(CLEAR_APP_GUEST_INFO, CANCEL));
        // The forced update opens a VIEW activity and keeps the prompt open, and that prompt hides
        // its cancel button.
        assertEquals("[] android.intent.action.VIEW open", answer(APP_FORCE_UPDATE, OK));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(CANCEL).getVisibility());
        assertEquals("[cancel] closed", answer(APP_NON_FORCE_UPDATE, CANCEL));
        assertEquals("[cancel] closed", answer(APP_NON_FORCE_UPDATE_PAY_TIP, CANCEL));
        assertEquals("[] android.intent.action.VIEW closed", answer(GOOGLE_PLAY_PRAISE, OK));
        // The first log line under the tag OpenUrlControl records a ReviewException from the
        // review request.
        assertTrue(ShadowLog.getLogsForTag("OpenUrlControl").get(0).msg.contains("ReviewException: -1:"));
        assertEquals("[] android.settings.APPLICATION_DETAILS_SETTINGS closed", answer(JUMP_APP_SETTINGS_PAGE, OK));
        assertEquals("[] closed", answer(ALREADY_BINDING_ACCOUNT, OK));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(CANCEL).getVisibility());
        // Cancel on the invalid-credentials prompt opens the page that holds the retrieve UID
        // field.
        answer(INVALID_USERNAME_OR_PASSWORD, CANCEL);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.layout_takeover_retrieve_uid_eiv) != null);
    }

    @Test
    public void externalLinkAndRedeemPromoHandOnWhatTheyAskedAbout() {
        PromptDialog.create(engine).askExternalLinkJump("https://example.com/news").show();
        // OK starts an activity whose data is the URL that was asked about.
        pressLatest(OK);
        assertEquals("https://example.com/news", shadowOf(engine).getNextStartedActivity().getDataString());
        final String[] confirmed = new String[1];
        PromptDialog.create(engine).askRedeemPromo("sku.promo", new PromptDialog.ButtonListener() {
            @Override
            public void onPositive(String skuId) {
                confirmed[0] = skuId;
            }
        }).show();
        // pressLatest returns the prompt it pressed, so its content can be read after the press;
        // the listener gets the SKU id.
        assertEquals("Redeem your promotion?", text(pressLatest(OK), R.id.layout_prompt_content_tv));
        assertEquals("sku.promo", confirmed[0]);
    }

    @Test
    public void pickingACountrySetsTheAreaCodeOfTheInput() {
        EditInputView phone = new EditInputView(engine);
        Dialog picker = PromptDialog.create(engine).askCountryCode(phone);
        picker.show();
        ((LinearLayout) picker.findViewById(R.id.layout_prompt_country_list_ll)).getChildAt(0).performClick();
        assertEquals("+81", phone.getEtAreaCodeTv().getText().toString());
        assertEquals("JP", phone.getEtAreaCodeTv().getTag());
        assertFalse(picker.isShowing());
    }

    @Test
    public void feedbackIsSentWithTheUsersMailAndProblem() throws Exception {
        // The guest's id is kept to check the user_id that is sent.
        String uid = login(engine, null).getString("sdkUserID");
        PromptDialog form = PromptDialog.create(engine).showType(GAME_FEEDBACK);
        form.show();
        type(form, R.id.layout_prompt_feedback_mail_eiv, "player@example.com");
        // With a mail but no problem text, the send is refused and the form stays open; no request
        // goes out, as the later count of one shows.
        press(form, R.id.layout_prompt_feedback_send_tv);
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.layout_prompt_feedback_content_et)).setText("The shop does not open.");
        press(form, R.id.layout_prompt_feedback_send_tv);
        // The form closes once the server's reply is handled.
        assertTrue(await(() -> !form.isShowing()));
        assertEquals(1, SdkServer.calls("user.feedback").size());
        Map<String, String> sent = SdkServer.calls("user.feedback").get(0).params;
        // The three sent fields are joined with spaces so that one comparison checks them all.
        assertEquals(uid + " player@example.com The shop does not open.",
                sent.get("user_id") + " " + sent.get("email") + " " + sent.get("problem_content"));
    }
}
