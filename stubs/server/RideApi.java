// Stand-in for the app's backend: rides (publish, take, deliver, cancel), crowdfunding, complaints, common routes.
package server;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class RideApi {
    static final String R = "/ride/rideService.jws?", A = "/rideApply/rideApplyService.jws?",
            C = "/rideCrowdfunding/rideCrowdfundingService.jws?", L = "/route/commonRouteService.jws?";
    /** status: 0 published, 1 taken, 2 arrived (delivered), 3 praised/finished, -1 cancelled, -2 expired. */
    public static final List<Ride> rides = new ArrayList<>();
    static final List<Line> lines = new ArrayList<>();
    /** fare per distanceType: {base yuan, km included, yuan per further km}. */
    static final double[][] FARE = {{5, 3, 1}, {20, 10, 0.5}};
    static final long EXPIRE_AFTER = 30 * 60_000L;
    static final int MAX_ACTIVE = 3;
    static final double MATCH_KM = 5, NEAR_KM = 50;
    static final Random RND = new Random();

    public static class Fund {
        public final String id = String.valueOf(Db.nextId());
        public final Db.User owner;
        public final double amount;
        public final long created = System.currentTimeMillis();
        public int hasSend;

        Fund(Db.User owner, double amount) {
            this.owner = owner;
            this.amount = amount;
        }

        Map<String, Object> toJson(Db.User viewer) {
            return Db.map("id", id, "owner", owner.toJson(viewer), "createdDate", Db.format(created), "timeDistance",
                    Db.ago(created), "amount", amount, "text", "感谢你的助力，你为Ta节省了" + amount + "元车费！", "hasSend", hasSend);
        }
    }

    public static class Ride {
        public final String id = String.valueOf(Db.nextId());
        public final Db.User owner;
        public Db.User taker;
        public int type, status, distanceType, number, gender, free;
        public double fee, sLat, sLon, eLat, eLon, dropLat, dropLon;
        public String subject, startTime, startAddress, startDetail, endAddress, endDetail, remark, audio, audioLength, praise;
        public long startMillis, created = System.currentTimeMillis(), takenAt, deliveredAt;
        public Map<String, Object> cancelReason;
        public final List<Map<String, Object>> complaints = new ArrayList<>();
        public final List<Fund> funds = new ArrayList<>();

        Ride(Db.User owner) {
            this.owner = owner;
        }

        public Db.User driver() {
            return type == 1 ? owner : taker;
        }

        public Db.User passenger() {
            return type == 1 ? taker : owner;
        }

        public boolean party(Db.User u) {
            return u != null && (u == owner || u == taker);
        }

        public boolean active() {
            return status == 0 || status == 1;
        }

        public double fundTotal() {
            return Math.round(funds.stream().mapToDouble(f -> f.amount).sum() * 100) / 100.0;
        }

        public Map<String, Object> toJson(Db.User viewer, double lat, double lon) {
            int role = viewer == owner ? type : 3 - type;
            Map<String, Object> m = Db.map("id", id, "type", type, "currentRole", role, "currentRoleText", role == 1 ? "车主" : "乘客",
                    "status", status, "statusText", STATUS_TEXT[status + 2], "subject", subject, "startTime", startTime,
                    "timeDistance", Db.ago(startMillis), "startAddress", startAddress, "startDetailAddress", startDetail,
                    "startAddressLatitude", sLat, "startAddressLongitude", sLon, "endAddress", endAddress,
                    "endDetailAddress", endDetail, "endAddressLatitude", eLat, "endAddressLongitude", eLon,
                    "distanceType", distanceType, "number", number, "fee", fee, "free", free, "gender", gender,
                    "remark", remark, "audio", audio, "audioLength", audioLength, "owner", person(owner, viewer),
                    "crowdfundingCount", funds.size(), "crowdfundingTotalAmount", fundTotal(), "createdDate", Db.format(created));
            if (!located(lat, lon) && viewer != null) { lat = viewer.latitude; lon = viewer.longitude; }
            if (located(lat, lon)) m.put("distance", Db.km(lat, lon, sLat, sLon));
            if (taker != null) m.put("applyOwner", person(taker, viewer));
            List<Object> fl = new ArrayList<>();
            for (Fund f : funds) fl.add(f.toJson(viewer));
            m.put("crowdfundingList", fl);
            if (cancelReason != null) m.put("cancelReason", cancelReason);
            if (praise != null) m.put("praise", praise);
            for (Map<String, Object> c : complaints) if (c.get("userId").equals(viewer == null ? "" : viewer.id)) m.put("rideComplaint", c);
            return m;
        }

        Map<String, Object> person(Db.User u, Db.User viewer) {
            Map<String, Object> m = u.toJson(viewer);
            m.put("mobile", u.loginName);
            return m;
        }
    }

    static final String[] STATUS_TEXT = {"已过期", "已取消", "等待应答", "进行中", "已送达", "已完成"};

    public static class Line {
        final String id = String.valueOf(Db.nextId());
        final Db.User owner;
        int status = 1;
        String startAddress, startDetail, endAddress, endDetail;
        double sLat, sLon, eLat, eLon;
        final long created = System.currentTimeMillis();

        Line(Db.User owner) {
            this.owner = owner;
        }

        Map<String, Object> toJson() {
            return Db.map("id", id, "status", status, "startAddress", startAddress, "startDetailAddress", startDetail,
                    "startAddressLatitude", sLat, "startAddressLongitude", sLon, "endAddress", endAddress,
                    "endDetailAddress", endDetail, "endAddressLatitude", eLat, "endAddressLongitude", eLon,
                    "createdDate", Db.format(created));
        }
    }

    static void register(Map<String, Handler> routes) {
        routes.put(R + "unloginList", r -> rideList(r, null));
        routes.put(R + "list", r -> rideList(r, r.get("way", "")));
        routes.put(R + "detail", r -> find(r.get("rideId")).toJson(r.user(), lat(r), lon(r)));
        routes.put(R + "create", RideApi::create);
        routes.put(R + "cancel", RideApi::cancel);
        routes.put(R + "checkMyRide", r -> {
            Db.User me = r.needUser();
            List<Ride> l = mine(me, true);
            if (l.isEmpty()) throw new ApiError(2, "没有正在预约中的订单");
            return l.get(0).toJson(me, lat(r), lon(r));
        });
        routes.put(R + "getRideONProgress", r -> {
            Db.User me = r.needUser();
            List<Ride> l = mine(me, true);
            return l.isEmpty() ? Db.map() : l.get(0).toJson(me, lat(r), lon(r));
        });
        routes.put(R + "getRideONProgress2", r -> {
            Db.User me = r.needUser();
            List<Ride> l = mine(me, true);
            List<String> ids = new ArrayList<>();
            for (Ride x : l) ids.add(x.id);
            Map<String, Object> m = Db.map("count", l.size(), "myRideId", ids);
            l.stream().min(Comparator.comparingLong(x -> x.startMillis)).ifPresent(x -> m.put("ride", x.toJson(me, lat(r), lon(r))));
            return m;
        });
        routes.put(R + "myList2", r -> {
            Db.User me = r.needUser();
            List<Object> out = new ArrayList<>();
            for (Ride x : r.page(mine(me, false))) out.add(x.toJson(me, lat(r), lon(r)));
            return out;
        });
        routes.put(R + "calculatePrice", RideApi::calculatePrice);
        routes.put(R + "praise", RideApi::praise);
        routes.put(A + "apply", RideApi::apply);
        routes.put(A + "confirmDeliveryRide", RideApi::confirmDelivery);
        routes.put(C + "add", RideApi::crowdfund);
        routes.put(C + "list", r -> {
            Db.User me = r.needUser();
            List<Object> out = new ArrayList<>();
            for (Ride x : mine(me, true)) if (x.owner == me) for (Fund f : x.funds) out.add(f.toJson(me));
            return out;
        });
        routes.put(C + "thank", RideApi::thank);
        routes.put("/rideComplaint/rideComplaintService.jws?add", RideApi::complain);
        routes.put(L + "list", r -> {
            Db.User me = r.user();
            List<Object> out = new ArrayList<>();
            for (int i = lines.size() - 1; i >= 0; i--) if (lines.get(i).owner == me) out.add(lines.get(i).toJson());
            return out;
        });
        routes.put(L + "save", RideApi::saveLine);
        routes.put(L + "delete", r -> { lines.remove(myLine(r)); return null; });
        routes.put(L + "open", r -> { myLine(r).status = 1; return null; });
        routes.put(L + "close", r -> { myLine(r).status = 0; return null; });
    }

    static boolean located(double lat, double lon) {
        return Math.abs(lat) > 1e-6 || Math.abs(lon) > 1e-6;
    }

    static double lat(Req r) {
        return r.getDouble("latitude", 0);
    }

    static double lon(Req r) {
        return r.getDouble("longitude", 0);
    }

    /** Open rides whose start passed long ago expire. */
    static void expire() {
        long now = System.currentTimeMillis();
        for (Ride x : rides) if (x.status == 0 && x.startMillis + EXPIRE_AFTER < now) x.status = -2;
    }

    public static Ride ride(String id) {
        for (Ride x : rides) if (x.id.equals(id)) return x;
        return null;
    }

    static Ride find(String id) throws ApiError {
        expire();
        Ride x = ride(id == null ? "" : id.trim());
        if (x == null) throw new ApiError(2, "订单不存在");
        return x;
    }

    /** The user's rides (as owner or taker), newest first; only active ones if asked. */
    static List<Ride> mine(Db.User u, boolean activeOnly) {
        expire();
        List<Ride> l = new ArrayList<>();
        for (int i = rides.size() - 1; i >= 0; i--) {
            Ride x = rides.get(i);
            if (x.party(u) && (!activeOnly || x.active())) l.add(x);
        }
        return l;
    }

    static boolean admits(Ride x, Db.User u) {
        return x.gender == 1 ? "1".equals(u.gender) : x.gender != 2 || !"1".equals(u.gender);
    }

    static Object rideList(Req r, String way) throws ApiError {
        expire();
        Db.User me = r.user();
        double lat = lat(r), lon = lon(r);
        if (!located(lat, lon) && me != null) { lat = me.latitude; lon = me.longitude; }
        boolean here = located(lat, lon);
        List<Line> open = new ArrayList<>();
        if ("way2".equals(way)) {
            boolean any = false;
            for (Line l : lines) if (me != null && l.owner == me) { any = true; if (l.status == 1) open.add(l); }
            if (!any) throw new ApiError(2, "setupRoute");
            if (open.isEmpty()) throw new ApiError(2, "openRoute");
        }
        int type = way == null ? 0 : r.getInt("type", 2);
        List<Ride> l = new ArrayList<>();
        for (Ride x : rides) {
            if (x.status != 0 || x.owner == me || type != 0 && x.type != type) continue;
            if (me != null && (me.black.containsKey(x.owner.id) || x.owner.black.containsKey(me.id))) continue;
            if ("near".equals(way) && (x.distanceType != 1 || here && Db.km(lat, lon, x.sLat, x.sLon) > NEAR_KM)) continue;
            if ("remote".equals(way) && x.distanceType != 2) continue;
            if ("way2".equals(way) && open.stream().noneMatch(n -> Db.km(n.sLat, n.sLon, x.sLat, x.sLon) <= MATCH_KM
                    && Db.km(n.eLat, n.eLon, x.eLat, x.eLon) <= MATCH_KM)) continue;
            l.add(x);
        }
        final double la = lat, lo = lon;
        Comparator<Ride> soonest = Comparator.comparingLong(x -> x.startMillis), near = Comparator.comparingDouble(x -> Db.km(la, lo, x.sLat, x.sLon));
        String order = r.get("order", way == null ? (here ? "distance" : "day") : "default");
        if (order.equals("day")) l.sort(soonest);
        else if (order.equals("distance") && here) l.sort(near.thenComparing(soonest));
        else if (order.equals("gender") && me != null) l.sort(Comparator.comparing((Ride x) -> admits(x, me) ? 0 : 1).thenComparing(soonest));
        else l.sort(Comparator.comparingLong((Ride x) -> -x.created));
        List<Object> out = new ArrayList<>();
        for (Ride x : r.page(l)) out.add(x.toJson(me, la, lo));
        return out;
    }

    static double[] coords(Req r, String p) throws ApiError {
        double lat = r.getDouble(p + "Latitude", 0), lon = r.getDouble(p + "Longitude", 0);
        if (!located(lat, lon) || Math.abs(lat) > 90 || Math.abs(lon) > 180) throw new ApiError(2, "地址坐标无效");
        return new double[]{lat, lon};
    }

    static Object create(Req r) throws ApiError {
        Db.User me = r.needUser();
        int type = r.getInt("type", 0), dt = r.getInt("distanceType", 1);
        if (type != 1 && type != 2) throw new ApiError(2, "订单类型错误");
        if (dt != 1 && dt != 2) throw new ApiError(2, "请选择市内或长途");
        if (r.get("startAddress") == null || r.get("endAddress") == null) throw new ApiError(2, "请选择出发地和目的地");
        double[] s = coords(r, "startAddress"), e = coords(r, "endAddress");
        Date start = Db.parse(r.get("startTime"));
        if (start == null) throw new ApiError(2, "请选择出发时间");
        if (start.getTime() < System.currentTimeMillis() - 5 * 60_000) throw new ApiError(2, "出发时间已过，请重新选择");
        if (type == 1 && !me.carVerified()) throw new ApiError(2, "请先认证车辆，再发布车主行程");
        if (mine(me, true).size() >= MAX_ACTIVE) throw new ApiError(2, "最多同时进行" + MAX_ACTIVE + "个订单");
        double fee = r.getDouble("fee", 0);
        if (fee < 0) throw new ApiError(2, "车费错误");
        Ride x = new Ride(me);
        x.type = type;
        x.distanceType = dt;
        x.startMillis = start.getTime();
        x.startTime = Db.format(x.startMillis);
        x.startAddress = r.get("startAddress");
        x.startDetail = r.get("startDetailAddress", "");
        x.endAddress = r.get("endAddress");
        x.endDetail = r.get("endDetailAddress", "");
        x.sLat = s[0];
        x.sLon = s[1];
        x.eLat = e[0];
        x.eLon = e[1];
        x.gender = r.getInt("genderLimit", 0);
        x.free = r.getInt("isFree", 0) == 1 ? 1 : 0;
        x.fee = x.free == 1 ? 0 : fee;
        x.subject = dt == 1 ? r.get("subject", "") : "";
        x.number = dt == 2 ? Math.max(1, r.getInt("number", 1)) : 0;
        x.remark = r.get("remark", "");
        x.audio = r.files.containsKey("audio") ? Db.store("ride/" + me.id, ".amr", r.files.get("audio")) : Db.path(r.get("audioPath"));
        x.audioLength = x.audio.isEmpty() ? "" : r.get("audioLength", "0");
        rides.add(x);
        return Db.map("id", x.id);
    }

    static Object cancel(Req r) throws ApiError {
        Db.User me = r.needUser();
        Ride x = find(r.get("rideId"));
        if (!x.party(me)) throw new ApiError(2, "只能取消自己的订单");
        if (x.status < 0) throw new ApiError(2, "订单已经取消");
        if (x.status >= 2) throw new ApiError(2, "订单已完成，不能取消");
        x.status = -1;
        x.cancelReason = Db.map("reason", r.get("cancelReason", ""), "cancelReasonType", r.get("cancelReasonType", "1"),
                "userId", me.id, "userName", me.fullName, "createdDate", Db.now());
        Db.User other = me == x.owner ? x.taker : x.owner;
        if (other != null) tell(me, other, "ride", x.id, me.fullName + "取消了顺风车订单");
        return null;
    }

    static Object calculatePrice(Req r) throws ApiError {
        r.needUser();
        double[] s = coords(r, "startAddress"), e = coords(r, "endAddress");
        int dt = r.getInt("distanceType", 1) == 2 ? 2 : 1;
        double km = Db.km(s[0], s[1], e[0], e[1]);
        return Db.map("price", String.valueOf(fare(dt, km)), "mileages", String.valueOf(km));
    }

    /** The fare for a distance (distanceType 1 city, 2 long distance), one decimal. */
    public static double fare(int distanceType, double km) {
        double[] f = FARE[distanceType == 2 ? 1 : 0];
        return Math.round((f[0] + Math.max(0, km - f[1]) * f[2]) * 10) / 10.0;
    }

    /** Tells the other party: a notification for the next poll, and the chat message the app raises as the ride dialog. */
    static void tell(Db.User from, Db.User to, String contentType, String id, String text) {
        MiscApi.push(to.id, text);
        MiscApi.chat(from.loginName, to.loginName, text, "contentType", contentType, "contentId", id);
    }

    static Object apply(Req r) throws ApiError {
        Db.User me = r.needUser();
        Ride x = find(r.get("rideId"));
        if (x.status < 0) throw new ApiError(2, "订单已经取消");
        if (x.status > 0) throw new ApiError(2, "订单已被抢！");
        if (x.owner == me) throw new ApiError(2, "不能抢自己发布的订单");
        if (x.type == 2 && !me.carVerified()) throw new ApiError(2, "CARNOAUTHENTICATION");
        if (!admits(x, me)) throw new ApiError(2, x.gender == 1 ? "该订单仅限男性" : "该订单仅限女性");
        x.taker = me;
        x.status = 1;
        x.takenAt = System.currentTimeMillis();
        tell(me, x.owner, "ride", x.id, "你的顺风车订单已被" + me.fullName + "接单");
        return null;
    }

    static Object confirmDelivery(Req r) throws ApiError {
        Db.User me = r.needUser();
        Ride x = find(r.get("rideId"));
        if (x.driver() != me) throw new ApiError(2, "只有车主可以确认送达");
        if (x.status != 1) throw new ApiError(2, x.status < 0 ? "订单已经取消" : "订单状态已改变");
        x.status = 2;
        x.deliveredAt = System.currentTimeMillis();
        x.dropLat = lat(r);
        x.dropLon = lon(r);
        if (r.getInt("isFree", 0) == 1) x.free = 1;
        x.owner.rideCount++;
        x.taker.rideCount++;
        tell(me, x.passenger(), "ride", x.id, x.free == 1 ? "车主已确认送达，本次免费乘车" : "车主已确认送达，本次车费" + x.fee + "元");
        return null;
    }

    /** A party's praise after arrival finishes the ride (status 3). */
    static Object praise(Req r) throws ApiError {
        Db.User me = r.needUser();
        Ride x = find(r.get("rideId"));
        if (!x.party(me)) throw new ApiError(2, "只能评价自己参与的订单");
        if (x.status != 2) throw new ApiError(2, x.status == 3 ? "已经评价过了" : "订单尚未送达，不能评价");
        if (r.get("content") == null) throw new ApiError(2, "请选择评价内容");
        x.praise = r.get("content");
        x.status = 3;
        Db.User other = me == x.owner ? x.taker : x.owner;
        MiscApi.push(other.id, me.fullName + "评价了你：" + x.praise);
        return null;
    }

    static Object crowdfund(Req r) throws ApiError {
        Db.User me = r.needUser();
        Ride x = find(r.get("rideId"));
        if (x.status != 0 || x.taker != null) throw new ApiError(2, x.status < 0 ? "订单已经取消" : "订单已被抢！");
        if (x.type != 2 || x.distanceType != 1) throw new ApiError(2, "该订单不能助力");
        if (x.owner == me) throw new ApiError(2, "不能为自己助力");
        for (Fund f : x.funds) if (f.owner == me) throw new ApiError(2, "你已经为Ta助力过了");
        Fund f = new Fund(me, (10 + RND.nextInt(41)) / 10.0);
        x.funds.add(f);
        tell(me, x.owner, "crowdfunding", x.id, me.fullName + "为你的顺风车助力" + f.amount + "元");
        return f.toJson(me);
    }

    static Object thank(Req r) throws ApiError {
        Db.User me = r.needUser();
        for (Ride x : rides)
            for (Fund f : x.funds) {
                if (!f.id.equals(r.get("rideCrowdfundingId"))) continue;
                if (x.owner != me) throw new ApiError(2, "只有订单发布者可以感谢");
                if (r.get("userId") != null && !f.owner.id.equals(r.get("userId"))) throw new ApiError(2, "助力人不符");
                if (f.hasSend == 1) throw new ApiError(2, "已经感谢过了");
                f.hasSend = 1;
                MiscApi.push(f.owner.id, me.fullName + "感谢你的助力");
                return null;
            }
        throw new ApiError(2, "助力记录不存在");
    }

    static Object complain(Req r) throws ApiError {
        Db.User me = r.needUser();
        Ride x = find(r.get("rideId"));
        if (!x.party(me) || x.taker == null) throw new ApiError(2, "只能投诉自己参与的订单");
        if (r.get("reason") == null && r.get("otherReason") == null) throw new ApiError(2, "请选择投诉原因");
        for (Map<String, Object> c : x.complaints) if (c.get("userId").equals(me.id)) throw new ApiError(2, "你已经投诉过该订单");
        x.complaints.add(Db.map("userId", me.id, "reason", r.get("reason", ""), "otherReason", r.get("otherReason", ""),
                "createdDate", Db.now()));
        return null;
    }

    static Line myLine(Req r) throws ApiError {
        Db.User me = r.needUser();
        for (Line l : lines) if (l.id.equals(r.get("id"))) {
            if (l.owner != me) throw new ApiError(2, "只能修改自己的常用路线");
            return l;
        }
        throw new ApiError(2, "常用路线不存在");
    }

    static Object saveLine(Req r) throws ApiError {
        Db.User me = r.needUser();
        Line l = r.get("id") == null ? new Line(me) : myLine(r);
        String sa = r.get("startAddress"), ea = r.get("endAddress");
        if (sa == null || ea == null) throw new ApiError(2, "请选择起点和终点");
        double[] s = coords(r, "startAddress"), e = coords(r, "endAddress");
        l.startAddress = sa;
        l.endAddress = ea;
        l.startDetail = r.get("startDetailAddress", l.startDetail == null ? "" : l.startDetail);
        l.endDetail = r.get("endDetailAddress", l.endDetail == null ? "" : l.endDetail);
        l.sLat = s[0];
        l.sLon = s[1];
        l.eLat = e[0];
        l.eLon = e[1];
        if (!lines.contains(l)) lines.add(l);
        return null;
    }
}
