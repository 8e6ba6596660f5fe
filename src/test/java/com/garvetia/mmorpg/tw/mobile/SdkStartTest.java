package com.garvetia.mmorpg.tw.mobile;

import com.google.firebase.FirebaseApp;

import org.botoco.sdk.SDKUnityContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.callbacks;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SdkStartTest {

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
    }

    @Test
    public void creatingTheEngineActivityDeliversOnInitSuc() throws Exception {
        SDKUnityContext engine = SdkTestSupport.launch().get();
        assertTrue(await(() -> !callbacks(engine, "OnInitSuc").isEmpty()));
    }

    @Test
    public void aFirstLaunchStartsFirebaseInOnCreate() {
        FirebaseApp.clearInstancesForTest();
        Robolectric.buildActivity(SDKUnityContext.class).create();
        assertEquals(1, FirebaseApp.getApps(null).size());
    }
}
