/*
 * Stand-in for the app's own server, which cannot be had: the hosts api.example, hjc.example and
 * service.example (requests arrive as //user//<group>/<action>), plus WeChat's OAuth endpoints
 * (GET /sns/oauth2/access_token, /sns/userinfo) as a plain stand-in for that sign-in service.
 * A plain JDK HTTP server bound to the loopback interface. State lives in memory and is seeded at
 * start from stubs/server/seed.json (or seed.json on the class path); every reply is computed from
 * the request and that state. The driver's side of an order (another program in real life) is the
 * driver*(orderId) methods here and the same over HTTP at /driver/<action>?user_order_id=...
 * Run: java -cp ... stubserver.ApiServer [port], then start the app with -Dhjc.server=<printed URL>.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ApiServer {
    private static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private static final DateTimeFormatter DT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter DM = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter HM = DateTimeFormatter.ofPattern("HH:mm");
    private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** A refusal: a non-zero code with its message (code 1 is the one the app shows). */
    static final class Refused extends RuntimeException {
        final int code;
        Refused(int code, String msg) { super(msg); this.code = code; }
    }

    /** One reply: the envelope {code,msg,data,kefu_phone}, or a raw JSON body when raw is set. */
    static final class Reply {
        final int code; final String msg; final Object data; final JsonElement raw;
        Reply(int code, String msg, Object data, JsonElement raw) { this.code = code; this.msg = msg; this.data = data; this.raw = raw; }
    }

    interface Handler { Reply handle(Req r); }

    /** One request: the path after /user and every parameter (query, urlencoded or multipart). */
    static final class Req {
        String path;
        final Map<String, String> p = new HashMap<>();
        final Map<String, byte[]> files = new LinkedHashMap<>();
        String s(String k) { String v = p.get(k); return v == null || v.trim().equals("null") ? "" : v.trim(); }
        boolean has(String k) { return !s(k).isEmpty(); }
        int i(String k, int def) { try { return Integer.parseInt(s(k)); } catch (NumberFormatException e) { return def; } }
        double d(String k) {
            try { return Double.parseDouble(s(k)); } catch (NumberFormatException e) { throw no("位置参数错误"); }
        }
    }

    private final JsonObject settings;
    private final Map<String, JsonObject> cities = new LinkedHashMap<>(), stations = new LinkedHashMap<>(),
            routes = new LinkedHashMap<>(), drivers = new LinkedHashMap<>(), couponTemplates = new LinkedHashMap<>(),
            shopTemplates = new LinkedHashMap<>(), helpClasses = new LinkedHashMap<>(), helpQuestions = new LinkedHashMap<>();
    private final Map<String, JsonObject> users = new LinkedHashMap<>(), orders = new LinkedHashMap<>(),
            contacts = new LinkedHashMap<>(), sos = new LinkedHashMap<>(), coupons = new LinkedHashMap<>(),
            shopCoupons = new LinkedHashMap<>(), recommends = new HashMap<>(), messages = new LinkedHashMap<>();
    private final Map<String, String> userByPhone = new HashMap<>(), smsCodes = new HashMap<>(), lastSms = new HashMap<>(),
            captchas = new HashMap<>(), wxTokens = new HashMap<>();
    private final Map<String, Long> smsTimes = new HashMap<>();
    private final Map<String, Integer> smsCount = new HashMap<>();
    private final Map<String, Set<String>> likes = new HashMap<>(), unlikes = new HashMap<>(), readBy = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Set<String> usedWxCodes = new HashSet<>();
    private final List<JsonObject> feedback = new ArrayList<>(), complaints = new ArrayList<>(), alarms = new ArrayList<>();
    private final Map<String, Handler> api = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 1000;
    private HttpServer http;
    private ExecutorService pool;

    private ApiServer(JsonObject seed) {
        settings = seed.getAsJsonObject("settings");
        index(seed, "cities", "id", cities);
        index(seed, "stations", "id", stations);
        index(seed, "routes", "id", routes);
        index(seed, "drivers", "id", drivers);
        index(seed, "coupons", "coupon_id", couponTemplates);
        index(seed, "shop_coupons", "id", shopTemplates);
        index(seed, "help_classes", "id", helpClasses);
        index(seed, "help_questions", "id", helpQuestions);
        for (JsonElement m : seed.getAsJsonArray("messages")) {
            JsonObject msg = m.getAsJsonObject();
            addMessage("", s(msg, "title"), s(msg, "content"), s(msg, "type"), "");
        }
        for (JsonElement u : seed.getAsJsonArray("users")) {
            JsonObject su = u.getAsJsonObject();
            newUser(s(su, "phone"), s(su, "nick"), s(su, "head")).addProperty("status", n(su, "status"));
        }
        registerEndpoints();
    }

    // ------------------------------------------------------------------ start, stop, main

    /** Starts a server on 127.0.0.1:port (0 = a free port), seeded from stubs/server/seed.json. */
    public static ApiServer start(int port) throws IOException {
        ApiServer s = new ApiServer(JsonParser.parseString(readSeed()).getAsJsonObject());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::serve);
        s.pool = Executors.newFixedThreadPool(4, r -> { Thread t = new Thread(r, "stub-server"); t.setDaemon(true); return t; });
        s.http.setExecutor(s.pool);
        s.http.start();
        return s;
    }

    public String url() {
        return "http://" + http.getAddress().getAddress().getHostAddress() + ":" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    public static void main(String[] args) throws IOException {
        ApiServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Stand-in server at " + s.url());
        System.out.println("Start the app with -Dhjc.server=" + s.url());
        System.out.println("Driver side: " + s.url() + "/driver/{accept|arrive|start|move|finish}?user_order_id=...[&lat=&lon=]");
    }

    private static String readSeed() throws IOException {
        Path f = Paths.get("stubs/server/seed.json");
        if (Files.exists(f)) return new String(Files.readAllBytes(f), StandardCharsets.UTF_8);
        try (InputStream in = ApiServer.class.getResourceAsStream("/seed.json")) {
            if (in != null) return new String(readAll(in), StandardCharsets.UTF_8);
        }
        throw new FileNotFoundException("stubs/server/seed.json");
    }

    // ------------------------------------------------------------------ methods for tests and the driver's side

    /** The last SMS code issued to a phone (also printed to stdout), or null. */
    public synchronized String lastSmsCode(String phone) { return lastSms.get(phone); }

    /** Changes one of the seeded settings (e.g. force_login), as the operator would (test only). */
    public synchronized void setSetting(String key, String value) { settings.addProperty(key, value); }

    /** The same for a setting that is an object, such as latest_version (test only). */
    public synchronized void setSetting(String key, JsonElement value) { settings.add(key, value); }

    /** How many 110 alarms a user has sent (/index/baojing). */
    public synchronized int alarmCount(String userId) {
        int n = 0;
        for (JsonObject a : alarms) if (s(a, "user_id").equals(userId)) n++;
        return n;
    }

    /** Marks an order paid, as the payment provider's notification would (test only). */
    public synchronized void markPaid(String orderId) {
        expireUnpaid();
        JsonObject o = order(orderId);
        int st = n(o, "status");
        if (isImmediate(o)) {
            if (st == 3 && n(o, "pay_status") == 0) { o.addProperty("pay_status", 1); o.addProperty("status", 4); }
            else if (st == 8) { o.addProperty("status", 9); o.addProperty("fee_paid", "1"); }
            else throw new IllegalStateException("order " + orderId + " has nothing to pay (status " + st + ")");
            return;
        }
        if (n(o, "pay_status") == 1 || st == 8 || st == 9) throw new IllegalStateException("order " + orderId + " cannot be paid (status " + st + ")");
        o.addProperty("pay_status", 1);
        if (!s(o, "old_user_order_id").isEmpty()) finishChange(o);
        else addMessage(s(o, "user_id"), "购票成功", "您已成功购买" + s(o, "start_time") + "从" + s(o, "start") + "到" + s(o, "end") + "的车票，请准时候车。", "1", orderId);
    }

    /** The driver takes the order: booking 0 -> 11, call-car 0 -> 1. Returns the new status. */
    public synchronized int driverAccept(String orderId) {
        JsonObject o = order(orderId);
        if (!isImmediate(o) && n(o, "pay_status") != 1) throw new IllegalStateException("order " + orderId + " is not paid");
        JsonObject d = freeDriver();
        move(o, 0, isImmediate(o) ? 1 : 11);
        o.addProperty("driver_id", s(d, "id"));
        o.addProperty("pos_lat", s(d, "lat"));
        o.addProperty("pos_lon", s(d, "lon"));
        o.addProperty("direction", "0");
        addMessage(s(o, "user_id"), "司机已接单", s(d, "name") + "（" + s(d, "chepai") + "）已接单，联系电话" + s(d, "phone") + "。", "1", orderId);
        return n(o, "status");
    }

    /** The driver reaches the pick-up point: booking 11 -> 1, call-car 1 -> 2. */
    public synchronized int driverArrive(String orderId) {
        JsonObject o = order(orderId);
        if (isImmediate(o)) move(o, 1, 2); else move(o, 11, 1);
        place(o, dbl(o, "start_lat"), dbl(o, "start_lon"));
        return n(o, "status");
    }

    /** The passenger is on board: booking 1 -> 2; a call-car order stays 2 and can no longer be cancelled. */
    public synchronized int driverStart(String orderId) {
        JsonObject o = order(orderId);
        if (isImmediate(o)) {
            if (n(o, "status") != 2 || !s(o, "started").isEmpty()) throw new IllegalStateException("order " + orderId + " is not waiting for its passenger");
            o.addProperty("started", "1");
        } else move(o, 1, 2);
        return n(o, "status");
    }

    /** The car's position while the order runs; the heading is computed from the last position. */
    public synchronized void driverMove(String orderId, double lat, double lon) {
        JsonObject o = order(orderId);
        int st = n(o, "status");
        boolean running = isImmediate(o) ? (st == 1 || st == 2) : (st == 11 || st == 1 || st == 2);
        if (!running || s(o, "driver_id").isEmpty()) throw new IllegalStateException("order " + orderId + " is not running");
        place(o, lat, lon);
    }

    /** The trip ends: booking 2 -> 3 (a lucky draw becomes available), call-car 2 -> 3 (to pay). */
    public synchronized int driverFinish(String orderId) {
        JsonObject o = order(orderId);
        if (isImmediate(o)) {
            if (s(o, "started").isEmpty()) throw new IllegalStateException("order " + orderId + " has not started");
            move(o, 2, 3);
            if (money(s(o, "pay_true")).signum() == 0) { o.addProperty("pay_status", 1); o.addProperty("status", 4); }
        } else {
            move(o, 2, 3);
            o.addProperty("luck", "1");
        }
        place(o, dbl(o, "end_lat"), dbl(o, "end_lon"));
        addMessage(s(o, "user_id"), "行程结束", "您的行程已结束，感谢乘坐。", "1", orderId);
        return n(o, "status");
    }

    private JsonObject order(String id) {
        JsonObject o = orders.get(id);
        if (o == null) throw new IllegalArgumentException("no order " + id);
        return o;
    }

    private static void move(JsonObject o, int from, int to) {
        if (n(o, "status") != from) throw new IllegalStateException("order " + s(o, "id") + " is in status " + n(o, "status") + ", not " + from);
        o.addProperty("status", to);
    }

    private void place(JsonObject o, double lat, double lon) {
        if (!s(o, "pos_lat").isEmpty()) {
            double la1 = Math.toRadians(dbl(o, "pos_lat")), la2 = Math.toRadians(lat), dl = Math.toRadians(lon - dbl(o, "pos_lon"));
            double b = Math.toDegrees(Math.atan2(Math.sin(dl) * Math.cos(la2), Math.cos(la1) * Math.sin(la2) - Math.sin(la1) * Math.cos(la2) * Math.cos(dl)));
            if (lat != dbl(o, "pos_lat") || lon != dbl(o, "pos_lon")) o.addProperty("direction", String.valueOf(Math.round((b + 360) % 360)));
        }
        o.addProperty("pos_lat", String.valueOf(lat));
        o.addProperty("pos_lon", String.valueOf(lon));
    }

    private JsonObject freeDriver() {
        for (JsonObject d : drivers.values()) {
            boolean busy = false;
            for (JsonObject o : orders.values()) {
                int st = n(o, "status");
                if (s(d, "id").equals(s(o, "driver_id")) && (isImmediate(o) ? st == 1 || st == 2 : st == 11 || st == 1 || st == 2)) busy = true;
            }
            if (!busy) return d;
        }
        throw new IllegalStateException("no free driver");
    }

    // ------------------------------------------------------------------ HTTP

    private void serve(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            Req r = parse(ex);
            if (r.path.startsWith("/files/")) {
                byte[] b;
                synchronized (this) { b = files.get(r.path.substring(7)); }
                send(ex, b == null ? 404 : 200, b == null ? new byte[0] : b, "application/octet-stream");
                return;
            }
            Handler h = api.get(r.path);
            if (h == null) {
                send(ex, 404, GSON.toJson(o("code", 404, "msg", "接口不存在", "data", null)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
                return;
            }
            synchronized (this) {
                expireUnpaid();
                try { reply = h.handle(r); } catch (Refused e) { reply = new Reply(e.code, e.getMessage(), null, null); }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, GSON.toJson(o("code", 500, "msg", "服务器错误", "data", null)).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
            return;
        }
        JsonElement body = reply.raw != null ? reply.raw
                : o("code", reply.code, "msg", reply.msg, "data", reply.data, "kefu_phone", set("kefu_phone"));
        send(ex, 200, GSON.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static void send(HttpExchange ex, int status, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) { out.write(body); }
    }

    private static Req parse(HttpExchange ex) throws IOException {
        Req r = new Req();
        String path = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        r.path = path.startsWith("/user/") ? path.substring(5) : path;
        form(ex.getRequestURI().getRawQuery(), r.p);
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) multipart(body, type, r);
        else if (type != null && type.toLowerCase().contains("x-www-form-urlencoded")) form(new String(body, StandardCharsets.UTF_8), r.p);
        return r;
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a filename become files. */
    private static void multipart(byte[] body, String type, Req r) {
        String boundary = type.substring(type.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] crlf2 = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') break;
            int next = indexOf(body, delim, start);
            if (next < 0) break;
            int headEnd = indexOf(body, crlf2, start);
            if (headEnd > 0 && headEnd < next) {
                String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(body, headEnd + 4, Math.max(headEnd + 4, next - 2));
                String name = attr(head, "name"), filename = attr(head, "filename");
                if (name != null) {
                    if (filename != null) r.files.put(name, content);
                    else r.p.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String attr(String head, String key) {
        for (String line : head.split("\r\n")) {
            if (!line.toLowerCase().startsWith("content-disposition")) continue;
            for (String part : line.split(";")) {
                String t = part.trim();
                if (t.startsWith(key + "=")) return t.substring(key.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pat, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pat.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int k; (k = in.read(buf)) > 0; ) out.write(buf, 0, k);
        return out.toByteArray();
    }

    // ------------------------------------------------------------------ the dispatcher

    private void registerEndpoints() {
        // sign-in
        api.put("/login/verification", this::verification);
        api.put("/login/new_login", this::sendLoginSms);
        api.put("/login/login", this::login);
        api.put("/login/qq_login", r -> thirdLogin(r, "qq_openid"));
        api.put("/login/wx_login", r -> thirdLogin(r, "wx_openid"));
        api.put("/login/qq_login_bind", r -> thirdBind(r, "qq_openid"));
        api.put("/login/wx_login_bind", r -> thirdBind(r, "wx_openid"));
        api.put("/login/qq_login_bind_yzm", this::bindSms);
        api.put("/login/wx_login_bind_yzm", this::bindSms);
        api.put("/login/forceLogin", r -> ok("获取成功", o("force_login", set("force_login"))));
        api.put("/login/guide", this::guide);
        // cities, points, trips
        api.put("/citys/index", this::cityIndex);
        api.put("/citys/location", this::cityLocation);
        api.put("/citys/search", this::citySearch);
        api.put("/citys/chose_rank", this::choseRank);
        api.put("/index/tuijian", this::tuijian);
        api.put("/index/chose_start", this::choseStart);
        api.put("/index/tuijian_end", this::tuijianEnd);
        api.put("/index/chose_end_new", this::choseEnd);
        api.put("/index/get_time_hour_two", this::timeHours);
        api.put("/index/check_time", this::checkTime);
        api.put("/index/recommend_route", this::recommendRoute);
        api.put("/index/route_station", this::routeStation);
        // booking orders
        api.put("/index/order_new", this::orderNew);
        api.put("/index/wxpay", r -> wxPay(bookingToPay(r)));
        api.put("/index/alipay", r -> aliPay(bookingToPay(r)));
        api.put("/myorder/myorder", this::myOrders);
        api.put("/myorder/last_order", this::lastOrder);
        api.put("/myorder/order_info", this::orderInfo);
        api.put("/myorder/order_cancel", this::orderCancel);
        api.put("/myorder/score_submit", this::scoreSubmit);
        api.put("/myorder/complain", this::complain);
        api.put("/myorder/user_order_info", this::changeInfo);
        api.put("/myorder/fee_text", this::feeText);
        api.put("/myorder/sum_ticket", this::sumTicket);
        api.put("/myorder/change_submit", this::changeSubmit);
        api.put("/notify/refund", this::changeRefund);
        api.put("/myorder/ticket_agreement", r -> ok("获取成功", o("content", set("ticket_agreement"))));
        api.put("/index/agreement", r -> ok("获取成功", o("agreement", set("agreement"))));
        api.put("/index/tuikuanshuoming", this::refundText);
        api.put("/myorder/luck_draw_info", this::luckInfo);
        api.put("/myorder/get_draw", this::luckDraw);
        api.put("/myorder/get_car", this::carPosition);
        // call-car orders
        api.put("/shortroute/new_order_info", this::callPreview);
        api.put("/shortroute/order_new", this::callNew);
        api.put("/shortroute/user_order_info", r -> ok("获取成功", callBean(myOrder(r, "user_order_id", true))));
        api.put("/shortroute/taxi_order_change", this::callCancel);
        api.put("/shortroute/upgrade_driver_position", this::driverPosition);
        api.put("/shortroute/evaluate_submit", this::callEvaluate);
        api.put("/shortroute/myorder", this::myCallOrders);
        api.put("/shortroute/pay", this::callPay);
        api.put("/shortroute/cancel_pay", this::callCancelPay);
        // menu, account, coupons, help, misc
        api.put("/menu/index", this::menuIndex);
        api.put("/menu/user_info", r -> ok("获取成功", o("data", userBean(me(r)))));
        api.put("/menu/user_head", this::userHead);
        api.put("/menu/user_nick", this::userNick);
        api.put("/menu/change", r -> ok("获取成功", o("phone", s(me(r), "phone"))));
        api.put("/menu/phone_yzm", this::phoneSms);
        api.put("/menu/phone_new", this::phoneNew);
        api.put("/menu/message", this::messageList);
        api.put("/menu/message_info", this::messageInfo);
        api.put("/menu/jinji_list", this::sosList);
        api.put("/menu/jinji", this::sosSave);
        api.put("/menu/jinji_del", this::sosDelete);
        api.put("/menu/coupon", this::myCoupons);
        api.put("/menu/coupon_shop", this::myShopCoupons);
        api.put("/index/coupon_shop_use", this::shopCouponUse);
        api.put("/index/coupon_list", this::couponList);
        api.put("/index/coupon_info", this::couponOffer);
        api.put("/index/get_coupon", this::couponClaim);
        api.put("/menu/help_class", this::helpClasses);
        api.put("/menu/help_title", this::helpTitles);
        api.put("/menu/help_info", r -> ok("获取成功", helpBean(r, users.get(r.s("user_id")))));
        api.put("/menu/help_like", r -> helpVote(r, likes, unlikes, true));
        api.put("/menu/help_like_del", r -> helpVote(r, likes, unlikes, false));
        api.put("/menu/help_unlike", r -> helpVote(r, unlikes, likes, true));
        api.put("/menu/help_unlike_del", r -> helpVote(r, unlikes, likes, false));
        api.put("/menu/about_us", r -> ok("获取成功", o("data", settings.get("about"))));
        api.put("/menu/suggest", this::suggest);
        api.put("/menu/share", this::share);
        api.put("/index/user_del", this::userDelete);
        api.put("/index/user_status", r -> ok("获取成功", o("status", n(me(r), "status"), "kefu_phone", set("kefu_phone"))));
        api.put("/index/notice", r -> ok("获取成功", o("content", set("notice"))));
        api.put("/index/baoche", r -> ok("获取成功", o("data", settings.get("service_phones"))));
        api.put("/index/baoche_new", r -> ok("获取成功", o("data", set("baoche_html"))));
        api.put("/index/baojing", this::alarm);
        api.put("/index/realname", this::realname);
        api.put("/index/cont_list", this::contactList);
        api.put("/index/cont_del", this::contactDelete);
        api.put("/index/check_update", this::checkUpdate);
        // WeChat OAuth stand-in
        api.put("/sns/oauth2/access_token", this::wxAccessToken);
        api.put("/sns/userinfo", this::wxUserInfo);
        // the driver's side, for a manual run
        api.put("/driver/accept", r -> driverHttp(r, "accept"));
        api.put("/driver/arrive", r -> driverHttp(r, "arrive"));
        api.put("/driver/start", r -> driverHttp(r, "start"));
        api.put("/driver/move", r -> driverHttp(r, "move"));
        api.put("/driver/finish", r -> driverHttp(r, "finish"));
    }

    private Reply driverHttp(Req r, String action) {
        String id = r.s("user_order_id");
        try {
            switch (action) {
                case "accept": driverAccept(id); break;
                case "arrive": driverArrive(id); break;
                case "start": driverStart(id); break;
                case "move": driverMove(id, r.d("lat"), r.d("lon")); break;
                default: driverFinish(id);
            }
        } catch (IllegalStateException | IllegalArgumentException e) {
            throw no(e.getMessage());
        }
        return ok("操作成功", o("user_order_id", id, "status", n(orders.get(id), "status")));
    }

    // ------------------------------------------------------------------ sign-in

    private Reply verification(Req r) {
        String phone = phone(r.s("phone"));
        String code = String.valueOf(1000 + random.nextInt(9000));
        captchas.put(phone, code);
        Integer sent = smsCount.get(phone);
        return ok("获取成功", o("code", code, "num", String.valueOf(sent == null ? 0 : sent)));
    }

    private Reply sendLoginSms(Req r) {
        String phone = phone(r.s("phone"));
        String code = captchas.get(phone);
        if (code == null) throw no("请先完成图形验证");
        if (!md5(set("sms_salt") + code).equalsIgnoreCase(r.s("verification"))) throw no("验证失败，请重试");
        captchas.remove(phone);
        sendSms(phone);
        return ok("验证码已发送", o("temp", ""));
    }

    private Reply login(Req r) {
        String phone = phone(r.s("phone"));
        checkSms(phone, r.s("code"));
        JsonObject u = users.get(userByPhone.get(phone));
        if (u == null) u = newUser(phone, "", "");
        return ok("登录成功", loginBean(u));
    }

    private Reply thirdLogin(Req r, String key) {
        String openid = r.s(key);
        if (openid.isEmpty()) throw no("授权失败，请重试");
        for (JsonObject u : users.values()) {
            if (openid.equals(s(u, key)) && s(u, "deleted").isEmpty()) return ok("登录成功", loginBean(u));
        }
        return new Reply(2, "请先绑定手机号", null, null);
    }

    private Reply thirdBind(Req r, String key) {
        String phone = phone(r.s("phone")), openid = r.s(key);
        if (openid.isEmpty()) throw no("授权失败，请重试");
        checkSms(phone, r.s("code"));
        JsonObject u = users.get(userByPhone.get(phone));
        if (u == null) u = newUser(phone, r.s("nick"), r.s("head"));
        if (!s(u, key).isEmpty() && !s(u, key).equals(openid)) throw no("该手机号已绑定其他账号");
        u.addProperty(key, openid);
        return ok("绑定成功", loginBean(u));
    }

    private Reply bindSms(Req r) {
        sendSms(phone(r.s("phone")));
        return ok("验证码已发送", o("temp", ""));
    }

    private Reply guide(Req r) {
        JsonObject u = users.get(r.s("user_id"));
        if (u != null) u.addProperty("guide_seen", "1");
        return ok("获取成功", o("ad", settings.get("guide_ad")));
    }

    private JsonObject loginBean(JsonObject u) {
        // is_new "0" is what LoginActivity reads as a first start (it then opens the guide), until /login/guide is seen
        return o("user_id", s(u, "id"), "head", s(u, "head"), "is_new", s(u, "guide_seen").isEmpty() ? "0" : "1",
                "phone", s(u, "phone"), "nick", s(u, "nick"));
    }

    private void sendSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        smsCodes.put(phone, code);
        lastSms.put(phone, code);
        smsTimes.put(phone, System.currentTimeMillis());
        smsCount.merge(phone, 1, Integer::sum);
        System.out.println("[SMS] " + phone + " code " + code);
    }

    private void checkSms(String phone, String code) {
        String expected = smsCodes.get(phone);
        if (expected == null || code.isEmpty() || !expected.equals(code)) throw no("验证码错误");
        if (System.currentTimeMillis() - smsTimes.get(phone) > 10 * 60_000L) {
            smsCodes.remove(phone);
            throw no("验证码已过期，请重新获取");
        }
        smsCodes.remove(phone);
    }

    private JsonObject newUser(String phone, String nick, String head) {
        String id = id();
        JsonObject u = o("id", id, "phone", phone, "nick", nick.isEmpty() ? "用户" + phone.substring(phone.length() - 4) : nick,
                "head", head, "status", 2, "create_time", now().format(DT));
        users.put(id, u);
        userByPhone.put(phone, id);
        LocalDateTime now = now();
        for (JsonObject t : couponTemplates.values()) if (t.get("register").getAsBoolean()) giveCoupon(u, t, now);
        for (JsonObject t : shopTemplates.values()) {
            String cid = id();
            shopCoupons.put(cid, o("id", cid, "user_id", id, "template", s(t, "id"), "create_time", now.format(DT),
                    "end_time", now.plusDays(n(t, "days")).format(DT), "used_time", null));
        }
        addMessage(id, "注册成功", "欢迎使用，新人优惠券已发放到您的账户。", "0", "");
        return u;
    }

    private JsonObject me(Req r) {
        JsonObject u = users.get(r.s("user_id"));
        if (u == null || !s(u, "deleted").isEmpty()) throw no("请先登录");
        return u;
    }

    private static String phone(String p) {
        if (!p.matches("1\\d{10}")) throw no("请输入正确的手机号");
        return p;
    }

    // ------------------------------------------------------------------ cities, points, trips

    private JsonObject cityBean(JsonObject c) {
        String py = s(c, "pinyin");
        return o("id", s(c, "id"), "city_name", s(c, "city_name"), "area_code", s(c, "area_code"), "province", s(c, "province"),
                "city", s(c, "city"), "district", s(c, "district"), "level", s(c, "level"), "pinyin", py,
                "baseIndexPinyin", py, "baseIndexTag", py.isEmpty() ? "#" : py.substring(0, 1).toUpperCase());
    }

    private boolean served(JsonObject city) {
        for (JsonObject rt : routes.values())
            if (s(rt, "start_city_id").equals(s(city, "id")) || s(rt, "end_city_id").equals(s(city, "id"))) return true;
        return false;
    }

    private Reply cityIndex(Req r) {
        List<JsonObject> all = new ArrayList<>(cities.values());
        all.sort(Comparator.comparing(c -> s(c, "pinyin")));
        JsonArray list = new JsonArray(), hot = new JsonArray();
        for (JsonObject c : all) {
            list.add(cityBean(c));
            if (c.get("hot").getAsBoolean()) hot.add(cityBean(c));
        }
        return ok("获取成功", o("hotCity", hot, "list", list));
    }

    private Reply cityLocation(Req r) {
        String code = r.s("areaCode");
        if (code.length() != 6) throw no("定位失败，请稍后尝试");
        for (String want : new String[]{code, code.substring(0, 4) + "00"}) {
            for (JsonObject c : cities.values()) if (s(c, "area_code").equals(want) && served(c)) return ok("获取成功", cityBean(c));
        }
        throw no("当前定位位置暂未开通线路！");
    }

    private Reply citySearch(Req r) {
        String q = r.s("name").toLowerCase();
        if (q.isEmpty()) throw no("请输入城市名称");
        JsonArray out = new JsonArray();
        for (JsonObject c : cities.values()) {
            if (s(c, "city_name").contains(q) || s(c, "city").contains(q) || s(c, "district").contains(q)
                    || s(c, "province").contains(q) || s(c, "pinyin").startsWith(q))
                out.add(o("id", s(c, "id"), "area_code", s(c, "area_code"), "province", s(c, "province"), "city", s(c, "city"),
                        "district", s(c, "district"), "level", s(c, "level")));
        }
        return ok("获取成功", out);
    }

    private List<JsonObject> routesBetween(String startCity, String endCity, String airport) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject rt : routes.values())
            if (s(rt, "start_city_id").equals(startCity) && s(rt, "end_city_id").equals(endCity)
                    && s(rt, "airport").equals(airport.isEmpty() ? "0" : airport)) out.add(rt);
        return out;
    }

    /** The route's stops: the station fields plus minutes (from departure) and xuhao (1-based). */
    private List<JsonObject> stops(JsonObject rt) {
        List<JsonObject> out = new ArrayList<>();
        int k = 0;
        for (JsonElement e : rt.getAsJsonArray("stations")) {
            JsonObject st = stations.get(s(e.getAsJsonObject(), "station_id")).deepCopy();
            st.addProperty("minutes", n(e.getAsJsonObject(), "minutes"));
            st.addProperty("xuhao", ++k);
            out.add(st);
        }
        return out;
    }

    private List<JsonObject> startStops(JsonObject rt) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject st : stops(rt)) if (s(st, "city_id").equals(s(rt, "start_city_id"))) out.add(st);
        return out;
    }

    /** Stops where a passenger boarding at startId may leave: in the end city and, on a scheduled line, after the boarding stop. */
    private List<JsonObject> endStops(JsonObject rt, String startId) {
        List<JsonObject> out = new ArrayList<>();
        boolean after = isCall(rt);
        for (JsonObject st : stops(rt)) {
            if (after && s(st, "city_id").equals(s(rt, "end_city_id"))) out.add(st);
            if (s(st, "id").equals(startId)) after = true;
        }
        return out;
    }

    private JsonObject stop(JsonObject rt, String stationId, boolean boarding) {
        for (JsonObject st : boarding ? startStops(rt) : stops(rt)) if (s(st, "id").equals(stationId)) return st;
        throw no(boarding ? "上车站点不在该线路上" : "下车站点不在该线路上");
    }

    private static JsonObject nearest(List<JsonObject> stops, double lat, double lng) {
        JsonObject best = null;
        for (JsonObject st : stops) if (best == null || dist(st, lat, lng) < dist(best, lat, lng)) best = st;
        return best;
    }

    private static double dist(JsonObject st, double lat, double lng) { return haversine(dbl(st, "lat"), dbl(st, "lon"), lat, lng); }

    static double haversine(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 6371000 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static boolean within(JsonObject rt, JsonObject st, double lat, double lng) {
        return st != null && dist(st, lat, lng) <= n(rt, "radius_km") * 1000.0;
    }

    private JsonObject pointBean(JsonObject st, JsonObject rt, double lat, double lng) {
        return o("desc", s(st, "desc"), "juli", String.valueOf(Math.round(dist(st, lat, lng))), "lat", s(st, "lat"), "lng", s(st, "lon"),
                "name", s(st, "name"), "route_id", s(rt, "id"), "xuhao", s(st, "xuhao"));
    }

    private static List<JsonObject> byDistance(Map<String, JsonObject> beans) {
        List<JsonObject> list = new ArrayList<>(beans.values());
        list.sort(Comparator.comparingLong(b -> Long.parseLong(s(b, "juli"))));
        return list;
    }

    private Reply tuijian(Req r) {
        List<JsonObject> rts = routesBetween(r.s("start_city"), r.s("end_city"), r.s("airport"));
        if (rts.isEmpty()) throw no("该线路暂未开通");
        double lat = r.d("lat"), lng = r.d("lng");
        Map<String, JsonObject> beans = new LinkedHashMap<>();
        for (JsonObject rt : rts) for (JsonObject st : startStops(rt)) beans.putIfAbsent(s(st, "id"), pointBean(st, rt, lat, lng));
        return ok("获取成功", o("data", byDistance(beans)));
    }

    private Reply choseStart(Req r) {
        double lat = r.d("lat"), lng = r.d("lng");
        JsonArray able = new JsonArray();
        for (JsonObject rt : routesBetween(r.s("start_city"), r.s("end_city"), r.s("airport"))) {
            JsonObject st = nearest(startStops(rt), lat, lng);
            if (within(rt, st, lat, lng)) able.add(strings(s(rt, "id"), s(st, "id")));
        }
        if (able.size() == 0) throw no("该上车地点暂未开通服务，请选择推荐站点");
        return ok("获取成功", o("able", able));
    }

    private Reply tuijianEnd(Req r) {
        List<List<String>> able = able(r);
        if (able.isEmpty()) throw no("请先选择上车地点");
        double lat = r.d("lat"), lng = r.d("lng");
        Map<String, JsonObject> beans = new LinkedHashMap<>();
        boolean served = false;
        for (List<String> e : able) {
            JsonObject rt = route(e.get(0));
            List<JsonObject> ends = endStops(rt, e.size() > 1 ? e.get(1) : "");
            served |= within(rt, nearest(ends, lat, lng), lat, lng);
            for (JsonObject st : ends) beans.putIfAbsent(s(st, "id"), pointBean(st, rt, lat, lng));
        }
        // a place picked from the search (it carries cityName) must lie in a line's service area
        if (r.has("cityName") && !served) throw no("该下车地点暂未开通服务，请选择推荐站点");
        return ok("获取成功", o("data", byDistance(beans)));
    }

    private Reply choseEnd(Req r) {
        double lat = r.d("lat"), lng = r.d("lng");
        JsonArray out = new JsonArray();
        for (List<String> e : able(r)) {
            if (e.size() < 2) continue;
            JsonObject rt = route(e.get(0));
            JsonObject st = nearest(endStops(rt, e.get(1)), lat, lng);
            if (within(rt, st, lat, lng)) out.add(strings(s(rt, "id"), e.get(1), s(st, "id"), s(rt, "type")));
        }
        if (out.size() == 0) throw no("该下车地点暂未开通服务，请选择推荐站点");
        return ok("获取成功", out);
    }

    /** The able parameter: a list of [route_id, start station, end station, type] lists (or one flat list). */
    private List<List<String>> able(Req r) {
        List<List<String>> out = new ArrayList<>();
        if (!r.has("able")) return out;
        JsonElement e;
        try { e = JsonParser.parseString(r.s("able")); } catch (RuntimeException ex) { throw no("线路参数错误"); }
        if (!e.isJsonArray()) throw no("线路参数错误");
        JsonArray a = e.getAsJsonArray();
        if (a.size() > 0 && !a.get(0).isJsonArray()) { JsonArray w = new JsonArray(); w.add(a); a = w; }
        for (JsonElement entry : a) {
            List<String> l = new ArrayList<>();
            for (JsonElement x : entry.getAsJsonArray()) l.add(x.getAsString());
            if (!l.isEmpty() && routes.containsKey(l.get(0))) out.add(l);
        }
        return out;
    }

    private JsonObject route(String id) {
        JsonObject rt = routes.get(id);
        if (rt == null) throw no("线路不存在");
        return rt;
    }

    private static boolean isCall(JsonObject rt) { return "4".equals(s(rt, "type")); }

    private static boolean runs(JsonObject rt, LocalDateTime dt) {
        if (isCall(rt) || dt.getSecond() != 0) return false;
        for (JsonElement t : rt.getAsJsonArray("times")) if (t.getAsString().equals(dt.format(HM))) return true;
        return false;
    }

    private int seatsLeft(JsonObject rt, LocalDateTime dt) {
        int used = 0;
        for (JsonObject o : orders.values()) {
            if (!isImmediate(o) && s(o, "route_id").equals(s(rt, "id")) && s(o, "start_time").equals(dt.format(DT))
                    && n(o, "status") != 8 && n(o, "status") != 9) used += active(o).size();
        }
        return n(rt, "seats") - used;
    }

    private long minutesUntil(LocalDateTime dt) { return Duration.between(now(), dt).toMinutes(); }

    private Reply timeHours(Req r) {
        LocalDate day;
        try { day = LocalDate.parse(r.s("start_date")); } catch (RuntimeException e) { throw no("请选择出发日期"); }
        if (day.isBefore(now().toLocalDate())) throw no("所选日期已过");
        TreeMap<String, Integer> seats = new TreeMap<>();
        for (List<String> e : able(r)) {
            JsonObject rt = route(e.get(0));
            if (isCall(rt)) continue;
            for (JsonElement t : rt.getAsJsonArray("times")) {
                LocalDateTime dt = LocalDateTime.parse(day + "T" + t.getAsString());
                if (dt.isAfter(now())) seats.merge(t.getAsString(), Math.max(0, seatsLeft(rt, dt)), Integer::sum);
            }
        }
        JsonArray points = new JsonArray();
        int total = 0;
        for (Map.Entry<String, Integer> t : seats.entrySet()) {
            points.add(o("time", t.getKey(), "information", t.getValue() > 0 ? "余票" + t.getValue() + "张" : "已售完"));
            total += t.getValue();
        }
        return ok("获取成功", o("time_point", points, "rest_seat", String.valueOf(total)));
    }

    private Reply checkTime(Req r) {
        LocalDateTime dt = parseDt(r.s("chose_time"));
        List<JsonObject> rts = new ArrayList<>();
        JsonObject rec = recommends.get(r.s("recommend_id"));
        if (rec != null) rts.add(route(s(rec, "route_id")));
        else if (r.has("route_id")) rts.add(route(r.s("route_id")));
        else for (List<String> e : able(r)) rts.add(route(e.get(0)));
        int rest = 0;
        for (JsonObject rt : rts) if (runs(rt, dt) && dt.isAfter(now())) rest = Math.max(rest, seatsLeft(rt, dt));
        int people = r.i("people_num", 0);
        if (people > 0 && people > rest) throw no(rest == 0 ? "当前时间无票" : "余票不足，仅剩" + rest + "张");
        return ok("获取成功", o("time_point", new JsonArray(), "rest_seat", String.valueOf(Math.max(rest, 0))));
    }

    private Reply recommendRoute(Req r) {
        LocalDate day;
        try { day = LocalDate.parse(r.s("start_time").length() >= 10 ? r.s("start_time").substring(0, 10) : ""); }
        catch (RuntimeException e) { throw no("请选择出发日期"); }
        List<JsonObject> list = new ArrayList<>();
        int ban = settings.get("ban_order_minutes").getAsInt();
        for (int k = 0; k < 3; k++) {
            for (List<String> e : able(r)) {
                JsonObject rt = route(e.get(0));
                if (isCall(rt)) continue;
                JsonObject start = e.size() > 1 ? stop(rt, e.get(1), true) : startStops(rt).get(0);
                List<JsonObject> ends = endStops(rt, s(start, "id"));
                if (ends.isEmpty()) continue;
                JsonObject end = e.size() > 2 ? stop(rt, e.get(2), false) : ends.get(ends.size() - 1);
                for (JsonElement t : rt.getAsJsonArray("times")) {
                    LocalDateTime dt = LocalDateTime.parse(day.plusDays(k) + "T" + t.getAsString());
                    int seats = seatsLeft(rt, dt);
                    if (minutesUntil(dt) >= ban && seats > 0) list.add(recommendBean(rt, dt, start, end, seats));
                }
            }
        }
        list.sort(Comparator.comparing(b -> s(b, "start_time")));
        JsonArray out = new JsonArray();
        for (JsonObject b : list.subList(0, Math.min(10, list.size()))) {
            recommends.put(s(b, "id"), b);
            out.add(b);
        }
        return ok("获取成功", o("data", out));
    }

    private JsonObject recommendBean(JsonObject rt, LocalDateTime dt, JsonObject start, JsonObject end, int seats) {
        return o("id", id(), "route_id", s(rt, "id"), "start_time", dt.format(DM), "start", s(start, "name"), "end", s(end, "name"),
                "long_time", n(end, "minutes") - n(start, "minutes"), "towards", s(rt, "towards"),
                "start_addr", s(start, "desc"), "start_lat", s(start, "lat"), "start_lon", s(start, "lon"), "start_station_id", s(start, "id"),
                "end_addr", s(end, "desc"), "end_lat", s(end, "lat"), "end_lon", s(end, "lon"), "end_station_id", s(end, "id"),
                "seat_num", seats, "late_time", dt.plusMinutes(n(rt, "late_minutes")).format(DT), "pay_remark", s(rt, "price"), "selected", false);
    }

    private Reply choseRank(Req r) {
        JsonArray out = new JsonArray();
        JsonObject rec = recommends.get(r.s("recommend_id"));
        if (rec != null) {
            JsonObject rt = route(s(rec, "route_id"));
            out.add(tripBean(rt, parseDt(s(rec, "start_time")), stop(rt, s(rec, "start_station_id"), true),
                    stop(rt, s(rec, "end_station_id"), false), new Req()));
        } else {
            LocalDateTime dt = parseDt(r.s("chose_time"));
            for (List<String> e : able(r)) {
                JsonObject rt = route(e.get(0));
                if (e.size() < 3 || !runs(rt, dt) || !dt.isAfter(now())) continue;
                out.add(tripBean(rt, dt, stop(rt, e.get(1), true), stop(rt, e.get(2), false), r));
            }
        }
        return ok("获取成功", out);
    }

    /** One trip (班次) as FrequencyListBean reads it; a place the user picked replaces the station's name and position. */
    private JsonObject tripBean(JsonObject rt, LocalDateTime dt, JsonObject start, JsonObject end, Req r) {
        int seats = seatsLeft(rt, dt), ban = settings.get("ban_order_minutes").getAsInt();
        boolean ownStart = r.has("start") && r.has("start_lat"), ownEnd = r.has("end") && r.has("end_lat");
        return o("admin_name", s(rt, "admin_name"), "start", ownStart ? r.s("start") : s(start, "name"), "end", ownEnd ? r.s("end") : s(end, "name"),
                "price", s(rt, "price"), "late_time", dt.plusMinutes(n(rt, "late_minutes")).format(DT),
                "long_time", n(end, "minutes") - n(start, "minutes"), "kefu_phone", set("kefu_phone"),
                "information", "余票" + Math.max(seats, 0) + "张", "start_city", cityName(s(rt, "start_city_id")), "end_city", cityName(s(rt, "end_city_id")),
                "time_status", minutesUntil(dt) >= ban ? 1 : 0, "ban_order_time", String.valueOf(ban),
                "start_lng", ownStart ? r.s("start_lon") : s(start, "lon"), "start_lat", ownStart ? r.s("start_lat") : s(start, "lat"),
                "start_desc", s(start, "desc"), "start_station_id", s(start, "id"), "end_station_id", s(end, "id"),
                "end_lng", ownEnd ? r.s("end_lon") : s(end, "lon"), "end_lat", ownEnd ? r.s("end_lat") : s(end, "lat"), "end_desc", s(end, "desc"),
                "route_id", s(rt, "id"), "towards", s(rt, "towards"), "diaodu_id", s(rt, "id") + "-" + dt.format(STAMP),
                "start_time", dt.format(DM), "seat_num", s(rt, "seats"), "real_seat", String.valueOf(Math.max(seats, 0)));
    }

    private Reply routeStation(Req r) {
        JsonObject rt = route(r.s("route_id"));
        JsonArray out = new JsonArray();
        for (JsonObject st : stops(rt))
            out.add(o("lon", s(st, "lon"), "lat", s(st, "lat"), "name", s(st, "name"), "start_station_id", s(st, "id"),
                    "showname", s(st, "name"), "start_time", n(st, "minutes"), "lineInfo", o("route_id", s(rt, "id"), "name", s(rt, "name")),
                    "minutes", n(st, "minutes"), "hide", 0, "inputname", s(st, "desc")));
        return ok("获取成功", o("data", out));
    }

    private String cityName(String id) { return s(cities.get(id), "city_name"); }

    private static LocalDateTime parseDt(String v) {
        String t = v.trim();
        if (t.length() == 16) t += ":00";
        try { return LocalDateTime.parse(t, DT); } catch (RuntimeException e) { throw no("请选择出发时间"); }
    }

    // ------------------------------------------------------------------ booking orders

    private Reply orderNew(Req r) {
        JsonObject u = me(r);
        if (n(u, "status") != 2) throw no("您的账号暂不能下单，请联系客服");
        JsonObject rt = route(r.s("route_id"));
        if (isCall(rt)) throw no("该线路不支持预约");
        LocalDateTime dt = parseDt(r.s("start_time"));
        checkBookable(rt, dt);
        JsonObject start = stop(rt, r.has("start_station_id") ? r.s("start_station_id") : r.s("start_no"), true);
        JsonObject end = null;
        for (JsonObject st : endStops(rt, s(start, "id"))) if (s(st, "id").equals(r.has("end_station_id") ? r.s("end_station_id") : r.s("end_no"))) end = st;
        if (end == null) throw no("下车站点不在该线路上");
        int people = r.i("people_num", 0);
        if (people < 1) throw no("请选择乘车人数");
        JsonArray passengers = new JsonArray();
        for (String pid : r.s("passenger").split(",")) {
            JsonObject c = contacts.get(pid.trim());
            if (c == null || !s(c, "user_id").equals(s(u, "id"))) continue;
            passengers.add(o("id", s(c, "id"), "name", s(c, "name"), "idcard", s(c, "idcard"), "refund", 0, "change_status", 0));
        }
        if (passengers.size() == 0) throw no("请输入乘车信息！");
        if (passengers.size() != people) throw no("乘车人数量与乘车人数不一致");
        String phone = phone(r.s("phone"));
        if (r.has("dai_phone")) phone(r.s("dai_phone"));
        if ("1".equals(s(rt, "airport")) && !r.has("hangban")) throw no("请输入航班号！");
        int seats = seatsLeft(rt, dt);
        if (people > seats) throw no(seats <= 0 ? "当前时间无票" : "余票不足，仅剩" + seats + "张");
        BigDecimal total = money(s(rt, "price")).multiply(BigDecimal.valueOf(people));
        JsonObject o = newOrder(u, rt, false);
        fill(o, "start_time", dt.format(DT), "start_station_id", s(start, "id"), "end_station_id", s(end, "id"),
                "start", r.has("start") ? r.s("start") : s(start, "name"), "start_addr", r.has("start_addr") ? r.s("start_addr") : s(start, "desc"),
                "start_lat", r.has("start_lat") ? r.s("start_lat") : s(start, "lat"), "start_lon", r.has("start_lon") ? r.s("start_lon") : s(start, "lon"),
                "end", r.has("end") ? r.s("end") : s(end, "name"), "end_addr", r.has("end_addr") ? r.s("end_addr") : s(end, "desc"),
                "end_lat", r.has("end_lat") ? r.s("end_lat") : s(end, "lat"), "end_lon", r.has("end_lon") ? r.s("end_lon") : s(end, "lon"),
                "long_time", n(end, "minutes") - n(start, "minutes"), "people_num", people, "one_price", fmt(money(s(rt, "price"))),
                "total", fmt(total), "phone", phone, "dai_phone", r.s("dai_phone"), "remark", r.s("remark"), "hangban", r.s("hangban"),
                "passengers", passengers, "change_fee", 0);
        BigDecimal pay = applyCoupon(o, u, r.s("coupon_id"), total, s(rt, "id"));
        o.addProperty("pay_true", fmt(pay));
        orders.put(s(o, "id"), o);
        if (pay.signum() == 0) markPaid(s(o, "id"));
        return ok("下单成功", o("orderno", s(o, "orderno"), "user_order_id", s(o, "id"), "pay_true", s(o, "pay_true")));
    }

    private void checkBookable(JsonObject rt, LocalDateTime dt) {
        if (!runs(rt, dt)) throw no("该时间没有班次");
        if (!dt.isAfter(now())) throw no("该班次已发车");
        int ban = settings.get("ban_order_minutes").getAsInt();
        if (minutesUntil(dt) < ban) throw no("距离发车时间不足" + ban + "分钟，请联系客服");
    }

    private JsonObject newOrder(JsonObject u, JsonObject rt, boolean call) {
        String id = id();
        return o("id", id, "kind", call ? "immediate" : "booking", "user_id", s(u, "id"), "orderno", now().format(STAMP) + id,
                "route_id", s(rt, "id"), "airport", s(rt, "airport"), "towards", s(rt, "towards"), "status", 0, "pay_status", 0,
                "create_time", now().format(DT), "driver_id", "", "pingjia", "", "luck", "", "shouxufei", "0");
    }

    /** Takes a user coupon for an order (usable check as /index/coupon_list) and returns the amount left to pay. */
    private BigDecimal applyCoupon(JsonObject o, JsonObject u, String couponId, BigDecimal total, String routeId) {
        if (couponId.isEmpty() || couponId.equals("0")) return total;
        JsonObject c = coupons.get(couponId);
        if (c == null || !s(c, "user_id").equals(s(u, "id")) || usable(c, u, total, routeId) != 2) throw no("该优惠券不可用！");
        c.addProperty("status", "1");
        c.addProperty("used_time", now().format(DT));
        o.addProperty("coupon_id", couponId);
        BigDecimal m = money(s(couponTemplates.get(s(c, "template")), "money"));
        o.addProperty("coupon_money", fmt(m.min(total)));
        return total.subtract(m).max(BigDecimal.ZERO);
    }

    private void releaseCoupon(JsonObject o) {
        JsonObject c = coupons.get(s(o, "coupon_id"));
        if (c != null) { c.addProperty("status", "0"); c.add("used_time", JsonNull.INSTANCE); }
        o.addProperty("coupon_id", "");
    }

    /** Unpaid booking orders lapse after unpaid_minutes (status 8), giving back their seats and coupon. */
    private void expireUnpaid() {
        LocalDateTime limit = now().minusMinutes(settings.get("unpaid_minutes").getAsInt());
        for (JsonObject o : orders.values()) {
            if (!isImmediate(o) && n(o, "status") == 0 && n(o, "pay_status") == 0
                    && LocalDateTime.parse(s(o, "create_time"), DT).isBefore(limit)) {
                o.addProperty("status", 8);
                releaseCoupon(o);
                JsonObject old = orders.get(s(o, "old_user_order_id"));
                if (old != null)
                    for (JsonElement p : old.getAsJsonArray("passengers"))
                        if (s(p.getAsJsonObject(), "change_pending").equals(s(o, "id"))) p.getAsJsonObject().remove("change_pending");
            }
        }
    }

    private JsonObject myOrder(Req r, String key, boolean immediate) {
        JsonObject u = me(r);
        JsonObject o = orders.get(r.s(key));
        if (o == null || !s(o, "user_id").equals(s(u, "id")) || isImmediate(o) != immediate) throw no("订单不存在");
        return o;
    }

    private static boolean isImmediate(JsonObject o) { return "immediate".equals(s(o, "kind")); }

    /** Passengers still travelling on the order (not refunded, not moved to a changed ticket). */
    private static List<JsonObject> active(JsonObject o) {
        List<JsonObject> out = new ArrayList<>();
        if (o.has("passengers"))
            for (JsonElement p : o.getAsJsonArray("passengers"))
                if (n(p.getAsJsonObject(), "refund") == 0 && n(p.getAsJsonObject(), "change_status") == 0) out.add(p.getAsJsonObject());
        return out;
    }

    private JsonObject bookingToPay(Req r) {
        JsonObject o = myOrder(r, "user_order_id", false);
        if (n(o, "pay_status") == 1) throw no("订单已支付");
        if (n(o, "status") == 8) throw no("订单已超时，请重新下单");
        if (n(o, "status") != 0) throw no("订单已取消");
        if (money(s(o, "pay_true")).signum() == 0) throw no("该订单无需支付");
        return o;
    }

    private Reply wxPay(JsonObject o) {
        // prepayid is built here from the clock and random hex. In WeChat Pay, a prepay id is
        // issued only by its unified-order API, so the WeChat app would not open a payment with
        // this one.
        String appid = set("wx_pay_appid"), nonce = hex(16), stamp = String.valueOf(System.currentTimeMillis() / 1000),
                prepay = "wx" + now().format(STAMP) + hex(8), pkg = "Sign=WXPay", partner = set("wx_partnerid");
        String sign = md5("appid=" + appid + "&noncestr=" + nonce + "&package=" + pkg + "&partnerid=" + partner + "&prepayid=" + prepay
                + "&timestamp=" + stamp + "&key=" + set("wx_pay_key")).toUpperCase();
        o.addProperty("prepay_id", prepay);
        return ok("获取成功", o("appid", appid, "noncestr", nonce, "package", pkg, "partnerid", partner, "prepayid", prepay, "sign", sign, "timestamp", stamp));
    }

    private Reply aliPay(JsonObject o) {
        String amount = isImmediate(o) && n(o, "status") == 8 ? s(o, "shouxufei") : s(o, "pay_true");
        String biz = GSON.toJson(o("out_trade_no", s(o, "orderno"), "total_amount", amount, "subject", "车票-" + s(o, "orderno"),
                "product_code", "QUICK_MSECURITY_PAY"));
        String unsigned = "app_id=" + set("alipay_app_id") + "&biz_content=" + enc(biz) + "&charset=utf-8&method=alipay.trade.app.pay"
                + "&sign_type=RSA2&timestamp=" + enc(now().format(DT)) + "&version=1.0";
        // sign is Base64 of a plain SHA-256 digest of the string with wx_pay_key appended.
        // Alipay's RSA2, named in sign_type above, is an RSA signature made with the merchant's
        // private key, so Alipay would refuse this string.
        String sign = Base64.getEncoder().encodeToString(digest("SHA-256", unsigned + set("wx_pay_key")));
        return ok("获取成功", unsigned + "&sign=" + enc(sign));
    }

    private Reply myOrders(Req r) {
        JsonObject u = me(r);
        int type = r.i("type", 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (isImmediate(o) || !s(o, "user_id").equals(s(u, "id")) || (n(o, "pay_status") == 0 && n(o, "status") == 0)) continue;
            if (bookingTab(o) == type) list.add(bookingBean(o));
        }
        return ok("获取成功", o("data", page(list, r)));
    }

    /** The order-list tab a booking order belongs to: 1 received (0, 11), 2 running (1, 2), 3 finished. */
    private static int bookingTab(JsonObject o) {
        int st = n(o, "status");
        return st == 0 || st == 11 ? 1 : st == 1 || st == 2 ? 2 : 3;
    }

    private static List<JsonObject> page(List<JsonObject> list, Req r) {
        Collections.reverse(list);
        int limit = Math.max(1, r.i("limit", 10)), from = (Math.max(1, r.i("page", 1)) - 1) * limit;
        return from >= list.size() ? new ArrayList<>() : list.subList(from, Math.min(list.size(), from + limit));
    }

    private JsonObject bookingBean(JsonObject o) {
        JsonObject d = drivers.get(s(o, "driver_id"));
        boolean changed = false;
        for (JsonElement p : o.getAsJsonArray("passengers")) changed |= n(p.getAsJsonObject(), "change_status") == 1;
        int luck = "1".equals(s(o, "luck")) ? 1 : 0;
        return o("chepai", s(d, "chepai"), "hangban", s(o, "hangban"), "create_time", s(o, "create_time"), "driver_id", d == null ? 0 : n(d, "id"),
                "driver_head", s(d, "head"), "driver_name", s(d, "name"), "driver_phone", s(d, "phone"), "driver_score", s(d, "score"),
                "pingjia", s(o, "pingjia"), "end", s(o, "end"), "order_id", n(o, "id"), "orderno", s(o, "orderno"), "pay_true", s(o, "pay_true"),
                "total", s(o, "total"), "people_num", n(o, "people_num"), "phone", s(o, "phone"), "remark", s(o, "remark"),
                "start", s(o, "start"), "start_addr", s(o, "start_addr"), "end_addr", s(o, "end_addr"), "change_status", changed ? "1" : "0",
                "change_fee", n(o, "change_fee"), "old_change_status", n(o, "old_change_status"), "luck_draw_status", String.valueOf(luck),
                "start_time", s(o, "start_time"), "status", n(o, "status"), "pay_status", n(o, "pay_status"), "type", s(o, "airport"),
                "user_order_id", n(o, "id"), "kefu_id", 0, "orderMultiType", 1, "admin_name", s(routes.get(s(o, "route_id")), "admin_name"),
                "shouxufei", s(o, "shouxufei"), "isImmediateOrder", 0);
    }

    private Reply lastOrder(Req r) {
        JsonObject u = me(r), last = null;
        for (JsonObject o : orders.values())
            if (s(o, "user_id").equals(s(u, "id")) && !(!isImmediate(o) && n(o, "pay_status") == 0 && n(o, "status") == 0)) last = o;
        if (last == null) return ok("暂无订单", null);
        return ok("获取成功", o("status", n(last, "status"), "pay_status", n(last, "pay_status"), "type", isImmediate(last) ? "immediate" : s(last, "airport")));
    }

    private Reply orderInfo(Req r) {
        JsonObject o = myOrder(r, "user_order_id", false);
        JsonObject d = bookingBean(o);
        JsonArray info = new JsonArray();
        for (JsonElement p : o.getAsJsonArray("passengers")) {
            JsonObject ps = p.getAsJsonObject();
            info.add(o("id", s(ps, "id"), "name", s(ps, "name"), "refund", n(ps, "refund"), "change_status", n(ps, "change_status")));
        }
        fill(d, "one_price", s(o, "one_price"), "long_time", n(o, "long_time"), "user_info", info, "start_lat", s(o, "start_lat"),
                "start_lon", s(o, "start_lon"), "end_lat", s(o, "end_lat"), "end_lon", s(o, "end_lon"),
                "start_station_id", n(o, "start_station_id"), "end_station_id", n(o, "end_station_id"), "route_id", n(o, "route_id"),
                "user_id", n(o, "user_id"));
        return ok("获取成功", o("data", d));
    }

    private BigDecimal refundRate(JsonObject o) {
        double hours = minutesUntil(LocalDateTime.parse(s(o, "start_time"), DT)) / 60.0;
        for (JsonElement rule : settings.getAsJsonArray("refund_rules"))
            if (hours >= rule.getAsJsonObject().get("hours").getAsDouble()) return money(s(rule.getAsJsonObject(), "rate"));
        return BigDecimal.ONE;
    }

    private Reply orderCancel(Req r) {
        JsonObject o = myOrder(r, "user_order_id", false);
        int st = n(o, "status");
        if (st == 8 || st == 9) throw no("订单已取消");
        if (st != 0 && st != 11) throw no("车辆已发车，无法退票");
        if (n(o, "pay_status") == 0) {
            o.addProperty("status", 9);
            releaseCoupon(o);
            return ok("订单已取消", o());
        }
        List<JsonObject> refund = new ArrayList<>();
        for (JsonObject p : active(o)) if (!r.has("passenger_id") || s(p, "id").equals(r.s("passenger_id"))) refund.add(p);
        if (refund.isEmpty()) throw no(r.has("passenger_id") ? "该乘车人已退票或已改签" : "没有可退的车票");
        BigDecimal rate = refundRate(o), paid = money(s(o, "pay_true")).divide(BigDecimal.valueOf(n(o, "people_num")), 2, RoundingMode.HALF_UP);
        BigDecimal fee = paid.multiply(rate).multiply(BigDecimal.valueOf(refund.size())).setScale(2, RoundingMode.HALF_UP);
        BigDecimal back = paid.multiply(BigDecimal.valueOf(refund.size())).subtract(fee);
        for (JsonObject p : refund) p.addProperty("refund", 1);
        if (active(o).isEmpty()) o.addProperty("status", 9);
        addMessage(s(o, "user_id"), "退票成功", "您的订单" + s(o, "orderno") + "已退票" + refund.size() + "张，退款¥" + fmt(back) + "将原路返回。", "1", s(o, "id"));
        return ok("退票成功，退款¥" + fmt(back) + "将原路返回（手续费¥" + fmt(fee) + "）", o());
    }

    private Reply refundText(Req r) {
        StringBuilder rules = new StringBuilder();
        double prev = -1;
        for (JsonElement e : settings.getAsJsonArray("refund_rules")) {
            JsonObject rule = e.getAsJsonObject();
            double h = rule.get("hours").getAsDouble();
            String pct = money(s(rule, "rate")).multiply(BigDecimal.valueOf(100)).stripTrailingZeros().toPlainString() + "%";
            rules.append(prev < 0 ? "发车前" + fmtH(h) + "小时以上" : h == 0 ? "发车前" + fmtH(prev) + "小时以内" : "发车前" + fmtH(h) + "至" + fmtH(prev) + "小时")
                    .append(money(s(rule, "rate")).signum() == 0 ? "退票免收手续费；" : "退票，收取票价" + pct + "的手续费；");
            prev = h;
        }
        JsonObject o = orders.get(r.s("order_id"));
        JsonObject u = users.get(r.s("user_id"));
        if (o != null && u != null && s(o, "user_id").equals(s(u, "id")) && !isImmediate(o)) {
            long min = Math.max(0, minutesUntil(LocalDateTime.parse(s(o, "start_time"), DT)));
            BigDecimal one = money(s(o, "pay_true")).divide(BigDecimal.valueOf(n(o, "people_num")), 2, RoundingMode.HALF_UP);
            BigDecimal fee = one.multiply(refundRate(o)).setScale(2, RoundingMode.HALF_UP);
            return ok("获取成功", o("content", "距发车还有" + min / 60 + "小时" + min % 60 + "分钟，现在退票每张收取手续费¥" + fmt(fee)
                    + "，退还¥" + fmt(one.subtract(fee)) + "。" + rules));
        }
        return ok("获取成功", o("content", rules.toString()));
    }

    private static String fmtH(double h) { return BigDecimal.valueOf(h).stripTrailingZeros().toPlainString(); }

    private Reply scoreSubmit(Req r) {
        JsonObject o = myOrder(r, "user_order_id", false);
        if (n(o, "status") != 3) throw no(n(o, "status") == 4 ? "该订单已评价" : "行程结束后才能评价");
        rate(o, r.s("score"), r.s("content"));
        o.addProperty("status", 4);
        return ok("评价成功", o());
    }

    private void rate(JsonObject o, String score, String content) {
        double v;
        try { v = Double.parseDouble(score); } catch (NumberFormatException e) { throw no("请选择评分"); }
        if (v < 0 || v > 5) throw no("请选择评分");
        o.addProperty("pingjia", content);
        o.addProperty("score", v);
        JsonObject d = drivers.get(s(o, "driver_id"));
        if (d != null) {
            int k = n(d, "ratings") + 1;
            double avg = (d.get("score").getAsDouble() * k + v) / (k + 1);
            d.addProperty("ratings", k);
            d.addProperty("score", Math.round(avg * 10) / 10.0);
        }
    }

    private Reply complain(Req r) {
        JsonObject o = orders.get(r.s("user_order_id"));
        JsonObject u = me(r);
        if (o == null || !s(o, "user_id").equals(s(u, "id"))) throw no("订单不存在");
        if (s(o, "driver_id").isEmpty()) throw no("该订单暂无司机");
        if (!r.has("content")) throw no("请填写投诉内容");
        complaints.add(o("user_order_id", s(o, "id"), "driver_id", s(o, "driver_id"), "content", r.s("content"), "time", now().format(DT)));
        return ok("投诉已提交，客服将尽快处理", o());
    }

    // ------------------------------------------------------------------ ticket change (改签)

    private JsonObject changeable(Req r, String key) {
        JsonObject o = myOrder(r, key, false);
        if (n(o, "pay_status") != 1 || (n(o, "status") != 0 && n(o, "status") != 11)) throw no("该订单当前不能改签");
        if (n(o, "change_fee") > 0) throw no("该车票已改签过，不能再次改签");
        if (active(o).isEmpty()) throw no("没有可改签的车票");
        return o;
    }

    private Reply changeInfo(Req r) {
        JsonObject o = changeable(r, "user_order_id");
        JsonObject rt = routes.get(s(o, "route_id"));
        JsonArray names = new JsonArray();
        for (JsonObject p : active(o)) {
            if (!s(p, "change_pending").isEmpty()) continue;
            names.add(o("id", s(p, "id"), "name", s(p, "name"), "hasChecked", true));
        }
        JsonArray ableStart = new JsonArray(), ableEnd = new JsonArray();
        ableStart.add(strings(s(rt, "id"), s(o, "start_station_id")));
        ableEnd.add(strings(s(rt, "id"), s(o, "start_station_id"), s(o, "end_station_id"), s(rt, "type")));
        JsonObject sc = cities.get(s(rt, "start_city_id")), ec = cities.get(s(rt, "end_city_id"));
        return ok("获取成功", o("data", o("start_city", o("id", s(sc, "id"), "city_name", s(sc, "city_name"), "area_code", s(sc, "area_code")),
                "end_city", o("id", s(ec, "id"), "city_name", s(ec, "city_name"), "area_code", s(ec, "area_code")),
                "airport", s(o, "airport"), "route_id", s(o, "route_id"), "start", s(o, "start"), "end", s(o, "end"),
                "start_time", s(o, "start_time"), "start_lat", s(o, "start_lat"), "start_lon", s(o, "start_lon"),
                "end_lat", s(o, "end_lat"), "end_lon", s(o, "end_lon"), "able", GSON.toJson(ableStart), "able_end", ableEnd,
                "order_realname", names)));
    }

    private BigDecimal changeFee(JsonObject o) {
        long min = minutesUntil(LocalDateTime.parse(s(o, "start_time"), DT));
        return min >= settings.get("change_free_hours").getAsLong() * 60 ? BigDecimal.ZERO : money(set("change_fee"));
    }

    private Reply feeText(Req r) {
        JsonObject o = changeable(r, "order_id");
        long min = Math.max(0, minutesUntil(LocalDateTime.parse(s(o, "start_time"), DT)));
        BigDecimal fee = changeFee(o);
        return ok("获取成功", o("content", "距发车还有" + min / 60 + "小时" + min % 60 + "分钟，"
                + (fee.signum() == 0 ? "现在改签免收手续费。" : "现在改签每张收取手续费¥" + fmt(fee) + "。")
                + "新车次票价高于原票价需补齐差价，低于原票价的差价原路退回；每张车票仅可改签一次。"));
    }

    /** The new trip of a change and its money: {route, dt, start, end, old_money, new_money, fee, different, real}. */
    private JsonObject changeQuote(Req r, JsonObject old, int people) {
        JsonObject rec = recommends.get(r.s("recommend_id"));
        JsonObject rt = route(rec != null ? s(rec, "route_id") : r.s("route_id"));
        LocalDateTime dt = parseDt(rec != null ? s(rec, "start_time") : r.s("start_time"));
        checkBookable(rt, dt);
        JsonObject start = stop(rt, rec != null ? s(rec, "start_station_id") : r.s("start_no"), true);
        JsonObject end = stop(rt, rec != null ? s(rec, "end_station_id") : r.s("end_no"), false);
        if (!endStops(rt, s(start, "id")).stream().anyMatch(st -> s(st, "id").equals(s(end, "id")))) throw no("下车站点不在该线路上");
        if (dt.format(DT).equals(s(old, "start_time")) && s(rt, "id").equals(s(old, "route_id"))) throw no("请选择与原车票不同的班次");
        int seats = seatsLeft(rt, dt);
        if (people > seats) throw no(seats <= 0 ? "当前时间无票" : "余票不足，仅剩" + seats + "张");
        BigDecimal p = BigDecimal.valueOf(people);
        BigDecimal oldMoney = money(s(old, "one_price")).multiply(p), newMoney = money(s(rt, "price")).multiply(p);
        BigDecimal fee = changeFee(old).multiply(p), diff = newMoney.subtract(oldMoney).add(fee);
        return o("route", s(rt, "id"), "dt", dt.format(DT), "start", s(start, "id"), "end", s(end, "id"),
                "start_name", r.has("start") ? r.s("start") : s(start, "name"), "end_name", r.has("end") ? r.s("end") : s(end, "name"),
                "long_time", n(end, "minutes") - n(start, "minutes"), "old_money", fmt(oldMoney), "new_money", fmt(newMoney),
                "fee", fmt(fee), "different", fmt(diff), "real", fmt(diff.max(BigDecimal.ZERO)));
    }

    private Reply sumTicket(Req r) {
        JsonObject old = changeable(r, "user_order_id");
        int people = r.i("people_num", 0);
        if (people < 1 || people > active(old).size()) throw no("请选择需要改签的人！");
        JsonObject q = changeQuote(r, old, people);
        BigDecimal diff = money(s(q, "different")), real = money(s(q, "real"));
        String text = diff.signum() > 0 ? "需补差价¥" + fmt(real) + "（含改签手续费¥" + s(q, "fee") + "）"
                : diff.signum() < 0 ? "改签后将退还差价¥" + fmt(diff.negate()) : "改签无需补差价";
        return ok("获取成功", o("data", o("old_start", s(old, "start"), "old_end", s(old, "end"), "new_Start", s(q, "start_name"),
                "new_end", s(q, "end_name"), "old_money", s(q, "old_money"), "new_money", s(q, "new_money"), "change_fee", s(q, "fee"),
                "real_money", s(q, "real"), "real_money_one", fmt(real.divide(BigDecimal.valueOf(people), 2, RoundingMode.HALF_UP)),
                "coupon_money", "0.00", "different_money", s(q, "different"), "text", text, "coupon_id", 0)));
    }

    private Reply changeSubmit(Req r) {
        JsonObject u = me(r);
        JsonObject old = changeable(r, "old_user_order_id");
        List<JsonObject> moving = new ArrayList<>();
        for (String pid : r.s("passenger").split(","))
            for (JsonObject p : active(old)) if (s(p, "id").equals(pid.trim()) && s(p, "change_pending").isEmpty()) moving.add(p);
        if (moving.isEmpty()) throw no("请选择需要改签的人！");
        if (r.i("people_num", moving.size()) != moving.size()) throw no("乘车人数量与乘车人数不一致");
        String phone = phone(r.s("phone"));
        JsonObject q = changeQuote(r, old, moving.size());
        JsonObject rt = route(s(q, "route"));
        if ("1".equals(s(rt, "airport")) && !r.has("hangban")) throw no("请输入航班号！");
        JsonObject start = stations.get(s(q, "start")), end = stations.get(s(q, "end"));
        JsonArray passengers = new JsonArray();
        for (JsonObject p : moving) {
            passengers.add(o("id", s(p, "id"), "name", s(p, "name"), "idcard", s(p, "idcard"), "refund", 0, "change_status", 0));
        }
        JsonObject o = newOrder(u, rt, false);
        fill(o, "start_time", s(q, "dt"), "start_station_id", s(start, "id"), "end_station_id", s(end, "id"), "start", s(q, "start_name"),
                "start_addr", r.has("start_addr") ? r.s("start_addr") : s(start, "desc"), "start_lat", r.has("start_lat") ? r.s("start_lat") : s(start, "lat"),
                "start_lon", r.has("start_lon") ? r.s("start_lon") : s(start, "lon"), "end", s(q, "end_name"),
                "end_addr", r.has("end_addr") ? r.s("end_addr") : s(end, "desc"), "end_lat", r.has("end_lat") ? r.s("end_lat") : s(end, "lat"),
                "end_lon", r.has("end_lon") ? r.s("end_lon") : s(end, "lon"), "long_time", n(q, "long_time"), "people_num", moving.size(),
                "one_price", fmt(money(s(rt, "price"))), "total", s(q, "new_money"), "phone", phone, "dai_phone", r.s("dai_phone"),
                "remark", r.s("remark"), "hangban", r.s("hangban"), "passengers", passengers, "change_fee", 1,
                "old_user_order_id", s(old, "id"), "change_diff", s(q, "different"));
        BigDecimal pay = money(s(q, "real")).signum() > 0 ? applyCoupon(o, u, r.s("coupon_id"), money(s(q, "real")), s(rt, "id")) : BigDecimal.ZERO;
        o.addProperty("pay_true", fmt(pay));
        o.addProperty("pay_type", pay.signum() > 0 ? "1" : "2");
        for (JsonObject p : moving) p.addProperty("change_pending", s(o, "id"));
        orders.put(s(o, "id"), o);
        return ok("提交成功", o("orderno", s(o, "orderno"), "user_order_id", s(o, "id"), "pay_type", s(o, "pay_type"), "pay_true", s(o, "pay_true")));
    }

    private Reply changeRefund(Req r) {
        JsonObject o = myOrder(r, "user_order_id", false);
        if (!s(o, "old_user_order_id").equals(r.s("old_user_order_id")) || !"2".equals(s(o, "pay_type"))
                || n(o, "pay_status") == 1 || n(o, "status") != 0) throw no("该订单无需退款");
        o.addProperty("pay_status", 1);
        finishChange(o);
        BigDecimal back = money(s(o, "change_diff")).negate();
        return ok(back.signum() > 0 ? "改签成功，差价¥" + fmt(back) + "将原路退回" : "改签成功", null);
    }

    /** A paid change: the moved passengers leave the old order, which shows 已改签 once none is left. */
    private void finishChange(JsonObject o) {
        JsonObject old = orders.get(s(o, "old_user_order_id"));
        for (JsonElement p : old.getAsJsonArray("passengers")) {
            JsonObject ps = p.getAsJsonObject();
            if (s(ps, "change_pending").equals(s(o, "id"))) { ps.addProperty("change_status", 1); ps.remove("change_pending"); }
        }
        if (active(old).isEmpty()) old.addProperty("old_change_status", 1);
        addMessage(s(o, "user_id"), "改签成功", "您已改签至" + s(o, "start_time") + "从" + s(o, "start") + "到" + s(o, "end") + "的车次。", "1", s(o, "id"));
    }

    // ------------------------------------------------------------------ lucky draw, car position

    private Reply luckInfo(Req r) {
        JsonObject o = myOrder(r, "user_order_id", false);
        if (!"1".equals(s(o, "luck"))) throw no("该订单暂无抽奖机会");
        JsonArray list = new JsonArray();
        for (JsonElement p : settings.getAsJsonArray("prizes")) {
            JsonObject pz = p.getAsJsonObject();
            list.add(o("no", s(pz, "no"), "name", s(pz, "name"), "type", s(pz, "type"), "money", s(pz, "money")));
        }
        return ok("获取成功", o("id", "D" + s(o, "id"), "list", list));
    }

    private Reply luckDraw(Req r) {
        JsonObject o = myOrder(r, "user_order_id", false);
        if (!"1".equals(s(o, "luck"))) throw no("该订单暂无抽奖机会");
        if (!r.s("draw_id").equals("D" + s(o, "id"))) throw no("抽奖信息已失效");
        JsonArray prizes = settings.getAsJsonArray("prizes");
        int total = 0;
        for (JsonElement p : prizes) total += n(p.getAsJsonObject(), "weight");
        int pick = new Random(Long.parseLong(s(o, "id")) * 31 + n(users.get(s(o, "user_id")), "id")).nextInt(total);
        JsonObject won = null;
        for (JsonElement p : prizes) { pick -= n(p.getAsJsonObject(), "weight"); if (won == null && pick < 0) won = p.getAsJsonObject(); }
        o.addProperty("luck", "2");
        if ("2".equals(s(won, "type"))) {
            String tid = "luck" + s(won, "no");
            couponTemplates.putIfAbsent(tid, o("coupon_id", tid, "name", s(won, "name"), "money", s(won, "money"), "limit", "0", "type", "2",
                    "type_name", "抽奖券", "days", 30, "routes", new JsonArray(), "register", false, "pop", false, "adv", "平台", "adv_money", "0"));
            giveCoupon(users.get(s(o, "user_id")), couponTemplates.get(tid), now());
        }
        return ok("抽奖成功", o("no", s(won, "no"), "name", s(won, "name"), "money", s(won, "money")));
    }

    private Reply carPosition(Req r) {
        JsonObject o = orders.get(r.s("order_id"));
        JsonObject u = me(r);
        if (o == null || !s(o, "user_id").equals(s(u, "id"))) throw no("订单不存在");
        return ok("获取成功", o("data", o("lat", s(o, "pos_lat"), "lon", s(o, "pos_lon"), "direction", s(o, "direction").isEmpty() ? "0" : s(o, "direction"))));
    }

    // ------------------------------------------------------------------ call-car orders (即时出行)

    /** The call-car line, the two points checked against its service area, and the fare per person. */
    private JsonObject callQuote(Req r) {
        List<List<String>> able = able(r);
        if (able.isEmpty()) throw no("请先选择上下车地点");
        JsonObject rt = route(able.get(0).get(0));
        if (!isCall(rt)) throw no("该线路不支持即时出行");
        double sLat = r.d("start_lat"), sLon = r.d("start_lon"), eLat = r.d("end_lat"), eLon = r.d("end_lon");
        if (!within(rt, nearest(startStops(rt), sLat, sLon), sLat, sLon)) throw no("上车地点不在服务范围内");
        if (!within(rt, nearest(endStops(rt, ""), eLat, eLon), eLat, eLon)) throw no("下车地点不在服务范围内");
        double km = haversine(sLat, sLon, eLat, eLon) / 1000.0;
        BigDecimal price = money(s(rt, "price")).add(money(s(rt, "km_price")).multiply(BigDecimal.valueOf(km)));
        return o("route", s(rt, "id"), "price", fmt(price), "km", km);
    }

    private Reply callPreview(Req r) {
        me(r);
        JsonObject q = callQuote(r);
        JsonObject rt = routes.get(s(q, "route"));
        return ok("获取成功", o("start_city", cityName(s(rt, "start_city_id")), "end_city", cityName(s(rt, "end_city_id")),
                "start", r.s("start"), "end", r.s("end"), "now_time", now().format(DM), "price", s(q, "price"),
                "start_lat", r.d("start_lat"), "start_lon", r.d("start_lon"), "status", 0, "pay_status", 0,
                "kefu_phone", set("kefu_phone"), "cancel_rule_txt", set("cancel_rule_txt")));
    }

    private Reply callNew(Req r) {
        JsonObject u = me(r);
        if (n(u, "status") != 2) throw no("您的账号暂不能下单，请联系客服");
        for (JsonObject o : orders.values()) {
            int st = n(o, "status");
            if (isImmediate(o) && s(o, "user_id").equals(s(u, "id")) && (st <= 2 || st == 8 || (st == 3 && n(o, "pay_status") == 0)))
                throw no("您有未完成的订单，请先处理");
        }
        JsonObject q = callQuote(r);
        JsonObject rt = routes.get(s(q, "route"));
        int people = r.i("people_num", 0);
        if (people < 1 || people > n(rt, "seats")) throw no("请选择乘坐人数！");
        String phone = phone(r.s("phone"));
        BigDecimal total = money(s(q, "price")).multiply(BigDecimal.valueOf(people));
        JsonObject o = newOrder(u, rt, true);
        fill(o, "start", r.s("start"), "start_addr", r.s("start_addr"), "start_lat", r.s("start_lat"), "start_lon", r.s("start_lon"),
                "end", r.s("end"), "end_addr", r.s("end_addr"), "end_lat", r.s("end_lat"), "end_lon", r.s("end_lon"),
                "people_num", people, "one_price", s(q, "price"), "total", fmt(total), "phone", phone,
                "user_lat", r.s("user_lat"), "user_lon", r.s("user_lon"), "user_location_name", r.s("user_location_name"));
        o.addProperty("pay_true", fmt(applyCoupon(o, u, r.s("coupon_id"), total, s(rt, "id"))));
        orders.put(s(o, "id"), o);
        return ok("下单成功，正在为您派单", o("orderno", s(o, "orderno"), "user_order_id", s(o, "id"), "pay_true", s(o, "pay_true")));
    }

    private JsonObject callBean(JsonObject o) {
        JsonObject rt = routes.get(s(o, "route_id")), d = drivers.get(s(o, "driver_id"));
        return o("status", n(o, "status"), "pay_status", n(o, "pay_status"), "pay_true", s(o, "pay_true"), "create_time", s(o, "create_time"),
                "start", s(o, "start"), "end", s(o, "end"), "start_city", cityName(s(rt, "start_city_id")), "end_city", cityName(s(rt, "end_city_id")),
                "now_time", now().format(DM), "price", s(o, "one_price"), "total", s(o, "total"), "people_num", n(o, "people_num"),
                "user_order_id", s(o, "id"), "cancel_rule_txt", set("cancel_rule_txt"), "kefu_phone", set("kefu_phone"),
                "chepai", s(d, "chepai"), "driver_head", s(d, "head"), "driver_name", s(d, "name"), "driver_phone", s(d, "phone"),
                "driver_score", d == null ? 0 : d.get("score").getAsDouble(), "pingjia", s(o, "pingjia"), "shouxufei", s(o, "shouxufei"),
                "start_lat", dbl(o, "start_lat"), "start_lon", dbl(o, "start_lon"), "end_lat", dbl(o, "end_lat"), "end_lon", dbl(o, "end_lon"));
    }

    private Reply callCancel(Req r) {
        JsonObject o = myOrder(r, "user_order_id", true);
        if (!"9".equals(r.s("status"))) throw no("参数错误");
        int st = n(o, "status");
        String charge;
        if (st == 8 || st == 9) throw no("订单已取消");
        if (st == 0) {
            o.addProperty("status", 9);
            releaseCoupon(o);
            charge = "0.00";
        } else if ((st == 1 || st == 2) && s(o, "started").isEmpty()) {
            charge = fmt(money(set("call_cancel_fee")));
            o.addProperty("shouxufei", charge);
            o.addProperty("status", money(charge).signum() > 0 ? 8 : 9);
            releaseCoupon(o);
        } else throw no("行程已开始，无法取消");
        return ok("订单已取消", o("charge", charge, "user_order_id", s(o, "id")));
    }

    private Reply driverPosition(Req r) {
        JsonObject o = myOrder(r, "user_order_id", true);
        return ok("获取成功", o("lat", s(o, "pos_lat"), "lon", s(o, "pos_lon")));
    }

    private Reply callEvaluate(Req r) {
        JsonObject o = myOrder(r, "user_order_id", true);
        if (n(o, "status") != 4) throw no(n(o, "status") == 5 ? "该订单已评价" : "该订单当前不能评价");
        if (!r.has("content")) throw no("请填写您的评价！");
        rate(o, r.s("grade"), r.s("content"));
        o.addProperty("status", 5);
        return ok("评价成功", o());
    }

    private Reply myCallOrders(Req r) {
        JsonObject u = me(r);
        int type = r.i("type", 1);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject o : orders.values()) {
            if (!isImmediate(o) || !s(o, "user_id").equals(s(u, "id"))) continue;
            int st = n(o, "status");
            // tabs: 1 running (0, 1, 2), 2 to pay (3 unpaid, 8), 3 done (3 paid, 4, 5, 9)
            int tab = st <= 2 ? 1 : (st == 3 && n(o, "pay_status") == 0) || st == 8 ? 2 : 3;
            if (tab != type) continue;
            JsonObject b = callListBean(o);
            list.add(b);
        }
        return ok("获取成功", o("data", page(list, r)));
    }

    private JsonObject callListBean(JsonObject o) {
        JsonObject d = drivers.get(s(o, "driver_id"));
        return o("chepai", s(d, "chepai"), "hangban", "", "create_time", s(o, "create_time"), "driver_id", d == null ? 0 : n(d, "id"),
                "driver_head", s(d, "head"), "driver_name", s(d, "name"), "driver_phone", s(d, "phone"), "driver_score", s(d, "score"),
                "pingjia", s(o, "pingjia"), "end", s(o, "end"), "order_id", n(o, "id"), "orderno", s(o, "orderno"), "pay_true", s(o, "pay_true"),
                "total", s(o, "total"), "people_num", n(o, "people_num"), "phone", s(o, "phone"), "remark", "", "start", s(o, "start"),
                "start_addr", s(o, "start_addr"), "end_addr", s(o, "end_addr"), "change_status", "0", "change_fee", 0, "old_change_status", 0,
                "luck_draw_status", "0", "start_time", s(o, "create_time"), "status", n(o, "status"), "pay_status", n(o, "pay_status"),
                "type", "immediate", "user_order_id", n(o, "id"), "kefu_id", 0, "orderMultiType", 4, "admin_name", "即时出行",
                "shouxufei", s(o, "shouxufei"), "isImmediateOrder", 1);
    }

    private Reply callPay(Req r) {
        JsonObject o = myOrder(r, "user_order_id", true);
        if (n(o, "status") != 3 || n(o, "pay_status") != 0) throw no(n(o, "pay_status") == 1 ? "订单已支付" : "该订单当前无需支付");
        return payBy(r, o);
    }

    private Reply callCancelPay(Req r) {
        JsonObject o = myOrder(r, "user_order_id", true);
        if (n(o, "status") != 8) throw no("该订单无需支付取消费用");
        return payBy(r, o);
    }

    private Reply payBy(Req r, JsonObject o) {
        if ("1".equals(r.s("pay_type"))) return wxPay(o);
        if ("0".equals(r.s("pay_type"))) return aliPay(o);
        throw no("请选择支付方式");
    }

    // ------------------------------------------------------------------ menu and account

    private JsonObject userBean(JsonObject u) { return o("nick", s(u, "nick"), "head", s(u, "head"), "phone", s(u, "phone")); }

    private Reply menuIndex(Req r) {
        JsonObject u = me(r);
        int rides = 0;
        for (JsonObject o : orders.values()) {
            int st = n(o, "status");
            if (s(o, "user_id").equals(s(u, "id")) && (isImmediate(o) ? st == 4 || st == 5 : st == 3 || st == 4)) rides++;
        }
        return ok("获取成功", o("data", o("nick", s(u, "nick"), "head", s(u, "head"), "phone", s(u, "phone"), "order_count", String.valueOf(rides))));
    }

    private Reply userHead(Req r) {
        JsonObject u = me(r);
        byte[] img = r.files.get("head");
        String ext = img == null ? null : imageType(img);
        if (ext == null) throw no("请选择图片");
        String name = "head_" + s(u, "id") + "_" + id() + "." + ext;
        files.put(name, img);
        u.addProperty("head", url() + "/files/" + name);
        return ok("头像修改成功", o("data", userBean(u)));
    }

    private static String imageType(byte[] b) {
        if (b.length > 3 && (b[0] & 0xff) == 0xFF && (b[1] & 0xff) == 0xD8) return "jpg";
        if (b.length > 8 && (b[0] & 0xff) == 0x89 && b[1] == 'P' && b[2] == 'N' && b[3] == 'G') return "png";
        if (b.length > 6 && b[0] == 'G' && b[1] == 'I' && b[2] == 'F') return "gif";
        if (b.length > 12 && b[8] == 'W' && b[9] == 'E' && b[10] == 'B' && b[11] == 'P') return "webp";
        return null;
    }

    private Reply userNick(Req r) {
        JsonObject u = me(r);
        String nick = r.s("nick");
        if (nick.isEmpty()) throw no("请输入昵称");
        if (nick.length() > 16) throw no("昵称不能超过16个字");
        u.addProperty("nick", nick);
        return ok("昵称修改成功", o("data", userBean(u)));
    }

    private Reply phoneSms(Req r) {
        JsonObject u = me(r);
        String phone = phone(r.s("phone"));
        if (phone.equals(s(u, "phone"))) throw no("新手机号不能与原手机号相同");
        if (userByPhone.containsKey(phone)) throw no("该手机号已被注册");
        sendSms(phone);
        return ok("验证码已发送", o("temp", ""));
    }

    private Reply phoneNew(Req r) {
        JsonObject u = me(r);
        String phone = phone(r.s("phone"));
        if (userByPhone.containsKey(phone)) throw no("该手机号已被注册");
        checkSms(phone, r.s("code"));
        userByPhone.remove(s(u, "phone"));
        userByPhone.put(phone, s(u, "id"));
        u.addProperty("phone", phone);
        return ok("手机号修改成功", o("temp", ""));
    }

    /** Adds a message for one user ("" for everyone), as the operator's notices do (also used by tests). */
    public synchronized void addMessage(String userId, String title, String content, String type, String orderId) {
        String id = id();
        messages.put(id, o("id", id, "user_id", userId, "title", title, "content", content, "type", type,
                "user_order_id", orderId, "create_time", now().format(DT)));
    }

    private Reply messageList(Req r) {
        JsonObject u = me(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject m : messages.values())
            if (s(m, "user_id").isEmpty() || s(m, "user_id").equals(s(u, "id")))
                list.add(o("id", s(m, "id"), "title", s(m, "title"), "type", s(m, "type"), "create_time", s(m, "create_time"),
                        "user_order_id", s(m, "user_order_id")));
        return ok("获取成功", o("data", page(list, r)));
    }

    private Reply messageInfo(Req r) {
        JsonObject u = me(r);
        JsonObject m = messages.get(r.s("msg_id"));
        if (m == null || !(s(m, "user_id").isEmpty() || s(m, "user_id").equals(s(u, "id")))) throw no("消息不存在");
        Set<String> read = readBy.computeIfAbsent(s(m, "id"), k -> new HashSet<>());
        boolean wasRead = !read.add(s(u, "id"));
        JsonObject o = orders.get(s(m, "user_order_id"));
        boolean booking = o != null && !isImmediate(o);
        return ok("获取成功", o("data", o("content", s(m, "content"), "create_time", s(m, "create_time"), "end", s(o, "end"), "id", n(m, "id"),
                "is_read", wasRead ? 1 : 0, "people_num", s(o, "people_num"), "remark", s(o, "remark"), "start", s(o, "start"),
                "start_time", booking ? s(o, "start_time") : s(o, "create_time"), "title", s(m, "title"), "type", s(m, "type"),
                "user_id", n(u, "id"), "index", booking ? bookingTab(o) : 1, "user_order_id", booking ? n(o, "id") : 0)));
    }

    private Reply sosList(Req r) {
        JsonObject u = me(r);
        JsonArray out = new JsonArray();
        for (JsonObject c : sos.values()) if (s(c, "user_id").equals(s(u, "id"))) out.add(c);
        return ok("获取成功", o("data", out));
    }

    private Reply sosSave(Req r) {
        JsonObject u = me(r);
        if (!r.has("relation")) throw no("请选择与联系人的关系");
        String phone = phone(r.s("phone"));
        String id = r.s("jinji_id");
        if (id.isEmpty() || id.equals("0")) {
            int count = 0;
            for (JsonObject c : sos.values()) if (s(c, "user_id").equals(s(u, "id"))) count++;
            if (count >= settings.get("sos_limit").getAsInt()) throw no("最多添加" + settings.get("sos_limit").getAsInt() + "位紧急联系人");
            id = id();
            sos.put(id, o("id", id, "user_id", s(u, "id"), "relation", r.s("relation"), "phone", phone, "create_time", now().format(DT), "deleteFlage", "0"));
            return ok("添加成功", o());
        }
        JsonObject c = sos.get(id);
        if (c == null || !s(c, "user_id").equals(s(u, "id"))) throw no("联系人不存在");
        c.addProperty("relation", r.s("relation"));
        c.addProperty("phone", phone);
        return ok("修改成功", o());
    }

    private Reply sosDelete(Req r) {
        JsonObject u = me(r);
        JsonObject c = sos.get(r.s("jinji_id"));
        if (c == null || !s(c, "user_id").equals(s(u, "id"))) throw no("联系人不存在");
        sos.remove(s(c, "id"));
        return ok("删除成功", o());
    }

    private Reply alarm(Req r) {
        JsonObject u = me(r);
        int n = 0;
        for (JsonObject c : sos.values()) if (s(c, "user_id").equals(s(u, "id"))) n++;
        alarms.add(o("user_id", s(u, "id"), "time", now().format(DT), "contacts", n));
        return ok("已向平台客服" + (n > 0 ? "及" + n + "位紧急联系人" : "") + "发送求助信息", o());
    }

    private Reply suggest(Req r) {
        JsonObject u = me(r);
        if (!r.has("title")) throw no("请输入关键字");
        if (!r.has("content")) throw no("输入意见具体描述");
        int images = 0;
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            if (!f.getKey().startsWith("images")) continue;
            String ext = imageType(f.getValue());
            if (ext == null) throw no("图片格式不正确");
            files.put("suggest_" + id() + "." + ext, f.getValue());
            images++;
        }
        if (images > 3) throw no("最多上传3张图片");
        feedback.add(o("user_id", s(u, "id"), "title", r.s("title"), "content", r.s("content"), "images", images, "time", now().format(DT)));
        return ok("提交成功，感谢您的反馈", o("temp", ""));
    }

    private Reply share(Req r) {
        JsonObject u = me(r);
        JsonObject sh = settings.getAsJsonObject("share");
        return new Reply(0, "", null, o("code", 0, "msg", "获取成功", "data",
                o("share_desc", s(sh, "desc"), "share_image", s(sh, "image"), "share_title", s(u, "nick") + "邀请您：" + s(sh, "title"))));
    }

    private Reply userDelete(Req r) {
        JsonObject u = me(r);
        for (JsonObject o : orders.values()) {
            int st = n(o, "status");
            boolean open = isImmediate(o) ? st <= 2 || st == 8 || (st == 3 && n(o, "pay_status") == 0)
                    : n(o, "pay_status") == 1 && (st == 0 || st == 11 || st == 1 || st == 2);
            if (open && s(o, "user_id").equals(s(u, "id"))) throw no("您有未完成的订单，暂不能注销");
        }
        u.addProperty("deleted", "1");
        userByPhone.remove(s(u, "phone"));
        u.remove("qq_openid");
        u.remove("wx_openid");
        return ok("账号已注销", null);
    }

    private Reply realname(Req r) {
        JsonObject u = me(r);
        String name = r.s("name"), idcard = r.s("idcard").toUpperCase();
        int type = r.i("passenger_type", 1);
        if (name.length() < 2 || name.length() > 20) throw no("请输入正确的姓名");
        if (type == 1 && !idCardValid(idcard)) throw no("请输入正确的身份证号");
        for (JsonObject c : contacts.values())
            if (s(c, "user_id").equals(s(u, "id")) && (type == 1 ? idcard.equals(s(c, "idcard")) : name.equals(s(c, "name")) && n(c, "passenger_type") == 2))
                throw no("该乘车人已存在");
        String id = id();
        contacts.put(id, o("id", id, "user_id", s(u, "id"), "name", name, "idcard", type == 1 ? idcard : "", "passenger_type", type == 2 ? 2 : 1));
        return ok("添加成功", o());
    }

    static boolean idCardValid(String id) {
        if (!id.matches("\\d{17}[\\dX]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) sum += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    private Reply contactList(Req r) {
        JsonObject u = me(r);
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : contacts.values())
            if (s(c, "user_id").equals(s(u, "id")))
                list.add(o("id", s(c, "id"), "user_id", s(c, "user_id"), "name", s(c, "name"), "idcard", s(c, "idcard"), "letters", null,
                        "itemMultiType", 0, "passenger_type", n(c, "passenger_type"), "select", false));
        Collections.reverse(list);
        return ok("获取成功", page(list, r));
    }

    private Reply contactDelete(Req r) {
        JsonObject u = me(r);
        JsonObject c = contacts.get(r.s("realname_id"));
        if (c == null || !s(c, "user_id").equals(s(u, "id"))) throw no("乘车人不存在");
        contacts.remove(s(c, "id"));
        return ok("删除成功", o());
    }

    private Reply checkUpdate(Req r) {
        JsonObject latest = settings.getAsJsonObject("latest_version");
        if (!older(r.s("version"), s(latest, "versionCode"))) return ok("当前已是最新版本", null);
        return ok("发现新版本", latest);
    }

    /** Whether the installed versionName is older than the published one, part by part ("1.0" < "1.1" < "1.10"). */
    private static boolean older(String have, String latest) {
        String[] a = have.split("\\."), b = latest.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            int d = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length ? Integer.parseInt(b[i]) : 0);
            if (d != 0) return d < 0;
        }
        return false;
    }

    // ------------------------------------------------------------------ coupons

    private void giveCoupon(JsonObject u, JsonObject t, LocalDateTime now) {
        String id = id();
        coupons.put(id, o("id", id, "user_id", s(u, "id"), "template", s(t, "coupon_id"), "status", "0", "create_time", now.format(DT),
                "end_time", now.plusDays(n(t, "days")).format(DT), "used_time", null));
    }

    /** 2 usable, 0 the total is under the limit, 1 not for this line, 3 expired. */
    private int usable(JsonObject c, JsonObject u, BigDecimal total, String routeId) {
        JsonObject t = couponTemplates.get(s(c, "template"));
        if (!"0".equals(s(c, "status")) || LocalDateTime.parse(s(c, "end_time"), DT).isBefore(now())) return 3;
        if (total.compareTo(money(s(t, "limit"))) < 0) return 0;
        JsonArray only = t.getAsJsonArray("routes");
        if (only.size() > 0 && !only.contains(new JsonPrimitive(routeId))) return 1;
        return 2;
    }

    private JsonObject couponBean(JsonObject c, JsonObject u, int usable) {
        JsonObject t = couponTemplates.get(s(c, "template"));
        return o("adv", s(t, "adv"), "adv_money", s(t, "adv_money"), "coupon_id", s(t, "coupon_id"), "create_time", s(c, "create_time"),
                "used_time", c.get("used_time"), "end_time", s(c, "end_time"), "user_coupon_id", s(c, "id"), "user_coupon_shop_id", "",
                "indate", s(c, "end_time").substring(0, 10), "limit", s(t, "limit"), "money", s(t, "money"), "name", s(t, "name"),
                "status", s(c, "status"), "type", s(t, "type"), "user_id", s(u, "id"), "phone", s(u, "phone"), "type_name", s(t, "type_name"),
                "shop_addr", "", "shop_name", "", "usable", usable);
    }

    private Reply myCoupons(Req r) {
        JsonObject u = me(r);
        JsonArray out = new JsonArray();
        for (JsonObject c : coupons.values())
            if (s(c, "user_id").equals(s(u, "id"))) out.add(couponBean(c, u, usable(c, u, BigDecimal.valueOf(Long.MAX_VALUE), "")));
        return ok("获取成功", o("data", out, "list", null));
    }

    private Reply myShopCoupons(Req r) {
        JsonObject u = me(r);
        JsonArray out = new JsonArray();
        for (JsonObject c : shopCoupons.values()) {
            if (!s(c, "user_id").equals(s(u, "id"))) continue;
            JsonObject t = shopTemplates.get(s(c, "template"));
            boolean open = c.get("used_time").isJsonNull() && !LocalDateTime.parse(s(c, "end_time"), DT).isBefore(now());
            out.add(o("adv", s(t, "adv"), "adv_money", s(t, "adv_money"), "coupon_id", s(t, "id"), "create_time", s(c, "create_time"),
                    "used_time", c.get("used_time"), "end_time", s(c, "end_time"), "user_coupon_id", "", "user_coupon_shop_id", s(c, "id"),
                    "indate", s(c, "end_time").substring(0, 10), "limit", s(t, "limit"), "money", s(t, "money"), "name", s(t, "name"),
                    "status", open ? "0" : "1", "type", "1", "user_id", s(u, "id"), "phone", s(u, "phone"), "type_name", "商家券",
                    "shop_addr", s(t, "shop_addr"), "shop_name", s(t, "shop_name"), "usable", open ? 2 : 3));
        }
        return ok("获取成功", o("data", out, "list", null));
    }

    private Reply shopCouponUse(Req r) {
        JsonObject u = me(r);
        JsonObject c = shopCoupons.get(r.s("user_coupon_shop_id"));
        if (c == null || !s(c, "user_id").equals(s(u, "id"))) throw no("优惠券不存在");
        if (!c.get("used_time").isJsonNull()) throw no("该优惠券已使用");
        if (LocalDateTime.parse(s(c, "end_time"), DT).isBefore(now())) throw no("该优惠券已过期");
        c.addProperty("used_time", now().format(DT));
        return ok("核销成功", o());
    }

    private Reply couponList(Req r) {
        JsonObject u = me(r);
        BigDecimal total = money(r.s("total"));
        JsonArray good = new JsonArray(), other = new JsonArray();
        for (JsonObject c : coupons.values()) {
            if (!s(c, "user_id").equals(s(u, "id"))) continue;
            int k = usable(c, u, total, r.s("route_id"));
            if (k == 2) good.add(couponBean(c, u, k)); else if (k != 3) other.add(couponBean(c, u, k));
        }
        return ok("获取成功", o("data", good, "list", other));
    }

    private JsonObject offer(JsonObject u) {
        for (JsonObject t : couponTemplates.values()) {
            if (!t.get("pop").getAsBoolean()) continue;
            boolean had = false;
            for (JsonObject c : coupons.values()) had |= s(c, "user_id").equals(s(u, "id")) && s(c, "template").equals(s(t, "coupon_id"));
            if (!had) return t;
        }
        return null;
    }

    private Reply couponOffer(Req r) {
        JsonObject u = me(r), t = offer(u);
        if (t == null) return new Reply(0, "", null, o("code", 1, "msg", "暂无可领取的优惠券", "data", null));
        return new Reply(0, "", null, o("code", 0, "msg", "获取成功", "data", o("list", o("adv", s(t, "adv"),
                "indate", s(t, "days"), "limit", s(t, "limit"), "money", s(t, "money"),
                "name", s(t, "name"), "type", s(t, "type")))));
    }

    private Reply couponClaim(Req r) {
        JsonObject u = me(r), t = offer(u);
        if (t == null) throw no("您已领取过该优惠券");
        giveCoupon(u, t, now());
        return ok("领取成功，已放入您的优惠券", o());
    }

    // ------------------------------------------------------------------ help centre

    private Reply helpClasses(Req r) {
        JsonArray out = new JsonArray();
        for (JsonObject c : helpClasses.values()) out.add(o("id", s(c, "id"), "name", s(c, "name")));
        return ok("获取成功", o("data", out));
    }

    private Reply helpTitles(Req r) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject q : helpQuestions.values())
            if (s(q, "class_id").equals(r.s("type"))) list.add(o("help_id", s(q, "id"), "title", s(q, "title"), "create_time", s(q, "create_time")));
        Collections.reverse(list);
        return ok("获取成功", o("data", page(list, r)));
    }

    private JsonObject helpBean(Req r, JsonObject u) {
        JsonObject q = helpQuestions.get(r.s("help_id"));
        if (q == null) throw no("问题不存在");
        Set<String> l = likes.computeIfAbsent(s(q, "id"), k -> new HashSet<>()), ul = unlikes.computeIfAbsent(s(q, "id"), k -> new HashSet<>());
        return o("data", o("content", s(q, "content"), "create_time", s(q, "create_time"), "id", s(q, "id"), "like_num", String.valueOf(l.size()),
                "title", s(q, "title"), "type", s(q, "class_id"), "unlike_num", String.valueOf(ul.size())),
                "user", o("like", l.contains(s(u, "id")) ? 1 : 0, "unlike", ul.contains(s(u, "id")) ? 1 : 0));
    }

    private Reply helpVote(Req r, Map<String, Set<String>> mine, Map<String, Set<String>> opposite, boolean add) {
        JsonObject u = me(r);
        helpBean(r, u);
        Set<String> set = mine.get(r.s("help_id"));
        if (add) {
            if (!set.add(s(u, "id"))) throw no("您已经评价过了");
            opposite.get(r.s("help_id")).remove(s(u, "id"));
        } else if (!set.remove(s(u, "id"))) throw no("您还没有评价");
        return ok(add ? "感谢您的反馈" : "已取消", helpBean(r, u));
    }

    // ------------------------------------------------------------------ WeChat OAuth stand-in

    private Reply wxAccessToken(Req r) {
        // grant_type is never read, so a missing or wrong value passes here; WeChat's endpoint
        // requires grant_type=authorization_code.
        if (!set("wx_oauth_appid").equals(r.s("appid"))) return wxError(40013, "invalid appid");
        if (!set("wx_oauth_secret").equals(r.s("secret"))) return wxError(40125, "invalid appsecret");
        String code = r.s("code");
        if (code.isEmpty()) return wxError(40029, "invalid code");
        // Any non-empty code is taken on first use and kept in usedWxCodes for good. WeChat
        // accepts only codes it issued itself, and those lapse after five minutes.
        if (!usedWxCodes.add(code)) return wxError(40163, "code been used");
        // one stand-in WeChat account per app id, as QQ's stand-in has: the same openid at every sign-in
        String openid = "o" + md5("openid:" + r.s("appid")).substring(0, 27), token = hex(24);
        wxTokens.put(token, openid);
        // expires_in says 7200, but wxTokens never drops a token, so wxUserInfo accepts it
        // indefinitely; with WeChat the token stops working after two hours. The refresh_token is
        // random hex, and no refresh endpoint is served.
        return new Reply(0, "", null, o("access_token", token, "expires_in", 7200, "refresh_token", hex(24), "openid", openid,
                "scope", "snsapi_userinfo", "unionid", "u" + md5("unionid:" + openid).substring(0, 27)));
    }

    private Reply wxUserInfo(Req r) {
        String openid = wxTokens.get(r.s("access_token"));
        if (openid == null) return wxError(40001, "invalid credential, access_token is invalid or not latest");
        if (!openid.equals(r.s("openid"))) return wxError(40003, "invalid openid");
        // Apart from openid, nickname and unionid, every profile field is fixed, whereas WeChat
        // returns the account's own profile; the lang parameter is not read.
        return new Reply(0, "", null, o("openid", openid, "nickname", "微信用户" + openid.substring(openid.length() - 4), "sex", 0,
                "province", "吉林", "city", "长春", "country", "CN", "headimgurl", "", "privilege", new JsonArray(),
                "unionid", "u" + md5("unionid:" + openid).substring(0, 27)));
    }

    private static Reply wxError(int code, String msg) { return new Reply(0, "", null, o("errcode", code, "errmsg", msg)); }

    // ------------------------------------------------------------------ small helpers

    private static Reply ok(String msg, Object data) { return new Reply(0, msg, data, null); }

    static Refused no(String msg) { return new Refused(1, msg); }

    private String set(String key) { return s(settings, key); }

    private String id() { return String.valueOf(++nextId); }

    private static LocalDateTime now() { return LocalDateTime.now().withNano(0); }

    private void index(JsonObject seed, String key, String idKey, Map<String, JsonObject> into) {
        for (JsonElement e : seed.getAsJsonArray(key)) into.put(s(e.getAsJsonObject(), idKey), e.getAsJsonObject());
    }

    static JsonObject o(Object... kv) {
        JsonObject j = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
        return j;
    }

    private static void fill(JsonObject j, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) j.add((String) kv[i], el(kv[i + 1]));
    }

    private static JsonElement el(Object v) {
        if (v == null) return JsonNull.INSTANCE;
        if (v instanceof JsonElement) return (JsonElement) v;
        if (v instanceof String) return new JsonPrimitive((String) v);
        if (v instanceof Number) return new JsonPrimitive((Number) v);
        if (v instanceof Boolean) return new JsonPrimitive((Boolean) v);
        return GSON.toJsonTree(v);
    }

    private static JsonArray strings(String... v) {
        JsonArray a = new JsonArray();
        for (String x : v) a.add(x);
        return a;
    }

    static String s(JsonObject j, String k) {
        JsonElement e = j == null ? null : j.get(k);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static int n(JsonObject j, String k) {
        String v = s(j, k);
        return v.isEmpty() ? 0 : (int) Double.parseDouble(v);
    }

    static double dbl(JsonObject j, String k) {
        try { return Double.parseDouble(s(j, k)); } catch (NumberFormatException e) { return 0; }
    }

    static BigDecimal money(String v) {
        try { return new BigDecimal(v.trim()); } catch (RuntimeException e) { return BigDecimal.ZERO; }
    }

    static String fmt(BigDecimal b) { return b.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    static String md5(String v) {
        StringBuilder sb = new StringBuilder();
        for (byte x : digest("MD5", v)) sb.append(String.format("%02x", x));
        return sb.toString();
    }

    private static byte[] digest(String alg, String v) {
        try { return MessageDigest.getInstance(alg).digest(v.getBytes(StandardCharsets.UTF_8)); }
        catch (java.security.NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }

    private static String enc(String v) {
        try { return URLEncoder.encode(v, "UTF-8"); } catch (java.io.UnsupportedEncodingException e) { throw new IllegalStateException(e); }
    }
}
