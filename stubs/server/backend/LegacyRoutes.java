package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

/** Stand-in answers for the earlier version's screens (cn.talnono) and their hosts (issues 13 and 14). */
final class LegacyRoutes {

    /** The DES keys the screens encrypt passwords with: sign-in and password change, registration. */
    private static final String LOGIN_KEY = "YOUR_KEY";
    private static final String REGISTER_KEY = "DES_KEY_PLACEHOLDER";
    /** The codes sent to retrieve a password, by user id. */
    private static final Map<String, String> sentCodes = new java.util.HashMap<>();

    private LegacyRoutes() {
    }

    static void register() {
        BackendServer.route("/App/login.ashx", LegacyRoutes::login);
        BackendServer.route("/Api/mycourse.ashx", p -> myCourses(p, false));
        BackendServer.route("/Api/mycourse_expired.ashx", p -> myCourses(p, true));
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
        BackendServer.route("/app/showknowpoint/getknowunitlist.ashx", LegacyRoutes::knowledgeUnits);
        BackendServer.route("/App/getlastpaper.ashx", LegacyRoutes::lastPaper);
        BackendServer.route("/App/loadinit_v2.ashx", LegacyRoutes::newPaper);
        BackendServer.route("/App/loadinitbylid_v2.ashx", LegacyRoutes::paperById);
        BackendServer.route("/App/loadquestion_v2.1.ashx", LegacyRoutes::question);
        BackendServer.route("/App/saveanswerinfo.ashx", LegacyRoutes::saveAnswer);
        BackendServer.route("/App/rating.ashx", LegacyRoutes::rate);
        BackendServer.route("/App/handinpaper.ashx", LegacyRoutes::handIn);
        BackendServer.route("/App/setremainder.ashx", p -> BackendServer.sessionUser(p) == null
                ? BackendServer.error(40051, "会话已过期") : BackendServer.ok());
        BackendServer.route("/App/setonline.ashx", p -> BackendServer.sessionUser(p) == null
                ? BackendServer.error(40051, "会话已过期") : BackendServer.ok());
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

    /** The session user's courses, current or expired, in the shape {val: [{data: [...]}]}. */
    private static JsonObject myCourses(Map<String, String> p, boolean expired) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(40051, "会话已过期");
        }
        JsonArray data = new JsonArray();
        for (JsonElement e : BackendServer.select("legacyMyCourses", "uid", user.get("uid").getAsString())) {
            if (e.getAsJsonObject().get("expired").getAsBoolean() == expired) {
                data.add(e);
            }
        }
        JsonObject page = new JsonObject();
        page.add("data", data);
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

    /** The units of a course (courseid) with their sections and knowledge point counts. */
    private static JsonObject knowledgeUnits(Map<String, String> p) {
        if (BackendServer.sessionUser(p) == null) {
            return BackendServer.error(40051, "会话已过期");
        }
        JsonObject o = BackendServer.ok();
        o.add("list", BackendServer.select("legacyKnowledgeUnits", "courseid", p.getOrDefault("courseid", "")));
        return o;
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
    private static JsonObject lastPaper(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(40051, "会话已过期");
        }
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

    /** A new paper of the course's questions (of the unit, when one is named) for the learning type. */
    private static JsonObject newPaper(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(40051, "会话已过期");
        }
        String unitid = p.getOrDefault("unitid", "");
        JsonArray answers = new JsonArray();
        for (JsonElement e : BackendServer.select("legacyQuestions", "courseid", p.getOrDefault("courseid", ""))) {
            JsonObject q = e.getAsJsonObject();
            if (unitid.isEmpty() || unitid.startsWith("-") || field(q, "unitid").equals(unitid)) {
                JsonObject a = new JsonObject();
                a.addProperty("qid", field(q, "qid"));
                a.addProperty("useranswer", "");
                answers.add(a);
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
        paper.add("branchlist", new JsonArray());
        papers().add(paper);
        return paperAnswer(paper);
    }

    private static JsonObject paperById(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(40051, "会话已过期");
        }
        JsonObject paper = paper(p.getOrDefault("paperid", ""), field(user, "uid"));
        return paper == null ? BackendServer.error(40061, "试卷不存在") : paperAnswer(paper);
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
            list.add(item);
            ids.append(ids.length() > 0 ? "|" : "").append(field(q, "qid"));
        }
        o.addProperty("questionlist", ids.toString());
        o.addProperty("total", String.valueOf(list.size()));
        o.add("list", list);
        o.add("branchlist", paper.getAsJsonArray("branchlist").deepCopy());
        return o;
    }

    /** One question's content (XML), the user's collect state and note, and its knowledge points. */
    private static JsonObject question(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        if (user == null) {
            return BackendServer.error(40051, "会话已过期");
        }
        JsonObject q = questionById(p.getOrDefault("qid", ""));
        if (q == null) {
            return BackendServer.error(40062, "试题不存在");
        }
        JsonObject main = new JsonObject();
        main.addProperty("content", field(q, "content"));
        main.add("zhishidian", q.get("zhishidian"));
        main.addProperty("collectstate", "0");
        main.addProperty("notecontent", "");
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

    /** Keeps the user's answer (qid, useranswer) on the paper, with the time spent and where the user is. */
    private static JsonObject saveAnswer(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        JsonObject paper = user == null ? null : paper(p.getOrDefault("paperid", ""), field(user, "uid"));
        if (paper == null) {
            return BackendServer.error(40061, "试卷不存在");
        }
        boolean kept = false;
        for (JsonElement e : paper.getAsJsonArray("answers")) {
            if (field(e.getAsJsonObject(), "qid").equals(p.get("qid"))) {
                e.getAsJsonObject().addProperty("useranswer", p.getOrDefault("useranswer", ""));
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

    /** Keeps the score the user gave a subjective question of the paper; more than its value is refused. */
    private static JsonObject rate(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        JsonObject paper = user == null ? null : paper(p.getOrDefault("paperid", ""), field(user, "uid"));
        JsonObject q = questionById(p.getOrDefault("qid", ""));
        if (paper == null || q == null) {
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

    /** Hands the paper in (state 1) or leaves it for later (state 2); the score is summed from the stored answers and ratings. */
    private static JsonObject handIn(Map<String, String> p) {
        JsonObject user = BackendServer.sessionUser(p);
        JsonObject paper = user == null ? null : paper(p.getOrDefault("paperid", ""), field(user, "uid"));
        if (paper == null) {
            return BackendServer.error(40061, "试卷不存在");
        }
        double score = 0;
        int right = 0;
        for (JsonElement e : paper.getAsJsonArray("answers")) {
            JsonObject q = questionById(field(e.getAsJsonObject(), "qid"));
            JsonObject ratings = paper.getAsJsonObject("ratings");
            if (ratings.has(field(q, "qid"))) {
                score += ratings.get(field(q, "qid")).getAsDouble();
            } else if (field(e.getAsJsonObject(), "useranswer").replace("%2c", ",").equals(field(q, "answer"))) {
                score += Double.parseDouble(value(field(q, "quetype")));
                right++;
            }
        }
        paper.addProperty("state", p.getOrDefault("state", "1"));
        paper.addProperty("score", score);
        JsonObject o = BackendServer.ok();
        o.addProperty("score", score);
        o.addProperty("rightnum", right);
        return o;
    }
}
