package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import server.SdkServer;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FirebaseMessagingServiceTest {
    private FirebaseMessagingService service;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        SdkTestSupport.launch();
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    @Test
    public void aPushMessageShowsItsTitleAndBodyAsANotification() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Double drop weekend");
        bundle.putString("body", "All bosses drop twice as much loot");
        bundle.putString("google.message_id", "m-1");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Double drop weekend", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("All bosses drop twice as much loot", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void aNewPushTokenIsReportedToTheServer() throws Exception {
        service.onNewToken("push-token-7");
        assertTrue(await(() -> !SdkServer.calls("log.firebasePush").isEmpty()));
        assertEquals("push-token-7", SdkServer.calls("log.firebasePush").get(0).params.get("push_token"));
    }
}
