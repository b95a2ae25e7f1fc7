/*
 * Shows a list of card-issuing banks fetched from the wallet service and returns the one the user
 * taps to the calling activity. onCreate wires the views, listeners and a MyAdapter, then
 * loadBankList sends the request. The response listener parses the JSON into BankModel items and
 * swaps the loading layout for the list, while any failure keeps the loading layout visible with a
 * message. Tapping the loading layout retries the request, and picking a bank puts it into the
 * launching intent's extras and finishes with result code 200.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.IntentUtil;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;
import com.altavio.models.wallet.BankModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银行列表
 */
public class BankListActivity extends BaseActivity implements View.OnClickListener {

    private TextView leftBackView;
    TextView tipView;
    ListView bankListView;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView descView;
    MyAdapter adapter;
    private BitmapManage bitmapManage;

    /**
     * Set only by an item tap. The back button returns it with code 200 when it is non-null;
     * otherwise the activity closes without setting a result.
     */
    BankModel selectedBank = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bank_list);

        bitmapManage = BitmapManage.getInstance(this);

        // initViews must run first, because bindListeners and loadBankList use the views and
        // adapter it assigns and would otherwise hit null fields.
        initViews();
        bindListeners();
        loadBankList();
    }

    private void loadBankList() {
        // Every load, including a retry from tapping the loading layout, first puts the loading
        // layout back into its busy state.
        DialogUtil.showLoadingState(loadingLayout, descView, loadingImage);
        final String url = "http://api.example:8082/wallet/walletService.jws?bankList";
        int flag = HttpManage.sendRequest(this, url, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String result = (String) response;
                parseBankList(result);
            }

            // 处理服务器返回的结果
            public void parseBankList(String result) {
                try {
                    if (result != null) {
                        JSONObject rootObj = new JSONObject(result);
                        // A body without an error object, err_code or err_msg throws
                        // JSONException, which ends in the load-failed state just as a null body
                        // does.
                        JSONObject errorObj = rootObj.getJSONObject("error");
                        int errCode = errorObj.getInt("err_code");
                        String errMsg = errorObj.getString("err_msg");

                        // Error codes 0 and 1 both count as success. Any other code, for example
                        // 2, shows err_msg in the loading layout and leaves the list hidden.
                        if (errCode != 0 && errCode != 1) {
                            LogUtil.e(BankListActivity.this.getClass().getName(), errMsg);
                            DialogUtil.showStateMessage(loadingLayout, descView, loadingImage, errMsg);
                        } else {
                            JSONArray array = rootObj.getJSONArray("list");
                            List<BankModel> modelList = new ArrayList<BankModel>();

                            for (int i = 0; i < array.length(); i++) {
                                BankModel model = new BankModel();
                                model.setDatas(array.getJSONObject(i));
                                modelList.add(model);
                            }

                            // The whole list replaces the adapter's items, since there is no
                            // paging. An empty array simply yields an empty list with the tip
                            // shown.
                            adapter.setItems(modelList);

                            tipView.setVisibility(View.VISIBLE);
                            bankListView.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                    } else {
                        DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
                    }
                } catch (JSONException e) {
                    DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
                }

            }// end, 处理服务器返回的结果
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.e("HCVolley", error.toString());
                DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
            }
        });

        // A returned flag of 1 switches the loading layout to the network-error state. Any other
        // outcome is handled later by one of the two listeners.
        if (flag == 1) {
            DialogUtil.showNetworkErrorState(loadingLayout, descView, loadingImage);
        }
    }

    // init UI
    private void initViews() {
        leftBackView = (TextView) findViewById(R.id.tv_left_back);
        ((TextView) findViewById(R.id.tv_right_ok)).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_logo)).setText("选择发卡行");

        tipView = (TextView) findViewById(R.id.tv_tip);
        bankListView = (ListView) findViewById(R.id.lv_bankList);
        adapter = new MyAdapter();
        bankListView.setAdapter(adapter);
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descView = (TextView) findViewById(R.id.tv_desc);
    }

    // bind event listeners
    private void bindListeners() {
        leftBackView.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);
        bankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the adapter's items as set by the last successful load.
                selectedBank = (BankModel) adapter.getItem(position);
                Intent intent = getIntent();
                IntentUtil.putModelExtras(intent, selectedBank);
                // The chosen bank goes back in the same intent object that started this activity,
                // under result code 200.
                setResult(200, intent);
                finish();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_back:
                if (selectedBank != null) {
                    Intent intent = getIntent();
                    IntentUtil.putModelExtras(intent, selectedBank);
                    setResult(200, intent);
                }
                this.finish();
                break;
            case R.id.ll_loading:
                loadBankList();
                break;
        }
    }

    class MyAdapter extends CommonListAdapter {
        private MyAdapter() {

        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            // Rows are inflated once and their child views cached in a ViewHolder stored as the
            // row's tag. Recycled rows reuse those cached views instead of looking them up again.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.item_list_bank_issuing, null);
                vh = new ViewHolder();
                vh.logoView = (ImageView) convertView.findViewById(R.id.iv_bankLogo);
                vh.nameView = (TextView) convertView.findViewById(R.id.tv_bankName);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            BankModel model = (BankModel) items.get(position);
            vh.nameView.setText(model.bankName);
            // bankLogo is used as a path appended to the static host's base URL.
            String bankLogoUrl = "http://static.example" + model.bankLogo;
            vh.logoView.setTag(bankLogoUrl);
            bitmapManage.displayImage(bankLogoUrl, vh.logoView);

            return convertView;
        }
    }

    private class ViewHolder {
        ImageView logoView;
        TextView nameView;
    }
}
