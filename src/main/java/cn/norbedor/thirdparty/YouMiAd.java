/*
 * Builds a banner ad view: each call initialises the YouMi AdManager with the app's id and secret,
 * then wraps a new screen-fitting AdView, full width and content height, in a fresh RelativeLayout
 * returned to the caller.
 */
package cn.norbedor.thirdparty;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

import net.youmi.android.AdManager;
import net.youmi.android.banner.AdSize;
import net.youmi.android.banner.AdView;

public class YouMiAd {
	
	public View getAd(Context mContext){
		// 广告条容器
		RelativeLayout mLyAdv = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		AdManager.getInstance(mContext).init("YOUR_YOUMI_APP_ID",
				"YOUR_YOUMI_APP_SECRET", false);
		// 创建广告条
		AdView adView = new AdView(mContext, AdSize.FIT_SCREEN);
		// 添加到广告条容器中
		mLyAdv.addView(adView, reParams);
		return mLyAdv;
	}

}
