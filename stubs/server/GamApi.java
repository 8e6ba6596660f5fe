// Stand-in for the SDK's server: GAM events (like, share, invite, five-star), invite codes and rewards,
// and customer service.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GamApi {
    /** The GAM settings; a test may change them before the SDK asks. Empty: the server has none. */
    public static JSONObject gamConfig;
    /** Per user id: how often the user did each action type (like, share, fivestar). */
    private static final Map<String, Map<String, Integer>> actions = new ConcurrentHashMap<>();
    /** Per user id: the prize code of each reward received, by event id ("invite_bind": binding). */
    public static final Map<String, Map<String, String>> rewards = new ConcurrentHashMap<>();
    /** Per user id: the id of the user whose invite code the user bound. */
    public static final Map<String, String> bindings = new ConcurrentHashMap<>();

    static void reset() {
        actions.clear();
        rewards.clear();
        bindings.clear();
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

    public static String inviteCode(Users.User user) {
        return SdkServer.md5("invite:" + user.id).substring(0, 8).toUpperCase();
    }

    private static String eventToken(Map<String, String> p, String eventId) {
        return SdkServer.md5(p.get("app_id") + ":" + eventId).substring(0, 12);
    }

    private static Map<String, String> rewardsOf(Users.User user) {
        return rewards.computeIfAbsent(user.id, k -> new ConcurrentHashMap<>());
    }

    /** How often the user did the action; for invite, how many users bound the user's code. */
    private static int count(Users.User user, String type) {
        if ("invite".equals(type)) {
            return (int) bindings.values().stream().filter(user.id::equals).count();
        }
        return actions.getOrDefault(user.id, Map.of()).getOrDefault(type, 0);
    }

    /** The event of that id in the settings, or null. */
    private static JSONObject event(String eventId) throws Exception {
        for (String key : (Iterable<String>) gamConfig::keys) {
            JSONArray list = key.endsWith("_event_list") ? gamConfig.optJSONArray(key) : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                if (list.getJSONObject(i).optString("event_id").equals(eventId)) {
                    return list.getJSONObject(i);
                }
            }
        }
        return null;
    }

    /** The settings with each event's token, and, for a signed-in user, the user's codes and states. */
    private static JSONObject config(Map<String, String> p) throws Exception {
        JSONObject data = new JSONObject(gamConfig.toString());
        Users.User user = Users.signedIn(p);
        for (String key : (Iterable<String>) data::keys) {
            JSONArray list = key.endsWith("_event_list") ? data.optJSONArray(key) : null;
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject event = list.getJSONObject(i);
                event.put("event_token", eventToken(p, event.optString("event_id")));
                if (user != null) {
                    event.put("event_state", rewardsOf(user).containsKey(event.optString("event_id")) ? 2
                            : count(user, event.optString("event_type")) >= event.optInt("target_num") ? 1 : 0);
                }
            }
        }
        if (user != null) {
            Users.User inviter = Users.byId(bindings.get(user.id));
            data.put("invite_code", inviteCode(user)).put("invited_code", inviter == null ? "" : inviteCode(inviter));
        }
        return data;
    }

    static void register() {
        SdkServer.on("gam.getConfig", p -> gamConfig.length() == 0
                ? SdkServer.fail(0, "no GAM events") : SdkServer.ok(config(p)));
        SdkServer.on("gam.operateLog", p -> {
            Users.User user = Users.signedIn(p);
            String type = p.getOrDefault("type", "");
            if (user == null) {
                return SdkServer.fail(-1, "please log in");
            } else if (!type.matches("like|share|invite|fivestar")) {
                return SdkServer.fail(2, "unknown action: " + type);
            } else if (!"invite".equals(type)) {
                actions.computeIfAbsent(user.id, k -> new ConcurrentHashMap<>()).merge(type, 1, Integer::sum);
            }
            return SdkServer.ok(new JSONObject().put("type", type).put("count", count(user, type)));
        });
        SdkServer.on("gam.rewardReceive", p -> {
            Users.User user = Users.signedIn(p);
            String eventId = p.getOrDefault("event_id", "");
            JSONObject event = event(eventId);
            if (user == null) {
                return SdkServer.fail(-1, "please log in");
            } else if (event == null || !eventToken(p, eventId).equals(p.get("event_token"))) {
                return SdkServer.fail(2, "unknown event");
            } else if (rewardsOf(user).containsKey(eventId)) {
                return SdkServer.fail(3, "the reward was already received");
            } else if (count(user, event.optString("event_type")) < event.optInt("target_num")) {
                return SdkServer.fail(4, "the event is not completed");
            }
            String prizeCode = SdkServer.md5(user.id + ":" + eventId).substring(0, 10).toUpperCase();
            rewardsOf(user).put(eventId, prizeCode);
            return SdkServer.ok(new JSONObject().put("event_id", eventId).put("prize_code", prizeCode));
        });
        SdkServer.on("gam.inviteCodeBinding", p -> {
            Users.User user = Users.signedIn(p);
            Users.User inviter = Users.all().stream()
                    .filter(u -> inviteCode(u).equals(p.get("invite_code"))).findFirst().orElse(null);
            if (user == null) {
                return SdkServer.fail(-1, "please log in");
            } else if (inviter == null) {
                return SdkServer.fail(2, "no such invite code");
            } else if (inviter == user) {
                return SdkServer.fail(3, "this is your own invite code");
            } else if (bindings.putIfAbsent(user.id, inviter.id) != null) {
                return SdkServer.fail(4, "an invite code is already bound");
            }
            return SdkServer.ok(new JSONObject().put("invited_code", inviteCode(inviter)));
        });
        SdkServer.on("gam.bindInvitePrize", p -> {
            Users.User user = Users.signedIn(p);
            if (user == null) {
                return SdkServer.fail(-1, "please log in");
            } else if (!bindings.containsKey(user.id)) {
                return SdkServer.fail(5, "no invite code is bound");
            } else if (rewardsOf(user).containsKey("invite_bind")) {
                return SdkServer.fail(3, "the reward was already received");
            }
            String prizeCode = SdkServer.md5(user.id + ":invite_bind").substring(0, 10).toUpperCase();
            rewardsOf(user).put("invite_bind", prizeCode);
            return SdkServer.ok(new JSONObject().put("prize_code", prizeCode));
        });
        SdkServer.on("service.page", p -> {
            Users.User user = Users.signedIn(p);
            return user == null ? SdkServer.fail(-1, "please log in") : SdkServer.ok(new JSONObject()
                    .put("page", "customer service").put("user_id", user.id)
                    .put("server_id", p.get("server_id")).put("server_name", p.get("server_name"))
                    .put("role_id", p.get("role_id")).put("role_name", p.get("role_name"))
                    .put("role_level", p.get("role_level")));
        });
    }
}
