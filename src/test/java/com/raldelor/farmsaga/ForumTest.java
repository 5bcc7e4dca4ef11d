/*
 * Robolectric tests of the forum section of the launcher screen, run against the HTTP server that
 * TestSupport starts. Small helpers fetch pages straight from that server, pull links out of the
 * forum HTML, find views inside popup windows, and check which screen an Activity asked to start.
 * Each test first opens the forum through forum(), which waits until the WebView has loaded the
 * new-threads address F. The test then drives tab switches, link routing, error handling or
 * posting, and checks the outcome against the server's own pages.
 */
package com.raldelor.farmsaga;

import static com.raldelor.farmsaga.TestSupport.*;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import com.raldelor.farmsaga.activity.*;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.regex.*;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ForumTest {
	@After
	public void stop() {
		TestSupport.stopAppThreads();
	}

	/**
	 * S is the server root. F is the new-threads page, and WebView addresses are compared against
	 * it by prefix.
	 */
	static final String S = "http://app.guidesite.example", F = S + "/taolunqu/browse_threads.php?tab=new";

	static byte[] bytes(String u) {
		// Reads the whole response. An IOException becomes unchecked so the helper can be used
		// inside lambdas.
		try (InputStream in = new URL(u).openStream()) { return in.readAllBytes(); } catch (IOException e) { throw new UncheckedIOException(e); }
	}
	static String get(String u) { return new String(bytes(u), UTF_8); }
	/**
	 * String.valueOf turns a WebView that has loaded nothing into the text null, so startsWith and
	 * contains don't throw.
	 */
	static String url(WebView w) { return String.valueOf(shadowOf(w).getLastLoadedUrl()); }
	static String link(String page, String h) {
		// Takes the first href on host h.com, for example a.com or b.com. The test fails if the
		// page has none.
		Matcher m = Pattern.compile("href=\"(http://" + h + "\\.com/[^\"]*)").matcher(page);
		assertTrue(m.find());
		return m.group(1);
	}
	static View popup(Activity a, int id) {
		// Popups live in their own windows, outside the activity's view tree, so every window root
		// the shadow window manager holds is searched for the id.
		for (View v : ((ShadowWindowManagerImpl) shadowOf(a.getWindowManager())).getViews())
			if (v.findViewById(id) != null) return v.findViewById(id);
		throw new AssertionError("no popup");
	}
	static Intent next(Activity a, Class<?> c) {
		// Takes the intent off the started-activity queue, so a second call sees the next one.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(c.getName(), i.getComponent().getClassName());
		return i;
	}
	static void post(Activity a, String s) {
		((EditText) a.findViewById(R.id.editText1)).setText(s);
		a.findViewById(R.id.btnSend).performClick();
	}
	static WebView forum(Activity a) {
		a.findViewById(R.id.btnDiscuss).performClick();
		WebView w = a.findViewById(R.id.webView1);
		waitFor(() -> url(w).startsWith(F));
		return w;
	}

	@Test // job 7
	public void forumTabs() {
		GameInfosListActivity a = launcher();
		WebView w = forum(a);
		// Each tab change first opens the title popup. The reloaded address must then carry the
		// tab parameter followed by a further query parameter.
		a.findViewById(R.id.webIndexTitle).performClick();
		popup(a, R.id.popularNews).performClick();
		waitFor(() -> url(w).contains("tab=hot&"));
		a.findViewById(R.id.webIndexTitle).performClick();
		popup(a, R.id.trendingNews).performClick();
		waitFor(() -> url(w).contains("tab=trending&"));
	}

	@Test // job 8, and a failed page load shows error.html
	public void forumLinks() {
		GameInfosListActivity a = launcher();
		WebView w = forum(a);
		WebViewClient c = shadowOf(w).getWebViewClient();
		String p = get(F), l = link(p, "a"), b = link(p, "b");
		// Calls the client as the WebView would for a tapped link. Host a leads to the thread
		// screen, and host b leads to the picture viewer.
		c.shouldOverrideUrlLoading(w, l);
		Intent i = next(a, DiscussSecondActivity.class);
		assertEquals(l.substring(13), i.getStringExtra("url"));
		assertEquals(l.replaceAll(".*thread_id=(\\d+)&.*", "$1"), i.getStringExtra("id"));
		c.shouldOverrideUrlLoading(w, b);
		assertEquals(b.substring(13), next(a, DisplayImgActivity.class).getStringExtra("url"));
		// Error code -2 on the current address must switch the WebView to the bundled error page.
		c.onReceivedError(w, -2, "", url(w));
		assertEquals("file:///android_asset/error.html", url(w));
		boolean[] stopped = {false};
		// The anonymous WebView records any stopLoading call, so this checks that starting to load
		// the error page is not cancelled.
		c.onPageStarted(new WebView(a) { public void stopLoading() { stopped[0] = true; } }, url(w), null);
		assertFalse("the error page was stopped", stopped[0]);
	}

	@Test // job 9 (and job 7: a new post reloads the forum): short text, post, wait 30 s
	public void newThread() {
		GameInfosListActivity a = launcher();
		WebView w = forum(a);
		a.findViewById(R.id.btnSendNotice).performClick();
		Activity n = follow(a);
		post(n, "Hello");
		// A five-letter text only gets a toast.
		assertEquals("Too few words~", getTextOfLatestToast());
		// nanoTime makes the title unique, so the later page check finds this post and not an
		// earlier run's.
		String t = "Level 45 help " + System.nanoTime();
		// Blanking the WebView first lets the wait below see that posting reloaded the forum.
		w.loadUrl("about:blank");
		post(n, t);
		waitFor(() -> n.isFinishing() && url(w).startsWith(F));
		assertEquals("success", getTextOfLatestToast());
		assertTrue(get(F).contains(t));
		// A second post right after the first is refused with a toast and starts no screen.
		a.findViewById(R.id.btnSendNotice).performClick();
		assertEquals("wait moment", getTextOfLatestToast());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test // job 9: a picture from the album is uploaded with the thread; one without a path, or refused, is not
	public void newThreadWithPicture() throws IOException {
		GameInfosListActivity a = launcher();
		forum(a);
		a.findViewById(R.id.btnSendNotice).performClick();
		Activity n = follow(a);
		n.findViewById(R.id.addPicture).performClick();
		popup(n, R.id.btn_take_photo).performClick();
		Intent i = shadowOf(n).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, i.getAction());
		// The first pick is a content address with no file behind it. The second pick, a file on
		// external storage, replaces it.
		shadowOf(n).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		File f = new File(Environment.getExternalStorageDirectory(), "p.png");
		// The file holds text rather than image data, so the upload is refused and the post fails.
		Files.write(f.toPath(), "not a picture".getBytes(UTF_8));
		shadowOf(n).receiveResult(i, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		post(n, "My farm refused");
		waitFor(() -> "failed".equals(getTextOfLatestToast()));
		assertFalse(n.isFinishing());
		// After the failure the screen stays open and the layout bar is hidden again.
		assertEquals(View.GONE, n.findViewById(R.id.viewLayoutBar).getVisibility());
		// The same file now holds a real PNG from the server, so the retry uploads it.
		Files.write(f.toPath(), bytes(S + "/pics/t1.png"));
		String t = "My farm " + System.nanoTime();
		post(n, t);
		waitFor(n::isFinishing);
		// The forum must list the title followed later in the page by an uploaded png address.
		assertTrue(Pattern.compile(t + "</a>.*/uploads/\\d+\\.png").matcher(get(F)).find());
	}
}
