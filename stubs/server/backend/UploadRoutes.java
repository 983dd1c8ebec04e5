package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the video upload host of com.quasator.upload (spark.bokecc.com and the upload
 * server it hands out) and the Polyv host (v.polyv.net).
 *
 * These hosts answer XML, plain numbers and file bytes and take raw request bodies, which the JSON
 * routes of BackendServer cannot, so they have a small server of their own here. The JVM's proxy
 * setting reaches it: a ProxySelector sends those two hosts to it (every other host goes on to the
 * http.proxyHost that BackendServer.start sets), and the upload server that uploadvalidate names is
 * this server's own address, as CC's validation hands out an upload server's address.
 *
 * Accounts (user id, API key) and the Polyv files come from stubs/data/upload.json; a registered
 * video and the bytes received for it are kept here and read back by the range queries.
 */
public final class UploadRoutes {

    private static final String CC_HOST = "spark.bokecc.com";
    private static final String POLYV_HOST = "v.polyv.net";
    /** Seconds a request's time may differ from the host's clock. */
    private static final long TIME_WINDOW = 600;

    private static HttpServer server;
    /** video id -> registration: userid, filename, filesize, md5 */
    private static final Map<String, Map<String, String>> videos = new HashMap<>();
    /** video id -> bytes received so far */
    private static final Map<String, ByteArrayOutputStream> received = new HashMap<>();
    private static long dropAfter = -1;

    private UploadRoutes() {
    }

    static void register() {
        start();
    }

    /** Starts the upload hosts' server once and puts it into the JVM's proxy selection. */
    private static synchronized void start() {
        if (server != null) {
            return;
        }
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        server.createContext("/", UploadRoutes::handle);
        server.start();
        ProxySelector.setDefault(new HostSelector(ProxySelector.getDefault(), server.getAddress().getPort()));
    }

    /**
     * Makes the next upload request drop its connection once the host holds that many bytes of the
     * video (as a network that goes away mid-way); the request after it is taken whole.
     */
    public static synchronized void dropNextUploadAfter(long bytes) {
        dropAfter = bytes;
    }

    /** The bytes the host holds for a video (empty when none). */
    public static synchronized byte[] received(String videoId) {
        ByteArrayOutputStream bytes = received.get(videoId);
        return bytes == null ? new byte[0] : bytes.toByteArray();
    }

    /** Sends the two hosts to this server and this server's own address straight to it. */
    private static final class HostSelector extends ProxySelector {
        private final ProxySelector next;
        private final int port;

        HostSelector(ProxySelector next, int port) {
            this.next = next;
            this.port = port;
        }

