/*
 * Has no layout of its own: all the work happens in onCreate, and the activity finishes straight
 * away.
 */
package cn.norbedor.npk.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.io.File;

/**
 * 安装下载好的apk：把extra "apkPath"所指的文件交给系统安装程序，然后结束
 */
public class DownloadToInstallActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String apkPath = getIntent().getStringExtra("apkPath");
		if (apkPath != null) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(new File(apkPath)),
					"application/vnd.android.package-archive");
			// The installer is started in its own task, because this activity is about to finish.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		}
		// Runs even when apkPath is missing, so this screen never stays open.
		finish();
	}
}
