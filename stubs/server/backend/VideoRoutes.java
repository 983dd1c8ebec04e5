package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers for watching lessons, handouts, watch records and the media files.
 * A lesson's play address and handout name the media host; its files are made here (a short silent
 * WAV for a video, a small text for a handout) and served by a server of its own that a
 * ProxySelector sends that host to, as UploadRoutes does for the upload hosts.
 */
final class VideoRoutes {

    static final String MEDIA_HOST = "video.server.example";
    private static HttpServer media;

    private VideoRoutes() {
    }

    static void register() {
        BackendServer.route("/video/getvideocode", signedIn(VideoRoutes::videoCode));
        BackendServer.route("/video/savePlayRecord", signedIn(VideoRoutes::savePlayRecord));
        BackendServer.route("/video/addWatchTime", signedIn((user, p) -> BackendServer.keepStudy(user, p, "vod", "time")));
        BackendServer.route("/knowPoint/getKejianList", signedIn(VideoRoutes::kejianList));
        BackendServer.route("/video/getFreeVideoList", VideoRoutes::freeVideoList);
        BackendServer.route("/video/getFreeVideoDetail", signedIn(VideoRoutes::freeVideoDetail));
        BackendServer.route("/knowPoint/getlist", signedIn(VideoRoutes::knowPointList));
        BackendServer.route("/knowPoint/getdetail", signedIn(VideoRoutes::knowPointDetail));
        BackendServer.route("/knowPoint/sharingUnlock", signedIn(VideoRoutes::sharingUnlock));
        startMedia();
    }

