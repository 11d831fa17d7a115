/*
 * Binds one product card view to a Product inside a column layout. initLayoutParams(), or
 * initImageView() for a bare ImageView, finds the child views, derives the item height from the
 * product's image size scaled to the column width, sets a top margin and fills in the text.
 * loadImage() needs imageView, so it only works after one of those init methods. Tapping the card
 * opens DetailsActivity; tapping the heart toggles a local like stored per user id in DataCenter.
 * The context must be a BaseActivity, since it is cast to one everywhere.
 */
package cn.norbedor.npk.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.ui.DetailsActivity;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.IntentUtil;

public class ScrollItem {

	private View view;
	private ImageView imageView;
	private ImageView xinView;
	private TextView priceTextView;
	private TextView collectTextView;
	private TextView contentTextView;
	private TextView commentTextView;
	private int columnIndex;
	private int width;
	private int height;
	/**
	 * Twice the item margin dimension. The int cast applies before the doubling, so 7.5 px becomes
	 * 7 and then 14.
	 */
	private int margin;
	private int columnHeight;
	private Product product;
	private BitmapManager manager;
	private Context context;
	
	/**
	 * Never changed here, so the description height is always added in initLayoutParams().
	 */
	private boolean showComment = true;

	public ScrollItem(BitmapManager manager, Context context, Product product,
			View view) {
		this.view = view;
		this.manager = manager;
		this.product = product;
		init(context);
	}
	
	private void init(Context context) {
		this.context = context;
		margin = (int) context.getResources().getDimension(
				R.dimen.waterscrollview_item_margin) * 2;
	}

	public View getView() {
		return view;
	}

