/*
 * Feeds Category items to a grid whose cells show the category name and its icon, loaded through
 * BitmapManager. Every image is given the same height, one third of the grid width minus two
 * margins, and the titles use a 9 dp size converted to pixels. Inflated cells are reused through a
 * ViewHolder stored in the view tag.
 */
package cn.norbedor.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Category;
import cn.norbedor.utils.DensityUtil;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private BitmapManager manager;
	private Context context;
	private List<Category> categories;
	private int textSize = 12;
	private int height = 0;

	public CategoryAdapter(BitmapManager manager, Context context,
			List<Category> categories, int grids_width) {
		super();
		this.context = context;
		this.categories = categories;
		this.manager = manager;

		float margin = context.getResources().getDimension(R.dimen.search_cate_margin);

		// The context must be an Activity for this conversion.
		this.textSize = (int)DensityUtil.dp2Px((Activity)context, 9);

		// The subtraction is truncated to int before the integer division: grid 900 px and margin
		// 15 give (900 - 30) / 3 = 290.
		height = (int) (grids_width - 2 * margin) / 3;

	}

	@Override
	public int getCount() {
		return categories == null ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		// No null check; callers stay within getCount.
		return categories.get(position);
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
					R.layout.clothes_category_item_layout, null);
			holder.imageView = (ImageView) view
					.findViewById(R.id.clothes_category_item_iv);
			holder.titleView = (TextView) view
					.findViewById(R.id.clothes_category_item_tv);

			// Text size is the same for every cell, so it is set only when a cell is inflated.
			holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// The height is applied on every bind, recycled cells included.
		if (holder.imageView.getLayoutParams() != null) {
			holder.imageView.getLayoutParams().height = height;
		}

		holder.titleView.setText(categories.get(position).getName());
		manager.display(holder.imageView, categories.get(position)
				.getCate_icon());

		return view;
	}

	class ViewHolder {
		public ImageView imageView;
		public TextView titleView;
	}
}
