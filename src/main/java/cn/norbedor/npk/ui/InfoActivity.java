/*
 * Account and settings screen. initView binds every row to one shared click listener, which opens
 * other screens, clears caches, checks for an update or logs the user out. Background work reports
 * back through the Handler: message 1 ends cache clearing, message 2 repaints the download
 * notification from the shared len field, and message 3 removes that notification and opens the
 * installer screen. Server replies reach loadData keyed by the request code given to Api: 0 for
 * the avatar upload started from doWithPath, and 1 for the version check. downloadFile must run
 * before messages 2 or 3 arrive, since it creates the manager and notif fields they use.
 */
package cn.norbedor.npk.ui;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.RemoteViews;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.bitmap.core.BitmapDecoder;
import cn.norbedor.net.HttpManager;
import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.VersionResponse;
import cn.norbedor.npk.ui.base.BaseTokePhotosActivity;
import cn.norbedor.utils.Captcha;
import cn.norbedor.utils.IntentUtil;

import java.io.File;

/**
 * The suppressed lint warning concerns the anonymous Handler subclass below, which holds a
 * reference to this activity while its messages wait in the queue.
 */
@SuppressLint("HandlerLeak")
public class InfoActivity extends BaseTokePhotosActivity {
	private RelativeLayout info_edit_layout1;
	private RelativeLayout info_edit_layout4;
	private RelativeLayout info_about_layout;
	private RelativeLayout info_feedback_layout;
	private RelativeLayout info_exit_layout;
	private RelativeLayout info_zhaopengyou_layout;
	private RelativeLayout info_update_layout;

	/**
	 * Stays null until downloadFile runs; notify and cancel both use notification id 0, so only
	 * one download notification exists at a time.
	 */
	private NotificationManager manager;
	private Notification notif;

	private Bitmap bitmap;

	/** 下载的进度 */
	private int len;

	/**
	 * Worker threads and download callbacks post here so that dialogs and the notification are
	 * only touched from the thread that owns this Handler.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == 1) {
				dimissLoadingDialog();
				showMsgDialog("提示", "已清除缓存", "确定", null, null, null);
			} else if (msg.what == 2) {
				// len is written by onLoading just before the message is sent; msg.obj also
				// carries the byte count, but it is not read here.
				notif.contentView.setTextViewText(R.id.content_view_text1, len + "%");
				notif.contentView.setProgressBar(R.id.content_view_progress, 100, len, false);
				// Posting again with id 0 updates the existing notification in place instead of
				// adding a new one.
				manager.notify(0, notif);
			} else if (msg.what == 3) {
				manager.cancel(0);
				Bundle bundle = new Bundle();
				// The key "apkPath" matches the extra that downloadFile puts on the notification's
				// PendingIntent, so both routes hand the installer the same value.
				bundle.putString("apkPath", (String) msg.obj);
				openActivity(DownloadToInstallActivity.class, bundle);
			}

		}
	};

	@Override
	protected void initView() {
		setContentView(R.layout.info_layout);
		Button backBtn = (Button) findViewById(R.id.info_back_btn);
		backBtn.setOnClickListener(listener);
		findViewById(R.id.info_feedback_layout).setOnClickListener(listener);
		findViewById(R.id.info_about_layout).setOnClickListener(listener);
		findViewById(R.id.info_exit_layout).setOnClickListener(listener);
		findViewById(R.id.info_edit_layout1).setOnClickListener(listener);
		findViewById(R.id.info_edit_layout2).setOnClickListener(listener);
		findViewById(R.id.info_edit_layout3).setOnClickListener(listener);
		findViewById(R.id.info_edit_layout4).setOnClickListener(listener);
		info_edit_layout1 = (RelativeLayout) findViewById(R.id.info_edit_layout1);
		info_edit_layout4 = (RelativeLayout) findViewById(R.id.info_edit_layout4);
		info_about_layout = (RelativeLayout) findViewById(R.id.info_about_layout);
		info_zhaopengyou_layout = (RelativeLayout) findViewById(R.id.info_zhaopengyou_layout);
		info_zhaopengyou_layout.setOnClickListener(listener);
		info_feedback_layout = (RelativeLayout) findViewById(R.id.info_feedback_layout);
		info_exit_layout = (RelativeLayout) findViewById(R.id.info_exit_layout);
		info_update_layout = (RelativeLayout) findViewById(R.id.info_update_layout);
		info_update_layout.setOnClickListener(listener);
	}

	@Override
	protected void resume() {
		if (getApp().isLogin() && getApp().getUserInfo() != null) {
			String name = getApp().getUserInfo().getUser_name();
			if (Captcha.isMobileNum(name)) {
				name = "手机用户"
						+ name.substring(name.length() - 4, name.length());
			}
		} else {
			// When logged out, the edit-info, change-password and exit rows are hidden; nothing
			// here makes them visible again.
			info_edit_layout1.setVisibility(View.GONE);
			info_edit_layout4.setVisibility(View.GONE);
			info_exit_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void destroy() {
		// Recycling only once and then nulling the field lets a later call skip the recycle.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
	}

	/**
	 * 退出
	 */
	private void exit() {
		// The menu flag and the stored user data are reset before the app-level exit, and
		// MainActivity is started before this screen finishes.
		getApp().getActivityGroup().isShowMenu(true);
		DataCenter.getInstance().deleteUserInfo(this);
		getApp().exit();
		IntentUtil.go2Activity(this, MainActivity.class, null);
		this.finish();
	}

