/*
 * Adapts a list of ShengFenResponse entries to single-text rows, each showing its entry's value; a
 * null list gives no rows.
 */
package cn.norbedor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.ShengFenResponse;

import java.util.List;

/**
 * Rows of a province, city or district list: the name of each place.
 */
public class ShengFengAdapte extends BaseAdapter {
	private Context context;
	private List<ShengFenResponse> list;

	public ShengFengAdapte(Context context, List<ShengFenResponse> list) {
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
		// The position serves as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated with no parent, so the row root's XML layout params are dropped; a recycled
			// row skips inflation and only has its text reset.
			convertView = LayoutInflater.from(context).inflate(R.layout.shengfengitem, null);
		}
		TextView textView = (TextView) convertView.findViewById(R.id.shengfeng_textView);
		textView.setText(list.get(position).getValue());
		return convertView;
	}
}
