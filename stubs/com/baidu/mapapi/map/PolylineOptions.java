// Stand-in for the Baidu map SDK's PolylineOptions: describes a line through points.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class PolylineOptions extends OverlayOptions {
    List<LatLng> points;
    int color, width;

    public PolylineOptions points(List<LatLng> points) {
        this.points = points;
        return this;
    }

    public PolylineOptions color(int color) {
        this.color = color;
        return this;
    }

    public PolylineOptions width(int width) {
        this.width = width;
        return this;
    }

    @Override
    Overlay createOverlay() {
        // This returns a bare Overlay, while the SDK returns a drawn Polyline.
        return new Overlay(this);
    }
}
