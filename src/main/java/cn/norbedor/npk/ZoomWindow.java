/*
 * Shows one bitmap in a focusable popup with close and save buttons. The popup spans the display
 * width, and its height is the display height minus barHeight. adaptive() scales the image to fit
 * that area while keeping its aspect ratio. The scaled bitmap is kept after the first show(), so
 * later calls keep displaying it even when they pass a different bitmap. save() writes it as a
 * JPEG named by the current date string, either to the camera path when an SD card is present or
 * to the app cache directory.
 */
package cn.norbedor.npk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.Toast;

import cn.norbedor.utils.BitmapUtils;
import cn.norbedor.utils.DateUtils;
import cn.norbedor.utils.FileOperator;
import cn.norbedor.utils.SDCardTools;

public class ZoomWindow {

	private RelativeLayout layout;
	private ImageView imageView;
	private Button saveBtn;
	private Button closeBtn;

	/**
	 * The size of the popup, and therefore the box that adaptive() fits images into.
	 */
	private int mWidth;
	
	private int mHeight;

	private PopupWindow window;
	
	private Context context;

	private Handler handler = new Handler();
	
	private Bitmap bitmap;

	public ZoomWindow(Context context, int barHeight) {
		init(context, barHeight);
	}

	/**
	 * The context must be an Activity, because it is cast to read the display and to reach the
	 * layout inflater.
	 */
	public void init(Context context, int barHeight) {
		
		this.context = context;

		Display display = ((Activity) context).getWindowManager()
				.getDefaultDisplay();
		mWidth = display.getWidth();
		mHeight = display.getHeight() - barHeight;

		layout = (RelativeLayout) ((Activity) context).getLayoutInflater()
				.inflate(R.layout.image_zoom_layout, null);
		imageView = (ImageView) layout.findViewById(R.id.zoom_iv);

		closeBtn = (Button) layout.findViewById(R.id.zoom_img_close_btn);
		saveBtn = (Button) layout.findViewById(R.id.zoom_img_download_btn);

		closeBtn.setOnClickListener(listener);
		saveBtn.setOnClickListener(listener);

		window = new PopupWindow(layout, mWidth, mHeight);
		
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setFocusable(true);
		window.setOutsideTouchable(true);
	}
	
	public void show(View view, Bitmap b, String url) {
		
		if (!window.isShowing()) {
			
			window.showAtLocation(view, Gravity.BOTTOM, 0, 0);
			// The bitmap is scaled and set only while the field is null, so the first image shown
			// remains for the lifetime of this object.
			if (bitmap == null) {
				bitmap = adaptive(b);
				imageView.setImageBitmap(bitmap);
			} 
		} 
		layout.setVisibility(View.VISIBLE);
	}

	/**
	 * Like the share menu, this hides the layout immediately and dismisses the window 100 ms
	 * later.
	 */
	public void hide() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				window.dismiss();
			}
		}, 100);

		layout.setVisibility(View.GONE);
	}

	private View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.zoom_img_download_btn:
				save();
				break;
			case R.id.zoom_img_close_btn:
				hide();
				break;

			}
		}
	};
	
	/**
	 * Does nothing to storage before show() has set a bitmap.
	 */
	public void save() {
		if (bitmap != null) {
			String path = context.getCacheDir().getPath();
			if (SDCardTools.hasSDCard()) {
				path = new FileOperator().getCameraPath();
			}
			BitmapUtils.saveBitmap2File(bitmap, path + "/" + DateUtils.getNowDateString()
					+ ".jpg");
		}
		Toast.makeText(context, "保存成功", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Scales to the largest size that fits mWidth by mHeight. On a 720x1200 area, a 1000x500 image
	 * has ratio 2 > 0.6, so its height becomes 500*720/1000 = 360 and it scales to 720x360. A
	 * 300x900 image takes the else branch and scales to width 300*1200/900 = 400, giving 400x1200,
	 * so small images are enlarged.
	 */
	public Bitmap adaptive(Bitmap bitmap) {

		float tempWidth = mWidth;
		float tempHeight = mHeight;

		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();

		if ((float) mWidth / mHeight < (float) width / height) {
			tempHeight = height * tempWidth / width;
		} else {
			tempWidth = width * tempHeight / height;
		}

		float w = tempWidth / width;
		float h = tempHeight / height;

		matrix.postScale(w, h);

		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,
				true);
	}
}
