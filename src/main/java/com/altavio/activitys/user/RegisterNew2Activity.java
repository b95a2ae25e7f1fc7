/*
 * Collects the second registration step (name, gender, birthday and a cropped avatar), then
 * uploads the avatar and registers the account. The avatar is picked from the camera or the album,
 * always passed through a crop activity, and the cropped bitmap is kept in avatar and written to a
 * local file whose path becomes uploadPath. On submit, the form is validated and the file is
 * uploaded with OssUtil to serverPath. The returned image path is then posted with the account
 * fields carried over from the previous step's intent. A successful registration stores the
 * credentials and opens the login screen.
 */
package com.altavio.activitys.user;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.FileUtil;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.renrelin.frame.utils.TimeUtil;
import com.altavio.R;
import com.altavio.activitys.LoginNewActivity;
import com.altavio.components.ListPopCenter;
import com.altavio.components.RoundAngleImageView;
import com.altavio.components.SelectBirthdayView;
import com.altavio.ossserver.OssUtil;
import com.altavio.utils.httphelper.SimpleHelper;
import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Calendar;
import java.util.HashMap;

public class RegisterNew2Activity extends BaseActivity implements View.OnClickListener {

    private TextView birthdayView;
    private static final int REQUEST_CAMERA = 1;
    private static final int REQUEST_ALBUM = 2;
    private static final int REQUEST_CROP = 3;
    private RadioButton girlRadio;
    private RoundAngleImageView headerImage;
    String photoName;
    private Bitmap avatar;

    private final int SELECT_BIRTHDAY = 100;
    private SelectBirthdayView birthdayPicker;
    String birthday;
    private String birthdayDetail;
    String fullName;
    Button nextButton;
    EditText nameEdit;
    private RadioButton boyRadio;

    String phone;
    String password;
    String code;
    String inviteCode;;
    int gender = 1;
    private SimpleHelper helper;
    private String uploadPath;
    private String serverPath;

