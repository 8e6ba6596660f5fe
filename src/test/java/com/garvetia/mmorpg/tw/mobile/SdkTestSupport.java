package com.garvetia.mmorpg.tw.mobile;

import android.os.Looper;

import com.android.billingclient.api.BillingStandIn;

import org.botoco.sdk.SDKUnityContext;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.SdkServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK server stand-in and the engine's Activity, and waits for the SDK's asynchronous
 * work. Singletons are dropped between tests, as a new process would.
 */
final class SdkTestSupport {

    static void freshProcess() throws Exception {
        SdkServer.start();
        SdkServer.reset();
        BillingStandIn.reset();
        for (String name : new String[]{"com.welnemex.sdk.unlockgame.UnlockGame",
                "com.welnemex.sdk.core.data.info.SdkUserInfo", "com.welnemex.sdk.core.data.info.GameRoleInfo",
                "com.welnemex.sdk.core.data.info.GamInfo", "com.welnemex.sdk.core.data.info.FloatBallInfo",
                "com.welnemex.sdk.core.ui.widget.FloatBallView"}) {
            Field field = Class.forName(name).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    static ActivityController<SDKUnityContext> launch() {
        return Robolectric.buildActivity(SDKUnityContext.class).setup();
    }

    /**
     * Runs the main looper until the condition holds; false after ten seconds.
     */
    static boolean await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /**
     * The data of each callback of that name the engine received.
     */
    static List<String> callbacks(SDKUnityContext engine, String name) {
        List<String> list = new ArrayList<>();
        for (String[] callback : engine.getCallbacks()) {
            if (callback[0].equals(name)) {
                list.add(callback[1]);
            }
        }
        return list;
    }

    private SdkTestSupport() {
    }
}
