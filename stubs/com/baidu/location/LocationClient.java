// Stand-in for the Baidu location SDK's LocationClient: a device that reports the position set in the
// System property "location" ("lat,lng[,city]", default central Beijing) on the main looper.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * Start reports a single fix and ignores the option's scan span, which in the Baidu SDK makes
     * the client repeat fixes at that interval.
     */
    public void start() {
        if (!started) {
            started = true;
            report();
        }
    }

    public void stop() {
        started = false;
    }

    public boolean isStarted() {
        return started;
    }

    public void requestLocation() {
        if (started) report();
    }

    private void report() {
        handler.post(new Runnable() {
            public void run() {
                if (!started) return;
                BDLocation location = readFix();
                for (BDLocationListener l : new ArrayList<BDLocationListener>(listeners)) {
                    l.onReceiveLocation(location);
                }
            }
        });
    }

    private BDLocation readFix() {
        String[] s = System.getProperty("location", "39.915,116.404,北京市").split(",");
        BDLocation location = new BDLocation();
        location.setLatitude(Double.parseDouble(s[0].trim()));
        location.setLongitude(Double.parseDouble(s[1].trim()));
        // The radius is a fixed 10 with GPS on or 40 with it off, while the Baidu SDK reports each
        // fix's own accuracy.
        location.setRadius(option.openGps ? 10f : 40f);
        if ("all".equals(option.addrType)) {
            Places.Place p = Places.nearest(new LatLng(location.getLatitude(), location.getLongitude()));
            String city = s.length > 2 ? s[2].trim() : null;
            if (p != null && (city == null || Places.sameCity(city, p.city))) {
                location.setAddress(p.city, p.district, p.street, p.streetNumber);
            } else if (city != null) {
                location.setAddress(city, "", "", "");
            }
        }
        return location;
    }
}
