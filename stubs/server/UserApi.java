// Stand-in for the app's backend: users, captchas, follows, visitors, blacklist and reports.
package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class UserApi {
    static final String U = "/user/userService.jws?", F = "/user/favoriteService.jws?", M = "/ms/friendService.jws?";
    public static final Map<String, String[]> captchas = new LinkedHashMap<>(); // phone → {code, sent millis}
    static final List<long[]> visits = new ArrayList<>(); // {visitor id, visited id, millis, seen 0/1}
    public static final List<Map<String, Object>> reports = new ArrayList<>(), friendApplies = new ArrayList<>();
    static final Map<String, Map<String, Map<String, Object>>> addresses = new LinkedHashMap<>(); // user id → type → address
    static final Random RND = new Random();

    static {
        Db.User x = new Db.User("demo_user", UUID.randomUUID().toString(), "小超超", "2");
        x.sign = "我是小超超，有问题随时找我";
        x.userPhoto = MiscApi.IMG + "/res/xcc.png";
        x.extra.put("advertisement", "欢迎使用拼车出行，关注小超超获取最新活动");
        Db.users.add(x);
    }

    static void register(Map<String, Handler> routes) {
        routes.put(U + "login", UserApi::login);
        routes.put(U + "sendCaptchaByRegister", r -> sendCaptcha(r, false));
        routes.put(U + "sendCaptcha", r -> sendCaptcha(r, true));
        routes.put(U + "checkCaptchaByRegister", UserApi::checkCaptchaByRegister);
        routes.put(U + "register", UserApi::registerUser);
        routes.put(U + "resetPassword", UserApi::resetPassword);
        routes.put(U + "changePassword", UserApi::changePassword);
        routes.put(U + "get2", UserApi::get2);
        routes.put(U + "updateMulti", UserApi::updateMulti);
        routes.put(U + "update", UserApi::update);
        routes.put(U + "near", UserApi::near);
        routes.put(U + "searchByLoginName", UserApi::searchByLoginName);
        routes.put(U + "phoneContactList", UserApi::phoneContactList);
        routes.put(U + "getCommonAddress", UserApi::getCommonAddress);
        routes.put(U + "changeCommonAddress", UserApi::changeCommonAddress);
        routes.put("/services/u/?", r -> {
            MiscApi.ensureImages();
            for (Db.User u : Db.users) if (u.loginName.equals(r.get("user"))) return u.toJson(false);
            throw new ApiError(2, "用户不存在");
        });
        routes.put(F + "add", UserApi::follow);
        routes.put(F + "delete", r -> {
            Db.User me = r.needUser();
            if (me.follows.remove(find(r.get("userId")).id) == null) throw new ApiError(2, "你还没有关注Ta");
            return null;
        });
        routes.put(F + "myFriendList2", r -> friendRows(r, 3));
        routes.put(F + "favoriteMyList", r -> friendRows(r, 2));
        routes.put(F + "myFavoriteListV2", r -> friendRows(r, 1));
        routes.put(F + "vistorList", UserApi::visitorList);
        routes.put(F + "checkVisitor", r -> {
            Db.User me = r.needUser();
            int n = 0;
            for (long[] v : visits) if (String.valueOf(v[1]).equals(me.id) && v[3] == 0) { v[3] = 1; n++; }
            return Db.map("count", n);
        });
        routes.put(M + "report2", UserApi::report);
        routes.put(M + "blacklist2", r -> {
            Db.User me = r.needUser();
            List<Object> l = new ArrayList<>();
            for (String id : me.black.keySet()) if (Db.byId(id) != null) l.add(Db.byId(id).toJson(me));
            return l;
        });
        routes.put(M + "applyFriend", r -> {
            Db.User me = r.needUser(), to = Db.byPhone(r.get("loginName"));
            if (to == null || !to.loginName.equals(r.get("loginName"))) throw new ApiError(2, "用户不存在");
            if (to == me) throw new ApiError(2, "不能添加自己为好友");
            for (Map<String, Object> a : friendApplies)
                if (a.get("userId").equals(me.id) && a.get("toUserId").equals(to.id)) throw new ApiError(2, "已经发送过好友申请");
            friendApplies.add(Db.map("userId", me.id, "toUserId", to.id, "message", r.get("message", ""), "createdDate", Db.now()));
            MiscApi.push(to.id, me.fullName + "请求加你为好友：" + r.get("message", ""));
            return null;
        });
    }

    static Db.User find(String id) throws ApiError {
        Db.User u = Db.byId(id);
        if (u == null) throw new ApiError(2, "用户不存在");
        return u;
    }

    static Object login(Req r) throws ApiError {
        String name = r.get("loginName", r.get("mobile", r.get("phone", r.get("userName", r.get("username")))));
        Db.User u = name == null ? null : Db.byPhone(name);
        if (name == null || r.get("password") == null) throw new ApiError(2, "请输入手机号和密码");
        if (u == null) throw new ApiError(2, "该手机号尚未注册");
        if (!u.checkPassword(r.get("password"))) throw new ApiError(2, "密码错误");
        if (u.key.isEmpty()) u.key = UUID.randomUUID().toString().replace("-", "");
        u.lastActive = System.currentTimeMillis();
        return u.toJson(true);
    }

    static Object sendCaptcha(Req r, boolean mustExist) throws ApiError {
        String phone = Db.phone(r.get("mobile"));
        if (!phone.matches("1\\d{10}")) throw new ApiError(2, "请输入正确的手机号");
        if (mustExist && Db.byPhone(phone) == null) throw new ApiError(2, "该手机号尚未注册");
        if (!mustExist && Db.byPhone(phone) != null) throw new ApiError(2, "该手机号已注册");
        String[] old = captchas.get(phone);
        if (old != null && System.currentTimeMillis() - Long.parseLong(old[1]) < 60_000) throw new ApiError(2, "验证码已发送，请60秒后再试");
        String code = String.format("%06d", RND.nextInt(1_000_000));
        captchas.put(phone, new String[]{code, String.valueOf(System.currentTimeMillis())});
        // The code is only printed to standard output; no SMS is sent, so a client gets the code
        // only from the server console, unlike a live backend that delivers it by text message.
        System.out.println("[sms] " + phone + " 验证码 " + code);
        return null;
    }

    static void checkCaptcha(String phone, String code, boolean consume) throws ApiError {
        String[] c = captchas.get(Db.phone(phone));
        if (c == null || System.currentTimeMillis() - Long.parseLong(c[1]) > 600_000) throw new ApiError(2, "验证码已过期，请重新获取");
        if (!c[0].equals(code == null ? "" : code.trim())) throw new ApiError(2, "验证码错误");
        if (consume) captchas.remove(Db.phone(phone));
    }

    static Db.User inviter(String code) throws ApiError {
        if (code == null) return null;
        Db.User u = Db.byId(code) != null ? Db.byId(code) : Db.byPhone(code);
        if (u == null) throw new ApiError(2, "邀请码无效");
        return u;
    }

    static Object checkCaptchaByRegister(Req r) throws ApiError {
        checkCaptcha(r.get("mobile"), r.get("captcha"), false);
        inviter(r.get("invitationCode"));
        return Db.map("sts", MiscApi.sts(null), "userPhoto", "user/" + Db.phone(r.get("mobile")));
    }

    static Object registerUser(Req r) throws ApiError {
        String phone = Db.phone(r.get("mobile")), pw = r.get("password", ""), name = r.get("fullName", "").trim();
        if (Db.byPhone(phone) != null) throw new ApiError(2, "该手机号已注册");
        if (name.isEmpty()) throw new ApiError(2, "请填写昵称");
        if (!"1".equals(r.get("gender")) && !"2".equals(r.get("gender"))) throw new ApiError(2, "请选择性别");
        if (pw.length() < 6 || pw.length() > 16) throw new ApiError(2, "密码长度为6-16位");
        String birthday = r.get("birthday", "");
        if (!birthday.isEmpty() && Db.parse(birthday) == null) throw new ApiError(2, "生日格式错误");
        Db.User inv = inviter(r.get("invitationCode"));
        checkCaptcha(phone, r.get("captcha"), true);
        Db.User u = new Db.User(phone, pw, name, r.get("gender"));
        if (!birthday.isEmpty()) u.birthday = Db.format(Db.parse(birthday).getTime());
        u.labels = r.get("label", "");
        u.userPhoto = r.files.containsKey("userPhoto") ? Db.store("user", ".jpg", r.files.get("userPhoto")) : Db.path(r.get("imagePath"));
        Db.users.add(u);
        if (inv != null) WalletApi.addPoints(inv, 10, "邀请好友", "k5");
        return null;
    }

    static Object resetPassword(Req r) throws ApiError {
        Db.User u = Db.byPhone(r.get("mobile"));
        if (u == null) throw new ApiError(2, "该手机号尚未注册");
        String pw = r.get("newPassword", "");
        if (pw.length() < 6 || pw.length() > 16) throw new ApiError(2, "密码长度为6-16位");
        if (r.get("confirmPassword") != null && !pw.equals(r.get("confirmPassword"))) throw new ApiError(2, "两次输入的密码不一致");
        checkCaptcha(u.loginName, r.get("captcha"), true);
        u.setPassword(pw);
        u.key = "";
        return null;
    }

    static Object changePassword(Req r) throws ApiError {
        Db.User u = r.needUser();
        if (!u.checkPassword(r.get("oldPassword"))) throw new ApiError(2, "原密码错误");
        String pw = r.get("newPassword", "");
        if (pw.length() < 6 || pw.length() > 16) throw new ApiError(2, "密码长度为6-16位");
        u.setPassword(pw);
        u.key = "";
        return null;
    }

    static Object get2(Req r) throws ApiError {
        Db.User me = r.user(), u = r.get("userId") == null ? r.needUser() : find(r.get("userId"));
        if (me != null && me != u) {
            visits.removeIf(v -> String.valueOf(v[0]).equals(me.id) && String.valueOf(v[1]).equals(u.id));
            visits.add(new long[]{Long.parseLong(me.id), Long.parseLong(u.id), System.currentTimeMillis(), 0});
            MiscApi.chat("dycvisitor", u.loginName, me.fullName + "看过你");
        }
        Map<String, Object> m = me == u ? u.toJson(true) : u.toJson(me);
        if (!"true".equals(r.get("hasMyCar")) && me != u) m.remove("myCar");
        m.put("vistorCount", String.valueOf(visits.stream().filter(v -> String.valueOf(v[1]).equals(u.id)).count()));
        Map<String, String> flags = Map.of("lastestBlogImages", "hasBlogImage", "lastestDating", "hasDating", "activityType", "hasActivityType");
        for (Map.Entry<String, java.util.function.BiFunction<Db.User, Db.User, Object>> p : Db.parts.entrySet()) {
            String flag = flags.get(p.getKey());
            if (flag != null && !"true".equals(r.get(flag))) continue;
            Object v = p.getValue().apply(u, me);
            if (v != null) m.put(p.getKey(), v);
        }
        return m;
    }

    static final String[] MULTI = {"fullName", "gender", "birthday", "occupation", "salary", "area", "currentAddress",
            "emotionalState", "sign", "myInterest", "myMusic", "myFood"};

    static Object updateMulti(Req r) throws ApiError {
        Db.User u = r.needUser();
        Map<String, String> p = r.params;
        if (p.containsKey("fullName") && p.get("fullName").trim().isEmpty()) throw new ApiError(2, "昵称不能为空");
        if (p.containsKey("gender") && !p.get("gender").matches("[12]")) throw new ApiError(2, "性别错误");
        if (p.containsKey("birthday") && !p.get("birthday").isEmpty() && Db.parse(p.get("birthday")) == null) throw new ApiError(2, "生日格式错误");
        if (p.containsKey("occupation") && !p.get("occupation").matches("|[1-9]|1[01]")) throw new ApiError(2, "职业错误");
        if (p.containsKey("emotionalState") && !p.get("emotionalState").matches("|[1-4]")) throw new ApiError(2, "情感状态错误");
        if (p.containsKey("imagePath")) u.userPhoto = Db.path(p.get("imagePath"));
        for (String k : MULTI) {
            if (!p.containsKey(k)) continue;
            String v = p.get(k).trim();
            switch (k) {
                case "fullName": u.fullName = v; break;
                case "gender": u.gender = v; break;
                case "birthday": u.birthday = v.isEmpty() ? "" : Db.format(Db.parse(v).getTime()); break;
                case "occupation": u.occupation = v; break;
                case "salary": u.salary = v; break;
                case "area": u.area = v; break;
                case "currentAddress": u.currentAddress = v; break;
                case "emotionalState": u.emotionalState = v; break;
                case "sign": u.sign = v; break;
                case "myInterest": u.myInterest = v; break;
                case "myMusic": u.myMusic = v; break;
                default: u.myFood = v;
            }
        }
        u.myInfoTime = System.currentTimeMillis();
        return null;
    }

    static Object update(Req r) throws ApiError {
        Db.User u = r.needUser();
        String item = r.get("item", "");
        if (item.equals("label")) u.labels = r.get("label", "");
        else if (item.equals("userPhoto") && r.files.containsKey("userPhoto")) u.userPhoto = Db.store("user", ".jpg", r.files.get("userPhoto"));
        else if (item.equals("userPhoto") && r.get("userPhoto") != null) u.userPhoto = Db.path(r.get("userPhoto"));
        else throw new ApiError(2, "不能修改该项");
        u.myInfoTime = System.currentTimeMillis();
        return null;
    }

    static boolean located(double lat, double lon) {
        return Math.abs(lat) > 1e-6 || Math.abs(lon) > 1e-6;
    }

    static Object near(Req r) throws ApiError {
        Db.User me = r.user();
        double lat = r.getDouble("latitude", 0), lon = r.getDouble("longitude", 0);
        if (me != null) me.lastActive = System.currentTimeMillis();
        if (!located(lat, lon) && me != null) { lat = me.latitude; lon = me.longitude; }
        String gender = r.get("gender");
        int minutes = r.getInt("loginTime", 0);
        List<Db.User> l = new ArrayList<>();
        for (Db.User u : Db.users) {
            if (u == me || !u.hasLocation() || gender != null && !gender.equals(u.gender)) continue;
            if (me != null && (me.black.containsKey(u.id) || u.black.containsKey(me.id))) continue;
            if (minutes > 0 && System.currentTimeMillis() - u.lastActive > minutes * 60_000L) continue;
            l.add(u);
        }
        final double la = lat, lo = lon;
        if (located(lat, lon)) l.sort(Comparator.comparingDouble(u -> Db.km(la, lo, u.latitude, u.longitude)));
        List<Object> out = new ArrayList<>();
        if (r.get("page_size") == null) r.params.put("page_size", "30");
        for (Db.User u : r.page(l)) {
            Map<String, Object> m = u.toJson(me);
            if (located(lat, lon)) m.put("distance", Db.km(lat, lon, u.latitude, u.longitude));
            out.add(m);
        }
        return out;
    }

    static Object searchByLoginName(Req r) throws ApiError {
        Db.User me = r.needUser();
        for (Db.User u : Db.users) if (u.loginName.equals(r.get("loginName"))) return u.toJson(me);
        throw new ApiError(2, "用户不存在");
    }

    static Object phoneContactList(Req r) throws ApiError {
        Db.User me = r.needUser();
        JsonElement e;
        try {
            e = JsonParser.parseString(r.get("contacts", "[]"));
        } catch (RuntimeException x) {
            throw new ApiError(2, "通讯录格式错误");
        }
        if (!e.isJsonArray()) throw new ApiError(2, "通讯录格式错误");
        List<Object> out = new ArrayList<>();
        for (JsonElement c : e.getAsJsonArray()) {
            if (!c.isJsonObject()) continue;
            String phone = c.getAsJsonObject().has("phoneContact") ? c.getAsJsonObject().get("phoneContact").getAsString() : "";
            String name = c.getAsJsonObject().has("phoneContactName") ? c.getAsJsonObject().get("phoneContactName").getAsString() : "";
            Db.User u = Db.byPhone(phone);
            Map<String, Object> m = Db.map("isRegister", u != null && u != me ? "1" : "0", "phoneContact", phone, "phoneContactName", name);
            if (u != null && u != me) m.put("user", u.toJson(me));
            out.add(m);
        }
        return out;
    }

    static Object getCommonAddress(Req r) throws ApiError {
        return new ArrayList<>(addresses.getOrDefault(r.needUser().id, Map.of()).values());
    }

    static Object changeCommonAddress(Req r) throws ApiError {
        Db.User me = r.needUser();
        boolean done = false;
        for (String[] t : new String[][]{{"1", "Home"}, {"2", "Company"}}) {
            String name = r.get("addressName" + t[1]);
            if (name == null) continue;
            double lat = r.getDouble("latitude" + t[1], 0), lon = r.getDouble("longitude" + t[1], 0);
            if (!located(lat, lon)) throw new ApiError(2, "地址坐标无效");
            addresses.computeIfAbsent(me.id, k -> new LinkedHashMap<>()).put(t[0], Db.map("addressType", t[0],
                    "addressName", name, "latitude", lat, "longitude", lon, "addressDetail", r.get("addressDetail" + t[1], "")));
            done = true;
        }
        if (!done) throw new ApiError(2, "请选择地址");
        return null;
    }

    static Object follow(Req r) throws ApiError {
        Db.User me = r.needUser(), u = find(r.get("userId"));
        if (u == me) throw new ApiError(2, "不能关注自己");
        if (u.black.containsKey(me.id)) throw new ApiError(2, "对方已将你拉黑");
        me.follows.putIfAbsent(u.id, System.currentTimeMillis());
        return null;
    }

    /** mode 1: whom I follow, 2: who follows me, 3: mutual (friends); newest relation first. */
    static Object friendRows(Req r, int mode) throws ApiError {
        Db.User me = r.needUser();
        List<Object[]> rows = new ArrayList<>();
        for (Db.User u : Db.users) {
            Long mine = me.follows.get(u.id), theirs = u.follows.get(me.id);
            Long t = mode == 1 ? mine : mode == 2 ? theirs : mine == null || theirs == null ? null : Math.max(mine, theirs);
            if (t != null && u != me) rows.add(new Object[]{u, t});
        }
        rows.sort((a, b) -> Long.compare((Long) b[1], (Long) a[1]));
        List<Object> out = new ArrayList<>();
        for (Object[] o : r.page(rows)) out.add(Db.map("user", ((Db.User) o[0]).toJson(me), "lastModified", Db.format((Long) o[1])));
        return out;
    }

    static Object visitorList(Req r) throws ApiError {
        Db.User me = r.needUser();
        List<long[]> mine = new ArrayList<>();
        for (long[] v : visits) if (String.valueOf(v[1]).equals(me.id) && Db.byId(String.valueOf(v[0])) != null) mine.add(v);
        mine.sort((a, b) -> Long.compare(b[2], a[2]));
        List<Object> out = new ArrayList<>();
        for (long[] v : r.page(mine)) {
            Map<String, Object> u = Db.byId(String.valueOf(v[0])).toJson(me);
            out.add(Db.map("id", v[0] + "_" + v[1], "user", u, "owner", u, "timeDistance", Db.ago(v[2]), "createdDate", Db.format(v[2])));
        }
        return out;
    }

    static Object report(Req r) throws ApiError {
        Db.User me = r.needUser(), u = find(r.get("userId"));
        if (u == me) throw new ApiError(2, "不能举报自己");
        String content = r.get("content"), black = r.get("joinBlack");
        if (content == null && black == null) throw new ApiError(2, "请填写举报内容");
        if (content != null) reports.add(Db.map("userId", me.id, "targetUserId", u.id, "content", content,
                "contentType", r.get("contentType", "user"), "contentId", r.get("contentId", ""), "createdDate", Db.now()));
        if ("true".equals(black)) {
            me.black.putIfAbsent(u.id, System.currentTimeMillis());
            me.follows.remove(u.id);
            u.follows.remove(me.id);
        } else if ("false".equals(black)) me.black.remove(u.id);
        return null;
    }
}
