// Stand-in for the app's server (www.server.example): the service calls on products, categories,
// comments, ads, scenes, collocations and styles.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.Store.Cat;
import stubs.Store.Cmt;
import stubs.Store.Colloc;
import stubs.Store.Prod;
import stubs.Store.Style;
import stubs.Store.UserRec;

class Shop extends Service {
	Shop(Store store) {
		super(store);
	}

	// ---- products

	Map<String, Object> productsBySort(Map<String, String> p) {
		String cid = v(p, "cid"), caid = v(p, "caid");
		List<Prod> l = new ArrayList<Prod>();
		for (Prod x : s.products) {
			if ((cid.isEmpty() || cid.equals("0") || s.within(cid, x.cid)) && (caid.isEmpty() || caid.equals("0") || caid.equals(x.caid))) {
				l.add(x);
			}
		}
		sort(l, v(p, "sort"));
		return ok("", products(page(l, p), v(p, "uid")));
	}

	Map<String, Object> search(Map<String, String> p) {
		String key = v(p, "tags").toLowerCase(Locale.ROOT);
		List<Prod> l = new ArrayList<Prod>();
		for (Prod x : s.products) {
			Cat c = s.category(x.cid);
			String text = (x.content + " " + x.tags + " " + (c == null ? "" : c.name)).toLowerCase(Locale.ROOT);
			if (text.contains(key)) {
				l.add(x);
			}
		}
		sort(l, "new");
		return ok("", products(page(l, p), v(p, "uid")));
	}

	void sort(List<Prod> l, String sort) {
		if (sort.equals("hot")) {
			Collections.sort(l, new Comparator<Prod>() {
				public int compare(Prod a, Prod b) {
					int d = collectCount(b) - collectCount(a);
					return d != 0 ? d : b.time.compareTo(a.time);
				}
			});
		} else {
			Collections.sort(l, new Comparator<Prod>() {
				public int compare(Prod a, Prod b) {
					return b.time.compareTo(a.time);
				}
			});
		}
	}

	Map<String, Object> lovedProducts(Map<String, String> p) {
		String uid = v(p, "uid");
		List<Prod> l = new ArrayList<Prod>();
		for (int i = s.collects.size() - 1; i >= 0; i--) {
			List<String> c = s.collects.get(i);
			if (c.get(0).equals(uid) && s.product(c.get(1)) != null) {
				l.add(s.product(c.get(1)));
			}
		}
		return ok("", products(page(l, p), uid));
	}

	Map<String, Object> commentedProducts(Map<String, String> p) {
		String uid = v(p, "uid");
		List<Prod> l = new ArrayList<Prod>();
		for (int i = s.comments.size() - 1; i >= 0; i--) {
			Cmt c = s.comments.get(i);
			Prod x = s.product(c.share_id);
			if (c.uid.equals(uid) && x != null && !l.contains(x)) {
				l.add(x);
			}
		}
		return ok("", products(page(l, p), uid));
	}

	Map<String, Object> styleProducts(Map<String, String> p) {
		List<Prod> l = new ArrayList<Prod>();
		for (Prod x : s.products) {
			if (v(p, "aid").equals(x.style)) {
				l.add(x);
			}
		}
		sort(l, "new");
		return ok("", products(page(l, p), v(p, "uid")));
	}

	Map<String, Object> sceneProducts(Map<String, String> p) {
		List<Prod> l = new ArrayList<Prod>();
		for (Prod x : s.products) {
			if (x.scenes != null && x.scenes.contains(v(p, "aid"))) {
				l.add(x);
			}
		}
		sort(l, "new");
		return ok("", products(page(l, p), v(p, "uid")));
	}

	Map<String, Object> collocationProducts(Map<String, String> p) {
		for (Colloc c : s.collocations) {
			if (c.id.equals(v(p, "album_id"))) {
				return ok("", products(page(prods(c.products), p), v(p, "uid")));
			}
		}
		return fail("搭配不存在");
	}

