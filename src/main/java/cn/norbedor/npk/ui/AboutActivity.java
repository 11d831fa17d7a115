/*
 * Shows the app's version and a support phone line, sizes two images from the measured width of
 * the version text, and checks the server for a newer version when that text is tapped. The answer
 * arrives in loadData under request code 0; if an update exists, a dialog offers it. URLs
 * containing "apk" are downloaded with a progress notification, and any other URL is handed to the
 * system viewer. Download callbacks post messages to the handler: what 0 refreshes the percentage,
 * and what 1 cancels the notification and opens DownloadToInstallActivity. The fields manager,
 * notif and len are set by downloadFile and its callback, so handler messages only make sense
 * after a download has started.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.net.HttpManager;
import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.VersionResponse;
import cn.norbedor.npk.ui.base.BaseActivity;

import java.io.File;

@SuppressLint("HandlerLeak")
public class AboutActivity extends BaseActivity {
	private ImageView logoView;
	private ImageView desView;
	private TextView checkView;
	private NotificationManager manager;
	private Notification notif;
	/**
	 * Last download percentage from 0 to 100, written by onLoading and read by handler case 0; the
	 * message itself carries the byte count, which the handler ignores.
	 */
	private int len;
	private View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.main_title_left_btn:
				finish();
				break;
			case R.id.check_tv:
				checkVersion();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * A Handler built without a looper binds to the thread that constructs the activity, so
	 * notification updates and the installer launch run there rather than inside the download
	 * callbacks.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				notif.contentView.setTextViewText(R.id.content_view_text1,
						len + "%");
				notif.contentView
						.setProgressBar(R.id.content_view_progress, 100, len,
								false);
				// Reusing id 0 replaces the notification posted in downloadFile instead of adding
				// a second one.
				manager.notify(0, notif);
				break;
			case 1:
				// The progress notification is removed first, then the saved path from msg.obj is
				// handed to the installer screen.
				manager.cancel(0);
				go2Install((String) msg.obj);
				break;
			}
		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.about_layout);

		ImageView titleView = (ImageView) findViewById(R.id.main_title_iv);
		titleView.setBackgroundResource(R.drawable.about_us_zi);
		Button backBtn = (Button) findViewById(R.id.main_title_left_btn);
		backBtn.setOnClickListener(clickListener);
		backBtn.setBackgroundResource(R.drawable.main_back_btn);
		backBtn.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.GONE);

		TextView main_title_tv = (TextView) findViewById(R.id.main_title_tv);
		main_title_tv.setVisibility(View.VISIBLE);
		main_title_tv.setText("关于男品库");

		logoView = (ImageView) findViewById(R.id.about_logo_iv);
		desView = (ImageView) findViewById(R.id.about_us_des_iv);
		checkView = (TextView) findViewById(R.id.check_tv);
		// Only the version number is wrapped in the font tag, so Html.fromHtml colours it and
		// leaves the label plain.
		String version = "<font color='#ff7d1e'> V"
				+ getApp().getVersionName() + "</font>";
		checkView.setText(Html.fromHtml("当前版本：" + version));

		TextView telView = (TextView) findViewById(R.id.about_tel_tv);
		String tel = "<font color='#177cb5'>  400-555-0100</font>";
		telView.setText(Html.fromHtml("客服电话：" + tel));

		setSize();
		checkView.setOnClickListener(clickListener);
	}

	@Override
	protected void resume() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void loadData(int what, Response baseResponse) {
		super.loadData(what, baseResponse);
		// 0 is the request code passed in checkVersion; other codes are left to the base class.
		if (what == 0) {
			// Dismissed before any checks, so the loading dialog closes even when the response is
			// null or its code is not 1.
			dimissLoadingDialog();
			final VersionResponse response = (VersionResponse) baseResponse;
			if (response != null && response.getData() != null
					&& response.getCode() == 1) {
				if (!response.getData().isHasnew()) {
					showToast("这已是最新版本");
				} else {
					showMsgDialog("提示", "检测到最新版本，是否立即更新？", "确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (response.getData().getUrl() != null) {
										String url = response.getData()
												.getUrl();
										// The substring may appear anywhere: for example,
										// ".../npk.apk" is downloaded, while a plain web page URL
										// is opened through go().
										if (url.contains("apk")) {
											downloadFile(url);
										} else {
											go(url);
										}
									}
								}
							}, "取消", null);
				}
			}
		}
	}

	private void checkVersion() {
		// The result comes back through loadData with what equal to 0.
		Api.create().checkVersion(this, 0);
		showMLoadingDialog();
	}

	private void setSize() {
		// Posting defers the work until after layout, so getWidth returns the measured width
		// rather than 0.
		checkView.post(new Runnable() {

			@Override
			public void run() {
				int width = checkView.getWidth();
				// The logo takes two fifths of the width at a 240:317 ratio with integer
				// truncation; for example, width 500 gives 500/5*2 = 200 and a height of
				// 200*317/240 = 264.
				int width2 = width / 5 * 2;
				int height2 = width2 * 317 / 240;

				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) logoView
						.getLayoutParams();
				params.width = width2;
				params.height = height2;
				logoView.setLayoutParams(params);

				width2 = width;
				// The description image spans the full width at a 536:131 ratio; for example,
				// width 500 gives a height of 65500/536 = 122.
				height2 = width2 * 131 / 536;
				params = (RelativeLayout.LayoutParams) desView.getLayoutParams();
				params.width = width2;
				params.height = height2;
				desView.setLayoutParams(params);
			}
		});
	}

	private void go2Install(String path) {
		Bundle bundle = new Bundle();
		// "apkPath" is the same key the notification intent uses, so DownloadToInstallActivity
		// receives the path whether the download finishes or the notification is tapped.
		bundle.putString("apkPath", path);
		openActivity(DownloadToInstallActivity.class, bundle);
	}

	private void go(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	private void downloadFile(String url) {
		String fileName = url.substring(url.lastIndexOf("/") + 1);
		final String path = BitmapCommonUtils.getDiskCacheDir(this, "")
				+ fileName;

		Intent intent = new Intent(this, DownloadToInstallActivity.class);
		intent.putExtra("apkPath", path);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent, 0);

		manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		notif = new Notification();
		notif.icon = R.drawable.icon;
		notif.tickerText = fileName;
		notif.contentView = new RemoteViews(getPackageName(),
				R.layout.download_content_view);
		notif.contentIntent = pIntent;
		// The notification is posted under id 0 before the download starts; the handler later
		// updates and cancels that same id.
		manager.notify(0, notif);

		HttpManager.getInstance().download(url, path, new AjaxCallBack<File>() {

			@Override
			public boolean isProgress() {
				return true;
			}

			@Override
			public void onFailure(Throwable error, String message) {
				super.onFailure(error, message);
				// On failure the notification is removed and a toast is shown, with no retry.
				manager.cancel(0);
				showToast("下载失败");
			}

			@Override
			public void onLoading(long count, long current) {
				Message msg = new Message();
				msg.what = 0;
				msg.obj = current;
				// Multiplying as long before dividing keeps large files from overflowing; for
				// example, 500000 of 2000000 bytes gives 50000000 / 2000000 = 25.
				len = (int) (current * 100 / count);
				handler.sendMessage(msg);
				super.onLoading(count, current);
			}

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(File t) {
				Message msg = new Message();
				msg.what = 1;
				// The message carries the same path the download wrote to, not the File argument.
				msg.obj = path;
				handler.sendMessage(msg);
				super.onSuccess(t);
			}
		});
	}

}
