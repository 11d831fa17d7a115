/*
 * Shows a full-screen popup of face images from the assets "face" folder, 28 per grid page in a
 * ViewPager, with a cursor image that slides under the pages. The constructor builds the
 * animations first, then inflates the views and the popup. show hides the soft keyboard and slides
 * the panel in. A tap on the popup's root view plays the slide-out animation, whose end calls
 * hide. hide makes the panel GONE at once and dismisses the popup 100 ms later. isShowAnimation is
 * true while the slide-out runs, which stops a second tap from restarting it. Grid item taps go to
 * the listener given to the constructor.
 */
package cn.norbedor.npk;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import cn.norbedor.view.adapter.FaceAdapter;
import cn.norbedor.view.adapter.ViewPagerAdapter;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FaceWindows {

	private Context context;
	private PopupWindow faceWindow;
	private TranslateAnimation inAnimation;
	private TranslateAnimation outAnimation;
	private View layout;
	private Handler handler = new Handler();
	private AdapterView.OnItemClickListener itemClickListener;
	/**
	 * Set true when the slide-out starts and false after hide runs at its end.
	 */
	private boolean isShowAnimation = false;

	public FaceWindows(Context context, AdapterView.OnItemClickListener listener) {
		// Must run before init so both animations exist before any show or tap; the slide-out's
		// end callback calls hide.
		initAnimation();
		this.itemClickListener = listener;
		init(context);
	}

	public void show(View parent, int gravity, int x, int y) {
		// Dismisses if already showing, otherwise shows at the bottom; both branches then replay
		// the slide-in and make the panel visible.
		if (faceWindow.isShowing()) {
			faceWindow.dismiss();
		} else {
			hideSoftInputFromWindow();
			faceWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		}
		layout.clearAnimation();
		layout.startAnimation(inAnimation);
		layout.setVisibility(View.VISIBLE);
	}

	private void hideSoftInputFromWindow() {
		// The context must be an Activity, since it is cast here and in init.
		Activity activity = (Activity) context;
		// With no focused view there is no window token to hide the keyboard from.
		if (activity.getCurrentFocus() != null && activity.getCurrentFocus().getWindowToken() != null) {
			((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	public void init(Context context) {
		this.context = context;
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		View facesWin = inflater.inflate(R.layout.face_layout, null);
		layout = facesWin.findViewById(R.id.faces_container);
		// Taps that reach the root view rather than a grid item start the slide-out instead of
		// dismissing at once.
		facesWin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!isShowAnimation) {
					layout.clearAnimation();
					layout.startAnimation(outAnimation);
				}
			}
		});
		initViewPager(facesWin);

		// The popup matches the display size, so its root view covers the screen and receives taps
		// around the panel.
		faceWindow = new PopupWindow(facesWin, ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(), ((Activity) context).getWindowManager().getDefaultDisplay().getHeight());
		// Giving the popup a background lets it react to outside touches and the back key while
		// focusable.
		faceWindow.setBackgroundDrawable(new BitmapDrawable());
		faceWindow.setFocusable(true);
		faceWindow.setOutsideTouchable(true);
	}

	private void initViewPager(View show) {
		ViewPager mPager = (ViewPager) show.findViewById(R.id.face_pager);
		ArrayList<View> listViews = new ArrayList<View>();
		listViews.addAll(getFacePageView());
		mPager.setAdapter(new ViewPagerAdapter(listViews));
		mPager.setCurrentItem(0);
		// The page count is passed so the cursor can be sized to one slot per page.
		mPager.setOnPageChangeListener(new FaceOnPageChangeListener(show, listViews.size()));
	}

	/**
	 * Builds one grid page per 28 faces.
	 */
	private List<View> getFacePageView() {
		List<String> faces = getFileNames();
		List<View> listViews = new ArrayList<View>();
		LayoutInflater mInflater = ((Activity) context).getLayoutInflater();
		// Integer division plus one: 30 faces give 2 pages (28 and 2), exactly 28 give 2 pages
		// with the second empty, and 0 give one empty page.
		int page = faces.size() / 28 + 1;
		for (int i = 0; i < page; i++) {
			View view = mInflater.inflate(R.layout.face_grid_view, null);
			GridView gridView = (GridView) view.findViewById(R.id.share_face_grid);
			gridView.setAdapter(new FaceAdapter(context, getPageFaceNames(faces, i)));
			gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
			// Every page shares the one listener passed to the constructor.
			gridView.setOnItemClickListener(itemClickListener);
			listViews.add(view);
		}
		return listViews;
	}

	private List<String> getFileNames() {
		AssetManager assetManager = context.getAssets();
		List<String> filenames = new ArrayList<String>();
		try {
			// If listing throws, the empty list is returned and a single empty page results.
			filenames = Arrays.asList(assetManager.list("face"));
		} catch (IOException e) {
			e.printStackTrace();
		}
		return filenames;
	}

	/**
	 * Returns indices from page*28 up to the smaller of (page+1)*28 and the list size; page 1 of
	 * 30 names yields indices 28 and 29.
	 */
	private List<String> getPageFaceNames(List<String> list, int page) {
		List<String> pageFaces = new ArrayList<String>();
		int s = page * 28;
		int e = (page + 1) * 28;
		int range = list.size();
		for (int i = s; i < e; i++) {
			if (i < range) {
				pageFaces.add(list.get(i));
			} else {
				break;
			}
		}
		return pageFaces;
	}

	public void hide() {
		// The Runnable runs on the thread whose looper created the handler, 100 ms after the panel
		// is hidden.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				faceWindow.dismiss();
			}
		}, 100);
		layout.setVisibility(View.GONE);
	}

	private void initAnimation() {
		// Slides in from 330 px below to its place in 200 ms; the slide-out reverses this.
		inAnimation = new TranslateAnimation(0f, 0f, 330f, 0f);
		inAnimation.setDuration(200);
		outAnimation = new TranslateAnimation(0f, 0f, 0f, 330f);
		outAnimation.setDuration(200);
		outAnimation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				isShowAnimation = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				hide();
				isShowAnimation = false;
			}
		});
	}

	/**
	 * Moves the page cursor to the slot of the selected page. Each slot is the screen width
	 * divided by the page count, and the cursor bitmap sits centred in it.
	 */
	public class FaceOnPageChangeListener implements ViewPager.OnPageChangeListener {
		private int bmpW;
		private int offset;
		private int currIndex;
		private int page_width;
		private ImageView cursor;

		public FaceOnPageChangeListener(View view, int size) {
			initImageView(view, size);
			// Equals one slot width, apart from integer rounding in offset.
			page_width = offset * 2 + bmpW;
		}

		private void initImageView(View view, int size) {
			cursor = (ImageView) view.findViewById(R.id.page_cursor);
			bmpW = BitmapFactory.decodeResource(FaceWindows.this.context.getResources(), R.drawable.page_bottom_bar).getWidth();
			DisplayMetrics dm = new DisplayMetrics();
			((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) cursor.getLayoutParams();
			// The cursor view takes one slot's width.
			params.width = screenW / size;
			cursor.setLayoutParams(params);
			// Centres the bitmap in its slot: with a 720 px screen, 3 pages and a 100 px bitmap,
			// the slot is 240, offset is 70, and page_width is 240.
			offset = (screenW / size - bmpW) / 2;
			Matrix matrix = new Matrix();
			matrix.postTranslate(offset, 0);
			cursor.setImageMatrix(matrix);
		}

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		/**
		 * Positions are relative to the cursor's laid-out place, and fillAfter keeps it at the end
		 * point. With page_width 240: 0→1 animates 0→240, 1→2 animates 240→480, and 2→1 animates
		 * 480→240.
		 */
		@Override
		public void onPageSelected(int page) {
			int start_x = 0;
			int end_x = 0;
			if (currIndex < page) {
				if (currIndex == 0) {
					start_x = 0;
					end_x = page_width * page;
				} else {
					start_x = page_width * (page - 1);
					end_x = page_width * page;
				}
			} else {
				start_x = page_width * currIndex;
				end_x = page_width * (currIndex - 1);
			}
			Animation animation = new TranslateAnimation(start_x, end_x, 0, 0);
			// Updated only after the start and end have been computed from the old index.
			currIndex = page;
			animation.setFillAfter(true);
			animation.setDuration(500);
			cursor.startAnimation(animation);
		}

	}
}
