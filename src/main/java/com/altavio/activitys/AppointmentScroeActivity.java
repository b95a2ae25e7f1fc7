package com.altavio.activitys;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.altavio.utils.Bimp;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * 发布约车第二步: 选择悬赏积分, 连同图片和语音提交, 成功后 resultCode 333 返回
 */
public class AppointmentScroeActivity extends BaseActivity implements View.OnClickListener {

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
        myScore = PreferenceUtils.getInt2(this, "myscore", 0);
        int pad = DeviceUtil.dpToPx(this, 16);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(this);
        title.setText("悬赏积分");
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        TextView scoreText = new TextView(this);
        scoreText.setText("我的积分：" + myScore);
        pointGroup = new RadioGroup(this);
        for (int i = 0; i < POINTS.length; i++) {
            RadioButton button = new RadioButton(this);
            button.setId(i + 1);
            button.setText(POINTS[i] + "积分");
            pointGroup.addView(button);
        }
        pointGroup.check(1);
        publishButton = new Button(this);
        publishButton.setText("发布");
        publishButton.setOnClickListener(this);
        for (View v : new View[]{title, scoreText, pointGroup, publishButton}) root.addView(v);
        setContentView(root);
    }

    @Override
    public void onClick(View v) {
        int point = POINTS[Math.max(0, pointGroup.getCheckedRadioButtonId() - 1)];
        if (point > myScore) {
            showToast("积分不足");
            return;
        }
        final Map<String, String> fields = new HashMap<String, String>(paramMap);
        final String voicePath = fields.remove("url");
        fields.put("datingPoint", String.valueOf(point));
        loadingDialog = DialogUtil.showLoadingDialog(this, "发布中…");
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
        if (error != null) {
            showToast(TextUtils.isEmpty(error) ? "发布失败" : error);
            return;
        }
        showToast("发布成功");
        Bimp.bitmaps.clear();
        Bimp.imagePaths.clear();
        setResult(333);
        finish();
    }

    /** Multipart POST of the fields, the chosen photos and the voice note; null on success, else the message. */
    private String upload(Map<String, String> fields, String voicePath) {
        String boundary = "----Appoint" + System.currentTimeMillis();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL("http://api.example:8082/dating/datingService.jws?create").openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setDoOutput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            OutputStream out = conn.getOutputStream();
            for (Map.Entry<String, String> e : fields.entrySet()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey() + "\"\r\n\r\n"
                        + e.getValue() + "\r\n").getBytes("UTF-8"));
            }
            for (int i = 0; i < Bimp.bitmaps.size(); i++) {
                Bitmap bitmap = Bimp.bitmaps.get(i);
                if (bitmap == null) {
                    continue;
                }
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"img" + i + "\"; filename=\"img" + i
                        + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n").getBytes("UTF-8"));
                bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                out.write("\r\n".getBytes("UTF-8"));
            }
            if (!TextUtils.isEmpty(voicePath) && new File(voicePath).isFile()) {
                out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"audio\"; filename=\"audio.amr\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                out.write(Files.readAllBytes(new File(voicePath).toPath()));
                out.write("\r\n".getBytes("UTF-8"));
            }
            out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) != -1; ) {
                body.write(buf, 0, n);
            }
            in.close();
            JSONObject error = new JSONObject(body.toString("UTF-8")).getJSONObject("error");
            int code = error.getInt("err_code");
            return code == 0 || code == 1 ? null : error.getString("err_msg");
        } catch (Exception e) {
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
