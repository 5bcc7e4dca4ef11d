/*
 * Wraps a ListView with a pull-down header and a paging footer. Touch events drag the header out
 * from above the first row. Releasing after the header's full height has been pulled sets
 * refreshing and calls the OnRefreshListener, and the owner must then call onRefreshComplete to
 * collapse the header. Scrolling to the last row fetches the next page of ten on a background
 * thread. The result is posted to the main thread, appended to the list given to setAdapter, and
 * the page counter in GameInfosListActivity moves on. An empty page switches the footer to its end
 * state.
 */
package com.raldelor.farmsaga.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raldelor.farmsaga.R;
import com.raldelor.farmsaga.activity.GameInfosListActivity;
import com.raldelor.farmsaga.model.GameInfosModel;
import com.raldelor.farmsaga.utils.MyUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** A list that refreshes when pulled down and loads the next page at its end. */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private View headView;
	private ImageView arrowImageView;
	private ProgressBar headProgressBar;
	private TextView tipsTextView, lastUpdatedTextView;
	private ProgressBar footProgressBar;
	private TextView footTextView;
	/**
	 * Measured once in the constructor. A top padding of minus this value hides the header
	 * exactly.
	 */
	private int headHeight;
	/**
	 * Y of the ACTION_DOWN that began a pull. It only has meaning while recording is true.
	 */
	private int startY;
	/**
	 * recording means a pull began with the first row in view. refreshing means a refresh is
	 * running, and touches no longer move the header. loading means a page fetch is running, which
	 * keeps onScroll from starting another.
	 */
	private boolean recording, refreshing, loading;
	/**
	 * Turns false once a page comes back empty, and onScroll then stops fetching.
	 */
	private boolean moreDataTag;
	private OnRefreshListener refreshListener;
	private BaseAdapter adapter;
	private List<GameInfosModel> list;
	/**
	 * Bound to the main looper so fetched pages are applied on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());

	public MyListView(Context context) {
		this(context, null);
	}

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		headView = inflater.inflate(R.layout.head, null);
		arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
		headProgressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tipsTextView = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdatedTextView = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// measured now so the height is known before any layout pass
		headView.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		// Must be read before hideHeader, which uses it for the negative padding.
		headHeight = headView.getMeasuredHeight();
		hideHeader();
		addHeaderView(headView, null, false);

		View footView = inflater.inflate(R.layout.footer, null);
		footProgressBar = (ProgressBar) footView.findViewById(R.id.progressBar1);
		footTextView = (TextView) footView.findViewById(R.id.textView1);
		addFooterView(footView, null, false);
		// Starts in the loading state so the first scroll to the end fetches a page.
		setMoreDataTag(true);
		setOnScrollListener(this);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	/**
	 * The list must be the one the adapter shows, because new pages are appended to it before the
	 * adapter is notified.
	 */
	public void setAdapter(BaseAdapter adapter, List<GameInfosModel> list) {
		this.adapter = adapter;
		this.list = list;
		super.setAdapter(adapter);
	}

	public void setMoreDataTag(boolean tag) {
		moreDataTag = tag;
		footProgressBar.setVisibility(tag ? View.VISIBLE : View.GONE);
		footTextView.setText(tag ? "Loading..." : "No more");
	}

	/**
	 * Until the owner calls this, refreshing stays true and touches cannot start another pull.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		hideHeader();
		lastUpdatedTextView.setText("Last update: "
				+ new SimpleDateFormat("MM-dd-yyyy HH:mm").format(new Date()));
	}

	private void hideHeader() {
		headView.setPadding(0, -headHeight, 0, 0);
		headProgressBar.setVisibility(View.GONE);
		arrowImageView.setVisibility(View.VISIBLE);
		tipsTextView.setText("Pull to refresh");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			// Half the finger travel, so the header follows at half speed. For example, a drag
			// from y 10 to y 400 gives 195, which is enough to release if the header is at most
			// 195 px tall.
			int pull = ((int) ev.getY() - startY) / 2;
			switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// A pull only starts while the top row is visible.
				if (getFirstVisiblePosition() == 0) {
					recording = true;
					startY = (int) ev.getY();
				}
				break;
			case MotionEvent.ACTION_MOVE:
				// Upward moves are ignored. A padding of pull - headHeight reveals pull pixels of
				// the header and reaches 0 once it is fully out.
				if (recording && pull > 0) {
					headView.setPadding(0, pull - headHeight, 0, 0);
					boolean release = pull >= headHeight;
					tipsTextView.setText(release ? "Release to refresh" : "Pull to refresh");
					arrowImageView.setRotation(release ? 180 : 0);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (recording) {
					recording = false;
					// A cancel never refreshes, even when the pull went far enough.
					if (ev.getAction() == MotionEvent.ACTION_UP && pull >= headHeight) {
						refreshing = true;
						headView.setPadding(0, 0, 0, 0);
						headProgressBar.setVisibility(View.VISIBLE);
						arrowImageView.setVisibility(View.GONE);
						tipsTextView.setText("Refreshing...");
						refreshListener.onRefresh();
					} else {
						hideHeader();
					}
				}
				break;
			}
		}
		// The event still reaches ListView, so normal scrolling keeps working during a pull.
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Fires when the last position comes into view, counting header and footer. The getCount
		// check keeps an empty list from fetching.
		if (adapter != null && adapter.getCount() > 0 && moreDataTag && !loading
				&& firstVisibleItem + visibleItemCount >= totalItemCount) {
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					// requestPage and type are static fields shared with GameInfosListActivity,
					// and the page size is 10.
					final List<GameInfosModel> more = MyUtils.getData(
							GameInfosListActivity.requestPage, 10, GameInfosListActivity.type);
					handler.post(new Runnable() {
						@Override
						public void run() {
							// Cleared in the same main-thread step that applies the result, so
							// fetches never overlap.
							loading = false;
							if (more.isEmpty()) {
								setMoreDataTag(false);
							} else {
								list.addAll(more);
								// The counter advances only when a page brought rows.
								GameInfosListActivity.requestPage++;
								adapter.notifyDataSetChanged();
							}
						}
					});
				}
			}).start();
		}
	}
}
