/*
 * Adds a single header TextView at construction. Tapping it, which goes through performItemClick,
 * and a long enough downward drag from the top both call startRefresh. startRefresh fires the
 * listener once and holds refreshing until the caller calls onRefreshComplete. makeRow, dp and
 * LOADING_TEXT are package-visible, so PullAndLoadListView builds its footer the same way.
 */
package com.app.petster.loadmoreListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView whose first row is a "Tap to refresh" header. Tapping the header, or pulling the list
 * down while it is at the top, calls the OnRefreshListener; the header reads "Loading…" until
 * onRefreshComplete(). The header is the list's only header view, so adapter rows start at list
 * position 1.
 */
public class PullToRefreshListView extends ListView {

	public interface OnRefreshListener {
		void onRefresh();
	}

	private static final String TAP_TEXT = "Tap to refresh";
	static final String LOADING_TEXT = "Loading\u2026";

	private OnRefreshListener onRefreshListener;
	private TextView refreshView;
	/**
	 * Blocks a second refresh from starting until onRefreshComplete.
	 */
	private boolean refreshing;
	/**
	 * The Y of an ACTION_DOWN that began with the top row in view, or -1 when no pull can count.
	 */
	private float downY = -1;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		refreshView = makeRow(TAP_TEXT);
		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startRefresh();
			}
		});
		// Added during construction, before any adapter can be set, so it is always position 0.
		addHeaderView(refreshView);
	}

	TextView makeRow(String text) {
		TextView row = new TextView(getContext());
		int pad = dp(14);
		row.setPadding(pad, pad, pad, pad);
		row.setGravity(Gravity.CENTER);
		row.setText(text);
		return row;
	}

	int dp(int value) {
		// Converts dp to pixels with the display density and truncates. For example, 14 dp at
		// density 2.0 gives 28 px, and 100 dp at 1.5 gives 150 px.
		return (int) (value * getResources().getDisplayMetrics().density);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		onRefreshListener = listener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		refreshView.setText(TAP_TEXT);
	}

	private void startRefresh() {
		// With no listener, a tap or a pull does nothing and the header keeps its tap text.
		if (refreshing || onRefreshListener == null) {
			return;
		}
		refreshing = true;
		refreshView.setText(LOADING_TEXT);
		onRefreshListener.onRefresh();
	}

	// The header row's position never reaches the caller's OnItemClickListener.
	@Override
	public boolean performItemClick(View view, int position, long id) {
		if (position < getHeaderViewsCount()) {
			startRefresh();
			return true;
		}
		return super.performItemClick(view, position, id);
	}

	// A downward drag of 100dp that starts and ends with the header in view refreshes.
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A drag counts only if the top row was visible when the finger went down; -1 marks a
			// drag that did not start there.
			downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
			break;
		case MotionEvent.ACTION_UP:
			// For example, at density 2.0 the finger must lift more than 200 px below where it
			// went down, with the top row still first visible.
			if (downY >= 0 && getFirstVisiblePosition() == 0 && ev.getY() - downY > dp(100)) {
				startRefresh();
			}
			downY = -1;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = -1;
			break;
		}
		// Events always pass on to ListView, so a pull also scrolls normally and is never consumed
		// here.
		return super.dispatchTouchEvent(ev);
	}
}
