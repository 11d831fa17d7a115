/*
 * Holds app-wide state: a login flag with its user, a screen-sized bitmap manager, and a cache of
 * face images read from the assets "face" folder. getFaces fills the cache: each file name becomes
 * a Face with a sign text and a decoded bitmap. strToSmiley then calls getFaces, builds a regex
 * from every sign, and covers each match in the text with an image span. buildPattern reads the
 * cache directly, so getFaces must run before it.
 */
package cn.norbedor.npk;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import cn.norbedor.bitmap.BitmapDisplayConfig;
import cn.norbedor.bitmap.BitmapManager;
import cn.norbedor.npk.entity.Face;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.ui.MainActivity;
import cn.norbedor.utils.DensityUtil;
import cn.norbedor.utils.TextUtil;
import cn.norbedor.view.adapter.FaceAdapter;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class App extends Application {

	/**
	 * Face cache filled on first use by getFaces; strToSmiley and buildPattern both read it.
	 */
	private List<Face> faces;

	/**
	 * login sets this flag and user together, and exit clears both together.
	 */
	private Boolean isLogin = false;
	private User user;
	private BitmapManager bitmapManager;
	private BitmapDisplayConfig config;
	private MainActivity main;

	private Bitmap bitmap;

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public Bitmap getBitmap() {
		return bitmap;
	}

	public void setMainActivity(MainActivity active) {
		this.main = active;
	}

	public MainActivity getActivityGroup() {
		return main;
	}

	public boolean isLogin() {
		return isLogin;
	}

	public void login(User user) {
		this.user = user;
		this.isLogin = true;
	}

	public User getUserInfo() {
		return this.user;
	}

	/**
	 * Falls back to "1" when the package lookup throws NameNotFoundException.
	 */
	public String getVersionName() {
		String version = "1";
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			version = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return version;
	}

	public void exit() {
		this.user = null;
		this.isLogin = false;
	}

	public BitmapManager getBitmapManager(Activity activity) {
		// Config and manager are built only once, sized to the first caller's screen; later calls
		// ignore their activity's size but reapply that same config.
		if (bitmapManager == null) {
			int[] screen = DensityUtil.getScreenWH(activity);
			config = new BitmapDisplayConfig(this);
			config.setBitmapMaxWidth(screen[0]);
			config.setBitmapMaxHeight(screen[1]);
			bitmapManager = new BitmapManager(this);
		}
		bitmapManager.configDefaultDisplayConfig(config);
		return bitmapManager;
	}

	public List<Face> getFaces() {
		// An empty cache also triggers a rebuild, so if the folder is empty or listing fails,
		// every call lists the assets again.
		if (faces == null || faces.size() == 0) {
			faces = new ArrayList<Face>();
			AssetManager assetManager = getAssets();
			List<String> filenames = new ArrayList<String>();
			try {
				// If listing throws, filenames stays the empty list and the cache stays empty.
				filenames = Arrays.asList(assetManager.list("face"));
			} catch (IOException e) {
				e.printStackTrace();
			}
			for (int i = 0; i < filenames.size(); i++) {
				Bitmap bitmap = loadBitmap(filenames.get(i));
				// The sign is made from the file name without its extension; strToSmiley matches
				// text against this sign.
				String key = FaceAdapter.convert(TextUtil.getFileName(filenames.get(i)));
				Face face = new Face(filenames.get(i), key, bitmap);
				faces.add(face);
			}
		}
		return faces;
	}

	/**
	 * Returns null for a null or empty name or on IOException; otherwise decodes "face/<name>"
	 * through a 1024-byte buffer.
	 */
	private Bitmap loadBitmap(String fileName) {
		Bitmap bitmap = null;
		if (TextUtils.isEmpty(fileName)) {
			return null;
		}
		try {
			BufferedInputStream buf = new BufferedInputStream(getAssets().open("face/" + fileName), 1024);
			bitmap = BitmapFactory.decodeStream(buf);
			buf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	public CharSequence strToSmiley(final CharSequence text) {
		getFaces();
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Pattern pattern = buildPattern();
		Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			String name = null;
			String sign = matcher.group();
			// When several faces share a sign, the last one in the list wins.
			for (int i = 0; i < faces.size(); i++) {
				if (faces.get(i).getSign().equals(sign)) {
					name = faces.get(i).getFileName();
				}
			}
			// The bitmap is decoded from assets again for every match rather than taken from the
			// cached Face.
			Bitmap bitmap = loadBitmap(name);
			Drawable drawable = new BitmapDrawable(bitmap);
			// size of the face image shown inside the text
			drawable.setBounds(0, 0, 35, 35);
			ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);
			// EXCLUSIVE_EXCLUSIVE keeps text typed at either edge of the match outside the image
			// span.
			builder.setSpan(imageSpan, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}

	/**
	 * Joins the quoted signs as alternatives. For signs "[a]" and "[b]" the builder holds
	 * "(\Q[a]\E|\Q[b]\E|", and the trailing '|' is swapped for ')'. Quoting makes regex characters
	 * in signs literal.
	 */
	private Pattern buildPattern() {
		StringBuilder patternString = new StringBuilder();
		patternString.append('(');
		for (int i = 0; i < faces.size(); i++) {
			patternString.append(Pattern.quote(faces.get(i).getSign()));
			patternString.append('|');
		}
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		return Pattern.compile(patternString.toString());
	}

}
