/*
 * Lays child views side by side in one horizontal row and pages through them. A Handler timer
 * moves one page forward every scrollTime ms, wrapping to the first page after the last, and a
 * Scroller animates each move through computeScroll. A touch drags the content directly, then
 * snaps to a page on release or cancel. A touch-down increments currentWhat so that timer messages
 * queued earlier are ignored, and release or cancel restarts the timer under the new code. The
 * page arithmetic treats every page as exactly as wide as this layout.
 */
package cn.norbedor.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import cn.norbedor.npk.ui.HomeActivity;

public class SlidingLayout extends ViewGroup {
	private Scroller scroller;
	private Context context;

	/*Timer*/
	private boolean auto = true;
	/**
	 * Message code the timer accepts; each touch-down increments it, so a message queued before
	 * the touch fails the check in handleMessage and its chain ends.
	 */
	private int currentWhat = 0;
	/** auto-scroll interval in ms */
	private int scrollTime = 4000;
	/**
	 * Page shown or being scrolled to; during a drag it tracks the page nearest the current scroll
	 * position.
	 */
	private int currentScreenIndex = 0;
	/**
	 * False only while a finger is down; auto, set through setAutoScroll, decides whether the
	 * timer is rescheduled at all.
	 */
	private boolean autoScroll = true;
	/**
	 * X at touch-down; on release the total travel from here separates a tap from a swipe.
	 */
	private float firstMotionX = 0;
	/**
	 * X of the previous touch event, so each move scrolls by the delta since the last one.
	 */
	private float mLastMotionX;
	
	
	/*Extends Interface*/
	private OnClickListener clickListener;
	private ScrollToChangeListener scrolllistener;
	public static interface OnClickListener{
		public void onClick(int i);
	}	
	public static interface ScrollToChangeListener{
		public void change(int index);
	}
	
