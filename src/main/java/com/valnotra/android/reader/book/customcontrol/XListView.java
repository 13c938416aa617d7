/*
 * List view that raises a refresh request when the list is pulled down past a threshold while at
 * the top, and a load-more request when its footer scrolls into view or is tapped. onTouchEvent
 * sums the pull distance over a gesture, and onScroll watches for the footer. Both report to the
 * single IXListViewListener. mPullLoading and mPullRefreshing block repeat requests until the
 * owner calls setPullLoadEnable.
 */
package com.valnotra.android.reader.book.customcontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valnotra.android.reader.R;

/**
 * ListView with paging: a header row that asks for a refresh when pulled down and a footer row
 * that asks for more items when reached or tapped. The header row is always there, so adapter
 * positions are shifted by one.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/**
	 * Both callbacks run on the UI thread, from a touch, a click or a scroll.
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** Pull distance in dp that starts a refresh. */
	private static final int PULL_REFRESH_DISTANCE_DP = 60;

	private IXListViewListener mListener;

	private LinearLayout mHeaderView;
	private TextView mHeaderText;
	private TextView mFooterText;

	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;
	private boolean mPullRefreshing = false;
	/**
	 * A value of -1 means no gesture is being tracked, so a MOVE that arrives without a DOWN adds
	 * nothing to the pull.
	 */
	private float mLastY = -1;
	/**
	 * Net downward travel in raw pixels while the top row is visible; moving back up subtracts.
	 */
	private float mPulled = 0;

	public XListView(Context context) {
		super(context);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initWithContext(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initWithContext(context);
	}

	private void initWithContext(Context context) {
		mHeaderView = new LinearLayout(context);
		mHeaderText = new TextView(context);
		mHeaderText.setGravity(Gravity.CENTER);
		mHeaderText.setText(R.string.xlistview_header_hint_normal);
		mHeaderView.addView(mHeaderText, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		// The header is added as a non-selectable row, so it shifts adapter positions even when
		// its text is hidden.
		addHeaderView(mHeaderView, null, false);

		mFooterText = new TextView(context);
		mFooterText.setGravity(Gravity.CENTER);
		int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
		mFooterText.setPadding(padding, padding, padding, padding);
		mFooterText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(mFooterText, null, false);

		setPullRefreshEnable(true);
		setPullLoadEnable(false);
		// Registered on the superclass directly; a later setOnScrollListener call replaces this
		// view as listener and turns off automatic load-more.
		super.setOnScrollListener(this);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Hides only the text; the header row stays in the list.
		mHeaderText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * Also ends a running load: callers switch paging on or off when the new items arrive.
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		// This is the only place that clears mPullRefreshing, so a second refresh waits until the
		// owner calls this method.
		mPullRefreshing = false;
		mFooterText.setText(R.string.xlistview_footer_hint_normal);
		mFooterText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	private void startLoadMore() {
		// Ignored while paging is off or a request is already pending, so a repeated scroll or tap
		// raises one onLoadMore.
		if (!mEnablePullLoad || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterText.setText(R.string.xlistview_footer_hint_loading);
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulled = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY >= 0 && getFirstVisiblePosition() == 0) {
				mPulled += ev.getRawY() - mLastY;
			}
			mLastY = ev.getRawY();
			break;
		// Any other action, including up, cancel and extra-finger events, ends the gesture; at
		// density 2 a pull must exceed 120 px to refresh.
		default:
			float distance = PULL_REFRESH_DISTANCE_DP * getResources().getDisplayMetrics().density;
			if (mEnablePullRefresh && !mPullRefreshing && mPulled > distance && mListener != null) {
				mPullRefreshing = true;
				mListener.onRefresh();
			}
			mLastY = -1;
			mPulled = 0;
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// The footer coming into view asks for the next page.
		if (totalItemCount > 2 && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// totalItemCount includes the header and footer, so more than 2 means at least one
			// real item; for example, header, 3 items and footer give 5, and first 0 plus 5
			// visible reaches 5.
			startLoadMore();
		}
	}
}
