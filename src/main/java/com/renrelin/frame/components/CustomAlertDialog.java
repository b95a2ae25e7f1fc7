package com.renrelin.frame.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.altavio.R;

/**
 * AlertDialog built entirely in code: a vertical LinearLayout holding a title, a message area and
 * a row of buttons.
 */
public class CustomAlertDialog extends AlertDialog {

	public interface OnClickListener {

		/**
		 * This method will be invoked when a button in the dialog is clicked.
		 * 
		 * @param dialog
		 *            The dialog that received the click.
		 * @param which
		 *            The index of the clicked button.
		 */
		void onClick(DialogInterface dialog, int which);
	}

	private LinearLayout rootLayout = null;
	private TextView titleView = null;
	private LinearLayout contentLayout = null;
	private LinearLayout buttonLayout = null;
	private TextView messageView = null;
	private Context context = null;
	private int buttonCount = 0;

	public CustomAlertDialog(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// rootLayout already exists from the constructor, so setTitle, setMessage and addButton
		// work before show(). It only becomes the content when the dialog is first created.
		setContentView(rootLayout);
	}

	/** Builds the title, message and button areas of the dialog. */
	private void initViews() {
		rootLayout = new LinearLayout(context);
		rootLayout.setOrientation(LinearLayout.VERTICAL);
		rootLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		// The heights 55 and 140 and the margin of 10 are raw pixels, not dp.
		LinearLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.MATCH_PARENT, 55);
		titleView = new TextView(context);
		titleView.setGravity(Gravity.CENTER);
		titleView.setTextSize(20);
		titleView.setTextColor(Color.BLACK);
		rootLayout.addView(titleView, lp1);

		LinearLayout.LayoutParams lp3 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lp3.weight = 1;
		lp3.topMargin = 10;
		contentLayout = new LinearLayout(context);
		contentLayout.setLayoutParams(lp3);
		messageView = new TextView(context);
		messageView.setGravity(Gravity.CENTER);
		messageView.setTextSize(18);
		messageView.setTextColor(Color.parseColor("#525252"));
		messageView.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 140));
		contentLayout.addView(messageView);
		rootLayout.addView(contentLayout);

		LinearLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.MATCH_PARENT);
		buttonLayout = new LinearLayout(context);
		buttonLayout.setGravity(Gravity.CENTER);
		buttonLayout.setLayoutParams(lp2);
		rootLayout.addView(buttonLayout);
	}

	/** Set dialog root layout background resource. */
	public void setRootBackground(int resId) {
		rootLayout.setBackgroundResource(resId);
	}

	/**
	 * Set the dialog's title.
	 * 
	 * @param title
	 *            The title.
	 */
	@Override
	public void setTitle(CharSequence title) {
		titleView.setText(title);
	}

	/**
	 * Set the dialog's message.
	 * 
	 * @param message
	 *            The message.
	 */
	@Override
	public void setMessage(CharSequence message) {
		messageView.setText(message);
	}

	/**
	 * Add custom dialog button.
	 * 
	 * @param resId
	 *            The resource Id of view.
	 * @param listener
	 *            The click listener.
	 */
	public void addButton(int resId, OnClickListener listener) {
		Button button = new Button(context);
		button.setBackgroundResource(resId);
		Tag tag = new Tag();
		tag.listener = listener;
		// index counts the buttons added before this one across both overloads, starting at 0.
		// listener must not be null, since it is called on every click.
		tag.index = buttonCount;
		button.setTag(tag);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tag tag = (Tag) v.getTag();
				tag.listener.onClick(CustomAlertDialog.this, tag.index);
			}
		});
		buttonLayout.addView(button);
		buttonCount++;
	}

	/**
	 * A custom traditional dialog button.
	 * 
	 * @param resId
	 *            ID of background resource
	 * @param text
	 *            Button name
	 * @param listener
	 *            Click listener
	 */
	public void addButton(int resId, String text, OnClickListener listener) {
		// With weight 1 on each button, the buttons split the row width equally.
		LinearLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp2.weight = 1;
		Button button = new Button(context);
		button.setBackgroundResource(resId);
		button.setText(text);
		button.setTextSize(18);
		button.setLayoutParams(lp2);
		button.setTextColor(context.getResources().getColor(R.color.blue1));
		Tag tag = new Tag();
		tag.listener = listener;
		tag.index = buttonCount;
		button.setTag(tag);
		button.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Tag tag = (Tag) v.getTag();
				tag.listener.onClick(CustomAlertDialog.this, tag.index);
			}
		});
		buttonLayout.addView(button);
		buttonCount++;
	}

	public DialogInterface setCustomView(View v) {
		// show() runs first so onCreate has set rootLayout. setContentView then replaces it with
		// v, so the title, message and buttons are no longer displayed.
		show();
		setContentView(v);
		return this;
	}

	/**
	 * Carries each button's listener and index to the shared click handler.
	 */
	class Tag {
		OnClickListener listener;
		int index;

		private Tag() {
		}
	}
}
