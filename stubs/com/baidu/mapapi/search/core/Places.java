// Place list behind the Baidu search stand-ins (POI search, geocoder, location address): 30 places in 3 cities.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public final class Places {
    /** Farthest distance (m) at which a point still takes the address of its nearest place. */
    static final double NEAREST_LIMIT = 50000;

    public static final class Place {
        public final String name, city, district, street, streetNumber, address;
        public final LatLng location;

        Place(String name, String city, String district, String street, String streetNumber, double lat, double lng) {
            this.name = name;
            this.city = city;
            this.district = district;
            this.street = street;
            this.streetNumber = streetNumber;
            this.address = district + street + streetNumber;
            this.location = new LatLng(lat, lng);
        }

        public PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.address = address;
            info.city = city;
            info.location = location;
            return info;
        }
    }

    public static final List<Place> ALL = Collections.unmodifiableList(java.util.Arrays.asList(
            new Place("天安门", "北京市", "东城区", "东长安街", "", 39.9151, 116.4039),
            new Place("北京站", "北京市", "东城区", "毛家湾胡同", "甲13号", 39.9100, 116.4330),
            new Place("王府井百货大楼", "北京市", "东城区", "王府井大街", "255号", 39.9198, 116.4168),
            new Place("北京西站", "北京市", "丰台区", "莲花池东路", "118号", 39.9020, 116.3278),
            new Place("国家图书馆", "北京市", "海淀区", "中关村南大街", "33号", 39.9493, 116.3301),
            new Place("中关村广场", "北京市", "海淀区", "中关村大街", "27号", 39.9844, 116.3229),
            new Place("北京大学", "北京市", "海淀区", "颐和园路", "5号", 39.9990, 116.3160),
            new Place("国贸大厦", "北京市", "朝阳区", "建国门外大街", "1号", 39.9152, 116.4665),
            new Place("三里屯太古里", "北京市", "朝阳区", "三里屯路", "19号", 39.9402, 116.4608),
            new Place("北京南站", "北京市", "丰台区", "车站路", "12号", 39.8708, 116.3852),
            new Place("国家体育场", "北京市", "朝阳区", "国家体育场南路", "1号", 39.9990, 116.4030),
            new Place("首都国际机场", "北京市", "顺义区", "机场路", "", 40.0851, 116.6102),
            new Place("人民广场", "上海市", "黄浦区", "人民大道", "120号", 31.2383, 121.4818),
            new Place("外滩", "上海市", "黄浦区", "中山东一路", "", 31.2450, 121.4970),
            new Place("东方明珠", "上海市", "浦东新区", "世纪大道", "1号", 31.2455, 121.5063),
            new Place("上海火车站", "上海市", "静安区", "秣陵路", "303号", 31.2560, 121.4620),
            new Place("上海虹桥站", "上海市", "闵行区", "申贵路", "1500号", 31.2000, 121.3260),
            new Place("徐家汇", "上海市", "徐汇区", "肇嘉浜路", "1111号", 31.1997, 121.4432),
            new Place("静安寺", "上海市", "静安区", "南京西路", "1686号", 31.2290, 121.4520),
            new Place("陆家嘴中心", "上海市", "浦东新区", "陆家嘴环路", "1000号", 31.2430, 121.5130),
            new Place("复旦大学", "上海市", "杨浦区", "邯郸路", "220号", 31.3030, 121.5100),
            new Place("浦东国际机场", "上海市", "浦东新区", "启航路", "900号", 31.1500, 121.8080),
            new Place("广州塔", "广州市", "海珠区", "阅江西路", "222号", 23.1130, 113.3310),
            new Place("广州火车站", "广州市", "越秀区", "环市西路", "159号", 23.1550, 113.2640),
            new Place("广州南站", "广州市", "番禺区", "南站北路", "", 22.9940, 113.2750),
            new Place("北京路步行街", "广州市", "越秀区", "北京路", "", 23.1300, 113.2750),
            new Place("天河城", "广州市", "天河区", "天河路", "208号", 23.1380, 113.3300),
            new Place("中山大学", "广州市", "海珠区", "新港西路", "135号", 23.1020, 113.3050),
            new Place("白云国际机场", "广州市", "白云区", "机场路", "", 23.3980, 113.3060),
            new Place("上下九步行街", "广州市", "荔湾区", "上下九路", "", 23.1230, 113.2530)));

    private Places() {
    }

    /** Cities match with or without the trailing 市 ("北京" and "北京市"). */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && strip(a).equals(strip(b));
    }

    private static String strip(String city) {
        city = city.trim();
        return city.endsWith("市") ? city.substring(0, city.length() - 1) : city;
    }

    /** The place closest to the point, or null when none lies within NEAREST_LIMIT. */
    public static Place nearest(LatLng point) {
        List<Place> near = within(point, NEAREST_LIMIT);
        return near.isEmpty() ? null : near.get(0);
    }

    /** Places within radius metres of the point, closest first. */
    public static List<Place> within(final LatLng point, double radius) {
        List<Place> found = new ArrayList<Place>();
        for (Place p : ALL) {
            if (DistanceUtil.getDistance(point, p.location) <= radius) found.add(p);
        }
        Collections.sort(found, new Comparator<Place>() {
            public int compare(Place a, Place b) {
                return Double.compare(DistanceUtil.getDistance(point, a.location),
                        DistanceUtil.getDistance(point, b.location));
            }
        });
        return found;
    }
}
