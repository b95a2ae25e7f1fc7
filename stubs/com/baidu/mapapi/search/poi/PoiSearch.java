// Stand-in for the Baidu search SDK's PoiSearch: keyword search in a city over the stand-in place list
// (name matches first, then address matches), answered on the main looper.
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class PoiSearch {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * This matches the keyword only as a case-insensitive substring of the place list's names and
     * addresses, so a misspelling or another name for a place finds nothing, unlike Baidu's online
     * search.
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        final PoiResult result = new PoiResult();
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        Set<String> otherCities = new LinkedHashSet<String>();
        String key = option.keyword == null ? "" : option.keyword.trim().toLowerCase();
        for (int pass = 0; pass < 2 && !key.isEmpty(); pass++) {
            for (Places.Place p : Places.ALL) {
                boolean inName = p.name.toLowerCase().contains(key);
                if (pass == 0 ? !inName : inName || !p.address.toLowerCase().contains(key)) continue;
                if (Places.sameCity(p.city, option.city)) found.add(p.toPoiInfo());
                else otherCities.add(p.city);
            }
        }
        // pageNum is never set here, so this is always 0 and only the first page is served, unlike
        // Baidu's option, which has a pageNum setter.
        int from = option.pageNum * option.pageCapacity;
        if (from < found.size()) {
            result.allPoi = new ArrayList<PoiInfo>(found.subList(from, Math.min(found.size(), from + option.pageCapacity)));
        } else if (found.isEmpty() && !otherCities.isEmpty()) {
            result.error = SearchResult.ERRORNO.AMBIGUOUS_KEYWORD;
            result.suggestCityList = new ArrayList<CityInfo>();
            for (String city : otherCities) {
                CityInfo info = new CityInfo();
                info.city = city;
                result.suggestCityList.add(info);
            }
        } else {
            result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
        }
        handler.post(new Runnable() {
            public void run() {
                if (listener != null) listener.onGetPoiResult(result);
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }
}
