/*
 * Stands in for the SDK's platform server (ApiUrls.BASE_URL), which can't be had here: a JDK HTTP
 * server on 127.0.0.1 at a free port, one per JVM. start() sets the system property
 * game980x.base_url to it; that must happen before ApiUrls loads (HostApplication, AppHost and
 * HostRunner call it first).
 *
 * Requests come as ApiRequests builds them: GET with timestamp, randomstr, data, signature, appid.
 * data is RSA-encrypted with the SDK's public key and can't be read here, so the server checks only
 * what it can see: the signature, the app id and, on member paths (under v1/ but not v1/public/),
 * "Authorization: Bearer <token>" (else HTTP 401). Every answer is {"ret":200,"msg":..,"data":..}
 * with the data its caller parses (goolepayinfo: PubilcKeyBean's own shape). Because the
 * account, password, codes and pack id are unreadable, login is always the sample member, register
 * makes a new member, get-pack claims the first pack not yet claimed, and a refusal is chosen by the
 * test: refuseNext(path, ret, msg), or answerNext(path, status, body) for a reply of any status and body.
 * order/index comes unsigned (ConsumeActivity sends it through the plain HttpUrl overload) with
 * only its page readable: it is checked by its token alone and answered 20 orders a page.
 */
package com.zenvodor.xym.tw.host;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class SdkServer {

    /** The manifest's GAME980X_APP_ID: the one app this server knows. */
    private static final String APP_ID = "100980";
    public static final int SAMPLE_MEMBER = 10001;
    public static final int ORDER_COUNT = 45;
    public static final int PAGE_SIZE = 20;

    private static final List<String> PATHS = Arrays.asList("v1/public/login", "v1/public/register",
            "v1/public/get-verify", "v1/public/forgot-password", "v1/public/contact-info",
            "v1/member/get-user-info", "v1/member/change-username", "v1/member/bind-info",
            "v1/member/un-bind-info", "v1/member/change-password", "v1/member/push-login-log",
            "v1/game-role/sync-info", "v1/game/get-game-pay-state", "v1/pay/unifiedorder",
            "v1/pay/goolepayinfo", "v1/pay/googlepayverify", "v1/order/index", "v1/pack/index",
            "v1/pack/my-pack", "v1/pack/get-pack", "pay/page");
    private static final int[] COINS = {60, 300, 980};
    private static final String[][] PACKS = {
            {"新手礼包", "元宝x100，经验丹x5"}, {"每日礼包", "体力x50"}, {"至尊礼包", "坐骑碎片x10"}};

    /** One request as it arrived: its path below the base and its Authorization header (or null). */
    public static final class Request {
        public final String path;
        public final String authorization;

        Request(String path, String authorization) {
            this.path = path;
            this.authorization = authorization;
        }

        @Override
        public String toString() {
            return path + (authorization == null ? "" : " [" + authorization + "]");
        }
    }

    private static HttpServer server;
    private static String baseUrl;
    private static String defaultGoogleKey;

    private static final List<Request> log = new ArrayList<>();
    private static final Map<String, Object[]> refusals = new HashMap<>();
    private static final Map<String, Integer> tokens = new HashMap<>();
    private static final Map<Integer, Map<String, Object>> members = new HashMap<>();
    private static final Set<Integer> claimed = new HashSet<>();
    private static int nextMember;
    private static int nextOrder;
    private static int payState;
    private static String googleKey;

    private SdkServer() {
    }

    /** Starts the server once and points game980x.base_url at it; returns the base URL. */
    public static synchronized String start() {
        if (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                defaultGoogleKey = Base64.getEncoder().encodeToString(generator.generateKeyPair().getPublic().getEncoded());
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            server.createContext("/", SdkServer::handle);
            server.start();
            baseUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
            reset();
        }
        System.setProperty("game980x.base_url", baseUrl);
        return baseUrl;
    }

    /** Back to the sample data: one member, no tokens, nothing claimed, pay_state 0, empty log. */
    public static synchronized void reset() {
        log.clear();
        refusals.clear();
        tokens.clear();
        members.clear();
        claimed.clear();
        members.put(SAMPLE_MEMBER, member(SAMPLE_MEMBER, "xym_player", "0912345678", "player@example.com", 120));
        nextMember = SAMPLE_MEMBER + 1;
        nextOrder = 1;
        payState = 0;
        googleKey = defaultGoogleKey;
    }

    /** The next request to path (below the base, or a full ApiUrls URL) answers ret and msg. */
    public static synchronized void refuseNext(String path, int ret, String msg) {
        answerNext(path, 200, bean(ret, msg, null));
    }

    /** The next request to path that passes the checks gets HTTP status and body as given. */
    public static synchronized void answerNext(String path, int status, String body) {
        refusals.put(path.replace(baseUrl, ""), new Object[]{status, body});
    }

    /** Every token handed out so far stops being valid: member requests get HTTP 401. */
    public static synchronized void expireTokens() {
        tokens.clear();
    }

    public static synchronized void setPayState(int state) {
        payState = state;
    }

    /** The public key goolepayinfo hands out (base64 X.509); by default one nobody here can sign for. */
    public static synchronized void setGooglePayKey(String base64PublicKey) {
        googleKey = base64PublicKey;
    }

    public static synchronized List<Request> requests() {
        return new ArrayList<>(log);
    }

    /** The paths requested so far, in order. */
    public static synchronized List<String> paths() {
        List<String> paths = new ArrayList<>();
        for (Request request : log) {
            paths.add(request.path);
        }
        return paths;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring(1);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            query.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        int status = 200;
        String type = "application/json; charset=utf-8";
        String body;
        synchronized (SdkServer.class) {
            log.add(new Request(path, authorization));
            Integer memberId = authorization != null && authorization.startsWith("Bearer ")
                    ? tokens.get(authorization.substring(7)) : null;
            Object[] refusal;
            if (!PATHS.contains(path)) {
                status = 404;
                body = bean(404, "not found", null);
            } else if (path.equals("pay/page")) {
                type = "text/html; charset=utf-8";
                body = "<html><body><h3>980x 支付</h3><p>订单 " + query.get("order") + "</p>"
                        + "<p><a href=\"nexwebpay://pay?result=1\">支付</a></p>"
                        + "<p><a href=\"nexwebpay://pay?result=0\">取消</a></p></body></html>";
            } else if (!path.equals("v1/order/index") && !signature(query, path).equals(query.get("signature"))) {
                body = bean(403, "签名错误", null);
            } else if (!path.equals("v1/order/index") && !APP_ID.equals(query.get("appid"))) {
                body = bean(403, "应用不存在", null);
            } else if (!path.startsWith("v1/public/") && memberId == null) {
                status = 401;
                body = bean(401, "登录已过期", null);
            } else if ((refusal = refusals.remove(path)) != null) {
                status = (Integer) refusal[0];
                body = (String) refusal[1];
            } else {
                body = answer(path, memberId, query);
            }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** What each path answers once the request passed its checks. */
    private static String answer(String path, Integer memberId, Map<String, String> query) {
        switch (path) {
            case "v1/public/login":
                return bean(200, "登录成功", withToken(SAMPLE_MEMBER));
            case "v1/public/register":
                members.put(nextMember, member(nextMember, null, null, null, 0));
                return bean(200, "注册成功", withToken(nextMember++));
            case "v1/public/get-verify":
                return bean(200, "验证码已发送", null);
            case "v1/public/forgot-password":
                return bean(200, "密码已重置", null);
            case "v1/member/change-password":
                return bean(200, "密码已修改", null);
            case "v1/public/contact-info":
                return bean(200, "ok", map("worktime", "09:00-21:00", "qq", "800980980", "email", "service@980x.example",
                        "tel", map("china", "4009800980", "hk", "85239800980", "macau", "85328980980")));
            case "v1/member/get-user-info":
            case "v1/member/change-username":
            case "v1/member/bind-info":
            case "v1/member/un-bind-info":
                return bean(200, "ok", members.get(memberId));
            case "v1/game/get-game-pay-state":
                return bean(200, "ok", map("pay_state", payState));
            case "v1/pay/unifiedorder":
                return bean(200, "ok", map("pay_url", baseUrl + "pay/page?order=" + nextOrder++));
            case "v1/pay/goolepayinfo":
                List<Object> items = new ArrayList<>();
                for (int id = 1; id <= 3; id++) {
                    items.add(map("id", "" + id, "game_id", "980", "title", COINS[id - 1] + "元宝", "point", COINS[id - 1],
                            "bundle", "com.zenvodor.xym.tw.coin" + id, "twd", COINS[id - 1] / 2 + "", "type", "1"));
                }
                return new Gson().toJson(map("publicKey", googleKey, "payItems", items));
            case "v1/order/index":
                return bean(200, "ok", orders(query.get("page"), memberId));
            case "v1/pack/index":
            case "v1/pack/my-pack":
                return bean(200, "ok", packs(path.equals("v1/pack/my-pack")));
            case "v1/pack/get-pack":
                for (int id = 1; id <= PACKS.length; id++) {
                    if (claimed.add(id)) {
                        return bean(200, "领取成功", null);
                    }
                }
                return bean(400, "礼包已领完", null);
            default: // push-login-log, sync-info, googlepayverify: only logged
                return bean(200, "ok", null);
        }
    }

    /** A JSON object of the keys and values given in turn. */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    private static String bean(int ret, String msg, Object data) {
        return new Gson().toJson(map("ret", ret, "msg", msg, "data", data));
    }

    /** MD5 (upper-case hex) of the SHA-1 hex of data + path + randomstr + timestamp + appid. */
    private static String signature(Map<String, String> query, String path) {
        String text = query.get("data") + path + query.get("randomstr") + query.get("timestamp") + query.get("appid");
        return hex("MD5", hex("SHA-1", text)).toUpperCase();
    }

    private static String hex(String algorithm, String text) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8))) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, Object> member(int id, String username, String tel, String email, double point) {
        return map("id", id, "username", username, "tel", tel, "email", email, "point", point, "is_certification", 0);
    }

    /** The member's record with a fresh access_token, which is valid from now on. */
    private static Map<String, Object> withToken(int memberId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, memberId);
        Map<String, Object> user = new LinkedHashMap<>(members.get(memberId));
        user.put("access_token", token);
        return user;
    }

    /**
     * The sample member's orders, newest first: 15 a month over March to May 2024, paged by the
     * readable page parameter (1 when it is missing or not a number). Other members have none.
     */
    private static Map<String, Object> orders(String pageParam, int memberId) {
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageParam));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int count = memberId == SAMPLE_MEMBER ? ORDER_COUNT : 0;
        List<Object> items = new ArrayList<>();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(page * PAGE_SIZE, count); i++) {
            int month = 5 - i / 15;
            int day = 28 - i % 15;
            int time = (int) LocalDate.of(2024, month, day).atTime(12, 0).toEpochSecond(ZoneOffset.ofHours(8));
            int coins = COINS[i % 3];
            items.add(map("id", count - i, "member_id", memberId, "subject", coins + "元宝", "body", "西游M 元宝",
                    "out_trade_no", String.format("2024%02d%02d%05d", month, day, count - i), "trade_no", "T" + (900000 + count - i),
                    "amount", coins / 2.0, "pay_type", "web", "status", 1, "game_status", 1, "pay_time", time,
                    "created_at", time, "updated_at", time, "add_date", String.format("2024-%02d-%02d 12:00:00", month, day)));
        }
        return map("count", count, "items", items);
    }

    /** All packs with their is_receive, or (mine) only the claimed ones; a code only once claimed. */
    private static Map<String, Object> packs(boolean mine) {
        List<Object> items = new ArrayList<>();
        for (int id = 1; id <= PACKS.length; id++) {
            boolean got = claimed.contains(id);
            if (got || !mine) {
                items.add(map("id", id, "title", PACKS[id - 1][0], "desc", PACKS[id - 1][1], "val", got ? "XYM980" + id + "GIFT" : "",
                        "icon", baseUrl + "pack/icon" + id + ".png", "game_id", 980, "started_at", 1704067200,
                        "overed_at", 1798761600, "is_receive", got ? 1 : 0, "status", 1));
            }
        }
        return map("count", items.size(), "items", items);
    }
}
