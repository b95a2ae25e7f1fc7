/*
 * Lets a user enter a plate and identity number, attach two license photos and submit them for
 * review. onCreate binds the views, then fillCarInfo reads the CarModel from the intent and sets
 * each photo slot and the submit button from the stored review status codes. Tapping a photo frame
 * opens a camera or gallery chooser. The picked image goes through a 4:3 crop, is shown in its
 * slot, and its file is uploaded, which records the returned URL and marks that slot in
 * photoPassed. Submit checks the plate, splits the city label back into location and number, and
 * posts everything with both URLs.
 */
package com.altavio.activitys.user;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.content.ActivityNotFoundException;
import android.content.Context;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.renrelin.frame.components.AlertDialogUtil;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.utils.BitmapManage;
import com.renrelin.frame.utils.DeviceUtil;
import com.renrelin.frame.utils.FileUtil;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.altavio.R;
import com.altavio.components.ListPopCenter;
import com.altavio.components.SelectCarCityPop;
import com.altavio.components.rounded.RoundedImageView;
import com.altavio.models.CarImageModel;
import com.altavio.models.CarModel;
import com.altavio.ossserver.OssUtil;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.SimpleHelper;

import org.json.JSONObject;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Acts as its own click listener for both photo frames, submit, the city label and the delete
 * icon, and onClick dispatches on the view id.
 */
public class CarIdentifyNewActivity extends BaseActivity implements View.OnClickListener {

    @Bind(R.id.tv_car_city) TextView carCityText;
    @Bind(R.id.et_car_number) EditText carNumberEdit;
    @Bind(R.id.iv_delete) ImageView deleteButton;

    @Bind(R.id.et_id_card) EditText idCardEdit;
    @Bind(R.id.iv_card_driving) RoundedImageView drivingLicensePhoto;

    @Bind(R.id.tv_drivingCard) TextView drivingCardTitle;
    @Bind(R.id.iv_drivingCard) ImageView drivingCardImage;
    @Bind(R.id.tv_info_drivingCard) TextView drivingInfoText;
    @Bind(R.id.tv_resonse_drivingCard) TextView drivingResponseText;
    @Bind(R.id.ll_drivingCard) LinearLayout drivingCardLayout;
    @Bind(R.id.fl_drivingCard) FrameLayout drivingCardFrame;
    @Bind(R.id.fl_left) FrameLayout leftFrame;

    @Bind(R.id.iv_card_car) RoundedImageView carCardPhoto;
    @Bind(R.id.tv_carCard) TextView carCardTitle;
    @Bind(R.id.iv_carCard) ImageView carCardImage;
    @Bind(R.id.tv_info_carCard) TextView carInfoText;
    @Bind(R.id.tv_resonse_carCard) TextView carResponseText;
    @Bind(R.id.ll_carCard) LinearLayout carCardLayout;
    @Bind(R.id.fl_carCard) FrameLayout carCardFrame;
    @Bind(R.id.fl_right) FrameLayout rightFrame;

    @Bind(R.id.tv_info) TextView infoText;
    @Bind(R.id.bt_ok) Button submitButton;

    /**
     * Read from the "carModel" intent extra in onCreate. If the extra is missing, fillCarInfo
     * throws, and onCreate catches and prints the exception.
     */
    private CarModel carModel;
    private BitmapManage bitmapManager;
    private ListPopCenter listPop;
    private String userKey;
    /** 相机返回标识*/
    private final int requestCamera = 1;
    /** 相册返回标识*/
    private final int requestGallery = 2;
    /** 裁剪图片返回标识*/
    private final int requestCrop = 3;
    private boolean drivingCardReady = false;
    private boolean carCardReady = false;
    /**
     * Base name of the pending camera file. It is set when the camera option is chosen and saved
     * in onSaveInstanceState. onCreate restores it, so onActivityResult can rebuild the same path
     * even after the activity was recreated while the camera was open.
     */
    String photoName;
    String carLocation;
    String carNumber;
    String idCard;
    /**
     * Full-size image URLs sent on submit: vehicleLicenseUrl as imagePath and drivingLicenseUrl as
     * drivingLicenseImagePath. They start from the CarModel and are replaced by uploadImage, where
     * index 0 writes the first and index 1 the second.
     */
    String vehicleLicenseUrl;
    String drivingLicenseUrl;
    /**
     * Records which frame was tapped last. The crop result and upload progress go to the left slot
     * when true and the right slot when false.
     */
    boolean isLeftPhoto = true;
    /**
     * Local path of the captured or picked file, set before the crop result arrives and uploaded
     * once it does. The cropped bitmap is only displayed.
     */
    private String imagePath;
    private SelectCarCityPop cityPop;
    private SimpleHelper uploadHelper;
    /**
     * Slot 0 is the left frame and slot 1 the right. A slot becomes true when its stored status is
     * 3 or when an upload for it succeeds, and nothing in this class sets it back to false.
     * updateSubmitButton enables submit only when both slots are true.
     */
    boolean[] photoPassed = new boolean[2];

