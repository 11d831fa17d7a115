/*
 * Builds every request the app sends to its backend and hands the parsed replies back to an
 * activity. Each public request method fills a string map of parameters and wraps it, with a
 * service code and the version once set, into a Params envelope. That envelope is serialized to
 * JSON, Base64-encoded into the form field "t" and posted through the shared HttpManager to
 * serverUrl + pageUrl. A JsonCallBack built from the activity, the expected response class, the
 * caller's what code and often a key from getKey receives the reply. City, province and weather
 * lookups instead run plain HTTP GETs through getContent on an AsyncTask and report to the
 * activity on the UI thread.
 */
package cn.norbedor.npk;

import android.os.AsyncTask;

import cn.norbedor.net.HttpManager;
import cn.norbedor.net.http.AjaxCallBack;
import cn.norbedor.net.http.AjaxParams;
import cn.norbedor.npk.entity.City;
import cn.norbedor.npk.entity.Params;
import cn.norbedor.npk.entity.json.AdResponse;
import cn.norbedor.npk.entity.json.CategoryResponse;
import cn.norbedor.npk.entity.json.CityResponse;
import cn.norbedor.npk.entity.json.CodeResponse;
import cn.norbedor.npk.entity.json.CollocateResponse;
import cn.norbedor.npk.entity.json.CommentsResponse;
import cn.norbedor.npk.entity.json.DetailsResponse;
import cn.norbedor.npk.entity.json.FindStyleResponse;
import cn.norbedor.npk.entity.json.GroupResponse;
import cn.norbedor.npk.entity.json.LoginResponse;
import cn.norbedor.npk.entity.json.OptionsResponse;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.entity.json.SceneResponse;
import cn.norbedor.npk.entity.json.ShareImgResponse;
import cn.norbedor.npk.entity.json.ShengFenResponse;
import cn.norbedor.npk.entity.json.SplashResponse;
import cn.norbedor.npk.entity.json.StyleResponse;
import cn.norbedor.npk.entity.json.ThemeDetailsResponse;
import cn.norbedor.npk.entity.json.ThemeReplyResponse;
import cn.norbedor.npk.entity.json.ThemeResponse;
import cn.norbedor.npk.entity.json.UsersResponse;
import cn.norbedor.npk.entity.json.VersionResponse;
import cn.norbedor.npk.entity.json.WeatherInfoResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.utils.JsonUtil;
import cn.norbedor.utils.L;

import it.sauronsoftware.base64.Base64;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

/**
 * One instance, reached through create, owns the HttpManager and the version string; the public
 * methods return nothing and deliver results only through callbacks or activity methods.
 */
public class Api {
	/**
	 * 连接超时 5秒
	 */
	private static final int CONN_TIME_OUT = 5000;
	/**
	 * 读取超时 10秒
	 */
	private static final int SO_TIME_OUT = 10000;

	/**
	 * These two service codes go into the same svc slot as the SVC_ constants; getSearchPengYou
	 * and getDaRen use them.
	 */
	public static final String SEARCH_PENGYOU = "00054";
	public static final String DAREN = "00055";
	/**
	 * 注册登陆
	 */
	public static final String SVC_LOGIN = "00001";
	public static final String SVC_REG = "00002";
	public static final String SVC_OTHERLOGIN = "00005";

	public static final String SVC_UPDATEINFO = "00004";
	public static final String SVC_CHANGEPWD = "00006";
	/**
	 * banner
	 */
	public static final String SVC_AD = "00009";

	/**
	 * 单品
	 */
	public static final String SVC_QUERYLOVEPRODUCTS = "00007";
	public static final String SVC_QUERYCOMMENTPRODUCTS = "00008";
	public static final String SVC_QUERYPRODUCTSBYSORT = "00010";

	public static final String SVC_QUERYDETAILS = "00018";
	public static final String SVC_WRITECOMMENT = "00019";

	public static final String SVC_QUERYPRODUCTCOMMENTS = "00020";
	public static final String SVC_COLLECTPRODUCT = "00021";
	public static final String SVC_SEARCHPRODUCTS = "00032";

	/**
	 * 圈子
	 */
	public static final String SVC_QUERYGROUPLIST = "00023";
	public static final String SVC_QUERYMYGROUPLIST = "00042";
	public static final String SVC_UPLOADMYSHOW = "00029";
	public static final String SVC_CREATEGROUP = "00031";
	public static final String SVC_QUERYCATEGORY = "00033";
	public static final String SVC_JOINGROUP = "00024";

	/**
	 * 用户信息
	 */
	public static final String SVC_UPDATEHEADVIEW = "00030";
	public static final String SVC_GETFANS = "00038";
	public static final String SVC_NOTICUSER = "00022";
	public static final String SVC_CANCLENOTICUSER = "00041";
	public static final String SVC_GETNOTICEUSERS = "00039";
	public static final String SVC_QUERYUSERPHOTOS = "00040";

	/**
	 * 帖子
	 */
	public static final String SVC_POSTTHREAD = "00036";
	public static final String SVC_REPLYTHREAD = "00037";

	public static final String SVC_QUERYTHREADS = "00026";
	public static final String SVC_GETTHREADDETAILS = "00034";
	public static final String SVC_QUERYCOMMENTS = "00035";

	/**
	 * 搭配
	 */
	public static final String SVC_GETCOLLOCATION = "00015";
	public static final String SVC_GETCOLLOCATIONPRODUCTS = "00016";

	/**
	 * 场景
	 */
	public static final String SVC_QUERYSCENELIST = "00013";
	public static final String SVC_QUERYSCENEPRODUCTS = "00014";

