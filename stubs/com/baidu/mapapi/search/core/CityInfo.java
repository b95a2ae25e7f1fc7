// Stand-in for the Baidu search SDK's CityInfo: a city suggested when a keyword has no match in the asked city.
package com.baidu.mapapi.search.core;

public class CityInfo {
    public String city;
}
