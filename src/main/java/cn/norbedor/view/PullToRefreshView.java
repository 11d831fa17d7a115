/*
 * Turns vertical drags that begin at the content's top or bottom into pulls that change the
 * header's top margin, which shifts the whole column of header, content and footer.
 * onInterceptTouchEvent and isRefreshViewScroll choose the pull direction, onTouchEvent passes
 * each later move to headerPrepareToRefresh or footerPrepareToRefresh, and on release either a
 * refresh starts or the margin snaps back to minus the header height. Header and footer each step
 * through PULL_TO_REFRESH, RELEASE_TO_REFRESH and REFRESHING. No new pull starts while either side
 * is refreshing, so the owner must call onHeaderRefreshComplete or onFooterRefreshComplete after
 * its listener fires.
 */
package cn.norbedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.norbedor.npk.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Vertical container around one AdapterView or ScrollView: pulled down at the content's top it
 * shows the header and asks for a refresh, pulled up at the content's bottom it shows the footer
 * and asks for the next page. The header sits above the content by a negative top margin; pulling
 * changes that margin.
 */
public class PullToRefreshView extends LinearLayout {

	/**
	 * Header and footer each hold one of these; they start at PULL_TO_REFRESH and change only
	 * through touch handling, the refreshing methods and the complete methods.
	 */
	private static final int PULL_TO_REFRESH = 2;
	private static final int RELEASE_TO_REFRESH = 3;
	private static final int REFRESHING = 4;

	private static final int PULL_UP_STATE = 0;
	private static final int PULL_DOWN_STATE = 1;

	/** A finger move of this many pixels moves the header by about a third as much. */
	private static final float FRICTION = 0.3f;

	private View mHeaderView;
	private View mFooterView;
	private TextView mHeaderTextView;
	private TextView mHeaderUpdateTextView;
	private ProgressBar mHeaderProgressBar;
	private TextView mFooterTextView;
	private ProgressBar mFooterProgressBar;
	/**
	 * Measured once when each view is built; they give the resting margin (minus the header
	 * height) and both release thresholds.
	 */
	private int mHeaderViewHeight;
	private int mFooterViewHeight;

	/**
	 * Set in onFinishInflate from the layout's children; with neither present both edge checks
	 * return false and no pull ever starts.
	 */
	private AdapterView<?> mAdapterView;
	private ScrollView mScrollView;

