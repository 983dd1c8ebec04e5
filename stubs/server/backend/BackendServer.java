package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the app's backend servers, which cannot be had here. It keeps a store read from
 * stubs/data/seed.json and answers each path the app calls with JSON computed from that store and
 * the request's parameters. The app reaches it through the JVM's http.proxyHost/http.proxyPort
 * setting, so the request line carries the absolute URL (host included); https requests come the same
 * way through HttpsTunnel, the JVM's https proxy.
 */
public class BackendServer {

    private static HttpServer server;
    private static HttpsTunnel tunnel;
    static JsonObject store;
    /** sessionid -> uid */
    private static final Map<String, String> sessions = new HashMap<>();
    /** device uuid -> uid, for one-tap sign-in */
    private static final Map<String, String> devices = new HashMap<>();
    private static final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();
    /** A multipart part's name and, for a file, its file name. */
    private static final Pattern PART_NAME = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?");

    /** Starts the stand-in (once) and points the JVM's HTTP and HTTPS proxies at it; returns its http port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            load();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
            Path keystore = Paths.get(System.getProperty("backend.data", "stubs/data"), "https-standin.p12");
            tunnel = new HttpsTunnel(keystore, server.getAddress().getPort());
            // https goes to the same routes through the tunnel, whose certificate the JVM trusts
            System.setProperty("javax.net.ssl.trustStore", keystore.toAbsolutePath().toString());
            System.setProperty("javax.net.ssl.trustStorePassword", HttpsTunnel.PASSWORD);
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.port()));
        return port;
    }

    public static void stop() {
        HttpServer stopping;
        HttpsTunnel closing;
        synchronized (BackendServer.class) {
            stopping = server;
            closing = tunnel;
            server = null;
            tunnel = null;
        }
        // outside the lock: stopping waits for running exchanges, which take the lock themselves
        if (stopping != null) {
            stopping.stop(0);
            closing.close();
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /**
     * Reloads the seed data and forgets every session: seed.json first, then each other file of
     * stubs/data adds its own keys, or entries to a list of the same name (an area's data beside its routes).
     */
    public static synchronized void load() throws IOException {
        Path dir = Paths.get(System.getProperty("backend.data", "stubs/data"));
        store = read(dir.resolve("seed.json"));
        try (java.util.stream.Stream<Path> files = Files.list(dir)) {
            for (Path file : (Iterable<Path>) files.sorted()::iterator) {
                if (file.toString().endsWith(".json") && !file.getFileName().toString().equals("seed.json")) {
                    for (Map.Entry<String, JsonElement> e : read(file).entrySet()) {
                        if (store.has(e.getKey()) && store.get(e.getKey()).isJsonArray() && e.getValue().isJsonArray()) {
                            store.getAsJsonArray(e.getKey()).addAll(e.getValue().getAsJsonArray());
                        } else {
                            store.add(e.getKey(), e.getValue());
                        }
                    }
                }
            }
        }
        sessions.clear();
        devices.clear();
    }

