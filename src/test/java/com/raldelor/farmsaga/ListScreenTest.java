/*
 * Robolectric tests of the launcher's list screen and side menu. list() launches the screen, opens
 * the menu and taps a category, then waits until rows beyond the header and footer arrive. touch()
 * sends a down, a move and an up event at three given points. It drives both the pull-to-refresh
 * of MyListView and the slider's drag. Other tests cover search, the guide request form, feedback
 * mail, cache cleaning, the launch-time version check and the category navigation screen, checking
 * toasts, dialogs, started intents and files.
 */
package com.raldelor.farmsaga;

import static com.raldelor.farmsaga.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import com.raldelor.farmsaga.activity.CategoryNavigationActivity;
import com.raldelor.farmsaga.activity.GameInfosListActivity;
import com.raldelor.farmsaga.model.GameInfosModel;
import com.raldelor.farmsaga.view.MyListView;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ListScreenTest {
	@After
	public void stop() {
		TestSupport.stopAppThreads();
	}

	GameInfosListActivity a;
	MyListView lv;

	View v(int id) { return a.findViewById(id); }
	static String t(Activity x, int id) { return ((TextView) x.findViewById(id)).getText().toString(); }
	/**
	 * Prefixing an empty string turns a missing toast into the text null, so equals checks don't
	 * throw.
	 */
	static String toast() { return "" + ShadowToast.getTextOfLatestToast(); }
	static String title(ListView l, int p) { return ((GameInfosModel) l.getItemAtPosition(p)).getTvTitle(); }
	/**
	 * Runs the main looper one second ahead so timed steps of a slide can finish.
	 */
	static void slide() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }
	static void touch(ViewGroup g, int... xy) {
		// Actions 0, 2 and 1 are down, move and up. xy holds one x,y pair for each, for example
		// 100,10 then 100,400 then 100,400.
		for (int i = 0; i < 3; i++) g.dispatchTouchEvent(MotionEvent.obtain(0, 0, new int[] {0, 2, 1}[i], xy[2 * i], xy[2 * i + 1], 0));
	}
	static String dialog() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Empty when no alert has been shown; otherwise the title and message joined by a slash.
		return d == null ? "" : shadowOf(d).getTitle() + "/" + shadowOf(d).getMessage();
	}

	void list(int row) {
		a = launcher();
		lv = a.findViewById(R.id.listView1);
		v(R.id.btnMenu).performClick();
		v(row).performClick();
		// The header and footer make two rows, so more than two means data arrived.
		waitFor(() -> lv.getCount() > 2);
	}

	@Test // job 2
	public void menuRowLoadsCategoryOrSaysNoNetwork() {
		list(R.id.btnHeroes);
		assertEquals("Heroes", t(a, R.id.tvIndexTitle));
		// Three rows are the header, one guide and the footer.
		assertEquals(3, lv.getCount());
		assertEquals("Hero mode level 50", title(lv, 1));
		// With no active network, the next menu tap asks to open settings instead of loading.
		shadowOf(a.getApplicationContext().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		v(R.id.btnNews).performClick();
		assertEquals("Prompt:/There is no network !\nDo you go to setting now ?", dialog());
	}

	@Test // job 3
	public void pullDownRefreshes() {
		list(R.id.btnNews);
		Object old = ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		TextView tips = a.findViewById(R.id.head_tipsTextView), last = a.findViewById(R.id.head_lastUpdatedTextView);
		// The 390 px drag becomes a 195 px pull in MyListView, past the header height, so lifting
		// the finger starts a refresh.
		touch(lv, 100, 10, 100, 400, 100, 400);
		assertEquals("Refreshing...", tips.getText().toString());
		waitFor(() -> last.getText().toString().startsWith("Last update"));
		// The refresh installs a new adapter rather than refilling the old one.
		assertNotSame(old, ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter());
		// Twelve rows are ten guides plus the header and footer.
		assertEquals(12, lv.getCount());
		assertEquals("Pull to refresh", tips.getText().toString());
	}

	@Test // job 4
	public void listEndLoadsNextPageThenSaysNoMore() {
		list(R.id.btnNews);
		assertEquals(12, lv.getCount());
		waitFor(() -> {
			// Selecting the last row on each pass keeps the end in view, so onScroll fires again
			// after every page.
			lv.setSelection(lv.getCount() - 1);
			TextView f = lv.findViewById(R.id.textView1);
			return f != null && f.getText().toString().equals("No more");
		});
		// 14 rows are the first 12 plus two guides from the next page. The empty page after that
		// set the footer to No more.
		assertEquals(14, lv.getCount());
		assertEquals("Beans season begins", title(lv, 12));
		assertEquals(3, GameInfosListActivity.requestPage);
	}

	@Test // job 6
	public void searchByKeywordOrTagOpensResultsAndGuide() {
		a = launcher();
		EditText et = a.findViewById(R.id.etSearch);
		v(R.id.btnSearch).performClick();
		// An empty search box starts nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		v(R.id.btnSearchItem1).performClick();
		assertTrue(shadowOf(a).getNextStartedActivity().getStringExtra("path").contains("keyword=Beans&"));
		et.setText("zzz");
		v(R.id.btnSearch).performClick();
		follow(a);
		// A keyword with no matches still opens the results screen, which then shows No result.
		waitFor(() -> toast().equals("No result"));
		et.setText("new cropsies");
		v(R.id.btnSearch).performClick();
		Activity s = follow(a);
		ListView l = s.findViewById(R.id.listView);
		waitFor(() -> l.getCount() == 2);
		assertEquals("Hero mode update", title(l, 0));
		// The results list has no header, so position 1 is the second result.
		l.performItemClick(null, 1, 0);
		Activity c = follow(s);
		waitFor(() -> t(c, R.id.tvTitle).equals("New cropsies arrive"));
		assertEquals("Search", t(c, R.id.tvContentTitle));
	}

	@Test // job 10
	public void sideMenuOpensAndClosesByButtonsAndDrag() {
		a = launcher();
		ViewGroup s = a.findViewById(R.id.main_slider_layout);
		View c = s.getChildAt(1), l = v(R.id.listView1);
		for (int b : new int[] {R.id.btnMenu, R.id.btnAdd}) {
			v(b).performClick();
			slide();
			// Open means the content view has moved right and the list is disabled.
			assertTrue(c.getLeft() > 0 && !l.isEnabled());
			v(b).performClick();
			slide();
			assertEquals(0, c.getLeft());
		}
		// Setting this static flag lets the slider take the drags below.
		GameInfosListActivity.interceptTag = true;
		// A drag right from x 10 to x 200 opens the menu, and the reverse drag from x 300 to x 10
		// closes it.
		touch(s, 10, 100, 200, 100, 200, 100);
		slide();
		assertTrue(c.getLeft() > 0 && !l.isEnabled());
		touch(s, 300, 100, 10, 100, 10, 100);
		slide();
		assertTrue(c.getLeft() == 0 && l.isEnabled());
	}

	@Test // job 12
	public void requestGuideSendsOrSaysTooShort() {
		a = launcher();
		v(R.id.btnPleaseGuide).performClick();
		Activity r = follow(a);
		EditText et = r.findViewById(R.id.etContent);
		et.setText("abc");
		r.findViewById(R.id.btnSend).performClick();
		// Three letters are refused and the screen stays open.
		assertEquals("Too few words~", toast());
		assertFalse(r.isFinishing());
		et.setText("Hero mode guide");
		r.findViewById(R.id.btnSend).performClick();
		waitFor(r::isFinishing);
		assertEquals("success", toast());
	}

	@Test // job 13
	public void feedbackOffersMailApp() {
		a = launcher();
		v(R.id.btnFeedback).performClick();
		Intent i = shadowOf(a).getNextStartedActivity(), m = i.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_CHOOSER, i.getAction());
		assertEquals(Intent.ACTION_SENDTO, m.getAction());
		// Feedback goes through a chooser that wraps a mailto intent.
		assertEquals("mailto:feedback@mail.example", m.getDataString());
	}

	@Test // job 14
	public void cleanCacheSaysNoCacheOrDeletesFiles() throws Exception {
		a = launcher();
		v(R.id.btnCleanCache).performClick();
		// Before any file exists, the button only reports No Cache.
		assertEquals("No Cache", toast());
		// Files in this folder are what the clean button removes.
		File d = new File(Environment.getExternalStorageDirectory(), "Android/data/com.ywh.android.cc/farhersagcache");
		d.mkdirs();
		new File(d, "a.png").createNewFile();
		new File(d, "b.png").createNewFile();
		v(R.id.btnCleanCache).performClick();
		waitFor(() -> toast().equals("Finish"));
		assertEquals(0, d.list().length);
	}

	@Test // job 15
	public void pingShowsUpdateElsePromotion() {
		launcher();
		waitFor(() -> dialog().endsWith("/Update now?"));
		// With this property set, the ping answers differently and the promotion dialog shows
		// instead of the update prompt.
		System.setProperty("stubserver.version", "5.0");
		try {
			launcher();
			waitFor(() -> dialog().equals("Farm Friends/Try our new farm game"));
		} finally {
			// Cleared in finally so the tests that follow get the default answer.
			System.clearProperty("stubserver.version");
		}
	}

	@Test // job 25
	public void categoryNavigationShowsMenu() {
		Activity n = Robolectric.buildActivity(CategoryNavigationActivity.class).setup().get();
		for (int id : new int[] {R.id.btnHome, R.id.btnNews, R.id.btnCharacter, R.id.btnCleanCache}) {
			// isShown needs the view and all its parents to be visible.
			assertTrue(n.findViewById(id).isShown());
		}
	}
}
