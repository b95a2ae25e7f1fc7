/*
 * Screen for viewing and changing the user's home and company addresses. onCreate takes the
 * current location as a fallback coordinate pair and calls fetchAddresses. The fetch callback
 * writes the server list into preferences, then calls loadLocalAddresses to fill the fields and
 * views. Tapping a row opens SearchPointActivity with request code 3 for home or 4 for company.
 * onActivityResult stores the pick and posts that code to handler, which calls submitAddress 500
 * ms later; a successful submit calls saveAddress.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.R;
import com.altavio.activitys.SearchPointActivity;
import com.altavio.utils.AddressUtil;

/**
 * 常用地址
 */
@Deprecated
public class CommonAddress extends BaseActivity implements View.OnClickListener {


    private TextView backView;
    private TextView homeAddressView;
    private TextView companyAddressView;
    private LinearLayout homeLayout;
    private LinearLayout companyLayout;
    private String homeAddress;
    private String companyAddress;

    private BDLocation location;

    private String homeLatLng;
    private String companyLatLng;
    /**
     * Fallback "lat,lng" used when a stored address is missing; stays "0,0" if the app has no
     * location.
     */
    private String defaultLatLng = "0,0";

    private String homeArea;
    private String companyArea;
    private String homeDetailAddress;
    private String companyDetailAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_address);

        location = app.getLocation();
        if (location != null) {
            // Latitude comes first, matching the order submitAddress splits.
            defaultLatLng = location.getLatitude() + "," + location.getLongitude();
        }

        initViews();
        bindListeners();
        // Must follow initViews, because the fetch callback ends in loadLocalAddresses, which
        // writes to the address views.
        fetchAddresses();

    }

    @Override
    protected void onStart() {
        super.onStart();
        onPageStart();
    }

    private void initViews() {
        backView = (TextView) findViewById(R.id.tv_left_back);
        backView.setVisibility(View.VISIBLE);

        TextView titleView = (TextView) findViewById(R.id.tv_logo);
        titleView.setVisibility(View.VISIBLE);
        titleView.setText("常用地址");

        homeLayout = (LinearLayout) findViewById(R.id.ll_home_address);
        companyLayout = (LinearLayout) findViewById(R.id.ll_company_address);
        homeAddressView = (TextView) findViewById(R.id.tv_home_address);
        companyAddressView = (TextView) findViewById(R.id.tv_company_address);
    }

    private void bindListeners() {
        backView.setOnClickListener(this);
        homeLayout.setOnClickListener(this);
        companyLayout.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_back:// 点击返回
                finish();
                break;
            case R.id.ll_home_address:// 输入住宅地址
                startSearch(3);
                break;
            case R.id.ll_company_address:// 输入公司地址
                startSearch(4);
                break;
        }
    }

    // 延时提交地址，what 为地址类型
    private Handler handler = new CommonAddress$1(this);

    /**
     * 从本地读取地址记录
     */
    final void loadLocalAddresses() {
        // Each record has the form name#lat,lng, where the name part may be "address,area" as
        // written by saveAddress; AddressUtil derives the shown name and the area from that part.
        String home_recored = PreferenceUtils.getString2(this,
                "home", "");
        String company_recored = PreferenceUtils.getString2(this,
                "company", "");

        homeDetailAddress = PreferenceUtils.getString2(this, "home_detail_add", "");
        companyDetailAddress = PreferenceUtils.getString2(this, "company_detail_add", "");
        LogUtil.debug("HCDebug", "---CommonAddress---首选项数据---home:" + home_recored);
        LogUtil.debug("HCDebug", "---CommonAddress---首选项数据---company:" + company_recored);
        if (!TextUtils.isEmpty(home_recored)) {
            String[] home_recoreds = home_recored.split("#");
            homeAddress = AddressUtil.getAddressName(home_recoreds[0]);
            homeArea = AddressUtil.getArea(home_recoreds[0]);
            homeLatLng = home_recoreds[1];
            // A name containing the text "null", as concatenating a null part produces, counts as
            // no address and falls back to defaultLatLng.
            if (homeAddress.contains("null")) {
                homeAddress = "";
                homeLatLng = defaultLatLng;
            }
        } else {
            homeAddress = "";
            homeLatLng = defaultLatLng;
        }

        if (!TextUtils.isEmpty(company_recored)) {
            String[] company_recoreds = company_recored.split("#");
            companyAddress = AddressUtil.getAddressName(company_recoreds[0]);
            companyArea = AddressUtil.getArea(company_recoreds[0]);
            LogUtil.debug("HCDebug", "---CommonAddress---首选项数据---companyAddress:" + companyAddress);
            companyLatLng = company_recoreds[1];
            if (companyAddress.contains("null")) {
                companyAddress = "";
                companyLatLng = defaultLatLng;
            }
        } else {
            companyAddress = "";
            companyLatLng = defaultLatLng;
        }

        homeAddressView.setText(homeAddress);
        companyAddressView.setText(companyAddress);
    }

    /**
     * type is 3 for home or 4 for company and doubles as the request code that onActivityResult
     * checks.
     */
    private void startSearch(int type) {
        Intent intent = new Intent(this, SearchPointActivity.class);
        intent.putExtra("searchType", type);
        // Passes the current name and lat,lng so the search screen starts from them.
        intent.putExtra("key", type == 3 ? homeAddress : companyAddress);
        intent.putExtra("lat", type == 3 ? homeLatLng : companyLatLng);
        startActivityForResult(intent, type);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only when the result code equals the request code; any other result, such as a
        // cancel, changes nothing.
        if (requestCode == 3 && resultCode == 3) {// 住宅地址
            homeAddress = data.getStringExtra("address");
            homeLatLng = data.getStringExtra("lat");
            homeArea = data.getStringExtra("area");
            homeDetailAddress = data.getStringExtra("detailAddress");
            homeAddressView.setText(homeAddress);
            LogUtil.debug("HCDebug", "---CommonAddress.onActivityResult---home" + homeAddress);

            // Submission is deferred 500 ms through handler, with what set to the address type.
            handler.sendEmptyMessageDelayed(3, 500);

        } else if (requestCode == 4 && resultCode == 4) {// 公司地址
            companyAddress = data.getStringExtra("address");
            companyLatLng = data.getStringExtra("lat");
            companyArea = data.getStringExtra("area");
            companyDetailAddress = data.getStringExtra("detailAddress");
            companyAddressView.setText(companyAddress);

            handler.sendEmptyMessageDelayed(4, 500);
        }
    }

    /**
     * 提交地址
     */
    final void submitAddress(int type) {
        // && binds tighter than ||, so this means home with a name or company with a name; an
        // empty name for the chosen type sends nothing and opens no dialog.
        if (type == 3 && !TextUtils.isEmpty(homeAddress) || type == 4 && !TextUtils.isEmpty(companyAddress)) {
            loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
            String latLng = type == 3 ? homeLatLng : companyLatLng;
            // latLng is "lat,lng"; for example, "31.2,121.5" gives lat 31.2 and lng 121.5, which
            // are sent unencoded.
            String[] split = latLng.split(",");
            String lat = split[0];
            String lng = split[1];

            String url = "http://api.example:8082/user/userService.jws?changeCommonAddress";
            //调用接口提交新地址

            String l_key = app.getUserModel().getKey();
            String requestBody = "";
            if (type == 3) {
                // Name and area are joined with a comma and encoded as one field, matching the
                // stored name layout.
                requestBody = "addressNameHome=" + encodeField(homeAddress + "," + homeArea)
                        + "&longitudeHome=" + lng + "&latitudeHome=" + lat
                        + "&l_key=" + l_key + "&addressDetailHome=" + encodeField(homeDetailAddress);
            } else {
                requestBody = "addressNameCompany=" + encodeField(companyAddress + "," + companyArea)
                        + "&longitudeCompany=" + lng + "&latitudeCompany=" +
                        lat + "&l_key=" + l_key + "&addressDetailCompany=" + encodeField(companyDetailAddress);
            }

            int result = HttpManage.sendRequest(
                    this,
                    url,
                    requestBody,
                    new CommonAddress$2(this, type),
                    new CommonAddress$3(this));

            // 1 means the request was not sent, so the dialog is closed here with an error.
            if (result == 1) {
                DialogUtil.dismissDialogWithError(context, loadingDialog);
            }
        }
    }

    private static String encodeField(String value) {
        // String.valueOf turns null into the text "null", so encode never receives null.
        String text = String.valueOf(value);
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Java requires UTF-8 support, so this fallback to the raw text is not reached in
            // practice.
            return text;
        }
    }

    /**
     * 保存到sp
     *
     * @param resultType
     */
    public void saveAddress(int resultType) {
        // Any type other than 3 is saved as company; the name,area#lat,lng layout is what
        // loadLocalAddresses reads back.
        if (resultType == 3) {
            LogUtil.debug("HCDebug", "---CommonAddress---record---保存home:" + homeAddress);
            PreferenceUtils.putString2(this, "home", homeAddress + "," + homeArea + "#" + homeLatLng);
            PreferenceUtils.putString2(this, "home_detail_add", homeDetailAddress);
        } else {
            LogUtil.debug("HCDebug", "---CommonAddress---record---保存company:" + companyAddress + "," + companyArea);
            PreferenceUtils.putString2(this, "company", companyAddress + "," + companyArea + "#" + companyLatLng);
            PreferenceUtils.putString2(this, "company_detail_add", companyDetailAddress);
        }
    }

    /**
     * 同步服务器地址列表
     */
    private void fetchAddresses() {
        String url = "http://api.example:8082/user/userService.jws?getCommonAddress";
        String l_key = app.getUserModel().getKey();
        String requestBody = "l_key=" + l_key;

        // The return value is ignored here; no dialog was opened, so there is nothing to close if
        // the request is not sent.
        HttpManage.sendRequest(this, url, requestBody, new CommonAddress$4(this), new CommonAddress$5(this));
    }

}