	/**
	 * Raw screen Y of the last accepted event; each move is measured as the step since then, not
	 * since the finger went down.
	 */
	private int mLastMotionY;
	/**
	 * Moves shorter than this many pixels never start a pull.
	 */
	private int mTouchSlop;
	private int mHeaderState = PULL_TO_REFRESH;
	private int mFooterState = PULL_TO_REFRESH;
	/** PULL_UP_STATE, PULL_DOWN_STATE, or -1 while no pull runs. */
	private int mPullState = -1;

	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	/** Cleared by stopScroll while the screen animates, so that drags are left alone. */
	private boolean scrollEnable = true;

	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;
	private OnScrollListener mOnScrollListener;

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(LinearLayout.VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		// Inflated against this view only to get its layout params, then added at index 0 with a
		// top margin of minus its height, so it rests just above the visible area.
		mHeaderView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_header, this, false);
		mHeaderTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_text);
		mHeaderUpdateTextView = (TextView) mHeaderView.findViewById(R.id.pull_to_refresh_updated_at);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.pull_to_refresh_progress);
		mHeaderTextView.setText("下拉刷新");
		mHeaderViewHeight = measureHeight(mHeaderView);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mHeaderViewHeight);
		params.topMargin = -mHeaderViewHeight;
		addView(mHeaderView, 0, params);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Added after the XML children, so it sits directly below the content and comes into view
		// only when the header margin goes below minus the header height.
		mFooterView = LayoutInflater.from(getContext()).inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView.findViewById(R.id.pull_to_load_text);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.pull_to_load_progress);
		mFooterTextView.setText("上拉加载更多");
		mFooterViewHeight = measureHeight(mFooterView);
		addView(mFooterView, new LayoutParams(LayoutParams.MATCH_PARENT, mFooterViewHeight));
		// Header and footer are scanned too; if several AdapterViews or ScrollViews are present,
		// the last of each kind wins.
		for (int i = 0; i < getChildCount(); i++) {
			View view = getChildAt(i);
			if (view instanceof AdapterView<?>) {
				mAdapterView = (AdapterView<?>) view;
			} else if (view instanceof ScrollView) {
				mScrollView = (ScrollView) view;
			}
		}
	}

	private int measureHeight(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		// MATCH_PARENT (-1) and WRAP_CONTENT (-2) are not positive, so such heights fall through
		// to an unconstrained measure.
		int height = p != null && p.height > 0 ? p.height : 0;
		if (height > 0) {
			return height;
		}
		child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		return child.getMeasuredHeight();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		int y = (int) e.getRawY();
		switch (e.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new gesture clears any pull direction left over from the previous one.
			mLastMotionY = y;
			mPullState = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			// Once a move is judged a pull, the gesture is taken from the child and mPullState is
			// set, so onTouchEvent receives the rest; the move that crossed the slop only resets
			// the base Y and does not shift the header.
			if (isRefreshViewScroll(y - mLastMotionY)) {
				mLastMotionY = y;
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While stopped, every event is consumed without touching any pull state.
		if (!scrollEnable) {
			return true;
		}
		int y = (int) event.getRawY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastMotionY = y;
			mPullState = -1;
			break;
		case MotionEvent.ACTION_MOVE:
			int deltaY = y - mLastMotionY;
			if (mPullState == -1) {
				// The content took no touch, so the pull is decided here.
				if (!isRefreshViewScroll(deltaY)) {
					// mLastMotionY is left as it was, so small moves add up until together they
					// pass the touch slop.
					break;
				}
			} else if (mPullState == PULL_DOWN_STATE) {
				// Only the step since the last move is passed on; changingHeaderViewTopMargin
				// damps it, so a 30-pixel move shifts the header by 9.
				headerPrepareToRefresh(deltaY);
			} else if (mPullState == PULL_UP_STATE) {
				footerPrepareToRefresh(deltaY);
			}
			mLastMotionY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int topMargin = getHeaderTopMargin();
			if (mPullState == PULL_DOWN_STATE && mHeaderState != REFRESHING) {
				// A margin of 0 or more means the whole header has shown, so the refresh starts; a
				// shorter pull hides the header again.
				if (topMargin >= 0) {
					headerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			} else if (mPullState == PULL_UP_STATE && mFooterState != REFRESHING) {
				// Pulling up drives the margin below minus the header height; the footer has fully
				// shown at minus (header + footer). With header 60 and footer 50, a margin of -110
				// or lower loads, while -90 snaps back to -60.
				if (Math.abs(topMargin) >= mHeaderViewHeight + mFooterViewHeight) {
					footerRefreshing();
				} else {
					setHeaderTopMargin(-mHeaderViewHeight);
				}
			}
			// Cleared so the next gesture picks its direction anew.
			mPullState = -1;
			break;
		}
		// Returning true on the down event keeps the rest of the gesture coming here even when no
		// child took it.
		return true;
	}

	/**
	 * Decides whether a move of deltaY pixels is a pull of this view rather than a scroll of the
	 * content. Every downward move is reported to the OnScrollListener.
	 */
	private boolean isRefreshViewScroll(int deltaY) {
		// No move counts as a pull while scrolling is stopped or either side is refreshing, nor
		// while it is shorter than the touch slop.
		if (!scrollEnable || mHeaderState == REFRESHING || mFooterState == REFRESHING
				|| Math.abs(deltaY) < mTouchSlop) {
			return false;
		}
		// Only downward moves that passed the checks above reach the listener, and they do so even
		// when no pull follows.
		if (deltaY > 0 && mOnScrollListener != null) {
			mOnScrollListener.slideDown();
		}
		// Down at the top is tested first; with an empty list both edges hold and the sign of
		// deltaY alone picks the side.
		if (deltaY > 0 && pullRefreshEnable && isContentAtTop()) {
			mPullState = PULL_DOWN_STATE;
			return true;
		}
		if (deltaY < 0 && pullLoadEnable && isContentAtBottom()) {
			mPullState = PULL_UP_STATE;
			return true;
		}
		return false;
	}

	private boolean isContentAtTop() {
		if (mAdapterView != null) {
			// An empty adapter or one with no laid-out rows counts as being at both edges, so
			// pulls still work on an empty list.
			if (mAdapterView.getCount() == 0 || mAdapterView.getChildCount() == 0) {
				return true;
			}
			// The first row must be position 0 and its top must not have scrolled above the list's
			// top padding.
			return mAdapterView.getFirstVisiblePosition() == 0
					&& mAdapterView.getChildAt(0).getTop() >= mAdapterView.getPaddingTop();
		}
		if (mScrollView != null) {
			return mScrollView.getScrollY() <= 0;
		}
		return false;
	}

	private boolean isContentAtBottom() {
		if (mAdapterView != null) {
			if (mAdapterView.getCount() == 0 || mAdapterView.getChildCount() == 0) {
				return true;
			}
			View last = mAdapterView.getChildAt(mAdapterView.getChildCount() - 1);
			// The last item must be on screen and its row's bottom must lie within the list's
			// height.
			return mAdapterView.getLastVisiblePosition() == mAdapterView.getCount() - 1
					&& last.getBottom() <= mAdapterView.getHeight();
		}
		if (mScrollView != null) {
			View child = mScrollView.getChildAt(0);
			// A ScrollView without a child counts as at the bottom; otherwise its bottom is
			// reached once the child's height is at most the visible height plus scrollY, e.g.
			// 1000 <= 600 + 400.
			return child == null
					|| child.getMeasuredHeight() <= mScrollView.getHeight() + mScrollView.getScrollY();
		}
		return false;
	}

	/**
	 * The label is set only when the margin crosses 0, once per crossing rather than on every
	 * move.
	 */
	private void headerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (newTopMargin >= 0 && mHeaderState != RELEASE_TO_REFRESH) {
			mHeaderTextView.setText("松开后刷新");
			mHeaderState = RELEASE_TO_REFRESH;
		} else if (newTopMargin < 0 && mHeaderState != PULL_TO_REFRESH) {
			mHeaderTextView.setText("下拉刷新");
			mHeaderState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Same as the header, with the crossing line at minus (header + footer) height.
	 */
	private void footerPrepareToRefresh(int deltaY) {
		int newTopMargin = changingHeaderViewTopMargin(deltaY);
		if (Math.abs(newTopMargin) >= mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != RELEASE_TO_REFRESH) {
			mFooterTextView.setText("松开后加载");
			mFooterState = RELEASE_TO_REFRESH;
		} else if (Math.abs(newTopMargin) < mHeaderViewHeight + mFooterViewHeight
				&& mFooterState != PULL_TO_REFRESH) {
			mFooterTextView.setText("上拉加载更多");
			mFooterState = PULL_TO_REFRESH;
		}
	}

	/**
	 * Moves the header by the damped delta, never below the header's own height when pulling down
	 * nor above the footer's height when pulling up.
	 */
	private int changingHeaderViewTopMargin(int deltaY) {
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		// Example: margin -60 and a 30-pixel move down give -60 + 9 = -51.
		float newTopMargin = params.topMargin + deltaY * FRICTION;
		if (mPullState == PULL_DOWN_STATE) {
			// With header 60 and footer 50, pulling down stays within -60..60, so the header can
			// overshoot by its own height, and pulling up stays within -160..-60.
			newTopMargin = Math.max(-mHeaderViewHeight, Math.min(newTopMargin, mHeaderViewHeight));
		} else {
			newTopMargin = Math.min(-mHeaderViewHeight,
					Math.max(newTopMargin, -mHeaderViewHeight - mFooterViewHeight * 2));
		}
		// The cast truncates toward zero: a 1-pixel move takes -60 to -59 when pulling down, but
		// leaves -60 unchanged when pulling up.
		params.topMargin = (int) newTopMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
		return params.topMargin;
	}

	private void headerRefreshing() {
		// The state is set before the listener runs, so moves during the refresh are not taken as
		// pulls until onHeaderRefreshComplete.
		mHeaderState = REFRESHING;
		// Margin 0 keeps the whole header in view while refreshing.
		setHeaderTopMargin(0);
		mHeaderTextView.setText("正在刷新……");
		mHeaderProgressBar.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	private void footerRefreshing() {
		mFooterState = REFRESHING;
		// Holds the margin at minus (header + footer), leaving exactly the footer in view below
		// the content.
		setHeaderTopMargin(-(mHeaderViewHeight + mFooterViewHeight));
		mFooterTextView.setText("加载中……");
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	private void setHeaderTopMargin(int topMargin) {
		// Sets the margin directly, without the clamping in changingHeaderViewTopMargin;
		// reassigning the params requests a new layout.
		LayoutParams params = (LayoutParams) mHeaderView.getLayoutParams();
		params.topMargin = topMargin;
		mHeaderView.setLayoutParams(params);
		invalidate();
	}

	private int getHeaderTopMargin() {
		return ((LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	/**
	 * Hides the header again after a refresh and notes the time; does nothing visible when no
	 * refresh runs.
	 */
	public void onHeaderRefreshComplete() {
		// Only a running refresh moves the header back and stamps the time; the label, spinner and
		// state are reset in every case.
		if (mHeaderState == REFRESHING) {
			setHeaderTopMargin(-mHeaderViewHeight);
			// Month-day and hour:minute, formatted in the device's default locale.
			mHeaderUpdateTextView.setText("最近更新："
					+ new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date()));
			mHeaderUpdateTextView.setVisibility(View.VISIBLE);
		}
		mHeaderTextView.setText("下拉刷新");
		mHeaderProgressBar.setVisibility(View.GONE);
		mHeaderState = PULL_TO_REFRESH;
	}

	/**
	 * Hides the footer again after loading; does nothing visible when no load runs.
	 */
	public void onFooterRefreshComplete() {
		if (mFooterState == REFRESHING) {
			// The resting margin also takes the footer back out of view.
			setHeaderTopMargin(-mHeaderViewHeight);
		}
		mFooterTextView.setText("上拉加载更多");
		mFooterProgressBar.setVisibility(View.GONE);
		mFooterState = PULL_TO_REFRESH;
	}

	/** Whether pulling up at the bottom loads more. */
	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
	}

	/** Whether pulling down at the top refreshes. */
	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
	}

	/** Leaves drags to the content until startScroll. */
	public void stopScroll() {
		scrollEnable = false;
	}

	public void startScroll() {
		scrollEnable = true;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener headerRefreshListener) {
		mOnHeaderRefreshListener = headerRefreshListener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		mOnScrollListener = onScrollListener;
	}

	/**
	 * Called from onTouchEvent on the release that starts a header refresh.
	 */
	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}

	/** Told when the user drags downward, whether or not a refresh may follow. */
	public interface OnScrollListener {
		public void slideDown();
	}
}
