/*
 * Draws a vertical picker over a WheelAdapter: onDraw paints the current item in the middle band
 * and its neighbours above and below, shifted by scrollingOffset and faded with distance from the
 * centre. Drags from the GestureDetector and steps from the Scroller both go through doScroll,
 * which moves the offset and turns currentItem by one for each whole item height passed. When a
 * fling ends, computeScroll starts justify, a short second scroll that brings the offset back to
 * zero; a finger lift without a fling starts it from onTouchEvent. The justifying flag stops that
 * second scroll from starting yet another.
 */
package cn.norbedor.view.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import cn.norbedor.npk.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker wheel: shows a few items of its adapter around the current one, which sits in
 * the middle band. Dragging or flinging turns it; it always comes to rest on an item.
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;
	private static final int ITEM_HEIGHT_DP = 40;
	private static final int TEXT_SIZE_SP = 20;
	private static final int SCROLL_DURATION = 300;

	private WheelAdapter adapter;
	private int currentItem = 0;
	private boolean isCyclic = false;
	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();

	private final TextPaint textPaint;
	private final Drawable background;
	private final Drawable centerDrawable;
	private final int itemHeight;

	/** How far, in pixels, the items are moved from their rest place (positive = down). */
	private int scrollingOffset;
	private final Scroller scroller;
	private final GestureDetector gestureDetector;
	private int lastScrollY;
	private boolean justifying;

	public WheelView(Context context) {
		super(context);
		float density = context.getResources().getDisplayMetrics().density;
		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// Item height and text size are given in dp and sp; scaledDensity also follows the user's
		// font scale.
		itemHeight = (int) (ITEM_HEIGHT_DP * density);
		textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(TEXT_SIZE_SP * scaledDensity);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.BLACK);
		background = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context, new DecelerateInterpolator());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch stops any fling or settle in progress; a stopped Scroller reports no
				// more offsets, so computeScroll starts no settle for it.
				scroller.forceFinished(true);
				justifying = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is the previous Y minus the current one, so negating it makes a
				// downward drag positive, the same sign as scrollingOffset.
				doScroll((int) -distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				// The Scroller counts from 0 and computeScroll passes on only the change since
				// lastScrollY, so the baseline is reset before each scroll. Bounds of a thousand
				// item heights each way leave a fling practically unlimited.
				lastScrollY = 0;
				scroller.fling(0, 0, 0, (int) velocityY, 0, 0, -itemHeight * 1000, itemHeight * 1000);
				postInvalidateOnAnimation();
				return true;
			}
		});
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		scrollingOffset = 0;
		invalidate();
	}

	public void setCyclic(boolean isCyclic) {
		this.isCyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	/**
	 * Makes index the current item and tells the changing listeners when it differs from the one
	 * before. Out of range it wraps on a cyclic wheel and is ignored otherwise.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		int count = adapter.getItemsCount();
		if (index < 0 || index >= count) {
			if (!isCyclic) {
				return;
			}
			// Wraps into range both ways, e.g. index -1 with 5 items gives ((-1 % 5) + 5) % 5 = 4,
			// and 7 gives 2.
			index = ((index % count) + count) % count;
		}
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, currentItem);
			}
			invalidate();
		}
	}

	/**
	 * Moves the items by delta pixels; every whole item height passed turns the current item by
	 * one. A non-cyclic wheel stops at its first and last item.
	 */
	private void doScroll(int delta) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scrollingOffset += delta;
		// Integer division truncates toward zero, so less than a whole item either way turns
		// nothing. With itemHeight 100 and currentItem 3, an offset of 250 gives steps 2, pos 1
		// and 50 pixels left over.
		int steps = scrollingOffset / itemHeight;
		int pos = currentItem - steps;
		int count = adapter.getItemsCount();
		if (isCyclic) {
			pos = ((pos % count) + count) % count;
		} else if (pos < 0) {
			// Past the first item the wheel pins to item 0 and caps the offset so that item sits
			// at most half an item below the centre; e.g. currentItem 1 and offset 350 give steps
			// 1, a cap of 150 and 50 left over. A rest of at most half an item lets justify pull
			// it back.
			steps = currentItem;
			pos = 0;
			scrollingOffset = Math.min(scrollingOffset, steps * itemHeight + itemHeight / 2);
		} else if (pos >= count) {
			// Mirror of the case above for the last item: steps is negative here and the offset is
			// floored so the last item sits at most half an item above the centre.
			steps = currentItem - count + 1;
			pos = count - 1;
			scrollingOffset = Math.max(scrollingOffset, steps * itemHeight - itemHeight / 2);
		}
		// The leftover is taken from the offset before setCurrentItem runs its listeners and
		// redraws, and stored after.
		int offset = scrollingOffset - steps * itemHeight;
		setCurrentItem(pos);
		scrollingOffset = offset;
		invalidate();
	}

	/** Starts the short scroll that brings the nearest item to rest in the middle. */
	private void justify() {
		int offset = scrollingOffset;
		if (offset == 0) {
			return;
		}
		// Rounds to the nearest item: with itemHeight 100, an offset of 70 scrolls by 30 so
		// doScroll passes a whole item and leaves 0; -70 scrolls by -30; 30 scrolls by -30 back to
		// rest. Exactly half an item goes back, which the end caps in doScroll rely on.
		int target = Math.abs(offset) > itemHeight / 2
				? (offset > 0 ? itemHeight - offset : -itemHeight - offset)
				: -offset;
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, target, SCROLL_DURATION);
		postInvalidateOnAnimation();
	}

	@Override
	public void computeScroll() {
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			int delta = y - lastScrollY;
			lastScrollY = y;
			if (delta != 0) {
				doScroll(delta);
			}
			if (scroller.isFinished()) {
				// A finished fling is followed by a settle; a finished settle only clears the
				// flag, so the two do not chain.
				if (!justifying) {
					justify();
				} else {
					justifying = false;
				}
			} else {
				postInvalidateOnAnimation();
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null) {
			return true;
		}
		if (getParent() != null) {
			// Keeps an enclosing scrolling parent from taking the vertical drag away from the
			// wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		// The detector reports a fling on ACTION_UP as handled and computeScroll settles after it;
		// a plain lift with no scroll running settles here.
		if (!gestureDetector.onTouchEvent(event) && event.getAction() == MotionEvent.ACTION_UP
				&& scroller.isFinished()) {
			justify();
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
			int maxLength = adapter != null ? adapter.getMaximumLength() : -1;
			// Room for the longest item, at least 4 characters, one text size per character; no
			// adapter or no items gives -1 and so the 4-character minimum. AT_MOST caps this at
			// the offered size.
			int wanted = (int) (Math.max(maxLength, 4) * textPaint.getTextSize()) + getPaddingLeft() + getPaddingRight();
			width = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(width, wanted) : wanted;
		}
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int wanted = VISIBLE_ITEMS * itemHeight + getPaddingTop() + getPaddingBottom();
			height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST ? Math.min(height, wanted) : wanted;
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		int height = getHeight();
		background.setBounds(0, 0, width, height);
		background.draw(canvas);
		int center = height / 2;
		if (adapter != null && adapter.getItemsCount() > 0) {
			int count = adapter.getItemsCount();
			// Rows on each side of the centre, plus one so partly visible edge rows are drawn
			// while scrolling; a 200-pixel view with 40-pixel items draws i from -3 to 3.
			int half = height / itemHeight / 2 + 1;
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// Shifts the baseline so the text is centred vertically on y instead of sitting on it.
			float baselineShift = -(fm.ascent + fm.descent) / 2;
			for (int i = -half; i <= half; i++) {
				int index = currentItem + i;
				if (isCyclic) {
					index = ((index % count) + count) % count;
				} else if (index < 0 || index >= count) {
					continue;
				}
				String text = adapter.getItem(index);
				float y = center + i * itemHeight + scrollingOffset;
				// Fraction of the half height between row and centre, capped at 1; alpha then runs
				// from 255 at the centre to 76 at the edges. A zero center would divide by zero,
				// so 1 is used.
				float distance = Math.min(1f, Math.abs(y - center) / (float) (center == 0 ? 1 : center));
				textPaint.setAlpha((int) (255 * (1 - 0.7f * distance)));
				canvas.drawText(text, width / 2f, y + baselineShift, textPaint);
			}
		}
		// The middle band is drawn last, over the item text.
		centerDrawable.setBounds(0, center - itemHeight / 2, width, center + itemHeight / 2);
		centerDrawable.draw(canvas);
	}
}
