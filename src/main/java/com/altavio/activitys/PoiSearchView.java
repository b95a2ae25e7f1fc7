/*
 * A compound LinearLayout lets the user type a place keyword, runs a city-scoped POI search and
 * lists the matches, suggested cities or stored history. It reports the chosen place to a listener
 * after a reverse geocode fills in its district. setAddressType must be called first, because it
 * creates the search object, the adapter and the input listeners through initSearch. Typing then
 * flows through searchPoi, onGetPoiResult and onResultClick to onGetReverseGeoCodeResult, which
 * calls the listener and saveSearchRecord. History is stored in preferences under "search_record"
 * as one delimited string, kept in cacheRecord and parsed on demand into cachedAddresses.
 * calculatePrice separately posts two coordinates to a backend and returns distance and price
 * through the same listener; release frees the SDK objects and the static city-picker listener.
 */
package com.altavio.activitys;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.baidu.mapapi.search.core.CityInfo;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.route.RoutePlanSearch;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.adapters.PointSearchResultAdapter;
import com.altavio.components.CustomApplication;
import com.altavio.components.listeners.MyTextWatcher;
import com.altavio.models.SearchPointModel;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.SimpleHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**百度地图POI搜索 及 线路价格计算 组件*/
public class PoiSearchView extends LinearLayout implements View.OnClickListener, OnGetGeoCoderResultListener, OnGetPoiSearchResultListener,
        PointSearchResultAdapter.OnResultClickListener {

    /**
     * Used for inflation, adapter creation, preference access and starting CitySearchActivity.
     */
    private Context context;

    private PoiSearch poiSearch;                                          //POI搜索
    private GeoCoder geoCoder;                                            //反向地址解析，获取区县信息

    private RoutePlanSearch routeSearch;


    /**
     * May stay unset; every callback checks it for null first.
     */
    private OnSearchPoiResultClickListener resultClickListener;           //监听器

    /**
     * Package-private so the generated binder can assign it directly.
     */
    @Bind(R.id.tv_addr_type) TextView tvAddrType;
    @Bind(R.id.btn_search_cancel) Button btnCancel;
    @Bind(R.id.btn_search_clear_content) ImageButton btnClearContent;
    @Bind(R.id.et_addr_content) EditText etAddrContent;

    @Bind(R.id.lv_search_result) ListView lvSearchResult;
    @Bind(R.id.ll_search_no_data) LinearLayout llSearchNoData;

    /**
     * Null until initSearch runs, so clearSearchResults and the clear button require
     * setAddressType to have been called.
     */
    PointSearchResultAdapter resultAdapter;

    /**
     * Kept so that tapping a suggested city can rerun the same keyword in that city.
     */
    private String lastKeyword;                                           //最后的输入搜索关键字
    /**
     * Also overwritten by the city picker callback registered in init; searchPoi does nothing
     * while this is empty.
     */
    String city;                                                //搜索的城市

    /**
     * Set before the reverse geocode request and read again in its callback.
     */
    private SearchPointModel selectedPoint;                               //选择的地点

    /**
     * Parsed form of cacheRecord; it is parsed again only when empty, and saveSearchRecord empties
     * it after each write.
     */
    private ArrayList<SearchPointModel> cachedAddresses;                  //历史记录，缓存的搜索记录
    /**
     * Raw history string, loaded from preferences only while it is empty.
     */
    private String cacheRecord;

    /**
     * Created on the first calculatePrice call and reused for later ones.
     */
    private CalculatePriceAction priceAction;                             //计算价格的网络请求Action


    public PoiSearchView(Context context) {
        super(context);
        init(context);
    }

    public PoiSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**初始化布局*/
    private void init(Context context) {
        this.context = context;

        // Inflating with this view as the root attaches the layout's children here, which
        // ButterKnife.bind needs in order to find them, so binding must follow inflation.
        inflate(this.context, R.layout.activity_appoint_public_inner_view, this);
        ButterKnife.bind(this);

        tvAddrType.setOnClickListener(this);
        // Registers a static listener on CitySearchActivity; a picked city updates both the label
        // and the search city, and release clears it again.
        CitySearchActivity.setSearchResultListener(new CitySearchActivity.OnSearchResultClickListener() {
            @Override
            public void onSearchResult(String city_alias) {
                tvAddrType.setText(city_alias);
                city = city_alias;
            }
        });
    }

    /**设置 始发地/目的地标识
     * @param isStart 是否是始发地
     * @param city      搜索的城市*/
    public void setAddressType(boolean isStart, String city){
        // initSearch runs its setup only once, so repeated calls add no duplicate text watchers or
        // click listeners.
        initSearch();           //初始化搜索相关组件

        this.city = city;
        if(TextUtils.isEmpty(this.city))
            tvAddrType.setText(isStart ? "始发地" : "目的地");       //没有城市时，显示始发地/目的地
        else
            tvAddrType.setText(city);

        etAddrContent.setHint(isStart ? "输入始发地" : "输入目的地");

        // Posted to the main thread's queue, so the history list and the soft keyboard are applied
        // after this call returns rather than inline.
        new Handler(Looper.getMainLooper()).post(new Runnable() {               //设置搜索结果加载器显示历史记录
            @Override
            public void run() {

                // getCacheSearchAddress returns null when there is no history, and that null is
                // passed to the adapter as is.
                resultAdapter.setItems(PoiSearchView.this.getCacheSearchAddress());//显示本地缓存记录
                SystemUtils.showSoftInput(etAddrContent);
            }
        });
    }

    /**调用后台接口，计算线路价格*/
    public void calculatePrice(double startLat, double startLogt, double endLat, double endLogt, int rideType){
        // Builds a form-style body without URL-encoding; for example, startLat 40.0 and startLogt
        // 116.3 produce "&startAddressLongitude=116.3&startAddressLatitude=40.0", longitude first.
        String body = "l_key=" + ((CustomApplication) this.context.getApplicationContext()).getUserModel().getKey()
                + "&startAddressLongitude=" + startLogt
                + "&startAddressLatitude=" + startLat
                + "&endAddressLongitude=" + endLogt
                + "&endAddressLatitude=" + endLat
                + "&distanceType=" + rideType;

        if(priceAction == null)
            priceAction = new CalculatePriceAction(this.context);

        // The answer arrives later in CalculatePriceAction's onSuccess or onError.
        priceAction.postRequest("http://app.example:8082/ride/rideService.jws?calculatePrice", body);
    }

    /**
     * Turns the backend response into a single onPriceCalculated call.
     */
    private class CalculatePriceAction extends SimpleHelper{

        public CalculatePriceAction(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JSONObject response) throws Exception {
            // Both values stay 0 when the response has no "obj".
            float distance =0, total =0;
            JSONObject obj = response.optJSONObject("obj");                             //计算出的总价和里程
            if(obj != null){
                String total_str = obj.optString("price");
                // An empty string counts as "0"; for example, {"price":"12.5","mileages":""} gives
                // total 12.5 and distance 0. A non-numeric string throws NumberFormatException out
                // of onSuccess.
                total = Float.parseFloat(TextUtils.isEmpty(total_str) ? "0" : total_str);

                String distance_str = obj.optString("mileages");
                distance = Float.parseFloat(TextUtils.isEmpty(distance_str) ? "0" : distance_str);
            }

            if(PoiSearchView.this.resultClickListener != null){
                // An empty error message tells the listener that the calculation succeeded.
                resultClickListener.onPriceCalculated("", distance, total);
            }
        }

        @Override
        public void onError(String errorMsg) {
            // A default message is supplied so that failures always carry non-empty text, together
            // with -1 for distance and price.
            if(TextUtils.isEmpty(errorMsg)){
                errorMsg = "抱歉，未搜索到有效线路";
            }
            if(PoiSearchView.this.resultClickListener != null){
                resultClickListener.onPriceCalculated(errorMsg, -1, -1);
            }
        }
    }

    /**POI搜索时初始化*/
    private void initSearch(){
        // A null poiSearch marks the first call; every later call skips the whole setup.
        if(poiSearch == null){
            poiSearch = PoiSearch.newInstance();                                          //搜索功能
            resultAdapter = new PointSearchResultAdapter(context);
            lvSearchResult.setAdapter(resultAdapter);

            poiSearch.setOnGetPoiSearchResultListener(this);

            resultAdapter.setResultClickListener(this);
            btnCancel.setOnClickListener(this);
            btnClearContent.setOnClickListener(this);

            // Each text change either clears the list and hides the clear button (empty text) or
            // shows the list and sends a search request, one request per change.
            etAddrContent.addTextChangedListener(new MyTextWatcher() {
                @Override
                public void onTextChange(String text) {                                    //输入关键字搜索
                    if(TextUtils.isEmpty(text)){
                        PoiSearchView.this.btnClearContent.setVisibility(GONE);
                        PoiSearchView.this.clearSearchResults();
                    }else{
                        PoiSearchView.this.btnClearContent.setVisibility(VISIBLE);
                        PoiSearchView.this.llSearchNoData.setVisibility(GONE);
                        PoiSearchView.this.lvSearchResult.setVisibility(VISIBLE);

                        searchPoi(text, PoiSearchView.this.city);
                    }
                }
            });


            // Hides the keyboard when the input loses focus.
            etAddrContent.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View arg0, boolean hasFocus) {
                    if (!hasFocus) {
                        SystemUtils.hideSoftInput(arg0);
                    }
                }
            });

        }
    }

    /**城市内检索
     * @param keyword 关键字
     * @param city      城市*/
    private void searchPoi(String keyword, String city) {
        // Returns without a request when the keyword or this view's city field is empty; the query
        // itself uses the city argument.
        if(TextUtils.isEmpty(keyword) || TextUtils.isEmpty(this.city))
            return;

        // Asks for up to 20 results; the answer comes back in onGetPoiResult.
        poiSearch.searchInCity((new PoiCitySearchOption()).keyword(keyword).city(city).pageCapacity(20));
        lastKeyword = keyword;
    }

    /**清空搜索结果列表*/
    final void clearSearchResults() {
        // Before any setItems the adapter's list may be null, in which case nothing happens.
        if(resultAdapter.items != null) {
            resultAdapter.items.clear();
            resultAdapter.notifyDataSetChanged();
        }
    }

    /**获取缓存的历史访问记录*/
    final ArrayList<SearchPointModel> getCacheSearchAddress(){
        if(TextUtils.isEmpty(cacheRecord))
            cacheRecord = PreferenceUtils.getString2(this.context, "search_record", "");

        // With no stored history the result is null, not an empty list.
        if(TextUtils.isEmpty(cacheRecord))
            return null;        //缓存为空时

        // Reuses the parsed list until saveSearchRecord empties it.
        if(cachedAddresses != null && !cachedAddresses.isEmpty())
            return cachedAddresses;

        cachedAddresses = new ArrayList<>(10);
        // Example: "A#Road 1#40.0,116.3#CityX#AreaY@@@B#..." yields one point per segment, with
        // the fields in name, address, location, city, area order.
        String [] addrs = cacheRecord.split("@@@");
        for(String tmp : addrs){
            SearchPointModel point = new SearchPointModel();
            // The limit of -1 keeps trailing empty fields, so a record with an empty area still
            // splits into five parts.
            String[] details = tmp.split("#", -1);
            point.setName(details[0]);
            point.setAddress(details[1]);
            point.setLocationStr(details[2]);
            point.setCity(details[3]);
            point.setArea(details[4]);
            cachedAddresses.add(point);
        }

        return cachedAddresses;
    }

    /**保存访问记录，格式为：名称#地址#经纬度#城市#区县，多条记录以@@@分隔
     * @param name          地点名称
     * @param address       地点地址
     * @param locationStr   经纬度位置字符串，格式为：纬度,经度  40.0000,100.0000
     * @param city          城市
     * @param area          区县
     * */
    private void saveSearchRecord(String name, String address, String locationStr, String city, String area){
        if(TextUtils.isEmpty(name))
            return;         //名称为空时，不保存

        if(TextUtils.isEmpty(cacheRecord))
            cacheRecord = PreferenceUtils.getString2(this.context, "search_record", "");

        // Record layout is name#address#location#city#area; a null address is written as empty
        // text.
        StringBuilder builder = new StringBuilder();
        builder.append(name).append('#').append(address==null? "": address).append('#').
                append(locationStr).append("#").append(city).append('#').append(area);

        // First record ever: only preferences are written, so the empty cacheRecord makes the next
        // read reload from preferences.
        if(TextUtils.isEmpty(cacheRecord)){
            PreferenceUtils.putString2(this.context, "search_record", builder.toString());
            if(cachedAddresses != null)
                cachedAddresses.clear();
        }else{
            // Duplicates are detected by name alone, either as the first record or right after a
            // separator; an existing "Park#..." blocks any new "Park" record.
            if(cacheRecord.startsWith(name + "#") || cacheRecord.contains("@@@" + name + "#"))      //缓存字符串中包含此地点，则返回
                return;

            if(!cacheRecord.contains(builder.toString())){
                // Prepending puts the newest place first in the history list.
                builder.append("@@@").append(cacheRecord);
                cacheRecord = builder.toString();
                cacheRecord = StringUtil.limitSegments(cacheRecord);

                PreferenceUtils.putString2(this.context, "search_record", cacheRecord);
                // Emptying the parsed list forces getCacheSearchAddress to parse the new string.
                if(cachedAddresses != null)
                    cachedAddresses.clear();
            }
        }
        LogUtil.debug("HCDebug", "------搜索地点存储完成------" + builder.toString());
    }

    /* =============================POI 搜索结果============================ */
    @Override
    public void onGetPoiResult(PoiResult poiResult) {
        // Closes the loading dialog that onResultClick shows for a city row; it is called for
        // every result.
        BaseActivity.dismissLoading();

        // Concrete POIs take priority, then suggested cities, and otherwise the empty-state view
        // replaces the list.
        if(poiResult!=null && poiResult.getAllPoi()!=null && !poiResult.getAllPoi().isEmpty()){
            showPoiResults(poiResult.getAllPoi());
        }else if(poiResult!=null && poiResult.getSuggestCityList()!=null && !poiResult.getSuggestCityList().isEmpty()){
            showCityResults(poiResult.getSuggestCityList());
        }
        else{
            clearSearchResults();
            llSearchNoData.setVisibility(VISIBLE);
            lvSearchResult.setVisibility(GONE);
        }
    }

    @Override
    public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {
    }

    /**显示POI搜索到的结果列表*/
    private void showPoiResults(List<PoiInfo> resultInfo){
        ArrayList<SearchPointModel> locations = new ArrayList<>(resultInfo.size());
        for(PoiInfo info : resultInfo){
            // POIs without coordinates are skipped because each row needs a "lat,lng" location
            // string.
            if(info.location != null){
                SearchPointModel searchPointModel = new SearchPointModel();

                // replace removes every occurrence of the text, not only the leading one.
                if(info.address.startsWith("中国")){
                    info.address = info.address.replace("中国", "");
                }
                searchPointModel.setAddress(info.address);
                searchPointModel.setName(info.name);
                searchPointModel.setCity(info.city);
                searchPointModel.setLocationStr(info.location.latitude + "," + info.location.longitude);
                // The area holds the city for now; onGetReverseGeoCodeResult overwrites it with
                // the district when the geocode succeeds.
                searchPointModel.setArea(info.city);

                locations.add(searchPointModel);
            }
        }

        resultAdapter.setItems(locations);
    }

    /**显示建议城市的结果列表*/
    private void showCityResults(List<CityInfo> resultInfo){
        ArrayList<SearchPointModel> cities = new ArrayList<>(resultInfo.size());
        for(CityInfo info : resultInfo){
            SearchPointModel searchPointModel = new SearchPointModel();

            searchPointModel.setName(info.city);
            // An empty city marks the row as a suggested city, which onResultClick checks to
            // decide between searching and selecting.
            searchPointModel.setCity("");

            cities.add(searchPointModel);
        }
        resultAdapter.setItems(cities);
    }

    /* =============================组件监听事件============================ */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_addr_type:             //选择城市
                CitySearchActivity.start(context, this.city);
                break;
            case R.id.btn_search_cancel:        //取消当前搜索
                if(resultClickListener != null)
                    resultClickListener.onCancel3();
                break;
            case R.id.btn_search_clear_content: //清除关键字，搜索框显示历史记录
                // Setting empty text fires the text watcher, which already clears the results; the
                // history list is then shown in their place.
                etAddrContent.setText("");
                clearSearchResults();
                resultAdapter.setItems(getCacheSearchAddress());
                break;
        }
    }

    @Override
    public void onResultClick(SearchPointModel point) {
        // A suggested-city row reruns the last keyword in that city behind a loading dialog.
        if(TextUtils.isEmpty(point.getCity())){          //点击城市item，则开始搜索这个城市
            BaseActivity.showLoading(this.context);

            SystemUtils.hideSoftInput(etAddrContent);
            searchPoi(lastKeyword, point.getName());
        }else{                                          //点击具体地点，通过反向地址解析获取更详细的位置描述
            this.selectedPoint = point;

            // The geocoder is created on the first place selection and reused afterwards.
            if(geoCoder == null) {
                geoCoder = GeoCoder.newInstance();
                geoCoder.setOnGetGeoCodeResultListener(this);
            }
            geoCoder.reverseGeoCode((new ReverseGeoCodeOption()).location(point.getLocation()));
        }
    }

    @Override
    public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
    }

    @Override
    public void onGetReverseGeoCodeResult(ReverseGeoCodeResult geoCodeResult) {
        // On failure or a null result, the area keeps the city value copied in showPoiResults.
        if(geoCodeResult != null && geoCodeResult.error == SearchResult.ERRORNO.NO_ERROR) {         //返回更详细的信息，如区县
            selectedPoint.setArea(geoCodeResult.getAddressDetail().district);
        }

        if(resultClickListener != null){                                                                //回调函数
            // The listener receives the point before the input is cleared and the record saved.
            resultClickListener.onPoiSelected(selectedPoint);
        }

        // Clearing the text fires the text watcher, which empties the result list.
        etAddrContent.setText("");
        SystemUtils.hideSoftInput(etAddrContent);           //停止输入

        // Rebuilt in the same "lat,lng" format that showPoiResults produces, so saved records
        // match the search results.
        String locationStr = selectedPoint.getLocation().latitude + "," + selectedPoint.getLocation().longitude;
        saveSearchRecord(selectedPoint.getName(), selectedPoint.getAddress(), locationStr, selectedPoint.getCity(), selectedPoint.getArea());
    }

    /**POI搜索组件回调*/
    public interface OnSearchPoiResultClickListener{
        /**点击取消按钮*/
        void onCancel3();

        /**点击搜索结果*/
        void onPoiSelected(SearchPointModel selectedPoint);

        /**骑行价格计算结果*/
        void onPriceCalculated(String errorMsg, float distance, float price);
    }

    /**组件设置监听器*/
    public void setOnSearchPoiResultClickListener(OnSearchPoiResultClickListener resultClickListener) {
        this.resultClickListener = resultClickListener;
    }

    /** 销毁资源， 应在Activity的onDestroy()方法中调用*/
    public void release() {
        // Destroys whichever SDK objects were created; the fields keep their references, so the
        // view should not search again afterwards.
        if(routeSearch != null)
            routeSearch.destroy();
        if(poiSearch != null)
            poiSearch.destroy();
        if(geoCoder != null)
            geoCoder.destroy();
        // Drops the static listener so CitySearchActivity no longer calls back into this view.
        CitySearchActivity.clearListener();
    }
}
