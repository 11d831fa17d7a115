/*
 * Shows one product's details: its image, price, description, owner, like count and a paged list
 * of comments, all looked up by the share_id passed in the launching intent. initView wires the
 * views to one shared click listener and calls queryInfo. Results come back through loadData,
 * keyed by request code: 0 for details, 1 for a posted comment and 2 for a further page of
 * comments. Details fill the views through initDetailsView, and comment pages are added by
 * initCommentsView. Likes are kept in DataCenter's enjoy records under the current uid, and the
 * shown count is adjusted locally.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.ShareWindow;
import cn.norbedor.npk.entity.Comment;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.CommentsResponse;
import cn.norbedor.npk.entity.json.DetailsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.FileOperator;
import cn.norbedor.utils.IntentUtil;
import cn.norbedor.utils.Storage;
import cn.norbedor.view.RefreshFooterView;

import java.util.List;

/**
 *购物信息详细页面
 * 
 */
public class DetailsActivity extends BaseActivity {

	private ImageView imageView;
	private LinearLayout faveLayout;
	private TextView desView, nickView, countView;
	private LinearLayout commentsLayout;
	private EditText commentText;
	private ImageView headView;
	private ImageView xinView;
	private Product product;
	private ShareWindow window;
	private String share_id;
	/**
	 * Width and height from the intent, kept as strings and parsed only when the big image is
	 * sized.
	 */
	private String Img_width;
	private String Img_height;
	/**
	 * Page 1 of the comments arrives with the details. A footer refresh increments page before it
	 * asks for more, so the first extra request is for page 2.
	 */
	private int page = 1;
	/**
	 * Used both as the comment count requested with the details and as the page size for later
	 * pages. initCommentsView compares each list against it to decide whether more pages may
	 * exist.
	 */
	private int pagesize = 5;
	private RefreshFooterView footerView;
	@SuppressLint("NewApi")
	@Override
	protected void initView() {
		setContentView(R.layout.details_layout);
		
		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.details_title);
		titleView.setVisibility(View.GONE);
		TextView main_title_tv = (TextView)findViewById(R.id.main_title_tv);
 		main_title_tv.setText("商品详情");
 		main_title_tv.setVisibility(View.VISIBLE);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		backBtn.setOnClickListener(listener);
		Button shareBtn = (Button) findViewById(R.id.main_title_right_btn);
		shareBtn.setBackgroundResource(R.drawable.share_btn);
		shareBtn.setVisibility(View.VISIBLE);
		shareBtn.setOnClickListener(listener);
		countView = (TextView) findViewById(R.id.details_collected_count_tv);
		xinView = (ImageView) findViewById(R.id.details_xihuan_iv);
		commentText = (EditText) findViewById(R.id.details_comment_tv);
		commentsLayout = (LinearLayout) findViewById(R.id.details_comments_layout);
		faveLayout = (LinearLayout) findViewById(R.id.details_fav_layout);
		headView = (ImageView)findViewById(R.id.details_info_touxiang_iv);
		headView.setOnClickListener(listener);
		findViewById(R.id.details_send_btn).setOnClickListener(listener);
		imageView = (ImageView) findViewById(R.id.details_info_iv);
		faveLayout.setOnClickListener(listener);
		xinView.setOnClickListener(listener);
		countView.setOnClickListener(listener);
		faveLayout.setOnClickListener(listener);
		// Without a share_id nothing is requested and product stays null, so the handlers that
		// check product do nothing.
		if (getIntent().getStringExtra("share_id") != null) {
			share_id = getIntent().getStringExtra("share_id");
			queryInfo(false);
		}
		initBitmap();
		window = new ShareWindow(this);
	}
	
	/**
	 *初始化大图
	 */
	private void initBitmap() {
		if (getIntent().getStringExtra("img_width") != null) {
			Img_width = getIntent().getStringExtra("img_width");
			}
		if (getIntent().getStringExtra("img_height") != null) {
			Img_height = getIntent().getStringExtra("img_height");
			}
		// Shows the bitmap held by the app object at once, before any details arrive, and sizes
		// the view from the intent's width and height.
		if (getApp().getBitmap() != null) {
			imageView.setBackgroundDrawable(new BitmapDrawable(getApp().getBitmap()));
			Storage.setBitmap(getApp().getBitmap());
			setImageSize(getApp().getBitmap(), Img_width, Img_height);
		}
		imageView.setOnClickListener(listener);
	}

	/**
	 * 按宽高比设置大图的高度
	 * 
	 * @param bitmap
	 */
	private void setImageSize(Bitmap bitmap, final String w, final String h) {
		// Posting defers the work until after layout, so getWidth returns the real width. Both
		// strings must hold decimal integers, with w non-zero. For example, h=800, w=400 and a
		// width of 720 give 800*720/400 = 1440; multiplying before dividing keeps integer
		// precision.
		imageView.post(new Runnable() {
			public void run() {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
				params.height = Integer.parseInt(h) * imageView.getWidth() / Integer.parseInt(w);
				imageView.setLayoutParams(params);
				Rect rect = new Rect();
				imageView.getWindowVisibleDisplayFrame(rect);
			}
		});
	}

	/**
	 * 获取数据
	 */
	private void queryInfo(boolean clearCache) {
		// Deleting the stored details forces a fresh fetch, as after posting a comment. Request
		// code 0 routes the reply to the details branch of loadData.
		if (clearCache) {
			DataCenter.getInstance().deleteProductDetails(this, share_id);
		}
		DataCenter.getInstance().getDetailsById(this, share_id, pagesize, 0);
	}

	private void getProductComments() {
		// Request code 2 sends the reply to the branch of loadData that appends comments. page is
		// 1-based.
		DataCenter.getInstance().getProductComments(this, share_id, page, pagesize, 2);
	}

	/**
	 * 初始化详细页面的内容
	 */
	private void initDetailsView() {
		nickView = (TextView) findViewById(R.id.details_info_nickname_tv);
		if (product.getUserInfo() != null) nickView.setText(product.getUserInfo().getUser_name());
		setImageSize(getApp().getBitmap(), product.getImg_width(), product.getImg_height());
		getApp().getBitmapManager(this).display(imageView, product.getImg());
		TextView priceView = (TextView) findViewById(R.id.details_price_tv);
		priceView.setText(product.getPrice());
		countView.setText(product.getCollect_count());
		findViewById(R.id.details_price_tv).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				go2Buy();
			}
		});
		
		desView = (TextView) findViewById(R.id.details_info_content_tv);
		desView.setText(product.getContent());
		
		
		// When a local like record exists, the count is the server count plus one: "12" shows as
		// 13. The heart is filled if either the local record exists or the server reports isfav ==
		// 1.
		final boolean enjoy = getEnjoy();
		if (enjoy || product.getIsfav() == 1)
		{
			xinView.setBackgroundResource(R.drawable.xin_2);
			if (enjoy)
				countView.setText(String.valueOf(Integer.parseInt(product.getCollect_count()) + 1));
		} else
		{
			xinView.setBackgroundResource(R.drawable.xihuan_xin);

		}

		if (product != null && product.getComments() != null) {
			// clear=true replaces any rows already shown with the comments that came with the
			// details.
			initCommentsView(true, product.getComments());
		}

		if (product.getUserInfo() != null && product.getUserInfo().getAvatarAdd() != null) {
			String url = product.getUserInfo().getAvatarAdd();
			getApp().getBitmapManager(this).display(headView, url);
		}

	}

	private void go2Buy() {

		// Prefers taoke_url when it is non-empty and otherwise falls back to url. The chosen link
		// opens in WebActivity under the key "url".
		if (product != null) {
			String url = product.getUrl();
			if (!TextUtils.isEmpty(product.getTaoke_url())) {
				url = product.getTaoke_url();
			}
			Bundle bundle = new Bundle();
			bundle.putString("url", url);
			IntentUtil.go2Activity(this, WebActivity.class, bundle);
		}

	}

	/**
	 *初始化评论
	 */
	private void initCommentsView(boolean clear, List<Comment> comments) {
		// clear drops the existing rows for a first page, and false appends a later page. A full
		// page, for example 5 of 5 comments, may mean more exist, so the single reused footer is
		// re-added at the end. A shorter page only disables loading.
		if (clear) {
			commentsLayout.removeAllViews();
		}
		if (comments != null) {
			for (int i = 0; i < comments.size(); i++) {
				View view = initCommentItemView(comments.get(i));
				commentsLayout.addView(view);
			}
			if(comments.size() == pagesize)
			{
				if(footerView == null)
				{
					footerView = new RefreshFooterView(this);
					footerView.setOnFooterRefreshListener(footerRefreshListener);
				}
				footerView.setPullLoadEnable(true);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT
				);
				commentsLayout.addView(footerView,params);
			}
			else if(footerView != null)
			{
				footerView.setPullLoadEnable(false);
			}
		}
	}

	/**
	 *初始化评论子项view
	 * 
	 */
	private View initCommentItemView(final Comment comment) {
		// Tapping a row's avatar opens MyShowActivity for that commenter. Tapping the @ icon
		// appends "@nick " to the input and raises the keyboard.
		View view = LayoutInflater.from(this).inflate(R.layout.comment_item_layout, null);
		ImageView headView = (ImageView)view.findViewById(R.id.details_info_comment_head_iv);
		
		headView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putSerializable("user", comment.getUser());
				IntentUtil.go2Activity(DetailsActivity.this, MyShowActivity.class, bundle);
			}
		});
		TextView nameView = (TextView)view.findViewById(R.id.details_info_comment_nickname_tv);
		TextView contentView = (TextView)view.findViewById(R.id.details_info_comment_content_tv);
		TextView timeView = (TextView)view.findViewById(R.id.details_info_comment_time_tv);
		final String nick = comment.getUser().getUser_name();
		ImageView talkView = (ImageView)view.findViewById(R.id.details_info_comment_at_iv);
		talkView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				commentText.append("@"+nick+" ");
				showInputMethod(commentText);
			}
		});
		
		nameView.setText(nick);
		contentView.setText(comment.getContent());
		timeView.setText(comment.getTime());
		
				User user = comment.getUser();
				String avatar;
				// Uses avatarAdd when present and user_avatar otherwise.
				if (user.getAvatarAdd() == null)
				{

					avatar = user.getUser_avatar();
				} else
				{
					avatar = user.getAvatarAdd();
				}
				BitmapManager manager = getApp().getBitmapManager(this);
				// display starts the normal load, then a rounded copy is read from the disk cache
				// and replaces it. Any exception from that read is ignored, so the row keeps what
				// display set.
				try
				{
					manager.display(headView, avatar);
					Bitmap cached = BitmapUtils.Bytes2Bimap(FileOperator.getBytesFromFile(manager.getBitmapFileFromDiskCache(avatar)));
					headView.setImageBitmap(BitmapUtils.getRoundedCornerBitmap(cached, 100));
				} catch (Exception e)
				{
				}
				
				
		return view;
	}
	
	

	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		// Request code 0 is a details reply: page is reset to 1, follow state is recorded, then
		// every detail view is filled.
		if (what == 0) {
			dimissLoadingDialog(true);
			DetailsResponse response = (DetailsResponse) result;
			this.product = response.getData();
			page = 1;
			updateUserInfo(product.getUserInfo());
			initDetailsView();
		} else if (what == 1) {
			// Request code 1 is the one sendComment passes. Refetching with the cache cleared
			// redraws the details together with the new comment.
			queryInfo(true);
		} else if (what == 2) {
			// The footer is removed first so that new rows land above it. initCommentsView then
			// re-adds it only after a full page.
			if(footerView != null){
				commentsLayout.removeView(footerView);
			}
			CommentsResponse r = (CommentsResponse) result;
			if (r != null && r.getData() != null) {
				initCommentsView(false, r.getData());
			}
			footerView.onFooterRefreshComplete();
		}
	}
	
	

	private void updateUserInfo(User user) {
		// Only a logged-in viewer who follows the product's owner (is_follow == 1) gets that
		// follow recorded through addNoticUserData.
		if (getApp().isLogin()) {
			String loginuid = getApp().getUserInfo().getUid();
			if (product != null && product.getUserInfo() != null) {
				User u = product.getUserInfo();
				if (u.getIs_follow() == 1) {
					DataCenter.getInstance().addNoticUserData(this, loginuid, u.getUid());
				}
			}
		}
	}

	/**
	 * One listener serves every clickable view. The three like views fall through to the same
	 * collectProduct call.
	 */
	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_right_btn:
				// Opens the share window only when it isn't already showing, filling it from
				// getShareContent each time.
				if (!window.isShow())
				{
					window.setContent(getShareContent());
					window.show(v);
				}
				break;
			case R.id.details_info_touxiang_iv:
				if(product != null && product.getUserInfo() != null)
				{
					Bundle bundle = new Bundle();
					bundle.putSerializable("user", product.getUserInfo());
					IntentUtil.go2Activity(DetailsActivity.this, OtherInfoCenter.class, bundle);
				}
				break;
			case R.id.main_title_left_btn:
				finish();
				break;
			case R.id.details_info_iv:
				go2Buy();
				break;
			case R.id.details_send_btn:
				sendComment();
				break;

			case R.id.details_collected_count_tv:
			case R.id.details_xihuan_iv:
			case R.id.details_fav_layout:
				collectProduct();
			}
		}
	};
	
	private void sendComment() {
		// A logged-out user is sent to LoginActivity. Otherwise non-empty trimmed text is posted
		// as a top-level comment (parent_id "0") with request code 1.
		if(!getApp().isLogin())
		{
			IntentUtil.start_activity(this, LoginActivity.class);
		}
		else
		{
			String parent_id = "0";
			String content = commentText.getText().toString().trim();
			if(!TextUtils.isEmpty(content))
			{
				Api.create().writeComment(this, getApp().getUserInfo().getToken(), share_id, getApp().getUserInfo().getUid(), parent_id, content, 1);
				showLoadingDialog(false);
			}
		}
	}

	@Override
	protected void resume() {
		// Hides any share window left open whenever the activity resumes.
		window.hide();

	}

	@Override
	public void destroy() {

	}

	private RefreshFooterView.OnFooterRefreshListener footerRefreshListener = new RefreshFooterView.OnFooterRefreshListener() {

		@Override
		public void onFooterRefresh() {
			page++;
			getProductComments();
		}
	};
	@Override
	public void showToast(String pMsg)
	{
		// Every toast shown by this activity also turns off the footer's load-more.
		if(footerView != null)
			footerView.setPullLoadEnable(false);
		super.showToast(pMsg);
	}

	public void collectProduct() {
		if (product != null) {
			// Toggles the like depending on whether a local like record exists for this product
			// and uid.
			if (getEnjoy()){
				delEnjoy();
			}
			else {
				addEnjoy();
			}
		}
	}
	private Bundle getShareContent() {
		Bundle bundle = new Bundle();
		if (product != null) {
			bundle.putString("content", product.getContent());
			String url = product.getTaoke_url();
			// The plain url wins here, with taoke_url only as the fallback, which is the reverse
			// of go2Buy. With no product the bundle is returned empty.
			if (!TextUtils.isEmpty(product.getUrl())) {
				url = product.getUrl();
			}
			String urlimg = product.getImg();
			if (!TextUtils.isEmpty(product.getImg())) {
				urlimg = product.getImg();
			}

			if (getApp().getBitmap() != null) {
				bundle.putByteArray("bytes", BitmapUtils.Bitmap2Bytes(getApp().getBitmap()));
			}

			bundle.putString("urlimg", urlimg);
			bundle.putString("url", url);
			bundle.putString("btype", "buss");
		}
		return bundle;
	}
	public void showInputMethod(View view) {
		InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(view, 0);
	}

	private boolean getEnjoy()
	{
		// Logged-out likes are stored under uid "0".
		String uid = "0";
		if (getApp().isLogin())
		{
			User u = getApp().getUserInfo();
			uid = u.getUid();
		}
		return DataCenter.getInstance().hasEnjoyData(this, uid, product.getShare_id());
	}

	private void delEnjoy()
	{
		String uid = "0";

		xinView.setBackgroundResource(R.drawable.xihuan_xin);
		if (getApp().isLogin())
		{
			uid = getApp().getUserInfo().getUid();
		}
		showToast("取消喜欢成功");
		// getEnjoy runs before delEnjoyData removes the record, so it still returns true and
		// nothing is subtracted: "12" shows 12 again, undoing the +1 shown while liked.
		countView.setText(String.valueOf(Integer.parseInt(product.getCollect_count()) - (getEnjoy() ? 0 : 1)));
		DataCenter.getInstance().delEnjoyData(this, uid, product.getShare_id());
	}

	private void addEnjoy()
	{
		String uid = "0";
		if (getApp().isLogin())
		{
			User u = getApp().getUserInfo();
			uid = u.getUid();
			// Only a logged-in user notifies the server, with request code 10. The local record,
			// icon, animation and count change happen in every case.
			Api.create().collectProduct(this, u.getToken(), product.getShare_id(), u.getUid(), 10);
		}
		xinView.setBackgroundResource(R.drawable.xin_2);

		// The set grows the heart from 20% to full size about its centre over 500 ms, alongside
		// the xuanzhuan animation with a linear interpolator. AnimationSet(false) lets each keep
		// its own interpolator.
		AnimationSet set = new AnimationSet(false);
		ScaleAnimation sa1 = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		sa1.setDuration(500);
		Animation operatingAnim = AnimationUtils.loadAnimation(DetailsActivity.this, R.anim.xuanzhuan);
		operatingAnim.setInterpolator(new LinearInterpolator());
		set.addAnimation(sa1);
		set.addAnimation(operatingAnim);
		xinView.startAnimation(set);
		DataCenter.getInstance().addEnjoyData(this, uid, product.getShare_id(), product);
		showToast("添加喜欢成功");
		countView.setText(String.valueOf(Integer.parseInt(product.getCollect_count()) + 1));
	}
}
