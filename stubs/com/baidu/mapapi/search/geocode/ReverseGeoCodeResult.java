// Stand-in for the Baidu search SDK's ReverseGeoCodeResult: the address of a point and the places around it.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class ReverseGeoCodeResult extends SearchResult {
    public static class AddressComponent {
        public String city;
        public String district;
        public String street;
        public String streetNumber;
    }

    AddressComponent addressDetail;
    String address;
    LatLng location;
    List<PoiInfo> poiList;

    public AddressComponent getAddressDetail() { return addressDetail; }
    public String getAddress() { return address; }
    public LatLng getLocation() { return location; }
    public List<PoiInfo> getPoiList() { return poiList; }
}
