/*
 * Runs pay through the SDK on the ONE store, Amazon and Facebook cloud channels against the local
 * SDK server and the store classes. It checks the engine's callbacks, the orders the server holds
 * and each channel's local pending-order database. setUp resets the server and every store through
 * freshProcess, then registers one product in all three stores. start() writes the market channel
 * into the manifest metadata and logs in as guest. The recovery tests make the server's store
 * check fail, then call restartProcess and launch again, and expect the kept database row to be
 * re-sent and then deleted.
 */
package com.garvetia.mmorpg.tw.mobile;

import android.app.Application;

import com.amazon.device.iap.AmazonStandIn;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.ProductType;
import com.facebook.gamingservices.cloudgaming.CloudGamingStandIn;
import com.gaa.sdk.iap.IapStandIn;
import com.welnemex.sdk.core.data.db.PayResultDbHelper;
import com.welnemex.sdk.core.thirdparty.amazon.order.AmazonInAppDbHelper;
import com.welnemex.sdk.core.thirdparty.facebook.purchase.FacebookInAppDbHelper;
import com.welnemex.sdk.core.thirdparty.onestore.order.OneStoreInAppDbHelper;

import org.botoco.sdk.SDKUnityContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import server.PayApi;
import server.SdkServer;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Pay and start-up recovery on the ONE store, Amazon and Facebook cloud channels.
 */
