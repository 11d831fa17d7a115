/*
 * Shows one row per user in a follower list, with a rounded avatar, a name, three counts and a
 * follow toggle, and sends follow or unfollow requests when the toggle is tapped. getView reuses
 * rows through a ViewHolder kept in the row's tag and fills every field on each call. The click
 * handler reads login state and credentials from the hosting BaseActivity's app object and calls
 * DataCenter. It then flips the user's is_follow flag in the shared list, so later getView calls
 * draw the new state. The context must be a BaseActivity, since click casts it.
 */
package cn.norbedor.view.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.ui.LoginActivity;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.FileOperator;
import cn.norbedor.utils.IntentUtil;

import java.io.File;
import java.util.List;

public class FansAdapter extends BaseAdapter {
	private Context context;
	private List<User> list;
	/**
	 * Used both to request an avatar and to find that avatar's file in the disk cache.
	 */
	private BitmapManager manager;

	public FansAdapter(BitmapManager manager, Context context, List<User> list) {
		this.context = context;
		this.manager = manager;
		this.list = list;
	}

	@Override
	public int getCount() {
		// The list must not be null; there is no guard here.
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.fans_item_layout, null);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.fans_item_head_iv);
			holder.nameView = (TextView) convertView
					.findViewById(R.id.fans_item_nickname_tv);
			holder.fans_xihuan_sum = (TextView) convertView
			.findViewById(R.id.fans_xihuan_sum);
			holder.fans_guanzhu_sum = (TextView) convertView
			.findViewById(R.id.fans_guanzhu_sum);
			holder.fans_fengsi_sum = (TextView) convertView
			.findViewById(R.id.fans_fengsi_sum);

			holder.button = (ImageView) convertView
					.findViewById(R.id.fans_flag_iv);
			convertView.setTag(holder);
		}
		// The tag is read on both paths, so a new row and a recycled row are handled the same way
		// from here on.
		holder = (ViewHolder) convertView.getTag();
		String avatar;
		User user = this.list.get(position);
		// An uploaded avatar address, when present, takes precedence over the profile avatar.
		if (user.getAvatarAdd() == null) {
			avatar = user.getUser_avatar();
		} else {
			avatar = user.getAvatarAdd();
		}
		try {
			// The view handed to display is never added to the row. The row's image comes from the
			// disk-cache file that is read next.
			ImageView view = new ImageView(context);
			manager.display(view, avatar);
			File file = manager.getBitmapFileFromDiskCache(avatar);
			byte[] bytes = FileOperator.getBytesFromFile(file);
			Bitmap bitmap = BitmapUtils.Bytes2Bimap(bytes);
			// A radius of 100 pixels is used to round the corners of the decoded bitmap.
			Bitmap roundedBitmap = BitmapUtils.getRoundedCornerBitmap(bitmap, 100);
			if (roundedBitmap == null) {
				// the cached file does not decode: the default head too
				holder.imageView.setImageResource(R.drawable.default_touxiang);
			} else {
				holder.imageView.setImageBitmap(roundedBitmap);
			}
		} catch (Exception e) {
			// not in the cache yet: the default head, not a previous user's avatar
			holder.imageView.setImageResource(R.drawable.default_touxiang);
		}
		
		holder.nameView.setText(this.list.get(position).getUser_name());
		holder.fans_xihuan_sum.setText(this.list.get(position).getFavs().toString());
		// Follows is joined with an empty string, while favs and fans go through toString, so
		// those two must not be null.
		holder.fans_guanzhu_sum.setText(this.list.get(position).getFollows()+"");
		holder.fans_fengsi_sum.setText(this.list.get(position).getFans().toString());
		// An is_follow of 0 shows the add button; any other value shows the remove button.
		if (this.list.get(position).getIs_follow() == 0) {
			holder.button.setBackgroundResource(R.drawable.add_fensi_btn);
		} else {
			holder.button.setBackgroundResource(R.drawable.remove_fensi_btn);
		}
		// The position is copied into a final local so the listener, made anew on each bind, acts
		// on the row's current item.
		final int index = position;
		holder.button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				click(index, (ImageView) v);
			}
		});

		return convertView;
	}

	/**
	 * Needs a logged-in user; otherwise it opens LoginActivity and changes nothing. The tapped
	 * view is updated directly, so notifyDataSetChanged is not needed for the toggle to change.
	 */
	private void click(int position, ImageView view) {
		if (((BaseActivity) this.context).getApp().isLogin()) {
			String token = ((BaseActivity) this.context).getApp().getUserInfo()
					.getToken();
			String loginuid = ((BaseActivity) this.context).getApp()
					.getUserInfo().getUid();
			String uid = this.list.get(position).getUid();
			if (this.list.get(position).getIs_follow() == 0) {
				
				DataCenter.getInstance().addNoticUser(this.context, token, loginuid, uid);
				view.setBackgroundResource(R.drawable.remove_fensi_btn);
				// Updating the shared entry keeps the toggle correct when this row is bound again
				// after scrolling.
				this.list.get(position).setIs_follow(1);
			} else {
				
				DataCenter.getInstance().removeNoticeUser(this.context, token, loginuid, uid);
				view.setBackgroundResource(R.drawable.add_fensi_btn);
				this.list.get(position).setIs_follow(0);
			}
		}else {
			IntentUtil.go2Activity((BaseActivity) context, LoginActivity.class,
					null);
		}
	}

	class ViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView descView;
		TextView fans_xihuan_sum;
		TextView fans_guanzhu_sum;
		TextView fans_fengsi_sum;
		ImageView button;
	}

}
