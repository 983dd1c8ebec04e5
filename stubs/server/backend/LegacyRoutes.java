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
}
