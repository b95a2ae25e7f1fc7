/*
 * Lets a user complain about a ride. onCreate reads from the intent whether the complaint is
 * against a driver and which ride it is, sets the title and posts a request for complaint labels.
 * When the labels arrive, one row per label goes into the container. Tapping a row makes it the
 * only selected reason and enables submit, and so does typing text. Submitting goes through a
 * confirm dialog and then posts the ride id, the label and the encoded text. On success a delayed
 * message opens the follow-up screen with the same values and closes this one.
 */
package com.altavio.activitys;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.altavio.R;
import com.altavio.components.dialog.CommonDialog;
import com.altavio.models.LabelModel;
import com.altavio.utils.httphelper.GetModelHelper;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

import java.util.List;

public class PullBlackActivity extends BaseActivity {

    /**
     * Message code that makes the handler open the follow-up screen; it is queued 1000 ms after a
     * successful submit while the success message is on screen.
     */
    private static final int FINISH_WHAT = 1001;
    @Bind(R.id.et_black_content)
    EditText contentEdit;
    @Bind(R.id.btn_sure)
    Button submitButton;
    @Bind(R.id.ll_blacks)
    LinearLayout blacksLayout;
    CommonDialog complainDialog;
    //是否是司机黑名单
    boolean isDriver = true;
    //司机被投诉标签
    private List<String> driverComplaints;
    //乘客被投诉标签
    private List<String> passengerComplaints;
    /**
     * Icons for the label rows, filled in initTitle before the label request is sent, because
     * showLabels indexes into this array.
     */
    private int[] tipDrawables;
    //被投诉订单id
    String rideId;
    //投诉标签
    String reason = "";
    //内容
    String otherReason = "";
    /**
     * Created during construction, so it posts to the looper of the thread that builds the
     * activity.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FINISH_WHAT:
                    Intent intent = new Intent(context, FinishComplainActivity.class);
                    intent.putExtra("isDriver", isDriver);
                    // An empty reason or text is left out of the intent rather than passed as an
                    // empty string.
                    if (!TextUtils.isEmpty(reason))
                        intent.putExtra("result", reason);
                    if (!TextUtils.isEmpty(otherReason)) {
                        intent.putExtra("other_result", otherReason);
                    }
                    startActivity(intent);
                    finish();
                    break;
            }
        }
    };

    /**
     * On success the loading dialog shows the success text and the finish message is queued; on
     * failure only the error is shown and the screen stays open for another try.
     */
    SimpleHelper submitHelper = new SimpleHelper(this) {
        @Override
        public void onSuccess(JSONObject jo) throws Exception {
            DialogUtil.dismissDialogWithMessage(context, loadingDialog, "投诉成功");
            handler.sendEmptyMessageDelayed(FINISH_WHAT, 1000L);
        }

        @Override
        public void onFailure(String error_message) {
            DialogUtil.dismissDialogWithMessage(context, loadingDialog, error_message);
        }
    };
    /**
     * 获取标签的帮助类
     */
    private GetModelHelper<LabelModel> labelHelper = new GetModelHelper<LabelModel>(this, LabelModel.class) {

        @Override
        public void onFailure(String error_message) {
            showToast("获取标签失败");
        }

        @Override
        public void onModelLoaded(LabelModel model, JSONObject jo) {
            // A null model leaves the container empty with no toast; only a failed request shows
            // the toast.
            if (model != null) {
                showLabels(model);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pull_black);
        ButterKnife.bind(this);
        isDriver = getIntent().getBooleanExtra("isDriver", false);
        rideId = getIntent().getStringExtra("rideId");
        initTitle();
        bindListeners();
    }

    private void loadComplaintLabels() {
        String url = "http://server.example:8082/resource/resourceService.jws?getSource";
        // Asks for both label types in one call; showLabels then draws only the list that matches
        // isDriver.
        String queryToString = "type=rideComplaintByPassenger,rideComplaintByDriver&l_key=" + lKey;

        labelHelper.postRequest(url, queryToString);
        Log.i("url", url);
    }

    @OnClick(R.id.btn_sure)
    public void showComplainDialog() {
        // The dialog is built once and reused; its ok listener reads the edit text at click time,
        // so text changed after the first show is still used.
        if (complainDialog == null) {
            complainDialog = new CommonDialog(context, getString(R.string.sure_complain), getString(R.string.cancel),
                    getString(R.string.lite_ok));
            complainDialog.setCancelClickListener(null);
            complainDialog.setOkClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    otherReason = contentEdit.getText().toString().trim();
                    loadingDialog = DialogUtil.showLoadingDialog(PullBlackActivity.this, "提交中…");
                    String url = "http://server.example:8082" + "/rideComplaint/rideComplaintService.jws?" + "add";
                    // Only the free text goes through Uri.encode; rideId and reason are put in as
                    // they are.
                    String query = "rideId=" + rideId + "&reason=" + reason + "&otherReason=" + Uri.encode(otherReason) + "&l_key=" + lKey;

                    submitHelper.postRequest(url, query);
                    // The dialog closes right after the post is queued; the result arrives in
                    // submitHelper.
                    complainDialog.dismiss();
                }
            });
        }
        complainDialog.show();
    }

    private void bindListeners() {
        contentEdit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                contentEdit.setCursorVisible(true);
            }
        });
        contentEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any text enables submit; clearing the text disables it only when no label is
                // picked. For example, with a label selected and all text deleted, the button
                // stays enabled.
                if (contentEdit.getText().toString().length() > 0) {
                    submitButton.setBackgroundResource(R.drawable.accept_selector);
                    submitButton.setEnabled(true);
                } else {
                    if (!TextUtils.isEmpty(reason))
                        return;
                    submitButton.setBackgroundResource(R.drawable.round_color_c10);
                    submitButton.setEnabled(false);
                }
            }
        });
    }

    private void initTitle() {
        if (isDriver) {
            setHeaderTitle(R.string.driver_complain);
        } else
            setHeaderTitle(R.string.passenger_complain);

        tipDrawables = new int[]{R.drawable.tip_1, R.drawable.tip_2, R.drawable.tip_3, R.drawable.tip_4, R.drawable.tip_5, R.drawable.tip_6};
        loadComplaintLabels();
    }

    /**
     * 添加投诉项
     *
     * @param iconResId 图标资源
     * @param text      投诉标签
     */
    private void addComplainItem(int iconResId, String text) {
        // Inflated without a parent and then added to blacksLayout; clearSelectedItems casts each
        // added root to LinearLayout, so the item layout's root must be one.
        View v = LayoutInflater.from(context).inflate(R.layout.item_complain, null);
        ImageView iv_title = (ImageView) v.findViewById(R.id.iv_title);
        final LinearLayout ll_black = (LinearLayout) v.findViewById(R.id.ll_black);
        final TextView tv_black = (TextView) v.findViewById(R.id.tv_black);
        final ImageView iv_black = (ImageView) v.findViewById(R.id.iv_black);
        iv_title.setImageResource(iconResId);
        tv_black.setText(text);
        blacksLayout.addView(v);
        ll_black.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All check marks are hidden first, so only the tapped row is marked, and its text
                // replaces any earlier reason.
                clearSelectedItems();
                iv_black.setVisibility(View.VISIBLE);
                reason = tv_black.getText().toString().trim();
                submitButton.setBackgroundResource(R.drawable.accept_selector);
                submitButton.setEnabled(true);
            }
        });
    }

    /**
     * 清除选中的Item
     */
    final void clearSelectedItems() {
        // Visits every child of the container and expects each to hold an iv_black, as the rows
        // from addComplainItem do.
        for (int i = 0; i < blacksLayout.getChildCount(); i++) {
            LinearLayout ll_black = (LinearLayout) blacksLayout.getChildAt(i);
            ImageView iv_black = (ImageView) ll_black.findViewById(R.id.iv_black);
            iv_black.setVisibility(View.GONE);
        }
    }

    private void showLabels(LabelModel model) {
        driverComplaints = model.getRideComplaintByDriver();
        passengerComplaints = model.getRideComplaintByPassenger();
        if (isDriver) {
            if (driverComplaints.size() > 0)
                for (int i = 0; i < driverComplaints.size(); i++) {
                    // i % 6 cycles the six icons, so the seventh label (i = 6) gets tip_1 again.
                    addComplainItem(tipDrawables[i % 6], driverComplaints.get(i));
                }
        } else {
            if (passengerComplaints.size() > 0)
                for (int i = 0; i < passengerComplaints.size(); i++) {
                    addComplainItem(tipDrawables[i % 6], passengerComplaints.get(i));
                }
        }
    }

}
