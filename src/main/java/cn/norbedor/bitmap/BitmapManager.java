package cn.norbedor.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.widget.ImageView;

import cn.norbedor.bitmap.core.BitmapCommonUtils;
import cn.norbedor.bitmap.core.BitmapDecoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Loads images by URL into an ImageView's src, off the UI thread, through a memory cache and a
 * disk cache (one file per URL in the cache folder "xBitmapCache"). Bitmaps are downsampled to the
 * display config's maximum size.
 */
public class BitmapManager {

	private static final String DISK_CACHE_DIR_NAME = "xBitmapCache";

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "BitmapManager");
			thread.setDaemon(true);
			thread.setPriority(Thread.NORM_PRIORITY - 1);
			return thread;
		}
	});

	/** One memory cache per disk cache folder, so managers of one app share their bitmaps. */
	private static final Map<String, LruCache<String, Bitmap>> MEMORY_CACHES = new HashMap<String, LruCache<String, Bitmap>>();

	/** The URI each ImageView was last asked to show; touched on the UI thread only. */
	private static final Map<ImageView, String> REQUESTS = new WeakHashMap<ImageView, String>();

	private final File diskCacheDir;
	private final LruCache<String, Bitmap> memoryCache;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private BitmapDisplayConfig displayConfig;

	public BitmapManager(Context context) {
		this.diskCacheDir = new File(BitmapCommonUtils.getDiskCacheDir(context, DISK_CACHE_DIR_NAME));
		this.displayConfig = new BitmapDisplayConfig(context);
		synchronized (MEMORY_CACHES) {
			LruCache<String, Bitmap> cache = MEMORY_CACHES.get(diskCacheDir.getPath());
			if (cache == null) {
				int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
				cache = new LruCache<String, Bitmap>(maxKb) {
					@Override
					protected int sizeOf(String key, Bitmap value) {
						return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
					}
				};
				MEMORY_CACHES.put(diskCacheDir.getPath(), cache);
			}
			memoryCache = cache;
		}
	}

	public void configDefaultDisplayConfig(BitmapDisplayConfig config) {
		this.displayConfig = config;
	}

	/**
	 * Shows the image of uri in imageView: at once from memory, else cleared now and set when the
	 * disk cache or the download has it. A later call for the same view wins over an earlier one.
	 * A null or empty uri only clears the image.
	 */
	public void display(final ImageView imageView, final String uri) {
		if (imageView == null) {
			return;
		}
		REQUESTS.put(imageView, uri);
		if (TextUtils.isEmpty(uri)) {
			imageView.setImageDrawable(null);
			return;
		}
		Bitmap cached = memoryCache.get(uri);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		imageView.setImageDrawable(null);
		final int maxWidth = displayConfig.getBitmapMaxWidth();
		final int maxHeight = displayConfig.getBitmapMaxHeight();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = loadBitmap(uri, maxWidth, maxHeight);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null && uri.equals(REQUESTS.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * The cached file of uri, or null when it is not (yet) in the disk cache.
	 */
	public File getBitmapFileFromDiskCache(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return null;
		}
		File file = getCacheFile(uri);
		return file.exists() ? file : null;
	}

	/**
	 * Empties the memory and the disk cache; safe to call from any thread.
	 */
	public void clearCache() {
		memoryCache.evictAll();
		File[] files = diskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	/**
	 * Drops the image of uri from the disk and the memory cache, so that it is fetched anew.
	 */
	public void clearDiskCache(String uri) {
		if (TextUtils.isEmpty(uri)) {
			return;
		}
		memoryCache.remove(uri);
		getCacheFile(uri).delete();
	}

	private Bitmap loadBitmap(String uri, int maxWidth, int maxHeight) {
		Bitmap bitmap = memoryCache.get(uri);
		if (bitmap != null) {
			return bitmap;
		}
		File file = getCacheFile(uri);
		if (!file.exists() && !download(uri, file)) {
			return null;
		}
		bitmap = BitmapDecoder.decodeFile(file.getPath(), maxWidth, maxHeight);
		if (bitmap != null) {
			memoryCache.put(uri, bitmap);
		}
		return bitmap;
	}

	private boolean download(String uri, File file) {
		HttpURLConnection conn = null;
		File temp = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
		try {
			diskCacheDir.mkdirs();
			conn = (HttpURLConnection) new URL(uri).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(temp);
			try {
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return temp.renameTo(file);
		} catch (IOException e) {
			temp.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private File getCacheFile(String uri) {
		return new File(diskCacheDir, md5(uri));
	}

	private static String md5(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return String.valueOf(key.hashCode());
		}
	}
}