	public int getColumnIndex() {
		return columnIndex;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Reports the stored column height plus this item's margin.
	 */
	public int getColumnHeight() {
		return columnHeight + margin;
	}

	public void setColumnHeight(int columnHeight) {
		this.columnHeight = columnHeight;
	}

	/**
	 * Prefers img1 and falls back to img; it does nothing when there is no product.
	 */
	public void loadImage() {
		if (product != null) {
			if(product.getImg1() == null){
				manager.display(imageView, product.getImg());
			}else{
				manager.display(imageView, product.getImg1());
			}
		}
	}

	public void recycle() {
		if (product != null && imageView != null) {
			imageView.setImageBitmap(null);
		}
	}
	
	private int getCommentHeight(){
		return showComment?(int)context.getResources().getDimension(R.dimen.main_item_des_layout_height):0;
	}

	/**
	 * Leaves everything unset when product is null. Image sizes are parsed as integers, so a
	 * non-numeric size throws NumberFormatException and a zero width throws ArithmeticException.
	 */
	public void initLayoutParams(int columnIndex, int item_width) {
		if (product != null) {
			
			xinView = (ImageView) view.findViewById(R.id.main_item_xin_iv);
			imageView = (ImageView) view.findViewById(R.id.scrollview_item_iv);
			priceTextView = (TextView) view.findViewById(R.id.scrollview_item_price_tv);
			collectTextView = (TextView) view.findViewById(R.id.scrollview_item_collect_tv);
			commentTextView = (TextView) view.findViewById(R.id.scrollview_item_comment_tv);
			contentTextView = (TextView) view.findViewById(R.id.scrollview_item_content_tv);
			this.columnIndex = columnIndex;
			width = item_width;

			if (product.getImg_height() != null && product.getImg_width() != null) {

				// Example: with an image of 400 wide by 600 high and item_width 300, the height is
				// 600*300/400 = 450 plus the description height. Integer division drops any
				// remainder, and a missing size gives 300.
				height = (Integer.parseInt(product.getImg_height()) * item_width)
						/ Integer.parseInt(product.getImg_width()) + getCommentHeight();
			} else {
				height = 300;
			}

			// An existing params object keeps its own height; the computed height is used only
			// when new params are created here.
			LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();

			if (lp == null) {
				lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
			}

			lp.setMargins(0, margin, 0, 0);

			view.setLayoutParams(lp);
			
			if(!TextUtils.isEmpty(product.getPrice())){
				String price = product.getPrice();
				// show only the integer part of the price
				int dot = price.indexOf(".");
				// For example, price "12.50" is shown as "￥12" followed by two spaces.
				priceTextView.setText("￥"+(dot >= 0 ? price.substring(0,dot) : price)+"  ");
			}
			collectTextView.setText(product.getCollect_count());

			commentTextView.setText(product.getComment_count());
			
			contentTextView.setText(product.getContent());
			
			view.setOnClickListener(listener);
			
			boolean enjoy = getEnjoy();
			
			// A local like shows the filled heart and the server count plus one, while isfav == 1
			// alone only fills the heart.
			if (enjoy || product.getIsfav() == 1) {
				xinView.setBackgroundResource(R.drawable.xin2);
				if(enjoy){
					collectTextView.setText((Integer.parseInt(product.getCollect_count()) + 1)+ "");
				}
			} else {
				xinView.setBackgroundResource(R.drawable.xin);
			}
			
			XiHuanListener l = new XiHuanListener();
			xinView.setOnClickListener(l);
			view.findViewById(R.id.main_item_xihuan_layout).setOnClickListener(l);
			collectTextView.setOnClickListener(l);
		}
	}
	
	/**
	 * Reads the current local like state on each tap and toggles it; the same instance is attached
	 * to the heart, its surrounding layout and the count.
	 */
	private class XiHuanListener implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			final boolean enjoy = getEnjoy();
			if(enjoy){
				delEnjoy();
			}else{
				addEnjoy();
			}
			
		}
		
	}
	
	/**
	 * Used when the item view is itself the ImageView. The height has no description part, and no
	 * click handlers are attached.
	 */
	public void initImageView(int columnIndex, int item_width) {

		imageView = (ImageView) view;
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		this.columnIndex = columnIndex;
		width = item_width;

		if (product.getImg_height() != null && product.getImg_width() != null) {
			height = (Integer.parseInt(product.getImg_height()) * item_width)
					/ Integer.parseInt(product.getImg_width());
		} else {
			height = 300;
		}

		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();

		if (lp == null) {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		}

		lp.setMargins(0, margin, 0, 0);

		view.setLayoutParams(lp);
	}
	
	/**
	 * Passes the share id and image size to DetailsActivity, and hands over a bitmap snapshot of
	 * the shown image through the app object.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			bundle.putString("share_id", product.getShare_id());
			bundle.putString("img_width", product.getImg_width());
			bundle.putString("img_height", product.getImg_height());
			
			 BaseActivity activity = (BaseActivity) context;
			 Bitmap bitmap = BitmapUtils.getBitmapFromView(imageView);
			 ((BaseActivity)context).getApp().setBitmap(bitmap);
			 IntentUtil.go2Activity(activity, DetailsActivity.class, bundle);
		}
	};
	
	/**
	 * Users who are not logged in are checked under uid "0", so their likes share one bucket.
	 */
	private boolean getEnjoy(){
	    String uid = "0";
		if(((BaseActivity) context).getApp().isLogin()){
			User u = ((BaseActivity) context).getApp().getUserInfo();
			uid = u.getUid();
		}
		return DataCenter.getInstance().hasEnjoyData(context, uid, product.getShare_id());
	}
	
	private void delEnjoy(){
		String uid = "0";
		xinView.setBackgroundResource(R.drawable.xin);
		if(((BaseActivity) context).getApp().isLogin()){
			uid = ((BaseActivity) context).getApp().getUserInfo().getUid();
		}
		((BaseActivity) context).showToast("取消喜欢成功");
		// This is read before the delete, so while the product is still liked the change is 0.
		// With collect_count "10" the text goes from 11 back to 10.
		final int change = getEnjoy()?0:1;
		collectTextView.setText(Integer.parseInt(product.getCollect_count())-change + "");
		DataCenter.getInstance().delEnjoyData(context, uid, product.getShare_id());
	}
	
	/**
	 * Logged-in users also send a collect request; the local like is stored under "0" otherwise.
	 */
	private void addEnjoy(){
		String uid = "0";
		if(((BaseActivity) context).getApp().isLogin()){
			User u = ((BaseActivity) context).getApp().getUserInfo();
			uid = u.getUid();
			//收藏
			Api.create().collectProduct((BaseActivity) context, u.getToken(), product.getShare_id(), u.getUid(), 10);
		}
		xinView.setBackgroundResource(R.drawable.xin2);
		
		// Grows the heart to 1.3 times its size around its centre over 100 ms; without fillAfter
		// it snaps back when the animation ends.
		ScaleAnimation sa1 = new ScaleAnimation(1f, 1.3f, 1f, 1.3f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa1.setDuration(100);
	
		xinView.startAnimation(sa1);
		
		DataCenter.getInstance().addEnjoyData(context, uid, product.getShare_id(), product);
		((BaseActivity) context).showToast("添加喜欢成功");
		// The count is always collect_count plus one, so "10" is shown as 11 however many times
		// the heart is tapped.
		collectTextView.setText(Integer.parseInt(product.getCollect_count()) + 1+ "");
	}
	
}
