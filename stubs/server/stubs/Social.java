// Stand-in for the app's server (www.server.example): the service calls on people (follows, fans,
// photos, avatars), groups and threads.
package stubs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import stubs.Store.Group;
import stubs.Store.Img;
import stubs.Store.Photo;
import stubs.Store.Reply;
import stubs.Store.Topic;
import stubs.Store.UserRec;

class Social extends Service {
	Social(Store store) {
		super(store);
	}

	// ---- people

	Map<String, Object> follow(Map<String, String> p) {
		UserRec me = auth(p, "loginuid");
		if (me == null) {
			return fail("请先登录");
		}
		UserRec u = s.user(v(p, "followuid"));
		if (u == null) {
			return fail("用户不存在");
		}
		if (u == me) {
			return fail("不能关注自己");
		}
		if (s.follows(me.uid, u.uid)) {
			return fail("你已经关注了TA");
		}
		s.follows.add(Store.pair(me.uid, u.uid));
		return ok("关注成功", null);
	}

	Map<String, Object> unfollow(Map<String, String> p) {
		UserRec me = auth(p, "loginuid");
		if (me == null) {
			return fail("请先登录");
		}
		if (!s.follows.remove(Store.pair(me.uid, v(p, "followuid")))) {
			return fail("你还没有关注TA");
		}
		return ok("已取消关注", null);
	}

	/** 00038 (fans: who follows uid) and 00039 (who uid follows), newest first */
	Map<String, Object> people(Map<String, String> p, boolean fans) {
		List<UserRec> l = new ArrayList<UserRec>();
		for (int i = s.follows.size() - 1; i >= 0; i--) {
			List<String> f = s.follows.get(i);
			if (f.get(fans ? 1 : 0).equals(v(p, "uid"))) {
				l.add(s.user(f.get(fans ? 0 : 1)));
			}
		}
		return ok("", users(page(l, p), v(p, "login_uid")));
	}

	Map<String, Object> searchUsers(Map<String, String> p) {
		String key = v(p, "keyword").toLowerCase(Locale.ROOT);
		List<UserRec> l = new ArrayList<UserRec>();
		if (!key.isEmpty()) {
			for (UserRec u : s.users) {
				if (u.user_name.toLowerCase(Locale.ROOT).contains(key) || u.nick_name.toLowerCase(Locale.ROOT).contains(key)) {
					l.add(u);
				}
			}
		}
		return ok("", users(page(l, p), v(p, "uid")));
	}

	/** the users with the most fans */
	Map<String, Object> experts(Map<String, String> p) {
		List<UserRec> l = new ArrayList<UserRec>(s.users);
		Collections.sort(l, new Comparator<UserRec>() {
			public int compare(UserRec a, UserRec b) {
				return s.count(s.follows, 1, b.uid) - s.count(s.follows, 1, a.uid);
			}
		});
		return ok("", users(l.subList(0, Math.min(l.size(), num(v(p, "count"), 20))), v(p, "uid")));
	}

