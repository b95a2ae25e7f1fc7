/*
 * Screen for creating a line from a start and an end address and posting it to a server. A view
 * flipper switches between the form (child 0) and a POI search view (child 1); tapping the start
 * or end row opens the search, and onPoiSelected copies the chosen point into lineModel and flips
 * back. The start is first filled from the application's cached location, or, if that has no
 * address, by re-requesting location and polling on a background thread that reports through a
 * main-looper handler. Saving sends lineModel's fields in a POST, and on success posts a LineEvent
 * and goes back.
 */
package com.altavio.fragment;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.model.LatLng;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.activitys.PoiSearchView;
import com.altavio.activitys.fragmentactivity.LineFragmentActivity;
import com.altavio.event.LineEvent;
import com.altavio.models.LineModel;
import com.altavio.models.SearchPointModel;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public class AddLineFragment extends BaseFragment implements PoiSearchView.OnSearchPoiResultClickListener {

    @Bind(R.id.tv_logo) TextView logoText;
    @Bind(R.id.tv_left_back) TextView backText;
    @Bind(R.id.ll_add_start) LinearLayout startLayout;
    @Bind(R.id.ll_add_end) LinearLayout endLayout;
    @Bind(R.id.btn_save) Button saveButton;
    @Bind(R.id.tv_where_start) TextView startAddressText;
    @Bind(R.id.tv_where_end) TextView endAddressText;
    @Bind(R.id.vf_root) ViewFlipper rootFlipper;
    @Bind(R.id.poi_search_view) PoiSearchView poiSearchView;

    /**
     * Collects the start and end fields chosen on screen; it is recreated in initViews, so each
     * new view starts from an empty model.
     */
    private LineModel lineModel;
    private SimpleHelper saveHelper;
    /**
     * City of the current start, passed to the search view with each search; only fillStartAddress
     * sets it.
     */
    private String city;
    /**
     * Remembers which row opened the search so onPoiSelected knows whether the chosen point is the
     * start or the end.
     */
    private boolean searchingStart;

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View view = inflater.inflate(R.layout.fragment_add_tip, container, false);
        // Views must be bound before initViews, which uses them immediately.
        ButterKnife.bind(this, view);

        initViews();

        return view;
    }

    private void initViews() {
        logoText.setText(getString(R.string.add_tip2));
        rootFlipper.setDisplayedChild(0);
        logoText.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        lineModel = new LineModel();

        poiSearchView.setOnSearchPoiResultClickListener(this);

        // Runs last because it may call fillStartAddress, which needs lineModel and
        // startAddressText set up above.
        loadCachedLocation();
    }

    private void loadCachedLocation() {
        location = app.getLocation();
        // A location without an address cannot fill the start row, so it is treated like no
        // location and triggers a relocate.
        if (location != null && location.hasAddr()) {
            fillStartAddress(location, null);
        } else {
            requestRelocate();
        }
    }

    private static final int MSG_LOCATION_OK = 291;
    private static final int MSG_LOCATION_FAILED = 292;

    BDLocation location;
    /**
     * Bound to the main looper so results from the polling thread update views on the UI thread.
     */
    Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_LOCATION_OK:
                    location = app.getLocation();
                    // The views may have been unbound by onDestroyView while the poll was running,
                    // so the text view is checked before filling.
                    if (startAddressText != null) {
                        fillStartAddress(location, null);
                    }
                    break;

                case MSG_LOCATION_FAILED:
                    T.showShort(activity, "定位失败");
                    break;
            }
        }
    };

    /**
     * Seconds left for the polling thread; 30 means no poll is running, and it is set back to 30
     * when a poll ends.
     */
    int retryCount = 30;

    private void requestRelocate() {
        app.getLocationUtil().resumeRequestLocation(true);
        Toast.makeText(activity, "正在重新定位...", Toast.LENGTH_SHORT).show();

        // Skips starting a second poller while one is counting down (values 1 to 29); the relocate
        // request and toast above still happen on every call.
        if (retryCount < 30 && retryCount > 0) return;

        try {
            new Thread() {
                @Override
                public void run() {
                    super.run();

                    // Post-decrement: after 30 one-second checks with no address the test sees 0,
                    // fails and leaves the count at -1, which the check below detects; a success
                    // breaks out with the count at 0 or more.
                    while (retryCount-- > 0) {
                        try {
                            sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        if (app.getLocation() != null && app.getLocation().hasAddr()) {
                            // The location utility's locating flag is cleared once an address is
                            // found, as it is on timeout below; the handler then re-reads the
                            // location on the main thread.
                            app.getLocationUtil().setLocating(false);
                            location = app.getLocation();
                            handler.sendEmptyMessage(MSG_LOCATION_OK);
                            break;
                        }
                    }
                    if (retryCount < 0) {
                        app.getLocationUtil().setLocating(false);
                        handler.sendEmptyMessage(MSG_LOCATION_FAILED);
                    }
                    // Resetting to 30 marks the poll as finished so the next requestRelocate can
                    // start a new one.
                    retryCount = 30;
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void fillStartAddress(BDLocation location, SearchPointModel point) {
        // A selected point takes precedence over the device location; when both are null nothing
        // changes.
        if (location != null || point != null) {
            if (point != null) {
                city = point.getCity();
                // Assumes the point has coordinates; onPoiSelected rejects points without them
                // before calling here.
                LatLng latLng = point.getLocation();
                lineModel.startAddress = point.getName();
                lineModel.startAddressArea = point.getArea();
                lineModel.startDetailAddress = point.getAddress();
                lineModel.startAddressLatitude = latLng.latitude;
                lineModel.startAddressLongitude = latLng.longitude;
                startAddressText.setText(point.getName());
            } else {
                city = location.getCity();
                // The short address is street plus number and the detail address prefixes the
                // district, e.g. district D, street S and number 5 give "S5" and "DS5".
                lineModel.startAddress = location.getStreet() + location.getStreetNumber();
                lineModel.startDetailAddress = location.getDistrict() + location.getStreet() + location.getStreetNumber();
                lineModel.startAddressLatitude = location.getLatitude();
                lineModel.startAddressLongitude = location.getLongitude();
                lineModel.startAddressArea = location.getDistrict();
                startAddressText.setText(lineModel.startAddress);
            }
        }
    }

    @OnClick(R.id.ll_add_start) public void onStartClicked() {
        openSearch(true);
    }

    @OnClick(R.id.ll_add_end) public void onEndClicked() {
        openSearch(false);
    }

    private void openSearch(boolean isStart) {
        // Taps are ignored with a toast until a location has been obtained.
        if (location == null) {
            Toast.makeText(activity, "正在定位中...", Toast.LENGTH_SHORT).show();
            return;
        }

        // Animations are set only when actually switching to the search view, so repeated taps do
        // not replay the transition.
        if (rootFlipper.getDisplayedChild() != 1) {
            rootFlipper.setInAnimation(activity, R.anim.push_right_in);
            rootFlipper.setOutAnimation(activity, R.anim.push_left_out);
            rootFlipper.setDisplayedChild(1);
        }

        searchingStart = isStart;
        poiSearchView.setAddressType(isStart, city);
    }

    @OnClick(R.id.btn_save) public void saveLine() {
        // Disabled while the request is in flight; both callbacks below re-enable it.
        setViewEnabled(saveButton, false);
        // The helper is created once and reused for later saves; its callbacks read the
        // alertDialog field when they run, so they see the dialog shown by the latest save.
        if (saveHelper == null) {
            saveHelper = new SimpleHelper((LineFragmentActivity) getContext()) {
                @Override
                public void onSuccess(JSONObject result) throws Exception {
                    DialogUtil.dismissDialogWithMessage(activity, alertDialog, "保存成功");
                    // Re-enabling, notifying and leaving happen 500 ms later on the main-looper
                    // handler, after the success message has been shown.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setViewEnabled(saveButton, true);
                            eventBus.post(new LineEvent(LineEvent.OPEN_CLOSE_LINE));
                            // goBack(0) pops the back stack if it has more than one entry and
                            // otherwise finishes the activity.
                            goBack(0);
                        }
                    }, 500);
                }

                @Override
                public void onFailure(String e) {
                    setViewEnabled(saveButton, true);
                    DialogUtil.dismissDialogWithMessage(activity, alertDialog, "保存失败 " + e);
                }
            };
        }
        alertDialog = DialogUtil.showLoadingDialog(activity, "提交中…");

        Map<String, String> params = new HashMap<>();
        // id comes from the LineModel created in initViews; nothing on this screen sets it.
        params.put("id", lineModel.id);

        params.put("startAddress", lineModel.startAddress);
        params.put("startDetailAddress", lineModel.startDetailAddress);
        params.put("startAddressLongitude", String.valueOf(lineModel.startAddressLongitude));
        params.put("startAddressLatitude", String.valueOf(lineModel.startAddressLatitude));

        params.put("endAddress", lineModel.endAddress);
        params.put("endDetailAddress", lineModel.endDetailAddress);
        params.put("endAddressLongitude", String.valueOf(lineModel.endAddressLongitude));
        params.put("endAddressLatitude", String.valueOf(lineModel.endAddressLatitude));

        // loginKey was read from the user model in onAttach, not at save time.
        params.put("l_key", loginKey);

        saveHelper.postRequestWithParams("http://app.carpool.example:8082/route/commonRouteService.jws?save", params);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the bound view fields; the handler's null check on startAddressText depends on
        // this.
        ButterKnife.unbind(this);
    }

    private void showForm() {
        if (rootFlipper.getDisplayedChild() != 0) {
            rootFlipper.setInAnimation(activity, R.anim.push_left_in);
            rootFlipper.setOutAnimation(activity, R.anim.push_right_out);
            rootFlipper.setDisplayedChild(0);
        }
    }

    /**
     * Search-view callback that here only flips back to the form.
     */
    @Override
    public void onCancel3() {
        showForm();
    }

    @Override
    public void onPriceCalculated(String poiType, float distance, float estimatePrice) {

    }

    @Override
    public void onPoiSelected(SearchPointModel point) {
        // Points without coordinates are rejected and the search view stays shown.
        if (point.getLocation() == null) {
            Toast.makeText(activity, "抱歉，该地址无效", Toast.LENGTH_SHORT).show();
        } else {
            showForm();
            if (searchingStart) {
                fillStartAddress(null, point);
            } else {
                endAddressText.setText(point.getName());
                lineModel.endAddress = point.getName();
                lineModel.endAddressCity = point.getCity();
                lineModel.endAddressArea = point.getArea();
                lineModel.endDetailAddress = point.getAddress();
                lineModel.endAddressLatitude = point.getLocation().latitude;
                lineModel.endAddressLongitude = point.getLocation().longitude;
            }

            // Save is enabled only when both rows show non-empty trimmed text; the start row may
            // already hold text from the device location.
            String startStr = startAddressText.getText().toString().trim();
            String endStr = endAddressText.getText().toString().trim();
            if (!TextUtils.isEmpty(startStr) && !TextUtils.isEmpty(endStr)) {
                saveButton.setEnabled(true);
                saveButton.setBackgroundResource(R.drawable.accept_selector);
            } else {
                saveButton.setEnabled(false);
                saveButton.setBackgroundResource(R.drawable.round_color_c10);
            }
        }
    }
}
