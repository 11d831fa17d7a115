/*
 * Adapts a list of StyleOptions to menu rows: each row's text view shows the option's value, read
 * through getValue. A null list counts as empty, and rows are recycled through convertView.
 */
package cn.norbedor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.StyleOptions;

import java.util.List;

/**
 * Rows of the pull-down menu: the value of each option.
 */
public class PullDownMenuAdapter extends BaseAdapter {
	private Context context;
	private List<StyleOptions> list;

	public PullDownMenuAdapter(Context context, List<StyleOptions> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		// Positions come from getCount, so they lie within a non-null list.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** The text the row at position shows. */
	public String getValue(int position) {
		return list.get(position).getValue();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the row root's XML layout params are dropped; a recycled
			// row skips inflation and only has its text reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.main_pulldown_menu_item_layout, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.main_pulldown_menu_item_tv);
		textView.setText(getValue(position));
		return convertView;
	}
}
