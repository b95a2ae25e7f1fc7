/*
 * Lets the user view and edit one saved route's start and end addresses, then save the route to
 * the server or delete it there. The route arrives as a serialized LineModel argument, which
 * initView reads and shows in the two address labels. Tapping either address slides a ViewFlipper
 * to a POI search panel, and the searchingStart flag records which end is being picked until
 * onPoiSelected writes the result into lineModel and slides back. Save and delete each post
 * through a SimpleHelper created on first use and reused; on success a message shows, then after
 * 500 ms the button is re-enabled and the screen goes back.
 */
package com.altavio.fragment;

import android.os.Bundle;
import android.os.Handler;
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
import com.altavio.components.dialog.CommonDialog;
import com.altavio.models.LineModel;
import com.altavio.models.SearchPointModel;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/*与服务器通信*/
public class LineDetailFragment extends BaseFragment implements PoiSearchView.OnSearchPoiResultClickListener {
    @Bind(R.id.tv_logo)
    TextView titleText;
    @Bind(R.id.tv_right_ok)
    TextView saveText;
    @Bind(R.id.tv_left_back)
    TextView backText;
    @Bind(R.id.tv_where_start)
    TextView startAddressText;
    @Bind(R.id.ll_add_start)
    LinearLayout startLayout;
    @Bind(R.id.tv_where_end)
    TextView endAddressText;
    @Bind(R.id.ll_add_end)
    LinearLayout endLayout;
    @Bind(R.id.btn_delete)
    Button deleteButton;
    @Bind(R.id.vf_root)
    ViewFlipper viewFlipper;
    @Bind(R.id.poi_search_view)
    PoiSearchView poiSearchView;

    private final static int REQUEST_START_POINT = 291;
    private final static int REQUEST_END_POINT = 292;
    LineModel lineModel;
    private SimpleHelper saveHelper;
    SimpleHelper deleteHelper;
    CommonDialog confirmDialog;

    /**
     * Set by showSearchPanel and read by onPoiSelected to decide whether a picked POI becomes the
     * start or the end of the route.
     */
    private boolean searchingStart;
    /**
     * Cached device location from app; showSearchPanel refuses to open the search panel while this
     * is null.
     */
    private BDLocation location;
    /**
     * City passed to the search view to scope its searches; only applyLocation assigns it, so it
     * changes when a start point is applied.
     */
    private String city;

