/*
 * Edits the user's profile. The nickname and the path of a saved head picture live in shared
 * preferences, and initData shows them. Changing the name saves it locally, shows it, and then
 * sends it to the server in a GET on a worker thread. Changing the head opens a popup whose choice
 * starts a picker or the camera; onActivityResult stores the returned bitmap as a PNG, shows it
 * and uploads it with SocketHttpRequester. The upload result returns to the main thread through
 * handler, which only toasts on success.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.dialog.SelectPicPopupWindow;
import com.raldelor.farmsaga.utils.FormFile;
import com.raldelor.farmsaga.utils.SocketHttpRequester;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class PersonalActivity extends Activity implements View.OnClickListener {

	private ImageView userPicture;
	private TextView tvNickName;
	private Button btnChangeName;
	private Button btnChangeHead;
	private Button btnBack;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	/**
	 * User code read from preferences. It is "-1" when none is stored and is sent as is in both
	 * requests.
	 */
	private String ucode;
	private SelectPicPopupWindow menuWindow;
	public static final int TAKE_PICTURE = 100;
	public static final int CHOOSE_PICTURE = 1000;
	public static final int UPLOAD_OK = 33652;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_layout);
		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		btnChangeName.setOnClickListener(this);
		btnChangeHead.setOnClickListener(this);
		btnBack.setOnClickListener(this);
	}

	private void findViews() {
		userPicture = (ImageView) findViewById(R.id.userPicture);
		tvNickName = (TextView) findViewById(R.id.tvNickName);
		btnChangeName = (Button) findViewById(R.id.btnChangeName);
		btnChangeHead = (Button) findViewById(R.id.btnChangeHead);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	private void initData() {
		// RequestGuideActivity reads the user code from the same file and key.
		sp = getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE);
		ucode = sp.getString("c4cadcf22", "-1");
		editor = sp.edit();
		String nickName = sp.getString("nickname", "-1");
		String userHeadPic = sp.getString("headpath", "-1");
		// "-1" is the stored default meaning no nickname yet, so the layout's text stays.
		if (!"-1".equals(nickName)) {
			tvNickName.setText(nickName);
		}
		File file = new File(userHeadPic);
		// exists() gates the call, so a missing or deleted head file leaves the layout's picture
		// in place.
		if (file.exists()) {
			userPicture.setImageURI(Uri.fromFile(file));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnChangeName:
			final Dialog dialog = new Dialog(this, R.style.CustomDialog);
			dialog.setContentView(R.layout.custom_dialog_layout);
			final EditText etContent = (EditText) dialog.findViewById(R.id.etContent);
			Button btnOk = (Button) dialog.findViewById(R.id.btnOk);
			btnOk.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String name = etContent.getText().toString().trim();
					// A blank or whitespace-only name is ignored and the dialog stays open. The
					// name is committed before the request, so it stays changed locally even if
					// the server call fails.
					if (name.length() > 0) {
						editor.putString("nickname", name);
						editor.commit();
						tvNickName.setText(name);
						dialog.dismiss();
						sendName(name);
					}
				}
			});
			dialog.show();
			break;
		case R.id.btnChangeHead:
			menuWindow = new SelectPicPopupWindow(this, itemsOnClick);
			menuWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}

	private void sendName(String name) {
		final String path = "http://api.sample-host.example/love_start/tattoo/proc/edit_user.php?ucode="
				+ ucode + "&nickname=" + Uri.encode(name) + "&version=5.0";
		new Thread(new Runnable() {
			public void run() {
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
					conn.setConnectTimeout(60 * 1000);
					conn.setRequestMethod("GET");
					// getResponseCode sends the request and waits for an answer. The code itself
					// is not checked, so a failure shows nothing beyond the stack trace.
					conn.getResponseCode();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismissed first so the popup is gone before the chosen activity appears.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				openAlbumIntent.setType("image/*");
				startActivityForResult(openAlbumIntent, CHOOSE_PICTURE);
				break;
			case R.id.btn_pick_photo:
				Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(openCameraIntent, TAKE_PICTURE);
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		// requestCode is not checked. Picker and camera results take the same path and are told
		// apart only by whether the result carries a Uri. A cancelled result skips everything.
		if (resultCode == RESULT_OK) {
			try {
				Bitmap bitmap;
				Uri uri = dataIntent.getData();
				if (uri == null) {
					// Without a Uri, the bitmap is taken from the result's "data" extra, carried
					// inside the Intent.
					bitmap = (Bitmap) dataIntent.getExtras().get("data");
				} else {
					bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
				}
				File path = new File(Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache");
				// Creates the folder tree if it is missing. The file name is fixed, so each new
				// head replaces the previous one.
				path.mkdirs();
				File file = new File(path, "userhead.png");
				FileOutputStream fos = new FileOutputStream(file);
				// PNG is lossless, so the quality value of 100 does not change the output.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.close();
				// initData shows the picture from this saved path on the next visit.
				editor.putString("headpath", file.getAbsolutePath());
				editor.commit();
				userPicture.setImageBitmap(bitmap);

				final Map<String, String> map = new HashMap<String, String>();
				map.put("ucode", ucode);
				map.put("version", "5.0");
				// "avatar" becomes the form field name, and the file's own name becomes the
				// filename in the multipart body.
				final FormFile formFile = new FormFile(file, "avatar", "image/png");
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							// post returns true only for a 200 status line. A false result and an
							// exception both end without a message, so only success is reported.
							if (SocketHttpRequester.post("http://api.sample-host.example/love_start/tattoo/proc/edit_user.php", map, formFile)) {
								handler.sendEmptyMessage(UPLOAD_OK);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}).start();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == UPLOAD_OK) {
				Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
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