    /**
     * Requires the whole string to be exactly five characters from A-Z, digits or underscore.
     * onClick upper-cases the input first, so "ab123" becomes "AB123" and passes, while "AB12" and
     * "AB1234" fail.
     */
    private static final String CAR_NUMBER_REGEX = "^[A-Z_0-9]{5}$";
    private static final String ID_NUMBER_REGEX = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_car_identify);
        // Binding must follow setContentView and come before initViews and bindClickListeners,
        // because both of those use the bound fields.
        ButterKnife.bind(this);
        initViews();
        bindClickListeners();
        if (savedInstanceState != null) {
            photoName = savedInstanceState.getString("photoName");
        }
        userKey = app.getUserModel().getKey();
        bitmapManager = BitmapManage.getInstance(this);
        carModel = (CarModel) this.getIntent().getSerializableExtra("carModel");
        // Any exception here, such as from a missing carModel, is printed and swallowed, leaving
        // the views as initViews set them.
        try {
            fillCarInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("photoName", photoName);
    }

    /**
     * Restores the form from carModel. Each slot follows its image status: 0 shows the photo with
     * the image icon; 3 marks it passed and locks the frame; 1 shows the checking text and locks
     * the frame; any other value shows the failure text and keeps the frame tappable. A missing
     * image or empty status shows the empty placeholder. The overall audit status then decides
     * which inputs stay editable and how the submit button looks.
     */
    private void fillCarInfo() {
        carLocation = carModel.getCarLocation();
        carNumber = carModel.getCarNumber();
        idCard = carModel.getIdentityCard();
        CarImageModel vehiclePhoto;
        CarImageModel drivingPhoto;
        String drivingPhotoUrl = "";
        String vehiclePhotoUrl = "";
        int flag = 0;
        if (!TextUtils.isEmpty(idCard)) {
            idCardEdit.setText(idCard);
        }
        if (TextUtils.isEmpty(carLocation)) {
            carLocation = "粤B";
            carCityText.setText(carLocation);
        }
        // The label shows the location plus the first character of the stored number, and the edit
        // box gets the rest with the caret at its end. For example, location "A" and number
        // "B12345" give label "AB" and edit "12345", and submitInfo reverses this split. A number
        // of one character or fewer leaves the edit box empty.
        if (!TextUtils.isEmpty(carNumber) && carNumber.length() > 1) {
            carCityText.setText(carLocation + carNumber.substring(0, 1));
            carNumberEdit.setText(carNumber.substring(1));
            carNumberEdit.setSelection(carNumber.substring(1).length());
        }
        vehiclePhoto = carModel.getVehicleLicense();
        drivingPhoto = carModel.getDriverLicense();
        flag = StringUtil.toInt(carModel.getAuditStatus());
        // The vehicle license image feeds the left slot and the driver license image the right
        // slot. The compressed URL, prefixed with the image host, is used for display, while the
        // uncompressed URL is kept for submit.
        if (vehiclePhoto != null && !TextUtils.isEmpty(vehiclePhoto.getStatus())) {
            drivingPhotoUrl = vehiclePhoto.getCompressionImgUrl();
            vehicleLicenseUrl = vehiclePhoto.getImgUrl();
            int alertStatus = StringUtil.toInt(vehiclePhoto.getStatus());
            drivingLicensePhoto.setTag("http://images.rideshare.example" + drivingPhotoUrl);
            bitmapManager.loadImage("http://images.rideshare.example" + drivingPhotoUrl, drivingLicensePhoto);
            drivingCardFrame.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (alertStatus == 0) {
                drivingCardTitle.setVisibility(View.GONE);
                drivingCardImage.setVisibility(View.VISIBLE);
                drivingCardLayout.setVisibility(View.GONE);
                drivingCardReady = true;
            } else {
                drivingCardTitle.setVisibility(View.GONE);
                drivingCardImage.setVisibility(View.GONE);
                drivingCardLayout.setVisibility(View.VISIBLE);
                // Only this status sets photoPassed from stored data, so an already approved photo
                // counts toward enabling submit without a new upload.
                if (alertStatus == 3) {//审核通过
                    photoPassed[0] = true;
                    drivingResponseText.setVisibility(View.GONE);
                    drivingInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rz_icon_pass, 0, 0, 0);
                    drivingInfoText.setText(getString(R.string.pass));
                    leftFrame.setEnabled(false);
                    drivingCardReady = true;
                } else if (alertStatus == 1) {//审核中
                    drivingResponseText.setVisibility(View.GONE);
                    drivingInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    drivingInfoText.setText(getString(R.string.checking));
                    leftFrame.setEnabled(false);
                    drivingCardReady = true;
                } else {//审核失败
                    drivingResponseText.setVisibility(View.VISIBLE);
                    drivingInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rz_icon_failed, 0, 0, 0);
                    drivingInfoText.setText(getString(R.string.failed));
                    drivingResponseText.setText(getString(R.string.info_carIdentify_fail, "行驶证"));
                    leftFrame.setEnabled(true);
                    drivingCardImage.setVisibility(View.VISIBLE);
                    drivingCardReady = false;
                }
            }
        } else {
            drivingCardFrame.setBackgroundResource(R.drawable.round_color_55000000_all);
            drivingCardTitle.setVisibility(View.VISIBLE);
            drivingCardImage.setVisibility(View.GONE);
            drivingCardLayout.setVisibility(View.GONE);
            leftFrame.setEnabled(true);
            drivingCardReady = false;
        }
        if (drivingPhoto != null && !TextUtils.isEmpty(drivingPhoto.getStatus())) {
            vehiclePhotoUrl = drivingPhoto.getCompressionImgUrl();
            drivingLicenseUrl = drivingPhoto.getImgUrl();
            int alertStatus = StringUtil.toInt(drivingPhoto.getStatus());
            carCardPhoto.setTag("http://images.rideshare.example" + vehiclePhotoUrl);
            bitmapManager.loadImage("http://images.rideshare.example" + vehiclePhotoUrl, carCardPhoto);
            carCardFrame.setBackgroundColor(getResources().getColor(R.color.transparent));
            if (alertStatus == 0) {
                carCardTitle.setVisibility(View.GONE);
                carCardImage.setVisibility(View.VISIBLE);
                carCardLayout.setVisibility(View.GONE);
                carCardReady = true;
            } else {
                carCardTitle.setVisibility(View.GONE);
                carCardImage.setVisibility(View.GONE);
                carCardLayout.setVisibility(View.VISIBLE);
                if (alertStatus == 3) { //审核通过
                    photoPassed[1] = true;
                    carResponseText.setVisibility(View.GONE);
                    carInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rz_icon_pass, 0, 0, 0);
                    carInfoText.setText(getString(R.string.pass));
                    rightFrame.setEnabled(false);
                    carCardReady = true;
                } else if (alertStatus == 1) { //审核中
                    carResponseText.setVisibility(View.GONE);
                    carInfoText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                    carInfoText.setText(getString(R.string.checking));
                    rightFrame.setEnabled(false);
                    carCardReady = true;
                } else { //审核失败
                    carResponseText.setVisibility(View.VISIBLE);
                    carInfoText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.rz_icon_failed, 0, 0, 0);
                    carInfoText.setText(getString(R.string.failed));
                    carResponseText.setText(getString(R.string.info_carIdentify_fail, "驾驶证"));
                    rightFrame.setEnabled(true);
                    carCardImage.setVisibility(View.VISIBLE);
                    carCardReady = false;
                }
            }
        } else {
            carCardFrame.setBackgroundResource(R.drawable.round_color_55000000_all);
            carCardTitle.setVisibility(View.VISIBLE);
            carCardImage.setVisibility(View.GONE);
            carCardLayout.setVisibility(View.GONE);
            rightFrame.setEnabled(true);
            carCardReady = false;
        }
        // Overall audit status. For 3 and 1, the plate and ID inputs are locked, delete is hidden
        // and submit is disabled, with a different background and label for each. For 2, the
        // inputs reopen and photoPassed alone decides submit. For any other value, submit is
        // enabled whenever both compressed URLs exist, whatever each photo's own status.
        if (flag == 3) { //通过
            deleteButton.setVisibility(View.GONE);
            carCityText.setEnabled(false);
            carNumberEdit.setEnabled(false);
            idCardEdit.setEnabled(false);

            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.round_color_c6);
            submitButton.setText(R.string.format_car_identification_success);
        } else if (flag == 1) { //审核中
            carCityText.setEnabled(false);
            carNumberEdit.setEnabled(false);
            idCardEdit.setEnabled(false);

            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.round_color_c10);
            deleteButton.setVisibility(View.GONE);
            submitButton.setText(R.string.identifying);
        } else if (flag == 2) {
            carCityText.setEnabled(true);
            carNumberEdit.setEnabled(true);
            idCardEdit.setEnabled(true);
            updateSubmitButton();
        } else {
            carCityText.setEnabled(true);
            carNumberEdit.setEnabled(true);
            idCardEdit.setEnabled(true);
            if (TextUtils.isEmpty(vehiclePhotoUrl) || TextUtils.isEmpty(drivingPhotoUrl)) {
                submitButton.setEnabled(false);
                submitButton.setBackgroundResource(R.drawable.round_color_c10);
            } else {
                submitButton.setEnabled(true);
                submitButton.setBackgroundResource(R.drawable.accept_selector);
            }
            submitButton.setText(R.string.submit_identify);
        }

    }

    /**
     * Sets the title, the highlighted info text and the photo chooser, then sizes leftFrame to a
     * 4:3 box matching the crop ratio used in cropImage.
     */
    private void initViews() {
        setTitleText(R.string.car_identification);
        infoText.setText(buildInfoSpan());
        initListPop();
        // Width is the screen minus 20dp of margin. The height is computed in integer arithmetic
        // first: for a width of 701 px, 701*3/4 gives 525, and adding 0.5f then truncating still
        // gives 525.
        int screenWidth = DeviceUtil.getScreenWidth(this) - DeviceUtil.dpToPx(this, 20.0F);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) leftFrame.getLayoutParams();
        layoutParams.height = (int) (screenWidth * 3 / 4 + 0.5f);
        leftFrame.setLayoutParams(layoutParams);
    }

    private void bindClickListeners() {
        leftFrame.setOnClickListener(this);
        rightFrame.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        carCityText.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
    }

    /**
     * Colors the last twelve characters of the info string with C1. The string resource must be at
     * least twelve characters long, or setSpan receives a negative start and throws.
     */
    private SpannableString buildInfoSpan() {
        String info = getString(R.string.info_carIdentification3);
        SpannableString spannableString = new SpannableString(info);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.C1));
        spannableString.setSpan(foregroundColorSpan, info.length() - 12, info.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * Hides the keyboard, then handles the tap 150 ms later. The Handler is created on the UI
     * thread where onClick runs, so the Runnable also runs there. view is final so the delayed
     * Runnable can read its id.
     */
    @Override
    public void onClick(final View view) {
        SystemUtils.hideKeyboard(view);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                switch (view.getId()) {
                    case R.id.iv_delete: // delete
                        carNumberEdit.setText("");
                        break;
                    case R.id.bt_ok: //submit info
                        // Values are read again from the views on every submit, so a retry after a
                        // failed request starts from the displayed text rather than from the
                        // values submitInfo rewrote.
                        idCard = idCardEdit.getText().toString().trim();
                        carNumber = carNumberEdit.getText().toString().trim().toUpperCase(Locale.ENGLISH);
                        carLocation = carCityText.getText().toString();
                        if (TextUtils.isEmpty(carNumber)) {
                            showToast(getString(R.string.input_car_number));
                            break;
                        }
                        if (!matchesPattern(carNumber, CAR_NUMBER_REGEX)) {
                            showToast(getString(R.string.wrong_car_number));
                            break;
                        }
                        submitInfo();
                        break;
                    case R.id.tv_car_city:
                        showCityPop();
                        break;
                    // The frames only record which slot is being filled; dismissListPop then opens
                    // the chooser through listPop.show(), and the choice continues in
                    // initListPop's listener and onActivityResult.
                    case R.id.fl_left:
                        isLeftPhoto = true;
                        dismissListPop();
                        break;
                    case R.id.fl_right:
                        isLeftPhoto = false;
                        dismissListPop();
                        break;
                }
            }
        }, 150);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SystemUtils.hideKeyboard(carNumberEdit);
    }

    private boolean matchesPattern(String number, String pattern) {
        return Pattern.compile(pattern).matcher(number).matches();
    }

    /**
     * Posts the user key, location, plate and both image URLs as a form-style body. The helper is
     * built on the first call and reused, and its success callback reads carLocation and carNumber
     * as they are at reply time. On success, the split location and number are saved to the
     * private "letu" preferences and the screen closes. On error, the static loading dialog is
     * handed to DialogUtil.showError.
     */
    final void submitInfo() {
        if (uploadHelper == null) {
            uploadHelper = new SimpleHelper(context) {
                @Override
                public void onSuccess(JSONObject jsonObject) throws Exception {
                    SharedPreferences.Editor edit = getSharedPreferences("letu", Context.MODE_PRIVATE).edit();
                    edit.putString("carCity", carLocation);
                    edit.putString("carNumber", carNumber);
                    edit.apply();
                    BaseActivity.loadingDialog.dismiss();
                    T.showLong(CarIdentifyNewActivity.this.context, "您的资料已提交，顺路行会尽快处理");
                    finish();

                }

                @Override
                public void onError(String errInfo) {
                    DialogUtil.showError(CarIdentifyNewActivity.this.context, BaseActivity.loadingDialog, errInfo);
                }
            };
        }
        // Assigned before the request because both callbacks dismiss or pass this same static
        // dialog.
        loadingDialog = DialogUtil.showProgress(this, "提交中…");
        // Moves every character after the first of the city label onto the number, so this line
        // must run before carLocation is cut. For example, label "AB" and edit "12345" give
        // carNumber "B12345" and carLocation "A". carLocation must be non-empty here, or
        // substring(1) throws.
        carNumber = carLocation.substring(1) + carNumber;
        carLocation = carLocation.substring(0, 1);
        String postData = "l_key=" + userKey
                + "&carLocation=" + carLocation
                + "&carNumber=" + carNumber
                + "&imagePath=" + vehicleLicenseUrl
                + "&drivingLicenseImagePath=" + drivingLicenseUrl;
        uploadHelper.postRequest("http://app.rideshare.example:8082/myCar2/myCarService.jws?myCarAudit", postData);
    }

    final void dismissListPop() {
        listPop.show();
    }

    /**
     * Item 0 launches the camera with an output file in the app's image directory, named by the
     * current timestamp. Item 1 opens the gallery picker. Both results return to onActivityResult
     * under their request codes.
     */
    private void initListPop() {
        String[] items = {"相机", "相册"};
        listPop = new ListPopCenter(this, items);
        listPop.setListener(new ListPopCenter.Listener() {
            @Override
            public void onSelected(int which) {
                if (which == 0) {//相机拍照
                    // photoName is set before launch, so onSaveInstanceState and onActivityResult
                    // see the same name that was given to the camera.
                    photoName = DateFormat.format("yyyyMMddhhmmss", System.currentTimeMillis()).toString();
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getImageDir(context) + photoName + ".jpeg")));
                    try {
                        intent.putExtra("return-data", true);
                        CarIdentifyNewActivity.this.startActivityForResult(intent, requestCamera);
                    } catch (ActivityNotFoundException ex) {
                        AlertDialogUtil.showAlert(context, "温馨提示", "该手机摄像头存在问题！");
                    }
                } else if (which == 1) {//相册选择
                    Intent getImage = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    CarIdentifyNewActivity.this.startActivityForResult(getImage, requestGallery);
                }
            }
        });
    }

    /**
     * Only RESULT_OK is handled, so cancelling the camera, gallery or crop does nothing. Camera
     * and gallery results are sent to cropImage and record the original file path. Every other
     * request code is treated as the crop result: its bitmap is shown in the slot chosen by
     * isLeftPhoto, and the file at imagePath is uploaded.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == requestCamera) {
                cropImage(Uri.fromFile(new File(FileUtil.getImageDir(context) + photoName + ".jpeg")));
                imagePath = FileUtil.getImageDir(this) + photoName + ".jpeg";
            } else if (requestCode == requestGallery) {
                cropImage(data.getData());
                imagePath = FileUtil.getPathFromUri(this, data.getData());
            } else {
                FileUtil.getImageDir(this);
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    // The bitmap arrives under "data" because cropImage requested return-data.
                    // Without it, the slot stays unchanged and nothing is uploaded.
                    Bitmap bitmap = bundle.getParcelable("data");
                    if (bitmap != null) {
                        if (isLeftPhoto) {
                            drivingLicensePhoto.setImageBitmap(bitmap);
                            uploadImage(0, imagePath);
                        } else {
                            carCardPhoto.setImageBitmap(bitmap);
                            uploadImage(1, imagePath);
                        }
                    }
                }
            }
        }
    }

    /**
     * Uploads the file at imagePath under the MYCAR path type with a .jpg suffix. Each callback
     * posts its view and state changes through runOnUiThread. Success sets photoPassed[index],
     * stores the URL and re-evaluates submit. Failure only shows a toast, leaving the previous URL
     * and flag in place.
     */
    private void uploadImage(final int index, final String imagePath) {
        try {
            OssUtil.uploadByPathType(CarIdentifyNewActivity.this, imagePath, ".jpg", OssUtil.PathType.MYCAR, new SaveCallback() {
                @Override
                public void onSuccess(final String imageUrl) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            photoPassed[index] = true;
                            if (index == 0) {
                                vehicleLicenseUrl = imageUrl;
                            } else {
                                drivingLicenseUrl = imageUrl;
                            }
                            updateSubmitButton();
                            Toast.makeText(context, "图片上传成功！", Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                @Override
                public void onProgress(String key, int currentSize, int totalSize) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Progress picks the slot from the current isLeftPhoto rather than
                            // from index, and on each report swaps the empty prompt for the photo
                            // view.
                            if (isLeftPhoto) {
                                drivingCardTitle.setVisibility(View.GONE);
                                drivingCardImage.setVisibility(View.VISIBLE);
                                drivingCardLayout.setVisibility(View.GONE);
                            } else {
                                carCardTitle.setVisibility(View.GONE);
                                carCardImage.setVisibility(View.VISIBLE);
                                carCardLayout.setVisibility(View.GONE);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(String filePath, OSSException exception) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "图片上传失败！", Toast.LENGTH_SHORT).show();
                        }
                    });
                    exception.printStackTrace();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, "图片上传失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks an activity that handles the crop action for a 4:3 crop scaled to 360x270 and returned
     * inline as a bitmap. onActivityResult reads that bitmap from the "data" extra when
     * requestCrop comes back.
     */
    private void cropImage(Uri uri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 4);
        intent.putExtra("aspectY", 3);
        intent.putExtra("outputX", 360);
        intent.putExtra("outputY", 270);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", true);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true); // no face detection
        this.startActivityForResult(intent, requestCrop);
    }

    /**
     * Enables submit only when both photoPassed slots are true. It always resets the label to the
     * submit text, replacing any status label set in fillCarInfo.
     */
    public void updateSubmitButton() {
        if (photoPassed[0] && photoPassed[1]) {
            submitButton.setEnabled(true);
            submitButton.setBackgroundResource(R.drawable.accept_selector);
        } else {
            submitButton.setEnabled(false);
            submitButton.setBackgroundResource(R.drawable.round_color_c10);
        }
        submitButton.setText(R.string.submit_identify);
    }

    /**
     * Creates the city chooser once, seeded with the carLocation of that moment and with this
     * activity's handler for its replies, and reuses it on later calls. While the chooser is
     * shown, the window behind it is dimmed to half alpha, and the alpha is restored on dismiss.
     */
    final void showCityPop() {
        if (cityPop == null) {
            cityPop = new SelectCarCityPop(this, handler, carLocation);
            cityPop.setTouchable(true);
            cityPop.setFocusable(true);
            cityPop.setOutsideTouchable(true);
            cityPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    setBackgroundAlpha(1.0f);
                }
            });
        }
        if (!cityPop.isShowing()) {
            cityPop.showAtLocation(carCityText, Gravity.CENTER, 0, 0);
            setBackgroundAlpha(0.5f);
        }
    }

    /**
     * Field initializers run before onCreate, so handler already exists when showCityPop passes it
     * on. Message 0 carries the chosen location String in obj and updates the label. Message 1
     * returns carLocation and carNumber as the activity result and closes the screen.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //当选择车牌时候
                    carLocation = (String) msg.obj;
                    carCityText.setText(carLocation);
                    break;
                case 1:
                    Intent intent = new Intent();
                    intent.putExtra("carCity", carLocation);
                    intent.putExtra("carNumber", carNumber);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                default:
                    break;
            }

        }
    };

}
