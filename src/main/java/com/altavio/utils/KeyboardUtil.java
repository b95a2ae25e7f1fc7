/*
 * Drives a six-cell masked entry: it fills a LinearLayout with six TextViews separated by five
 * divider views and connects a KeyboardView from the activity to them. Key presses go through
 * actionListener to appendChar, deleteChar or hide. After every change the listener receives the
 * joined cell text, not only when all six cells are full. show and hide switch the keyboard's
 * visibility with slide animations.
 */
package com.altavio.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.altavio.R;

public class KeyboardUtil {
	private Keyboard keyboard;
	private KeyboardView keyboardView;
	public boolean enabled = true;
	LinearLayout container;
	TextView[] cells = new TextView[6];
	private TextView hiddenView;
	private Context context;
	InputFinishListener finishListener;
	/**
	 * Called after each append, delete and clear with the current text, for example "123" after
	 * three keys and "" after clear.
	 */
	public interface InputFinishListener{
		public void onInputFinished(String phoneNum);
	}
	public KeyboardUtil(Activity activity, Context context,
			LinearLayout container, InputFinishListener listener) {
		this.context = context;
		this.container = container;
		createCells();
		keyboard = new Keyboard(this.context, R.xml.symbols_num);
		// The activity's layout must contain R.id.keyboard_view, or the following calls fail on a
		// null view.
		keyboardView = ((KeyboardView) activity.findViewById(R.id.keyboard_view));
		keyboardView.setEnabled(true);
		keyboardView.setKeyboard(keyboard);
		keyboardView.setPreviewEnabled(true);
		keyboardView.setOnKeyboardActionListener(actionListener);
		finishListener = listener;
		// Keys whose first code is -2 or -5 are put in the pressed state once here, before any
		// touch.
		for (Keyboard.Key keyes : keyboardView.getKeyboard().getKeys())
			if ((keyes.codes[0] == -2) || (keyes.codes[0] == -5))
				keyes.onPressed();
	}
	
	private void createCells() {
		for (int i = 0; i < this.cells.length; i++) {
			this.cells[i] = new TextView(context);
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.FILL_PARENT,
					LinearLayout.LayoutParams.FILL_PARENT);
			layoutParams.weight = 1.0f;
			this.cells[i].setLayoutParams(layoutParams);
			this.container.addView(this.cells[i]);
			this.cells[i].setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			this.cells[i].setGravity(Gravity.CENTER);
			this.cells[i].setTextSize(30);
			// A divider follows each cell except the last, so the container gets eleven children
			// in the order cell, line, cell and so on.
			if (i < this.cells.length - 1) {
				View line = new View(context);
				line.setLayoutParams(new LinearLayout.LayoutParams(
						(int) context.getResources().getDimension(
								R.dimen.width_input_tv_cutline),
						LinearLayout.LayoutParams.FILL_PARENT));
				line.setBackgroundColor(Color.parseColor("#B0B0B0"));
				this.container.addView(line);
			}
		}
	}
	public void show() {
		int visibility = this.keyboardView.getVisibility();
		// The view is animated in only when it is hidden, so calling show again while it is
		// visible does nothing.
		if ((visibility == View.GONE) || (visibility == View.INVISIBLE)) {
			this.keyboardView.setVisibility(View.VISIBLE);
			Animation localAnimation = AnimationUtils.loadAnimation(context,
					R.anim.bottom_in);
			this.keyboardView.startAnimation(localAnimation);
		}
	}

	public void hide() {
		if (this.keyboardView.getVisibility() == View.VISIBLE) {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.bottom_out);
			this.keyboardView.startAnimation(animation);
			// INVISIBLE rather than GONE keeps the keyboard's space in the layout, and show
			// accepts either state.
			this.keyboardView.setVisibility(View.INVISIBLE);
		}
	}

	public void clear(){
		for(int i=cells.length-1;i>=0;i--){
			cells[i].setText("");
		}
		finishListener.onInputFinished(getInput());
	}
	
	private boolean isLetter(String key) {
		String letterString = "abcdefghijklmnopqrstuvwxyz";
		return letterString.indexOf(key.toLowerCase()) > -1;
	}
	/**
	 * 添加删除键和取消键之间的键
	 * @param input
	 */
	final void appendChar(String input) {
		// Fills the first empty cell; when all six are full the character is dropped and the
		// listener is not called.
		for(int i=0;i<cells.length;i++){
			TextView tv = cells[i];
			String text = tv.getText().toString();
			if(text.equals("")){
				tv.setText(input);
				finishListener.onInputFinished(getInput());
				return;
			}
		}
	}
	/**
	 * 删除键
	 */
	final void deleteChar(){
		// Scans from the end so the last filled cell is cleared; when every cell is empty nothing
		// happens and the listener is not called.
		for(int i=cells.length-1;i>=0;i--){
			TextView tv = cells[i];
			String text = tv.getText().toString();
			if(!text.equals("")){
				tv.setText("");
				finishListener.onInputFinished(getInput());
				return;
			}
		}
		
	}
	/**
	 * 返回数字键盘界面输入的数字
	 * @return
	 */
	private String getInput(){
		StringBuffer buffer = new StringBuffer();
		for(TextView tv : cells){
			buffer.append(tv.getText().toString());
		}
		return buffer.toString();
	}
	private KeyboardView.OnKeyboardActionListener actionListener = new KeyboardView.OnKeyboardActionListener(){
		public void onKey(int primaryCode, int[] keyCodes) {
			if (primaryCode == Keyboard.KEYCODE_DELETE) {
				KeyboardUtil.this.deleteChar();
			} else if(primaryCode == Keyboard.KEYCODE_MODE_CHANGE){
				KeyboardUtil.this.hide();
			} else{
				// Any other key code is cast to a char, so a key with code 49 appends "1".
				KeyboardUtil.this.appendChar(Character.toString((char) primaryCode));
			}
		}
		
		public void onPress(int primaryCode) {}
		public void onRelease(int primaryCode) {}
		public void onText(CharSequence text) {}
		public void swipeDown() {}
		public void swipeLeft() {
		}
		public void swipeRight() {}
		public void swipeUp() {
		}
	};
}
