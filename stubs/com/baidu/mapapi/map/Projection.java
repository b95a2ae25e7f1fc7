// Stand-in for the Baidu map SDK's Projection: Web-Mercator conversion between points and MapView pixels.
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
    private final double scale, centerX, centerY;
    private final int width, height;

    /**
     * This is plain Web-Mercator from centre, zoom and view size, ignoring the rotation and
     * overlook that the SDK's projection follows.
     */
    Projection(MapStatus status, int width, int height) {
        this.scale = 256 * Math.pow(2, status.zoom);
        this.centerX = worldX(status.target.longitude) * scale;
        this.centerY = worldY(status.target.latitude) * scale;
        this.width = width;
        this.height = height;
    }

    static double worldX(double lng) {
        return (lng + 180) / 360;
    }

    static double worldY(double lat) {
        double s = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, lat))));
        return 0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI);
    }

    public Point toScreenLocation(LatLng point) {
        return new Point((int) Math.round(worldX(point.longitude) * scale - centerX + width / 2.0),
                (int) Math.round(worldY(point.latitude) * scale - centerY + height / 2.0));
    }

    public LatLng fromScreenLocation(Point point) {
        double x = (point.x - width / 2.0 + centerX) / scale, y = (point.y - height / 2.0 + centerY) / scale;
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }
}