    /** The lesson vid of a course module, searched through every level of its chapter list. */
    private static JsonObject lesson(String courseId, String module, String vid) {
        for (JsonElement e : BackendServer.select("chapters", "courseId", courseId)) {
            JsonObject chapters = e.getAsJsonObject();
            if (module == null || chapters.get("module").getAsString().equals(module)) {
                JsonObject found = find(chapters.getAsJsonArray("list"), vid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JsonObject find(JsonArray list, String vid) {
        if (list == null) {
            return null;
        }
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has("vid") && o.get("vid").getAsString().equals(vid) && !o.has("twolist")) {
                return o;
            }
            for (String child : new String[]{"onelist", "twolist"}) {
                JsonObject found = find(o.getAsJsonArray(child), vid);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The play address of a lesson that the user has bought or that is free, with where the user left it. */
    private static JsonObject videoCode(JsonObject user, Map<String, String> p) {
        String vid = p.getOrDefault("vid", "");
        JsonObject lesson = lesson(p.getOrDefault("courseid", ""), p.get("type"), vid);
        if (lesson == null) {
            return BackendServer.error(40002, "没有该视频");
        }
        if (!open(user, p.getOrDefault("courseid", ""), p.get("type"), lesson)) {
            return BackendServer.error(40036, "您尚未购买");
        }
        JsonObject o = play(vid, str(lesson, "title"));
        o.addProperty("videoListsId", vid);
        o.addProperty("lastposition", lastPosition(user, vid));
        return LiveRoutes.withBaijiayunParameters(o, p);
    }

    /**
     * Whether the user may study a lesson or point of a course (and module, when known): free, free
     * once shared (isfree 2) and the user shared the module, or the user owns the course.
     */
    private static boolean open(JsonObject user, String courseId, String module, JsonObject lesson) {
        return "1".equals(str(lesson, "isfree")) || BackendServer.owns(user, "courseId", courseId)
                || ("2".equals(str(lesson, "isfree")) && module != null && shared(user, courseId, module));
    }

    /** Whether the user unlocked a course module's lessons marked isfree 2 by sharing. */
    static boolean shared(JsonObject user, String courseId, String module) {
        for (JsonElement e : BackendServer.select("shareUnlocks", "uid", user.get("uid").getAsString())) {
            if (str(e.getAsJsonObject(), "courseId").equals(courseId) && str(e.getAsJsonObject(), "module").equals(module)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps that the user shared a course module (courseid, module), which opens its lessons marked isfree 2. */
    private static JsonObject sharingUnlock(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseid", "");
        String module = p.getOrDefault("module", "");
        boolean known = false;
        for (JsonElement e : BackendServer.select("chapters", "courseId", courseId)) {
            known |= str(e.getAsJsonObject(), "module").equals(module);
        }
        if (!known) {
            return BackendServer.error(40002, "没有该模块");
        }
        if (!shared(user, courseId, module)) {
            JsonObject unlock = new JsonObject();
            unlock.add("uid", user.get("uid"));
            unlock.addProperty("courseId", courseId);
            unlock.addProperty("module", module);
            BackendServer.store.getAsJsonArray("shareUnlocks").add(unlock);
        }
        return BackendServer.ok();
    }

    /** The answer for playing a lesson: its title and its files on the media host (cover, video, handout). */
    private static JsonObject play(String vid, String title) {
        JsonObject o = BackendServer.ok();
        o.addProperty("title", title);
        o.addProperty("cover", "http://" + MEDIA_HOST + "/cover/" + vid + ".png");
        o.addProperty("videocode", "http://" + MEDIA_HOST + "/video/" + vid + ".wav");
        o.addProperty("kejianurl", "http://" + MEDIA_HOST + "/kejian/" + vid + ".txt");
        return o;
    }

    /** Where the user left a lesson (seconds), 0 when not yet watched. */
    private static int lastPosition(JsonObject user, String vid) {
        JsonObject record = record(user.get("uid").getAsString(), vid);
        return record == null ? 0 : record.get("position").getAsInt();
    }

    private static JsonObject record(String uid, String vid) {
        for (JsonElement e : BackendServer.select("playRecords", "uid", uid)) {
            if (e.getAsJsonObject().get("vid").getAsString().equals(vid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Keeps the position (seconds) that the user reached in a lesson; the play address reads it back. */
    private static JsonObject savePlayRecord(JsonObject user, Map<String, String> p) {
        int position;
        try {
            position = Integer.parseInt(p.getOrDefault("position", ""));
        } catch (NumberFormatException e) {
            return BackendServer.error(40001, "参数错误");
        }
        String uid = user.get("uid").getAsString();
        JsonObject record = record(uid, p.getOrDefault("vid", ""));
        if (record == null) {
            record = new JsonObject();
            record.addProperty("uid", uid);
            record.addProperty("vid", p.getOrDefault("vid", ""));
            BackendServer.store.getAsJsonArray("playRecords").add(record);
        }
        record.addProperty("position", position);
        record.addProperty("title", p.getOrDefault("title", ""));
        record.addProperty("courseId", p.getOrDefault("courseid", ""));
        record.addProperty("module", p.getOrDefault("type", ""));
        return BackendServer.ok();
    }

    /** The handout address of each asked lesson ("|"-joined channelnumber) that the user may study. */
    private static JsonObject kejianList(JsonObject user, Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (String vid : p.getOrDefault("channelnumber", "").split("\\|")) {
            JsonObject lesson = lesson(p.getOrDefault("courseid", ""), p.get("type"), vid);
            if (lesson != null && open(user, p.getOrDefault("courseid", ""), p.get("type"), lesson)) {
                JsonObject o = new JsonObject();
                o.addProperty("kejian", "http://" + MEDIA_HOST + "/kejian/" + vid + ".txt");
                o.addProperty("channelnumber", vid);
                list.add(o);
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("list", list);
        return o;
    }

    /** The free lessons of a trial term, each with its trial length (seconds). */
    private static JsonObject freeVideoList(Map<String, String> p) {
        JsonArray list = new JsonArray();
        for (JsonElement e : BackendServer.select("freeVideos", "termid", p.getOrDefault("termid", ""))) {
            JsonObject v = e.getAsJsonObject().deepCopy();
            v.remove("termid");
            list.add(v);
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("limitedTime", 60);
        o.add("list", list);
        return o;
    }

    /** The play address of a free lesson: no purchase asked. */
    private static JsonObject freeVideoDetail(JsonObject user, Map<String, String> p) {
        String vid = p.getOrDefault("vid", "");
        JsonArray found = BackendServer.select("freeVideos", "id", vid);
        if (found.size() == 0) {
            return BackendServer.error(40002, "没有该视频");
        }
        JsonObject o = play(vid, str(found.get(0).getAsJsonObject(), "title"));
        o.addProperty("videoListsId", vid);
        return o;
    }

    /** The chapters, sections and points of a course (national textbook lessons). */
    private static JsonObject knowPointList(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseid", "");
        JsonArray found = BackendServer.select("knowPoints", "courseId", courseId);
        JsonObject o = BackendServer.ok();
        o.add("fst", found.size() == 0 ? new JsonArray() : found.get(0).getAsJsonObject().getAsJsonArray("fst"));
        CatalogRoutes.mark(o.get("fst"), BackendServer.owns(user, "courseId", courseId) ? "1" : "0");
        return o;
    }

    /**
     * The play address, handout and last position of a point that the user has bought or that is
     * free; keys for both readers (TvActivity's name/lecturenotes, the history screen's title/kejianurl).
     */
    private static JsonObject knowPointDetail(JsonObject user, Map<String, String> p) {
        String kpid = p.getOrDefault("kpid", "");
        JsonObject point = null;
        for (JsonElement course : BackendServer.select("knowPoints", "courseId", p.getOrDefault("courseid", ""))) {
            for (JsonElement chapter : course.getAsJsonObject().getAsJsonArray("fst")) {
                for (JsonElement section : chapter.getAsJsonObject().getAsJsonArray("snd")) {
                    for (JsonElement e : section.getAsJsonObject().getAsJsonArray("trd")) {
                        if (kpid.equals(str(e.getAsJsonObject(), "id"))) {
                            point = e.getAsJsonObject();
                        }
                    }
                }
            }
        }
        if (point == null) {
            return BackendServer.error(40002, "没有该考点");
        }
        if (!open(user, p.getOrDefault("courseid", ""), null, point)) {
            return BackendServer.error(40036, "您尚未购买");
        }
        JsonObject o = play(kpid, str(point, "name"));
        o.addProperty("name", str(point, "name"));
        o.addProperty("lecturenotes", "http://" + MEDIA_HOST + "/kejian/" + kpid + ".txt");
        o.addProperty("lastposition", lastPosition(user, kpid));
        return o;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    // ---- the media host ----

    private static synchronized void startMedia() {
        if (media != null) {
            return;
        }
        try {
            media = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        media.createContext("/", VideoRoutes::serveMedia);
        media.start();
        final ProxySelector next = ProxySelector.getDefault();
        final int port = media.getAddress().getPort();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (MEDIA_HOST.equals(uri.getHost())) {
                    return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", port)));
                }
                return next.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
                next.connectFailed(uri, sa, e);
            }
        });
    }

    /** /video/&lt;vid&gt;.wav: one second of silence; /kejian/&lt;vid&gt;.txt: the handout's text. */
    private static void serveMedia(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = null;
        String type = "application/octet-stream";
        if (path.startsWith("/video/") && path.endsWith(".wav")) {
            body = silentWav(8000);
            type = "audio/wav";
        } else if (path.startsWith("/kejian/") && path.endsWith(".txt")) {
            String vid = path.substring("/kejian/".length(), path.length() - 4);
            body = ("讲义 " + vid).getBytes(java.nio.charset.StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    /** A mono 8-bit PCM WAV of the given number of silent samples at 8 kHz. */
    private static byte[] silentWav(int samples) {
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + samples).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + samples).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000)
                .putShort((short) 1).putShort((short) 8);
        b.put("data".getBytes()).putInt(samples);
        for (int i = 0; i < samples; i++) {
            b.put((byte) 0x80);
        }
        return b.array();
    }
}
