// Stand-in for the Baidu map SDK's IllegalPoiSearchArgumentException: a bad argument to a map-app call.
package com.baidu.mapapi.utils.poi;

public class IllegalPoiSearchArgumentException extends RuntimeException {
    public IllegalPoiSearchArgumentException(String message) {
        super(message);
    }
}