	Map<String, Object> details(Map<String, String> p) {
		Prod x = s.product(v(p, "share_id"));
		if (x == null) {
			return fail("商品不存在");
		}
		Map<String, Object> m = product(x, null);
		List<Cmt> l = commentsOf(x);
		m.put("comments", comments(l.subList(0, Math.min(l.size(), num(v(p, "commentscount"), 5)))));
		return ok("", m);
	}

	Map<String, Object> comments(Map<String, String> p) {
		Prod x = s.product(v(p, "share_id"));
		if (x == null) {
			return fail("商品不存在");
		}
		return ok("", comments(page(commentsOf(x), p)));
	}

	Map<String, Object> writeComment(Map<String, String> p) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		Prod x = s.product(v(p, "share_id"));
		if (x == null) {
			return fail("商品不存在");
		}
		if (v(p, "content").isEmpty()) {
			return fail("评论内容不能为空");
		}
		Cmt c = new Cmt();
		c.share_id = x.share_id;
		c.uid = u.uid;
		c.content = v(p, "content");
		c.time = now("yyyy-MM-dd HH:mm");
		s.comments.add(c);
		return ok("评论成功", null);
	}

	Map<String, Object> collect(Map<String, String> p) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		Prod x = s.product(v(p, "share_id"));
		if (x == null) {
			return fail("商品不存在");
		}
		if (s.collected(u.uid, x.share_id)) {
			return fail("你已经喜欢过了");
		}
		s.collects.add(Store.pair(u.uid, x.share_id));
		return ok("喜欢成功", null);
	}

	Map<String, Object> ads(Map<String, String> p) {
		List<Object> l = new ArrayList<Object>();
		for (Store.Ad a : s.ads) {
			if (a.page.equals(v(p, "page"))) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("advimg", Media.img(a.color, a.w, a.h));
				m.put("url", a.url);
				l.add(m);
			}
		}
		return ok("", l);
	}

	Map<String, Object> category(Map<String, String> p) {
		// the menu for a category: the level whose children have children of their own
		Cat c = s.category(v(p, "cid"));
		while (c != null && !hasGrandchildren(c.cid)) {
			c = s.category(c.parent);
		}
		String cid = c == null ? "0" : c.cid;
		List<Object> top = new ArrayList<Object>();
		Map<String, Object> child = new LinkedHashMap<String, Object>();
		for (Cat t : s.children(cid)) {
			top.add(category(t));
			List<Object> l = new ArrayList<Object>();
			for (Cat x : s.children(t.cid)) {
				l.add(category(x));
			}
			child.put(t.cid, l);
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("topCategory", top);
		m.put("childCategorylist", child);
		return ok("", m);
	}

	boolean hasGrandchildren(String cid) {
		for (Cat c : s.children(cid)) {
			if (!s.children(c.cid).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	Map<String, Object> category(Cat c) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("cid", c.cid);
		m.put("name", c.name);
		m.put("cate_icon", Media.img(c.color, 96, 96));
		return m;
	}

	// ---- scenes, collocations, styles

	Map<String, Object> scenes(Map<String, String> p) {
		List<Object> l = new ArrayList<Object>();
		for (Store.Scene x : page(s.scenes, p)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("aid", x.aid);
			m.put("name", x.name);
			m.put("icon", Media.img(x.color, 480, 230));
			l.add(m);
		}
		return ok("", l);
	}

	Map<String, Object> collocations(Map<String, String> p) {
		List<Object> l = new ArrayList<Object>();
		for (Colloc c : page(s.collocations, p)) {
			UserRec u = s.user(c.uid);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", c.id);
			m.put("title", c.title);
			m.put("username", u.user_name);
			m.put("userInfo", user(u, v(p, "uid")));
			m.put("sharelist", products(prods(c.products), v(p, "uid")));
			l.add(m);
		}
		return ok("", l);
	}

	Map<String, Object> options() {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("age_area", opts(s.options.age_area));
		m.put("colors", opts(s.options.colors));
		m.put("jobs", opts(s.options.jobs));
		return m;
	}

	List<Object> opts(List<Store.Opt> os) {
		List<Object> l = new ArrayList<Object>();
		for (Store.Opt o : os) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("id", o.id);
			m.put("value", o.value);
			if (o.color != null) {
				m.put("icon", Media.img(o.color, 48, 48));
			}
			l.add(m);
		}
		return l;
	}

	Map<String, Object> allStyles() {
		List<Object> l = new ArrayList<Object>();
		for (Style x : s.styles) {
			l.add(style(x));
		}
		return ok("", l);
	}

	/** Style items to pick from, best match of age, job and colours first. */
	Map<String, Object> findStyle(Map<String, String> p) {
		if (v(p, "age_area").isEmpty() || v(p, "job").isEmpty()) {
			return fail("请选择年龄和职业");
		}
		final Map<Style, Integer> score = new HashMap<Style, Integer>();
		List<Style> l = new ArrayList<Style>(s.styles);
		for (Style x : l) {
			int n = (x.ages.contains(v(p, "age_area")) ? 2 : 0) + (x.jobs.contains(v(p, "job")) ? 2 : 0);
			for (String c : v(p, "color").split(",")) {
				n += x.colors.contains(c.trim()) ? 1 : 0;
			}
			score.put(x, n);
		}
		Collections.sort(l, new Comparator<Style>() {
			public int compare(Style a, Style b) {
				return score.get(b) - score.get(a);
			}
		});
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		String[][] kinds = { { "clothes", "c", "衣服", "300", "400" }, { "shoes", "s", "鞋子", "300", "300" }, { "bags", "b", "包包", "300", "300" } };
		for (String[] k : kinds) {
			List<Object> items = new ArrayList<Object>();
			for (int i = 0; i < l.size(); i++) {
				Style x = l.get(i);
				Map<String, Object> it = new LinkedHashMap<String, Object>();
				it.put("id", k[1] + x.aid);
				it.put("aid", x.aid);
				it.put("name", x.name + k[2]);
				it.put("img", Media.img(shade(x.color, k[1]), num(k[3], 300), num(k[4], 300)));
				items.add(it);
			}
			m.put(k[0], items);
		}
		return ok("", m);
	}

	static String shade(String color, String kind) {
		int c = Integer.parseInt(color, 16);
		int d = kind.equals("c") ? 0 : kind.equals("s") ? 0x202020 : 0x101010;
		int r = Math.max(0, (c >> 16) - (d >> 16)), g = Math.max(0, (c >> 8 & 0xff) - (d >> 8 & 0xff)), b = Math.max(0, (c & 0xff) - (d & 0xff));
		return String.format("%02x%02x%02x", r, g, b);
	}

	/** The user's styles from the 9 picked aids: the three most picked, most picked first. */
	Map<String, Object> saveStyles(Map<String, String> p) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		final Map<String, Integer> count = new LinkedHashMap<String, Integer>();
		for (String a : v(p, "aid").split(",")) {
			if (a.trim().isEmpty()) {
				continue;
			}
			count.put(a.trim(), count.containsKey(a.trim()) ? count.get(a.trim()) + 1 : 1);
		}
		if (count.isEmpty()) {
			return fail("请选择喜欢的款式");
		}
		List<String> aids = new ArrayList<String>(count.keySet());
		Collections.sort(aids, new Comparator<String>() {
			public int compare(String a, String b) {
				return count.get(b) - count.get(a);
			}
		});
		List<Object> l = new ArrayList<Object>();
		for (String a : aids.subList(0, Math.min(3, aids.size()))) {
			l.add(style(s.style(a)));
		}
		return ok("风格保存成功", l);
	}

	Map<String, Object> style(Style x) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("id", x.aid);
		m.put("aid", x.aid);
		m.put("name", x.name);
		m.put("img", Media.img(x.color, 200, 200));
		m.put("description", x.description);
		m.put("advise", x.advise);
		List<Prod> l = new ArrayList<Prod>();
		for (Prod pr : s.products) {
			if (x.aid.equals(pr.style)) {
				l.add(pr);
			}
		}
		m.put("sharelist", products(l.subList(0, Math.min(6, l.size())), null));
		return m;
	}
}
