/*
 * Lets the signed-in user write a reply in a discussion thread and send it to the server. initData
 * reads the thread id, the parent and an optional @-name from the launching intent, and the ucode
 * and cached profile from private preferences; then a background thread fetches the current
 * profile. Worker threads never touch views. Instead they post message codes to handler, which
 * runs on the main thread and either updates the name and avatar, or shows a toast and closes
 * after a send. onResume repeats the profile fetch, so it runs again after returning from
 * PersonalActivity.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.model.PdtContentModel;
import com.raldelor.farmsaga.utils.MyUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class CommentForDiscussActivity extends Activity implements View.OnClickListener{
	
	private ImageView userHead;
	private Button btnSend;
	private EditText editText1;
	private TextView userName;
	private RelativeLayout userInfos;
	/**
	 * Thread id from the intent extras; it is URL-encoded into the send request together with
	 * parent.
	 */
	private String id;
	private String parent;
	private View btnCancel;
	private SharedPreferences sp;
	/**
	 * Read from preferences with "-1" as the fallback and appended unencoded to both request URLs.
	 */
	private String ucode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_layout);
		// Resizes the window when the keyboard opens, so the send bar stays above it instead of
		// being covered.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		// findViews must run first, because setListener and initData dereference the view fields
		// it assigns.
		findViews();
		setListener();
		initData();
	} 
	private void setListener() {
		btnSend.setOnClickListener(this);
		userInfos.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	private void findViews() {
		userHead =(ImageView) findViewById(R.id.userHead);
		btnSend =(Button) findViewById(R.id.btnSend);
		editText1 =(EditText) findViewById(R.id.editText1);
		userName =(TextView) findViewById(R.id.userName);
		userInfos=(RelativeLayout) findViewById(R.id.userInfos);
		btnCancel=findViewById(R.id.btnCancel);

	}
	private void initData() {
		String atName=this.getIntent().getStringExtra("username");
		id = this.getIntent().getStringExtra("id");
		parent = this.getIntent().getStringExtra("parent");
		sp=this.getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE);
		ucode=sp.getString("c4cadcf22", "-1");
		String nickName = sp.getString("nickname", "-1");
		String userHeadPic =sp.getString("headpath", "-1");
		// "-1" is the fallback for absent keys, so saved values show only when present; the avatar
		// also needs the file at headpath to exist.
		if(nickName!=null&&!"-1".equals(nickName)){
			userName.setText(nickName);
		}
		if(userHeadPic!=null&&!"-1".equals(userHeadPic)){
			File file=new File(userHeadPic);
			if(file.exists()){
				userHead.setImageURI(Uri.fromFile(file));
			}
		}
		// A non-empty username pre-fills the box with a mention: "bob" gives "@bob: ", and those
		// six characters already pass the length check in onClick.
		if(atName!=null&&!"".equals(atName)){
			editText1.setText("@"+atName+": ");
		}
		String headPath = "http://api.sample-host.example/love_start/tattoo/a_user.php?ucode="+ucode+"&version=5.0";
		updateUserInfomation(headPath);
	}
	/**
	 * Fetches the profile on a new thread and parses the_user's nickname and avatar into a
	 * PdtContentModel, which it posts as message 17887; any network or JSON error is only printed,
	 * so the cached values stay on screen.
	 */
	private void updateUserInfomation(final String headPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					URL urlHead = new URL(headPath);
					HttpURLConnection conn = (HttpURLConnection) urlHead.openConnection();
					conn.setConnectTimeout(60*1000);
					conn.setRequestMethod("GET");
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String line=null;
					StringBuffer sb = new StringBuffer();
					if(conn.getResponseCode()==200){
						while((line=reader.readLine())!=null){
							sb.append(line);
						}
						PdtContentModel info=new PdtContentModel();
						JSONObject object = new JSONObject(sb.toString());
						 object = object.getJSONObject("the_user");
						info.setNickName(object.getString("nickname"));
						info.setUserHead(object.getString("avatar"));
						handler.sendMessage(handler.obtainMessage(17887, info));
					}
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();

	}
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.userInfos:
			 Intent userIntent = new Intent(CommentForDiscussActivity.this,PersonalActivity.class);
			 userIntent.putExtra("where", "discuss");
			 this.startActivity(userIntent);
			break;
		case R.id.btnSend:
			// More than three characters are required, so four or more; shorter input only shows a
			// toast and sends nothing.
			if(editText1.getText().length()>3){
			// Uri.encode already writes spaces as %20, so replaceAll only affects the unencoded
			// ucode part.
			final String path=("http://api.sample-host.example/taolunqu/proc/post_a_comment.php?thread_id="+Uri.encode(id)+"&parents="+Uri.encode(parent)+"&detail="+Uri.encode(editText1.getText().toString())+"&section=44&ucode="+ucode+"&version=5.0").replaceAll(" ", "%20");
			new Thread(new Runnable() {
				public void run() {
					try {
						URL urlHead = new URL(path);
						HttpURLConnection conn = (HttpURLConnection) urlHead.openConnection();
						conn.setConnectTimeout(60*1000);
						conn.setRequestMethod("GET");
						// Only the HTTP status decides the outcome: 200 posts 291, and any other
						// status or an exception posts 292; the response body is not read.
						if(conn.getResponseCode()==200){
							handler.sendEmptyMessage(291);
						}else{
							handler.sendEmptyMessage(292);
						}
					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(292);
					}
				}
			}).start();
			}else{
				Toast.makeText(getApplicationContext(), "Too few words~", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.btnCancel:
			finish();
			break;
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen, and the event is still passed on to the superclass.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Loads the avatar off the main thread: doInBackground hands the URL and a directory on
	 * external storage to MyUtils.getImage, and onPostExecute shows the returned Uri; a null
	 * result or an exception keeps the current picture.
	 */
	private final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private ImageView imageView;
	
		public AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
			
		}
		@Override
		protected Uri doInBackground(String... params) {
			Uri image=null;
			try {
				File path =new File(Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache");
				image = MyUtils.getImage(params[0],path);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return image;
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
	private void asyncImageLoad(final ImageView imgIcon,String url){
		AsyncImageTask asyncImageTask = new AsyncImageTask(imgIcon);
		asyncImageTask.execute(url);
	}
	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views. 291 shows a toast and finishes; 292 shows a toast and stays, so the text can be sent
	 * again.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			if(msg.what==291){
				Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
				CommentForDiscussActivity.this.finish();
			}else if(msg.what==292){ // the comment was refused or did not get through
				Toast.makeText(getApplicationContext(), "failed", Toast.LENGTH_SHORT).show();
			}else if(msg.what==17887){
				userName.setText(((PdtContentModel)msg.obj).getNickName());
				String path="http://api.sample-host.example"+((PdtContentModel)msg.obj).getUserHead();
				asyncImageLoad(userHead, path);
			}
		};
	};	
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with MobclickAgent.onPause in onPause, so each visible period is reported as a
		// start and an end.
		MobclickAgent.onResume(this);
		String headPath = "http://api.sample-host.example/love_start/tattoo/a_user.php?ucode="+ucode+"&version=5.0";
		updateUserInfomation(headPath);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
