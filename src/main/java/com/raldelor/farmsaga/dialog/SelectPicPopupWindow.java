/*
 * Builds a full-width popup from the alert_dialog layout. Its two picture buttons both report to
 * the caller's listener, which tells them apart by view id, and the cancel button only dismisses.
 * The caller shows the popup and dismisses it when handling a choice.
 */
package com.raldelor.farmsaga.dialog;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.raldelor.farmsaga.R;

/** Bottom popup to choose where a picture comes from. */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog, null);
		view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable lets the popup take the back key and touches outside it.
		setFocusable(true);
		setAnimationStyle(R.style.AnimBottom);
		// a background lets a touch outside dismiss it
		setBackgroundDrawable(new ColorDrawable(0xb0000000));
	}
}
