/*
 * Shows a vertical stack of buttons, one per string passed to setItems, in a dialog whose content
 * is a LinearLayout built in the constructor. Each setItems call rebuilds the buttons, and a tap
 * reports the button's position to the listener from setOnClickListener. The last item is spaced
 * apart and styled as the cancel button. showWithView shows the dialog with a caller's view
 * instead.
 */
package com.altavio.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.altavio.R;

@SuppressWarnings("deprecation")
public class LaheiDialog extends Dialog {
	private Context context = null;
	private LinearLayout rootLayout = null;
	@SuppressWarnings("unused")
	private LinearLayout headerLayout = null;
	@SuppressWarnings("unused")
	private LinearLayout footerLayout = null;
	private OnClickListener clickListener;
	private String[] items;
	private int itemCount = 0;
	private int textColor;

	public LaheiDialog(Context context) {
		super(context);
		this.context = context;
		// The color is read once here, so every button built later shares it.
		textColor = context.getResources().getColor(R.color.blue1);
		this.initRootLayout();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rootLayout already exists from the constructor, so buttons added by setItems before
		// show() appear on first display.
		this.setContentView(this.rootLayout);
	}

	public void setItems(String[] items) {
		this.items = items;
		refreshButtons();
	}

	private void initRootLayout() {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = 10;
		layoutParams.rightMargin = 10;
		layoutParams.bottomMargin = 5;
		this.rootLayout = new LinearLayout(this.context);
		this.rootLayout.setOrientation(LinearLayout.VERTICAL);
		this.rootLayout.setLayoutParams(layoutParams);
	}

	private void refreshButtons() {
		if (items != null) {
			itemCount = items.length;
			// Clearing first means a second setItems call replaces the old buttons instead of
			// appending to them.
			rootLayout.removeAllViews();
			LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < itemCount; i++) {
				// 此处最后一个按钮，即取消按钮设置上边距，与其他按钮有一定距离
				if (i == itemCount - 1) {
					// Only the last button gets fresh params with a top margin; earlier buttons
					// share one params object without it. With a single item, that item is both
					// first and last, so it gets the margin and the top background.
					buttonLayoutParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.FILL_PARENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					buttonLayoutParams.topMargin = 10;
				}
				// 构造条目按钮，每个条目按钮都是有一些区别的
				// 边缘按钮：第一个和最后一个条目按钮，需要设置相应的图片资源
				// 其余条目按钮：设置另外的背景资源
				Button button = new Button(context);
				button.setLayoutParams(buttonLayoutParams);
				button.setTag(i);
				button.setTextSize(18);
				button.setText(items[i]);
				button.setTextColor(textColor);
				// 因为需要多个onclick，因此在此处设置独立的tag，而不使用以上的tag
				Tag internalTag = new Tag();
				internalTag.listener = clickListener;
				internalTag.index = i;
				// This Tag replaces the integer tag set above, so getTag in the click handler
				// yields a Tag holding the index.
				button.setTag(internalTag);
				button.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Tag internalTag = (Tag) v.getTag();
						// clickListener is read at tap time, so it may be set after setItems but
						// must be set before any button is tapped.
						clickListener.onClick(LaheiDialog.this,
								internalTag.index);
					}
				});
				// 设置按钮背景
				if (i == 0) {
					button.setBackgroundResource(R.drawable.lahei_top_selector);
				} else if (i == itemCount - 1) {
					button.setBackgroundResource(R.drawable.lahei_cancel_selector);
				} else if (i == itemCount - 2) {
					button.setBackgroundResource(R.drawable.lahei_bottom_selector);
				} else {
					button.setBackgroundResource(R.drawable.lahei_middle_selector);
				}
				// 将按钮加入待显示的布局
				rootLayout.addView(button);
			}
		}
	}

	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}

	// 内部标签对象
	class Tag {
		OnClickListener listener;
		int index;

		private Tag() {
		}
	}

	// 内部点击事件接口
	public interface OnClickListener {
		public void onClick(DialogInterface dlg, int index);
	}

	// 例外的显示方法，特定的视图显示
	public DialogInterface showWithView(View view) {
		// show() runs onCreate, which sets rootLayout as content; the given view then replaces it.
		this.show();
		this.setContentView(view);
		return this;
	}
}
