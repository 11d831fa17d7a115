// Stand-in for the app's server (www.server.example): what its service calls share, i.e. the JSON
// views of users, products and comments, paging, token checks and the reply envelope.
package stubs;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonObject;

import stubs.Store.Cmt;
import stubs.Store.Prod;
import stubs.Store.UserRec;

abstract class Service {
	static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
	final Store s;

	Service(Store store) {
		s = store;
	}

	// ---- views

	Map<String, Object> user(UserRec u, String viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("uid", u.uid);
		m.put("user_name", u.user_name);
		m.put("nick_name", u.nick_name);
		String avatar = Media.HOST + "/avatar/" + u.uid + ".png";
		m.put("avatarAdd", avatar);
		m.put("user_avatar", avatar);
		m.put("gender", u.gender);
		m.put("introduce", u.introduce);
		m.put("follows", String.valueOf(s.count(s.follows, 0, u.uid)));
		m.put("fans", String.valueOf(s.count(s.follows, 1, u.uid)));
		m.put("favs", String.valueOf(s.count(s.collects, 0, u.uid)));
		m.put("is_follow", viewer != null && s.follows(viewer, u.uid) ? 1 : 0);
		return m;
	}

	/** the signed-in user with a new token */
	Map<String, Object> self(UserRec u) {
		String token = UUID.randomUUID().toString().replace("-", "");
		s.tokens.put(token, u.uid);
		Map<String, Object> m = user(u, null);
		m.put("token", token);
		return m;
	}

	List<Object> users(List<UserRec> l, String viewer) {
		List<Object> r = new ArrayList<Object>();
		for (UserRec u : l) {
			r.add(user(u, viewer));
		}
		return r;
	}

	int collectCount(Prod x) {
		return x.likes + s.count(s.collects, 1, x.share_id);
	}

	Map<String, Object> product(Prod x, String viewer) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("share_id", x.share_id);
		m.put("img", Media.img(x.color, x.w, x.h));
		m.put("img1", Media.img(x.color, x.w / 2, x.h / 2));
		m.put("img_width", String.valueOf(x.w));
		m.put("img_height", String.valueOf(x.h));
		m.put("price", x.price);
		m.put("collect_count", String.valueOf(collectCount(x)));
		m.put("comment_count", String.valueOf(commentsOf(x).size()));
		m.put("content", x.content);
		dates(m, x.time);
		m.put("url", Media.HOST + "/item/" + x.share_id);
		m.put("taoke_url", Media.HOST + "/item/" + x.share_id + "?buy=1");
		m.put("isfav", viewer != null && s.collected(viewer, x.share_id) ? 1 : 0);
		if (s.user(x.uid) != null) { // a shop's product has no author
			m.put("userInfo", user(s.user(x.uid), viewer));
		}
		return m;
	}

	List<Object> products(List<Prod> l, String viewer) {
		List<Object> r = new ArrayList<Object>();
		for (Prod x : l) {
			r.add(product(x, viewer));
		}
		return r;
	}

	List<Prod> prods(List<String> ids) {
		List<Prod> l = new ArrayList<Prod>();
		for (String id : ids) {
			if (s.product(id) != null) {
				l.add(s.product(id));
			}
		}
		return l;
	}

	List<Object> comments(List<Cmt> l) {
		List<Object> r = new ArrayList<Object>();
		for (Cmt c : l) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("user", user(s.user(c.uid), null));
			m.put("content", c.content);
			m.put("time", c.time);
			r.add(m);
		}
		return r;
	}

	/** ymd, weekdate and hour of a "yyyy-MM-dd HH:mm" time */
	static void dates(Map<String, Object> m, String time) {
		m.put("ymd", time.substring(0, 10));
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(time.substring(0, 10)));
			m.put("weekdate", WEEK[c.get(Calendar.DAY_OF_WEEK) - 1]);
		} catch (java.text.ParseException e) {
			m.put("weekdate", "");
		}
		m.put("hour", time.length() >= 16 ? time.substring(11, 16) : "");
	}

	// ---- helpers

	/** the user whose token the request carries, if it belongs to the uid under uidKey */
	UserRec auth(Map<String, String> p, String uidKey) {
		String uid = s.tokens.get(v(p, "token"));
		return uid != null && uid.equals(v(p, uidKey)) ? s.user(uid) : null;
	}

	/** the 1-based page of a list that para page and pagesize name */
	static <T> List<T> page(List<T> l, Map<String, String> p) {
		int page = Math.max(1, num(v(p, "page"), 1));
		int size = Math.max(1, num(v(p, "pagesize"), 10));
		int from = Math.min(l.size(), (page - 1) * size);
		return new ArrayList<T>(l.subList(from, Math.min(l.size(), from + size)));
	}

	static String v(Map<String, String> p, String key) {
		String x = p.get(key);
		return x == null ? "" : x.trim();
	}

	static int num(String x, int def) {
		try {
			return Integer.parseInt(x.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static String str(JsonObject o, String... keys) {
		if (o != null) {
			for (String k : keys) {
				if (o.has(k) && o.get(k).isJsonPrimitive() && !o.get(k).getAsString().isEmpty()) {
					return o.get(k).getAsString();
				}
			}
		}
		return "";
	}

	/** a mid-tone colour of its own for a new user's or group's picture */
	static String color(String name) {
		return String.format("%06x", (name.hashCode() & 0x7f7f7f) | 0x404040);
	}

	static String now(String pattern) {
		return new SimpleDateFormat(pattern).format(new Date());
	}

	static Map<String, Object> ok(String msg, Object data) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 1);
		m.put("msg", msg);
		if (data != null) {
			m.put("data", data);
		}
		return m;
	}

	static Map<String, Object> fail(String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", 0);
		m.put("msg", msg);
		return m;
	}

	/** the comments of a product, newest first */
	List<Cmt> commentsOf(Prod x) {
		List<Cmt> l = new ArrayList<Cmt>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			if (s.comments.get(i).share_id.equals(x.share_id)) {
				l.add(s.comments.get(i));
			}
		}
		return l;
	}
}
