// Stand-in for the SDK's server: a small HTTP server on 127.0.0.1 that answers the endpoints of
// ApiEndpoints and IConfig with {"state":..,"message":..,"data":..} computed from the posted parameters.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

public class SdkServer {
    /** The address and credentials that the manifest's settings name. */
    public static final int PORT = 38917;
    public static final String APP_ID = "1001";
    public static final String APP_KEY = "b7c2e94f0a1d46e8";

    /** An endpoint: the posted parameters in, the reply out. */
    public interface Endpoint {
        JSONObject answer(Map<String, String> params) throws Exception;
    }

    /** One request the server received. */
    public static class Call {
        public final String method;
        public final Map<String, String> params;

        Call(String method, Map<String, String> params) {
            this.method = method;
            this.params = Collections.unmodifiableMap(params);
        }
    }

    private static HttpServer http;
    private static final Map<String, Endpoint> endpoints = new HashMap<>();
    private static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    private static boolean failing;

    /** Starts the server once per process; later calls keep it running. */
    public static synchronized void start() throws IOException {
        if (http != null) {
            return;
        }
        GameApi.register();
        ReportApi.register();
        AccountApi.register();
        PayApi.register();
        GamApi.register();
        UGCoinApi.register();
        TakeOverApi.register();
        reset();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", SdkServer::serve);
        http.createContext("/site/", SdkServer::site);
        http.start();
    }

    /** Forgets every user, order, report and setting, as on a fresh server. */
    public static synchronized void reset() {
        calls.clear();
        failing = false;
        GameApi.reset();
        ReportApi.reset();
        Users.reset();
        AccountApi.reset();
        PayApi.reset();
        GamApi.reset();
        UGCoinApi.reset();
        TakeOverApi.reset();
    }

    public static void on(String method, Endpoint endpoint) {
        endpoints.put(method, endpoint);
    }

    /** While set, every request fails with HTTP 500, as an unreachable server would. */
    public static void setFailing(boolean fail) {
        failing = fail;
    }

    public static List<Call> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    public static List<Call> calls(String method) {
        List<Call> list = new ArrayList<>();
        for (Call call : calls()) {
            if (call.method.equals(method)) {
                list.add(call);
            }
        }
        return list;
    }

    public static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("state", 1).put("message", "success").put("data", data == null ? new JSONObject() : data);
    }

    public static JSONObject fail(int state, String message) throws Exception {
        return new JSONObject().put("state", state).put("message", message).put("data", new JSONObject());
    }

    public static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String sign(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!"sign".equals(e.getKey())) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        return md5(sb.append(APP_KEY).toString());
    }

    private static void serve(HttpExchange exchange) throws IOException {
        byte[] reply;
        int status = 200;
        try {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            Map<String, String> params = parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
            if ("GET".equals(exchange.getRequestMethod())) { // a page the SDK opens: its values are in the address
                params.putAll(query);
                params.remove("method");
            }
            String method = query.get("method");
            calls.add(new Call(method, params));
            JSONObject answer;
            if (failing) {
                status = 500;
                answer = fail(500, "server unavailable");
            } else if (!APP_ID.equals(params.get("app_id"))) {
                answer = fail(-100, "unknown app");
            } else if (!sign(params).equals(params.get("sign"))) {
                answer = fail(-101, "bad sign");
            } else if (!endpoints.containsKey(method)) {
                answer = fail(-404, "no such method: " + method);
            } else {
                answer = endpoints.get(method).answer(params);
            }
            reply = answer.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            status = 500;
            try {
                reply = fail(500, e.toString()).toString().getBytes(StandardCharsets.UTF_8);
            } catch (Exception unwritten) {
                throw new IOException(unwritten);
            }
        }
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    /**
     * The pages and images that the SDK's settings link to: a page naming its path (the pay page
     * also with the order's Pay and Cancel), or a small PNG for an image path.
     */
    private static void site(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        byte[] reply;
        if (path.endsWith(".png")) {
            exchange.getResponseHeaders().set("Content-Type", "image/png");
            reply = java.util.Base64.getDecoder().decode(
                    "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==");
        } else {
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            reply = ("<html><body><h1>" + path + "</h1>" + ("/site/pay".equals(path) ? PayApi.payButtons(query) : "")
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
        }
        calls.add(new Call("GET " + path, query));
        exchange.sendResponseHeaders(200, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }

    static Map<String, String> parse(String form) throws IOException {
        Map<String, String> map = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return map;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            map.put(key, value);
        }
        return map;
    }
}
