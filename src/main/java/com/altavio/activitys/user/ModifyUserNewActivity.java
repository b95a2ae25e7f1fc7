/*
 * Lets the signed-in user view and edit their profile: avatar, name, signature, birthday, job,
 * emotional status, monthly income, birthplace, current address and three groups of tags
 * (interests, music and food). onCreate first fills the form from user JSON cached in preferences,
 * then refreshes it from the server, and that reply also starts the request for the tag options.
 * bindUserInfo keeps each original value next to what the widgets show. Pickers, choice dialogs
 * and the Handler write the user's choices into fields, and the avatar goes from camera or gallery
 * to crop to upload, with uploadReady blocking save until the upload ends. Save and the title-bar
 * back button both call buildLabelTexts and compare every value with its original: if nothing
 * changed the screen closes, otherwise the update is posted through updateHelper, whose success
 * closes the screen after a delay.
 */
package com.altavio.activitys.user;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.renrelin.frame.components.BaseActivity;
import com.renrelin.frame.components.DialogUtil;
import com.renrelin.frame.httpUtils.HttpManage;
import com.renrelin.frame.utils.BitmapUtil;
import com.renrelin.frame.utils.FileUtil;
import com.renrelin.frame.utils.FileUtils;
import com.renrelin.frame.utils.LogUtil;
import com.renrelin.frame.utils.PreferenceUtils;
import com.renrelin.frame.utils.StringUtil;
import com.renrelin.frame.utils.T;
import com.altavio.R;
import com.altavio.components.AutoNextLineLinearLayout;
import com.altavio.components.RoundImageView;
import com.altavio.components.SelectBirthdayView;
import com.altavio.components.SelectCityWindow;
import com.altavio.components.dialog.ShowImgDialog;
import com.altavio.models.LabelModel;
import com.altavio.models.UserModel;
import com.altavio.ossserver.OssUtil;
import com.altavio.utils.Constants;
import com.altavio.utils.SystemUtils;
import com.altavio.utils.httphelper.SimpleHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能描述：修改会员信息
 */
public class ModifyUserNewActivity extends BaseActivity implements View.OnClickListener {
    /** 请求相册 */
	private static final int REQUEST_PICK = 2;   
	/** 请求相机 */
	private static final int REQUEST_CAMERA = 1;  
	/** 请求结果-裁剪 */
	private static final int RESULT_CROP = 3; 
	
    /** 类名 */
    private final String tag = "ModifyUserNewActivity";
    /** 请求裁剪 */
    private static final int REQUEST_CROP = 3;
    
    /** 保存按钮 */
    TextView tvSave = null;
    
	/** 用户ID */
	private String userId = "";
    /** 登录key */
    private String loginKey = "";
    
    /** 性别 */
    private int gender; 
    /** 工作「下标+1」 */
    int jobIndex = -1;
    /** 原工作「下标+1」 */
    int savedJobIndex = -1;
    /** 情感状况「下标+1」 */
    int emotionIndex = -1;
    /** 原情感状况「下标+1」 */
    int savedEmotionIndex = -1;
    /** 资料是否变更 */
    private boolean infoChanged = false;
    
    /** 保存是否成功 */
    boolean saveSucceeded = false;
    
	/** 标签Dialog */
	Dialog labelDialog;
	
	/** 标签Dialog视图 */
	private View labelView;
	
	/** 兴趣标签 */
	private List<String> interestOptions;
	
	/** 音乐标签 */
	private List<String> musicOptions;
	
	/** 美食标签 */
	private List<String> foodOptions;
	
	/** 待选 */
	List<String> pendingInterests;
	/**
	 * Working copies for the music and food tags, like pendingInterests: showLabelDialog refills
	 * them from the selected lists on each open, LabelAdapter edits them in place, and they are
	 * copied back only when the dialog is confirmed.
	 */
	List<String> pendingMusic;
	List<String> pendingFood;
	
	/** 标签类型-1兴趣，2音乐，3美食 */
	int labelType = 0;
    
    /** 头像集合 */
	private List<String> photoList = new ArrayList<String>();
	
	/** 选择类型：1-工作，2-头像，3-情感状况，4-月收入 */
    int chooseType = 1;
    
    /** 选择视图 */
	private View chooseView;
	/** 选择Dialog */
	private Dialog chooseDialog;
	/** 工作职业集合 */
	String[] jobOptions = { "计算机/互联网/通信", "商业/服务/个体经营",
			"金融/银行/投资/保险", "生产/工艺/制造", "文化/广告/传媒", "娱乐/艺术/表演", "医疗/护理/制药", "公务员/事业单位", 
			"律师/法务", "教育/培训", "学生" };
	/** 头像来源选择 */
	String[] photoSourceOptions = {"拍照","相册"};
	/** 用户情感状况  */
	String[] emotionOptions = {"单身","非单身"};
	/** 用户月收入 */
	String[] salaryOptions = {"4000元以下","4001-6000", "6001-10000","10001-15000","15001-20000","20001-50000","50000元以上"};
	
	/** 显示大头像条目项 */
	private ShowImgDialog imgDialog;

	/** 生日选择控件 */
	private SelectBirthdayView birthdayPicker;
	/** 城市选择控件 */
	private SelectCityWindow cityWindow;
	/** 选择地区标志：true为现居地，false为籍贯 */
	private boolean isAddressMode = false;
	
	/** 标签容器-个人兴趣 */
	AutoNextLineLinearLayout interestLabels;
	/** 标签容器-喜欢音乐*/
	AutoNextLineLinearLayout musicLabels;
	/** 标签容器-喜欢美食 */
	AutoNextLineLinearLayout foodLabels;
	
	/** 保存的 我的兴趣 （以逗号分隔） */
	String savedInterests = "";
	/** 保存的 我的音乐 （以逗号分隔） */
	String savedMusic = "";
	/** 保存的 我的美食 （以逗号分隔） */
	String savedFood = "";
	
	/** 改动后的 我的兴趣 （以逗号分隔） */
	String interestsText = "";
	/** 改动后的 我的音乐 （以逗号分隔） */
	String musicText = "";
	/** 改动后的 我的美食 （以逗号分隔） */
	String foodText = "";
	
	/** 已选兴趣标签 */
	List<String> selectedInterests;
	/** 已选音乐标签 */
	List<String> selectedMusic;
	/** 已选美食标签 */
	List<String> selectedFood;
	
	/** 标签适配器 */
    private LabelAdapter labelAdapter = null;
	
	/** 当前显示的头像 */
	private Bitmap headerBitmap;
	
	/** 裁剪好头像bitmap */
	private Bitmap croppedBitmap;
	
	/** 照片文件名 */
	private String photoFileName;
	
	/** 上传后的头像地址 */
	String uploadedPhotoUrl;
    /** 原头像地址 */
    String originalPhotoUrl;
    /** 图片是否上传完毕 */
    boolean uploadReady = true;
    /** 输入的个人签名、姓名、生日、月收入、籍贯、现居地址 */
    String signInput, nameInput, birthdayInput, salaryInput, birthCityInput, addressInput;
    /** 原个人签名 */
    String sign;
    /** 原姓名 */
    String fullName;
    /** 工作名称 */
    String jobName;
    /** 原籍贯 */ 
    String area;
    /** 原现居地址 */
    String currentAddress;
    /** 原生日 */
    String birthday;
    /** 原月收入 */
    String salary;
    
    /** 加载提示文字 */
    TextView tvDesc;
	/**
	 * bindUserInfo sets this to visible as its last step, so the form appears once a user record
	 * has been bound, from the cache or from the server.
	 */
	private ScrollView scrollContent;
    
    
	/** 正在加载布局 */
    LinearLayout llLoading;
    
