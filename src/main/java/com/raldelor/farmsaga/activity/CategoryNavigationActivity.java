/*
 * Shows the category navigation screen by inflating its layout when created; it keeps no state and
 * handles no input.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.os.Bundle;

import com.raldelor.farmsaga.R;

public class CategoryNavigationActivity extends Activity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_category_navigation);
	}
}