    /**
     * Stores the model under the key "lineModel", the same key initView reads back, so the two
     * keys must stay equal.
     */
    public static LineDetailFragment newInstance(LineModel model) {
        LineDetailFragment fragment = new LineDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable("lineModel", model);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View createView(LayoutInflater inflater, ViewGroup container) {
        View v = inflater.inflate(R.layout.fragment_line_detail, container, false);
        ButterKnife.bind(this, v);
        // Placeholder only; initView replaces it with the model taken from the arguments.
        lineModel = new LineModel();
        initView();
        return v;
    }

    @OnClick(R.id.btn_delete)
    public void deleteLine() {
        // The helper is built once and reused on later deletes; its callbacks use the alertDialog
        // field, which the OK listener sets just before posting.
        if (deleteHelper == null) {
            deleteHelper = new SimpleHelper(activity) {
                @Override
                public void onSuccess(JSONObject jsonObject) throws Exception {
                    DialogUtil.dismissDialogWithMessage(activity, alertDialog, "删除成功");
                    // The 500 ms delay leaves the success message on screen before the button is
                    // re-enabled and the fragment goes back.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setViewEnabled(deleteButton, true);
                            goBack(0);
                        }
                    }, 500L);
                }

                @Override
                public void onFailure(String responseString) {
                    setViewEnabled(deleteButton, true);
                    DialogUtil.dismissDialogWithMessage(activity, alertDialog, "删除失败 " + responseString);
                }
            };
        }

        // A new dialog is built on every tap, with the OK listener attached after it is shown.
        confirmDialog = new CommonDialog(activity, getString(R.string.sure_delete_line), getString(R.string.cancel), getString(R.string.lite_ok));
        if (!confirmDialog.isShowing()) {
            confirmDialog.show();
        }
        confirmDialog.setOkClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabling the button blocks a second delete until onSuccess or onFailure turns
                // it back on.
                setViewEnabled(deleteButton, false);
                if (confirmDialog.isShowing()) {
                    confirmDialog.dismiss();
                }

                alertDialog = DialogUtil.showLoadingDialog(activity, "提交中…");
                // Form-encoded body carrying the route id and the login key, for example
                // "id=7&l_key=abc" when the id is 7.
                final String params = "id=" + lineModel.id + "&l_key=" + loginKey;
                deleteHelper.postRequest("http://api.example:8082/route/commonRouteService.jws?delete", params);
            }
        });
        confirmDialog.setCancelClickListener(null);

    }

    /**
     * Writes a start point into lineModel and the start label. A picked POI takes precedence when
     * both arguments are given; when both are null nothing changes.
     */
    private void applyLocation(BDLocation bdLocation, SearchPointModel model) {
        if (bdLocation != null || model != null) {
            if (model != null) {
                city = model.getCity();
                LatLng latLng = model.getLocation();
                lineModel.startAddress = model.getName();
                lineModel.startAddressArea = model.getArea();
                lineModel.startDetailAddress = model.getAddress();
                lineModel.startAddressLatitude = latLng.latitude;
                lineModel.startAddressLongitude = latLng.longitude;
                startAddressText.setText(model.getName());
            } else {
                city = bdLocation.getCity();
                // The short name joins street and number with no separator, so "Main Rd" and "12"
                // give "Main Rd12"; the detail address also puts the district in front.
                lineModel.startAddress = bdLocation.getStreet() + bdLocation.getStreetNumber();
                lineModel.startDetailAddress = bdLocation.getDistrict() + bdLocation.getStreet() + bdLocation.getStreetNumber();
                lineModel.startAddressLatitude = bdLocation.getLatitude();
                lineModel.startAddressLongitude = bdLocation.getLongitude();
                lineModel.startAddressArea = bdLocation.getDistrict();
                startAddressText.setText(lineModel.startAddress);
            }
        }
    }

    @OnClick(R.id.ll_add_start)
    public void searchStartAddress() {
        showSearchPanel(true);
    }

    @OnClick(R.id.ll_add_end)
    public void searchEndAddress() {
        showSearchPanel(false);
    }

    //fetch start or end address
    private void showSearchPanel(boolean isSearchFromStart) {
        // Retries the application's location in case it arrived after initView ran.
        if (location == null) {
            location = app.getLocation();
        }
        if (location == null) {
            // While no location is known, only a toast appears; the panel stays hidden and
            // searchingStart keeps its old value.
            Toast.makeText(activity, "正在定位中...", Toast.LENGTH_SHORT).show();
        } else {
            // Child 1 is the search panel and child 0 the edit form; the animations are set before
            // the switch so the panel slides in from the right.
            if (viewFlipper.getDisplayedChild() != 1) {
                viewFlipper.setInAnimation(activity, R.anim.push_right_in);
                viewFlipper.setOutAnimation(activity, R.anim.push_left_out);
                viewFlipper.setDisplayedChild(1);
            }
            searchingStart = isSearchFromStart;
            poiSearchView.setAddressType(isSearchFromStart, city);
        }
    }

    @OnClick(R.id.tv_right_ok)
    public void saveLine() {
        // Disabled before the request so it cannot be sent twice; both callbacks re-enable it.
        setViewEnabled(saveText, false);
        if (saveHelper == null) {
            // The cast needs the host activity to be a LineFragmentActivity, otherwise it throws
            // ClassCastException on the first save.
            saveHelper = new SimpleHelper((LineFragmentActivity) getContext()) {
                @Override
                public void onSuccess(JSONObject jsonObject) throws Exception {
                    DialogUtil.dismissDialogWithMessage(activity, alertDialog, "保存成功");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setViewEnabled(saveText, true);
                            goBack(0);
                        }
                    }, 500L);
                }

                @Override
                public void onFailure(String responseString) {
                    setViewEnabled(saveText, true);
                    DialogUtil.dismissDialogWithMessage(activity, alertDialog, "保存失败 " + responseString);
                }
            };
        }
        alertDialog = DialogUtil.showLoadingDialog(activity, "提交中…");
        Map<String, String> map = new HashMap<>();
        map.put("id", lineModel.id);
        map.put("startAddress", lineModel.startAddress);
        map.put("startDetailAddress", lineModel.startDetailAddress);
        // Coordinates are sent as decimal strings, for example 31.2 becomes "31.2".
        map.put("startAddressLongitude", String.valueOf(lineModel.startAddressLongitude));
        map.put("startAddressLatitude", String.valueOf(lineModel.startAddressLatitude));
        map.put("endAddress", lineModel.endAddress);
        map.put("endDetailAddress", lineModel.endDetailAddress);
        map.put("endAddressLongitude", String.valueOf(lineModel.endAddressLongitude));
        map.put("endAddressLatitude", String.valueOf(lineModel.endAddressLatitude));
        map.put("l_key", loginKey);
        saveHelper.postRequestWithParams("http://api.example:8082/route/commonRouteService.jws?save", map);
    }

    private void initView() {
        titleText.setText(getString(R.string.line_detail));
        saveText.setVisibility(View.VISIBLE);
        saveText.setTextColor(activity.getResources().getColor(R.color.C1));
        titleText.setVisibility(View.VISIBLE);
        backText.setVisibility(View.VISIBLE);
        saveText.setText(getString(R.string.save));
        // If no model was passed in, the labels keep their layout text and lineModel is null.
        lineModel = (LineModel) getArguments().getSerializable("lineModel");
        if (lineModel != null) {
            startAddressText.setText(lineModel.startAddress);
            endAddressText.setText(lineModel.endAddress);
        }
        // Registers this fragment to receive picks and cancels from the search panel.
        poiSearchView.setOnSearchPoiResultClickListener(this);
        location = app.getLocation();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the view references that ButterKnife bound when the view was created.
        ButterKnife.unbind(this);
    }

    @Override
    public void onPoiSelected(SearchPointModel model) {
        // A POI without coordinates is rejected with a toast and the panel stays open, so
        // lineModel is not changed.
        if (model.getLocation() == null) {
            Toast.makeText(activity, "抱歉，该地址无效", Toast.LENGTH_SHORT).show();
            return;
        }

        hideSearchPanel();

        // searchingStart was set when the panel opened and tells which end this pick is for.
        if (searchingStart) {
            applyLocation(null, model);
        } else {
            endAddressText.setText(model.getName());
            lineModel.endAddress = model.getName();
            lineModel.endAddressCity = model.getCity();
            lineModel.endAddressArea = model.getArea();
            lineModel.endDetailAddress = model.getAddress();
            lineModel.endAddressLatitude = model.getLocation().latitude;
            lineModel.endAddressLongitude = model.getLocation().longitude;
        }

        // Save is enabled only when both labels hold text after trimming, so a label of only
        // spaces counts as empty and keeps Save disabled.
        String start = startAddressText.getText().toString().trim();
        String end = endAddressText.getText().toString().trim();
        if (!TextUtils.isEmpty(start) && !TextUtils.isEmpty(end)) {
            saveText.setEnabled(true);
        } else {
            saveText.setEnabled(false);
        }
    }

    @Override
    public void onPriceCalculated(String origin, float minPrice, float subTotal) {
    }

    @Override
    public void onCancel3() {
        hideSearchPanel();
    }

    private void hideSearchPanel() {
        // Mirror of showSearchPanel: the form slides back in from the left, and nothing happens
        // when it is already shown.
        if (viewFlipper.getDisplayedChild() != 0) {
            viewFlipper.setInAnimation(activity, R.anim.push_left_in);
            viewFlipper.setOutAnimation(activity, R.anim.push_right_out);
            viewFlipper.setDisplayedChild(0);
        }
    }
}