	/*Time handle*/
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!autoScroll)
				return;
			if (currentWhat != msg.what) {
				return;
			}
			if (getChildCount() == 0) {
				return;
			}
			// With 3 children, index 2 wraps to (2+1)%3 = 0.
			currentScreenIndex = (currentScreenIndex + 1)% getChildCount();
			scrollToScreen(currentScreenIndex);

			// The handler reposts itself, so one message keeps the whole timer chain going.
			if (autoScroll && auto) {
				handler.sendEmptyMessageDelayed(currentWhat, scrollTime);
			}
		}
	};
	
	public SlidingLayout(Context c) {
		super(c);
		this.initView(c);
	}

	public SlidingLayout(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.initView(c);
	}

	public SlidingLayout(Context c, AttributeSet attrs, int defStyle) {
		super(c, attrs, defStyle);
		this.initView(c);
	}
	
	private void initView(Context c){
		context = c;
		scroller = new Scroller(c,new DecelerateInterpolator(2));
        // Starts the timer at construction; onAttachedToWindow removes and reposts it.
        handler.sendEmptyMessageDelayed(currentWhat, scrollTime);
	}
	

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Restarts the timer that onDetachedFromWindow stopped; the message posted from the
		// constructor is replaced, not doubled.
		handler.removeMessages(currentWhat);
		if (autoScroll && auto)
			handler.sendEmptyMessageDelayed(currentWhat, scrollTime);
	}

	@Override
	protected void onDetachedFromWindow() {
		// Removes every pending message, so nothing pages while the view is detached.
		handler.removeCallbacksAndMessages(null);
		super.onDetachedFromWindow();
	}

	@Override
	public void computeScroll() {
		// Called on each frame; postInvalidate requests another frame until the Scroller reports
		// it is finished.
		if (scroller.computeScrollOffset()) {
			scrollTo(scroller.getCurrX(), 0);
			postInvalidate();
		}
	}

	
	/**
	 * scroll to the index
	 * 
	 * @param whichScreen
	 */
	public void scrollToScreen(int whichScreen) {
		// Distance is measured from the current offset, e.g. width 480, scrollX 100, screen 2
		// gives dx = 960 - 100 = 860, animated over 1500 ms.
		int dx = whichScreen * getWidth() - getScrollX();
		scroller.startScroll(getScrollX(), 0, dx, 0, 1500);
		invalidate();
		// The index and the listener update at once, before the animation ends.
		currentScreenIndex = whichScreen;
		if(scrolllistener != null){
			scrolllistener.change(currentScreenIndex);
		}
	}
	
	/**
	 * A message already queued still advances one page, since handleMessage checks only
	 * autoScroll; after that, no new message is posted.
	 */
	public void setAutoScroll(boolean auto){
		this.auto = auto;
	}

	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is the tallest child capped at the spec size; width is the spec size in any
		// measure mode.
		int height = -1;
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			getChildAt(i).measure(widthMeasureSpec, heightMeasureSpec);
			height = Math.max(height, getChildAt(i).getMeasuredHeight());
		}
		height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		// GONE children take no space, yet getChildCount elsewhere still counts them as pages.
		int childLeft = 0;
		final int childCount = getChildCount();
		for (int i = 0; i < childCount; i++) {
			final View childView = getChildAt(i);
			if (childView.getVisibility() != View.GONE) {
				final int childWidth = childView.getMeasuredWidth();
				childView.layout(childLeft, 0, childLeft + childWidth,
						childView.getMeasuredHeight());
				childLeft += childWidth;
			}
		}
	}
	
	private void snapToDestination() {
		final int screenWidth = getWidth();
		final int scrollX = getScrollX();
		// Rounds to the nearest page: width 480, scrollX 700 gives (700+240)/480 = 1.
		final int whichScreen = (scrollX + (screenWidth / 2)) / screenWidth;
		scrollToScreen(whichScreen);
	}

	/**
	 * page is -1 for back, +1 for forward, 0 for nearest; e.g. width 480, scrollX 500, page 1:
	 * 500/480 = 1, then page 2 if it exists; page -1: (500+479)/480 = 2, then page 1.
	 */
	private void snapToDestination(int page) {
		final int screenWidth = getWidth();
		final int scrollX = getScrollX();
		// Rounds down going forward and up going back, so a drag past half a page is not counted
		// twice below.
		final int whichScreen = (scrollX + (page > 0 ? 0 : page < 0 ? screenWidth - 1 : screenWidth / 2)) / screenWidth;
		int x = whichScreen;
		// Steps one page further only if that page exists; otherwise it stays on that page.
		if ((page != 0) && ((whichScreen + page) < getChildCount())
				&& ((whichScreen + page) >= 0)) {
			x += page;
		}
		scrollToScreen(x);
	}
	
	public int getCurrentIndex() {
		return currentScreenIndex;
	}
	
	@Override
	protected void finalize() throws Throwable {
		super.finalize();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With no children the touch is not consumed.
		if (getChildCount() == 0) {
			return false;
		}
		final int action = ev.getAction();
		final float x = ev.getX();
		switch (action) { 
		case MotionEvent.ACTION_DOWN: 
			firstMotionX = ev.getX();
			autoScroll = false;
			currentWhat++;
			mLastMotionX = x;
			if (!scroller.isFinished()) {
				scroller.abortAnimation();
			}
			
			((HomeActivity)context).getApp().getActivityGroup().isShowMenu(false);
			
			return true; 
		case MotionEvent.ACTION_MOVE: 
			int deltaX = (int)(mLastMotionX - x);
			mLastMotionX = x;
			
			// Dragging past the first or last page moves at a quarter of the finger's speed.
			if ((currentScreenIndex == 0 && deltaX < 0)
					|| (getChildCount() - 1 == currentScreenIndex && deltaX > 0)) {
				scrollBy(deltaX / 4, 0);
			}else{
				scrollBy(deltaX, 0);
			}
			final int screenWidth = getWidth();
			currentScreenIndex = (getScrollX() + (screenWidth / 2))/ screenWidth;
  
            return true; 
		case MotionEvent.ACTION_UP: 
			// Travel under 5 px counts as a tap on the current page; the snap below still runs.
			if (Math.abs(ev.getX() - firstMotionX) < 5 && clickListener != null) {
				clickListener.onClick(currentScreenIndex);
			}
			// More than 10 px to the right goes back a page, more than 10 px to the left goes
			// forward, and anything between snaps to the nearest page.
			if (ev.getX() - firstMotionX > 10) {
				snapToDestination(-1);
			} else if (firstMotionX - ev.getX() > 10) {
				snapToDestination(1);
			} else {
				snapToDestination();
			}

			// Restarts the timer under the code incremented at touch-down.
			if (!autoScroll) {
				autoScroll = true;
				if (auto)
					handler.sendEmptyMessageDelayed(currentWhat, scrollTime);
			}
			
			((HomeActivity)context).autoShowMenu();
			
			break; 
		// A cancelled gesture only snaps to the nearest page and never reports a click.
		case MotionEvent.ACTION_CANCEL: 
			snapToDestination();

			if (!autoScroll) {
				autoScroll = true;
				if (auto)
					handler.sendEmptyMessageDelayed(currentWhat, scrollTime);
			}	
			break;
		}
		return false;
	}
	
	public void setOnClickListener(OnClickListener listener) {
		this.clickListener = listener;
	}
	
	public void setScrollListener(ScrollToChangeListener listener){
		this.scrolllistener = listener;
	}
}
