/*
 * Binds GameInfosModel items to list rows, reusing row views through a Holder kept in each row's
 * tag. Each bind starts an AsyncImageTask that fetches the thumbnail through MyUtils.getImage into
 * the shared cache folder. The task sets the picture only if the ImageView still waits for the
 * same path.
 */
package com.raldelor.farmsaga.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.model.GameInfosModel;
import com.raldelor.farmsaga.utils.MyUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Rows of a guide list: title, date, hits, likes and thumbnail. */
public class GameInfosAdapter extends BaseAdapter {

	private final Context context;
	private final List<GameInfosModel> list;

	public GameInfosAdapter(Context context, List<GameInfosModel> list, String type) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are positions, so they change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_game_infos_item, parent, false);
			holder = new Holder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.releaseTime = (TextView) convertView.findViewById(R.id.releaseTime);
			holder.tvView = (TextView) convertView.findViewById(R.id.tvView);
			holder.tvDigg = (TextView) convertView.findViewById(R.id.tvDigg);
			holder.imgPic = (ImageView) convertView.findViewById(R.id.imgPic);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		GameInfosModel model = list.get(position);
		holder.tvTitle.setText(model.getTvTitle());
		String time = "";
		try {
			// Time is stored in seconds as text, and multiplying by 1000 gives the milliseconds
			// Date expects: "1400000000" becomes 1400000000000. A null or non-numeric value throws
			// NumberFormatException and leaves the date empty. The pattern formats in the device's
			// default time zone.
			time = new SimpleDateFormat("MM-dd-yyyy").format(new Date(Long.parseLong(model.getTvTime()) * 1000L));
		} catch (NumberFormatException e) {
			// no date shown
		}
		holder.releaseTime.setText(time);
		holder.tvView.setText(model.getTvDownloadNum());
		holder.tvDigg.setText(model.getTvDigg());
		// the tag tells a recycled row which picture it waits for
		holder.imgPic.setImageDrawable(null);
		holder.imgPic.setTag(model.getPicFace());
		// A new task starts on every bind, including rebinds while scrolling. Older tasks for a
		// recycled row still finish, but the tag check ignores them.
		new AsyncImageTask(holder.imgPic).execute(model.getPicFace());
		return convertView;
	}

	private static class Holder {
		TextView tvTitle, releaseTime, tvView, tvDigg;
		ImageView imgPic;
	}

	private static final class AsyncImageTask extends AsyncTask<String, Integer, Uri> {
		private final ImageView imageView;
		private String path;

		AsyncImageTask(ImageView imageView) {
			this.imageView = imageView;
		}

		@Override
		protected Uri doInBackground(String... params) {
			path = params[0];
			try {
				return MyUtils.getImage(path, new File(Environment.getExternalStorageDirectory()
						+ File.separator + "Android" + File.separator + "data" + File.separator
						+ "com.ywh.android.cc" + File.separator + "farhersagcache"));
			} catch (Exception e) {
				// Any exception becomes a null result, which onPostExecute ignores.
				return null;
			}
		}

		@Override
		protected void onPostExecute(Uri result) {
			// Compares the tag with the path this task started for. For example, a row is bound to
			// A and then to B, and A's task finishes last: its path differs from tag B, so it is
			// dropped.
			if (result != null && path.equals(imageView.getTag())) {
				imageView.setImageURI(result);
			}
		}
	}
}
