/*
 * Shows one guide article. initData prepares the collection folder and reads the "imgpath", "id"
 * and "type" extras. It then sizes and loads a banner ad, titles the header from type, and marks
 * the collect button if that id is already saved. A worker thread fetches the article into list
 * and signals the handler, which renders the first model through the default.html template in the
 * WebView. The buttons vote once, jump to the forums by broadcast, save the article to a file, or
 * share it by mail. Each onResume starts a 5-second timer whose ADMOB_TIME message begins an
 * interstitial check. The check repeats every 5 seconds while the activity is in the foreground.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.dialog.MyCustomDialog;
import com.raldelor.farmsaga.model.GameInfosModel;
import com.raldelor.farmsaga.utils.MyUtils;
import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class GameInfosContentActivity extends Activity implements
		View.OnClickListener, AdListener {

	

	private Button btnBack;
	private Button btnDigg;
	private Button btnReview;
	private Button btnShare;
	private Button btnCollect;

	private String id;
	private String imgPath;
	private String type;
	private String webHtmlContent;

	private InterstitialAd interstitial;

	private TextView tvTitle; // 小标题
	private TextView tvContentTitle;
	private ImageView userHead;
	private TextView userName;

	private LinearLayout adViewLayout;
	private AdView adView; // 广告
	private AdSize banner;

	private WebView webView; // 用了加载内容
	private TextView tvTime;

	/**
	 * Message codes the handler dispatches on; all handling happens on the main thread.
	 */
	public static final int CONTENT_LOAD_FINISH = 0x888;
	public static final int DELETE_FINISH = 0x999;
	public static final int DIGG_ALREADY = 0x777;
	public static final int ADMOB_TIME = 0x666;

	/**
	 * Each saved article is a file named by its id in this folder; the file's existence is what
	 * marks the article as saved.
	 */
	private File fileCollectPath; // 收藏文件路径

	private List<GameInfosModel> list;

	private DisplayMetrics mDisplayMetrics;

	/**
	 * 0 until a vote request gets a 200 reply; after that, taps only show a toast.
	 */
	private int diggTag = 0; // 判断是否已经顶过

	private SharedPreferences sp;
	private SharedPreferences.Editor editor;

	public static boolean interceptTag = true;

	/**
	 * True between onResume and onPause; ADMOB_TIME does nothing while false, which ends the
	 * 5-second polling chain.
	 */
	private boolean windowFocus = false;

	private MyCustomDialog mProgressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_infos_content_above);
		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		btnDigg.setOnClickListener(this);
		btnReview.setOnClickListener(this);
		btnShare.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
	}

	private void findViews() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnDigg = (Button) findViewById(R.id.btnDigg);
		btnReview = (Button) findViewById(R.id.btnReview);
		btnShare = (Button) findViewById(R.id.btnShare);
		btnCollect = (Button) findViewById(R.id.btnCollect);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		adViewLayout = (LinearLayout) findViewById(R.id.adView); // 广告
		tvContentTitle = (TextView) findViewById(R.id.tvContentTitle);
		webView = (WebView) findViewById(R.id.webView); // 加载html内容
		tvTime = (TextView) findViewById(R.id.releaseTime);

		userName = (TextView) findViewById(R.id.userName);
		userHead = (ImageView) findViewById(R.id.userHead);

	}

	private void initData() {
		// Created up front so that the saved-state check below and later saves find the folder.
		fileCollectPath = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Android" + File.separator + "data"
				+ File.separator + "com.ywh.android.cc" + File.separator
				+ "farhersagcache" + File.separator + "collection");
		if (!fileCollectPath.exists()) {
			fileCollectPath.mkdirs();
		}

		// Holds "adtime", the millisecond time of the last interstitial request, so the ad
		// interval holds across launches.
		sp = getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE);
		editor = sp.edit();

		imgPath = getIntent().getStringExtra("imgpath");
		id = getIntent().getStringExtra("id");
		type = getIntent().getStringExtra("type");

		// 设置广告
		banner = AdSize.BANNER;
		mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;
		// Pixel size in the current orientation: 800x1280 gets IAB_BANNER, 720x1280 keeps BANNER.
		if (W >= 800 && H >= 1200) {
			banner = AdSize.IAB_BANNER;
		}

		adView = new AdView(this, banner, "YOUR_ADMOB_PUBLISHER_ID");
		adViewLayout.addView(adView);
		adView.loadAd(new AdRequest());

		// A null or unlisted type leaves the header title as the layout sets it.
		if ("news".equals(type)) {
			tvContentTitle.setText("News");
		} else if ("guide".equals(type)) {
			tvContentTitle.setText("Guide");
		} else if ("tips".equals(type)) {
			tvContentTitle.setText("Info");
		} else if ("video".equals(type)) {
			tvContentTitle.setText("Video");
		} else if ("collect".equals(type)) {
			tvContentTitle.setText("Collection");
		} else if ("search".equals(type)) {
			tvContentTitle.setText("Search");
		} else if ("multiplayer".equals(type)) {
			tvContentTitle.setText("Multiplayer");
		} else if ("weapons".equals(type)) {
			tvContentTitle.setText("Weapons");
		} else if ("feature".equals(type)) {
			tvContentTitle.setText("Features");
		} else if ("heroes".equals(type)) {
			tvContentTitle.setText("Heroes");
		} else if ("walkthough".equals(type)) {
			tvContentTitle.setText("Walkthough");
		} else if ("car-list".equals(type)) {
			tvContentTitle.setText("Car List");
		} else if ("character-builds".equals(type)) {
			tvContentTitle.setText("Character");
		}

		// 判断收藏的状态
		File[] files = fileCollectPath.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].getName().equals(id)) {
				btnCollect.setEnabled(false);
				btnCollect.setBackgroundResource(R.drawable.btncollected);
				break;
			}
		}

		list = new ArrayList<GameInfosModel>(); // 解析之后的数据

		// The progress dialog stays up until the CONTENT_LOAD_FINISH message dismisses it.
		mProgressDialog = MyUtils.setProgressBarToast(mProgressDialog, "Loading...", this);

		new Thread(new Runnable() {
			@Override
			public void run() {
				String url = "http://app.guidehost.example/gonglue_xilie/browse_a_guide.php?id="
						+ id + "&version=5.0";
				// list is replaced by the fetch result, which may be null; the handler reads it
				// only after the message below.
				list = MyUtils.getData(-1, -1, url);
				// Sent whether or not the fetch succeeded, so the dialog is always dismissed.
				handler.sendEmptyMessage(CONTENT_LOAD_FINISH);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == CONTENT_LOAD_FINISH) {
				// A null or empty result leaves the views blank but still falls through to the
				// dialog dismissal.
				if (list != null && list.size() > 0) {
					GameInfosModel model = list.get(0);
					tvTitle.setText(model.getTvTitle());
					
					SimpleDateFormat sdf = new SimpleDateFormat("MM-dd-yyyy");
					// getTvTime is read as seconds since the epoch: "1400000000" becomes
					// 1400000000000 ms before formatting. A non-numeric value makes parseLong
					// throw.
					String time = sdf.format(new Date(Long.parseLong(model.getTvTime()) * 1000L));
					tvTime.setText(time);
					userName.setText(model.getNickName());
					asyncImageLoad(userHead, model.getAvatar());
					WebSettings webSettings = webView.getSettings();
					webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
					webView.setHorizontalScrollBarEnabled(false);
					webView.setVerticalScrollBarEnabled(false);

					webView.setBackgroundColor(Color.TRANSPARENT);
					webView.getSettings().setJavaScriptEnabled(true);

					// Template lines are joined without newlines; if reading fails, the buffer
					// holds only what was read and the page renders from that.
					StringBuffer sb = new StringBuffer();
					try {
						InputStream is = getAssets().open("default.html");
						BufferedReader br = new BufferedReader(
								new InputStreamReader(is));
						String line = null;
						while ((line = br.readLine()) != null) {
							sb.append(line);
						}
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					
					DisplayMetrics mDisplayMetrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
					int width = mDisplayMetrics.widthPixels;
					
					
					// The article HTML goes into %imafull first and the screen width in pixels
					// (e.g. "720") into %imawid. Because of that order, a %imawid inside the
					// article text is replaced too.
					webHtmlContent = sb.toString().replace("%imafull",model.getTvContent());
					webHtmlContent = webHtmlContent.replace("%imawid", String.valueOf(width));
					webView.loadDataWithBaseURL(null, webHtmlContent, "text/html", "utf-8", null);
					
					
					// Set after loading starts. Links containing the marker load normally in this
					// WebView (the base class returns false); every other link is swallowed.
					webView.setWebViewClient(new WebViewClient(){
						@Override
						public boolean shouldOverrideUrlLoading(WebView view,String url){
							
							if (url.contains("YouTube")) {
								return super.shouldOverrideUrlLoading(view, url);
							}
							return true;
						}
					});
					
				}

				// Nulling the field keeps the later dismissal checks from touching a closed
				// dialog.
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

			} else if (msg.what == DELETE_FINISH) {
				Toast.makeText(getApplicationContext(), "Finish",
						Toast.LENGTH_SHORT).show();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
			} else if (msg.what == DIGG_ALREADY) {
				Toast.makeText(getApplicationContext(), "Digg",
						Toast.LENGTH_SHORT).show();
				diggTag++;
			} else if (msg.what == ADMOB_TIME) {
				if (windowFocus) {
					// With no saved time the default -1 makes the interval check pass on the first
					// run.
					long timeAd = sp.getLong("adtime", -1);
					// 5 * 9 * 1000 = 45000 ms, so at most one interstitial request per 45 seconds.
					if ((System.currentTimeMillis() - timeAd) > 5 * 9 * 1000) {
						interstitial = new InterstitialAd(
								GameInfosContentActivity.this,
								"YOUR_ADMOB_PUBLISHER_ID");
						AdRequest ar = new AdRequest();
						interstitial.loadAd(ar);
						// onReceiveAd shows the ad once it arrives; the request time is stored
						// even if no ad arrives.
						interstitial.setAdListener(GameInfosContentActivity.this);

						editor.putLong("adtime", System.currentTimeMillis());
						editor.commit();

						// Both branches reschedule in 5 seconds, so the check keeps polling until
						// windowFocus goes false.
						handler.sendEmptyMessageDelayed(ADMOB_TIME, 5 * 1000);
					} else {
						handler.sendEmptyMessageDelayed(ADMOB_TIME, 5 * 1000);
					}
				}

			}
		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnDigg:
			// The vote is a plain GET; only a 200 reply marks it done, and other codes or
			// exceptions are silent.
			if (diggTag == 0) {
				final String path = "http://app.guidehost.example/gonglue_xilie/proc/ding.php?id="
						+ id + "&version=5.0";
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							URL u = new URL(path);
							HttpURLConnection conn = (HttpURLConnection) u
									.openConnection();
							conn.setConnectTimeout(5 * 1000);
							conn.setRequestMethod("GET");
							if (conn.getResponseCode() == 200) {
								handler.sendEmptyMessage(DIGG_ALREADY);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				Toast.makeText(getApplicationContext(),
						"Digg", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnReview:
			finish();
			// After finishing, this activity sends a "jumpforums" broadcast for whichever receiver
			// handles the forum view.
			Intent intent = new Intent("jumpforums");
			sendBroadcast(intent);
			break;
		case R.id.btnCollect: // 保存
			if (list == null || list.isEmpty()) {
				break; // nothing was loaded: nothing to save
			}
			try {
				File file = new File(fileCollectPath, id);
				if (!file.exists()) {
					file.createNewFile();
				}

				// FileOutputStream truncates the file, so saving again overwrites the earlier
				// record.
				FileOutputStream fos = new FileOutputStream(file);
				GameInfosModel model = list.get(0);
				StringBuilder sb = new StringBuilder();
				// Nine fields joined by "-dolchn-" in a fixed order, so a reader that splits on
				// the separator finds title at index 0 through nickname at index 8.
				sb.append(model.getTvTitle()).append("-dolchn-")// title 0
						.append(model.getTvDigg())	//digg 1
						.append("-dolchn-").append(model.getTvReview())	//review 2
						.append("-dolchn-").append(model.getTvDownloadNum())//download 3
						.append("-dolchn-").append(model.getTvTime())//time	4
						.append("-dolchn-").append(imgPath)//imgpath 5
						.append("-dolchn-").append(id)//id 6
						.append("-dolchn-").append(model.getAvatar())//avatar 7
						.append("-dolchn-").append(model.getNickName());//nickname 8
				fos.write(sb.toString().getBytes("UTF-8"));
				fos.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Removes the file when writing fails, so its presence never marks a failed save
				// as collected.
				new File(fileCollectPath, id).delete(); // not saved: leave no empty file behind
				break;
			}
			// The button is marked as saved only after a successful write.
			btnCollect.setEnabled(false);
			btnCollect.setBackgroundResource(R.drawable.btncollected);
			Toast.makeText(getApplicationContext(), "Saved",
					Toast.LENGTH_SHORT).show();
			break;
		case R.id.btnShare:
			if (list == null || list.isEmpty()) {
				break; // nothing was loaded: nothing to share
			}
			// The mail body is built from the article HTML, converted to styled text.
			String contentTv = list.get(0).getTvContent();
			Intent i = new Intent(Intent.ACTION_SENDTO);
			i.setType("text/html");
			// ACTION_SENDTO with a mailto: address limits the chooser to apps that handle mail.
			i.setData(Uri.parse("mailto:"));
			i.putExtra(Intent.EXTRA_SUBJECT, "FarmHeroesSagaWalkthrough");

			i.putExtra(
					Intent.EXTRA_TEXT,
					Html.fromHtml(contentTv, new Html.ImageGetter() {
						@Override
						public Drawable getDrawable(String source) {
							// Fetches each image by its src URL; any exception leaves that image
							// as null.
							Drawable d = null;
							try {
								URL url = new URL(source);
								InputStream is = (InputStream) url.getContent();
								d = Drawable.createFromStream(is, "src");
								d.setBounds(0, 0, d.getIntrinsicWidth(),d.getIntrinsicHeight());
								is.close();
							} catch (Exception e) {
								e.printStackTrace();
								d = null;
							}
							return d;
						}
					}, null));

			startActivity(i);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Set before the timer starts so the first ADMOB_TIME message is acted on.
		windowFocus = true;

		new Thread(new Runnable() {
			public void run() {
				try {
					// Delays the first ad check by 5 seconds after each resume.
					Thread.sleep(5 * 1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(ADMOB_TIME);
			}
		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		windowFocus = false;
	}


	@Override
	protected void onDestroy() {
		if (adView != null) {
			// Releases the banner before the activity is torn down.
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Loads an image in the background: doInBackground asks MyUtils.getImage for a Uri in the
	 * cache folder, and onPostExecute sets it on the view on the main thread. A null Uri leaves
	 * the view unchanged.
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;

		public AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Uri doInBackground(String... params) {
			Uri uri = null;
			try {
				uri = MyUtils.getImage(
						params[0],
						new File(Environment.getExternalStorageDirectory()
								+ File.separator + "Android" + File.separator
								+ "data" + File.separator + "com.ywh.android.cc"
								+ File.separator + "farhersagcache"));
			} catch (Exception e) {
				e.printStackTrace();
			}
			return uri;
		}

		@Override
		protected void onPostExecute(Uri result) {
			if (result != null) {
				if (imageView != null) {
					imageView.setImageURI(result);
				}
			}
		}

	}

	private void asyncImageLoad(ImageView imgView,String path){
		AsyncImageTask imgTask = new AsyncImageTask(imgView);
		imgTask.execute(path);
	}

	@Override
	public void onDismissScreen(Ad arg0) {
	}

	@Override
	public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
	}

	@Override
	public void onLeaveApplication(Ad arg0) {
	}

	@Override
	public void onPresentScreen(Ad arg0) {
	}

	@Override
	public void onReceiveAd(Ad ad) {
		// Compared with the field so that only the most recently requested interstitial is shown.
		if (ad == interstitial) {
			interstitial.show();
		}
	}

}
