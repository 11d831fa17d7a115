// Stand-in for the app's server (www.server.example): its in-memory store, seeded from
// stubs/backend.json, with the state the service calls add (users, tokens, follows, uploads...).
package stubs;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.Gson;

class Store {
	static class Version {
		String name, note;
	}

	static class Img {
		String color, url;
		int w, h;

		String url() {
			return url != null ? url : Media.img(color, w, h);
		}
	}

	static class Ad {
		String page, color, url;
		int w, h;
	}

	static class UserRec {
		String uid, user_name, email, phone, password, nick_name, gender, introduce, color;
		String sns, openid;
	}

	static class Cat {
		String cid, parent, name, color;
	}

	static class Prod {
		String share_id, cid, caid, uid, content, tags, price, color, time, style;
		int likes, w, h;
		List<String> scenes;
	}

	static class Cmt {
		String share_id, uid, content, time;
	}

	static class Scene {
		String aid, name, color;
	}

	static class Colloc {
		String id, title, uid;
		List<String> products;
	}

	static class Style {
		String aid, name, color, description, advise;
		List<String> ages, jobs, colors;
	}

	static class Opt {
		String id, value, color;
	}

	static class Options {
		List<Opt> age_area, jobs, colors;
	}

	static class Group {
		String fid, name, desc, color, uid;
		List<String> members;
	}

	static class Reply {
		String uid, content, time;
		Img img;
	}

	static class Topic {
		String tid, fid, uid, title, content, time;
		Img img;
		List<Reply> replies;
	}

	static class Photo extends Img {
		String uid, time;
	}

	// seeded from the data file
	Version version;
	Img splash;
	List<Ad> ads;
	List<UserRec> users;
	/** [follower uid, followed uid], oldest first */
	List<List<String>> follows;
	List<Cat> categories;
	List<Prod> products;
	/** [uid, share_id], oldest first */
	List<List<String>> collects;
	List<Cmt> comments;
	List<Scene> scenes;
	List<Colloc> collocations;
	List<Style> styles;
	Options options;
	List<Group> groups;
	List<Topic> threads;
	List<Photo> photos;

	// state the calls add
	final transient Map<String, String> tokens = new HashMap<String, String>();
	/** phone -> the last code sent to it */
	final transient Map<String, String> smsCodes = new HashMap<String, String>();
	final transient List<String[]> feedback = new ArrayList<String[]>();
	/** uploaded files by name (served at /files/NAME) and avatars by uid */
	final transient Map<String, byte[]> files = new HashMap<String, byte[]>();
	final transient Map<String, byte[]> avatars = new HashMap<String, byte[]>();

	/** A data file of stubs/ read into type (this store, the weather data, the providers' users). */
	static <T> T load(File file, Class<T> type) throws IOException {
		Reader r = new InputStreamReader(new FileInputStream(file), "UTF-8");
		try {
			return new Gson().fromJson(r, type);
		} finally {
			r.close();
		}
	}

	UserRec user(String uid) {
		for (UserRec u : users) {
			if (u.uid.equals(uid)) {
				return u;
			}
		}
		return null;
	}

	Prod product(String id) {
		for (Prod p : products) {
			if (p.share_id.equals(id)) {
				return p;
			}
		}
		return null;
	}

	Cat category(String cid) {
		for (Cat c : categories) {
			if (c.cid.equals(cid)) {
				return c;
			}
		}
		return null;
	}

	List<Cat> children(String cid) {
		List<Cat> l = new ArrayList<Cat>();
		for (Cat c : categories) {
			if (c.parent.equals(cid)) {
				l.add(c);
			}
		}
		return l;
	}

	/** true if cid is ancestor (or the same category as) of leaf */
	boolean within(String cid, String leaf) {
		for (Cat c = category(leaf); c != null; c = category(c.parent)) {
			if (c.cid.equals(cid)) {
				return true;
			}
		}
		return cid.equals(leaf);
	}

	Style style(String aid) {
		for (Style s : styles) {
			if (s.aid.equals(aid)) {
				return s;
			}
		}
		return null;
	}

	Group group(String fid) {
		for (Group g : groups) {
			if (g.fid.equals(fid)) {
				return g;
			}
		}
		return null;
	}

	Topic thread(String tid) {
		for (Topic t : threads) {
			if (t.tid.equals(tid)) {
				return t;
			}
		}
		return null;
	}

	boolean follows(String follower, String followed) {
		return follows.contains(pair(follower, followed));
	}

	boolean collected(String uid, String shareId) {
		return collects.contains(pair(uid, shareId));
	}

	int count(List<List<String>> pairs, int index, String value) {
		int n = 0;
		for (List<String> p : pairs) {
			if (p.get(index).equals(value)) {
				n++;
			}
		}
		return n;
	}

	static List<String> pair(String a, String b) {
		List<String> l = new ArrayList<String>();
		l.add(a);
		l.add(b);
		return l;
	}

	/** The next free numeric id among the given ones. */
	static String nextId(List<String> ids) {
		int max = 0;
		for (String id : ids) {
			try {
				max = Math.max(max, Integer.parseInt(id));
			} catch (NumberFormatException e) {
				// not numeric: ignore
			}
		}
		return String.valueOf(max + 1);
	}
}
