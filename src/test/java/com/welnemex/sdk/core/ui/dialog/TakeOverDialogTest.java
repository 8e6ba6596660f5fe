/*
 * Robolectric tests of the account centre and its take-over flows, each starting from a fresh SDK
 * activity. They cover opening the centre from the float ball, binding a guest with a take-over
 * password and importing it by UID from the login of a fresh app, and resetting a forgotten
 * password by mail before importing. They also cover linking Google and unlinking it. The dialog
 * changes pages in place, so the tests press buttons of the same dialog object and wait for a view
 * of the next page to exist. Results are checked in the server's user records, in SdkUserInfo and
 * in the engine's OnLoginSuc callbacks.
 */
package com.welnemex.sdk.core.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.garvetia.mmorpg.tw.mobile.SDK;
import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.GuestUidControl;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;

import org.botoco.sdk.SDKUnityContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.SdkServer;
import server.Users;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.welnemex.sdk.core.ui.dialog.AccountTestSupport.*;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class TakeOverDialogTest {
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        engine = SdkTestSupport.launch().get();
    }

    private TakeOverDialog openCentre() {
        // create and showAndStart only prepare the centre; show() opens it.
        TakeOverDialog centre = TakeOverDialog.create(engine).showAndStart();
        centre.show();
        return centre;
    }

    @Test
    public void floatBallUserItemOpensTheAccountCentreOnTheAccount() throws Exception {
        // Waits for the float ball settings to load before logging in and entering the game.
        assertTrue(await(() -> FloatBallInfo.getInstance().getFloatBallShowState() >= 0));
        String uid = login(engine, null).getString("sdkUserID");
        SdkTestSupport.submitRole(engine, SDK.DATATYPE_ENTER_GAME, "r1", "Hero", "5");
        ShadowWindowManagerImpl windows = Shadow.extract(engine.getSystemService(Context.WINDOW_SERVICE));
        // Scans every window for a visible ball; if none is found, nothing is clicked and the
        // dialog check below fails.
        for (View root : windows.getViews()) {
            View ball = root.findViewById(R.id.view_floatball_logo_ib);
            if (ball != null && ball.isShown()) {
                long t = SystemClock.uptimeMillis();
                // A down and an up at the same point, 50 ms apart, make a tap, which opens the
                // ball's menu with the user item.
                ball.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
                ball.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
                assertTrue(root.findViewById(R.id.view_floatball_menu_user_ll).isShown());
                root.findViewById(R.id.view_floatball_menu_user_ll).performClick();
            }
        }
        Dialog centre = ShadowDialog.getLatestDialog();
        assertTrue(centre instanceof TakeOverDialog && centre.isShowing());
        // The centre opens on the account page, which shows the logged-in guest's UID.
        assertEquals("UID: " + uid, text(centre, R.id.layout_takeover_connect_uid_tv));
    }

    @Test
    public void aBoundGuestIsImportedByItsUidAndPasswordOnAFreshLogin() throws Exception {
        String uid = login(engine, null).getString("sdkUserID");
        TakeOverDialog centre = openCentre();
        press(centre, R.id.layout_takeover_connect_bind_tv);
        press(centre, R.id.layout_takeover_prompt_code_tv);
        // The differing entries are refused without a request, so exactly one takeover.bind call
        // is counted once they match.
        type(centre, R.id.layout_takeover_bind_pwd_eiv, "secret1");
        type(centre, R.id.layout_takeover_bind_pwd2_eiv, "secret2");
        press(centre, R.id.layout_takeover_bind_confirm_tv);
        type(centre, R.id.layout_takeover_bind_pwd2_eiv, "secret1");
        press(centre, R.id.layout_takeover_bind_confirm_tv);
        // The show-content view appears once the bind reply moves the centre to its next page.
        assertTrue(await(() -> centre.findViewById(R.id.layout_takeover_show_content_tv) != null));
        assertEquals(1, SdkServer.calls("takeover.bind").size());
        assertEquals("secret1", Users.byId(uid).password);
        // The server stores the password, and the SDK records the UID as bound.
        assertEquals(uid, SdkUserInfo.getInstance().getBindUid());

        // A fresh app: no guest, no user; the login's take-over, first with a wrong password.
        GuestUidControl.clearAppOpenId(engine, true);
        // With the guest id and the user info cleared, the next login acts as on a new install.
        SdkUserInfo.getInstance().clearUserInfo();
        engine.getSDK().switchLogin();
        engine.getSDK().login();
        pressLatest(R.id.dialog_login_takeover_tv);
        Dialog takeOver = pressLatest(R.id.layout_takeover_prompt_code_tv);
        type(takeOver, R.id.layout_takeover_import_uid_eiv, uid);
        type(takeOver, R.id.layout_takeover_import_pwd_eiv, "secret2");
        // Confirm opens a prompt whose OK sends the import. A refused import opens a second prompt
        // with the invalid-credentials text, told apart from the first by identity.
        press(takeOver, R.id.layout_takeover_import_confirm_tv);
        Dialog ask = pressLatest(R.id.layout_prompt_positive_tv);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog() != ask));
        assertEquals(engine.getString(R.string.vsdk_prompt_invalid_credentials),
                text(ShadowDialog.getLatestDialog(), R.id.layout_prompt_content_tv));
        // The same take-over dialog is still open, so the right password is typed there and
        // confirmed again.
        type(takeOver, R.id.layout_takeover_import_pwd_eiv, "secret1");
        press(takeOver, R.id.layout_takeover_import_confirm_tv);
        pressLatest(R.id.layout_prompt_positive_tv);
        // The second OnLoginSuc, after the guest's first, carries the imported UID, and the SDK
        // holds the server's token for that account.
        assertTrue(await(() -> SdkTestSupport.callbacks(engine, "OnLoginSuc").size() == 2));
        assertEquals(uid, new JSONObject(SdkTestSupport.callbacks(engine, "OnLoginSuc").get(1)).getString("sdkUserID"));
        assertEquals(Users.byId(uid).token, SdkUserInfo.getInstance().getUserToken());
    }

    @Test
    public void aPasswordResetFromTheLoginsTakeOverStillLogsIn() throws Exception {
        // A server account whose account name is its UID, with a password and a mail, and no
        // device login before the take-over.
        Users.User user = Users.create(1, "");
        user.account = user.id;
        user.password = "secret1";
        user.mail = "p@example.com";
        engine.getSDK().login();
        pressLatest(R.id.dialog_login_takeover_tv);
        Dialog takeOver = pressLatest(R.id.layout_takeover_prompt_code_tv);
        type(takeOver, R.id.layout_takeover_import_uid_eiv, user.id);
        type(takeOver, R.id.layout_takeover_import_pwd_eiv, "forgot");
        press(takeOver, R.id.layout_takeover_import_confirm_tv);
        Dialog ask = pressLatest(R.id.layout_prompt_positive_tv);
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof PromptDialog && ShadowDialog.getLatestDialog() != ask));
        // The negative button of the refusal prompt leads to the reset page.
        pressLatest(R.id.layout_prompt_negative_tv);
        Dialog reset = ShadowDialog.getLatestDialog();
        type(reset, R.id.layout_takeover_retrieve_uid_eiv, user.id);
        type(reset, R.id.layout_takeover_retrieve_mail_eiv, "p@example.com");
        type(reset, R.id.layout_takeover_retrieve_pwd_eiv, "secret2");
        type(reset, R.id.layout_takeover_retrieve_pwd2_eiv, "secret2");
        press(reset, R.id.layout_takeover_retrieve_confirm_tv);
        // After the reset, the same dialog shows the import password field again, and the UID is
        // not typed a second time.
        assertTrue(await(() -> reset.findViewById(R.id.layout_takeover_import_pwd_eiv) != null));
        type(reset, R.id.layout_takeover_import_pwd_eiv, "secret2");
        press(reset, R.id.layout_takeover_import_confirm_tv);
        pressLatest(R.id.layout_prompt_positive_tv);
        // One login with the reset account follows, and the id read back through
        // FirebaseCrashlytics is that account's.
        assertTrue(await(() -> SdkTestSupport.callbacks(engine, "OnLoginSuc").size() == 1));
        assertEquals(user.id, new JSONObject(SdkTestSupport.callbacks(engine, "OnLoginSuc").get(0)).getString("sdkUserID"));
        assertEquals(user.id, FirebaseCrashlytics.standInUserId());
    }

    @Test
    public void linkingGoogleMakesItsSignInLogInToTheAccount() throws Exception {
        String uid = login(engine, null).getString("sdkUserID");
        TakeOverDialog centre = openCentre();
        press(centre, R.id.layout_takeover_connect_bind_tv);
        press(centre, R.id.layout_takeover_prompt_google_tv);
        // The Google result links the token to the guest account on the server, so the record
        // found by type 3 and that token is the guest's.
        googleSignsIn(engine, "google-token-d");
        assertTrue(await(() -> centre.findViewById(R.id.layout_takeover_show_content_tv) != null));
        assertEquals(Users.byOpenId(3, "google-token-d"), Users.byId(uid));
        // The SDK's user type becomes 3.
        assertEquals(3, SdkUserInfo.getInstance().getUserType());
    }

    @Test
    public void unlinkingTheThirdPartyLeavesTheTakeOverCode() throws Exception {
        // A type 3 account with a take-over account and password, logged into through Google.
        Users.User user = Users.create(3, "google-token-e");
        user.account = user.id;
        user.password = "secret1";
        login(engine, "google-token-e");
        TakeOverDialog centre = openCentre();
        press(centre, R.id.layout_takeover_connect_unlink_tv);
        // Confirming the unlink prompt sends the request: the SDK's type goes back to 1, the
        // server's openId is emptied and the unlink button is hidden.
        pressLatest(R.id.layout_prompt_positive_tv);
        assertTrue(await(() -> SdkUserInfo.getInstance().getUserType() == 1));
        assertEquals("", user.openId);
        assertEquals(View.GONE, centre.findViewById(R.id.layout_takeover_connect_unlink_tv).getVisibility());
    }
}
