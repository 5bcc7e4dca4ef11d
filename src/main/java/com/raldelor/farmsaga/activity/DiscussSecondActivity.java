/*
 * Shows one discussion thread in a WebView and turns special link addresses on the page into jumps
 * to the comment-writing screen or the image viewer. onCreate looks up the views, wires the
 * listeners and then calls initData. initData reads the "url" and "id" extras and loads the page.
 * In parallel, a background HEAD request sends its status code to the handler, which loads either
 * the bundled error page (on 404) or the thread page again. onResume calls page JavaScript to
 * refresh comments, so returning from the comment screen shows new replies.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;

import com.raldelor.farmsaga.R;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

public class DiscussSecondActivity extends Activity implements View.OnClickListener {

	private Button btnLike;
	private Button btnBack;

	private EditText tvToComment; // 发表回复

	private WebView webView;

	/**
	 * Thread page address from the "url" extra; onPageStarted lets only this page and the error
	 * asset keep loading.
	 */
	private String httpUrl;

	private String id;

	private String parent; // 楼中楼parent

	/**
	 * Message code for the handler; the message's obj carries the HEAD status code.
	 */
	public static final int NOTFOUND = 0x1234;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_discuss_comment_layout);

		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		// JavaScript must be on for the javascript: calls made in onClick and onResume to run.
		webView.getSettings().setJavaScriptEnabled(true);

		tvToComment.setOnClickListener(this);
		btnLike.setOnClickListener(this);
		btnBack.setOnClickListener(this);
		webView.setWebViewClient(new WebViewClient() {
			// Any load error replaces the current page with the bundled error page.
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				view.stopLoading();
				view.clearView();
				webView.loadUrl("file:///android_asset/error.html");
			};

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.contains("http://a.com/")) {
					Intent intent = new Intent(DiscussSecondActivity.this,
							CommentForDiscussActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("parent", "");
					startActivity(intent);
				} else if (url.contains("http://c.com/[")) {
					// Requires a ']' after the '['; without one lastIndexOf gives -1 and substring
					// throws.
					parent = url.substring(url.indexOf("[") + 1,
							url.lastIndexOf("]"));
					Intent intent = new Intent(DiscussSecondActivity.this,
							CommentForDiscussActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("parent", parent);
					startActivity(intent);
				}

				if (url.contains("http://b.com/")) {
					url = url.replaceAll("http://b.com/", "");
					Intent intent = new Intent(DiscussSecondActivity.this,
							DisplayImgActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}

				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// Any page start other than the thread page or the error asset is halted, which
				// also blocks loads that never reach shouldOverrideUrlLoading. The same link
				// dispatch as above then runs for every start.
				if (!url.equals(httpUrl) && !"file:///android_asset/error.html".equals(url)) {
					view.stopLoading();
				}

				if (url.contains("http://a.com/")) {
					Intent intent = new Intent(DiscussSecondActivity.this,
							CommentForDiscussActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("parent", "");
					startActivity(intent);
				} else if (url.contains("http://c.com/[")) {
					parent = url.substring(url.indexOf("[") + 1,
							url.lastIndexOf("]"));
					Intent intent = new Intent(DiscussSecondActivity.this,
							CommentForDiscussActivity.class);
					intent.putExtra("id", id);
					intent.putExtra("parent", parent);
					startActivity(intent);
				}

				if (url.contains("http://b.com/")) {
					url = url.replaceAll("http://b.com/", "");
					Intent intent = new Intent(DiscussSecondActivity.this,
							DisplayImgActivity.class);
					intent.putExtra("url", url);
					startActivity(intent);
				}
			}
		});
	}

	private void findViews() {
		tvToComment = (EditText) findViewById(R.id.tvToComment);
		btnLike = (Button) findViewById(R.id.btnLike);
		btnBack = (Button) findViewById(R.id.btnBack);
		webView = (WebView) findViewById(R.id.webView1);
	}

	private void initData() {
		httpUrl = getIntent().getStringExtra("url");
		id = getIntent().getStringExtra("id");

		// The status check runs on a worker thread because Android rejects network calls on the
		// main thread. The handler is created with the activity on the main thread, so the result
		// is applied there.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int code = getRespStatus(httpUrl);
				handler.sendMessage(handler.obtainMessage(NOTFOUND, code));
			}
		}).start();

		// The page starts loading at once; the handler later reloads it or swaps in the error
		// page.
		webView.loadUrl(httpUrl);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == NOTFOUND) {
				// obj is the boxed int from getRespStatus; -1 (request failed) takes the else
				// branch and reloads the thread page.
				int code = (Integer) msg.obj;
				if (code == 404) {
					webView.loadUrl("file:///android_asset/error.html");
				} else {
					webView.loadUrl(httpUrl);
				}
			}
		};
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; with no history left the activity finishes.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (webView.canGoBack()) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvToComment:
	
			Intent intent = new Intent(DiscussSecondActivity.this,
					CommentForDiscussActivity.class);
			intent.putExtra("id", id);
			intent.putExtra("parent", "");
			startActivity(intent);
			break;
		case R.id.btnLike:
			// Calls a function the loaded page is expected to define; it has no effect if the page
			// lacks it.
			webView.loadUrl("javascript:ding_a_thread()");
			break;
		case R.id.btnBack:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	
		// Runs on every resume, including the first, when the page may not have loaded yet.
		webView.loadUrl("javascript:load_new_comment()");
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Returns the HTTP status of a HEAD request to url, or -1 if an IOException occurs.
	 */
	private int getRespStatus(String url) {
		int code = -1;
		try {
			HttpHead request = new HttpHead(url);
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(request);
			code = response.getStatusLine().getStatusCode();
			client.getConnectionManager().shutdown();
		} catch (IOException e) {
		}
		return code;
	}

}
