// Stand-in for the app's server (www.server.example) and the weather services
// (www.weather.com.cn, api.k780.com:88): brings them up in-process on the JDK's HTTP server.
// Each is bound to the address its host name resolves to (-Djdk.net.hosts.file, stubs/hosts),
// so another hosts file (127.0.0.N) gives another test run its own servers.
// The sign-in and share providers (Providers, TLS on 443) are started with them; the app's
// server takes its calls (/nanpinku.php) only there, over TLS.
package stubs;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsExchange;

public final class StubServer {
	static final String BACKEND_HOST = "www.server.example";
	static final String WEATHER_HOST = "www.weather.com.cn";
	static final String K780_HOST = "api.k780.com";

	private static boolean started;
	private static volatile Store store;
	private static volatile Backend backend;
	private static volatile Weather weather;

	private StubServer() {
	}

	/** Starts the servers once per JVM; later calls do nothing. */
	public static synchronized void start() {
		if (started) {
			return;
		}
		try {
			File dir = dataDir();
			weather = Store.load(new File(dir, "weather.json"), Weather.class);
			store = Store.load(new File(dir, "backend.json"), Store.class);
			backend = new Backend(store);
			final Set<InetSocketAddress> web = new LinkedHashSet<InetSocketAddress>();
			web.add(new InetSocketAddress(InetAddress.getByName(BACKEND_HOST), 80));
			web.add(new InetSocketAddress(InetAddress.getByName(WEATHER_HOST), 80));
			final InetSocketAddress k780 = new InetSocketAddress(InetAddress.getByName(K780_HOST), 88);
			final IOException[] failure = new IOException[1];
			// started from a daemon thread, so the servers' own threads are daemons too
			Thread t = new Thread(new Runnable() {
				public void run() {
					try {
						for (InetSocketAddress a : web) {
							serve(HttpServer.create(a, 50), new HttpHandler() {
								public void handle(HttpExchange ex) throws IOException {
									route(ex);
								}
							});
						}
						serve(HttpServer.create(k780, 50), new HttpHandler() {
							public void handle(HttpExchange ex) throws IOException {
								weather.handleK780(ex);
							}
						});
						Providers.start(dir);
					} catch (IOException e) {
						failure[0] = e;
					}
				}
			}, "stub-server-start");
			t.setDaemon(true);
			t.start();
			t.join();
			if (failure[0] != null) {
				throw failure[0];
			}
			started = true;
		} catch (IOException e) {
			throw new IllegalStateException("stub servers could not start: " + e, e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Puts the backend's store back to the data file's state (users, follows, uploads...). */
	public static synchronized void reset() {
		start();
		try {
			store = Store.load(new File(dataDir(), "backend.json"), Store.class);
			backend = new Backend(store);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The code the phone number was last sent by 00045 (what the phone's inbox would show), or null. */
	public static String smsCode(String phone) {
		start();
		Store s = store;
		synchronized (s) {
			return s.smsCodes.get(phone);
		}
	}

	/** Whether the user has liked (00021) the product. */
	public static boolean liked(String uid, String shareId) {
		start();
		Store s = store;
		synchronized (s) {
			return s.collected(uid, shareId);
		}
	}

	/** Publishes a newer app version, so 00047 reports it (and /apk/ serves it). */
	public static void release(String versionName) {
		start();
		Store s = store;
		synchronized (s) {
			s.version.name = versionName;
		}
	}

	/** Starts server on daemon threads; a handler's RuntimeException is answered with a 500. */
	static void serve(HttpServer server, final HttpHandler handler) {
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					handler.handle(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					Media.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(pool);
		server.start();
	}

	/** The backend's calls only over TLS (from Providers' server on 443); port 80 serves the media and lists. */
	static void route(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		if (path.equals("/nanpinku.php") && ex instanceof HttpsExchange) {
			backend.handle(ex);
		} else if (path.startsWith("/data/city3jdata/")) {
			weather.handleLists(ex);
		} else {
			Media.handle(ex, store);
		}
	}

	/** stubs/ beside the working directory (the project root), or above it. */
	private static File dataDir() throws IOException {
		for (File d = new File(System.getProperty("user.dir")).getAbsoluteFile(); d != null; d = d.getParentFile()) {
			File f = new File(d, "stubs/backend.json");
			if (f.isFile()) {
				return f.getParentFile();
			}
		}
		throw new IOException("stubs/backend.json not found from " + System.getProperty("user.dir"));
	}
}
