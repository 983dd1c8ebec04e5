/*
 * Registers the older screens' paths with BackendServer, most of them behind signedIn, and keeps
 * all state in JSON arrays of the shared store, changing those objects in place so that later
 * requests see each change. Passwords arrive as Base64 DES-CBC text, decrypted with the key's
 * first eight bytes as both key and IV; a failed decrypt gives null and the handler refuses the
 * request. A practice paper is created with an empty answer for each question, and later calls
 * reach it through onPaper, which looks it up by paperid and the session uid. Scores are
 * recomputed from the stored answers and ratings on every call. An order is created unpaid, marked
 * paid only through the static pay(), then gets agreement data and one signing, and can be
 * cancelled only while unpaid. New users, papers and orders get ids made of a base number plus the
 * current list size.
 */
package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.Function;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Stand-in answers for the earlier version's screens (cn.talnono) and their hosts. */
final class LegacyRoutes {

    /** The DES keys the screens encrypt passwords with: sign-in and password change, registration. */
    private static final String LOGIN_KEY = "YOUR_KEY";
    private static final String REGISTER_KEY = "DES_KEY_PLACEHOLDER";
    /** The key the password change screen encrypts the old and new passwords with. */
    private static final String EDIT_PWD_KEY = "YOUR_DES_KEY";
    /** The codes sent to retrieve a password, by user id. */
    private static final Map<String, String> sentCodes = new java.util.HashMap<>();

    private LegacyRoutes() {
    }

    static void register() {
        BackendServer.route("/App/login.ashx", LegacyRoutes::login);
        BackendServer.route("/Api/mycourse.ashx", signedIn((user, p) -> myCourses(user, false)));
        BackendServer.route("/Api/mycourse_expired.ashx", signedIn((user, p) -> myCourses(user, true)));
        BackendServer.route("/Api/sendsms.ashx", p -> decrypt(p.getOrDefault("mobile", ""), REGISTER_KEY) == null
                ? BackendServer.error(40003, "手机号不正确") : BackendServer.ok());
        BackendServer.route("/App/register.ashx", LegacyRoutes::register);
        BackendServer.route("/Api/finduser.ashx", LegacyRoutes::findUser);
        BackendServer.route("/Api/sendinfo.ashx", LegacyRoutes::sendInfo);
        BackendServer.route("/Api/sendcode.ashx", LegacyRoutes::sendCode);
        BackendServer.route("/app/message/userMsgList", LegacyRoutes::notices);
        BackendServer.route("/app/message/getEditR", LegacyRoutes::readNotice);
        BackendServer.route("/App/getcategory.ashx", p -> {
            JsonObject o = BackendServer.ok();
            o.add("bigclass", BackendServer.store.getAsJsonArray("legacyCategories"));
            return o;
        });
        BackendServer.route("/App/getcoursebycategory.ashx", p -> {
            JsonObject o = BackendServer.ok();
            o.add("courselist", BackendServer.select("legacyCourses", "categoryid", p.getOrDefault("categoryid", "")));
            return o;
        });
        BackendServer.route("/app/showknowpoint/getknowunitlist.ashx", signedIn(LegacyRoutes::knowledgeUnits));
        BackendServer.route("/App/getlastpaper.ashx", signedIn(LegacyRoutes::lastPaper));
        BackendServer.route("/App/loadinit_v2.ashx", signedIn(LegacyRoutes::newPaper));
        BackendServer.route("/App/loadinitbylid_v2.ashx", signedIn(LegacyRoutes::paperById));
        BackendServer.route("/App/loadquestion_v2.1.ashx", signedIn(LegacyRoutes::question));
        BackendServer.route("/App/saveanswerinfo.ashx", onPaper(LegacyRoutes::saveAnswer));
        BackendServer.route("/App/rating.ashx", onPaper(LegacyRoutes::rate));
        BackendServer.route("/App/handinpaper.ashx", onPaper(LegacyRoutes::handIn));
        BackendServer.route("/App/collect.ashx", signedIn(LegacyRoutes::collect));
        BackendServer.route("/App/savenote.ashx", signedIn(LegacyRoutes::saveNote));
        BackendServer.route("/app/showknowpoint/getknowpointlist.ashx", signedIn(LegacyRoutes::knowledgePoints));
        BackendServer.route("/App/getknowpointbycode_v2.ashx", signedIn(LegacyRoutes::knowledgePointByCode));
        BackendServer.route("/App/showknowpoint/markknowpoint_v2.ashx", signedIn(LegacyRoutes::markKnowledgePoint));
        BackendServer.route("/App/removeincorrect.ashx", signedIn(LegacyRoutes::removeIncorrect));
        BackendServer.route("/Api/buycourse.ashx", LegacyRoutes::buyCourse);
        BackendServer.route("/Api/getxieyiparameter.ashx", onOrder(LegacyRoutes::agreementParameters));
        BackendServer.route("/Api/getagreement.ashx", LegacyRoutes::agreement);
        BackendServer.route("/Api/signxieyi.ashx", signedIn(LegacyRoutes::signAgreement));
        BackendServer.route("/app/checkcourse.ashx", signedIn(LegacyRoutes::checkCourse));
        BackendServer.route("/Api/mcinfo.ashx", signedIn(LegacyRoutes::memberInfo));
        BackendServer.route("/Api/mybalance.ashx", signedIn(LegacyRoutes::balance));
        BackendServer.route("/Api/mycoupon.ashx", signedIn(LegacyRoutes::coupons));
        BackendServer.route("/Api/myorder.ashx", signedIn(LegacyRoutes::orders));
        BackendServer.route("/Api/getorderdetail.ashx", onOrder(LegacyRoutes::orderDetail));
        BackendServer.route("/Api/cancelorder.ashx", onOrder(LegacyRoutes::cancelOrder));
        BackendServer.route("/App/mycomment.ashx", signedIn(LegacyRoutes::comments));
        BackendServer.route("/App/feedback.ashx", LegacyRoutes::feedback);
        BackendServer.route("/Api/editpwd.ashx", signedIn(LegacyRoutes::editPassword));
        BackendServer.route("/App/loginout.ashx", p -> {
            BackendServer.endSession(p.getOrDefault("sessionid", ""));
            return BackendServer.ok();
        });
        BackendServer.route("/App/setremainder.ashx", signedIn((user, p) -> BackendServer.keepStudy(user, p, "legacy", "times")));
        BackendServer.route("/App/setonline.ashx", signedIn((user, p) -> BackendServer.keepStudy(user, p, "online", "times")));
    }

