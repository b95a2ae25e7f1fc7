// Stand-in for the Baidu map SDK's Marker: a point overlay with its icon and extra data.
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
    private final LatLng position;
    private final Bundle extraInfo;
    private BitmapDescriptor icon;
    private boolean draggable;

    Marker(MarkerOptions options) {
        super(options);
        position = options.position;
        icon = options.icon;
        extraInfo = options.extraInfo;
    }

    public LatLng getPosition() { return position; }
    public Bundle getExtraInfo() { return extraInfo; }
    public void setIcon(BitmapDescriptor icon) { this.icon = icon; }
    public void setDraggable(boolean draggable) { this.draggable = draggable; }
}
