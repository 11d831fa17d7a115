// Stand-in for the sign-in and share providers' web APIs: Sina Weibo (api.weibo.com,
// upload.api.weibo.com), Tencent Weibo (open.t.qq.com), QQ (graph.qq.com), Taobao (oauth.taobao.com,
// eco.taobao.com) and WeChat (open.weixin.qq.com, api.weixin.qq.com). Served over TLS on 443 with
// the self-signed keystore stubs/providers.jks, from the user data in stubs/providers.json. Each
// authorize page grants at once: it redirects to the redirect_uri with a one-time code; the token
// call trades that code for a token; user info, posting and Sina's mutual-follow list check the
// token and answer in the provider's own format. Posts are kept (see posts()). The app's server
// (www.server.example) is served here over TLS too: its requests go to StubServer.route.
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public final class Providers {
	static final String[] HOSTS = { "api.weibo.com", "upload.api.weibo.com", "open.t.qq.com",
			"graph.qq.com", "oauth.taobao.com", "eco.taobao.com", "open.weixin.qq.com",
			"api.weixin.qq.com" };
	private static final char[] PASSWORD = "stubpass".toCharArray();

	private static final List<String[]> posts = Collections.synchronizedList(new ArrayList<String[]>());

	private final JsonObject users;
	/** code -> provider; token -> provider */
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> tokens = new HashMap<String, String>();

	private Providers(JsonObject users) {
		this.users = users;
	}

	/** Serves the providers and the app's server on 443 of each address their host names resolve to. */
	static void start(File dir) throws IOException {
		final Providers p = new Providers(Store.load(new File(dir, "providers.json"), JsonObject.class));
		Set<InetSocketAddress> addresses = new LinkedHashSet<InetSocketAddress>();
		for (String h : HOSTS) {
			addresses.add(new InetSocketAddress(InetAddress.getByName(h), 443));
		}
		addresses.add(new InetSocketAddress(InetAddress.getByName(StubServer.BACKEND_HOST), 443));
		SSLContext tls = tls(new File(dir, "providers.jks"));
		for (InetSocketAddress a : addresses) {
			HttpsServer server = HttpsServer.create(a, 50);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			StubServer.serve(server, new HttpHandler() {
				public void handle(HttpExchange ex) throws IOException {
					p.route(ex);
				}
			});
		}
	}

	private static SSLContext tls(File keystore) throws IOException {
		try {
			KeyStore ks = KeyStore.getInstance("JKS");
			InputStream in = new FileInputStream(keystore);
			try {
				ks.load(in, PASSWORD);
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, PASSWORD);
			SSLContext ctx = SSLContext.getInstance("TLS");
			ctx.init(kmf.getKeyManagers(), null, null);
			return ctx;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException(e);
		}
	}

	/** The texts posted to a provider ("sina", "tqq", "qq"), oldest first; " [pic]" ends one that had a picture. */
	public static List<String> posts(String provider) {
		List<String> l = new ArrayList<String>();
		synchronized (posts) {
			for (String[] p : posts) {
				if (p[0].equals(provider)) {
					l.add(p[1]);
				}
			}
		}
		return l;
	}

	private static String provider(String host) {
		if (host.endsWith("weibo.com")) {
			return "sina";
		} else if (host.equals("open.t.qq.com")) {
			return "tqq";
		} else if (host.equals("graph.qq.com")) {
			return "qq";
		} else if (host.endsWith("taobao.com")) {
			return "taobao";
		}
		return "weixin";
	}

	private void route(HttpExchange ex) throws IOException {
		String host = String.valueOf(ex.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "").toLowerCase();
		if (host.equals(StubServer.BACKEND_HOST)) {
			StubServer.route(ex);
			return;
		}
		String path = ex.getRequestURI().getPath();
		String p = provider(host);
		Form f = Form.read(ex);
		if (path.endsWith("/authorize")) {
			authorize(ex, p, f);
		} else if (path.endsWith("/access_token") || path.equals("/oauth2.0/token") || path.equals("/token")) {
			token(ex, p, f);
		} else if (path.equals("/oauth2.0/me")) {
			String openid = user(p, f.get("access_token")) == null ? null : field(users.getAsJsonObject(p), "openid");
			// The client_id here is a fixed text, not the app ID the token was issued to, which is
			// what QQ's own /oauth2.0/me returns.
			send(ex, 200, "callback( " + (openid == null ? obj("error", 100016, "error_description", "access token check failed")
					: obj("client_id", "YOUR_QQ_APP_ID", "openid", openid)) + " );\n");
		} else if (path.equals("/2/users/show.json") || path.equals("/api/user/info") || path.equals("/user/get_user_info")
				|| path.equals("/sns/userinfo") || path.equals("/router/rest")) {
			userInfo(ex, p, f);
		} else if (path.startsWith("/2/statuses/") || path.equals("/api/t/add_pic") || path.equals("/api/t/add") || path.equals("/shuoshuo/add_topic")) {
			post(ex, p, f);
		} else if (path.equals("/2/friendships/friends/bilateral.json")) {
			if (user(p, f.get("access_token")) == null) {
				refuse(ex, p);
				return;
			}
			JsonArray list = new JsonArray();
			// Every friend in providers.json comes back in one answer whatever count or page the
			// request carries, while Weibo's own bilateral list is paged.
			for (JsonElement e : users.getAsJsonObject("sina").getAsJsonArray("friends")) {
				list.add(sinaUser(e.getAsJsonObject()));
			}
			JsonObject o = new JsonObject();
			o.add("users", list);
			o.addProperty("total_number", list.size());
			send(ex, 200, o.toString());
		} else {
			Media.send(ex, 404, "text/plain", "not found".getBytes("UTF-8"));
		}
	}

	/** Grants at once: back to redirect_uri with a new code (Tencent Weibo adds openid and openkey). */
	private void authorize(HttpExchange ex, String p, Form f) throws IOException {
		String redirect = f.get("redirect_uri");
		String code = UUID.randomUUID().toString().replace("-", "");
		synchronized (this) {
			codes.put(code, p);
		}
		// Neither client_id nor scope is checked before the code is issued, whereas the providers'
		// own authorize pages refuse an unregistered client_id or redirect_uri.
		StringBuilder to = new StringBuilder(redirect).append(redirect.contains("?") ? '&' : '?').append("code=").append(code);
		if (p.equals("tqq")) {
			to.append("&openid=").append(field(users.getAsJsonObject(p), "openid")).append("&openkey=").append(code.substring(0, 16));
		}
		to.append("&state=").append(enc(f.get("state")));
		ex.getResponseHeaders().set("Location", to.toString());
		ex.sendResponseHeaders(302, -1);
		ex.close();
	}

	private void token(HttpExchange ex, String p, Form f) throws IOException {
		String code = f.get("code");
		boolean ok;
		synchronized (this) {
			// Only the code and its provider are checked, and client_id, client_secret and
			// redirect_uri are ignored, whereas OAuth 2.0 token endpoints require client
			// credentials and a redirect_uri matching the authorize request.
			ok = code != null && p.equals(codes.remove(code));
		}
		if (!ok) {
			send(ex, 400, obj("error", "invalid_grant"));
			return;
		}
		String token = UUID.randomUUID().toString().replace("-", "");
		// The refresh token is never stored, so no call here trades it for a new access token as
		// the providers' refresh calls do.
		String refresh = UUID.randomUUID().toString().replace("-", "");
		synchronized (this) {
			tokens.put(token, p);
		}
		JsonObject u = users.getAsJsonObject(p);
		if (p.equals("sina")) {
			send(ex, 200, obj("access_token", token, "remind_in", "157679999", "expires_in", 157679999, "uid", field(u, "id")));
		} else if (p.equals("qq")) {
			send(ex, 200, "access_token=" + token + "&expires_in=7776000&refresh_token=" + refresh);
		} else if (p.equals("tqq")) {
			send(ex, 200, "access_token=" + token + "&expires_in=604800&refresh_token=" + refresh + "&openid="
					+ field(u, "openid") + "&name=" + enc(field(u, "name")) + "&nick=" + enc(field(u, "nick")));
		} else if (p.equals("taobao")) {
			send(ex, 200, obj("access_token", token, "token_type", "Bearer", "expires_in", 86400, "refresh_token", refresh,
					"re_expires_in", 2592000, "taobao_user_id", field(u, "user_id"), "taobao_user_nick", field(u, "nick")));
		} else {
			send(ex, 200, obj("access_token", token, "expires_in", 7200, "refresh_token", refresh, "openid", field(u, "openid"),
					"scope", "snsapi_userinfo"));
		}
	}

	private void userInfo(HttpExchange ex, String p, Form f) throws IOException {
		JsonObject u = user(p, f.get("access_token"));
		if (u == null) {
			refuse(ex, p);
		} else if (p.equals("sina")) {
			send(ex, 200, sinaUser(u).toString());
		} else if (p.equals("tqq")) {
			JsonObject data = JsonParser.parseString(obj("openid", field(u, "openid"), "name", field(u, "name"), "nick", field(u, "nick"),
					"head", Media.img(field(u, "color"), 100, 100), "sex", u.get("sex").getAsInt())).getAsJsonObject();
			JsonObject o = JsonParser.parseString(obj("ret", 0, "errcode", 0, "msg", "ok")).getAsJsonObject();
			o.add("data", data);
			send(ex, 200, o.toString());
		} else if (p.equals("qq")) {
			send(ex, 200, obj("ret", 0, "msg", "", "nickname", field(u, "nickname"), "gender", field(u, "gender"),
					"figureurl_qq_1", Media.img(field(u, "color"), 40, 40), "figureurl_qq_2", Media.img(field(u, "color"), 100, 100)));
		} else if (p.equals("taobao")) {
			send(ex, 200, "{\"user_buyer_get_response\":{\"user\":" + obj("user_id", Long.parseLong(field(u, "user_id")),
					"nick", field(u, "nick"), "sex", field(u, "sex"), "avatar", Media.img(field(u, "color"), 100, 100)) + "}}");
		} else {
			send(ex, 200, obj("openid", field(u, "openid"), "nickname", field(u, "nickname"), "sex", u.get("sex").getAsInt(),
					"headimgurl", Media.img(field(u, "color"), 132, 132)));
		}
	}

	/** A weibo, Tencent weibo or Qzone post of the text (with the picture, if one came; Tencent's add_pic needs one). */
	private void post(HttpExchange ex, String p, Form f) throws IOException {
		if (user(p, f.get("access_token")) == null) {
			refuse(ex, p);
			return;
		}
		String text = f.get(p.equals("sina") ? "status" : p.equals("qq") ? "con" : "content");
		boolean pic = f.files.containsKey("pic");
		if (ex.getRequestURI().getPath().equals("/api/t/add_pic") && !pic) {
			send(ex, 200, obj("ret", 1, "errcode", 1, "msg", "pic is null"));
			return;
		}
		if (empty(text)) {
			if (p.equals("sina")) {
				send(ex, 400, obj("error", "content is null!", "error_code", 20008));
			} else {
				send(ex, 200, obj("ret", 1, "errcode", 4, "msg", "content is null"));
			}
			return;
		}
		posts.add(new String[] { p, text + (pic ? " [pic]" : "") });
		long id = 3700000000000000L + posts.size();
		if (p.equals("sina")) {
			JsonObject o = JsonParser.parseString(obj("id", id, "idstr", String.valueOf(id), "text", text)).getAsJsonObject();
			o.add("user", sinaUser(users.getAsJsonObject("sina")));
			send(ex, 200, o.toString());
		} else if (p.equals("tqq")) {
			send(ex, 200, "{\"ret\":0,\"errcode\":0,\"msg\":\"ok\",\"data\":" + obj("id", String.valueOf(id), "time",
					System.currentTimeMillis() / 1000) + "}");
		} else {
			send(ex, 200, obj("ret", 0, "msg", ""));
		}
	}

	/** The provider's answer to a missing or unknown token. */
	private void refuse(HttpExchange ex, String p) throws IOException {
		if (p.equals("sina")) {
			send(ex, 400, obj("error", "invalid_access_token", "error_code", 21332));
		} else if (p.equals("tqq")) {
			send(ex, 200, obj("ret", 3, "errcode", 36, "msg", "access_token is invalid"));
		} else if (p.equals("qq")) {
			send(ex, 200, obj("ret", 100016, "msg", "access token check failed"));
		} else if (p.equals("taobao")) {
			send(ex, 200, "{\"error_response\":" + obj("code", 27, "msg", "Invalid session") + "}");
		} else {
			send(ex, 200, obj("errcode", 40001, "errmsg", "invalid credential"));
		}
	}

	/** The provider's user when token is one it gave out, else null. */
	private synchronized JsonObject user(String p, String token) {
		// The token alone picks the user. Its entry never lapses, whatever expires_in the token
		// call gave, and any uid or openid in the request is not compared. The providers' own
		// tokens expire, and their calls answer for the user that the request names.
		return token != null && p.equals(tokens.get(token)) ? users.getAsJsonObject(p) : null;
	}

	private static JsonObject sinaUser(JsonObject u) {
		String avatar = Media.img(field(u, "color"), 180, 180);
		return JsonParser.parseString(obj("id", Long.parseLong(field(u, "id")), "idstr", field(u, "id"),
				"screen_name", field(u, "screen_name"), "name", field(u, "screen_name"), "gender", field(u, "gender"),
				"profile_image_url", Media.img(field(u, "color"), 50, 50), "avatar_large", avatar, "avatar_hd", avatar,
				"followers_count", u.get("followers_count").getAsInt(), "friends_count", u.get("friends_count").getAsInt()))
				.getAsJsonObject();
	}

	private static String field(JsonObject o, String key) {
		return o.has(key) ? o.get(key).getAsString() : null;
	}

	/** A JSON object of key, value pairs. */
	private static String obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			if (kv[i + 1] instanceof Number) {
				o.addProperty((String) kv[i], (Number) kv[i + 1]);
			} else {
				o.addProperty((String) kv[i], (String) kv[i + 1]);
			}
		}
		return o.toString();
	}

	private static boolean empty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String enc(String s) throws UnsupportedEncodingException {
		return URLEncoder.encode(s, "UTF-8");
	}

	private static void send(HttpExchange ex, int status, String body) throws IOException {
		String type = body.startsWith("{") ? "application/json; charset=UTF-8" : "text/plain; charset=UTF-8";
		Media.send(ex, status, type, body.getBytes("UTF-8"));
	}
}
