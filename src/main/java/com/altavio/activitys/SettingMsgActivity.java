/*
 * Shows and edits message-notification settings stored in the chat SDK helper's model.
 * loadSettings reads the sound, vibration and do-not-disturb flags plus the start and end hours
 * into button images and labels, and every change is written straight back to the model. Hours are
 * stepped with plus and minus buttons and wrap within 0 to 23. The three toggle methods take a
 * View but are not registered in initViews.
 */
package com.altavio.activitys;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.zalnovia.controler.HXSDKHelper;
import com.zalnovia.model.DemoHXSDKModel;
import com.altavio.R;

/**消息设置
 */
public class SettingMsgActivity extends BaseActivity implements View.OnClickListener{

	private TextView tvLeftBack;
	private ImageButton btnVoice;
	private ImageButton btnVibration;
	private ImageButton btnTime;
	private LinearLayout llSetTime;
	private ImageButton btnAddStart;
	private TextView tvStart;
	private ImageButton btnDelStart;
	private ImageButton btnAddEnd;
	private TextView tvEnd;
	private ImageButton btnDelEnd;
	private TextView tvTime;//免打扰时间
	
	private EMChatOptions chatOptions ;
	private DemoHXSDKModel settingsModel;
	/**
	 * Local copies of the model's hours, written back to the model on each step.
	 */
	private int startHour; //勿扰开始时间
    private int endHour; //勿扰结束时间
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_msg);
		// Views must be looked up before loadSettings writes the stored values into them.
		initViews();
		loadSettings();
	}
	
	/**初始化视图
	 */
	private void initViews(){
		TextView tvTitle = (TextView) findViewById(R.id.tv_logo);
		tvTitle.setText(R.string.settings_msg);
		tvTitle.setVisibility(View.VISIBLE);
		tvLeftBack = (TextView) findViewById(R.id.tv_left_back);
		tvLeftBack.setVisibility(View.VISIBLE);
		btnVoice = (ImageButton) findViewById(R.id.ib_voice);
		btnVibration = (ImageButton) findViewById(R.id.ib_vibration);
		btnTime = (ImageButton) findViewById(R.id.ib_time);
		tvTime = (TextView) findViewById(R.id.tv_time);
		llSetTime = (LinearLayout) findViewById(R.id.ll_setTime);
		btnAddStart = (ImageButton) findViewById(R.id.ib_add_start);
		tvStart = (TextView) findViewById(R.id.tv_start);
		btnDelStart = (ImageButton) findViewById(R.id.ib_del_start);
		btnAddEnd = (ImageButton) findViewById(R.id.ib_add_end);
		tvEnd = (TextView) findViewById(R.id.tv_end);
		btnDelEnd = (ImageButton) findViewById(R.id.ib_del_end);
		
		tvLeftBack.setOnClickListener(this);
		btnAddStart.setOnClickListener(this);
		btnDelStart.setOnClickListener(this);
		btnAddEnd.setOnClickListener(this);
		btnDelEnd.setOnClickListener(this);
	}

	/**加载设置
	 */
	private void loadSettings() {
		chatOptions = EMChatManager.getInstance().getChatOptions();
		settingsModel = (DemoHXSDKModel) HXSDKHelper.getInstance().getModel();
		
		if(settingsModel.isSoundEnabled()){
			btnVoice.setBackgroundResource(R.drawable.list_bt_turn_on) ;
		}else{
			btnVoice.setBackgroundResource(R.drawable.list_bt_turn_off) ;
		}
		if(settingsModel.isVibrateEnabled()){
			btnVibration.setBackgroundResource(R.drawable.list_bt_turn_on) ;
		} else{
			btnVibration.setBackgroundResource(R.drawable.list_bt_turn_off) ;
		}
		
		startHour = settingsModel.getNoDisturbStartHour();
		endHour = settingsModel.getNoDisturbEndHour();
		// Hours are shown without padding, e.g. start 22 and end 7 give "22:00 - 7:00".
		tvTime.setText(startHour+":00 - "+endHour+":00");
		tvStart.setText(startHour+"");
		tvEnd.setText(endHour+"");
		
		// The hour controls and the summary are visible only while do-not-disturb is on.
		if(settingsModel.isNoDisturbEnabled()){
			btnTime.setBackgroundResource(R.drawable.list_bt_turn_on) ;
			llSetTime.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.VISIBLE);
		} else{
			btnTime.setBackgroundResource(R.drawable.list_bt_turn_off) ;
			llSetTime.setVisibility(View.GONE);
			tvTime.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_left_back:
			finish();
			break;
		case R.id.ib_add_start:
			setTime(true, true);
			break;
		case R.id.ib_del_start:
			setTime(true, false);
			break;
		case R.id.ib_add_end:
			setTime(false, true);
			break;
		case R.id.ib_del_end:
			setTime(false, false);
			break;
		default:
			break;
		}
	}
	
	/**设置免打扰时段
	 * @param isStart
	 * @param isAdd
	 */
	private void setTime(boolean isStart,boolean isAdd){
		// Each press moves one hour and wraps, e.g. start 23 plus gives 0 and end 0 minus gives
		// 23; the new hour is saved at once, with no check on how start relates to end.
		if(isStart){
			//设置开始时间
			if(isAdd){
				//增加
				startHour++;
				if(startHour>23){
					startHour = 0;
				}
			} else{
				//减少
				startHour--;
				if(startHour<0){
					startHour = 23;
				}
			}
			tvStart.setText(startHour+"");
			settingsModel.setNoDisturbStartHour(startHour);
		}else{
			//设置结束时间
			if(isAdd){
				//增加
				endHour++;
				if(endHour>23){
					endHour = 0;
				}
			} else{
				//减少
				endHour--;
				if(endHour<0){
					endHour = 23;
				}
			}
			tvEnd.setText(endHour+"");
			settingsModel.setNoDisturbEndHour(endHour);
		}
		// Refreshed after either hour changes so the summary matches both pickers.
		tvTime.setText(startHour+":00 - "+endHour+":00");
	}
	
	/**设置「消息通知声音」状态
	 * @param v
	 */
	public synchronized void setTone(View v){
		// The image is chosen from the value before the flip, so an enabled setting shows the off
		// image, then the model is flipped.
		if(settingsModel.isSoundEnabled()){
			btnVoice.setBackgroundResource(R.drawable.list_bt_turn_off) ;
		}else{
			btnVoice.setBackgroundResource(R.drawable.list_bt_turn_on) ;
		}
		settingsModel.setSoundEnabled(!settingsModel.isSoundEnabled());
	}
	
	/**设置「消息通知震动」状态
	 * @param v
	 */
	public synchronized void setVibration(View v){
		if(settingsModel.isVibrateEnabled()){
			btnVibration.setBackgroundResource(R.drawable.list_bt_turn_off) ;
		} else{
			btnVibration.setBackgroundResource(R.drawable.list_bt_turn_on) ;
		}
		settingsModel.setVibrateEnabled(!settingsModel.isVibrateEnabled());
	}
	
	/**设置「消息通知免打扰时间」状态
	 * @param v
	 */
	public synchronized void setTime(View v){
		// Reads the flag before flipping it: turning off hides the hour controls and summary,
		// turning on shows them.
		if(settingsModel.isNoDisturbEnabled()){
			btnTime.setBackgroundResource(R.drawable.list_bt_turn_off) ;
			llSetTime.setVisibility(View.GONE);
			tvTime.setVisibility(View.GONE);
		} else{
			btnTime.setBackgroundResource(R.drawable.list_bt_turn_on) ;
			llSetTime.setVisibility(View.VISIBLE);
			tvTime.setVisibility(View.VISIBLE);
		}
		settingsModel.setNoDisturbEnabled(!settingsModel.isNoDisturbEnabled());
	}
}
