package cn.norbedor.view.slidingmenu;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

/**
 * A menu behind the activity's content: showing the menu slides the content aside (to the left
 * when the menu is on the right) until only the behind offset of it is left in view. The content
 * can also be dragged aside while sliding is enabled.
 */
public class SlidingMenu extends FrameLayout {

	public static final int LEFT = 0;
	public static final int RIGHT = 1;

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;

	private static final int ANIMATION_DURATION = 250;
	private static final int MARGIN_DP = 48;
	private static final int MIN_FLING_VELOCITY_DP = 400;

	private final FrameLayout mViewBehind;
	private final FrameLayout mViewAbove;
	private final Scroller mScroller;

	private int mMode = LEFT;
	private int mTouchModeAbove = TOUCHMODE_MARGIN;
	private int mBehindOffset;
	private int mShadowWidth;
	private Drawable mShadowDrawable;
	private boolean mFadeEnabled = true;
	private float mFadeDegree = 0.33f;
	private float mBehindScrollScale = 0.33f;
	private boolean mSlidingEnabled = true;
	private boolean mMenuShowing;

	/** How far the content is moved aside, in pixels: 0 closed, getMenuWidth() open. */
	private int mOpenOffset;

	private final int mTouchSlop;
	private final int mMinFlingVelocity;
	private float mDownX, mDownY, mLastX;
	private boolean mDragging;
	private VelocityTracker mVelocityTracker;

	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
		mViewBehind = new FrameLayout(context);
		mViewAbove = new FrameLayout(context);
		addView(mViewBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(mViewAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mScroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		mTouchSlop = configuration.getScaledTouchSlop();
		mMinFlingVelocity = (int) (MIN_FLING_VELOCITY_DP * context.getResources().getDisplayMetrics().density);
		setWillNotDraw(false);
	}

	/** The view in front, which slides. */
	public void setContent(View view) {
		show(mViewAbove, view);
	}

	/** The menu behind the content; replaces the one shown before. */
	public void setMenu(View view) {
		show(mViewBehind, view);
	}

	/** Makes view the only child of frame, taking it from where it was. */
	private static void show(FrameLayout frame, View view) {
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		frame.removeAllViews();
		frame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/** LEFT (0) or RIGHT (1): the side the menu is on. */
	public void setMode(int mode) {
		mMode = mode;
		requestLayout();
	}

	/** TOUCHMODE_MARGIN (0, drag from the edge), TOUCHMODE_FULLSCREEN (1); any other value: no drag. */
	public void setTouchModeAbove(int touchMode) {
		mTouchModeAbove = touchMode;
	}

	/** How much of the content stays in view while the menu shows. */
	public void setBehindOffsetRes(int resId) {
		mBehindOffset = getContext().getResources().getDimensionPixelSize(resId);
		requestLayout();
	}

	public void setShadowWidthRes(int resId) {
		mShadowWidth = getContext().getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		mShadowDrawable = getContext().getResources().getDrawable(resId);
		invalidate();
	}

	/** Whether the menu is darkened while it is (partly) covered. */
	public void setFadeEnabled(boolean enabled) {
		mFadeEnabled = enabled;
		updateBehind();
	}

	/** How far the menu moves along with the content: 0 keeps it still, 1 moves it as far. */
	public void setBehindScrollScale(float scale) {
		mBehindScrollScale = scale;
		updateBehind();
	}

	/** Enables or disables opening the menu by dragging and by the callers' flings. */
	public void isShow(boolean show) {
		mSlidingEnabled = show;
	}

	public boolean isSlidingEnabled() {
		return mSlidingEnabled;
	}

	public boolean isMenuShowing() {
		return mMenuShowing;
	}

	public void showMenu() {
		mMenuShowing = true;
		smoothOpenTo(getMenuWidth());
	}

	public void showContent() {
		mMenuShowing = false;
		smoothOpenTo(0);
	}

	private int getMenuWidth() {
		return Math.max(0, getWidth() - mBehindOffset);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int menuWidth = Math.max(0, getMeasuredWidth() - mBehindOffset);
		mViewBehind.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int width = right - left;
		int height = bottom - top;
		int menuWidth = mViewBehind.getMeasuredWidth();
		if (mMode == RIGHT) {
			mViewBehind.layout(width - menuWidth, 0, width, height);
		} else {
			mViewBehind.layout(0, 0, menuWidth, height);
		}
		mViewAbove.layout(0, 0, width, height);
		if (changed) {
			mScroller.forceFinished(true);
			setOpenOffset(mMenuShowing ? getMenuWidth() : 0);
		}
	}

	private void smoothOpenTo(int offset) {
		mScroller.forceFinished(true);
		if (getWidth() == 0) {
			setOpenOffset(offset);
			return;
		}
		mScroller.startScroll(mOpenOffset, 0, offset - mOpenOffset, 0, ANIMATION_DURATION);
		removeCallbacks(mSlideStep);
		postOnAnimation(mSlideStep);
	}

	/** One frame of a slide started by smoothOpenTo. */
	private final Runnable mSlideStep = new Runnable() {
		@Override
		public void run() {
			if (mScroller.computeScrollOffset()) {
				setOpenOffset(mScroller.getCurrX());
				if (!mScroller.isFinished()) {
					postOnAnimation(this);
				}
			}
		}
	};

	private void setOpenOffset(int offset) {
		mOpenOffset = Math.max(0, Math.min(offset, getMenuWidth()));
		mViewAbove.setTranslationX(mMode == RIGHT ? -mOpenOffset : mOpenOffset);
		updateBehind();
		invalidate();
	}

	/** Moves and darkens the menu as far as scroll scale and fade say for the current offset. */
	private void updateBehind() {
		int menuWidth = getMenuWidth();
		float closed = menuWidth == 0 ? 1 : 1 - (float) mOpenOffset / menuWidth;
		float shift = closed * menuWidth * mBehindScrollScale;
		mViewBehind.setTranslationX(mMode == RIGHT ? shift : -shift);
		mViewBehind.setAlpha(mFadeEnabled ? 1 - mFadeDegree * closed : 1);
		mViewBehind.setVisibility(mOpenOffset > 0 || mMenuShowing ? View.VISIBLE : View.INVISIBLE);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mShadowDrawable != null && mShadowWidth > 0 && mOpenOffset > 0) {
			int left;
			if (mMode == RIGHT) {
				left = getWidth() - mOpenOffset;
			} else {
				left = mOpenOffset - mShadowWidth;
			}
			mShadowDrawable.setBounds(left, 0, left + mShadowWidth, getHeight());
			mShadowDrawable.draw(canvas);
		}
	}

	/** Whether x lies on the part of the content still in view. */
	private boolean isOnContent(float x) {
		if (mMode == RIGHT) {
			return x < getWidth() - mOpenOffset;
		}
		return x > mOpenOffset;
	}

	/** Whether a touch at x may start a drag that opens the menu. */
	private boolean canStartOpening(float x) {
		if (mTouchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		if (mTouchModeAbove == TOUCHMODE_MARGIN) {
			int margin = (int) (MARGIN_DP * getResources().getDisplayMetrics().density);
			return mMode == RIGHT ? x > getWidth() - margin : x < margin;
		}
		return false;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mSlidingEnabled && !mMenuShowing) {
			return false;
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			mDragging = false;
			mScroller.forceFinished(true);
			// While the menu shows, the content part takes the touch: a tap closes the menu.
			return mMenuShowing && isOnContent(ev.getX());
		case MotionEvent.ACTION_MOVE:
			if (!mSlidingEnabled) {
				return false;
			}
			float dx = ev.getX() - mDownX;
			float dy = ev.getY() - mDownY;
			boolean towardMenu = mMode == RIGHT ? dx < 0 : dx > 0;
			if (Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(dy)
					&& (mMenuShowing || (towardMenu && canStartOpening(mDownX)))) {
				mDragging = true;
				mLastX = ev.getX();
				return true;
			}
			return false;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = mLastX = ev.getX();
			mDownY = ev.getY();
			return mMenuShowing || mSlidingEnabled;
		case MotionEvent.ACTION_MOVE:
			if (!mDragging && mSlidingEnabled && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
				mDragging = true;
			}
			if (mDragging) {
				float delta = ev.getX() - mLastX;
				setOpenOffset(mOpenOffset + (int) (mMode == RIGHT ? -delta : delta));
			}
			mLastX = ev.getX();
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mVelocityTracker.computeCurrentVelocity(1000);
				float velocity = mVelocityTracker.getXVelocity();
				if (mMode == RIGHT) {
					velocity = -velocity;
				}
				boolean open;
				if (Math.abs(velocity) > mMinFlingVelocity) {
					open = velocity > 0;
				} else {
					open = mOpenOffset > getMenuWidth() / 2;
				}
				if (open) {
					showMenu();
				} else {
					showContent();
				}
			} else if (mMenuShowing && ev.getActionMasked() == MotionEvent.ACTION_UP
					&& isOnContent(ev.getX())) {
				showContent();
			}
			mDragging = false;
			mVelocityTracker.recycle();
			mVelocityTracker = null;
			return true;
		}
		return true;
	}
}
