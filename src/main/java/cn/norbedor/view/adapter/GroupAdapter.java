/*
 * Lists groups with a logo, name, member count and description, and can highlight one group chosen
 * by its fid. getView recycles rows through a ViewHolder and fills every field on each bind. Null
 * text is replaced with an empty string so recycled rows never show a previous group's values. The
 * background is chosen per row. The accessors at the end let a caller read the fid, name or
 * followed flag of a clicked position from the same list.
 */
package cn.norbedor.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Group;

import java.util.List;

public class GroupAdapter extends BaseAdapter {

	private List<Group> list;
	private BitmapManager manager;
	private Context context;
	/**
	 * Read once from resources in the constructor and applied again after each background change.
	 */
	private int padding;
	/**
	 * Stays null with the three-argument constructor, which turns highlighting off.
	 */
	private String fid;

	public GroupAdapter(BitmapManager manager, Context context, List<Group> list) {
		this.list = list;
		this.manager = manager;
		this.context = context;
		padding = (int) context.getResources()
				.getDimension(R.dimen.group_item_layout_padding);
	}

	public GroupAdapter(BitmapManager manager, Context context,
			List<Group> list, String fid) {
		this(manager, context, list);
		this.fid = fid;
	}

	@Override
	public int getCount() {
		return this.list.size();
	}

	@Override
	public Object getItem(int position) {
		return this.list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.group_item_layout, null);
			holder.layout = (RelativeLayout) convertView
					.findViewById(R.id.group_item_layout1);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.group_item_iv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.group_item_title_tv);
			holder.countView = (TextView) convertView
					.findViewById(R.id.group_item_count_tv);
			holder.descView = (TextView) convertView
					.findViewById(R.id.group_item_content_tv);

			convertView.setTag(holder);
		}
		ViewHolder holder = (ViewHolder) convertView.getTag();
		Group group = list.get(position);
		// The image view is passed to the manager on every bind, so a recycled row is pointed at
		// the current logo.
		manager.display(holder.imageView, group.getLogo());
		if (group.getName() != null) {
			holder.nameView.setText(group.getName());
		} else {
			holder.nameView.setText("");
		}
		// The member count is followed by a fixed text suffix.
		holder.countView.setText(group.getJoin_count() + "个成员");
		if (group.getDesc() != null) {
			holder.descView.setText(group.getDesc());
		} else {
			holder.descView.setText("");
		}
		// fid is checked first, so no comparison happens without one. When a fid is set, a group
		// whose fid is null throws here.
		if (fid != null && group.getFid().equals(fid)) {
			holder.layout
					.setBackgroundResource(R.drawable.item_select_bg);
		} else {
			holder.layout
					.setBackgroundResource(R.drawable.list_item_selector_bg);
		}
		// Setting a background resource can replace the view's padding with the drawable's own, so
		// the padding is restored after either branch.
		holder.layout.setPadding(padding, padding, padding, padding);
		return convertView;
	}

	class ViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView descView;
		TextView countView;
		RelativeLayout layout;
	}

	public String getFid(int position) {
		return list.get(position).getFid();
	}

	public String getName(int position) {
		return list.get(position).getName();
	}
	
	public boolean isFollowed(int position) {
		return list.get(position).isIs_followed();
	}

}
