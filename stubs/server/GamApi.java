// Stand-in for the SDK's server: GAM events (like, share, invite, five-star), invite codes and rewards,
// and customer service.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

public class GamApi {
    /** The GAM settings; a test may change them before the SDK asks. Empty: the server has none. */
    public static JSONObject gamConfig;

    static void reset() {
        try {
            String site = "http://127.0.0.1:" + SdkServer.PORT + "/site/";
            gamConfig = new JSONObject()
                    .put("fb_like_url", "https://www.facebook.com/garvetia")
                    .put("share_url", site + "share").put("share_title", "Garvetia").put("share_desc", "Play with me")
                    .put("invite_url", site + "invite").put("invite_title", "Join me").put("invite_desc", "Invite friends")
                    .put("invite_state", 1).put("invite_code", "").put("invited_code", "")
                    .put("like_event_desc", "Like our page").put("like_event_list", events("like", site))
                    .put("share_event_desc", "Share the game").put("share_event_list", events("share", site))
                    .put("invite_event_desc", "Invite friends").put("invite_event_list", events("invite", site))
                    .put("fivestar_event_desc", "Rate the game").put("fivestar_event_list", events("fivestar", site));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONArray events(String type, String site) throws Exception {
        return new JSONArray().put(new JSONObject().put("event_id", type + "_1").put("event_type", type)
                .put("event_desc", type + " once").put("event_image_url", site + "icons/" + type + ".png")
                .put("reward_desc", "100 gems").put("target_num", 1).put("event_state", 0));
    }

    static void register() {
        SdkServer.on("gam.getConfig", p -> gamConfig.length() == 0
                ? SdkServer.fail(0, "no GAM events") : SdkServer.ok(gamConfig));
    }
}