    private static JsonObject read(Path file) throws IOException {
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, JsonObject.class);
        }
    }

    /** Forgets a session, as signing out does. */
    static void endSession(String sessionid) {
        sessions.remove(sessionid);
    }

    /** Answers a path with a handler that computes the reply from the store and the request's parameters. */
    static void route(String path, Function<Map<String, String>, JsonObject> handler) {
        routes.put(path, handler);
    }

    static {
        routes.put("/userInfo/getClientInfo", BackendServer::clientInfo);
        routes.put("/userInfo/uuidlogin", BackendServer::uuidLogin);
        routes.put("/userInfo/refreshSession", BackendServer::refreshSession);
        routes.put("/userInfo/findUserInfo", BackendServer::findUserInfo);
        routes.put("/exam/findUserInterestCourse", BackendServer::interestCourse);
        routes.put("/exam/findCourceByExamId", BackendServer::examCourses);
        routes.put("/userInfo/getAdList", BackendServer::adList);
        routes.put("/userInfo/addAdRecord", BackendServer::addAdRecord);
        routes.put("/userInfo/getYTKRegistrationAgreement", p -> agreement("registration"));
        routes.put("/userInfo/getYTKPrivacyAgreement", p -> agreement("privacy"));
        routes.put("/userInfo/addUserAppAuthority", BackendServer::addAppAuthority);
        routes.put("/userInfo/getAppGZHInfo", BackendServer::officialAccount);
        routes.put("/exam/findClassTabbar", BackendServer::classTabbar);
        routes.put("/index/getIndexData", BackendServer::indexData);
        routes.put("/index/getIndexDataTwo", BackendServer::indexDataTwo);
        routes.put("/study/getUnitlist", BackendServer::unitList);
        routes.put("/video/getFreeTermList", BackendServer::freeTermList);
        SignInRoutes.register();
        TabRoutes.register();
        CatalogRoutes.register();
        AccountRoutes.register();
        UploadRoutes.register();
        LegacyRoutes.register();
        QuestionRoutes.register();
        OrderRoutes.register();
        VideoRoutes.register();
        WechatRoutes.register();
        LiveRoutes.register();
        ScreenRoutes.register();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        if (ImageRoutes.HOST.equals(uri.getHost())) {
            ImageRoutes.serve(exchange);
            return;
        }
        Map<String, String> params = new HashMap<>();
        parseForm(uri.getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        try (InputStream in = exchange.getRequestBody()) {
            byte[] body = in.readAllBytes();
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.substring(type.indexOf("boundary=") + 9), params);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), params);
            }
        }
        params.put("_remote", exchange.getRemoteAddress().getAddress().getHostAddress());
        // a route may name its host ("host/path") where two servers share a path
        Function<Map<String, String>, JsonObject> route = routes.getOrDefault(uri.getHost() + uri.getPath(), routes.get(uri.getPath()));
        JsonObject answer;
        int status = 200;
        synchronized (BackendServer.class) {
            answer = route != null ? route.apply(params) : error(404, "no such path: " + uri.getPath());
        }
        if (route == null) {
            status = 404;
            System.err.println("backend stand-in: no answer for " + uri.getHost() + uri.getPath());
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    /** Puts each part of a multipart body into the parameters: a text part's value, a file part's file name. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> into) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary.replace("\"", ""))) {
            int headEnd = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part);
            if (headEnd < 0 || !name.find() || name.start() > headEnd) {
                continue;
            }
            String value = part.substring(headEnd + 4, Math.max(headEnd + 4, part.length() - 2));
            value = name.group(3) != null ? name.group(3)
                    : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
            into.put(name.group(1), value);
        }
    }

    /** A handler that is given the session's user, or a refusal when the session is unknown. */
    static Function<Map<String, String>, JsonObject> signedIn(BiFunction<JsonObject, Map<String, String>, JsonObject> handler) {
        return signedIn(40051, "会话已过期", handler);
    }

    static Function<Map<String, String>, JsonObject> signedIn(int code, String message, BiFunction<JsonObject, Map<String, String>, JsonObject> handler) {
        return p -> {
            JsonObject user = sessionUser(p);
            return user == null ? error(code, message) : handler.apply(user, p);
        };
    }

    static JsonObject ok() {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", 0);
        o.addProperty("errmsg", "ok");
        return o;
    }

    static JsonObject error(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o;
    }

    static JsonObject user(String uid) {
        for (JsonElement e : store.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user of a request, or null when its session is unknown. */
    static JsonObject sessionUser(Map<String, String> p) {
        String uid = sessions.get(p.getOrDefault("sessionid", ""));
        return uid != null && uid.equals(p.getOrDefault("uid", uid)) ? user(uid) : null;
    }

    /**
     * What a user owns, decided here only: a paid order, still valid, of a goods whose field key
     * holds value ("id": that goods; "courseId": a goods of the course, which opens all its lessons).
     */
    static boolean owns(JsonObject user, String key, String value) {
        return "2".equals(right(user, key, value));
    }

    /**
     * The user's right to such goods, in the codes of the study centre: "2" a paid order still valid,
     * "4" paid orders that have all run out (expired), "0" none.
     */
    static String right(JsonObject user, String key, String value) {
        String today = LocalDate.now().toString();
        String right = "0";
        for (JsonObject order : paidOrders(user, key, value)) {
            String valid = order.has("validTime") ? order.get("validTime").getAsString() : "";
            if (valid.isEmpty() || valid.compareTo(today) >= 0) {
                return "2";
            }
            right = "4";
        }
        return right;
    }

    /** The user's paid orders (as stored) of goods whose field key holds value. */
    static java.util.List<JsonObject> paidOrders(JsonObject user, String key, String value) {
        java.util.List<JsonObject> paid = new java.util.ArrayList<>();
        for (JsonElement e : store.getAsJsonArray("orders")) {
            JsonObject order = e.getAsJsonObject();
            JsonElement uid = order.get("uid");
            if (uid == null || !uid.getAsString().equals(user.get("uid").getAsString()) || !"1".equals(order.get("state").getAsString())) {
                continue;
            }
            for (JsonElement g : select("goods", "id", order.get("commodityId").getAsString())) {
                JsonElement field = g.getAsJsonObject().get(key);
                if (field != null && field.getAsString().equals(value)) {
                    paid.add(order);
                    break;
                }
            }
        }
        return paid;
    }

    /**
     * Keeps a study report of the user: its kind (vod, live, enter, study, practice, legacy...),
     * course, what it sent (module, lesson or channel, state...) and the seconds it counts (the
     * parameter named seconds).
     */
    static JsonObject keepStudy(JsonObject user, Map<String, String> p, String kind, String seconds) {
        JsonObject record = new JsonObject();
        for (Map.Entry<String, String> e : p.entrySet()) {
            if (!e.getKey().equals("sessionid") && !e.getKey().startsWith("_")) {
                record.addProperty(e.getKey(), e.getValue());
            }
        }
        record.addProperty("uid", user.get("uid").getAsString());
        record.addProperty("kind", kind);
        record.addProperty("courseId", p.getOrDefault("courseid", ""));
        try {
            record.addProperty("seconds", Integer.parseInt(p.getOrDefault(seconds, "0")));
        } catch (NumberFormatException e) {
            return error(40001, "参数错误");
        }
        store.getAsJsonArray("studyTimes").add(record);
        return ok();
    }

    /** The seconds of the user's kept study reports of a kind in a course. */
    static int studySeconds(JsonObject user, String courseId, String kind) {
        return studySeconds(user, courseId, kind, null);
    }

    /** The same, of one module of the course (the reports' "type") where module is not null. */
    static int studySeconds(JsonObject user, String courseId, String kind, String module) {
        int seconds = 0;
        for (JsonElement e : select("studyTimes", "uid", user.get("uid").getAsString())) {
            JsonObject record = e.getAsJsonObject();
            if (record.get("courseId").getAsString().equals(courseId) && record.get("kind").getAsString().equals(kind)
                    && (module == null || record.has("type") && record.get("type").getAsString().equals(module))) {
                seconds += record.get("seconds").getAsInt();
            }
        }
        return seconds;
    }

    static JsonObject exam(int categoryId) {
        for (JsonElement e : store.getAsJsonArray("exams")) {
            if (e.getAsJsonObject().get("categoryId").getAsInt() == categoryId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static JsonObject signIn(JsonObject user) {
        String sessionid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sessionid, user.get("uid").getAsString());
        JsonObject o = ok();
        o.addProperty("uid", user.get("uid").getAsString());
        o.addProperty("sessionid", sessionid);
        o.addProperty("username", user.get("username").getAsString());
        o.addProperty("nickname", user.get("nickName").getAsString());
        o.addProperty("level", user.get("level").getAsString());
        return o;
    }

    private static JsonObject clientInfo(Map<String, String> p) {
        JsonObject o = ok();
        for (Map.Entry<String, JsonElement> e : store.getAsJsonObject("clientInfo").entrySet()) {
            o.add(e.getKey(), e.getValue());
        }
        o.addProperty("clientip", p.get("_remote"));
        return o;
    }

    /** One-tap sign-in: a device seen before gets its own account back, a new one gets a new account. */
    private static JsonObject uuidLogin(Map<String, String> p) {
        String device = p.getOrDefault("uuid", p.getOrDefault("deviceId", ""));
        if (device.isEmpty()) {
            return error(40002, "缺少设备标识");
        }
        String uid = devices.get(device);
        if (uid == null) {
            JsonArray users = store.getAsJsonArray("users");
            uid = String.valueOf(20001 + devices.size());
            JsonObject user = new JsonObject();
            user.addProperty("uid", uid);
            user.addProperty("username", "");
            user.addProperty("password", "");
            user.addProperty("nickName", "");
            user.addProperty("level", "0");
            user.addProperty("interestCategoryId", store.getAsJsonArray("exams").get(0).getAsJsonObject().get("categoryId").getAsInt());
            users.add(user);
            devices.put(device, uid);
        }
        return signIn(user(uid));
    }

    private static JsonObject refreshSession(Map<String, String> p) {
        return sessions.containsKey(p.getOrDefault("sessionid", "")) ? ok() : error(40051, "会话已过期");
    }

    private static JsonObject findUserInfo(Map<String, String> p) {
        JsonObject user = sessionUser(p);
        if (user == null) {
            return error(40051, "会话已过期");
        }
        JsonObject info = new JsonObject();
        for (String key : new String[]{"nickName", "sex", "icon", "level", "validay", "address", "cardType"}) {
            info.addProperty(key, user.has(key) ? user.get(key).getAsString() : "");
        }
        JsonObject o = ok();
        o.add("userInfo", info);
        return o;
    }

    private static JsonObject interestCourse(Map<String, String> p) {
        JsonObject user = sessionUser(p);
        if (user == null) {
            return error(40051, "会话已过期");
        }
        JsonObject exam = exam(user.get("interestCategoryId").getAsInt());
        JsonObject o = ok();
        o.add("interestExam", exam.deepCopy());
        o.addProperty("categoryId", exam.get("categoryId").getAsInt());
        o.addProperty("examTitle", exam.get("examTitle").getAsString());
        o.add("courseList", exam.getAsJsonArray("courseList").deepCopy());
        if (exam.has("appTabbarList")) {
            o.add("appTabbarList", exam.getAsJsonArray("appTabbarList").deepCopy());
        }
        return o;
    }

    /** The courses of one exam, as the home page's course choice reads them. */
    private static JsonObject examCourses(Map<String, String> p) {
        if (sessionUser(p) == null) {
            return error(40051, "会话已过期");
        }
        JsonObject exam;
        try {
            exam = exam(Integer.parseInt(p.getOrDefault("examId", "")));
        } catch (NumberFormatException e) {
            exam = null;
        }
        if (exam == null) {
            return error(40002, "没有该考试");
        }
        JsonObject o = ok();
        o.addProperty("categoryId", exam.get("categoryId").getAsInt());
        o.addProperty("examTitle", exam.get("examTitle").getAsString());
        o.addProperty("templateId", exam.get("templateId").getAsString());
        o.add("courseList", exam.getAsJsonArray("courseList").deepCopy());
        if (exam.has("appTabbarList")) {
            o.add("appTabbarList", exam.getAsJsonArray("appTabbarList").deepCopy());
        }
        return o;
    }

    private static JsonObject adList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : store.getAsJsonArray("ads")) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("type").getAsString().equals(p.getOrDefault("type", ""))
                    && ad.get("categoryid").getAsString().equals(p.getOrDefault("categoryid", ""))) {
                list.add(ad);
            }
        }
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }

    /** Keeps what a user did with an advert (event: a tap, the skip...) and on which page. */
    private static JsonObject addAdRecord(Map<String, String> p) {
        if (user(p.getOrDefault("uid", "")) == null || select("ads", "id", p.getOrDefault("id", "")).size() == 0) {
            return error(40002, "没有该广告");
        }
        JsonObject record = new JsonObject();
        for (String key : new String[]{"uid", "id", "event", "pageType", "market"}) {
            record.addProperty(key, p.getOrDefault(key, ""));
        }
        store.getAsJsonArray("adRecords").add(record);
        return ok();
    }

    private static JsonObject agreement(String kind) {
        JsonObject o = ok();
        o.addProperty("content", store.getAsJsonObject("agreements").get(kind).getAsString());
        return o;
    }

    /** The entries of a seed list whose field {@code key} equals {@code value}. */
    static JsonArray select(String list, String key, String value) {
        JsonArray found = new JsonArray();
        for (JsonElement e : store.getAsJsonArray(list)) {
            JsonElement field = e.getAsJsonObject().get(key);
            if (field != null && field.getAsString().equals(value)) {
                found.add(e.getAsJsonObject().deepCopy());
            }
        }
        return found;
    }

    /** Keeps whether the user allowed the app's notifications. */
    private static JsonObject addAppAuthority(Map<String, String> p) {
        JsonObject user = user(p.getOrDefault("uid", ""));
        if (user == null) {
            return error(40002, "没有该用户");
        }
        user.addProperty("noticeAuthority", p.getOrDefault("state", "1"));
        return ok();
    }

    /** The official account of an exam; empty when the exam has none. */
    private static JsonObject officialAccount(Map<String, String> p) {
        if (sessionUser(p) == null) {
            return error(40051, "会话已过期");
        }
        JsonArray accounts = select("officialAccounts", "categoryId", p.getOrDefault("categoryId", ""));
        JsonObject account = accounts.size() > 0 ? accounts.get(0).getAsJsonObject() : new JsonObject();
        JsonObject o = ok();
        o.addProperty("gzhName", account.has("gzhName") ? account.get("gzhName").getAsString() : "");
        o.addProperty("qrCode", account.has("qrCode") ? account.get("qrCode").getAsString() : "");
        return o;
    }

    /** Whether an exam has a class tab (type 2 or 5) and, for a signed-in user, its red dot. */
    private static JsonObject classTabbar(Map<String, String> p) {
        JsonObject exam;
        try {
            exam = exam(Integer.parseInt(p.getOrDefault("categoryId", "")));
        } catch (NumberFormatException e) {
            exam = null;
        }
        if (exam == null) {
            return error(40002, "没有该考试");
        }
        boolean hasClass = false;
        if (exam.has("appTabbarList")) {
            for (JsonElement e : exam.getAsJsonArray("appTabbarList")) {
                String type = e.getAsJsonObject().get("type").getAsString();
                hasClass |= type.equals("2") || type.equals("5");
            }
        }
        JsonObject user = sessionUser(p);
        boolean redDot = hasClass && user != null && user.has("classRedDot") && user.get("classRedDot").getAsBoolean();
        JsonObject o = ok();
        o.addProperty("isShow", hasClass ? "1" : "0");
        o.addProperty("redDot", redDot ? "1" : "0");
        return o;
    }

    /** A seed ad as the home page's banners (ViewPagerBanner) read it. */
    private static JsonObject banner(JsonObject ad) {
        JsonObject b = new JsonObject();
        b.addProperty("id", ad.get("id").getAsString());
        b.addProperty("title", ad.get("title").getAsString());
        b.addProperty("position", ad.get("type").getAsString());
        b.addProperty("imgUrl", ad.get("img").getAsString());
        b.addProperty("imgLink", ad.get("img").getAsString());
        if (ad.has("push")) {
            b.add("push", ad.get("push").deepCopy());
        }
        return b;
    }

    /** The next live lesson of an exam, as the home page's recentLive reads it; empty when none. */
    private static JsonObject recentLive(String categoryId, String uid) {
        DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        LocalDateTime now = LocalDateTime.now();
        for (JsonElement e : select("lives", "categoryId", categoryId)) {
            JsonObject live = e.getAsJsonObject();
            LocalDateTime start = LocalDateTime.parse(live.get("startTime").getAsString(), format);
            LocalDateTime end = LocalDateTime.parse(live.get("endTime").getAsString(), format);
            if (end.isBefore(now)) {
                continue;
            }
            JsonArray subscribers = live.getAsJsonArray("subscribers");
            JsonObject teacher = new JsonObject();
            teacher.addProperty("teachername", live.get("teacherName").getAsString());
            teacher.addProperty("teacher_photo", live.get("teacherPhoto").getAsString());
            JsonObject o = new JsonObject();
            o.addProperty("id", live.get("id").getAsString());
            o.addProperty("title", live.get("title").getAsString());
            o.addProperty("starttime", live.get("startTime").getAsString());
            o.addProperty("endtime", live.get("endTime").getAsString());
            o.addProperty("state", start.isAfter(now) ? "未开始" : "直播中");
            o.addProperty("isSubscribe", subscribers.contains(new JsonPrimitive(uid)) ? "1" : "0");
            o.addProperty("subscribeNumber", subscribers.size());
            o.add("teacherInfo", teacher);
            return o;
        }
        return new JsonObject();
    }

    /** The home page of an exam: days to the exam, icons, banners, free videos of the course, next live. */
    private static JsonObject indexData(Map<String, String> p) {
        JsonObject user = sessionUser(p);
        if (user == null) {
            return error(40051, "会话已过期");
        }
        String categoryId = p.getOrDefault("categoryId", "");
        JsonObject exam;
        try {
            exam = exam(Integer.parseInt(categoryId));
        } catch (NumberFormatException e) {
            exam = null;
        }
        if (exam == null) {
            return error(40002, "没有该考试");
        }
        JsonArray modules = new JsonArray();
        for (JsonElement e : select("homeModules", "categoryId", categoryId)) {
            e.getAsJsonObject().remove("categoryId");
            modules.add(e);
        }
        JsonArray banners = new JsonArray();
        for (JsonElement e : select("ads", "categoryid", categoryId)) {
            String type = e.getAsJsonObject().get("type").getAsString();
            if (type.equals("topBanner") || type.equals("middleLeftBanner") || type.equals("middleBanner")) {
                banners.add(banner(e.getAsJsonObject()));
            }
        }
        JsonArray tryVideos = new JsonArray();
        for (JsonElement e : select("freeTerms", "courseId", p.getOrDefault("courseId", ""))) {
            JsonObject term = e.getAsJsonObject();
            JsonObject video = new JsonObject();
            video.addProperty("id", term.get("termid").getAsString());
            video.addProperty("title", term.get("title").getAsString());
            video.addProperty("cover", term.get("cover").getAsString());
            video.addProperty("vid", term.get("vid").getAsString());
            tryVideos.add(video);
        }
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(exam.get("examDate").getAsString()));
        JsonObject o = ok();
        o.addProperty("examDay", String.valueOf(Math.max(days, 0)));
        o.add("adModuleList", modules);
        // the template 1 home (ModuleHomeFragment1) reads the same modules as moduleList, and the
        // scroll banners' titles as scrollInfoList
        o.add("moduleList", modules.deepCopy());
        JsonArray scrollInfo = new JsonArray();
        for (JsonElement e : select("ads", "categoryid", categoryId)) {
            if (e.getAsJsonObject().get("type").getAsString().equals("scrollBanner")) {
                JsonObject info = new JsonObject();
                info.add("id", e.getAsJsonObject().get("id"));
                info.add("title", e.getAsJsonObject().get("title"));
                scrollInfo.add(info);
            }
        }
        o.add("scrollInfoList", scrollInfo);
        o.add("adList", banners);
        o.add("tryVideoList", tryVideos);
        o.addProperty("topAdType", "0");
        o.addProperty("middleAdType", "0");
        o.addProperty("middleLeftAdType", "0");
        o.addProperty("isSignModule", "0");
        o.addProperty("isAssemble", "0");
        o.addProperty("isShowGZHModal", select("officialAccounts", "categoryId", categoryId).size() > 0 ? "1" : "0");
        o.addProperty("newUserCoupon", "");
        o.add("recentLive", recentLive(categoryId, user.get("uid").getAsString()));
        return o;
    }

    /** The second part of the home page: open (live) classes, limited-time and recommended courses. */
    private static JsonObject indexDataTwo(Map<String, String> p) {
        if (sessionUser(p) == null) {
            return error(40051, "会话已过期");
        }
        String categoryId = p.getOrDefault("categoryId", "");
        JsonArray openList = publicLives(categoryId);
        JsonArray commodities = new JsonArray();
        JsonArray videos = new JsonArray();
        for (JsonElement e : select("goods", "categoryId", categoryId)) {
            JsonObject good = e.getAsJsonObject();
            (good.remove("section").getAsString().equals("limitTime") ? commodities : videos).add(good);
        }
        JsonObject o = ok();
        o.add("openList", openList);
        o.add("commodityList", commodities);
        o.add("videoList", videos);
        return o;
    }

    /** The live classes of an exam, as the home's open classes and the public class tab list them. */
    static JsonArray publicLives(String categoryId) {
        JsonArray list = new JsonArray();
        for (JsonElement e : select("lives", "categoryId", categoryId)) {
            JsonObject item = new JsonObject();
            for (String key : new String[]{"id", "title", "cover", "teacherName", "startTime"}) {
                item.add(key, e.getAsJsonObject().get(key));
            }
            list.add(item);
        }
        return list;
    }

    /** Units of a course: chapters (type 1) or papers (type 7), one page of them when isPageing is 1. */
    private static JsonObject unitList(Map<String, String> p) {
        if (sessionUser(p) == null) {
            return error(40051, "会话已过期");
        }
        String type = p.getOrDefault("type", "1");
        JsonArray units = new JsonArray();
        for (JsonElement e : select("units", "courseId", p.getOrDefault("courseid", ""))) {
            if (e.getAsJsonObject().get("type").getAsString().equals(type)) {
                JsonObject unit = new JsonObject();
                unit.add("unitid", e.getAsJsonObject().get("unitid"));
                unit.add("title", e.getAsJsonObject().get("title"));
                units.add(unit);
            }
        }
        if ("1".equals(p.get("isPageing"))) {
            int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
            int from = (Integer.parseInt(p.getOrDefault("pageindex", "1")) - 1) * size;
            JsonArray page = new JsonArray();
            for (int i = from; i < Math.min(from + size, units.size()); i++) {
                page.add(units.get(i));
            }
            units = page;
        }
        JsonObject o = ok();
        o.add("unitlist", units);
        return o;
    }

    /** The free trial videos of a course. */
    private static JsonObject freeTermList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : select("freeTerms", "courseId", p.getOrDefault("courseid", ""))) {
            JsonObject term = e.getAsJsonObject();
            term.remove("courseId");
            term.remove("vid");
            list.add(term);
        }
        JsonObject o = ok();
        o.add("list", list);
        return o;
    }
}
