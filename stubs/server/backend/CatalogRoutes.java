/*
 * Registers six course-catalogue paths with BackendServer, four of them wrapped by signedIn so
 * that their handlers get the session user's JSON object along with the request parameters. Each
 * handler reads the shared store through BackendServer.select and owns and answers with
 * BackendServer.ok() filled in, or with error 40002. The chosen exam is written onto the user
 * object itself, so later requests see it. The course list gives each order a state by comparing
 * its validTime with today's date, then filters and pages the result. The video list copies a
 * stored chapter tree, resets its isbuy flags through mark and adds the user's watched seconds.
 */
package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Map;

/** Stand-in answers for choosing exams, subjects and provinces, and browsing courses. */
final class CatalogRoutes {

    private CatalogRoutes() {
    }

    static void register() {
        BackendServer.route("/exam/addUserInterestCourse", signedIn(CatalogRoutes::addInterestCourse));
        BackendServer.route("/myStudyCenter/findMyCourseDetail", signedIn(CatalogRoutes::myCourseDetail));
        BackendServer.route("/myStudyCenter/findMyCourseLists", signedIn(CatalogRoutes::myCourseLists));
        BackendServer.route("/video/getKnowPointVideoModuleList", CatalogRoutes::chapterModules);
        BackendServer.route("/video/getvideolist", signedIn(CatalogRoutes::videoList));
        BackendServer.route("/video/getModuleVideoSource", CatalogRoutes::moduleVideoSource);
    }

    /** Keeps the exam and the courses that the user chose; the home page then reads that exam. */
    private static JsonObject addInterestCourse(JsonObject user, Map<String, String> p) {
        int categoryId;
        try {
            categoryId = Integer.parseInt(p.getOrDefault("categoryId", ""));
        } catch (NumberFormatException e) {
            return BackendServer.error(40002, "没有该考试");
        }
        if (BackendServer.exam(categoryId) == null) {
            return BackendServer.error(40002, "没有该考试");
        }
        user.addProperty("interestCategoryId", categoryId);
        user.addProperty("interestCourseIds", p.getOrDefault("courseIdList", ""));
        return BackendServer.ok();
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    /** What a course that the user owns includes (chapter classes, videos, ...), each with its end time. */
    private static JsonObject myCourseDetail(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseId", "");
        JsonObject o = BackendServer.ok();
        o.add("courseList", BackendServer.owns(user, "courseId", courseId)
                ? BackendServer.select("courseItems", "courseId", courseId) : new JsonArray());
        return o;
    }

    /** The goods of the user's paid orders in one state (1 in use, 2 expired, 3 frozen: none), 15 to a page. */
    private static JsonObject myCourseLists(JsonObject user, Map<String, String> p) {
        String today = LocalDate.now().toString();
        JsonArray all = new JsonArray();
        for (JsonElement e : BackendServer.select("orders", "uid", user.get("uid").getAsString())) {
            JsonObject order = e.getAsJsonObject();
            String valid = order.get("validTime").getAsString();
            String state = valid.isEmpty() || valid.compareTo(today) >= 0 ? "1" : "2";
            for (JsonElement g : BackendServer.select("goods", "id", order.get("commodityId").getAsString())) {
                if ("1".equals(order.get("state").getAsString()) && state.equals(p.getOrDefault("state", "1"))) {
                    JsonObject course = new JsonObject();
                    course.add("id", g.getAsJsonObject().get("id"));
                    course.add("title", g.getAsJsonObject().get("title"));
                    course.add("cover", g.getAsJsonObject().get("cover"));
                    course.addProperty("validTime", valid);
                    all.add(course);
                }
            }
        }
        int pageSize = parse(p.get("pagesize"), 15);
        int pageIndex = Math.max(1, parse(p.get("pageindex"), 1));
        JsonArray page = new JsonArray();
        for (int i = (pageIndex - 1) * pageSize; i < Math.min(all.size(), pageIndex * pageSize); i++) {
            page.add(all.get(i));
        }
        JsonObject o = BackendServer.ok();
        o.add("myCourseList", page);
        return o;
    }

    /**
     * The chapter-class modules (terms) of a course, for the class tab (ClassFragment, seed list
     * "classModules") and the chapter screen (ChapterLessonActivity, "chapterModules"); neither
     * sends a session.
     */
    private static JsonObject chapterModules(Map<String, String> p) {
        String courseId = p.getOrDefault("courseid", "");
        JsonArray list = BackendServer.select("classModules", "courseId", courseId);
        list.addAll(BackendServer.select("chapterModules", "courseId", courseId));
        JsonObject o = BackendServer.ok();
        o.add("list", list);
        return o;
    }

    /**
     * The chapters, sections and lessons of one module of a course, each lesson bought where the
     * user owns the course; the watched seconds are the module's own figure and those of the
     * user's kept watch reports of the module (addWatchTime: its course and module, "type");
     * isshare is 1 where the user unlocked the module by sharing.
     */
    private static JsonObject videoList(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseid", "");
        String module = p.getOrDefault("type", "");
        for (JsonElement e : BackendServer.select("chapters", "courseId", courseId)) {
            JsonObject chapters = e.getAsJsonObject();
            if (chapters.get("module").getAsString().equals(module)) {
                JsonObject o = BackendServer.ok();
                for (Map.Entry<String, JsonElement> entry : chapters.entrySet()) {
                    o.add(entry.getKey(), entry.getValue());
                }
                mark(o.get("list"), BackendServer.owns(user, "courseId", courseId) ? "1" : "0");
                o.addProperty("totalWatchTimeLength", String.valueOf(o.get("totalWatchTimeLength").getAsInt()
                        + BackendServer.studySeconds(user, courseId, "vod", module)));
                boolean shared = VideoRoutes.shared(user, courseId, chapters.get("module").getAsString());
                if (shared || !o.has("isshare")) {
                    o.addProperty("isshare", shared ? "1" : "0");
                }
                return o;
            }
        }
        return BackendServer.error(40002, "没有该模块");
    }

    /** Sets isbuy on every lesson (an object that has it) of a lesson tree. */
    static void mark(JsonElement tree, String isbuy) {
        if (tree != null && tree.isJsonArray()) {
            for (JsonElement e : tree.getAsJsonArray()) {
                mark(e, isbuy);
            }
        } else if (tree != null && tree.isJsonObject()) {
            if (tree.getAsJsonObject().has("isbuy")) {
                tree.getAsJsonObject().addProperty("isbuy", isbuy);
            }
            for (Map.Entry<String, JsonElement> e : tree.getAsJsonObject().entrySet()) {
                mark(e.getValue(), isbuy);
            }
        }
    }

    /** Which player a module's videos use (1 the standard player, 3 Baijiayun's). */
    private static JsonObject moduleVideoSource(Map<String, String> p) {
        for (JsonElement e : BackendServer.select("chapterModules", "courseId", p.getOrDefault("courseid", ""))) {
            JsonObject module = e.getAsJsonObject();
            if (module.get("module").getAsString().equals(p.getOrDefault("module", ""))) {
                JsonObject o = BackendServer.ok();
                o.add("videosource", module.get("videosource"));
                return o;
            }
        }
        return BackendServer.error(40002, "没有该模块");
    }
}
