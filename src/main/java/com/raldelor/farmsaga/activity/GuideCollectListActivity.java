/*
 * Lists the guides saved on the device. Each file in the collection folder holds one guide's
 * fields joined by "-dolchn-", and loadData parses them into GameInfosModel rows on every resume.
 * Tapping a row opens GameInfosContentActivity with that guide's id, picture path and type
 * "collect". initData must run before the first loadData, since loadData reads fileCollectPath;
 * onCreate comes before onResume, so it does.
 */
package com.raldelor.farmsaga.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.adapter.GameInfosAdapter;
import com.raldelor.farmsaga.model.GameInfosModel;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class GuideCollectListActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView listView;
	private Button btnBack;
	private List<GameInfosModel> list;
	private File fileCollectPath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.guide_collect_list);
		findViews();
		setListener();
		initData();
	}

	private void setListener() {
		btnBack.setOnClickListener(this);
		listView.setOnItemClickListener(this);
	}

	private void findViews() {
		listView = (ListView) findViewById(R.id.listView);
		btnBack = (Button) findViewById(R.id.btnBack);
	}

	private void initData() {
		fileCollectPath = new File(Environment.getExternalStorageDirectory()
				+ File.separator + "Android" + File.separator + "data"
				+ File.separator + "com.ywh.android.cc" + File.separator
				+ "farhersagcache" + File.separator + "collection");
	}

	/**
	 * Builds a fresh list each time, so the new adapter and onItemClick index the same list. A
	 * missing folder makes listFiles return null, which the loop guard treats as no files. Rows
	 * follow the order listFiles gives and are not sorted.
	 */
	private void loadData() {
		list = new ArrayList<GameInfosModel>();
		File[] files = fileCollectPath.listFiles();
		for (int i = 0; files != null && i < files.length; i++) {
			try {
				BufferedReader br = new BufferedReader(new InputStreamReader(
						new FileInputStream(files[i]), "UTF-8"));
				StringBuffer sb = new StringBuffer();
				String line = null;
				// readLine drops line breaks, so a value stored across several lines is rejoined
				// without them.
				while ((line = br.readLine()) != null) {
					sb.append(line);
				}
				br.close();
				// Limit -1 keeps empty trailing fields, so "a-dolchn-b-dolchn-" gives three parts.
				// A file with fewer than nine parts throws on the missing index, and the catch
				// below skips that file.
				String[] str = sb.toString().split("-dolchn-", -1);
				GameInfosModel model = new GameInfosModel();
				model.setTvTitle(str[0]);
				model.setTvDigg(str[1]);
				model.setTvReview(str[2]);
				model.setTvDownloadNum(str[3]);
				model.setTvTime(str[4]);
				model.setPicFace(str[5]);
				model.setId(str[6]);
				model.setAvatar(str[7]);
				model.setNickName(str[8]);
				list.add(model);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		listView.setAdapter(new GameInfosAdapter(this, list, "collect"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		Intent intent = new Intent(this, GameInfosContentActivity.class);
		intent.putExtra("id", list.get(position).getId());
		intent.putExtra("imgpath", list.get(position).getPicFace());
		intent.putExtra("type", "collect");
		startActivity(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Reloading here rather than in onCreate picks up files added or removed while another
		// screen was in front.
		loadData();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
