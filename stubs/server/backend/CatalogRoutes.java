package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** Stand-in answers for choosing exams, subjects and provinces, and browsing courses (issue 7). */
final class CatalogRoutes {

    private CatalogRoutes() {
    }

    static void register() {
        BackendServer.route("/exam/addUserInterestCourse", CatalogRoutes::addInterestCourse);
        BackendServer.route("/fanli/getCommodityList", CatalogRoutes::commodityList);
        BackendServer.route("/myStudyCenter/findMyCourseDetail", CatalogRoutes::myCourseDetail);
        BackendServer.route("/myStudyCenter/findMyCourseLists", CatalogRoutes::myCourseLists);
        BackendServer.route("/video/getKnowPointVideoModuleList", CatalogRoutes::chapterModules);
        BackendServer.route("/video/getvideolist", CatalogRoutes::videoList);
        BackendServer.route("/video/getModuleVideoSource", CatalogRoutes::moduleVideoSource);
    }

    private static JsonObject expired() {
        return BackendServer.error(40051, "会话已过期");
    }

    /** Keeps the exam and the courses that the user chose; the home page then reads that exam. */
    private static JsonObject addInterestCourse(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return expired();
        }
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

    /** A seed good as the goods lists (CourseGood) read it. */
    private static JsonObject good(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "title", "cover", "price"}) {
            o.add(key, g.get(key));
        }
        o.add("costprice", g.get("costPrice"));
        return o;
    }

    /**
     * One page of goods: of an exam (categoryId) as a flat list, or of an industry (bigClass, no
     * categoryId) as one entry per exam holding its goods in "jArray".
     */
    private static JsonObject commodityList(Map<String, String> p) {
        int pageSize = parse(p.get("pageSize"), 8);
        int pageIndex = Math.max(1, parse(p.get("pageIndex"), 1));
        JsonArray page = new JsonArray();
        int count = 0;
        if (p.containsKey("categoryId")) {
            JsonArray goods = BackendServer.select("goods", "categoryId", p.get("categoryId"));
            count = goods.size();
            for (int i = (pageIndex - 1) * pageSize; i < Math.min(count, pageIndex * pageSize); i++) {
                page.add(good(goods.get(i).getAsJsonObject()));
            }
        } else {
            for (JsonElement e : BackendServer.store.getAsJsonArray("industries")) {
                JsonObject industry = e.getAsJsonObject();
                if (!industry.get("id").getAsString().equals(p.getOrDefault("bigClass", ""))) {
                    continue;
                }
                for (JsonElement id : industry.getAsJsonArray("examIds")) {
                    JsonArray jArray = new JsonArray();
                    for (JsonElement g : BackendServer.select("goods", "categoryId", id.getAsString())) {
                        jArray.add(good(g.getAsJsonObject()));
                    }
                    if (jArray.size() > 0) {
                        JsonObject entry = new JsonObject();
                        entry.addProperty("categoryId", id.getAsString());
                        entry.add("jArray", jArray);
                        page.add(entry);
                        count += jArray.size();
                    }
                }
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("count", count);
        o.add("commodityList", page);
        return o;
    }

    private static int parse(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException | NullPointerException e) {
            return fallback;
        }
    }

    /** What a bought course includes (chapter classes, videos, ...), each with its end time. */
    private static JsonObject myCourseDetail(Map<String, String> p) {
        if (BackendServer.sessionUser(p) == null) {
            return expired();
        }
        JsonObject o = BackendServer.ok();
        o.add("courseList", BackendServer.select("courseItems", "courseId", p.getOrDefault("courseId", "")));
        return o;
    }

    /** The bought VIP courses in one state (1 in use, 2 expired, 3 frozen), 15 to a page. */
    private static JsonObject myCourseLists(Map<String, String> p) {
        if (BackendServer.sessionUser(p) == null) {
            return expired();
        }
        JsonArray all = BackendServer.select("vipCourses", "state", p.getOrDefault("state", "1"));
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

    /** The chapter-class modules (terms) of a course. */
    private static JsonObject chapterModules(Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        o.add("list", BackendServer.select("chapterModules", "courseId", p.getOrDefault("courseid", "")));
        return o;
    }

    /** The chapters, sections and lessons of one module of a course. */
    private static JsonObject videoList(Map<String, String> p) {
        if (BackendServer.sessionUser(p) == null) {
            return expired();
        }
        for (JsonElement e : BackendServer.select("chapters", "courseId", p.getOrDefault("courseid", ""))) {
            JsonObject chapters = e.getAsJsonObject();
            if (chapters.get("module").getAsString().equals(p.getOrDefault("type", ""))) {
                JsonObject o = BackendServer.ok();
                for (Map.Entry<String, JsonElement> entry : chapters.entrySet()) {
                    o.add(entry.getKey(), entry.getValue());
                }
                return o;
            }
        }
        return BackendServer.error(40002, "没有该模块");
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
