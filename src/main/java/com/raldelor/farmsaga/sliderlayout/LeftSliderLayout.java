/*
 * Slides the content child over the menu child by moving its left edge, kept in offset, between 0
 * and menuWidth. onInterceptTouchEvent asks the listener first and claims horizontal drags toward
 * the other state. onTouchEvent then drags the content, and on release it animates fully open or
 * closed with the Scroller and a per-frame Runnable. setOnLeftSliderLayoutListener and
 * sendBelowVIew must be called before any touch, open or close, since both are used without null
 * checks.
 */
package com.raldelor.farmsaga.sliderlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * Two children: the first is the side menu (left, underneath), the second the content,
 * which slides right by the menu's width to open the menu.
 */
public class LeftSliderLayout extends ViewGroup {

	public interface OnLeftSliderLayoutStateListener {
		void OnLeftSliderLayoutStateChanged(boolean bIsOpen);

		boolean OnLeftSliderLayoutInterceptTouch(MotionEvent ev);
	}

	private final Scroller scroller;
	private final int touchSlop;
	/**
	 * Share of the layout's width given to the menu: 0.7 gives 756 px on a layout 1080 px wide.
	 */
	private float sliderRatio = 0.7f;
	private int menuWidth;
	private int offset; // current left of the content
	/**
	 * The state reported to the listener. It is set before the slide starts, so it can lead offset
	 * for up to 300 ms.
	 */
	private boolean open;
	/**
	 * Set once a horizontal move passes touchSlop. While it is true, onLayout does not snap
	 * offset.
	 */
	private boolean dragging;
	private float downX, downY, lastX;
	private View belowView;
	private OnLeftSliderLayoutStateListener listener;

	public LeftSliderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// the content takes every touch it gets, so none falls through to the menu below
		getChildAt(1).setClickable(true);
	}

	public void setOnLeftSliderLayoutListener(OnLeftSliderLayoutStateListener l) {
		listener = l;
	}

	/** Wider menu for big screens. */
	public void sendSliderWidth() {
		// 0.8 gives 864 px on a 1080 px layout. requestLayout re-measures, so menuWidth follows,
		// and so does offset when idle.
		sliderRatio = 0.8f;
		requestLayout();
	}

	/** The view (the list) that must take no touches while the menu is open. */
	public void sendBelowVIew(View v) {
		belowView = v;
	}

	public void open() {
		setOpen(true);
		slideTo(menuWidth);
	}

	public void close() {
		setOpen(false);
		slideTo(0);
	}

	private void setOpen(boolean b) {
		// Only real changes reach belowView and the listener, so repeated open() calls notify
		// once.
		if (open != b) {
			open = b;
			belowView.setEnabled(!b);
			listener.OnLeftSliderLayoutStateChanged(b);
		}
	}

	private void slideTo(int x) {
		// Starts from wherever the content is, so an interrupted slide or a half drag carries on:
		// from offset 300 to 756 it moves 456 px over 300 ms.
		scroller.startScroll(offset, 0, x - offset, 0, 300);
		// Removing first keeps only one chain of frame callbacks running.
		removeCallbacks(slide);
		postOnAnimation(slide);
	}

	// moves the content one animation frame on
	private final Runnable slide = new Runnable() {
		@Override
		public void run() {
			if (scroller.computeScrollOffset()) {
				moveContent(scroller.getCurrX());
				postOnAnimation(this);
			}
		}
	};

	private void moveContent(int x) {
		offset = x;
		View content = getChildAt(1);
		// offsetLeftAndRight moves the child without a layout pass. The delta is taken from the
		// child's current left, so x acts as an absolute position.
		content.offsetLeftAndRight(x - content.getLeft());
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		menuWidth = (int) (width * sliderRatio);
		getChildAt(0).measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// When idle, offset snaps to the open state, so after a width change such as
		// sendSliderWidth an open menu stays fully shown. During a drag or animation the live
		// offset is kept.
		if (scroller.isFinished() && !dragging) {
			offset = open ? menuWidth : 0;
		}
		View menu = getChildAt(0);
		View content = getChildAt(1);
		menu.layout(0, 0, menu.getMeasuredWidth(), menu.getMeasuredHeight());
		content.layout(offset, 0, offset + content.getMeasuredWidth(), content.getMeasuredHeight());
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!listener.OnLeftSliderLayoutInterceptTouch(ev)) {
			return false;
		}
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = ev.getY();
			dragging = false;
			// a touch on the content while open is ours: it closes the menu
			return open && x >= getChildAt(1).getLeft();
		case MotionEvent.ACTION_MOVE:
			float dx = x - downX;
			// Claims only drags toward the other state: rightward moves while closed, leftward
			// while open. With a touchSlop of 16, a move of 20 px right and 5 px down while closed
			// is claimed.
			if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
					&& (dx > 0) != open) {
				dragging = true;
				lastX = x;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = lastX = x;
			downY = ev.getY();
			dragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(x - downX) > touchSlop
					&& Math.abs(x - downX) > Math.abs(ev.getY() - downY)) {
				dragging = true;
			}
			if (dragging) {
				scroller.forceFinished(true);
				// Moves by the change since the last event, clamped to 0..menuWidth: with
				// menuWidth 756, offset 700 and a 100 px step, the content stops at 756.
				// forceFinished stops any running slide so it does not fight the finger.
				moveContent(Math.max(0, Math.min(menuWidth, offset + (int) (x - lastX))));
			}
			lastX = x;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// Direction is judged from the start point only, so ending anywhere right of downX
				// opens, even after a short drag.
				if (x > downX) {
					open();
				} else {
					close();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_UP && open
					&& downX >= getChildAt(1).getLeft()) {
				close(); // a tap on the content
			}
			break;
		}
		// Returning true keeps the rest of the gesture coming here.
		return true;
	}
}
