// Stand-in for the SDK's server: user accounts: guest state, login, take-over, bind, import, register,
// password and feedback.
package server;

import org.json.JSONObject;

public class AccountApi {
    /** The platform of each login endpoint (user.<platform>Login) and the user type it logs in. */
    private static final String[] PLATFORMS = {"guest", "google", "naver", "facebook", "twitter", "amazon"};
    private static final int[] TYPES = {4, 3, 9, 2, 5, 7};

    static void reset() {
    }

    static void register() {
        // A guest open id still logs in as a guest while a guest user holds it.
        SdkServer.on("user.guestState", p -> SdkServer.ok(new JSONObject()
                .put("guest_state", Users.byOpenId(4, p.get("open_id")) != null ? 1 : 0)));
        for (int i = 0; i < PLATFORMS.length; i++) {
            final String platform = PLATFORMS[i];
            final int type = TYPES[i];
            SdkServer.on("user." + platform + "Login", p -> login(platform, type, p.get("credential")));
        }
    }

    /**
     * The credential (a guest open id, or the third party's token, taken as its user id) names the
     * platform's user; its first login makes the user. An empty credential is refused.
     */
    private static JSONObject login(String platform, int type, String credential) throws Exception {
        if (credential == null || credential.isEmpty()) {
            return SdkServer.fail(-2001, "No " + platform + " credential was given");
        }
        Users.User user = Users.byOpenId(type, credential);
        if (user == null) {
            user = Users.create(type, credential);
        }
        return SdkServer.ok(new JSONObject().put("user_id", user.id).put("token", user.token).put("user_type", user.type)
                .put("user_name", type == 4 ? user.openId : platform + "_" + user.id)
                .put("bind_phone", user.phone).put("bind_mail", user.mail).put("bind_uid", user.account));
    }
}
