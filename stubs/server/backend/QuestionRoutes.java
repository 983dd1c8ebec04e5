package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in answers for the question bank (issue 9): papers of a chapter or of the user's wrong,
 * collected and noted questions, question details, saved answers, hand-in, report, collects and
 * notes. Papers, answers, collects and notes are kept in the store ("papers", "collects", "notes").
 */
final class QuestionRoutes {

    private static final String SEPARATOR = "|b#k*w|";

    private QuestionRoutes() {
    }

    static void register() {
        BackendServer.route("/study/loadpaper", QuestionRoutes::loadPaper);
        BackendServer.route("/question/loadQuestion", QuestionRoutes::loadQuestion);
        BackendServer.route("/study/saveanswerinfo", QuestionRoutes::saveAnswer);
        BackendServer.route("/study/handinpaper", QuestionRoutes::handInPaper);
        BackendServer.route("/study/getPaperReport", QuestionRoutes::paperReport);
        BackendServer.route("/study/collectQuestion", QuestionRoutes::collect);
        BackendServer.route("/study/getMyQuestionUnits", QuestionRoutes::myQuestionUnits);
        BackendServer.route("/study/savenote", QuestionRoutes::saveNote);
        BackendServer.route("/study/findNotesLists", QuestionRoutes::notesList);
    }

