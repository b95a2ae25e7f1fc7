package com.renrelin.frame.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrelin.frame.utils.DeviceUtil;
import com.altavio.R;

/**
 * Dialog inflated from R.layout.custom_dialog through Builder, using the DialogStyle theme and 85%
 * of the screen width.
 */
public class CustomDialog extends Dialog {

	public CustomDialog(Activity activity, int theme) {
		super(activity, theme);
	}

	public CustomDialog(Activity activity) {
		super(activity);
	}

	public static class Builder {

		private Activity activity;
		private String title;
		private String message;
		private String leftText;
		private String rightText;
		private View contentView;

		/**
		 * The click handlers read these fields when clicked, so changing the Builder after
		 * create() changes what a click calls.
		 */
		DialogInterface.OnClickListener rightListener;
		DialogInterface.OnClickListener leftListener;

		public Builder(Activity activity) {
			this.activity = activity;
		}

		/**
		 * Set the Dialog message from String
		 * 
		 * @param message
		 * @return
		 */
		public Builder message(String message) {
			this.message = message;
			return this;
		}

		/**
		 * Set the Dialog message from resource
		 * 
		 * @param message
		 * @return
		 */
		public Builder message(int message) {
			// getText returns a CharSequence. The String cast throws if the resource holds styled
			// text; the same applies to the title and button overloads.
			this.message = (String) activity.getText(message);
			return this;
		}

		/**
		 * Set the Dialog title from resource
		 * 
		 * @param title
		 * @return
		 */
		public Builder title(int title) {
			this.title = (String) activity.getText(title);
			return this;
		}

		/**
		 * Set the Dialog title from String
		 * 
		 * @param title
		 * @return
		 */
		public Builder title(String title) {
			this.title = title;
			return this;
		}

		/**
		 * Set a custom content view for the Dialog. If a message is set, the
		 * contentView is not added to the Dialog...
		 * 
		 * @param v
		 * @return
		 */
		public Builder contentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * Set the positive button resource and it's listener
		 * 
		 * @param rightText
		 * @param listener
		 * @return
		 */
		public Builder rightButton(int rightText, DialogInterface.OnClickListener listener) {
			this.rightText = (String) activity.getText(rightText);
			this.rightListener = listener;
			return this;
		}

		/**
		 * Set the positive button text and it's listener
		 * 
		 * @param rightText
		 * @param listener
		 * @return
		 */
		public Builder rightButton(String rightText, DialogInterface.OnClickListener listener) {
			this.rightText = rightText;
			this.rightListener = listener;
			return this;
		}

		/**
		 * Set the negative button resource and it's listener
		 * 
		 * @param leftText
		 * @param listener
		 * @return
		 */
		public Builder leftButton(int leftText, DialogInterface.OnClickListener listener) {
			this.leftText = (String) activity.getText(leftText);
			this.leftListener = listener;
			return this;
		}

		/**
		 * Set the negative button text and it's listener
		 * 
		 * @param leftText
		 * @param listener
		 * @return
		 */
		public Builder leftButton(String leftText, DialogInterface.OnClickListener listener) {
			this.leftText = leftText;
			this.leftListener = listener;
			return this;
		}

		/**
		 * Create the custom dialog
		 */
		public CustomDialog create() {
			// A message takes priority over contentView. If neither is set, dialogText keeps
			// whatever the layout gives it. A null title leaves the title view empty.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// instantiate the dialog with the custom Theme
			final CustomDialog dialog = new CustomDialog(activity, R.style.DialogStyle);
			View layout = inflater.inflate(R.layout.custom_dialog, null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// set the dialog title
			((TextView) layout.findViewById(R.id.dialogTitle)).setText(title);
			// set the confirm button
			if (rightText != null) {
				((TextView) layout.findViewById(R.id.dialogRightBtn)).setText(rightText);
				// A button with text but no listener is shown, but clicking it neither calls
				// anything nor dismisses. With a listener, the listener runs first and the dialog
				// is dismissed after.
				if (rightListener != null) {
					((TextView) layout.findViewById(R.id.dialogRightBtn)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							rightListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				layout.findViewById(R.id.dialogRightBtn).setVisibility(View.GONE);
			}
			if (leftText != null) {
				// if the negative button is set
				((TextView) layout.findViewById(R.id.dialogLeftBtn)).setText(leftText);
				if (leftListener != null) {
					((TextView) layout.findViewById(R.id.dialogLeftBtn)).setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							leftListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
							dialog.dismiss();
						}
					});
				}
			} else {
				// if no negative button just set the visibility to GONE
				layout.findViewById(R.id.dialogLeftBtn).setVisibility(View.GONE);
			}
			// set the content message
			if (message != null) {
				((TextView) layout.findViewById(R.id.dialogText)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				layout.findViewById(R.id.dialogText).setVisibility(View.GONE);
				((LinearLayout) layout.findViewById(R.id.content_view_root)).removeAllViews();
				((LinearLayout) layout.findViewById(R.id.content_view_root)).addView(contentView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			}
			dialog.setContentView(layout);
			int screenWidth = DeviceUtil.getScreenWidth(activity);
			// The width is 85% of the screen, e.g. 1080 px -> 918 px.
			dialog.getWindow().getAttributes().width = (int) (0.85 * screenWidth);
			return dialog;
		}
	}
}
