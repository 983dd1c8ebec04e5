package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Stand-in answers for live classes: a course's live lessons with their state from the
 * clock (the class tab's list too), an exam's public live classes, one's details and booking, a room's play
 * parameters, the chat nickname, the room's reports, and the evaluation of a class, which is kept.
 * A lesson's replay and handout are files of the media host that VideoRoutes serves.
 * A replay recorded on Baijiayun ("bjyVideos") is also a lesson of a course module whose player is
 * Baijiayun's: its video code carries the Baijiayun video id and play token, with which the player
 * asks www.baijiayun.com for the video, and the download gets the video's file.
 * A video goods (a goods with a "videogoods" course item, played on Baijiayun) lists its chapters
 * and their lessons from the chapters of its course module; My courses lists the course's items.
 * A user's collected goods are kept ("goodsCollects"), and the goods' details say whether he collected it.
 */
final class LiveRoutes {

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private LiveRoutes() {
    }

    static void register() {
        BackendServer.route("/live/getlivelist", signedIn(LiveRoutes::liveList));
        BackendServer.route("/zypublicclass/getlivedclass", LiveRoutes::publicClass);
        BackendServer.route("/zypublicclass/getpublicclasslist", LiveRoutes::publicClasses);
        BackendServer.route("/zypublicclass/subscribeliveclass", signedIn(LiveRoutes::subscribe));
        BackendServer.route("/live/getvideocodebychannelnumber_v2", signedIn(LiveRoutes::roomParameters));
        BackendServer.route("/live/getnickname_v2", LiveRoutes::nickname);
        BackendServer.route("/live/addLiveRecord", signedIn((user, p) -> report(user, p, "enter")));
        BackendServer.route("/live/addStudyRecord", signedIn((user, p) -> report(user, p, "study")));
        BackendServer.route("/live/addOnlineRecord", signedIn((user, p) -> report(user, p, "live")));
        BackendServer.route("/study/addStudyTime", signedIn((user, p) -> report(user, p, "live")));
        BackendServer.route("/video/evaluateAuditionClass", signedIn(LiveRoutes::evaluate));
        BackendServer.route("www.baijiayun.com/vod/video/playinfo", LiveRoutes::baijiayunVideo);
        BackendServer.route("www.baijiayun.com/vod/video/download", LiveRoutes::baijiayunVideo);
        BackendServer.route("/myStudyCenter/findMyCourseDetailNew", signedIn(LiveRoutes::myCourseDetail));
        BackendServer.route("/ytkVideo/findVideoGoodsDetail", signedIn(LiveRoutes::videoGoodsDetail));
        BackendServer.route("/ytkVideo/findChildVideo", signedIn(LiveRoutes::childVideos));
        BackendServer.route("/commodity/commodityCollect", signedIn((user, p) -> collect(user, p, true)));
        BackendServer.route("/commodity/deleteCommodityCollect", signedIn((user, p) -> collect(user, p, false)));
    }

    /** The user's kept collect of a goods, or null. */
    private static JsonObject collected(JsonObject user, String goodsId) {
        for (JsonElement e : BackendServer.store.getAsJsonArray("goodsCollects")) {
            JsonObject c = e.getAsJsonObject();
            if (c.get("uid").equals(user.get("uid")) && c.get("commodityid").getAsString().equals(goodsId)) {
                return c;
            }
        }
        return null;
    }

    /** Collects a goods (commodityid, of a kind: type) for the user, or lets it go. */
    private static JsonObject collect(JsonObject user, Map<String, String> p, boolean keep) {
        String id = p.getOrDefault("commodityid", "");
        if (BackendServer.select("goods", "id", id).size() == 0) {
            return BackendServer.error(40002, "没有该商品");
        }
        JsonObject kept = collected(user, id);
        if (keep && kept == null) {
            kept = new JsonObject();
            kept.add("uid", user.get("uid"));
            kept.addProperty("commodityid", id);
            kept.addProperty("type", p.getOrDefault("type", ""));
            BackendServer.store.getAsJsonArray("goodsCollects").add(kept);
        } else if (!keep && kept != null) {
            BackendServer.store.getAsJsonArray("goodsCollects").remove(kept);
        }
        return BackendServer.ok();
    }

    /** Whether the user holds a paid order of the goods. */
    private static boolean bought(JsonObject user, String goodsId) {
        return BackendServer.owns(user, "id", goodsId);
    }

    /**
     * My courses of a course: its video courses ("courseItems", each bought when the user holds a
     * paid order of its goods); no question bank or live items are kept for it, and no study time.
     */
    private static JsonObject myCourseDetail(JsonObject user, Map<String, String> p) {
        JsonArray videos = new JsonArray();
        for (JsonElement e : BackendServer.select("courseItems", "courseId", p.getOrDefault("courseId", ""))) {
            JsonObject item = e.getAsJsonObject();
            item.addProperty("isBuy", bought(user, item.get("memberSystemId").getAsString()) ? "1" : "0");
            videos.add(item);
        }
        JsonObject o = BackendServer.ok();
        o.add("courseList", new JsonArray());
        o.add("jsonVodArray", videos);
        o.add("jsonLiveArray", new JsonArray());
        return o;
    }

    /** The lesson chapters of a course module (the module of a video goods). */
    private static JsonObject chaptersOf(String courseId, String module) {
        for (JsonElement e : BackendServer.select("chapters", "courseId", courseId)) {
            if (e.getAsJsonObject().get("module").getAsString().equals(module)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * A video goods (id: the goods): its course, module and grade, price, whether the user bought
     * it, and its chapters (fst, each id and name); the lessons of a chapter come from findChildVideo.
     */
    private static JsonObject videoGoodsDetail(JsonObject user, Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        JsonArray goods = BackendServer.select("goods", "id", id);
        JsonArray items = BackendServer.select("courseItems", "memberSystemId", id);
        if (goods.size() == 0 || items.size() == 0) {
            return BackendServer.error(40002, "没有该商品");
        }
        JsonObject item = items.get(0).getAsJsonObject();
        JsonObject chapters = chaptersOf(item.get("courseId").getAsString(), item.get("module").getAsString());
        JsonArray fst = new JsonArray();
        for (JsonElement e : chapters == null ? new JsonArray() : chapters.getAsJsonArray("list")) {
            JsonObject chapter = new JsonObject();
            chapter.add("id", e.getAsJsonObject().get("id"));
            chapter.add("name", e.getAsJsonObject().get("one"));
            fst.add(chapter);
        }
        double price = goods.get(0).getAsJsonObject().get("price").getAsDouble();
        JsonObject o = BackendServer.ok();
        o.add("courseId", item.get("courseId"));
        o.add("module", item.get("module"));
        o.add("grade", item.get("grade"));
        o.addProperty("videoMemberId", id);
        o.addProperty("price", price);
        o.addProperty("isfree", price <= 0 ? 1 : 0);
        o.addProperty("isBuy", bought(user, id) ? 1 : 0);
        o.addProperty("isCollect", collected(user, id) != null ? "1" : "0");
        o.add("fst", fst);
        return o;
    }

    /** The lessons (snd) of a chapter (id) of a course module, each with its cover and handout; the chapter id is sent back. */
    private static JsonObject childVideos(JsonObject user, Map<String, String> p) {
        String id = p.getOrDefault("id", "");
        JsonObject chapters = chaptersOf(p.getOrDefault("courseId", ""), p.getOrDefault("module", ""));
        for (JsonElement e : chapters == null ? new JsonArray() : chapters.getAsJsonArray("list")) {
            JsonObject chapter = e.getAsJsonObject();
            if (chapter.has("id") && chapter.get("id").getAsString().equals(id)) {
                String media = "http://" + VideoRoutes.MEDIA_HOST;
                JsonArray snd = new JsonArray();
                for (JsonElement l : chapter.getAsJsonArray("onelist")) {
                    String vid = l.getAsJsonObject().get("vid").getAsString();
                    JsonObject lesson = new JsonObject();
                    lesson.addProperty("id", vid);
                    lesson.add("name", l.getAsJsonObject().get("title"));
                    lesson.addProperty("cover", media + "/cover/" + vid + ".png");
                    lesson.addProperty("kejianUrl", media + "/kejian/" + vid + ".txt");
                    snd.add(lesson);
                }
                JsonObject o = BackendServer.ok();
                o.addProperty("id", id);
                o.add("snd", snd);
                return o;
            }
        }
        return BackendServer.error(40002, "没有该章节");
    }

    private static JsonObject baijiayunReplay(String key, String value) {
        JsonArray found = BackendServer.select("bjyVideos", key, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** A lesson's video code; for a Baijiayun replay it adds "parameters": a JSON text of its video id and token. */
    static JsonObject withBaijiayunParameters(JsonObject answer, Map<String, String> p) {
        JsonObject replay = baijiayunReplay("channelNumber", p.getOrDefault("vid", ""));
        if (answer.get("errcode").getAsInt() == 0 && replay != null) {
            JsonObject parameters = new JsonObject();
            parameters.add("vid", replay.get("videoId"));
            parameters.add("token", replay.get("token"));
            answer.addProperty("parameters", parameters.toString());
        }
        return answer;
    }

    /**
     * Baijiayun's answer for a video id and its play token: the video's title and length (seconds:
     * its own, or that of the live lesson it recorded). The player asks it before playing; the download saves
     * it as the video's file, which the player reads offline.
     */
    private static JsonObject baijiayunVideo(Map<String, String> p) {
        JsonObject replay = baijiayunReplay("videoId", p.getOrDefault("vid", ""));
        if (replay == null) {
            return BackendServer.error(40002, "没有该视频");
        }
        if (!replay.get("token").getAsString().equals(p.getOrDefault("token", ""))) {
            return BackendServer.error(40003, "token 无效");
        }
        JsonObject o = BackendServer.ok();
        o.add("vid", replay.get("videoId"));
        if (replay.has("duration")) {
            o.add("title", replay.get("title"));
            o.add("duration", replay.get("duration"));
            return o;
        }
        JsonObject lesson = BackendServer.select("classLives", "channelNumber",
                replay.get("channelNumber").getAsString()).get(0).getAsJsonObject();
        o.add("title", lesson.get("title"));
        o.addProperty("duration", Duration.between(time(lesson.get("startTime").getAsString()),
                time(lesson.get("endTime").getAsString())).getSeconds());
        return o;
    }

    private static LocalDateTime time(String text) {
        return LocalDateTime.parse(text, text.length() > 16 ? SECONDS : MINUTES);
    }

    /** 待开始 before the start, 直播中 until the end, 已结束 after it (a lesson without an end is live once started). */
    private static String state(JsonObject lesson) {
        LocalDateTime now = LocalDateTime.now();
        if (time(lesson.get("startTime").getAsString()).isAfter(now)) {
            return "待开始";
        }
        return lesson.has("endTime") && time(lesson.get("endTime").getAsString()).isBefore(now) ? "已结束" : "直播中";
    }

    /**
     * The live lessons of an exam (of one course when courseid is given), at most pagesize of
     * them, each with its state, and the course's cover and teacher.
     */
    private static JsonObject liveList(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseid", "");
        int max = Integer.MAX_VALUE;
        try {
            max = Integer.parseInt(p.getOrDefault("pagesize", ""));
        } catch (NumberFormatException ignored) {
        }
        JsonArray lessons = new JsonArray();
        for (JsonElement e : BackendServer.select("classLives", "categoryId", p.getOrDefault("categoryid", ""))) {
            JsonObject lesson = e.getAsJsonObject();
            if (lessons.size() < max && (courseId.isEmpty() || lesson.get("courseId").getAsString().equals(courseId))) {
                lesson.addProperty("state", state(lesson));
                lessons.add(lesson);
            }
        }
        JsonObject o = BackendServer.ok();
        JsonObject teacher = new JsonObject();
        for (JsonElement e : BackendServer.select("liveCourses", "courseId", courseId)) {
            o.add("cover", e.getAsJsonObject().get("cover"));
            teacher = e.getAsJsonObject().getAsJsonObject("teacher");
        }
        o.add("teacher", teacher);
        o.addProperty("pageCount", 1);
        o.add("vip_list", lessons);
        return o;
    }

    private static JsonObject publicLive(String liveId) {
        for (JsonElement e : BackendServer.store.getAsJsonArray("lives")) {
            if (e.getAsJsonObject().get("id").getAsString().equals(liveId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The public live classes of an exam (categoryId), as the public class tab lists them. */
    private static JsonObject publicClasses(Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        o.add("list", BackendServer.publicLives(p.getOrDefault("categoryId", "")));
        return o;
    }

    /** A public live class: times, booking of the user, and its presentation (teacher and outline). */
    private static JsonObject publicClass(Map<String, String> p) {
        JsonObject live = publicLive(p.getOrDefault("liveId", ""));
        if (live == null) {
            return BackendServer.error(40002, "没有该直播");
        }
        JsonArray subscribers = live.getAsJsonArray("subscribers");
        StringBuilder details = new StringBuilder("<h3>主讲老师：").append(live.get("teacherName").getAsString()).append("</h3>");
        for (JsonElement e : BackendServer.select("liveOutlines", "liveId", live.get("id").getAsString())) {
            details.append("<ol>");
            for (JsonElement item : e.getAsJsonObject().getAsJsonArray("outline")) {
                details.append("<li>").append(item.getAsString()).append("</li>");
            }
            details.append("</ol>");
        }
        JsonObject data = new JsonObject();
        data.add("id", live.get("id"));
        data.add("title", live.get("title"));
        data.add("cover", live.get("cover"));
        data.add("starttime", live.get("startTime"));
        data.add("endtime", live.get("endTime"));
        data.addProperty("subscribeNumber", String.valueOf(subscribers.size()));
        data.addProperty("isSubscribe", subscribers.contains(new JsonPrimitive(p.getOrDefault("uid", ""))) ? "1" : "0");
        data.addProperty("details", details.toString());
        for (String key : new String[]{"channelnumber", "livetype", "courseid"}) {
            if (live.has(key)) {
                data.add(key, live.get(key));
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("data", data);
        return o;
    }

    /** Books the public live class for the signed-in user. */
    private static JsonObject subscribe(JsonObject user, Map<String, String> p) {
        JsonObject live = publicLive(p.getOrDefault("liveId", ""));
        if (live == null) {
            return BackendServer.error(40002, "没有该直播");
        }
        JsonPrimitive uid = new JsonPrimitive(user.get("uid").getAsString());
        if (!live.getAsJsonArray("subscribers").contains(uid)) {
            live.getAsJsonArray("subscribers").add(uid);
        }
        return BackendServer.ok();
    }

    /** The play parameters of a lesson's room: "vod" (its recording) once it ended, else its live stream. */
    private static JsonObject roomParameters(JsonObject user, Map<String, String> p) {
        String channel = p.getOrDefault("channelnumber", "");
        JsonArray found = BackendServer.select("classLives", "channelNumber", channel);
        if (found.size() == 0) {
            return BackendServer.error(40002, "没有该直播");
        }
        JsonObject lesson = found.get(0).getAsJsonObject();
        if (!BackendServer.owns(user, "courseId", lesson.get("courseId").getAsString())) {
            return BackendServer.error(40036, "您尚未购买该课程");
        }
        String state = state(lesson);
        boolean vod = state.equals("已结束");
        JsonObject o = BackendServer.ok();
        o.addProperty("state", vod ? "vod" : state.equals("直播中") ? "live" : "wait");
        o.add("title", lesson.get("title"));
        o.add("livetype", lesson.get("type"));
        o.add("talkroomid", lesson.get("talkroomid"));
        o.add("livesource", lesson.get("livesource"));
        o.add("liveStartTime", lesson.get("startTime"));
        o.add("liveEndTime", lesson.get("endTime"));
        for (JsonElement e : BackendServer.select("liveCourses", "courseId", lesson.get("courseId").getAsString())) {
            o.add("cover", e.getAsJsonObject().get("cover"));
        }
        String media = "http://" + VideoRoutes.MEDIA_HOST;
        o.addProperty("videocode", vod ? media + "/video/" + channel + ".wav" : "rtmp://live.server.example/" + channel);
        if (vod) {
            o.addProperty("kejian", media + "/kejian/" + channel + ".txt");
            o.addProperty("kejianId", channel);
        }
        return o;
    }

    /** The user's nickname and icon for the chat. */
    private static JsonObject nickname(Map<String, String> p) {
        JsonObject user = BackendServer.user(p.getOrDefault("uid", ""));
        if (user == null) {
            return BackendServer.error(40002, "没有该用户");
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("nickName", user.has("nickName") ? user.get("nickName").getAsString() : "");
        o.addProperty("icon", user.has("icon") ? user.get("icon").getAsString() : "");
        return o;
    }

    /** Entering the room, studying, online and study time: kept; the class page counts the live seconds. */
    private static JsonObject report(JsonObject user, Map<String, String> p, String kind) {
        return BackendServer.keepStudy(user, p, kind, "time");
    }

    /** Keeps an evaluation: five scores of 1 to 10 and an advice of at most 200 characters. */
    private static JsonObject evaluate(JsonObject user, Map<String, String> p) {
        String[] scores = p.getOrDefault("evaluation", "").split(",");
        if (scores.length != 5) {
            return BackendServer.error(40002, "评分不完整");
        }
        for (String score : scores) {
            try {
                int s = Integer.parseInt(score);
                if (s < 1 || s > 10) {
                    return BackendServer.error(40002, "评分不正确");
                }
            } catch (NumberFormatException e) {
                return BackendServer.error(40002, "评分不正确");
            }
        }
        String advise = p.getOrDefault("advise", "");
        if (advise.length() > 200) {
            return BackendServer.error(40002, "建议过长");
        }
        JsonObject kept = new JsonObject();
        kept.addProperty("uid", user.get("uid").getAsString());
        for (String key : new String[]{"courseid", "module", "Type", "vid", "evaluation", "advise"}) {
            kept.addProperty(key, p.getOrDefault(key, ""));
        }
        BackendServer.store.getAsJsonArray("liveEvaluations").add(kept);
        return BackendServer.ok();
    }
}
