// Stand-in for the SDK's server: its user accounts, kept in memory.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Users {

    /** One SDK user. type: 1 account, 2 facebook, 3 google, 4 guest, 5 twitter, 7 amazon, 9 naver. */
    public static class User {
        public final String id;
        public String token;
        public int type;
        /** The guest open id or the third party's user id it logs in with. */
        public String openId = "";
        public String account = "";
        public String password = "";
        public String mail = "";
        public String phone = "";
        public int ugcBalance;
        public String twoPwd = "";

        User(String id) {
            this.id = id;
        }
    }

    private static final Map<String, User> users = new ConcurrentHashMap<>();
    private static int nextId = 100001;

    static void reset() {
        users.clear();
        nextId = 100001;
    }

    public static synchronized User create(int type, String openId) {
        User user = new User(String.valueOf(nextId++));
        user.type = type;
        user.openId = openId == null ? "" : openId;
        user.token = SdkServer.md5(user.id + ":" + System.nanoTime());
        users.put(user.id, user);
        return user;
    }

    public static User byId(String id) {
        return id == null ? null : users.get(id);
    }

    /** The user whose id and token the request carries, or null. */
    public static User signedIn(Map<String, String> params) {
        User user = byId(params.get("user_id"));
        return user != null && user.token.equals(params.get("token")) ? user : null;
    }

    public static User byOpenId(int type, String openId) {
        for (User user : users.values()) {
            if (user.type == type && user.openId.equals(openId)) {
                return user;
            }
        }
        return null;
    }

    public static List<User> all() {
        return new ArrayList<>(users.values());
    }
}
