// Stand-in for the app's backend: resources, upload credentials, chat groups, notifications, feedback, cities.
package server;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

public class MiscApi {
    static final String IMG = "http://images.example:8082";
    /** IM group id → group (GroupModel keys), created with their activity. */
    public static final Map<String, Map<String, Object>> groups = new LinkedHashMap<>();
    static final Map<String, List<String>> pending = new LinkedHashMap<>();
    static final List<Map<String, Object>> suggestions = new ArrayList<>();
    static final Map<String, List<String>> SOURCES = new LinkedHashMap<>();
    static final String[] CITIES = {"北京:beijing", "上海:shanghai", "广州:guangzhou", "深圳:shenzhen", "杭州:hangzhou",
            "南京:nanjing", "成都:chengdu", "重庆:chongqing", "武汉:wuhan", "西安:xian", "天津:tianjin", "苏州:suzhou",
            "长沙:changsha", "郑州:zhengzhou", "青岛:qingdao", "厦门:xiamen", "大连:dalian", "宁波:ningbo", "合肥:hefei",
            "福州:fuzhou", "济南:jinan", "昆明:kunming", "沈阳:shenyang", "哈尔滨:haerbin", "石家庄:shijiazhuang",
            "南昌:nanchang", "南宁:nanning", "贵阳:guiyang", "太原:taiyuan", "兰州:lanzhou", "无锡:wuxi", "佛山:foshan",
            "东莞:dongguan", "珠海:zhuhai", "海口:haikou", "乌鲁木齐:wulumuqi", "拉萨:lasa", "银川:yinchuan", "西宁:xining",
            "呼和浩特:huhehaote", "长春:changchun", "温州:wenzhou"};
    static final int HOT = 10;

    static {
        String[][] s = {
                {"userLabelMen", "阳光", "幽默", "靠谱", "健谈", "准时", "车技好"},
                {"userLabelWomen", "温柔", "开朗", "爱笑", "准时", "安静", "有礼貌"},
                {"rideCancelReasonForPassengerOfMine", "行程有变", "等待时间太长", "已找到其他车辆", "信息填写错误"},
                {"rideCancelReasonForPassengerOfOther", "车主迟到", "车主要求取消", "车主联系不上", "车辆与描述不符"},
                {"rideCancelReasonForDriverOfMine", "行程有变", "车辆故障", "信息填写错误", "临时有事"},
                {"rideCancelReasonForDriverOfOther", "乘客迟到", "乘客要求取消", "乘客联系不上", "乘客人数不符"},
                {"rideComplaintByDriver", "车主迟到", "态度恶劣", "危险驾驶", "绕路", "乱收费"},
                {"rideComplaintByPassenger", "乘客迟到", "态度恶劣", "爽约", "弄脏车辆", "不付车费"},
                {"interest", "旅行", "摄影", "读书", "电影", "健身", "美食", "游戏", "户外"},
                {"music", "流行", "摇滚", "民谣", "古典", "爵士", "电子", "说唱"},
                {"food", "川菜", "粤菜", "湘菜", "火锅", "烧烤", "日料", "西餐", "甜品"},
                {"rideCrossCityByDriver", "可以帮忙带行李", "途中可以停车休息", "高速费平摊", "不抽烟，请勿在车内吸烟"},
                {"rideCrossCityByPassengers", "行李不多", "可以准时出发", "高速费可以平摊", "上车点可以商量"}};
        for (String[] l : s) SOURCES.put(l[0], Arrays.asList(l).subList(1, l.length));
    }

    static void register(Map<String, Handler> routes) {
        routes.put("/resource/resourceService.jws?getAppConfigSources", r -> appConfigSources());
        routes.put("/resource/resourceService.jws?getSource", r -> {
            Map<String, Object> m = new LinkedHashMap<>();
            for (String t : r.get("type", "").split(",")) if (!t.trim().isEmpty()) m.put(t.trim(), SOURCES.getOrDefault(t.trim(), List.of()));
            return m;
        });
        routes.put("/aliyun/aliyunService.jws?getStsToken", r -> sts(r.needUser().id));
        routes.put("/aliyun/aliyunService.jws?getFilePath", r -> {
            String id = r.needUser().id;
            return Db.map("ride", "ride/" + id, "mycar", "mycar/" + id, "blog", "blog/" + id, "user", "user/" + id);
        });
        routes.put("/easemob/chatGroupsService.jws?chatGroups", r -> {
            String id = r.get("groupId");
            if (id == null) throw new ApiError(2, "缺少群组");
            Map<String, Object> g = groups.get(id);
            return g != null ? g : Db.map("groupId", id, "name", "", "images", Db.map(), "applyUsers", Db.map());
        });
        routes.put("/api.ashx?Message.AndroidPush", r -> {
            List<Object> l = new ArrayList<>();
            List<String> p = pending.remove(r.get("userid", ""));
            if (p != null) for (String c : p) l.add(Db.map("content", c));
            return l;
        });
        routes.put("/suggestion/suggestionService.jws?create2", r -> {
            Db.User u = r.needUser();
            if (r.get("description") == null && r.get("content") == null) throw new ApiError(2, "请填写反馈内容");
            suggestions.add(Db.map("userId", u.id, "description", r.get("description", ""), "content", r.get("content", ""),
                    "contactInfo", r.get("contactInfo", ""), "createdDate", Db.now()));
            return null;
        });
        routes.put("/city/cityService.jws?list", r -> cities(r.get("name", "").trim().toLowerCase()));
    }

