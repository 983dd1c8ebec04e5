package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Map;

/** Stand-in answers for wallet, promotion centre, account records and settings. */
final class AccountRoutes {

    private AccountRoutes() {
    }

    static void register() {
        BackendServer.route("/userInfo/myBalance", signedIn(AccountRoutes::balance));
        BackendServer.route("/order/rechargeNumList", AccountRoutes::rechargeNums);
        BackendServer.route("/order/buyAndRechargeList", signedIn(AccountRoutes::consumptions));
        BackendServer.route("/fanli/getCertificationInfo", signedIn(AccountRoutes::certification));
        BackendServer.route("/fanli/withdrawals", signedIn(AccountRoutes::withdraw));
        BackendServer.route("/fanli/datacount", signedIn(AccountRoutes::dataCount));
        BackendServer.route("/fanli/getCommodityList", AccountRoutes::commodities);
        BackendServer.route("/fanli/recommendUser", signedIn(AccountRoutes::recommendUsers));
        BackendServer.route("/fanli/recommendOrder", signedIn(AccountRoutes::recommendOrders));
        BackendServer.route("/fanli/getInviteCodeRecord", signedIn(AccountRoutes::inviteRecords));
        BackendServer.route("/fanli/getCommonProblem", p -> list("list", BackendServer.store.getAsJsonArray("promotionProblems").deepCopy()));
        BackendServer.route("/study/getBrushQuestionNum", signedIn(AccountRoutes::questionNum));
        BackendServer.route("/study/SaveSetBrushQuenum", signedIn(AccountRoutes::saveQuestionNum));
        BackendServer.route("/setting/getSettingInfo", signedIn(AccountRoutes::settingInfo));
        BackendServer.route("/setting/unBinding", signedIn(AccountRoutes::unbind));
        BackendServer.route("/setting/logout", signedIn((user, p) -> {
            BackendServer.endSession(p.get("sessionid"));
            return BackendServer.ok();
        }));
        BackendServer.route("/userInfo/updateNickName", signedIn(AccountRoutes::updateNickName));
        BackendServer.route("/setting/addAdvise", signedIn(AccountRoutes::addAdvice));
    }

    private static String uid(JsonObject user) {
        return user.get("uid").getAsString();
    }

    /** The entry of a list that belongs to the user, made with the given fields when there is none yet. */
    private static JsonObject own(String list, JsonObject user, Object... defaults) {
        for (JsonElement e : BackendServer.store.getAsJsonArray(list)) {
            if (e.getAsJsonObject().get("uid").getAsString().equals(uid(user))) {
                return e.getAsJsonObject();
            }
        }
        JsonObject entry = new JsonObject();
        entry.addProperty("uid", uid(user));
        for (int i = 0; i < defaults.length; i += 2) {
            Object value = defaults[i + 1];
            if (value instanceof Boolean) {
                entry.addProperty((String) defaults[i], (Boolean) value);
            } else {
                entry.addProperty((String) defaults[i], String.valueOf(value));
            }
        }
        BackendServer.store.getAsJsonArray(list).add(entry);
        return entry;
    }

    private static JsonObject wallet(JsonObject user) {
        return own("wallets", user, "balance", 0);
    }

    private static JsonObject promoter(JsonObject user) {
        return own("promoters", user, "wxBound", false, "wxNickName", "", "headImg", "", "withdrawalsAmount", "0",
                "allIncome", "0", "trueName", "", "idCardNo", "", "email", "", "questionNum", "20");
    }

    private static String text(JsonObject o, String key) {
        return o.get(key).getAsString();
    }

