/*
 * Drives one scripted play session of GameActivity under Robolectric. It starts the SDK server,
 * registers six store products and builds the Activity, then alternates engine calls on
 * game.getSDK() with presses and typing on the SDK's dialogs and float ball. Every wait goes
 * through step, which runs the main looper until a condition holds on SDK state, recorded server
 * calls or engine callbacks, and fails after ten seconds. All helpers share the field game, so
 * reassigning it for the fresh-install part points count and the callback checks at the new
 * Activity. The steps depend on their order: login comes before role reports, and binding comes
 * before the final take-over login.
 */
package example;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.billingclient.api.BillingStandIn;
import com.garvetia.mmorpg.tw.mobile.SDK;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;
import com.welnemex.sdk.core.ui.dialog.PayChooseDialog;
import com.welnemex.sdk.core.ui.dialog.PurchaseDialog;
import com.welnemex.sdk.core.ui.widget.EditInputView;

import org.botoco.sdk.model.PayParams;
import org.botoco.sdk.model.UserExtraData;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.function.BooleanSupplier;

import server.PayApi;
import server.SdkServer;
import server.UGCoinApi;
import server.Users;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the game under Robolectric against the SDK server stand-in: the engine's calls in the order a
 * game makes them, and the player's presses at the SDK's screens. Each callback the SDK sends to the
 * engine is printed as "[engine] name data".
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {
    /**
     * Store SKUs registered before the Activity starts; the number before "usd" sets each
     * product's listed price.
     */
    private static final String[] PRODUCTS = {"tw.lod2.1usd.zs", "tw.lod2.5usd.zs", "tw.lod2.10usd.zs",
            "tw.lod2.20usd.zs", "tw.lod2.50usd.zs", "tw.lod2.100usd.zs"};
    /**
     * The Activity under test; it is reassigned for the fresh-install login, after which count and
     * getCallbacks read only the new Activity's callbacks.
     */
    private GameActivity game;

    @Test
    public void play() throws Exception {
        // Started before the Activity is built, because GameActivity.onCreate calls init on the
        // SDK and the start-up requests go out from there.
        SdkServer.start();
        for (String sku : PRODUCTS) {
            // Pulls out the digits before "usd": "tw.lod2.20usd.zs" gives 20, which is registered
            // as "US$19.99" because one cent is taken off.
            int usd = Integer.parseInt(sku.replaceAll(".*\\.(\\d+)usd.*", "$1"));
            BillingStandIn.addProduct(sku, "inapp", String.format("US$%.2f", usd - 0.01), sku);
        }
        // setup runs the lifecycle through resume, so GameActivity.onCreate has already called
        // getSDK().init() when get returns.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        game = controller.get();
        // Waits until the start-up replies have set a float-ball show state and filled GamInfo.
        step("start-up", () -> FloatBallInfo.getInstance().getFloatBallShowState() >= 0 && !GamInfo.getInstance().isEmpty());
        // Prints the method names the server has received so far, separated by spaces.
        System.out.println("[server] received: " + methods());

        // The SDK asks for its permission group first: this device grants it.
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.INTERNET);
        game.getSDK().login();
        step("login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // Finds the guest way by its tag, LoginControl.GUEST, inside the dialog's row of login
        // ways.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_ways_ll).findViewWithTag(LoginControl.GUEST));
        // A count of 1 for each callback shows that the login and the local-price callback each
        // arrived exactly once.
        step("login and prices", () -> count("OnLoginSuc") == 1 && count("OnLocalMoney") == 1);
        game.getSDK().login();
        step("a second login() without switchLogin refreshes the prices only", () -> count("OnLocalMoney") == 2);

        // Six reports share server 7 and role r1; only the level changes, 1 before entering the
        // game, 65 at enter-game and 70 afterwards.
        report(SDK.DATATYPE_SELECT_SERVER, "1");
        report(SDK.DATATYPE_CREATE_ROLE, "1");
        report(SDK.DATATYPE_ENTER_GAME, "65");
        step("enter game: the float ball shows", FloatBallControl::isShowFloatBall);
        report(SDK.DATATYPE_LEVEL_UP, "70");
        report(SDK.DATATYPE_DAILY_TASK, "70");
        report(SDK.DATATYPE_JOIN_GUILD_, "70");
        // Waits for seven log.role calls in all after the six reports above.
        step("role reports", () -> SdkServer.calls("log.role").size() == 7);
        System.out.println("[server] role reports: " + events());

        PayParams pay = new PayParams();
        pay.setProductId("tw.lod2.1usd.zs");
        pay.setProductName("60 diamonds");
        pay.setProductDesc("A bag of 60 diamonds");
        pay.setDiamonds("60");
        // 0.99 matches the price registered for the 1 USD product above (1 - 0.01).
        pay.setPrice(0.99);
        pay.setServerId("7");
        pay.setServerName("Dawn");
        pay.setRoleId("r1");
        pay.setRoleName("Hero");
        pay.setRoleLevel("70");
        pay.setOrderID("game-order-1");
        System.out.println("[player] cancels in the Play store");
        game.getSDK().pay(pay);
        // The wait ends once the server has one submitted order, whatever the store then answers.
        step("pay cancelled", () -> SdkServer.calls("pay.submitOrder").size() == 1);
        // Prints each order the server holds, with its SKU, role, goods, game order id and its
        // paid and delivered state.
        for (PayApi.Order order : PayApi.orders()) {
            System.out.println("[server] order " + order.id + " " + order.params.get("third_goods_id") + " for "
                    + order.params.get("role_name") + "/" + order.params.get("goods_name") + " ("
                    + order.params.get("cp_trade_sn") + "): paid " + order.paid + ", delivered " + order.delivered);
        }

        game.getSDK().FBShare();
        // getNextStartedActivity removes the intent it returns, so each print reads the activity
        // started by the call just before it.
        System.out.println("[game] FBShare opened " + shadowOf(game).getNextStartedActivity().getDataString());
        game.getSDK().Invite("7", "r1", "Hero", "70", "gift");
        System.out.println("[game] Invite opened " + shadowOf(game).getNextStartedActivity().getDataString());
        game.getSDK().giveALike();
        // Kept in gam so the later presses and checks still address this dialog after other
        // dialogs are created.
        Dialog gam = ShadowDialog.getLatestDialog();
        // row gives the first event in the list; its action button is pressed once here for the
        // like and again below to claim the reward.
        press(row(gam).findViewById(R.id.layout_gam_event_action_tv));
        System.out.println("[game] the like opened " + shadowOf(game).getNextStartedActivity().getDataString());
        // The action text changing to "Claim" shows the like was counted.
        step("the like counted", () -> "Claim".equals(text(row(gam), R.id.layout_gam_event_action_tv)));
        press(row(gam).findViewById(R.id.layout_gam_event_action_tv));
        step("reward", () -> !text(gam.getWindow().getDecorView(), R.id.layout_gam_message_tv).isEmpty());
        System.out.println("[game] GAM window says: " + text(gam.getWindow().getDecorView(), R.id.layout_gam_message_tv));
        gam.dismiss();
        game.getSDK().goToShop();
        // Runs the tasks waiting on the main looper before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("[game] goToShop opened " + shadowOf(game).getNextStartedActivity().getDataString());
        game.getSDK().SDKBaseVIPAccess();
        // The VIP page is a dialog whose content view has a WebView as its first child; that
        // WebView's last loaded URL is what the call opened.
        WebView web = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        System.out.println("[game] SDKBaseVIPAccess opened " + shadowOf(web).getLastLoadedUrl());
        ShadowDialog.getLatestDialog().dismiss();

        // Found once and reused; tapBall opens the ball's menu before each menu item is pressed.
        View ball = floatBall();
        // The account centre from the float ball's user item: the player binds the guest for take-over.
        tapBall(ball);
        press(ball.findViewById(R.id.view_floatball_menu_user_ll));
        Dialog centre = ShadowDialog.getLatestDialog();
        View page = centre.getWindow().getDecorView();
        System.out.println("[game] account centre: " + text(page, R.id.layout_takeover_connect_uid_tv) + ", "
                + text(page, R.id.layout_takeover_connect_type_tv));
        press(centre.findViewById(R.id.layout_takeover_connect_bind_tv));
        press(centre.findViewById(R.id.layout_takeover_prompt_code_tv));
        ((EditInputView) centre.findViewById(R.id.layout_takeover_bind_pwd_eiv)).setInputText("secret1");
        ((EditInputView) centre.findViewById(R.id.layout_takeover_bind_pwd2_eiv)).setInputText("secret1");
        System.out.println("[player] types the take-over password secret1 twice");
        press(centre.findViewById(R.id.layout_takeover_bind_confirm_tv));
        // Waits for the bound page's content view to appear in the account centre.
        step("take-over bound", () -> centre.findViewById(R.id.layout_takeover_show_content_tv) != null);
        System.out.println("[game] account centre says: " + text(page, R.id.layout_takeover_show_content_tv));
        // Kept for the take-over login at the end, where it is typed in as the code.
        String uid = SdkUserInfo.getInstance().getUserId();
        centre.dismiss();

        // UG coin: the server holds 500 coins for the player; the coin centre from the float ball's UG coin item.
        Users.User player = Users.byId(uid);
        // Set directly on the server's user record so the coin centre shows a balance of 500.
        player.ugcBalance = 500;
        tapBall(ball);
        press(ball.findViewById(R.id.view_floatball_menu_ugcoin_ll));
        // coinPage is null until a PurchaseDialog is showing, so the null check comes first; the
        // balance view then shows the centre has been drawn.
        step("coin centre", () -> coinPage() != null && coinPage().findViewById(R.id.layout_ugcoin_usecenter_balance_num_tv) != null);
        View coinCentre = coinPage().getWindow().getDecorView();
        System.out.println("[game] coin centre: uid " + text(coinCentre, R.id.layout_ugcoin_usecenter_default_uid_tv)
                + ", balance " + text(coinCentre, R.id.layout_ugcoin_usecenter_balance_num_tv));
        press(coinPage().findViewById(R.id.layout_ugcoin_usecenter_close_iv));
        // A product the server opens UG coin for: the player chooses it, sets the second password with the
        // code the server mails, and pays with it.
        PayApi.thirdPay = 1;
        // A new game order id keeps this order apart from the cancelled one.
        pay.setOrderID("game-order-2");
        game.getSDK().pay(pay);
        step("pay choice", () -> ShadowDialog.getLatestDialog() instanceof PayChooseDialog);
        press(ShadowDialog.getLatestDialog().findViewById(R.id.vsdk_pay_choose_web_tv));
        step("UG coin buy page", () -> coinPage() != null && coinPage().findViewById(R.id.layout_ugcoin_bugpage_price_tv) != null);
        Dialog buy = coinPage();
        System.out.println("[game] buy page: price " + text(buy.getWindow().getDecorView(), R.id.layout_ugcoin_bugpage_price_tv)
                + ", balance " + text(buy.getWindow().getDecorView(), R.id.layout_ugcoin_buypage_ugc_balance_num_tv));
        press(buy.findViewById(R.id.layout_ugcoin_buypage_confirm_tv));
        press(buy.findViewById(R.id.layout_ugcoin_buypage_confirm_tv));
        type(buy, R.id.layout_ugcoin_setpwd_email_eiv, "player@example.com");
        press(buy.findViewById(R.id.layout_ugcoin_setpwd_sendcode_tv));
        // Polls until the server has generated a code for this player and address; that code is
        // then read back and typed in as the player would.
        step("the server mails a code", () -> UGCoinApi.mailCode(player.id, "player@example.com") != null);
        type(buy, R.id.layout_ugcoin_setpwd_vercode_eiv, UGCoinApi.mailCode(player.id, "player@example.com"));
        press(buy.findViewById(R.id.layout_ugcoin_setpwd_confirm_tv));
        // Waits until the password field is shown, meaning the form has moved past the code check.
        step("e-mail verified", () -> buy.findViewById(R.id.layout_ugcoin_setpwd_pwd_eiv).isShown());
        type(buy, R.id.layout_ugcoin_setpwd_pwd_eiv, "246810");
        type(buy, R.id.layout_ugcoin_setpwd_pwd2_eiv, "246810");
        press(buy.findViewById(R.id.layout_ugcoin_setpwd_confirm_tv));
        // Both the page's state icon and the flag in SdkUserInfo must show that the second
        // password is set.
        step("second password set", () -> buy.findViewById(R.id.layout_ugcoin_setpwd_state_iv).isShown()
                && SdkUserInfo.getInstance().getUGCoinIsSetTwoPwd());
        press(buy.findViewById(R.id.layout_ugcoin_setpwd_confirm_tv));
        press(buy.findViewById(R.id.layout_ugcoin_buypage_confirm_tv));
        type(buy, R.id.layout_ugcoin_buypage_twopwd_eiv, "246810");
        press(buy.findViewById(R.id.layout_ugcoin_buypage_confirm_tv));
        // OnPaySuc is counted from this Activity's start; the first payment was cancelled, so this
        // coin payment is the first success.
        step("pay with UG coin", () -> count("OnPaySuc") == 1);
        // Prints the server-side balance after the payment, which started from 500.
        System.out.println("[server] UG coin balance " + player.ugcBalance);
        for (String item : new String[]{"website", "gam", "hide"}) {
            tapBall(ball);
            // Builds the item's id name at run time: "gam", for example, looks up
            // view_floatball_menu_gam_ll in the app's package.
            press(ball.findViewById(game.getResources().getIdentifier("view_floatball_menu_" + item + "_ll", "id", game.getPackageName())));
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(game).getNextStartedActivity();
            Dialog dialog = ShadowDialog.getLatestDialog();
            // If an activity was started, its URL is printed; otherwise the class of the latest
            // dialog is printed.
            System.out.println("[game] opened " + (intent != null ? intent.getDataString() : dialog.getClass().getSimpleName()));
            if (item.equals("hide")) {
                // The positive button confirms the hide prompt; the ball's show state is printed
                // afterwards.
                press(dialog.findViewById(R.id.layout_prompt_positive_tv));
                System.out.println("[game] float ball shown: " + FloatBallControl.isShowFloatBall());
            } else if (dialog != null) {
                dialog.dismiss();
            }
        }

        game.getSDK().cdnResourcesRequestFlowError("http://cdn.example/pack1.bin", "timeout");
        game.getSDK().logout("menu", "r1", "Hero", "70");
        // Both reports must reach the server exactly once.
        step("logout and CDN error reports", () -> SdkServer.calls("log.roleQuit").size() == 1
                && SdkServer.calls("log.cdnError").size() == 1);
        game.getSDK().switchLogin();
        // Tears down the first Activity; floatBall still searches that Activity's window manager,
        // so a null result shows the ball's window was removed.
        controller.pause().stop().destroy();
        System.out.println("[game] Activity destroyed, float ball removed: " + (floatBall() == null));

        // A fresh install elsewhere: the player logs in by taking the bound account over.
        game.getSharedPreferences("welnemex_sdk", Activity.MODE_PRIVATE).edit().clear().commit();
        SdkUserInfo.getInstance().clearUserInfo();
        game = Robolectric.buildActivity(GameActivity.class).setup().get();
        game.getSDK().login();
        step("fresh app: login dialog", () -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // The take-over entry of the login dialog opens the import form as a new dialog.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_takeover_tv));
        Dialog takeOver = ShadowDialog.getLatestDialog();
        press(takeOver.findViewById(R.id.layout_takeover_prompt_code_tv));
        ((EditInputView) takeOver.findViewById(R.id.layout_takeover_import_uid_eiv)).setInputText(uid);
        ((EditInputView) takeOver.findViewById(R.id.layout_takeover_import_pwd_eiv)).setInputText("secret1");
        System.out.println("[player] types the take-over code " + uid + " and secret1");
        press(takeOver.findViewById(R.id.layout_takeover_import_confirm_tv));
        // Confirms the prompt that appears after the import.
        press(ShadowDialog.getLatestDialog().findViewById(R.id.layout_prompt_positive_tv));
        // The last callback's data must carry this uid as sdkUserID, which shows the bound account
        // logged in rather than a new guest.
        step("take-over login: the engine gets user " + uid, () -> count("OnLoginSuc") == 1
                && game.getCallbacks().get(game.getCallbacks().size() - 1)[1].contains("\"sdkUserID\":\"" + uid + "\""));
    }

    /**
     * Sends one role report with a fixed server and role; dataType picks the event and level fills
     * the role level.
     */
    private void report(int dataType, String level) {
        UserExtraData role = new UserExtraData();
        role.setDataType(dataType);
        role.setServerID(7);
        role.setServerName("Dawn");
        role.setRoleID("r1");
        role.setRoleName("Hero");
        role.setRoleLevel(level);
        System.out.println("[game] submitExtraData type " + dataType + " level " + level);
        game.getSDK().submitExtraData(role);
    }

    private long count(String callback) {
        // Each recorded callback is an array whose first element is the name and second the data,
        // and the count covers the entries whose name matches.
        return game.getCallbacks().stream().filter(c -> c[0].equals(callback)).count();
    }

    private static void press(View view) {
        // Logs a text view by its text and any other view by its id's entry name; a view without
        // an id makes getResourceEntryName throw.
        System.out.println("[player] presses " + (view instanceof TextView ? "\"" + ((TextView) view).getText() + "\""
                : view.getResources().getResourceEntryName(view.getId())));
        // performClick calls the click listener directly, without touch events.
        view.performClick();
    }

    private static void type(Dialog dialog, int id, String text) {
        System.out.println("[player] types " + text);
        ((EditInputView) dialog.findViewById(id)).setInputText(text);
    }

    /** The UG coin page that is open (the SDK's PurchaseDialog). */
    private static Dialog coinPage() {
        // Ends with the last showing PurchaseDialog among the shown dialogs, or null when none is
        // showing.
        Dialog open = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            open = dialog instanceof PurchaseDialog && dialog.isShowing() ? dialog : open;
        }
        return open;
    }

    private static String text(View parent, int id) {
        // The id must name a TextView inside parent; if it is not found, the cast result is null
        // and getText throws.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static View row(Dialog gam) {
        // The first child of the events list, that is, the top event row.
        return ((ViewGroup) gam.findViewById(R.id.layout_gam_events_ll)).getChildAt(0);
    }

    /** The float ball's window among those the Activity's window manager holds. */
    private View floatBall() {
        // Returns the first root view held by the window manager that contains the ball's logo, or
        // null once that window is gone.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Activity.WINDOW_SERVICE))).getViews()) {
            if (view.findViewById(R.id.view_floatball_logo_ib) != null) {
                return view;
            }
        }
        return null;
    }

    private static void tapBall(View ball) {
        View logo = ball.findViewById(R.id.view_floatball_logo_ib);
        long t = SystemClock.uptimeMillis();
        // A down and an up at the same point, 50 ms apart, form a tap on the logo before the menu
        // item is pressed.
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
        logo.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10, 10, 0));
        System.out.println("[player] taps the float ball");
    }

    private static String events() {
        StringBuilder sb = new StringBuilder();
        for (SdkServer.Call call : SdkServer.calls("log.role")) {
            // Joins the event parameter of each role report, separated by spaces.
            sb.append(call.params.get("event")).append(' ');
        }
        return sb.toString().trim();
    }

    static String methods() {
        StringBuilder sb = new StringBuilder();
        for (SdkServer.Call call : SdkServer.calls()) {
            sb.append(call.method).append(' ');
        }
        return sb.toString().trim();
    }

    /**
     * Lets the SDK work (main looper and network) until the condition holds; fails the run when it
     * does not hold in time.
     */
    static void step(String name, BooleanSupplier done) throws InterruptedException {
        // The deadline uses wall-clock time, since server replies arrive on other threads.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            // Each round runs the main looper's pending tasks, then sleeps 20 ms so background
            // requests can progress.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // One last run and check, so a condition that becomes true right at the deadline still
        // passes.
        shadowOf(Looper.getMainLooper()).idle();
        boolean held = done.getAsBoolean();
        System.out.println("[game] " + name + (held ? " done" : " timed out"));
        if (!held) {
            // Ends the run; Start prints this failure's trace and exits with status 1.
            throw new AssertionError(name + " timed out");
        }
    }
}
