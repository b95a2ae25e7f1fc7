/*
 * Builds a full-width, focusable popup with one button per given string in the constructor, styled
 * with the last as cancel. Tapping a button closes the popup and posts a message with its position
 * to the given Handler.
 */
package com.altavio.components;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.altavio.R;

public class LaheiSelectWindow extends PopupWindow {

	private Context context = null;
	private String[] items;
	int itemCount = 0;
	Handler handler = null;
    private final String logTag = "LaheiSelectWindow";
	
	/**
	 * 构造器，三个参数，页面环境，条目内容和相关的处理Handler
	 */
	public LaheiSelectWindow(Context context, String[] items, Handler handler) {
		super(context);
		this.context = context;
		this.items = items;
		this.handler = handler;
		this.buildButtons();
	}

	/**
	 * 在此mainLayout灵活设置初始化的动作
	 */
	private void buildButtons() {
		// With null items nothing is built and no content view is set.
		if (items == null) {
			return;
		}
		itemCount = items.length;
		View mainLayout = LayoutInflater.from(context).inflate(
				R.layout.popwindow, null);
		LinearLayout layout = (LinearLayout) mainLayout
				.findViewById(R.id.mainLayout);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int color = context.getResources().getColor(R.color.blue1);
		// 按照条目动态构造按钮列表，每个按钮处理点击事件后
		// 调用dismiss函数来关闭PopupWindow
		// 第一个、最后一个、倒数第二个及其余按钮分别设置相关的图片背景资源
		for (int i = 0; i < itemCount; i++) {
			Button btn = new Button(context);
			btn.setLayoutParams(params);
			// This Integer index tag is what the shared click listener reads back.
			btn.setTag(i);
			btn.setText(items[i]);
			btn.setTextSize(18);
			btn.setTextColor(color);
			btn.setOnClickListener(itemClickListener);
			// Same scheme as LaheiDialog: with three items, 0 gets top, 1 bottom and 2 cancel.
			if (i == 0) {
				btn.setBackgroundResource(R.drawable.lahei_top_selector);
			} else if (i == itemCount - 1) {
				btn.setBackgroundResource(R.drawable.lahei_cancel_selector);
			} else if (i == itemCount - 2) {
				btn.setBackgroundResource(R.drawable.lahei_bottom_selector);
			} else {
				btn.setBackgroundResource(R.drawable.lahei_middle_selector);
			}
			layout.addView(btn);
		}
		// 最后将mainLayout设置为PopupWindow的contentView
		// 之后便可以设置相关尺寸和属性了
		this.setContentView(mainLayout);
		this.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		this.setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
	}

	View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			// handler must be non-null by the time a button is tapped. The message carries what 1,
			// arg1 the item count, and the tapped index in both arg2 and obj; tapping the second
			// of four items gives arg1 4 and arg2 1.
			Message msg = handler.obtainMessage();
			msg.what = 1;
			msg.arg1 = itemCount;
			msg.arg2 = (Integer)v.getTag();
			msg.obj = v.getTag();
			handler.sendMessage(msg);	// 直接将Button的上tag对象返回
		}
	};
}
