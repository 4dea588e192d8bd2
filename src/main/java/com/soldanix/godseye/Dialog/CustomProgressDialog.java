/*
 * Builds and shows a progress dialog in one call; show sets the message, and whether back may
 * cancel the dialog, before it is shown.
 */
package com.soldanix.godseye.Dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A spinning progress dialog with a message.
 */
public class CustomProgressDialog extends ProgressDialog {
	public CustomProgressDialog(Context context) {
		super(context);
	}
	
	public static CustomProgressDialog show(Context context, boolean cancelable, String message) {
		CustomProgressDialog dialog = new CustomProgressDialog(context);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.show();
		return dialog;
	}
}
