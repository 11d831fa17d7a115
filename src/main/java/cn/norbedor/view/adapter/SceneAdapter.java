/*
 * Shows scenes as rows, each with a stretched, fixed-height image and a title; the BitmapManager
 * loads each image from the scene's icon. One LayoutParams object, built once in the constructor,
 * is set on every row's image. getAid and getName read the scene at a clicked position.
 */
package cn.norbedor.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Scene;
import cn.norbedor.utils.DensityUtil;

import java.util.List;

public class SceneAdapter extends BaseAdapter {
	private Context context;
	private List<Scene> list;
	private BitmapManager manager;
	/**
	 * Shared by all rows. Its width fills the parent and its height is computed once, so any
	 * change to it affects every row.
	 */
	private LinearLayout.LayoutParams params;

	public SceneAdapter(BitmapManager manager, Context context,
			List<Scene> list) {
		this.context = context;
		this.manager = manager;
		this.list = list;
		setLayoutParams();
	}

	@Override
	public int getCount() {
		// A null list counts as empty.
		return list != null ? list.size() : 0;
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.clothes_category_item_layout, null);
		}
		// No holder is kept, so the views are looked up again on every bind.
		ImageView imageView = (ImageView) convertView
				.findViewById(R.id.clothes_category_item_iv);
		TextView titleView = (TextView) convertView
				.findViewById(R.id.clothes_category_item_tv);
		imageView.setLayoutParams(params);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		titleView.setText(list.get(position).getName());
		manager.display(imageView, list.get(position).getIcon());
		return convertView;
	}

	/**
	 * The context is cast to Activity for DensityUtil.dp2Px, so the adapter must be built with an
	 * Activity. The value 115.0F is passed there to get the image height in pixels.
	 */
	private void setLayoutParams() {
		int height = (int) DensityUtil
				.dp2Px((Activity) context, 115.0F);
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
	}

	public String getAid(int position) {
		return list.get(position).getAid();
	}

	public String getName(int position) {
		return list.get(position).getName();
	}

}
