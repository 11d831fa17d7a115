package cn.norbedor.view.adapter;

import android.view.View;

import java.util.List;

/**
 * The style pages: the pages are the views of the given list, as in ViewPagerAdapter.
 */
public class StylePagerAdapter extends ViewPagerAdapter {

	public StylePagerAdapter(List<View> views) {
		super(views);
	}
}
