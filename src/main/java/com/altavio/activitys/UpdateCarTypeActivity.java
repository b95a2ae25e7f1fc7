/*
 * Loads a car brand list from the car service, groups it by index letter and shows it in a list
 * with a letter side bar for jumping between groups. loadBrands drives the loading area: it shows
 * a spinner, then either reveals the list or shows an error that the user can tap to retry. The
 * list is built by parseBrandList, which hands the grouped data, the user key, stored preferences
 * and this activity's handler to a SortAdapter. A CarBrandModel sent back through that handler
 * sets brandId and starts submitBrand. On success, submitBrand finishes the screen with result 4
 * after a short delay.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.L;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.adapters.SortAdapter;
import com.altavio.handle.CharacterParser;
import com.altavio.handle.PinyinComparator;
import com.altavio.handle.SideBar;
import com.altavio.models.CarBrandModel;
import com.altavio.models.CarLogoModel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCarTypeActivity extends BaseActivity implements View.OnClickListener {
	
    private SharedPreferences preferences;

	/**
	 * User key read in onCreate and passed to the SortAdapter; GetCarBrandList.fetchCarBrands also
	 * overwrites it, from its background thread.
	 */
	private String key;
	
	//加载信息
    LinearLayout loadingLayout;
    ImageView loadingIcon;
    TextView loadingDesc;
    RelativeLayout contentLayout;
    
	/**
	 * 显示字母的TextView
	 */
	private TextView dialogText;
	
    private List<CarLogoModel> carLogos;
	SortAdapter adapter;
	ListView listView;
	private SideBar sideBar;
	
	private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    
    /**
     * Points to a new list for each group while parseBrandList runs, so afterwards it holds only
     * the last group's models.
     */
    private ArrayList<CarLogoModel> brandModels = null;
    /**
     * Maps each indexTitle to that group's brands. A LinkedHashMap keeps the groups in server
     * order; a repeated indexTitle replaces the earlier list but keeps its original position.
     */
    private LinkedHashMap<String, ArrayList<CarLogoModel>> groupedModels = new LinkedHashMap<String, ArrayList<CarLogoModel>>();
    
    /**
     * Set by the handler just before submitBrand reads it, so it holds the most recently chosen
     * brand's id.
     */
    String brandId = "";
    
    /**
     * Receives selections from the SortAdapter it is given in parseBrandList. Only what == 355 is
     * acted on, and a null obj is ignored, so no request is sent.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {


            switch (msg.what) {
                case 355: {

                	CarBrandModel temp = (CarBrandModel) msg.obj;
                    if (temp != null) {
                        brandId = temp.getId();
                        submitBrand();
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_type);
        
        // Read before loadBrands so the key exists when parseBrandList builds the adapter.
        key = app.getUserModel().getKey();
        // Must run before loadBrands, which drives the loading views that are looked up here.
        initViews();
        loadBrands();
    }

    private void initViews() {
        setTitleText(R.string.car_type);

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();

        contentLayout = (RelativeLayout) findViewById(R.id.rl_content);
		sideBar = (SideBar) findViewById(R.id.sidrbar);
		dialogText = (TextView) findViewById(R.id.dialog);
        // The side bar writes the letter being touched into this TextView.
        sideBar.setTextView(dialogText);
        listView = (ListView) findViewById(R.id.logo_listview);

        // A row tap only shows the brand name; choosing a brand reaches this activity through the
        // handler instead.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //这里要利用adapter.getItem(position)来获取当前position所对应的对象
                Toast.makeText(UpdateCarTypeActivity.this, ((CarLogoModel) adapter.getItem(position)).getName(), Toast.LENGTH_SHORT).show();
            }
        });
		
		// 设置右侧触摸监听
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // getPositionForSection gives -1 when no row starts with that letter, so the list
                // is only scrolled for letters that exist.
                if (position != -1) {
                    listView.setSelection(position);
                }

            }
		});
        loadingLayout = (LinearLayout) findViewById(R.id.ll_loading);
        loadingIcon = (ImageView) findViewById(R.id.iv_loading);
        loadingDesc = (TextView) findViewById(R.id.tv_desc);
        // After a failure the loading area stays visible, so tapping it starts the whole load
        // again.
        loadingLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.ll_loading:
                loadBrands();
                break;
            default:
                break;
        }
    }

    /**
     * Posts the chosen brandId with a fresh user key. Only err_code 0 or 1 counts as success. Any
     * other code shows err_msg and closes the loading dialog; a null body, bad JSON or a Volley
     * error just closes the loading dialog.
     */
    final void submitBrand() {

        // The dialog is kept in loadingDialog so every response path below can close it.
        loadingDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        // The key is read again at submit time, not taken from the field set in onCreate.
        String key = app.getUserModel().getKey();
        int flag = HttpManage.sendRequest(this, "http://app.example:8082/myCar2/myCarService.jws?changeMyCar", "carSeriesId=" + brandId + "&l_key=" + key, new Response.Listener() {
            public void onResponse(Object response) {
                handleResponse((String)response);
            }

            public void handleResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        L.info("resultJson=" + resultJson);
                        JSONObject errJson = resultJson.getJSONObject("error");
                        int errCode = errJson.getInt("err_code");

                        if (errCode == 0 || errCode == 1) {
                            showToast("更新成功");
                            // On success the dialog is closed directly rather than through
                            // DialogUtil.
                            loadingDialog.dismiss();
                            // 延迟1.5秒后结束修改界面
                            Handler handler = new Handler();
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    setResult(4);
                                    finish();
                                }
                            };
                            handler.postDelayed(runnable, 1500);
                        } else {
                            String errMsg = errJson.getString("err_msg");
                            showToast(errMsg);
                            DialogUtil.dismissDialog(activity, loadingDialog);
                        }
                    } catch (JSONException e) {
                        L.info(e.getMessage());
                        DialogUtil.dismissDialog(activity, loadingDialog);
                    }
                } else {
                    DialogUtil.dismissDialog(activity, loadingDialog);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                DialogUtil.dismissDialog(activity, loadingDialog);
            }
        });
        // A return of 1 from sendRequest is treated as a failure to send, and the dialog is closed
        // through the error variant.
        if (flag == 1) {
            DialogUtil.dismissDialogWithError(activity, loadingDialog);
        }
    }

    /**
     * 载入列表
     */
    private void loadBrands() {

        // Puts the loading area in its spinner state before the request, which also resets it
        // after a failed earlier try.
        DialogUtil.showLoadingState(loadingLayout, loadingDesc, loadingIcon);
        int flag = HttpManage.sendRequest(this, "http://app.example:8082/myCar2/myCarService.jws?carBrandList", "l_key=" + app.getUserModel().getKey(), new Response.Listener() {
            public void onResponse(Object response) {
                handleResponse((String)response);
            }

            public void handleResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject resultJson = new JSONObject(response);
                        JSONObject errJson = resultJson.getJSONObject("error");
                        int errCode = errJson.getInt("err_code");

                        if (errCode == 0 || errCode == 1) {

                            // The list is revealed only after parsing finishes; if parsing throws,
                            // the catch below shows the failed state and the content stays hidden.
                            parseBrandList(resultJson);

                            contentLayout.setVisibility(View.VISIBLE);
                            loadingLayout.setVisibility(View.GONE);
                        }
                        else {
                            String errMsg = errJson.getString("err_msg");
                            // The server's message appears in the loading area, which stays
                            // tappable for a retry.
                            DialogUtil.showStateMessage(loadingLayout, loadingDesc, loadingIcon, errMsg);
                        }
                    } catch (JSONException e) {
                        L.info(e.getMessage());
                        DialogUtil.showLoadFailedState(loadingLayout, loadingDesc, loadingIcon);
                    }

                } else {
                    DialogUtil.showLoadFailedState(loadingLayout, loadingDesc, loadingIcon);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                DialogUtil.showLoadFailedState(loadingLayout, loadingDesc, loadingIcon);
            }
        });
         // When sendRequest returns 1, the network-error state is shown instead of waiting for a
         // callback.
         if (flag == 1) {
             DialogUtil.showNetworkErrorState(loadingLayout, loadingDesc, loadingIcon);
         }
    }

    /**
     * 解析车型品牌列表
     * @param resultJson
     * @throws JSONException
     */
    private void parseBrandList(JSONObject resultJson) throws JSONException {
        // Expects a "list" array of objects, each with "indexTitle" and a "data" array. For
        // example, groups A (2 brands) and B (1 brand) become {A: [2 models], B: [1 model]}.
        JSONArray list = resultJson.getJSONArray("list");
        // Clearing first makes a reload replace the groups instead of adding to them.
        groupedModels.clear();
        for (int i = 0; i < list.length(); i++) {
            JSONObject dataJsonObj = list.getJSONObject(i);

            brandModels = new ArrayList<CarLogoModel>();

            JSONArray temp = dataJsonObj.getJSONArray("data");
            for (int j = 0; j < temp.length(); j++) {
                JSONObject obj = temp.getJSONObject(j);

                CarLogoModel model = new CarLogoModel();
                model.setDatas(obj);
                brandModels.add(model);
            }
            // Read after the group's models are built, so a missing indexTitle throws and stops
            // the parse partway, leaving earlier groups in the map.
            String indexTitle = dataJsonObj.getString("indexTitle");

            groupedModels.put(indexTitle, brandModels);
        }


        // Private preferences file "letu", handed to the adapter along with the key.
        preferences = getSharedPreferences("letu", Context.MODE_PRIVATE);

        // A new adapter is made on every parse. The handler passed here is how a chosen brand gets
        // back to this activity.
        adapter = new SortAdapter(UpdateCarTypeActivity.this, groupedModels, key, preferences, handler);
        listView.setAdapter(adapter);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen for any reason closes it, so returning goes to the previous screen.
        finish();
    }

    /**
     * Alternative fetch of the same brand list: doInBackground runs the request off the UI thread,
     * and onPostExecute parses the result on the UI thread.
     */
    class GetCarBrandList extends AsyncTask {
        private Context context = null;

        public GetCarBrandList(Context context) {
            this.context = context;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return fetchCarBrands((String[]) params);
        }

        @Override
        protected void onPostExecute(Object o) {
            showResult((String)o);
        }

        /**
         * Sends the key as a query parameter on the URL; the passed arguments are not used.
         */
        protected String fetchCarBrands(String... arg0) {

            key = app.getUserModel().getKey();
            String result = HttpManage.request(this.context, "http://app.example:8082/myCar2/myCarService.jws?carBrandList" + "&l_key=" + key);
            return result;
        }

        protected void showResult(String result) {
            super.onPostExecute(result);

            // A null result is taken to mean the network failed and shows the message below; bad
            // JSON is only logged.
            if (result != null) {
                try {
                    JSONObject json = new JSONObject(result);

                    JSONObject error = json.getJSONObject("error");
                    int err_code = error.getInt("err_code");

                    if (err_code == 0 || err_code == 1) {
                        T.showToast(context, "更新成功！", Toast.LENGTH_SHORT);

                        // Success shows a toast and then rebuilds the adapter through the same
                        // parseBrandList used by loadBrands.
                        parseBrandList(json);

                    } else {
                        String err_msg = error.getString("err_msg");
                        Toast.makeText(this.context, err_msg, Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    L.info(e.getMessage());
                }
            } else {
                Toast.makeText(this.context, "网络连接不可用，请稍后重试！", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
