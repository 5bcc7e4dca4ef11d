/*
 * Drives the guide app's main screen, which shows one of three panels: a search panel, a list of
 * guide articles, or a web-based discussion board. Buttons in a left slide-out menu pick a
 * category, store it in the static type, and start a background fetch. Background threads send
 * message codes to the shared handler, which updates views on the UI thread. The discussion board
 * first checks its listing URL with a HEAD request, then loads either that URL or a bundled error
 * page. A delayed ping thread may also post update or promotion data, which the handler shows in a
 * dialog.
 */
package com.raldelor.farmsaga.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.adapter.GameInfosAdapter;
import com.raldelor.farmsaga.dialog.MyCustomDialog;
import com.raldelor.farmsaga.model.GameInfosModel;
import com.raldelor.farmsaga.model.GameInfosVersionModel;
import com.raldelor.farmsaga.sliderlayout.LeftSliderLayout;
import com.raldelor.farmsaga.utils.MyUtils;
import com.raldelor.farmsaga.view.MyListView;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONObject;

public class GameInfosListActivity extends Activity implements View.OnClickListener,
		View.OnTouchListener, LeftSliderLayout.OnLeftSliderLayoutStateListener,
		AdapterView.OnItemClickListener, MyListView.OnRefreshListener {

	/**
	 * Message codes sent to the handler; each background job posts one of these so the UI thread
	 * can pick the matching branch in handleMessage.
	 */
	public static final int CHANGE_VIEW_CONTENT = 0x123;
	private LeftSliderLayout leftSliderLayout;
	private TextView tvIndexTitle;
	private LinearLayout listLayout;
	private MyListView listView;
	private LinearLayout newsLayout, btnVideo, btnInfo, btnCheats;
	private LinearLayout btnHome, btnFeedBack, cleanCache;
	/**
	 * Next page number for paged list loading; set back to 2 whenever page 1 is fetched again,
	 * because page 1 is always the first page requested.
	 */
	public static int requestPage = 2;
	public static final int LOAD_FINISH = 0x999;
	public static final int DELETE_FINISH = 0x888;
	public static final int UPDATE_TAG = 0x777;
	public static final int NOTFOUND = 0x1234;
	private GameInfosAdapter adapter;
	private List<GameInfosModel> list;
	private Button btnMenu;
	private Button btnAdd;
	/**
	 * Category key sent to MyUtils.getData and to GameInfosAdapter, and compared in LOAD_FINISH to
	 * choose the title; public static, so it is visible outside this instance.
	 */
	public static String type = "news";
	private boolean indexTag = true;
	/**
	 * Written by onTouch and returned to the slider layout from OnLeftSliderLayoutInterceptTouch;
	 * it is false only while a finger is down on a view that has this touch listener.
	 */
	public static boolean interceptTag = true;
	/**
	 * Mirrors the slider's open state through OnLeftSliderLayoutStateChanged, so the toggle
	 * buttons know whether to close or open it.
	 */
	private boolean btnMenuTag = false;
	private MyCustomDialog mProgressDialog;
	private LinearLayout btnGrade, btnPleaseGuide, btnWalkthough, btnCarList;
	private LinearLayout searchLayout;
	private Button btnSearch;
	private EditText etSearch;
	private Button btnSearchBack;
	private Button btnSearchItem1, btnSearchItem2, btnSearchItem3,
			btnSearchItem4, btnSearchItem5, btnSearchItem6, btnSearchItem7,
			btnSearchItem8;
	private RelativeLayout discussLayout;
	private LinearLayout btnDiscuss, btnCollect;
	private LinearLayout btnWeapons, btnHeroes, btnFeatures, btnMultiplayer,btnCharacter;
	private TextView webIndexTitle;
	private WebView webView;
	private Button btnSendNotice, latestNews, popularNews, trendingNews, btnRefresh;
	/**
	 * ucode comes from preferences and is appended to every discussion URL; path holds the URL
	 * last seen by the WebViewClient, with its routing prefix removed.
	 */
	private String ucode, path;
	private PopupWindow mPopupWindow;

	/**
	 * Last thread id taken from a routed discussion URL; it keeps its old value when the new URL
	 * carries "undefined".
	 */
	String id;
	private boolean networkState = false;

	private PackageInfo packageInfo;
	private SharedPreferences.Editor editor;
	private long exitTime = 0;
	private long lastTime;
	/**
	 * Tab of the discussion listing ("new", "hot" or "trending"); the popup buttons change it, and
	 * every probe or load of the listing URL reads it.
	 */
	private String webViewTag = "new";

	/**
	 * Runs findViews before setListener and initData, because both dereference the view fields
	 * that findViews fills.
	 */
	@SuppressWarnings("static-access")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game_infos);

		findViews();
		setListener();
		initData();

	}

	/**
	 * Routes clicks and touches from all menu, search and panel widgets to this activity's onClick
	 * and onTouch, and installs the WebViewClient that routes discussion links. btnAdd and btnMenu
	 * get touch listeners too, so a press on them also changes interceptTag.
	 */
	private void setListener() {
		webIndexTitle.setOnClickListener(this);
		btnRefresh.setOnClickListener(this);
		btnSendNotice.setOnClickListener(this);
		btnSearchItem1.setOnClickListener(this);
		btnSearchItem2.setOnClickListener(this);
		btnSearchItem3.setOnClickListener(this);
		btnSearchItem4.setOnClickListener(this);
		btnSearchItem5.setOnClickListener(this);
		btnSearchItem6.setOnClickListener(this);
		btnSearchItem7.setOnClickListener(this);
		btnSearchItem8.setOnClickListener(this);
		btnCollect.setOnClickListener(this);
		btnDiscuss.setOnClickListener(this);
		btnSearchBack.setOnClickListener(this);
		btnSearch.setOnClickListener(this);
		btnPleaseGuide.setOnClickListener(this);
		btnWalkthough.setOnClickListener(this);
		btnCarList.setOnClickListener(this);
		btnGrade.setOnClickListener(this);
		btnMenu.setOnTouchListener(this);
		btnAdd.setOnTouchListener(this);
		btnHome.setOnClickListener(this);
		btnVideo.setOnClickListener(this);
		btnWeapons.setOnClickListener(this);
		btnHeroes.setOnClickListener(this);
		btnCharacter.setOnClickListener(this);
		btnFeatures.setOnClickListener(this);
		btnInfo.setOnClickListener(this);
		btnCheats.setOnClickListener(this);
		newsLayout.setOnClickListener(this);
		btnFeedBack.setOnClickListener(this);
		cleanCache.setOnClickListener(this);
		btnAdd.setOnClickListener(this);
		btnAdd.setOnTouchListener(this);
		btnMenu.setOnClickListener(this);
		btnMenu.setOnTouchListener(this);
		webView.setOnTouchListener(this);
		listView.setOnItemClickListener(this);
		btnMultiplayer.setOnClickListener(this);
		listView.setonRefreshListener(this);
		
		// The discussion pages are loaded into this WebView with JavaScript turned on.
		webView.getSettings().setJavaScriptEnabled(true);
		
		/*
		 * webView的设置
		 */
		webView.setWebViewClient(new WebViewClient(){
			// Routes link taps by URL. Thread links open DiscussSecondActivity with the prefix
			// removed, image links open DisplayImgActivity, and the one fixed address re-probes
			// the listing. Returning true means the WebView never loads the tapped URL itself.
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				path = url;
				if (path.contains("http://a.com/")) {
					path = path.replaceAll("http://a.com/", "");

					// Takes the text between "thread_id=" and the last "&page=". For
					// "view.php?thread_id=57&page=1", indexOf gives the start of "thread_id=",
					// adding its 10 characters points at "57", and the result is "57"; both
					// markers must be present in that order.
					String tempId = path.substring(path.indexOf("thread_id=")+ 10, path.lastIndexOf("&page="));
					if(!"undefined".equals(tempId)){
						id = tempId;
					}
					Intent intent = new Intent(GameInfosListActivity.this,DiscussSecondActivity.class);
					intent.putExtra("url", path);
					intent.putExtra("id", id);
					startActivity(intent);
				} else if (path.contains("http://b.com/")) {
					path = path.replaceAll("http://b.com/", "");
					Intent intent = new Intent(GameInfosListActivity.this,DisplayImgActivity.class);
					intent.putExtra("url", path);
					startActivity(intent);
				}else if ("http://203.0.113.150/".equals(url)) {
					// The HEAD request runs on a worker thread, because network calls on the main
					// thread are rejected; the status code comes back as a NOTFOUND message.
					new Thread(new Runnable() {
						@Override
						public void run() {
							int resCode = getRespStatus("http://app.guidesite.example/taolunqu/browse_threads.php?tab="+webViewTag+"&page=1&section=44&ucode="+ucode+"&version=5.0");
							handler.sendMessage(handler.obtainMessage(NOTFOUND, resCode));
						}
					}).start();
				}
				
				return true;
			}
			
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				path = url;
				// Halts any page load except the three listing tabs for the current ucode and the
				// bundled error page. Other pages therefore never render here, and the routing
				// below sends them to other screens instead.
				if(!("http://app.guidesite.example/taolunqu/browse_threads.php?tab=new&page=1&section=44&ucode="+ucode+"&version=5.0").equals(url) && 
						!("http://app.guidesite.example/taolunqu/browse_threads.php?tab=hot&page=1&section=44&ucode="+ucode+"&version=5.0").equals(url) && 
						!("http://app.guidesite.example/taolunqu/browse_threads.php?tab=trending&page=1&section=44&ucode="+ucode+"&version=5.0").equals(url) &&
						!"file:///android_asset/error.html".equals(url)){
					view.stopLoading();
				}
				
				// Same routing as in shouldOverrideUrlLoading, so navigations that start without a
				// tap callback still open the matching activity.
				if (path.contains("http://a.com/")) {
					path = path.replaceAll("http://a.com/", "");

					String tempId = path.substring(path.indexOf("thread_id=")+ 10, path.lastIndexOf("&page="));
					if(!"undefined".equals(tempId)){
						id = tempId;
					}
					Intent intent = new Intent(GameInfosListActivity.this,DiscussSecondActivity.class);
					intent.putExtra("url", path);
					intent.putExtra("id", id);
					startActivity(intent);
				} else if (path.contains("http://b.com/")) {
					path = path.replaceAll("http://b.com/", "");
					Intent intent = new Intent(GameInfosListActivity.this,DisplayImgActivity.class);
					intent.putExtra("url", path);
					startActivity(intent);
				}else if ("http://203.0.113.150/".equals(url)) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							int resCode = getRespStatus("http://app.guidesite.example/taolunqu/browse_threads.php?tab="+webViewTag+"&page=1&section=44&ucode="+ucode+"&version=5.0");
							handler.sendMessage(handler.obtainMessage(NOTFOUND, resCode));
						}
					}).start();
				}
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// On a load error, halts the load, blanks the view and shows the bundled error
				// page instead; onPageStarted lets that page through its filter.
				view.stopLoading();
				view.clearView();
				webView.loadUrl("file:///android_asset/error.html");
			}
			
		});
	}

	/**
	 * Binds every widget field to its view in activity_game_infos; the buttons of the
	 * discussion-tab popup are bound later, in onClick, when that popup is inflated.
	 */
	private void findViews() {
		btnSearchItem1 = (Button) findViewById(R.id.btnSearchItem1);
		btnSearchItem2 = (Button) findViewById(R.id.btnSearchItem2);
		btnSearchItem3 = (Button) findViewById(R.id.btnSearchItem3);
		btnSearchItem4 = (Button) findViewById(R.id.btnSearchItem4);
		btnSearchItem5 = (Button) findViewById(R.id.btnSearchItem5);
		btnSearchItem6 = (Button) findViewById(R.id.btnSearchItem6);
		btnSearchItem7 = (Button) findViewById(R.id.btnSearchItem7);
		btnSearchItem8 = (Button) findViewById(R.id.btnSearchItem8);
		btnFeedBack = (LinearLayout) findViewById(R.id.btnFeedback);
		btnAdd = (Button) findViewById(R.id.btnAdd);
		btnMenu = (Button) findViewById(R.id.btnMenu);
		newsLayout = (LinearLayout) findViewById(R.id.btnNews);
		btnCheats = (LinearLayout) findViewById(R.id.btnCheats);
		btnInfo = (LinearLayout) findViewById(R.id.btnInfo);
		btnVideo = (LinearLayout) findViewById(R.id.btnVideo);
		btnHome = (LinearLayout) findViewById(R.id.btnHome);
		cleanCache = (LinearLayout) findViewById(R.id.btnCleanCache);
		leftSliderLayout = (LeftSliderLayout) findViewById(R.id.main_slider_layout);
		listView = (MyListView) findViewById(R.id.listView1);
		tvIndexTitle = (TextView) findViewById(R.id.tvIndexTitle);
		btnGrade = (LinearLayout) findViewById(R.id.btnGrade);
		btnPleaseGuide = (LinearLayout) findViewById(R.id.btnPleaseGuide);
		btnWalkthough = (LinearLayout) findViewById(R.id.btnWalkthough);
		btnCarList = (LinearLayout) findViewById(R.id.btnCarList);
		listLayout = (LinearLayout) findViewById(R.id.main_slider_main);
		searchLayout = (LinearLayout) findViewById(R.id.indexSearchLayout);
		btnSearch = (Button) findViewById(R.id.btnSearch);
		etSearch = (EditText) findViewById(R.id.etSearch);
		btnSearchBack = (Button) findViewById(R.id.btnSearchBack);
		discussLayout = (RelativeLayout) findViewById(R.id.indexDiscussLayout);
		btnDiscuss = (LinearLayout) findViewById(R.id.btnDiscuss);
		btnCollect = (LinearLayout) findViewById(R.id.btnCollect);
		btnWeapons = (LinearLayout) findViewById(R.id.btnWeapons);
		btnHeroes = (LinearLayout) findViewById(R.id.btnHeroes);
		btnFeatures = (LinearLayout) findViewById(R.id.btnFeatures);
		webIndexTitle = (TextView) findViewById(R.id.webIndexTitle);
		btnSendNotice = (Button) findViewById(R.id.btnSendNotice);
		webView = (WebView) findViewById(R.id.webView1);
		btnRefresh = (Button) findViewById(R.id.btnRefresh);
		btnMultiplayer = (LinearLayout) findViewById(R.id.btnMultiplayer);
		btnCharacter = (LinearLayout) findViewById(R.id.btnCharacter);
		
		
	}

	/**
	 * Handles every message from the worker threads on the main thread, so all view changes happen
	 * on the UI thread. The list is refreshed on LOAD_FINISH, the progress dialog is dismissed on
	 * DELETE_FINISH, dialogs are shown on UPDATE_TAG, and the WebView is probed or loaded on
	 * CHANGE_VIEW_CONTENT and NOTFOUND.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@SuppressWarnings("deprecation")
		public void handleMessage(Message msg) {
			// Sets the header title from the current type; a type with no matching branch keeps
			// the previous title.
			if (msg.what == LOAD_FINISH) {
				if(type.equals("news")){
					tvIndexTitle.setText("News");
				}else if(type.equals("guide")){
					tvIndexTitle.setText("Guide");
				}else if(type.equals("tips")){
					tvIndexTitle.setText("Info");
				}else if(type.equals("video")){
					tvIndexTitle.setText("Video");
				}else if(type.equals("multiplayer")){
					tvIndexTitle.setText("Multiplayer");
				}else if(type.equals("weapons")){
					tvIndexTitle.setText("Weapons");
				}else if(type.equals("feature")){
					tvIndexTitle.setText("Features");
				}else if(type.equals("heroes")){
					tvIndexTitle.setText("Heroes");
				}else if(type.equals("walkthough")){
					tvIndexTitle.setText("Walkthough");
				}else if(type.equals("car-list")){
					tvIndexTitle.setText("Car List");
				}else if(type.equals("character-builds")){
					tvIndexTitle.setText("Character");
				}
				// A new adapter is built around the list that the worker thread just assigned, so
				// the view shows the freshly fetched rows.
				adapter = new GameInfosAdapter(GameInfosListActivity.this, list,type);
				listView.setDividerHeight(2);
				listView.setDivider(getResources().getDrawable(R.drawable.divider));
				listView.setAdapter(adapter, list);
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}
				// Pairs with the MobclickAgent.onPause call in mClickMethod, so analytics resumes
				// once the new category has loaded.
				MobclickAgent.onResume(GameInfosListActivity.this);
			} else if (msg.what == DELETE_FINISH) {
				// Sent after the cache files are deleted; it confirms with a toast and removes the
				// "Cleaning..." dialog.
				Toast.makeText(getApplicationContext(), "Finish",
						Toast.LENGTH_SHORT).show();
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					mProgressDialog = null;
				}

			} else if (msg.what == UPDATE_TAG) {
				// A non-empty update URL takes priority: it offers to open that URL in a viewer.
				// Only when there is no update URL are the promotion fields checked.
				GameInfosVersionModel info = (GameInfosVersionModel) msg.obj;
				final String newVersionUrl = info.getUpdatePath();
				String ntId = info.getNtId();
				
						if (newVersionUrl != null
								&& !"".equals(newVersionUrl)) {
							new AlertDialog.Builder(GameInfosListActivity.this)
							.setMessage("Update now?")
							.setMessage("Update now?")
							.setPositiveButton("Yes",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											Uri uri = Uri.parse(newVersionUrl);
											Intent intent = new Intent(
													Intent.ACTION_VIEW, uri);
											startActivity(intent);
											
										}
									})
							.setNegativeButton("No",
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											dialog.dismiss();
											
										}
									}).show();
							} else if (ntId != null
									&& !"".equals(ntId)) {
								// getPackageInfo throws when no installed package has the name
								// ntId; packageInfo is then null, which marks the app as not
								// installed.
								try {
									packageInfo = getPackageManager().getPackageInfo(ntId,
											0);
								} catch (PackageManager.NameNotFoundException e) {
									packageInfo = null;
									e.printStackTrace();
								}
							final String ntPath = info.getNtPath();
							// The promotion dialog is shown only if the named package is missing
							// and there is a link to open.
							if (packageInfo == null
									&& ntPath != null
									&& !"".equals(ntPath)) {
								new AlertDialog.Builder(
										GameInfosListActivity.this)
										.setTitle(info.getNtTitle())
										.setMessage(
												info.getNtMsg())
										.setPositiveButton(
												"Yes",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														Uri uri = Uri.parse(ntPath);
														Intent intent = new Intent(
																Intent.ACTION_VIEW,
																uri);
														startActivity(intent);
														
													}
												})
										.setNegativeButton(
												"No",
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														dialog.dismiss();
														
													}
												}).show();
							}
						}
			}else if(msg.what == CHANGE_VIEW_CONTENT){
				// Reloads the discussion board by probing the listing URL for the current
				// webViewTag on a worker thread; the NOTFOUND branch then does the actual load.
				new Thread(new Runnable() {
					@Override
					public void run() {
						int resCode = getRespStatus("http://app.guidesite.example/taolunqu/browse_threads.php?tab="+webViewTag+"&page=1&section=44&ucode="+ucode+"&version=5.0");
						handler.sendMessage(handler.obtainMessage(NOTFOUND, resCode));
					}
				}).start();
			}else if(msg.what == NOTFOUND){
				// A 404 shows the bundled error page; any other code, including -1 from a failed
				// request, loads the listing for the current tab.
				if((Integer) msg.obj==404){
					webView.loadUrl("file:///android_asset/error.html");
				}else{
					webView.loadUrl("http://app.guidesite.example/taolunqu/browse_threads.php?tab="+webViewTag+"&page=1&section=44&ucode="+ucode+"&version=5.0");
				}
			}
		};
	};

	/**
	 * Reads the user code from preferences, sets up the slider and the broadcast receiver, and
	 * starts two worker threads: the delayed ping, and the first probe of the discussion listing.
	 */
	private void initData() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
		// For example, a 1080x1920 screen passes the check below and gets a wider slider, while
		// 720x1280 fails because its width is under 800.
		int W = mDisplayMetrics.widthPixels;
		int H = mDisplayMetrics.heightPixels;
		// The fields sp and editor are assigned here, so anything that reads sp must run after
		// initData; when the code is not stored, "-1" is sent as ucode.
		sp = getSharedPreferences("7fa3218dd", MODE_PRIVATE);
		ucode = sp.getString("c4cadcf22", "-1");
		
		editor = sp.edit();
		// Records the current time under "adtime" on every launch; commit writes it to storage
		// before going on.
		editor.putLong("adtime", System.currentTimeMillis());
		editor.commit();
		
		leftSliderLayout.sendBelowVIew(listView);
		if (W >= 800 && H >= 1200) {
			leftSliderLayout.sendSliderWidth();
		}
		leftSliderLayout.setOnLeftSliderLayoutListener(this);
		// Registered here and unregistered in onDestroy; it listens for the two custom actions
		// handled in mReceiver.
		IntentFilter filter = new IntentFilter();  
		filter.addAction("jumpforums");
		filter.addAction("newcomment");
		registerReceiver(mReceiver, filter);
		
		list = new ArrayList<GameInfosModel>();
		
		// Waits 10 seconds, then sends a GET to the ping URL with a 60-second connect timeout.
		// Only a 200 response whose JSON has status 1 produces an UPDATE_TAG message; any other
		// outcome, or any exception, ends the thread silently.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(10000);
					String path = "http://app.guidesite.example/gonglue_xilie/ping.php?id=com.raldelor.farmsagacheats&version=5.0";
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url
							.openConnection();
					conn.setConnectTimeout(60000);
					conn.setRequestMethod("GET");

					int code = conn.getResponseCode();

					if (code == 200) {
						// The whole body is joined with its line breaks dropped, then parsed as a
						// single JSON object.
						StringBuffer sb = new StringBuffer();
						BufferedReader reader = new BufferedReader(
								new InputStreamReader(conn.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							sb.append(line);
						}
						reader.close();
						JSONObject object = new JSONObject(sb.toString());
						int status = object.getInt("status");
						if(status==1) {
							GameInfosVersionModel info = new GameInfosVersionModel();
							info.setUpdatePath(object.getString("update_url"));

							JSONArray array = object
									.getJSONArray("neitui_list");

							// Each entry overwrites the same four promotion fields, so only the
							// last one counts. With two entries, the dialog shows the second one;
							// with an empty array the promotion fields are left unset.
							for (int i = 0; i < array.length(); i++) {
								JSONObject object2 = array.getJSONObject(i);

									info.setNtTitle(object2
											.getString("headline"));
									info.setNtMsg(object2
											.getString("description"));
									info.setNtPath(object2.getString("url"));
									info.setNtId(object2.getString("url_scheme"));
							}
							handler.sendMessage(handler.obtainMessage(UPDATE_TAG,
									info));
							return;
						}
						
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
		// The first probe of the discussion listing, using the default "new" tab; its NOTFOUND
		// message makes the handler load either the listing or the error page.
		new Thread(new Runnable() {
			@Override
			public void run() {
				int resCode = getRespStatus("http://app.guidesite.example/taolunqu/browse_threads.php?tab="+webViewTag+"&page=1&section=44&ucode="+ucode+"&version=5.0");
				handler.sendMessage(handler.obtainMessage(NOTFOUND, resCode));
			}
		}).start();
	}
	
	/**
	 * Handles clicks from the menu, search, discussion and popup views. Category buttons set type
	 * and go through mClickMethod. The toggle buttons open or close the slider according to
	 * btnMenuTag. Search buttons and tags build a search URL, and popup buttons switch the
	 * discussion tab.
	 */
	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHome:
			// When offline, a dialog is shown, but the panel switch still happens.
			networkState = MyUtils.detect(this);
			if (!networkState) {
				MyUtils.toShowDialog(this, networkState);
			} 
			// Reuses the menu button's toggle; since this runs from the open menu, it closes the
			// slider.
			btnMenu.performClick();
			// The three panels are switched together so only one is visible; nothing changes if
			// the target panel is already showing.
			if (searchLayout.getVisibility() == View.GONE) {
				searchLayout.setVisibility(View.VISIBLE);
				listLayout.setVisibility(View.GONE);
				discussLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btnNews:
			type = "news";
			mClickMethod();
			break;
		case R.id.btnCheats:
			type = "guide";
			mClickMethod();
			break;
		case R.id.btnInfo:
			type = "tips";
			mClickMethod();
			break;
		case R.id.btnVideo:
			type = "video";
			mClickMethod();
			break;
		case R.id.btnWalkthough:
			type = "walkthough";
			mClickMethod();
			break;
		case R.id.btnCarList:
			type = "car-list";
			mClickMethod();
			break;
		case R.id.btnHeroes:
			type = "heroes";
			mClickMethod();
			break;
		case R.id.btnFeatures:
			type = "feature";
			mClickMethod();
			break;
		case R.id.btnMultiplayer:
			type = "multiplayer";
			mClickMethod();
			break;
		case R.id.btnWeapons:
			type = "weapons";
			mClickMethod();
			break;
		case R.id.btnCharacter:
			type = "character-builds";
			mClickMethod();
			break;
		case R.id.btnPleaseGuide:
			Intent intent = new Intent(this, RequestGuideActivity.class);
			startActivity(intent);
			break;
		case R.id.btnDiscuss:
			// Like btnHome, but it closes the slider directly and shows the discussion panel;
			// broadcasts of "jumpforums" also come here.
			networkState = MyUtils.detect(this);
			if (!networkState) {
				MyUtils.toShowDialog(this, networkState);
			}
			 leftSliderLayout.close();
			if (discussLayout.getVisibility() == View.GONE) {
				discussLayout.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				listLayout.setVisibility(View.GONE);
			}
			break;
		case R.id.btnCollect:
			Intent intent2 = new Intent(this,GuideCollectListActivity.class);
			startActivity(intent2);
			break;
		case R.id.btnFeedback:// 发送意见的反馈
			Uri uri = Uri.parse("mailto:feedback@mail.example");
			startActivity(Intent.createChooser(
					new Intent(Intent.ACTION_SENDTO, uri), "请选择邮件类应用"));
			break;
		case R.id.btnCleanCache:// 清除缓存
			// Takes only the direct children of the fixed cache folder; listFiles gives null if
			// the folder is missing, and that case falls through to the "No Cache" toast.
			final File file = new File(Environment.getExternalStorageDirectory() + File.separator + "Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache");
			final File[] listFiles = file.listFiles();
			if (listFiles != null && listFiles.length > 0) {
				mProgressDialog = MyUtils.setProgressBarToast(mProgressDialog,
						"Cleaning...", this);
				new Thread(new Runnable() {

					@Override
					public void run() {
						try {
							// The one-second pause keeps the "Cleaning..." dialog on screen before
							// the files are deleted and DELETE_FINISH dismisses it.
							Thread.sleep(1000);
						} catch (Exception e) {
							e.printStackTrace();
						}
						for (int i = 0; i < listFiles.length; i++) {

							listFiles[i].delete();
						}
						handler.sendEmptyMessage(DELETE_FINISH);
					}
				}).start();
			} else {
				Toast.makeText(getApplicationContext(), "No Cache",
						Toast.LENGTH_SHORT).show();
			}

			break;
		
			
		// Toggles the slider, closing it when btnMenuTag says it is open and opening it otherwise.
		case R.id.btnAdd:
			if(btnMenuTag){
				leftSliderLayout.close();
			}else{
				leftSliderLayout.open();
			}
			break;
		case R.id.webIndexTitle:
			// Inflates the tab picker and points its three buttons at this listener, so their
			// clicks come back to the news, popularNews and trendingNews cases below.
			View popupWindow = LayoutInflater.from(this).inflate(R.layout.popup_xiala_layout, null);
			
			latestNews = (Button) popupWindow.findViewById(R.id.news);
			popularNews = (Button) popupWindow.findViewById(R.id.popularNews);
			trendingNews = (Button) popupWindow.findViewById(R.id.trendingNews);
			
			popularNews.setOnClickListener(this);
			trendingNews.setOnClickListener(this);
			latestNews.setOnClickListener(this);
			
	        // The dropdown has the same width as the title and is 240 pixels tall; it is not
	        // focusable, so the activity keeps key input while it is open.
	        mPopupWindow = new PopupWindow(popupWindow, webIndexTitle.getWidth(), 240);
	        mPopupWindow.setFocusable(false);
	        mPopupWindow.setBackgroundDrawable(new BitmapDrawable());// pop窗口点击外部能够消失
	        mPopupWindow.setOutsideTouchable(true);

	        mPopupWindow.showAsDropDown(webIndexTitle, 0, 0);
			
			break;
		// All three buttons share the slider toggle, which depends on btnMenuTag being kept
		// current by the slider callback.
		case R.id.btnRefresh:
		case R.id.btnMenu:// 菜单
		case R.id.btnSearchBack:
			if(btnMenuTag){
				leftSliderLayout.close();
			}else{
				leftSliderLayout.open();
			}
			break;
		case R.id.btnSendNotice:// 发布帖子
			// Blocks a new post within 30 seconds (30*1000 ms) of the stored "lasttime"; the
			// default of -1 makes the gap huge, so the first post is allowed.
			lastTime = sp.getLong("lasttime", -1l);
			if(System.currentTimeMillis() - lastTime < 30*1000){
				 Toast.makeText(getApplicationContext(), "wait moment", Toast.LENGTH_SHORT).show();
				 break;
		    }
			Intent intentSend = new Intent(this,CommentForDiscussNewActivity.class);
			// A negative request code makes startActivityForResult behave like startActivity, so
			// no result comes back here.
			startActivityForResult(intentSend, -1);
			
			break;
		case R.id.btnSearch:
			// Empty input is ignored; any other text goes to the search screen unchanged.
			String result = etSearch.getText().toString();
			if(result!=null&&result.length()!=0){
				jumpToSearchResult(result);
			}
			break;
		case R.id.btnSearchItem1:	// 标签1
			jumpToSearchResult(btnSearchItem1.getText().toString());
			break;
		case R.id.btnSearchItem2:	// 标签2
			jumpToSearchResult(btnSearchItem2.getText().toString());
			break;
		case R.id.btnSearchItem3:
			jumpToSearchResult(btnSearchItem3.getText().toString());
			break;
		case R.id.btnSearchItem4:
			jumpToSearchResult(btnSearchItem4.getText().toString());
			break;
		case R.id.btnSearchItem5:
			jumpToSearchResult(btnSearchItem5.getText().toString());
			break;
		case R.id.btnSearchItem6:
			jumpToSearchResult(btnSearchItem6.getText().toString());
			break;
		case R.id.btnSearchItem7:
			jumpToSearchResult(btnSearchItem7.getText().toString());
			break;
		case R.id.btnSearchItem8:
			jumpToSearchResult(btnSearchItem8.getText().toString());
			break;
		// Each tab button clears the page, closes the popup, sets webViewTag, and asks the handler
		// to re-probe and reload the listing; mPopupWindow is set, because these buttons exist
		// only inside it.
		case R.id.news://News
			webView.clearView();
			mPopupWindow.dismiss();
			webViewTag = "new";
			handler.sendEmptyMessage(CHANGE_VIEW_CONTENT);
			break;
		case R.id.popularNews://hot
			webView.clearView();
			mPopupWindow.dismiss();
			webViewTag = "hot";
			handler.sendEmptyMessage(CHANGE_VIEW_CONTENT);
			break;
		case R.id.trendingNews://trending
			webView.clearView();
			mPopupWindow.dismiss();
			webViewTag = "trending";
			handler.sendEmptyMessage(CHANGE_VIEW_CONTENT);
			break;
		// The two share cases send fixed text to a specific third-party app component set by
		// package and class name.
		case R.id.shareSina:
			Intent shareSinaintent = new Intent(Intent.ACTION_SEND);  
			shareSinaintent.setType("text/plain");  
			shareSinaintent.putExtra(Intent.EXTRA_SUBJECT, "subject");  
			shareSinaintent.putExtra(Intent.EXTRA_TEXT, "Test-Test-Test-Test-Test-Test-Test-Test-Test-?!");  
			shareSinaintent.setComponent(new ComponentName("com.sina.weibo", "com.sina.weibo.EditActivity"));  
			startActivity(shareSinaintent);
			break;
		case R.id.shareTencent:
			Intent shareTencentintent = new Intent(Intent.ACTION_SEND);  
			shareTencentintent.setType("text/plain");  
			shareTencentintent.putExtra(Intent.EXTRA_SUBJECT, "subject");  
			shareTencentintent.putExtra(Intent.EXTRA_TEXT, "Test-Test-Test-Test-Test-Test-Test-Test-Test-?11111111111!");
			shareTencentintent.setComponent(new ComponentName("com.tencent.WBlog", "com.tencent.WBlog.intentproxy.TencentWeiboIntent"));
			startActivity(shareTencentintent);
			break;
		case R.id.btnAbout:
			Toast.makeText(this, "About : ~~", Toast.LENGTH_SHORT).show();
			break;
		}
	}

	/**
	 * "jumpforums" acts like a tap on the discussion button; "newcomment" reloads the discussion
	 * listing for the current tab.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver(){  
        public void onReceive(Context context, Intent intent) {  
            if("jumpforums".equals(intent.getAction())){
            	btnDiscuss.performClick();
            } else if ("newcomment".equals(intent.getAction())) {
            	handler.sendEmptyMessage(CHANGE_VIEW_CONTENT);
            }
        }
    };
	/**
	 * Preferences opened in initData; the send-notice case reads the "lasttime" throttle value
	 * from it.
	 */
	private SharedPreferences sp;
    
    /**
     * Unregisters the receiver registered in initData, so it does not outlive the activity.
     */
    @Override
	protected void onDestroy() {
		super.onDestroy();
		if(mReceiver != null)
		unregisterReceiver(mReceiver);
	}

	/**
	 * Shared by every category button: it resets paging, reloads page 1 of the new type if online
	 * (otherwise shows the offline dialog), closes the slider, and shows the list panel.
	 */
	private void mClickMethod() {
		// Pauses analytics until the LOAD_FINISH branch resumes it.
		MobclickAgent.onPause(this);
		requestPage=2;
		networkState = MyUtils.detect(this);
		// Re-enables more-data loading on the list view, since a new category starts again from
		// page 1.
		listView.setMoreDataTag(true);
		if (!networkState) {
			MyUtils.toShowDialog(this, networkState);
		} else {
			getData();
			mProgressDialog = MyUtils.setProgressBarToast(mProgressDialog,
					"Loading...", this);
		}
        // Toggles through the menu button; called from the open menu, this closes the slider.
        btnMenu.performClick();
		if (listLayout.getVisibility() == View.GONE) {
			listLayout.setVisibility(View.VISIBLE);
			searchLayout.setVisibility(View.GONE);
			discussLayout.setVisibility(View.GONE);
		}
		
	}

	/**
	 * Percent-encodes the keyword before putting it in the query, so "gold coins" becomes
	 * "gold%20coins"; the first results page is always requested.
	 */
	private void jumpToSearchResult(String result) {
		String str = Uri.encode(result);
		String path = "http://app.guidesite.example/gonglue_xilie/search_guides.php?game=farmheroessaga&keyword="+str+"&page=1&version=5.0";
		Intent intent = new Intent(GameInfosListActivity.this, SearchResultActivity.class);
		intent.putExtra("path", path);
		startActivity(intent);
	}

	/**
	 * Returns false so the touched view still gets its normal click and scroll handling; the only
	 * effect is on interceptTag, which the slider reads.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			interceptTag = false;
		}
		if (event.getAction() == MotionEvent.ACTION_UP
				|| event.getAction() == MotionEvent.ACTION_CANCEL) {
			interceptTag = true;
		}
		return false;
	}

	/**
	 * Pairs with onPause: analytics resumes and indexTag is set while the activity is in front.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		indexTag = true;
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		indexTag = false;
	}

	/**
	 * Fetches page 1 (10 items) of the current type on a worker thread after a one-second pause,
	 * replaces list, and posts LOAD_FINISH so the handler can rebuild the adapter.
	 */
	private void getData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				list = MyUtils.getData(1, 10, type);
				 handler.sendEmptyMessage(LOAD_FINISH);
			}
		}).start();
	}

	/**
	 * Called by the slider when it opens or closes; btnMenuTag simply follows bIsOpen.
	 */
	@Override
	public void OnLeftSliderLayoutStateChanged(boolean bIsOpen) {
		if(bIsOpen){
			btnMenuTag = true;
		}else{
			btnMenuTag = false;
		}
	}

	/**
	 * The slider asks this before intercepting a touch; it gets false while a finger is down on a
	 * tracked view.
	 */
	@Override
	public boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev) {
		return interceptTag;
	}

	/**
	 * Back finishes the activity and then ends the whole process with System.exit(0); every other
	 * key goes to the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bConsumed = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			finish();
			System.exit(0);
			bConsumed = true;
		} else {
			bConsumed = super.onKeyDown(keyCode, event);
		}
		return bConsumed;
	}

	/**
	 * Sends a HEAD request and returns its HTTP status code, or -1 if execute throws an
	 * IOException; callers treat only 404 as not found.
	 */
	private int getRespStatus(String url) {
		  HttpHead head = null;
		  int status = -1;
		  try {
		    head = new HttpHead(url);
		    HttpClient client = new DefaultHttpClient();
		    HttpResponse resp= client.execute(head);
		    status = resp.getStatusLine().getStatusCode();
		    client.getConnectionManager().shutdown();
		  } catch (IOException e) { }     
		  return status;
		}
	
	
	/**
	 * Subtracts one from position, so the first row shown is not treated as data: position 1 opens
	 * list item 0. The item's id and cover image path are passed along with the current type.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,		long arg3) {
		Intent intent = new Intent(this, GameInfosContentActivity.class);
		intent.putExtra("id", list.get(position - 1).getId());
		intent.putExtra("type", type);
		intent.putExtra("imgpath", list.get(position-1).getPicFace());
		startActivity(intent);
	}

	/**
	 * Pull-to-refresh: reloads page 1 of the current type in the background and resets
	 * requestPage. onPostExecute then runs on the UI thread, where it rebuilds the adapter and
	 * ends the refresh animation.
	 */
	@Override
	public void onRefresh() {
		new AsyncTask<Void, Void, Void>(){

			@Override
			protected Void doInBackground(Void... params) {
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
					e.printStackTrace();
				}
				list = MyUtils.getData(1, 10, type);
				requestPage = 2;
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				adapter = new GameInfosAdapter(GameInfosListActivity.this, list,type);
				listView.setAdapter(adapter, list);
				listView.onRefreshComplete();
			};
			
		}.execute();
	}

}
