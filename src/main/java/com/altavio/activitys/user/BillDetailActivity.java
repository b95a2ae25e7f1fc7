/*
 * Shows the signed-in user's wallet bills as a paged list with pull-to-refresh and a
 * tap-to-load-more footer. loadBills posts the user key with the inherited pageSize and pageNo to
 * the bill service. Pull-to-refresh resets pageNo to 0, and the footer click advances it before
 * calling loadBills again. The response listener either replaces the adapter's items (page 0) or
 * appends to them, then shows or removes the footer depending on whether the page came back full.
 * Failures stop the refresh indicator, drop the footer and show a state in the loading layout,
 * which can be tapped to retry.
 */
package com.altavio.activitys.user;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.components.RefreshListView;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.altavio.R;
import com.altavio.models.wallet.BillDetailModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 钱包 - 账单
 */
public class BillDetailActivity extends BaseActivity implements View.OnClickListener {

    private TextView leftBackView;
    RefreshListView billList;
    LinearLayout loadingLayout;
    ImageView loadingImage;
    TextView descView;
    MyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_detail);

        // pageSize and pageNo are not declared here, so they come from BaseActivity. The value 30
        // is both the rows per request and the full-page threshold that decides whether more pages
        // may exist.
        pageSize = 30; // 分页大小

        initViews();
        bindListeners();
        loadBills();
    }

    // init UI
    private void initViews() {
        TextView logoView = (TextView) findViewById(R.id.tv_logo);
        logoView.setText("账单详情");
        leftBackView = (TextView) findViewById(R.id.tv_left_back);
        ((TextView) findViewById(R.id.tv_right_ok)).setVisibility(View.GONE);
        logoView.setVisibility(View.VISIBLE);
        leftBackView.setVisibility(View.VISIBLE);

        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingImage = (ImageView) findViewById(R.id.iv_loading);
        descView = (TextView) findViewById(R.id.tv_desc);
        billList = (RefreshListView) findViewById(R.id.lv_list);
        adapter = new MyAdapter();
        billList.setAdapter(adapter);

        // Adding and then removing the footer means the list starts with no load-more footer until
        // a full first page arrives.
        billList.addFooter();
        billList.removeFooter();
        billList.setFooterDividersEnabled(false);
        billList.setHeaderDividersEnabled(false);
    }

    // bind event listeners
    private void bindListeners() {
        leftBackView.setOnClickListener(this);
        loadingLayout.setOnClickListener(this);

        billList.setHeaderRefreshListener(new RefreshListView.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 0 makes the response replace, rather than append to, the
                // adapter's items.
                pageNo = 0; // 页码
                loadBills();
            }
        });

        billList.setFooterClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Because the page number advances before the call, loadBills requests the next
                // page. If that request fails, pageNo stays advanced, so a retry from the loading
                // layout asks for the same page again.
                pageNo++; // 页码
                billList.showFooterLoading(); // 显示更多加载中视图
                loadBills();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_left_back:
                this.finish();
                break;
            case R.id.ll_loading:
                // A retry reuses whatever pageNo currently holds.
                loadBills();
                break;
        }
    }

    // 加载账单列表
    final void loadBills() {
        // 设置加载状态
        DialogUtil.showLoadingState(loadingLayout, descView, loadingImage);
        // Page 0 shows the header refresh indicator; later pages show the footer's loading view.
        if (pageNo == 0) {
            billList.startRefreshing();
        } else {
            billList.showFooterLoading();
        }

        final String url = "http://api.example:8082/wallet/walletService.jws?billList";
        // The body is form-encoded. app.getUserModel() must be non-null here, because its key
        // identifies whose bills are fetched.
        final String postData = "l_key=" + app.getUserModel().getKey() + "&page_size=" + pageSize + "&page_no=" + pageNo;
        int flag = HttpManage.sendRequestWithParams(this, url, postData, new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                String result = (String) response;
                parseBillList(result);
            }

            // 处理服务器返回的结果
            public void parseBillList(String result) {
                // The header indicator is stopped on every response, whether it succeeded or not.
                billList.stopRefreshing();

                if (result != null) {
                    try {
                        JSONObject rootObj = new JSONObject(result);
                        JSONObject errorObj = rootObj.getJSONObject("error");
                        int errCode = errorObj.getInt("err_code");
                        String errMsg = errorObj.getString("err_msg");

                        if (errCode != 0 && errCode != 1) {
                            LogUtil.e(BillDetailActivity.this.getClass().getName(), errMsg);
                            DialogUtil.showStateMessage(loadingLayout, descView, loadingImage, errMsg);
                        } else {
                            JSONArray array = rootObj.getJSONArray("list");

                            // Only an empty first page counts as having no bills. An empty later
                            // page falls through, adds nothing and removes the footer, because 0
                            // is below pageSize.
                            if (pageNo == 0 && array.length() == 0) {
                                DialogUtil.showStateMessage(loadingLayout, descView, loadingImage,
                                        "还没有订单信息哦^_^");
                            } else {
                                List<BillDetailModel> modelList = new ArrayList<BillDetailModel>();
                                for (int i = 0; i < array.length(); i++) {
                                    BillDetailModel model = new BillDetailModel();
                                    model.setDatas(array.getJSONObject(i));
                                    modelList.add(model);
                                }

                                if (pageNo == 0) {
                                    adapter.setItems(modelList);
                                } else {
                                    adapter.addItems(modelList);
                                }
                                // A short page means the server has no more rows. With pageSize
                                // 30, a page of 12 removes the footer, while exactly 30 keeps it
                                // showing "more", so a last page that happens to be full costs one
                                // extra request that comes back empty.
                                if (array.length() < pageSize) {
                                    billList.removeFooter();
                                } else {
                                    billList.addFooter();
                                    billList.showFooterMore();
                                }
                                billList.setVisibility(View.VISIBLE);
                                loadingLayout.setVisibility(View.GONE);
                            }
                        }
                    } catch (JSONException e) {
                        // A malformed body, or one missing error, list or a model's fields, is
                        // logged and shown as a load failure.
                        LogUtil.e(BillDetailActivity.this.getClass().getName(), e.getMessage());
                        DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
                    }
                } else {
                    DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
                }

            }// end, 处理服务器返回的结果
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                billList.stopRefreshing();
                // With the footer removed after an error, tapping the loading layout is the
                // remaining way to retry.
                billList.removeFooter();
                DialogUtil.showLoadFailedState(loadingLayout, descView, loadingImage);
            }
        });

        if (flag == 1) {
            // Flag 1 from HttpManage gets the same cleanup as a Volley error, but shows the
            // network-error state instead of load-failed.
            billList.stopRefreshing();
            billList.removeFooter();
            DialogUtil.showNetworkErrorState(loadingLayout, descView, loadingImage);
        }
    }

    class MyAdapter extends CommonListAdapter {
        private MyAdapter() {

        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder vh = null;
            if (convertView == null) {
                vh = new ViewHolder();
                LayoutInflater inflater = getLayoutInflater();
                convertView = inflater.inflate(R.layout.item_bill, null);
                vh.messageView = (TextView) convertView.findViewById(R.id.tv_msg);
                vh.numberView = (TextView) convertView.findViewById(R.id.tv_number);
                vh.moneyView = (TextView) convertView.findViewById(R.id.tv_money);
                vh.stateView = (TextView) convertView.findViewById(R.id.tv_state);
                convertView.setTag(vh);
            } else {
                vh = (ViewHolder) convertView.getTag();
            }

            BillDetailModel model = (BillDetailModel) items.get(position);
            Resources res = getApplicationContext().getResources();

            vh.messageView.setText(model.description);
            // createdDate must have at least 16 characters or substring throws. Only its leading
            // 16 characters are shown.
            vh.numberView.setText(res.getString(R.string.detail_bill, model.orderNumber,
                    model.createdDate.substring(0, 16)));

            // 交易状态：支付成功：1；支付中：0；支付失败：-1
            if (model.payStatus == 1) {
                vh.stateView.setTextColor(res.getColor(R.color.green));
                vh.stateView.setText("交易成功");
            } else if (model.payStatus == 0) {
                vh.stateView.setTextColor(res.getColor(R.color.C1));
                vh.stateView.setText("交易进行中");
            } else if (model.payStatus == -1) {
                vh.stateView.setTextColor(res.getColor(R.color.red));
                vh.stateView.setText("交易失败");
            } else {
                // Clearing the text stops a recycled row from showing the previous row's status,
                // though its text color stays as last set.
                vh.stateView.setText("");
            }

            // Types 1 and 3 use the money_less format and types 0 and 2 use money_more. Any other
            // type blanks the amount so a recycled row never keeps an old value.
            if (model.type == 3 || model.type == 1) {
                vh.moneyView.setTextColor(res.getColor(R.color.C14));
                vh.moneyView.setText(res.getString(R.string.money_less, model.money));
            } else if (model.type == 2 || model.type == 0) {
                vh.moneyView.setTextColor(res.getColor(R.color.orange_light));
                vh.moneyView.setText(res.getString(R.string.money_more, model.money));
            } else {
                vh.moneyView.setText("");
            }
            return convertView;
        }
    }

    private class ViewHolder {
        TextView messageView;
        TextView numberView;
        TextView moneyView;
        TextView stateView;
    }
}
