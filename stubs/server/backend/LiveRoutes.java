package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.Duration;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/**
 * Stand-in answers for live classes (issue 11): a course's live lessons with their state from the
 * clock (the class tab's list too), a public live class's details and booking, a room's play
 * parameters, the chat nickname, the room's reports, and the evaluation of a class, which is kept.
 * A lesson's replay and handout are files of the media host that VideoRoutes serves.
 * A replay recorded on Baijiayun ("bjyVideos") is also a lesson of a course module whose player is
 * Baijiayun's: its video code carries the Baijiayun video id and play token, with which the player
 * asks www.baijiayun.com for the video, and the download gets the video's file.
 */
final class LiveRoutes {

    private static final DateTimeFormatter SECONDS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter MINUTES = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private LiveRoutes() {
    }

    static void register() {
        BackendServer.route("/live/getlivelist", LiveRoutes::liveList);
        BackendServer.route("/zypublicclass/getlivedclass", LiveRoutes::publicClass);
        BackendServer.route("/zypublicclass/subscribeliveclass", LiveRoutes::subscribe);
        BackendServer.route("/live/getvideocodebychannelnumber_v2", LiveRoutes::roomParameters);
        BackendServer.route("/live/getnickname_v2", LiveRoutes::nickname);
        BackendServer.route("/live/addLiveRecord", LiveRoutes::report);
        BackendServer.route("/live/addStudyRecord", LiveRoutes::report);
        BackendServer.route("/live/addOnlineRecord", LiveRoutes::report);
        BackendServer.route("/study/addStudyTime", LiveRoutes::report);
        BackendServer.route("/video/evaluateAuditionClass", LiveRoutes::evaluate);
        BackendServer.route("www.baijiayun.com/vod/video/playinfo", LiveRoutes::baijiayunVideo);
        BackendServer.route("www.baijiayun.com/vod/video/download", LiveRoutes::baijiayunVideo);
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
     * Baijiayun's answer for a video id and its play token: the video's title and length (seconds,
     * that of the live lesson it recorded). The player asks it before playing; the download saves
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
        JsonObject lesson = BackendServer.select("classLives", "channelNumber",
                replay.get("channelNumber").getAsString()).get(0).getAsJsonObject();
        JsonObject o = BackendServer.ok();
        o.add("vid", replay.get("videoId"));
        o.add("title", lesson.get("title"));
        o.addProperty("duration", Duration.between(time(lesson.get("startTime").getAsString()),
                time(lesson.get("endTime").getAsString())).getSeconds());
        return o;
    }

    private static JsonObject expired() {
        return BackendServer.error(40051, "会话已过期");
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
    private static JsonObject liveList(Map<String, String> p) {
        if (BackendServer.sessionUser(p) == null) {
            return expired();
        }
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
    private static JsonObject subscribe(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return expired();
        }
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
    private static JsonObject roomParameters(Map<String, String> p) {
        if (BackendServer.sessionUser(p) == null) {
            return expired();
        }
        String channel = p.getOrDefault("channelnumber", "");
        JsonArray found = BackendServer.select("classLives", "channelNumber", channel);
        if (found.size() == 0) {
            return BackendServer.error(40002, "没有该直播");
        }
        JsonObject lesson = found.get(0).getAsJsonObject();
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

    /** Entering the room, studying, online and study time: known sessions are answered ok. */
    private static JsonObject report(Map<String, String> p) {
        return BackendServer.sessionUser(p) == null ? expired() : BackendServer.ok();
    }

    /** Keeps an evaluation: five scores of 1 to 10 and an advice of at most 200 characters. */
    private static JsonObject evaluate(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return expired();
        }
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
