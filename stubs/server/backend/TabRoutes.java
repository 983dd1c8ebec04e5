package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Stand-in answers for the main tabs: class, my class, my, find, question bank and course selection (issue 6). */
final class TabRoutes {

    private TabRoutes() {
    }

    static void register() {
        BackendServer.route("/exam/findExamByCategory", TabRoutes::examByCategory);
        BackendServer.route("/index/getBKWIndexData", TabRoutes::bkwIndexData);
        BackendServer.route("/notice/getUnreadNum", TabRoutes::unreadNotices);
    }

    /** The exams grouped by industry (industryList[].examList[]), as the course selection reads them. */
    private static JsonObject examByCategory(Map<String, String> p) {
        JsonArray industries = new JsonArray();
        for (JsonElement e : BackendServer.store.getAsJsonArray("industries")) {
            JsonObject industry = e.getAsJsonObject();
            JsonArray exams = new JsonArray();
            for (JsonElement id : industry.getAsJsonArray("examIds")) {
                JsonObject exam = BackendServer.exam(id.getAsInt());
                if (exam != null) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", exam.get("categoryId").getAsString());
                    item.addProperty("title", exam.get("examTitle").getAsString());
                    item.addProperty("industryId", industry.get("id").getAsString());
                    exams.add(item);
                }
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", industry.get("id").getAsString());
            o.addProperty("title", industry.get("title").getAsString());
            o.add("examList", exams);
            industries.add(o);
        }
        JsonObject o = BackendServer.ok();
        o.add("industryList", industries);
        return o;
    }

    /** The question-bank home (template 4): the user's practice figures for the course and the exam's top banners. */
    private static JsonObject bkwIndexData(Map<String, String> p) {
        if (BackendServer.sessionUser(p) == null) {
            return BackendServer.error(40051, "会话已过期");
        }
        JsonObject o = BackendServer.ok();
        for (JsonElement e : BackendServer.select("bkwStats", "courseId", p.getOrDefault("courseId", ""))) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("uid") && !field.getKey().equals("courseId")) {
                    o.add(field.getKey(), field.getValue());
                }
            }
        }
        JsonArray banners = new JsonArray();
        for (JsonElement e : BackendServer.select("ads", "categoryid", p.getOrDefault("categoryId", ""))) {
            JsonObject ad = e.getAsJsonObject();
            if (ad.get("type").getAsString().equals("topBanner")) {
                JsonObject b = new JsonObject();
                b.add("id", ad.get("id"));
                b.add("title", ad.get("title"));
                b.addProperty("position", "topBanner");
                b.add("imgUrl", ad.get("img"));
                banners.add(b);
            }
        }
        o.addProperty("topAdType", "0");
        o.addProperty("middleAdType", "0");
        o.add("adList", banners);
        return o;
    }

    /** The number of the user's unread notices of the exam (masterId), as the "my" tabs read it (unRead). */
    private static JsonObject unreadNotices(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(40051, "会话已过期");
        }
        int unread = 0;
        for (JsonElement e : BackendServer.select("notices", "uid", user.get("uid").getAsString())) {
            JsonObject n = e.getAsJsonObject();
            if (n.get("masterId").getAsString().equals(p.getOrDefault("masterId", "")) && n.get("read").getAsString().equals("0")) {
                unread++;
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("unRead", unread);
        return o;
    }
}
