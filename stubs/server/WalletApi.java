// Stand-in for the app's backend: wallets (real-name check, bank card, pay password, bills, withdrawals), points and their log.
package server;

import java.awt.Color;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class WalletApi {
    static final String W = "/wallet/walletService.jws?", P = "/point/pointService.jws?", PP = "/point/pointPayService.jws?";
    static final int MAX_TRIES = 5;
    /** bill type: 0 recharge, 1 withdrawal, 2 ride income, 3 ride payment; payStatus: 1 done, 0 pending, -1 failed. */
    static final Map<String, Wallet> wallets = new LinkedHashMap<>();
    /** points log per user id, newest last: {task, type, number, createdDate, day}. */
    public static final Map<String, List<Map<String, Object>>> pointLog = new LinkedHashMap<>();
    static final Map<String, Set<String>> loginDays = new LinkedHashMap<>();
    /** pending payment orders (never confirmed: no payment provider here). */
    public static final List<Map<String, Object>> orders = new ArrayList<>();
    static final Set<String> paidRides = new LinkedHashSet<>();
    static final String[][] BANKS = {{"ICBC", "中国工商银行", "C62828"}, {"ABC", "中国农业银行", "2E7D32"},
            {"BOC", "中国银行", "AD1457"}, {"CCB", "中国建设银行", "1565C0"}, {"COMM", "交通银行", "283593"},
            {"CMB", "招商银行", "D84315"}, {"PSBC", "中国邮政储蓄银行", "00695C"}};
    /** task key → {reward, description, daily (1) or once (0)}. */
    static final Object[][] TASKS = {{"k1", 5, "每日登录", 1}, {"k2", 10, "发布约会", 1}, {"k3", 2, "评论", 1},
            {"k4", 5, "分享", 1}, {"k5", 10, "邀请好友", 0}, {"k6", 10, "发布新鲜事", 1}, {"k7", 20, "注册", 0},
            {"k8", 20, "完善个人资料", 0}, {"k9", 5, "关注好友", 0}, {"k10", 50, "车主认证", 0}};
    static final Object[][] GOODS = {{"1", "100积分", 100, 10, 0}, {"2", "550积分", 550, 50, 10}, {"3", "1200积分", 1200, 100, 20}};

    public static class Wallet {
        public double balance;
        public Map<String, Object> idCard, bankCard;
        public String payPassword, captcha;
        int badTries;
        public final List<Map<String, Object>> bills = new ArrayList<>();
    }

    static {
        Db.User a = Db.byPhone("13800000001");
        if (a != null) {
            Wallet w = wallet(a);
            bill(w, 2, 1, 86.5, "顺风车收入", null);
            bill(w, 2, 1, 42, "顺风车收入", null);
        }
    }

    static void register(Map<String, Handler> routes) {
        routes.put(W + "getWalletInfo", r -> walletInfo(r.needUser()));
        routes.put(W + "billList", r -> {
            if (r.get("page_size") == null) r.params.put("page_size", "30");
            List<Map<String, Object>> l = new ArrayList<>(wallet(r.needUser()).bills);
            java.util.Collections.reverse(l);
            return r.page(l);
        });
        routes.put(W + "realNameAuthentication", WalletApi::realName);
        routes.put(W + "bankList", r -> {
            List<Object> l = new ArrayList<>();
            for (String[] b : BANKS) l.add(bank(b));
            return l;
        });
        routes.put(W + "bankCardList", r -> {
            Wallet w = wallet(r.needUser());
            return w.bankCard == null ? List.of() : List.of(w.bankCard);
        });
        routes.put(W + "saveBankCard", r -> {
            Db.User u = r.needUser();
            return saveCard(u, r.get("cardholderName", "").trim(), r.get("cardNumber", ""), r.get("issuingBank")).get("id");
        });
        routes.put(W + "withdrawCash1", WalletApi::withdrawNew);
        routes.put(W + "withdrawCash", WalletApi::withdrawOld);
        routes.put(W + "setPayPassword", WalletApi::setPayPassword);
        routes.put(W + "checkOldCaptcha", r -> { check(r.needUser(), r.get("oldCaptcha"), true); return null; });
        routes.put(W + "checkOldPayPassword", r -> { check(r.needUser(), r.get("oldPayPassword"), false); return null; });
        routes.put(W + "rechargeByAlipay", r -> {
            Db.User u = r.needUser();
            double money = money(r.get("money"));
            if (money <= 0 || money > 1000) throw new ApiError(2, "充值金额应在0-1000元之间");
            Map<String, Object> b = bill(wallet(u), 0, 0, money, "支付宝充值", null);
            return order(u, "wallet", b.get("orderNumber"), money, "钱包充值");
        });
        routes.put("/carsharing2/payService.jws?payByAlipay", r -> {
            Db.User u = r.needUser();
            RideApi.Ride x = payableRide(u, r.get("carSharingId"));
            return order(u, "ride:" + x.id, null, x.fee, "拼车费用");
        });
        routes.put("/carsharing2/payService.jws?payBySystem", r -> payRide(r, r.get("carSharingId")));
        routes.put("/carsharing/ordersService.jws?payBySystem", r -> payRide(r, r.get("orderDetailId")));

        routes.put(P + "getPoint", r -> { Db.User u = r.needUser(); visit(u); return u.points; });
        routes.put(P + "taskPoint", WalletApi::taskPoint);
        routes.put(P + "list", r -> {
            List<Object> l = new ArrayList<>();
            List<Map<String, Object>> log = pointLog.getOrDefault(r.needUser().id, List.of());
            for (int i = log.size() - 1; i >= 0; i--) {
                Map<String, Object> m = log.get(i);
                l.add(Db.map("type", m.get("type"), "number", m.get("number"), "createdDate", m.get("createdDate")));
            }
            return r.page(l);
        });
        routes.put(P + "pointList", r -> {
            r.needUser();
            List<Object> l = new ArrayList<>();
            for (Object[] g : GOODS) l.add(Db.map("id", g[0], "name", g[1], "number", String.valueOf(g[2]), "price", g[3], "discount", g[4]));
            return l;
        });
        routes.put(P + "shareSuccess", r -> { task(r.needUser(), "k4"); return null; });
        routes.put(PP + "payByAlipay", r -> pointOrder(r, false));
        routes.put(PP + "payByWxpay", r -> pointOrder(r, true));
    }

    public static Wallet wallet(Db.User u) {
        return wallets.computeIfAbsent(u.id, k -> new Wallet());
    }

    static Map<String, Object> walletInfo(Db.User u) {
        Wallet w = wallet(u);
        Map<String, Object> m = Db.map("balance", round(w.balance), "hasPayPassword", w.payPassword == null ? 0 : 1);
        if (w.idCard != null) m.put("IDCard", Db.map("name", w.idCard.get("name"), "status", w.idCard.get("status")));
        if (w.bankCard != null) m.put("bankCard", w.bankCard);
        return m;
    }

    static double round(double d) {
        return Math.round(d * 100) / 100.0;
    }

    static double money(String s) throws ApiError {
        try {
            return round(Double.parseDouble(s.trim()));
        } catch (RuntimeException e) {
            throw new ApiError(2, "请输入有效金额");
        }
    }

    static Map<String, Object> bill(Wallet w, int type, int payStatus, double money, String description, String other) {
        Map<String, Object> b = Db.map("orderNumber", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Db.nextId(),
                "subject", description, "description", description, "type", type, "payStatus", payStatus,
                "status", payStatus, "money", String.format("%.2f", money), "balance", String.format("%.2f", w.balance),
                "otherUerId", other == null ? "" : other, "createdDate", Db.now());
        if (payStatus == 1) {
            w.balance = round(w.balance + (type == 0 || type == 2 || type == 4 ? money : -money));
            b.put("balance", String.format("%.2f", w.balance));
        }
        w.bills.add(b);
        return b;
    }

    static Map<String, Object> bank(String[] b) {
        String logo = "res/bank_" + b[0].toLowerCase() + ".png";
        MiscApi.image(logo, 96, 96, new Color(Integer.parseInt(b[2], 16)), b[0]);
        return Db.map("bankShortName", b[0], "bankName", b[1], "bankLogo", "/" + logo);
    }

    /** ID number: 18 characters, the last the ISO 7064 check character of the first 17 digits. */
    static boolean validId(String id) {
        if (id == null || !id.matches("\\d{17}[0-9Xx]")) return false;
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int s = 0;
        for (int i = 0; i < 17; i++) s += (id.charAt(i) - '0') * w[i];
        return "10X98765432".charAt(s % 11) == Character.toUpperCase(id.charAt(17));
    }

    static boolean luhn(String n) {
        if (n == null || !n.matches("\\d{16,19}")) return false;
        int s = 0;
        for (int i = n.length() - 1, k = 0; i >= 0; i--, k++) {
            int d = n.charAt(i) - '0';
            if (k % 2 == 1) d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            s += d;
        }
        return s % 10 == 0;
    }

    static Object realName(Req r) throws ApiError {
        Wallet w = wallet(r.needUser());
        String name = r.get("name", "").trim(), id = r.get("idCard", "").trim();
        if (w.idCard != null && "1".equals(String.valueOf(w.idCard.get("status")))) throw new ApiError(2, "已完成实名认证");
        if (!name.matches("[\\u4e00-\\u9fa5·A-Za-z ]{2,20}")) throw new ApiError(2, "请输入真实姓名");
        if (!validId(id)) throw new ApiError(2, "身份证号码无效");
        w.idCard = Db.map("name", name, "idNumber", id, "status", 1);
        return null;
    }

    static Map<String, Object> saveCard(Db.User u, String holder, String number, String bankName) throws ApiError {
        Wallet w = wallet(u);
        if (holder.length() < 2) throw new ApiError(2, "请输入姓名");
        if (!luhn(number)) throw new ApiError(2, "请输入正确的银行卡号");
        if (w.idCard != null && "1".equals(String.valueOf(w.idCard.get("status"))) && !holder.equals(w.idCard.get("name")))
            throw new ApiError(2, "只能使用本人的银行卡");
        String[] bank = null;
        for (String[] b : BANKS) if (b[0].equals(bankName)) bank = b;
        if (bank == null && bankName != null) throw new ApiError(2, "不支持该银行");
        String id = w.bankCard != null && number.equals(w.bankCard.get("cardNumber")) ? (String) w.bankCard.get("id") : String.valueOf(Db.nextId());
        w.bankCard = Db.map("id", id, "cardholderName", holder, "cardNumber", number, "issuingBank", bank == null ? "" : bank[0],
                "bankLogo", bank == null ? "" : bank(bank).get("bankLogo"));
        return w.bankCard;
    }

    static void checkAmount(Wallet w, double money, double max) throws ApiError {
        if (money <= 0) throw new ApiError(2, "请输入有效金额");
        if (money > w.balance) throw new ApiError(2, "当前余额不足");
        if (money >= max) throw new ApiError(2, "超过单次提现限额");
    }

    static Object withdrawNew(Req r) throws ApiError {
        Db.User u = r.needUser();
        Wallet w = wallet(u);
        if (w.idCard == null || !"1".equals(String.valueOf(w.idCard.get("status")))) throw new ApiError(2, "请先完成实名认证");
        double money = money(r.get("money"));
        checkAmount(w, money, 500);
        String n = r.get("cardNumber", ""), bank = w.bankCard != null && n.equals(w.bankCard.get("cardNumber")) ? (String) w.bankCard.get("issuingBank") : "";
        saveCard(u, r.get("cardholderName", "").trim(), n, bank.isEmpty() ? null : bank);
        bill(w, 1, 1, money, "提现到银行卡(尾号" + n.substring(n.length() - 4) + ")", null).putAll(Db.map("payStatus", 0, "status", 0));
        return null;
    }

    /** Pay password + payment token: the token signature is MD5("loginName:token"); a good call rotates the token. */
    static void checkPay(Db.User u, Req r) throws ApiError {
        check(u, r.get("payPassword"), false);
        if (!md5(u.loginName + ":" + u.token).equalsIgnoreCase(r.get("token", ""))) throw new ApiError(2, "请重新登录");
    }

    static String rotate(Db.User u) {
        u.token = java.util.UUID.randomUUID().toString().replace("-", "");
        return u.token;
    }

    static Object withdrawOld(Req r) throws ApiError {
        Db.User u = r.needUser();
        Wallet w = wallet(u);
        checkPay(u, r);
        if (w.bankCard == null || !w.bankCard.get("id").equals(r.get("bankCardId"))) throw new ApiError(2, "请设置提现银行卡");
        double money = money(r.get("money"));
        checkAmount(w, money, 1000.01);
        String n = (String) w.bankCard.get("cardNumber");
        bill(w, 1, 1, money, "提现到银行卡(尾号" + n.substring(n.length() - 4) + ")", null).putAll(Db.map("payStatus", 0, "status", 0));
        return rotate(u);
    }

    static void check(Db.User u, String hash, boolean captcha) throws ApiError {
        Wallet w = wallet(u);
        String stored = captcha ? w.captcha : w.payPassword;
        if (stored == null) throw new ApiError(2, "请先设置支付密码");
        if (w.badTries >= MAX_TRIES) throw new ApiError(2, "输入错误次数过多，请联系客服");
        if (!stored.equalsIgnoreCase(hash == null ? "" : hash)) {
            w.badTries++;
            throw new ApiError(2, (captcha ? "验证码" : "支付密码") + "错误，还可以尝试" + (MAX_TRIES - w.badTries) + "次");
        }
        w.badTries = 0;
    }

    static Object setPayPassword(Req r) throws ApiError {
        Db.User u = r.needUser();
        Wallet w = wallet(u);
        String pw = r.get("payPassword"), captcha = r.get("captcha");
        if (pw == null || captcha == null) throw new ApiError(2, "请输入支付密码和验证码");
        if (!pw.equals(r.get("confirmPayPassword"))) throw new ApiError(2, "两次密码不匹配");
        if (w.payPassword != null) {
            if (r.get("oldCaptcha") != null) check(u, r.get("oldCaptcha"), true);
            else check(u, r.get("oldPayPassword"), false);
        }
        w.payPassword = pw;
        w.captcha = captcha;
        return null;
    }

    static RideApi.Ride payableRide(Db.User u, String id) throws ApiError {
        RideApi.Ride x = null;
        for (RideApi.Ride y : RideApi.rides) if (y.id.equals(id)) x = y;
        if (x == null) throw new ApiError(2, "订单不存在");
        if (x.passenger() != u || x.driver() == null || x.status < 1 || x.free == 1) throw new ApiError(2, "该订单无需支付");
        if (paidRides.contains(x.id)) throw new ApiError(2, "该订单已支付");
        return x;
    }

    static Object payRide(Req r, String id) throws ApiError {
        Db.User u = r.needUser();
        Wallet w = wallet(u);
        RideApi.Ride x = payableRide(u, id);
        checkPay(u, r);
        if (w.balance < x.fee) throw new ApiError(2, "账户余额不足");
        bill(w, 3, 1, x.fee, "支付拼车费用", x.driver().id);
        bill(wallet(x.driver()), 2, 1, x.fee, "顺风车收入", u.id);
        paidRides.add(x.id);
        return rotate(u);
    }

    /** A pending order for a payment provider; nothing here confirms it, so it stays unpaid. */
    static Object order(Db.User u, String what, Object orderNumber, double amount, String subject) {
        String no = orderNumber == null ? new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + Db.nextId() : String.valueOf(orderNumber);
        orders.add(Db.map("userId", u.id, "what", what, "orderNumber", no, "amount", amount, "status", 0, "createdDate", Db.now()));
        // The string has no sign or sign_type field, which the Alipay app payment SDK requires on
        // an order string, so the SDK would reject it; nothing here can complete the payment.
        return "partner=\"2088000000000000\"&out_trade_no=\"" + no + "\"&subject=\"" + subject + "\"&total_fee=\""
                + String.format("%.2f", amount) + "\"&notify_url=\"http://api.example:8082/pay/notify\"";
    }

    static Object pointOrder(Req r, boolean wechat) throws ApiError {
        Db.User u = r.needUser();
        Object[] goods = null;
        for (Object[] g : GOODS) if (g[0].equals(r.get("pointGoodsId"))) goods = g;
        if (goods == null) throw new ApiError(2, "积分套餐不存在");
        String order = (String) order(u, "points:" + goods[0], null, ((Number) goods[3]).doubleValue(), (String) goods[1]);
        if (!wechat) return order;
        String no = (String) orders.get(orders.size() - 1).get("orderNumber"), ts = String.valueOf(System.currentTimeMillis() / 1000);
        // WeChat Pay signs the sorted key=value parameter string together with the merchant key,
        // so this MD5 of the order number and timestamp would not pass the WeChat SDK's check.
        return Db.map("appId", "YOUR_WECHAT_APP_ID", "partnerId", "1900000109", "prepayId", "wx" + no, "package", "Sign=WXPay",
                "nonceStr", Long.toHexString(Db.nextId() * 7919), "timeStamp", ts, "sign", md5(no + ts));
    }

    static String md5(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"))) b.append(String.format("%02X", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---------------- points ----------------

    /** Changes the user's points and writes a log row. */
    public static void addPoints(Db.User u, int n, String description, String task) {
        u.points += n;
        pointLog.computeIfAbsent(u.id, k -> new ArrayList<>()).add(Db.map("task", task == null ? "" : task, "type", description,
                "number", String.valueOf(n), "createdDate", Db.now(), "day", Db.now().substring(0, 10)));
    }

    static boolean done(Db.User u, String task, boolean today) {
        for (Map<String, Object> m : pointLog.getOrDefault(u.id, List.of()))
            if (task.equals(m.get("task")) && (!today || Db.now().startsWith((String) m.get("day")))) return true;
        return false;
    }

    /** Credits a task's reward once a day (daily tasks) or once ever; false when already credited. */
    public static boolean task(Db.User u, String task) {
        for (Object[] t : TASKS) {
            if (!t[0].equals(task)) continue;
            if (done(u, task, (int) t[3] == 1)) return false;
            addPoints(u, (int) t[1], (String) t[2], task);
            return true;
        }
        return false;
    }

    /** Notes the day the user used the app; the first visit of a day earns the daily login reward. */
    static void visit(Db.User u) {
        loginDays.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(Db.now().substring(0, 10));
        task(u, "k1");
    }

    static int daysInRow(Db.User u) {
        Set<String> days = loginDays.getOrDefault(u.id, Set.of());
        int n = 0;
        for (long t = System.currentTimeMillis(); days.contains(Db.format(t).substring(0, 10)); t -= 86_400_000L) n++;
        return n;
    }

    static Object taskPoint(Req r) throws ApiError {
        Db.User u = r.needUser();
        visit(u);
        task(u, "k7");
        if (u.perfect().isEmpty()) task(u, "k8");
        if (!u.follows.isEmpty()) task(u, "k9");
        if (u.carVerified()) task(u, "k10");
        Map<String, Object> m = Db.map("pointCount", u.points);
        for (Object[] t : TASKS) {
            String k = (String) t[0];
            m.put(k, Db.map("point", String.valueOf(t[1]), "count", k.equals("k1") ? String.valueOf(daysInRow(u)) : "",
                    "status", done(u, k, (int) t[3] == 1) ? 1 : 0));
        }
        return m;
    }
}
