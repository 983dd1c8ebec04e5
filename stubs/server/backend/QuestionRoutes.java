package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;

/**
 * Stand-in answers for the question bank: papers of a chapter or of the user's wrong,
 * collected and noted questions, question details, saved answers, hand-in, report, collects and
 * notes. Papers, answers, collects and notes are kept in the store ("papers", "collects", "notes"),
 * and so are the error reports on questions ("questionCorrections").
 */
final class QuestionRoutes {

    private static final String SEPARATOR = "|b#k*w|";

    private QuestionRoutes() {
    }

    static void register() {
        BackendServer.route("/study/loadpaper", signedIn(QuestionRoutes::loadPaper));
        BackendServer.route("/question/loadQuestion", signedIn(QuestionRoutes::loadQuestion));
        BackendServer.route("/study/saveanswerinfo", signedIn(QuestionRoutes::saveAnswer));
        BackendServer.route("/study/handinpaper", signedIn(QuestionRoutes::handInPaper));
        BackendServer.route("/study/getPaperReport", signedIn(QuestionRoutes::paperReport));
        BackendServer.route("/study/collectQuestion", signedIn(QuestionRoutes::collect));
        BackendServer.route("/study/getMyQuestionUnits", signedIn(QuestionRoutes::myQuestionUnits));
        BackendServer.route("/study/savenote", signedIn(QuestionRoutes::saveNote));
        BackendServer.route("/study/findNotesLists", signedIn(QuestionRoutes::notesList));
        BackendServer.route("/study/getstudyOnMoudle", signedIn(QuestionRoutes::studyRecords));
        BackendServer.route("/index/getBKWQuestionBankRank", signedIn(QuestionRoutes::ranking));
        BackendServer.route("/study/getQuestionListGroupbyCourse", signedIn(QuestionRoutes::askableCourses));
        BackendServer.route("/study/isBuyCourse", signedIn(QuestionRoutes::boughtCourse));
        BackendServer.route("/study/uploadImg", QuestionRoutes::uploadImage);
        BackendServer.route("/study/addQuestion", signedIn(QuestionRoutes::addQuestion));
        BackendServer.route("/study/addConversation", signedIn((user, p) -> addReply(user, p, "content", "reply_attachment")));
        BackendServer.route("/study/addQuestionDetails", signedIn((user, p) -> addReply(user, p, "addDetails", "replyAttachment")));
        BackendServer.route("/question/getMyQuestionList", signedIn(QuestionRoutes::myQuestions));
        BackendServer.route("/study/getConversation", signedIn(QuestionRoutes::conversation));
        BackendServer.route("/study/modifyConversationState", signedIn(QuestionRoutes::modifyState));
        BackendServer.route("/study/evaluateConversation", signedIn(QuestionRoutes::evaluate));
        BackendServer.route("/question/questioncorrection", signedIn(QuestionRoutes::correction));
        BackendServer.route("/study/getBrushProblemModule", signedIn(QuestionRoutes::brushModules));
        BackendServer.route("/study/getStudyRecord", signedIn(QuestionRoutes::studyRecord));
        BackendServer.route("/myStudyCenter/findLearningReport", signedIn(QuestionRoutes::learningReport));
        BackendServer.route("/study/getPaperList", signedIn(QuestionRoutes::combinationPapers));
        BackendServer.route("/study/loadIntelnewpaper", signedIn(QuestionRoutes::createCombinationPaper));
        BackendServer.route("/study/saveStudyRecord", signedIn((user, p) -> BackendServer.keepStudy(user, p, "practice", "time")));
        BackendServer.route("/study/getUserUnitShuatiAnalysis",
                signedIn((user, p) -> analysis(user, p.getOrDefault("unitids", ""), "unitid", list("questions"))));
        BackendServer.route("/study/getKnowPointList", signedIn(QuestionRoutes::knowPoints));
        BackendServer.route("/study/getUserKnowpointShuatiAnalysis", signedIn((user, p) -> analysis(user, p.getOrDefault("kpids", ""),
                "knowpoint", BackendServer.select("questions", "courseId", p.getOrDefault("courseid", "")))));
    }

