package cn.norbedor.npk.ui;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.view.LoadingView;

/** Test helper: the product texts of the waterfall tiles an activity shows, and its loading view. */
final class Tiles {

	private Tiles() {
	}

	static List<String> of(Activity a) {
		List<String> out = new ArrayList<String>();
		collect(a.getWindow().getDecorView(), out);
		return out;
	}

	/** Whether a loading view still shows in the activity. */
	static boolean loading(View v) {
		if (v instanceof LoadingView) {
			return true;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				if (loading(((ViewGroup) v).getChildAt(i))) {
					return true;
				}
			}
		}
		return false;
	}

	private static void collect(View v, List<String> out) {
		if (v.getId() == R.id.scrollview_item_content_tv) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
