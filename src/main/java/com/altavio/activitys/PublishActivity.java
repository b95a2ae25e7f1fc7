/*
 * Lets the user compose a post with text, an optional place and at least one picture, then submit
 * it. On each start it rebuilds bitmaps and thumbnails from the shared path list in Bimp and
 * begins an OSS upload for every path that has no URL yet in uploadedUrls; upload callbacks store
 * the returned URL or drop the picture. Publishing succeeds only when every path has a URL: it
 * then posts a form-encoded body through HttpManage with the URLs joined by commas, broadcasts a
 * refresh on success and finishes. uploadingCount counts uploads in flight and decides when
 * thumbnails are enabled and when the add-photo button shows.
 */
package com.altavio.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.ToastUtil;
import com.altavio.R;
import com.altavio.ossserver.OssUtil;
import com.altavio.utils.Bimp;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.UIUtil;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PublishActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Cached fix from the application object; it may be null, and onActivityResult asks the
     * application again when it is.
     */
    private BDLocation currentLocation = null;
    /**
     * Sent to SearchPointActivity as "notsee"; true after the user keeps the current location,
     * false after a specific place is picked.
     */
    private boolean notSee = true;
    /**
     * Serves both as the request code and as the "searchType" extra, so onActivityResult can
     * filter on it.
     */
    private static final int REQUEST_SEARCH_POINT = 5;
    private LinearLayout locationLayout;
    private ImageView locationIcon;
    private TextView locationText;
    LinearLayout imageContainer;
    private EditText messageInput;
    private TextView leftBackView;
    private TextView logoView;
    TextView rightOkView;
    private ImageView addPhotoButton;
    /**
     * Coordinates stay 0 when no fix is available and are appended to the request body as plain
     * doubles.
     */
    private double longitude;
    private double latitude;
    /**
     * Trimmed text, used to decide whether leaving needs confirmation; submitPublish sends the
     * untrimmed text from a local instead.
     */
    String content;
    /**
     * Raised before each upload starts and lowered when it finishes; a value of zero means the
     * thumbnails may be enabled again.
     */
    int uploadingCount;
    /**
     * Keyed by local file path and kept across refreshImages, so pictures that are already
     * uploaded are not sent again after returning from the picker.
     */
    Map<String, String> uploadedUrls = new HashMap<String, String>();
    /**
     * Created on the thread that builds the activity, so messages are handled there; what 111
     * clears the thumbnails and what 222 hands a JSONObject to UIUtil.handleResult.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 111:
                    imageContainer.removeAllViews();
                    break;
                case 222:
                    JSONObject result = (JSONObject) msg.obj;
                    UIUtil.handleResult(context, result, loadingDialog);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camera_publish);
        initViews();
        bindListeners();
    }

    private void bindListeners() {
        leftBackView.setOnClickListener(this);
        rightOkView.setOnClickListener(this);
        addPhotoButton.setOnClickListener(this);
        locationLayout.setOnClickListener(this);
        messageInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent key) {
                // IME actions that arrive without a KeyEvent have a null key, return false and get
                // the default handling.
                return key != null && key.getKeyCode() == 66; // 屏闭回车键
            }
        });
    }

    private void initViews() {
        locationLayout = (LinearLayout) findViewById(R.id.my_location);
        locationText = (TextView) findViewById(R.id.tv_mylocation);
        imageContainer = (LinearLayout) findViewById(R.id.ll_img);
        addPhotoButton = (ImageView) findViewById(R.id.iv_add_photo);
        locationIcon = (ImageView) findViewById(R.id.iv_location);
        messageInput = (EditText) findViewById(R.id.et_msg);

        logoView = (TextView) findViewById(R.id.tv_logo);
        leftBackView = (TextView) findViewById(R.id.tv_left_back);
        leftBackView.setVisibility(View.VISIBLE);
        rightOkView = (TextView) findViewById(R.id.tv_right_ok);
        rightOkView.setVisibility(View.VISIBLE);
        rightOkView.setText(getString(R.string.addWay));

        // When the application has no fix yet, latitude and longitude keep their default of 0.
        currentLocation = app.getLocation();
        if (null != currentLocation) {
            latitude = currentLocation.getLatitude();
            longitude = currentLocation.getLongitude();
        }
        // An optional "content" extra pre-fills the text, and the caret is placed after it.
        String StringExtra=getIntent().getStringExtra("content");
        if (!TextUtils.isEmpty(StringExtra)){
            messageInput.setText(StringExtra);
            messageInput.setSelection(StringExtra.length());
        }
    }

    /**
     * Leaves at once only when the trimmed text is empty and Bimp.bitmaps is empty; a null entry
     * added for a failed load still counts as a picture. Otherwise the confirm dialog's positive
     * button finishes the activity.
     */
    private void confirmExit() {
        content = messageInput.getText()
                .toString().trim();

        if (TextUtils.isEmpty(content)&&Bimp.bitmaps.size()<=0) {
            finish();
        } else {
            showConfirmDialog(R.string.near_appoint,
                    R.string.cancel_publish,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    }, false);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Checking for a repeat count of 0 makes a held back key trigger only once; returning true
        // suppresses the default finish.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            confirmExit();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onClick(View v) {
        // The soft keyboard is hidden before any click is handled.
        SystemUtils.hideSoftInput(messageInput);
        switch (v.getId()) {
            case R.id.tv_left_back:
                confirmExit();
                break;
            case R.id.iv_add_photo:
                // Bitmaps are cleared before the picker opens; onStart then runs refreshImages,
                // which rebuilds them from Bimp.imagePaths.
                Bimp.bitmaps.clear();
                Intent intent = new Intent(context,
                        ImageGirdActivity.class);
                intent.putExtra("isFirst", false);
                intent.putExtra("type", "publish");
                startActivity(intent);
                break;
            case R.id.my_location:
                Intent intent2 = new Intent(this,
                        SearchPointActivity.class);
                intent2.putExtra("searchType", REQUEST_SEARCH_POINT);
                intent2.putExtra("notsee", notSee);
                startActivityForResult(intent2, REQUEST_SEARCH_POINT);
                break;
            case R.id.tv_right_ok:
                publish();
                break;

        }
    }

    private void publish() {
        content = messageInput.getText()
                .toString().trim();
        // After refreshImages, Bimp.bitmaps has one entry per path, including null entries for
        // failed loads, so this checks that at least one picture was chosen.
        if (Bimp.bitmaps.size() == 0) {
            showToast(getString(R.string.input_main_photo));
        } else {
            try {
                // Disabled to stop a second submit; each failure path in submitPublish and its
                // callbacks enables it again.
                rightOkView.setEnabled(false);
                submitPublish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Shows a modal loading dialog, builds the form body and posts it, but only after every
     * selected path has its uploaded URL. The dialog and the button state are handed on to the
     * response listeners, which close the dialog and restore the button.
     */
    private void submitPublish() {
        loadingDialog = DialogUtil.showLoadingDialog(PublishActivity.this, "提交中…");
        loadingDialog.setCanceledOnTouchOutside(false);

        String key = app.getUserModel().getKey();
        String content = this.messageInput.getText().toString();
        String location = this.locationText.getText().toString();
        // URLEncoder turns spaces into plus signs, so a text of "a b" is sent as "a+b"; the
        // doubles are appended through Double.toString, for example 0.0.
        String dataBody = "l_key=" + encodeParam(key) + "&content=" + encodeParam(content) + "&longitude=" + longitude + "&latitude=" + latitude + "&location=" + encodeParam(location);

        //图片链接
        int imageCount = Bimp.imagePaths.size();
        StringBuilder sb = new StringBuilder();
        // With paths p1 and p2 mapped to u1 and u2, the builder holds "u1,u2", and encodeParam
        // later sends each comma as %2C. The first path without a URL stops the submit, closes the
        // dialog with a wait message and enables the button again.
        for (int i = 0; i < imageCount; i++) {
            String imgPath = Bimp.imagePaths.get(i);
            String imgUrl = uploadedUrls.get(imgPath);
            if (imgUrl == null) {
                rightOkView.setEnabled(true);
                DialogUtil.dismissDialogWithMessage(this, loadingDialog, "图片没有上传完成，请稍候");
                return;
            }

            sb.append(imgUrl);
            if (i != imageCount - 1) {
                sb.append(",");
            }
        }

        dataBody += "&imagePath=" + encodeParam(sb.toString());

        // A return state of 1 is handled right away like a network error, with the same dialog and
        // button reset.
        int state = HttpManage
                .post(this,
                        "http://appb.wealift.com:8082/sns/miniBlogService.jws?add2",
                        dataBody, new Response.Listener() {
                            @Override
                            public void onResponse(Object response) {// 响应成功
                                String responseStr = (String) response;
                                if (responseStr != null) {
                                    try {
                                        // 发布返回码
                                        JSONObject jsonObject = new JSONObject(responseStr);
                                        JSONObject jsonError = jsonObject.getJSONObject("error");
                                        int code = jsonError.getInt("err_code");
                                        // 处理返回码
                                        if (code == 0 || code == 1) {
                                            DialogUtil.dismissDialogWithMessage(context, loadingDialog, "发布新鲜事成功");
                                            // Announces the new post to any receiver registered
                                            // for this action.
                                            sendBroadcast(new Intent().setAction("com.altavio.refresh_publish"));
                                            // finish only schedules the activity to close, so the
                                            // cleanup below still runs in this callback.
                                            finish();

                                            //清空图片
                                            int childCount = imageContainer.getChildCount();
                                            // Removing from the last index down keeps the indexes
                                            // still to be visited valid.
                                            for (int i = childCount - 1; i >= 0; i--) {
                                                if (imageContainer.getChildAt(i) != null) {
                                                    imageContainer.removeViewAt(i);
                                                }
                                            }

                                            System.gc();
                                            for (Bitmap bitmap : Bimp.bitmaps) {
                                                if (bitmap != null && !bitmap.isRecycled()) {
                                                    bitmap.recycle();
                                                }
                                            }
                                        } else {// 异常返回码
                                            // For a server-side error the server's own err_msg is
                                            // shown and the button is enabled for a retry.
                                            String msg = jsonError
                                                    .getString("err_msg");
                                            DialogUtil.dismissDialogWithMessage(context, loadingDialog, msg);
                                            rightOkView.setEnabled(true);
                                        }
                                    } catch (Exception e) {
                                        // Any JSON problem, such as a missing "error" object, ends
                                        // up here with a generic parse message.
                                        LogUtil.error("HCDebug",
                                                e.getMessage());
                                        DialogUtil.dismissDialogWithMessage(context, loadingDialog, "解析数据失败");
                                        rightOkView.setEnabled(true);
                                    }
                                } else {// 请求成功 但数据为空
                                    DialogUtil.dismissDialogWithError(context, loadingDialog);
                                    rightOkView.setEnabled(true);
                                }
                            }
                        }, new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError e) {// 连接出错
                                DialogUtil.dismissDialogWithError(context, loadingDialog);
                                rightOkView.setEnabled(true);
                            }
                        });

        if (state == 1) {
            DialogUtil.dismissDialogWithError(context, loadingDialog);
            rightOkView.setEnabled(true);
        }
    }

    /**
     * String.valueOf turns a null argument into the text "null" before encoding. Every Java
     * platform must support UTF-8, so the checked exception is rethrown as an unchecked one.
     */
    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    // 上传单张图片Task类
    private class SubmitSingleImageTask extends AsyncTask {
        /**
         * Index used as the thumbnail's tag; imagePath is the key under which the returned URL is
         * stored in uploadedUrls.
         */
        int position;
        String imagePath;

        public SubmitSingleImageTask(int position, String imagePath) {
            this.position = position;
            this.imagePath = imagePath;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Counts the upload and shows the thumbnail's progress overlay on the UI thread before
            // the background work begins.
            uploadingCount++;
            setImageUploading(position, true);
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The execute arguments must be Bitmaps; postImage uses only the first one.
            return postImage((Bitmap[]) params);
        }

        @Override
        protected void onPostExecute(Object result) {
            handleUploadResult((JSONObject) result);
        }

        /**
         * Sends only the user key as a text field, along with the first bitmap as the file part.
         */
        protected JSONObject postImage(Bitmap... imgs) {
            String key = app.getUserModel().getKey();
            Map<String, String> params = new HashMap<String, String>();
            params.put("l_key", key);

            JSONObject result = postMultipart("http://images01.wealift.com/sns/miniBlogService.jws?addImage", params, imgs[0]);
            return result;
        }

        /**
         * A null result, which postMultipart returns on any network or parse failure, drops the
         * picture, as does any code other than 0 or 1. Otherwise the "obj" string becomes the URL
         * for this path and the overlay is hidden.
         */
        protected void handleUploadResult(JSONObject result) {
            super.onPostExecute(result);
            uploadingCount--;

            if (result == null) {
                removeImage(position);
            } else {
                try {
                    JSONObject jsonError = result.getJSONObject("error");
                    int code = jsonError.getInt("err_code");
                    if (code != 0 && code != 1) {
                        removeImage(position);
                    } else {
                        String imgUrl = result.getString("obj");
                        uploadedUrls.put(imagePath, imgUrl);
                        setImageUploading(position, false);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    removeImage(position);
                }
            }

            // The container is enabled again once the last upload in flight has finished.
            if (uploadingCount == 0) {
                imageContainer.setEnabled(true);
            }
        }
    }

    /**
     * Finds the thumbnail by its position tag and falls back to using position as the index when
     * no view has that tag. The same index is then removed from Bimp.bitmaps and Bimp.imagePaths
     * so both lists stay aligned with the container. For example, with tags "0","1","2" and "1"
     * already gone, removing position 2 finds the tag at index 1 and removes index 1 everywhere.
     * The index must lie within the Bimp lists, or List.remove throws IndexOutOfBoundsException.
     */
    private synchronized void removeImage(int position) {
        uploadingCount--;

        View imageLayout = imageContainer.findViewWithTag(String.valueOf(position));
        int index = imageLayout != null ? imageContainer.indexOfChild(imageLayout) : position;
        if (imageContainer.getChildAt(index) != null) {
            imageContainer.removeViewAt(index);
        }
        Bitmap bitmap = Bimp.bitmaps.remove(index);
        Bimp.imagePaths.remove(index);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }

        // The toast uses a 1-based number, so position 0 is reported as picture 1.
        ToastUtil.showShortToast(context, "第" + (position + 1) + "张图片上传失败，请重新选择");

        // 更新添加图片按钮
        if (uploadingCount > 0) {
            addPhotoButton.setVisibility(View.GONE);
        } else {
            addPhotoButton.setVisibility(imageContainer.getChildCount() > 0 ? View.GONE : View.VISIBLE);
        }
    }

    // 输出流文件上传
    public JSONObject postMultipart(String uri,
                                    Map<String, String> textParams, Bitmap fileImg) {
        // Writes a multipart/form-data body by hand to a streamed POST: one part per text
        // parameter, then a JPEG file part, then the closing delimiter. The response is read in
        // full and parsed as JSON.
        HttpURLConnection conn = null;
        JSONObject result = null;
        try {
            URL url = new URL(uri);
            // This sets a process-wide system property, so it affects every later
            // HttpURLConnection in the app, not just this request.
            System.setProperty("http.keepAlive", "false");
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            // The connect timeout is 100000 ms, that is 100 seconds; no read timeout is set.
            conn.setConnectTimeout(100000);
            conn.setUseCaches(false);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("Charset", "UTF-8");
            // Every delimiter line written below must use this same boundary, or the server cannot
            // split the parts.
            String boundary = "******";
            conn.setRequestProperty("Content-Type",
                    "multipart/form-data;boundary=" + boundary);

            conn.connect();
            BufferedOutputStream dos = new BufferedOutputStream(
                    conn.getOutputStream(), 1024 * 8);

            // 两个循环共用同一个迭代器，第二个循环不会再写入参数
            Iterator<String> i = textParams.keySet().iterator();
            for (; i.hasNext(); ) {
                String key = i.next();
                String value = textParams.get(key);
                // Each part is a delimiter line, a Content-Disposition header, a blank line, then
                // the value and CRLF; getBytes uses the platform default charset.
                String line = "--" + boundary + "\r\n"
                        + "Content-Disposition: form-data;name=\"" + key + "\"\r\n"
                        + "\r\n" + value + "\r\n";
                dos.write(line.getBytes());
            }
            for (; i.hasNext(); ) {
                String key = i.next();
                String value = textParams.get(key);
                String line = ";" + key + "=" + value;
                dos.write(line.getBytes());
            }

            // The file part always uses the field name imgFile and the fixed file name
            // imgFile.jpeg.
            dos.write(("--" + boundary + "\r\n").getBytes());
            dos.write(("Content-Disposition: form-data; name=\"imgFile\"; filename=\"" + "imgFile.jpeg" + "\"" + "\r\n")
                    .getBytes());
            dos.write(("Content-Type: application/octet-stream" + "\r\n" + "\r\n")
                    .getBytes());

            // The bitmap is re-encoded as JPEG until its size is at most about 1024 KB.
            ByteArrayInputStream imgIs = compressBitmap(fileImg, 1024);
            byte[] buf = new byte[512];
            int len = 0;
            while ((len = imgIs.read(buf)) != -1) {
                dos.write(buf, 0, len);
            }

            // The delimiter with a trailing "--" marks the end of the multipart body.
            dos.write("\r\n".getBytes());
            String endData = "--" + boundary + "--" + "\r\n";
            dos.write(endData.getBytes());

            try {
                imgIs.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Flushing before close pushes the last buffered bytes to the connection before the
            // response is read.
            dos.flush();
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Response lines are joined without newlines and parsed as one JSON object; any
            // exception leaves result null.
            BufferedReader rd = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
            rd.close();
            result = new JSONObject(sb.toString());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.error("HCDebug", e.getMessage());
        } finally {
            // The finally block disconnects on both success and failure.
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    /**
     * Looks up the thumbnail by its position tag, so addImageView must already have added it or
     * the cast call fails. Child 1 of the inflated layout is toggled as the uploading overlay. All
     * thumbnails are enabled only when this call marks an upload as done and no other upload is
     * running.
     */
    private synchronized void setImageUploading(int position, Boolean uploading) {
        RelativeLayout imageLayout = (RelativeLayout) imageContainer.findViewWithTag(String.valueOf(position));
        imageLayout.getChildAt(1).setVisibility(uploading ? View.VISIBLE : View.GONE);

        int childCount = imageContainer.getChildCount();
        boolean enable = !uploading && uploadingCount == 0;
        for (int i = 0; i < childCount; i++) {
            imageContainer.getChildAt(i).setEnabled(enable);
        }

        // Since a thumbnail exists at this point, the add button usually stays hidden; it shows
        // only when the container is empty and nothing is uploading.
        if (!uploading && uploadingCount == 0 && childCount < 1) {
            addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            addPhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Encodes once at quality 100, then re-encodes from quality 100 downward in steps of 10 while
     * the size in whole KB is above kb. For a 2600 KB first pass, the loop re-encodes at 100, then
     * at 90, 80 and so on, until the integer division by 1024 gives 1024 or less. If compression
     * throws, the stream wraps whatever bytes baos holds at that moment.
     */
    private ByteArrayInputStream compressBitmap(Bitmap bitmap, int kb) {
        int options = 100;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ByteArrayInputStream in = null;
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            while (baos.toByteArray().length / 1024 > kb) {
                baos.reset();
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                options -= 10;
            }

            // The final size in KB is logged at error level under the System.out tag.
            int tmpLen = baos.toByteArray().length;
            LogUtil.error("System.out", "===" + tmpLen / 1024);
            in = new ByteArrayInputStream(baos.toByteArray());
        } catch (Exception e) {
            e.printStackTrace();
            in = new ByteArrayInputStream(baos.toByteArray());
        }
        return in;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning from the picker or the photo viewer may have changed Bimp.imagePaths, so the
        // thumbnails are rebuilt on every start.
        refreshImages();
    }

    /**
     * addImageView inserts a new thumbnail at index i on each pass, which pushes the older views
     * to the end; the trailing loop then trims those. For example, 2 old thumbnails and 2 paths
     * give 4 children, and indexes 3 and 2 are removed.
     */
    private void refreshImages() {
        // 刷新选中图片
        if (Bimp.imagePaths.size() == 0) {
            imageContainer.removeAllViews();
            addPhotoButton.setVisibility(View.VISIBLE);
        }

        Bitmap bitmap = null;
        Bimp.bitmaps.clear();
        for (int i = 0; i < Bimp.imagePaths.size(); i++) {
            String path = Bimp.imagePaths.get(i);
            try {
                bitmap = BitmapUtil.loadBitmap(path);
                Bimp.bitmaps.add(bitmap);
            } catch (IOException e) {
                e.printStackTrace();
                bitmap = null;
                Bimp.bitmaps.add(bitmap);
            }

            addImageView(bitmap, path, i);
            // Only paths without a stored URL are uploaded, so pictures that were already uploaded
            // are not sent again on each start.
            if (uploadedUrls.get(path) == null) {
                uploadImage(i, path);
            }
        }

        //移除选中之外的图片
        for (int i = imageContainer.getChildCount() - 1; i >= Bimp.imagePaths.size(); i--) {
            imageContainer.removeViewAt(i);
        }

        // 更新添加图片按钮
        if (imageContainer.getChildCount() < 1 && uploadingCount <= 0) {
            addPhotoButton.setVisibility(View.VISIBLE);
        } else {
            addPhotoButton.setVisibility(View.GONE);
        }
    }

    /**
     * Starts an OSS upload of the file at imagePath under the BLOG path type with a .jpg suffix.
     * The count goes up here; on success the callback lowers it, and on failure removeImage does.
     * Callbacks are moved to the UI thread because they touch views and shared fields.
     */
    private void uploadImage(final int position, final String imagePath) {
        try {
            uploadingCount++;
            setImageUploading(position, true);
            OssUtil.uploadByPathType(this, imagePath, ".jpg", OssUtil.PathType.BLOG, new SaveCallback() {
                @Override
                public void onProgress(String url, int progress, int total) {
                }

                @Override
                public void onSuccess(final String starUrl) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            uploadingCount--;
                            // The URL is stored under the local path, which is the key
                            // submitPublish looks up.
                            uploadedUrls.put(imagePath, starUrl);
                            setImageUploading(position, false);
                            if (uploadingCount == 0) {
                                imageContainer.setEnabled(true);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String url, OSSException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // removeImage also lowers uploadingCount and drops the path, so
                            // submitPublish will no longer wait for this picture.
                            removeImage(position);
                            if (uploadingCount == 0) {
                                imageContainer.setEnabled(true);
                            }
                        }
                    });
                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            // A missing file counts as a failed upload, and removeImage undoes the count taken at
            // the start.
            removeImage(position);
            if (uploadingCount == 0) {
                imageContainer.setEnabled(true);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("HCDebug", "---ModifuUserInfo---onActivityResult--");
        super.onActivityResult(requestCode, resultCode, data);
        // Results from other requests, and results without data such as a cancel, are ignored.
        if (requestCode != REQUEST_SEARCH_POINT || data == null) {
            return;
        }
        // A true "not_see" extra means the user kept the current location instead of picking a
        // place.
        boolean use = data.getBooleanExtra("not_see", false);
        if (use) {
            // 选择（使用当前位置）
            locationText.setText(getString(R.string.my_location));
            locationIcon.setImageResource(R.drawable.icon_location_starting_g);
            // The application is asked again when no fix was cached; without one the coordinates
            // fall back to 0,0.
            if (null == currentLocation) {
                currentLocation = app.getLocation();
            }
            if (null != currentLocation) {
                latitude = currentLocation.getLatitude();
                longitude = currentLocation.getLongitude();
            } else {
                latitude = 0;
                longitude = 0;
            }
            notSee = true;
        } else {
            // 选择具体位置
            String address = data.getStringExtra("address");
            // The "lat" extra must hold "latitude,longitude", so "30.5,114.3" yields latitude 30.5
            // and longitude 114.3; a null value or one without a comma throws here.
            String lat = data.getStringExtra("lat");
            String[] ls = lat.split(",");
            latitude = StringUtil.parseDoubleSafe(ls[0]);
            longitude = StringUtil.parseDoubleSafe(ls[1]);
            locationIcon.setImageResource(R.drawable.icon_location_starting);
            locationText.setText(address);
            notSee = false;
        }
    }

    /**
     * Inflates a 65 dp square thumbnail with a 10 px right margin and inserts it at position,
     * which must not exceed the current child count. The layout's string tag is the key
     * setImageUploading and removeImage search by. A tap opens PhotoActivity with that index and
     * deletion allowed.
     */
    private void addImageView(Bitmap bitmap, String path, final int position) {
        int size = DeviceUtil.dpToPx(context, 65.0F);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
        layoutParams.setMargins(0, 0, 10, 0);

        RelativeLayout layout = (RelativeLayout) getLayoutInflater().inflate(R.layout.view_image_upload, null);
        layout.setTag(String.valueOf(position));
        ImageView imageView = (ImageView) layout.findViewById(R.id.image);
        imageView.setImageBitmap(bitmap);
        imageView.setTag(path);

        imageContainer.addView(layout, position, layoutParams);
        layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(context,
                        PhotoActivity.class);
                intent.putExtra("ID", position);
                intent.putExtra("canDetel", true);
                startActivity(intent);
            }
        });
    }
}
