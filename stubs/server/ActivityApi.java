// Stand-in for the app's backend: organised activities (list, detail, sign-up, bookmarks, comments, participants).
package server;

import java.awt.Color;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ActivityApi {
    static final String A = "/activity2/activityService.jws?";
    static final String[] TYPES = {"全部", "户外", "聚会", "运动", "文艺"};
    public static final List<Act> activities = new ArrayList<>();
    /** user id → bookmarked activity ids. */
    public static final Map<String, Set<String>> favorites = new LinkedHashMap<>();

    public static class Act {
        public final String id = String.valueOf(Db.nextId()), groupId = "g" + id;
        public final Db.User owner;
        public final long created = System.currentTimeMillis();
        /** category: 1..TYPES.length-1; joinType: 0 go together (约伴/组团), 1 sign up (报名), 2 chat group (聊天). */
        public int category = 1, joinType = 1, limit = 50;
        public String subject, subtitle = "", content = "", startTime = "", endAddress = "", feeDescription = "免费", cover = "";
        public double lat, lon;
        /** participant user id → sign-up time. */
        public final Map<String, Long> members = new LinkedHashMap<>();
        public final List<Map<String, Object>> comments = new ArrayList<>();

        public Act(Db.User owner, String subject) {
            this.owner = owner;
            this.subject = subject;
        }
    }

    static {
        Db.User o = Db.users.get(0);
        Object[][] seed = {{"周末郊野徒步", "一起走进山林", 1, 1, "奥林匹克森林公园", 31.2397, 121.4998, 0x388E3C},
                {"城市夜跑团", "每周三晚八点", 3, 2, "滨江大道", 31.2286, 121.4946, 0x1976D2},
                {"音乐节约伴", "找人一起看演出", 4, 0, "世博公园", 31.1865, 121.4896, 0x7B1FA2}};
        for (Object[] s : seed) {
            Act a = new Act(o, (String) s[0]);
            a.subtitle = (String) s[1];
            a.content = s[0] + "，欢迎参加。";
            a.category = (int) s[2];
            a.joinType = (int) s[3];
            a.endAddress = (String) s[4];
            a.lat = (double) s[5];
            a.lon = (double) s[6];
            a.startTime = Db.format(System.currentTimeMillis() + 3L * 86_400_000);
            a.cover = "/activity/" + a.id + ".png";
            MiscApi.image(a.cover.substring(1), 600, 360, new Color((int) s[7]), "EVENT");
            add(a);
        }
    }

    /** Publishes an activity with its IM group (the owner is its first member). */
    public static void add(Act a) {
        a.members.put(a.owner.id, a.created);
        activities.add(a);
        MiscApi.groups.put(a.groupId, group(a));
        chatGroup(a);
    }

    /** The activity's chat group takes its members from the server's group (leaving it is the member's own step). */
    static void chatGroup(Act a) {
        List<String> names = new ArrayList<>();
        for (String id : a.members.keySet()) names.add(Db.byId(id).loginName);
        com.easemob.chat.EMGroupManager.getInstance().addMembersAs(a.owner.loginName, a.groupId, a.subject, names);
    }

    static void register(Map<String, Handler> routes) {
        Db.parts.put("activityType", (u, viewer) -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (int i = 0; i < TYPES.length; i++) m.put(String.valueOf(i), TYPES[i]);
            return m;
        });
        Db.parts.put("activityTotal", (u, viewer) -> String.valueOf(activities.size()));
        Db.parts.put("activityFavoriteCount", (u, viewer) -> String.valueOf(favorites.getOrDefault(u.id, Set.of()).size()));
        routes.put(A + "activityListV2", r -> {
            int type = r.getInt("activity2Type", 0);
            List<Act> l = new ArrayList<>();
            for (int i = activities.size() - 1; i >= 0; i--) if (type == 0 || activities.get(i).category == type) l.add(activities.get(i));
            return rows(r, l);
        });
        routes.put(A + "getActivity", r -> {
            Act a;
            try {
                a = find(r.get("activityId"));
            } catch (ApiError e) {
                Map<String, Object> err = Db.map("err_code", e.code, "err_msg", e.getMessage());
                Reply p = new Reply();
                p.extra.put("error", err);
                p.extra.put("data", Db.map("error", err));
                return p;
            }
            Map<String, Object> m = json(a, r.user(), r);
            Reply p = new Reply(m, null);
            p.extra.put("data", Db.map("activity", m));
            return p;
        });
        routes.put(A + "apply", r -> {
            Db.User me = r.needUser();
            Act a = find(r.get("activityId"));
            if (a.members.containsKey(me.id)) throw new ApiError(2, a.owner == me ? "你是活动发起人" : "你已经报名了");
            if (a.members.size() >= a.limit) throw new ApiError(2, "报名人数已满");
            a.members.put(me.id, System.currentTimeMillis());
            MiscApi.groups.put(a.groupId, group(a));
            chatGroup(a);
            return null;
        });
        routes.put(A + "cancelApply", r -> {
            Db.User me = r.needUser();
            Act a = find(r.get("activityId"));
            if (a.owner == me) throw new ApiError(2, "发起人不能取消报名");
            if (a.members.remove(me.id) == null) throw new ApiError(2, "你还没有报名");
            MiscApi.groups.put(a.groupId, group(a));
            return null;
        });
        routes.put(A + "collectionActivityFavorite", r -> {
            favorites.computeIfAbsent(r.needUser().id, k -> new LinkedHashSet<>()).add(find(r.get("activityId")).id);
            return null;
        });
        routes.put(A + "deleteActivityFavorite", r -> {
            favorites.getOrDefault(r.needUser().id, new LinkedHashSet<>()).remove(find(r.get("activityId")).id);
            return null;
        });
        routes.put(A + "myActivityFavoriteList", r -> {
            List<Act> l = new ArrayList<>();
            List<String> ids = new ArrayList<>(favorites.getOrDefault(r.needUser().id, Set.of()));
            for (int i = ids.size() - 1; i >= 0; i--) l.add(find(ids.get(i)));
            return rows(r, l);
        });
        routes.put(A + "activityCommentList", r -> {
            Act a = find(r.get("activityId"));
            List<Map<String, Object>> all = new ArrayList<>(a.comments);
            java.util.Collections.reverse(all);
            List<Map<String, Object>> l = r.page(all);
            Reply p = new Reply(null, l);
            p.extra.put("data", Db.map("comment", l));
            p.extra.put("property", Db.map("total_size", all.size()));
            return p;
        });
        routes.put(A + "createActivityComment", r -> {
            Db.User me = r.needUser();
            Act a = find(r.get("activityId"));
            String content = r.get("content", "").trim();
            if (content.isEmpty()) throw new ApiError(2, "请输入评论内容");
            long now = System.currentTimeMillis();
            Map<String, Object> c = Db.map("id", String.valueOf(Db.nextId()), "content", content, "createdDate", Db.format(now),
                    "timeDistance", Db.ago(now), "userId", me.id, "userName", me.fullName, "userPhoto", me.userPhoto,
                    "userPhotoCompression", Db.photo(me.userPhoto), "userGender", me.gender, "userAge", me.age(),
                    "owner", me.toJson(null));
            Db.User reply = Db.byId(r.get("replyUserId"));
            if (reply != null) c.put("replyUser", reply.toJson(null));
            a.comments.add(c);
            return null;
        });
        routes.put(A + "applyList", r -> {
            Act a = find(r.get("activityId"));
            List<Map.Entry<String, Long>> all = new ArrayList<>(a.members.entrySet());
            java.util.Collections.reverse(all);
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, Long> e : r.page(all)) {
                Db.User u = Db.byId(e.getKey());
                Map<String, Object> m = u.toJson(r.user());
                m.putAll(Db.map("userId", u.id, "userName", u.fullName, "userSign", u.sign, "userGender", u.gender,
                        "createdDate", Db.format(e.getValue()), "owner", u.toJson(r.user())));
                l.add(m);
            }
            return l;
        });
        routes.put("/activity/activityService.jws?activityDetail", r -> {
            Act a = find(r.get("id"));
            Map<String, Object> m = json(a, r.user(), r);
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, Long> e : a.members.entrySet()) {
                Db.User u = Db.byId(e.getKey());
                l.add(Db.map("userId", u.id, "userName", u.fullName, "userGender", u.gender, "userPhoto", u.userPhoto,
                        "userPhotoMap", Db.photo(u.userPhoto), "applyDate", Db.format(e.getValue())));
            }
            m.put("activityApplys", l);
            return m;
        });
    }

    static Act find(String id) throws ApiError {
        for (Act a : activities) if (a.id.equals(id)) return a;
        throw new ApiError(2, "活动不存在");
    }

    static List<Object> rows(Req r, List<Act> l) {
        List<Object> out = new ArrayList<>();
        for (Act a : r.page(l)) out.add(json(a, r.user(), r));
        return out;
    }

    static Map<String, Object> group(Act a) {
        Map<String, Object> users = new LinkedHashMap<>();
        for (String id : a.members.keySet()) users.put(Db.byId(id).loginName, Db.byId(id).toJson(false));
        return Db.map("groupId", a.groupId, "name", a.subject, "activityId", a.id, "activitySubject", a.subject,
                "description", a.subtitle, "images", Db.photo(a.cover), "applyUsers", users);
    }

    /** The activity as the viewer sees it (bookmark, sign-up and group flags; distance from the request's position). */
    static Map<String, Object> json(Act a, Db.User viewer, Req r) {
        boolean member = viewer != null && a.members.containsKey(viewer.id);
        Map<String, Object> m = Db.map("id", a.id, "type", String.valueOf(a.category), "joinType", String.valueOf(a.joinType),
                "subject", a.subject, "subtitle", a.subtitle, "content", a.content, "startTime", a.startTime,
                "createdDate", Db.format(a.created), "timeDistance", Db.ago(a.created), "endAddress", a.endAddress,
                "endDetailAddress", a.endAddress, "endAddressLatitude", String.valueOf(a.lat),
                "endAddressLongitude", String.valueOf(a.lon), "datingCount", String.valueOf(a.members.size()),
                "number", "限" + a.limit + "人", "feeDescription", a.feeDescription, "commentCount", a.comments.size(),
                "imagesCompression", List.of(Db.map("0_300", a.cover)), "owner", a.owner.toJson(viewer),
                "userId", a.owner.id, "userName", a.owner.fullName, "userPhoto", a.owner.userPhoto,
                "userPhotoCompression", Db.photo(a.owner.userPhoto), "userSign", a.owner.sign, "gender", a.owner.gender,
                "loginName", a.owner.loginName,
                "isCollection", viewer != null && favorites.getOrDefault(viewer.id, Set.of()).contains(a.id) ? 1 : 0,
                "activityApplicants", member && viewer != a.owner ? 1 : 0, "isChatGroupMember", member ? 1 : 0,
                "chatGroups", Db.map("groupId", a.groupId, "name", a.subject, "activityId", a.id));
        double lat = r.getDouble("latitude", 0), lon = r.getDouble("longitude", 0);
        if (Math.abs(lat) > 1e-6 || Math.abs(lon) > 1e-6) m.put("distance", Db.km(lat, lon, a.lat, a.lon));
        return m;
    }
}
