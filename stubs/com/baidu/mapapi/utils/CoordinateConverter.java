// Stand-in for the Baidu map SDK's CoordinateConverter: converts GPS (WGS-84) points to Baidu's BD-09 system.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS }

    private CoordType from;
    private LatLng coord;

    public CoordinateConverter from(CoordType from) {
        this.from = from;
        return this;
    }

    public CoordinateConverter coord(LatLng coord) {
        this.coord = coord;
        return this;
    }

    public LatLng convert() {
        if (coord == null || from == null) return null;
        double lat = coord.latitude, lng = coord.longitude;
        if (!(lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271)) {
            double a = 6378245.0, ee = 0.00669342162296594323;
            double dLat = shift(lng - 105, lat - 35, true), dLng = shift(lng - 105, lat - 35, false);
            double radLat = Math.toRadians(lat), magic = 1 - ee * Math.sin(radLat) * Math.sin(radLat);
            double sqrtMagic = Math.sqrt(magic);
            lat += dLat * 180 / ((a * (1 - ee)) / (magic * sqrtMagic) * Math.PI);
            lng += dLng * 180 / (a / sqrtMagic * Math.cos(radLat) * Math.PI);
        }
        double xPi = Math.PI * 3000.0 / 180.0;
        double z = Math.sqrt(lng * lng + lat * lat) + 0.00002 * Math.sin(lat * xPi);
        double theta = Math.atan2(lat, lng) + 0.000003 * Math.cos(lng * xPi);
        return new LatLng(z * Math.sin(theta) + 0.006, z * Math.cos(theta) + 0.0065);
    }

    private static double shift(double x, double y, boolean forLat) {
        double r = (20 * Math.sin(6 * x * Math.PI) + 20 * Math.sin(2 * x * Math.PI)) * 2 / 3;
        if (forLat) {
            r += -100 + 2 * x + 3 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
            r += (20 * Math.sin(y * Math.PI) + 40 * Math.sin(y / 3 * Math.PI)) * 2 / 3;
            r += (160 * Math.sin(y / 12 * Math.PI) + 320 * Math.sin(y * Math.PI / 30)) * 2 / 3;
        } else {
            r += 300 + x + 2 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
            r += (20 * Math.sin(x * Math.PI) + 40 * Math.sin(x / 3 * Math.PI)) * 2 / 3;
            r += (150 * Math.sin(x / 12 * Math.PI) + 300 * Math.sin(x / 30 * Math.PI)) * 2 / 3;
        }
        return r;
    }
}
