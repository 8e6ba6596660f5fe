/*
 * Robolectric tests of the in-app pay path from the game's call to the server's delivery. Each
 * test resets the process, registers store products in BillingStandIn and launches the engine. It
 * then pays either through the engine's SDK pay call, whose result arrives as an OnPaySuc engine
 * callback, or directly through UnlockGame.payInApp, whose result lands in answers. PayApi and
 * SdkServer record orders and calls so tests can check what was sent, and flags such as
 * storeReachable, gameServerUp and thirdPay steer their replies.
 */
package com.garvetia.mmorpg.tw.mobile;

import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.billingclient.api.BillingStandIn;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.RechargeControl;
import com.welnemex.sdk.core.data.SdkError;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.thirdparty.google.billing.GoogleInAppDbHelper;
import com.welnemex.sdk.core.ui.dialog.PayChooseDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;
import com.welnemex.sdk.frame.info.ErrorInfo;
import com.welnemex.sdk.unlockgame.UnlockGame;

import org.botoco.sdk.SDKUnityContext;
import org.botoco.sdk.model.PayParams;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

import server.PayApi;
import server.SdkServer;
import server.Users;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
    /**
     * The launched game Activity. It is also the Context for GoogleInAppDbHelper and the Activity
     * passed to UnlockGame.
     */
    private SDKUnityContext engine;
    /** What the SDK answered the test's own calls: "success", "cancel" or "error:<state>". */
    private final List<String> answers = new ArrayList<>();
    /**
     * Records each answer to the test's own UnlockGame calls in order, so a test can compare the
     * whole list.
     */
    private final UnlockGame.Callback<String> answer = new UnlockGame.Callback<String>() {
        public void onSuccess(String result) { answers.add("success"); }
        public void onCancel() { answers.add("cancel"); }
        public void onError(ErrorInfo error) { answers.add("error:" + error.getState()); }
    };

    @Before
    public void setUp() throws Exception {
        // Each test starts from a fresh process state before any product is registered.
        SdkTestSupport.freshProcess();
        for (String sku : StorePricesTest.SKUS) {
            // The price text is built from the SKU's digits: replaceAll("\\D", "") drops
            // everything else, so tw.lod2.1usd.zs gives "US$21".
            BillingStandIn.addProduct(sku, "inapp", "US$" + sku.replaceAll("\\D", ""), sku);
        }
        // The only subscription product registered here; the subscription test adds sub_year
        // itself.
        BillingStandIn.addProduct("sub_month", "subs", "US$5", "Monthly");
        engine = SdkTestSupport.launch().get();
    }

    /** The player logs in as a guest; returns the SDK user id. */
    private String login() throws Exception {
        // Returns the sdkUserID field of the guest login's JSON answer.
        return SdkTestSupport.loginAsGuest(engine).getString("sdkUserID");
    }

    /**
     * Uses the same server and role as payInApp below, so both pay routes send matching role data;
     * the order number comes from the caller.
     */
    static PayParams params(String productId, String gameOrder) {
        PayParams params = new PayParams();
        params.setProductId(productId);
        params.setProductName("60 diamonds");
        params.setProductDesc("A bag of 60 diamonds");
        params.setDiamonds("60");
        params.setPrice(0.99);
        params.setServerId("s1");
        params.setServerName("Server 1");
        params.setRoleId("r42");
        params.setRoleName("Arthas");
        params.setRoleLevel("12");
        params.setOrderID(gameOrder);
        return params;
    }

    /**
     * Calls UnlockGame directly, so the result lands in answers rather than in engine callbacks.
     * The order number is always game-1 and extData is "2".
     */
    private void payInApp(String productId) {
        UnlockGame.getInstance().payInApp(engine, 0.99, Currency.getInstance("USD"), "Garvetia", "s1", "Server 1",
                "r42", "Arthas", "12", productId, "60 diamonds", "", productId, "60", "game-1", "2", answer);
    }

    private static int count(String method) {
        return SdkServer.calls(method).size();
    }

    private static PayApi.Order onlyOrder() {
        // Fails the test unless the server made exactly one order.
        assertEquals(1, PayApi.orders().size());
        return PayApi.orders().get(0);
    }

    @Test
    public void anApprovedPayDeliversTheGameOrderAndGivesTheEngineOnPaySuc() throws Exception {
        String userId = login();
        // With approval on, the store's purchase flow succeeds; the cancel test leaves it off and
        // gets a cancel.
        BillingStandIn.setApprove(true);
        engine.getSDK().pay(params("tw.lod2.1usd.zs", "game-1"));
        assertTrue(await(() -> !callbacks(engine, "OnPaySuc").isEmpty()));

        JSONObject result = new JSONObject(callbacks(engine, "OnPaySuc").get(0));
        assertEquals("game-1", result.getString("cp_trade_sn"));
        assertEquals("tw.lod2.1usd.zs", result.getString("third_goods_id"));
        PayApi.Order order = onlyOrder();
        assertTrue(order.paid && order.delivered);
        assertEquals(userId, order.params.get("user_id"));
        assertEquals("Arthas", order.params.get("role_name"));
        assertEquals("r42", order.params.get("role_id"));
        assertEquals("12", order.params.get("role_level"));
        assertEquals("Server 1", order.params.get("server_name"));
        assertEquals("60 diamonds", order.params.get("goods_name"));
        assertEquals("A bag of 60 diamonds", order.params.get("goods_desc"));
        assertEquals("0.99", order.params.get("money"));
        assertEquals("USD", order.params.get("money_type"));
        assertEquals("game-1", order.params.get("cp_trade_sn"));
        // Once delivered, the purchase is gone from the store and, after an asynchronous step,
        // from the local order table.
        assertTrue(BillingStandIn.purchases().isEmpty());
        assertTrue(await(() -> new GoogleInAppDbHelper(engine).getAllOrders().isEmpty()));
    }

    @Test
    public void aCancelledPayAnswersCancelAndSendsNothing() throws Exception {
        login();
        // No setApprove(true) here, so the purchase ends as cancelled.
        payInApp("tw.lod2.1usd.zs");
        assertTrue(await(() -> !answers.isEmpty()));
        assertEquals(List.of("cancel"), answers);
        // The server order exists but stays unpaid, and neither the pay result nor its log is
        // sent.
        assertFalse(onlyOrder().paid);
        assertEquals(0, count("pay.payResultLog") + count("pay.payResult"));
    }

    @Test
    public void payWithNoUserAnswersEmptyUserId() throws Exception {
        payInApp("tw.lod2.1usd.zs");
        assertTrue(await(() -> !answers.isEmpty()));
        assertEquals(List.of("error:" + SdkError.ERR_EMPTY_USER_ID.getState()), answers);
        // Refused before any order reaches the server.
        assertEquals(0, count("pay.submitOrder"));
    }

    @Test
    public void aPayResultTheServerRefusedIsSentLaterByTheReissueHandler() throws Exception {
        login();
        BillingStandIn.setApprove(true);
        // With the store check unreachable, the server refuses the pay result. The order stays
        // unpaid and a copy stays in the local table.
        PayApi.storeReachable = false;
        payInApp("tw.lod2.5usd.zs");
        assertTrue(await(() -> !answers.isEmpty()));
        assertEquals(List.of("error:" + SdkError.ERR_PAY_CALLBACK_RESPONSE_FAIL.getState()), answers);
        assertFalse(onlyOrder().paid);
        assertEquals(1, new GoogleInAppDbHelper(engine).getAllOrders().size());

        // The store check is back; the reissue handler's wait between rounds is cut short.
        PayApi.storeReachable = true;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            for (StackTraceElement frame : thread.getStackTrace()) {
                // Threads are found by a frame inside OrderReissueHandler.working, since the test
                // holds no reference to them.
                if (frame.getClassName().endsWith("OrderReissueHandler") && frame.getMethodName().equals("working")) {
                    thread.interrupt();
                }
            }
        }
        assertTrue(await(() -> onlyOrder().delivered && new GoogleInAppDbHelper(engine).getAllOrders().isEmpty()));
    }

    @Test
    public void aPayResultTheServerRefusedIsSentAtTheNextStart() throws Exception {
        login();
        BillingStandIn.setApprove(true);
        PayApi.storeReachable = false;
        payInApp("tw.lod2.5usd.zs");
        // both notices and the reissue handler's first round
        assertTrue(await(() -> count("pay.payResult") == 3));
        assertEquals(1, new GoogleInAppDbHelper(engine).getAllOrders().size());

        PayApi.storeReachable = true;
        // A new process with the store check back: start-up resends the order kept in the local
        // table and then drops it.
        SdkTestSupport.restartProcess();
        SdkTestSupport.launch();
        assertTrue(await(() -> onlyOrder().delivered && new GoogleInAppDbHelper(engine).getAllOrders().isEmpty()));
    }

    /** The player redeemed a promo code for the product in the Play Store, then starts the game. */
    @Test
    public void aPurchaseOfTheProductThatPlayStillHoldsPaysTheGameOrder() throws Exception {
        // Play holds an unconsumed purchase before the SDK starts, so the restart and launch below
        // see it at start-up.
        BillingStandIn.addRedeemedPurchase("tw.lod2.5usd.zs");
        SdkTestSupport.restartProcess();
        engine = SdkTestSupport.launch().get();
        login();
        // Approval is not turned on, yet the pay succeeds, because the held purchase pays game-1.
        engine.getSDK().pay(params("tw.lod2.5usd.zs", "game-1"));
        assertTrue(await(() -> !callbacks(engine, "OnPaySuc").isEmpty()));
        assertEquals("game-1", new JSONObject(callbacks(engine, "OnPaySuc").get(0)).getString("cp_trade_sn"));
        assertTrue(onlyOrder().paid && onlyOrder().delivered);
        // The held purchase was consumed, so the store no longer has it.
        assertTrue(BillingStandIn.purchases().isEmpty());
        // The same product again: a new purchase pays the next order.
        BillingStandIn.setApprove(true);
        engine.getSDK().pay(params("tw.lod2.5usd.zs", "game-2"));
        assertTrue(await(() -> callbacks(engine, "OnPaySuc").size() == 2));
        assertEquals("game-2", new JSONObject(callbacks(engine, "OnPaySuc").get(1)).getString("cp_trade_sn"));
        for (PayApi.Order order : PayApi.orders()) {
            assertTrue(order.paid && order.delivered);
        }
        assertEquals(2, PayApi.orders().size());
    }

    @Test
    public void aSecondPurchaseOfTheLastPaidOrderIsReportedAndNotSentAgain() throws Exception {
        login();
        BillingStandIn.setApprove(true);
        engine.getSDK().pay(params("tw.lod2.1usd.zs", "game-1"));
        assertTrue(await(() -> !callbacks(engine, "OnPaySuc").isEmpty()));
        // The game pays its order "game-1" again: the server gives the same SDK order.
        payInApp("tw.lod2.1usd.zs");
        assertTrue(await(() -> !answers.isEmpty()));
        // The repeat is answered with a duplicate error rather than a new purchase.
        assertEquals(List.of("error:" + SdkError.ERR_GP_PAY_ORDER_DUPLICATE.getState()), answers);
        assertTrue(await(() -> count("pay.orderDuplicateLog") == 1 && BillingStandIn.purchases().isEmpty()));
        SdkServer.Call log = SdkServer.calls("pay.orderDuplicateLog").get(0);
        assertEquals("tw.lod2.1usd.zs", log.params.get("sku_id"));
        // developer_payload carries the SDK order id, and onlyOrder shows the server kept a single
        // order for both tries.
        assertEquals(onlyOrder().id, log.params.get("developer_payload"));
        // Still one pay result and one OnPaySuc, so the repeat sent nothing again.
        assertEquals(1, count("pay.payResult"));
        assertEquals(1, callbacks(engine, "OnPaySuc").size());
    }

    @Test
    public void aDeliveryNotConfirmedIsQueriedThreeTimesAndStillReportedPaid() throws Exception {
        login();
        BillingStandIn.setApprove(true);
        // With the game server down, the delivery is never confirmed.
        PayApi.gameServerUp = false;
        engine.getSDK().pay(params("tw.lod2.1usd.zs", "game-1"));
        assertTrue(await(() -> count("pay.payResult") == 1));
        assertTrue(await(() -> !callbacks(engine, "OnPaySuc").isEmpty()));
        // The query stops after three tries, and OnPaySuc still reaches the engine with the order
        // paid but not delivered.
        assertEquals(3, count("pay.queryOrder"));
        assertTrue(onlyOrder().paid);
        assertFalse(onlyOrder().delivered);
    }

    @Test
    public void anOwnedSubscriptionIsRefusedOnceAndItsPriceChangeAndReplacementGoThrough() throws Exception {
        String userId = login();
        BillingStandIn.setApprove(true);
        BillingStandIn.addProduct("sub_year", "subs", "US$50", "Yearly");
        engine.getSDK().pay(params("sub_month", "game-2"));
        assertTrue(await(() -> !callbacks(engine, "OnPaySuc").isEmpty()));
        // A subscription goes through the subscription endpoints.
        assertTrue(onlyOrder().sub && onlyOrder().delivered);
        assertEquals(1, count("pay.querySubOrder"));
        assertEquals(0, count("pay.submitOrder") + count("pay.payResult") + count("pay.queryOrder"));
        assertEquals("sub_month", BillingStandIn.purchases().get(0).getSku());
        // A second purchase of the owned sub_month must answer ERR_GP_PAY_SUBS_ALREADY_EXISTS, the
        // first entry checked at the end.
        payInApp("sub_month");
        assertTrue(await(() -> !answers.isEmpty()));
        // The price-change tip for the owned subscription is answered with success.
        RechargeControl.subPriceChangeTipsPopUp(engine, userId, "12", "Garvetia", "r42", "s1", "Server 1", "", "12", "",
                "2", "", "sub_month", "Monthly", "5", "", answer);
        assertTrue(await(() -> answers.size() == 2));
        // Replaces sub_month, passed last as the old product, with sub_year; afterwards the store
        // holds only sub_year.
        RechargeControl.startSubChangeOrder(engine, userId, "12", "Garvetia", "r42", "s1", "Server 1", "", "12", "",
                "2", "", "sub_year", "Yearly", "50", "", "sub_month", answer);
        assertTrue(await(() -> answers.size() == 3));
        assertEquals(List.of("error:" + SdkError.ERR_GP_PAY_SUBS_ALREADY_EXISTS.getState(), "success", "success"), answers);
        assertEquals("sub_year", BillingStandIn.purchases().get(0).getSku());
        assertEquals(1, BillingStandIn.purchases().size());
    }

    @Test
    public void theThirdUrlRouteLetsThePlayerPayOnTheWebPage() throws Exception {
        login();
        // With thirdPay set to 2, the pay opens PayChooseDialog, which the next line waits for.
        PayApi.thirdPay = 2;
        engine.getSDK().pay(params("tw.lod2.1usd.zs", "game-3"));
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof PayChooseDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.vsdk_pay_choose_web_tv).performClick();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof WebDialog));
        // The page is the first child of the dialog's content view.
        WebView page = (WebView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/site/pay?third_goods_id=tw.lod2.1usd.zs&cp_trade_sn=game-3"));
        // The page's vsdkPay bridge is called by reflection, the way page script would call
        // payFinished. setAccessible lets the call through even if the bridge class is not public.
        Object bridge = shadowOf(page).getJavascriptInterface("vsdkPay");
        Method payFinished = bridge.getClass().getMethod("payFinished", String.class);
        payFinished.setAccessible(true);
        payFinished.invoke(bridge, "{\"pay_type\":\"web\",\"cp_trade_sn\":\"game-3\"}");
        assertTrue(await(() -> !callbacks(engine, "OnPaySuc").isEmpty()));
        // The engine gets the bridge's JSON unchanged, and no Play order was submitted for this
        // route.
        assertEquals("{\"pay_type\":\"web\",\"cp_trade_sn\":\"game-3\"}", callbacks(engine, "OnPaySuc").get(0));
        assertEquals(0, count("pay.submitOrder"));
    }
}
