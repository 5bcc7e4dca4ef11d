/*
 * Shows one picture full screen. onCreate reads the "url" extra, and a worker thread fetches the
 * picture through MyUtils.getImage into the shared cache folder under external storage. The
 * resulting Uri comes back to the main thread as an IMG_LOAD_FINISH message for the ImageView, and
 * any failure leaves the view empty.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class DisplayImgActivity extends Activity {

	private ImageView imgBigFullScreen;

	public static final int IMG_LOAD_FINISH = 0x555;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_display_img);
		findViews();
		initData();
	}

	private void findViews() {
		imgBigFullScreen = (ImageView) findViewById(R.id.imgBigFullScreen);
	}

	private void initData() {
		final String url = getIntent().getStringExtra("url");
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// Same folder the list adapter passes to MyUtils.getImage.
					File cacheDir = new File(Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache");
					Uri uri = MyUtils.getImage(url, cacheDir);
					// Views may be touched only on the main thread, so the Uri is handed to the
					// handler rather than set here.
					handler.sendMessage(handler.obtainMessage(IMG_LOAD_FINISH, uri));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A null Uri from getImage is ignored, which leaves the view blank.
			if (msg.what == IMG_LOAD_FINISH && msg.obj != null) {
				imgBigFullScreen.setImageURI((Uri) msg.obj);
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
