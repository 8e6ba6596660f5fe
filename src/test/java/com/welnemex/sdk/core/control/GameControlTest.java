/*
 * Checks the start-up requests made to the SDK server and how the device uuid is chosen and saved.
 * The uuid is read from the SharedPreferences key "Sdk_Real_Uuid" and compared with SoleIdInfo's
 * local copy. methods() lists the server methods called so far. Each test varies the advertising
 * id that AdvertisingIdClient returns, whether a local uuid is already saved, and whether the
 * server fails.
 */
package com.welnemex.sdk.core.control;

import android.content.Context;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.welnemex.sdk.core.data.info.FloatBallInfo;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.frame.info.SoleIdInfo;
import com.welnemex.sdk.frame.info.VersionInfo;

import org.botoco.sdk.SDKUnityContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import server.GameApi;
import server.SdkServer;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class GameControlTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
    }

    private String realUuid() {
        return SharedPreferencesControl.getString(ctx, "Sdk_Real_Uuid", "");
    }

    private static List<String> methods() {
        List<String> list = new ArrayList<>();
        for (SdkServer.Call call : SdkServer.calls()) {
            list.add(call.method);
        }
        return list;
    }

    @Test
    public void startUpRunsEachStepAgainstTheServerAndReusesTheSavedUuid() throws Exception {
        // restartProcess set the force update code to 0, so waiting for 9 below shows that the
        // server's version answer has been applied.
        GameApi.versionInfo.put("force_update_version_code", 9);
        // A new process has no Firebase app: onCreate starts it, before it reads the dynamic link.
        FirebaseApp.clearInstancesForTest();
        ActivityController<SDKUnityContext> launch = Robolectric.buildActivity(SDKUnityContext.class).create();
        // Checked right after create(), before the later lifecycle steps: exactly one Firebase app
        // must exist.
        assertEquals(1, FirebaseApp.getApps(null).size());
        SDKUnityContext engine = launch.start().postCreate(null).resume().visible().get();
        assertTrue(await(() -> !GamInfo.getInstance().isEmpty() && FloatBallInfo.getInstance().getFloatBallShowState() == 2
                && VersionInfo.ForceUpdateVersionInfo.getForceUpdateVersionCode() == 9));

        // containsAll checks only that each step was called, not their order or any extra calls.
        assertTrue(methods().containsAll(List.of("game.init", "log.init", "game.versionInfo", "config.loginType",
                "config.bulletinCrash", "config.eventToken", "config.exitResources", "gam.getConfig", "floatball.getInfo")));
        // No advertising id: the uuid is the one the server's game.init answered.
        Map<String, String> init = SdkServer.calls("game.init").get(0).params;
        // The expected uuid is the name-based UUID of package_name, device, os_version and time,
        // joined with "|" and encoded as UTF-8 bytes, all taken from the params game.init sent.
        assertEquals(UUID.nameUUIDFromBytes((init.get("package_name") + "|" + init.get("device") + "|"
                + init.get("os_version") + "|" + init.get("time")).getBytes("UTF-8")).toString(), realUuid());
        assertEquals(realUuid(), SoleIdInfo.getLocalUuid(ctx));
        assertFalse(callbacks(engine, "OnInitSuc").isEmpty());

        String uuid = realUuid();
        // The second start has a saved uuid, so it must skip game.init and send that same uuid
        // with floatball.getInfo.
        SdkTestSupport.freshProcess();
        SdkTestSupport.launch();
        assertTrue(await(() -> !SdkServer.calls("floatball.getInfo").isEmpty()));
        assertTrue(SdkServer.calls("game.init").isEmpty());
        assertEquals(uuid, realUuid());
        assertEquals(uuid, SdkServer.calls("floatball.getInfo").get(0).params.get("uuid"));
    }

    @Test
    public void aUsableAdvertisingIdBecomesTheUuidWithoutAskingTheServer() throws Exception {
        // When the advertising id is returned, it becomes the uuid unchanged and game.init is
        // never called.
        AdvertisingIdClient.setStandInId("38400000-8cf0-11bd-b23e-10b96e40000d");
        SdkTestSupport.launch();
        assertTrue(await(() -> !SdkServer.calls("floatball.getInfo").isEmpty()));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", realUuid());
        assertTrue(SdkServer.calls("game.init").isEmpty());
    }

    @Test
    public void anAllZeroAdvertisingIdFallsBackToTheLocalUuidWhenTheServerIsDown() throws Exception {
        AdvertisingIdClient.setStandInId("00000000-0000-0000-0000-000000000000");
        SoleIdInfo.saveLocalUuid(ctx, "kept-local-uuid");
        // With the server failing, game.init is still attempted, and the saved local uuid
        // "kept-local-uuid" becomes the real uuid.
        SdkServer.setFailing(true);
        SdkTestSupport.launch();
        assertTrue(await(() -> !SdkServer.calls("game.init").isEmpty() && !realUuid().isEmpty()));
        assertEquals("kept-local-uuid", realUuid());
    }

    @Test
    public void withNoIdAnywhereAFreshUuidIsMadeAndKeptInBothStores() throws Exception {
        // With no advertising id, no saved uuid and a failing server, a non-empty uuid is still
        // made, and the same value must be in both stores.
        SdkServer.setFailing(true);
        SdkTestSupport.launch();
        assertTrue(await(() -> !realUuid().isEmpty()));
        assertEquals(realUuid(), SoleIdInfo.getLocalUuid(ctx));
    }
}
