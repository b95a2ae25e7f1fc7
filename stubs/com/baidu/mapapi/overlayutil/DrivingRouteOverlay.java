// Stand-in for the Baidu map SDK's DrivingRouteOverlay sample: draws a driving route as a line and fits the map to it.
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.map.Projection;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import android.graphics.Point;

public class DrivingRouteOverlay {
    private final BaiduMap map;
    private DrivingRouteLine line;
    private Overlay overlay;

    public DrivingRouteOverlay(BaiduMap map) {
        this.map = map;
    }

    public void setData(DrivingRouteLine line) {
        this.line = line;
    }

    public void addToMap() {
        removeFromMap();
        // This draws one fixed-colour line; the SDK sample also adds start, end and step markers.
        if (line != null) overlay = map.addOverlay(new PolylineOptions().points(line.getPoints()).color(0xAA3388FF).width(10));
    }

    public void removeFromMap() {
        if (overlay != null) overlay.remove();
        overlay = null;
    }

    /** Centres the map on the route and picks the largest zoom at which all of it shows. */
    public void zoomToSpan() {
        if (line == null || line.getPoints().isEmpty()) return;
        double minLat = 90, maxLat = -90, minLng = 180, maxLng = -180;
        for (LatLng p : line.getPoints()) {
            minLat = Math.min(minLat, p.latitude);
            maxLat = Math.max(maxLat, p.latitude);
            minLng = Math.min(minLng, p.longitude);
            maxLng = Math.max(maxLng, p.longitude);
        }
        LatLng center = new LatLng((minLat + maxLat) / 2, (minLng + maxLng) / 2);
        Projection p = map.getProjection();
        Point a = p.toScreenLocation(new LatLng(maxLat, minLng)), b = p.toScreenLocation(new LatLng(minLat, maxLng));
        Point c = p.toScreenLocation(map.getMapStatus().target);
        double fit = Math.min(1.6 * c.x / Math.max(1, b.x - a.x), 1.6 * c.y / Math.max(1, b.y - a.y));
        float zoom = (float) Math.floor(map.getMapStatus().zoom + Math.log(fit) / Math.log(2));
        map.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(center).zoom(zoom).build()));
    }
}