	/**
	 * 清除缓存
	 */
	private void cleanCache() {
		// Both caches are cleared off the main thread; the daemon flag keeps this thread from
		// holding the process open, and message 1 dismisses the loading dialog shown below.
		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				getApp().getBitmapManager(InfoActivity.this).clearCache();
				DataCenter.getInstance().cleanCache(InfoActivity.this);
				handler.sendEmptyMessage(1);
			}
		});
		thread.setDaemon(true);
		thread.start();
		showMLoadingDialog();
	}

	/**
	 * 更新用户本地信息
	 */
	private void updateInfo() {
		// Drops the cached image stored under the avatar address, so the next load fetches the
		// newly uploaded picture.
		String key = getApp().getUserInfo().getAvatarAdd();
		getApp().getBitmapManager(InfoActivity.this).clearDiskCache(key);
	}

	/**
	 * 上传文件
	 * 
	 * @param file
	 */
	private void uploadFile(File file) {

		// Request code 0 sends the server reply to the what == 0 branch of loadData.
		Api.create().uploadFile(this, getApp().getUserInfo().getToken(),
				getApp().getUserInfo().getUid(), file, 0);
		showMLoadingDialog();
	}

	@Override
	public void loadData(int what, Response result) {
		super.loadData(what, result);
		if (what == 0) {
			updateInfo();
			showMsgDialog("提示", result.getMsg(), "确定", null, null, null);
		} else if (what == 1) {
			dimissLoadingDialog();
			// This cast relies on request code 1 coming only from checkVersion, which yields a
			// VersionResponse.
			final VersionResponse response = (VersionResponse) result;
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
										// A URL containing "apk" anywhere is downloaded inside the
										// app; any other URL is handed to an external viewer
										// through go.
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

	/** 打开更新链接 */
	private void go(String url) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(url);
		intent.setData(content_url);
		startActivity(intent);
	}

	/**
	 * 
	 * 关于我们
	 */
	private void about() {
		IntentUtil.go2Activity(this, AboutActivity.class, null);
	}

	/**
	 * 起诉反馈
	 */
	private void feedback() {
		IntentUtil.go2Activity(this, FeedBackActivity.class, null);
	}

	/**
	 * 检查版本
	 */
	private void checkVersion() {
		// Request code 1 routes the reply to the version branch of loadData, which also dismisses
		// this dialog.
		Api.create().checkVersion(this, 1);
		showMLoadingDialog();
	}

	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.info_back_btn:
				InfoActivity.this.finish();
				break;
			case R.id.info_edit_layout1:
				// 编辑信息
				IntentUtil.start_activity(InfoActivity.this,
						EditInfoActivity.class);
				break;
			case R.id.info_edit_layout2:
				// 绑定手机
				IntentUtil.start_activity(InfoActivity.this,
						BindingActivity.class);
				break;
			case R.id.info_edit_layout4:
				// 修改密码
				IntentUtil.start_activity(InfoActivity.this,
						ChangePwdActivity.class);
				break;
			case R.id.info_zhaopengyou_layout:
				// 找朋友
				IntentUtil.start_activity(InfoActivity.this, ZhaoPengYou.class);
				break;
			case R.id.info_update_layout:
				// 检查更新
				checkVersion();
				break;
			case R.id.info_feedback_layout:
				// 起诉反馈
				feedback();
				break;
			case R.id.info_about_layout:
				// 关于我们
				about();
				break;
			case R.id.info_edit_layout3:
				// 清除缓存
				cleanCache();
				break;
			case R.id.info_exit_layout:
				exit();
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected boolean isZoomPhoto() {
		return true;
	}

	private void downloadFile(String apkUrl) {

		final String apkName = apkUrl
				.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.length());
		Log.e("apkUrl", apkUrl);
		final String path = BitmapCommonUtils.getDiskCacheDir(this, "")
				+ apkName;
		Intent intent = new Intent(this, DownloadToInstallActivity.class);
		intent.putExtra("apkPath", path);
		// The notification can reopen the installer screen with the same path that message 3 later
		// passes.
		PendingIntent pIntent = PendingIntent
				.getActivity(this, 0, intent, 0);

		manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// 创建一个新的通知
		notif = new Notification();
		// 设置图标
		notif.icon = R.drawable.icon;
		// 通知的标题
		notif.tickerText = apkName;
		// 创建通知视图
		notif.contentView = new RemoteViews(getPackageName(),
				R.layout.download_content_view);
		// 点击通知时，跳转到安装页面

		notif.contentIntent = pIntent;
		// 显示该通知
		manager.notify(0, notif);

		HttpManager.getInstance().download(apkUrl, path,
				new AjaxCallBack<File>() {

					@Override
					public boolean isProgress() {
						return true;
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						manager.cancel(0);
						showToast("下载失败");
					}

					@Override
					public void onLoading(long count, long current) {
						Message msg = new Message();
						msg.what = 2;
						msg.obj = current;
						// The product is taken in long before narrowing to int: count 2,000,000
						// and current 500,000 give 50,000,000 / 2,000,000 = 25.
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
						msg.what = 3;
						// The handler receives the precomputed target path rather than the File
						// passed to this callback.
						msg.obj = path;
						handler.sendMessage(msg);

						super.onSuccess(t);
					}
				});
	}

	@Override
	public void doWithPath(String path) {
		// The decoded bitmap is kept in a field so that destroy can recycle it; the file at the
		// same path is then uploaded.
		bitmap = BitmapDecoder.decodeFile(path);
		uploadFile(new File(path));
	}

}
