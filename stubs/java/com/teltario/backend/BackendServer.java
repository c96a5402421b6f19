// Stand-in for the SDK's backend at https://api.backend.example/v4d5/ (the sign-in, billing and content
// service), which can't be had here. A plain HTTP server on loopback that answers every path of
// com.teltario.sdk.common.network.ApiService with the JSON the SDK reads, keeps users, tokens, sub-users,
// claims, orders and rebate applications in memory, checks each request's SIGNATURE-V2 signature and signs
// its answers as ResponseVerifyInterceptor checks them. Lists come from backend-data.json beside it, as do
// the server-open gate, the login notice and the blacklist (tests may change them through setData/blacklist).
// A login ends the user's other sessions (their next call gets 4010004). It keeps each launch record,
// activation and log upload with its META header, and serves the device-id service's gid calls (gids*,
// unsigned) for NetworkHelper. It serves the images that it names itself (/files/..., plain grey; see serveImage).
// Billing stays unpaid: an order is paid only when a test calls markPaid. SMS codes are printed to
// System.out. Start in-process with BackendServer.start(port), or on its own through main (port, default 8080).
package com.teltario.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.Period;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public final class BackendServer {
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String BASE = "/v4d5/";
    private static final ZoneId ZONE = ZoneId.of("Asia/Shanghai");
    private static final long DAY = 24 * 3600;
    private static final long ACCESS_TTL = 2 * 3600, REFRESH_TTL = 30 * DAY;
    private static final int ID_CARD_MAX_ACCOUNTS = 3, TOURIST_SECONDS = 3600, SUB_MAX = 20, RESUBMIT_SECONDS = 10;

    // Codes the SDK handles (LoginResultCallback, OnlyPasswordPresenter, RealNamePresenter, VoucherPresenter,
    // OfflineNoticeDialogs); 4010006/4010012 are not offline notices, so the SDK renews its token on them.
    private static final int NO_ACCOUNT = 4000394, MOBILE_NOT_BOUND = 4000457, WRONG_PASSWORD = 4000458,
            WRONG_ORIGINAL_PASSWORD = 4000392, ID_CARD_LIMIT = 4000140, ALREADY_CLAIMED = 4000541, SOLD_OUT = 4000478,
            PASSWORD_CHANGED = 4000009, TOKEN_EXPIRED = 4010006, TOKEN_INVALID = 4010012, OTHER_DEVICE = 4010004,
            DELETION_PENDING = 4000488;
    // This stand-in's own codes.
    private static final int BAD_REQUEST = 4000001, TAKEN = 4000395, WRONG_CODE = 4000460, BAD_SERVICE_TOKEN = 4000461,
            BAD_ID_CARD = 4000141, NOT_ALLOWED = 4000600, BAD_SIGNATURE = 4010002, NOT_FOUND = 4040001,
            SERVER_ERROR = 5000001;
    // The images that backend-data.json names on the static host; every answer points them at this server (serveFile).
    private static final Pattern STATIC_IMAGE = Pattern.compile("https://static\\.backend\\.example/([^\"]+\\.png)");

    private final HttpServer http;
    private final ExecutorService executor;
    private final JsonObject data;
    private final byte[] boxFile;
    private final List<Route> routes = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int seq;

    private final List<User> users = new ArrayList<>();
    private final Map<String, Session> byAccess = new HashMap<>(), byRefresh = new HashMap<>();
    private final Map<String, Integer> revoked = new HashMap<>();
    private final Map<String, User> appAuthCodes = new HashMap<>();
    private final Map<String, String> deletionTokens = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private String lastSmsCode;
    private final Map<String, Flow> flows = new HashMap<>();
    private final Map<String, Integer> stock = new HashMap<>();
    private final Set<String> failing = new HashSet<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final List<JsonObject> rebateRecords = new ArrayList<>();
    private final List<JsonObject> received = new ArrayList<>();
    private final Map<String, String> deviceGids = new HashMap<>();

    private BackendServer(int port) throws IOException {
        try (Reader in = new InputStreamReader(BackendServer.class.getResourceAsStream("backend-data.json"), StandardCharsets.UTF_8)) {
            data = GSON.fromJson(in, JsonObject.class);
        }
        resolveTimes();
        for (String list : new String[]{"vouchers", "libaos"}) {
            for (JsonObject o : list(list)) {
                stock.put(o.get("_id").getAsString(), o.get("stock").getAsInt());
            }
        }
        boxFile = new byte[64 * 1024];
        for (int i = 0; i < boxFile.length; i++) {
            boxFile[i] = (byte) (i * 31 + 7);
        }
        routes();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::exchange);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free port. */
    public static BackendServer start(int port) {
        try {
            return new BackendServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("backend stand-in did not start on port " + port, e);
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("[backend] listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    /** "http://127.0.0.1:PORT/v4d5/", the value for meta-data teltario_api_url. */
    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + BASE;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** For tests: the order becomes paid ("success"); nothing else ever pays one. */
    public synchronized void markPaid(String orderId) {
        Order order = orders.get(orderId);
        if (order == null) {
            throw new IllegalArgumentException("no order " + orderId);
        }
        order.status = "success";
    }

    /** For tests: the last SMS code sent (also printed to System.out). */
    public synchronized String lastSmsCode() {
        return lastSmsCode;
    }

    /** For tests: a one-time code for users:login-use-app-auth, as the companion app would hand over. */
    public synchronized String appAuthCode(String username) {
        User u = findUser(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        String code = token();
        appAuthCodes.put(code, u);
        return code;
    }

    /** For tests: every access token issued so far is expired; users:renew gives new ones. */
    public synchronized void expireAccessTokens() {
        for (Session s : byAccess.values()) {
            s.accessExpire = now() - 1;
        }
    }

    /** For tests: replaces a top-level entry of backend-data.json (login_notice, pre_download, blacklist...). */
    public synchronized void setData(String name, String json) {
        data.add(name, GSON.fromJson(json, JsonElement.class));
    }

    /** For tests: lists an account (username) or a device (imei, gid or android id) under a blacklist code. */
    public synchronized void blacklist(String accountOrDevice, int code) {
        data.getAsJsonArray("blacklist").add(o("account", accountOrDevice, "device", accountOrDevice, "code", code));
    }

    /** For tests: how many registration activations (activations:register) were reported. */
    public synchronized int registerActivations() {
        return received("activations:register").size();
    }

    /** For tests: coins bought on the coin page, a web page that this stand-in does not serve. */
    public synchronized void addCoin(String username, int coin) {
        User u = findUser(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        u.coin += coin;
    }

    /** For tests: the next call of this path (as ApiService names it, e.g. "customer-faqs") fails as a server error. */
    public synchronized void failNext(String path) {
        failing.add(path);
    }

    /** For tests: the user's real name was sent and is under review (id_status "processing"). */
    public synchronized void realNameUnderReview(String username) {
        User u = findUser(username);
        if (u == null) {
            throw new IllegalArgumentException("no user " + username);
        }
        u.idStatus = "processing";
    }

    /** For tests: the calls kept at this path (launch-records, activations, logs/..., gids...), oldest first. */
    public synchronized List<JsonObject> received(String path) {
        List<JsonObject> calls = new ArrayList<>();
        received.stream().filter(c -> str(c, "path").equals(path)).forEach(c -> calls.add(c.deepCopy()));
        return calls;
    }

    // ---- HTTP ----

    private void exchange(HttpExchange ex) throws IOException {
        String sig = null;
        try {
            URI uri = ex.getRequestURI();
            String method = ex.getRequestMethod();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String host = ex.getRequestHeaders().getFirst("Host");
            if (uri.getPath().startsWith("/files/")) {
                serveFile(ex);
                return;
            }
            if (!uri.getPath().startsWith(BASE)) {
                throw new ApiError(404, NOT_FOUND, "NOT FOUND", "接口不存在");
            }
            String path = uri.getPath().substring(BASE.length());
            // the device-id service's calls (gids*) are not the SDK's and carry no signature
            if (!path.equals("util/time") && !path.startsWith("gids")) {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                sig = auth != null && auth.startsWith("SIGNATURE-V2 ") ? auth.substring(13) : null;
                String url = "http://" + host + uri.getRawPath() + (uri.getRawQuery() != null ? "?" + uri.getRawQuery() : "");
                if (sig == null || !sig.equals(sha256(method + "\n" + url + "\n" + body))) {
                    throw new ApiError(401, BAD_SIGNATURE, "SIGNATURE ERROR", "请求签名错误");
                }
            }
            Req req = new Req(method, query(uri.getRawQuery()), body.isEmpty() ? new JsonObject() : GSON.fromJson(body, JsonObject.class),
                    ex.getRequestHeaders().getFirst("TOKEN"), host);
            req.path = path;
            req.meta = ex.getRequestHeaders().getFirst("META");
            Object result;
            synchronized (this) {
                result = dispatch(path, req);
            }
            if (result instanceof Count) {
                ex.getResponseHeaders().set("X-Total-Count", String.valueOf(((Count) result).total));
                ex.sendResponseHeaders(200, -1);
                ex.close();
            } else {
                String json = STATIC_IMAGE.matcher(GSON.toJson(result)).replaceAll(Matcher.quoteReplacement("http://" + host + "/files/") + "$1");
                send(ex, 200, json, sig);
            }
        } catch (ApiError e) {
            JsonObject error = o("code", e.code, "msg", e.msg, "desc", e.desc);
            if (e.extra != null) {
                e.extra.entrySet().forEach(field -> error.add(field.getKey(), field.getValue()));
            }
            send(ex, e.status, GSON.toJson(error), sig);
        } catch (RuntimeException e) {
            send(ex, 400, GSON.toJson(o("code", BAD_REQUEST, "msg", "BAD REQUEST", "desc", "请求参数错误：" + e)), sig);
        }
    }

    private Object dispatch(String path, Req req) {
        if (failing.remove(path)) {
            throw new ApiError(500, SERVER_ERROR, "INTERNAL SERVER ERROR", "服务器繁忙，请稍后再试");
        }
        for (Route route : routes) {
            Matcher m = route.pattern.matcher(path);
            if (route.verb.equals(req.method) && m.matches()) {
                for (int i = 1; i <= m.groupCount(); i++) {
                    req.params.add(m.group(i));
                }
                return route.handler.handle(req);
            }
        }
        throw new ApiError(404, NOT_FOUND, "NOT FOUND", "接口不存在");
    }

    private static void send(HttpExchange ex, int status, String json, String sig) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.getResponseHeaders().set("Cache-Control", "no-store");
        if (sig != null) {
            ex.getResponseHeaders().set("Authorization", "SIGNATURE-V2 " + sha256(json + "#" + sig));
        }
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** The game box download: a generated file, with "Range: bytes=N-" for a resumed download; or an image. */
    private void serveFile(HttpExchange ex) throws IOException {
        if (ex.getRequestURI().getPath().endsWith(".png")) {
            serveImage(ex);
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = range != null && range.startsWith("bytes=") ? Integer.parseInt(range.substring(6, range.indexOf('-'))) : 0;
        from = Math.min(from, boxFile.length);
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        ex.sendResponseHeaders(range != null ? 206 : 200, boxFile.length - from == 0 ? -1 : boxFile.length - from);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(boxFile, from, boxFile.length - from);
        }
    }

    /**
     * An image file (the customer QR code and every image that backend-data.json names), drawn here in plain grey:
     * a banner (images/..., as the exit and login dialogs and the box download show them) at 15:8, else a square.
     */
    private static void serveImage(HttpExchange ex) throws IOException {
        boolean banner = ex.getRequestURI().getPath().startsWith("/files/images/");
        int width = banner ? 300 : 120, height = banner ? 160 : 120;
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x33475B));
        g.fillRect(0, 0, width, height);
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ex.getResponseHeaders().set("Content-Type", "image/png");
        ex.sendResponseHeaders(200, png.size());
        try (OutputStream out = ex.getResponseBody()) {
            png.writeTo(out);
        }
    }

    private void routes() {
        on("GET", "util/time", r -> o("current", now()));
        on("POST", "launch-records", this::keep);
        on("GET", "game-box-channel", r -> o("game_box_channel", data.get("game_box_channel")));
        on("POST", "activations", this::keep);
        on("POST", "activations:register", this::keep);
        on("POST", "logs/{project}/{logstore}", this::keep);
        on("POST", "gids", this::generateGid);
        on("POST", "gids:merge", this::mergeGid);
        on("POST", "gids:supplement", this::keep);
        on("GET", "article-classifies", r -> data.get("article_classifies"));
        on("GET", "box-download", this::boxDownload);
        on("GET", "app-packages", r -> data.get("app_packages"));
        on("POST", "real-name-settings", r -> data.get("real_name_settings"));
        on("GET", "pay-settings", this::paySettings);
        on("GET", "games/{game_id}/login-notice", r -> data.get("login_notice"));
        on("GET", "games/{game_id}/pre-download:check", r -> o("result", data.getAsJsonObject("pre_download").get("result")));
        on("GET", "games/{game_id}/pre-download", r -> data.get("pre_download"));

        on("POST", "users:login", this::loginByPassword);
        on("POST", "users:login-use-mobile-code", this::sendLoginCode);
        on("POST", "users:login-use-mobile", this::loginByCode);
        on("POST", "users:login-use-app-auth", this::loginByAppAuth);
        on("POST", "users:renew", this::renew);
        on("POST", "users:register", this::register);
        on("POST", "users:register-one-key", this::registerOneKey);
        on("POST", "users:logout", this::logout);
        on("POST", "users:check-blacklist", this::checkBlacklist);
        on("POST", "users:cancel-deletion", this::cancelDeletion);
        on("GET", "users/me", r -> userInfo(user(r)));
        on("GET", "users/me/fields", this::userFields);
        on("PATCH", "users/me", r -> { User u = user(r); u.qq = r.s("qq") != null ? r.s("qq") : u.qq; return o(); });
        on("POST", "users:bind-real-name", this::bindRealName);
        on("POST", "users:bind-mobile", this::bindMobile);
        on("POST", "users:change-mobile", this::changeMobile);
        on("POST", "users:find-password", this::findPassword);
        on("POST", "users:change-password", this::changePassword);
        on("POST", "users:set-password", this::setPassword);
        on("POST", "users:change-password-use-mobile-code", this::changePasswordByCode);
        on("GET", "minor-limit", this::minorLimit);
        on("POST", "play-time-records", r -> { user(r).playSeconds += r.i("duration", 0); return o(); });
        on("POST", "members:check", r -> o("level", user(r).memberLevel));

        on("GET", "sub-users", r -> subList(user(r)));
        on("POST", "sub-users", this::createSub);
        on("PATCH", "sub-users/{sub_user_id}", this::modifySub);
        on("POST", "sub-users:login", this::loginSub);
        on("GET", "sub-user-events", r -> { user(r); return o("events", new JsonArray()); });

        on("POST", "orders", this::order);
        on("POST", "orders:check", this::payCheck);
        on("POST", "orders:close", this::closeOrder);
        on("GET", "orders", this::ordersRecord);

        on("GET", "exit-dialogs", r -> data.get("exit_dialogs"));
        on("GET", "login-dialogs", this::loginDialogs);
        on("GET", "high-paid-user", this::highPaidUser);
        on("GET", "new-vouchers", this::newVouchers);
        on("GET", "marquee", r -> { userOrNull(r); return data.get("marquee"); });
        on("GET", "red-points", this::redPoints);
        on("POST", "red-point-events", this::redPointEvent);
        on("GET", "red-points/top-menu", this::topMenuRedPoints);
        on("GET", "red-points/welfare", this::welfareRedPoints);
        on("POST", "red-points/welfare:read", r -> { user(r).readWelfare.add(r.q("field")); return o(); });
        on("GET", "red-points/rebate", r -> o("rebate_read_point", user(r).rebateRedPoint));
        on("DELETE", "red-points/rebate", r -> { user(r).rebateRedPoint = false; return o(); });
        on("GET", "home-recommends", this::homeRecommends);
        on("GET", "welfare-counts", this::welfareCounts);

        on("GET", "customer-faqs", r -> data.get("customer_faqs"));
        on("GET", "customer-contacts", r -> data.get("customer_contacts"));
        on("GET", "customer-qr-code", r -> { userOrNull(r); return o("qr_code", "http://" + r.host + str(data, "customer_qr_code")); });

        on("GET", "messages", this::messages);
        on("POST", "messages:read", r -> { user(r).readMessages.add(r.s("notification_id")); return o(); });
        on("POST", "messages:read-all", r -> { User u = user(r); list("messages").forEach(m -> u.readMessages.add(str(m, "_id"))); return o(); });
        on("GET", "notifications", this::notifications);
        on("POST", "notifications:read", r -> { user(r).readNotifications.add(r.s("notify_id")); return o(); });
        on("POST", "notifications:read-all", this::readAllNotifications);

        on("GET", "games/{game_id}/servers", this::servers);
        on("GET", "games/{game_id}/articles", r -> { userOrNull(r); return page(newestFirst(list("articles")), r); });
        on("GET", "games/{game_id}/migrate-setting", r -> data.get("migrate_setting"));
        on("GET", "games/{game_id}/trading-accounts", r -> page(newestFirst(list("trading_accounts")), r));

        on("GET", "games/{game_id}/unused-vouchers", r -> page(unusedVouchers(user(r)), r));
        on("HEAD", "games/{game_id}/unused-vouchers", r -> new Count(unusedVouchers(user(r)).size()));
        on("GET", "games/{game_id}/welfare-vouchers", this::welfareVouchers);
        on("POST", "vouchers:receive", this::claimVoucher);
        on("POST", "vouchers:played-games", this::playedGames);
        on("GET", "vouchers/{voucher_id}/usable-games", this::usableGames);

        on("GET", "games/{game_id}/my-libaos", r -> page(reversed(user(r).myLibaos), r));
        on("HEAD", "games/{game_id}/my-libaos", r -> new Count(user(r).myLibaos.size()));
        on("GET", "games/{game_id}/libaos", this::libaos);
        on("GET", "games/{game_id}/libao-templates", r -> data.get("libao_templates"));
        on("POST", "libaos/{libao_id}:receive", this::claimLibao);

        on("GET", "games/{game_id}/rebate-configs", r -> { userOrNull(r); return data.get("rebate_configs"); });
        on("GET", "games/{game_id}/rebate-activities", this::rebateActivities);
        on("GET", "games/{game_id}/rebate-activities/{rebate_config_id}", this::rebateActivityDetail);
        on("GET", "games/{game_id}/rebate-activities/{rebate_config_id}/pay-count", this::rebatePayCount);
        on("GET", "games/{game_id}/rebate-activities/{rebate_config_id}/order-date", r -> o("order_date", orderDate(config(r.p(1)))));
        on("GET", "games/{game_id}/rebate-activities/{rebate_config_id}/server-roles", this::rebateServerRoles);
        on("GET", "games/{game_id}/rebate-activities/{rebate_config_id}/server-orders", this::rebateServerOrders);
        on("POST", "rebate-records", this::applyRebate);
        on("GET", "rebate-records", r -> page(reversed(rebateRecords(user(r))), r));
        on("GET", "rebate-records/{rebate_record_id}", this::rebateRecord);
    }

    private void on(String verb, String path, Handler handler) {
        routes.add(new Route(verb, Pattern.compile(path.replaceAll("\\{\\w+\\}", "([^/]+)")), handler));
    }

    // ---- sign-in ----

    private Object loginByPassword(Req r) {
        String name = r.s("username"), password = r.s("password");
        User u = findUser(name);
        if (u == null) {
            boolean mobile = name != null && name.matches("1\\d{10}");
            throw new ApiError(400, mobile ? MOBILE_NOT_BOUND : NO_ACCOUNT, "USER NOT FOUND", mobile ? "该手机号未绑定账号" : "该账号不存在");
        }
        if (u.password == null || !u.password.equals(password)) {
            throw new ApiError(400, WRONG_PASSWORD, "WRONG PASSWORD", "账号或密码错误");
        }
        return login(u, "login", "password");
    }

    private Object sendLoginCode(Req r) {
        String mobile = mobile(r.s("mobile"));
        sendCode(mobile);
        return o("service_token", newFlow("login", mobile, null, 1));
    }

    private Object loginByCode(Req r) {
        Flow f = flow(r, "login", 1, null);
        if (!f.mobile.equals(r.s("mobile"))) {
            throw new ApiError(400, BAD_SERVICE_TOKEN, "SERVICE TOKEN INVALID", "手机号与验证码不匹配");
        }
        checkCode(f.mobile, r.s("code"));
        flows.remove(r.s("service_token"));
        User u = users.stream().filter(x -> f.mobile.equals(x.mobile)).findFirst().orElse(null);
        if (u != null) {
            return login(u, "login", "mobile");
        }
        u = newUser(newUsername(), null);
        u.mobile = f.mobile;
        return login(u, "register", "mobile");
    }

    private Object loginByAppAuth(Req r) {
        User u = appAuthCodes.remove(r.s("code"));
        if (u == null) {
            throw new ApiError(400, BAD_REQUEST, "AUTH CODE INVALID", "授权已失效，请重新授权");
        }
        return login(u, "login", "app_auth");
    }

    private Object renew(Req r) {
        String refresh = r.s("refresh_token");
        Integer code = revoked.get(refresh);
        if (code != null) {
            throw revokedError(code);
        }
        Session s = byRefresh.get(refresh);
        if (s == null) {
            throw new ApiError(401, TOKEN_INVALID, "TOKEN INVALID", "登录已失效，请重新登录");
        }
        if (s.refreshExpire < now()) {
            throw new ApiError(401, TOKEN_EXPIRED, "TOKEN EXPIRED", "登录已过期，请重新登录");
        }
        byAccess.remove(s.access);
        byRefresh.remove(s.refresh);
        return login(s.user, "login", "token");
    }

    private Object register(Req r) {
        String name = r.s("username"), password = r.s("password");
        if (blank(name)) {
            throw bad("请输入用户名");
        }
        if (findUser(name) != null) {
            throw new ApiError(400, TAKEN, "USERNAME TAKEN", "该用户名已被注册");
        }
        return login(newUser(name, password(password, password)), "register", "password");
    }

    private Object registerOneKey(Req r) {
        StringBuilder password = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            password.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(random.nextInt(31)));
        }
        User u = newUser(newUsername(), password.toString());
        JsonObject login = login(u, "register", "one_key");
        login.addProperty("username", u.username);
        login.addProperty("password", u.password);
        return login;
    }

    /**
     * Logging out needs a live session; without one the logout is refused. It ends the access token
     * only: the refresh token that the SDK keeps logs the saved account in again (auto login).
     */
    private Object logout(Req r) {
        Session s = r.token != null ? byAccess.remove(r.token) : null;
        if (s == null) {
            throw new ApiError(400, BAD_REQUEST, "NOT LOGGED IN", "当前未登录");
        }
        return o();
    }

    /** A 403000x blacklist entry for the user or the body's device ids ends the login with its code. */
    private Object checkBlacklist(Req r) {
        User u = user(r);
        JsonObject e = listed(u, r.s("imei"), r.s("gid"), r.s("android_id"));
        if (e != null && e.get("code").getAsInt() != DELETION_PENDING) {
            throw new ApiError(403, e.get("code").getAsInt(), "BLACKLISTED", "该账号或设备已被封禁");
        }
        return o();
    }

    /** The blacklist entry naming the user's account or one of the devices, else null. */
    private JsonObject listed(User u, String... devices) {
        for (JsonObject e : list("blacklist")) {
            if (e.has("account") && u.username.equals(str(e, "account"))) {
                return e;
            }
            for (String device : devices) {
                if (device != null && !device.isEmpty() && e.has("device") && device.equals(str(e, "device"))) {
                    return e;
                }
            }
        }
        return null;
    }

    private Object cancelDeletion(Req r) {
        String username = deletionTokens.remove(r.s("token"));
        if (username == null) {
            throw bad("注销申请不存在");
        }
        data.getAsJsonArray("blacklist").remove(listed(findUser(username)));
        return o();
    }

    /** A new session of the user; the user's other sessions end with the "logged in elsewhere" notice. */
    private JsonObject login(User u, String action, String method) {
        JsonObject entry = listed(u);
        if (entry != null && entry.get("code").getAsInt() == DELETION_PENDING) {
            String token = token();
            deletionTokens.put(token, u.username);
            ApiError e = new ApiError(400, DELETION_PENDING, "ACCOUNT DELETING", "账号注销中");
            e.extra = o("token", token, "delete_date", today().plusDays(7).toString());
            throw e;
        }
        revokeSessions(u, null, OTHER_DEVICE);
        Session s = new Session(u);
        s.access = token();
        s.refresh = token();
        s.accessExpire = now() + ACCESS_TTL;
        s.refreshExpire = now() + REFRESH_TTL;
        byAccess.put(s.access, s);
        byRefresh.put(s.refresh, s);
        u.loginDays.add(today());
        JsonObject user = o("username", u.username, "nickname", u.username, "icon", "", "mobile", u.mobile,
                "real_name", mask(u.realName, 1, 0), "id_card", mask(u.idCard, 4, 4), "id_status", u.idStatus,
                "is_minor", isMinor(u), "first_login", u.firstLogin, "qq", u.qq, "rebate_tip", false);
        u.firstLogin = false;
        return o("action", action, "login_method", method, "user", user, "token", o(
                "access", o("value", s.access, "expire", s.accessExpire),
                "refresh", o("value", s.refresh, "expire", s.refreshExpire)));
    }

    private User newUser(String username, String password) {
        User u = new User("u" + (++seq), username, password);
        users.add(u);
        JsonElement level = data.getAsJsonObject("member_levels").get(username);
        u.memberLevel = level != null ? level.getAsInt() : 0;
        u.lastSub = new Sub("s" + (++seq), "小号1");
        u.subs.add(u.lastSub);
        u.coin = data.getAsJsonObject("new_user_balance").get("coin").getAsInt();
        u.score = data.getAsJsonObject("new_user_balance").get("score").getAsInt();
        return u;
    }

    private String newUsername() {
        String name;
        do {
            name = "tel" + (1000000 + random.nextInt(9000000));
        } while (findUser(name) != null);
        return name;
    }

    private User findUser(String nameOrMobile) {
        for (User u : users) {
            if (u.username.equals(nameOrMobile) || nameOrMobile != null && nameOrMobile.equals(u.mobile)) {
                return u;
            }
        }
        return null;
    }

    /** The user of the TOKEN header: 401 when it is missing, unknown, expired or revoked. */
    private User user(Req r) {
        User u = userOrNull(r);
        if (u == null) {
            throw new ApiError(401, TOKEN_INVALID, "TOKEN INVALID", "登录已失效，请重新登录");
        }
        return u;
    }

    /** As user(r), but a call without a TOKEN header is anonymous. */
    private User userOrNull(Req r) {
        if (blank(r.token)) {
            return null;
        }
        Integer code = revoked.get(r.token);
        if (code != null) {
            throw revokedError(code);
        }
        Session s = byAccess.get(r.token);
        if (s == null) {
            throw new ApiError(401, TOKEN_INVALID, "TOKEN INVALID", "登录已失效，请重新登录");
        }
        if (s.accessExpire < now()) {
            throw new ApiError(401, TOKEN_EXPIRED, "TOKEN EXPIRED", "登录已过期");
        }
        return s.user;
    }

    private static ApiError revokedError(int code) {
        return code == OTHER_DEVICE ? new ApiError(401, code, "LOGGED IN ELSEWHERE", "账号已在其他设备登录")
                : new ApiError(401, code, "PASSWORD CHANGED", "账号密码已修改，请重新登录");
    }

    /** After a password change every other session of the user ends with the "password changed" notice. */
    private void revokeSessions(User u, String keepAccess) {
        revokeSessions(u, keepAccess, PASSWORD_CHANGED);
    }

    private void revokeSessions(User u, String keepAccess, int code) {
        for (Session s : new ArrayList<>(byAccess.values())) {
            if (s.user == u && !s.access.equals(keepAccess)) {
                byAccess.remove(s.access);
                byRefresh.remove(s.refresh);
                revoked.put(s.access, code);
                // a session replaced by a login elsewhere keeps no refresh token: renewing it is refused as unknown
                if (code != OTHER_DEVICE) {
                    revoked.put(s.refresh, code);
                }
            }
        }
    }

    // ---- account: user info, real name, phones and passwords ----

    private JsonObject userInfo(User u) {
        return o("username", u.username, "nickname", u.username, "icon", "", "mobile", u.mobile,
                "id_card", mask(u.idCard, 4, 4), "real_name", mask(u.realName, 1, 0), "set_password", u.password == null,
                "id_status", u.idStatus, "coin", u.coin, "score", u.score, "level_num", 0, "wealth_level_num", 0,
                "zhiyue_member", o("_id", "zm-" + u.id, "level", u.memberLevel));
    }

    private Object userFields(Req r) {
        JsonObject all = userInfo(user(r)), some = new JsonObject();
        for (String field : String.valueOf(r.q("fields")).split(",")) {
            if (all.has(field.trim())) {
                some.add(field.trim(), all.get(field.trim()));
            }
        }
        return some;
    }

    private Object bindRealName(Req r) {
        User u = user(r);
        String name = r.s("name"), idCard = r.s("id_card") == null ? "" : r.s("id_card").trim().toUpperCase();
        if (blank(name) || birthDate(idCard) == null) {
            throw new ApiError(400, BAD_ID_CARD, "ID CARD INVALID", "请填写正确的姓名和身份证号");
        }
        if ("success".equals(u.idStatus)) {
            throw bad("该账号已完成实名认证");
        }
        if (users.stream().filter(x -> idCard.equals(x.idCard)).count() >= ID_CARD_MAX_ACCOUNTS) {
            throw new ApiError(400, ID_CARD_LIMIT, "ID CARD LIMIT", "该身份证号实名认证的账号数已达上限");
        }
        u.realName = name.trim();
        u.idCard = idCard;
        u.idStatus = "success";
        return o("is_minor", isMinor(u));
    }

    // step 1 {mobile}: code to the new number; 2 {code, service_token}: bind it.
    private Object bindMobile(Req r) {
        User u = user(r);
        if (r.i("step", 0) == 1) {
            if (u.mobile != null) {
                throw bad("该账号已绑定手机号");
            }
            String mobile = freeMobile(r.s("mobile"));
            sendCode(mobile);
            return o("service_token", newFlow("bind", mobile, u, 1));
        }
        Flow f = flow(r, "bind", 1, u);
        checkCode(f.mobile, r.s("code"));
        flows.remove(r.s("service_token"));
        u.mobile = f.mobile;
        return o("mobile", u.mobile);
    }

    // step 1 {mobile}: code to the old number; 2 {mobile, code, service_token}: check it;
    // 3 {mobile, service_token}: code to the new number; 4 {mobile, code, service_token}: bind the new one.
    private Object changeMobile(Req r) {
        User u = user(r);
        int step = r.i("step", 0);
        if (step == 1) {
            return o("service_token", newFlowOnBoundMobile(r, u, "change"));
        }
        Flow f = flow(r, "change", step - 1, u);
        if (step == 3) {
            f.mobile = freeMobile(r.s("mobile"));
            sendCode(f.mobile);
        } else {
            if (!f.mobile.equals(r.s("mobile"))) {
                throw bad("手机号与验证码不匹配");
            }
            checkCode(f.mobile, r.s("code"));
        }
        f.step = step;
        if (step == 4) {
            flows.remove(r.s("service_token"));
            u.mobile = f.mobile;
        }
        return o("service_token", r.s("service_token"));
    }

    // step 1 {mobile}: find the account; 2 {service_token}: send the code; 3 {service_token, code}: check it;
    // 4 {service_token, password, password_again}: set the password.
    private Object findPassword(Req r) {
        int step = r.i("step", 0);
        if (step == 1) {
            String mobile = mobile(r.s("mobile"));
            User u = users.stream().filter(x -> mobile.equals(x.mobile)).findFirst()
                    .orElseThrow(() -> new ApiError(400, MOBILE_NOT_BOUND, "MOBILE NOT BOUND", "该手机号未绑定账号"));
            return o("service_token", newFlow("find", mobile, u, 1));
        }
        Flow f = flow(r, "find", step - 1, null);
        if (step == 2) {
            sendCode(f.mobile);
        } else if (step == 3) {
            checkCode(f.mobile, r.s("code"));
        } else {
            f.user.password = password(r.s("password"), r.s("password_again"));
            flows.remove(r.s("service_token"));
            revokeSessions(f.user, null);
        }
        f.step = step;
        return o("service_token", r.s("service_token"));
    }

    private Object changePassword(Req r) {
        User u = user(r);
        if (u.password == null || !u.password.equals(r.s("original_password"))) {
            throw new ApiError(400, WRONG_ORIGINAL_PASSWORD, "WRONG PASSWORD", "原密码错误");
        }
        u.password = password(r.s("new_password"), r.s("new_password_again"));
        revokeSessions(u, r.token);
        return o();
    }

    /** Only for a user with no password yet ("set_password" true); others change theirs with the old one or a code. */
    private Object setPassword(Req r) {
        User u = user(r);
        if (u.password != null) {
            throw new ApiError(400, NOT_ALLOWED, "PASSWORD ALREADY SET", "已设置密码，请通过原密码或手机验证码修改");
        }
        u.password = password(r.s("new_password"), r.s("new_password_again"));
        revokeSessions(u, r.token);
        return o();
    }

    // step 1 {mobile}: code to the bound number; 2 {mobile, code, service_token}: check it;
    // 3 {password, password_again, service_token}: set the password.
    private Object changePasswordByCode(Req r) {
        User u = user(r);
        int step = r.i("step", 0);
        if (step == 1) {
            return o("service_token", newFlowOnBoundMobile(r, u, "password"));
        }
        Flow f = flow(r, "password", step - 1, u);
        if (step == 2) {
            checkCode(f.mobile, r.s("code"));
        } else {
            u.password = password(r.s("password"), r.s("password_again"));
            flows.remove(r.s("service_token"));
            revokeSessions(u, r.token);
        }
        f.step = step;
        return o("service_token", r.s("service_token"));
    }

    private Object minorLimit(Req r) {
        User u = user(r);
        JsonObject dialogs = data.getAsJsonObject("limit_dialogs");
        if (!"success".equals(u.idStatus)) {
            boolean can = u.playSeconds < TOURIST_SECONDS;
            return o("can_login", can, "reason", "tourist_mode", "dialog", can ? null : dialogs.get("tourist"));
        }
        if (!isMinor(u)) {
            return o("can_login", true, "reason", "adult");
        }
        // Minors play on Friday, Saturday and Sunday from 20:00 to 21:00 (Beijing time).
        ZonedDateTime t = ZonedDateTime.now(ZONE);
        boolean can = t.getDayOfWeek().getValue() >= 5 && t.getHour() == 20;
        return o("can_login", can, "reason", can ? "minor" : "minor_time_limit", "dialog", can ? null : dialogs.get("minor"));
    }

    private String mobile(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) {
            throw bad("请输入正确的手机号");
        }
        return mobile;
    }

    private String freeMobile(String mobile) {
        if (findUser(mobile(mobile)) != null) {
            throw new ApiError(400, TAKEN, "MOBILE TAKEN", "该手机号已绑定其他账号");
        }
        return mobile;
    }

    private String password(String password, String again) {
        if (password == null || password.length() < 6 || password.length() > 20) {
            throw bad("密码长度为6-20位");
        }
        if (!password.equals(again)) {
            throw bad("两次输入的密码不一致");
        }
        return password;
    }

    private void sendCode(String mobile) {
        lastSmsCode = String.valueOf(100000 + random.nextInt(900000));
        smsCodes.put(mobile, lastSmsCode);
        System.out.println("[backend] SMS code for " + mobile + ": " + lastSmsCode);
    }

    private void checkCode(String mobile, String code) {
        if (code == null || !code.equals(smsCodes.get(mobile))) {
            throw new ApiError(400, WRONG_CODE, "WRONG CODE", "验证码错误");
        }
        smsCodes.remove(mobile);
    }

    /** Step 1 of a flow on the user's bound phone: the body's mobile must be it; a code goes there. */
    private String newFlowOnBoundMobile(Req r, User u, String purpose) {
        if (u.mobile == null || !u.mobile.equals(r.s("mobile"))) {
            throw bad("手机号与已绑定的手机号不一致");
        }
        sendCode(u.mobile);
        return newFlow(purpose, u.mobile, u, 1);
    }

    private String newFlow(String purpose, String mobile, User u, int step) {
        String token = token();
        flows.put(token, new Flow(purpose, mobile, u, step));
        return token;
    }

    /** The flow of body key service_token, which must be at the given step (and the given user's). */
    private Flow flow(Req r, String purpose, int step, User u) {
        Flow f = flows.get(r.s("service_token"));
        if (f == null || !f.purpose.equals(purpose) || f.step != step || u != null && f.user != u) {
            throw new ApiError(400, BAD_SERVICE_TOKEN, "SERVICE TOKEN INVALID", "操作已失效，请重新获取验证码");
        }
        return f;
    }

    /** The birth date of an 18-digit ID number with a valid check digit, else null. */
    private static LocalDate birthDate(String id) {
        if (!id.matches("\\d{17}[\\dX]")) {
            return null;
        }
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * weights[i];
        }
        if ("10X98765432".charAt(sum % 11) != id.charAt(17)) {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(id.substring(6, 14), DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(today()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Age in years by the ID number; -1 before real-name verification. */
    private static int age(User u) {
        return u.idCard == null ? -1 : Period.between(birthDate(u.idCard), today()).getYears();
    }

    private static boolean isMinor(User u) {
        int age = age(u);
        return age >= 0 && age < 18;
    }

    // ---- sub-users ----

    private JsonObject subList(User u) {
        JsonArray subs = new JsonArray();
        u.subs.forEach(s -> subs.add(s.json()));
        return o("sub_users", subs, "sub_user_settings", o("startup_status", "normal", "cancel_auto_login", false,
                "last_sub_user", u.lastSub.json()));
    }

    /** At most SUB_MAX; the same note again within RESUBMIT_SECONDS is a repeated create, answered {"msg": "RESUBMIT"}. */
    private Object createSub(Req r) {
        User u = user(r);
        String note = r.s("note");
        if (String.valueOf(note).equals(u.lastSubNote) && now() - u.lastSubCreate < RESUBMIT_SECONDS) {
            return o("msg", "RESUBMIT");
        }
        if (u.subs.size() >= SUB_MAX) {
            throw new ApiError(400, NOT_ALLOWED, "SUB USER LIMIT", "小号上限" + SUB_MAX + "个");
        }
        u.lastSubNote = String.valueOf(note);
        u.lastSubCreate = now();
        Sub s = new Sub("s" + (++seq), blank(note) ? "小号" + (u.subs.size() + 1) : note.trim());
        u.subs.add(s);
        return s.json();
    }

    private Object modifySub(Req r) {
        Sub s = sub(user(r), r.p(0));
        if (blank(r.s("note"))) {
            throw bad("请输入小号备注");
        }
        s.name = r.s("note").trim();
        return s.json();
    }

    private Object loginSub(Req r) {
        User u = user(r);
        u.lastSub = sub(u, r.s("sub_user_id"));
        u.loginDays.add(today());
        return u.lastSub.json();
    }

    /** The user's sub-user of this id; the last one logged in when id is empty. */
    private Sub sub(User u, String id) {
        if (blank(id)) {
            return u.lastSub;
        }
        return u.subs.stream().filter(s -> s.id.equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, NOT_FOUND, "SUB USER NOT FOUND", "小号不存在"));
    }

    // ---- orders ----

    private Object order(Req r) {
        User u = user(r);
        JsonObject params = r.body.deepCopy();
        params.remove("access_token");
        double amount;
        try {
            amount = Double.parseDouble(str(params, "cp_amount"));
        } catch (RuntimeException e) {
            throw bad("订单金额有误");
        }
        String id = "T" + DateTimeFormatter.ofPattern("yyyyMMddHHmmss").format(ZonedDateTime.now(ZONE)) + (++seq);
        Order order = new Order(id, u, u.lastSub, params, amount);
        orders.put(id, order);
        JsonObject reply = params.deepCopy();
        reply.addProperty("order", id);
        reply.addProperty("real_pay", amount);
        reply.addProperty("status", order.status);
        reply.addProperty("create_time", order.created);
        return reply;
    }

    /** Whether this user may pay real_pay yuan now: real name first (if the settings ask), then the minors' limits. */
    private Object payCheck(Req r) {
        User u = user(r);
        double pay = r.d("real_pay");
        JsonObject settings = data.getAsJsonObject("real_name_settings");
        if (!"success".equals(u.idStatus) && "on".equals(str(settings, "certificate_before_pay"))) {
            // a real name under review is "processing" to the SDK (id_status), as its pages read it
            return o("can_pay", false, "reason", "processing".equals(u.idStatus) ? "processing" : "real_name_set", "minor_protect", 0);
        }
        int age = age(u);
        String reason = null;
        if (age >= 0 && age < 8) {
            reason = "0_8_single";
        } else if (age >= 8 && age < 18) {
            String band = age < 16 ? "8_16" : "16_18";
            long monthStart = LocalDate.now(ZONE).withDayOfMonth(1).atStartOfDay(ZONE).toEpochSecond();
            double month = paidOrders(u, null, monthStart).stream().mapToDouble(o -> o.amount).sum();
            if (pay > (age < 16 ? 50 : 100)) {
                reason = band + "_single";
            } else if (month + pay > (age < 16 ? 200 : 400)) {
                reason = band + "_month";
            }
        }
        return o("can_pay", reason == null, "reason", reason, "minor_protect", isMinor(u) ? 1 : 0);
    }

    private Object closeOrder(Req r) {
        Order order = orders.get(r.s("order_id"));
        if (order == null || order.user != user(r)) {
            throw new ApiError(404, NOT_FOUND, "ORDER NOT FOUND", "订单不存在");
        }
        if ("unpaid".equals(order.status)) {
            order.status = "closed";
        }
        return o();
    }

    private Object ordersRecord(Req r) {
        User u = user(r);
        List<JsonObject> records = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.user == u) {
                records.add(0, o("order_id", order.id, "create_time", order.created, "platform_amount", order.amount,
                        "real_pay", order.amount, "game_id", game("game_id"), "game_name", game("name"), "game_icon", game("icon"),
                        "server_name", str(order.params, "server_name"), "status", order.status,
                        "sub_user_number", u.subs.indexOf(order.sub) + 1));
            }
        }
        return page(records, r);
    }

    /** The user's paid orders since a time (s), of one sub-user or of all when sub is null. */
    private List<Order> paidOrders(User u, Sub sub, long since) {
        List<Order> paid = new ArrayList<>();
        for (Order order : orders.values()) {
            if (order.user == u && (sub == null || order.sub == sub) && "success".equals(order.status) && order.created >= since) {
                paid.add(order);
            }
        }
        return paid;
    }

    private double paidTotal(User u) {
        return paidOrders(u, null, 0).stream().mapToDouble(o -> o.amount).sum();
    }

    // ---- reports and the device-id service ----

    /** Keeps the call: its body, TOKEN and META header (Base64 JSON of the device's ids and channel). */
    private Object keep(Req r) {
        JsonObject meta = r.meta == null ? null : GSON.fromJson(new String(Base64.getDecoder().decode(r.meta), StandardCharsets.UTF_8), JsonObject.class);
        received.add(o("path", r.path, "token", r.token, "body", r.body, "meta", meta));
        return o();
    }

    /** One gid per device: the same ids, model and maker give the gid made for them the first time. */
    private Object generateGid(Req r) {
        keep(r);
        String device = String.join("\n", r.s("imei"), r.s("android_id"), r.s("oaid"), r.s("mac"), r.s("model"), r.s("manufacturer"));
        return o("gid", deviceGids.computeIfAbsent(device, d -> sha256("gid\n" + d).substring(0, 32)));
    }

    /** The gid "from" joins "to": devices that had "from" get "to" from now on. */
    private Object mergeGid(Req r) {
        keep(r);
        String from = r.s("from"), to = r.s("to");
        if (blank(from) || blank(to)) {
            throw bad("from and to are required");
        }
        deviceGids.replaceAll((device, gid) -> gid.equals(from) ? to : gid);
        return o("gid", to);
    }

    // ---- content, dialogs and red points ----

    private Object boxDownload(Req r) {
        JsonObject box = data.getAsJsonObject("box_download").deepCopy();
        String url = "http://" + r.host + "/files/box-" + str(box, "version") + ".apk";
        box.addProperty("url", url);
        box.addProperty("download_url", url);
        box.addProperty("file_size", boxFile.length / 1024 + "K");
        return arr(box);
    }

    private Object paySettings(Req r) {
        JsonElement settings = data.getAsJsonObject("pay_settings").get(String.valueOf(r.q("platform")));
        if (settings == null) {
            throw new ApiError(400, BAD_REQUEST, "平台 " + r.q("platform") + " 未配置支付方式", "支付方式配置错误");
        }
        return settings;
    }

    private Object loginDialogs(Req r) {
        userOrNull(r);
        JsonArray dialogs = new JsonArray();
        for (JsonObject d : list("login_dialogs")) {
            if (str(d, "type").equals(r.q("type"))) {
                dialogs.add(d);
            }
        }
        return dialogs;
    }

    private Object highPaidUser(Req r) {
        JsonObject dialog = data.getAsJsonObject("high_paid_user");
        if (paidTotal(user(r)) < dialog.get("min_paid").getAsDouble()) {
            throw new ApiError(404, NOT_FOUND, "NOT HIGH PAID USER", "暂无专属服务");
        }
        return dialog;
    }

    private Object homeRecommends(Req r) {
        User u = userOrNull(r);
        JsonArray recommends = new JsonArray();
        for (JsonObject item : list("home_recommends")) {
            item = item.deepCopy();
            if ("game_welfare".equals(str(item, "href_link")) && u != null && !welfare(u).isEmpty()) {
                item.addProperty("red_point", true);
                item.addProperty("red_point_content", "有福利可领");
            }
            recommends.add(item);
        }
        return recommends;
    }

    /** What this user can claim now: "voucher", "libao", "rebate". */
    private Set<String> welfare(User u) {
        Set<String> kinds = new HashSet<>();
        if (list("vouchers").stream().anyMatch(v -> "unclaimed".equals(voucherStatus(v, u)))) {
            kinds.add("voucher");
        }
        if (list("libaos").stream().anyMatch(l -> "processing".equals(libaoStatus(l, u)))) {
            kinds.add("libao");
        }
        if (list("rebate_configs").stream().anyMatch(c -> "can_apply".equals(rebateStatus(c, u, u.lastSub)))) {
            kinds.add("rebate");
        }
        return kinds;
    }

    private Object redPoints(Req r) {
        User u = user(r);
        Set<String> welfare = welfare(u);
        String[][] hints = {{"password", "修改密码"}, {"voucher", "有代金券可领"}, {"libao", "有礼包可领"}, {"rebate", "有返利可申请"}};
        for (String[] hint : hints) {
            boolean due = hint[0].equals("password") ? u.password == null : welfare.contains(hint[0]);
            if (due && !u.readRedPoints.contains(hint[1])) {
                return o("red_point", true, "red_point_content", hint[1], "type", hint[0]);
            }
        }
        return o("red_point", false, "red_point_content", "");
    }

    private Object redPointEvent(Req r) {
        User u = user(r);
        if (!blank(r.s("red_point_content"))) {
            u.readRedPoints.add(r.s("red_point_content"));
        }
        return o();
    }

    private Object topMenuRedPoints(Req r) {
        User u = user(r);
        long notifications = list("notifications").stream().filter(n -> !u.readNotifications.contains(str(n, "_id"))).count();
        long messages = list("messages").stream().filter(m -> !u.readMessages.contains(str(m, "_id"))).count();
        // HomeTopMenuRedPoint reads the message count under "notifications" and the notification count under "message".
        return o("notifications", messages, "has_notifications", messages > 0, "message", notifications,
                "has_message", notifications > 0, "zhiyue_member_status", false, "password_status", u.password == null);
    }

    private Object welfareRedPoints(Req r) {
        User u = user(r);
        Set<String> welfare = welfare(u);
        welfare.removeAll(u.readWelfare);
        return o("voucher", welfare.contains("voucher"), "libao", welfare.contains("libao"), "rebate", welfare.contains("rebate"));
    }

    private Object welfareCounts(Req r) {
        User u = user(r);
        return o("voucher_count", list("vouchers").stream().filter(v -> "unclaimed".equals(voucherStatus(v, u))).count(),
                "libao_count", list("libaos").stream().filter(l -> "processing".equals(libaoStatus(l, u))).count(),
                "rebate_count", list("rebate_configs").stream().filter(c -> "can_apply".equals(rebateStatus(c, u, u.lastSub))).count());
    }

    private Object messages(Req r) {
        User u = userOrNull(r);
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject m : newestFirst(list("messages"))) {
            m.addProperty("status", u != null && u.readMessages.contains(str(m, "_id")) ? "read" : "not_read");
            messages.add(m);
        }
        return page(messages, r);
    }

    private Object notifications(Req r) {
        User u = user(r);
        List<JsonObject> notifications = new ArrayList<>();
        for (JsonObject n : newestFirst(list("notifications"))) {
            n.addProperty("status", u.readNotifications.contains(str(n, "_id")) ? "read" : "not_read");
            notifications.add(n);
        }
        return page(notifications, r);
    }

    private Object readAllNotifications(Req r) {
        User u = user(r);
        list("notifications").forEach(n -> u.readNotifications.add(str(n, "_id")));
        return o();
    }

    // sort "time:1" / "time:-1"; time:start and time:end in ms.
    private Object servers(Req r) {
        long start = r.q("time:start") != null ? Long.parseLong(r.q("time:start")) : Long.MIN_VALUE;
        long end = r.q("time:end") != null ? Long.parseLong(r.q("time:end")) : Long.MAX_VALUE;
        List<JsonObject> servers = new ArrayList<>();
        for (JsonObject s : list("servers")) {
            long time = s.get("time").getAsLong();
            if (time >= start && time <= end) {
                servers.add(s);
            }
        }
        servers.sort((a, b) -> Long.compare(a.get("time").getAsLong(), b.get("time").getAsLong()));
        if ("time:-1".equals(r.q("sort"))) {
            Collections.reverse(servers);
        }
        return page(servers, r);
    }

    // ---- vouchers and gift packs ----

    private JsonObject voucher(String id) {
        return list("vouchers").stream().filter(v -> str(v, "_id").equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, NOT_FOUND, "VOUCHER NOT FOUND", "代金券不存在"));
    }

    /** expired, claimed (the user's claims used up), over (none left), unable (condition not met) or unclaimed. */
    private String voucherStatus(JsonObject v, User u) {
        String id = str(v, "_id");
        int limit = v.get("voucher_count").getAsInt(), claims = u.voucherClaims.getOrDefault(id, 0);
        if (v.get("end_time").getAsLong() < now()) {
            return "expired";
        }
        if (limit > 0 && claims >= limit) {
            return "claimed";
        }
        if (stock.get(id) <= 0) {
            return "over";
        }
        double[] progress = voucherProgress(v, u);
        return progress[0] < progress[1] ? "unable" : "unclaimed";
    }

    /** {current, target} of the voucher's condition. */
    private double[] voucherProgress(JsonObject v, User u) {
        switch (str(v, "type")) {
            case "real_pay":
            case "game_pay":
                return new double[]{paidTotal(u), v.get("recharge_money").getAsDouble()};
            case "total_login":
                return new double[]{u.loginDays.size(), v.get("total_login_day").getAsDouble()};
            case "first_login":
                return new double[]{u.registered.equals(today()) ? 1 : 0, 1};
            default:
                return new double[]{0, 0};
        }
    }

    private JsonObject voucherView(JsonObject v, User u) {
        JsonObject view = v.deepCopy();
        view.remove("stock");
        double[] progress = voucherProgress(v, u);
        view.addProperty("status", voucherStatus(v, u));
        view.addProperty("user_count", u.voucherClaims.getOrDefault(str(v, "_id"), 0));
        view.addProperty("current_amount", progress[0]);
        view.addProperty("total_amount", progress[1]);
        for (int i = u.myVouchers.size() - 1; i >= 0; i--) {
            if (str(v, "_id").equals(str(u.myVouchers.get(i), "voucher_id"))) {
                view.add("invalid_time", u.myVouchers.get(i).get("expiry_time"));
                break;
            }
        }
        return view;
    }

    private Object welfareVouchers(Req r) {
        User u = user(r);
        List<JsonObject> vouchers = new ArrayList<>();
        list("vouchers").forEach(v -> vouchers.add(voucherView(v, u)));
        return page(vouchers, r);
    }

    private Object newVouchers(Req r) {
        User u = user(r);
        JsonArray vouchers = new JsonArray();
        for (JsonObject v : list("vouchers")) {
            if ("unclaimed".equals(voucherStatus(v, u))) {
                // the expiry that a claim now would give, which the SDK reads from expiry_time
                JsonObject view = voucherView(v, u);
                view.addProperty("expiry_time", expiry(v));
                vouchers.add(view);
            }
        }
        return vouchers;
    }

    private Object claimVoucher(Req r) {
        User u = user(r);
        Sub sub = sub(u, r.q("sub_user_id"));
        JsonObject v = voucher(r.s("voucher_id"));
        String id = str(v, "_id");
        switch (voucherStatus(v, u)) {
            case "claimed":
                throw new ApiError(400, ALREADY_CLAIMED, "ALREADY CLAIMED", "已领取过该代金券");
            case "over":
                throw new ApiError(400, SOLD_OUT, "SOLD OUT", "代金券已领完");
            case "expired":
                throw new ApiError(400, NOT_ALLOWED, "EXPIRED", "已过领取时间");
            case "unable":
                throw new ApiError(400, NOT_ALLOWED, "CONDITION NOT MET", "未满足领取条件");
            default:
                break;
        }
        stock.put(id, stock.get(id) - 1);
        u.voucherClaims.merge(id, 1, Integer::sum);
        long expiry = expiry(v);
        u.myVouchers.add(o("_id", "uv" + (++seq), "voucher_id", id, "voucher_name", str(v, "voucher_name"),
                "type", str(v, "type"), "range", str(v, "range"), "discount_money", v.get("discount_money"),
                "usage_money", v.get("usage_money"), "effective_time", now(), "expiry_time", expiry,
                "sub_user_name", sub.name, "status", "claimed", "can_use", true));
        JsonObject view = voucherView(v, u);
        view.addProperty("expiry_time", expiry);
        return view;
    }

    /** When a voucher claimed now expires: effective_day days on, or at the voucher's end_time. */
    private long expiry(JsonObject v) {
        return "day".equals(str(v, "effective_type"))
                ? now() + Long.parseLong(str(v, "effective_day")) * DAY : v.get("end_time").getAsLong();
    }

    private List<JsonObject> unusedVouchers(User u) {
        List<JsonObject> unused = new ArrayList<>();
        for (JsonObject v : reversed(u.myVouchers)) {
            if (v.get("expiry_time").getAsLong() > now()) {
                unused.add(v);
            }
        }
        return unused;
    }

    /** The games played with one of the user's vouchers: the SDK sends the id of the user's voucher. */
    private Object playedGames(Req r) {
        JsonObject mine = user(r).myVouchers.stream().filter(v -> str(v, "_id").equals(r.s("voucher_id"))).findFirst()
                .orElseThrow(() -> new ApiError(404, NOT_FOUND, "VOUCHER NOT FOUND", "代金券不存在"));
        voucher(str(mine, "voucher_id"));
        return arr(o("name", game("name")));
    }

    private Object usableGames(Req r) {
        user(r);
        voucher(r.p(0));
        String keyword = r.q("keyword");
        List<JsonObject> games = new ArrayList<>();
        list("games").stream().filter(g -> keyword == null || str(g, "name").contains(keyword)).forEach(games::add);
        return page(games, r);
    }

    /** used (this user has a code), complete (none left) or processing (can be claimed). */
    private String libaoStatus(JsonObject l, User u) {
        String id = str(l, "_id");
        return u.libaoCodes.containsKey(id) ? "used" : stock.get(id) > 0 ? "processing" : "complete";
    }

    private Object libaos(Req r) {
        User u = user(r);
        JsonArray libaos = new JsonArray();
        for (JsonObject l : list("libaos")) {
            JsonObject view = l.deepCopy();
            view.remove("stock");
            view.addProperty("libao_status", libaoStatus(l, u));
            view.addProperty("count", stock.get(str(l, "_id")));
            view.addProperty("code", u.libaoCodes.get(str(l, "_id")));
            libaos.add(view);
        }
        return libaos;
    }

    private Object claimLibao(Req r) {
        User u = user(r);
        Sub sub = sub(u, r.q("sub_user_id"));
        JsonObject l = list("libaos").stream().filter(x -> str(x, "_id").equals(r.p(0))).findFirst()
                .orElseThrow(() -> new ApiError(404, NOT_FOUND, "LIBAO NOT FOUND", "礼包不存在"));
        String id = str(l, "_id");
        if (u.libaoCodes.containsKey(id)) {
            throw new ApiError(400, ALREADY_CLAIMED, "ALREADY CLAIMED", "已领取过该礼包");
        }
        if (stock.get(id) <= 0) {
            throw new ApiError(400, SOLD_OUT, "SOLD OUT", "礼包已领完");
        }
        String code = "public".equals(str(l, "type")) ? str(l, "first_code") : token().substring(0, 12).toUpperCase();
        stock.put(id, stock.get(id) - 1);
        u.libaoCodes.put(id, code);
        u.myLibaos.add(o("libao_id", id, "name", str(l, "name"), "code", code, "exchange_content", str(l, "exchange_content"),
                "game_name", game("name"), "game_icon", game("icon"), "sub_user_note", sub.name));
        return o("code", code);
    }

    // ---- rebates ----

    private JsonObject config(String id) {
        return list("rebate_configs").stream().filter(c -> str(c, "_id").equals(id)).findFirst()
                .orElseThrow(() -> new ApiError(404, NOT_FOUND, "REBATE NOT FOUND", "返利活动不存在"));
    }

    /** Start (s) of the window whose paid orders count for this activity. */
    private static long windowStart(JsonObject config) {
        String type = str(config, "act_type");
        return type.startsWith("single_day") ? LocalDate.now(ZONE).atStartOfDay(ZONE).toEpochSecond() : config.get("begin_time").getAsLong();
    }

    private double rebatePaid(JsonObject config, User u, Sub sub) {
        List<Order> paid = paidOrders(u, sub, windowStart(config));
        return "single_day_single_recharge".equals(str(config, "act_type"))
                ? paid.stream().mapToDouble(o -> o.amount).max().orElse(0) : paid.stream().mapToDouble(o -> o.amount).sum();
    }

    /** applied, closed, can_apply or not_reach. */
    private String rebateStatus(JsonObject config, User u, Sub sub) {
        String id = str(config, "_id");
        if (rebateRecords(u).stream().anyMatch(x -> id.equals(str(x.getAsJsonObject("rebate_conf"), "_id")) && sub.id.equals(str(x, "sub_user_id")))) {
            return "applied";
        }
        long end = config.has("end_time") ? config.get("end_time").getAsLong() : 0;
        if (end > 0 && end < now()) {
            return "closed";
        }
        return rebatePaid(config, u, sub) >= config.get("min_recharge").getAsDouble() ? "can_apply" : "not_reach";
    }

    private JsonObject rebateActivity(JsonObject config, User u, Sub sub) {
        JsonObject conf = config.deepCopy();
        String status = rebateStatus(config, u, sub);
        conf.addProperty("status", status);
        return o("rebate_config", conf, "status", status, "act_type", str(config, "act_type"));
    }

    private Object rebateActivities(Req r) {
        User u = user(r);
        Sub sub = sub(u, r.q("sub_user_id"));
        JsonObject sections = new JsonObject();
        for (String section : new String[]{"single_day_single_recharge", "single_day_total_recharge", "time_limit_total_recharge",
                "long_time_total_recharge", "other"}) {
            sections.add(section, new JsonArray());
        }
        for (JsonObject config : list("rebate_configs")) {
            String type = str(config, "act_type");
            sections.getAsJsonArray(sections.has(type) ? type : "other").add(rebateActivity(config, u, sub));
        }
        return sections;
    }

    private Object rebateActivityDetail(Req r) {
        User u = user(r);
        return rebateActivity(config(r.p(1)), u, sub(u, r.q("sub_user_id")));
    }

    private Object rebatePayCount(Req r) {
        User u = user(r);
        JsonObject config = config(r.p(1));
        return o("pay_count", rebatePaid(config, u, sub(u, r.q("sub_user_id"))), "min_recharge", config.get("min_recharge"));
    }

    private static String orderDate(JsonObject config) {
        DateTimeFormatter day = DateTimeFormatter.ofPattern("yyyy-MM-dd").withZone(ZONE);
        String from = day.format(Instant.ofEpochSecond(windowStart(config)));
        String to = day.format(Instant.now());
        return from.equals(to) ? from : from + "~" + to;
    }

    private Object rebateServerRoles(Req r) {
        User u = user(r);
        JsonObject config = config(r.p(1));
        Map<String, Set<String>> roles = new LinkedHashMap<>();
        for (Order order : paidOrders(u, sub(u, r.q("sub_user_id")), windowStart(config))) {
            String server = str(order.params, "server_name"), role = str(order.params, "role_name");
            if (!blank(server) && !blank(role)) {
                roles.computeIfAbsent(server, k -> new LinkedHashSet<>()).add(role);
            }
        }
        return roles;
    }

    private List<JsonObject> serverOrders(User u, Sub sub, JsonObject config) {
        DateTimeFormatter time = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").withZone(ZONE);
        List<JsonObject> list = new ArrayList<>();
        for (Order order : paidOrders(u, sub, windowStart(config))) {
            list.add(o("cp_amount", order.amount, "show_time", time.format(Instant.ofEpochSecond(order.created)), "create_time", order.created));
        }
        return list;
    }

    private Object rebateServerOrders(Req r) {
        User u = user(r);
        JsonArray list = new JsonArray();
        serverOrders(u, sub(u, r.q("sub_user_id")), config(r.p(1))).forEach(list::add);
        return list;
    }

    private Object applyRebate(Req r) {
        User u = user(r);
        JsonObject config = config(r.s("rebate_config_id"));
        Sub sub = sub(u, r.s("sub_user_id"));
        String status = rebateStatus(config, u, sub);
        if (!"can_apply".equals(status)) {
            throw new ApiError(400, NOT_ALLOWED, "CANNOT APPLY", "applied".equals(status) ? "您已申请过该返利" : "未满足申请条件");
        }
        JsonObject conf = config.deepCopy();
        conf.addProperty("status", "on");
        JsonArray orderList = new JsonArray();
        List<JsonObject> paid = serverOrders(u, sub, config);
        paid.forEach(orderList::add);
        JsonObject record = o("_id", "rr" + (++seq), "user_id", u.id, "rebate_conf", conf, "status", "unprocessed",
                "create_time", now(), "server_name", r.s("server_name"), "role_name", r.s("role_name"), "role_id", r.s("role_id"),
                "qq", r.s("qq"), "remark", r.s("remark"), "sub_user_id", sub.id, "sub_user_note", sub.name,
                "pay_count", String.valueOf(rebatePaid(config, u, sub)), "show_order", orderDate(config), "show_order_list", orderList,
                "show_order_begin_time", windowStart(config), "show_order_end_time", now(), "feedback", "");
        rebateRecords.add(record);
        u.rebateRedPoint = true;
        return record;
    }

    private List<JsonObject> rebateRecords(User u) {
        List<JsonObject> mine = new ArrayList<>();
        rebateRecords.stream().filter(x -> u.id.equals(str(x, "user_id"))).forEach(mine::add);
        return mine;
    }

    private Object rebateRecord(Req r) {
        return rebateRecords(user(r)).stream().filter(x -> str(x, "_id").equals(r.p(0))).findFirst()
                .orElseThrow(() -> new ApiError(404, NOT_FOUND, "RECORD NOT FOUND", "返利记录不存在"));
    }

    // ---- helpers ----

    /** Turns the data file's relative times (days_ago, opens_in_hours, end_in_days, begin_in_days) into times from now. */
    private void resolveTimes() {
        long now = now();
        for (String name : new String[]{"articles", "trading_accounts", "messages", "notifications"}) {
            list(name).forEach(o -> o.addProperty("time", now - o.remove("days_ago").getAsLong() * DAY));
        }
        list("servers").forEach(o -> o.addProperty("time", (now + o.remove("opens_in_hours").getAsLong() * 3600) * 1000));
        list("vouchers").forEach(o -> o.addProperty("end_time", now + o.remove("end_in_days").getAsLong() * DAY));
        for (JsonObject o : list("rebate_configs")) {
            o.addProperty("begin_time", now + o.remove("begin_in_days").getAsLong() * DAY);
            if (o.has("end_in_days")) {
                o.addProperty("end_time", now + o.remove("end_in_days").getAsLong() * DAY);
            }
        }
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> list = new ArrayList<>();
        data.getAsJsonArray(name).forEach(e -> list.add(e.getAsJsonObject()));
        return list;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> list) {
        List<JsonObject> sorted = new ArrayList<>();
        list.forEach(o -> sorted.add(o.deepCopy()));
        sorted.sort((a, b) -> Long.compare(b.get("time").getAsLong(), a.get("time").getAsLong()));
        return sorted;
    }

    private static <T> List<T> reversed(List<T> list) {
        List<T> copy = new ArrayList<>(list);
        Collections.reverse(copy);
        return copy;
    }

    private String game(String key) {
        return str(data.getAsJsonObject("game"), key);
    }

    private static JsonArray page(List<JsonObject> items, Req r) {
        int page = Math.max(1, r.i("page", 1)), size = Math.max(1, r.i("page_size", 20));
        JsonArray result = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(items.size(), page * size); i++) {
            result.add(items.get(i));
        }
        return result;
    }

    /** A JSON object of key/value pairs; null values are left out. */
    private static JsonObject o(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            if (pairs[i + 1] != null) {
                o.add((String) pairs[i], GSON.toJsonTree(pairs[i + 1]));
            }
        }
        return o;
    }

    private static JsonArray arr(JsonElement... items) {
        JsonArray a = new JsonArray();
        for (JsonElement item : items) {
            a.add(item);
        }
        return a;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String mask(String s, int head, int tail) {
        if (s == null) {
            return null;
        }
        StringBuilder b = new StringBuilder(s.substring(0, Math.min(head, s.length())));
        for (int i = head; i < s.length() - tail; i++) {
            b.append('*');
        }
        return b.append(s.substring(Math.max(head, s.length() - tail))).toString();
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    private static ApiError bad(String desc) {
        return new ApiError(400, BAD_REQUEST, "BAD REQUEST", desc);
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) {
            b.append(String.format("%02x", x));
        }
        return b.toString();
    }

    private static long now() {
        return System.currentTimeMillis() / 1000;
    }

    private static LocalDate today() {
        return LocalDate.now(ZONE);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    /** Lowercase hex SHA-256 of the UTF-8 text, as the native zhiqusdk signs. */
    static String sha256(String text) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                b.append(String.format("%02x", x));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- types ----

    private interface Handler {
        Object handle(Req r);
    }

    private static final class Route {
        final String verb;
        final Pattern pattern;
        final Handler handler;

        Route(String verb, Pattern pattern, Handler handler) {
            this.verb = verb;
            this.pattern = pattern;
            this.handler = handler;
        }
    }

    private static final class Req {
        final String method, token, host;
        String path, meta;
        final Map<String, String> query;
        final JsonObject body;
        final List<String> params = new ArrayList<>();

        Req(String method, Map<String, String> query, JsonObject body, String token, String host) {
            this.method = method;
            this.query = query;
            this.body = body;
            this.token = token;
            this.host = host;
        }

        String p(int i) {
            return params.get(i);
        }

        String q(String key) {
            return query.get(key);
        }

        String s(String key) {
            return str(body, key);
        }

        int i(String key, int otherwise) {
            String v = body.has(key) ? s(key) : q(key);
            return v == null ? otherwise : (int) Double.parseDouble(v);
        }

        double d(String key) {
            return s(key) == null ? 0 : Double.parseDouble(s(key));
        }
    }

    /** Answer to a HEAD call: only the X-Total-Count header. */
    private static final class Count {
        final int total;

        Count(int total) {
            this.total = total;
        }
    }

    private static final class ApiError extends RuntimeException {
        final int status, code;
        final String msg, desc;
        JsonObject extra;

        ApiError(int status, int code, String msg, String desc) {
            super(msg);
            this.status = status;
            this.code = code;
            this.msg = msg;
            this.desc = desc;
        }
    }

    private static final class User {
        final String id, username;
        String password, mobile, realName, idCard, idStatus = "", qq;
        boolean firstLogin = true, rebateRedPoint;
        int playSeconds, coin, score, memberLevel;
        final LocalDate registered = today();
        final List<Sub> subs = new ArrayList<>();
        Sub lastSub;
        String lastSubNote;
        long lastSubCreate;
        final Set<LocalDate> loginDays = new HashSet<>();
        final Map<String, Integer> voucherClaims = new HashMap<>();
        final Map<String, String> libaoCodes = new HashMap<>();
        final List<JsonObject> myVouchers = new ArrayList<>(), myLibaos = new ArrayList<>();
        final Set<String> readMessages = new HashSet<>(), readNotifications = new HashSet<>(), readRedPoints = new HashSet<>(), readWelfare = new HashSet<>();

        User(String id, String username, String password) {
            this.id = id;
            this.username = username;
            this.password = password;
        }
    }

    private static final class Sub {
        final String id;
        String name;

        Sub(String id, String name) {
            this.id = id;
            this.name = name;
        }

        JsonObject json() {
            return o("sub_user_id", id, "name", name, "status", "normal", "metadata", "");
        }
    }

    private static final class Session {
        final User user;
        String access, refresh;
        long accessExpire, refreshExpire;

        Session(User user) {
            this.user = user;
        }
    }

    /** A multi-step phone job (login code, bind, change, find or change password) behind a service_token. */
    private static final class Flow {
        final String purpose;
        final User user;
        String mobile;
        int step;

        Flow(String purpose, String mobile, User user, int step) {
            this.purpose = purpose;
            this.mobile = mobile;
            this.user = user;
            this.step = step;
        }
    }

    private static final class Order {
        final String id;
        final User user;
        final Sub sub;
        final JsonObject params;
        final double amount;
        final long created = now();
        String status = "unpaid";

        Order(String id, User user, Sub sub, JsonObject params, double amount) {
            this.id = id;
            this.user = user;
            this.sub = sub;
            this.params = params;
            this.amount = amount;
        }
    }
}
