// Stand-in for the app's backend: datings ("appointments") with looks, applications, comments and ratings.
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DatingApi {
    static final String D = "/dating/datingService.jws?";
    /** status: 0 open, 1 confirmed (an application accepted), 2 to evaluate, 3 evaluated, -1 cancelled, -2 ended. */
    public static final List<Dating> datings = new ArrayList<>();

    public static class Dating {
        public final String id = String.valueOf(Db.nextId());
        public final Db.User owner;
        public final long created = System.currentTimeMillis();
        public String subject = "", content = "", subtitle = "", startTime = "", startAddress = "", endAddress = "",
                endDetailAddress = "", startDetailAddress = "", gender = "3", whoDrive = "2", datingPoint = "0", image = "",
                audio = "", audioLength = "", activityId = "";
        public double startLat, startLon, endLat, endLon;
        public int freeRide, status;
        public final List<long[]> looks = new ArrayList<>(); // {user id, millis}
        public final List<Apply> applies = new ArrayList<>();
        public final List<Map<String, Object>> comments = new ArrayList<>();
        public final List<Map<String, Object>> estimates = new ArrayList<>(); // + "raterId", "ratedId"

        Dating(Db.User owner) {
            this.owner = owner;
        }

        Apply accepted() {
            for (Apply a : applies) if (a.status == 1) return a;
            return null;
        }

        Apply applyOf(Db.User u) {
            for (Apply a : applies) if (a.user == u) return a;
            return null;
        }

        boolean open() {
            return status == 0;
        }

        /** The other party of a rating: the accepted applicant for the owner, the owner for him; null for anyone else. */
        Db.User partner(Db.User u) {
            Apply a = accepted();
            if (a == null) return null;
            return u == owner ? a.user : u == a.user ? owner : null;
        }
    }

    public static class Apply {
        public final String id = String.valueOf(Db.nextId());
        public final Db.User user;
        public final long created = System.currentTimeMillis();
        public int status; // 0 pending, 1 accepted

        Apply(Db.User user) {
            this.user = user;
        }
    }

    static void register(Map<String, Handler> routes) {
        Db.parts.put("lastestDating", (u, viewer) -> {
            Dating d = latest(u);
            return d == null ? null : json(d, viewer, 0, 0);
        });
        routes.put(D + "create", DatingApi::create);
        routes.put(D + "detail", DatingApi::detail);
        routes.put(D + "commentList", r -> {
            Dating d = find(r);
            List<Object> l = new ArrayList<>();
            for (Map<String, Object> c : r.page(newestFirst(d.comments))) l.add(c);
            Reply p = new Reply(null, l);
            p.extra.put("status", "1");
            p.extra.put("property", Db.map("total_size", d.comments.size()));
            return p;
        });
        routes.put(D + "createComment", DatingApi::createComment);
        routes.put(D + "deleteComment", r -> {
            Db.User me = r.needUser();
            for (Dating d : datings)
                for (Map<String, Object> c : d.comments)
                    if (c.get("id").equals(r.get("commentId"))) {
                        if (!c.get("userId").equals(me.id)) throw new ApiError(2, "只能删除自己的评论");
                        d.comments.remove(c);
                        return null;
                    }
            throw new ApiError(2, "评论不存在");
        });
        routes.put(D + "finish", DatingApi::finish);
        routes.put(D + "createApply", r -> {
            Db.User me = r.needUser();
            Dating d = find(r);
            if (d.owner == me) throw new ApiError(2, "不能报名自己发起的顺风车");
            if (!d.open()) throw new ApiError(2, "顺风车已结束报名");
            if (d.applyOf(me) != null) throw new ApiError(2, "你已经报过名了");
            d.applies.add(new Apply(me));
            return null;
        });
        routes.put(D + "cancelApply", DatingApi::cancelApply);
        routes.put(D + "deleteApply", DatingApi::cancelApply);
        routes.put(D + "applyList", r -> {
            Db.User me = r.needUser();
            Dating d = find(r);
            if (d.owner != me) throw new ApiError(2, "只有发起人可以查看报名用户");
            List<Object> l = new ArrayList<>();
            List<Apply> all = new ArrayList<>(d.applies);
            all.sort((a, b) -> Long.compare(b.created, a.created));
            for (Apply a : r.page(all)) l.add(applyRow(d, a, me));
            return l;
        });
        routes.put(D + "lookList", r -> {
            Db.User me = r.user();
            Dating d = find(r);
            List<Object> l = new ArrayList<>();
            for (long[] v : r.page(newestLooks(d))) l.add(lookRow(v, me));
            return l;
        });
        routes.put(D + "acceptApply", DatingApi::acceptApply);
        routes.put(D + "createEstimate", DatingApi::createEstimate);
        routes.put(D + "datingEstimateList", r -> estimates(find(r), r.needUser()));
        routes.put(D + "myHistoryEstimateList", DatingApi::history);
        routes.put(D + "relevant", r -> {
            Db.User me = r.user();
            List<Dating> l = new ArrayList<>();
            for (Dating d : datings) if (d.open() && d.activityId.equals(r.get("activityId", "-"))) l.add(d);
            return rows(r, l, me);
        });
        routes.put(D + "verification", r -> {
            Db.User me = r.needUser();
            for (Dating d : datings) if (d.owner == me && (d.status == 0 || d.status == 1)) return true;
            return false;
        });
        routes.put(D + "myList", r -> {
            Db.User me = r.needUser();
            List<Dating> l = new ArrayList<>();
            for (Dating d : datings) if (d.owner == me) l.add(d);
            return rows(r, l, me);
        });
        routes.put(D + "myApplyList", r -> {
            Db.User me = r.needUser();
            List<Dating> l = new ArrayList<>();
            for (Dating d : datings) if (d.applyOf(me) != null) l.add(d);
            return rows(r, l, me);
        });
        routes.put(D + "delete", r -> {
            Db.User me = r.needUser();
            Dating d = find(r);
            if (d.owner != me) throw new ApiError(2, "只能取消自己发起的顺风车");
            if (d.status < 0 || d.status >= 2) throw new ApiError(2, "顺风车已结束");
            d.status = -1;
            return null;
        });
    }

    static Dating find(Req r) throws ApiError {
        String id = r.get("datingId");
        for (Dating d : datings) if (d.id.equals(id)) return d;
        throw new ApiError(2, "顺风车不存在");
    }

    /** The user's newest dating. */
    static Dating latest(Db.User u) {
        Dating best = null;
        for (Dating d : datings)
            if (d.owner == u && (best == null || d.created >= best.created)) best = d;
        return best;
    }

    static <T> List<T> newestFirst(List<T> l) {
        List<T> out = new ArrayList<>(l);
        java.util.Collections.reverse(out);
        return out;
    }

    static List<long[]> newestLooks(Dating d) {
        List<long[]> l = new ArrayList<>(d.looks);
        l.sort((a, b) -> Long.compare(b[1], a[1]));
        return l;
    }

    static Object rows(Req r, List<Dating> l, Db.User me) {
        l.sort((a, b) -> Long.compare(b.created, a.created));
        double lat = r.getDouble("latitude", 0), lon = r.getDouble("longitude", 0);
        List<Object> out = new ArrayList<>();
        for (Dating d : r.page(l)) out.add(json(d, me, lat, lon));
        return out;
    }

    /** A user as seen by viewer; the phone number only for the two parties of an accepted application. */
    static Map<String, Object> user(Db.User u, Db.User viewer, Dating d) {
        Map<String, Object> m = u.toJson(viewer);
        if (viewer != null && (viewer == u || d.partner(viewer) == u)) m.put("mobile", u.loginName);
        return m;
    }

    static Map<String, Object> json(Dating d, Db.User viewer, double lat, double lon) {
        Apply mine = viewer == null ? null : d.applyOf(viewer);
        Map<String, Object> owner = user(d.owner, viewer, d);
        if (UserApi.located(lat, lon) && UserApi.located(d.startLat, d.startLon)) owner.put("distance", Db.km(lat, lon, d.startLat, d.startLon));
        Map<String, Object> m = Db.map("id", d.id, "type", "2", "subject", d.subject, "content", d.content, "subtitle", d.subtitle,
                "startTime", d.startTime, "createdDate", Db.format(d.created), "timeDistance", Db.ago(d.created),
                "startAddress", d.startAddress, "startDetailAddress", d.startDetailAddress, "startAddressLatitude", d.startLat,
                "startAddressLongitude", d.startLon, "endAddress", d.endAddress, "endDetailAddress", d.endDetailAddress,
                "endAddressLatitude", d.endLat, "endAddressLongitude", d.endLon, "gender", d.gender, "whoDrive", d.whoDrive,
                "freeRide", d.freeRide, "datingPoint", d.datingPoint, "status", String.valueOf(d.status),
                "hasApply", mine != null, "hasConfirm", mine != null && mine.status == 1, "lookCount", d.looks.size(),
                "applyCount", d.applies.size(), "commentCount", d.comments.size(), "audio", d.audio,
                "audioLength", d.audioLength, "activityId", d.activityId, "owner", owner, "userId", d.owner.id,
                "userName", d.owner.fullName, "userPhoto", d.owner.userPhoto, "userPhotoCompression", Db.photo(d.owner.userPhoto),
                "loginName", d.owner.loginName, "userSign", d.owner.sign, "userAge", d.owner.age());
        if (owner.containsKey("distance")) m.put("distance", owner.get("distance"));
        if (!d.image.isEmpty()) m.put("image", Db.map("imageSrc", d.image, "compressionImageSrc", d.image));
        List<Object> looks = new ArrayList<>();
        for (long[] v : newestLooks(d)) if (looks.size() < 8) looks.add(lookRow(v, viewer));
        m.put("lookList", looks);
        return m;
    }

    static Map<String, Object> lookRow(long[] v, Db.User viewer) {
        Map<String, Object> u = Db.byId(String.valueOf(v[0])).toJson(viewer);
        return Db.map("id", v[0] + "_" + v[1], "status", "0", "timeDistance", Db.ago(v[1]), "owner", u, "user", u);
    }

    /** The row's status: the accepted row reads 2 once the dating waits for ratings, 3 once the owner has rated. */
    static Map<String, Object> applyRow(Dating d, Apply a, Db.User viewer) {
        Map<String, Object> u = user(a.user, viewer, d);
        int status = a.status;
        if (status == 1 && (d.status == 2 || d.status == 3)) {
            status = 2;
            for (Map<String, Object> e : d.estimates) if (e.get("raterId").equals(d.owner.id)) status = 3;
        }
        return Db.map("id", a.id, "status", String.valueOf(status), "timeDistance", Db.ago(a.created), "owner", u, "user", u);
    }

    static Object create(Req r) throws ApiError {
        Db.User me = r.needUser();
        String subject = r.get("subject", "").trim();
        if (subject.isEmpty()) throw new ApiError(2, "请填写主题");
        if (Db.parse(r.get("startTime")) == null) throw new ApiError(2, "请选择时间");
        if (r.get("startAddress") == null || r.get("endAddress") == null) throw new ApiError(2, "请选择起点和终点");
        Dating d = new Dating(me);
        d.subject = subject;
        d.content = r.get("content", "");
        d.subtitle = r.get("subtitle", "");
        d.startTime = Db.format(Db.parse(r.get("startTime")).getTime());
        d.startAddress = r.get("startAddress");
        d.startDetailAddress = r.get("startDetailAddress", "");
        d.endAddress = r.get("endAddress");
        d.endDetailAddress = r.get("endDetailAddress", "");
        d.startLat = r.getDouble("startAddressLatitude", 0);
        d.startLon = r.getDouble("startAddressLongitude", 0);
        d.endLat = r.getDouble("endAddressLatitude", 0);
        d.endLon = r.getDouble("endAddressLongitude", 0);
        d.gender = r.get("gender", "3");
        d.whoDrive = r.get("whoDrive", "2");
        d.freeRide = r.getInt("freeRide", 0);
        d.datingPoint = String.valueOf(Math.max(0, r.getInt("datingPoint", 0)));
        d.activityId = r.get("activityId", "");
        d.audioLength = r.get("audioLength", "");
        for (Map.Entry<String, byte[]> f : r.files.entrySet()) {
            if (f.getKey().startsWith("audio")) d.audio = Db.store("dating", ".amr", f.getValue());
            else if (d.image.isEmpty()) d.image = Db.store("dating", ".jpg", f.getValue());
        }
        datings.add(d);
        WalletApi.task(me, "k2");
        return json(d, me, 0, 0);
    }

    /** The dating in obj; the root "status" "1" tells AppointDetailActivity the answer succeeded. */
    static Object detail(Req r) throws ApiError {
        Db.User me = r.user();
        Dating d = find(r);
        if (me != null && me != d.owner) {
            d.looks.removeIf(v -> String.valueOf(v[0]).equals(me.id));
            d.looks.add(new long[]{Long.parseLong(me.id), System.currentTimeMillis()});
        }
        Map<String, Object> m = json(d, me, r.getDouble("latitude", 0), r.getDouble("longitude", 0));
        Reply p = new Reply(m, null);
        p.extra.put("status", "1");
        return p;
    }

    static Object createComment(Req r) throws ApiError {
        Db.User me = r.needUser();
        Dating d = find(r);
        String content = r.get("content", "").trim();
        if (content.isEmpty()) throw new ApiError(2, "请输入评论内容");
        Map<String, Object> u = me.toJson(null);
        long now = System.currentTimeMillis();
        Map<String, Object> c = Db.map("id", String.valueOf(Db.nextId()), "content", content, "createdDate", Db.format(now),
                "timeDistance", Db.ago(now), "userId", me.id, "userName", me.fullName, "fullName", me.fullName,
                "userPhoto", me.userPhoto, "userPhotoCompression", Db.photo(me.userPhoto), "userGender", me.gender,
                "userAge", me.age(), "owner", u);
        Db.User reply = Db.byId(r.get("replyUserId"));
        if (reply != null) c.put("replyUser", reply.toJson(null));
        d.comments.add(c);
        return null;
    }

    /** The owner ends the dating: with an accepted application it waits for the ratings, else it is over. */
    static Object finish(Req r) {
        Reply p = new Reply();
        try {
            Db.User me = r.needUser();
            Dating d = find(r);
            if (d.owner != me) throw new ApiError(2, "只有发起人可以结束顺风车");
            if (d.status != 0 && d.status != 1) throw new ApiError(2, "顺风车已结束");
            d.status = d.accepted() != null ? 2 : -2;
            p.extra.put("status", "1");
        } catch (ApiError e) {
            p.extra.put("error", Db.map("err_code", e.code, "err_msg", e.getMessage()));
            p.extra.put("status", "0");
            p.extra.put("errorCode", e.getMessage());
        }
        return p;
    }

    static Object cancelApply(Req r) throws ApiError {
        Db.User me = r.needUser();
        Dating d = find(r);
        Apply a = d.applyOf(me);
        if (a == null) throw new ApiError(2, "你还没有报名");
        if (a.status == 1) throw new ApiError(2, "已被选中，不能取消报名");
        d.applies.remove(a);
        return null;
    }

    static Object acceptApply(Req r) throws ApiError {
        Db.User me = r.needUser();
        for (Dating d : datings)
            for (Apply a : d.applies)
                if (a.id.equals(r.get("applyId"))) {
                    if (d.owner != me) throw new ApiError(2, "只有发起人可以选择");
                    if (!d.open() || d.accepted() != null) throw new ApiError(2, "你已经选择过了");
                    a.status = 1;
                    d.status = 1;
                    return applyRow(d, a, me);
                }
        throw new ApiError(2, "报名不存在");
    }

    static Object createEstimate(Req r) throws ApiError {
        Db.User me = r.needUser();
        Dating d = find(r);
        Db.User other = d.partner(me);
        if (other == null) throw new ApiError(2, "只有顺风车双方可以评价");
        if (d.status != 2) throw new ApiError(2, d.status == 3 ? "已经评价过了" : "顺风车还未结束");
        for (Map<String, Object> e : d.estimates) if (e.get("raterId").equals(me.id)) throw new ApiError(2, "已经评价过了");
        int level = r.getInt("level", 0);
        if (level < 1 || level > 3) throw new ApiError(2, "请选择评价");
        d.estimates.add(Db.map("id", String.valueOf(Db.nextId()), "raterId", me.id, "ratedId", other.id,
                "content", r.get("content", "").trim(), "level", String.valueOf(level), "createdDate", Db.now()));
        if (d.estimates.size() >= 2) d.status = 3;
        return estimates(d, me);
    }

    /** The caller's own rating, and the other party's once the caller has rated; otherStatus tells whether the other has. */
    static Object estimates(Dating d, Db.User me) {
        boolean rated = false, otherRated = false;
        for (Map<String, Object> e : d.estimates) {
            if (e.get("raterId").equals(me.id)) rated = true;
            else otherRated = true;
        }
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> e : d.estimates)
            if (rated || e.get("raterId").equals(me.id)) l.add(estimate(e, me));
        Map<String, Object> m = Db.map("otherStatus", String.valueOf(otherRated), "datingEstimate", l);
        Apply a = d.accepted();
        if (a != null) m.put("datingApplyUser", a.user.toJson(me));
        return m;
    }

    static Map<String, Object> estimate(Map<String, Object> e, Db.User viewer) {
        Db.User rater = Db.byId((String) e.get("raterId")), rated = Db.byId((String) e.get("ratedId"));
        return Db.map("id", e.get("id"), "content", e.get("content"), "level", e.get("level"), "createdDate", e.get("createdDate"),
                "owner", rater.toJson(viewer), "apply", rated.toJson(viewer));
    }

    /** A user's newest dating and the ratings others gave him. */
    static Object history(Req r) throws ApiError {
        Db.User me = r.needUser(), u = UserApi.find(r.get("userId"));
        List<Map<String, Object>> got = new ArrayList<>();
        for (Dating d : datings)
            for (Map<String, Object> e : d.estimates) if (e.get("ratedId").equals(u.id)) got.add(e);
        got.sort((a, b) -> ((String) b.get("createdDate")).compareTo((String) a.get("createdDate")));
        List<Object> l = new ArrayList<>();
        for (Map<String, Object> e : r.page(got)) l.add(estimate(e, me));
        Map<String, Object> m = Db.map("datingEstimeate", l);
        Dating d = latest(u);
        if (d != null) m.put("dating", json(d, me, 0, 0));
        return m;
    }
}
