/*
 * Robolectric tests of the SDK's sharing and GAM features: the Facebook share, invite links, the
 * like/reward window, the store review, the customer-service page and invite-code binding. setUp
 * only resets the process. Each test calls start() itself, so some tests can first change
 * GamApi.gamConfig or the app meta-data that launch reads. playAsGuest logs a guest in and enters
 * role r1 at level 12, then waits until GamInfo holds that user's invite code. The helpers row,
 * text, doAndClaim and shows read and press rows of the GAM window, and each result is checked
 * against GamApi's recorded rewards and bindings or the intents the engine started.
 */
package com.welnemex.sdk.core.control;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garvetia.mmorpg.tw.mobile.SDK;
import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.R;
import com.welnemex.sdk.core.data.info.GamInfo;
import com.welnemex.sdk.core.data.info.SdkUserInfo;
import com.welnemex.sdk.core.ui.dialog.GamWindowDialog;
import com.welnemex.sdk.core.ui.dialog.WebDialog;

import org.botoco.sdk.SDKUnityContext;
import org.botoco.sdk.model.UserExtraData;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import server.GamApi;
import server.SdkServer;
import server.Users;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShareGamTest {
    private SDKUnityContext engine;
    private Users.User user;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
    }

    private void start() throws Exception {
        engine = SdkTestSupport.launch().get();
        // Waits until GamInfo has a config from the server before any GAM call.
        assertTrue(await(() -> !GamInfo.getInstance().isEmpty()));
    }

    /** A guest logs in and enters a role: the GAM config is the user's. */
    private void playAsGuest() throws Exception {
        SdkTestSupport.loginAsGuest(engine);
        // Finds the server's user through the id the SDK kept after login.
        user = Users.byId(SdkUserInfo.getInstance().getUserId());
        SdkTestSupport.submitRole(engine, SDK.DATATYPE_ENTER_GAME, "r1", "Hero", "12");
        // Waits until GamInfo's invite code is the one the server gives this user.
        assertTrue(await(() -> GamApi.inviteCode(user).equals(GamInfo.getInstance().getInviteCode())));
    }

    private Intent started() {
        // Each call takes the next started intent from the queue, so intents must be read in the
        // order they were started.
        return shadowOf(engine).getNextStartedActivity();
    }

    private static View row(Dialog window, int index) {
        // Event rows are the children of the events layout, in display order.
        return ((ViewGroup) window.findViewById(R.id.layout_gam_events_ll)).getChildAt(index);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Does the event's action, then claims its reward once it can. */
    private void doAndClaim(Dialog window, int index) throws Exception {
        // The row is fetched again for every access because the window can rebuild its rows, as
        // the share check in the like test shows. Awaiting the claim label ensures the second
        // click claims the reward and does not repeat the action.
        row(window, index).findViewById(R.id.layout_gam_event_action_tv).performClick();
        String claim = engine.getString(R.string.vsdk_gam_action_claim);
        assertTrue(await(() -> claim.equals(text(row(window, index), R.id.layout_gam_event_action_tv))));
        row(window, index).findViewById(R.id.layout_gam_event_action_tv).performClick();
    }

    private static boolean shows(Dialog window, String message) {
        // The message view is looked up from the window's decor view.
        return message.equals(text(window.getWindow().getDecorView(), R.id.layout_gam_message_tv));
    }

    @Test
    public void fbShareOpensFacebooksSharePageWithTheLink() throws Exception {
        start();
        engine.getSDK().FBShare();
        Uri page = started().getData();
        // Removing the query leaves the share endpoint for comparison. The link itself travels in
        // the u parameter.
        assertEquals("https://www.facebook.com/sharer/sharer.php", page.buildUpon().clearQuery().build().toString());
        assertTrue(page.getQueryParameter("u").startsWith("http"));
    }

    @Test
    public void inviteSharesTheInviteLinkWithTheRoleValues() throws Exception {
        start();
        playAsGuest();
        engine.getSDK().Invite("7", "r1", "Hero", "12", "gift");
        // The invite link is the u parameter of the Facebook share page. Server name Dawn is
        // expected although only id 7 is passed to Invite.
        Uri link = Uri.parse(started().getData().getQueryParameter("u"));
        assertEquals("/site/invite", link.getPath());
        assertEquals(GamApi.inviteCode(user) + " 7 Dawn r1 Hero 12 gift", String.join(" ",
                link.getQueryParameter("invite_code"), link.getQueryParameter("server_id"),
                link.getQueryParameter("server_name"), link.getQueryParameter("role_id"),
                link.getQueryParameter("role_name"), link.getQueryParameter("role_level"),
                link.getQueryParameter("extra_info")));
    }

    @Test
    public void giveALikeShowsTheServersEventsAndATappedRewardPostsToTheServer() throws Exception {
        // Edits the server's first share event before launch so that it reads "Share twice" and
        // needs two shares before it can be claimed.
        GamApi.gamConfig.getJSONArray("share_event_list").getJSONObject(0).put("event_desc", "Share twice").put("target_num", 2);
        start();
        playAsGuest();
        GamInfo.EventItem like = GamInfo.getInstance().getLikeEventList().get(0);
        // Waits for the like event's icon to be fetched, so that row 0 shows it as a bitmap.
        assertTrue(await(() -> GamInfo.getInstance().getEventIconPath(like) != null));
        engine.getSDK().giveALike();
        Dialog window = ShadowDialog.getLatestDialog();
        assertTrue(window instanceof GamWindowDialog);
        // Four rows, where row 0 is the like event and row 1 the edited share event.
        assertEquals(4, ((ViewGroup) window.findViewById(R.id.layout_gam_events_ll)).getChildCount());
        assertEquals("Share twice", text(row(window, 1), R.id.layout_gam_event_desc_tv));
        assertTrue(((ImageView) row(window, 0).findViewById(R.id.layout_gam_event_icon_iv)).getDrawable() instanceof BitmapDrawable);

        doAndClaim(window, 0);
        // Doing the like action opened the game's Facebook page.
        assertEquals("https://www.facebook.com/garvetia", started().getDataString());
        assertTrue(await(() -> GamApi.rewards.containsKey(user.id)));
        // The prize code shown must be the one the server stored under like_1 for this user, and
        // exactly one rewardReceive call was made.
        assertTrue(await(() -> shows(window, engine.getString(R.string.vsdk_gam_prize_code, GamApi.rewards.get(user.id).get("like_1")))));
        assertEquals(1, SdkServer.calls("gam.rewardReceive").size());

        // Keeps the old row view so the wait below can tell when the window rebuilds the row.
        View share = row(window, 1);
        share.findViewById(R.id.layout_gam_event_action_tv).performClick();
        assertTrue(await(() -> row(window, 1) != share)); // logged once of twice: not yet claimable
        assertEquals(engine.getString(R.string.vsdk_gam_action_share), text(row(window, 1), R.id.layout_gam_event_action_tv));
    }

    @Test
    public void goToShopRequestsTheReviewFlowAndWithoutThePlayStoreOpensTheGamesPage() throws Exception {
        start();
        engine.getSDK().goToShop();
        // Idling the main looper lets the review flow finish. Its failure is logged, and the SDK
        // falls back to the Play Store page for this package.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowLog.getLogsForTag("OpenUrlControl").get(0).msg.contains("ReviewException: -1:"));
        Intent review = started();
        assertEquals("market://details?id=" + engine.getPackageName(), review.getDataString());
        assertEquals("com.android.vending", review.getPackage());
    }

    @Test
    public void sdkBaseVipAccessOpensTheCustomerServicePageWithTheUserAndRole() throws Exception {
        start();
        playAsGuest();
        engine.getSDK().SDKBaseVIPAccess();
        Dialog page = ShadowDialog.getLatestDialog();
        assertTrue(page instanceof WebDialog);
        WebView web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        // Fetches the page URL the WebView loaded and reads the data object of its JSON reply. The
        // reply must carry the user and role values from playAsGuest.
        String reply = new String(new URL(shadowOf(web).getLastLoadedUrl()).openStream().readAllBytes(), StandardCharsets.UTF_8);
        JSONObject data = new JSONObject(reply).getJSONObject("data");
        assertEquals(user.id + " 7 r1 Hero 12", String.join(" ", data.getString("user_id"), data.getString("server_id"),
                data.getString("role_id"), data.getString("role_name"), data.getString("role_level")));
    }

    @Test
    public void withoutGamEventsGiveALikeOnlyToasts() throws Exception {
        // An empty GAM config on the server leaves the SDK with no events.
        GamApi.gamConfig = new JSONObject();
        engine = SdkTestSupport.launch().get();
        assertTrue(await(() -> !SdkServer.calls("gam.getConfig").isEmpty()));
        // The sleep and the looper idle give the config reply time to be handled before giveALike
        // is called.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        engine.getSDK().giveALike();
        // With no events, giveALike shows only the abnormal-data toast and opens no GAM window.
        assertEquals(engine.getString(R.string.vsdk_gam_abnormal_interface_data), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof GamWindowDialog);
    }

    @Test
    public void aRewardOfAnotherGiveTypeIsSentToTheRole() throws Exception {
        // Sets the reward give type in the app's meta-data to role_mail before launch.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.garvetia.mmorpg.tw.mobile")
                .applicationInfo.metaData.putString("welnemex_gam_reward_give_type", "role_mail");
        start();
        playAsGuest();
        engine.getSDK().giveALike();
        Dialog window = ShadowDialog.getLatestDialog();
        // Claiming row 3 records the fivestar_1 reward. The window then shows the reward-sent
        // message in place of a prize code.
        doAndClaim(window, 3);
        assertTrue(await(() -> GamApi.rewards.getOrDefault(user.id, Map.of()).containsKey("fivestar_1")));
        assertTrue(await(() -> shows(window, engine.getString(R.string.vsdk_gam_reward_sent))));
    }

    @Test
    public void aFriendsInviteCodeBindsOnceAndGivesItsPrize() throws Exception {
        start();
        // A second guest user created on the server acts as the inviter.
        Users.User inviter = Users.create(4, "a_friends_guest_id");
        playAsGuest();
        engine.getSDK().giveALike();
        Dialog window = ShadowDialog.getLatestDialog();
        EditText code = window.findViewById(R.id.layout_gam_bind_et);
        // Binding one's own code must be refused with the server's message.
        code.setText(GamApi.inviteCode(user));
        window.findViewById(R.id.layout_gam_bind_tv).performClick();
        assertTrue(await(() -> shows(window, "this is your own invite code")));

        // The friend's code binds this user to the inviter and gives the invite_bind prize.
        // Afterwards the bind section is hidden.
        code.setText(GamApi.inviteCode(inviter));
        window.findViewById(R.id.layout_gam_bind_tv).performClick();
        assertTrue(await(() -> GamApi.rewards.containsKey(user.id)));
        assertTrue(await(() -> shows(window, engine.getString(R.string.vsdk_gam_prize_code, GamApi.rewards.get(user.id).get("invite_bind")))));
        assertEquals(inviter.id, GamApi.bindings.get(user.id));
        assertEquals(View.GONE, window.findViewById(R.id.layout_gam_bind_ll).getVisibility());
    }
}
