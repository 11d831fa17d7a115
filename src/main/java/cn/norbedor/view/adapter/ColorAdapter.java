/*
 * Shows a grid of StyleOptions colour icons, of which at most three may be picked. Picked ids are
 * kept in color_ids as a comma-joined string with a leading comma, and their number in
 * color_select_count. A click toggles the row's flag image and adds or removes the id; getView
 * derives each flag from color_ids, and getColorIds returns the ids without the leading comma.
 */
package cn.norbedor.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.StyleOptions;
import cn.norbedor.npk.ui.base.BaseActivity;

import java.util.List;

public class ColorAdapter extends BaseAdapter {

	private List<StyleOptions> list;
	private Context context;
	private int color_select_count;
	/**
	 * Empty, or a leading-comma list such as ",5,12" after picking 5 then 12.
	 */
	private String color_ids = "";
	
	public ColorAdapter(Context context,List<StyleOptions> list) {
		super();
		this.list = list;
		this.context = context;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * ",5,12" becomes "5,12"; no picks gives "".
	 */
	public String getColorIds() {
		if (color_ids.startsWith(",")) {
			return color_ids.substring(1);
		}
		return color_ids;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.style_color_item_layout,null);
		}
		ImageView shenlan_iv = (ImageView)convertView.findViewById(R.id.find_style_shenlan_iv);
		// The context must be a BaseActivity, whose app supplies the bitmap manager for the icon.
		shenlan_iv.setBackgroundColor(context.getResources().getColor(R.color.white));
		((BaseActivity)context).getApp().getBitmapManager((Activity)context).display(shenlan_iv,list.get(position).getIcon());
		// A recycled row shows the mark of the option now at this position, not of the one before.
		boolean selected = (color_ids + ",").contains("," + list.get(position).getId() + ",");
		// With color_ids ",5,12", id 12 matches ",12," inside ",5,12,".
		convertView.findViewById(R.id.find_style_shenlan_flag_iv).setVisibility(selected ? View.VISIBLE : View.GONE);
		
		// Each bind attaches a new listener bound to the option now at this position.
		convertView.setOnClickListener(new OnItemClick(list.get(position)));
		
		return convertView;
	}
	
	private class OnItemClick implements View.OnClickListener {
		
		private StyleOptions o;
		
		public OnItemClick (StyleOptions option) {
			o = option;
		}

		@Override
		public void onClick(View v) {
			ImageView iv = (ImageView) v.findViewById(R.id.find_style_shenlan_flag_iv);
			// The flag's visibility matches membership in color_ids because getView sets it from
			// that string.
			if (iv.getVisibility() == View.VISIBLE) {
				iv.setVisibility(View.GONE);
				
				// match the whole id so that a longer id sharing its prefix is kept
				String ids = (color_ids + ",").replace("," + o.getId() + ",", ",");
				// Removing 5 from ",5,12": ",5,12," becomes ",12,", and dropping the trailing
				// comma leaves ",12".
				color_ids = ids.substring(0, ids.length() - 1);
				color_select_count--;
			} else {
				// A fourth pick is refused with a toast and nothing changes.
				if (color_select_count < 3) {
					iv.setVisibility(View.VISIBLE);
					
					color_ids += "," + o.getId();
					++color_select_count;
				} else {
					((BaseActivity)context).showToast("限选三个颜色");
				}
			}
		}
		
	}
}
