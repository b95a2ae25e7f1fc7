// Stand-in for the app's backend: short posts with images, comments and likes; the looks ranking and likes of people.
package server;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BlogApi {
    static final String B = "/sns/miniBlogService.jws?";
    public static final List<Post> posts = new ArrayList<>();
    /** Likes of people: {from id, to id, type, millis}. */
    public static final List<long[]> praises = new ArrayList<>();

    public static class Post {
        public final String id = String.valueOf(Db.nextId());
        public final Db.User author;
        public final String content, location;
        public final double latitude, longitude;
        public final long created = System.currentTimeMillis();
        public final List<Map<String, Object>> images = new ArrayList<>();
        public final List<Comment> comments = new ArrayList<>(); // newest first
        public final Map<String, Long> likers = new LinkedHashMap<>(); // user id → millis
        public int lookCount;
        public boolean deleted;

        Post(Db.User author, String content, String location, double latitude, double longitude) {
            this.author = author;
            this.content = content;
            this.location = location;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public static class Comment {
        public final String id = String.valueOf(Db.nextId());
        public final Db.User user, replyTo;
        public final String content;
        public final long created = System.currentTimeMillis();

        Comment(Db.User user, Db.User replyTo, String content) {
            this.user = user;
            this.replyTo = replyTo;
            this.content = content;
        }
    }

    static void register(Map<String, Handler> routes) {
        routes.put(B + "list3", BlogApi::list3);
        routes.put(B + "favoriteList", r -> {
            Db.User me = r.needUser();
            List<Post> l = visible(me);
            l.removeIf(p -> !me.follows.containsKey(p.author.id));
            return rows(r, l, me);
        });
        routes.put(B + "mylist3", r -> {
            Db.User me = r.get("userId") == null ? r.needUser() : r.user();
            Db.User who = r.get("userId") == null ? me : UserApi.find(r.get("userId"));
            List<Post> l = visible(me);
            l.removeIf(p -> p.author != who);
            return rows(r, l, me);
        });
        routes.put(B + "get3", r -> {
            Db.User me = r.user();
            located(r, me);
            Post p = post(r.get("id"));
            if (me != p.author) p.lookCount++;
            Map<String, Object> m = json(p, me, r);
            Reply out = new Reply(m, null);
            out.extra.putAll(m);
            return out;
        });
        routes.put(B + "listComment", r -> {
            Post p = post(r.get("blogId"));
            Db.User me = r.user();
            List<Object> l = new ArrayList<>();
            for (Comment c : r.page(p.comments)) l.add(json(c, me));
            Reply out = new Reply(null, l);
            out.extra.put("property", Db.map("total_size", p.comments.size()));
            return out;
        });
        routes.put(B + "commend", r -> {
            Db.User me = r.needUser();
            Post p = post(r.get("blogId"));
            if ("1".equals(r.get("action"))) {
                if (p.likers.containsKey(me.id)) throw new ApiError(2, "你已经赞过了");
                p.likers.put(me.id, System.currentTimeMillis());
            } else if (p.likers.remove(me.id) == null) throw new ApiError(2, "你还没有赞过");
            return null;
        });
        routes.put(B + "comment", r -> {
            Db.User me = r.needUser();
            Post p = post(r.get("blogId"));
            String content = r.get("content", "").trim();
            if (content.isEmpty()) throw new ApiError(2, "评论内容不能为空");
            if (p.author.black.containsKey(me.id)) throw new ApiError(2, "对方已将你拉黑");
            Db.User to = r.get("replyUserId") == null ? null : UserApi.find(r.get("replyUserId"));
            Comment c = new Comment(me, to, content);
            p.comments.add(0, c);
            WalletApi.task(me, "k3");
            return json(c, me);
        });
        routes.put(B + "deleteComment", r -> {
            Db.User me = r.needUser();
            for (Post p : posts)
                for (Comment c : p.comments)
                    if (c.id.equals(r.get("id"))) {
                        if (c.user != me && p.author != me) throw new ApiError(2, "只能删除自己的评论");
                        p.comments.remove(c);
                        return null;
                    }
            throw new ApiError(2, "评论不存在");
        });
        routes.put(B + "delete", r -> {
            Db.User me = r.needUser();
            Post p = post(r.get("id"));
            if (p.author != me) throw new ApiError(2, "只能删除自己的新鲜事");
            p.deleted = true;
            return null;
        });
        routes.put(B + "addImage", r -> {
            Db.User me = r.needUser();
            byte[] f = r.files.get("imgFile");
            if (f == null || f.length == 0) throw new ApiError(2, "请选择图片");
            return Db.store("blog/" + me.id, ".jpeg", f);
        });
        routes.put(B + "add2", BlogApi::add2);
        routes.put(B + "miniBolgRecordList", r -> {
            Db.User me = r.user();
            Post p = post(r.get("blogId"));
            List<Map.Entry<String, Long>> l = new ArrayList<>(p.likers.entrySet());
            l.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
            List<Object> out = new ArrayList<>();
            for (Map.Entry<String, Long> e : r.page(l)) {
                Db.User u = Db.byId(e.getKey());
                if (u == null) continue;
                Map<String, Object> j = u.toJson(me);
                out.add(Db.map("id", p.id + "_" + u.id, "owner", j, "user", j, "timeDistance", Db.ago(e.getValue())));
            }
            return out;
        });
        routes.put("/user/faceValueService.jws?nearFaceValueTotal", BlogApi::ranking);
        routes.put("/user/praiseService.jws?add", r -> praise(r, true));
        routes.put("/user/praiseService.jws?delete", r -> praise(r, false));
        Db.parts.put("lastestBlogImages", (u, viewer) -> {
            List<Object> l = new ArrayList<>();
            for (int i = posts.size() - 1; i >= 0 && l.size() < 4; i--) {
                Post p = posts.get(i);
                if (p.author != u || p.deleted) continue;
                for (Map<String, Object> img : p.images) if (l.size() < 4) l.add(Db.map("imgUrl", img.get("imgUrl"), "blogId", p.id));
            }
            return l;
        });
    }

    static Post post(String id) throws ApiError {
        for (Post p : posts) if (p.id.equals(id)) {
            if (p.deleted) break;
            return p;
        }
        throw new ApiError(2, "新鲜事已删除");
    }

    /** Keeps the caller's position when the request carries one; returns whether it does. */
    static boolean located(Req r, Db.User me) {
        double lat = r.getDouble("latitude", 0), lon = r.getDouble("longitude", 0);
        boolean has = UserApi.located(lat, lon);
        if (has && me != null) {
            me.latitude = lat;
            me.longitude = lon;
        }
        return has;
    }

    /** Non-deleted posts the caller may see, newest first (none of people on either side's blacklist). */
    static List<Post> visible(Db.User me) {
        List<Post> l = new ArrayList<>();
        for (int i = posts.size() - 1; i >= 0; i--) {
            Post p = posts.get(i);
            if (p.deleted || me != null && (me.black.containsKey(p.author.id) || p.author.black.containsKey(me.id))) continue;
            l.add(p);
        }
        return l;
    }

    static Object list3(Req r) {
        Db.User me = r.user();
        List<Post> l = visible(me);
        if (located(r, me)) {
            double lat = r.getDouble("latitude", 0), lon = r.getDouble("longitude", 0);
            l.sort(Comparator.comparingDouble(p -> UserApi.located(p.latitude, p.longitude)
                    ? Db.km(lat, lon, p.latitude, p.longitude) : Double.MAX_VALUE));
        }
        return rows(r, l, me);
    }

    static List<Object> rows(Req r, List<Post> l, Db.User me) {
        List<Object> out = new ArrayList<>();
        for (Post p : r.page(l)) out.add(json(p, me, r));
        return out;
    }

    static Map<String, Object> json(Post p, Db.User me, Req r) {
        double lat = r.getDouble("latitude", 0), lon = r.getDouble("longitude", 0);
        if (!UserApi.located(lat, lon) && me != null) {
            lat = me.latitude;
            lon = me.longitude;
        }
        List<Object> likers = new ArrayList<>(), comments = new ArrayList<>();
        List<Map.Entry<String, Long>> ls = new ArrayList<>(p.likers.entrySet());
        ls.sort((a, b) -> Long.compare(b.getValue(), a.getValue()));
        for (Map.Entry<String, Long> e : ls) if (Db.byId(e.getKey()) != null) likers.add(Db.byId(e.getKey()).toJson(me));
        boolean commented = false;
        for (Comment c : p.comments) {
            if (comments.size() < 3) comments.add(json(c, me));
            commented |= c.user == me;
        }
        Map<String, Object> owner = p.author.toJson(me);
        double km = UserApi.located(lat, lon) && UserApi.located(p.latitude, p.longitude) ? Db.km(lat, lon, p.latitude, p.longitude) : 0;
        owner.put("distance", km);
        return Db.map("id", p.id, "content", p.content, "createdDate", Db.format(p.created), "timeDistance", Db.ago(p.created),
                "dateDistance", Db.ago(p.created), "distance", km, "location", p.location, "latitude", p.latitude,
                "longitude", p.longitude, "images", p.images, "commentNum", p.comments.size(), "commendNum", p.likers.size(),
                "hasCommend", me != null && p.likers.containsKey(me.id), "hasComment", commented,
                "commendUserList", likers, "commentList", comments, "lookCount", p.lookCount, "owner", owner,
                "userId", p.author.id, "userName", p.author.fullName, "userPhoto", p.author.userPhoto,
                "gender", p.author.gender, "age", p.author.age());
    }

    static Map<String, Object> json(Comment c, Db.User me) {
        Map<String, Object> m = c.user.toJson(me);
        m.putAll(Db.map("id", c.id, "userId", c.user.id, "userName", c.user.fullName, "userGender", c.user.gender,
                "userAge", c.user.age(), "userSign", c.user.sign, "content", c.content, "createdDate", Db.format(c.created),
                "timeDistance", Db.ago(c.created), "owner", c.user.toJson(me)));
        if (c.replyTo != null) m.put("replyUser", c.replyTo.toJson(me));
        return m;
    }

    static Object add2(Req r) throws ApiError {
        Db.User me = r.needUser();
        String content = r.get("content", "").trim();
        List<Map<String, Object>> images = new ArrayList<>();
        for (String s : r.get("imagePath", "").split(",")) {
            if (s.trim().isEmpty()) continue;
            String path = Db.path(s.trim());
            File f = new File(Db.ossDir(), path.substring(1));
            if (!path.startsWith("/blog/") || path.contains("..") || !f.isFile()) throw new ApiError(2, "图片无效，请重新上传");
            int w = 0, h = 0;
            try {
                BufferedImage b = ImageIO.read(f);
                if (b != null) {
                    w = b.getWidth();
                    h = b.getHeight();
                }
            } catch (Exception ignored) {
            }
            images.add(Db.map("imgUrl", path, "imgWidth", w, "imgHeight", h, "compressionImgUrl", Db.photo(path)));
        }
        if (content.isEmpty() && images.isEmpty()) throw new ApiError(2, "请添加照片");
        double lat = r.getDouble("latitude", 0), lon = r.getDouble("longitude", 0);
        boolean at = UserApi.located(lat, lon); // else where the author was last seen
        Post p = new Post(me, content, r.get("location", ""), at ? lat : me.latitude, at ? lon : me.longitude);
        p.images.addAll(images);
        posts.add(p);
        WalletApi.task(me, "k6");
        return null;
    }

    static int likes(Db.User u, int type) {
        int n = 0;
        for (long[] p : praises) if (String.valueOf(p[1]).equals(u.id) && p[2] == type) n++;
        return n;
    }

    static boolean liked(Db.User me, Db.User u, int type) {
        if (me == null) return false;
        for (long[] p : praises) if (String.valueOf(p[0]).equals(me.id) && String.valueOf(p[1]).equals(u.id) && p[2] == type) return true;
        return false;
    }

    static Object ranking(Req r) {
        Db.User me = r.user();
        boolean has = located(r, me);
        double lat = r.getDouble("latitude", 0), lon = r.getDouble("longitude", 0);
        int type = r.getInt("type", 0);
        List<Db.User> l = new ArrayList<>();
        for (Db.User u : Db.users) if (!has || u.hasLocation()) l.add(u);
        l.sort((a, b) -> type == 1 ? Double.compare(mileage(b), mileage(a)) : Integer.compare(likes(b, 0), likes(a, 0)));
        List<Object> out = new ArrayList<>();
        for (Db.User u : r.page(l)) {
            Map<String, Object> o = u.toJson(me);
            if (has && u.hasLocation()) o.put("distance", Db.km(lat, lon, u.latitude, u.longitude));
            out.add(Db.map("owner", o, "faceValueTotal", likes(u, 0), "praiseFaceCount", likes(u, type),
                    "ifFaceValue", liked(me, u, type), "ifMileage", liked(me, u, 1), "mileageCount", mileage(u),
                    "mileageValue", Math.round(mileage(u))));
        }
        return out;
    }

    static double mileage(Db.User u) {
        Object m = u.extra.get("mileage");
        return m instanceof Number ? ((Number) m).doubleValue() : 0;
    }

    static Object praise(Req r, boolean add) throws ApiError {
        Db.User me = r.needUser(), u = UserApi.find(r.get("userId"));
        int type = r.getInt("type", 0);
        if (u == me) throw new ApiError(2, "不能给自己点赞");
        if (add) {
            if (liked(me, u, type)) throw new ApiError(2, "你已经赞过了");
            praises.add(new long[]{Long.parseLong(me.id), Long.parseLong(u.id), type, System.currentTimeMillis()});
        } else if (!praises.removeIf(p -> String.valueOf(p[0]).equals(me.id) && String.valueOf(p[1]).equals(u.id) && p[2] == type))
            throw new ApiError(2, "你还没有赞过");
        return null;
    }
}
