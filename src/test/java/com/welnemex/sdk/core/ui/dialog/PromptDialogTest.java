package com.welnemex.sdk.core.ui.dialog;

import android.Manifest;
import android.app.Application;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.SdkServer;
import server.Users;

import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.await;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.login;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.press;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.recorder;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.text;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PromptDialogTest {
    private static final int OK = R.id.layout_prompt_positive_tv;
    private static final int CANCEL = R.id.layout_prompt_negative_tv;
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        engine = SdkTestSupport.launch().get();
    }

    /**
     * Opens the tag with a recording callback and presses the button: what the callback got,
     * whether an activity was started and whether the prompt is still open.
     */
    private String answer(String tag, int button) {
        List<String> got = new ArrayList<>();
        PromptDialog dialog = PromptDialog.create(engine).showWithCallback(tag, recorder(got));
        dialog.show();
        shadowOf(engine).clearNextStartedActivities();
        AccountTestSupport.press(dialog, button);
        Intent started = shadowOf(engine).getNextStartedActivity();
        return got + (started == null ? "" : " " + started.getAction()) + (dialog.isShowing() ? " open" : " closed");
    }

    @Test
    public void eachPromptButtonCallsWhatItsTagMeans() {
        assertEquals("[success:agreeAppUserTerms] closed", answer(PromptDialog.DialogTags.PROMPT_APP_USER_TERMS, OK));
        assertEquals("[error:-1006] closed", answer(PromptDialog.DialogTags.PROMPT_APP_USER_TERMS, CANCEL));
        assertEquals("[success:removeUserinfo] closed", answer(PromptDialog.DialogTags.ASK_REMOVE_USERINFO, OK));
        assertEquals("[cancel] closed", answer(PromptDialog.DialogTags.ASK_REMOVE_USERINFO, CANCEL));
        assertEquals("[success:] closed", answer(PromptDialog.DialogTags.ASK_AUTHORIZE_FLOAT_BALL_PERMISSION, OK));
        assertEquals("[success:true] closed", answer(PromptDialog.DialogTags.CLEAR_APP_GUEST_INFO, OK));
        assertEquals("[cancel] closed", answer(PromptDialog.DialogTags.CLEAR_APP_GUEST_INFO, CANCEL));
        assertEquals("[] android.intent.action.VIEW open", answer(PromptDialog.DialogTags.APP_FORCE_UPDATE, OK));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(CANCEL).getVisibility());
        assertEquals("[cancel] closed", answer(PromptDialog.DialogTags.APP_NON_FORCE_UPDATE, CANCEL));
        assertEquals("[cancel] closed", answer(PromptDialog.DialogTags.APP_NON_FORCE_UPDATE_PAY_TIP, CANCEL));
        assertEquals("[] android.intent.action.VIEW closed", answer(PromptDialog.DialogTags.GOOGLE_PLAY_PRAISE, OK));
        assertEquals("[] android.settings.APPLICATION_DETAILS_SETTINGS closed",
                answer(PromptDialog.DialogTags.JUMP_APP_SETTINGS_PAGE, OK));
        assertEquals("[] closed", answer(PromptDialog.DialogTags.ALREADY_BINDING_ACCOUNT, OK));
        assertEquals(View.GONE, ShadowDialog.getLatestDialog().findViewById(CANCEL).getVisibility());
    }

    @Test
    public void forgotPasswordOnInvalidCredentialsOpensThePasswordRecovery() {
        answer(PromptDialog.DialogTags.INVALID_USERNAME_OR_PASSWORD, CANCEL);
        assertTrue(ShadowDialog.getLatestDialog() instanceof TakeOverDialog);
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.layout_takeover_retrieve_uid_eiv) != null);
    }

    @Test
    public void externalLinkOpensTheLinkAskedAbout() {
        PromptDialog.create(engine).askExternalLinkJump("https://example.com/news").show();
        AccountTestSupport.pressLatest(OK);
        assertEquals("https://example.com/news", shadowOf(engine).getNextStartedActivity().getDataString());
    }

    @Test
    public void allowingARequestedPermissionReachesTheRequestersCallback() {
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        List<String> got = new ArrayList<>();
        PromptDialog.create(engine).requestPermissions(10001, new String[]{Manifest.permission.CAMERA}, "tip", false, recorder(got)).show();
        AccountTestSupport.pressLatest(OK);
        assertEquals("[success:]", got.toString());
    }

    @Test
    public void redeemPromoConfirmsTheSkuToItsListener() {
        final String[] confirmed = new String[1];
        PromptDialog.create(engine).askRedeemPromo("sku.promo", new PromptDialog.ButtonListener() {
            @Override
            public void onPositive(String skuId) {
                confirmed[0] = skuId;
            }
        }).show();
        assertEquals(engine.getString(R.string.vsdk_prompt_redeem_promo_unnamed),
                text(ShadowDialog.getLatestDialog(), R.id.layout_prompt_content_tv));
        AccountTestSupport.pressLatest(OK);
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
        Users.User user = login(Users.create(4, "guest_f"));
        PromptDialog form = PromptDialog.create(engine).showType(PromptDialog.DialogTags.GAME_FEEDBACK);
        form.show();
        type(form, R.id.layout_prompt_feedback_mail_eiv, "player@example.com");
        press(form, R.id.layout_prompt_feedback_send_tv);
        assertTrue(form.isShowing());
        ((EditText) form.findViewById(R.id.layout_prompt_feedback_content_et)).setText("The shop does not open.");
        press(form, R.id.layout_prompt_feedback_send_tv);
        assertTrue(await(() -> !form.isShowing()));
        List<SdkServer.Call> sent = SdkServer.calls("user.feedback");
        assertEquals(1, sent.size());
        Map<String, String> params = sent.get(0).params;
        assertEquals(user.id + " player@example.com The shop does not open.",
                params.get("user_id") + " " + params.get("email") + " " + params.get("problem_content"));
        assertNull(shadowOf(engine).getNextStartedActivity());
    }
}
