/*
 * Sends a guide request. When the send button is pressed, the typed text and the user code from
 * shared preferences go out as a GET on a worker thread. A 200 answer is passed back to the main
 * thread as SEND_OK, which toasts and closes the screen; any other outcome leaves the screen open
 * with no message.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.raldelor.farmsaga.R;
import com.umeng.analytics.MobclickAgent;

import java.net.HttpURLConnection;
import java.net.URL;

public class RequestGuideActivity extends Activity implements View.OnClickListener {

	private EditText etContent;
	private Button btnSend;
	private Button btnBack;
	private SharedPreferences sp;
	private String ucode;

	public static final int SEND_OK = 291;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_please_guide);
		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		btnSend.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void findViews() {
		etContent = (EditText) findViewById(R.id.etContent);
		btnSend = (Button) findViewById(R.id.btnSend);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	private void initData() {
		sp = getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE);
		ucode = sp.getString("c4cadcf22", "-1");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnSend:
			// More than three characters are needed: "abc" gets the warning toast, while "abcd" is
			// sent. Each press starts its own request, so repeated presses send repeated requests.
			if (etContent.getText().length() > 3) {
				final String path = "http://app.guidesite.example/gonglue_xilie/proc/request_a_guide.php?game=farmheroessaga&detail="
						+ Uri.encode(etContent.getText().toString()) + "&ucode=" + ucode + "&version=5.0";
				new Thread(new Runnable() {
					public void run() {
						try {
							URL url = new URL(path);
							HttpURLConnection conn = (HttpURLConnection) url.openConnection();
							conn.setConnectTimeout(60 * 1000);
							conn.setRequestMethod("GET");
							if (conn.getResponseCode() == 200) {
								handler.sendEmptyMessage(SEND_OK);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} else {
				Toast.makeText(getApplicationContext(), "Too few words~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	/**
	 * Runs on the main thread, where it was created, so toasting and finishing happen here rather
	 * than in the worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == SEND_OK) {
				Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
				RequestGuideActivity.this.finish();
			}
		};
	};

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