	Map<String, Object> photos(Map<String, String> p) {
		List<Photo> l = new ArrayList<Photo>();
		for (Photo x : s.photos) {
			if (x.uid.equals(v(p, "uid"))) {
				l.add(x);
			}
		}
		Collections.sort(l, new Comparator<Photo>() {
			public int compare(Photo a, Photo b) {
				return b.time.compareTo(a.time);
			}
		});
		List<Object> r = new ArrayList<Object>();
		for (Photo x : page(l, p)) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			String url = x.url();
			m.put("share_id", "p" + s.photos.indexOf(x));
			m.put("img", url);
			m.put("img1", url);
			m.put("img_width", String.valueOf(x.w));
			m.put("img_height", String.valueOf(x.h));
			m.put("price", "0");
			m.put("collect_count", "0");
			m.put("comment_count", "0");
			m.put("content", "");
			dates(m, x.time);
			m.put("userInfo", user(s.user(x.uid), null));
			r.add(m);
		}
		return ok("", r);
	}

	Map<String, Object> uploadShow(Map<String, String> p, byte[] file) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		if (file == null || file.length == 0) {
			return fail("请选择图片");
		}
		Photo x = new Photo();
		x.uid = u.uid;
		x.time = now("yyyy-MM-dd HH:mm");
		s.photos.add(keep(file, x));
		return ok("上传成功", null);
	}

	Map<String, Object> uploadAvatar(Map<String, String> p, byte[] file) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		if (file == null || file.length == 0) {
			return fail("请选择图片");
		}
		s.avatars.put(u.uid, file);
		return ok("头像上传成功", null);
	}

	/** Keeps an uploaded file, served back at /files/NAME, as img's picture. */
	<T extends Img> T keep(byte[] file, T img) {
		String type = Media.type(file);
		String ext = type.startsWith("image/") ? type.substring(6).replace("jpeg", "jpg") : "bin";
		String name = (s.files.size() + 1) + "." + ext;
		s.files.put(name, file);
		img.url = Media.HOST + "/files/" + name;
		int[] size = Media.size(file);
		img.w = size == null ? 300 : size[0];
		img.h = size == null ? 400 : size[1];
		return img;
	}

	// ---- groups and threads

	Map<String, Object> groups(Map<String, String> p, boolean mine) {
		String uid = v(p, "uid");
		if (mine && auth(p, "uid") == null) {
			return fail("请先登录");
		}
		List<Group> l = new ArrayList<Group>();
		for (Group g : s.groups) {
			if (!mine || g.members.contains(uid)) {
				l.add(g);
			}
		}
		List<Object> r = new ArrayList<Object>();
		for (Group g : page(l, p)) {
			r.add(group(g, uid));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("depage", String.valueOf(num(v(p, "page"), 1)));
		m.put("list", r);
		return ok("", m);
	}

	Map<String, Object> group(Group g, String uid) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("fid", g.fid);
		m.put("name", g.name);
		m.put("desc", g.desc);
		m.put("logo", Media.img(g.color, 120, 120));
		m.put("join_count", String.valueOf(g.members.size()));
		m.put("is_followed", g.members.contains(uid));
		return m;
	}

	Map<String, Object> groupAd() {
		Group best = null;
		for (Group g : s.groups) {
			if (best == null || g.members.size() > best.members.size()) {
				best = g;
			}
		}
		return best == null ? fail("暂无圈子") : ok("", group(best, null));
	}

	Map<String, Object> createGroup(Map<String, String> p) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		String name = v(p, "name");
		if (name.isEmpty()) {
			return fail("圈子名称不能为空");
		}
		List<String> ids = new ArrayList<String>();
		for (Group g : s.groups) {
			if (g.name.equals(name)) {
				return fail("该圈子名称已存在");
			}
			ids.add(g.fid);
		}
		Group g = new Group();
		g.fid = Store.nextId(ids);
		g.name = name;
		g.desc = v(p, "desc");
		g.uid = u.uid;
		g.color = color(name);
		g.members = new ArrayList<String>();
		g.members.add(u.uid);
		s.groups.add(g);
		return ok("圈子创建成功", null);
	}

	Map<String, Object> joinGroup(Map<String, String> p) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		Group g = s.group(v(p, "fid"));
		if (g == null) {
			return fail("圈子不存在");
		}
		if (g.members.contains(u.uid)) {
			return fail("你已经加入了该圈子");
		}
		g.members.add(u.uid);
		return ok("加入成功", null);
	}

	Map<String, Object> threads(Map<String, String> p) {
		Group g = s.group(v(p, "fid"));
		if (g == null) {
			return fail("圈子不存在");
		}
		List<Topic> l = new ArrayList<Topic>();
		for (Topic t : s.threads) {
			if (t.fid.equals(g.fid)) {
				l.add(t);
			}
		}
		Collections.sort(l, new Comparator<Topic>() {
			public int compare(Topic a, Topic b) {
				return b.time.compareTo(a.time);
			}
		});
		List<Object> r = new ArrayList<Object>();
		for (Topic t : page(l, p)) {
			r.add(topic(t));
		}
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("forum", group(g, v(p, "uid")));
		m.put("threads", r);
		return ok("", m);
	}

	Map<String, Object> topic(Topic t) {
		UserRec u = s.user(t.uid);
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("tid", t.tid);
		m.put("title", t.title);
		m.put("user_name", u.user_name);
		m.put("create_time", t.time);
		m.put("post_count", String.valueOf(t.replies.size()));
		m.put("content", t.content);
		m.put("user", user(u, null));
		m.put("imgs", imgs(t.img));
		return m;
	}

	List<Object> imgs(Img img) {
		List<Object> l = new ArrayList<Object>();
		if (img != null) {
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("img", img.url());
			m.put("img_width", String.valueOf(img.w));
			m.put("img_height", String.valueOf(img.h));
			l.add(m);
		}
		return l;
	}

	Map<String, Object> threadDetails(Map<String, String> p) {
		Topic t = s.thread(v(p, "tid"));
		if (t == null) {
			return fail("帖子不存在");
		}
		Map<String, Object> m = topic(t);
		m.put("post", replies(t.replies.subList(0, Math.min(t.replies.size(), num(v(p, "postcount"), 10)))));
		return ok("", m);
	}

	Map<String, Object> threadReplies(Map<String, String> p) {
		Topic t = s.thread(v(p, "tid"));
		if (t == null) {
			return fail("帖子不存在");
		}
		return ok("", replies(page(t.replies, p)));
	}

	List<Object> replies(List<Reply> rs) {
		List<Object> l = new ArrayList<Object>();
		for (Reply r : rs) {
			UserRec u = s.user(r.uid);
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			m.put("user", user(u, null));
			m.put("user_name", u.user_name);
			m.put("content", r.content);
			m.put("create_time", r.time);
			m.put("imgs", imgs(r.img));
			l.add(m);
		}
		return l;
	}

	Map<String, Object> postThread(Map<String, String> p, byte[] file) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		if (s.group(v(p, "fid")) == null) {
			return fail("圈子不存在");
		}
		if (v(p, "title").isEmpty()) {
			return fail("标题不能为空");
		}
		List<String> ids = new ArrayList<String>();
		for (Topic t : s.threads) {
			ids.add(t.tid);
		}
		Topic t = new Topic();
		t.tid = Store.nextId(ids);
		t.fid = v(p, "fid");
		t.uid = u.uid;
		t.title = v(p, "title");
		t.content = v(p, "content");
		t.time = now("yyyy-MM-dd HH:mm:ss");
		t.img = file == null || file.length == 0 ? null : keep(file, new Img());
		t.replies = new ArrayList<Reply>();
		s.threads.add(t);
		return ok("发表成功", null);
	}

	Map<String, Object> replyThread(Map<String, String> p, byte[] file) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("请先登录");
		}
		Topic t = s.thread(v(p, "tid"));
		if (t == null) {
			return fail("帖子不存在");
		}
		boolean hasFile = file != null && file.length > 0;
		if (v(p, "content").isEmpty() && !hasFile) {
			return fail("回复内容不能为空");
		}
		Reply r = new Reply();
		r.uid = u.uid;
		r.content = v(p, "content");
		r.time = now("yyyy-MM-dd HH:mm:ss");
		r.img = hasFile ? keep(file, new Img()) : null;
		t.replies.add(r);
		return ok("回复成功", null);
	}
}
