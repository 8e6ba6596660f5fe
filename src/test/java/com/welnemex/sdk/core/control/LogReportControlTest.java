/*
 * Robolectric tests that drive role-data submissions, a logout and a CDN error report through the
 * game-facing SDK, then read back the calls that SdkServer recorded. Before each test, setUp
 * starts a fresh process, waits for the launched engine and logs in as a guest, so every report
 * goes out for a logged-in user. Reports reach the server apart from the submitting call, so each
 * test waits with await until the expected calls are recorded. Only then does it assert on their
 * parameters, which it reads through roleEvents and SdkServer.calls.
 */
package com.welnemex.sdk.core.control;

import com.garvetia.mmorpg.tw.mobile.SDK;
import com.garvetia.mmorpg.tw.mobile.SdkTestSupport;
import com.welnemex.sdk.core.data.info.GameRoleInfo;

import org.botoco.sdk.SDKUnityContext;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import server.ReportApi;
import server.SdkServer;

import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.await;
import static com.garvetia.mmorpg.tw.mobile.SdkTestSupport.submitRole;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LogReportControlTest {
    private SDKUnityContext engine;

    @Before
    public void setUp() throws Exception {
        SdkTestSupport.freshProcess();
        // Blocks on get() until launch hands back the engine; the guest login that follows needs
        // it.
        engine = SdkTestSupport.launch().get();
        SdkTestSupport.loginAsGuest(engine);
    }

    /**
     * Returns the event names of the recorded log.role calls in recorded order. The list lines up
     * index for index with SdkServer.calls("log.role"), and the first test relies on that when it
     * looks a call up by indexOf.
     */
    private static List<String> roleEvents() {
        List<String> events = new ArrayList<>();
        for (SdkServer.Call call : SdkServer.calls("log.role")) {
            events.add(call.params.get("event"));
        }
        return events;
    }

    @Test
    public void eachReportReachesTheServerWithTheGamesValues() throws Exception {
        // Set before any role is submitted. The wait below also needs GameRoleInfo's VIP
        // compliance flag to turn true, and it then checks the first role.vip call.
        ReportApi.vipLevel = 10;
        // Level "1" is passed here, yet the expected map below records server_enter with an empty
        // role_level. The server id 7 and name Dawn checked later are not among these arguments.
        submitRole(engine, SDK.DATATYPE_SELECT_SERVER, "", "", "1");
        submitRole(engine, SDK.DATATYPE_CREATE_ROLE, "r9", "Mira", "1");
        submitRole(engine, SDK.DATATYPE_ENTER_GAME, "r9", "Mira", "12");
        submitRole(engine, SDK.DATATYPE_LEVEL_UP, "r9", "Mira", "13");
        submitRole(engine, SDK.DATATYPE_DAILY_TASK, "r9", "Mira", "13");
        submitRole(engine, SDK.DATATYPE_JOIN_GUILD_, "r9", "Mira", "13");
        engine.getSDK().logout("menu", "r9", "Mira", "13");
        engine.getSDK().cdnResourcesRequestFlowError("http://cdn/pack1", "timeout");
        // Six role events must arrive, along with at least one roleQuit and one cdnError call and
        // the VIP flag, before any parameter is checked.
        assertTrue(await(() -> roleEvents().size() == 6 && !SdkServer.calls("log.roleQuit").isEmpty()
                && !SdkServer.calls("log.cdnError").isEmpty() && GameRoleInfo.getInstance().getRoleVipLevelCompliance()));

        assertTrue(roleEvents().containsAll(List.of("server_enter", "role_create", "role_enter", "role_level_up",
                "complete_all_daily_task", "join_game_guild")));
        // Picks the join_game_guild call by its position in roleEvents and checks that it carries
        // the role values of the last submission.
        Map<String, String> guild = SdkServer.calls("log.role").get(roleEvents().indexOf("join_game_guild")).params;
        assertEquals("7", guild.get("server_id"));
        assertEquals("Dawn", guild.get("server_name"));
        assertEquals("r9", guild.get("role_id"));
        assertEquals("Mira", guild.get("role_name"));
        assertEquals("13", guild.get("role_level"));
        // Maps each event to its role_level. A repeated event name would overwrite an earlier
        // entry, so comparing the whole map also checks for exactly these six distinct names.
        Map<String, String> levels = new HashMap<>();
        for (SdkServer.Call call : SdkServer.calls("log.role")) {
            levels.put(call.params.get("event"), call.params.get("role_level"));
        }
        assertEquals(Map.of("server_enter", "", "role_create", "1", "role_enter", "12", "role_level_up", "13",
                "complete_all_daily_task", "13", "join_game_guild", "13"), levels);
        // The first role.vip call carries level 12, the level given with ENTER_GAME, not the later
        // 13.
        assertEquals("12", SdkServer.calls("role.vip").get(0).params.get("role_level"));
        assertEquals("menu", SdkServer.calls("log.roleQuit").get(0).params.get("entry"));
        assertEquals("timeout", SdkServer.calls("log.cdnError").get(0).params.get("cdn_error_info"));
    }

    @Test
    public void aRoleThatEnteredBelow70ReportsTheNewbieOnceWhenItReaches70() throws Exception {
        // The role enters at 65 and then levels to 70 and to 71. That gives four events:
        // role_enter, two role_level_up and one complete_newbie. The newbie event fires when level
        // 70 is reached and not again at 71.
        submitRole(engine, SDK.DATATYPE_ENTER_GAME, "r1", "Hero", "65");
        submitRole(engine, SDK.DATATYPE_LEVEL_UP, "r1", "Hero", "70");
        submitRole(engine, SDK.DATATYPE_LEVEL_UP, "r1", "Hero", "71");
        assertTrue(await(() -> roleEvents().size() == 4));
        assertEquals(1, Collections.frequency(roleEvents(), "complete_newbie"));
        assertEquals(2, Collections.frequency(roleEvents(), "role_level_up"));
    }
}
