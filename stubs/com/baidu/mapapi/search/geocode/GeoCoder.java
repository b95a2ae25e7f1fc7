// Stand-in for the Baidu search SDK's GeoCoder: reverse geocoding against the stand-in place list (the nearest
// place gives the address, places within 2 km the POI list), answered on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.ArrayList;

public class GeoCoder {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public void destroy() {
        listener = null;
    }

    /**
     * The answer comes from the fixed place list with no network call, so points far from its
     * three cities get RESULT_NOT_FOUND; the SDK looks the point up on Baidu's servers.
     */
    public boolean reverseGeoCode(ReverseGeoCodeOption option) {
        final ReverseGeoCodeResult result = new ReverseGeoCodeResult();
        Places.Place nearest = option.location == null ? null : Places.nearest(option.location);
        if (nearest == null) {
            result.error = ReverseGeoCodeResult.ERRORNO.RESULT_NOT_FOUND;
        } else {
            ReverseGeoCodeResult.AddressComponent c = new ReverseGeoCodeResult.AddressComponent();
            c.city = nearest.city;
            c.district = nearest.district;
            c.street = nearest.street;
            c.streetNumber = nearest.streetNumber;
            result.addressDetail = c;
            result.address = c.city + c.district + c.street + c.streetNumber;
            result.location = option.location;
            result.poiList = new ArrayList<PoiInfo>();
            for (Places.Place p : Places.within(option.location, 2000)) result.poiList.add(p.toPoiInfo());
        }
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onGetReverseGeoCodeResult(result);
            }
        });
        return true;
    }
}