	/**
	 * 风格
	 */
	public static final String SVC_QUERYSTYLECODTITION = "00012";
	/**
	 * The services for styles reuse the 00012 prefix with suffixes, so these codes are compared as
	 * whole strings and not as numbers.
	 */
	public static final String SVC_SAVESTYLE = "00012B";//上传风格
	public static final String SVC_FINDSTYLE = "000121";//一键匹配
	public static final String SVC_QUERYSTYLEPRODUCTS = "00012D";
	public static final String SVC_QUERYALLSTYLE = "00043";//风格类别查询
	/**
	 * 验证码
	 */
	public static final String SVC_GETCODE = "00045";
	public static final String SVC_LOGINBYCODE = "00046";
	public static final String SVC_FEEDBACK = "00027";
	public static final String SVC_CHECKVERSION = "00047";
	public static final String SVC_GETSPLASH = "00048";
	public static final String SVC_GETGROUPAD = "00049";

	/**
	 * 缓存键分隔符
	 */
	private static final String SIGN = "_";

	/**
	 * 请求页面
	 */
	private String pageUrl = "nanpinku.php";
	/**
	 * 服务器地址
	 */
	private String serverUrl = "https://www.server.example/";
	/**
	 * JSON and form key names shared by the request builders; T is the only form field every
	 * encoded request uses, and the others name entries inside the para map.
	 */
	private final String T = "t", USERNAME = "username", PASSWORD = "password",
			USERTYPE = "usertype", CONFIRMPASSWORD = "confirm_password",
			UID = "uid", NICK = "nick", GENDER = "gender", DES = "des",
			TOKEN = "token", CONTENT = "content", NAME = "name",
			SHAREID = "share_id", COMMENTSCOUBT = "commentscount",
			SORT = "sort", CID = "cid", CAID = "caid", PAGE = "page",
			PAGESIZE = "pagesize";
	/**
	 * Fetched once in the constructor; every encoded request, upload and download goes through
	 * this manager.
	 */
	private HttpManager http;
	/**
	 * Holds the single instance handed out by create.
	 */
	private static Api api;
	/**
	 * Stays null until setVersion is called, so requests built before that carry no version in
	 * their envelope.
	 */
	private String version;

	/**
	 * 获取单例
	 * 
	 * @return
	 */
	public static Api create() {
		// The instance is built on the first call and then reused, so every caller shares the same
		// version and HttpManager.
		if (api == null) {
			api = new Api();
		}
		return api;
	}

	/**
	 * Affects every request built after this call, because getParams reads the field each time it
	 * builds an envelope.
	 */
	public void setVersion(String v) {
		version = v;
	}

	/**
	 * Private so that create is the only way to obtain an instance.
	 */
	private Api() {
		http = HttpManager.getInstance();
	}

	/**
	 * Wraps an already serialized JSON envelope as the form parameter "t", Base64-encoded;
	 * multipart uploads start from these params and then add file or extra fields.
	 */
	private AjaxParams getParams(String json) {
		AjaxParams params = new AjaxParams();
		params.put(T, Base64.encode(json));
		return params;
	}

	/**
	 * Builds the envelope that every encoded request sends: the service code always, the version
	 * only when setVersion has given one, and the parameter map only when the map is non-null.
	 */
	private Params getParams(String svc, Map<String, String> map) {
		Params p = new Params();
		p.setSvc(svc);
		if (version != null) {
			p.setVersion(version);
		}
		// getAllStyle, checkVersion, getSplash and getGroupAd pass null here, so their envelopes
		// carry only the service code and the optional version.
		if (map != null)
			p.setPara(map);
		return p;
	}

	/**
	 * Passes the URL, target path and callback straight to HttpManager; no envelope or encoding is
	 * added.
	 */
	public void download(String url, String targetFilePath,
			AjaxCallBack<File> callBack) {
		http.download(url, targetFilePath, callBack);
	}

	private void post(String params, AjaxCallBack<? extends Object> callback) {
		http.post(serverUrl + pageUrl, getParams(params), callback);
	}

	/**
	 * 登录
	 * 
	 * @param activity
	 * @param username
	 * @param password
	 * @param loginType
	 * @param what
	 */
	public void login(BaseActivity activity, String username, String password,
			String loginType, int what) {
		// The login type is sent under "usertype" next to the credentials; the reply is parsed as
		// LoginResponse and tagged with what so the activity can tell replies apart.
		Map<String, String> map = new HashMap<String, String>();
		map.put(USERNAME, username);
		map.put(PASSWORD, password);
		map.put(USERTYPE, loginType);
		// The map must be complete before this call, because the envelope is serialized here and
		// later changes to the map are not sent.
		String s = JsonUtil.toJson(getParams(SVC_LOGIN, map));
		post(s, new JsonCallBack<LoginResponse>(activity, LoginResponse.class,
				what));
	}

	/**
	 * 注册
	 * 
	 * @param activity
	 * @param username
	 *            邮箱
	 * @param nickName
	 *            昵称
	 * @param password
	 * @param rePwd
	 * @param what
	 */
	public void reg(BaseActivity activity, String username, String nickName,
			String password, String rePwd, int what) {
		Map<String, String> map = new HashMap<String, String>();
		// Registration sends the username as "email" and the nickname as "user_name", not under
		// the USERNAME and NICK keys that login and updateInfo use.
		map.put("email", username);
		map.put("user_name", nickName);
		map.put(PASSWORD, password);
		map.put(CONFIRMPASSWORD, rePwd);
		String s = JsonUtil.toJson(getParams(SVC_REG, map));
		post(s, new JsonCallBack<LoginResponse>(activity, LoginResponse.class,
				what));
	}

