/*
 * Shows search results. initData takes a complete request URL from the "path" extra, shows a
 * loading dialog and fetches on a worker thread, where MyUtils.parseJSON turns a 200 response into
 * GameInfosModel items. The worker always posts LOAD_FINISH, and the handler then binds the list,
 * says when it is empty and dismisses the dialog. Tapping a row opens GameInfosContentActivity
 * with type "search".
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.adapter.GameInfosAdapter;
import com.raldelor.farmsaga.dialog.MyCustomDialog;
import com.raldelor.farmsaga.model.GameInfosModel;
import com.raldelor.farmsaga.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private Button btnBack;
	private TextView searchTitle;
	private ListView listView;
	private List<GameInfosModel> list;
	private MyCustomDialog mProgressDialog;

	public static final int LOAD_FINISH = 0x999;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search_layout);
		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void findViews() {
		btnBack = (Button) findViewById(R.id.btnBack);
		searchTitle = (TextView) findViewById(R.id.searchTitle);
		listView = (ListView) findViewById(R.id.listView);
	}

	private void initData() {
		searchTitle.setText("Search");
		final String path = getIntent().getStringExtra("path");
		// Starts empty so that a failed or non-200 request still leaves a list to bind, and the
		// user sees "No result".
		list = new ArrayList<GameInfosModel>();
		mProgressDialog = MyUtils.setProgressBarToast(mProgressDialog, "Loading...", this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL url = new URL(path);
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(60000);
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == 200) {
						// The worker replaces the field here. The handler reads it only after
						// LOAD_FINISH, which is posted after this assignment.
						list = MyUtils.parseJSON(conn.getInputStream());
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Placed outside the try so that the dialog is dismissed and the list bound even
				// when the request throws.
				handler.sendEmptyMessage(LOAD_FINISH);
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == LOAD_FINISH) {
				listView.setAdapter(new GameInfosAdapter(SearchResultActivity.this, list, "search"));
				if (list.size() == 0) {
					Toast.makeText(getApplicationContext(), "No result", Toast.LENGTH_SHORT).show();
				}
				if (mProgressDialog != null) {
					mProgressDialog.dismiss();
					// Cleared so the null check above skips a second dismiss.
					mProgressDialog = null;
				}
			}
		};
	};

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent(this, GameInfosContentActivity.class);
		// position indexes the list bound in the handler, because rows exist only after that bind.
		intent.putExtra("id", list.get(position).getId());
		intent.putExtra("imgpath", list.get(position).getPicFace());
		intent.putExtra("type", "search");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
