/*
 * Shows a full-width drop-down list of StyleOptions, 350 dp tall, under a TextView. Each show call
 * fills the list and binds a click handler to that TextView. Picking an item writes its value into
 * the TextView, passes the item to the owning FindStylesActivity, and dismisses the window. The
 * context must be that activity, since it is cast both to Activity and to FindStylesActivity.
 */
package cn.norbedor.npk;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.norbedor.npk.entity.StyleOptions;
import cn.norbedor.npk.ui.FindStylesActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.view.adapter.PullDownMenuAdapter;

import java.util.List;

public class PullDownWindow {

	private PopupWindow window;
	private Context context;
	private ListView listView;
	private LinearLayout topLayout;

	public PullDownWindow(Context context) {
		this.context = context;
		init(context);
	}

	private void init(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.main_pulldown_menu_layout, null);
		topLayout = (LinearLayout) view.findViewById(R.id.main_pulldown_top_layout);
		listView = (ListView) view.findViewById(R.id.main_pulldown_listview);
		// Converts 350 dp to pixels for the window height.
		int height = (int) DensityUtil.dp2Px((Activity) this.context, 350f);
		window = new PopupWindow(view, ((Activity) context).getWindowManager().getDefaultDisplay().getWidth(), height);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}

	/**
	 * bg is a resource id for the top area's background, and view must be a TextView. The adapter
	 * and listener are replaced on each call, so one window can serve several anchors. If already
	 * showing, only the content changes and the window stays where it is.
	 */
	public void show(View view, List<StyleOptions> list, int bg) {
		topLayout.setBackgroundResource(bg);
		listView.setAdapter(new PullDownMenuAdapter(context, list));
		listView.setOnItemClickListener(new OnItemClick((TextView) view));
		if (!window.isShowing()) {
			window.showAsDropDown(view, 0, 0);
		}
	}

	/**
	 * Remembers which TextView opened the menu so the chosen value goes back to it.
	 */
	private class OnItemClick implements AdapterView.OnItemClickListener {
		private TextView textView;

		public OnItemClick(TextView textView) {
			this.textView = textView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			PullDownMenuAdapter adapter = (PullDownMenuAdapter) parent.getAdapter();
			// Displays the adapter's value for the row.
			textView.setText(adapter.getValue(position));
			((FindStylesActivity) context).setValue(textView, (StyleOptions) adapter.getItem(position));
			// Closes the menu after the choice has been applied.
			window.dismiss();
		}

	}
}