    /** Queues a notification for the user's next poll. */
    public static void push(String userId, String content) {
        pending.computeIfAbsent(userId, k -> new ArrayList<>()).add(content);
    }

    /** Sends a chat text between accounts through the chat stand-in (the app and this server share one process). */
    public static void chat(String from, String to, String text, String... attributes) {
        Map<String, String> a = new LinkedHashMap<>();
        for (int i = 0; i + 1 < attributes.length; i += 2) a.put(attributes[i], attributes[i + 1]);
        com.easemob.chat.EMChatManager.getInstance().sendTextAs(from, to, text, a);
    }

    /** New upload credentials valid one hour: {"credentials":{accessKeyId, accessKeySecret, securityToken, expiration}}. */
    static Map<String, Object> sts(String userId) {
        String id = "STS." + UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        String secret = UUID.randomUUID().toString().replace("-", ""), token = UUID.randomUUID().toString();
        long exp = System.currentTimeMillis() + 3_600_000;
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return Db.map("credentials", Db.map("accessKeyId", id, "accessKeySecret", secret, "securityToken", token,
                "expiration", f.format(exp)));
    }

    static final Object[][] ITEMS = {{"launchImage", "启动图", 720, 1280, new Color(0x2E7D32), "ALTAVIO"},
            {"mapIcon1", "地图图标", 96, 96, new Color(0xF57C00), "GO"},
            {"longDistanceIcon", "长途图标", 96, 96, new Color(0x1565C0), "LD"},
            {"appTabItem1_Hl", "首页标签(选中)", 48, 48, new Color(0xFF6F00), ""},
            {"appTabItem1_Nor", "首页标签", 48, 48, new Color(0x9E9E9E), ""},
            {"xcc", null, 200, 200, new Color(0xC2185B), "XCC"}};

    static Object appConfigSources() {
        long now = System.currentTimeMillis();
        Map<String, Object> list = new LinkedHashMap<>();
        ensureImages();
        for (Object[] i : ITEMS)
            if (i[1] != null) list.put((String) i[0], Db.map("asKey", i[0], "name", i[1], "url", IMG + "/res/" + i[0] + ".png",
                    "timeStampStart", now - 86_400_000L, "timeStampEnd", now + 365L * 86_400_000L));
        return Db.map("sourcesList", list);
    }

    static void ensureImages() {
        for (Object[] i : ITEMS) image("res/" + i[0] + ".png", (int) i[2], (int) i[3], (Color) i[4], (String) i[5]);
    }

    /** Writes a placeholder picture (one solid colour, readable text) once under the served folder. */
    static void image(String key, int w, int h, Color c, String text) {
        File f = new File(Db.ossDir(), key);
        if (f.isFile()) return;
        BufferedImage b = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = b.createGraphics();
        g.setColor(c);
        g.fillRect(0, 0, w, h);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, Math.max(12, w / 6)));
        g.drawString(text, (w - g.getFontMetrics().stringWidth(text)) / 2, h / 2 + g.getFontMetrics().getAscent() / 3);
        g.dispose();
        try {
            f.getParentFile().mkdirs();
            ImageIO.write(b, "png", f);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    static Object cities(String q) {
        List<Object> out = new ArrayList<>();
        Map<String, List<String>> byLetter = new TreeMap<>();
        List<String> hot = new ArrayList<>();
        for (int i = 0; i < CITIES.length; i++) {
            String[] c = CITIES[i].split(":");
            if (!q.isEmpty() && !c[0].contains(q) && !c[1].startsWith(q)) continue;
            if (q.isEmpty() && i < HOT) hot.add(c[0]);
            byLetter.computeIfAbsent(c[1].substring(0, 1).toUpperCase(), k -> new ArrayList<>()).add(c[0]);
        }
        if (!hot.isEmpty()) out.add(Db.map("indexTitle", "热门城市", "data", hot));
        for (Map.Entry<String, List<String>> e : byLetter.entrySet()) out.add(Db.map("indexTitle", e.getKey(), "data", e.getValue()));
        return out;
    }
}
