// Stand-in for the Baidu search SDK's GeoCodeResult: answer to an address lookup (the app sends none).
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class GeoCodeResult extends SearchResult {
}
