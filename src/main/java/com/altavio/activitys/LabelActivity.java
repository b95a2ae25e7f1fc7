/*
 * Lets the user pick up to five interest labels from a fixed resource list and saves the choice to
 * the server. The incoming "label" extra is split on commas into the shared labels list, which the
 * grid adapter reads to set checked states and edits on each tap. The action button joins that
 * list back into labelString and either closes at once when nothing changed or posts it. The
 * server reply then posts a delayed message to the handler, which closes the screen and, on
 * success only, returns the new comma string with result code 222.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.RadioButton;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LabelActivity extends BaseActivity {

    /**
     * 当前已选标签
     */
    List<String> labels;
    /**
     * Comma-separated labels as received in the "label" extra, null when the extra is absent;
     * compared with labelString to decide whether anything changed.
     */
    String initialLabels;
    /**
     * Joined form of labels, rebuilt by joinLabels on each button press and returned to the caller
     * on success.
     */
    String labelString;

    private String userKey;

    /**
     * 延迟关闭界面，成功时返回新的标签
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // What 2 is posted only after a successful update and hands labelString back; what 1
            // and any other value just close without a result.
            switch (msg.what) {
                case 1:
                    finish();
                    break;
                case 2:
                    Intent intent = new Intent();
                    intent.putExtra("label", LabelActivity.this.labelString);
                    setResult(222, intent);
                    finish();
                    break;
                default:
                    finish();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_new_3);//使用的是注册时用到的界面
        initView();
    }

    /**
     * 初始化界面
     */
    private void initView() {
        setTitleText(R.string.label_interest);
        initialLabels = getIntent().getStringExtra("label");
        labels = new ArrayList<>();
        if (!TextUtils.isEmpty(initialLabels)) {
            String[] initLabelList = initialLabels.split(",");
            // Order is kept, so the joined string matches the extra only if the same labels stay
            // in the same order: "a,b" becomes [a, b] and joins back to "a,b", but unchecking then
            // rechecking a gives [b, a], which joins to "b,a" and is submitted.
            Collections.addAll(labels, initLabelList);
        }

        GridView gridView = (GridView) findViewById(R.id.gv_labels);
        gridView.setAdapter(new LabelAdapter());

        Log.i("label", String.valueOf(initialLabels));
        //没有更改标签直接退出，有修改向服务器提交修改
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Disabled first so repeated taps cannot send twice; finish, a request error,
                    // a send failure and an exception here all turn it back on.
                    actionButton.setEnabled(false);
                    joinLabels();
                    Log.i("labelNew", labelString);
                    // A null initialLabels never equals the joined string, so when the extra is
                    // missing even an empty selection is submitted.
                    if (labelString.equals(initialLabels)) {
                        finish();
                    } else {
                        submitLabels();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (actionButton != null) {
                        actionButton.setEnabled(true);
                    }
                }
            }
        });
        // Set during initView, before any click can run, so submitLabels sees the key.
        userKey = app.getUserModel().getKey();
    }

    @Override
    public void finish() {
        // Both the unchanged path and the delayed handler messages end here, so the button is
        // restored whichever way the screen closes.
        if (actionButton != null) {
            actionButton.setEnabled(true);
        }
        super.finish();
    }

    /**
     * 提交标签
     */
    final void submitLabels() {
        loadingDialog = DialogUtil.showLoadingDialog(this, "正在修改标签");
        loadingDialog.setCanceledOnTouchOutside(false);
        String url = "http://api.example:8082/user/userService.jws?update";
        String param = "l_key=" + userKey + "&item=label&label=" + labelString;

        int requestRes = HttpManage.sendRequest(this, url, param,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String result) {
                        if (result != null) {
                            try {
                                LogUtil.debug("HCDebug", "---EditUserInfo---更新资料result：" + result);
                                JSONObject resultObj = new JSONObject(result);
                                JSONObject errorObj = resultObj.getJSONObject("error");

                                int errCode = errorObj.getInt("err_code");
                                String errMsg = errorObj.getString("err_msg");

                                // Both 0 and 1 count as success; any other code shows the server's
                                // err_msg and closes without returning labels.
                                if (errCode == 0 || errCode == 1) {
                                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, "标签修改成功");
                                    handler.sendEmptyMessageDelayed(2, 1500);
                                } else {
                                    DialogUtil.dismissDialogWithMessage(context, loadingDialog, errMsg);
                                    handler.sendEmptyMessageDelayed(1, 1500);
                                }
                            } catch (JSONException e) {
                                // Unparseable JSON or missing fields, like a null body, close
                                // after 2500 ms instead of 1500 ms, without a result.
                                DialogUtil.dismissDialog(context, loadingDialog);
                                handler.sendEmptyMessageDelayed(1, 2500);
                            }
                        } else {
                            DialogUtil.dismissDialog(context, loadingDialog);
                            handler.sendEmptyMessageDelayed(1, 2500);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A transport error leaves the screen open and re-enables the button so
                        // the user can press it again.
                        DialogUtil.dismissDialog(context, loadingDialog);
                        if (actionButton != null) {
                            actionButton.setEnabled(true);
                        }
                    }
                });
        // A return of 1 from sendRequest is handled as a failure to send, so the dialog and button
        // are reset right away.
        if (requestRes == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
            if (actionButton != null) {
                actionButton.setEnabled(true);
            }
        }

    }


    /**
     * 将List<String>形式的标签转为 a,b,c 的形式
     */
    final void joinLabels() {
        // A separator follows every item except the last: [a, b, c] gives "a,b,c", a single item
        // gives just that item, and an empty list gives "".
        String tmpString;
        int labelsSize = labels.size();
        StringBuilder labelsStringBuilder = new StringBuilder();
        for (int i = 0; i < labelsSize; i++) {
            tmpString = labels.get(i);
            labelsStringBuilder.append(tmpString);
            if (i != labelsSize - 1) {
                labelsStringBuilder.append(",");
            }
        }
        labelString = labelsStringBuilder.toString();
    }

    /**
     * Shows every name from the label string array; each cell's checked state comes from the
     * activity's labels list, not from the view.
     */
    class LabelAdapter extends BaseAdapter {
        // 初始化列表
        private String[] labelNames = getResources().getStringArray(R.array.label);

        public LabelAdapter() {
        }

        @Override
        public int getCount() {
            return labelNames.length;
        }

        @Override
        public Object getItem(int position) {
            return labelNames[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_labels, null);
                viewHolder = new ViewHolder();
                viewHolder.radioButton = (RadioButton) convertView.findViewById(R.id.rb_label);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            String label = labelNames[position];
            viewHolder.radioButton.setText(label);
            // Set on every bind, checked or not, because a recycled view keeps the previous cell's
            // state.
            if (labels.contains(label)) {
                viewHolder.radioButton.setChecked(true);
            } else {
                viewHolder.radioButton.setChecked(false);
            }
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton rbLabel = (RadioButton) v.findViewById(R.id.rb_label);
                    // The radio button's own state decides add or remove, and the list is matched
                    // by the displayed text, so entries must equal the array names.
                    if (rbLabel.isChecked()) {
                        rbLabel.setChecked(false);
                        labels.remove(rbLabel.getText().toString());
                    } else {
                        // Adding is refused once five are chosen; removing is always allowed.
                        if (labels.size() < 5) {
                            rbLabel.setChecked(true);
                            labels.add(rbLabel.getText().toString());
                            LogUtil.debug("HCDebug", "-----size=" + labels.size());
                        } else {
                            T.showLong(context, "最多选择5个标签哦~~");
                        }
                    }
                }
            });

            return convertView;
        }

        private class ViewHolder {
            RadioButton radioButton;
        }

    }

}