    /** 圆头像 */
    private RoundImageView ivHeader;
    /** 加载图 */
    ImageView ivLoading;
    /** 姓名 */
    private EditText etName;
    /** 个性签名 */
    private EditText etSign;
    /** 个人兴趣 */
    EditText etInterest;
    /** 喜欢音乐 */
    EditText etMusic;
    /** 喜欢美食 */
    EditText etFood;
    /** 性别 */
    private TextView tvGender;
    /** 情感状况 */
    private TextView tvEmotion;
    /** 工作 */
    private TextView tvJob;
    /** 出生日期 */
    private TextView tvBirthday;
    /** 出生城市 */
    private TextView tvBirthCity;
    /** 现居地 */
    private TextView tvAddress;
    /** 月收入 */
    private TextView tvMoney;
    /** 现居地址输入框 */
    private EditText etAddress;
    /** 头像布局 */
    private LinearLayout llHeader;
    /** 情感状况布局 */
    private LinearLayout flEmotion;
    /** 月收入布局 */
    private LinearLayout flMoney;
    /** 工作布局 */
    private LinearLayout flJob;
    /** 出生日期布局 */
    private LinearLayout flBirthday;
    /** 出生城市布局 */
    private LinearLayout flBirthCity;
    /** 现居地布局 */
    private LinearLayout flAddress;
	
	/**
	 * A no-argument Handler created while the activity is built, so it runs on the main thread.
	 * Code 200 carries a Bundle whose "data" string is the picked birthday, and 220 carries the
	 * picked city text the same way. Code 9090 is posted by updateHelper 1500 ms after a
	 * successful save and closes the screen. It is passed to SelectBirthdayView and
	 * SelectCityWindow.
	 */
	Handler handler = new Handler() {  
        public void handleMessage(Message msg) {  
            switch (msg.what) {  
            case 200:  
                Bundle data = (Bundle) msg.obj;  
                onBirthdayPicked(data);  
                break;
            case 220:  
            	Bundle citydata = (Bundle) msg.obj;  
            	onCityPicked(citydata);  
                break; 
            case 9090:
            	finish();
            	break;
            default:
            	break;
            } 
        }
    };  
        /** 保存Helper */
        private SimpleHelper updateHelper = new SimpleHelper(this) {
            /**
             * 保存成功
             *
             * @param json
             * @throws Exception
             */
            @Override
            public void onSuccess(JSONObject json) throws Exception {
                // Set before the delayed close so that another tap on save during the 1500 ms wait
                // does not post the update again, because the save branch of onClick checks this
                // flag. onResume clears it.
                saveSucceeded = true;
                DialogUtil.createHorizontalProgressDialog(ModifyUserNewActivity.this.context, BaseActivity.progressDialog, "修改资料成功");
                handler.sendEmptyMessageDelayed(9090, 1500);
            }
            /**
             * 请求失败
             *
             * @param error
             */
            @Override
            public void onFailure(String error) {
                // The server's error text takes the place of the progress message. saveSucceeded
                // stays false, so the user can tap save again and retry.
                DialogUtil.createHorizontalProgressDialog(ModifyUserNewActivity.this.context, BaseActivity.progressDialog, error);
            }
        };

    /**
     * 生日选择后回调
     * */  
	protected void onBirthdayPicked(Bundle data) {
        // Only birthdayInput and the label change here. The loaded birthday stays as the baseline
        // for the unchanged check, and readFieldValues later reads the label again anyway.
        birthdayInput = data.getString("data");  
        tvBirthday.setText(birthdayInput + "");
    } 
    
    /**
     * 城市选择后回调
     * */  
    protected void onCityPicked(Bundle data) {
    	// isAddressMode is set by whichever picker opened last, and it decides whether the picked
    	// text goes to the address box or to the birthplace label.
    	if (isAddressMode) {
    		addressInput = data.getString("data");
    		etAddress.setText(addressInput + "");
    	}else {
    		birthCityInput = data.getString("data"); 
    		tvBirthCity.setText(birthCityInput + "");
    	}
    } 

    @Override
    protected void onResume() {
    	super.onResume();
    	// Clearing the flag on each return to the foreground lets a save be attempted again after
    	// the screen comes back.
    	saveSucceeded = false;
    }
    /**
     * 重写OnCreate方法
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_user_new);
        // Both values come from the app's current user model. They are sent with every request
        // this screen makes, so a user must be signed in before it opens.
        userId = app.getUserModel().getId();
        loginKey = app.getUserModel().getKey();
        initViews();
        setListeners();
        // Restoring the camera file name lets onActivityResult rebuild the photo path if the
        // activity was recreated while the camera app was in front.
        if (savedInstanceState != null) {
            photoFileName = savedInstanceState.getString("photoFileName");
        }

        //载入原缓存数据
        String savedUser = PreferenceUtils.getString2(this, "USER", "");
        // The cached profile is bound first so the form shows data before the network replies. A
        // parse failure is only logged, and the server load below still runs.
        if (!TextUtils.isEmpty(savedUser)) {
            try {
                bindUserInfo(new JSONObject(savedUser));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs after the cache bind, so server data overwrites the cached values and the originals
        // used for change detection.
        loadUserInfo();

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the timestamp name of a pending camera photo across recreation. It pairs with the
        // restore in onCreate.
        outState.putString("photoFileName", photoFileName);
    }

    /**
     * 初始化控件*/
    private void initViews() {
    	setTitleText(R.string.info_card_title_label);
        tvSave = (TextView) findViewById(R.id.tv_right_ok);
        tvSave.setText(getString(R.string.save));
        llHeader = (LinearLayout) findViewById(R.id.ll_header);
        ivHeader = (RoundImageView) findViewById(R.id.iv_header);
        etName = (EditText) findViewById(R.id.et_name);
        etSign = (EditText) findViewById(R.id.et_sign);
        etMusic = (EditText) findViewById(R.id.et_music);
        etInterest = (EditText) findViewById(R.id.et_interest);
        etFood = (EditText) findViewById(R.id.et_food);
        
        tvGender = (TextView) findViewById(R.id.tv_gender);
        flEmotion = (LinearLayout) findViewById(R.id.fl_emotion);
        flMoney = (LinearLayout) findViewById(R.id.fl_money);
        tvEmotion = (TextView) findViewById(R.id.tv_emotion);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        flJob = (LinearLayout) findViewById(R.id.fl_job);
        tvJob = (TextView) findViewById(R.id.tv_job);
        flBirthday = (LinearLayout) findViewById(R.id.fl_birthday);
		tvBirthday = (TextView) findViewById(R.id.tv_birthday);
		flBirthCity = (LinearLayout) findViewById(R.id.fl_birthCity);
		tvBirthCity = (TextView) findViewById(R.id.tv_birthCity);
		flAddress = (LinearLayout) findViewById(R.id.fl_address);
		tvAddress = (TextView) findViewById(R.id.tv_address);
		etAddress = (EditText) findViewById(R.id.et_address);
		scrollContent = (ScrollView) findViewById(R.id.sc_content);
		
		 /** 正在加载 */
        llLoading = (LinearLayout) findViewById(R.id.ll_loading);
        ivLoading = (ImageView) findViewById(R.id.iv_loading);
    	tvDesc = (TextView) findViewById(R.id.tv_desc);
    	
    	// The tag containers and both sets of lists must exist before bindUserInfo runs, because
    	// it clears and fills them. That is why initViews comes before the cache bind in onCreate.
    	interestLabels = (AutoNextLineLinearLayout) findViewById(R.id.fgl_interest_labels);
    	musicLabels = (AutoNextLineLinearLayout) findViewById(R.id.fgl_music_labels);
    	foodLabels = (AutoNextLineLinearLayout) findViewById(R.id.fgl_food_labels);
    	selectedInterests = new ArrayList<String>();
    	selectedMusic = new ArrayList<String>();
    	selectedFood = new ArrayList<String>();
    	
    	pendingInterests = new ArrayList<String>();
    	pendingMusic = new ArrayList<String>();
    	pendingFood = new ArrayList<String>();
    }
    