    /** DES (CBC, PKCS5, the key's first 8 bytes as key and IV) of Base64 text, as the screens send passwords. */
    static String decrypt(String data, String key) {
        try {
            byte[] k = Arrays.copyOf(key.getBytes(StandardCharsets.UTF_8), 8);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(k)),
                    new IvParameterSpec(k));
            return new String(cipher.doFinal(Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private static JsonObject userByName(String name) {
        for (JsonElement e : BackendServer.store.getAsJsonArray("users")) {
            JsonObject u = e.getAsJsonObject();
            if (name.equals(u.get("username").getAsString())) {
                return u;
            }
        }
        return null;
    }

    private static JsonObject login(Map<String, String> p) {
        JsonObject user = userByName(p.getOrDefault("user", ""));
        if (user == null || user.get("username").getAsString().isEmpty()) {
            return BackendServer.error(40001, "username不存在");
        }
        String pwd = decrypt(p.getOrDefault("pwd", ""), LOGIN_KEY);
        if (pwd == null || !pwd.equals(user.get("password").getAsString())) {
            return BackendServer.error(40002, "密码错误");
        }
        return BackendServer.signIn(user);
    }

    /** The user's entries of a list (courses, coupons) that are expired, or those that are not. */
    private static JsonArray own(String list, JsonObject user, boolean expired) {
        JsonArray own = new JsonArray();
        for (JsonElement e : BackendServer.select(list, "uid", field(user, "uid"))) {
            if (e.getAsJsonObject().get("expired").getAsBoolean() == expired) {
                own.add(e);
            }
        }
        return own;
    }

    /** The session user's courses, current or expired, in the shape {val: [{data: [...]}]}. */
    private static JsonObject myCourses(JsonObject user, boolean expired) {
        JsonObject page = new JsonObject();
        page.add("data", own("legacyMyCourses", user, expired));
        JsonArray val = new JsonArray();
        val.add(page);
        JsonObject o = BackendServer.ok();
        o.add("val", val);
        return o;
    }

    /** A new user (user, pwd encrypted with the registration key, mobile); a taken name is refused. */
    private static JsonObject register(Map<String, String> p) {
        String name = p.getOrDefault("user", "");
        String pwd = decrypt(p.getOrDefault("pwd", ""), REGISTER_KEY);
        if (name.isEmpty() || pwd == null) {
            return BackendServer.error(40003, "参数错误");
        }
        if (userByName(name) != null) {
            return BackendServer.error(40004, "该账号已注册");
        }
        JsonArray users = BackendServer.store.getAsJsonArray("users");
        JsonObject user = new JsonObject();
        user.addProperty("uid", String.valueOf(30001 + users.size()));
        user.addProperty("username", name);
        user.addProperty("password", pwd);
        user.addProperty("nickName", name);
        user.addProperty("level", "0");
        user.addProperty("mobile", p.getOrDefault("mobile", ""));
        users.add(user);
        return BackendServer.ok();
    }

    private static String field(JsonObject user, String key) {
        return user.has(key) ? user.get(key).getAsString() : "";
    }

    /** The account to retrieve: its id and where a code can be sent (mobile, e-mail). */
    private static JsonObject findUser(Map<String, String> p) {
        JsonObject user = userByName(p.getOrDefault("username", ""));
        if (user == null || field(user, "username").isEmpty()) {
            return BackendServer.error(40001, "username不存在");
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("infoid", field(user, "uid"));
        String mobile = field(user, "mobile");
        o.addProperty("mobile", mobile.isEmpty() && field(user, "username").matches("1\\d{10}") ? field(user, "username") : mobile);
        JsonArray profile = BackendServer.select("legacyProfiles", "uid", field(user, "uid"));
        o.addProperty("email", profile.size() > 0 ? field(profile.get(0).getAsJsonObject(), "email") : "");
        return o;
    }

    /** Sends a six-digit code to the account's mobile or e-mail (type) and keeps it for sendcode. */
    private static JsonObject sendInfo(Map<String, String> p) {
        JsonObject user = BackendServer.user(p.getOrDefault("infoid", ""));
        if (user == null) {
            return BackendServer.error(40001, "username不存在");
        }
        sentCodes.put(field(user, "uid"), String.format("%06d", new java.util.Random().nextInt(1000000)));
        return BackendServer.ok();
    }

    /** A right code sets a new password and answers it; a wrong one is refused. */
    private static JsonObject sendCode(Map<String, String> p) {
        String uid = p.getOrDefault("infoid", "");
        JsonObject user = BackendServer.user(uid);
        if (user == null || !p.getOrDefault("code", "").equals(sentCodes.get(uid))) {
            return BackendServer.error(40005, "验证码不正确");
        }
        sentCodes.remove(uid);
        String pwd = String.format("%08d", new java.util.Random().nextInt(100000000));
        user.addProperty("password", pwd);
        JsonObject o = BackendServer.ok();
        o.addProperty("newpassword", pwd);
        return o;
    }

    /** The notices of the user (uid), without their content. */
    private static JsonObject notices(Map<String, String> p) {
        JsonArray data = new JsonArray();
        for (JsonElement e : BackendServer.select("legacyNotices", "uid", p.getOrDefault("uid", ""))) {
            e.getAsJsonObject().remove("content");
            data.add(e);
        }
        JsonObject o = BackendServer.ok();
        o.add("data", data);
        return o;
    }

    /** One notice of the user (uid, mid): its content; it is marked read. */
    private static JsonObject readNotice(Map<String, String> p) {
        for (JsonElement e : BackendServer.store.getAsJsonArray("legacyNotices")) {
            JsonObject n = e.getAsJsonObject();
            if (field(n, "mid").equals(p.get("mid")) && field(n, "uid").equals(p.get("uid"))) {
                n.addProperty("ifread", "1");
                JsonObject o = BackendServer.ok();
                o.addProperty("content", field(n, "content"));
                return o;
            }
        }
        return BackendServer.error(40006, "通知不存在");
    }

    /** The units of a course (courseid) with their sections and knowledge point counts, the mastered ones the user's. */
    private static JsonObject knowledgeUnits(JsonObject user, Map<String, String> p) {
        JsonArray units = BackendServer.select("legacyKnowledgeUnits", "courseid", p.getOrDefault("courseid", ""));
        for (JsonElement e : units) {
            countMastered(user, e.getAsJsonObject());
        }
        JsonObject o = BackendServer.ok();
        o.add("list", units);
        return o;
    }

    /** Sets the node's masterkpcount, and its sections', to the points under it that the user marked mastered. */
    private static void countMastered(JsonObject user, JsonObject node) {
        int mastered = 0;
        for (JsonElement e : BackendServer.store.getAsJsonArray("legacyPointMarks")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray found = BackendServer.select("legacyKnowledgePoints", "kpid", field(m, "kpid"));
            JsonObject k = found.size() > 0 ? found.get(0).getAsJsonObject() : new JsonObject();
            if (field(m, "uid").equals(field(user, "uid")) && field(m, "master").equals("1")
                    && (field(k, "nodeId").equals(field(node, "nodeId")) || field(k, "unitid").equals(field(node, "nodeId")))) {
                mastered++;
            }
        }
        node.addProperty("masterkpcount", String.valueOf(mastered));
        for (JsonElement child : node.getAsJsonArray("childlist")) {
            countMastered(user, child.getAsJsonObject());
        }
    }

    /** The user's papers kept by the stand-in. */
    private static JsonArray papers() {
        return BackendServer.store.getAsJsonArray("legacyPapers");
    }

    private static JsonObject paper(String paperid, String uid) {
        for (JsonElement e : papers()) {
            JsonObject paper = e.getAsJsonObject();
            if (field(paper, "paperid").equals(paperid) && field(paper, "uid").equals(uid)) {
                return paper;
            }
        }
        return null;
    }

    /** The last paper of this kind (courseid, unitid, type) the user left unfinished, or "0". */
    private static JsonObject lastPaper(JsonObject user, Map<String, String> p) {
        String paperid = "0";
        for (JsonElement e : papers()) {
            JsonObject paper = e.getAsJsonObject();
            if (field(paper, "uid").equals(field(user, "uid")) && field(paper, "state").equals("2")
                    && field(paper, "courseid").equals(p.get("courseid")) && field(paper, "unitid").equals(p.get("unitid"))
                    && field(paper, "type").equals(p.get("type"))) {
                paperid = field(paper, "paperid");
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("paperid", paperid);
        return o;
    }

    /** A new paper of the course's questions (of the unit, when one is named) for the learning type; 错题回顾 (type 7) has the user's wrong ones. */
    private static JsonObject newPaper(JsonObject user, Map<String, String> p) {
        String unitid = p.getOrDefault("unitid", "");
        JsonArray answers = new JsonArray();
        JsonArray branches = new JsonArray();
        for (JsonElement e : BackendServer.select("legacyQuestions", "courseid", p.getOrDefault("courseid", ""))) {
            JsonObject q = e.getAsJsonObject();
            if ((unitid.isEmpty() || unitid.startsWith("-") || field(q, "unitid").equals(unitid))
                    && (!"7".equals(p.get("type")) || mark("legacyIncorrect", user, field(q, "qid")) != null)) {
                JsonObject a = new JsonObject();
                a.addProperty("qid", field(q, "qid"));
                a.addProperty("useranswer", "");
                answers.add(a);
                // each requirement (branch) of a case question has its own answer, empty at first
                if (q.has("branches")) {
                    for (JsonElement b : q.getAsJsonArray("branches")) {
                        JsonObject branch = new JsonObject();
                        branch.addProperty("qid", field(b.getAsJsonObject(), "qid"));
                        branch.addProperty("useranswer", "");
                        branches.add(branch);
                    }
                }
            }
        }
        JsonObject paper = new JsonObject();
        paper.addProperty("paperid", String.valueOf(70001 + papers().size()));
        paper.addProperty("uid", field(user, "uid"));
        paper.addProperty("courseid", p.getOrDefault("courseid", ""));
        paper.addProperty("unitid", unitid);
        paper.addProperty("type", p.getOrDefault("type", ""));
        paper.addProperty("state", "0");
        paper.addProperty("wastetime", 0);
        paper.addProperty("lastqid", 0);
        paper.add("answers", answers);
        paper.add("ratings", new JsonObject());
        paper.add("branchlist", branches);
        papers().add(paper);
        return paperAnswer(paper);
    }

    private static JsonObject paperById(JsonObject user, Map<String, String> p) {
        JsonObject paper = paper(p.getOrDefault("paperid", ""), field(user, "uid"));
        return paper == null ? BackendServer.error(40061, "试卷不存在") : paperAnswer(paper);
    }

    /** A handler of the session user's paper (paperid); without the session or the paper the answer is 40061. */
    private static Function<Map<String, String>, JsonObject> onPaper(BiFunction<JsonObject, Map<String, String>, JsonObject> handler) {
        return signedIn(40061, "试卷不存在", (user, p) -> {
            JsonObject paper = paper(p.getOrDefault("paperid", ""), field(user, "uid"));
            return paper == null ? BackendServer.error(40061, "试卷不存在") : handler.apply(paper, p);
        });
    }

    private static JsonObject questionById(String qid) {
        JsonArray found = BackendServer.select("legacyQuestions", "qid", qid);
        return found.size() == 0 ? null : found.get(0).getAsJsonObject();
    }

    /** A paper in the shape TestPaper.parse reads: its rules, the question ids and each question's answer and user answer. */
    private static JsonObject paperAnswer(JsonObject paper) {
        JsonObject o = BackendServer.ok();
        JsonObject rules = BackendServer.store.getAsJsonObject("legacyPaperRules");
        o.addProperty("paperid", field(paper, "paperid"));
        o.addProperty("fenzhi", field(rules, "fenzhi"));
        o.addProperty("tixingguize", field(rules, "tixingguize"));
        o.addProperty("wastetime", paper.get("wastetime").getAsInt());
        o.addProperty("lastqid", paper.get("lastqid").getAsInt());
        String type = field(paper, "type");
        o.addProperty("timing", type.equals("5") ? 1 : 0);
        o.addProperty("interval", type.equals("5") ? 90 : 0);
        o.addProperty("kaoqi", "202503");
        o.addProperty("suff", "");
        o.addProperty("ebookunitid", field(paper, "unitid").startsWith("-") ? "" : field(paper, "unitid"));
        JsonArray names = BackendServer.select("legacyKnowledgeUnits", "nodeId", field(paper, "unitid"));
        o.addProperty("unitname", names.size() > 0 ? field(names.get(0).getAsJsonObject(), "nodeName") : "模拟测试");
        JsonArray list = new JsonArray();
        StringBuilder ids = new StringBuilder();
        for (JsonElement e : paper.getAsJsonArray("answers")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject q = questionById(field(a, "qid"));
            JsonObject item = new JsonObject();
            for (String key : new String[] {"qid", "answer", "quetype", "enginemode", "quetypename"}) {
                item.addProperty(key, field(q, key));
            }
            item.addProperty("useranswer", field(a, "useranswer"));
            item.addProperty("qwastetime", a.has("wastetime") ? a.get("wastetime").getAsInt() : 0);
            list.add(item);
            ids.append(ids.length() > 0 ? "|" : "").append(field(q, "qid"));
        }
        o.addProperty("questionlist", ids.toString());
        o.addProperty("total", String.valueOf(list.size()));
        o.add("list", list);
        o.add("branchlist", paper.getAsJsonArray("branchlist").deepCopy());
        o.addProperty("accuracy", accuracy(paper));
        return o;
    }

    /** One question's content (XML), the user's collect state and note, and its knowledge points. */
    private static JsonObject question(JsonObject user, Map<String, String> p) {
        JsonObject q = questionById(p.getOrDefault("qid", ""));
        if (q == null) {
            return BackendServer.error(40062, "试题不存在");
        }
        JsonObject main = new JsonObject();
        main.addProperty("content", field(q, "content"));
        main.add("zhishidian", q.get("zhishidian"));
        main.addProperty("collectstate", mark("legacyCollects", user, field(q, "qid")) != null ? "1" : "0");
        JsonObject note = mark("legacyNotes", user, field(q, "qid"));
        main.addProperty("notecontent", note == null ? "" : field(note, "content"));
        JsonArray mainque = new JsonArray();
        mainque.add(main);
        JsonObject o = BackendServer.ok();
        o.add("mainque", mainque);
        JsonArray branches = new JsonArray();
        if (q.has("branches")) {
            for (JsonElement e : q.getAsJsonArray("branches")) {
                JsonObject b = new JsonObject();
                b.addProperty("content", field(e.getAsJsonObject(), "content"));
                b.addProperty("collectstate", "0");
                b.addProperty("notecontent", "");
                branches.add(b);
            }
        }
        o.add("branchque", branches);
        return o;
    }

    /** Keeps the user's answer (qid, useranswer) on the paper, with the time spent (on it and on the paper) and where the user is. */
    private static JsonObject saveAnswer(JsonObject paper, Map<String, String> p) {
        boolean kept = false;
        for (JsonElement e : paper.getAsJsonArray("answers")) {
            if (field(e.getAsJsonObject(), "qid").equals(p.get("qid"))) {
                e.getAsJsonObject().addProperty("useranswer", p.getOrDefault("useranswer", ""));
                int spent = e.getAsJsonObject().has("wastetime") ? e.getAsJsonObject().get("wastetime").getAsInt() : 0;
                e.getAsJsonObject().addProperty("wastetime", spent + Integer.parseInt(p.getOrDefault("wastetime", "0")));
                keepIncorrect(paper, questionById(field(e.getAsJsonObject(), "qid")), p.getOrDefault("useranswer", ""));
                kept = true;
            }
        }
        if (!kept) {
            // the answer of a branch (要求) of a case question
            JsonObject branch = new JsonObject();
            branch.addProperty("qid", p.getOrDefault("qid", ""));
            branch.addProperty("useranswer", p.getOrDefault("useranswer", ""));
            for (int i = paper.getAsJsonArray("branchlist").size() - 1; i >= 0; i--) {
                if (field(paper.getAsJsonArray("branchlist").get(i).getAsJsonObject(), "qid").equals(p.get("qid"))) {
                    paper.getAsJsonArray("branchlist").remove(i);
                }
            }
            paper.getAsJsonArray("branchlist").add(branch);
        }
        paper.addProperty("wastetime", paper.get("wastetime").getAsInt() + Integer.parseInt(p.getOrDefault("wastetime", "0")));
        paper.addProperty("lastqid", Integer.parseInt(p.getOrDefault("lastqid", "0")));
        return BackendServer.ok();
    }

    /** A wrong answer to a choice or true/false question (quetype 1-3) puts it among the paper's user's wrong questions. */
    private static void keepIncorrect(JsonObject paper, JsonObject q, String useranswer) {
        JsonObject user = BackendServer.user(field(paper, "uid"));
        if (q == null || user == null || useranswer.isEmpty() || !field(q, "quetype").matches("[123]")
                || useranswer.replace("%2c", ",").equals(field(q, "answer")) || mark("legacyIncorrect", user, field(q, "qid")) != null) {
            return;
        }
        JsonObject wrong = new JsonObject();
        wrong.addProperty("uid", field(user, "uid"));
        wrong.addProperty("qid", field(q, "qid"));
        BackendServer.store.getAsJsonArray("legacyIncorrect").add(wrong);
    }

    /** Takes a question (qid) out of the user's wrong questions (the question menu's 移除错题). */
    private static JsonObject removeIncorrect(JsonObject user, Map<String, String> p) {
        JsonObject wrong = mark("legacyIncorrect", user, p.getOrDefault("qid", ""));
        if (wrong == null) {
            return BackendServer.error(40065, "错题库中没有该题");
        }
        BackendServer.store.getAsJsonArray("legacyIncorrect").remove(wrong);
        return BackendServer.ok();
    }

    /** Keeps the score the user gave a subjective question of the paper; more than its value is refused. */
    private static JsonObject rate(JsonObject paper, Map<String, String> p) {
        JsonObject q = questionById(p.getOrDefault("qid", ""));
        if (q == null) {
            return BackendServer.error(40061, "试卷不存在");
        }
        double score = Double.parseDouble(p.getOrDefault("score", "0"));
        if (score > Double.parseDouble(value(field(q, "quetype")))) {
            return BackendServer.error(40063, "分值过大");
        }
        paper.getAsJsonObject("ratings").addProperty(field(q, "qid"), score);
        return BackendServer.ok();
    }

    /** The value of a question type ("q" + quetype) in the paper rules. */
    private static String value(String quetype) {
        String fenzhi = field(BackendServer.store.getAsJsonObject("legacyPaperRules"), "fenzhi").replace('#', '"');
        JsonObject values = com.google.gson.JsonParser.parseString(fenzhi).getAsJsonObject();
        return values.has("q" + quetype) ? values.get("q" + quetype).getAsString() : "0";
    }

    /** The score of a paper from its stored answers: a rated question counts its rating, another its value when right. */
    private static double[] score(JsonObject paper) {
        double score = 0;
        double total = 0;
        int right = 0;
        for (JsonElement e : paper.getAsJsonArray("answers")) {
            JsonObject q = questionById(field(e.getAsJsonObject(), "qid"));
            JsonObject ratings = paper.getAsJsonObject("ratings");
            double value = Double.parseDouble(value(field(q, "quetype")));
            total += value;
            if (ratings.has(field(q, "qid"))) {
                score += ratings.get(field(q, "qid")).getAsDouble();
            } else if (field(e.getAsJsonObject(), "useranswer").replace("%2c", ",").equals(field(q, "answer"))) {
                score += value;
                right++;
            }
        }
        return new double[] {score, total, right};
    }

    /**
     * What a paper answers as its accuracy: the score for an exam (type 5, 6), as the screens send it, else the share of
     * the score won in percent without the sign ("60.0": the screens URL-decode answers, so a bare "%" cannot be sent).
     */
    private static String accuracy(JsonObject paper) {
        double[] s = score(paper);
        String type = field(paper, "type");
        if (type.equals("5") || type.equals("6")) {
            return String.valueOf(s[0]);
        }
        return String.valueOf(s[1] == 0 ? 0 : Math.round(s[0] * 100 / s[1] * 100) / 100.0);
    }

    /** Hands the paper in (state 1) or leaves it for later (state 2); the score is summed from the stored answers and ratings. */
    private static JsonObject handIn(JsonObject paper, Map<String, String> p) {
        double[] s = score(paper);
        paper.addProperty("state", p.getOrDefault("state", "1"));
        paper.addProperty("score", s[0]);
        JsonObject o = BackendServer.ok();
        o.addProperty("score", s[0]);
        o.addProperty("rightnum", (int) s[2]);
        return o;
    }

    /** The user's entry of a list kept per user and question (collects, notes), or null. */
    private static JsonObject mark(String list, JsonObject user, String qid) {
        return mark(list, user, "qid", qid);
    }

    /** The user's entry of a list kept per user and an id (its field key), or null. */
    private static JsonObject mark(String list, JsonObject user, String key, String id) {
        for (JsonElement e : BackendServer.store.getAsJsonArray(list)) {
            JsonObject m = e.getAsJsonObject();
            if (field(m, "uid").equals(field(user, "uid")) && field(m, key).equals(id)) {
                return m;
            }
        }
        return null;
    }

    /** Collects a question of the course (state 1) or lets it go (state 0). */
    private static JsonObject collect(JsonObject user, Map<String, String> p) {
        JsonObject q = questionById(p.getOrDefault("qid", ""));
        if (q == null) {
            return BackendServer.error(40062, "试题不存在");
        }
        JsonObject kept = mark("legacyCollects", user, field(q, "qid"));
        if ("1".equals(p.get("state")) && kept == null) {
            JsonObject c = new JsonObject();
            c.addProperty("uid", field(user, "uid"));
            c.addProperty("qid", field(q, "qid"));
            c.addProperty("courseid", p.getOrDefault("courseid", ""));
            c.addProperty("unitid", p.getOrDefault("unitid", ""));
            BackendServer.store.getAsJsonArray("legacyCollects").add(c);
        } else if ("0".equals(p.get("state")) && kept != null) {
            BackendServer.store.getAsJsonArray("legacyCollects").remove(kept);
        }
        return BackendServer.ok();
    }

    /** Keeps the user's note on a question (qid, content); answers the note as kept. */
    private static JsonObject saveNote(JsonObject user, Map<String, String> p) {
        JsonObject q = questionById(p.getOrDefault("qid", ""));
        if (q == null) {
            return BackendServer.error(40062, "试题不存在");
        }
        JsonObject note = mark("legacyNotes", user, field(q, "qid"));
        if (note == null) {
            note = new JsonObject();
            note.addProperty("uid", field(user, "uid"));
            note.addProperty("qid", field(q, "qid"));
            BackendServer.store.getAsJsonArray("legacyNotes").add(note);
        }
        note.addProperty("courseid", p.getOrDefault("courseid", ""));
        note.addProperty("content", p.getOrDefault("content", ""));
        JsonObject o = BackendServer.ok();
        o.addProperty("content", field(note, "content"));
        return o;
    }

    /** The knowledge points of a course (courseid) under a node (nodeid: a unit or one of its sections). */
    private static JsonObject knowledgePoints(JsonObject user, Map<String, String> p) {
        String nodeid = p.getOrDefault("nodeid", "");
        JsonArray list = new JsonArray();
        for (JsonElement e : BackendServer.select("legacyKnowledgePoints", "courseid", p.getOrDefault("courseid", ""))) {
            JsonObject k = e.getAsJsonObject();
            if (field(k, "nodeId").equals(nodeid) || field(k, "unitid").equals(nodeid)) {
                JsonObject m = mark("legacyPointMarks", user, "kpid", field(k, "kpid"));
                if (m != null) {
                    k.addProperty("master", field(m, "master"));
                }
                list.add(k);
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("list", list);
        return o;
    }

    /** Keeps the user's mastered mark (type 1, typevalue 1 or 0) on a knowledge point (kpid) of the course. */
    private static JsonObject markKnowledgePoint(JsonObject user, Map<String, String> p) {
        JsonArray found = BackendServer.select("legacyKnowledgePoints", "kpid", p.getOrDefault("kpid", ""));
        if (found.size() == 0 || !field(found.get(0).getAsJsonObject(), "courseid").equals(p.get("courseid"))) {
            return BackendServer.error(40064, "考点不存在");
        }
        if (!"1".equals(p.get("type")) || !p.getOrDefault("typevalue", "").matches("[01]")) {
            return BackendServer.error(40003, "参数错误");
        }
        JsonObject m = mark("legacyPointMarks", user, "kpid", p.get("kpid"));
        if (m == null) {
            m = new JsonObject();
            m.addProperty("uid", field(user, "uid"));
            m.addProperty("kpid", p.get("kpid"));
            BackendServer.store.getAsJsonArray("legacyPointMarks").add(m);
        }
        m.addProperty("master", p.get("typevalue"));
        return BackendServer.ok();
    }

    /** The content of the knowledge point that a question names by its code (knowpointcode). */
    private static JsonObject knowledgePointByCode(JsonObject user, Map<String, String> p) {
        JsonArray found = BackendServer.select("legacyKnowledgePoints", "kpid", p.getOrDefault("knowpointcode", ""));
        JsonObject o = BackendServer.ok();
        o.addProperty("content", found.size() == 0 ? "" : field(found.get(0).getAsJsonObject(), "content"));
        return o;
    }

    /** The user's order (orderguid), or null. */
    private static JsonObject order(JsonObject user, String orderguid) {
        for (JsonElement e : BackendServer.store.getAsJsonArray("legacyOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (field(o, "uid").equals(field(user, "uid")) && field(o, "orderguid").equals(orderguid)) {
                return o;
            }
        }
        return null;
    }

    /** A handler of the session user's order (orderguid); an unknown order is answered 40072. */
    private static Function<Map<String, String>, JsonObject> onOrder(BiFunction<JsonObject, JsonObject, JsonObject> handler) {
        return signedIn((user, p) -> {
            JsonObject order = order(user, p.getOrDefault("orderguid", ""));
            return order == null ? BackendServer.error(40072, "订单不存在") : handler.apply(user, order);
        });
    }

    /** The user's profile (e-mail, ID number, QQ, address, balance...). */
    private static JsonObject profile(JsonObject user) {
        JsonArray found = BackendServer.select("legacyProfiles", "uid", field(user, "uid"));
        return found.size() > 0 ? found.get(0).getAsJsonObject() : new JsonObject();
    }

    /**
     * An unpaid order of the chosen class packages (a JSON body: sessionid, uid, list of courseid and coursetype);
     * each package and its price are looked up in the catalogue, a package that is not open is refused.
     */
    private static JsonObject buyCourse(Map<String, String> p) {
        JsonObject body = null;
        for (String key : p.keySet()) {
            if (key.startsWith("{")) {
                body = com.google.gson.JsonParser.parseString(key).getAsJsonObject();
            }
        }
        if (body == null) {
            return BackendServer.error(40003, "参数错误");
        }
        Map<String, String> session = new java.util.HashMap<>();
        session.put("sessionid", field(body, "sessionid"));
        session.put("uid", field(body, "uid"));
        JsonObject user = BackendServer.sessionUser(session);
        if (user == null) {
            return BackendServer.error(40051, "会话已过期");
        }
        JsonArray courses = new JsonArray();
        double total = 0;
        for (JsonElement e : body.getAsJsonArray("list")) {
            JsonObject item = e.getAsJsonObject();
            JsonArray found = BackendServer.select("legacyCourses", "id", field(item, "courseid"));
            JsonObject pack = null;
            if (found.size() > 0) {
                for (JsonElement k : found.get(0).getAsJsonObject().getAsJsonArray("package")) {
                    if (field(k.getAsJsonObject(), "coursetype").equals(field(item, "coursetype"))) {
                        pack = k.getAsJsonObject();
                    }
                }
            }
            if (pack == null || !pack.get("open").getAsBoolean()) {
                return BackendServer.error(40071, "班型不存在");
            }
            JsonObject c = new JsonObject();
            c.addProperty("coursename", field(found.get(0).getAsJsonObject(), "title"));
            c.addProperty("courseid", found.get(0).getAsJsonObject().get("id").getAsInt());
            c.addProperty("categoryid", field(found.get(0).getAsJsonObject(), "categoryid"));
            c.addProperty("coursetype", pack.get("coursetype").getAsInt());
            c.addProperty("banxing", field(pack, "name"));
            c.addProperty("price", String.format("%.2f", Double.parseDouble(field(pack, "price"))));
            c.addProperty("studytime", field(pack, "xueshi"));
            c.addProperty("project", field(found.get(0).getAsJsonObject(), "project"));
            courses.add(c);
            total += Double.parseDouble(field(pack, "price"));
        }
        JsonArray orders = BackendServer.store.getAsJsonArray("legacyOrders");
        JsonObject order = new JsonObject();
        String orderid = String.valueOf(2025030200001L + orders.size());
        order.addProperty("uid", field(user, "uid"));
        order.addProperty("orderid", orderid);
        order.addProperty("orderguid", "g-" + orderid);
        order.addProperty("state", 0);
        order.addProperty("statename", "待支付");
        order.addProperty("createtime", now());
        order.addProperty("price", total);
        order.addProperty("couponprice", 0);
        order.addProperty("bkgold", 0);
        order.addProperty("hint", "");
        order.addProperty("paid", false);
        order.add("courselist", courses);
        orders.add(order);
        JsonObject o = BackendServer.ok();
        o.addProperty("orderguid", field(order, "orderguid"));
        o.addProperty("orderid", orderid);
        o.addProperty("orderprice", total);
        return o;
    }

    private static String now() {
        return java.time.LocalDateTime.now().withNano(0).toString().replace('T', ' ');
    }

    /** Marks an order paid, as the payment notice of the pay service does; tests call it for the payment they stand for. */
    static void pay(String orderguid) {
        for (JsonElement e : BackendServer.store.getAsJsonArray("legacyOrders")) {
            JsonObject o = e.getAsJsonObject();
            if (field(o, "orderguid").equals(orderguid)) {
                o.addProperty("paid", true);
                o.addProperty("state", 1);
                o.addProperty("statename", "已支付");
            }
        }
    }

    /** What the agreement of a paid order is filled with: the user's contact data and the order's courses. */
    private static JsonObject agreementParameters(JsonObject user, JsonObject order) {
        if (!order.get("paid").getAsBoolean()) {
            return BackendServer.error(40073, "订单未支付");
        }
        JsonObject profile = profile(user);
        JsonObject o = BackendServer.ok();
        for (String key : new String[] {"linkman", "idcard", "address", "zip", "email"}) {
            o.addProperty(key, field(order, key).isEmpty() ? field(profile, key.equals("idcard") ? "idnum" : key) : field(order, key));
        }
        String mobile = field(user, "mobile");
        o.addProperty("mobile", mobile.isEmpty() ? field(user, "username") : mobile);
        o.addProperty("courselist", order.getAsJsonArray("courselist").toString());
        return o;
    }

    /** The agreement text of a class type (coursetype: the package name), with its placeholders. */
    private static JsonObject agreement(Map<String, String> p) {
        JsonArray found = BackendServer.select("legacyAgreements", "coursetype", p.getOrDefault("coursetype", ""));
        if (found.size() == 0) {
            return BackendServer.error(40074, "该班型没有协议");
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("agreement", field(found.get(0).getAsJsonObject(), "agreement"));
        return o;
    }

    /** Signs the agreement of a paid order: the contact data are kept on the order; an order is signed once. */
    private static JsonObject signAgreement(JsonObject user, Map<String, String> p) {
        JsonObject order = order(user, p.getOrDefault("orderguid", ""));
        if (order == null || !order.get("paid").getAsBoolean()) {
            return BackendServer.error(40073, "订单未支付");
        }
        if (order.has("signtime")) {
            return BackendServer.error(40075, "协议已签署");
        }
        for (String key : new String[] {"linkman", "idcard", "mobile", "address", "email", "zip"}) {
            order.addProperty(key, p.getOrDefault(key, ""));
        }
        order.addProperty("signtime", now());
        return BackendServer.ok();
    }

    /** Whether the pre-exam questions of a bought course are open (openyati 0 not yet, 1 open, 2 not in the class). */
    private static JsonObject checkCourse(JsonObject user, Map<String, String> p) {
        for (JsonElement e : BackendServer.select("legacyMyCourses", "uid", field(user, "uid"))) {
            JsonObject c = e.getAsJsonObject();
            if (field(c, "courseid").equals(p.get("courseid")) && !c.get("expired").getAsBoolean()) {
                JsonObject o = BackendServer.ok();
                o.addProperty("openyati", field(c, "openyati"));
                return o;
            }
        }
        return BackendServer.error(40076, "您尚未购买该课程");
    }

    private static int count(String list, JsonObject user, String key, String value) {
        int n = 0;
        for (JsonElement e : BackendServer.select(list, "uid", field(user, "uid"))) {
            if (key == null || field(e.getAsJsonObject(), key).equals(value)) {
                n++;
            }
        }
        return n;
    }

    /** A figure of the user's profile (balance, bkgold), "0" when it has none. */
    private static String figure(JsonObject user, String key) {
        String value = field(profile(user), key);
        return value.isEmpty() ? "0" : value;
    }

    /** The personal centre's figures: balance, chosen exam, current courses, unread notices, orders, valid coupons. */
    private static JsonObject memberInfo(JsonObject user, Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        o.addProperty("balance", Double.parseDouble(figure(user, "balance")));
        o.addProperty("examination", field(profile(user), "examination"));
        o.addProperty("coursecount", String.valueOf(count("legacyMyCourses", user, "expired", "false")));
        o.addProperty("noticecount", String.valueOf(count("legacyNotices", user, "ifread", "0")));
        o.addProperty("ordercount", String.valueOf(count("legacyOrders", user, null, null)));
        o.addProperty("rebatecount", String.valueOf(count("legacyCoupons", user, "expired", "false")));
        return o;
    }

    private static JsonObject balance(JsonObject user, Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        o.addProperty("balance", Double.parseDouble(figure(user, "balance")));
        o.addProperty("bkgold", figure(user, "bkgold"));
        return o;
    }

    /** The user's coupons, valid or expired (isexpired 1; valid when not given). */
    private static JsonObject coupons(JsonObject user, Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        o.add("list", own("legacyCoupons", user, "1".equals(p.get("isexpired"))));
        return o;
    }

    private static JsonObject orderRow(JsonObject order) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"orderid", "orderguid", "statename", "createtime", "hint"}) {
            row.addProperty(key, field(order, key));
        }
        row.addProperty("state", order.get("state").getAsInt());
        row.addProperty("price", order.get("price").getAsDouble());
        return row;
    }

    /** One page of a list: the page number under pageKey (from 1), pagesize entries (10 when not given). */
    private static JsonArray page(List<JsonElement> all, Map<String, String> p, String pageKey) {
        int size = Integer.parseInt(p.getOrDefault("pagesize", "10"));
        int from = (Integer.parseInt(p.getOrDefault(pageKey, "1")) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    /** The user's orders, newest first, a page (pagecurrent, pagesize) at a time; state 1 is the whole list, another state the orders in it. */
    private static JsonObject orders(JsonObject user, Map<String, String> p) {
        String state = p.getOrDefault("state", "1");
        List<JsonElement> mine = new ArrayList<>();
        for (JsonElement e : BackendServer.select("legacyOrders", "uid", field(user, "uid"))) {
            if (state.equals("1") || field(e.getAsJsonObject(), "state").equals(state)) {
                mine.add(0, orderRow(e.getAsJsonObject()));
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("total", mine.size());
        o.add("data", page(mine, p, "pagecurrent"));
        return o;
    }

    private static JsonObject orderDetail(JsonObject user, JsonObject order) {
        JsonObject o = BackendServer.ok();
        o.addProperty("state", order.get("state").getAsInt());
        o.addProperty("hint", field(order, "hint"));
        o.addProperty("totalprice", order.get("price").getAsDouble());
        o.addProperty("couponprice", order.get("couponprice").getAsDouble());
        o.addProperty("amountdue", order.get("price").getAsDouble() - order.get("couponprice").getAsDouble());
        o.addProperty("bkgold", order.get("bkgold").getAsInt());
        JsonArray courses = new JsonArray();
        for (JsonElement e : order.getAsJsonArray("courselist")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject row = new JsonObject();
            row.addProperty("coursename", field(c, "coursename"));
            row.addProperty("coursetype", field(c, "coursetype"));
            row.addProperty("ctname", field(c, "banxing"));
            row.addProperty("courseid", c.get("courseid").getAsInt());
            row.addProperty("price", field(c, "price"));
            courses.add(row);
        }
        o.add("courselist", courses);
        return o;
    }

    /** Removes an unpaid order of the user; a paid one cannot be cancelled. */
    private static JsonObject cancelOrder(JsonObject user, JsonObject order) {
        if (order.get("paid").getAsBoolean()) {
            return BackendServer.error(40077, "已支付的订单不能取消");
        }
        BackendServer.store.getAsJsonArray("legacyOrders").remove(order);
        return BackendServer.ok();
    }

    /** The user's comments on the questions of a course (courseid), a page (pageindex, pagesize) at a time. */
    private static JsonObject comments(JsonObject user, Map<String, String> p) {
        List<JsonElement> mine = new ArrayList<>();
        for (JsonElement e : BackendServer.select("legacyComments", "uid", field(user, "uid"))) {
            if (field(e.getAsJsonObject(), "courseid").equals(p.get("courseid"))) {
                mine.add(e);
            }
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("count", mine.size());
        o.add("list", page(mine, p, "pageindex"));
        return o;
    }

    /** Keeps a user's feedback (uid, content, tel); empty content is refused. */
    private static JsonObject feedback(Map<String, String> p) {
        if (BackendServer.user(p.getOrDefault("uid", "")) == null || p.getOrDefault("content", "").isEmpty()) {
            return BackendServer.error(40003, "参数错误");
        }
        JsonObject f = new JsonObject();
        for (String key : new String[] {"uid", "content", "tel"}) {
            f.addProperty(key, p.getOrDefault(key, ""));
        }
        BackendServer.store.getAsJsonArray("legacyFeedback").add(f);
        return BackendServer.ok();
    }

    /** Changes the password when the old one (encrypted) is right; answers the account as sign-in does, same session. */
    private static JsonObject editPassword(JsonObject user, Map<String, String> p) {
        String oldPwd = decrypt(p.getOrDefault("oldpwd", ""), EDIT_PWD_KEY);
        String newPwd = decrypt(p.getOrDefault("newpwd", ""), EDIT_PWD_KEY);
        if (oldPwd == null || !oldPwd.equals(field(user, "password"))) {
            return BackendServer.error(40008, "原密码错误");
        }
        if (newPwd == null || newPwd.length() < 6) {
            return BackendServer.error(40003, "参数错误");
        }
        user.addProperty("password", newPwd);
        JsonObject o = BackendServer.ok();
        o.addProperty("uid", field(user, "uid"));
        o.addProperty("sessionid", p.get("sessionid"));
        o.addProperty("username", field(user, "username"));
        o.addProperty("nickname", field(user, "nickName"));
        o.addProperty("level", field(user, "level"));
        return o;
    }
}
