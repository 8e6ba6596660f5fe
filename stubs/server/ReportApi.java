// Stand-in for the SDK's server: the role reports and logs it keeps (each stays in SdkServer.calls()).
package server;

import org.json.JSONObject;

public class ReportApi {

    static void reset() {
    }

    static void register() {
        for (String log : new String[]{"log.init", "log.role", "log.roleQuit", "log.cdnError", "log.payError",
                "log.firebasePush", "log.recordScreen"}) {
            SdkServer.on(log, p -> SdkServer.ok(new JSONObject()));
        }
    }
}
