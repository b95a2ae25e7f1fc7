/*
 * Shows a searchable list of cities with sticky headers and a letter sidebar, and reports the
 * picked city name to a static listener before closing. Callers register the listener with
 * setSearchResultListener and open the screen with start, passing the current city to show as a
 * shortcut row. Each edit of the search text posts a new list request filtered by name; the shared
 * helper either creates the adapter or replaces its data. While the search text is non-empty the
 * sidebar is hidden, and onCitiesLoaded only updates the sidebar's index while it is visible.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.DeviceUtil;
import com.altavio.R;
import com.altavio.adapters.CityStickyAdapter;
import com.altavio.components.CustomApplication;
import com.altavio.components.listeners.MyTextWatcher;
import com.altavio.fragment.PublishFragment;
import com.altavio.handle.SidebarForCities;
import com.altavio.models.CitiesModel;
import com.altavio.utils.httphelper.GetListHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * @FileName: CitySearchActivity.java
 * @class: CitySearchActivity
 */
public class CitySearchActivity extends BaseActivity implements CityStickyAdapter.OnGetCitiesListener {

    @Bind(R.id.tv_left_back)
    TextView backButton;
    @Bind(R.id.tv_logo)
    TextView logoText;
    @Bind(R.id.et_search)
    EditText searchEdit;
    @Bind(R.id.stickyListView)
    StickyListHeadersListView cityListView;
    @Bind(R.id.sidebar)
    SidebarForCities sidebar;
    @Bind(R.id.tvCurrentCity)
    TextView currentCityView;

    private GetListHelper<CitiesModel> helper;
    /**
     * Static, so the callback outlives this activity and is replaced only by another
     * setSearchResultListener or cleared by clearListener.
     */
    static OnSearchResultClickListener listener;
    CityStickyAdapter adapter;

    public interface OnSearchResultClickListener {
        //选择完成
        void onSearchResult(String cityName);
    }

    public static void start(Context context, String current) {
        context.startActivity(new Intent(context, CitySearchActivity.class).putExtra("city_current", current));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_route_city);
        ButterKnife.bind(this);
        backButton.setVisibility(View.VISIBLE);
        logoText.setText("城市选择");
        logoText.setVisibility(View.VISIBLE);
        // Gives the sidebar the list it scrolls when a letter is touched.
        sidebar.setListView(cityListView);

        String current = getIntent().getStringExtra("city_current");
        // The current city is kept as the view's tag for onCurrentCityClick; with no extra the row
        // is hidden, so that tag is never read.
        if (!TextUtils.isEmpty(current)) {
            currentCityView.setText(getString(R.string.city_current,current));
            currentCityView.setTag(current);
        }else{
            currentCityView.setVisibility(View.GONE);
        }
        setupListeners();
        // An empty name requests the full, unfiltered list.
        requestCities("");
    }


    private void setupListeners() {
        // Returning false hides the keyboard without consuming the touch, so scrolling and sidebar
        // jumps still work.
        View.OnTouchListener OnTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                DeviceUtil.hideSoftInput(searchEdit);
                return false;
            }
        };
        cityListView.setOnTouchListener(OnTouchListener);
        sidebar.setOnTouchListener(OnTouchListener);

        cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String cityName = (String) adapter.getItem(position);
                if (listener != null) listener.onSearchResult(cityName);
                goBack(null);
            }
        });

        // Every text change sends a new request; clearing the text brings the sidebar back and
        // shows the hot-city tag again.
        searchEdit.addTextChangedListener(new MyTextWatcher() {
            @Override
            public void onTextChange(String s) {
                boolean isEmpty = TextUtils.isEmpty(s);
                sidebar.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
                // the adapter only exists once the first city list has loaded
                if (adapter != null) {
                    adapter.setHideHotCityTag(!isEmpty);
                }
                requestCities(s);
            }
        });
    }

    private void requestCities(String name) {
        // The helper is built once and reused, so later searches go through the same callbacks.
        if (helper == null) {
            helper = new GetListHelper<CitiesModel>(this, CitiesModel.class) {
                @Override
                public void onListLoaded(ArrayList<CitiesModel> list, JSONObject json) {
                    // The first result creates the adapter; later results only swap its data,
                    // which keeps the list's scroll setup.
                    if (adapter == null) {
                        adapter = new CityStickyAdapter(context, list);
                        cityListView.setAdapter(adapter);
                    } else {
                        adapter.setCities(list);
                    }
                }

                @Override
                public void onError(String response) {
                    Toast.makeText(CitySearchActivity.this, "城市列表加载失败", Toast.LENGTH_SHORT).show();
                }
            };
        }
        // The search name and the logged-in user's key are sent as form-style parameters.
        String params = "name=" + name + "&l_key=" + CustomApplication.getInstance().getUserModel().getKey();
        helper.postRequest("http://app.example:8082/city/cityService.jws?list", params);
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }


    /**
     * Hides the keyboard, sets PublishFragment.skipNextResume and finishes; the view argument is
     * unused, and this class passes null.
     */
    public void goBack(View view) {
        DeviceUtil.hideSoftInput(searchEdit);
        PublishFragment.skipNextResume = true;
        finish();
    }

    @OnClick(R.id.tvCurrentCity)
    public void onCurrentCityClick() {
        String current = (String) currentCityView.getTag();
        if (listener != null) listener.onSearchResult(current);
        goBack(null);
    }

    @Override
    public void onCitiesLoaded(List<String> cities) {
        if (sidebar.getVisibility() == View.VISIBLE)
            sidebar.setDatas(cities);
    }

    public static void setSearchResultListener(OnSearchResultClickListener l) {
        listener = l;
    }

    public static void clearListener(){
        listener=null;
    }
}
