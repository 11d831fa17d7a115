/*
 * Shows three dots that appear one by one and then all hide together, repeating while loading.
 * init inflates loading_view and adds count ImageViews with ids 0 to count-1. onLoading makes the
 * view visible and posts the first message. Each handler message advances currentIndex, calls
 * flashing and reposts itself while isStart is true.
 */
package cn.norbedor.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.norbedor.npk.R;
import cn.norbedor.utils.DensityUtil;

public class LoadingView extends LinearLayout {
	private final int count=3;
	private int scrollTime=500;
	private int currentIndex=0;

	private boolean isStart=false;
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			// The cycle runs over 0 to count. Values 1, 2 and 3 reveal the dots with ids 0, 1 and
			// 2, and 0 hides them all, so one full cycle is 4 ticks of 500 ms.
			currentIndex=(currentIndex+1)%(count+1);
			flashing(currentIndex);
			if (isStart) {
				// The message's what value is currentIndex, but handleMessage ignores it and uses
				// the field.
				handler.sendEmptyMessageDelayed(currentIndex, scrollTime);
			}
		}
	};

	private LinearLayout mLoadingView;

	private LayoutInflater mInflater;

	public LoadingView(Context context) {
		super(context);
		init();
	}

	public LoadingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mInflater = LayoutInflater.from(getContext());
		mLoadingView = (LinearLayout) mInflater.inflate(R.layout.loading_view,
				this, false);
		addDotImageView();
		addView(mLoadingView);
	}

	private void addDotImageView() {
		// The context is cast to Activity, so this view must be created with an Activity context.
		int length = (int) DensityUtil.dp2Px((Activity)getContext(), 5);
		int margin = (int) DensityUtil.dp2Px((Activity)getContext(), 2);
		
		LinearLayout container_view = (LinearLayout) mLoadingView.findViewById(R.id.container_layout);
		android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(
				length, length);
		lp.topMargin = margin;
		ImageView imageView;
		for (int i = 0; i < count; i++) {
			imageView = new ImageView(getContext());
			// Ids 0 to count-1 let flashing find each dot by index within mLoadingView.
			imageView.setId(i);
			imageView.setBackgroundResource(R.drawable.loading_dian);
			imageView.setVisibility(View.GONE);
			container_view.addView(imageView, lp);
		}
	}

	public void onLoading() {
		// 开启loading效果
		isStart=true;
		// 设置可见
		mLoadingView.setVisibility(View.VISIBLE);
		handler.sendEmptyMessageDelayed(currentIndex, scrollTime);
	}

	public void onLoadComplete() {
		// Only stops rescheduling; a message already queued still runs once. currentIndex is not
		// reset, so a later onLoading continues the cycle where it stopped.
		isStart=false;
		mLoadingView.setVisibility(View.GONE);
	}
	
	private void flashing(int index){
		if (index==0) {
			for (int i = 0; i < count; i++) {
				if (mLoadingView.findViewById(i)!=null) {
					mLoadingView.findViewById(i).setVisibility(View.GONE);
				}
			}
		}else {
			if (mLoadingView.findViewById(index-1)!=null) {
				mLoadingView.findViewById(index-1).setVisibility(View.VISIBLE);
			}
		}
	}

}
