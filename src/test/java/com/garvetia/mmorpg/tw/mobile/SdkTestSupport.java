package com.garvetia.mmorpg.tw.mobile;

import android.Manifest;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.AmazonStandIn;
import com.android.billingclient.api.BillingStandIn;
import com.facebook.gamingservices.cloudgaming.CloudGamingStandIn;
import com.gaa.sdk.iap.IapStandIn;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.nhn.android.naverlogin.OAuthLogin;

import com.welnemex.sdk.R;
import com.welnemex.sdk.core.control.LoginControl;
import com.welnemex.sdk.core.control.RequestControl;
import com.welnemex.sdk.core.ui.dialog.LoginDialog;

import org.botoco.sdk.SDKUnityContext;
import org.botoco.sdk.model.UserExtraData;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import com.welnemex.sdk.core.Core;
import com.welnemex.sdk.core.control.FloatBallControl;
import com.welnemex.sdk.frame.info.VersionInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import server.SdkServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the SDK server stand-in and the engine's Activity, and waits for the SDK's asynchronous
 * work. Singletons are dropped between tests, as a new process would.
 */
public final class SdkTestSupport {

    public static void freshProcess() throws Exception {
        SdkServer.start();
        finishRequests();
        SdkServer.reset();
        BillingStandIn.reset();
        IapStandIn.reset();
        AmazonStandIn.reset();
        CloudGamingStandIn.reset();
        AdvertisingIdClient.setStandInId(null);
        GoogleSignIn.getClient(null, null).signOut();
        OAuthLogin.getInstance().logout(null);
        // A device where the SDK's permission groups are granted; permission tests deny them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.INTERNET);
        restartProcess();
    }

    /**
     * The app's process ends and a new one starts: the SDK's singletons go; the server, the stores
     * and the app's files stay.
     */
    public static void restartProcess() throws Exception {
        Core.setGameActivity(null);
        dropSingletons(new File("target/classes"), "");
        // The float ball's shown flag is static: a new process starts with it false.
        FloatBallControl.hideFloatBall();
        // The version settings are static too: a new process asks for no update before the server
        // answers.
        VersionInfo.ForceUpdateVersionInfo.setForceUpdateVersionInfo(0, false, false, "");
    }

    /**
     * Requests the last test left running end, and their replies are dropped: a late reply
     * cannot fill the next test's singletons.
     */
    private static void finishRequests() throws Exception {
        RequestControl last = (RequestControl) field("instance").get(null);
        if (last != null) {
            ExecutorService requests = (ExecutorService) field("executor").get(last);
            requests.shutdown();
            requests.awaitTermination(10, TimeUnit.SECONDS);
            ((Handler) field("mainHandler").get(last)).removeCallbacksAndMessages(null);
        }
    }

    private static Field field(String name) throws Exception {
        Field field = RequestControl.class.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /**
     * Sets every SDK class's static "instance" to null, so the next getInstance() makes a new one.
     */
    private static void dropSingletons(File dir, String pkg) throws Exception {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName();
            if (file.isDirectory()) {
                dropSingletons(file, pkg + name + ".");
            } else if (name.endsWith(".class") && pkg.startsWith("com.welnemex.")) {
                try {
                    Field field = Class.forName(pkg + name.substring(0, name.length() - 6)).getDeclaredField("instance");
                    if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                        field.setAccessible(true);
                        field.set(null, null);
                    }
                } catch (NoSuchFieldException ignored) {
                    // not a singleton
                }
            }
        }
    }

    public static ActivityController<SDKUnityContext> launch() {
        return Robolectric.buildActivity(SDKUnityContext.class).setup();
    }

    /**
     * Runs the main looper until the condition holds; false after ten seconds.
     */
    public static boolean await(BooleanSupplier condition) throws InterruptedException {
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
     * SDK.login() as the engine calls it, and the player taps Guest; returns OnLoginSuc's data.
     */
    public static JSONObject loginAsGuest(SDKUnityContext engine) throws Exception {
        assertTrue(await(() -> LoginControl.getLoginTypes().existLoginTypeJson()));
        int before = callbacks(engine, "OnLoginSuc").size();
        engine.getSDK().login();
        assertTrue(await(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_login_ways_ll).findViewWithTag(LoginControl.GUEST).performClick();
        assertTrue(await(() -> callbacks(engine, "OnLoginSuc").size() > before));
        return new JSONObject(callbacks(engine, "OnLoginSuc").get(before));
    }

    /**
     * SDK.submitExtraData as the game reports its role on server 7 "Dawn".
     */
    public static void submitRole(SDKUnityContext engine, int dataType, String roleId, String roleName, String level) {
        UserExtraData role = new UserExtraData();
        role.setDataType(dataType);
        role.setServerID(7);
        role.setServerName("Dawn");
        role.setRoleID(roleId);
        role.setRoleName(roleName);
        role.setRoleLevel(level);
        engine.getSDK().submitExtraData(role);
    }

    /**
     * The data of each callback of that name the engine received.
     */
    public static List<String> callbacks(SDKUnityContext engine, String name) {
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
