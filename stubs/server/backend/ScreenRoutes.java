package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in answers for the coupon, service and daily-practice screens: the user's own
 * coupons, valid or expired by today's date ("userCoupons"); the goods that sell a course module
 * ("memberServices", priced from "goods"); and the day's practice paper of a course, made once a day
 * from the course's questions and kept with the other papers, so answering and handing it in work
 * as for any paper; and the modules of an exam that a module tab (网课) shows.
 */
final class ScreenRoutes {

    private static final int DAY_PAPER_SIZE = 3;

    private ScreenRoutes() {
    }

    static void register() {
        BackendServer.route("/coupon/getBKWCouponList", signedIn(ScreenRoutes::coupons));
        BackendServer.route("/commodity/getMembersByModule", ScreenRoutes::membersByModule);
        BackendServer.route("/dayExam/getDayExamPaper", signedIn(ScreenRoutes::dayExamPaper));
        BackendServer.route("/index/getTabModuleList", signedIn(ScreenRoutes::tabModules));
    }

    private static String text(JsonObject o, String key) {
        return o != null && o.has(key) ? o.get(key).getAsString() : "";
    }

    private static JsonObject first(String list, String key, String value) {
        JsonArray found = BackendServer.select(list, key, value);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** One page of the user's coupons: expired (isexpired 1) or still valid, by their last day. */
    private static JsonObject coupons(JsonObject user, Map<String, String> p) {
        boolean expired = "1".equals(p.get("isexpired"));
        String today = LocalDate.now().toString();
        JsonArray all = new JsonArray();
        for (JsonElement e : BackendServer.select("userCoupons", "uid", text(user, "uid"))) {
            JsonObject c = e.getAsJsonObject();
            if (text(c, "validtime").compareTo(today) < 0 == expired) {
                c.remove("uid");
                all.add(c);
            }
        }
        int size = Math.max(1, number(p.get("pageSize"), 10));
        int from = (Math.max(1, number(p.get("pageIndex"), 1)) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("count", all.size());
        o.add("list", page);
        return o;
    }

    private static int number(String value, int otherwise) {
        try {
            return value == null ? otherwise : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** The home modules of the exam category, as the module tabs list them. */
    private static JsonObject tabModules(JsonObject user, Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        o.add("moduleList", BackendServer.select("homeModules", "categoryId", p.getOrDefault("categoryId", "")));
        return o;
    }

    /** The goods that sell a module of a course, with their prices, and the course's name. */
    private static JsonObject membersByModule(Map<String, String> p) {
        String module = p.getOrDefault("module", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : BackendServer.select("memberServices", "courseId", p.getOrDefault("courseid", ""))) {
            JsonObject service = e.getAsJsonObject();
            JsonObject goods = first("goods", "id", text(service, "goodsId"));
            if (goods == null || !module.isEmpty() && !text(service, "module").equals(module)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("memberSystemid", text(goods, "id"));
            item.addProperty("title", text(goods, "title"));
            item.addProperty("price", text(goods, "price"));
            item.addProperty("costPrice", text(goods, "costPrice"));
            for (String key : new String[]{"commissionProportion", "isShowFree", "isJoinExtension", "uDesk"}) {
                item.addProperty(key, text(service, key));
            }
            item.addProperty("zfActivityId", "");
            list.add(item);
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("courseName", QuestionRoutes.courseTitle(p.getOrDefault("courseid", "")));
        o.add("list", list);
        return o;
    }

    /**
     * The user's practice paper of the day for a course (learn type 133): made on the first ask of
     * the day from the course's questions, a few of them, starting at a place that moves each day.
     */
    private static JsonObject dayExamPaper(JsonObject user, Map<String, String> p) {
        String uid = text(user, "uid");
        String courseId = p.getOrDefault("courseid", "");
        String today = LocalDate.now().toString();
        JsonArray papers = BackendServer.store.getAsJsonArray("papers");
        JsonObject paper = null;
        for (JsonElement e : papers) {
            JsonObject o = e.getAsJsonObject();
            if (text(o, "uid").equals(uid) && text(o, "courseid").equals(courseId)
                    && text(o, "learntype").equals("133") && text(o, "createtime").startsWith(today)) {
                paper = o;
            }
        }
        if (paper == null) {
            JsonArray questions = BackendServer.select("questions", "courseId", courseId);
            if (questions.size() == 0) {
                return BackendServer.error(1, "今日暂无练习");
            }
            List<String> qids = new ArrayList<>();
            int start = LocalDate.now().getDayOfYear();
            for (int i = 0; i < Math.min(DAY_PAPER_SIZE, questions.size()); i++) {
                qids.add(text(questions.get((start + i) % questions.size()).getAsJsonObject(), "qid"));
            }
            paper = QuestionRoutes.newPaper(uid, courseId, "", "133", qids);
        }
        JsonObject o = QuestionRoutes.paperAnswer(paper, false);
        o.addProperty("unitname", "每日一练");
        return o;
    }
}
