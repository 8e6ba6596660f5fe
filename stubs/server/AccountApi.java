// Stand-in for the SDK's server: user accounts: guest state, login, take-over, bind, import, register,
// password and feedback.
package server;

import org.json.JSONObject;

public class AccountApi {

    static void reset() {
    }

    static void register() {
        // A guest open id still logs in as a guest while a guest user holds it.
        SdkServer.on("user.guestState", p -> SdkServer.ok(new JSONObject()
                .put("guest_state", Users.byOpenId(4, p.get("open_id")) != null ? 1 : 0)));
    }
}
