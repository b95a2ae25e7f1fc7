// Stand-in for the Baidu map SDK's BaiduMap: keeps the overlays, info window, map status, location data and
// listeners the code sets; status changes and touches on the MapView reach the listeners as on a real map.
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
    public static final int MAP_TYPE_NORMAL = 1;

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    final List<Overlay> overlays = new ArrayList<Overlay>();
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private InfoWindow infoWindow;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean heatMapEnabled, buildingsEnabled = true, trafficEnabled, myLocationEnabled;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData locationData;
    private final UiSettings uiSettings = new UiSettings();
    private OnMapClickListener mapClickListener;
    private OnMapStatusChangeListener statusListener;
    private OnMapTouchListener touchListener;
    private OnMarkerClickListener markerClickListener;
    private OnMyLocationClickListener myLocationClickListener;
    private float downX, downY;

    BaiduMap(MapView view) {
        this.view = view;
    }

    /**
     * Here the map type, heat map, building and traffic setters only store the flag, while the SDK
     * redraws the base map to match.
     */
    public void setMapType(int mapType) { this.mapType = mapType; }
    public void setBaiduHeatMapEnabled(boolean enabled) { heatMapEnabled = enabled; }
    public void setBuildingsEnabled(boolean enabled) { buildingsEnabled = enabled; }
    public void setTrafficEnabled(boolean enabled) { trafficEnabled = enabled; }
    public UiSettings getUiSettings() { return uiSettings; }
    public void setMyLocationEnabled(boolean enabled) { myLocationEnabled = enabled; }
    public void setMyLocationConfigeration(MyLocationConfiguration configuration) { myLocationConfiguration = configuration; }
    public void setMyLocationData(MyLocationData data) { locationData = data; }
    public MyLocationData getLocationData() { return locationData; }
    public void setOnMapClickListener(OnMapClickListener l) { mapClickListener = l; }
    public void setOnMapStatusChangeListener(OnMapStatusChangeListener l) { statusListener = l; }
    public void setOnMapTouchListener(OnMapTouchListener l) { touchListener = l; }
    public void setOnMarkerClickListener(OnMarkerClickListener l) { markerClickListener = l; }
    public void setOnMyLocationClickListener(OnMyLocationClickListener l) { myLocationClickListener = l; }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay();
        overlay.map = this;
        overlays.add(overlay);
        return overlay;
    }

    public void clear() {
        for (Overlay o : overlays) o.map = null;
        overlays.clear();
        infoWindow = null;
    }

    /**
     * The info window is only kept here; the SDK draws the bubble on the map.
     */
    public void showInfoWindow(InfoWindow infoWindow) { this.infoWindow = infoWindow; }
    public void hideInfoWindow() { infoWindow = null; }

    public MapStatus getMapStatus() { return status; }

    public void setMapStatus(MapStatusUpdate update) { moveTo(update.applyTo(status)); }
    /**
     * This jumps at once, just like setMapStatus, while the SDK animates the move.
     */
    public void animateMapStatus(MapStatusUpdate update) { moveTo(update.applyTo(status)); }

    public Projection getProjection() {
        int w = view.getWidth(), h = view.getHeight();
        if (w == 0 || h == 0) {
            w = view.getResources().getDisplayMetrics().widthPixels;
            h = view.getResources().getDisplayMetrics().heightPixels;
        }
        return new Projection(status, w, h);
    }

    /** Like the SDK, a status change is reported to the listener after the call returns. */
    private void moveTo(final MapStatus next) {
        final MapStatus previous = status;
        if (previous.zoom == next.zoom && previous.target.latitude == next.target.latitude
                && previous.target.longitude == next.target.longitude) return;
        status = next;
        handler.post(new Runnable() {
            public void run() {
                if (statusListener == null) return;
                statusListener.onMapStatusChangeStart(previous);
                statusListener.onMapStatusChange(next);
                statusListener.onMapStatusChangeFinish(next);
            }
        });
    }

    /** A drag pans the map; a tap hits the topmost marker near it, else the my-location dot, else the map. */
    boolean onTouch(MotionEvent event) {
        if (touchListener != null) touchListener.onTouch(event);
        float density = view.getResources().getDisplayMetrics().density;
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP) {
            Projection p = getProjection();
            float dx = event.getX() - downX, dy = event.getY() - downY;
            if (Math.hypot(dx, dy) > 8 * density) {
                Point center = p.toScreenLocation(status.target);
                LatLng target = p.fromScreenLocation(new Point(Math.round(center.x - dx), Math.round(center.y - dy)));
                moveTo(new MapStatus(target, status.zoom));
            } else {
                tap(p, Math.round(event.getX()), Math.round(event.getY()), density);
            }
        }
        return true;
    }

    private void tap(Projection p, int x, int y, float density) {
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (!(overlays.get(i) instanceof Marker)) continue;
            Marker marker = (Marker) overlays.get(i);
            Point at = p.toScreenLocation(marker.getPosition());
            // The hit area is a fixed box of 48 by 56 dp around the marker point, ignoring the
            // icon and anchor, while the SDK hits markers by their drawn icon.
            if (Math.abs(x - at.x) <= 24 * density && y - at.y <= 8 * density && at.y - y <= 48 * density) {
                if (markerClickListener != null) markerClickListener.onMarkerClick(marker);
                return;
            }
        }
        if (myLocationEnabled && locationData != null && myLocationClickListener != null) {
            Point at = p.toScreenLocation(new LatLng(locationData.latitude, locationData.longitude));
            if (Math.hypot(x - at.x, y - at.y) <= 16 * density && myLocationClickListener.onMyLocationClick()) return;
        }
        // Taps never reach onMapPoiClick here; the SDK calls it for places on the base map.
        if (mapClickListener != null) mapClickListener.onMapClick(p.fromScreenLocation(new Point(x, y)));
    }
}
