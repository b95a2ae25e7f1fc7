/*
 * Lists purchasable goods in a list view. The constructor first shows the list cached in
 * preferences under "goodslist", then requests a fresh list from the server, which replaces the
 * shown items and overwrites the cache. Both paths end in showGoods, which writes into the adapter
 * that initAdapter creates during createView. Each row's button opens RechargeScoreActivity for a
 * result with request code 4.
 */
package com.altavio.components.page;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.adapters.CommonListAdapter;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.R;
import com.altavio.activitys.RechargeScoreActivity;
import com.altavio.components.ListViewForScrollView;
import com.altavio.models.GoodsModel;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargePage extends BasePage {

    MyAdapter adapter;
    ListViewForScrollView listView;
    /**
     * Field initialisers run after super(activity) returns and before the constructor body, so the
     * key is read once, before requestGoods uses it, and later login changes are not seen.
     */
    String loginKey = app.getUserModel().getKey();

    public RechargePage(Activity activity) {
        super(activity);
        loadCachedGoods();
        requestGoods();
    }

    @Override
    public void loadData(boolean refresh) {

    }

    @Override
    public View createView() {
        listView = (ListViewForScrollView) View.inflate(activity, R.layout.page_recharge, null);
        initAdapter();
        return listView;
    }

    private void initAdapter() {
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
    }

    private void loadCachedGoods() {
        // The empty default means nothing is cached yet, and the parse is skipped.
        String json = PreferenceUtils.getString2(activity, "goodslist", "");
        if (! TextUtils.isEmpty(json)) {
            try {
                JSONArray jsonArray = new JSONArray(json);
                showGoods(jsonArray);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void requestGoods() {
        StringBuilder sb = new StringBuilder("http://api.example:8082/point/pointService.jws?pointList");
        StringBuilder sbParams = new StringBuilder();
        sbParams.append("l_key=").append(loginKey);
        // The login key goes as a separate parameter string, apart from the URL.
        HttpManage.request(activity, sb.toString(), sbParams.toString(), new Response.Listener<String>() {
            public void handleResponse(String result) {
                // An err_code of 0 or 1 counts as success; any other code shows err_msg in a
                // toast. A missing "error" or "list" key throws, and the exception is only logged,
                // so the cached list stays on screen.
                if (result != null) {
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        JSONObject errorObject = jsonObject.getJSONObject("error");
                        int err_code = errorObject.getInt("err_code");
                        if (err_code == 0 || err_code == 1) {
                            JSONArray jsonArray = jsonObject.getJSONArray("list");
                            showGoods(jsonArray);
                            // Cached after display, so the next construction shows this list
                            // before its own request returns.
                            PreferenceUtils.putString2(activity, "goodslist", jsonArray.toString());
                        } else {
                            String err_msg = errorObject.getString("err_msg");
                            Toast.makeText(activity, err_msg, Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        LogUtil.e("HCDebug", e.getMessage());
                    }
                }
            }

            @Override
            public void onResponse(String result) {
                handleResponse(result);
            }
        }, new Response.ErrorListener() {
            // Network failures are ignored, leaving whatever the cache supplied.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
    }

    private void showGoods(JSONArray jsonArray) {
        List<GoodsModel> models = new ArrayList<>();
        // An element that fails to parse is left out and the rest are still shown; for example, 3
        // entries with one bad entry give 2 rows.
        for (int i = 0; i < jsonArray.length(); i++) {
            GoodsModel model = new GoodsModel();
            try {
                model.setDatas(jsonArray.getJSONObject(i));
                models.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Replaces the adapter's whole item list rather than appending.
        adapter.setItems(models);
    }

    class MyAdapter extends CommonListAdapter {

        private MyAdapter() {
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Recycled rows reuse the holder stored in their tag, so findViewById runs once per
            // inflated row.
            if (convertView == null) {
                convertView = View.inflate(activity, R.layout.item_list_myscore_recharge, null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            final GoodsModel item = (GoodsModel) items.get(position);
            // A discount of 0 hides the badge. GONE is set explicitly because a recycled row may
            // still show a previous item's badge.
            if (item.discount == 0) {
                viewHolder.discountView.setVisibility(View.GONE);
            } else {
                viewHolder.discountView.setText(activity.getString(R.string.discount_s, item.discount));
                viewHolder.discountView.setVisibility(View.VISIBLE);
            }
            viewHolder.nameView.setText(item.name);
            viewHolder.rechargeView.setText(activity.getString(R.string.RMB_S, item.price));
            // A new listener is bound on every call, capturing this row's item, so a recycled view
            // never opens the item it showed before.
            viewHolder.rechargeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent it = new Intent(activity, RechargeScoreActivity.class);
                    it.putExtra("goodModel", item);
                    activity.startActivityForResult(it, 4);
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public final TextView nameView;
            public final TextView discountView;
            public final TextView rechargeView;
            public final View rootView;

            public ViewHolder(View v) {
                nameView = (TextView) v.findViewById(R.id.tv_name);
                discountView = (TextView) v.findViewById(R.id.tv_discount);
                rechargeView = (TextView) v.findViewById(R.id.tv_recharge);
                rootView = v;
            }
        }
    }
}
