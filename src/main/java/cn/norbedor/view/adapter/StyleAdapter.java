/*
 * Fills grid cells from a list of Style entries: each cell's label gets the style's name, and its
 * image view is passed together with the style's image value to the shared BitmapManager. A null
 * list gives no cells, and cells are reused through convertView.
 */
package cn.norbedor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Style;

import java.util.List;

/**
 * Grid of styles, each with its picture and name.
 */
public class StyleAdapter extends BaseAdapter {
	private Context context;
	private List<Style> list;
	/**
	 * Supplied by the caller and shared; this adapter only calls display on it.
	 */
	private BitmapManager manager;

	public StyleAdapter(Context context, List<Style> list, BitmapManager manager) {
		this.context = context;
		this.list = list;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.style_type_item_layout, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.style_type_item_imageview);
		TextView nameView = (TextView) convertView.findViewById(R.id.style_type_item_name_tv);
		Style style = list.get(position);
		nameView.setText(style.getName());
		// Runs for recycled cells as well, so the reused image view is pointed at the new style's
		// image each time.
		manager.display(imageView, style.getImg());
		return convertView;
	}
}
