// Stand-in for the SDK's server: start-up endpoints (device id, settings, float ball, GAM) and the logs.
package server;

import org.json.JSONObject;

import java.util.UUID;

public class GameApi {
    /** The server's settings; a test may change them before the SDK asks. */
    public static JSONObject versionInfo;
    public static JSONObject loginTypes;
    public static JSONObject floatBall;
    public static JSONObject exitResources;

    static void reset() {
        try {
            versionInfo = new JSONObject().put("force_update_version_code", 0).put("is_force", 0)
                    .put("is_pay_force", 0).put("force_update_url", "");
            loginTypes = new JSONObject()
                    .put("login_type_data", new JSONObject().put("guest", 1).put("google", 1).put("naver", 1)
                            .put("facebook", 0).put("twitter", 0).put("wechat", 0).put("amazon", 0))
                    .put("login_web_data", new JSONObject().put("facebook", 1).put("google", 0).put("naver", 0)
                            .put("twitter", 0).put("wechat", 0).put("amazon", 0));
            String site = "http://127.0.0.1:" + SdkServer.PORT + "/site/";
            floatBall = new JSONObject().put("floatball_show_state", 2).put("user_center_state", 1)
                    .put("game_website_state", 1).put("ug_coin_state", 1).put("facebook_page_state", 1)
                    .put("fivestar_praise_state", 1).put("gam_gift_state", 1).put("customer_service_state", 1)
                    .put("hide_floatball_state", 1).put("game_website_url", site + "home")
                    .put("facebook_page_url", "https://www.facebook.com/garvetia")
                    .put("floatball_restrict_level", 1).put("fivestar_reviews_restrict_level", 10)
                    .put("user_account_center_popup_level", 20)
                    .put("ug_coin_recharge_url", site + "ugcoin/recharge")
                    .put("ug_coin_order_list_url", site + "ugcoin/orders")
                    .put("ug_coin_course_url", site + "ugcoin/course");
            exitResources = new JSONObject().put("jump_link", site + "more-games").put("type", "image")
                    .put("image_url", site + "exit.png");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static void register() {
        SdkServer.on("game.init", p -> SdkServer.ok(new JSONObject().put("uuid",
                UUID.nameUUIDFromBytes((p.get("package_name") + "|" + p.get("device") + "|" + p.get("os_version")
                        + "|" + p.get("time")).getBytes("UTF-8")).toString())));
        SdkServer.on("game.versionInfo", p -> SdkServer.ok(versionInfo));
        SdkServer.on("config.loginType", p -> SdkServer.ok(loginTypes));
        SdkServer.on("config.eventToken", p -> {
            JSONObject tokens = new JSONObject();
            for (String event : new String[]{"RegisterGameAccount", "CompleteNewbieTask", "LoginAfter7DaysFromActivation",
                    "LoginTwiceWithin5DaysFromActivation", "FiveLoginsInDay", "OnlineOver90MinutesInDay",
                    "NumberOfSuccessfulPayment", "CompleteAllDailyTask", "JoinGameGuild",
                    "AccumulatedThreeTimesSuccessfulPayment", "AccumulatedTenTimesSuccessfulPayment"}) {
                tokens.put(event, SdkServer.md5(p.get("app_id") + ":" + event).substring(0, 6));
            }
            return SdkServer.ok(tokens);
        });
        SdkServer.on("config.exitResources", p -> SdkServer.ok(exitResources));
        SdkServer.on("config.bulletinCrash", p -> SdkServer.ok(new JSONObject().put("bulletin", "")
                .put("crash_report", 1)));
        SdkServer.on("floatball.getInfo", p -> SdkServer.ok(floatBall));
    }
}
