// Stand-in for the SDK's servers (login, real-name, play time, heartbeat, switch, logout, ad
// reports and update check) and for the proxy's status server, none of which can be reached here.
// It listens on loopback, answers each call with the JSON its caller reads, computed from the
// request, and records every request. The SDK reaches it through the JVM's http.proxyHost and
// http.proxyPort; no URL in the code changes. Run alone: java ... StandInServer [port]
package com.gartavia.standin;

import com.gartavia.utils.JuHeConstants;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    /** The server's account of one channel user; a test sets how the server treats it. */
    public static class Account {
        public final String channelUid;
        public final String userId;
        public final String accessToken;
        public final long regTime = System.currentTimeMillis() / 1000;
        public String channelUsername = "";
        public boolean binded = true;
        public boolean ageFit = true;
        public String message1 = "";
        public boolean canPlay = true;
        public boolean allowLogin = true;

        Account(String channelUid, String userId) {
            this.channelUid = channelUid;
            this.userId = userId;
            this.accessToken = UUID.randomUUID().toString().replace("-", "");
        }
    }

    /** One call as received: its path, raw body (or query) and fields. */
    public static class Request {
        public final String path;
        public final String body;
        public final Map<String, String> fields;

        Request(String path, String body, Map<String, String> fields) {
            this.path = path;
            this.body = body;
            this.fields = fields;
        }
    }

    public static final String CHANNEL_ID = "1";
    public static final String CHANNEL_NAME = "Official";

    private final HttpServer server;
    private final Map<String, Account> byChannelUid = new ConcurrentHashMap<>();
    private final Map<String, Account> byUserId = new ConcurrentHashMap<>();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String[]> failures = new ConcurrentHashMap<>();
    private final AtomicInteger nextUserId = new AtomicInteger(10000);
    /** Set by a test: the version code the update check offers, and where to get it. */
    public volatile int latestVersionCode;
    public volatile String downloadUrl;

    public StandInServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** Points the JVM's plain-http calls at this server. */
    public void useAsProxy() {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
    }

    public void stop() {
        server.stop(0);
    }

    /** The account of that channel user, made as the server would make it on a first login. */
    public Account account(String channelUid) {
        return byChannelUid.computeIfAbsent(channelUid, uid -> register(uid));
    }

    /** Forgets the failures set and the requests received. */
    public void reset() {
        failures.clear();
        requests.clear();
    }

    /**
     * Calls to path answer {success:false, code, message}. A null code answers the message as is,
     * or, when that is null too, gives no answer (HTTP 500).
     */
    public void fail(String path, String code, String message) {
        failures.put(path, new String[] {code, message});
    }

    public void clearFailures() {
        failures.clear();
    }

    public List<Request> received(String path) {
        List<Request> found = new ArrayList<>();
        for (Request request : requests) {
            if (request.path.equals(path)) {
                found.add(request);
            }
        }
        return found;
    }

    private Account register(String channelUid) {
        Account account = new Account(channelUid, String.valueOf(nextUserId.getAndIncrement()));
        byUserId.put(account.userId, account);
        return account;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String body = "GET".equals(exchange.getRequestMethod())
                ? exchange.getRequestURI().getRawQuery()
                : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        body = body == null ? "" : body;
        Map<String, String> ad = adData(body);
        Map<String, String> fields = ad != null ? ad : form(body);
        requests.add(new Request(path, body, fields));
        String[] failure = failures.get(path);
        String answer;
        int status = 200;
        try {
            if (failure != null && failure[0] == null) {
                status = failure[1] == null ? 500 : 200;
                answer = failure[1] == null ? "{}" : failure[1];
            } else if (failure != null) {
                answer = new JSONObject().put("success", false).put("code", failure[0])
                        .put("message", failure[1]).toString();
            } else if (path.startsWith("/api/") && body.startsWith("data=") && ad == null) {
                answer = new JSONObject().put("success", false).put("message", "bad sign").toString();
            } else {
                answer = answer(path, fields);
            }
        } catch (JSONException | RuntimeException e) {
            status = 500;
            answer = "{\"error\":\"" + e + "\"}";
        }
        if (answer == null) {
            status = 404;
            answer = "{}";
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String answer(String path, Map<String, String> f) throws JSONException {
        JSONObject data = new JSONObject();
        switch (path) {
            case "/oauth/access_token": {
                JSONObject channel = new JSONObject(f.get("channel_extends"));
                String uid = channel.optString("channel_uid");
                boolean isNew = !byChannelUid.containsKey(uid);
                Account account = account(uid);
                account.channelUsername = channel.optString("channel_username");
                data.put("access_token", account.accessToken).put("user_id", account.userId)
                        .put("cp_user_id", uid).put("reg_time", account.regTime)
                        .put("is_insert", isNew);
                break;
            }
            case "/oauth/auth_info": {
                Account account = byUserId.get(f.get("user_id"));
                data.put("binded", account.binded).put("ageFit", account.ageFit)
                        .put("message1", account.message1);
                break;
            }
            case "/oauth/user_info": {
                Account account = byToken(f.get("access_token"));
                data.put("id", account.userId).put("username", "juhe_" + account.userId)
                        .put("nickname", account.channelUsername).put("channel_uid", account.channelUid)
                        .put("channel_id", CHANNEL_ID).put("channel_name", CHANNEL_NAME);
                break;
            }
            case "/data/allow_login": {
                Account account = byUserId.get(f.get("user_id"));
                data.put("allow_login", account.allowLogin)
                        .put("message", account.allowLogin ? "" : "login is closed for this account");
                break;
            }
            case "/data/play_time": {
                Account account = byUserId.get(f.get("user_id"));
                data.put("can_play", account.canPlay).put("notice_title", "防沉迷提示")
                        .put("notice_message", "今日游戏时间已用完");
                break;
            }
            case "/oauth/inside_login": {
                Account from = byUserId.get(f.get("juhe_userid"));
                Account to = account(from.channelUid + "@" + f.get("target_package_id"));
                data.put("user_id", to.userId).put("access_token", to.accessToken);
                break;
            }
            case "/oauth/logout":
                return new JSONObject().put("success", true).put("message", "logout success").toString();
            case "/api/check_update": {
                int code = Integer.parseInt(f.get("code_var"));
                if (downloadUrl == null || code >= latestVersionCode) {
                    return new JSONObject().put("success", false).put("message", "no update").toString();
                }
                data.put("download_url", downloadUrl);
                break;
            }
            case "/client":
                return "{\"result\": true}";
            case "/data/heart":
            case "/api/game_log":
            case "/api/huawei_log":
            case "/api/deep_game_log":
                break;
            default:
                return null;
        }
        return new JSONObject().put("success", true).put("data", data).toString();
    }

    private Account byToken(String token) {
        for (Account account : byUserId.values()) {
            if (account.accessToken.equals(token)) {
                return account;
            }
        }
        throw new IllegalArgumentException("unknown access_token");
    }

    /** k=v&k=v with URL decoding. */
    private static Map<String, String> form(String body) {
        Map<String, String> fields = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return fields;
    }

    /**
     * An ad report's body is data=BASE64&sign=SHA256(BASE64 + secret), sent as is. Returns the
     * fields inside data when the sign matches, else null.
     */
    private static Map<String, String> adData(String body) {
        int signAt = body.lastIndexOf("&sign=");
        if (!body.startsWith("data=") || signAt < 0) {
            return null;
        }
        String data = body.substring("data=".length(), signAt);
        String sign = body.substring(signAt + "&sign=".length());
        if (!sign.equals(sha256(data + JuHeConstants.SJJH_NEW_AD_API_SECRET))) {
            return null;
        }
        Map<String, String> fields = new HashMap<>();
        String decoded = new String(Base64.getMimeDecoder().decode(data), StandardCharsets.UTF_8);
        for (String pair : decoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                fields.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return fields;
    }

    private static String sha256(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) throws IOException {
        StandInServer server = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stand-in server on 127.0.0.1:" + server.port());
    }
}