@RunWith(RobolectricTestRunner.class)
public class StorePayTest {
    /**
     * The same product id is registered in each store, so every channel test can buy it.
     */
    private static final String SKU = "tw.lod2.1usd.zs";
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        // freshProcess calls reset on each store class, so the products must be added after it or
        // they would be wiped.
        SdkTestSupport.freshProcess();
        IapStandIn.addProduct(SKU, "₩1,300", SKU);
        AmazonStandIn.addProduct(SKU, ProductType.CONSUMABLE, "$0.99", SKU);
        CloudGamingStandIn.addProduct(SKU, "$0.99", SKU);
    }

    /** Starts the app with the manifest's market channel set to that store, and logs in. */
    private void start(String channel) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The channel is put into the package's metaData before the Activity is built, so the
        // launched app starts with this channel already set.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("welnemex_market_channel", channel);
        engine = SdkTestSupport.launch().get();
        // loginAsGuest first waits for the login types, then returns only after a new OnLoginSuc
        // reaches the engine.
        SdkTestSupport.loginAsGuest(engine);
    }

    private static int count(String method) {
        // Counts the calls the server recorded for one method name, such as "pay.payResult".
        return SdkServer.calls(method).size();
    }

    private static PayApi.Order onlyOrder() {
        // Fails the test unless the server holds exactly one order, so every check through this
        // helper also rules out a duplicate order.
        assertEquals(1, PayApi.orders().size());
        return PayApi.orders().get(0);
    }

    /** An approved pay from SDK.pay: the engine gets OnPaySuc and the server holds the paid order. */
    private void paysFromTheStart(String channel, PayResultDbHelper db) throws Exception {
        // The cp trade number "game-1" given here must come back as cp_trade_sn in OnPaySuc.
        engine.getSDK().pay(PayTest.params(SKU, "game-1"));
        assertTrue(await(() -> !callbacks(engine, "OnPaySuc").isEmpty()));
        JSONObject result = new JSONObject(callbacks(engine, "OnPaySuc").get(0));
        assertEquals(channel, result.getString("pay_type"));
        assertEquals("game-1", result.getString("cp_trade_sn"));
        assertTrue(onlyOrder().paid && onlyOrder().delivered);
        // The first payResult notice sent to the server must name the channel as its pay_type.
        assertEquals(channel, SdkServer.calls("pay.payResult").get(0).params.get("pay_type"));
        // The database is polled rather than read once, because the row may still be there when
        // OnPaySuc arrives.
        assertTrue(await(() -> db.getAllOrders().isEmpty()));
    }

    @Test
    public void oneStorePaysWithTheOrderAsPayloadAndConsumes() throws Exception {
        start("onestore");
        IapStandIn.setApprove(true);
        paysFromTheStart("onestore", new OneStoreInAppDbHelper(engine));
        // After success, no purchase of the product may remain unconsumed in IapStandIn.
        assertTrue(await(() -> IapStandIn.purchases().isEmpty()));
    }

    @Test
    public void amazonPaysAndFulfilsTheReceipt() throws Exception {
        start("amazon");
        AmazonStandIn.setApprove(true);
        paysFromTheStart("amazon", new AmazonInAppDbHelper(engine));
        assertTrue(AmazonStandIn.purchases().isEmpty());
    }

    @Test
    public void facebookCloudPaysAndConsumes() throws Exception {
        start("fbcloud");
        CloudGamingStandIn.setApprove(true);
        paysFromTheStart("fbcloud", new FacebookInAppDbHelper(engine));
        assertTrue(CloudGamingStandIn.purchases().isEmpty());
        // The purchase event is found through the AppEventsLogger log: a message that starts with
        // "fb_mobile_purchase " and contains the $0.99 price registered in setUp, written as "
        // 0.99 USD ".
        assertTrue(await(() -> ShadowLog.getLogsForTag("AppEventsLogger").stream()
                .anyMatch(log -> log.msg.startsWith("fb_mobile_purchase ") && log.msg.contains(" 0.99 USD "))));
    }

    /**
     * The server's store check is down through both notices and the reissue handler's first round;
     * the row left in the database is sent at the next start-up and deleted once the server has it.
     */
    private void recoversAFailedNotify(String channel) throws Exception {
        start(channel);
        // With the store check failing, the test expects exactly three payResult calls: the two
        // notices and the reissue handler's first round.
        PayApi.storeReachable = false;
        engine.getSDK().pay(PayTest.params(SKU, "game-1"));
        assertTrue(await(() -> count("pay.payResult") == 3));
        // Picks the channel's pending-order helper; any channel other than onestore or amazon gets
        // the Facebook one.
        PayResultDbHelper db = channel.equals("onestore") ? new OneStoreInAppDbHelper(engine)
                : channel.equals("amazon") ? new AmazonInAppDbHelper(engine) : new FacebookInAppDbHelper(engine);
        assertEquals(1, db.getAllOrders().size());
        assertFalse(onlyOrder().paid);

        PayApi.storeReachable = true;
        // restartProcess drops the SDK singletons but keeps the server, the stores and the app's
        // files, so the unsent row is still there for the next launch.
        SdkTestSupport.restartProcess();
        SdkTestSupport.launch();
        // The helper made on the first engine is polled here; the test expects it to see the row
        // removed by the new launch.
        assertTrue(await(() -> onlyOrder().delivered && db.getAllOrders().isEmpty()));
        // Only one more payResult call is expected: the recovered row is sent once.
        assertEquals(4, count("pay.payResult"));
    }

    @Test
    public void oneStoreRecoversAFailedNotifyAtTheNextStart() throws Exception {
        IapStandIn.setApprove(true);
        recoversAFailedNotify("onestore");
    }

    @Test
    public void amazonRecoversAFailedNotifyAndLeavesAReceiptNoOneRecordedUnfulfilledAtTheNextStart() throws Exception {
        AmazonStandIn.setApprove(true);
        recoversAFailedNotify("amazon");
        // a receipt whose purchase response was lost: no record, no order at the server
        PurchasingService.purchase(SKU);
        assertTrue(await(() -> AmazonStandIn.purchases().size() == 1));
        SdkTestSupport.restartProcess();
        SdkTestSupport.launch();
        // The check is made right after the launch: the unrecorded receipt must still be
        // unfulfilled.
        assertEquals(1, AmazonStandIn.purchases().size());
    }

    @Test
    public void facebookCloudRecoversAFailedNotifyAtTheNextStart() throws Exception {
        CloudGamingStandIn.setApprove(true);
        recoversAFailedNotify("fbcloud");
    }

    /**
     * The app ended after ONE store took the payment: the purchase is recovered at the next start,
     * and when it blocks a new buy of its product it is consumed first.
     */
    @Test
    public void oneStoreRecoversAPurchaseLeftUnconsumedThatThenNoLongerBlocksItsProduct() throws Exception {
        start("onestore");
        // Approval is not set before this pay, so the test waits only for the single order
        // submission.
        engine.getSDK().pay(PayTest.params(SKU, "game-1"));
        assertTrue(await(() -> count("pay.submitOrder") == 1 && PayApi.orders().size() == 1));
        String first = onlyOrder().id;
        // Adds an owned purchase of the product tagged with the first order's id, as a store would
        // hold it if the app ended after payment.
        IapStandIn.addOwnedPurchase(SKU, first);

        SdkTestSupport.restartProcess();
        engine = SdkTestSupport.launch().get();
        // The first order must become paid on the new launch before any login happens.
        assertTrue(await(() -> PayApi.order(first).paid));
        SdkTestSupport.loginAsGuest(engine);
        IapStandIn.setApprove(true);
        // This is a second buy of the same product, which the purchase left over from the first
        // order must not block.
        engine.getSDK().pay(PayTest.params(SKU, "game-2"));
        assertTrue(await(() -> !callbacks(engine, "OnPaySuc").isEmpty()));
        // Two paid orders are expected: the recovered first one and "game-2".
        assertEquals(2, PayApi.orders().stream().filter(order -> order.paid).count());
        assertTrue(await(() -> IapStandIn.purchases().isEmpty()));
    }

    /** The app ended after the store took the payment: the stored purchase names its order. */
    @Test
    public void facebookCloudReplaysAPurchaseLeftStoredAtTheNextStart() throws Exception {
        start("fbcloud");
        engine.getSDK().pay(PayTest.params(SKU, "game-1"));
        assertTrue(await(() -> count("pay.submitOrder") == 1 && PayApi.orders().size() == 1));
        // The stored purchase carries the submitted order's id, so the replay can match the
        // purchase to that order.
        CloudGamingStandIn.addStoredPurchase(SKU, onlyOrder().id);

        SdkTestSupport.restartProcess();
        SdkTestSupport.launch();
        assertTrue(await(() -> onlyOrder().paid && CloudGamingStandIn.purchases().isEmpty()
                && new FacebookInAppDbHelper(engine).getAllOrders().isEmpty()));
        // engine still refers to the first launch's Activity; the replay must not have sent that
        // engine an OnPaySuc.
        assertEquals(List.of(), callbacks(engine, "OnPaySuc"));
    }
}
