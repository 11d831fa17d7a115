package cn.norbedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * ScrollView of the product waterfall that reports its scrolling to one OnScrollListener.
 */
public class WaterFallScrollView extends ScrollView {

	private OnScrollListener onScrollListener;
	/** The single child whose height tells when the bottom is reached. */
	private View contentView;

	public WaterFallScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Takes the inflated child; call once after inflation.
	 */
	public void initView() {
		contentView = getChildAt(0);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (onScrollListener == null) {
			return;
		}
		onScrollListener.onAutoScroll(l, t, oldl, oldt);
		if (t != oldt) {
			onScrollListener.onScroll(t, t > oldt);
		}
		if (t <= 0) {
			onScrollListener.onTop();
		} else if (contentView != null && t + getHeight() >= contentView.getMeasuredHeight()) {
			onScrollListener.onBottom();
		}
	}

	public interface OnScrollListener {
		/** The view reached its top. */
		void onTop();

		/** scrollY changed to t; down is true when the content moves toward its bottom. */
		void onScroll(int t, boolean down);

		/** The view reached its bottom. */
		void onBottom();

		/** Every scroll change, as onScrollChanged gives it. */
		void onAutoScroll(int l, int t, int oldl, int oldt);
	}
}
