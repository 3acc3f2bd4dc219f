/*
 * Adds a footer row below PullToRefreshListView's header. init builds the footer and a scroll
 * listener, and setOnLoadMoreListener shows or hides the footer. startLoadMore is the single path
 * that fires the listener, and the loadingMore flag blocks it until the caller reports
 * onLoadMoreComplete. Footer taps arrive through performItemClick, not through the caller's item
 * listener.
 */
package com.app.petster.loadmoreListview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * PullToRefreshListView with a "Load more" footer. Tapping the footer, or scrolling until the last
 * row is in view, calls the OnLoadMoreListener once; the footer reads "Loading…" until
 * onLoadMoreComplete(). With no listener the footer is hidden and nothing loads.
 */
public class PullAndLoadListView extends PullToRefreshListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final String LOAD_MORE_TEXT = "Load more";

	private OnLoadMoreListener onLoadMoreListener;
	private TextView loadMoreView;
	/**
	 * True from startLoadMore until onLoadMoreComplete; it blocks repeat calls while scrolling
	 * continues at the bottom.
	 */
	private boolean loadingMore;
	/**
	 * The last state reported by onScrollStateChanged. It starts idle, so the first layout does
	 * not count as a scroll.
	 */
	private int scrollState = OnScrollListener.SCROLL_STATE_IDLE;

	public PullAndLoadListView(Context context) {
		super(context);
		init();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public PullAndLoadListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		loadMoreView = makeRow(LOAD_MORE_TEXT);
		loadMoreView.setVisibility(View.GONE);
		loadMoreView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// The frame collapses to nothing while the text inside is hidden.
		FrameLayout footer = new FrameLayout(getContext());
		footer.addView(loadMoreView);
		addFooterView(footer);

		// This is the list's scroll listener, so a caller that later sets its own replaces it and
		// stops scroll-triggered loading.
		setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				scrollState = state;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Only a scroll by the user loads; laying out a short list does not.
				if (scrollState != SCROLL_STATE_IDLE
						&& totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount) {
					// totalItemCount includes the header and the footer, so the middle test
					// requires at least one adapter row. For example, 1 header, 20 rows and 1
					// footer give 22, and loading starts once first plus visible reaches 22.
					startLoadMore();
				}
			}
		});
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
		loadMoreView.setVisibility(listener == null ? View.GONE : View.VISIBLE);
	}

	public void onLoadMoreComplete() {
		loadingMore = false;
		loadMoreView.setText(LOAD_MORE_TEXT);
	}

	private void startLoadMore() {
		if (loadingMore || onLoadMoreListener == null) {
			return;
		}
		loadingMore = true;
		// LOADING_TEXT comes from PullToRefreshListView, so the header and the footer show the
		// same wording.
		loadMoreView.setText(LOADING_TEXT);
		onLoadMoreListener.onLoadMore();
	}

	// The footer row's position never reaches the caller's OnItemClickListener.
	@Override
	public boolean performItemClick(View view, int position, long id) {
		// The footer is the last position. With 1 header, 20 rows and 1 footer, getCount is 22 and
		// position 21 loads, while position 0 goes to the superclass's refresh handling.
		if (position >= getHeaderViewsCount() && position >= getCount() - getFooterViewsCount()) {
			startLoadMore();
			return true;
		}
		return super.performItemClick(view, position, id);
	}
}
