/*
 * Shows a splash image and then either a three-page guide or, on later launches, loads data and
 * moves on to MainActivity. The guide path is chosen when the Cache table is missing or the
 * existence check throws; that path sends no requests and leaves only through the guide's last
 * page. Otherwise getData sends three requests whose results come back through loadData. A splash
 * URL response downloads a new image and saves its path under SPLASH_URL for initValues to show on
 * the next launch. The product response opens MainActivity after a second while the splash image
 * is still showing.
 */
package cn.norbedor.npk.ui;

import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.bitmap.core.BitmapDecoder;
import cn.norbedor.db.Db;
import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Cache;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.SplashResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.AppUtils;
import cn.norbedor.utils.Storage;
import cn.norbedor.view.adapter.ViewPagerAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SpalshActivity extends BaseActivity {
	private ViewPager mPager;
	private ImageView bgView;
	/**
	 * Path of the splash image saved by an earlier download, read from Storage in initValues.
	 */
	private String fileName;
	/**
	 * Storage key under which loadSplashInBackground saves the downloaded file path.
	 */
	private final String SPLASH_URL = "SPLASHURL";

	@Override
	protected void initView() {
		setContentView(R.layout.spalsh_layout);
		bgView = (ImageView) findViewById(R.id.splash_image_iv);
		mPager = (ViewPager) findViewById(R.id.splash_pager);
		// listener is a field with an initializer, so it is already set when initView runs.
		mPager.setOnPageChangeListener(listener);
		// Must follow the findViewById calls, since initValues sets bgView's background.
		initValues();
		// True when the Cache table already exists, so only a missing table or a failed check shows
		// the guide.
		boolean cacheTableExists = false;
		try {
			cacheTableExists = Db.create(this).tableIsExist(Cache.class);
		} catch (Exception e) {
			e.printStackTrace();
		}
		// First-run path: the guide replaces the splash after 2 seconds, and a shortcut is added
		// only if none exists.
		if (!cacheTableExists) {
			showGuideView();
			setAdapter();
			if (!AppUtils.hasShortcut(this)) {
				AppUtils.addShortcut(this);
			}
		} else {
			getData();
		}
	}

	/**
	 * Codes 11 and 1 are the ones handled in loadData below; code 0 from getAdInfo has no branch
	 * here.
	 */
	private void getData() {
		DataCenter.getInstance().getSplash(this, 11);
		DataCenter.getInstance().getAdInfo(this, 0);
		DataCenter.getInstance().queryProductsBySort(this, "new", "0",
				"0", 1, 8, false, 1);
	}

	/**
	 * An empty key or a deleted file leaves the layout's own background, so the first launch shows
	 * the default image.
	 */
	private void initValues() {
		fileName = Storage.get(this, SPLASH_URL);
		if (!TextUtils.isEmpty(fileName)) {
			File file = new File(fileName);

			if (file.exists()) {
				bgView.setBackgroundDrawable(new BitmapDrawable(
						BitmapDecoder.decodeFile(fileName)));
			}
		}
		Api.create().setVersion(this.getApp().getVersionName());
		User u = DataCenter.getInstance().getUserInfo(this);
		if (u != null) {
			this.getApp().login(u);
		}
	}

	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		// 11 is the code passed to getSplash in getData.
		if (what == 11) {
			SplashResponse response = (SplashResponse) result;
			if (response != null && response.getData() != null) {
				loadSplashInBackground(response.getData());
			}
		} else if (what == 1) {
			if (bgView.getVisibility() == View.VISIBLE)
				go(1000);
		}
	}

	/**
	 * The old /splash file is deleted first, and the path is saved only on success. A failed
	 * download therefore leaves a key whose file no longer exists, which initValues skips through
	 * its exists check.
	 */
	private void loadSplashInBackground(final String url) {
		String path = BitmapCommonUtils.getDiskCacheDir(this, "");
		final String name = path + "/splash";
		File file = new File(name);

		if (file.exists()) {
			file.delete();
		}

		Api.create().download(url, name, new AjaxCallBack<File>() {
			@Override
			public void onSuccess(File t) {
				Storage.save(SpalshActivity.this, SPLASH_URL, name);
				super.onSuccess(t);
			}
		});
	}

	private void showGuideView() {
		// After 2000 ms the splash image is hidden and the guide pager shown in its place.
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				bgView.setVisibility(View.GONE);
				mPager.setVisibility(View.VISIBLE);
			}
		}, 2000);
	}

	private void setAdapter() {
		ViewPagerAdapter adapter = new ViewPagerAdapter(getGuideViews());
		mPager.setAdapter(adapter);
	}

	/**
	 * Three full-screen guide images; only the last one reacts to a click, by leaving for
	 * MainActivity.
	 */
	private List<View> getGuideViews() {
		List<View> views = new ArrayList<View>();
		ImageView iv1 = new ImageView(this);
		iv1.setImageResource(R.drawable.guide1);
		iv1.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(iv1);

		ImageView iv2 = new ImageView(this);
		iv2.setImageResource(R.drawable.guide2);
		iv2.setScaleType(ImageView.ScaleType.FIT_XY);
		views.add(iv2);

		ImageView iv3 = new ImageView(this);
		iv3.setImageResource(R.drawable.guide3);
		iv3.setScaleType(ImageView.ScaleType.FIT_XY);
		iv3.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go(10);
			}
		});
		views.add(iv3);

		return views;
	}

	@Override
	protected void resume() {
	}

	@Override
	public void destroy() {

	}

	/**
	 * time is a delay in milliseconds, e.g. 1000 after the product response or 10 from the guide.
	 */
	private void go(int time) {
		Handler handler = new Handler();

		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				openActivity(MainActivity.class);
				defaultFinish();
			}
		}, time);
	}

	private ViewPager.OnPageChangeListener listener = new ViewPager.OnPageChangeListener() {
		// Counts settled frames on the last page: the first comes from landing on page 2, the next
		// from a drag past it. go fires only when count is exactly 1, so later frames post
		// nothing.
		private int count = 0;

		@Override
		public void onPageSelected(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			// leave the guide on the second settled overscroll of the last page
			if (position == 2 && positionOffset == 0
					&& positionOffsetPixels == 0) {
				if (count == 1) {
					go(10);
				}
				count++;
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}
	};
}
