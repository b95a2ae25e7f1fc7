// Stand-in for the Baidu map SDK's MapPoi: a base-map place that was tapped (the stand-in map has none).
package com.baidu.mapapi.map;

public class MapPoi {
}