    private static int number(Map<String, String> p, String key, int otherwise) {
        try {
            return Integer.parseInt(p.getOrDefault(key, ""));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    /** One page (1-based) of a list. */
    private static JsonArray page(JsonArray all, int index, int size) {
        JsonArray page = new JsonArray();
        for (int i = Math.max(index - 1, 0) * size; i < Math.min(Math.max(index, 1) * size, all.size()); i++) {
            page.add(all.get(i));
        }
        return page;
    }

    private static int pageCount(JsonArray all, int size) {
        return (all.size() + size - 1) / size;
    }

    private static JsonObject list(String key, JsonArray items) {
        JsonObject o = BackendServer.ok();
        o.add(key, items);
        return o;
    }

    /** The list's entries whose key names the user, without that key. */
    private static JsonArray ofUser(String list, String key, JsonObject user) {
        JsonArray found = BackendServer.select(list, key, uid(user));
        for (JsonElement e : found) {
            e.getAsJsonObject().remove(key);
        }
        return found;
    }

    private static JsonObject balance(JsonObject user, Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        o.addProperty("balance", wallet(user).get("balance").getAsDouble());
        return o;
    }

    private static JsonObject rechargeNums(Map<String, String> p) {
        return list("list", BackendServer.store.getAsJsonArray("rechargeNums").deepCopy());
    }

    private static JsonObject consumptions(JsonObject user, Map<String, String> p) {
        JsonArray all = ofUser("consumptions", "uid", user);
        int size = number(p, "pagesize", 10);
        JsonObject o = list("list", page(all, number(p, "pagecurrent", 1), size));
        o.addProperty("pagecount", pageCount(all, size));
        return o;
    }

    private static JsonObject certification(JsonObject user, Map<String, String> p) {
        JsonObject promoter = promoter(user);
        JsonObject o = BackendServer.ok();
        o.addProperty("isBind", promoter.get("wxBound").getAsBoolean() ? "1" : "0");
        o.addProperty("nickName", text(promoter, "wxNickName"));
        o.addProperty("headImg", text(promoter, "headImg"));
        o.addProperty("withdrawalsamount", text(promoter, "withdrawalsAmount"));
        o.addProperty("userName", text(promoter, "trueName"));
        o.addProperty("idCardNo", text(promoter, "idCardNo"));
        return o;
    }

    /** A withdrawal of at least 2 and at most the withdrawable amount; the first one also records the real name. */
    private static JsonObject withdraw(JsonObject user, Map<String, String> p) {
        JsonObject promoter = promoter(user);
        double amount;
        try {
            amount = Double.parseDouble(p.getOrDefault("amount", ""));
        } catch (NumberFormatException e) {
            return BackendServer.error(40002, "提现金额有误");
        }
        double available = Double.parseDouble(text(promoter, "withdrawalsAmount"));
        if (!promoter.get("wxBound").getAsBoolean()) {
            return BackendServer.error(40002, "请先绑定微信");
        }
        if (amount < 2 || amount > available) {
            return BackendServer.error(40002, "提现金额有误");
        }
        if (text(promoter, "idCardNo").isEmpty()) {
            promoter.addProperty("trueName", p.getOrDefault("trueName", ""));
            promoter.addProperty("idCardNo", p.getOrDefault("idCardNo", ""));
        }
        promoter.addProperty("withdrawalsAmount", String.valueOf(available - amount));
        JsonObject o = BackendServer.ok();
        o.addProperty("addTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        return o;
    }

    private static JsonObject dataCount(JsonObject user, Map<String, String> p) {
        JsonObject promoter = promoter(user);
        JsonObject o = BackendServer.ok();
        o.addProperty("all_income", text(promoter, "allIncome"));
        o.addProperty("withdrawalsamount", text(promoter, "withdrawalsAmount"));
        o.addProperty("recommendNum", String.valueOf(BackendServer.select("recommendUsers", "referrer", uid(user)).size()));
        o.addProperty("orderNum", String.valueOf(BackendServer.select("recommendOrders", "referrer", uid(user)).size()));
        return o;
    }

    /** A seed good with its promotion terms (promotedGoods), in the keys both goods beans read. */
    private static JsonObject promoted(JsonObject g) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "title", "cover", "price", "costPrice"}) {
            o.add(key, g.get(key));
        }
        o.add("costprice", g.get("costPrice"));
        for (JsonElement e : BackendServer.select("promotedGoods", "goodsId", text(g, "id"))) {
            for (String key : new String[]{"isRecommend", "commissionProportion", "isActivity", "state"}) {
                o.add(key, e.getAsJsonObject().get(key));
            }
        }
        return o;
    }

    private static boolean recommended(JsonObject good) {
        return good.has("isRecommend") && text(good, "isRecommend").equals("1");
    }

