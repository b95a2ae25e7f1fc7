// Stand-in for the Baidu map SDK's MarkerOptions: describes a marker (position, icon, anchor, extra data).
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
    LatLng position;
    BitmapDescriptor icon;
    float anchorX = 0.5f, anchorY = 1f;
    Bundle extraInfo;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    /**
     * The anchor is only stored here; the SDK places the icon by it.
     */
    public MarkerOptions anchor(float x, float y) {
        anchorX = x;
        anchorY = y;
        return this;
    }

    public MarkerOptions extraInfo(Bundle extraInfo) {
        this.extraInfo = extraInfo;
        return this;
    }

    @Override
    Overlay createOverlay() {
        return new Marker(this);
    }
}
