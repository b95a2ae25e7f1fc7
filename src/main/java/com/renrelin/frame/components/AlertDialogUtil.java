/*
 * Builds dialogs through CustomDialog.Builder, which needs the context to be an Activity, and
 * shows them at once. Every button overload ends in the eight-argument showDialog. View listeners
 * are adapted by wrap so they receive the button view. The list dialog carries a ListView as its
 * content instead of buttons.
 */
package com.renrelin.frame.components;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.altavio.R;

/**
 * Shows the app's custom_dialog (CustomDialog.Builder) with View.OnClickListener buttons. Every
 * button dismisses the dialog after its listener runs; the dialogs are shown and returned.
 */
public class AlertDialogUtil {

	public static Dialog showDialog(Context context, String title, String message, String leftText, String rightText,
			View.OnClickListener left, View.OnClickListener right, boolean cancelable) {
		CustomDialog.Builder builder = new CustomDialog.Builder((Activity) context).title(title).message(message);
		// A null button text omits that button, so showAlertDialog, which passes null left text,
		// yields a single right button.
		if (leftText != null) {
			builder.leftButton(leftText, wrap(left, R.id.dialogLeftBtn));
		}
		if (rightText != null) {
			builder.rightButton(rightText, wrap(right, R.id.dialogRightBtn));
		}
		return show(builder.create(), cancelable);
	}

	public static Dialog showDialog(Context context, String title, String message, String leftText, String rightText,
			View.OnClickListener right, boolean cancelable) {
		// The left button gets no listener here; only the right one runs caller code.
		return showDialog(context, title, message, leftText, rightText, null, right, cancelable);
	}

	public static Dialog showConfirmDialog(Context context, String title, String message, String leftText,
			String rightText, View.OnClickListener right, boolean cancelable) {
		return showDialog(context, title, message, leftText, rightText, null, right, cancelable);
	}

	public static Dialog createConfirmDialog(Context context, String title, String message, String cancelText,
			String okText, View.OnClickListener cancel, View.OnClickListener ok, boolean cancelable) {
		return showDialog(context, title, message, cancelText, okText, cancel, ok, cancelable);
	}

	/** One OK button. */
	public static Dialog showAlert(Context context, String title, String message) {
		return showAlertDialog(context, title, message, null);
	}

	public static Dialog showAlertDialog(Context context, String title, String message, View.OnClickListener ok) {
		return showDialog(context, title, message, null, "确定", null, ok, true);
	}

	/** A list of items under a title; the caller dismisses it from the item listener. */
	public static Dialog showListDialog(Context context, int titleRes, String[] items,
			AdapterView.OnItemClickListener listener, int width, int height) {
		ListView listView = new ListView(context);
		// Each string becomes one row in the platform's simple one-line layout.
		listView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(listener);
		Dialog dialog = new CustomDialog.Builder((Activity) context).title(titleRes).contentView(listView).create();
		// These sizes are pixel values in the window's layout attributes, and they are set before
		// the dialog is shown.
		dialog.getWindow().getAttributes().width = width;
		dialog.getWindow().getAttributes().height = height;
		return show(dialog, true);
	}

	private static Dialog show(Dialog dialog, boolean cancelable) {
		// Cancelability is set before showing, so the back-key behaviour holds from the start.
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}

	/**
	 * Adapts a View listener to the dialog's listener type. The button is looked up again by
	 * buttonId, so the caller's onClick gets the button view rather than the dialog. With a null
	 * listener, a click runs no caller code here.
	 */
	private static DialogInterface.OnClickListener wrap(final View.OnClickListener listener, final int buttonId) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (listener != null) {
					listener.onClick(((Dialog) dialog).findViewById(buttonId));
				}
			}
		};
	}
}
