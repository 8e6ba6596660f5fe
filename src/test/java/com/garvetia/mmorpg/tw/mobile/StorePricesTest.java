/*
 * Checks the OnLocalMoney answers the engine gets after login(). An answer is either a JSON object
 * that maps each product id to its store price string, or "0" when the store fails or has none.
 * setUp only creates the Activity, and each loginPrices call asks once more and waits for the
 * running total of answers. Answers are therefore read by index. Switching
 * ConfigInitializer.marketChannel between logins picks which store is asked.
 */
package com.garvetia.mmorpg.tw.mobile;

import com.amazon.device.iap.AmazonStandIn;
import com.amazon.device.iap.model.ProductType;
import com.android.billingclient.api.BillingStandIn;
import com.gaa.sdk.iap.IapStandIn;
import com.welnemex.sdk.core.config.ConfigInitializer;

import org.botoco.sdk.SDKUnityContext;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class StorePricesTest {
    /**
     * Six product ids; the first test registers all of them with Google Play.
     */
    static final String[] SKUS = {"tw.lod2.1usd.zs", "tw.lod2.5usd.zs", "tw.lod2.10usd.zs", "tw.lod2.20usd.zs",
            "tw.lod2.50usd.zs", "tw.lod2.100usd.zs"};
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        // The engine Activity is only created: a game calls login() as soon as it gets OnInitSuc.
        engine = Robolectric.buildActivity(SDKUnityContext.class).create().get();
    }

    /** The engine's price answers after one more login(). */
    private List<String> loginPrices(int expected) throws Exception {
        engine.getSDK().login();
        // The list holds every OnLocalMoney received so far, so expected is a running total and
        // not a count for this call alone.
        assertTrue(await(() -> callbacks(engine, "OnLocalMoney").size() >= expected));
        return callbacks(engine, "OnLocalMoney");
    }

    @Test
    public void loginGivesTheEngineThePricesOfTheRegisteredProducts() throws Exception {
        for (int i = 0; i < SKUS.length; i++) {
            // The prices rise by 30 per product, for example i = 2 gives "NT$90", and the last
            // gives "NT$180".
            BillingStandIn.addProduct(SKUS[i], "inapp", "NT$" + (i + 1) * 30, SKUS[i]);
        }
        JSONObject prices = new JSONObject(loginPrices(1).get(0));
        assertEquals(SKUS.length, prices.length());
        for (int i = 0; i < SKUS.length; i++) {
            assertEquals("NT$" + (i + 1) * 30, prices.getString(SKUS[i]));
        }
    }

    @Test
    public void aStoreThatFailsGivesZero() throws Exception {
        BillingStandIn.addProduct(SKUS[0], "inapp", "NT$30", SKUS[0]);
        BillingStandIn.setAvailable(false);
        // When the store is unavailable, the answer is the bare string "0" and not a JSON object.
        assertEquals("0", loginPrices(1).get(0));
    }

    @Test
    public void pricesComeFromTheStoreOfTheMarketChannel() throws Exception {
        BillingStandIn.addProduct(SKUS[0], "inapp", "NT$30", SKUS[0]);
        IapStandIn.addProduct(SKUS[0], "₩1,300", SKUS[0]);
        AmazonStandIn.addProduct(SKUS[1], ProductType.CONSUMABLE, "$4.99", SKUS[1]);

        ConfigInitializer.marketChannel = "onestore";
        // On onestore, only the ONE store product appears, with its won price; the Google Play
        // price for the same id is not used.
        assertEquals("{\"tw.lod2.1usd.zs\":\"₩1,300\"}", loginPrices(1).get(0));
        // Amazon: the route cancels at once ("0"), then the Appstore's prices follow.
        ConfigInitializer.marketChannel = "amazon";
        // Index 0 is the onestore answer, so subList(1, 3) takes both answers this login produced.
        assertEquals(List.of("0", "{\"tw.lod2.5usd.zs\":\"$4.99\"}"), loginPrices(3).subList(1, 3));
        ConfigInitializer.marketChannel = "web";
        assertEquals("0", loginPrices(4).get(3));
        ConfigInitializer.marketChannel = "google";
        // Back on google, only the Google Play price appears; Amazon's 5usd product is absent.
        assertEquals("{\"tw.lod2.1usd.zs\":\"NT$30\"}", loginPrices(5).get(4));
    }
}