	/**
	 * banner
	 * 
	 * @param activity
	 */
	public void getAd(BaseActivity activity, int what) {
		Map<String, String> map = new HashMap<String, String>();
		// The ad page name is fixed, so every call sends the same request.
		map.put("page", "npkmobil");
		String s = JsonUtil.toJson(getParams(SVC_AD, map));
		// The key passed here is the bare service code, so it is the same on every call.
		post(s, new JsonCallBack<AdResponse>(activity, AdResponse.class, what,
				SVC_AD));
	}

	public void getProductsBySort(BaseActivity activity, String sort,
			String cid, String caid, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SORT, sort);
		map.put(CID, cid);
		map.put(CAID, caid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYPRODUCTSBYSORT, map));
		// The key lists every sent value in order; sort "1", cid "2", caid "3", page 1, pagesize
		// 20 gives "00010_1_2_3_1_20_" through getKey.
		post(s, new JsonCallBack<ProductsResponse>(activity,
				ProductsResponse.class, what, getKey(SVC_QUERYPRODUCTSBYSORT,
						sort, cid, caid, page + "", pagesize + "")));
	}

	/**
	 * 通过城市名称获取城市编号
	 * 
	 * @param activity
	 * @param what
	 * @param cityname
	 *            城市名称
	 * @return
	 */
	public City getCityNum(final BaseActivity activity, final int what,
			final String cityname) {
		// Runs the lookup on a background thread and returns before it finishes; the City reaches
		// the caller only through activity.loadCityName.
		new AsyncTask<Void, Void, City>() {
			@Override
			protected City doInBackground(Void... params) {
				City city = new City();
				// A city already stored in DataCenter is used first, so the network list is
				// fetched only when this name is not stored yet.
				if (DataCenter.getInstance().getCity(activity, cityname) != null) {
					city = DataCenter.getInstance().getCity(activity, cityname);
				} else {
					try {
						// Fetches the whole city list, not just one city, and blocks this worker
						// thread through getContent.
						String url = "http://api.k780.com:88/?app=weather.city&format=json";
						String result = getContent(url);
						CityResponse rep = JsonUtil.read2Object(result,
								CityResponse.class);
						Map<String, City> map = rep.getResult();
						// Every city in the reply is saved to DataCenter, so one fetch fills the
						// local store for later lookups, and the city whose getCitynm equals
						// cityname exactly is kept.
						for (Map.Entry<String, City> entry : map.entrySet()) {
							String key = entry.getKey();
							DataCenter.getInstance().saveCityInfo(activity,
									map.get(key));

							if (cityname.equals(map.get(key).getCitynm())) {
								city = map.get(key);
							}
						}
						// When no name matches, the empty City created at the top is returned
						// instead of null.
						return city;
					} catch (Exception e) {
						// A failed fetch or parse is only printed, so the activity still gets the
						// empty City object.
						e.printStackTrace();
					}
				}
				return city;
			}

			// Runs on the UI thread after doInBackground, so loadCityName may touch views.
			protected void onPostExecute(City result) {
				activity.loadCityName(what, result);
			};
		}.execute(new Void[] { null });
		// Always null; callers must wait for loadCityName to get the real City.
		return null;

	}

	/**
	 * 获取省份api
	 * 
	 * @param activity
	 */
	public void getShengFeng(final BaseActivity activity, final int what,
			final String url) {
		// Fetches the given URL off the UI thread and turns the JSON object in the reply into a
		// list of key and value pairs.
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return getContent(url);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Any fetch failure returns this fixed text instead of JSON, and onPostExecute
				// still parses it.
				return "异常";
			}

			@Override
			protected void onPostExecute(String result) {
				List<ShengFenResponse> listShengFen = new ArrayList<ShengFenResponse>();
				// Each top-level entry of the JSON object becomes one ShengFenResponse, in the
				// map's iteration order.
				Map<String, Object> map = JsonUtil.read2Maps(result);
				for (Map.Entry<String, Object> entry : map.entrySet()) {
					String key = entry.getKey();
					// Every value must be a string, because the cast throws ClassCastException for
					// a nested object or number.
					String value = (String) entry.getValue();
					ShengFenResponse shengfen = new ShengFenResponse();
					shengfen.setKey(key);
					shengfen.setValue(value);
					listShengFen.add(shengfen);
				}
				// Uses the same loadCityName callback as getCityNum, with a list instead of a
				// City, so the activity must tell the two apart by what.
				activity.loadCityName(what, listShengFen);
			};
		}.execute(new Void[] { null });
	}

	/**
	 * 获取天气信息api
	 * 
	 * @param activity
	 * @param cityNu
	 * @param what
	 */
	public void getWeather(final BaseActivity activity, String cityNu,
			final int what) {
		// The city number from getCityNum is placed into the weaid query parameter unencoded, so
		// it should hold only URL-safe characters.
		final String url = "http://api.k780.com:88/?app=weather.future&weaid="
				+ cityNu
				+ "&appkey=YOUR_APP_KEY&sign=YOUR_SIGN&format=json";
		new AsyncTask<Void, Void, String>() {
			protected String doInBackground(Void... params) {
				String result = "";
				try {
					result = getContent(url);
				} catch (Exception e) {
					e.printStackTrace();
					// On failure the fixed text replaces the reply and is still passed to
					// read2Object below.
					result = "异常";
				}
				return result;
			}

			protected void onPostExecute(String result) {
				// Logs the raw reply before parsing so the text can be inspected when parsing
				// fails.
				L.w("请求来的天气信息,,"+result);
				WeatherInfoResponse rep = JsonUtil.read2Object(result,
						WeatherInfoResponse.class);
				// Hands the parsed WeatherInfoResponse to the activity on the UI thread, tagged
				// with what.
				activity.loadData(what, rep);
			};
		}.execute(new Void[] { null });
	}

	/**
	 * get 请求获取String
	 * 
	 * @param url
	 * @return String
	 */
	public static String getContent(String url) throws Exception {
		// Blocking GET that returns the whole body as one string; callers here run it inside
		// doInBackground, since Android refuses network work on the main thread.
		StringBuilder builder = new StringBuilder();

		String line = "";
		HttpClient client = new DefaultHttpClient();
		HttpParams p = client.getParams();
		// Connection setup may take up to 10 seconds and each read may wait up to 5 seconds before
		// a timeout exception is thrown to the caller.
		HttpConnectionParams.setConnectionTimeout(p, 10000);
		HttpConnectionParams.setSoTimeout(p, 5000);
		HttpGet get = new HttpGet(url);
		HttpResponse resp = client.execute(get);
		HttpEntity entity = resp.getEntity();

		if (entity != null) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					entity.getContent(), "UTF-8"), 8192);
			// Lines are appended without their line breaks, so "a\nb" comes back as "ab"; this is
			// harmless for JSON but changes multi-line text.
			while (true) {
				line = reader.readLine();
				if (line == null)
					break;
				builder.append(line);
			}
			reader.close();
		}
		// An empty string comes back when the response has no entity; network errors are not
		// caught here and reach the caller as exceptions.
		return builder.toString();
	}

	/**
	 * POST请求
	 * 
	 * @param url
	 * @param map
	 * @return
	 */
	public static String doPost(String url, Map<String, String> map) {
		// Synchronous form POST that returns the response body, or an empty string when anything
		// fails.
		String result = "";
		try {
			HttpPost post = new HttpPost(url);
			List<NameValuePair> nvp = new ArrayList<NameValuePair>();
			// Each map entry becomes one form pair, so a null map would throw before any request
			// is sent.
			for (String key : map.keySet()) {
				String value = map.get(key);
				nvp.add(new BasicNameValuePair(key, value));
			}

			// Values are URL-encoded as UTF-8, which keeps Chinese text intact in the form body.
			post.setEntity(new UrlEncodedFormEntity(nvp, "UTF-8"));
			// Each call builds a new client without the timeouts that getContent sets, and blocks
			// the calling thread until the server answers.
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(post);
			result = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
			// Errors are only printed, so callers cannot tell a failure from an empty reply.
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param activity
	 * @param nickname
	 * @param uid
	 * @param token
	 * @param gender
	 * @param des
	 * @param what
	 */
	public void updateInfo(BaseActivity activity, String nickname, String uid,
			String token, String gender, String des, int what) {
		Map<String, String> map = new HashMap<String, String>();
		// Sends uid and token with the profile fields; the reply is parsed as LoginResponse, the
		// same type that login and reg use.
		map.put(UID, uid);
		map.put(TOKEN, token);
		map.put(NICK, nickname);
		map.put(GENDER, gender);
		map.put(DES, des);
		String s = JsonUtil.toJson(getParams(SVC_UPDATEINFO, map));
		post(s, new JsonCallBack<LoginResponse>(activity, LoginResponse.class,
				what));
	}

	/**
	 * 修改密码
	 * 
	 * @param activity
	 * @param uid
	 * @param token
	 * @param old
	 *            旧密码
	 * @param newPwd
	 * @param confirm
	 * @param what
	 */
	public void changePwd(BaseActivity activity, String uid, String token,
			String old, String newPwd, String confirm, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(TOKEN, token);
		// The current password goes under "password" and the new one under "new_password", with
		// the confirmation under "confirm_password" as in reg.
		map.put(PASSWORD, old);
		map.put("new_password", newPwd);
		map.put(CONFIRMPASSWORD, confirm);
		String s = JsonUtil.toJson(getParams(SVC_CHANGEPWD, map));
		post(s, new JsonCallBack<Response>(activity, Response.class, what));
	}

	/**
	 * 获取我喜欢的商品,作品,分组
	 * 
	 * @param activity
	 * @param SVC
	 *            区分请求我喜欢的商品,作品,分组
	 * @param token
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getLoveProducts(BaseActivity activity, String SVC,
			String token, String uid, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(TOKEN, token);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		// The caller picks the service code, so one method serves several liked lists; no key is
		// passed, unlike most paged queries here.
		String s = JsonUtil.toJson(getParams(SVC, map));
		post(s, new JsonCallBack<ProductsResponse>(activity,
				ProductsResponse.class, what));
	}

	/**
	 * 获取单品详情
	 * 
	 * @param activity
	 * @param share_id
	 * @param commentscount
	 *            评论条数
	 * @param what
	 */
	public void getProductDetails(BaseActivity activity, String share_id,
			int commentscount, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SHAREID, share_id);
		map.put(COMMENTSCOUBT, commentscount + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYDETAILS, map));
		// The key is built from the product id and the requested comment count, for example
		// "00018_88_5_" for share_id "88" and count 5.
		post(s, new JsonCallBack<DetailsResponse>(activity,
				DetailsResponse.class, what, getKey(SVC_QUERYDETAILS,
						share_id, commentscount + "")));
	}

	/**
	 * 评论
	 * 
	 * @param activity
	 * @param token
	 * @param share_id
	 * @param uid
	 * @param parent_id
	 * @param content
	 * @param what
	 */
	public void writeComment(BaseActivity activity, String token,
			String share_id, String uid, String parent_id, String content,
			int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		map.put(SHAREID, share_id);
		map.put(UID, uid);
		// parent_id is sent as given; what value marks a top-level comment is decided by the
		// server.
		map.put("parent_id", parent_id);
		map.put(CONTENT, content);
		String s = JsonUtil.toJson(getParams(SVC_WRITECOMMENT, map));
		post(s, new JsonCallBack<Response>(activity, Response.class, what));
	}

	/**
	 * 关注用户
	 * 
	 * @param activity
	 * @param token
	 * @param loginuid
	 *            关注者userid
	 * @param followuid
	 *            被关注者userid
	 * @param what
	 */
	public void noticUser(BaseActivity activity, String token,
			String loginuid, String followuid, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		// The follower is sent as "loginuid" and the followed user as "followuid"; cancleNoticUser
		// uses the same two keys.
		map.put("loginuid", loginuid);
		map.put("followuid", followuid);
		String s = JsonUtil.toJson(getParams(SVC_NOTICUSER, map));
		post(s, new JsonCallBack<Response>(activity, Response.class, what));
	}

	/**
	 * 获取圈子列表
	 * 
	 * @param activity
	 * @param uid
	 *            用户id
	 * @param page
	 * @param pagesize
	 * @param depage
	 * @param what
	 */
	public void queryGroupList(BaseActivity activity, String uid, int page,
			int pagesize, String depage, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		// depage is sent but does not enter the key below, so two calls that differ only in depage
		// get the same key.
		map.put("depage", depage);
		String s = JsonUtil.toJson(getParams(SVC_QUERYGROUPLIST, map));
		post(s, new JsonCallBack<GroupResponse>(activity, GroupResponse.class,
				what, getKey(SVC_QUERYGROUPLIST, uid, page + "", pagesize + "")));
	}

	/**
	 * 查询我的圈子列表
	 * 
	 * @param activity
	 * @param uid
	 * @param token
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void queryMyGroupList(BaseActivity activity, String uid,
			String token, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(TOKEN, token);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYMYGROUPLIST, map));
		// The key is joined here without getKey, so page 1 with size 20 gives "00042_1_20" with no
		// trailing separator.
		post(s, new JsonCallBack<GroupResponse>(activity, GroupResponse.class,
				what, SVC_QUERYMYGROUPLIST + "_" + page + "_" + pagesize));
	}

	/**
	 * 创建圈子
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param name
	 * @param des
	 * @param what
	 */
	public void createGroup(BaseActivity activity, String token, String uid,
			String name, String des, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		map.put(UID, uid);
		map.put(NAME, name);
		map.put("desc", des);
		String s = JsonUtil.toJson(getParams(SVC_CREATEGROUP, map));
		post(s, new JsonCallBack<Response>(activity, Response.class, what));

	}

	/**
	 * 收藏单品
	 * 
	 * @param activity
	 * @param token
	 * @param share_id
	 * @param uid
	 * @param what
	 */
	public void collectProduct(BaseActivity activity, String token,
			String share_id, String uid, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		map.put(UID, uid);
		map.put(SHAREID, share_id);
		String s = JsonUtil.toJson(getParams(SVC_COLLECTPRODUCT, map));
		// An anonymous JsonCallBack subclass typed as Object that still parses the reply as
		// Response.
		post(s, new JsonCallBack<Object>(activity, Response.class, what) {
		});
	}

	/**
	 * 获取场景列表
	 * 
	 * @param activity
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getSceneList(BaseActivity activity, int page, int pagesize,
			int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYSCENELIST, map));
		// The key holds only paging values, for example "00013_1_10_" for page 1 and size 10.
		post(s, new JsonCallBack<SceneResponse>(activity, SceneResponse.class,
				what,
				getKey(SVC_QUERYSCENELIST, page + "", pagesize + "")));
	}

	/**
	 * 搭配商品列表,通过id获取
	 * 
	 * @param activity
	 * @param id
	 * @param what
	 *            请求别
	 */
	public void getCollocateProductsByid(BaseActivity activity, String id,
			String uid, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		// The id argument is sent as "album_id" and also goes into the key together with uid, page
		// and size.
		map.put("album_id", id);
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_GETCOLLOCATIONPRODUCTS, map));
		post(s, new JsonCallBack<ProductsResponse>(activity,
				ProductsResponse.class, what, getKey(
						SVC_GETCOLLOCATIONPRODUCTS, id, uid, page + "",
						pagesize + "")));
	}

	/**
	 * 更具场景aid获取商品
	 * 
	 * @param activity
	 * @param aid
	 *            场景id
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getSceneProductsByAid(BaseActivity activity, String aid,
			String uid, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("aid", aid);
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYSCENEPRODUCTS, map));
		// The key joins the parts with no separator; aid "3", uid "7", page 1 and size 20 give
		// "0001437120".
		post(s, new JsonCallBack<ProductsResponse>(activity,
				ProductsResponse.class, what, SVC_QUERYSCENEPRODUCTS + aid
						+ uid + page + pagesize));
	}

	/**
	 * 获取风格标签
	 * 
	 * @param acticity
	 * @param token
	 * @param uid
	 * @param what
	 */
	public void getStyleCondition(BaseActivity acticity, String token,
			String uid, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(TOKEN, token);
		String s = JsonUtil.toJson(getParams(SVC_QUERYSTYLECODTITION, map));
		// Like getAd, the key is only the service code, so uid and token do not affect it.
		post(s, new JsonCallBack<OptionsResponse>(acticity,
				OptionsResponse.class, what, SVC_QUERYSTYLECODTITION));

	}
	
	/**
	 * 一键匹配
	 * @param acticity
	 * @param token
	 * @param uid
	 * @param what
	 */
	public void findStyle(BaseActivity acticity, String token,
			String uid,String age_area_id,String weight,String height,String job_id,String color_ids, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(TOKEN, token);
		// The server names differ from the argument names: age_area_id goes as "age_area", job_id
		// as "job" and color_ids as "color".
		map.put("age_area",age_area_id);
		map.put("weight",weight);
		map.put("height",height);
		map.put("job",job_id);
		map.put("color",color_ids);
		String s = JsonUtil.toJson(getParams(SVC_FINDSTYLE, map));
		post(s, new JsonCallBack<FindStyleResponse>(acticity,
				FindStyleResponse.class, what));

	}

	/**
	 * 更新用户头像
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param file
	 * @param what
	 */
	public void uploadFile(BaseActivity activity, String token, String uid,
			File file, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(TOKEN, token);
		String s = JsonUtil.toJson(getParams(SVC_UPDATEHEADVIEW, map));
		// The encoded envelope and the image travel in one multipart request, so the file is added
		// to the params after the "t" field.
		AjaxParams params = getParams(s);
		try {
			params.put("file", file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		// Posts directly instead of using post(), because post() would build fresh params and drop
		// the file part.
		http.post(serverUrl + pageUrl, params, new JsonCallBack<Response>(
				activity, Response.class, what));
	}

	/**
	 * 提交风格测试
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param aids
	 *            aid列表
	 * @param what
	 */
	public void submitStyles(BaseActivity activity, String token, String uid,
			String aids, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(TOKEN, token);
		// All style ids travel as one string under "aid"; the separator format is left to the
		// caller.
		map.put("aid", aids);
		String s = JsonUtil.toJson(getParams(SVC_SAVESTYLE, map));
		post(s, new JsonCallBack<StyleResponse>(activity, StyleResponse.class,
				what, getKey(SVC_SAVESTYLE, uid)));

	}

	/**
	 * 帖子列表,通过fid
	 * 
	 * @param activity
	 * @param uid
	 * @param fid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getThreadsByFid(BaseActivity activity, String uid, String fid,
			int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("fid", fid);
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYTHREADS, map));
		post(s, new JsonCallBack<ThemeResponse>(activity, ThemeResponse.class,
				what,
				getKey(SVC_QUERYTHREADS, uid, fid, page + "", pagesize + "")));
	}

	/**
	 * 帖子详细
	 * 
	 * @param activity
	 * @param tid
	 * @param postcount
	 * @param what
	 */
	public void getThreadDetails(BaseActivity activity, String tid,
			int postcount, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tid", tid);
		// postcount goes into both the request and the key, for example "00034_12_3_" for tid "12"
		// and count 3.
		map.put("postcount", postcount + "");
		String s = JsonUtil.toJson(getParams(SVC_GETTHREADDETAILS, map));
		post(s, new JsonCallBack<ThemeDetailsResponse>(activity,
				ThemeDetailsResponse.class, what, getKey(
						SVC_GETTHREADDETAILS, tid, postcount + "")));
	}

	/**
	 * 获取帖子评论
	 * 
	 * @param activity
	 * @param tid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getThreadComments(BaseActivity activity, String tid, int page,
			int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("tid", tid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYCOMMENTS, map));
		post(s, new JsonCallBack<ThemeReplyResponse>(activity,
				ThemeReplyResponse.class, what, getKey(SVC_QUERYCOMMENTS, tid,
						page + "", pagesize + "")));
	}

	/**
	 * 加圈
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param fid
	 * @param what
	 */
	public void joinGroup(BaseActivity activity, String token, String uid,
			String fid, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		map.put(UID, uid);
		map.put("fid", fid);
		String s = JsonUtil.toJson(getParams(SVC_JOINGROUP, map));
		post(s, new JsonCallBack<Response>(activity, Response.class, what));
	}

	/**
	 * 获取搭配
	 * 
	 * @param activity
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getCollocotions(BaseActivity activity, String uid, int page,
			int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_GETCOLLOCATION, map));
		post(s, new JsonCallBack<CollocateResponse>(activity,
				CollocateResponse.class, what,
				getKey(SVC_GETCOLLOCATION, uid, page + "", pagesize + "")));
	}

	/**
	 * 获取粉丝
	 * 
	 * @param activity
	 * @param login_uid
	 *            登录用户id
	 * @param uid
	 *            头像用户id
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getFansbyUid(BaseActivity activity, String login_uid,
			String uid, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("login_uid", login_uid);
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_GETFANS, map));
		post(s, new JsonCallBack<UsersResponse>(activity, UsersResponse.class,
				what, getKey(SVC_GETFANS, login_uid, uid, page + "", pagesize
						+ "")));
	}

	/**
	 * 搜索朋友
	 * 
	 * @param activity
	 * @param key
	 */
	public void getSearchPengYou(BaseActivity activity, String key, int page,
			int pagesize, int what, String uid) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("keyword", key);
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SEARCH_PENGYOU, map));
		post(s, new JsonCallBack<UsersResponse>(activity, UsersResponse.class,
				what, getKey(SEARCH_PENGYOU, key, page + "", pagesize + "")));
	}

	/**
	 * 达人
	 * 
	 * @param activity
	 * @param count
	 */
	public void getDaRen(BaseActivity activity, int count, int what, String uid) {
		Map<String, String> map = new HashMap<String, String>();
		// count is sent as text and also forms the key, for example "00055_8_" for 8.
		map.put("count", count + "");
		map.put(UID, uid);
		String s = JsonUtil.toJson(getParams(DAREN, map));
		post(s, new JsonCallBack<UsersResponse>(activity, UsersResponse.class,
				what, getKey(DAREN, count + "")));
	}

	/**
	 * 获取关注
	 * 
	 * @param activity
	 * @param login_uid
	 *            登录用户id
	 * @param uid
	 *            头像用户id
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getNoticUsers(BaseActivity activity, String login_uid,
			String uid, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("login_uid", login_uid);
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_GETNOTICEUSERS, map));
		post(s, new JsonCallBack<UsersResponse>(activity, UsersResponse.class,
				what, getKey(SVC_GETNOTICEUSERS, login_uid, uid, page + "",
						pagesize + "")));
	}

	/**
	 * 取消关注
	 * 
	 * @param activity
	 * @param token
	 * @param loginuid
	 * @param followuid
	 * @param what
	 */
	public void cancleNoticUser(BaseActivity activity, String token,
			String loginuid, String followuid, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		map.put("loginuid", loginuid);
		map.put("followuid", followuid);
		String s = JsonUtil.toJson(getParams(SVC_CANCLENOTICUSER, map));
		post(s, new JsonCallBack<Response>(activity, Response.class, what));
	}

	/**
	 * 获取用户的所有作品图片
	 * 
	 * @param activity
	 * @param uid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getUserPhotos(BaseActivity activity, String uid, int page,
			int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYUSERPHOTOS, map));
		post(s, new JsonCallBack<ShareImgResponse>(activity,
				ShareImgResponse.class, what, getKey(SVC_QUERYUSERPHOTOS, uid,
						page + "", pagesize + "")));
	}

	/**
	 * 获取分类列表
	 * 
	 * @param activity
	 * @param cid
	 * @param what
	 */
	public void getCategory(BaseActivity activity, String cid, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(CID, cid);
		String s = JsonUtil.toJson(getParams(SVC_QUERYCATEGORY, map));
		post(s, new JsonCallBack<CategoryResponse>(activity,
				CategoryResponse.class, what, getKey(SVC_QUERYCATEGORY, cid)));
	}

	/**
	 * 通过标签搜索商品
	 * 
	 * @param activity
	 * @param uid
	 * @param keyword
	 *            标签
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void searchProducts(BaseActivity activity, String uid,
			String keyword, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		// The keyword is sent under "tags"; no key is passed, so searches carry none.
		map.put("tags", keyword);
		String s = JsonUtil.toJson(getParams(SVC_SEARCHPRODUCTS, map));
		post(s, new JsonCallBack<ProductsResponse>(activity,
				ProductsResponse.class, what));
	}

	/**
	 * 查询风格标签商品列表
	 * 
	 * @param activity
	 * @param uid
	 * @param aid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void queryStyleProducts(BaseActivity activity, String uid,
			String aid, int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		map.put("aid", aid);
		String s = JsonUtil.toJson(getParams(SVC_QUERYSTYLEPRODUCTS, map));
		post(s, new JsonCallBack<ProductsResponse>(activity,
				ProductsResponse.class, what, getKey(SVC_QUERYSTYLEPRODUCTS,
						uid, aid, page + "", pagesize + "")));
	}

	/**
	 * 获取商品评论列表
	 * 
	 * @param activity
	 * @param share_id
	 *            商品ID
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void queryProductComments(BaseActivity activity, String share_id,
			int page, int pagesize, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(SHAREID, share_id);
		map.put(PAGE, page + "");
		map.put(PAGESIZE, pagesize + "");
		String s = JsonUtil.toJson(getParams(SVC_QUERYPRODUCTCOMMENTS, map));
		post(s, new JsonCallBack<CommentsResponse>(activity,
				CommentsResponse.class, what, getKey(
						SVC_QUERYPRODUCTCOMMENTS, share_id, page + "", pagesize
								+ "")));
	}

	/**
	 * 查询所有风格
	 * 
	 * @param activity
	 * @param what
	 */
	public void getAllStyle(BaseActivity activity, int what) {
		// No parameter map is sent, so the key is only the code: getKey gives "00043_".
		String s = JsonUtil.toJson(getParams(SVC_QUERYALLSTYLE, null));
		post(s, new JsonCallBack<StyleResponse>(activity, StyleResponse.class,
				what, getKey(SVC_QUERYALLSTYLE)));
	}

	/**
	 * 发帖
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param fid
	 * @param title
	 * @param content
	 * @param file
	 * @param what
	 */
	public void postThread(BaseActivity activity, String token, String uid,
			String fid, String title, String content, File file, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		map.put(UID, uid);
		map.put("fid", fid);
		map.put("title", title);
		map.put(CONTENT, content);
		String s = JsonUtil.toJson(getParams(SVC_POSTTHREAD, map));
		AjaxParams params = getParams(s);
		// The image is optional; a null file sends a text-only post.
		if (file != null) {
			try {
				// The file field for threads and replies is "filekey", while uploadImageFile uses
				// "filekeya" and uploadFile uses "file".
				params.put("filekey", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		http.post(serverUrl + pageUrl, params, new JsonCallBack<Response>(
				activity, Response.class, what));
	}

	/**
	 * 回帖
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param tid
	 * @param content
	 * @param file
	 * @param what
	 */
	public void replyThread(BaseActivity activity, String token, String uid,
			String tid, String content, File file, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		map.put(UID, uid);
		map.put("tid", tid);
		map.put(CONTENT, content);
		String s = JsonUtil.toJson(getParams(SVC_REPLYTHREAD, map));
		AjaxParams params = getParams(s);
		// Same layout as postThread without a title: the thread id goes under "tid" and an
		// optional image under "filekey".
		if (file != null)
			try {
				params.put("filekey", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		http.post(serverUrl + pageUrl, params, new JsonCallBack<Response>(
				activity, Response.class, what));
	}

	/**
	 * 晒照
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param file
	 * @param what
	 */
	public void uploadImageFile(BaseActivity activity, String token,
			String uid, File file, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(TOKEN, token);
		map.put(UID, uid);
		String s = JsonUtil.toJson(getParams(SVC_UPLOADMYSHOW, map));
		AjaxParams params = getParams(s);
		if (file != null) {
			try {
				// A null file still sends the request with only the encoded envelope.
				params.put("filekeya", file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
		http.post(serverUrl + pageUrl, params, new JsonCallBack<Response>(
				activity, Response.class, what));
	}

	/**
	 * 第三方登录
	 * 
	 * @param activity
	 * @param info
	 * @param platName
	 * @param what
	 */
	public void loginByOther(BaseActivity activity, String info,
			String platName, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("SNSName", platName);
		String s = JsonUtil.toJson(getParams(SVC_OTHERLOGIN, map));
		AjaxParams params = getParams(s);
		// The user info is added as a plain form field next to "t", so it is not inside the Base64
		// JSON envelope and travels unencoded.
		params.put("user_info", info);
		http.post(serverUrl + pageUrl, params, new JsonCallBack<LoginResponse>(
				activity, LoginResponse.class, what));
	}

	/**
	 * 获取验证码
	 * 
	 * @param activity
	 * @param num
	 * @param what
	 */
	public void getVerificationCode(BaseActivity activity, String num, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", num);
		String s = JsonUtil.toJson(getParams(SVC_GETCODE, map));
		post(s, new JsonCallBack<CodeResponse>(activity, CodeResponse.class,
				what));
	}

	/**
	 * 通过手机号登陆
	 * 
	 * @param activity
	 * @param num
	 *            手机号
	 * @param code
	 *            验证码,为null时不发送给服务器
	 * @param time
	 *            时间,为null时不发送给服务器
	 * @param what
	 */
	public void loginByPhoneNum(BaseActivity activity, String num,
			String code, String time, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put("phone", num);
		// islogin is "1" only when a code is given; calling with a null code asks for the step
		// without a code, and time is added independently of it.
		String t = "0";
		if (code != null) {
			t = "1";
			map.put("phone_code", code);
		}
		if (time != null) {
			map.put("time", time);
		}
		map.put("islogin", t);
		String s = JsonUtil.toJson(getParams(SVC_LOGINBYCODE, map));
		post(s, new JsonCallBack<LoginResponse>(activity, LoginResponse.class,
				what));
	}

	/**
	 * 用户反馈
	 * 
	 * @param activity
	 * @param uid
	 * @param contact
	 * @param content
	 * @param what
	 */
	public void feedback(BaseActivity activity, String uid, String contact,
			String content, int what) {
		Map<String, String> map = new HashMap<String, String>();
		map.put(UID, uid);
		map.put("contact", contact);
		map.put(CONTENT, content);
		String s = JsonUtil.toJson(getParams(SVC_FEEDBACK, map));
		post(s, new JsonCallBack<Response>(activity, Response.class, what));
	}

	/**
	 * 检测新版本
	 * 
	 * @param activity
	 * @param what
	 */
	public void checkVersion(BaseActivity activity, int what) {
		// The envelope carries only the service code and the version, so the server can compare
		// against the version given to setVersion.
		String s = JsonUtil.toJson(getParams(SVC_CHECKVERSION, null));
		post(s, new JsonCallBack<VersionResponse>(activity,
				VersionResponse.class, what));
	}

	/**
	 * 获取闪屏页
	 * 
	 * @param activity
	 * @param what
	 */
	public void getSplash(BaseActivity activity, int what) {
		String s = JsonUtil.toJson(getParams(SVC_GETSPLASH, null));
		post(s, new JsonCallBack<SplashResponse>(activity, SplashResponse.class, what));
	}
	/**
	 * 获取圈子广告
	 * @param activity
	 * @param callBack
	 */
	public void getGroupAd(BaseActivity activity,JsonCallBack<Object> callBack) {
		// The caller supplies the callback, so its response type, what code and key are chosen
		// outside this class.
		String s = JsonUtil.toJson(getParams(SVC_GETGROUPAD, null));
		post(s, callBack);
	}

	/**
	 * Joins the parts with "_" to form a request key. The separator is added after part i whenever
	 * i is less than the current key length minus 2, so with parts of normal length it follows
	 * every part including the last: ("00020","5","1","10") gives "00020_5_1_10_". An empty first
	 * part adds none: ("") gives "".
	 */
	public static String getKey(String... s) {
		String key = "";
		for (int i = 0; i < s.length; i++) {
			key += s[i];
			// The test compares the index with the length of the text built so far, not with the
			// number of parts, which is why the last part usually gets a separator too.
			if (i < key.length() - 2) {
				key += SIGN;
			}
		}
		return key;
	}

	/**
	 * Exposes the base address so callers can build full URLs for server-relative paths.
	 */
	public String getServerUrl() {
		return serverUrl;
	}
}
