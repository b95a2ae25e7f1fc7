/*
 * Shows the user's car details and audit state, and lets the user change the car type or open car
 * identification. onCreate first renders a copy cached in preferences under "CARINFO". onStart
 * then fetches fresh details each time the activity becomes visible, caching the returned "obj"
 * before rendering it through showCarInfo. showCarInfo fills car, carName, brandLogo and
 * auditStatus, which the click handlers pass on to the type and identify screens. Results from
 * those screens either update the type display in place or trigger a reload, and the identify row
 * is shown only while carName is non-empty.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.altavio.R;
import com.altavio.activitys.UpdateCarTypeActivity;
import com.altavio.models.CarModel;
import com.altavio.utils.Constants;

import org.json.JSONException;
import org.json.JSONObject;

public class CarInfoActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Request codes that onActivityResult uses to tell a type-picker result from an identify
     * result.
     */
    private static final int REQUEST_CAR_TYPE = -4;
    private static final int REQUEST_CAR_IDENTIFY = 2;
    private TextView carTypeText;
    private TextView carText;
    private LinearLayout carTypeLayout;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView descText;
    private LinearLayout identifyLayout;
    private ImageView carTypeImage = null;
    private ImageView nextArrow;
    private ImageView authStateImage;
    private BitmapManage bitmapManager = null;
    /**
     * Drives updateIdentifyVisibility. It is seeded from the layout text, then replaced by server
     * data or by the type picker's result.
     */
    private String carName = "";
    /**
     * Image path appended to the image host for the logo, and passed to the type picker as
     * "carBrandLogo".
     */
    private String brandLogo = "";
    private String auditStatus;
    private CarModel car;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_info);
        bitmapManager = BitmapManage.getInstance(this);

        initViews();
        bindListeners();

        //获取数据
        String carResult = PreferenceUtils.getString2(this, "CARINFO", "");
        // Valid cached data is shown at once and the loading panel is hidden. Unparseable cache
        // leaves the panel visible until the fetch in onStart replaces it.
        if (!TextUtils.isEmpty(carResult)) {
            try {
                JSONObject carObject = new JSONObject(carResult);
                showCarInfo(carObject);
                loadingLayout.setVisibility(View.GONE);
            } catch (JSONException e) {
                e.printStackTrace();
                loadingLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart follows onCreate and also runs whenever the user returns from another screen, so
        // the details are refetched after the picker or identify screens close.
        loadCarInfo();
    }

    private void initViews() {
        setTitleText(R.string.car_info);
        carTypeLayout = (LinearLayout) findViewById(R.id.car_type);
        identifyLayout = (LinearLayout) findViewById(R.id.ll_car_identify);
        // Stays disabled until showCarInfo enables it based on the audit status.
        carTypeLayout.setEnabled(false);
        carTypeText = (TextView) findViewById(R.id.tv_car_type);
        carText = (TextView) findViewById(R.id.tv_car);
        carTypeImage = (ImageView) findViewById(R.id.im_car_type);
        nextArrow = (ImageView) findViewById(R.id.iv_next1);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descText = (TextView) findViewById(R.id.tv_desc);

        authStateImage = (ImageView) findViewById(R.id.iv_car_auth_state);
        // Takes whatever text the layout holds, so updateIdentifyVisibility has a value before any
        // data arrives.
        carName = carTypeText.getText().toString();
    }

    /**
     * The identify row appears only once a car series name is known.
     */
    final void updateIdentifyVisibility() {
        if (!TextUtils.isEmpty(carName)) {
            identifyLayout.setVisibility(View.VISIBLE);
        } else {
            identifyLayout.setVisibility(View.GONE);
        }
    }

    private void bindListeners() {
        carTypeLayout.setOnClickListener(this);
        identifyLayout.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        // backView comes from BaseActivity and is routed to this activity's onClick as well.
        backView.setOnClickListener(this);
    }

    private void loadCarInfo() {
        DialogUtil.showLoadingState(loadingLayout, descText, loadingImage);
        int result = HttpManage.sendRequest(this, "http://api.service.example:8082/myCar2/myCarService.jws?myCarDetail",
                "l_key=" + app.getUserModel().getKey(),
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        if (null != response) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                JSONObject errJsonObject = jsonObject.getJSONObject("error");
                                int errCode = errJsonObject.getInt("err_code");

                                // On success the "obj" is cached and then rendered, so the next
                                // onCreate can show it without waiting. Other codes show err_msg,
                                // while bad JSON, a null body or a Volley error show the failed
                                // state.
                                if (errCode == 0 || errCode == 1) {

                                    loadingLayout.setVisibility(View.GONE);
                                    JSONObject object = jsonObject.getJSONObject("obj");
                                    PreferenceUtils.putString2(CarInfoActivity.this, "CARINFO", object.toString());
                                    showCarInfo(object);
                                    updateIdentifyVisibility();
                                } else {
                                    String message = errJsonObject.getString("err_msg");
                                    DialogUtil.showStateMessage(loadingLayout, descText, loadingImage, message);
                                }
                            } catch (JSONException e) {
                                L.info(e.getMessage());
                                DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                            }
                        } else {
                            DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError arg0) {
                        DialogUtil.showLoadFailedState(loadingLayout, descText, loadingImage);
                    }
                });

        // 1 means the request could not be sent
        if (result == 1) {
            DialogUtil.showNetworkErrorState(loadingLayout, descText, loadingImage);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_loading:
                loadCarInfo();
                break;
            case R.id.car_type:
                // The current logo is passed along, and the picked type returns through
                // onActivityResult under REQUEST_CAR_TYPE.
                Intent intent = new Intent(context, UpdateCarTypeActivity.class);
                intent.putExtra("carBrandLogo", brandLogo);
                startActivityForResult(intent, REQUEST_CAR_TYPE);
                // The old logo is cleared here, and onActivityResult loads the one the picker
                // returns.
                carTypeImage.setImageBitmap(null);
                break;
            case R.id.ll_car_identify:
                intent = new Intent(this, CarIdentifyNewActivity.class);
                // car holds whatever showCarInfo last built, and stays null until cached or
                // fetched data has been shown.
                intent.putExtra("carModel", car);
                startActivityForResult(intent, REQUEST_CAR_IDENTIFY);
                break;
            case R.id.tv_left_back:
                // Result code 33 is returned to the caller before closing.
                setResult(33);
                finish();
                break;
        }
    }

    /**
     * Lets JSONException from setDatas reach the caller, which decides between keeping the loading
     * panel and showing a failed state.
     */
    private void showCarInfo(JSONObject object) throws JSONException {
        car = new CarModel();
        car.setDatas(object);
        L.info("object=" + object);
        carName = car.getCarSeriesName();
        brandLogo = car.getCarBrandLogo();
        auditStatus = car.getAuditStatus();
        try {
            // The audit status number indexes AUTH_ICONS directly. Any exception, including an
            // index outside the array, falls back to icon 0. For example, a status of "3" shows
            // AUTH_ICONS[3], locks the type row and reveals carText.
            int index = StringUtil.parseIntSafe(auditStatus);
            LogUtil.debug("HCDebug", "---CarInfo---index=" + index);
            authStateImage.setBackgroundResource(Constants.AUTH_ICONS[index]);

            // the car type can't be changed while the audit status is 1 or 3
            if (index == 1 || index == 3) {
                carTypeLayout.setEnabled(false);
                nextArrow.setVisibility(View.GONE);
            } else {
                carTypeLayout.setEnabled(true);
                nextArrow.setVisibility(View.VISIBLE);
            }

            // carText is only ever made visible here and never hidden again in this class.
            if (index == 3) {
                carText.setVisibility(View.VISIBLE);
            }

        } catch (Exception e) {
            e.printStackTrace();
            authStateImage.setBackgroundResource(Constants.AUTH_ICONS[0]);
        }
        carTypeText.setText(carName);
        // The logo is loaded only when a path exists; the view's tag is set to the same URL that
        // is passed to loadImage.
        if (!TextUtils.isEmpty(brandLogo)) {
            carTypeImage.setTag("http://images.service.example" + brandLogo);
            bitmapManager.loadImage("http://images.service.example" + brandLogo, carTypeImage);
        }
    }

    /**
     * resultCode is not checked; only the extras bundle matters. A type result updates the name
     * and logo locally without a server call, while an identify result refetches. Identify
     * visibility is recomputed at the end in every case, even when no data came back.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (null != data) {
            Bundle bundle = data.getExtras();
            if (null != bundle) {
                if (requestCode == REQUEST_CAR_TYPE) {
                    carName = bundle.getString("carType");
                    carTypeText.setText(carName);
                    brandLogo = bundle.getString("carBrandLogo");
                    bitmapManager.loadImage("http://images.service.example" + brandLogo, carTypeImage);
                } else if (requestCode == REQUEST_CAR_IDENTIFY) {
                    loadCarInfo();
                }
            }
        }

        updateIdentifyVisibility();
    }
}
