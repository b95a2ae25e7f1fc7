/*
 * Second step of posting a ride request. It shows the stored point balance and lets the user pick
 * a reward from POINTS. On publish it copies the fields handed over by the previous screen, moves
 * the "url" entry out as the voice file path, and adds the chosen points. These go up with the
 * photos held in Bimp on a background thread. The outcome returns to the UI thread through
 * onPublished, which re-enables the button and, on success, clears Bimp's shared photo lists
 * before finishing.
 */
package com.altavio.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.altavio.R;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.utils.Bimp;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 发布约车第二步: 选择悬赏积分, 连同图片和语音提交, 成功后 resultCode 333 返回
 */
public class AppointmentScroeActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Entry i labels and prices the i-th child of the radio group, so the group needs at least
     * this many RadioButton children in the same order.
     */
    static final int[] POINTS = {0, 5, 10, 20, 50};

    private HashMap<String, String> paramMap;
    private int myScore;
    RadioGroup pointGroup;
    Button publishButton;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        paramMap = (HashMap<String, String>) getIntent().getSerializableExtra("paramMap");
        // Read once here; onClick checks the chosen points against this cached balance, not a
        // fresh one.
        myScore = PreferenceUtils.getInt2(this, "myscore", 0);
        setContentView(R.layout.activity_appointment_score);
        initTitle(R.string.scroe_appointment);
        ((TextView) findViewById(R.id.tv_scroe)).setText("我的积分：" + myScore);
        pointGroup = (RadioGroup) findViewById(R.id.rg_score_point);
        for (int i = 0; i < POINTS.length; i++) {
            ((RadioButton) pointGroup.getChildAt(i)).setText(POINTS[i] + "积分");
        }
        // Pre-selects a button so onClick finds a checked child whose index it can look up in
        // POINTS.
        pointGroup.check(R.id.tv_rb1);
        publishButton = (Button) findViewById(R.id.btn_score_publish);
        publishButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Maps the checked button to its child position, then to points; for example, the third
        // child gives 10.
        int point = POINTS[pointGroup.indexOfChild(pointGroup.findViewById(pointGroup.getCheckedRadioButtonId()))];
        if (point > myScore) {
            showToast("积分不足");
            return;
        }
        // Works on a copy, so removing "url" and adding datingPoint leave the intent's map
        // unchanged for a second attempt.
        final Map<String, String> fields = new HashMap<String, String>(paramMap);
        // The voice note travels under "url" and is sent as a file rather than a form field;
        // remove gives null when the key is absent.
        final String voicePath = fields.remove("url");
        fields.put("datingPoint", String.valueOf(point));
        loadingDialog = DialogUtil.showLoadingDialog(this, "发布中…");
        // Blocks a second submit while the upload runs; onPublished turns the button back on in
        // every case.
        publishButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String error = upload(fields, voicePath);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        onPublished(error);
                    }
                });
            }
        }).start();
    }

    final void onPublished(String error) {
        DialogUtil.dismissDialog(this, loadingDialog);
        publishButton.setEnabled(true);
        // A null error means success; an empty one falls back to the generic failure text.
        if (error != null) {
            showToast(TextUtils.isEmpty(error) ? "发布失败" : error);
            return;
        }
        showToast("发布成功");
        // These static lists feed upload, so clearing them keeps these photos out of the next
        // post.
        Bimp.bitmaps.clear();
        Bimp.imagePaths.clear();
        setResult(333);
        finish();
    }

    /** Posts the fields, the chosen photos and the voice note; null on success, else the message. */
    private String upload(Map<String, String> fields, String voicePath) {
        // Keeps photo order; keys use the list index, so a null slot leaves a gap, e.g. [a, null,
        // b] gives img0 and img2.
        Map<String, Bitmap> images = new LinkedHashMap<String, Bitmap>();
        for (int i = 0; i < Bimp.bitmaps.size(); i++) {
            if (Bimp.bitmaps.get(i) != null) {
                images.put("img" + i, Bimp.bitmaps.get(i));
            }
        }
        // A return of 1 counts as success; any other value becomes "", which onPublished shows as
        // the generic failure.
        return HttpManage.uploadImages("http://api.example:8082/dating/datingService.jws?create", fields, images,
                voicePath) == 1 ? null : "";
    }
}
