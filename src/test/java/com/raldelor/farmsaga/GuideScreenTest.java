/*
 * Robolectric tests of the guide screen, reached from the launcher's news list or started directly
 * with an id. open() builds the launcher once per test, opens the news category from the side
 * menu, taps a row, and follows the started screen until its title loads. Later calls reuse the
 * same launcher, so state such as saved guides carries across screens within a test. Likes are
 * read straight from the server's JSON to check the digg button. The remaining tests cover
 * sharing, saving, the collection list, missing storage and an unknown id.
 */
package com.raldelor.farmsaga;

import static com.raldelor.farmsaga.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.raldelor.farmsaga.activity.GameInfosContentActivity;
import com.raldelor.farmsaga.activity.GameInfosListActivity;
import com.raldelor.farmsaga.dialog.MyCustomDialog;
import com.raldelor.farmsaga.model.GameInfosModel;
import com.raldelor.farmsaga.view.MyListView;
import java.net.URL;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GuideScreenTest {
	@After
	public void stop() {
		TestSupport.stopAppThreads();
	}

	/**
	 * Set by the first open() and reused afterwards, so each test works with a single launcher.
	 */
	GameInfosListActivity a;

	static View v(Activity x, int id) { return x.findViewById(id); }
	static String t(Activity x, int id) { return ((TextView) v(x, id)).getText().toString(); }

	Activity open(int p) {
		if (a == null) {
			a = launcher();
			v(a, R.id.btnMenu).performClick();
			v(a, R.id.btnNews).performClick();
		}
		MyListView lv = a.findViewById(R.id.listView1);
		// MyListView adds a header row and a footer row, so more than two rows means data arrived.
		waitFor(() -> lv.getCount() > 2);
		// Position p counts the header row, so p = 1 is the first guide.
		lv.performItemClick(null, p, 0);
		Activity c = follow(a);
		waitFor(() -> t(c, R.id.tvTitle).length() > 0);
		return c;
	}

	static int likes() throws Exception {
		// Guide 12 is the one whose like count the digg test expects to change.
		return new JSONObject(new String(new URL("http://guides.example/gonglue_xilie/browse_a_guide.php?id=12")
				.openStream().readAllBytes())).getJSONObject("content").getInt("likes");
	}

	@Test // job 5
	public void listRowOpensItsGuide() {
		assertEquals("Daily bonus changes", t(open(2), R.id.tvTitle));
	}

	@Test // job 17
	public void showsTheGuide() {
		Activity c = open(1);
		assertEquals("Spring update", t(c, R.id.tvTitle));
		assertEquals("Mia", t(c, R.id.userName));
		assertEquals("News", t(c, R.id.tvContentTitle));
		// The expected date is formatted in the local time zone from the same millisecond value,
		// so the check does not depend on where it runs.
		assertEquals(new SimpleDateFormat("MM-dd-yyyy").format(new Date(1700012000000L)), t(c, R.id.releaseTime));
		String h = shadowOf((WebView) v(c, R.id.webView)).getLastLoadDataWithBaseURL().data;
		// The page is loaded as data, and no %ima marker may be left in it.
		assertTrue(h.contains("<body><p>Sunflowers and eggs for spring.</p>") && !h.contains("%ima"));
		waitFor(() -> ((ImageView) v(c, R.id.userHead)).getDrawable() != null);
	}

	@Test // job 18
	public void diggLikesOnceOnly() throws Exception {
		Activity c = open(1);
		int n = likes();
		v(c, R.id.btnDigg).performClick();
		// Each tap shows one toast. Waiting on the toast count makes sure the request has finished
		// before likes are read again.
		waitFor(() -> ShadowToast.shownToastCount() == 1);
		assertEquals(n + 1, likes());
		v(c, R.id.btnDigg).performClick();
		waitFor(() -> ShadowToast.shownToastCount() == 2);
		assertEquals(n + 1, likes());
	}

	@Test // job 19
	public void collectStateKeptOnReopening() {
		View b = v(open(1), R.id.btnCollect);
		assertTrue(b.isEnabled());
		b.performClick();
		assertEquals("Saved", ShadowToast.getTextOfLatestToast());
		assertFalse(b.isEnabled());
		// Reopening through the same launcher finds this guide still saved, while a different
		// guide can still be saved.
		assertFalse(v(open(1), R.id.btnCollect).isEnabled());
		assertTrue(v(open(2), R.id.btnCollect).isEnabled());
	}

	@Test // job 11
	public void collectionListsAndOpensSavedGuide() {
		v(open(1), R.id.btnCollect).performClick();
		// This btnCollect belongs to the launcher and opens the saved list.
		v(a, R.id.btnCollect).performClick();
		Activity l = follow(a);
		ListView lv = l.findViewById(R.id.listView);
		assertEquals(1, lv.getCount());
		assertEquals("Spring update", ((GameInfosModel) lv.getItemAtPosition(0)).getTvTitle());
		lv.performItemClick(null, 0, 0);
		Activity c = follow(l);
		waitFor(() -> t(c, R.id.tvTitle).equals("Spring update"));
		// tvContentTitle names where the guide was opened from: News, Collection or Search.
		assertEquals("Collection", t(c, R.id.tvContentTitle));
	}

	@Test // job 20
	public void shareMailsTextAndReviewOpensForum() {
		Activity c = open(1);
		v(c, R.id.btnShare).performClick();
		Intent i = shadowOf(c).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("mailto:", i.getDataString());
		// The mailed text is the guide body without markup.
		assertEquals("Sunflowers and eggs for spring.", i.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().trim());
		v(c, R.id.btnReview).performClick();
		assertTrue(c.isFinishing());
		// Review closes the guide and makes the launcher show its forum section.
		waitFor(() -> v(a, R.id.indexDiscussLayout).getVisibility() == View.VISIBLE);
	}

	@Test // job 17 without storage: the collection folder can't be made, the guide still shows
	public void showsTheGuideWithoutStorage() {
		// A path under /dev/null can never be created, so making the storage folder fails.
		ShadowEnvironment.setExternalStorageDirectory(Paths.get("/dev/null/sd"));
		startServer();
		Activity c = Robolectric.buildActivity(GameInfosContentActivity.class,
				new Intent().putExtra("id", "12").putExtra("type", "news")).setup().get();
		waitFor(() -> t(c, R.id.tvTitle).length() > 0);
	}

	@Test // an unknown guide (status 0) leaves the screen empty; share and collect have nothing to send or save
	public void unknownGuideStaysEmpty() {
		startServer();
		Activity c = Robolectric.buildActivity(GameInfosContentActivity.class,
				new Intent().putExtra("id", "999").putExtra("type", "news")).setup().get();
		// Loading is over once no MyCustomDialog is showing.
		waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(d -> d instanceof MyCustomDialog && d.isShowing()));
		assertEquals("", t(c, R.id.tvTitle));
		assertNull(shadowOf((WebView) v(c, R.id.webView)).getLastLoadDataWithBaseURL());
		v(c, R.id.btnShare).performClick();
		assertNull(shadowOf(c).getNextStartedActivity());
		v(c, R.id.btnCollect).performClick();
		// Collect stays enabled and no toast appears, since there is nothing to save.
		assertTrue(v(c, R.id.btnCollect).isEnabled());
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