    /** A handler that needs a known session; it gets the signed-in user. */
    private static Function<Map<String, String>, JsonObject> signedIn(BiFunction<JsonObject, Map<String, String>, JsonObject> handler) {
        return BackendServer.signedIn(20004, "请先登录", handler);
    }

    /** An ok answer carrying one value. */
    private static JsonObject ok(String key, JsonElement value) {
        JsonObject o = BackendServer.ok();
        o.add(key, value);
        return o;
    }

    /** The page of a list that the request asks for: page number and size under the given keys, ten a page. */
    private static <T> List<T> page(List<T> all, Map<String, String> p, String indexKey, String sizeKey) {
        int size = Integer.parseInt(p.getOrDefault(sizeKey, "10"));
        int from = (Integer.parseInt(p.getOrDefault(indexKey, "1")) - 1) * size;
        return all.subList(Math.min(all.size(), from), Math.min(all.size(), from + size));
    }

    private static JsonArray list(String key) {
        if (!BackendServer.store.has(key)) {
            BackendServer.store.add(key, new JsonArray());
        }
        return BackendServer.store.getAsJsonArray(key);
    }

    /** The text under the key; empty when the object or the key is missing. */
    private static String str(JsonObject o, String key) {
        return o != null && o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    /** The first entry of a seed list whose key holds the value, or null. */
    private static JsonObject first(String list, String key, String value) {
        JsonArray found = BackendServer.select(list, key, value);
        return found.size() > 0 ? found.get(0).getAsJsonObject() : null;
    }

    /** The user's entry of a kept list whose key holds the value, or null. */
    private static JsonObject owned(String list, String key, String value, String uid) {
        for (JsonElement e : list(list)) {
            JsonObject o = e.getAsJsonObject();
            if (str(o, key).equals(value) && str(o, "uid").equals(uid)) {
                return o;
            }
        }
        return null;
    }

    private static JsonObject question(String qid) {
        return first("questions", "qid", qid);
    }

    private static JsonObject paper(String paperid, String uid) {
        return owned("papers", "paperid", paperid, uid);
    }

    private static String unitTitle(String unitid) {
        return str(first("units", "unitid", unitid), "title");
    }

    static String courseTitle(String courseId) {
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
        return owned("collects", "qid", qid, uid) != null;
    }

    private static JsonObject note(String uid, String qid) {
        return owned("notes", "qid", qid, uid);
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
    private static JsonObject loadPaper(JsonObject user, Map<String, String> p) {
        String uid = str(user, "uid");
        JsonObject paper = paper(p.getOrDefault("paperid", ""), uid);
        if (paper == null) {
            String courseId = p.getOrDefault("courseid", "");
            String unitId = p.getOrDefault("unitid", "");
            String learnType = p.getOrDefault("learntype", "");
            if (unitId.isEmpty() && "2".equals(learnType)) {
                // a chapter practice opened without a chapter starts at the course's first chapter
                unitId = str(first("units", "courseId", courseId), "unitid");
            }
            List<String> qids = paperQuestions(uid, learnType, courseId, unitId);
            if (qids.isEmpty()) {
                return BackendServer.error(1, "暂无试题");
            }
            paper = newPaper(uid, courseId, unitId, learnType, qids);
        }
        return paperAnswer(paper, false);
    }

    /** A new unanswered paper of the user over those questions, kept with the other papers. */
    static JsonObject newPaper(String uid, String courseId, String unitId, String learnType, List<String> qids) {
        JsonObject paper = new JsonObject();
        paper.addProperty("paperid", "P" + (list("papers").size() + 1));
        paper.addProperty("uid", uid);
        paper.addProperty("courseid", courseId);
        paper.addProperty("unitid", unitId);
        paper.addProperty("learntype", learnType);
        paper.addProperty("state", "0");
        paper.addProperty("wastetime", "0");
        paper.addProperty("lastqid", 0);
        paper.addProperty("createtime", now());
        JsonArray ids = new JsonArray();
        qids.forEach(ids::add);
        paper.add("qids", ids);
        paper.add("answers", new JsonObject());
        list("papers").add(paper);
        return paper;
    }

    static JsonObject paperAnswer(JsonObject paper, boolean judged) {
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
            String userAnswer = str(answers, id.getAsString());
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
    private static JsonObject loadQuestion(JsonObject user, Map<String, String> p) {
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

    private static JsonObject saveAnswer(JsonObject user, Map<String, String> p) {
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
    private static JsonObject handInPaper(JsonObject user, Map<String, String> p) {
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
            String answer = str(answers, id.getAsString());
            if ("1".equals(judge(question, answer))) {
                score += question.get("fenzhi").getAsDouble();
            }
        }
        paper.addProperty("score", score);
        JsonObject o = BackendServer.ok();
        o.addProperty("score", score);
        return o;
    }

    private static JsonObject paperReport(JsonObject user, Map<String, String> p) {
        JsonObject paper = paper(p.getOrDefault("paperid", ""), str(user, "uid"));
        if (paper == null) {
            return BackendServer.error(1, "试卷不存在");
        }
        JsonObject o = paperAnswer(paper, true);
        o.addProperty("score", paper.has("score") ? paper.get("score").getAsDouble() : 0);
        return o;
    }

    private static JsonObject collect(JsonObject user, Map<String, String> p) {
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
    private static JsonObject myQuestionUnits(JsonObject user, Map<String, String> p) {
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
        return ok("list", out);
    }

    private static JsonObject saveNote(JsonObject user, Map<String, String> p) {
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
        note.addProperty("addtime", now());
        return BackendServer.ok();
    }

    /** The chapters holding the user's notes in the course, latest note first, one page of them. */
    private static JsonObject notesList(JsonObject user, Map<String, String> p) {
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
        JsonArray out = new JsonArray();
        for (String unitId : page(new ArrayList<>(units.keySet()), p, "pageindex", "pagesize")) {
            JsonObject item = new JsonObject();
            item.addProperty("unitid", unitId);
            item.addProperty("title", unitTitle(unitId));
            item.addProperty("addtime", units.get(unitId));
            out.add(item);
        }
        return ok("notesList", out);
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    /** The title of the home module opening this learn type (e.g. 2 章节练习). */
    private static String moduleName(String learnType) {
        for (JsonElement m : BackendServer.store.getAsJsonArray("homeModules")) {
            if (str(m.getAsJsonObject(), "module").equals(learnType)) {
                return str(m.getAsJsonObject(), "title");
            }
        }
        return "";
    }

    /** The user's papers in the asked state (1 handed in, 2 left) of the course (all when empty), latest first, one page of them. */
    private static JsonObject studyRecords(JsonObject user, Map<String, String> p) {
        String uid = str(user, "uid");
        String state = p.getOrDefault("state", "");
        String courseId = p.getOrDefault("courseid", "");
        List<JsonObject> papers = new ArrayList<>();
        JsonArray all = list("papers");
        for (int i = all.size() - 1; i >= 0; i--) {
            JsonObject paper = all.get(i).getAsJsonObject();
            if (str(paper, "uid").equals(uid) && str(paper, "state").equals(state)
                    && (courseId.isEmpty() || str(paper, "courseid").equals(courseId))) {
                papers.add(paper);
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject paper : page(papers, p, "pageindex", "pagesize")) {
            String unitTitle = unitTitle(str(paper, "unitid"));
            JsonObject record = new JsonObject();
            record.addProperty("type", str(paper, "learntype"));
            record.addProperty("moduleName", moduleName(str(paper, "learntype")));
            record.addProperty("unitId", str(paper, "unitid"));
            record.addProperty("paperid", str(paper, "paperid"));
            record.addProperty("title", unitTitle.isEmpty() ? courseTitle(str(paper, "courseid")) : unitTitle);
            record.addProperty("createtime", str(paper, "createtime"));
            out.add(record);
        }
        return ok("recordList", out);
    }

    /**
     * Who answered most questions of the course today (type 1) or this month (2), counted from the
     * stored answers of papers begun in that time; rank "1" when the user is in the list, else the
     * user's own count comes at the top level.
     */
    private static JsonObject ranking(JsonObject user, Map<String, String> p) {
        String uid = str(user, "uid");
        String period = LocalDateTime.now().format(DateTimeFormatter.ofPattern("2".equals(p.get("type")) ? "yyyy-MM" : "yyyy-MM-dd"));
        String courseId = p.getOrDefault("courseId", "");
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (JsonElement e : list("papers")) {
            JsonObject paper = e.getAsJsonObject();
            if (str(paper, "createtime").startsWith(period)
                    && (courseId.isEmpty() || str(paper, "courseid").equals(courseId))) {
                counts.merge(str(paper, "uid"), paper.getAsJsonObject("answers").size(), Integer::sum);
            }
        }
        List<Map.Entry<String, Integer>> ranked = new ArrayList<>(counts.entrySet());
        ranked.removeIf(entry -> entry.getValue() == 0);
        ranked.sort((a, b) -> b.getValue() - a.getValue());
        JsonArray rows = new JsonArray();
        boolean mine = false;
        for (Map.Entry<String, Integer> entry : ranked.subList(0, Math.min(10, ranked.size()))) {
            JsonObject learner = BackendServer.user(entry.getKey());
            JsonObject row = new JsonObject();
            row.addProperty("nickName", str(learner, "nickName"));
            row.addProperty("headImg", str(learner, "icon"));
            row.addProperty("count", String.valueOf(entry.getValue()));
            row.addProperty("isMine", entry.getKey().equals(uid) ? "1" : "0");
            mine |= entry.getKey().equals(uid);
            rows.add(row);
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("rank", mine ? "1" : "0");
        o.addProperty("nickName", str(user, "nickName"));
        o.addProperty("headImg", str(user, "icon"));
        o.addProperty("count", String.valueOf(counts.getOrDefault(uid, 0)));
        o.add("list", rows);
        return o;
    }

    /** The courses of the category that a question may be asked about. */
    private static JsonObject askableCourses(JsonObject user, Map<String, String> p) {
        JsonArray out = new JsonArray();
        JsonObject exam = BackendServer.exam(Integer.parseInt(p.getOrDefault("categoryid", "0")));
        if (exam != null) {
            for (JsonElement c : exam.getAsJsonArray("courseList")) {
                JsonObject course = new JsonObject();
                course.addProperty("courseid", str(c.getAsJsonObject(), "id"));
                course.addProperty("courseName", str(c.getAsJsonObject(), "title"));
                out.add(course);
            }
        }
        return ok("list", out);
    }

    /** isBuy "1" when the user holds a paid order of a goods of the course. */
    private static JsonObject boughtCourse(JsonObject user, Map<String, String> p) {
        boolean bought = BackendServer.owns(user, "courseId", p.getOrDefault("courseid", ""));
        JsonObject o = BackendServer.ok();
        o.addProperty("isBuy", bought ? "1" : "0");
        return o;
    }

    /** The knowledge points of a course's chapter (courseid, unitid): those its questions name, each once, in order. */
    private static JsonObject knowPoints(JsonObject user, Map<String, String> p) {
        Set<String> names = new LinkedHashSet<>();
        for (JsonElement e : BackendServer.select("questions", "courseId", p.getOrDefault("courseid", ""))) {
            if (str(e.getAsJsonObject(), "unitid").equals(p.getOrDefault("unitid", ""))) {
                names.add(str(e.getAsJsonObject(), "knowpoint"));
            }
        }
        JsonArray out = new JsonArray();
        for (String name : names) {
            JsonObject point = new JsonObject();
            point.addProperty("knowPointId", name);
            point.addProperty("title", name);
            out.add(point);
        }
        return ok("knowPointList", out);
    }

    /**
     * For each asked id (comma-joined) of a unit or knowledge point (the question's field): the
     * number of those questions, how many the user answered, and the share of them right (%).
     */
    private static JsonObject analysis(JsonObject user, String ids, String field, JsonArray questions) {
        Map<String, String> results = latestResults(str(user, "uid"));
        JsonArray out = new JsonArray();
        for (String id : ids.split(",")) {
            int total = 0, done = 0, right = 0;
            for (JsonElement e : questions) {
                String result = results.getOrDefault(str(e.getAsJsonObject(), "qid"), "0");
                if (str(e.getAsJsonObject(), field).equals(id)) {
                    total++;
                    done += result.equals("0") ? 0 : 1;
                    right += result.equals("1") ? 1 : 0;
                }
            }
            JsonObject item = new JsonObject();
            item.addProperty("id", id);
            item.addProperty("totalNum", total);
            item.addProperty("doneNum", done);
            item.addProperty("accuracy", String.valueOf(done == 0 ? 0 : right * 100 / done));
            out.add(item);
        }
        return ok("list", out);
    }

    /**
     * A picture sent as multipart/form-data (sessionid, uid, file): kept, and its address returned.
     */
    private static JsonObject uploadImage(Map<String, String> parts) {
        JsonObject user = BackendServer.sessionUser(parts);
        if (user == null || parts.getOrDefault("file", "").isEmpty()) {
            // the app reads the outcome under "error"
            JsonObject o = user == null ? BackendServer.error(20004, "请先登录") : BackendServer.error(1, "没有图片");
            o.addProperty("error", o.get("errcode").getAsInt());
            return o;
        }
        JsonArray images = list("questionImages");
        String url = "http://img.server.example/question/" + (images.size() + 1) + ".jpg";
        JsonObject image = new JsonObject();
        image.addProperty("uid", str(user, "uid"));
        image.addProperty("url", url);
        images.add(image);
        JsonObject o = BackendServer.ok();
        o.addProperty("error", 0);
        o.addProperty("url", url);
        return o;
    }

    private static JsonObject askedQuestion(String orderid, String uid) {
        return owned("askedQuestions", "orderid", orderid, uid);
    }

    private static JsonObject addQuestion(JsonObject user, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return BackendServer.error(1, "提问内容不能为空");
        }
        if (!"1".equals(str(boughtCourse(user, p), "isBuy"))) {
            return BackendServer.error(1, "您尚未购买，无法提问本课程内容");
        }
        JsonArray asked = list("askedQuestions");
        JsonObject q = new JsonObject();
        q.addProperty("orderid", "Q" + (asked.size() + 1));
        q.addProperty("uid", str(user, "uid"));
        q.addProperty("courseid", p.getOrDefault("courseid", ""));
        q.addProperty("categoryid", p.getOrDefault("categoryid", ""));
        q.addProperty("content", content);
        q.addProperty("attachment", p.getOrDefault("problem_attachment", ""));
        q.addProperty("state", "0");
        q.addProperty("addtime", now());
        q.add("replies", new JsonArray());
        asked.add(q);
        return BackendServer.ok();
    }

    /** The asker's reply to the teacher or follow-up, kept in the thread (worker id 0 is the asker). */
    private static JsonObject addReply(JsonObject user, Map<String, String> p, String contentKey, String attachmentKey) {
        JsonObject q = askedQuestion(p.getOrDefault("orderid", ""), str(user, "uid"));
        String content = p.getOrDefault(contentKey, "").trim();
        if (q == null || content.isEmpty()) {
            return BackendServer.error(1, q == null ? "提问不存在" : "内容不能为空");
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("workerid", "0");
        reply.addProperty("workername", "");
        reply.addProperty("userid", str(user, "uid"));
        reply.addProperty("username", str(user, "nickName"));
        reply.addProperty("reply_content", content);
        reply.addProperty("reply_attachment", p.getOrDefault(attachmentKey, ""));
        reply.addProperty("addtime", now());
        q.getAsJsonArray("replies").add(reply);
        return BackendServer.ok();
    }

    /** The user's questions of the category (and course when asked), latest first: state -1 all, 1 open (0-2), 4 finished (3-5). */
    private static JsonObject myQuestions(JsonObject user, Map<String, String> p) {
        String state = p.getOrDefault("state", "-1");
        String courseId = p.getOrDefault("courseid", "");
        String categoryId = p.getOrDefault("categoryid", "");
        JsonArray out = new JsonArray();
        JsonArray asked = list("askedQuestions");
        for (int i = asked.size() - 1; i >= 0; i--) {
            JsonObject q = asked.get(i).getAsJsonObject();
            int s = Integer.parseInt(str(q, "state"));
            boolean inState = "-1".equals(state) || ("1".equals(state) ? s <= 2 : s >= 3);
            if (str(q, "uid").equals(str(user, "uid")) && inState
                    && (courseId.isEmpty() || str(q, "courseid").equals(courseId))
                    && (categoryId.isEmpty() || str(q, "categoryid").equals(categoryId))) {
                JsonObject item = new JsonObject();
                item.addProperty("orderid", str(q, "orderid"));
                item.addProperty("state", str(q, "state"));
                item.addProperty("courseid", str(q, "courseid"));
                item.addProperty("categoryid", str(q, "categoryid"));
                item.addProperty("title", str(q, "content"));
                item.addProperty("createtime", str(q, "addtime"));
                out.add(item);
            }
        }
        return ok("list", out);
    }

    /** The question (title) and its thread (list), whose contents the app reads URL-encoded. */
    private static JsonObject conversation(JsonObject user, Map<String, String> p) {
        JsonObject q = askedQuestion(p.getOrDefault("orderid", ""), str(user, "uid"));
        if (q == null) {
            return BackendServer.error(1, "提问不存在");
        }
        JsonObject title = new JsonObject();
        title.addProperty("userid", str(user, "uid"));
        title.addProperty("username", str(user, "nickName"));
        title.addProperty("problem_description", str(q, "content"));
        title.addProperty("problem_attachment", str(q, "attachment"));
        title.addProperty("addtime", str(q, "addtime"));
        title.addProperty("state", Integer.parseInt(str(q, "state")));
        JsonArray titles = new JsonArray();
        titles.add(title);
        JsonArray replies = new JsonArray();
        for (JsonElement e : q.getAsJsonArray("replies")) {
            JsonObject reply = e.getAsJsonObject().deepCopy();
            reply.addProperty("reply_content", URLEncoder.encode(str(reply, "reply_content"), StandardCharsets.UTF_8));
            replies.add(reply);
        }
        JsonObject o = BackendServer.ok();
        o.add("title", titles);
        o.add("list", replies);
        if (q.has("starrank")) {
            // the rating, which the app reads as the question's complaint record
            JsonObject rating = new JsonObject();
            rating.addProperty("starrank", str(q, "starrank"));
            rating.addProperty("judge", str(q, "judge"));
            rating.addProperty("complainttime", str(q, "evaluatetime"));
            o.add("complaint", rating);
        }
        return o;
    }

    /** Keeps the rating of the user's finished question (state 3 or 4): stars, tags ("|"-joined) and words; it is then state 5. */
    private static JsonObject evaluate(JsonObject user, Map<String, String> p) {
        JsonObject q = askedQuestion(p.getOrDefault("orderid", ""), str(user, "uid"));
        if (q == null) {
            return BackendServer.error(1, "提问不存在");
        }
        int stars;
        try {
            stars = Integer.parseInt(p.getOrDefault("starrank", ""));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) {
            return BackendServer.error(1, "请先评分");
        }
        if (!"3".equals(str(q, "state")) && !"4".equals(str(q, "state"))) {
            return BackendServer.error(1, "该提问不能评价");
        }
        q.addProperty("starrank", String.valueOf(stars));
        q.addProperty("judge", p.getOrDefault("judge", ""));
        q.addProperty("evaluation", p.getOrDefault("content", ""));
        q.addProperty("evaluatetime", now());
        q.addProperty("state", "5");
        return BackendServer.ok();
    }

    /** Keeps a user's report of an error in a question: its kind (type), the part concerned (range) and the words. */
    private static JsonObject correction(JsonObject user, Map<String, String> p) {
        if (question(p.getOrDefault("qid", "")) == null) {
            return BackendServer.error(1, "试题不存在");
        }
        JsonObject report = new JsonObject();
        report.addProperty("uid", str(user, "uid"));
        for (String key : new String[]{"qid", "type", "range", "content"}) {
            String value = p.getOrDefault(key, "").trim();
            if (value.isEmpty()) {
                return BackendServer.error(1, "请完善纠错内容");
            }
            report.addProperty(key, value);
        }
        report.addProperty("addtime", now());
        list("questionCorrections").add(report);
        return BackendServer.ok();
    }

    /** Closes (state 0 -> 5) or confirms (1 -> 4) the user's question. */
    private static JsonObject modifyState(JsonObject user, Map<String, String> p) {
        JsonObject q = askedQuestion(p.getOrDefault("orderid", ""), str(user, "uid"));
        if (q == null) {
            return BackendServer.error(1, "提问不存在");
        }
        q.addProperty("state", "1".equals(p.get("state")) ? "4" : "5");
        return BackendServer.ok();
    }

    /** Question-bank modules (practice, wrong, collected, notes) of the course's exam, from the home modules: id the module number, module its title. */
    private static JsonObject brushModules(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseId", "");
        Set<Integer> bank = Set.of(2, 3, 5, 7, 11, 12, 13, 16, 17, 20, 30);
        JsonArray out = new JsonArray();
        for (JsonElement e : BackendServer.store.getAsJsonArray("exams")) {
            JsonObject exam = e.getAsJsonObject();
            boolean holds = false;
            for (JsonElement c : exam.getAsJsonArray("courseList")) {
                holds |= str(c.getAsJsonObject(), "id").equals(courseId);
            }
            if (!holds) {
                continue;
            }
            for (JsonElement m : BackendServer.select("homeModules", "categoryId", str(exam, "categoryId"))) {
                JsonObject module = m.getAsJsonObject();
                if (bank.contains(module.get("module").getAsInt())) {
                    JsonObject item = new JsonObject();
                    item.addProperty("id", module.get("module").getAsInt());
                    item.addProperty("module", str(module, "title"));
                    out.add(item);
                }
            }
        }
        return ok("moduleLists", out);
    }

    /** The user's questions answered in the course and the rate right among the scored ones. */
    private static JsonObject studyRecord(JsonObject user, Map<String, String> p) {
        int answered = 0, right = 0, scored = 0;
        for (Map.Entry<String, String> result : latestResults(str(user, "uid")).entrySet()) {
            if (!str(question(result.getKey()), "courseId").equals(p.getOrDefault("courseid", ""))) {
                continue;
            }
            answered++;
            right += "1".equals(result.getValue()) ? 1 : 0;
            scored += "1".equals(result.getValue()) || "2".equals(result.getValue()) ? 1 : 0;
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("totalShuatiNum", String.valueOf(answered));
        o.addProperty("totalAccuracy", (scored == 0 ? 0 : right * 100 / scored) + "%");
        return o;
    }

    /**
     * The course's knowledge points by chapter, judged on the user's latest answers: all right
     * mastered, some right weak, none right (or not answered) not mastered; the estimated score is
     * the share of the course's points won.
     */
    private static JsonObject learningReport(JsonObject user, Map<String, String> p) {
        Map<String, String> results = latestResults(str(user, "uid"));
        // unit -> knowledge point -> {answered right, answered}
        Map<String, Map<String, int[]>> points = new LinkedHashMap<>();
        double won = 0, total = 0;
        for (JsonElement e : BackendServer.select("questions", "courseId", p.getOrDefault("courseId", ""))) {
            JsonObject question = e.getAsJsonObject();
            String result = results.getOrDefault(str(question, "qid"), "0");
            int[] count = points.computeIfAbsent(str(question, "unitid"), k -> new LinkedHashMap<>())
                    .computeIfAbsent(str(question, "knowpoint"), k -> new int[2]);
            count[0] += "1".equals(result) ? 1 : 0;
            count[1] += "0".equals(result) ? 0 : 1;
            total += question.get("fenzhi").getAsDouble();
            won += "1".equals(result) ? question.get("fenzhi").getAsDouble() : 0;
        }
        JsonArray[] lists = {new JsonArray(), new JsonArray(), new JsonArray()};
        int[] sizes = new int[3];
        int all = 0;
        for (Map.Entry<String, Map<String, int[]>> unit : points.entrySet()) {
            JsonArray[] unitPoints = {new JsonArray(), new JsonArray(), new JsonArray()};
            for (Map.Entry<String, int[]> point : unit.getValue().entrySet()) {
                int[] c = point.getValue();
                int kind = c[0] == 0 ? 0 : c[0] < c[1] ? 1 : 2;
                JsonObject kp = new JsonObject();
                kp.addProperty("knowPointId", point.getKey());
                kp.addProperty("title", point.getKey());
                unitPoints[kind].add(kp);
                sizes[kind]++;
                all++;
            }
            for (int kind = 0; kind < 3; kind++) {
                if (unitPoints[kind].size() > 0) {
                    JsonObject u = new JsonObject();
                    u.addProperty("unitid", unit.getKey());
                    u.addProperty("title", unitTitle(unit.getKey()));
                    u.add("knowPointList", unitPoints[kind]);
                    lists[kind].add(u);
                }
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("unMasteredPercent", (all == 0 ? 0 : sizes[0] * 100 / all) + "%");
        o.addProperty("weakPecent", (all == 0 ? 0 : sizes[1] * 100 / all) + "%");
        o.addProperty("masteredPecent", (all == 0 ? 0 : sizes[2] * 100 / all) + "%");
        o.addProperty("preScore", (int) (total == 0 ? 0 : Math.round(won * 100 / total)));
        o.addProperty("totalKnowPointCount", all);
        o.add("unMasterList", lists[0]);
        o.add("weakList", lists[1]);
        o.add("masterList", lists[2]);
        return o;
    }

    /** The user's combined papers of the course ("combinationTests" in the store), ten a page. */
    private static JsonObject combinationPapers(JsonObject user, Map<String, String> p) {
        List<JsonElement> mine = new ArrayList<>();
        for (JsonElement e : list("combinationTests")) {
            if (str(e.getAsJsonObject(), "uid").equals(str(user, "uid"))
                    && str(e.getAsJsonObject(), "courseId").equals(p.getOrDefault("courseId", ""))) {
                mine.add(e);
            }
        }
        JsonArray out = new JsonArray();
        page(mine, p, "pageIndex", "pageSize").forEach(out::add);
        return ok("list", out);
    }

    /** Builds the paper of a combined test (its chapter's questions, at most questionNum) and keeps it on the test (state 2). */
    private static JsonObject createCombinationPaper(JsonObject user, Map<String, String> p) {
        JsonObject test = owned("combinationTests", "id", p.getOrDefault("id", ""), str(user, "uid"));
        if (test == null) {
            return BackendServer.error(1, "组卷不存在");
        }
        Map<String, String> params = new LinkedHashMap<>(p);
        params.put("courseid", p.getOrDefault("courseId", ""));
        params.put("learntype", "17");
        params.remove("paperid");
        JsonObject o = loadPaper(user, params);
        if (o.get("errcode").getAsInt() != 0) {
            return o;
        }
        JsonObject paper = paper(str(o, "paperid"), str(user, "uid"));
        JsonArray qids = paper.getAsJsonArray("qids");
        int limit = Integer.parseInt(p.getOrDefault("questionNum", String.valueOf(qids.size())));
        while (qids.size() > limit) {
            qids.remove(qids.size() - 1);
        }
        test.addProperty("paperid", str(paper, "paperid"));
        test.addProperty("state", "2");
        o = paperAnswer(paper, false);
        o.addProperty("id", str(test, "id"));
        return o;
    }
}