    /**
     * 显示选择对话框窗口
     */
    @SuppressLint("NewApi") 
	private void showChooseDialog() {
        // A fresh view and dialog are built on each call. chooseType must be set by the caller
        // beforehand, because it picks both the option array and the header text.
        chooseView = LayoutInflater.from(context).inflate(R.layout.dialog_appoint, null);
        chooseDialog = new AlertDialog.Builder(context).create();
        chooseDialog.show();
        ListView lvOptions = (ListView) chooseView.findViewById(R.id.lv_choose_type);
        TextView tvHeader = (TextView) chooseView.findViewById(R.id.tv_choose_type);
        // Job options are the default, and the checks below replace them for 2 (photo source), 3
        // (emotional status) and 4 (income).
        ChooseAdapter adapter = new ChooseAdapter(context, jobOptions);
        tvHeader.setText(getString(R.string.job));
        if (chooseType == 2) {
        	adapter = new ChooseAdapter(context, photoSourceOptions);
        	tvHeader.setText(getString(R.string.change_head));
		} else if (chooseType == 3) {
			adapter = new ChooseAdapter(context, emotionOptions);
			tvHeader.setText(getString(R.string.emotion));
		} else if (chooseType == 4) {
			adapter = new ChooseAdapter(context, salaryOptions);
			tvHeader.setText(getString(R.string.month_money));
		}
        lvOptions.setAdapter(adapter);
        lvOptions.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	// Reads the field chooseType when the user taps, which is still the value set
            	// before the dialog opened because no other dialog can open in between.
            	applyChoice(chooseType, position);
            	dismissChooseDialog();
            }
        });
        chooseDialog.setCanceledOnTouchOutside(true);
		// setContentView comes after show() so the inflated layout replaces the AlertDialog's own
		// content. A list with more than five options is capped at 3/5 of the screen height: the
		// 11 jobs and 7 income ranges are capped, while the 2 status options wrap their content.
		chooseDialog.setContentView(chooseView, new ActionBar.LayoutParams(screenWidth - 200, adapter.getCount() > 5? (screenHeight * 3/5) : ActionBar.LayoutParams.WRAP_CONTENT));
    }
    
    /**
     * 赋值选择的内容
     * @param chooseType
     * @param position
     */
    final void applyChoice(int chooseType, int position) {
    	// Applies a tapped option for the given chooseType. Jobs and emotional status are stored
    	// as 1-based indices, income is stored only as label text, and type 2 starts an image
    	// source instead of storing anything.
    	String strType = "";
    	switch (chooseType) {
			case 1:
				strType = jobOptions[position];
				jobName = strType;
				// Stored 1-based to match the occupation code the server expects: tapping the
				// first entry, position 0, gives jobIndex 1. Any value above -1 is then sent by
				// submitUpdate.
				jobIndex = position + 1;
				tvJob.setText(jobName);
				break;
			case 2:
				if (position == 0) {
					// The timestamp becomes the base name of the photo file. It is kept in
					// photoFileName because the camera returns no path, and onActivityResult
					// rebuilds the same path from it.
					photoFileName = DateFormat.format("yyyyMMddhhmmss", System.currentTimeMillis()).toString();
					Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					// The camera writes the full image to this file in the app's SD image
					// directory, under the name built above with a .jpeg suffix.
					intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(FileUtil.getSdImagesDir(context) + photoFileName + ".jpeg")));
	                try {
	                    intent.putExtra("return-data", true);
	                    startActivityForResult(intent, REQUEST_CAMERA);
	                } catch (ActivityNotFoundException e) {
	                	T.showShort(context, "该手机摄像头存在问题！");
	                }
				}else {
					// The gallery returns a content Uri in the result data, which onActivityResult
					// passes straight to cropImage.
					Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		            startActivityForResult(intent, REQUEST_PICK);
				}
				break;
			case 3:
				strType = emotionOptions[position];
				tvEmotion.setText(strType);
				emotionIndex = position + 1;
				break;
			case 4:
				strType = salaryOptions[position];
				// Only the label is set. readFieldValues later reads tvMoney to get salaryInput,
				// so the visible text is the submitted value.
				tvMoney.setText(strType);
				break;
	
			default:
				break;
		}
    }
    
    /**
     * 关闭选择对话框
     */
    final void dismissChooseDialog() {
    	// Guarded because the dialog may not exist yet or may already be closed when this runs.
    	if (chooseDialog != null && chooseDialog.isShowing()) {
			chooseDialog.dismiss();
		}
    }

    /**
     * 为控件设置监听器
     */
    private void setListeners() {
        llHeader.setOnClickListener(this);
        tvSave.setOnClickListener(this);
        flBirthday.setOnClickListener(this);
        flBirthCity.setOnClickListener(this);
        flEmotion.setOnClickListener(this);
        ivHeader.setOnClickListener(this);
        flJob.setOnClickListener(this);
        flMoney.setOnClickListener(this);
        etFood.setOnClickListener(this);
        etInterest.setOnClickListener(this);
        etMusic.setOnClickListener(this);
        foodLabels.setOnClickListener(this);
        interestLabels.setOnClickListener(this);
        musicLabels.setOnClickListener(this);
        // 返回时若资料有改动则提示是否保存
        titleBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Rebuilds the current values and tag strings before comparing, because the
				// compared fields are filled only by readFieldValues and joinLabels.
				buildLabelTexts();
				Log.i("s1", nameInput.equals(fullName) + "s");
				Log.i("s2", signInput.equals(sign) + "s");
				Log.i("s3", salaryInput.equals(salary) + "s");
				Log.i("s4", birthCityInput.equals(area) + "s");
				Log.i("s5", addressInput.equals(currentAddress) + "s");
				Log.i("s6", jobIndex +"s"+ savedJobIndex);
				Log.i("s7", emotionIndex + "s" + savedEmotionIndex);
				// The screen closes without a prompt only when the photo URL, name, signature,
				// birthday, income, birthplace, address, job and status indices and all three tag
				// strings equal their originals. A missing original birthday counts as "", so an
				// empty label still matches.
				if (TextUtils.equals(originalPhotoUrl, uploadedPhotoUrl) && nameInput.equals(fullName)
						&& signInput.equals(sign) && birthdayInput.equals(birthday == null ? "" : birthday) &&  salaryInput.equals(salary)
						&& birthCityInput.equals(area) && addressInput.equals(currentAddress)
						&& jobIndex == savedJobIndex && emotionIndex == savedEmotionIndex && interestsText.equals(savedInterests)
						&& foodText.equals(savedFood)&& musicText.equals(savedMusic)) {
					finish();
				}
				else {
					// Any difference opens a confirm dialog. One listener submits the update and
					// the other closes the screen without saving.
					showConfirmDialog(R.string.cancel_care, R.string.sure_save, new View.OnClickListener() {
						@Override
						public void onClick(View v) {
		                    submitUpdate();
		                }
		            }, false,new View.OnClickListener() {
							
						@Override
						public void onClick(View v) {
							finish();
							
						}
					});
				}
			}
		});
    }

    /**读取可修改的资料*/
    private void readFieldValues() {
        // Values are trimmed, so " Tom " is compared and sent as "Tom". A TextView showing only
        // its hint returns "" from getText, so unset fields read as empty strings.
        signInput = etSign.getText().toString().trim();
        nameInput = etName.getText().toString().trim();
        birthdayInput = tvBirthday.getText().toString().trim();
        salaryInput = tvMoney.getText().toString().trim();
        birthCityInput = tvBirthCity.getText().toString().trim();
        addressInput = etAddress.getText().toString().trim();
    }
    
    /**
     * 单击控件后的控制事件
     */
    @Override
    public void onClick(View v) {
    	// Hides the soft keyboard before any dialog or picker opens over the form.
    	SystemUtils.hideKeyboard(etName);
        switch (v.getId()) {
        // 头像加载
            case R.id.iv_header:
            	// A newly cropped bitmap takes precedence in the large-image viewer. Otherwise the
            	// viewer is given the avatar path list from bindUserInfo, starting at index 0.
            	if (headerBitmap != null) {
					imgDialog = new ShowImgDialog(context, headerBitmap, true);
				}else {
					imgDialog = new ShowImgDialog(context, photoList, 0, true);
				}
                break;
            case R.id.ll_header:
            	chooseType = 2;
            	showChooseDialog();
                break;
            case R.id.fl_birthday:
                showBirthdayPicker();
                break;
            case R.id.fl_job:
            	chooseType = 1;
            	showChooseDialog();
                break;
            case R.id.fl_money:
            	chooseType = 4;
            	showChooseDialog();
                break;
            case R.id.fl_birthCity:
                showCityPicker();
                break;
            case R.id.fl_emotion:
            	chooseType = 3;
            	showChooseDialog();
                break;
            case R.id.et_interest:
            case R.id.fgl_interest_labels:
            	labelType = 1;
            	showLabelDialog();
            	break;
            case R.id.et_music:
            case R.id.fgl_music_labels:
            	labelType = 2;
            	showLabelDialog();
            	break;
            case R.id.et_food:
            case R.id.fgl_food_labels:
            	labelType = 3;
            	showLabelDialog();
            	break;
            case R.id.tv_right_ok:
            	
            	// Blocks saving while an avatar upload is running, because uploadedPhotoUrl is
            	// only final once the upload callback has run.
            	if (!uploadReady) {
					T.showToast(context, "图片正在上传中", 1000);
					return;
				}
            	
                buildLabelTexts();
                // An empty name stops the save with a prompt, and nothing is compared or sent.
                if (StringUtil.isEmpty(nameInput)) {
                    T.showShort(this, getString(R.string.please_input_name));
                }  else if (TextUtils.equals(originalPhotoUrl, uploadedPhotoUrl) && nameInput.equals(fullName) 
                		&& signInput.equals(sign) && salaryInput.equals(salary)
						&& birthCityInput.equals(area) && addressInput.equals(currentAddress)
						&& birthdayInput.equals(birthday == null ? "" : birthday) && jobIndex == savedJobIndex && emotionIndex == savedEmotionIndex
						&& interestsText.equals(savedInterests) && foodText.equals(savedFood)	&& musicText.equals(savedMusic)) {
					finish();
				}
				else  {
					// Once a save has succeeded, further taps are ignored until the delayed close
					// or until onResume clears the flag.
					if (!saveSucceeded) {
						submitUpdate();
					}
                    
                } 

                break;
            default:
                break;
        }
    }

    /**
     * 多选标签拼接成一串
     */
    final void buildLabelTexts() {
    	// The widget values are read first, then each selected tag list is joined into the comma
    	// string that is compared and submitted.
    	readFieldValues();
        interestsText = joinLabels(savedInterests, selectedInterests);
        musicText = joinLabels(savedMusic, selectedMusic);
        foodText = joinLabels(savedFood, selectedFood);
        
    }

    /**
     * 显示籍贯选择窗口
     */
    private void showCityPicker() {
    	isAddressMode = false;
    	// A value such as "A B" is split on its space into province "A" and city "B" to preset the
    	// picker. A value with no space leaves both empty.
    	String area = tvBirthCity.getText().toString().trim();
    	String province = "";
    	String city = "";
    	if (!TextUtils.isEmpty(area) && area.contains(" ")) {
			province = area.split(" ")[0];
			city = area.split(" ")[1];
		}
    	// The picker reports back through the handler (code 220), and onCityPicked routes the
    	// result to the birthplace because isAddressMode is false here.
    	cityWindow = new SelectCityWindow(context, handler, R.string.home_address, province, city);
		if (!cityWindow.isShowing()) {
			cityWindow.setFocusable(true);
			cityWindow.showAtLocation(titleBack, Gravity.CENTER, 0, 0);
		}
    }
    /**
     * 显示现居地选择窗口
     */
    private void showAddressPicker() {
    	// Same as showCityPicker but for the current address. The mode flag makes onCityPicked
    	// fill etAddress.
    	isAddressMode = true;
    	String area = tvAddress.getText().toString().trim();
    	String province = "";
    	String city = "";
    	if (!TextUtils.isEmpty(area) && area.contains(" ")) {
			province = area.split(" ")[0];
			city = area.split(" ")[1];
		}
    	cityWindow = new SelectCityWindow(context, handler, R.string.now_address, province, city);
		if (!cityWindow.isShowing()) {
			cityWindow.setFocusable(true);
			cityWindow.showAtLocation(titleBack, Gravity.CENTER, 0, 0);
		}
    }
    /**
     * 显示出生日期选择窗口
     */
    private void showBirthdayPicker() {
        // Presets the picker with the user's unsaved pick when there is one that differs from the
        // loaded birthday, and with the loaded birthday otherwise (which may be null).
        if (!TextUtils.isEmpty(birthdayInput) && !birthdayInput.equals(birthday)) {
            birthdayPicker = new SelectBirthdayView(context, handler, birthdayInput, 100);
		}else {
			birthdayPicker = new SelectBirthdayView(context, handler, birthday, 100);
		}
		if (!birthdayPicker.isShowing()) {
			birthdayPicker.setFocusable(true);
			birthdayPicker.showAtLocation(titleBack, Gravity.CENTER, 0, 0);
		}
    	
    }

    /**
     * 提交修改
     */
    final void submitUpdate() {
    	// The loading dialog cannot be dismissed by an outside touch, so the user waits for
    	// updateHelper's success or failure text.
    	progressDialog = DialogUtil.showLoadingDialog(this, "提交中…");
        progressDialog.setCanceledOnTouchOutside(false);
    	// The server gets a full timestamp: "1990-05-01" is sent as "1990-05-01 00:00:00". The
    	// field itself is changed, so later comparisons in this session see the longer string.
    	if (!TextUtils.isEmpty(birthdayInput)) {
    		birthdayInput = birthdayInput + " 00:00:00";
		}
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("l_key", loginKey);
        map.put("imagePath", uploadedPhotoUrl);
        map.put("fullName", nameInput.trim());
        map.put("gender", String.valueOf(gender));
        map.put("birthday", birthdayInput);
        // Job and status are sent only once they hold a 1-based index. Unset (-1) values are left
        // out of the request.
        if (jobIndex > -1) {
        	map.put("occupation", String.valueOf(jobIndex));
        }
        map.put("salary", salaryInput);
        map.put("area", birthCityInput);
        map.put("currentAddress", addressInput);
        if (emotionIndex > -1) {
        	map.put("emotionalState", String.valueOf(emotionIndex));
        }
        map.put("sign", signInput);
        map.put("myInterest", interestsText);
        map.put("myMusic", musicText);
        map.put("myFood", foodText);
        // Posted through updateHelper. Its onSuccess marks the save and closes the screen after a
        // delay, and its onFailure shows the error.
        updateHelper.postRequestWithParams("http://api.server.example:8082/user/userService.jws?updateMulti", map);
    }

    /**
     * 重写返回键事件 
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key closes the screen at once, without the change check that the
        // title-bar back button makes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 加载用户信息
     */
    private void loadUserInfo() {
    	// Shows the loading state. On success it is hidden and the save button is shown, so saving
    	// becomes possible only after a server load.
    	DialogUtil.showLoadingState(llLoading, tvDesc, ivLoading);
    	int code = HttpManage.sendRequest(this, "http://api.server.example:8082/user/userService.jws?get2", "userId=" + userId + "&l_key=" + loginKey, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject data = new JSONObject(response);
                        JSONObject error = data.getJSONObject("error");
                        int errCode = error.getInt("err_code");
                        // Error codes 0 and 1 are both treated as success. Code 4 shows the
                        // load-failed state, and any other code shows the server's err_msg.
                        if (errCode == 0 || errCode == 1) {
                        	llLoading.setVisibility(View.GONE);
                        	tvSave.setVisibility(View.VISIBLE);
                            data = data.getJSONObject("obj");
                            bindUserInfo(data);
                            // The fresh record replaces the cached one that the next onCreate
                            // binds first.
                            PreferenceUtils.putString2(context, "USER", data.toString());
                            // Tag options are requested only after the user record succeeds. Until
                            // they arrive, the tag dialog has no options to show.
                            loadLabelResources();
                        } else if (errCode == 4) {
                            DialogUtil.showLoadFailedState(llLoading, tvDesc, ivLoading);
                        } else {
                            String errMsg = error.getString("err_msg");
                            DialogUtil.showStateMessage(llLoading, tvDesc, ivLoading, errMsg);
                        }
                    } catch (Exception e) {
                    	DialogUtil.showLoadFailedState(llLoading, tvDesc, ivLoading);
                        LogUtil.error(tag, e.getMessage());
                    }
                } else {
                    DialogUtil.showLoadFailedState(llLoading, tvDesc, ivLoading);
                }
            }
        }, new Response.ErrorListener() {
	
	            @Override
	            public void onErrorResponse(VolleyError error) {
                	 DialogUtil.showLoadFailedState(llLoading, tvDesc, ivLoading);
	        }
	    });
        // A return code of 1 from sendRequest switches the loading area to the network-error
        // state.
        if (code == 1) {
        	DialogUtil.showNetworkErrorState(llLoading, tvDesc, ivLoading);
        }
    }
    /**
     * 加载标签资源
     */
    final void loadLabelResources() {
    	// One request fetches all three option lists, named in the type parameter. Its error codes
    	// are handled the same way as in loadUserInfo.
    	int code = HttpManage.sendRequest(this, "http://api.server.example:8082/resource/resourceService.jws?getSource", "type=interest,music,food&l_key=" + loginKey, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                if (response != null) {
                    try {
                        JSONObject data = new JSONObject(response);
                        JSONObject error = data.getJSONObject("error");
                        int errCode = error.getInt("err_code");
                        if (errCode == 0 || errCode == 1) {
                        	data = data.getJSONObject("obj");
                        	loadLabelOptions(data);
                        } else if (errCode == 4) {
                            DialogUtil.showLoadFailedState(llLoading, tvDesc, ivLoading);
                        } else {
                            String errMsg = error.getString("err_msg");
                            DialogUtil.showStateMessage(llLoading, tvDesc, ivLoading, errMsg);
                        }
                    } catch (Exception e) {
                    	DialogUtil.showLoadFailedState(llLoading, tvDesc, ivLoading);
                        LogUtil.error(tag, e.getMessage());
                    }
                } else {
                    DialogUtil.showLoadFailedState(llLoading, tvDesc, ivLoading);
                }
            }
        }, new Response.ErrorListener() {
	
	            @Override
	            public void onErrorResponse(VolleyError error) {
	                DialogUtil.showLoadFailedState(llLoading, tvDesc, ivLoading);
	        }
	    });
        if (code == 1) {
        	DialogUtil.showNetworkErrorState(llLoading, tvDesc, ivLoading);
        }
    }
    /**
     * 保存可选的标签
     */
    protected void loadLabelOptions(JSONObject json) {
    	// Fills the three option lists used by showLabelDialog. Before this runs they are null,
    	// and LabelAdapter then reports a count of 0.
    	LabelModel labelModel = new LabelModel();
    	labelModel.setDatas(json);
    	interestOptions = labelModel.getInterest();
    	foodOptions = labelModel.getFood();
    	musicOptions = labelModel.getMusic();
    	Log.i("music", musicOptions + "s");
	}
    
    /**
     * 裁剪图片
     */
    private void cropImage(Uri uri) {
    	// Asks for a square crop of 300×300 with the bitmap returned in the result extras under
    	// "data", which is what the crop branch of onActivityResult reads.
    	Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("return-data", true);
		intent.putExtra("noFaceDetection", true);
		try {
			startActivityForResult(intent, REQUEST_CROP);
		} catch (ActivityNotFoundException e) {
			T.showShort(context, "该手机不支持图片裁剪！");
		}
    }
    
    /**
     * Bmp 大小转化
     * @param options
     * @param minSideLength
     * @param maxNumOfPixels
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
            int minSideLength, int maxNumOfPixels) {
        // Returns a decode sample size from the image bounds in options. With maxNumOfPixels
        // 1048576 and no side limit: a 2048×2048 image gives ceil(sqrt(4194304/1048576)) = 2, and
        // a 300×300 image gives ceil(0.29) = 1. With minSideLength 100 and no pixel limit, a
        // 1000×800 image gives min(10, 8) = 8.
        double width = options.outWidth, height = options.outHeight;
        // Compute the initial sample size
        int initialSize = maxNumOfPixels == -1 ? 1 : (int) Math.ceil(Math
                .sqrt(width * height / maxNumOfPixels));

        // Compute the minimum sample size how sample blocks will be used to
        // decode a bitmap.
        int lowerBound = minSideLength == -1 ? 128 : (int) Math.min(
        		Math.floor(width / minSideLength), Math.floor(height / minSideLength));
        // The side-based bound wins only when a minimum side was given. With no side limit the
        // fallback lowerBound is 128, and the pixel-based size is returned unless both limits are
        // -1, in which case the result is 1.
        if (lowerBound >= initialSize) {
	        if (maxNumOfPixels == -1 && minSideLength == -1) {  
	            return 1; 
	        } else if (minSideLength != -1) {
	            return lowerBound;
	        }
        }

        return initialSize;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Only successful results are handled here. Any other result code except 100 is ignored,
    	// so cancelling the camera, gallery or crop changes nothing.
    	if (resultCode == RESULT_OK) {
    		
    		// Camera result: the photo is read back from the file named by photoFileName and sent
    		// to the cropper.
    		if (requestCode == REQUEST_CAMERA) {
	    		cropImage(Uri.fromFile(new File(FileUtil.getSdImagesDir(context) + photoFileName + ".jpeg")));
    		}else if (requestCode == REQUEST_PICK) {
    			// Gallery result: the chosen image's Uri comes in the result data.
    			cropImage(data.getData());
    		}else {
	    		// Any other OK result is treated as the crop result, whose bitmap is in the extras
	    		// under "data".
	    		String photoDirPath = FileUtil.getSdImagesDir(context);
	    		Bundle extras = data.getExtras();
	
				String fileName = "pic.jpeg";
				String loadPath = photoDirPath + fileName;
				
				if (extras != null) {
	
					croppedBitmap = extras.getParcelable("data");
	
					if (croppedBitmap != null) {
						// The cropped bitmap is written to pic.jpeg in the image directory. That
						// file is what uploadHeader uploads, and each new crop overwrites it.
						BitmapUtil.saveBitmapToAlbum(context, croppedBitmap, photoDirPath, fileName, false);
						/*保存裁剪好的照片并显示*/						
						
				    	fileName = "pic.jpeg";
				    	loadPath = photoDirPath + fileName;		    	
				    	BitmapFactory.Options opt = new BitmapFactory.Options();
				    	opt.inJustDecodeBounds = true;
				    	BitmapFactory.decodeFile(photoDirPath + fileName, opt);
				 
				    	// Reads the saved file's bounds and computes a sample size under a
				    	// 1024×1024-pixel budget. For the 300×300 crop this is 1.
				    	opt.inSampleSize = calculateInSampleSize(opt, -1, 1024 * 1024);
				    	opt.inJustDecodeBounds = false;//计算inSampleSize后必须及时设置为false，否则无法加载Bitmap
				    	opt.inPreferredConfig = Bitmap.Config.RGB_565;
				    	ivHeader.setImageBitmap(croppedBitmap);
						// Save is blocked from here until the upload callback or its exception
						// handler sets the flag back to true.
						uploadReady = false;
	    		        uploadHeader(loadPath);
	    		        
	    		        // Keeps the shown bitmap so the large-image viewer opened from iv_header
	    		        // displays the new avatar instead of the server one.
	    		        headerBitmap = ((BitmapDrawable) ivHeader.getDrawable()).getBitmap();
					}
	
				}
    		}
    		
    	}else if (resultCode == 100) {
    		// Result code 100 carries an isChanged flag. Once any such result reports a change,
    		// infoChanged stays true and the profile is reloaded from the server.
    		infoChanged = infoChanged || data.getBooleanExtra("isChanged", false);
    		LogUtil.debug("HCDebug", "---ModifuUserInfo---onActivityResult--isChanged="+infoChanged);
    		if (infoChanged) {
				loadUserInfo();
			}
    		
		}
    }
