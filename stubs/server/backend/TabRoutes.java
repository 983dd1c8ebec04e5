package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.Map;

/** Stand-in answers for the main tabs: class, my class, my, find, question bank and course selection. */
final class TabRoutes {

    private TabRoutes() {
    }

    static void register() {
        BackendServer.route("/exam/findExamByCategory", TabRoutes::examByCategory);
        BackendServer.route("/index/getBKWIndexData", signedIn(TabRoutes::bkwIndexData));
        BackendServer.route("/notice/getUnreadNum", signedIn(TabRoutes::unreadNotices));
        BackendServer.route("/myStudyCenter/checkUserPower", signedIn(TabRoutes::userPower));
        BackendServer.route("/myStudyCenter/fasterRelearn", signedIn(TabRoutes::fasterRelearn));
        BackendServer.route("/class/getClassPageData", signedIn(TabRoutes::classPage));
        BackendServer.route("/index/getBKWQuestionBankData", signedIn(TabRoutes::bkwQuestionBank));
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
    private static JsonObject bkwIndexData(JsonObject user, Map<String, String> p) {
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
    private static JsonObject unreadNotices(JsonObject user, Map<String, String> p) {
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

    /** The user's entry of a list (by uid and courseId), or null. */
    private static JsonObject ofUserCourse(String list, JsonObject user, String courseId) {
        for (JsonElement e : BackendServer.select(list, "uid", user.get("uid").getAsString())) {
            if (e.getAsJsonObject().get("courseId").getAsString().equals(courseId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /**
     * The state of the user's right to the course (state: 0 not bought, 2 studying, 4 expired...); an expired
     * course's order names the way back (CXMark: 1 the restudy form, another mark the fast relearn).
     */
    private static JsonObject userPower(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseid", "");
        String state = BackendServer.right(user, "courseId", courseId);
        JsonObject o = BackendServer.ok();
        o.addProperty("state", state);
        if (state.equals("4")) {
            for (JsonObject order : BackendServer.paidOrders(user, "courseId", courseId)) {
                if (order.has("CXMark")) {
                    o.add("CXMark", order.get("CXMark"));
                }
            }
        }
        return o;
    }

    /** The fast relearn of an expired course (courseid): its orders that allow it run again from today for as long as they first ran. */
    private static JsonObject fasterRelearn(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseid", "");
        if (!"4".equals(BackendServer.right(user, "courseId", courseId))) {
            return BackendServer.error(40002, "该课程未过期");
        }
        boolean renewed = false;
        for (JsonObject order : BackendServer.paidOrders(user, "courseId", courseId)) {
            String mark = order.has("CXMark") ? order.get("CXMark").getAsString() : "";
            if (!mark.isEmpty() && !mark.equals("1")) {
                LocalDate paid = LocalDate.parse(order.get("finishtime").getAsString().substring(0, 10));
                long days = ChronoUnit.DAYS.between(paid, LocalDate.parse(order.get("validTime").getAsString()));
                order.addProperty("validTime", LocalDate.now().plusDays(days).toString());
                renewed = true;
            }
        }
        if (!renewed) {
            return BackendServer.error(40003, "请提交重学申请");
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("errmsg", "重学成功，课程已可继续学习");
        return o;
    }

    /** The my-class page of a course: the days to the exam's date and the user's study figures (CourseData). */
    private static JsonObject classPage(JsonObject user, Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        JsonObject page = ofUserCourse("classPages", user, p.getOrDefault("courseId", ""));
        o.addProperty("isBuy", BackendServer.owns(user, "courseId", p.getOrDefault("courseId", "")) ? "1" : "0");
        o.addProperty("accuracy", "0");
        o.addProperty("shuatiCount", "0");
        o.addProperty("liveTimeLength", "0");
        o.addProperty("vodTimeLength", "0");
        if (page != null) {
            for (Map.Entry<String, JsonElement> field : page.entrySet()) {
                if (!field.getKey().equals("uid") && !field.getKey().equals("courseId")) {
                    o.add(field.getKey(), field.getValue());
                }
            }
        }
        // the watch and live seconds kept since, on top of the page's own figures
        String courseId = p.getOrDefault("courseId", "");
        o.addProperty("vodTimeLength", String.valueOf(o.get("vodTimeLength").getAsInt() + BackendServer.studySeconds(user, courseId, "vod")));
        o.addProperty("liveTimeLength", String.valueOf(o.get("liveTimeLength").getAsInt() + BackendServer.studySeconds(user, courseId, "live")));
        JsonObject exam = null;
        try {
            exam = BackendServer.exam(Integer.parseInt(p.getOrDefault("categoryId", "")));
        } catch (NumberFormatException ignored) {
        }
        if (exam != null) {
            long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(exam.get("examDate").getAsString()));
            o.addProperty("examDay", String.valueOf(Math.max(0, days)));
        }
        return o;
    }

    /** The question-bank tab of a course: the practice figures (bkwStats) with its modules and papers (bkwBanks). */
    private static JsonObject bkwQuestionBank(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseId", "");
        JsonObject o = BackendServer.ok();
        o.addProperty("courseId", courseId);
        for (JsonElement e : BackendServer.select("bkwStats", "courseId", courseId)) {
            o.add("accuracy", e.getAsJsonObject().get("accuracy"));
            o.add("totalNum", e.getAsJsonObject().get("totalNum"));
        }
        for (JsonElement e : BackendServer.select("bkwBanks", "courseId", courseId)) {
            for (Map.Entry<String, JsonElement> field : e.getAsJsonObject().entrySet()) {
                if (!field.getKey().equals("courseId")) {
                    o.add(field.getKey(), field.getValue());
                }
            }
        }
        return o;
    }
}
