// Stand-in for the SDK's server: the account centre's take-over (bind, third-party link and
// unlink, import), register, password recovery and feedback, on the shared users.
package server;

import org.json.JSONObject;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class TakeOverApi {
    /** Third-party names by user type (index): 2 facebook, 3 google, 5 twitter. */
    private static final List<String> TYPES = Arrays.asList("", "account", "facebook", "google", "guest", "twitter");

    static void reset() {
    }

    static void register() {
        // The user id is the take-over code; a guest bound to it is a guest no longer.
        SdkServer.on("takeover.bind", p -> signedIn(p, user -> {
            if (p.get("password").length() < 6) {
                return SdkServer.fail(2001, "the password is too short");
            }
            user.account = user.id;
            user.password = p.get("password");
            if (user.type == 4) {
                user.type = 1;
                user.openId = "";
            }
            return user(user);
        }));
        // The third party's credential now logs in to this user, unless another user holds it.
        SdkServer.on("takeover.connect", p -> signedIn(p, user -> {
            int type = TYPES.indexOf(p.get("type"));
            Users.User holder = Users.byOpenId(type, p.get("credential"));
            if (type < 2 || type == 4 || p.get("credential").isEmpty()) {
                return SdkServer.fail(2009, "no such third party: " + p.get("type"));
            }
            if (holder != null && holder != user) {
                return SdkServer.fail(2003, "already bound to another account");
            }
            user.type = type;
            user.openId = p.get("credential");
            return user(user);
        }));
        // Only the third party the user logs in with, and only when a take-over password remains.
        SdkServer.on("takeover.disconnect", p -> signedIn(p, user -> {
            if (user.type != TYPES.indexOf(p.get("type"))) {
                return SdkServer.fail(2004, "not linked to " + p.get("type"));
            }
            if (user.password.isEmpty()) {
                return SdkServer.fail(2005, "set a take-over password first");
            }
            user.type = 1;
            user.openId = "";
            return user(user);
        }));
        // The account of the take-over code and password, or of the third party's credential; it
        // gets a new token, so the device it leaves is signed out.
        SdkServer.on("takeover.import", p -> {
            Users.User user = "account".equals(p.get("type"))
                    ? byAccount(p.get("credential"), p.get("password"))
                    : Users.byOpenId(TYPES.indexOf(p.get("type")), p.get("credential"));
            if (user == null) {
                return "account".equals(p.get("type")) ? SdkServer.fail(2002, "invalid take-over code or password")
                        : SdkServer.fail(2010, "no account is linked to it");
            }
            user.token = SdkServer.md5(user.id + ":" + System.nanoTime());
            return user(user);
        });
        SdkServer.on("takeover.register", p -> {
            if (p.get("account").isEmpty() || byAccount(p.get("account"), null) != null) {
                return SdkServer.fail(2006, "the account name is taken");
            }
            Users.User user = Users.create(1, "");
            user.account = p.get("account");
            user.password = p.get("password");
            user.mail = p.get("email");
            return user(user);
        });
        SdkServer.on("takeover.retrievePwd", p -> {
            Users.User user = byAccount(p.get("uid"), null);
            if (user == null || user.mail.isEmpty() || !user.mail.equalsIgnoreCase(p.get("email"))) {
                return SdkServer.fail(2007, "the email is not the one bound to this account");
            }
            user.password = p.get("password");
            return SdkServer.ok(null);
        });
        SdkServer.on("user.feedback", p -> p.get("problem_content").isEmpty() || !p.get("email").contains("@")
                ? SdkServer.fail(2008, "email and problem are needed")
                : SdkServer.ok(new JSONObject().put("feedback_id", SdkServer.calls("user.feedback").size())));
    }

    private interface Step {
        JSONObject run(Users.User user) throws Exception;
    }

    private static JSONObject signedIn(Map<String, String> p, Step step) throws Exception {
        Users.User user = Users.signedIn(p);
        return user == null ? SdkServer.fail(1002, "please log in again") : step.run(user);
    }

    /** The user of that account name; with a password, only when it is the account's. */
    private static Users.User byAccount(String account, String password) {
        for (Users.User user : Users.all()) {
            if (!user.account.isEmpty() && user.account.equals(account) && (password == null || user.password.equals(password))) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject user(Users.User user) throws Exception {
        return SdkServer.ok(new JSONObject().put("user_id", user.id).put("token", user.token).put("user_type", user.type)
                .put("bind_uid", user.account).put("bind_mail", user.mail).put("bind_phone", user.phone));
    }
}
