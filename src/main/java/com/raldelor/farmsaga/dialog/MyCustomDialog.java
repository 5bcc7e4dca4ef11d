/*
 * Builds the loading dialog. The constructor is private, so createDialog is the only way to get
 * one, and each dialog receives the CustomProgressDialog style and its layout before being
 * returned.
 */
package com.raldelor.farmsaga.dialog;

import android.app.Dialog;
import android.content.Context;

import com.raldelor.farmsaga.R;

/** The loading dialog (layout customprogressdialog). */
public class MyCustomDialog extends Dialog {

	private MyCustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public static MyCustomDialog createDialog(Context context) {
		MyCustomDialog dialog = new MyCustomDialog(context, R.style.CustomProgressDialog);
		dialog.setContentView(R.layout.customprogressdialog);
		return dialog;
	}
}
