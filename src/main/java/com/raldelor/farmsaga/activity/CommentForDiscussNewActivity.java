/*
 * Lets the user compose a new discussion thread, optionally with a picture, and post it. Text-only
 * posts go out as a GET with URL parameters. When a picture file exists, the same fields are sent
 * as a multipart post through SocketHttpRequester while a progress bar is shown. Picking a picture
 * runs through SelectPicPopupWindow, startActivityForResult and onActivityResult, which resolves
 * the result to a local path stored in the file field; btnSend checks that field later. Worker
 * threads report through handler on the main thread, and both success paths store lasttime,
 * broadcast "newcomment" and close the screen.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.dialog.SelectPicPopupWindow;
import com.raldelor.farmsaga.model.PdtContentModel;
import com.raldelor.farmsaga.utils.FormFile;
import com.raldelor.farmsaga.utils.MyUtils;
import com.raldelor.farmsaga.utils.SocketHttpRequester;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentForDiscussNewActivity extends Activity implements View.OnClickListener{
	
	private ImageView addPicture;
	private ImageView userHead;
	private Button btnSend;
	private EditText editText1;
	private TextView userName;
	private RelativeLayout userInfos;
	private View btnCancel;
	private SharedPreferences sp;
	/**
	 * Editor on sp, used by handler to record lasttime after a successful post.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Read from the same preference key the reply screen uses for ucode, with "-1" as the
	 * fallback; sent as the ucode parameter.
	 */
	private String deviceId;
	private SelectPicPopupWindow menuWindow;
	/**
	 * Request code passed when launching the camera; onActivityResult does not compare request
	 * codes, so this value has no effect on how the result is handled.
	 */
	public static final int TAKE_PICTURE = 100; 
	private LinearLayout viewLayoutBar;
	/**
	 * Null until a picture is picked; btnSend posts multipart only when this is non-null and
	 * exists on disk.
	 */
	private File file;
	public static final int CHOOSE_PICTURE = 1000; 
	/**
	 * Message code for the send result, whose obj is a Boolean: false means failure, true means
	 * success.
	 */
	public static final int SEND_COMMENT_OK = 33652;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment_new_layout);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		findViews();
		setListener();
		initData();
	} 
	private void setListener() {
		addPicture.setOnClickListener(this);
		btnSend.setOnClickListener(this);
		userInfos.setOnClickListener(this);
		btnCancel.setOnClickListener(this);
	}
	private void findViews() {
		viewLayoutBar=(LinearLayout) findViewById(R.id.viewLayoutBar);
		addPicture =(ImageView) findViewById(R.id.addPicture);
		userHead =(ImageView) findViewById(R.id.userHead);
		btnSend =(Button) findViewById(R.id.btnSend);
		editText1 =(EditText) findViewById(R.id.editText1);
		userName =(TextView) findViewById(R.id.userName);
		userInfos=(RelativeLayout) findViewById(R.id.userInfos);
		btnCancel=findViewById(R.id.btnCancel);

	}
	/**
	 * Same setup as the reply screen, minus thread id and parent, plus the editor kept for
	 * lasttime.
	 */
	private void initData() {
		String atName=this.getIntent().getStringExtra("username");
		
		sp=getSharedPreferences("7fa3218dd", Context.MODE_PRIVATE);
		deviceId=sp.getString("c4cadcf22", "-1");
		editor=sp.edit();
		String nickName = sp.getString("nickname", "-1");
		String userHeadPic =sp.getString("headpath", "-1");
		if(nickName!=null&&!"-1".equals(nickName)){
			userName.setText(nickName);
		}
		if(userHeadPic!=null&&!"-1".equals(userHeadPic)){
			File file=new File(userHeadPic);
			if(file.exists()){
				userHead.setImageURI(Uri.fromFile(file));
			}
		}
		// "@bob: " is six characters, enough on its own to pass the more-than-five check in
		// onClick.
		if(atName!=null&&!"".equals(atName)){
			editText1.setText("@"+atName+": ");
		}
		String headPath = "http://api.sample-host.example/love_start/tattoo/a_user.php?ucode="+deviceId+"&version=5.0";
		
		updateUserInfomation(headPath);
	}
	/**
	 * Posts message 17887 with the parsed nickname and avatar; failures are only printed, so the
	 * cached profile stays on screen.
	 */
	private void updateUserInfomation(final String headPath) {
		new Thread(new Runnable() {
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
		    Intent userIntent = new Intent(CommentForDiscussNewActivity.this,PersonalActivity.class);
		    userIntent.putExtra("where", "discuss");
		    this.startActivity(userIntent);
			break;
        // The keyboard is hidden first so it does not cover the popup, which opens at the bottom
        // of the screen.
        case R.id.addPicture:
         ((InputMethodManager) getApplicationContext()
					.getSystemService(CommentForDiscussNewActivity.INPUT_METHOD_SERVICE))
					.hideSoftInputFromWindow(editText1.getWindowToken(), 0);

          // itemsOnClick receives the popup's button clicks; the popup is shown over the root view
          // R.id.main.
          menuWindow = new SelectPicPopupWindow(CommentForDiscussNewActivity.this, itemsOnClick);
          menuWindow.showAtLocation((View) findViewById(R.id.main), Gravity.BOTTOM|Gravity.CENTER, 0, 0);
          break;
		case R.id.btnSend:
			// Threads need six or more characters; the reply screen needs only four.
			if(editText1.getText().length()>5){
				final String path=("http://api.sample-host.example/taolunqu/proc/post_a_thread.php?detail="+Uri.encode(editText1.getText().toString())+"&section=44&ucode="+deviceId+"&version=5.0").replaceAll(" ", "%20");
			// An empty or missing picture path falls back to the plain GET. That path reports
			// success as 291 and failure as SEND_COMMENT_OK with false.
			if(file==null||!file.exists()){
				new Thread(new Runnable() {
					public void run() {
						try {
							URL urlHead = new URL(path);
							HttpURLConnection conn = (HttpURLConnection) urlHead.openConnection();
							conn.setConnectTimeout(60*1000);
							conn.setRequestMethod("GET");
							if(conn.getResponseCode()==200){
								handler.sendEmptyMessage(291);
							}else{
								handler.sendMessage(handler.obtainMessage(SEND_COMMENT_OK, false));
							}
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(SEND_COMMENT_OK, false));
						}
					}
				}).start();
		
			}else{
				// A picture was chosen: send the thread as a multipart upload
				viewLayoutBar.setVisibility(View.VISIBLE);
				// The multipart request repeats the GET parameters as form fields, and its URL
				// carries no query string.
				final Map<String ,String > map=new HashMap<String, String >();
				map.put("ucode", deviceId);
				map.put("version", "5.0");
				map.put("section", "44");
				map.put("detail", editText1.getText().toString());
				final FormFile forFile=new FormFile(file, "pic", "image/*");
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							// The boolean result is forwarded as is, so SocketHttpRequester alone
							// decides between success and failure.
							boolean res=  SocketHttpRequester.post("http://api.sample-host.example/taolunqu/proc/post_a_thread.php", map, forFile);
							handler.sendMessage(handler.obtainMessage(SEND_COMMENT_OK, res));
						} catch (Exception e) {
							e.printStackTrace();
							handler.sendMessage(handler.obtainMessage(SEND_COMMENT_OK, false));
						}
						
					}
				}).start();
			}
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
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * Created on the main thread during construction, so every branch may update views and finish
	 * the activity.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			// Reached only from the text-only GET with status 200; viewLayoutBar was never shown
			// on that path, so it is not hidden here.
			if(msg.what==291){
				editor.putLong("lasttime", System.currentTimeMillis());
				editor.commit();
				Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
				CommentForDiscussNewActivity.this.sendBroadcast(new Intent("newcomment"));
				CommentForDiscussNewActivity.this.finish();
			}else if(msg.what==17887){
				userName.setText(((PdtContentModel)msg.obj).getNickName());
				String path="http://api.sample-host.example"+((PdtContentModel)msg.obj).getUserHead();
				asyncImageLoad(userHead, path);
			}else if(msg.what==SEND_COMMENT_OK&&!(Boolean)msg.obj){
				// the post was refused or did not get through: say so and stay on the screen
				viewLayoutBar.setVisibility(View.GONE);
				Toast.makeText(getApplicationContext(), "failed", Toast.LENGTH_SHORT).show();
			}else if(msg.what==SEND_COMMENT_OK){
				editor.putLong("lasttime", System.currentTimeMillis());
				editor.commit();
				Toast.makeText(getApplicationContext(), "success", Toast.LENGTH_SHORT).show();
				viewLayoutBar.setVisibility(View.GONE);
				CommentForDiscussNewActivity.this.sendBroadcast(new Intent("newcomment"));
				CommentForDiscussNewActivity.this.finish();
			}
		};
	};	
	/**
	 * Same loader as the reply screen: the URL and an external-storage directory go to
	 * MyUtils.getImage, and a null Uri leaves the image unchanged.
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
				File file =new File(Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache");
				image = MyUtils.getImage(params[0],file);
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
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		String headPath = "http://api.sample-host.example/love_start/tattoo/a_user.php?ucode="+deviceId+"&version=5.0";
		updateUserInfomation(headPath);
	}
	
	/**
	 * Only RESULT_OK results are handled. Camera and gallery results are told apart by whether the
	 * intent carries a data Uri, not by the request code.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
		if(resultCode==RESULT_OK){
			Uri uri =null;
			String tempPath="";
			uri = dataIntent.getData();
			if(uri==null){
				// Camera result: the bitmap comes in the extras and is saved to a temp file
				Bitmap bitmap = (Bitmap) dataIntent.getExtras().get("data");
				addPicture.setImageBitmap(bitmap);
				try {
					// The camera bitmap is written to tempheadimg.png, the same file the gallery3d
					// branch of getRealPath overwrites, so only the latest pick is kept.
					File file =new File(new File(Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache"),"tempheadimg.png");
				    if(!file.exists()){
				    	file.createNewFile();
				    }
					FileOutputStream fos = new  FileOutputStream(file);
					// PNG is lossless, so the quality argument of 5 does not reduce the image.
					bitmap.compress(Bitmap.CompressFormat.PNG, 5, fos);
					tempPath=Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache"+File.separator+"tempheadimg.png";
					fos.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				try {
					Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), uri);
					addPicture.setImageBitmap(bitmap);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// getRealPath adds "/mnt" for MediaStore paths, and replaceAll strips every "/mnt"
				// again: "/storage/0/a.jpg" becomes "/mnt/storage/0/a.jpg", then
				// "/storage/0/a.jpg".
				tempPath=getRealPath(uri);
				tempPath=tempPath==null?"":tempPath.replaceAll("/mnt", "");
			}
			// An empty path yields a File that does not exist, so a failed save or lookup makes
			// btnSend send text only.
			file=new File(tempPath);
		}
	}
	/**
	 * Resolves a picked Uri to a file path. It returns null for a null Uri, for schemes other than
	 * content and file, and when the lookup fails.
	 */
	private String getRealPath(Uri fileUrl) {
		String fileName = null;
		if (fileUrl != null) {
			if (fileUrl.getScheme().toString().compareTo("content") == 0)
			{
				if(fileUrl.toString().startsWith("content://com.google.android.gallery3d")){
					// Remote gallery content: copy the stream into a local temp file
					try {
						InputStream is =getContentResolver().openInputStream(fileUrl);
						String path = Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache";
						File file=new File(new File(path),"tempheadimg.png");
						if(!file.exists()){
							file.createNewFile();
						}
						FileOutputStream fos = new FileOutputStream(file);
						byte[] buff=new byte[1024];
						int len=0;
						while((len =is.read(buff))!=-1){
							fos.write(buff, 0, len);
						}
						is.close();
						fos.close();
						fileName=Environment.getExternalStorageDirectory()+File.separator+"Android"+File.separator+"data"+File.separator+"com.ywh.android.cc"+File.separator+"farhersagcache"+File.separator+"tempheadimg.png";
					} catch (Exception e) {
						e.printStackTrace();
					}
					
				}
				else{
					// Other content Uris are looked up in the content provider; the cursor is
					// closed in finally, even when reading the column throws.
					Cursor cursor = getContentResolver().query(fileUrl, null,null, null, null);
					try {
						if (cursor != null && cursor.moveToFirst()) {
							// MediaStore.Audio.Media.DATA names the shared _data column, so it
							// also works for image rows.
							int column_index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
							fileName = cursor.getString(column_index);
							// Paths get a "/mnt" prefix here, which onActivityResult removes
							// again.
							if (!fileName.startsWith("/mnt")) {
									fileName = "/mnt" + fileName;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			} else if (fileUrl.getScheme().compareTo("file") == 0) {
				fileName = fileUrl.toString().replace("file://", "");
			}
		}
		return fileName;
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Dismisses the popup before launching, so it is gone when the picker or camera returns.
	 */
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			menuWindow.dismiss();
			switch(v.getId()){
				// btn_take_photo opens the content picker limited to images; the result comes back
				// with a data Uri.
				case R.id.btn_take_photo:
					Intent openAlbumIntent = new Intent(Intent.ACTION_GET_CONTENT);
				    openAlbumIntent.setType("image/*");
				    CommentForDiscussNewActivity.this.startActivityForResult(openAlbumIntent,CHOOSE_PICTURE);
					break;
				// btn_pick_photo starts the camera, whose result has no data Uri and carries the
				// bitmap in its "data" extra.
				case R.id.btn_pick_photo:
					Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				    CommentForDiscussNewActivity.this.startActivityForResult(openCameraIntent, TAKE_PICTURE);
				    break;
				default:
					break;
			}
		}
		
	};
}
