package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in answers for WeChat sign-in and binding: WeChat's own sign-in server
 * (api.weixin.qq.com: the code that the WeChat app hands out, its access token and user info) and
 * the app server's binding of a WeChat account to a phone number, and joining a goods' free-get
 * activity, whose page the user shares to WeChat.
 */
final class WechatRoutes {

    private static final SecureRandom RANDOM = new SecureRandom();

    private WechatRoutes() {
    }

    static void register() {
        BackendServer.route("api.weixin.qq.com/sns/oauth2/access_token", WechatRoutes::accessToken);
        BackendServer.route("api.weixin.qq.com/sns/userinfo", WechatRoutes::userInfo);
        BackendServer.route("/bindThird/thirdauth", WechatRoutes::thirdAuth);
        BackendServer.route("/bindThird/bindingWXnuser", signedIn(WechatRoutes::bindSignedIn));
        BackendServer.route("/bindThird/bindinguser_step1", WechatRoutes::bindStep1);
        BackendServer.route("/bindThird/bindinguser_step2", WechatRoutes::bindStep2);
        BackendServer.route("/bindThird/bindinguser_step3", WechatRoutes::bindStep3);
        BackendServer.route("/fanli/joinFreeGet", signedIn(WechatRoutes::joinFreeGet));
    }

    private static JsonObject obj(String key) {
        return BackendServer.store.getAsJsonObject(key);
    }

