package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/** Stand-in answers for sign-in with password or SMS code, the saved account and the password change. */
final class SignInRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();
    /** The app's keys of a saved password, outer first (SplashActivity, PassWordLoginActivity). */
    private static final String[] SAVED_PASSWORD_KEYS = {"CRYPTO_KEY_PLACEHOLDER", "PWD_KEY_PLACEHOLDER"};

    private SignInRoutes() {
    }

    static void register() {
        BackendServer.route("/userInfo/applogin", SignInRoutes::appLogin);
        BackendServer.route("/userInfo/getrandom", SignInRoutes::getRandom);
        BackendServer.route("/userInfo/sendsms", SignInRoutes::sendSms);
        BackendServer.route("/userInfo/checksms", SignInRoutes::checkSms);
        BackendServer.route("/userInfo/resetPassword", SignInRoutes::resetPassword);
        BackendServer.route("/setting/changePassword", signedIn(SignInRoutes::changePassword));
    }

    /** The user whose login name is the given phone number, or null. */
    private static JsonObject userByName(String username) {
        JsonArray found = BackendServer.select("users", "username", username);
        return found.size() == 0 || username.isEmpty()
                ? null : BackendServer.user(found.get(0).getAsJsonObject().get("uid").getAsString());
    }

    /**
     * Password sign-in. The sign-in screen sends the password as typed; the start screen's automatic
     * sign-in sends the saved one, which the app keeps DES-encrypted under its key "PWD_KEY_PLACEHOLDER"
     * and encrypts again under "CRYPTO_KEY_PLACEHOLDER" before sending.
     */
    private static JsonObject appLogin(Map<String, String> p) {
        JsonObject user = userByName(p.getOrDefault("user", ""));
        String pwd = p.getOrDefault("pwd", "");
        if (user == null || pwd.isEmpty() || !(pwd.equals(password(user)) || password(user).equals(savedPassword(pwd)))) {
            return BackendServer.error(40002, "用户名或密码错误");
        }
        return BackendServer.signIn(user);
    }

    private static String password(JsonObject user) {
        return user.get("password").getAsString();
    }

    /** The plain password inside an automatic sign-in's pwd, or null when it is not in that form. */
    private static String savedPassword(String pwd) {
        String value = pwd;
        try {
            for (String key : SAVED_PASSWORD_KEYS) {
                Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
                cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance("DES")
                        .generateSecret(new DESKeySpec(key.getBytes(StandardCharsets.UTF_8))));
                value = new String(cipher.doFinal(Base64.getDecoder().decode(value)), StandardCharsets.UTF_8);
            }
            return value;
        } catch (Exception e) {
            return null;
        }
    }

    /** Step one of an SMS: a one-time token that allows one code to be sent. */
    private static JsonObject getRandom(Map<String, String> p) {
        String token = UUID.randomUUID().toString().replace("-", "");
        BackendServer.store.getAsJsonObject("smsTokens").addProperty(token, true);
        JsonObject o = BackendServer.ok();
        o.addProperty("random", String.valueOf(RANDOM.nextInt(1000000)));
        o.addProperty("sendsms_token", token);
        return o;
    }

    /** Sends (keeps) a new code for the phone number; the answer carries it as the app reads it. */
    private static JsonObject sendSms(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (BackendServer.store.getAsJsonObject("smsTokens").remove(p.getOrDefault("sendsms_token", "")) == null) {
            return BackendServer.error(40003, "请求已失效，请重新获取验证码");
        }
        if (!mobile.matches("1\\d{10}")) {
            return BackendServer.error(40002, "手机号格式错误");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        BackendServer.store.getAsJsonObject("smsCodes").addProperty(mobile, code);
        JsonObject o = BackendServer.ok();
        o.addProperty("code", code);
        return o;
    }

    /** True (and the code used up) when the code is the one last sent to the phone number. */
    private static boolean takeCode(String mobile, String code) {
        JsonObject codes = BackendServer.store.getAsJsonObject("smsCodes");
        if (!codes.has(mobile) || !codes.get(mobile).getAsString().equals(code)) {
            return false;
        }
        codes.remove(mobile);
        return true;
    }

    /** SMS sign-in: the right code signs the phone's account in, creating it for a new number. */
    private static JsonObject checkSms(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        if (!takeCode(mobile, p.getOrDefault("yzm", ""))) {
            return BackendServer.error(40002, "验证码错误");
        }
        JsonObject user = userByName(mobile);
        boolean created = user == null;
        if (created) {
            JsonArray users = BackendServer.store.getAsJsonArray("users");
            user = new JsonObject();
            user.addProperty("uid", String.valueOf(10001 + users.size()));
            user.addProperty("username", mobile);
            user.addProperty("password", "");
            user.addProperty("nickName", "");
            user.addProperty("level", "0");
            user.addProperty("interestCategoryId", BackendServer.store.getAsJsonArray("exams").get(0).getAsJsonObject().get("categoryId").getAsInt());
            users.add(user);
        }
        JsonObject o = BackendServer.signIn(user);
        o.addProperty("newRegister", created ? "1" : "0");
        o.addProperty("isNewRegister", created ? "1" : "0");
        return o;
    }

    /** Forgotten password: the code sent to the phone allows a new password. */
    private static JsonObject resetPassword(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        JsonObject user = userByName(mobile);
        if (user == null) {
            return BackendServer.error(40004, "该手机号未注册");
        }
        if (!takeCode(mobile, p.getOrDefault("yzm", ""))) {
            return BackendServer.error(40002, "验证码错误");
        }
        user.addProperty("password", p.getOrDefault("newPwd", ""));
        return BackendServer.ok();
    }

    /** Password change of the signed-in user: the old password must match. */
    private static JsonObject changePassword(JsonObject user, Map<String, String> p) {
        if (!p.getOrDefault("pwd", "").equals(password(user))) {
            return BackendServer.error(40002, "原密码错误");
        }
        String newPwd = p.getOrDefault("newPwd", "");
        if (newPwd.length() < 6 || newPwd.length() > 16) {
            return BackendServer.error(40002, "请输入6-16位新密码");
        }
        user.addProperty("password", newPwd);
        return BackendServer.ok();
    }
}
