// Stand-in for the app's backend: the shared in-memory store (users) and JSON/time/file helpers.
package server;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Db {
    public static final List<User> users = new ArrayList<>();
    private static long lastId = 10000;

    public static class User {
        public final String id = String.valueOf(nextId());
        public String loginName, password, key = "", token = UUID.randomUUID().toString().replace("-", "");
        public String fullName = "", gender = "1", birthday = "", userPhoto = "", sign = "", city = "", area = "",
                currentAddress = "", occupation = "", salary = "", emotionalState = "", labels = "",
                myInterest = "", myMusic = "", myFood = "";
        public String carAuditStatus = "0";
        public Map<String, Object> myCar;
        public int points, rideCount;
        public double latitude, longitude;
        public long lastActive = System.currentTimeMillis(), myInfoTime = lastActive;
        public final String registerDate = now();
        /** ids this user follows → since (millis); ids this user blacklisted. */
        public final Map<String, Long> follows = new LinkedHashMap<>(), black = new LinkedHashMap<>();
        /** further profile keys set by services, sent as they are. */
        public final Map<String, Object> extra = new LinkedHashMap<>();

        public User(String phone, String password, String fullName, String gender) {
            this.loginName = phone;
            this.fullName = fullName;
            this.gender = gender;
            setPassword(password);
        }

        public void setPassword(String p) {
            password = hash(p);
        }

        public boolean checkPassword(String p) {
            return p != null && hash(p).equals(password);
        }

        public boolean hasLocation() {
            return Math.abs(latitude) > 1e-6 || Math.abs(longitude) > 1e-6;
        }

        public boolean carVerified() {
            return "3".equals(carAuditStatus);
        }

        public String age() {
            Date b = parse(birthday);
            if (b == null) return "";
            Calendar c = Calendar.getInstance(), n = Calendar.getInstance();
            c.setTime(b);
            int a = n.get(Calendar.YEAR) - c.get(Calendar.YEAR);
            if (n.get(Calendar.DAY_OF_YEAR) < c.get(Calendar.DAY_OF_YEAR)) a--;
            return String.valueOf(Math.max(0, a));
        }

        /** 1..12 from Aries (3月21日) on, as the app numbers them; 0 when no birthday. */
        public int constellation() {
            Date b = parse(birthday);
            if (b == null) return 0;
            Calendar c = Calendar.getInstance();
            c.setTime(b);
            int m = c.get(Calendar.MONTH), d = c.get(Calendar.DAY_OF_MONTH);
            int[] start = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};
            int z = d >= start[m] ? m : m - 1;
            return (z + 22) % 12 + 1;
        }

        public String perfect() {
            String[] f = {fullName, userPhoto, birthday, sign, occupation, salary, area, currentAddress, emotionalState,
                    myInterest, myMusic, myFood};
            int missing = 0;
            for (String s : f) if (s == null || s.isEmpty()) missing++;
            return missing == 0 ? "" : (missing * 100 / f.length) + "%";
        }

        public Map<String, Object> toJson(boolean self) {
            int con = constellation();
            Map<String, Object> m = map("id", id, "loginName", loginName, "fullName", fullName, "userName", fullName,
                    "gender", gender, "age", age(), "birthday", birthday, "sign", sign, "userPhoto", userPhoto,
                    "userPhotoCompression", photo(userPhoto), "constellation", con == 0 ? "" : String.valueOf(con),
                    "constellationName", con == 0 ? "" : CONSTELLATIONS[con - 1], "occupation", occupation,
                    "salary", salary, "area", area, "currentAddress", currentAddress, "emotionalState", emotionalState,
                    "impressionLabel", labels, "impressionLabel2", labels, "label", labels,
                    "myInterest", myInterest, "myMusic", myMusic, "myFood", myFood, "perfect", perfect(),
                    "memberUserExtension", map("pointCount", points), "myInfoTime", myInfoTime,
                    "carAuditStatus", carAuditStatus, "rideCount", String.valueOf(rideCount),
                    "registerDate", registerDate, "timeDistance", ago(lastActive), "latitude", latitude,
                    "longitude", longitude);
            if (myCar != null) m.put("myCar", myCar);
            m.putAll(extra);
            if (self) {
                m.put("key", key);
                m.put("token", token);
                m.put("imToken", token);
                m.put("mobile", loginName);
            }
            return m;
        }

        /** As seen by viewer (no session keys, also for oneself): adds distance (km from the viewer's last position), favorite, relationType. */
        public Map<String, Object> toJson(User viewer) {
            Map<String, Object> m = toJson(false);
            if (viewer == null || viewer == this) return m;
            if (viewer.hasLocation() && hasLocation()) m.put("distance", km(viewer.latitude, viewer.longitude, latitude, longitude));
            m.put("favorite", viewer.follows.containsKey(id));
            m.put("relationType", viewer.black.containsKey(id) ? "2" : viewer.follows.containsKey(id) ? "1" : "0");
            return m;
        }
    }

    /** Optional profile parts other services add to get2 (key → (user, viewer) → value; null = none). */
    public static final Map<String, java.util.function.BiFunction<User, User, Object>> parts = new LinkedHashMap<>();

    static final String[] CONSTELLATIONS = {"白羊", "金牛", "双子", "巨蟹", "狮子", "处女", "天秤", "天蝎", "射手", "摩羯", "水瓶", "双鱼"};

    static {
        User a = new User("13800000001", "123456", "演示用户", "1");
        a.birthday = "1990-05-01 00:00:00";
        a.sign = "一起出发吧";
        a.latitude = 31.2304;
        a.longitude = 121.4737;
        a.carAuditStatus = "3";
        a.myCar = map("carId", "1", "carSeriesName", "大众 朗逸", "carBrandLogo", "", "carLocation", "沪",
                "carNumber", "沪A12345", "carColor", "白色", "auditStatus", "3");
        User b = new User("13800000002", "123456", "演示乘客", "2");
        b.birthday = "1993-08-15 00:00:00";
        b.latitude = 31.2240;
        b.longitude = 121.4690;
        users.add(a);
        users.add(b);
    }

    public static synchronized long nextId() {
        return ++lastId;
    }

    public static synchronized User byPhone(String phone) {
        String p = phone(phone);
        for (User u : users) if (u.loginName.equals(p)) return u;
        return null;
    }

    public static synchronized User byKey(String key) {
        if (key == null || key.isEmpty()) return null;
        for (User u : users) if (key.equals(u.key)) return u;
        return null;
    }

    public static synchronized User byId(String id) {
        if (id == null) return null;
        for (User u : users) if (u.id.equals(id.trim())) return u;
        return null;
    }

    /** Digits only, without a leading 86 country code. */
    public static String phone(String s) {
        String d = s == null ? "" : s.replaceAll("\\D", "");
        return d.length() == 13 && d.startsWith("86") ? d.substring(2) : d;
    }

    public static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) if (kv[i + 1] != null) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    /** A stored file key as the path the client prefixes with a host ("" for none). */
    public static String path(String key) {
        if (key == null || key.isEmpty() || key.equals("null")) return "";
        if (key.matches("https?://.*")) key = key.replaceFirst("https?://[^/]+", "");
        return key.startsWith("/") ? key : "/" + key;
    }

    /** Size variants of an image path (all the original). */
    public static Map<String, Object> photo(String path) {
        return path == null || path.isEmpty() ? map() : map("100_100", path, "200_200", path, "0_300", path, "640_0", path);
    }

    public static File ossDir() {
        return new File(System.getProperty("oss.dir", System.getProperty("java.io.tmpdir") + "/altavio-oss"));
    }

    /** Saves an uploaded file under the served folder; returns its path ("/folder/uuid.ext"). */
    public static String store(String folder, String ext, byte[] data) {
        String key = folder + "/" + UUID.randomUUID().toString().replace("-", "") + ext;
        try {
            File f = new File(ossDir(), key);
            f.getParentFile().mkdirs();
            Files.write(f.toPath(), data);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return "/" + key;
    }

    public static String now() {
        return format(System.currentTimeMillis());
    }

    public static String format(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    /** "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null when unreadable. */
    public static Date parse(String s) {
        if (s == null) return null;
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                SimpleDateFormat p = new SimpleDateFormat(f);
                p.setLenient(false);
                return p.parse(s.trim());
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /** Relative time: 刚刚 / N秒前 / N分钟前 / N小时前 / N天前; future times as 今天 08:30 / 明天 08:30 / 后天 08:30 / MM-dd HH:mm. */
    public static String ago(long millis) {
        long d = System.currentTimeMillis() - millis;
        if (d >= 0) {
            if (d < 10_000) return "刚刚";
            if (d < 60_000) return d / 1000 + "秒前";
            if (d < 3_600_000) return d / 60_000 + "分钟前";
            if (d < 86_400_000) return d / 3_600_000 + "小时前";
            return d / 86_400_000 + "天前";
        }
        Calendar t = Calendar.getInstance(), c = Calendar.getInstance();
        c.setTimeInMillis(millis);
        t.set(Calendar.HOUR_OF_DAY, 0);
        t.set(Calendar.MINUTE, 0);
        t.set(Calendar.SECOND, 0);
        t.set(Calendar.MILLISECOND, 0);
        long days = Math.floorDiv(millis - t.getTimeInMillis(), 86_400_000L);
        String hm = new SimpleDateFormat("HH:mm").format(c.getTime());
        if (days == 0) return "今天 " + hm;
        if (days == 1) return "明天 " + hm;
        if (days == 2) return "后天 " + hm;
        return new SimpleDateFormat("MM-dd HH:mm").format(c.getTime());
    }

    /** Great-circle distance in km, two decimals. */
    public static double km(double lat1, double lon1, double lat2, double lon2) {
        double r = Math.toRadians(lat2 - lat1), s = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(r / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(s / 2), 2);
        return Math.round(6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a)) * 100) / 100.0;
    }

    public static String hash(String s) {
        try {
            StringBuilder b = new StringBuilder();
            for (byte x : MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)))
                b.append(String.format("%02x", x));
            return b.toString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