    /**
     * One page of the goods to promote: of an exam (categoryId) as a flat list, or of an industry
     * (bigClass, no categoryId) as one entry per exam holding its goods in "jArray"; only the
     * recommended ones when isRecommend is 1.
     */
    private static JsonObject commodities(Map<String, String> p) {
        boolean onlyRecommended = "1".equals(p.get("isRecommend"));
        JsonArray exams = new JsonArray();
        if (p.containsKey("categoryId")) {
            exams.add(p.get("categoryId"));
        } else {
            for (JsonElement e : BackendServer.store.getAsJsonArray("industries")) {
                if (text(e.getAsJsonObject(), "id").equals(p.getOrDefault("bigClass", ""))) {
                    exams = e.getAsJsonObject().getAsJsonArray("examIds");
                }
            }
        }
        JsonArray flat = new JsonArray();
        JsonArray grouped = new JsonArray();
        for (JsonElement exam : exams) {
            JsonArray goods = new JsonArray();
            for (JsonElement g : BackendServer.select("goods", "categoryId", exam.getAsString())) {
                JsonObject good = promoted(g.getAsJsonObject());
                if (!onlyRecommended || recommended(good)) {
                    goods.add(good);
                    flat.add(good);
                }
            }
            if (goods.size() > 0) {
                JsonObject entry = new JsonObject();
                entry.addProperty("categoryId", exam.getAsString());
                entry.add("jArray", goods);
                grouped.add(entry);
            }
        }
        int size = number(p, "pageSize", 8);
        JsonObject o = BackendServer.ok();
        o.add("commodityList", p.containsKey("categoryId") ? page(flat, number(p, "pageIndex", 1), size) : grouped);
        o.addProperty("count", flat.size());
        o.addProperty("pageCount", pageCount(flat, size));
        return o;
    }

    private static JsonObject recommendUsers(JsonObject user, Map<String, String> p) {
        JsonArray all = ofUser("recommendUsers", "referrer", user);
        JsonObject o = list("jsonArray", page(all, number(p, "pageIndex", 1), number(p, "pageSize", 10)));
        o.addProperty("count", all.size());
        return o;
    }

    private static JsonObject recommendOrders(JsonObject user, Map<String, String> p) {
        JsonArray all = ofUser("recommendOrders", "referrer", user);
        // the screen names its page size "pageSIze"
        int size = number(p, "pageSIze", 10);
        JsonObject o = list("jsonArray", page(all, number(p, "pageIndex", 1), size));
        o.addProperty("pageCount", pageCount(all, size));
        return o;
    }

    private static JsonObject inviteRecords(JsonObject user, Map<String, String> p) {
        return list("list", ofUser("inviteRecords", "uid", user));
    }

    private static JsonObject questionNum(JsonObject user, Map<String, String> p) {
        JsonObject o = BackendServer.ok();
        o.addProperty("num", text(promoter(user), "questionNum"));
        return o;
    }

    private static JsonObject saveQuestionNum(JsonObject user, Map<String, String> p) {
        int num = number(p, "questionnumber", 0);
        if (num <= 0) {
            return BackendServer.error(40002, "题数有误");
        }
        promoter(user).addProperty("questionNum", String.valueOf(num));
        return BackendServer.ok();
    }

    private static JsonObject settingInfo(JsonObject user, Map<String, String> p) {
        JsonObject promoter = promoter(user);
        JsonObject info = new JsonObject();
        info.addProperty("telNum", text(user, "username"));
        info.addProperty("isBind", promoter.get("wxBound").getAsBoolean());
        info.addProperty("nickName", text(promoter, "wxNickName"));
        info.addProperty("email", text(promoter, "email"));
        JsonObject o = BackendServer.ok();
        o.add("info", info);
        return o;
    }

    private static JsonObject unbind(JsonObject user, Map<String, String> p) {
        JsonObject promoter = promoter(user);
        if (!promoter.get("wxBound").getAsBoolean()) {
            return BackendServer.error(40002, "未绑定微信");
        }
        promoter.addProperty("wxBound", false);
        promoter.addProperty("wxNickName", "");
        return BackendServer.ok();
    }

    private static JsonObject updateNickName(JsonObject user, Map<String, String> p) {
        String nickName = p.getOrDefault("nickName", "").trim();
        if (nickName.isEmpty()) {
            return BackendServer.error(40002, "昵称不能为空");
        }
        user.addProperty("nickName", nickName);
        JsonObject o = BackendServer.ok();
        o.addProperty("errmsg", "修改成功");
        return o;
    }

    private static JsonObject addAdvice(JsonObject user, Map<String, String> p) {
        String content = p.getOrDefault("content", "").trim();
        if (content.isEmpty()) {
            return BackendServer.error(40002, "意见不能为空");
        }
        JsonObject advice = new JsonObject();
        advice.addProperty("uid", uid(user));
        advice.addProperty("mobile", p.getOrDefault("mobile", ""));
        advice.addProperty("content", content);
        BackendServer.store.getAsJsonArray("advices").add(advice);
        return BackendServer.ok();
    }
}
