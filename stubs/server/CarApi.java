// Stand-in for the app's backend: car brands and series, the user's car (model, colour) and the car-owner audit.
package server;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class CarApi {
    static final String M = "/myCar2/myCarService.jws?";
    /** brand: {initial, name, logo colour, series...}; brand id = index + 1, series id = brand id * 100 + series index + 1. */
    static final String[][] BRANDS = {{"A", "奥迪", "37474F", "A4L", "A6L", "Q5"}, {"B", "宝马", "1565C0", "3系", "5系", "X1"},
            {"B", "本田", "C62828", "雅阁", "思域", "CR-V"}, {"B", "比亚迪", "AD1457", "秦", "汉", "唐"},
            {"B", "别克", "5D4037", "英朗", "君威"}, {"C", "长安", "283593", "CS75", "逸动"},
            {"D", "大众", "0277BD", "朗逸", "速腾", "帕萨特"}, {"F", "丰田", "B71C1C", "卡罗拉", "凯美瑞", "RAV4"},
            {"F", "福特", "1A237E", "福克斯", "蒙迪欧"}, {"J", "吉利", "00695C", "帝豪", "博越"},
            {"R", "日产", "424242", "轩逸", "天籁"}, {"T", "特斯拉", "D32F2F"}, {"X", "现代", "0D47A1", "伊兰特", "索纳塔"}};
    static final String[] COLORS = {"黑色", "白色", "银灰色", "红色", "蓝色", "黄色", "其他色"};
    /** The audited plate's province characters. */
    static final String PROVINCES = "京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼";

    static void register(Map<String, Handler> routes) {
        routes.put(M + "myCarDetail", r -> {
            Db.User u = r.needUser();
            return u.myCar == null ? Db.map("auditStatus", u.carAuditStatus) : u.myCar;
        });
        routes.put(M + "carBrandList", r -> {
            r.needUser();
            Map<String, List<Object>> groups = new TreeMap<>();
            for (int i = 0; i < BRANDS.length; i++)
                groups.computeIfAbsent(BRANDS[i][0], k -> new ArrayList<>()).add(Db.map("name", BRANDS[i][1],
                        "carBrandId", String.valueOf(i + 1), "logo", logo(i)));
            List<Object> l = new ArrayList<>();
            for (Map.Entry<String, List<Object>> e : groups.entrySet()) l.add(Db.map("indexTitle", e.getKey(), "data", e.getValue()));
            return l;
        });
        routes.put(M + "carSeriesList", r -> {
            r.needUser();
            List<Object> l = new ArrayList<>();
            int b = r.getInt("carBrandId", 0) - 1;
            if (b >= 0 && b < BRANDS.length)
                for (int j = 3; j < BRANDS[b].length; j++) l.add(Db.map("name", BRANDS[b][j], "carSeriesId", String.valueOf((b + 1) * 100 + j - 2)));
            return l;
        });
        routes.put(M + "changeMyCar", CarApi::changeMyCar);
        routes.put(M + "myCarAudit", CarApi::audit);
    }

    static String logo(int brand) {
        String key = "res/brand_" + (brand + 1) + ".png";
        MiscApi.image(key, 96, 96, new Color(Integer.parseInt(BRANDS[brand][2], 16)), BRANDS[brand][1].substring(0, 1));
        return "/" + key;
    }

    static Map<String, Object> car(Db.User u) {
        if (u.myCar == null) u.myCar = Db.map("carId", String.valueOf(Db.nextId()), "carSeriesName", "", "carBrandLogo", "",
                "carLocation", "", "carNumber", "", "carColor", "", "auditStatus", u.carAuditStatus);
        return u.myCar;
    }

    static boolean locked(Db.User u) {
        return "1".equals(u.carAuditStatus) || "3".equals(u.carAuditStatus);
    }

    static Object changeMyCar(Req r) throws ApiError {
        Db.User u = r.needUser();
        if (locked(u)) throw new ApiError(2, "车辆认证中或已认证，不能修改");
        String color = r.get("carColor"), series = r.get("carSeriesId");
        if (color == null && series == null) throw new ApiError(2, "请选择车型或颜色");
        if (color != null && !java.util.Arrays.asList(COLORS).contains(color)) throw new ApiError(2, "请选择车辆颜色");
        int id = series == null ? 0 : r.getInt("carSeriesId", 0), b = id / 100 - 1, s = id % 100 + 2;
        if (series != null && (b < 0 || b >= BRANDS.length || s < 3 || s >= BRANDS[b].length)) throw new ApiError(2, "车型不存在");
        Map<String, Object> car = car(u);
        if (color != null) car.put("carColor", color);
        if (series != null) {
            car.put("carSeriesName", BRANDS[b][1] + " " + BRANDS[b][s]);
            car.put("carSeriesId", String.valueOf(id));
            car.put("carBrandLogo", logo(b));
        }
        return null;
    }

    static Object audit(Req r) throws ApiError {
        Db.User u = r.needUser();
        if ("3".equals(u.carAuditStatus)) throw new ApiError(2, "车辆已认证");
        if ("1".equals(u.carAuditStatus)) throw new ApiError(2, "车辆正在审核中");
        Map<String, Object> car = car(u);
        if ("".equals(car.get("carSeriesName"))) throw new ApiError(2, "请先设置车型");
        String loc = r.get("carLocation", ""), number = r.get("carNumber", "").toUpperCase();
        if (loc.length() != 1 || PROVINCES.indexOf(loc) < 0) throw new ApiError(2, "车牌所在地错误");
        if (!number.matches("[A-Z][A-Z0-9]{5}")) throw new ApiError(2, "车牌号码错误");
        String vehicle = Db.path(r.get("imagePath")), driving = Db.path(r.get("drivingLicenseImagePath"));
        if (vehicle.isEmpty() || driving.isEmpty()) throw new ApiError(2, "请上传行驶证和驾驶证照片");
        car.put("carLocation", loc);
        car.put("carNumber", number);
        car.put("vehicleLicense", Db.map("status", 1, "imgUrl", vehicle, "compressionImgUrl", vehicle));
        car.put("driverLicense", Db.map("status", 1, "imgUrl", driving, "compressionImgUrl", driving));
        car.put("auditStatus", "1");
        u.carAuditStatus = "1";
        return null;
    }
}
