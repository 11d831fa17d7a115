/*
 * Lists Collocation items: each row shows the title and the img1 image of at most the first two
 * shared products, loaded through BitmapManager. Rows are reused through a ViewHolder stored in
 * the view tag. ImageClickListener, when clicked, opens MyShowActivity with the given user under
 * the key "user", and getName and getAid read a row's title and id by position.
 */
package cn.norbedor.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Collocation;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.ui.MyShowActivity;
import cn.norbedor.utils.IntentUtil;

import java.util.List;

public class CollocateAdapter extends BaseAdapter {

	private List<Collocation> list;
	private Context context;
	private BitmapManager manager;

	public CollocateAdapter(BitmapManager manager, Context context,
			List<Collocation> list) {
		super();
		this.context = context;
		this.manager = manager;
		this.list = list;
	}

	@Override
	public int getCount() {
		// A null list shows as empty.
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
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder holder = null;

		if (view == null) {
			holder = new ViewHolder();
			view = LayoutInflater.from(context).inflate(
					R.layout.collocate_item_layout, null);
			holder.imageView1 = (ImageView) view
					.findViewById(R.id.collocate_item_iv1);
			holder.imageView2 = (ImageView) view
					.findViewById(R.id.collocate_item_iv2);

			holder.titleView = (TextView) view.findViewById(R.id.collocate_title_tv);

			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		holder.titleView.setText(list.get(position).getTitle());
		
		String userNameHtml = "";
		userNameHtml = "<font color='#ff7d1e'>" + list.get(position).getUsername() + ":</font>";
		 

		// Only the first two products are shown, each through its img1 image.
		// A recycled row is cleared first, so fewer products show no pictures of another row.
		manager.display(holder.imageView1, null);
		manager.display(holder.imageView2, null);
		// A null sharelist leaves both images cleared.
		if (list.get(position).getSharelist() != null) {
			List<Product> sharelist = list.get(position).getSharelist();

			if (sharelist.size() > 0) {
				manager.display(holder.imageView1, sharelist.get(0).getImg1());
			}
			if (sharelist.size() > 1) {
				manager.display(holder.imageView2, sharelist.get(1).getImg1());
			}

			int size = sharelist.size();
		}

		ImageClickListener imageClickListener = new ImageClickListener(list
				.get(position).getUserInfo());
		
		return view;
	}

	/**
	 * Title and id are read straight from the list; positions must be within getCount.
	 */
	public String getName(int position) {
		return list.get(position).getTitle();
	}

	public String getAid(int position) {
		return list.get(position).getId();
	}

	class ViewHolder {
		public ImageView imageView1;
		public ImageView imageView2;
		public TextView titleView;
	}

	class ImageClickListener implements View.OnClickListener {
		private User u;

		public ImageClickListener(User u) {
			super();
			this.u = u;
		}

		/**
		 * The context must be an Activity; the User is passed as a Serializable extra.
		 */
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putSerializable("user", u);
			IntentUtil.go2Activity((Activity) context, MyShowActivity.class, bundle);
		}
	}
}
