/*
 * Robolectric tests of the UG coin screens. setUp starts a fresh SDK activity, waits until the
 * float ball settings turn the coin item on, logs in as a guest and keeps that guest's record from
 * the server package. The tests write that record's fields to shape the server's replies and read
 * them to check its effects. buy() takes the game's pay call through the payment chooser to the
 * coin buy page, and payWith(), openSetPassword() and sendAndEnterCode() walk the later steps. The
 * view helpers act by view id on the newest shown PurchaseDialog, so each test must reach its page
 * before using them. Outcomes are checked on the server record, on SdkUserInfo's cached values, on
 * the engine's callbacks and on toasts.
 */
package com.welnemex.sdk.core.control;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.garvetia.mmorpg.tw.mobile.SDK;
import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.PayChooseDialog;
import com.welnemex.sdk.core.ui.dialog.PurchaseDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;

import org.botoco.sdk.SDKUnityContext;
import org.botoco.sdk.model.PayParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import server.PayApi;
import server.SdkServer;
import server.UGCoinApi;
import server.Users;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.callbacks;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class UGCoinControlTest {
    /**
     * The activity launched in setUp; callbacks and string resources are read from it.
     */
    private SDKUnityContext engine;
    /**
     * The server's record of the logged-in guest; writing its balance, password or token changes
     * what the server answers afterwards.
     */
    private Users.User user;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        engine = SdkTestSupport.launch().get();
        // The float ball (its UG coin item) has the server's settings.
        assertTrue(await(() -> FloatBallInfo.getInstance().getUGCoinState() == 1));
        SdkTestSupport.loginAsGuest(engine);
        // Looked up by the id the SDK stored at login, so it is the same account the SDK's
        // requests act on.
        user = Users.byId(SdkUserInfo.getInstance().getUserId());
    }

    @After
    public void tearDown() {
        // Static teardown of the float ball control, run after every test whether it passed or
        // failed.
        FloatBallControl.onDestroy();
    }

    /**
     * Scans every dialog shown so far, in order, and keeps the last PurchaseDialog, so a loading
     * or chooser dialog opened later does not hide it; returns null if none was shown.
     */
    private static PurchaseDialog page() {
        Dialog last = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            last = d instanceof PurchaseDialog ? d : last;
        }
        return (PurchaseDialog) last;
    }

    /**
     * True only when a purchase dialog exists and is showing and the view is found and visible
     * along with all its ancestors; each page() call rescans the shown dialogs.
     */
    private static boolean shown(int id) {
        return page() != null && page().isShowing() && page().findViewById(id) != null && page().findViewById(id).isShown();
    }

    /**
     * Throws NullPointerException, rather than failing an assertion, if the page or the view is
     * missing.
     */
    private static void click(int id) {
        page().findViewById(id).performClick();
    }

    /** Waits until the loading view of the request just sent is gone: its reply was handled. */
    private static void awaitReply() throws Exception {
        // Must run straight after the click that sent the request, since it takes whichever dialog
        // was shown last as the loading view.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(await(() -> !loading.isShowing()));
    }

    private void assertToast(int res) {
        // Only the most recent toast is compared, against the resource's text from the engine's
        // resources.
        assertEquals(engine.getString(res), ShadowToast.getTextOfLatestToast());
    }

    /**
     * Fails with ClassCastException if the id does not belong to an EditInputView.
     */
    private static void type(int id, String text) {
        ((EditInputView) page().findViewById(id)).setInputText(text);
    }

    private static String text(int id) {
        return ((TextView) page().findViewById(id)).getText().toString();
    }

    /**
     * The server holds 500 coins and that second password; the game buys a product of 0.99 USD
     * (99 coins), the server opens UG coin for it and the player chooses it over the store.
     */
    private void buy(String twoPwd) throws Exception {
        user.ugcBalance = 500;
        user.twoPwd = twoPwd;
        PayApi.thirdPay = 1;
        PayParams params = new PayParams();
        params.setProductId("gem_99");
        params.setProductName("99 gems");
        params.setPrice(0.99);
        params.setRoleLevel("5");
        params.setOrderID("cp-1");
        engine.getSDK().pay(params);
        // Waits for the chooser and then picks its web option, which here leads to the coin buy
        // page rather than the store.
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof PayChooseDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.vsdk_pay_choose_web_tv).performClick();
        assertTrue(await(() -> shown(R.id.layout_ugcoin_bugpage_price_tv)));
        // The page shows the 0.99 price as 99 coins, followed by a space.
        assertEquals("99 UGC ", text(R.id.layout_ugcoin_bugpage_price_tv));
    }

    private void payWith(String twoPwd) throws Exception {
        // The first press only reveals the second-password input, as the next line checks; the
        // press after typing submits the payment.
        click(R.id.layout_ugcoin_buypage_confirm_tv);
        assertTrue(shown(R.id.layout_ugcoin_buypage_twopwd_eiv));
        type(R.id.layout_ugcoin_buypage_twopwd_eiv, twoPwd);
        click(R.id.layout_ugcoin_buypage_confirm_tv);
    }

    @Test
    public void floatBallOpensTheCoinCentreWithTheServersBalance() throws Exception {
        user.ugcBalance = 1234;
        SdkTestSupport.submitRole(engine, SDK.DATATYPE_ENTER_GAME, "r1", "Hero", "5");
        View ball = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(engine.getSystemService(Activity.WINDOW_SERVICE))).getViews()) {
            ball = v.findViewById(R.id.view_floatball_menu_ugcoin_ll) != null ? v : ball;
        }
        ball.findViewById(R.id.view_floatball_menu_ugcoin_ll).performClick();
        assertTrue(await(() -> shown(R.id.layout_ugcoin_usecenter_balance_num_tv)));
        assertEquals("UGC 1234", text(R.id.layout_ugcoin_usecenter_balance_num_tv));
        assertEquals(user.id, text(R.id.layout_ugcoin_usecenter_default_uid_tv));
    }

    @Test
    public void payWithCoinsEndsInOnPaySucAndTheBalanceFalls() throws Exception {
        buy("123456");
        payWith("123456");
        // Exactly one success callback arrives, and the balance falls by the price, 500 - 99 =
        // 401, both on the server and in the SDK's cached value.
        assertTrue(await(() -> callbacks(engine, "OnPaySuc").size() == 1));
        assertEquals(401, user.ugcBalance);
        assertEquals(401, SdkUserInfo.getInstance().getUGCoinBalance());
    }

    @Test
    public void aBalanceShortAtTheServerTurnsTheBuyPageToRecharge() throws Exception {
        buy("123456");
        user.ugcBalance = 50; // spent elsewhere while the page was open
        payWith("123456");
        // The server refuses because 50 is below the 99 coin price. The page then shows the
        // shortage and its confirm button becomes a top-up button, and nothing is charged or
        // reported as paid.
        assertTrue(await(() -> shown(R.id.layout_ugcoin_buypage_insufficient_balance_tv)));
        assertEquals("Top up", text(R.id.layout_ugcoin_buypage_confirm_tv));
        assertEquals(50, user.ugcBalance);
        assertTrue(callbacks(engine, "OnPaySuc").isEmpty());
    }

    @Test
    public void aMalformedOrWrongSecondPasswordPaysNothing() throws Exception {
        buy("123456");
        // A value containing a letter is refused on the device with a toast; only one consume call
        // is counted later, so this one never reached the server.
        payWith("12a");
        assertToast(R.string.vsdk_ugcoin_enter_valid_two_pwd);
        // A well-formed but wrong password does go to the server, which refuses it; the input is
        // then cleared and the 500 coins stay.
        type(R.id.layout_ugcoin_buypage_twopwd_eiv, "654321");
        click(R.id.layout_ugcoin_buypage_confirm_tv);
        awaitReply();
        assertEquals("", ((EditInputView) page().findViewById(R.id.layout_ugcoin_buypage_twopwd_eiv)).getInputText());
        assertEquals(1, SdkServer.calls("ugcoin.consume").size());
        assertEquals(500, user.ugcBalance);
        assertTrue(callbacks(engine, "OnPaySuc").isEmpty());
    }

    /** From the buy page without a second password to the set-password page, step 1. */
    private void openSetPassword() throws Exception {
        // An empty second password on the server means the account has none, so the two confirm
        // presses end on the mail step of the set-password page.
        buy("");
        click(R.id.layout_ugcoin_buypage_confirm_tv);
        click(R.id.layout_ugcoin_buypage_confirm_tv);
        assertTrue(shown(R.id.layout_ugcoin_setpwd_email_eiv));
    }

    private void sendAndEnterCode(String mail) throws Exception {
        type(R.id.layout_ugcoin_setpwd_email_eiv, mail);
        click(R.id.layout_ugcoin_setpwd_sendcode_tv);
        // Once the server has issued a code for this user and mail, the code is read from the
        // server and typed in; confirming moves to the password step.
        assertTrue(await(() -> UGCoinApi.mailCode(user.id, mail) != null));
        type(R.id.layout_ugcoin_setpwd_vercode_eiv, UGCoinApi.mailCode(user.id, mail));
        click(R.id.layout_ugcoin_setpwd_confirm_tv);
        assertTrue(await(() -> shown(R.id.layout_ugcoin_setpwd_pwd_eiv)));
    }

    @Test
    public void theSecondPasswordIsSetWithTheMailedCode() throws Exception {
        openSetPassword();
        sendAndEnterCode("player@example.com");
        type(R.id.layout_ugcoin_setpwd_pwd_eiv, "246810");
        type(R.id.layout_ugcoin_setpwd_pwd2_eiv, "246810");
        click(R.id.layout_ugcoin_setpwd_confirm_tv);
        // Success shows the state icon and sets the SDK's flag, and the server keeps both the new
        // password and the mail the code went to.
        assertTrue(await(() -> shown(R.id.layout_ugcoin_setpwd_state_iv) && SdkUserInfo.getInstance().getUGCoinIsSetTwoPwd()));
        assertEquals("246810", user.twoPwd);
        assertEquals("player@example.com", user.mail);
    }

    @Test
    public void setPasswordRefusesABadMailOrCodeAndBadPasswords() throws Exception {
        openSetPassword();
        // A mail with no domain suffix is refused on the device, so only the later valid mail
        // causes a sendMailCode call.
        type(R.id.layout_ugcoin_setpwd_email_eiv, "player@example");
        click(R.id.layout_ugcoin_setpwd_sendcode_tv);
        assertToast(R.string.vsdk_login_email_format_error);
        type(R.id.layout_ugcoin_setpwd_email_eiv, "other@example.com");
        click(R.id.layout_ugcoin_setpwd_sendcode_tv);
        assertTrue(await(() -> UGCoinApi.mailCode(user.id, "other@example.com") != null));
        // Prefixing x makes the code wrong; the server's refusal text appears as a toast and the
        // page stays on the mail step.
        type(R.id.layout_ugcoin_setpwd_vercode_eiv, "x" + UGCoinApi.mailCode(user.id, "other@example.com"));
        click(R.id.layout_ugcoin_setpwd_confirm_tv);
        awaitReply();
        assertFalse(shown(R.id.layout_ugcoin_setpwd_pwd_eiv));
        assertEquals("wrong verification code", ShadowToast.getTextOfLatestToast());

        type(R.id.layout_ugcoin_setpwd_vercode_eiv, UGCoinApi.mailCode(user.id, "other@example.com"));
        click(R.id.layout_ugcoin_setpwd_confirm_tv);
        assertTrue(await(() -> shown(R.id.layout_ugcoin_setpwd_pwd_eiv)));
        // Five digits are refused for format and two differing entries for mismatch, both before
        // any setTwoPwd call reaches the server.
        type(R.id.layout_ugcoin_setpwd_pwd_eiv, "24681");
        type(R.id.layout_ugcoin_setpwd_pwd2_eiv, "24681");
        click(R.id.layout_ugcoin_setpwd_confirm_tv);
        assertToast(R.string.vsdk_ugcoin_set_password_format_error);
        type(R.id.layout_ugcoin_setpwd_pwd_eiv, "246810");
        type(R.id.layout_ugcoin_setpwd_pwd2_eiv, "246811");
        click(R.id.layout_ugcoin_setpwd_confirm_tv);
        assertToast(R.string.vsdk_password_notmatch_content);
        assertTrue(SdkServer.calls("ugcoin.setTwoPwd").isEmpty());
        assertEquals(1, SdkServer.calls("ugcoin.sendMailCode").size());

        // The account signs in on another device, and the server refuses this session.
        user.token = "signed-in-elsewhere";
        // With the second entry matching 246810 again, the request passes the device checks. The
        // server then refuses it because the stored token no longer matches this session, and no
        // success state appears.
        type(R.id.layout_ugcoin_setpwd_pwd2_eiv, "246810");
        click(R.id.layout_ugcoin_setpwd_confirm_tv);
        awaitReply();
        assertEquals("not signed in", ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.layout_ugcoin_setpwd_state_iv));
    }
}
