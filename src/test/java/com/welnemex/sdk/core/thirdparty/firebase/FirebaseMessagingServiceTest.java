/*
 * Robolectric tests of the SDK's Firebase messaging service and dynamic-link handling. A received
 * message becomes a system notification, and an invite code carried by the link that started the
 * game is sent to the server once a guest has logged in. An intent with no link answers cancel,
 * and a new push token is reported to the server. setUp starts a fresh process and creates the
 * service through Robolectric's service controller.
 */
package com.welnemex.sdk.core.thirdparty.firebase;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.google.firebase.messaging.RemoteMessage;
import com.welnemex.sdk.frame.ISDK;
import com.welnemex.sdk.frame.info.ErrorInfo;

import org.botoco.sdk.SDKUnityContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.GamApi;
import server.SdkServer;
import server.Users;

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
        service = Robolectric.buildService(FirebaseMessagingService.class).create().get();
    }

    @Test
    public void aPushMessageShowsItsTitleAndBodyAsANotification() {
        Bundle bundle = new Bundle();
        // Title and body travel as plain keys of the message bundle, and the service uses them as
        // the notification's title and text.
        bundle.putString("title", "Double drop weekend");
        bundle.putString("body", "All bosses drop twice as much loot");
        bundle.putString("google.message_id", "m-1");
        service.onMessageReceived(new RemoteMessage(bundle));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(manager).getAllNotifications();
        // Exactly one notification is posted for the one message.
        assertEquals(1, shown.size());
        assertEquals("Double drop weekend", shadowOf(shown.get(0)).getContentTitle());
        assertEquals("All bosses drop twice as much loot", shadowOf(shown.get(0)).getContentText());
    }

    @Test
    public void anInviteLinkThatOpenedTheGameIsBoundOnceTheUserLogsIn() throws Exception {
        String code = GamApi.inviteCode(Users.create(4, "a_friends_guest_id"));
        // A VIEW intent whose URI carries the invite code as its invite_code parameter starts the
        // activity, as an opened link would.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("http://127.0.0.1:38917/site/invite?invite_code=" + code));
        SDKUnityContext engine = Robolectric.buildActivity(SDKUnityContext.class, link).setup().get();
        SdkTestSupport.loginAsGuest(engine);
        // The binding request goes out only after login, and it carries the code from the link
        // unchanged.
        assertTrue(await(() -> !SdkServer.calls("gam.inviteCodeBinding").isEmpty()));
        assertEquals(code, SdkServer.calls("gam.inviteCodeBinding").get(0).params.get("invite_code"));

        // A start without a link answers cancel.
        List<String> answers = new ArrayList<>();
        // An empty intent holds no link. The answer may arrive later, so the list is polled until
        // it fills, and exactly one cancel must arrive.
        FirebaseApi.getInstance().getDynamicLink(engine, new Intent(), new ISDK.Callback<Uri>() {
            public void onSuccess(Uri link) { answers.add("success:" + link); }
            public void onCancel() { answers.add("cancel"); }
            public void onError(ErrorInfo error) { answers.add("error"); }
        });
        assertTrue(await(() -> !answers.isEmpty()));
        assertEquals(List.of("cancel"), answers);
    }

    @Test
    public void aNewPushTokenIsReportedToTheServer() throws Exception {
        service.onNewToken("push-token-7");
        assertTrue(await(() -> !SdkServer.calls("log.firebasePush").isEmpty()));
        // The new token is sent as the push_token parameter of log.firebasePush.
        assertEquals("push-token-7", SdkServer.calls("log.firebasePush").get(0).params.get("push_token"));
    }
}
