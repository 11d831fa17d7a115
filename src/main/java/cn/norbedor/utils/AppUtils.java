package cn.norbedor.utils;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcelable;

import cn.norbedor.npk.R;

/**
 * The app's launcher shortcut.
 */
public class AppUtils {

	private static final String FAVORITES = "content://com.android.launcher2.settings/favorites?notify=true";
	private static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Whether the launcher already holds a shortcut titled with the app's name. False when the
	 * launcher cannot be asked.
	 */
	public static boolean hasShortcut(Context context) {
		Cursor c = null;
		try {
			ContentResolver cr = context.getContentResolver();
			c = cr.query(Uri.parse(FAVORITES), new String[] { "title" }, "title=?",
					new String[] { context.getString(R.string.app_name) }, null);
			return c != null && c.getCount() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * Asks the launcher for a shortcut (app name and icon) that starts this activity.
	 */
	public static void addShortcut(Activity activity) {
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(activity, activity.getClass());
		Parcelable icon = Intent.ShortcutIconResource.fromContext(activity, R.drawable.icon);
		Intent shortcut = new Intent(ACTION_INSTALL_SHORTCUT);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
		activity.sendBroadcast(shortcut);
	}

}
