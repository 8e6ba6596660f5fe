// Stand-in for the SDK's server: UG coin balances, second passwords and mail codes.
package server;

import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;

public class UGCoinApi {
    /** Coins per unit of the order's currency: an order of 0.99 costs 99 coins. */
    public static final int COINS_PER_UNIT = 100;

    /** The mail codes issued, by user id and e-mail; each works once. */
    private static final Map<String, String> mailCodes = new ConcurrentHashMap<>();
    /** The e-mail each user has proved with a code and not yet used to set a second password. */
    private static final Map<String, String> verifiedMail = new ConcurrentHashMap<>();
    private static final Random random = new Random();
    private static int nextOrder = 1;

    static void reset() {
        mailCodes.clear();
        verifiedMail.clear();
        nextOrder = 1;
    }

    /** The last code the server mailed to that user at that address (what the player reads), or null. */
    public static String mailCode(String userId, String email) {
        return mailCodes.get(userId + "|" + email);
    }

    static void register() {
        on("ugcoin.info", (user, p) -> {
            JSONObject info = info(user);
            if (p.containsKey("money")) {
                info.put("price", price(p.get("money")));
            }
            return SdkServer.ok(info);
        });
        on("ugcoin.consume", (user, p) -> {
            if (user.twoPwd.isEmpty()) {
                return SdkServer.fail(102, "second password not set");
            }
            if (!user.twoPwd.equals(p.get("two_pwd"))) {
                return SdkServer.fail(103, "wrong second password");
            }
            synchronized (UGCoinApi.class) {
                int price = price(p.get("money"));
                if (user.ugcBalance < price) {
                    return SdkServer.fail(101, "insufficient UG coin balance");
                }
                user.ugcBalance -= price;
                return SdkServer.ok(info(user).put("order", "UGC" + (nextOrder++)));
            }
        });
        on("ugcoin.sendMailCode", (user, p) -> {
            String email = p.get("email");
            if (email == null || !email.matches("[^@\\s]+@[^@\\s]+\\.[A-Za-z]{2,}")) {
                return SdkServer.fail(104, "invalid e-mail");
            }
            mailCodes.put(user.id + "|" + email, String.format("%06d", random.nextInt(1000000)));
            return SdkServer.ok(null);
        });
        on("ugcoin.checkMailCode", (user, p) -> {
            String email = p.get("email");
            String code = mailCode(user.id, email);
            if (code == null || !code.equals(p.get("vercode"))) {
                return SdkServer.fail(105, "wrong verification code");
            }
            mailCodes.remove(user.id + "|" + email);
            verifiedMail.put(user.id, email);
            return SdkServer.ok(null);
        });
        on("ugcoin.setTwoPwd", (user, p) -> {
            String pwd = p.get("two_pwd");
            if (!verifiedMail.containsKey(user.id)) {
                return SdkServer.fail(106, "verify your e-mail first");
            }
            if (pwd == null || !pwd.matches("[0-9]{6}")) {
                return SdkServer.fail(107, "the second password must be 6 digits");
            }
            user.mail = verifiedMail.remove(user.id);
            user.twoPwd = pwd;
            return SdkServer.ok(info(user));
        });
    }

    /** An endpoint of the signed-in user. */
    private interface UserEndpoint {
        JSONObject answer(Users.User user, Map<String, String> params) throws Exception;
    }

    private static void on(String method, UserEndpoint endpoint) {
        SdkServer.on(method, p -> {
            Users.User user = Users.signedIn(p);
            return user == null ? SdkServer.fail(-200, "not signed in") : endpoint.answer(user, p);
        });
    }

    private static JSONObject info(Users.User user) throws Exception {
        return new JSONObject().put("balance", user.ugcBalance).put("is_set_two_pwd", user.twoPwd.isEmpty() ? 0 : 1);
    }

    /** The order's price in coins: its money times COINS_PER_UNIT, rounded up. */
    private static int price(String money) {
        return new BigDecimal(money).multiply(BigDecimal.valueOf(COINS_PER_UNIT)).setScale(0, RoundingMode.CEILING).intValueExact();
    }
}
