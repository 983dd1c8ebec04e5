package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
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
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Function;

/**
 * Stand-in for the app's backend servers, which cannot be had here. It keeps a store read from
 * stubs/data/seed.json and answers each path the app calls with JSON computed from that store and
 * the request's parameters. The app reaches it through the JVM's http.proxyHost/http.proxyPort
 * setting, so the request line carries the absolute URL (host included).
 */
public class BackendServer {

    private static HttpServer server;
    private static JsonObject store;
    /** sessionid -> uid */
    private static final Map<String, String> sessions = new HashMap<>();
    /** device uuid -> uid, for one-tap sign-in */
    private static final Map<String, String> devices = new HashMap<>();
    private static final Map<String, Function<Map<String, String>, JsonObject>> routes = new HashMap<>();

    /** Starts the stand-in (once) and points the JVM's HTTP proxy at it; returns its port. */
    public static synchronized int start() throws IOException {
        if (server == null) {
            load();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", BackendServer::handle);
            server.start();
        }
        int port = server.getAddress().getPort();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
        System.setProperty("http.nonProxyHosts", "");
        return port;
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Reloads the seed data and forgets every session. */
    public static synchronized void load() throws IOException {
        Path seed = Paths.get(System.getProperty("backend.seed", "stubs/data/seed.json"));
        try (Reader reader = Files.newBufferedReader(seed, StandardCharsets.UTF_8)) {
            store = new Gson().fromJson(reader, JsonObject.class);
        }
        sessions.clear();
        devices.clear();
    }

    static {
        routes.put("/userInfo/getClientInfo", BackendServer::clientInfo);
        routes.put("/userInfo/uuidlogin", BackendServer::uuidLogin);
        routes.put("/userInfo/refreshSession", BackendServer::refreshSession);
        routes.put("/userInfo/findUserInfo", BackendServer::findUserInfo);
        routes.put("/exam/findUserInterestCourse", BackendServer::interestCourse);
        routes.put("/exam/findCourceByExamId", BackendServer::examCourses);
        routes.put("/userInfo/getAdList", BackendServer::adList);
        routes.put("/userInfo/getYTKRegistrationAgreement", p -> agreement("registration"));
        routes.put("/userInfo/getYTKPrivacyAgreement", p -> agreement("privacy"));
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> params = new HashMap<>();
        parseForm(uri.getRawQuery(), params);
        try (InputStream in = exchange.getRequestBody()) {
            parseForm(new String(in.readAllBytes(), StandardCharsets.UTF_8), params);
        }
        params.put("_remote", exchange.getRemoteAddress().getAddress().getHostAddress());
        Function<Map<String, String>, JsonObject> route = routes.get(uri.getPath());
        JsonObject answer;
        int status = 200;
        synchronized (BackendServer.class) {
            answer = route != null ? route.apply(params) : error(404, "no such path: " + uri.getPath());
        }
        if (route == null) {
            status = 404;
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

    private static JsonObject user(String uid) {
        for (JsonElement e : store.getAsJsonArray("users")) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The signed-in user of a request, or null when its session is unknown. */
    private static JsonObject sessionUser(Map<String, String> p) {
        String uid = sessions.get(p.getOrDefault("sessionid", ""));
        return uid != null && uid.equals(p.getOrDefault("uid", uid)) ? user(uid) : null;
    }

    private static JsonObject exam(int categoryId) {
        for (JsonElement e : store.getAsJsonArray("exams")) {
            if (e.getAsJsonObject().get("categoryId").getAsInt() == categoryId) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject signIn(JsonObject user) {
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

    private static JsonObject agreement(String kind) {
        JsonObject o = ok();
        o.addProperty("content", store.getAsJsonObject("agreements").get(kind).getAsString());
        return o;
    }
}
