// A plain stand-in for the ad service SDK, which cannot be had here: it receives no ads.
package com.google.ads;

import android.app.Activity;
import android.widget.LinearLayout;

/** An empty view where a banner would be. */
public class AdView extends LinearLayout {
	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
