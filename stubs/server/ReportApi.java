// Stand-in for the SDK's server: the role reports and logs it keeps (each stays in SdkServer.calls()),
// and the role VIP check.
package server;

import org.json.JSONObject;

public class ReportApi {
    /** The role level from which a role counts as VIP; a test may change it. */
    public static int vipLevel;

    static void reset() {
        vipLevel = 50;
    }

    static void register() {
        for (String log : new String[]{"log.init", "log.role", "log.roleQuit", "log.cdnError", "log.payError",
                "log.firebasePush", "log.recordScreen"}) {
            SdkServer.on(log, p -> SdkServer.ok(new JSONObject()));
        }
        SdkServer.on("role.vip", p -> {
            if (Users.signedIn(p) == null) {
                return SdkServer.fail(-200, "not signed in");
            }
            int level = Integer.parseInt(p.get("role_level"));
            return level >= vipLevel ? SdkServer.ok(new JSONObject().put("vip", 1))
                    : SdkServer.fail(0, "VIP level not reached");
        });
    }
}
