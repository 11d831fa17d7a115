/*
 * Implements a two-state switch inside an inflated layout. Touching the toggle_futiao_iv view
 * slides the togglebutton_indicate_iv view 34% of its own width to the right (checked) or back
 * (unchecked) in a 200 ms animation that holds its end position. isCheck changes when an animation
 * is started, not when it ends, and toggle requests that arrive while one runs are dropped. Each
 * request sets enableChgListener; onAnimationEnd passes the new state to the listener only if that
 * flag is set, then clears it. Both views are looked up only in onFinishInflate, so the layout
 * must supply them.
 */
package cn.norbedor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norbedor.npk.R;

public class ToggleButton extends RelativeLayout implements Animation.AnimationListener {

    private AnimationSet animationSet;
    private ImageView fubiao;
    private ImageView indicate;
    private OnChangedListener onChangedListener;
    private boolean isCheck = false;
    /**
     * Set by this listener's start and end callbacks and read by every toggle path.
     */
    private volatile boolean isAnimationShow = false;
    /**
     * Set even when no animation starts, so it stays true until some later animation ends.
     */
    private volatile boolean enableChgListener = false;

    public ToggleButton(Context context) {
        super(context);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    	super.onLayout(changed, l, t, r, b);
    }
    
    private float downX;
    
    private OnTouchListener onTouchListener = new OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final float touchX = event.getX();
            switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Moving more than 7 px right checks and more than 7 px left unchecks, during the
                // drag itself; later moves do nothing once the state matches or while the
                // animation runs.
                if (touchX > downX + 7) {
                    changeToRight();
                } else if (touchX < downX - 7) {
                    changeToLeft();
                }
                break;
            case MotionEvent.ACTION_UP:
                // A release within 7 px of the press counts as a tap and flips the state.
                if (Math.abs(touchX - downX) < 7) {
                    change();
                }
                break;
            }
            // Returns true for every event so the rest of the gesture keeps arriving here.
            return true;
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Both views must exist in the inflated layout; a missing fubiao makes the next line
        // throw.
        fubiao = (ImageView) findViewById(R.id.toggle_futiao_iv);
        indicate = (ImageView) findViewById(R.id.togglebutton_indicate_iv);

        fubiao.setOnTouchListener(onTouchListener);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        isAnimationShow = false;
        
        // 状态发生改变，且要求的时候才调用
        if (onChangedListener != null && enableChgListener) {
            onChangedListener.OnChanged(isCheck);
            enableChgListener = false;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
        isAnimationShow = true;
    }

    public static interface OnChangedListener {
        public void OnChanged(boolean check);
    }

    public boolean isEnableChgListener() {
        return enableChgListener;
    }

    public void setEnableChgListener(boolean enableChgListener) {
        this.enableChgListener = enableChgListener;
    }

    public void setOnChangedListener(OnChangedListener l) {
        this.onChangedListener = l;
    }
    
    /**
     * Does nothing when the state already matches; otherwise it animates and, at the end, notifies
     * the listener like a user toggle.
     */
    public void setState(boolean check) {
        if (isCheck != check) {
            if (check) {
                changeToRight();
            } else {
                changeToLeft();
            }
        }
    }

    private void change() {
        enableChgListener = true;
        // While an animation runs the flip is dropped, but the flag set above stays on.
        if (!isAnimationShow) {
            if (isCheck) {
                animationSet = getGoLeftAnimation();
                isCheck = false;
            } else {
                animationSet = getGoRightAnimation();
                isCheck = true;
            }
            
            animationSet.setAnimationListener(this);
            indicate.startAnimation(animationSet);
        }
    }

    private void changeToLeft() {
        enableChgListener = true;
        if (!isAnimationShow && isCheck) {
            isCheck = false;
            animationSet = getGoLeftAnimation();

            animationSet.setAnimationListener(this);
            indicate.startAnimation(animationSet);
        }
    }

    private void changeToRight() {
        enableChgListener = true;
        if (!isAnimationShow && !isCheck) {
            isCheck = true;
            animationSet = getGoRightAnimation();
            animationSet.setAnimationListener(this);
            indicate.startAnimation(animationSet);
        }
    }

    /**
     * Moves from 0 to 0.34 of the indicator's own width; fillAfter keeps it there after the 200
     * ms.
     */
    private AnimationSet getGoRightAnimation() {
        AnimationSet slide = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.00f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.34f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slide.addAnimation(translate);
        slide.setFillAfter(true);
        slide.setDuration(200);
        return slide;
    }

    /**
     * The reverse of getGoRightAnimation, from 0.34 back to 0.
     */
    private AnimationSet getGoLeftAnimation() {
        AnimationSet slide = new AnimationSet(true);
        TranslateAnimation translate = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0.34f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.00f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0.0f);
        slide.addAnimation(translate);
        slide.setFillAfter(true);
        slide.setDuration(200);
        return slide;
    }
}
