package com.welnemex.sdk.core.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.google.signin.GoogleSignInHelper;
import com.welnemex.sdk.core.ui.widget.FloatBallView;

import org.botoco.sdk.SDKUnityContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

import server.Users;

import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.await;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.login;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.press;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.pressLatest;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.recorder;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.text;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TakeOverDialogTest {
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        engine = SdkTestSupport.launch().get();
    }

    private TakeOverDialog openCentre() {
        TakeOverDialog centre = TakeOverDialog.create(engine).showAndStart();
        centre.show();
        return centre;
    }

    @Test
    public void floatBallUserItemOpensTheAccountCentreOnTheAccount() {
        Users.User guest = login(Users.create(4, "guest_a"));
        assertTrue(FloatBallView.getInstance().createFloatView(engine));
        ShadowWindowManagerImpl windows = Shadow.extract(engine.getSystemService(Context.WINDOW_SERVICE));
        for (View root : windows.getViews()) {
            if (root.findViewById(R.id.view_floatball_menu_user_ll) != null) {
                root.findViewById(R.id.view_floatball_menu_user_ll).performClick();
            }
        }
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof TakeOverDialog && centre.isShowing());
        assertEquals("UID: " + guest.id, text(centre, R.id.layout_takeover_connect_uid_tv));
        assertEquals("Account type: Guest", text(centre, R.id.layout_takeover_connect_type_tv));
    }

    @Test
    public void bindingTheGuestSetsItsUidAndPasswordForTakeOver() throws Exception {
        Users.User guest = login(Users.create(4, "guest_b"));
        TakeOverDialog centre = openCentre();
        press(centre, R.id.layout_takeover_connect_bind_tv);
        press(centre, R.id.layout_takeover_prompt_code_tv);
        type(centre, R.id.layout_takeover_bind_pwd_eiv, "secret1");
        type(centre, R.id.layout_takeover_bind_pwd2_eiv, "secret2");
        press(centre, R.id.layout_takeover_bind_confirm_tv);
        type(centre, R.id.layout_takeover_bind_pwd2_eiv, "secret1");
        press(centre, R.id.layout_takeover_bind_confirm_tv);
        assertTrue(await(() -> centre.findViewById(R.id.layout_takeover_show_content_tv) != null));
        assertEquals(1, server.SdkServer.calls("takeover.bind").size());
        assertEquals("secret1", guest.password);
        assertEquals(guest.id, guest.account);
        assertEquals(guest.id, SdkUserInfo.getInstance().getBindUid());
        assertEquals(1, SdkUserInfo.getInstance().getUserType());
    }

    @Test
    public void importingByCodeSwitchesTheSdkUserToThatAccount() throws Exception {
        Users.User owner = Users.create(1, "");
        owner.account = owner.id;
        owner.password = "secret1";
        login(Users.create(4, "guest_c"));
        TakeOverDialog centre = openCentre();
        press(centre, R.id.layout_takeover_connect_import_tv);
        press(centre, R.id.layout_takeover_prompt_code_tv);
        type(centre, R.id.layout_takeover_import_uid_eiv, owner.id);
        type(centre, R.id.layout_takeover_import_pwd_eiv, "wrong12");
        press(centre, R.id.layout_takeover_import_confirm_tv);
        Dialog ask = pressLatest(R.id.layout_prompt_positive_tv);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() != ask));
        assertEquals(engine.getString(R.string.vsdk_prompt_invalid_credentials),
                text(ShadowDialog.getLatestDialog(), R.id.layout_prompt_content_tv));

        type(centre, R.id.layout_takeover_import_pwd_eiv, "secret1");
        press(centre, R.id.layout_takeover_import_confirm_tv);
        pressLatest(R.id.layout_prompt_positive_tv);
        assertTrue(await(() -> owner.id.equals(SdkUserInfo.getInstance().getUserId())));
        assertEquals(owner.token, SdkUserInfo.getInstance().getUserToken());
        assertEquals(1, SdkUserInfo.getInstance().getUserType());
        assertFalse(centre.isShowing());
    }

    @Test
    public void importingAtLoginGivesTheCallerTheImportedUser() throws Exception {
        Users.User owner = Users.create(1, "");
        owner.account = owner.id;
        owner.password = "secret1";
        List<String> got = new ArrayList<>();
        TakeOverDialog dialog = TakeOverDialog.create(engine).showWithCallback(recorder(got));
        dialog.show();
        press(dialog, R.id.layout_takeover_prompt_code_tv);
        type(dialog, R.id.layout_takeover_import_uid_eiv, owner.id);
        type(dialog, R.id.layout_takeover_import_pwd_eiv, "secret1");
        press(dialog, R.id.layout_takeover_import_confirm_tv);
        pressLatest(R.id.layout_prompt_positive_tv);
        assertTrue(await(() -> !got.isEmpty()));
        assertEquals("[success:" + owner.id + "]", got.toString());
    }

    @Test
    public void linkingGoogleMakesItsSignInLogInToTheAccount() throws Exception {
        Users.User guest = login(Users.create(4, "guest_d"));
        GoogleSignInHelper.getInstance().signOut(engine);
        TakeOverDialog centre = openCentre();
        press(centre, R.id.layout_takeover_connect_bind_tv);
        press(centre, R.id.layout_takeover_prompt_google_tv);
        Intent signIn = shadowOf(engine).getNextStartedActivityForResult().intent;
        shadowOf(engine).receiveResult(signIn, Activity.RESULT_OK,
                new Intent().putExtra("idToken", "google-token-d").putExtra("email", "d@example.com"));
        assertTrue(await(() -> guest.type == 3));
        assertEquals("google-token-d", guest.openId);
        assertTrue(await(() -> centre.findViewById(R.id.layout_takeover_show_content_tv) != null));
    }

    @Test
    public void unlinkingTheThirdPartyLeavesTheTakeOverCode() throws Exception {
        Users.User user = Users.create(3, "google-token-e");
        user.account = user.id;
        user.password = "secret1";
        login(user);
        TakeOverDialog centre = openCentre();
        press(centre, R.id.layout_takeover_connect_unlink_tv);
        pressLatest(R.id.layout_prompt_positive_tv);
        assertTrue(await(() -> SdkUserInfo.getInstance().getUserType() == 1));
        assertEquals(1, user.type);
        assertEquals("", user.openId);
        assertEquals(View.GONE, centre.findViewById(R.id.layout_takeover_connect_unlink_tv).getVisibility());
        assertNotNull(Users.byId(user.id));
    }
}