    private static JsonObject wechatAccount(String key, String value) {
        for (JsonElement e : BackendServer.store.getAsJsonArray("wechatAccounts")) {
            if (e.getAsJsonObject().get(key).getAsString().equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** WeChat's errors carry errcode and errmsg only. */
    private static JsonObject wxError(int code, String message) {
        JsonObject o = new JsonObject();
        o.addProperty("errcode", code);
        o.addProperty("errmsg", message);
        return o;
    }

    /** Trades the code the WeChat app handed out for an access token of that WeChat account. */
    private static JsonObject accessToken(Map<String, String> p) {
        JsonObject account = wechatAccount("code", p.getOrDefault("code", ""));
        // Here the code is only looked up, never used up, so the same code can be traded again and
        // again; WeChat accepts a code once and lets it lapse after about five minutes. The appid
        // and secret that WeChat requires are not read at all.
        if (account == null || !"authorization_code".equals(p.get("grant_type"))) {
            return wxError(40029, "invalid code");
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        obj("wechatTokens").addProperty(token, account.get("openid").getAsString());
        JsonObject o = new JsonObject();
        o.addProperty("access_token", token);
        // expires_in is a fixed 7200, but the token kept in wechatTokens never lapses in this
        // stub, while WeChat's access token stops working after that many seconds.
        o.addProperty("expires_in", 7200);
        // This refresh token is not kept anywhere, so unlike WeChat's it cannot be traded for a
        // new access token.
        o.addProperty("refresh_token", UUID.randomUUID().toString().replace("-", ""));
        o.addProperty("openid", account.get("openid").getAsString());
        o.addProperty("scope", "snsapi_userinfo");
        o.addProperty("unionid", account.get("unionid").getAsString());
        return o;
    }

    private static JsonObject userInfo(Map<String, String> p) {
        JsonElement openid = obj("wechatTokens").get(p.getOrDefault("access_token", ""));
        if (openid == null || !openid.getAsString().equals(p.get("openid"))) {
            return wxError(40001, "invalid credential, access_token is invalid or not latest");
        }
        // The whole stored account is returned, including the code it was found by, where WeChat's
        // userinfo answers with a fixed set of profile fields. The lang argument that WeChat reads
        // is ignored.
        return wechatAccount("openid", openid.getAsString()).deepCopy();
    }

    /** WeChat sign-in: a bound WeChat account signs its user in; another needs a phone number first (errcode -1). */
    private static JsonObject thirdAuth(Map<String, String> p) {
        JsonElement uid = obj("wechatBindings").get(p.getOrDefault("unionid", ""));
        if (uid == null) {
            return BackendServer.error(-1, "请绑定手机号");
        }
        JsonObject o = BackendServer.signIn(BackendServer.user(uid.getAsString()));
        o.addProperty("isNewRegister", "0");
        return o;
    }

    /** The signed-in user binds a WeChat account that no other user holds. */
    private static JsonObject bindSignedIn(JsonObject user, Map<String, String> p) {
        String unionid = p.getOrDefault("unionid", "");
        JsonElement holder = obj("wechatBindings").get(unionid);
        if (unionid.isEmpty() || holder != null && !holder.getAsString().equals(user.get("uid").getAsString())) {
            return BackendServer.error(40003, "该微信已绑定其他账号");
        }
        obj("wechatBindings").addProperty(unionid, user.get("uid").getAsString());
        return BackendServer.ok();
    }

    /** Binding step one: keeps the WeChat account and the phone number under a token. */
    private static JsonObject bindStep1(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "");
        String unionid = p.getOrDefault("unionid", "");
        if (!mobile.matches("1\\d{10}")) {
            return BackendServer.error(40002, "手机号格式错误");
        }
        if (unionid.isEmpty() || obj("wechatBindings").has(unionid)) {
            return BackendServer.error(40003, "该微信已绑定其他账号");
        }
        JsonObject flow = new JsonObject();
        flow.addProperty("mobile", mobile);
        flow.addProperty("unionid", unionid);
        flow.addProperty("openid", p.getOrDefault("openid", ""));
        flow.addProperty("nickname", new String(Base64.getDecoder().decode(p.getOrDefault("wx_nickname", "")), StandardCharsets.UTF_8));
        String token = UUID.randomUUID().toString().replace("-", "");
        obj("wechatBindFlows").add(token, flow);
        JsonObject o = BackendServer.ok();
        o.addProperty("token", token);
        o.addProperty("isregister", BackendServer.select("users", "username", mobile).size() > 0 ? 1 : 0);
        return o;
    }

    /** Binding step two: sends (keeps) a code for the flow's phone number; the answer carries it. */
    private static JsonObject bindStep2(Map<String, String> p) {
        JsonElement flow = obj("wechatBindFlows").get(p.getOrDefault("token", ""));
        if (flow == null || !flow.getAsJsonObject().get("mobile").getAsString().equals(p.get("mobile"))) {
            return BackendServer.error(40003, "请求已失效，请重新获取验证码");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        flow.getAsJsonObject().addProperty("code", code);
        JsonObject o = BackendServer.ok();
        o.addProperty("code", code);
        return o;
    }

    /** Binding step three: the right code binds the WeChat account to the phone's user (made for a new number) and signs in. */
    private static JsonObject bindStep3(Map<String, String> p) {
        JsonElement found = obj("wechatBindFlows").get(p.getOrDefault("token", ""));
        if (found == null) {
            return BackendServer.error(40003, "请求已失效，请重新获取验证码");
        }
        JsonObject flow = found.getAsJsonObject();
        if (!flow.has("code") || !flow.get("code").getAsString().equals(p.getOrDefault("yzm", ""))) {
            return BackendServer.error(40002, "验证码错误");
        }
        obj("wechatBindFlows").remove(p.get("token"));
        String mobile = flow.get("mobile").getAsString();
        com.google.gson.JsonArray same = BackendServer.select("users", "username", mobile);
        JsonObject user;
        if (same.size() > 0) {
            user = BackendServer.user(same.get(0).getAsJsonObject().get("uid").getAsString());
        } else {
            com.google.gson.JsonArray users = BackendServer.store.getAsJsonArray("users");
            user = new JsonObject();
            user.addProperty("uid", String.valueOf(10001 + users.size()));
            user.addProperty("username", mobile);
            user.addProperty("password", "");
            user.addProperty("nickName", flow.get("nickname").getAsString());
            user.addProperty("level", "0");
            user.addProperty("interestCategoryId", BackendServer.store.getAsJsonArray("exams").get(0).getAsJsonObject().get("categoryId").getAsInt());
            users.add(user);
        }
        obj("wechatBindings").addProperty(flow.get("unionid").getAsString(), user.get("uid").getAsString());
        JsonObject o = BackendServer.signIn(user);
        o.addProperty("isNewRegister", same.size() > 0 ? "0" : "1");
        return o;
    }

    /** The signed-in user joins a goods' free-get activity: the answer is the page to share, which names the user as inviter. */
    private static JsonObject joinFreeGet(JsonObject user, Map<String, String> p) {
        com.google.gson.JsonArray found = BackendServer.select("freeGets", "membersysId", p.getOrDefault("membersysId", ""));
        if (found.size() == 0) {
            return BackendServer.error(40002, "该商品未开通免费领");
        }
        JsonObject freeGet = found.get(0).getAsJsonObject();
        String uid = user.get("uid").getAsString();
        JsonObject join = new JsonObject();
        join.addProperty("membersysId", freeGet.get("membersysId").getAsString());
        join.addProperty("uid", uid);
        if (!BackendServer.store.getAsJsonArray("freeGetJoins").contains(join)) {
            BackendServer.store.getAsJsonArray("freeGetJoins").add(join);
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("freeGetShareUrl", freeGet.get("shareUrl").getAsString() + "?inviter=" + uid);
        o.addProperty("freeGetShareTitle", freeGet.get("title").getAsString());
        o.addProperty("freeGetShareSubTitle", freeGet.get("subTitle").getAsString());
        o.addProperty("freeGetShareIcon", freeGet.get("icon").getAsString());
        return o;
    }
}
