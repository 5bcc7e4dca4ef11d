/*
 * Checks that the app's launch intent targets GameInfosListActivity. Built from that intent, the
 * screen must show search, hide the slider's main view and the forum section, and still load the
 * forum's new-threads page in its WebView.
 */
package com.raldelor.farmsaga;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.raldelor.farmsaga.activity.GameInfosListActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Job 1: the launcher starts on its home screen, with the side menu, and checks the forum address. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@After
	public void stop() {
		TestSupport.stopAppThreads();
	}


	@Test
	public void launcherShowsHomeAndChecksForum() {
		TestSupport.startServer();
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.raldelor.farmsaga");
		assertEquals(GameInfosListActivity.class.getName(), launch.getComponent().getClassName());
		// Built from the real launch intent, so the activity sees the same action and categories
		// as when it is launched from the home screen.
		Activity a = Robolectric.buildActivity(GameInfosListActivity.class, launch).setup().get();

		assertEquals(View.VISIBLE, a.findViewById(R.id.indexSearchLayout).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.main_slider_main).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.indexDiscussLayout).getVisibility());
		assertNotNull(a.findViewById(R.id.main_slider_layout));
		assertNotNull(a.findViewById(R.id.btnNews));
		WebView forum = a.findViewById(R.id.webView1);
		// The forum page loads at start even though its section is hidden.
		TestSupport.waitFor(() -> String.valueOf(shadowOf(forum).getLastLoadedUrl())
				.startsWith("http://app.guidesite.example/taolunqu/browse_threads.php?tab=new"));
	}
}
