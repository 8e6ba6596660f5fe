// Stand-in for the SDK's server: orders, pay results and delivery.
package server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class PayApi {
    /** The game's server, which takes each paid order; while down, paid orders wait for delivery. */
    public static volatile boolean gameServerUp = true;
    /** The store's purchase check, which each pay result goes through; while unreachable, pay results are refused. */
    public static volatile boolean storeReachable = true;
    /** What pay.thirdUrl opens: 0 nothing (the store pays), 1 UG coins, 2 the player's choice of web page or store. */
    public static volatile int thirdPay = 0;

    /** One SDK order: the parameters it was submitted with and what became of it. */
    public static class Order {
        public final String id;
        public final boolean sub;
        public final Map<String, String> params;
        public volatile String purchaseToken;
        public volatile boolean paid;
        public volatile boolean delivered;

        Order(String id, boolean sub, Map<String, String> params) {
            this.id = id;
            this.sub = sub;
            this.params = Collections.unmodifiableMap(params);
        }
    }

    private static final Map<String, Order> orders = new ConcurrentHashMap<>();
    /** The paid orders by the order id their pay result named: a Facebook cloud pay names the order and its payment id. */
    private static final Map<String, Order> paidAs = new ConcurrentHashMap<>();
    private static final AtomicLong sequence = new AtomicLong();

    public static Order order(String id) {
        return id == null ? null : orders.get(id);
    }

    public static List<Order> orders() {
        return new ArrayList<>(orders.values());
    }

    static void reset() {
        orders.clear();
        paidAs.clear();
        gameServerUp = true;
        storeReachable = true;
        thirdPay = 0;
    }

    static void register() {
        SdkServer.on("pay.thirdUrl", PayApi::thirdUrl);
        SdkServer.on("pay.submitOrder", p -> submit(p, false));
        SdkServer.on("pay.submitSubOrder", p -> submit(p, true));
        SdkServer.on("pay.payResult", p -> payResult(p, false));
        SdkServer.on("pay.subPayResult", p -> payResult(p, true));
        SdkServer.on("pay.queryOrder", p -> query(p, false));
        SdkServer.on("pay.querySubOrder", p -> query(p, true));
        SdkServer.on("pay.queryOrderAmount", p -> {
            Order order = paidAs.getOrDefault(p.getOrDefault("order", ""), order(p.get("order")));
            return order == null ? SdkServer.fail(103, "no such order") : SdkServer.ok(new JSONObject()
                    .put("third_goods_id", order.params.get("third_goods_id"))
                    .put("amount", order.params.get("money")).put("amount_type", order.params.get("money_type")));
        });
        // The logs are kept in SdkServer.calls().
        for (String log : new String[]{"pay.payResultLog", "pay.subPayResultLog", "pay.orderDuplicateLog"}) {
            SdkServer.on(log, p -> SdkServer.ok(new JSONObject()));
        }
    }

    /** The page that pays the order outside the store, built from the order's own parameters. */
    private static JSONObject thirdUrl(Map<String, String> p) throws Exception {
        String page = thirdPay == 0 ? "" : "http://127.0.0.1:" + SdkServer.PORT + "/site/pay?third_goods_id="
                + p.get("third_goods_id") + "&cp_trade_sn=" + p.get("cp_trade_sn") + "&money=" + p.get("money");
        return SdkServer.ok(new JSONObject().put("pay_url", page).put("is_open_ugc", thirdPay));
    }

    /** The pay page's buttons: Pay hands the order's result to window.vsdkPay.payFinished, Cancel calls payFailed. */
    static String payButtons(Map<String, String> p) {
        String result;
        try {
            result = new JSONObject().put("pay_type", "web").put("cp_trade_sn", p.get("cp_trade_sn"))
                    .put("third_goods_id", p.get("third_goods_id")).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return "<script>var result = " + JSONObject.quote(result) + ";</script>"
                + "<button onclick=\"vsdkPay.payFinished(result)\">Pay</button>"
                + "<button onclick=\"vsdkPay.payFailed(0, 'cancelled')\">Cancel</button>";
    }

    /** A signed-in user's order; the game's trade number names one order of that user. */
    private static JSONObject submit(Map<String, String> p, boolean sub) throws Exception {
        Users.User user = Users.signedIn(p);
        String productId = p.get("third_goods_id");
        if (user == null) {
            return SdkServer.fail(101, "not signed in");
        }
        if (productId == null || productId.isEmpty() || p.get("money") == null || p.get("money").isEmpty()) {
            return SdkServer.fail(102, "the order lacks its product or money");
        }
        if (sub != productId.startsWith("sub_")) {
            return SdkServer.fail(102, sub ? "not a subscription product" : "a subscription product");
        }
        String cpTradeSn = p.getOrDefault("cp_trade_sn", "");
        for (Order order : orders.values()) {
            if (!cpTradeSn.isEmpty() && cpTradeSn.equals(order.params.get("cp_trade_sn"))
                    && user.id.equals(order.params.get("user_id")) && productId.equals(order.params.get("third_goods_id"))) {
                return SdkServer.ok(new JSONObject().put("order", order.id));
            }
        }
        Order order = new Order(System.currentTimeMillis() + "" + sequence.incrementAndGet(), sub, p);
        orders.put(order.id, order);
        return SdkServer.ok(new JSONObject().put("order", order.id));
    }

    /**
     * The store's receipt of an order: checked against the order, then the order is paid and
     * delivered to the game while its server is up. A receipt that cannot pay the order is refused
     * with the state that tells the client to consume it: google 107, onestore 106; amazon and
     * fbcloud 102 (not of this order) or 107 (it paid another order, or the order was paid).
     */
    private static JSONObject payResult(Map<String, String> p, boolean sub) throws Exception {
        String payType = p.get("pay_type");
        String raw = p.get("inapp_purchase_data");
        JSONObject purchase = raw == null || raw.isEmpty() ? new JSONObject() : new JSONObject(raw);
        String id = p.get("order");
        String paymentId = purchase.optString("paymentID");
        // A Facebook cloud pay result names the SDK order followed by the purchase's payment id.
        if ("fbcloud".equals(payType) && id != null && !paymentId.isEmpty() && id.endsWith(paymentId)) {
            id = id.substring(0, id.length() - paymentId.length());
        }
        Order order = order(id);
        if (order == null || order.sub != sub) {
            return SdkServer.fail(103, "no such " + (sub ? "subscription " : "") + "order");
        }
        String signature = p.get("purchase_signature");
        if (signature == null || !SdkServer.md5(signature).equals(p.get("order_proof_md5"))) {
            return SdkServer.fail(104, "the proof does not match the signature");
        }
        if (!storeReachable) {
            return SdkServer.fail(105, "the store's purchase check is unreachable");
        }
        boolean amazon = "amazon".equals(payType);
        String token = purchase.optString(amazon ? "receiptId" : "purchaseToken");
        String product = purchase.optString(amazon ? "sku" : "fbcloud".equals(payType) ? "productID" : "productId");
        // The SDK order id the purchase carries: the obfuscated profile id (google), the developer
        // payload (onestore, fbcloud); an Amazon receipt and a purchase redeemed in the Play Store
        // carry none.
        String carried = "google".equals(payType) && purchase.has("obfuscatedProfileId")
                ? new String(Base64.getDecoder().decode(purchase.optString("obfuscatedProfileId")), StandardCharsets.UTF_8)
                : purchase.optString("developerPayload", order.id);
        int notOfOrder = "google".equals(payType) ? 107 : "onestore".equals(payType) ? 106 : 102;
        int used = "onestore".equals(payType) ? 106 : 107;
        if (!product.equals(order.params.get("third_goods_id")) || token.isEmpty() || !order.id.equals(carried)) {
            return SdkServer.fail(notOfOrder, "the purchase is not of this order");
        }
        synchronized (PayApi.class) {
            for (Order other : orders.values()) {
                if (token.equals(other.purchaseToken) && other != order) {
                    return SdkServer.fail(used, "the purchase paid another order");
                }
            }
            if (order.paid && !token.equals(order.purchaseToken)) {
                return SdkServer.fail(used, "the order was paid already");
            }
            order.purchaseToken = token;
            order.paid = true;
            order.delivered = order.delivered || gameServerUp;
            paidAs.put(p.get("order"), order);
        }
        return SdkServer.ok(new JSONObject().put("order", order.id));
    }

    /** Whether the game got the order: a paid order waiting for delivery goes out now if the game's server is up. */
    private static JSONObject query(Map<String, String> p, boolean sub) throws Exception {
        Order order = order(p.get("order"));
        if (order == null || order.sub != sub || !order.params.get("user_id").equals(p.get("user_id"))) {
            return SdkServer.fail(103, "no such " + (sub ? "subscription " : "") + "order of this user");
        }
        order.delivered = order.delivered || (order.paid && gameServerUp);
        return order.delivered ? SdkServer.ok(new JSONObject().put("order", order.id))
                : SdkServer.fail(108, "the order is not delivered yet");
    }
}
