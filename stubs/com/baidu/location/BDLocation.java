// Stand-in for the Baidu location SDK's BDLocation: one location fix with its address parts.
package com.baidu.location;

public class BDLocation {
    private double latitude, longitude;
    private float radius;
    private String city, district, street, streetNumber, addrStr;

    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public float getRadius() { return radius; }
    void setRadius(float radius) { this.radius = radius; }
    public String getCity() { return city; }
    public String getDistrict() { return district; }
    public String getStreet() { return street; }
    public String getStreetNumber() { return streetNumber; }
    public String getAddrStr() { return addrStr; }
    public void setAddrStr(String addrStr) { this.addrStr = addrStr; }
    public boolean hasAddr() { return addrStr != null; }

    void setAddress(String city, String district, String street, String streetNumber) {
        this.city = city;
        this.district = district;
        this.street = street;
        this.streetNumber = streetNumber;
        this.addrStr = "中国" + city + district + street + streetNumber;
    }
}
