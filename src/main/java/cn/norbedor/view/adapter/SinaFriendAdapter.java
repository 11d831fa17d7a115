/*
 * Lists social friends with an avatar, a name, two counts and an on or off marker taken from each
 * item's check field. getView inflates a row only when no recycled one is given. It stores the
 * row's views in a ViewHolder tag and binds all fields again each time. The holder is kept in an
 * instance field, so it refers to the row bound most recently.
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
import cn.norbedor.thirdparty.model.SinaFriends;

import java.util.List;

public class SinaFriendAdapter extends BaseAdapter {
	private List<SinaFriends> list;
	private Context context;
	private BitmapManager manager;
	private boolean isCheck = false;
	/**
	 * Overwritten on every getView call, so it holds only the last bound row's views.
	 */
	ViewHolder holder = null;

	public SinaFriendAdapter(BitmapManager manager, Context context,
			List<SinaFriends> list) {
		this.list = list;
		this.context = context;
		this.manager = manager;
	}

	@Override
	public int getCount() {
		// Throws on a null list.
		return list.size();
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.sina_friends_item, null);
			holder.sina_firend_img = (ImageView) convertView
					.findViewById(R.id.sina_firend_img);
			holder.sina_firend_name = (TextView) convertView
					.findViewById(R.id.sina_firend_name);
			holder.guanzhu_sum = (TextView) convertView
					.findViewById(R.id.guanzhu_sum);
			holder.fensi_sum = (TextView) convertView
					.findViewById(R.id.fensi_sum);
			holder.sina_friends_off = (ImageView) convertView
					.findViewById(R.id.sina_friends_ooo);

			// The listener and the tag are set only when a row is first inflated, so the tag holds
			// the item that the row was inflated for.
			holder.sina_friends_off.setOnClickListener(listener);
			holder.sina_friends_off.setTag(list.get(position));
			convertView.setTag(holder);
		}

		holder = (ViewHolder) convertView.getTag();

		// A check value of exactly "c" shows the on image; null or any other value shows the off
		// image.
		if (list.get(position).getIsChack() == null) {
			holder.sina_friends_off
					.setBackgroundResource(R.drawable.huifeng_off);
		} else if (list.get(position).getIsChack().equals("c")) {
			holder.sina_friends_off.setBackgroundResource(R.drawable.huifeng_on);
		} else {
			holder.sina_friends_off.setBackgroundResource(R.drawable.huifeng_off);
		}

		// Every text and image is set on each bind, so a recycled row shows the current friend.
		manager.display(holder.sina_firend_img, this.list.get(position)
				.getAvatar_hd());
		holder.sina_firend_name.setText(this.list.get(position).getName());
		holder.guanzhu_sum.setText(this.list.get(position).getFriends_count());
		holder.fensi_sum.setText(this.list.get(position).getFollowers_count());

		return convertView;
	}

	class ViewHolder {
		ImageView sina_firend_img;
		TextView sina_firend_name;
		TextView guanzhu_sum;
		TextView fensi_sum;
		ImageView sina_friends_off;
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
		}

	};
}
