/*
 * A two-state slider. A touch moves the indicate and botiao images to the right to switch on, or
 * back to the left to switch off, using 150 ms animations that stay at their end position. isOn
 * flips as soon as the animation is set up. isChanging blocks new toggles from the animation's
 * start to its end. onAnimationEnd sends the new state to the OnChangedListener only while
 * enableChgListener is set, and then clears it.
 */
package cn.norbedor.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.norbedor.npk.R;
import cn.norbedor.utils.DensityUtil;

public class SlideButton extends RelativeLayout implements Animation.AnimationListener{

	/**
	 * Found by id in onFinishInflate, so the view must be inflated from XML that contains
	 * R.id.indicate and R.id.botiao.
	 */
	private ImageView indicate,botiao;
	//当前状态
	private boolean isOn = false;
	//回调
	private OnChangedListener onChangedListener;
	
	private volatile boolean isChanging = false;

	private Context context;
	
	/**
	 * Armed by change() on every touch and cleared after one callback in onAnimationEnd.
	 */
	private volatile boolean enableChgListener=false;
	
    
	public interface OnChangedListener {
		public void OnChanged(boolean CheckState);
	}
	
	public SlideButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		indicate = (ImageView) findViewById(R.id.indicate);
		botiao=(ImageView) findViewById(R.id.botiao);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// isChanging is cleared before the callback, so the listener may start another toggle.
		isChanging = false;
		if(onChangedListener != null&&enableChgListener){
			onChangedListener.OnChanged(isOn);
			enableChgListener=false;
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {}

	@Override
	public void onAnimationStart(Animation animation) {
		isChanging = true;
	}

	public boolean isEnableChgListener() {
		return enableChgListener;
	}

	public void setEnableChgListener(boolean enableChgListener) {
		this.enableChgListener = enableChgListener;
	}

	public void setOnChangedListener(OnChangedListener listener){
		this.onChangedListener = listener;
	}
	
	public void setState(boolean on){
		// Does nothing when the state already matches. It only sets the animations without
		// attaching this listener, so neither callback nor isChanging is involved.
		if (isOn!=on) {
			if (on) {
				setRightAnimation();
			}else{
				setLeftAnimation();
			}
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		ViewGroup.LayoutParams lp= indicate.getLayoutParams();
		lp.width=(int) DensityUtil.dp2Px((Activity)context, 120);
		lp.height=(int) DensityUtil.dp2Px((Activity)context, 25);
		indicate.setLayoutParams(lp);
		
		ViewGroup.LayoutParams lps= botiao.getLayoutParams();
		lps.width=(int) DensityUtil.dp2Px((Activity)context, 200);
		lps.height=(int) DensityUtil.dp2Px((Activity)context, 25);
		botiao.setLayoutParams(lps);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// change() runs for every motion event, not only ACTION_DOWN. The isChanging check drops
		// events while an animation runs.
		change();
		return super.onTouchEvent(event);
	}
	
	private void change() {
		enableChgListener = true;
		if(!isChanging){
			if(!isOn){
				setRightAnimation();
			}else{
				setLeftAnimation();
			}
			startAnimation();
		}
	}

	private void setLeftAnimation(){
		indicate.clearAnimation();
		botiao.clearAnimation();
		indicate.setAnimation(getGoLeftAnimation());
		botiao.setAnimation(getGoLeftAnimation());
		isOn= false;
	}
	
	private void setRightAnimation(){
		indicate.clearAnimation();
		botiao.clearAnimation();
		indicate.setAnimation(getGoRightAnimation());	
		botiao.setAnimation(getGoRightAnimation());
		isOn = true;
	}
	private void startAnimation(){
		// Both animations share this listener, so onAnimationEnd runs twice per toggle. The first
		// end fires OnChanged and clears enableChgListener, so the second end sends nothing.
		indicate.getAnimation().setAnimationListener(this);
		botiao.getAnimation().setAnimationListener(this);
		indicate.startAnimation(indicate.getAnimation());
		botiao.startAnimation(botiao.getAnimation());
	}
	
	private AnimationSet getGoLeftAnimation(){
		AnimationSet animationSet =new AnimationSet(true);  
        // The offset is relative to each view's own width. For example, 0.36 × 120 dp moves
        // indicate 43.2 dp, and 0.36 × 200 dp moves botiao 72 dp.
        TranslateAnimation translateAnimation =new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.36f, Animation.RELATIVE_TO_SELF, 0.0f,  
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,0.0f);  
        animationSet.addAnimation(translateAnimation);  
        // fillAfter keeps only the drawn position; the views' layout bounds stay where they were.
        animationSet.setFillAfter(true);  
        animationSet.setDuration(150);  
        return animationSet;
	}
	
	private AnimationSet getGoRightAnimation(){
		AnimationSet animationSet = new AnimationSet(true);  
        TranslateAnimation translateAnimation =new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.36f,  
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);  
        animationSet.addAnimation(translateAnimation);  
        animationSet.setFillAfter(true);  
        animationSet.setDuration(150);  
        return animationSet;
	}
	
}
