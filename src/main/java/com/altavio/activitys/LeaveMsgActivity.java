/*
 * Lets the user pick a preset message for a cross-city ride, from a driver or passenger list
 * fetched from the server, and passes the choice to a static listener. The list is cached in
 * static fields shared by all instances together with the role it was fetched for. Each onResume
 * reuses the cache when the role matches and otherwise posts a request whose success handler fills
 * the cache and the adapter. Callers set the listener with setSelectListener before start, and
 * clearCache drops both listener and list.
 */
package com.altavio.activitys;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.adapters.LeaveMsgAdapter;
import com.altavio.fragment.PublishFragment;
import com.altavio.utils.httphelper.SimpleHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class LeaveMsgActivity extends BaseActivity implements View.OnClickListener {

    private LeaveMsgAdapter adapter;
    @Bind(R.id.tv_back)
    TextView backView;
    @Bind(R.id.tv_submit)
    TextView submitView;
    @Bind(R.id.gv_msg)
    GridView msgGrid;
    private String curMsg;
    private boolean isDriver;
    /**
     * Static, so the listener outlives any one activity instance until clearCache or a new
     * setSelectListener replaces it.
     */
    private static OnSelectMsgListener selectListener;
    private static boolean cachedIsDriver;
    private static ArrayList<String> cachedMessages;

    public static void start(Context context, String curMsg, boolean isDriver) {
        Intent intent = new Intent(context, LeaveMsgActivity.class);
        intent.putExtra("cur_msg", curMsg);
        intent.putExtra("is_driver", isDriver);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_leave_msg);
        ButterKnife.bind(this);
        curMsg = getIntent().getStringExtra("cur_msg");
        isDriver = getIntent().getBooleanExtra("is_driver", false);
        adapter = new LeaveMsgAdapter(this);
        msgGrid.setAdapter(adapter);
        backView.setOnClickListener(this);
        submitView.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadMessages();
    }

    private void loadMessages() {
        // The cache is used only when non-empty and fetched for the same role; switching between
        // driver and passenger triggers a new request.
        if (cachedMessages != null && !cachedMessages.isEmpty()
                && cachedIsDriver == isDriver) {
            adapter.setItems(cachedMessages);
            adapter.selectItem(curMsg);
        } else {
            BaseActivity.showLoading(this);
            LeaveMsgHelper helper = new LeaveMsgHelper(this);
            String url = "http://api.example:8082/resource/resourceService.jws?getSource";
            String params = "&l_key=" + loginKey + "&type="
                    + (isDriver ? "rideCrossCityByDriver" : "rideCrossCityByPassengers");
            helper.postRequest(url, params);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_back:
                finish();
                break;
            case R.id.tv_submit:
                if (selectListener != null) {
                    // Passes whatever the adapter holds as selected; the activity does not check
                    // it.
                    selectListener.onMessageSelected(adapter.selectedText);
                }
                finish();
                break;
        }
    }

    @Override
    public void finish() {
        // Back, submit and the delayed close after a failed load all run through here, so the flag
        // is set on every close.
        PublishFragment.skipNextResume = true;
        super.finish();
    }

    @Override
    protected void onDestroy() {
        ButterKnife.unbind(this);
        super.onDestroy();
    }

    public static void clearCache() {
        selectListener = null;
        if (cachedMessages != null) {
            cachedMessages.clear();
            cachedMessages = null;
        }
    }

    public static void setSelectListener(OnSelectMsgListener selectListener) {
        LeaveMsgActivity.selectListener = selectListener;
    }

    public interface OnSelectMsgListener {
        public void onMessageSelected(String selectedMsg);
    }

    class LeaveMsgHelper extends SimpleHelper {
        public LeaveMsgHelper(Context context) {
            super(context);
        }

        @Override
        public void onSuccess(JSONObject obj) throws Exception {
            BaseActivity.dismissLoadingDialog();
            JSONObject jObj = obj.optJSONObject("obj");
            // The array key is the same type string sent in the request for this role.
            JSONArray messageArray = jObj
                    .optJSONArray(isDriver ? "rideCrossCityByDriver" : "rideCrossCityByPassengers");
            // An empty or missing array leaves the cache and the grid unchanged, so the next
            // onResume requests again.
            if (messageArray != null && messageArray.length() > 0) {
                int n = messageArray.length();
                cachedMessages = new ArrayList<String>(n);
                for (int i = 0; i < n; i++) {
                    cachedMessages.add(messageArray.optString(i));
                }
                adapter.setItems(cachedMessages);
                adapter.selectItem(curMsg);
                // The role is stored next to the new list so a later cache check compares against
                // the role it was fetched for.
                cachedIsDriver = LeaveMsgActivity.this.isDriver;
            }
        }

        @Override
        public void onFailure(String resultCode) {
            BaseActivity.dismissLoadingDialog();
            T.showShort(LeaveMsgActivity.this.context, TextUtils.isEmpty(resultCode) ? "获取留言列表失败" : resultCode);
            // Closes one second after the toast rather than at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 1000);
        }
    }
}
