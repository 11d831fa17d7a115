// Stand-in for the app's server: POST https://www.server.example/nanpinku.php. Decodes the form
// field t (Base64 of {"svc","version","para"}) and answers each service code from the Store with
// {"code":1,"msg":...,"data":...}, or {"code":0,"msg":...} when the request breaks a rule.
// The account calls are here; Shop and Social hold the others.
package stubs;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import stubs.Store.UserRec;

class Backend extends Service {
	static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private final Random random = new Random();
	private final Shop shop;
	private final Social social;

	Backend(Store store) {
		super(store);
		shop = new Shop(store);
		social = new Social(store);
	}

	void handle(HttpExchange ex) throws IOException {
		Map<String, Object> reply;
		try {
			Form f = Form.read(ex);
			String json = new String(Base64.getDecoder().decode(f.get("t")), "UTF-8");
			JsonObject req = JsonParser.parseString(json).getAsJsonObject();
			Map<String, String> p = new HashMap<String, String>();
			if (req.has("para")) {
				for (Map.Entry<String, JsonElement> e : req.getAsJsonObject("para").entrySet()) {
					p.put(e.getKey(), e.getValue().getAsString());
				}
			}
			String version = req.has("version") ? req.get("version").getAsString() : "";
			synchronized (s) {
				reply = call(req.get("svc").getAsString(), version, p, f);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply = fail("请求格式错误");
		}
		Media.send(ex, 200, "application/json; charset=utf-8", GSON.toJson(reply).getBytes("UTF-8"));
	}

	private Map<String, Object> call(String svc, String version, Map<String, String> p, Form f) {
		if (svc.equals("00001")) return login(p);
		if (svc.equals("00002")) return register(p);
		if (svc.equals("00004")) return updateInfo(p);
		if (svc.equals("00005")) return loginByOther(p, f.get("user_info"));
		if (svc.equals("00006")) return changePwd(p);
		if (svc.equals("00007")) return shop.lovedProducts(p);
		if (svc.equals("00008")) return shop.commentedProducts(p);
		if (svc.equals("00009")) return shop.ads(p);
		if (svc.equals("00010")) return shop.productsBySort(p);
		if (svc.equals("00012")) return ok("", shop.options());
		if (svc.equals("000121")) return shop.findStyle(p);
		if (svc.equals("00012B")) return shop.saveStyles(p);
		if (svc.equals("00012D")) return shop.styleProducts(p);
		if (svc.equals("00013")) return shop.scenes(p);
		if (svc.equals("00014")) return shop.sceneProducts(p);
		if (svc.equals("00015")) return shop.collocations(p);
		if (svc.equals("00016")) return shop.collocationProducts(p);
		if (svc.equals("00018")) return shop.details(p);
		if (svc.equals("00019")) return shop.writeComment(p);
		if (svc.equals("00020")) return shop.comments(p);
		if (svc.equals("00021")) return shop.collect(p);
		if (svc.equals("00022")) return social.follow(p);
		if (svc.equals("00023")) return social.groups(p, false);
		if (svc.equals("00024")) return social.joinGroup(p);
		if (svc.equals("00026")) return social.threads(p);
		if (svc.equals("00027")) return feedback(p);
		if (svc.equals("00029")) return social.uploadShow(p, f.files.get("filekeya"));
		if (svc.equals("00030")) return social.uploadAvatar(p, f.files.get("file"));
		if (svc.equals("00031")) return social.createGroup(p);
		if (svc.equals("00032")) return shop.search(p);
		if (svc.equals("00033")) return shop.category(p);
		if (svc.equals("00034")) return social.threadDetails(p);
		if (svc.equals("00035")) return social.threadReplies(p);
		if (svc.equals("00036")) return social.postThread(p, f.files.get("filekey"));
		if (svc.equals("00037")) return social.replyThread(p, f.files.get("filekey"));
		if (svc.equals("00038")) return social.people(p, true);
		if (svc.equals("00039")) return social.people(p, false);
		if (svc.equals("00040")) return social.photos(p);
		if (svc.equals("00041")) return social.unfollow(p);
		if (svc.equals("00042")) return social.groups(p, true);
		if (svc.equals("00043")) return shop.allStyles();
		if (svc.equals("00045")) return sendCode(p);
		if (svc.equals("00046")) return loginByPhone(p);
		if (svc.equals("00047")) return checkVersion(version);
		if (svc.equals("00048")) return ok("", s.splash.url());
		if (svc.equals("00049")) return social.groupAd();
		if (svc.equals("00054")) return social.searchUsers(p);
		if (svc.equals("00055")) return social.experts(p);
		return fail("未知的服务：" + svc);
	}

	// ---- accounts

	private Map<String, Object> login(Map<String, String> p) {
		String name = v(p, "username"), pwd = v(p, "password");
		if (name.isEmpty() || pwd.isEmpty()) {
			return fail("用户名和密码不能为空");
		}
		boolean byEmail = "email".equals(v(p, "usertype"));
		for (UserRec u : s.users) {
			if (name.equals(byEmail ? u.email : u.user_name) && pwd.equals(u.password)) {
				return ok("登录成功", self(u));
			}
		}
		return fail("用户名或密码错误");
	}

	private Map<String, Object> register(Map<String, String> p) {
		String email = v(p, "email"), name = v(p, "user_name"), pwd = v(p, "password");
		if (email.isEmpty() || name.isEmpty() || pwd.isEmpty()) {
			return fail("邮箱、用户名和密码不能为空");
		}
		if (pwd.length() < 6) {
			return fail("密码不能少于6位");
		}
		for (UserRec u : s.users) {
			if (email.equalsIgnoreCase(u.email)) {
				return fail("该邮箱已被注册");
			}
			if (name.equals(u.user_name)) {
				return fail("该用户名已被使用");
			}
		}
		UserRec u = newUser(name);
		u.email = email;
		u.password = pwd;
		return ok("注册成功", self(u));
	}

	private UserRec newUser(String name) {
		List<String> ids = new ArrayList<String>();
		for (UserRec u : s.users) {
			ids.add(u.uid);
		}
		UserRec u = new UserRec();
		u.uid = Store.nextId(ids);
		u.user_name = name;
		u.nick_name = name;
		u.gender = "0";
		u.introduce = "";
		u.color = color(name);
		s.users.add(u);
		return u;
	}

	private String uniqueName(String name) {
		String n = name;
		for (int i = 2; userByName(n) != null; i++) {
			n = name + i;
		}
		return n;
	}

	private UserRec userByName(String name) {
		for (UserRec u : s.users) {
			if (u.user_name.equals(name)) {
				return u;
			}
		}
		return null;
	}

	private Map<String, Object> updateInfo(Map<String, String> p) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("登录已失效，请重新登录");
		}
		if (v(p, "nick").isEmpty()) {
			return fail("昵称不能为空");
		}
		u.nick_name = v(p, "nick");
		u.gender = v(p, "gender");
		u.introduce = v(p, "des");
		Map<String, Object> m = user(u, null);
		m.put("token", v(p, "token"));
		return ok("资料修改成功", m);
	}

	private Map<String, Object> loginByOther(Map<String, String> p, String info) {
		// user_info: the provider's user-info reply with the openid added
		String sns = v(p, "SNSName");
		JsonObject o = JsonParser.parseString(info).getAsJsonObject();
		String openid = str(o, "openid");
		if (sns.isEmpty() || openid.isEmpty()) {
			return fail("授权信息不完整");
		}
		for (UserRec u : s.users) {
			if (sns.equals(u.sns) && openid.equals(u.openid)) {
				return ok("登录成功", self(u));
			}
		}
		String name = str(o, "screen_name", "nickname");
		if (o.has("user_buyer_get_response")) {
			name = str(o.getAsJsonObject("user_buyer_get_response").getAsJsonObject("user"), "nick");
		}
		UserRec u = newUser(uniqueName(name.isEmpty() ? sns + "用户" : name));
		u.sns = sns;
		u.openid = openid;
		String gender = str(o, "gender", "sex");
		u.gender = gender.equals("m") || gender.equals("1") || gender.equals("男") ? "1" : "0";
		return ok("登录成功", self(u));
	}

	private Map<String, Object> changePwd(Map<String, String> p) {
		UserRec u = auth(p, "uid");
		if (u == null) {
			return fail("登录已失效，请重新登录");
		}
		if (!v(p, "password").equals(u.password)) {
			return fail("原密码错误");
		}
		u.password = v(p, "new_password");
		return ok("密码修改成功", null);
	}

	private Map<String, Object> sendCode(Map<String, String> p) {
		s.smsCodes.put(v(p, "phone"), String.format("%06d", random.nextInt(1000000)));
		return ok("验证码已发送", null);
	}

	private Map<String, Object> loginByPhone(Map<String, String> p) {
		String phone = v(p, "phone");
		if (!v(p, "phone_code").equals(s.smsCodes.get(phone))) {
			return fail("验证码错误");
		}
		s.smsCodes.remove(phone);
		for (UserRec u : s.users) {
			if (phone.equals(u.phone)) {
				return ok("登录成功", self(u));
			}
		}
		UserRec u = newUser(uniqueName("手机用户" + phone.substring(7)));
		u.phone = phone;
		return ok("登录成功", self(u));
	}

	private Map<String, Object> feedback(Map<String, String> p) {
		if (v(p, "content").isEmpty()) {
			return fail("反馈内容不能为空");
		}
		s.feedback.add(new String[] { v(p, "uid"), v(p, "contact"), v(p, "content") });
		return ok("感谢您的反馈", null);
	}

	private Map<String, Object> checkVersion(String version) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("hasnew", !version.isEmpty() && compareVersions(s.version.name, version) > 0);
		m.put("url", Media.HOST + "/apk/npk-" + s.version.name + ".apk");
		return ok(s.version.note, m);
	}

	static int compareVersions(String a, String b) {
		String[] x = a.split("\\."), y = b.split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = num(i < x.length ? x[i] : "0", 0) - num(i < y.length ? y[i] : "0", 0);
			if (d != 0) {
				return d;
			}
		}
		return 0;
	}

}
