// Stand-in for the Baidu location SDK's LocationClientOption: the settings a LocationClient runs with.
package com.baidu.location;

public class LocationClientOption {
    String addrType, prodName, coorType;
    boolean openGps;
    int scanSpan, priority;

    public void setAddrType(String addrType) { this.addrType = addrType; }
    public void setProdName(String prodName) { this.prodName = prodName; }
    public void setOpenGps(boolean openGps) { this.openGps = openGps; }
    public void setScanSpan(int scanSpan) { this.scanSpan = scanSpan; }
    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setPriority(int priority) { this.priority = priority; }
}
