package backend;

import static backend.BackendServer.signedIn;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * Stand-in answers for buying a course: goods details and coupons, orders, payment
 * channels, order checks and pay orders (nothing is ever charged here: an order stays unpaid unless
 * the user's own coin balance pays it), my orders, and signing agreements.
 */
final class OrderRoutes {

    /** The key with which the app decrypts the payment channels' parameters (SafePaymentActivity). */
    private static final String PARAMS_KEY = "YOUR_PARAMS_KEY";
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static int serial = 0;

    private OrderRoutes() {
    }

    static void register() {
        BackendServer.route("/fanli/getCommodityDetail", signedIn(OrderRoutes::commodityDetail));
        BackendServer.route("/coupon/useableCoupon", signedIn(OrderRoutes::usableCoupons));
        BackendServer.route("/order/buymember", signedIn((u, p) -> createOrder(u, p.get("memberSystemid"))));
        BackendServer.route("/order/buyAllUnit", signedIn((u, p) -> createOrder(u, p.get("memberSystemId"))));
        BackendServer.route("/order/buycourse", signedIn((u, p) -> createOrder(u, p.get("commodityid"))));
        BackendServer.route("/order/getOrderDetail", signedIn(OrderRoutes::orderDetail));
        BackendServer.route("/order/getrechargeinfo", signedIn(OrderRoutes::payChannels));
        BackendServer.route("/order/checkorder", signedIn(OrderRoutes::checkOrder));
        BackendServer.route("/order/createpayorder", signedIn(OrderRoutes::createPayOrder));
        BackendServer.route("/order/accountRecharge", signedIn(OrderRoutes::accountRecharge));
        BackendServer.route("/order/myOrderList", signedIn(OrderRoutes::myOrders));
        BackendServer.route("/setting/getExamDay", signedIn(OrderRoutes::examDays));
        BackendServer.route("/setting/checkemail", signedIn(OrderRoutes::checkEmail));
        BackendServer.route("/setting/signAgreement", signedIn(OrderRoutes::signAgreement));
        BackendServer.route("/setting/myAgreement", signedIn(OrderRoutes::myAgreements));
        BackendServer.route("/setting/findSignedAgreement", signedIn(OrderRoutes::signedAgreement));
    }

    private static String text(JsonObject o, String key) {
        return o.has(key) ? o.get(key).getAsString() : "";
    }

    private static String uid(JsonObject user) {
        return text(user, "uid");
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : BackendServer.store.getAsJsonArray(list)) {
            if (value != null && value.equals(text(e.getAsJsonObject(), key))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static String money(double amount) {
        return String.format("%.2f", amount);
    }

    private static double number(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException | NullPointerException e) {
            return -1;
        }
    }

    /** The user's order with the given guid, or null. */
    private static JsonObject order(JsonObject user, String orderguid) {
        JsonObject order = find("orders", "orderguid", orderguid);
        return order != null && uid(user).equals(text(order, "uid")) ? order : null;
    }

    private static boolean paidFor(JsonObject user, String goodsId) {
        return BackendServer.owns(user, "id", goodsId);
    }

    /** A goods of the seed with its details, as CommodityDetails reads it. */
    private static JsonObject commodityDetail(JsonObject user, Map<String, String> p) {
        JsonObject goods = find("goods", "id", p.get("id"));
        JsonObject more = find("goodsDetails", "id", p.get("id"));
        if (goods == null || more == null) {
            return BackendServer.error(40002, "没有该商品");
        }
        JsonObject d = more.deepCopy();
        d.addProperty("title", text(goods, "title"));
        d.addProperty("coverUrl", text(goods, "cover"));
        d.addProperty("categoryId", text(goods, "categoryId"));
        d.addProperty("courseId", text(goods, "courseId"));
        d.addProperty("price", text(goods, "price"));
        d.addProperty("goodsPrice", text(goods, "price"));
        d.addProperty("costPrice", text(goods, "costPrice"));
        d.addProperty("type", "0");
        d.addProperty("isBuy", paidFor(user, text(goods, "id")) ? "1" : "0");
        d.addProperty("isBuyMember", "0");
        d.addProperty("contains", "0");
        d.addProperty("isShowFree", "0");
        d.addProperty("isJoinExtension", "0");
        // the free-get share is offered only for a goods whose free-get activity is held here
        JsonObject freeGet = find("freeGets", "membersysId", text(goods, "id"));
        d.addProperty("isOpenFreeGet", freeGet == null ? "0" : "1");
        if (freeGet != null) {
            d.add("needHelpNum", freeGet.get("needHelpNum"));
            d.add("freeGetHelpList", new JsonArray());
        }
        d.addProperty("isActivity", 0);
        JsonObject o = BackendServer.ok();
        o.add("commodityDetail", d);
        return o;
    }

    /** The coupons that can be used on a goods, one page of them. */
    private static JsonObject usableCoupons(JsonObject user, Map<String, String> p) {
        JsonArray all = BackendServer.select("coupons", "goodsId", p.getOrDefault("id", ""));
        int size = (int) Math.max(1, number(p.getOrDefault("pageSize", "8")));
        int from = (int) (Math.max(1, number(p.getOrDefault("pageIndex", "1"))) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = from; i < Math.min(all.size(), from + size); i++) {
            JsonObject c = all.get(i).getAsJsonObject();
            c.remove("goodsId");
            page.add(c);
        }
        JsonObject o = BackendServer.ok();
        o.addProperty("count", all.size());
        o.add("couponList", page);
        return o;
    }

    /** Creates an unpaid order of the user for a goods at its price. */
    private static JsonObject createOrder(JsonObject user, String goodsId) {
        JsonObject goods = find("goods", "id", goodsId);
        if (goods == null) {
            return BackendServer.error(40002, "没有该商品");
        }
        if (paidFor(user, goodsId)) {
            return BackendServer.error(40004, "您已购买该商品");
        }
        LocalDateTime now = LocalDateTime.now();
        String orderid = now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%02d", ++serial % 100);
        JsonObject order = new JsonObject();
        order.addProperty("uid", uid(user));
        order.addProperty("orderid", orderid);
        order.addProperty("orderguid", "g-" + orderid);
        order.addProperty("commodityId", goodsId);
        order.addProperty("categoryId", text(goods, "categoryId"));
        order.addProperty("state", "0");
        order.addProperty("totalprice", text(goods, "price"));
        order.addProperty("amountdue", text(goods, "price"));
        order.addProperty("createtime", now.format(TIME));
        order.addProperty("finishtime", "");
        order.addProperty("validTime", "");
        BackendServer.store.getAsJsonArray("orders").add(order);
        JsonObject o = BackendServer.ok();
        o.addProperty("orderguid", text(order, "orderguid"));
        o.addProperty("orderid", orderid);
        o.addProperty("orderprice", text(order, "amountdue"));
        return o;
    }

    private static JsonObject orderDetail(JsonObject user, Map<String, String> p) {
        JsonObject order = order(user, p.get("orderguid"));
        if (order == null) {
            return BackendServer.error(40002, "没有该订单");
        }
        JsonObject goods = find("goods", "id", text(order, "commodityId"));
        JsonObject more = find("goodsDetails", "id", text(order, "commodityId"));
        JsonObject course = new JsonObject();
        course.addProperty("type", "member");
        course.addProperty("courseid", text(goods, "courseId"));
        course.addProperty("coursename", more == null ? "" : text(more, "courseName"));
        course.addProperty("memberSystemTitle", text(goods, "title"));
        course.addProperty("memberSystemCover", text(goods, "cover"));
        course.addProperty("price", text(order, "totalprice"));
        JsonArray courses = new JsonArray();
        courses.add(course);
        JsonObject o = BackendServer.ok();
        o.addProperty("state", text(order, "state"));
        o.addProperty("orderid", text(order, "orderid"));
        o.addProperty("realprice", text(order, "amountdue"));
        o.addProperty("amountdue", text(order, "amountdue"));
        o.addProperty("totalprice", text(order, "totalprice"));
        o.addProperty("costprice", text(goods, "costPrice"));
        o.add("courselist", courses);
        return o;
    }

    /** The payment channels asked for ("type" joins them with "|"), each with its parameters DES-encrypted. */
    private static JsonObject payChannels(JsonObject user, Map<String, String> p) {
        List<String> asked = Arrays.asList(p.getOrDefault("type", "").split("\\|"));
        JsonArray list = new JsonArray();
        for (JsonElement e : BackendServer.store.getAsJsonArray("payChannels")) {
            JsonObject channel = e.getAsJsonObject();
            if (asked.contains(text(channel, "type"))) {
                JsonObject c = new JsonObject();
                c.addProperty("type", text(channel, "type"));
                c.addProperty("gateway", text(channel, "gateway"));
                c.addProperty("parameter", encrypt(channel.get("parameter").toString()));
                list.add(c);
            }
        }
        JsonObject o = BackendServer.ok();
        o.add("list", list);
        return o;
    }

    private static String encrypt(String text) {
        try {
            Cipher cipher = Cipher.getInstance("DES/ECB/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, SecretKeyFactory.getInstance("DES")
                    .generateSecret(new DESKeySpec(PARAMS_KEY.getBytes(StandardCharsets.UTF_8))));
            return Base64.getEncoder().encodeToString(cipher.doFinal(text.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Checks an order before paying: applies the coupon, checks the amount the app computed, and
     * says what comes next: "zhifu" (pay through a channel what the balance part leaves), or
     * "donothing" once the order is paid (an order already paid, or paid here wholly from the user's coin balance).
     */
    private static JsonObject checkOrder(JsonObject user, Map<String, String> p) {
        JsonObject order = order(user, p.get("orderguid"));
        if (order == null || !text(order, "orderid").equals(p.get("orderid"))) {
            return BackendServer.error(40002, "没有该订单");
        }
        JsonObject o = BackendServer.ok();
        if ("1".equals(text(order, "state"))) {
            o.addProperty("step", "donothing");
            return o;
        }
        double price = number(text(order, "totalprice"));
        double due = price;
        String couponId = p.getOrDefault("couponId", "");
        if (!couponId.isEmpty()) {
            JsonObject coupon = find("coupons", "couponId", couponId);
            if (coupon == null || !text(coupon, "goodsId").equals(text(order, "commodityId"))
                    || number(text(coupon, "needMoney")) > price) {
                return BackendServer.error(40003, "优惠券不可用");
            }
            double off = number(text(coupon, "discountMoney"));
            due = "1".equals(text(coupon, "couponType")) ? price * off : Math.max(0, price - off);
        }
        double balance = number(p.getOrDefault("balance", "0"));
        double asked = number(p.getOrDefault("amountdue", "0")) + balance;
        if (Math.abs(asked - due) > 0.005) {
            return BackendServer.error(40005, "订单金额有误");
        }
        order.addProperty("amountdue", money(due));
        order.addProperty("couponId", couponId);
        // the balance pays the order only when it pays all of it; a part of it leaves the rest to a channel
        if (balance > 0 && Math.abs(balance - due) <= 0.005) {
            JsonObject wallet = find("wallets", "uid", uid(user));
            double left = wallet == null ? 0 : wallet.get("balance").getAsDouble();
            if (left < balance) {
                return BackendServer.error(40006, "学币余额不足");
            }
            wallet.addProperty("balance", left - balance);
            order.addProperty("state", "1");
            order.addProperty("finishtime", LocalDateTime.now().format(TIME));
            o.addProperty("step", "donothing");
        } else {
            order.addProperty("balance", money(balance));
            order.addProperty("amountdue", money(due - balance));
            o.addProperty("step", "zhifu");
        }
        return o;
    }

    /** A pay order for a channel: the channel's SDK would charge it; here it only records the trade. */
    private static JsonObject createPayOrder(JsonObject user, Map<String, String> p) {
        JsonObject order = order(user, p.get("orderguid"));
        if (order == null || "1".equals(text(order, "state"))) {
            return BackendServer.error(40002, "没有待支付的订单");
        }
        if (find("payChannels", "gateway", p.get("gateway")) == null) {
            return BackendServer.error(40007, "不支持的支付方式");
        }
        if (Math.abs(number(p.get("orderprice")) - number(text(order, "amountdue"))) > 0.005) {
            return BackendServer.error(40005, "订单金额有误");
        }
        String tradeNo = text(order, "orderid") + "-" + (++serial);
        order.addProperty("tradeNo", tradeNo);
        JsonObject o = BackendServer.ok();
        o.addProperty("out_trade_no", tradeNo);
        o.addProperty("alipay_orderinfo", "out_trade_no=" + tradeNo + "&total_amount=" + text(order, "amountdue")
                + "&subject=" + text(find("goods", "id", text(order, "commodityId")), "title"));
        return o;
    }

    /** The goods of a course (courseid) with their prices, as the choice of a package to open a module reads them. */
    /**
     * A recharge of the coin balance: an unpaid recharge order of a listed amount (rechargeid) or of
     * the amount typed (no rechargeid), with the trade that a channel's SDK would charge.
     */
    private static JsonObject accountRecharge(JsonObject user, Map<String, String> p) {
        if (find("payChannels", "gateway", p.get("gateway")) == null) {
            return BackendServer.error(40007, "不支持的支付方式");
        }
        String rechargeId = p.getOrDefault("rechargeid", "");
        JsonObject listed = find("rechargeNums", "id", rechargeId);
        double price = number(p.get("orderprice"));
        if (price <= 0 || !rechargeId.isEmpty() && (listed == null || Math.abs(listed.get("price").getAsDouble() - price) > 0.005)) {
            return BackendServer.error(40005, "充值金额有误");
        }
        LocalDateTime now = LocalDateTime.now();
        String orderid = "R" + now.format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss")) + String.format("%02d", ++serial % 100);
        JsonObject order = new JsonObject();
        order.addProperty("uid", uid(user));
        order.addProperty("orderid", orderid);
        order.addProperty("rechargeid", rechargeId);
        order.addProperty("price", money(price));
        order.addProperty("state", "0");
        order.addProperty("createtime", now.format(TIME));
        BackendServer.store.getAsJsonArray("rechargeOrders").add(order);
        JsonObject o = BackendServer.ok();
        o.addProperty("out_trade_no", orderid);
        o.addProperty("alipay_orderinfo", "out_trade_no=" + orderid + "&total_amount=" + money(price) + "&subject=学币充值");
        return o;
    }

    /** The user's orders of an exam in a state ("" all, "0" unpaid, "1" paid), newest first. */
    private static JsonObject myOrders(JsonObject user, Map<String, String> p) {
        String state = p.getOrDefault("state", "");
        String category = p.getOrDefault("categoryid", "");
        JsonArray data = new JsonArray();
        for (JsonElement e : BackendServer.select("orders", "uid", uid(user))) {
            JsonObject order = e.getAsJsonObject();
            if ((!state.isEmpty() && !state.equals(text(order, "state")))
                    || (!category.isEmpty() && !category.equals(text(order, "categoryId")))) {
                continue;
            }
            JsonObject goods = find("goods", "id", text(order, "commodityId"));
            JsonObject item = new JsonObject();
            for (String key : new String[]{"orderid", "orderguid", "commodityId", "createtime", "finishtime", "validTime"}) {
                item.addProperty(key, text(order, key));
            }
            item.addProperty("commodityTitle", text(goods, "title"));
            item.addProperty("cover", text(goods, "cover"));
            data.add(item);
        }
        JsonArray newestFirst = new JsonArray();
        for (int i = data.size() - 1; i >= 0; i--) {
            newestFirst.add(data.get(i));
        }
        JsonObject o = BackendServer.ok();
        o.add("data", newestFirst);
        // the "my" tabs read the number of orders of the state asked for as total
        o.addProperty("total", newestFirst.size());
        return o;
    }

    private static JsonObject signInfo(JsonObject user) {
        JsonObject info = find("signInfos", "uid", uid(user));
        if (info == null) {
            info = new JsonObject();
            info.addProperty("uid", uid(user));
            BackendServer.store.getAsJsonArray("signInfos").add(info);
        }
        return info;
    }

    /** What the signing form starts with: the user's signing details, the course's exam dates, the card types. */
    private static JsonObject examDays(JsonObject user, Map<String, String> p) {
        JsonObject info = signInfo(user);
        JsonObject userInfo = new JsonObject();
        for (String key : new String[]{"linkman", "idcard", "cardType", "mobile", "email", "province", "city", "county", "detailAddress", "zip"}) {
            userInfo.addProperty(key, text(info, key));
        }
        JsonArray days = new JsonArray();
        for (JsonElement e : BackendServer.select("examDays", "courseId", p.getOrDefault("courseId", ""))) {
            JsonObject day = e.getAsJsonObject();
            day.remove("courseId");
            days.add(day);
        }
        JsonArray cardTypes = new JsonArray();
        for (String type : new String[]{"身份证", "护照", "军官证", "港澳通行证"}) {
            cardTypes.add(type);
        }
        JsonObject o = BackendServer.ok();
        o.add("userInfo", userInfo);
        o.add("list", days);
        o.add("cardTypeList", cardTypes);
        return o;
    }

    /** Whether the email is the user's verified one. */
    private static JsonObject checkEmail(JsonObject user, Map<String, String> p) {
        String email = p.getOrDefault("email", "");
        JsonObject o = BackendServer.ok();
        o.addProperty("isvalid", !email.isEmpty() && email.equals(text(signInfo(user), "verifiedEmail")) ? "1" : "0");
        return o;
    }

    /** Signs the agreement of a course with the details filled in, and keeps them as the user's signing details. */
    private static JsonObject signAgreement(JsonObject user, Map<String, String> p) {
        String courseId = p.getOrDefault("courseId", "");
        JsonObject template = find("agreementTemplates", "courseId", courseId);
        if (template == null) {
            return BackendServer.error(40002, "该课程没有协议");
        }
        for (String key : new String[]{"linkman", "idcard", "mobile", "email", "zip", "address"}) {
            if (p.getOrDefault(key, "").trim().isEmpty()) {
                return BackendServer.error(40001, "请填写完整的签约信息");
            }
        }
        boolean examDay = false;
        for (JsonElement e : BackendServer.select("examDays", "courseId", courseId)) {
            examDay |= text(e.getAsJsonObject(), "id").equals(p.get("kaoqi"));
        }
        if (!examDay) {
            return BackendServer.error(40001, "请选择参考时间");
        }
        JsonObject agreement = null;
        for (JsonElement e : BackendServer.select("userAgreements", "uid", uid(user))) {
            if (courseId.equals(text(e.getAsJsonObject(), "suplementid"))) {
                agreement = find("userAgreements", "id", text(e.getAsJsonObject(), "id"));
            }
        }
        if (agreement == null) {
            agreement = new JsonObject();
            agreement.addProperty("uid", uid(user));
            agreement.addProperty("id", "a" + (9100 + BackendServer.store.getAsJsonArray("userAgreements").size()));
            agreement.addProperty("courseid", courseId);
            agreement.addProperty("suplementid", courseId);
            JsonObject goods = find("goods", "courseId", courseId);
            agreement.addProperty("categoryId", goods == null ? "" : text(goods, "categoryId"));
            BackendServer.store.getAsJsonArray("userAgreements").add(agreement);
        } else if ("1".equals(text(agreement, "state"))) {
            return BackendServer.error(40004, "协议已签署");
        }
        agreement.addProperty("state", "1");
        agreement.addProperty("createtime", LocalDateTime.now().format(TIME));
        JsonObject signer = new JsonObject();
        for (String key : new String[]{"linkman", "idcard", "idcardtype", "mobile", "email", "zip", "address", "kaoqi"}) {
            signer.addProperty(key, p.getOrDefault(key, ""));
        }
        agreement.add("signer", signer);
        JsonObject info = signInfo(user);
        for (String key : new String[]{"linkman", "idcard", "mobile", "email", "zip"}) {
            info.addProperty(key, p.get(key));
        }
        info.addProperty("detailAddress", p.get("address"));
        JsonObject o = BackendServer.ok();
        o.addProperty("agreementid", text(agreement, "id"));
        return o;
    }

    /** The user's agreements of an exam in a state ("0" to sign, "1" signed), one page in "val". */
    private static JsonObject myAgreements(JsonObject user, Map<String, String> p) {
        JsonArray all = new JsonArray();
        for (JsonElement e : BackendServer.select("userAgreements", "uid", uid(user))) {
            JsonObject a = e.getAsJsonObject();
            if (text(a, "state").equals(p.getOrDefault("state", "1"))
                    && text(a, "categoryId").equals(p.getOrDefault("categoryId", ""))) {
                JsonObject item = new JsonObject();
                for (String key : new String[]{"id", "courseid", "suplementid", "createtime"}) {
                    item.addProperty(key, text(a, key));
                }
                item.addProperty("title", text(find("agreementTemplates", "courseId", text(a, "suplementid")), "title"));
                all.add(item);
            }
        }
        int size = (int) Math.max(1, number(p.getOrDefault("pageSize", "10")));
        int index = (int) Math.max(1, number(p.getOrDefault("pageCurrent", "1")));
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(all.size(), index * size); i++) {
            page.add(all.get(i));
        }
        JsonObject val = new JsonObject();
        val.addProperty("pagecount", (all.size() + size - 1) / size);
        val.addProperty("total", all.size());
        val.add("data", page);
        JsonObject o = BackendServer.ok();
        o.add("val", val);
        return o;
    }

    /** A signed agreement's text with the signer's details. */
    private static JsonObject signedAgreement(JsonObject user, Map<String, String> p) {
        JsonObject a = find("userAgreements", "id", p.get("agreementid"));
        if (a == null || !uid(user).equals(text(a, "uid")) || !"1".equals(text(a, "state"))) {
            return BackendServer.error(40002, "没有该已签协议");
        }
        JsonObject signer = a.getAsJsonObject("signer");
        String content = text(find("agreementTemplates", "courseId", text(a, "suplementid")), "content")
                + "<p>乙方：" + text(signer, "linkman") + "</p><p>" + text(signer, "idcardtype") + "：" + text(signer, "idcard")
                + "</p><p>签署时间：" + text(a, "createtime") + "</p>";
        JsonObject o = BackendServer.ok();
        o.addProperty("content", content);
        return o;
    }
}