        @Override
        public List<Proxy> select(URI uri) {
            String host = uri.getHost();
            if (CC_HOST.equalsIgnoreCase(host) || POLYV_HOST.equalsIgnoreCase(host)) {
                return Collections.singletonList(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
            }
            if ("127.0.0.1".equals(host) && uri.getPort() == port) {
                return Collections.singletonList(Proxy.NO_PROXY);
            }
            return next != null ? next.select(uri) : Collections.singletonList(Proxy.NO_PROXY);
        }

        @Override
        public void connectFailed(URI uri, SocketAddress address, IOException e) {
            if (next != null) {
                next.connectFailed(uri, address, e);
            }
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        String host = uri.getHost() != null ? uri.getHost() : "";
        String path = uri.getPath();
        Map<String, String> query = form(uri.getRawQuery());
        try {
            synchronized (UploadRoutes.class) {
                if (host.equals(CC_HOST) && path.equals("/api/system/localtime")) {
                    JsonObject system = new JsonObject();
                    system.addProperty("time", System.currentTimeMillis());
                    JsonObject o = new JsonObject();
                    o.add("system", system);
                    reply(exchange, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
                } else if (host.equals(CC_HOST) && path.equals("/api/uploadvalidate")) {
                    reply(exchange, 200, "text/xml; charset=utf-8", validate(uri.getRawQuery(), query).getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/servlet/checkupload")) {
                    Map<String, String> params = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    reply(exchange, 200, "text/plain", String.valueOf(checkUpload(params)).getBytes(StandardCharsets.UTF_8));
                } else if (path.equals("/servlet/resumereceive")) {
                    String answer = receive(exchange, query);
                    if (answer == null) {
                        exchange.close(); // dropped: no answer, the connection goes away
                        return;
                    }
                    reply(exchange, 200, "text/plain", answer.getBytes(StandardCharsets.UTF_8));
                } else if (host.equals(POLYV_HOST) && path.equals("/uc/video/getMp4")) {
                    polyvFile(exchange, query.getOrDefault("vid", ""));
                } else {
                    System.err.println("backend stand-in: no answer for " + host + path);
                    reply(exchange, 404, "text/plain", new byte[0]);
                }
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", new byte[0]);
        }
    }

    /**
     * Registers an upload: the user must be an account, and hash must be the MD5 of the signed
     * query (description, tag, title, userid in that order), "&time=", the time and "&salt=" and
     * the account's API key, with the time in seconds near the host's clock.
     */
    private static String validate(String rawQuery, Map<String, String> q) {
        JsonObject account = account(q.getOrDefault("userid", ""));
        if (account == null) {
            return error("用户不存在");
        }
        int timeAt = rawQuery.indexOf("&time=");
        long time;
        try {
            if (timeAt < 0) {
                throw new NumberFormatException();
            }
            time = Long.parseLong(q.getOrDefault("time", ""));
        } catch (NumberFormatException e) {
            return error("参数错误");
        }
        String signed = rawQuery.substring(0, timeAt) + "&time=" + time + "&salt=" + account.get("apiKey").getAsString();
        if (!md5(signed.getBytes(StandardCharsets.UTF_8)).equals(q.getOrDefault("hash", "").toLowerCase())) {
            return error("hash校验失败");
        }
        if (Math.abs(System.currentTimeMillis() / 1000 - time) > TIME_WINDOW) {
            return error("请求已过期");
        }
        long size;
        try {
            size = Long.parseLong(q.getOrDefault("filesize", ""));
        } catch (NumberFormatException e) {
            return error("参数错误");
        }
        if (size <= 0 || q.getOrDefault("filename", "").isEmpty()) {
            return error("参数错误");
        }
        String videoId = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        String createTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        Map<String, String> video = new HashMap<>();
        video.put("userid", account.get("userid").getAsString());
        video.put("filename", q.get("filename"));
        video.put("filesize", String.valueOf(size));
        video.put("title", q.getOrDefault("title", ""));
        videos.put(videoId, video);
        received.put(videoId, new ByteArrayOutputStream());
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><video>"
                + "<videoid>" + videoId + "</videoid>"
                + "<userid>" + video.get("userid") + "</userid>"
                + "<server>http://127.0.0.1:" + server.getAddress().getPort() + "/</server>"
                + "<servicetype>" + account.get("servicetype").getAsString() + "</servicetype>"
                + "<priority>" + account.get("priority").getAsString() + "</priority>"
                + "<encodetype>" + account.get("encodetype").getAsString() + "</encodetype>"
                + "<createtime>" + createTime + "</createtime>"
                + "</video>";
    }

    /** The byte offset to go on from (the bytes held); -5 for a video not registered to that user. */
    private static long checkUpload(Map<String, String> p) {
        Map<String, String> video = videos.get(p.getOrDefault("ccvid", ""));
        if (video == null || !video.get("userid").equals(p.get("uid"))) {
            return -5;
        }
        if (!video.get("filesize").equals(p.get("filesize"))) {
            return -5;
        }
        video.put("md5", p.getOrDefault("md5", "").toLowerCase());
        return received.get(p.get("ccvid")).size();
    }

    /**
     * Appends the body to the bytes held, when range is where they end. Answers 1 once the whole
     * file is held and its MD5 is the one the range query gave, 0 otherwise; null when dropped.
     */
    private static String receive(HttpExchange exchange, Map<String, String> q) throws IOException {
        String videoId = q.getOrDefault("ccvid", "");
        Map<String, String> video = videos.get(videoId);
        ByteArrayOutputStream held = received.get(videoId);
        if (video == null || !String.valueOf(held.size()).equals(q.get("range"))) {
            exchange.getRequestBody().readAllBytes();
            return "0";
        }
        long size = Long.parseLong(video.get("filesize"));
        long stopAt = dropAfter;
        dropAfter = -1;
        if (stopAt >= 0 && held.size() >= stopAt) {
            return null;
        }
        InputStream in = exchange.getRequestBody();
        byte[] buffer = new byte[1024];
        int read;
        while (held.size() < size && (read = in.read(buffer, 0, (int) Math.min(buffer.length, limit(held.size(), size, stopAt)))) > 0) {
            held.write(buffer, 0, read);
            if (stopAt >= 0 && held.size() >= stopAt) {
                return null;
            }
        }
        in.readAllBytes();
        boolean whole = held.size() == size && md5(held.toByteArray()).equals(video.get("md5"));
        return whole ? "1" : "0";
    }

    private static long limit(long held, long size, long stopAt) {
        return stopAt >= 0 ? Math.min(size, stopAt) - held : size - held;
    }

    /** A Polyv video's file, from the byte a Range header asks for on. */
    private static void polyvFile(HttpExchange exchange, String vid) throws IOException {
        JsonArray found = BackendServer.select("polyvVideos", "vid", vid);
        if (found.size() == 0) {
            reply(exchange, 404, "text/plain", new byte[0]);
            return;
        }
        byte[] file = Base64.getDecoder().decode(found.get(0).getAsJsonObject().get("file").getAsString());
        String range = exchange.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring(6, range.length() - 1));
            if (from >= file.length) {
                reply(exchange, 416, "video/mp4", new byte[0]);
                return;
            }
            exchange.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (file.length - 1) + "/" + file.length);
            reply(exchange, 206, "video/mp4", Arrays.copyOfRange(file, from, file.length));
        } else {
            reply(exchange, 200, "video/mp4", file);
        }
    }

    private static JsonObject account(String userid) {
        for (JsonElement e : BackendServer.store.getAsJsonArray("uploadAccounts")) {
            if (e.getAsJsonObject().get("userid").getAsString().equals(userid.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String error(String message) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><video><error>" + message + "</error></video>";
    }

    private static String md5(byte[] bytes) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> form(String form) {
        Map<String, String> into = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return into;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return into;
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
