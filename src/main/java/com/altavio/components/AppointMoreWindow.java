/*
 * More-actions pop-up for an appointment. It shows a centred menu of up to four text items over a
 * translucent full-screen backdrop. Which items appear depends on owner, showCall and status, all
 * fixed at construction. A tap on an item dismisses the window and sends one message to the
 * supplied handler; the message's what tells the receiver which item was chosen.
 */
package com.altavio.components;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.renrelin.frame.components.BaseActivity;
import com.altavio.R;

/**
 * 更多
 */
public class AppointMoreWindow extends PopupWindow implements View.OnClickListener {

	private Activity activity;
	private Handler handler = null;

	/**
	 * Codes sent for the items are first 15, second 10, third 11 and fourth 14. The codes 12 and
	 * 13 are not sent by this class.
	 */
	private final int msgSecond = 10;
	private final int msgThird = 11;
	private final int msgReserved12 = 12;
	private final int msgReserved13 = 13;
	private final int msgForth = 14;
	private final int msgFirst = 15;


	// according to the appoint info to decide
	private boolean owner;
	private boolean showCall;
	private int status;

	private View contentView;
	
	private TextView tvFirst;
	private TextView tvSecond;
	private TextView tvThird;
	private TextView tvForth;
	public AppointMoreWindow(final Activity activity, Handler handler, boolean owner,boolean showCall,int status) 
	{
		super(activity);
		
		this.activity = activity;
		this.handler = handler;
		
		this.owner = owner;
		this.showCall = showCall;
		this.status = status;
		
		contentView = inflateView();
		
		initViews();
		bindListeners();

		// The backdrop fills the whole window, and tapping it outside the menu dismisses the
		// pop-up.
		LinearLayout layout = new LinearLayout(activity);
		layout.setBackgroundColor(Color.parseColor("#aa000000"));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		
		// The menu is the host's screenWidth minus 140 px wide. The cast means the activity must
		// be a BaseActivity.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(((BaseActivity)activity).screenWidth - 140, LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(contentView,params);
		layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		setContentView(layout);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		// A fully transparent background lets the translucent backdrop show through.
		setBackgroundDrawable(new ColorDrawable(0x00ffffff));
		setFocusable(true);
		setAnimationStyle(R.style.PopupFadeAnimation);
	}
	
	private String getString3(int id){
		return activity.getResources().getString(id);
	}
	

	private void initViews() {
		
		tvFirst = (TextView) contentView.findViewById(R.id.tv_first);
		tvSecond = (TextView) contentView.findViewById(R.id.tv_second);
		tvThird = (TextView) contentView.findViewById(R.id.tv_third);
		tvForth = (TextView) contentView.findViewById(R.id.tv_forth);
		
		// The call and report items start hidden, and only the rules below reveal them.
		tvFirst.setVisibility(View.GONE);
		tvForth.setVisibility(View.GONE);
		
		tvSecond.setText(getString3(R.string.share_appoint));
		tvFirst.setText(getString3(R.string.call_phone));
		tvForth.setText(getString3(R.string.card_impeach));
		
		// For the owner, the third item reads as finish only when status is 0 or 1, and is hidden
		// otherwise; call and report stay hidden. For anyone else, report is shown, the third item
		// is hidden, and call appears only when showCall is true. The second item (share) always
		// shows.
		if (owner) {
			if(status == 0 || 1 == status)
				tvThird.setText(getString3(R.string.finish_appoint));
			else
				tvThird.setVisibility(View.GONE);
		}else {
			tvForth.setVisibility(View.VISIBLE);
			tvThird.setVisibility(View.GONE);
			if (showCall) {
				tvFirst.setVisibility(View.VISIBLE);
			}
		}
	}

	private void bindListeners() {
		tvFirst.setOnClickListener(this);
		tvSecond.setOnClickListener(this);
		tvThird.setOnClickListener(this);
		tvForth.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Drops focus and closes the window before the handler hears of the tap.
		setFocusable(false);
		dismiss();
		// The message comes from this handler, so sendMessage delivers it back to the same
		// handler.
		Message msg = handler.obtainMessage();
		switch (v.getId()) {
		case R.id.tv_first:
			msg.what = msgFirst;
			break;
		case R.id.tv_second:
			msg.what = msgSecond;
			break;
		case R.id.tv_third:
			msg.what = msgThird;
			break;
		case R.id.tv_forth:
			msg.what = msgForth;
			break;
		default:
			break;
		}
		handler.sendMessage(msg);
	}

	private View inflateView() {
		return LayoutInflater.from(activity).inflate(R.layout.pop_more, null);
	}

}
