// Stand-in for the Baidu search SDK's RouteLine: a planned route's points and length in metres.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine {
    private final List<LatLng> points;
    private final int distance;

    protected RouteLine(List<LatLng> points, int distance) {
        this.points = points;
        this.distance = distance;
    }

    public int getDistance() { return distance; }

    public List<LatLng> getPoints() { return points; }
}