    private static JsonArray list(String key) {
        if (!BackendServer.store.has(key)) {
            BackendServer.store.add(key, new JsonArray());
        }
        return BackendServer.store.getAsJsonArray(key);
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static JsonObject question(String qid) {
        JsonArray found = BackendServer.select("questions", "qid", qid);
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    private static JsonObject paper(String paperid, String uid) {
        for (JsonElement e : list("papers")) {
            JsonObject paper = e.getAsJsonObject();
            if (str(paper, "paperid").equals(paperid) && str(paper, "uid").equals(uid)) {
                return paper;
            }
        }
        return null;
    }

    private static String unitTitle(String unitid) {
        JsonArray units = BackendServer.select("units", "unitid", unitid);
        return units.size() > 0 ? str(units.get(0).getAsJsonObject(), "title") : "";
    }

    private static String courseTitle(String courseId) {
        for (JsonElement exam : BackendServer.store.getAsJsonArray("exams")) {
            for (JsonElement course : exam.getAsJsonObject().getAsJsonArray("courseList")) {
                if (str(course.getAsJsonObject(), "id").equals(courseId)) {
                    return str(course.getAsJsonObject(), "title");
                }
            }
        }
        return "";
    }

    /** "1" right, "2" wrong, "3" subjective (not scored), "0" unanswered: judged on the stored answer. */
    private static String judge(JsonObject question, String userAnswer) {
        if (userAnswer == null || userAnswer.isEmpty()) {
            return "0";
        }
        if (question.get("enginemode").getAsInt() == 4) {
            return "3";
        }
        return ids(userAnswer).equals(ids(str(question, "answer"))) ? "1" : "2";
    }

    private static Set<String> ids(String value) {
        Set<String> set = new HashSet<>();
        for (String id : value.replace("%2c", ",").split(",")) {
            if (!id.trim().isEmpty()) {
                set.add(id.trim());
            }
        }
        return set;
    }

    /** The latest judged answer of each question the user answered, in answer order. */
    private static Map<String, String> latestResults(String uid) {
        Map<String, String> results = new LinkedHashMap<>();
        for (JsonElement e : list("papers")) {
            JsonObject paper = e.getAsJsonObject();
            if (!str(paper, "uid").equals(uid)) {
                continue;
            }
            for (Map.Entry<String, JsonElement> answer : paper.getAsJsonObject("answers").entrySet()) {
                JsonObject question = question(answer.getKey());
                if (question != null) {
                    results.remove(answer.getKey());
                    results.put(answer.getKey(), judge(question, answer.getValue().getAsString()));
                }
            }
        }
        return results;
    }

    private static boolean collected(String uid, String qid) {
        for (JsonElement e : list("collects")) {
            if (str(e.getAsJsonObject(), "uid").equals(uid) && str(e.getAsJsonObject(), "qid").equals(qid)) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject note(String uid, String qid) {
        for (JsonElement e : list("notes")) {
            if (str(e.getAsJsonObject(), "uid").equals(uid) && str(e.getAsJsonObject(), "qid").equals(qid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The questions a new paper of this learn type holds: a chapter's, or the user's wrong (7), collected (12) or noted (13) ones. */
    private static List<String> paperQuestions(String uid, String learnType, String courseId, String unitId) {
        Map<String, String> results = latestResults(uid);
        List<String> qids = new ArrayList<>();
        for (JsonElement e : BackendServer.select("questions", "courseId", courseId)) {
            JsonObject question = e.getAsJsonObject();
            String qid = str(question, "qid");
            if (!unitId.isEmpty() && !str(question, "unitid").equals(unitId)) {
                continue;
            }
            boolean take;
            switch (learnType) {
                case "7":
                    take = "2".equals(results.get(qid));
                    break;
                case "12":
                    take = collected(uid, qid);
                    break;
                case "13":
                    take = note(uid, qid) != null;
                    break;
                default:
                    take = true;
                    break;
            }
            if (take) {
                qids.add(qid);
            }
        }
        return qids;
    }

    /** A new paper, or the stored one when paperid names it; the list carries each question's answer and the user's answer so far. */
    private static JsonObject loadPaper(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        String uid = str(user, "uid");
        JsonObject paper = paper(p.getOrDefault("paperid", ""), uid);
        if (paper == null) {
            String courseId = p.getOrDefault("courseid", "");
            String unitId = p.getOrDefault("unitid", "");
            String learnType = p.getOrDefault("learntype", "");
            if (unitId.isEmpty() && "2".equals(learnType)) {
                // a chapter practice opened without a chapter starts at the course's first chapter
                JsonArray units = BackendServer.select("units", "courseId", courseId);
                unitId = units.size() > 0 ? str(units.get(0).getAsJsonObject(), "unitid") : "";
            }
            List<String> qids = paperQuestions(uid, learnType, courseId, unitId);
            if (qids.isEmpty()) {
                return BackendServer.error(1, "暂无试题");
            }
            paper = new JsonObject();
            paper.addProperty("paperid", "P" + (list("papers").size() + 1));
            paper.addProperty("uid", uid);
            paper.addProperty("courseid", courseId);
            paper.addProperty("unitid", unitId);
            paper.addProperty("learntype", learnType);
            paper.addProperty("state", "0");
            paper.addProperty("wastetime", "0");
            paper.addProperty("lastqid", 0);
            JsonArray ids = new JsonArray();
            qids.forEach(ids::add);
            paper.add("qids", ids);
            paper.add("answers", new JsonObject());
            list("papers").add(paper);
        }
        return paperAnswer(paper, false);
    }

    private static JsonObject paperAnswer(JsonObject paper, boolean judged) {
        String uid = str(paper, "uid");
        JsonObject answers = paper.getAsJsonObject("answers");
        JsonObject o = BackendServer.ok();
        o.addProperty("paperid", str(paper, "paperid"));
        o.addProperty("state", str(paper, "state"));
        o.addProperty("unitname", unitTitle(str(paper, "unitid")));
        o.addProperty("coursename", courseTitle(str(paper, "courseid")));
        o.addProperty("wastetime", str(paper, "wastetime"));
        o.addProperty("lastqid", paper.get("lastqid").getAsInt());
        o.addProperty("kaoqi", "");
        o.addProperty("suff", "");
        JsonArray items = new JsonArray();
        int right = 0, wrong = 0;
        for (JsonElement id : paper.getAsJsonArray("qids")) {
            JsonObject question = question(id.getAsString());
            JsonObject item = new JsonObject();
            item.addProperty("qid", str(question, "qid"));
            item.addProperty("struct", 1);
            item.addProperty("enginemode", question.get("enginemode").getAsInt());
            item.addProperty("quetypename", str(question, "quetypename"));
            item.addProperty("answer", str(question, "answer"));
            String userAnswer = answers.has(id.getAsString()) ? answers.get(id.getAsString()).getAsString() : "";
            item.addProperty("useranswer", userAnswer);
            item.addProperty("collectstate", collected(uid, str(question, "qid")) ? "1" : "0");
            if (judged) {
                String result = judge(question, userAnswer);
                item.addProperty("isright", Integer.parseInt(result));
                right += "1".equals(result) ? 1 : 0;
                wrong += "2".equals(result) ? 1 : 0;
            }
            items.add(item);
        }
        o.add("list", items);
        if (judged) {
            o.addProperty("accuracy", (right + wrong == 0 ? 0 : right * 100 / (right + wrong)) + "%");
        }
        return o;
    }

    /** The question's detail: its content (title, options split on |b#k*w|, option ids on |, explanation), collect state and note. */
    private static JsonObject loadQuestion(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        JsonObject question = question(p.getOrDefault("qid", ""));
        if (question == null) {
            return BackendServer.error(1, "试题不存在");
        }
        String uid = str(user, "uid");
        JsonObject content = new JsonObject();
        content.addProperty("Title", str(question, "title"));
        content.addProperty("UnitId", str(question, "unitid"));
        content.addProperty("QGuid", str(question, "qid"));
        content.addProperty("Stem", "");
        content.addProperty("Extent", "");
        content.addProperty("ThisType", str(question, "quetypename"));
        content.addProperty("PageCode", "");
        content.addProperty("Explanation", str(question, "explanation"));
        List<String> options = new ArrayList<>();
        question.getAsJsonArray("options").forEach(e -> options.add(e.getAsString()));
        List<String> optionIds = new ArrayList<>();
        question.getAsJsonArray("optionIds").forEach(e -> optionIds.add(e.getAsString()));
        content.addProperty("Option", String.join(SEPARATOR, options));
        content.addProperty("OptionID", String.join("|", optionIds));
        content.addProperty("OptionList", "");

        JsonObject main = new JsonObject();
        main.addProperty("qid", str(question, "qid"));
        main.addProperty("struct", 1);
        main.addProperty("enginemode", question.get("enginemode").getAsInt());
        main.addProperty("quetypename", str(question, "quetypename"));
        main.addProperty("fenzhi", question.get("fenzhi").getAsDouble());
        main.addProperty("collectstate", collected(uid, str(question, "qid")) ? "1" : "0");
        JsonObject note = note(uid, str(question, "qid"));
        main.addProperty("notecontent", note == null ? "" : str(note, "content"));
        main.addProperty("statistics", statistics(str(question, "qid")));
        JsonArray points = new JsonArray();
        JsonObject point = new JsonObject();
        point.addProperty("knowpoint", str(question, "knowpoint"));
        point.addProperty("knowpointcode", str(question, "unitid"));
        points.add(point);
        main.add("zhishidian", points);
        main.addProperty("content", content.toString());
        JsonArray mainque = new JsonArray();
        mainque.add(main);
        JsonObject o = BackendServer.ok();
        o.add("mainque", mainque);
        o.add("branchque", new JsonArray());
        return o;
    }

    /** How all users answered the question so far, from the stored answers. */
    private static String statistics(String qid) {
        JsonObject question = question(qid);
        int total = 0, right = 0;
        for (JsonElement e : list("papers")) {
            JsonObject answers = e.getAsJsonObject().getAsJsonObject("answers");
            if (answers.has(qid)) {
                total++;
                right += "1".equals(judge(question, answers.get(qid).getAsString())) ? 1 : 0;
            }
        }
        return "本题共被作答" + total + "次，正确率" + (total == 0 ? 0 : right * 100 / total) + "%";
    }

    private static JsonObject saveAnswer(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        JsonObject paper = paper(p.getOrDefault("paperid", ""), str(user, "uid"));
        String qid = p.getOrDefault("qid", "");
        if (paper == null || question(qid) == null) {
            return BackendServer.error(1, "试卷不存在");
        }
        JsonObject answers = paper.getAsJsonObject("answers");
        answers.remove(qid);
        answers.addProperty(qid, p.getOrDefault("useranswer", ""));
        paper.addProperty("wastetime", p.getOrDefault("totalwastetime", str(paper, "wastetime")));
        paper.addProperty("lastqid", Integer.parseInt(p.getOrDefault("lastqid", "0")));
        return BackendServer.ok();
    }

    /** Marks the paper handed in (state 1) or left (2) and scores it from the stored answers. */
    private static JsonObject handInPaper(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        JsonObject paper = paper(p.getOrDefault("paperid", ""), str(user, "uid"));
        if (paper == null) {
            return BackendServer.error(1, "试卷不存在");
        }
        paper.addProperty("state", p.getOrDefault("state", "1"));
        paper.addProperty("wastetime", p.getOrDefault("wastetime", "0"));
        double score = 0;
        JsonObject answers = paper.getAsJsonObject("answers");
        for (JsonElement id : paper.getAsJsonArray("qids")) {
            JsonObject question = question(id.getAsString());
            String answer = answers.has(id.getAsString()) ? answers.get(id.getAsString()).getAsString() : "";
            if ("1".equals(judge(question, answer))) {
                score += question.get("fenzhi").getAsDouble();
            }
        }
        paper.addProperty("score", score);
        JsonObject o = BackendServer.ok();
        o.addProperty("score", score);
        return o;
    }

    private static JsonObject paperReport(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        JsonObject paper = paper(p.getOrDefault("paperid", ""), str(user, "uid"));
        if (paper == null) {
            return BackendServer.error(1, "试卷不存在");
        }
        JsonObject o = paperAnswer(paper, true);
        o.addProperty("score", paper.has("score") ? paper.get("score").getAsDouble() : 0);
        return o;
    }

    private static JsonObject collect(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        String uid = str(user, "uid");
        String qid = p.getOrDefault("qid", "");
        if (question(qid) == null) {
            return BackendServer.error(1, "试题不存在");
        }
        JsonArray collects = list("collects");
        for (int i = collects.size() - 1; i >= 0; i--) {
            JsonObject c = collects.get(i).getAsJsonObject();
            if (str(c, "uid").equals(uid) && str(c, "qid").equals(qid)) {
                collects.remove(i);
            }
        }
        if ("1".equals(p.get("state"))) {
            JsonObject c = new JsonObject();
            c.addProperty("uid", uid);
            c.addProperty("qid", qid);
            collects.add(c);
        }
        return BackendServer.ok();
    }

    /** The chapters of the asked courses holding the user's wrong (type 7) or collected (12) questions, with their count. */
    private static JsonObject myQuestionUnits(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        String uid = str(user, "uid");
        String type = p.getOrDefault("type", "7");
        JsonArray out = new JsonArray();
        for (String courseId : p.getOrDefault("courseids", "").split(",")) {
            for (JsonElement u : BackendServer.select("units", "courseId", courseId.trim())) {
                String unitId = str(u.getAsJsonObject(), "unitid");
                int num = paperQuestions(uid, type, courseId.trim(), unitId).size();
                if (num > 0) {
                    JsonObject unit = new JsonObject();
                    unit.addProperty("courseid", courseId.trim());
                    unit.addProperty("coursename", courseTitle(courseId.trim()));
                    unit.addProperty("unitid", unitId);
                    unit.addProperty("unitname", str(u.getAsJsonObject(), "title"));
                    unit.addProperty("num", num);
                    out.add(unit);
                }
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("list", out);
        return o;
    }

    private static JsonObject saveNote(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        String qid = p.getOrDefault("qid", "");
        JsonObject question = question(qid);
        if (question == null) {
            return BackendServer.error(1, "试题不存在");
        }
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return BackendServer.error(1, "笔记内容不能为空");
        }
        String uid = str(user, "uid");
        JsonObject note = note(uid, qid);
        if (note == null) {
            note = new JsonObject();
            note.addProperty("uid", uid);
            note.addProperty("qid", qid);
            list("notes").add(note);
        }
        note.addProperty("courseId", str(question, "courseId"));
        note.addProperty("unitid", str(question, "unitid"));
        note.addProperty("content", content);
        note.addProperty("addtime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return BackendServer.ok();
    }

    /** The chapters holding the user's notes in the course, latest note first, one page of them. */
    private static JsonObject notesList(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(20004, "请先登录");
        }
        String uid = str(user, "uid");
        String courseId = p.getOrDefault("courseId", "");
        Map<String, String> units = new LinkedHashMap<>();
        JsonArray notes = list("notes");
        for (int i = notes.size() - 1; i >= 0; i--) {
            JsonObject note = notes.get(i).getAsJsonObject();
            if (str(note, "uid").equals(uid) && (courseId.isEmpty() || str(note, "courseId").equals(courseId))) {
                units.putIfAbsent(str(note, "unitid"), str(note, "addtime"));
            }
        }
        int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
        int from = (Integer.parseInt(p.getOrDefault("pageindex", "1")) - 1) * size;
        List<String> ids = new ArrayList<>(units.keySet());
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(from + size, ids.size()); i++) {
            JsonObject item = new JsonObject();
            item.addProperty("unitid", ids.get(i));
            item.addProperty("title", unitTitle(ids.get(i)));
            item.addProperty("addtime", units.get(ids.get(i)));
            page.add(item);
        }
        JsonObject o = BackendServer.ok();
        o.add("notesList", page);
        return o;
    }
}