    /**
     * Receives results from SelectBirthdayView on the main looper; only messages with what 200
     * carry a Bundle with the chosen date, and all others are ignored.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 200://选择出生日期
                    Bundle bundle = (Bundle) msg.obj;
                    restoreBirthday(bundle);
                    break;
                default:
                    break;
            }
        }
    };

    protected void restoreBirthday(Bundle bundle) {
        // The "data" value is what validation later parses as yyyy-MM-dd and what is sent to the
        // server; "data1" is only shown in the label.
        birthday = bundle.getString("data");
        birthdayDetail = bundle.getString("data1");
        birthdayView.setText(birthday + " " + birthdayDetail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_new_2);
        initViews();
        setListeners();
        // photoName is restored after the views exist so that a camera result arriving in a
        // recreated activity can rebuild the same file path.
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Launching the camera may let the system destroy this activity, so the timestamp file
        // name must survive for the REQUEST_CAMERA branch of onActivityResult.
        outState.putString("photoName", photoName);
    }

    private void setListeners() {
        birthdayView.setOnClickListener(this);
        headerImage.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        boyRadio.setOnClickListener(this);
        girlRadio.setOnClickListener(this);
        nameEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled as soon as any character is typed, including spaces;
                // trimming happens only when the request is built.
                if (nameEdit.getText().toString().length() > 0) {
                    nextButton.setBackgroundResource(R.drawable.accept_selector);
                    nextButton.setEnabled(true);
                } else {
                    nextButton.setBackgroundResource(R.drawable.round_color_c10);
                    nextButton.setEnabled(false);
                }
            }
        });
    }

    private void initViews() {
        setHeaderTitle(R.string.register_new_2);
        birthdayView = (TextView) findViewById(R.id.tv_birthday);
        headerImage = (RoundAngleImageView) findViewById(R.id.iv_header);
        nameEdit = (EditText) findViewById(R.id.et_register_name);
        boyRadio = (RadioButton) findViewById(R.id.check_boy);
        // The default check on the boy radio matches the initial gender value of 1.
        boyRadio.setChecked(true);
        girlRadio = (RadioButton) findViewById(R.id.check_girl);
        nextButton = (Button) findViewById(R.id.btn_next);
        nextButton.setEnabled(false);


        // These extras come from the previous registration step; a missing extra leaves its field
        // null, and that null is later put into the request params as is.
        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        password = intent.getStringExtra("password");
        code = intent.getStringExtra("code");
        inviteCode = intent.getStringExtra("invite_code");
        serverPath = intent.getStringExtra("serverPath");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_header://设置头像
                showAvatarPicker();
                break;
            case R.id.tv_birthday://生日
                showBirthdayPicker();
                break;
            case R.id.btn_next://完成注册
                validateAndSubmit();
                break;
            case R.id.check_boy:
                // Both radios are set explicitly so that exactly one stays checked and gender
                // mirrors it: 1 for boy, 2 for girl.
                boyRadio.setChecked(true);
                girlRadio.setChecked(false);
                gender = 1;
                break;
            case R.id.check_girl:
                boyRadio.setChecked(false);
                girlRadio.setChecked(true);
                gender = 2;
                break;
            case R.id.tv_right_ok:
                //跳转到登录界面
                openActivity(LoginNewActivity.class);
                break;

        }
    }



    private void showBirthdayPicker() {
        // A new picker is built on each tap and given the current birthday (null on first use); it
        // reports the selection back through handler.
        birthdayPicker = new SelectBirthdayView(context, handler, birthday, SELECT_BIRTHDAY);
        if (!birthdayPicker.isShowing()) {
            birthdayPicker.setFocusable(true);
            birthdayPicker.showAtLocation(rootView, Gravity.CENTER, 0, 0);
        }
    }

    private void validateAndSubmit() {

        // Checks run in order and the first failure shows a toast and stops; only when all pass is
        // anything uploaded.
        fullName = nameEdit.getText().toString();

        if (StringUtil.isEmpty(fullName)) {
            T.showShort(this, getString(R.string.please_input_name));
        } else if (gender == 0){
            T.showShort(this, getString(R.string.please_choice_sex));
        } else if (avatar == null){
            T.showShort(this, getString(R.string.please_set_head));
        } else if (TextUtils.isEmpty(birthday)) {
            T.showShort(this, getString(R.string.please_set_birthday));
        } else if (TimeUtil.stringToCalendar("yyyy-MM-dd", birthday).after(Calendar.getInstance())) {
            T.showShort(this, getString(R.string.please_set_birthday_earlier));
        } else {
            submitRegister();
        }
    }

    private void submitRegister() {
        // The dialog stays up across the upload and the register request and is dismissed by
        // whichever callback ends the flow.
        loadingDialog = DialogUtil.showLoadingDialog(context, "提交中…");
        loadingDialog.setCanceledOnTouchOutside(false);
        try{
            // A FileNotFoundException thrown here comes synchronously, before any callback, and is
            // handled by the catch below.
            OssUtil.uploadFile(serverPath,uploadPath, new SaveCallback() {

                @Override
                public void onSuccess(final String imagePath) {
                    // The upload callback may run off the main thread, so the request is built and
                    // sent on the UI thread; imagePath is the server-side location returned by the
                    // upload.
                    RegisterNew2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            HashMap<String,String> params = new HashMap<>();
                            params.put("mobile",phone);
                            params.put("fullName",fullName.trim());
                            // gender becomes the string "1" or "2"; age is sent empty, and the
                            // birthday field carries the date instead.
                            params.put("gender",gender+"");
                            params.put("imagePath",imagePath);
                            params.put("age","");
                            params.put("password",password);
                            params.put("captcha",code);
                            params.put("invitationCode",inviteCode);
                            params.put("birthday",birthday);
                            params.put("promoteChannel","114_01");
                            postRegister("http://server.example:8082/user/userService.jws?register",params);
                        }
                    });


                }

                @Override
                public void onProgress(final String key, int bytesWrite, int totalSize) {
                }

                @Override
                public void onFailure(String file, OSSException exception) {
                    LogUtil.error("HCDebug", "注册失败，onFailure------" + exception.getMessage());
                    // Only the dialog is dismissed with a message; avatar and uploadPath are kept,
                    // so pressing the button again retries the upload.
                    RegisterNew2Activity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            DialogUtil.dismissDialogWithMessage(context, loadingDialog, "头像上传失败");
                        }
                    });

                }
            });
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            DialogUtil.dismissDialogWithMessage(context, loadingDialog, "头像上传失败");
            LogUtil.error("HCDebug", "注册失败，catch------" + e.getMessage());
        }
    }

    private void postRegister(String url, HashMap<String,String> params) {
        // The helper is created once and reused on later submits; its callbacks read phone and
        // password from the fields when they fire.
        if(helper == null){
            helper = new SimpleHelper(this){
                @Override
                public void onSuccess(JSONObject json) throws Exception {
                    //保存登录帐号和密码
                    PreferenceUtils.putString2(RegisterNew2Activity.this.context, "loginname", phone);
                    PreferenceUtils.putString2(RegisterNew2Activity.this.context, "loginPassword", password);
                    DialogUtil.dismissDialogWithMessage(RegisterNew2Activity.this.context, loadingDialog, "注册成功，请登录");
                    MobclickAgent.onEvent(RegisterNew2Activity.this, "registed", "114_01");
                    // Other activities are finished before the login screen starts, and this one
                    // finishes last, so the login screen is left in place of the registration
                    // steps.
                    RegisterNew2Activity.this.finishOthers();
                    Intent intent = new Intent(RegisterNew2Activity.this.context, LoginNewActivity.class);
                    intent.putExtra("isFromRegist", true);
                    RegisterNew2Activity.this.startActivity(intent);
                    RegisterNew2Activity.this.finishPage();
                }
                @Override
                public void onFailure(String errorMsg) {
                    DialogUtil.dismissDialogWithMessage(RegisterNew2Activity.this.context, loadingDialog, "注册失败,"+errorMsg);
                }
            };
        }
        helper.postRequestWithParams(url,params);

    }

    private void showAvatarPicker() {
        String[] values = {getString(R.string.pic_select_from_camera),
                getString(R.string.pic_select_from_album)};
        ListPopCenter popupWindow = new ListPopCenter(this, values);
        popupWindow.setListener(new ListPopCenter.Listener() {
            @Override
            public void onSelected(int position) {
                if (position == 0) {
                    // A timestamp name gives each capture its own file; it is kept in photoName
                    // because the camera result does not carry the path back.
                    photoName = DateFormat.format("yyyyMMddhhmmss",
                            System.currentTimeMillis()).toString();
                    Intent openCameraIntent = new Intent(
                            "android.media.action.IMAGE_CAPTURE");
                    File file = new File(FileUtil.getSdImagesDir(context)
                            + photoName + ".jpeg");
                    Uri uri = Uri.fromFile(file);
                    // EXTRA_OUTPUT makes the camera write the full image to this file, which
                    // onActivityResult rebuilds from photoName and sends on to cropping.
                    openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    try {
                        openCameraIntent.putExtra("return-data", true);
                        startActivityForResult(openCameraIntent, REQUEST_CAMERA);
                    } catch (ActivityNotFoundException ex) {
                        T.showShort(context, getString(R.string.bad_camera));
                    }
                } else if (position == 1) {
                    Intent openAlbumIntent = new Intent(
                            Intent.ACTION_PICK,
                            android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The album result returns the chosen image's content URI in the intent data,
                    // which is passed straight to cropping.
                    startActivityForResult(openAlbumIntent, REQUEST_ALBUM);
                }
            }
        });
        popupWindow.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.debug("HCDebug", "---ModifuUserInfo---onActivityResult--");
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored, so any earlier avatar stays in place.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                cropImage(Uri.fromFile(new File(FileUtil.getSdImagesDir(this) + photoName
                        + ".jpeg")));
            } else if (requestCode == REQUEST_ALBUM) {
                cropImage(data.getData());
            } else {
                // Any request code other than camera or album is treated as a crop result here.
                final String path = FileUtil.getSdImagesDir(this);

                Bundle extras = data.getExtras();
                if (extras != null) {
                    // The crop intent asked for return-data, so the cropped bitmap arrives in the
                    // extras under "data".
                    avatar = (Bitmap) extras.getParcelable("data");
                    if (avatar != null) {
                        // A fixed file name is used, so each new crop overwrites the previous one
                        // and uploadPath always points at the latest avatar.
                        BitmapUtil.saveBitmapToAlbum(context, avatar, path, "pic.jpeg", false);
                        uploadPath = path + "pic.jpeg";
                        final BitmapFactory.Options options = new BitmapFactory.Options();
                        // A bounds-only decode fills outWidth and outHeight without allocating
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path + "pic.jpeg", options);
                        // For a 300×300 crop, 90,000 / 1,048,576 ≈ 0.086, whose square root is ≈
                        // 0.29 and ceiling is 1, so the sample size is 1.
                        options.inSampleSize = calculateInSampleSize(options, -1, 1024 * 1024);
                        options.inJustDecodeBounds = false;
                        headerImage.setImageBitmap(avatar);
                    }
                }
            }
        }
    }

    /**
     * Picks a decode sample size. minSideLength and maxNumOfPixels are each -1 when unbounded.
     */
    public static int calculateInSampleSize(
            BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
        double w = options.outWidth;
        double h = options.outHeight;
        // lowerBound is the smallest factor that brings the pixel count under the limit; for
        // 4000×3000 with 1,048,576 that is ceil(sqrt(11.44)) = 4.
        int lowerBound = (maxNumOfPixels == -1) ? 1 :
                (int) Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
        // upperBound is the largest factor that keeps both sides at least minSideLength, capped at
        // 128 when unbounded; with 500 and 4000×3000 it is min(8, 6) = 6.
        int upperBound = (minSideLength == -1) ? 128 :
                (int) Math.min(Math.floor(w / minSideLength),
                        Math.floor(h / minSideLength));

        // When the two bounds conflict, the pixel limit wins, so the decoded image is never larger
        // than allowed.
        if (upperBound < lowerBound) {
            // return the larger one when there is no overlapping zone.
            return lowerBound;
        }

        // With both limits unbounded, the image is decoded at full size; with only a pixel limit,
        // 4000×3000 gives 4; with a side limit, the example gives 6.
        if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
            return 1;
        } else if (minSideLength == -1) {
            return lowerBound;
        } else {
            return upperBound;
        }
    }

    private void cropImage(Uri uri) {
        // Uses a crop action that is handled by a separate app, if one is present; its result
        // comes back with REQUEST_CROP and reaches the crop branch of onActivityResult.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        // 允许裁剪
        intent.putExtra("crop", "true");
        // X方向上的比例
        intent.putExtra("aspectX", 1);
        // Y方向上的比例
        intent.putExtra("aspectY", 1);
        // 裁剪区的宽
        intent.putExtra("outputX", 300);
        // 裁剪区的高
        intent.putExtra("outputY", 300);

        // 是否以Bitmap形式返回
        intent.putExtra("return-data", true);
        // 关闭人脸识别
        intent.putExtra("noFaceDetection", true);
        // The 1:1 ratio and the 300×300 output give a small square bitmap, which is small enough
        // to return inline in the result extras.
        startActivityForResult(intent, REQUEST_CROP);
    }
}
