/*
 * Robolectric tests of the SDK login: guest, Google, web, Naver and saved-account logins,
 * reopening the login dialog, and choosing which ways are offered. Before each test, setUp starts
 * a fresh process, launches the engine and waits until the login types are loaded. dialog() and
 * tap() then work on whichever login dialog is showing last, pressing a way button found by its
 * tag. Outcomes are checked three ways: in the server's Users store, in SdkUserInfo and the saved
 * account list, and in the OnLoginSuc callbacks sent to the engine. The last test calls
 * LoginControl.getOpenWays directly on hand-built login-type responses.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.nhn.android.naverlogin.OAuthLogin;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.entity.ConfigInfoEntity;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import org.botoco.sdk.SDKUnityContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import server.GameApi;
import server.Users;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginControlTest {
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        engine = SdkTestSupport.launch().get();
        // Tests open the login dialog and tap buttons tagged by login way, so the login types must
        // be present first.
        assertTrue(await(() -> LoginControl.getLoginTypes().existLoginTypeJson()));
    }

    /** The login dialog that shows now, or null. */
    private static Dialog dialog() {
        // Looks only at the latest dialog. A LoginDialog hidden behind a newer dialog counts as
        // absent and gives null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof LoginDialog && dialog.isShowing() ? dialog : null;
    }

    private static void tap(String way) {
        // The button's tag must equal the way string, for example LoginControl.GOOGLE or WEB plus
        // "facebook". With no login dialog showing, dialog() is null and this throws.
        dialog().findViewById(R.id.dialog_login_ways_ll).findViewWithTag(way).performClick();
    }

    private JSONObject loginAsGuest() throws Exception {
        return SdkTestSupport.loginAsGuest(engine);
    }

    @Test
    public void tappingGuestLogsInAsTheServersGuestUser() throws Exception {
        engine.getSDK().login();
        // Four way buttons, matching the four ways the default server config yields in the last
        // test: guest, google, naver and web_facebook.
        assertEquals(4, ((ViewGroup) dialog().findViewById(R.id.dialog_login_ways_ll)).getChildCount());
        JSONObject login = loginAsGuest();

        // Reads the server's user stored under type 4 for this app's guest open id. Its id and
        // token must match what the SDK reports and keeps.
        Users.User user = Users.byOpenId(4, GuestUidControl.getAppOpenId(engine));
        assertTrue(login.getBoolean("isSuc"));
        assertEquals(user.id, login.getString("sdkUserID"));
        assertEquals(user.token, SdkUserInfo.getInstance().getUserToken());
        // The saved account list must hold exactly this user's open id.
        assertEquals(List.of(user.openId), AccountInfoControl.getAccountList(engine));
        assertNull(dialog());
    }

    @Test
    public void aRefusedGoogleLoginIsAnErrorWithTheServersMessage() throws Exception {
        String[] message = new String[1];
        // Starts the login through UnlockGame with its own callback instead of the game SDK;
        // message records which branch ran.
        UnlockGame.getInstance().login(engine, new UnlockGame.Callback<String>() {
            public void onSuccess(String userId) {
                message[0] = "success";
            }

            public void onCancel() {
                message[0] = "cancel";
            }

            public void onError(ErrorInfo errorInfo) {
                message[0] = errorInfo.getMsg();
            }
        });
        tap(LoginControl.GOOGLE);
        Intent signIn = shadowOf(engine).getNextStartedActivityForResult().intent;
        // The sign-in returns OK but with an empty idToken. The expected result is an error
        // carrying the server's message, no user created and the dialog closed.
        shadowOf(engine).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra("idToken", ""));

        assertTrue(await(() -> message[0] != null));
        assertEquals("No google credential was given", message[0]);
        assertTrue(Users.all().isEmpty());
        assertNull(dialog());
    }

    @Test
    public void backingOutOfGoogleLeavesTheLoginOpenForAnotherWay() throws Exception {
        engine.getSDK().login();
        tap(LoginControl.GOOGLE);
        Intent signIn = shadowOf(engine).getNextStartedActivityForResult().intent;
        // A cancelled Google sign-in must leave the dialog open, and the guest login afterwards
        // must produce exactly one success callback.
        shadowOf(engine).receiveResult(signIn, Activity.RESULT_CANCELED, null);
        assertNotNull(dialog());
        tap(LoginControl.GUEST);
        assertTrue(await(() -> !callbacks(engine, "OnLoginSuc").isEmpty()));
        assertEquals(1, callbacks(engine, "OnLoginSuc").size());
    }

    @Test
    public void aWebLoginLogsInWithTheTokenItsPageEndsOn() throws Exception {
        engine.getSDK().login();
        tap(LoginControl.WEB + "facebook");
        // The web login's dialog holds its WebView as the first child of the content view.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("method=user.webLogin&"));
        // Redirecting the page to a URL with access_token=fb-7 must log in the server user stored
        // under type 2 with open id fb-7.
        shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://127.0.0.1/done?access_token=fb-7");

        assertTrue(await(() -> !callbacks(engine, "OnLoginSuc").isEmpty()));
        assertTrue(callbacks(engine, "OnLoginSuc").get(0).contains("\"sdkUserID\":\"" + Users.byOpenId(2, "fb-7").id + "\""));
    }

    @Test
    public void theNaverWayLogsInWithTheTokenNaverGives() throws Exception {
        engine.getSDK().login();
        tap(LoginControl.NAVER);
        // Finishes the Naver OAuth with access token nv-7. The SDK must log in the user stored
        // under type 9 with that open id and keep its id in SdkUserInfo.
        OAuthLogin.getInstance().standInComplete("nv-7", "nv-refresh-7");

        assertTrue(await(() -> !callbacks(engine, "OnLoginSuc").isEmpty()));
        String uid = Users.byOpenId(9, "nv-7").id;
        assertTrue(callbacks(engine, "OnLoginSuc").get(0).contains("\"sdkUserID\":\"" + uid + "\""));
        assertEquals(uid, SdkUserInfo.getInstance().getUserId());
    }

    @Test
    public void loginOpensAgainAfterClosingOrSwitchLoginOnly() throws Exception {
        engine.getSDK().login();
        dialog().findViewById(R.id.dialog_login_close_tv).performClick();
        assertNull(dialog());
        loginAsGuest();

        engine.getSDK().login();
        assertNull(dialog());
        engine.getSDK().switchLogin();
        engine.getSDK().login();
        assertNotNull(dialog());
    }

    @Test
    public void aSavedAccountLogsInAgainAndIsRemovedAfterThePrompt() throws Exception {
        String sdkUserId = loginAsGuest().getString("sdkUserID");
        engine.getSDK().switchLogin();
        engine.getSDK().login();
        ListView accounts = dialog().findViewById(R.id.dialog_login_accounts_lv);
        // Tapping the first saved account logs in again, so a second OnLoginSuc must arrive
        // carrying the first login's sdkUserID.
        accounts.performItemClick(null, 0, 0);
        assertTrue(await(() -> callbacks(engine, "OnLoginSuc").size() == 2));
        assertTrue(callbacks(engine, "OnLoginSuc").get(1).contains("\"sdkUserID\":\"" + sdkUserId + "\""));

        engine.getSDK().switchLogin();
        engine.getSDK().login();
        accounts = dialog().findViewById(R.id.dialog_login_accounts_lv);
        // Builds row 0 through the adapter and presses its delete icon. Confirming the prompt that
        // follows must empty the saved account list.
        accounts.getAdapter().getView(0, null, accounts).findViewById(R.id.view_accountdrop_del_iv).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_prompt_positive_tv).performClick();
        assertTrue(AccountInfoControl.getAccountList(engine).isEmpty());
    }

    private static List<String> ways(String data) {
        // Wraps the given data in the response shape with state 1 that LoginTypeResponse parses.
        return LoginControl.getOpenWays(new ConfigInfoEntity.LoginTypeResponse("{\"state\":1,\"data\":" + data + "}"));
    }

    @Test
    public void theLoginOffersTheOpenWaysThatCanBeCarriedOut() {
        // List equality checks order as well as content. The first case uses the server's default
        // login types.
        assertEquals(List.of("guest", "google", "naver", "web_facebook"), ways(GameApi.loginTypes.toString()));
        // No native Facebook or WeChat login here, no WeChat user type, and a native way hides its web twin.
        assertEquals(List.of("naver", "web_google", "web_amazon"), ways("{\"login_type_data\":{\"naver\":1,"
                + "\"facebook\":1,\"wechat\":1},\"login_web_data\":{\"google\":1,\"naver\":1,\"amazon\":1,\"wechat\":1}}"));
        // Without login_type_data the native ways show.
        assertEquals(List.of("guest", "google", "naver"), ways("{}"));
    }
}