/**
 * 上传头像到OSS
 * @param filePath
 */	
private void uploadHeader(String filePath) {
	// Uploads the file through OssUtil under the USER path type. uploadReady guards save for the
	// whole upload and is set back to true on success, on failure and on a missing file.
	try {
		uploadReady = false;
		
		OssUtil.uploadByPathType(this, filePath,".jpg", OssUtil.PathType.USER, new SaveCallback() {
			
			@Override
			public void onFailure(String key, OSSException e) {
				// The failure callback sets the flag directly and posts its toast to the UI thread
				// with runOnUiThread.
				e.printStackTrace();
				uploadReady = true;
				LogUtil.error("HCDebug", "=====ModifyUserNewActivity--uploadImgOSS.onFailure--" +key);
				
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						T.showShortToast(ModifyUserNewActivity.this.context, "头像上传失败");		
					}
				});
				
		
			}
			
			@Override
			public void onSuccess(final String url) {
				// The new URL is stored on the UI thread. Because it now differs from
				// originalPhotoUrl, the change check counts the avatar as modified and
				// submitUpdate sends it as imagePath.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						uploadReady = true;
						uploadedPhotoUrl = url;
						T.showToast(ModifyUserNewActivity.this.context, "图片上传成功", 1000);
				        
					}
				});
		        
			}
			
			@Override
			public void onProgress(String key, int currentSize, int totalSize) {

			}
		});
	} catch (FileNotFoundException e) {
		// A missing file fails at once on the calling thread, so the flag can be reset and a toast
		// shown directly.
		e.printStackTrace();
		uploadReady = true;
		T.showShortToast(context, "头像上传失败");	
	}

	
}


    /**
     * Uploads a bitmap on a background thread through HttpManage.uploadImages as the "userPhoto"
     * item, then reports the outcome on the UI thread.
     */
    private class UpdateInfoTask extends AsyncTask<Bitmap, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Integer doInBackground(Bitmap... params) {
            return uploadPhoto(params);
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Only a result of 1 counts as success, and it sets infoChanged so that finish reports
            // the profile as changed.
            if (result == 1) {
                Toast.makeText(context, "头像上传成功！", Toast.LENGTH_SHORT).show();
                infoChanged = true;
            } else {
                Toast.makeText(context, "头像上传失败！", Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * 上传头像接口
         *
         * @param params
         * @return
         */
        protected Integer uploadPhoto(Bitmap... params) {
            HashMap<String, String> mapStr = new HashMap<String, String>();
            mapStr.put("l_key", loginKey);
            mapStr.put("item", "userPhoto");//修改项名称
            HashMap<String, Bitmap> mapImg = new HashMap<String, Bitmap>();
            // Only the first bitmap passed to execute is uploaded, so at least one must be given.
            mapImg.put("userPhoto", params[0]);//第一个Bitmap对象作为头像；
            return HttpManage.uploadImages("http://images01.server.example/user/userService.jws?update", mapStr, mapImg);
        }
    }

    /**
     * 类名：选择适配器
     * 功能描述：适配器显示Dialog内容
     */
    class ChooseAdapter extends BaseAdapter {
    	
    	/**
    	 * The option texts shown in the choose dialog. Each row's position is the index that
    	 * applyChoice reads back from its option array.
    	 */
    	String[] items = new String[0];
    	public Object getItem(int position) {
			return getItemText(position);
		}
    	LayoutInflater inflater;

		public ChooseAdapter(Context ctx, String[] items) {
			inflater = LayoutInflater.from(ctx);
			this.items = items;
		}

		@Override
		public int getCount() {
			return items.length;
		}

		public String getItemText(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A row view is inflated once and then reused, with its holder stored in the view tag,
			// so the label lookup runs only on inflation.
			ViewHolder holder;
			// 复用控件
			if (convertView == null) {
				holder = new ViewHolder();
				// 加载布局
				convertView = inflater.inflate(R.layout.item_choose_appoint, null);
				holder.label = (TextView) convertView.findViewById(R.id.tv_type);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			String choose = getItemText(position);
	        // A null or empty option is shown as a blank row instead of keeping a reused row's old
	        // text.
	        if (!TextUtils.isEmpty(choose)) {
	        	holder.label.setText(choose);
			}else {
				holder.label.setText("");
			}
	        return convertView;
		}

        class ViewHolder {
        	TextView label;
        }
    }
    
    /**
     * 绑定用户信息
     *
     * @param json 结果对象
     */
    private synchronized void bindUserInfo(JSONObject json) throws JSONException {
    	// Parses the JSON through UserModel, then fills each widget and records the originals used
    	// by the change check. It is synchronized so that the cache bind and the server bind do
    	// not interleave.
    	UserModel user = new UserModel();
        user.setDatas(json);
        LogUtil.debug("HCDebug", "-----json="+json.toString());
        
        /*头像*/
        String picmodel = (String) user.getUserPhotoCompression().get("200_200");
        // The original URL is stored twice: once as the baseline, and once as the value to submit
        // until an upload replaces it.
        originalPhotoUrl = user.getUserPhoto();//用于比较头像是否变更
        uploadedPhotoUrl = originalPhotoUrl;
        // The 200_200 compressed variant is preferred for the image list, with the full photo as
        // the fallback when it is empty.
        if (TextUtils.isEmpty(picmodel)) {//取原图
        	picmodel = user.getUserPhoto();
		}
        ivHeader.setTag("http://images.cdn.example" + picmodel);
        // Slot 0 is replaced rather than appended, so a second bind (cache, then server) leaves
        // exactly one entry.
        if (photoList.size() > 0) {
        	photoList.set(0, picmodel);	
		}else {
			 photoList.add(0, picmodel);
		}
       
        // Gender 1 shows "男" with the boy default avatar, and any other value shows "女" with the
        // girl default avatar. The gender is sent back unchanged on save.
        gender = StringUtil.parseIntSafe(user.getGender());
        if (gender == 1) {
            tvGender.setText("男");
            FileUtils.showImage(ivHeader, "http://images.cdn.example" + originalPhotoUrl, FileUtils.createDisplayOptions(R.drawable.default_avatar_boy));
        } else {
            tvGender.setText("女");
            FileUtils.showImage(ivHeader, "http://images.cdn.example" + originalPhotoUrl, FileUtils.createDisplayOptions(R.drawable.default_avatar_girl));
        }
        sign = user.getSign();
        
        // labelType is set before each group because addLabelView reads it to pick the tag
        // colours. After a bind it holds the last non-empty group's type.
        if (!TextUtils.isEmpty(user.getMyInterest())) {
        	interestLabels.removeAllViews();
        	labelType = 1;
        	selectedInterests.clear();
        	savedInterests = user.getMyInterest();
        	// A stored string such as "a,b" becomes two tags and two selected entries. The input
        	// box is hidden while tags are shown.
        	String[] interests = savedInterests.split(",");
        	for (String label : interests) {
        		selectedInterests.add(label);
        		addLabelView(interestLabels, label);
			}
        	interestLabels.setVisibility(View.VISIBLE);
        	etInterest.setVisibility(View.GONE);
		}
        
        if (!TextUtils.isEmpty(user.getMyMusic())) {
        	musicLabels.removeAllViews();
        	labelType = 2;
        	selectedMusic.clear();
        	savedMusic = user.getMyMusic();
        	String[] music = savedMusic.split(",");
        	for (String label : music) {
        		selectedMusic.add(label);
        		addLabelView(musicLabels, label);
			}
        	musicLabels.setVisibility(View.VISIBLE);
        	etMusic.setVisibility(View.GONE);
		}
        
        if (!TextUtils.isEmpty(user.getMyFood())) {
        	foodLabels.removeAllViews();
        	labelType = 3;
        	selectedFood.clear();
        	savedFood = user.getMyFood();
        	String[] food = savedFood.split(",");
        	for (String label : food) {
        		selectedFood.add(label);
        		addLabelView(foodLabels, label);
			}
        	foodLabels.setVisibility(View.VISIBLE);
        	etFood.setVisibility(View.GONE);
		}
        
        etSign.setText(sign);
        fullName = user.getFullName() ;
        etName.setText(fullName);
        salary = user.getSalary();
      
        
        // Empty values show the no_text hint, which readFieldValues reads as "", matching the
        // empty original.
        if (!TextUtils.isEmpty(salary)) {
        	tvMoney.setText(salary);
		}else {
			tvMoney.setHint(getString(R.string.no_text));
		}
        if (!TextUtils.isEmpty(user.getBirthday())) {
			// Keeps only the first ten characters, the date part, so a stored "1990-05-01
			// 00:00:00" becomes "1990-05-01".
			birthday = user.getBirthday().substring(0, 10);
			tvBirthday.setText(birthday.substring(0, 10));
		}else {
			tvBirthday.setHint(getString(R.string.no_text));
		}
       
        area = user.getArea(); /*籍贯*/
        if (!TextUtils.isEmpty(area)) {
        	tvBirthCity.setText(area);
		}else {
			tvBirthCity.setHint(getString(R.string.no_text));
		}
        currentAddress = user.getCurrentAddress(); /*现居地点*/
        if (!TextUtils.isEmpty(currentAddress)) {
        	etAddress.setText(currentAddress);
		}else {
			etAddress.setHint(getString(R.string.no_text));
		}
        
        if (!TextUtils.isEmpty(user.getEmotionalState())) {
        	// Negative values leave only the hint. Any value other than 1 or 2 is treated as 1, so
        	// "2" shows "非单身" (emotionOptions[1]).
        	savedEmotionIndex = StringUtil.parseIntSafe(user.getEmotionalState());
        	if (savedEmotionIndex < 0) {
				tvEmotion.setHint(getString(R.string.no_text));
			}else {
				savedEmotionIndex = savedEmotionIndex == 1 || savedEmotionIndex == 2 ? savedEmotionIndex : 1;
				this.emotionIndex = savedEmotionIndex;
				tvEmotion.setText(emotionOptions[savedEmotionIndex - 1]);
			}
        	
		}else {
			tvEmotion.setHint(getString(R.string.no_text));
		}
        // An occupation of one or two characters is read as a 1-based code, where 0 is treated as
        // 1. Longer text is shown as is and looked up in Constants.OCCUPATIONS, and text that is
        // not found gives -1 (indexOf -1 + 1 = 0, then -1).
        if (!TextUtils.isEmpty(user.getOccupation())) {
        	// 一到两位为职业编号，否则为职业名称
        	if (user.getOccupation().length() == 1 || user.getOccupation().length() == 2) {
        		savedJobIndex = StringUtil.parseIntSafe(user.getOccupation());
             	if (savedJobIndex < 0) {
     				tvJob.setHint(getString(R.string.no_text));
     			}else {
     				savedJobIndex = savedJobIndex == 0 ? 1 : savedJobIndex;
     				this.jobIndex = savedJobIndex;
     	            tvJob.setText(Constants.OCCUPATIONS[savedJobIndex - 1]);
     			}
			}else {
				tvJob.setText(user.getOccupation());
				savedJobIndex = Arrays.asList(Constants.OCCUPATIONS).indexOf(user.getOccupation()) + 1;
				savedJobIndex = savedJobIndex > 0 ? savedJobIndex : -1;
				this.jobIndex = savedJobIndex;
			}
            
		}else {
			tvJob.setHint(getString(R.string.no_text));
		}
        // Shows the form only after every field has been bound.
        scrollContent.setVisibility(View.VISIBLE);
    }
    
    @Override
	public void finish() {
		// Every close of this screen passes through here, so callers always get result code 3 with
		// the current infoChanged flag.
		Intent intent = new Intent();
		intent.putExtra("isChanged", infoChanged);
		setResult(3, intent);
		super.finish();
	}

    /**
     * 显示标签对话框
     */
    private void showLabelDialog() {
    	// A new dialog is built only when none is showing, so repeated taps do not stack dialogs.
    	if (labelDialog == null || !labelDialog.isShowing()) {
        	labelView = LayoutInflater.from(context).inflate(R.layout.label_dialog, null);
            labelDialog = new AlertDialog.Builder(context).create();
            labelDialog.show();
            GridView gvOfLabels = (GridView) labelView.findViewById(R.id.gv_label);
            TextView tvNegative = (TextView) labelView.findViewById(R.id.tv_nagetive);
            TextView tvPositive = (TextView) labelView.findViewById(R.id.tv_positive);
            
            // The pending lists start as copies of the current selections, so edits made in the
            // dialog are discarded unless confirmed.
            pendingInterests.clear();
            pendingInterests.addAll(selectedInterests);
            pendingMusic.clear();
            pendingMusic.addAll(selectedMusic);
            pendingFood.clear();
            pendingFood.addAll(selectedFood);
            // The adapter is bound to the pending list of the current labelType and edits that
            // list directly. This is a local adapter, separate from the labelAdapter field.
            LabelAdapter labelAdapter = new LabelAdapter(interestOptions, pendingInterests);
            if (labelType == 2) {
            	labelAdapter = new LabelAdapter(musicOptions, pendingMusic);
			}else if (labelType == 3) {
            	labelAdapter = new LabelAdapter(foodOptions, pendingFood);
			}
            gvOfLabels.setAdapter(labelAdapter);

            labelDialog.setCanceledOnTouchOutside(true);
            // Before API 11 the view is set at its default size. Otherwise the width is the screen
            // width less 80, and the height is capped at 3/5 of the screen when there are more
            // than five options.
            if (Build.VERSION.SDK_INT < 11) {
        		labelDialog.setContentView(labelView);
        	} else {
        		labelDialog.setContentView(labelView, new ActionBar.LayoutParams(screenWidth - 80, labelAdapter.getCount() > 5? (screenHeight * 3/5) : ActionBar.LayoutParams.WRAP_CONTENT));
        	}
            
            tvPositive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	
                	// Rebuilds the tag chips for the current type from its pending list and copies
                	// that list into the selections. An empty list hides the chips and shows the
                	// input box again.
                	if (labelType == 1) {
                		interestLabels.removeAllViews();
	                	if (pendingInterests != null && pendingInterests.size() > 0) {
	                		interestLabels.setVisibility(View.VISIBLE);
	                		etInterest.setVisibility(View.GONE);
	                		for (int i = 0; i < pendingInterests.size(); i++) {
								
	                			String label = pendingInterests.get(i);
	                			addLabelView(interestLabels, label);
							}
	                	}else{
	                		interestLabels.setVisibility(View.GONE);
	                		etInterest.setVisibility(View.VISIBLE);
	                	}
	                	selectedInterests.clear();
	                	selectedInterests.addAll(pendingInterests);
                	}else if (labelType == 2) {
                		musicLabels.removeAllViews();
	                	if (pendingMusic != null && pendingMusic.size() > 0) {
	                		musicLabels.setVisibility(View.VISIBLE);
	                		etMusic.setVisibility(View.GONE);
	                		for (int i = 0; i < pendingMusic.size(); i++) {
								
	                			String label = pendingMusic.get(i);
	                			addLabelView(musicLabels, label);
							}
	                	}else{
	                		musicLabels.setVisibility(View.GONE);
	                		etMusic.setVisibility(View.VISIBLE);
	                	}
	                	selectedMusic.clear();
	                	selectedMusic.addAll(pendingMusic);
					}else {
						foodLabels.removeAllViews();
	                	if (pendingFood != null && pendingFood.size() > 0) {
	                		foodLabels.setVisibility(View.VISIBLE);
	                		etFood.setVisibility(View.GONE);
	                		for (int i = 0; i < pendingFood.size(); i++) {
								
	                			String label = pendingFood.get(i);
	                			addLabelView(foodLabels, label);
							}
	                	}else{
	                		foodLabels.setVisibility(View.GONE);
	                		etFood.setVisibility(View.VISIBLE);
	                	}
	                	selectedFood.clear();
	                	selectedFood.addAll(pendingFood);
					}
                    
                    
                    labelDialog.dismiss();
                }
            });
            tvNegative.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                	// Closing without copying leaves the selected lists as they were, so the next
                	// open starts again from them.
                	labelDialog.dismiss();
                }
            });
		}
    }
    

    /**
     * 添加标签视图
     * @param foodLabels2 标签容器
     * @param label
     */
    private void addLabelView(AutoNextLineLinearLayout foodLabels2, String label) {
		// Colours and background depend on labelType, so callers must set it for the target
		// container before adding a tag.
		TextView labelView = new TextView(context);
		labelView.setGravity(Gravity.CENTER);
		labelView.setPadding(18, 5, 18, 9);
		if (labelType == 1) {
			labelView.setBackgroundResource(R.drawable.round_color_b2e1ff_round_20);
			labelView.setTextColor(getResources().getColor(R.color.label_interest));
		}else if (labelType == 2) {
			labelView.setBackgroundResource(R.drawable.round_color_bee776_round_20);
			labelView.setTextColor(getResources().getColor(R.color.label_music));
		}else {
			labelView.setBackgroundResource(R.drawable.round_color_ffdb85_round_20);
			labelView.setTextColor(getResources().getColor(R.color.label_food));
		}
		labelView.setText(label);
		foodLabels2.addView(labelView);
	}
    /**
     * 多选标签拼成一串
     * @param interests 原数据
     * @param interestLabels2 改后数据
     * @return 拼好的结果
     */
    private String joinLabels(String interests, List<String> interestLabels2) {
    	// Joins the list with commas and no trailing separator: ["a","b","c"] gives "a,b,c", and
    	// an empty list gives "", which matches an empty original.
    	int interestsSize = interestLabels2.size();
    	StringBuilder builder = new StringBuilder();
        for (int i = 0; i < interestsSize; i++) {
        	builder.append(interestLabels2.get(i));
            if (i != interestsSize - 1) {
            	builder.append(",");
            }
        }
        return builder.toString();
	}

    /**
     * 标签适配器
     */
    class LabelAdapter extends BaseAdapter {
    	 /**
    	  * Options may be null before loadLabelOptions runs. getCount then returns 0, so getItem
    	  * and getView are not called.
    	  */
    	 private List<String> options;
         List<String> selected;
    	
    	public List<String> getSelected() {
    		return selected;
    	}
    	
    	/**
    	 * A non-null list is kept by reference, so checkbox clicks change the caller's pending
    	 * list. A null list is replaced with a new empty one.
    	 */
    	public void setSelected(List<String> selected) {
    		if (selected != null) {
    			this.selected = selected;
    		}else {
    			this.selected = new ArrayList<String>();
			}
    		
    	}
    	public LabelAdapter(List<String> labelOptions, List<String> selectedItems) {
    		options = labelOptions;
    		setSelected(selectedItems);
    	}
    	
		@Override
		public int getCount() {
    		// Returns 0 for a null or empty option list and the list size otherwise.
    		return options != null ? options.size() > 0? options.size() : 0 : 0;
		}
		
		@Override
		public Object getItem(int position) {
    		return options.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_grid_label, null);
                holder = new ViewHolder();
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_label);
                convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			final String opt = options.get(position);
			holder.checkBox.setText(opt);
            // The check state is set on every bind because rows are reused. Otherwise a recycled
            // row would keep the previous option's state.
            if (selected.contains(opt)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            holder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The CheckBox has already toggled when this runs. An unchecked box removes
                    // its text. A checked box is added only while fewer than 10 are selected, so
                    // with 10 selected an 11th tap is undone and a toast is shown.
                    if (!holder.checkBox.isChecked()) {
                    	holder.checkBox.setChecked(false);
                    	selected.remove(holder.checkBox.getText().toString());
                    } else if (selected.size() < 10) {
                    	holder.checkBox.setChecked(true);
                    	selected.add(holder.checkBox.getText().toString());
                        LogUtil.debug("HCDebug", "-----size="+selected.size());
                    } else {
                    	holder.checkBox.setChecked(false);
                        T.showLong(context, "最多选择10个标签哦~~");
                    }
                }
            });
			return convertView;
		}

		class ViewHolder {
            CheckBox checkBox;
        }

	}
}
