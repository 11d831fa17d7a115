/*
 * A footer that loads more on tap rather than pull. A click shows the progress bar, switches to a
 * loading label and calls the OnFooterRefreshListener if one is set. onFooterRefreshComplete
 * restores the idle label and hides the bar. setPullLoadEnable returns to that idle state and
 * shows or hides the footer, and isEnable reports that visibility.
 */
package cn.norbedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.norbedor.npk.R;

/**
 * 点击加载更多的底部view
 * 
 */
public class RefreshFooterView extends LinearLayout {


	private TextView mFooterTextView;

	private ProgressBar mFooterProgressBar;

	private LayoutInflater mInflater;

	private OnFooterRefreshListener mOnFooterRefreshListener;

	private View mFooterView;

	public RefreshFooterView(Context context) {
		super(context);
		init();
	}

	public RefreshFooterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * 初始化布局
	 */
	private void init() {
		mInflater = LayoutInflater.from(getContext());
		addFooterView();
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:

			break;
		}
		return super.onTouchEvent(event);
	}

	private void addFooterView() {
		// Inflated with this as the parent but not attached, so the XML root gets LinearLayout
		// params. It is then added at 605 with explicit params.
		mFooterView = mInflater.inflate(R.layout.refresh_footer, this, false);
		mFooterTextView = (TextView) mFooterView
				.findViewById(R.id.pull_to_load_text);
		mFooterTextView.setText("加载更多");
		mFooterProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_load_progress);

		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		// The click goes on the inflated child, so once setPullLoadEnable(false) makes it GONE, it
		// receives no taps.
		mFooterView.setOnClickListener(onClickListener);

		addView(mFooterView, lp);
	}

	/**
	 * Field initializers run before the constructor body, so this listener exists when init calls
	 * addFooterView.
	 */
	private OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterTextView.setText("加载中……");
			if (mOnFooterRefreshListener != null) {
				mOnFooterRefreshListener.onFooterRefresh();
			}
		}
	};

	public void onFooterRefreshComplete() {
		mFooterTextView.setText("加载更多");
		mFooterProgressBar.setVisibility(View.GONE);
	}

	public void setPullLoadEnable(boolean footerEnable) {
		onFooterRefreshComplete();
		if (footerEnable) {
			mFooterView.setVisibility(View.VISIBLE);
		} else {
			mFooterView.setVisibility(View.GONE);
		}
		invalidate();
	}
	
	public boolean isEnable(){
		// Only GONE counts as disabled; an INVISIBLE footer still reports enabled.
		return mFooterView.getVisibility()!=View.GONE;
	}

	public void setOnFooterRefreshListener(
			OnFooterRefreshListener footerRefreshListener) {
		mOnFooterRefreshListener = footerRefreshListener;
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh();
	}

}
