/*
 * Robolectric tests of a forum thread screen, its comment and reply screens, the personal screen
 * and the picture viewer. open() reaches a thread the way the forum does: it hands the launcher's
 * WebView client a link on host a.com that wraps the thread address, then follows the screen that
 * starts. Helpers check which comment screen a tap starts, with what id and parent. They also wait
 * for a user's name and head image to show. Results are checked against server pages, stored
 * preferences and files, and a one-shot socket that cuts a download short.
 */
package com.raldelor.farmsaga;

import static com.raldelor.farmsaga.ForumTest.*;
import static com.raldelor.farmsaga.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import com.raldelor.farmsaga.activity.*;
import com.raldelor.farmsaga.utils.MyUtils;
import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ThreadTest {
	@After
	public void stop() {
		TestSupport.stopAppThreads();
	}

	/**
	 * Thread page address; the thread id is appended to it.
	 */
	static final String T = S + "/taolunqu/browse_a_thread.php?thread_id=";

	static Activity open(String id) { // the thread screen from the forum's link
		Activity a = launcher();
		WebView w = a.findViewById(R.id.webView1);
		// The a.com prefix routes to the thread screen, which then loads the address after the
		// prefix, including page and section.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://a.com/" + T + id + "&page=1&section=44");
		return follow(a);
	}
	static void toComment(Activity d, String id, String parent) {
		Intent i = next(d, CommentForDiscussActivity.class);
		assertEquals(id, i.getStringExtra("id"));
		assertEquals(parent, i.getStringExtra("parent"));
	}
	static Activity comment(Activity d) {
		d.findViewById(R.id.tvToComment).performClick();
		return follow(d);
	}
	static void shows(Activity c, String name, int w) {
		TextView n = c.findViewById(R.id.userName);
		ImageView h = c.findViewById(R.id.userHead);
		// w is the expected intrinsic width of the head image. It tells the default head, 16 px,
		// from a newly set one, 9 px.
		waitFor(() -> name.contentEquals(n.getText()) && h.getDrawable() != null && h.getDrawable().getIntrinsicWidth() == w);
	}

	@Test // job 21
	public void thread() {
		Activity d = open("1");
		WebView w = d.findViewById(R.id.webView1);
		waitFor(() -> url(w).equals(T + "1&page=1&section=44"));
		d.findViewById(R.id.btnLike).performClick();
		// Like runs a script inside the page rather than starting a screen.
		assertEquals("javascript:ding_a_thread()", url(w));
		d.findViewById(R.id.tvToComment).performClick();
		// Commenting on the thread itself passes an empty parent.
		toComment(d, "1", "");
		WebViewClient c = shadowOf(w).getWebViewClient();
		String p = get(T + "1");
		c.shouldOverrideUrlLoading(w, link(p, "a"));
		toComment(d, "1", "");
		c.shouldOverrideUrlLoading(w, link(p, "c"));
		// A link on host c starts a reply, and the parent comes from that link.
		toComment(d, "1", "1");
		c.shouldOverrideUrlLoading(w, link(p, "b"));
		assertEquals(S + "/pics/t1.png", next(d, DisplayImgActivity.class).getStringExtra("url"));
		d.findViewById(R.id.btnBack).performClick();
		assertTrue(d.isFinishing());
	}

	@Test // job 21: an unknown thread shows error.html
	public void missingThread() throws Exception {
		Activity d = open("999");
		WebView w = d.findViewById(R.id.webView1);
		waitFor(() -> url(w).equals("file:///android_asset/error.html"));
		// Confirms the asset exists, since open throws if it doesn't.
		d.getAssets().open("error.html").close();
	}

	@Test // job 22: name and head, short text, comment, reply
	public void commentAndReply() {
		Activity d = open("2"), c = comment(d);
		shows(c, "Guest", 16);
		post(c, "abc");
		assertEquals("Too few words~", getTextOfLatestToast());
		String t = "Nice tip " + System.nanoTime();
		post(c, t);
		waitFor(c::isFinishing);
		assertEquals("success", getTextOfLatestToast());
		WebView w = d.findViewById(R.id.webView1);
		// A c.com link holding [3] opens a reply to comment 3, which the page later shows as re
		// #3.
		shadowOf(w).getWebViewClient().shouldOverrideUrlLoading(w, "http://c.com/[3]");
		Activity r = follow(d);
		post(r, t + " too");
		waitFor(r::isFinishing);
		String p = get(T + "2");
		assertTrue(p.contains("<b>Guest</b><p>" + t + "</p>"));
		assertTrue(p.contains("re #3<p>" + t + " too</p>"));
	}

	@Test // job 23: change name and head; the comment screen shows them
	public void personal() {
		// Stores u23 under this preference key. The server's user record checked below is the one
		// for ucode u23.
		SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("7fa3218dd", 0);
		sp.edit().putString("c4cadcf22", "u23").commit();
		Activity d = open("2"), c = comment(d);
		c.findViewById(R.id.userInfos).performClick();
		Activity p = follow(c);
		p.findViewById(R.id.btnChangeName).performClick();
		Dialog g = ShadowDialog.getLatestDialog();
		((EditText) g.findViewById(R.id.etContent)).setText("Farmer Joe");
		g.findViewById(R.id.btnOk).performClick();
		assertEquals("Farmer Joe", ((TextView) p.findViewById(R.id.tvNickName)).getText().toString());
		String u = "http://api.sample-host.example/love_start/tattoo/a_user.php?ucode=u23";
		waitFor(() -> get(u).contains("\"Farmer Joe\""));
		p.findViewById(R.id.btnChangeHead).performClick();
		popup(p, R.id.btn_pick_photo).performClick();
		Intent i = shadowOf(p).getNextStartedActivity();
		// On this screen btn_pick_photo starts the camera intent. The result then carries a 9 by 9
		// bitmap under data.
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
		Bitmap b = Bitmap.createBitmap(9, 9, Bitmap.Config.ARGB_8888);
		shadowOf(p).receiveResult(i, Activity.RESULT_OK, new Intent().putExtra("data", b));
		waitFor(() -> get(u).contains("/love_start/tattoo/uploads/"));
		// The new head is kept as a file, and its path is stored under headpath.
		assertTrue(new File(sp.getString("headpath", "")).exists());
		// The comment screen then shows the new name and the 9 px wide head.
		shows(comment(d), "Farmer Joe", 9);
	}

	@Test // job 24
	public void picture() {
		startServer();
		Activity v = Robolectric.buildActivity(DisplayImgActivity.class, new Intent().putExtra("url", S + "/pics/t3.png")).setup().get();
		ImageView i = v.findViewById(R.id.imgBigFullScreen);
		waitFor(() -> i.getDrawable() != null);
		assertEquals(16, i.getDrawable().getIntrinsicWidth());
		// Viewing one picture leaves exactly one file in the cache folder.
		assertEquals(1, new File(Environment.getExternalStorageDirectory(), "Android/data/com.ywh.android.cc/farhersagcache").list().length);
	}

	@Test // job 24: a picture whose download is cut short is not kept in the cache as if whole
	public void cutDownloadIsNotCached() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket c = s.accept()) {
					c.getInputStream().read(new byte[4096]);
					// Announces a chunk of hex 99 bytes but sends only four and closes, so the
					// download ends early.
					c.getOutputStream().write("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n99\r\npart".getBytes());
				} catch (IOException e) {
				}
			}).start();
			File d = new File(Environment.getExternalStorageDirectory(), "cache");
			// getImage must fail with an IOException and write nothing to the folder.
			assertThrows(IOException.class, () -> MyUtils.getImage("http://localhost:" + s.getLocalPort() + "/p.png", d));
			assertEquals(0, d.list().length);
		}
	}
}
