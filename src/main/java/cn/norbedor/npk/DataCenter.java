/*
 * Keeps app data in a local database through Db and puts a read-through cache in front of Api. A
 * single lazily created instance is shared by every caller. Local tables hold the user, cities,
 * follow pairs (Relation), liked products (EnjoyData), third-party auth rows (ThirdData) and
 * cached JSON (Cache). Most get methods build a key and ask getCache for an unexpired row; on a
 * hit the JSON is parsed into a response type, given the row's time and passed to
 * activity.loadData with the caller's what code, otherwise Api is called. The delete methods drop
 * cache rows by key prefix so that the next get falls through to Api, and Db errors are printed
 * and swallowed, so reads come back as null, false or nothing.
 */
package cn.norbedor.npk;

import android.content.Context;

import cn.norbedor.db.Db;
import cn.norbedor.db.sqlite.Selector;
import cn.norbedor.db.sqlite.WhereBuilder;
import cn.norbedor.npk.entity.Cache;
import cn.norbedor.npk.entity.City;
import cn.norbedor.npk.entity.EnjoyData;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.Relation;
import cn.norbedor.npk.entity.Style;
import cn.norbedor.npk.entity.User;
import cn.norbedor.npk.entity.json.AdResponse;
import cn.norbedor.npk.entity.json.CategoryResponse;
import cn.norbedor.npk.entity.json.CollocateResponse;
import cn.norbedor.npk.entity.json.CommentsResponse;
import cn.norbedor.npk.entity.json.DetailsResponse;
import cn.norbedor.npk.entity.json.GroupResponse;
import cn.norbedor.npk.entity.json.OptionsResponse;
import cn.norbedor.npk.entity.json.ProductsResponse;
import cn.norbedor.npk.entity.json.SceneResponse;
import cn.norbedor.npk.entity.json.ShareImgResponse;
import cn.norbedor.npk.entity.json.SplashResponse;
import cn.norbedor.npk.entity.json.StyleResponse;
import cn.norbedor.npk.entity.json.ThemeDetailsResponse;
import cn.norbedor.npk.entity.json.ThemeReplyResponse;
import cn.norbedor.npk.entity.json.ThemeResponse;
import cn.norbedor.npk.entity.json.UsersResponse;
import cn.norbedor.npk.ui.base.BaseActivity;
import cn.norbedor.thirdparty.ThirdData;
import cn.norbedor.utils.JsonUtil;
import cn.norbedor.utils.L;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：本地化数据统一管理和加载
 */
public class DataCenter {

	/**
	 * Set on the first getInstance call and reused after that; the private constructor stops other
	 * classes from making a second one.
	 */
	private static DataCenter instance;

	private DataCenter() {

	}

	public static DataCenter getInstance() {
		if (instance == null) {
			instance = new DataCenter();
		}
		return instance;
	}

	/**
	 * getUserInfo reads back only the first User row, so saving a second user without
	 * deleteUserInfo leaves that one unread.
	 */
	public void saveUserInfo(Context context, User user) {
		try {
			Db.create(context).save(user);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public User getUserInfo(Context context) {
		List<User> list = new ArrayList<User>();
		try {
			list = Db.create(context).findAll(Selector.from(User.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null when the table is empty or the read failed, because the list then stays empty or
		// comes back null.
		return list != null && list.size() > 0 ? list.get(0) : null;
	}

	public void deleteUserInfo(Context context) {
		try {
			// A null where clause removes every User row.
			Db.create(context).delete(User.class, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveCache(BaseActivity activity, Cache cache) {
		try {
			// Removing the old row for this key first keeps one row per key, which getCache
			// depends on because it only looks at the first match. The delete has its own try, so
			// a failure there still lets the save run.
			Db.create(activity.getApp()).delete(Cache.class, WhereBuilder.b("key", "=", cache.getKey()));
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			Db.create(activity.getApp()).save(cache);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void saveCityInfo(Context context, City city) {
		try {
			// No older row with the same name is removed first; getCity returns the first match it
			// finds.
			Db.create(context).save(city);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public City getCity(Context context, String cityName) {
		// This empty City is returned when rows exist but none has the name, while an empty or
		// unreadable table gives null. cityName must not be null, since equals is called on it.
		City city = new City();
		List<City> list = new ArrayList<City>();
		try {
			list = Db.create(context).findAll(Selector.from(City.class));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (list != null && list.size() > 0) {
			for (int i = 0; i < list.size(); i++) {
				if (cityName.equals(list.get(i).getCitynm())) {
					city = list.get(i);
					// The first row with a matching name wins.
					break;
				}
			}
			return city;
		} else {
			return null;
		}
	}

	public Cache getCache(BaseActivity activity, String key) {
		List<Cache> list = new ArrayList<Cache>();
		try {
			// Exact match on the key column. If the first row reports isOutDate, the result is a
			// miss even when later rows exist, and stale rows are only skipped here, never
			// removed.
			list = Db.create(activity.getApp()).findAll(Selector.from(Cache.class).where(WhereBuilder.b("key", "=", key)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// 判断缓存是否过期 只第一页
		return list != null && list.size() > 0 && !list.get(0).isOutDate() ? list.get(0) : null;
	}

	public void deleteCacheByKey(BaseActivity activity, String key) {
		try {
			// The key is used with like but without a wildcard, so it matches only the key as
			// given, unless key itself holds % or _.
			Db.create(activity).delete(Cache.class, WhereBuilder.b("key", "like", key));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 模糊查询删除
	public void deleteCacheByLike(BaseActivity activity, String key) {
		try {
			// Appending % makes this a prefix match: key abc removes rows abc, abc1 and abc_9. An
			// _ inside key still matches any single character.
			Db.create(activity).delete(Cache.class, WhereBuilder.b("key", "like", key + "%"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取广告通知
	 * 
	 * @param activity
	 * @param what
	 */
	public void getAdInfo(BaseActivity activity, int what) {
		// The ad key has no parameters, so one cached copy serves every caller.
		Cache cache = getCache(activity, Api.SVC_AD);
		if (cache == null) {
			Api.create().getAd(activity, what);
		} else {
			AdResponse res = JsonUtil.read2Object(cache.getContent(), AdResponse.class);
			// Unlike the other parsed readers, this response gets no time from the cache row.
			activity.loadData(what, res);
		}
	}

	/**
	 * 根据品类 取产品
	 * 
	 * @param activity
	 */
	public void queryProductsBySort(BaseActivity activity, String type, String cid, String caid, int page, int pagesize, Boolean isRefresh, int what) {
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYPRODUCTSBYSORT, type, cid, caid, page + "", pagesize + ""));
		// isRefresh forces the network path even when a live cached page exists.
		if (cache == null || isRefresh) {
			Api.create().getProductsBySort(activity, type, cid, caid, page, pagesize, what);
		} else {
			ProductsResponse res = JsonUtil.read2Object(cache.getContent(), ProductsResponse.class);
			// setTime copies the cache row's stored time into the response; each parsed reader
			// below does this except getMyStyles.
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	/**
	 * 获取天气信息
	 * 
	 * @param activity
	 * @param cityNu
	 * @param what
	 */
	public void getWeatherIonf(BaseActivity activity, String cityNu, int what) {
		// There is no cache lookup, so every call goes to Api.
		Api.create().getWeather(activity, cityNu, what);
	}

	// ===================== 获取产品详细信息(获取产品详细信息,品类相关 ) =================

	/**
	 * 分享详情ById
	 */
	public void getDetailsById(BaseActivity activity, String id, int page, int what) {
		// The key covers id and page, so each page of details is cached on its own.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYDETAILS, id, page + ""));

		if (cache == null) {
			Api.create().getProductDetails(activity, id, page, what);
		} else {
			DetailsResponse res = JsonUtil.read2Object(cache.getContent(), DetailsResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	/**
	 * 产品评论
	 */
	public void getProductComments(BaseActivity activity, String share_id, int page, int pagesize, int what) {
		// The key covers share_id, page and pagesize, and there is no refresh flag, so only a miss
		// or an expired row reaches Api.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYPRODUCTCOMMENTS, share_id, page + "", pagesize + ""));

		if (cache == null) {
			Api.create().queryProductComments(activity, share_id, page, pagesize, what);
		} else {
			CommentsResponse res = JsonUtil.read2Object(cache.getContent(), CommentsResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	public void deleteProductDetails(BaseActivity activity, String id) {
		// Both keys are built without page values and then removed as prefixes by
		// deleteCacheByLike.
		deleteCacheByLike(activity, Api.getKey(Api.SVC_QUERYDETAILS, id));
		deleteCacheByLike(activity, Api.getKey(Api.SVC_QUERYPRODUCTCOMMENTS, id));
	}

	// =================== 收藏 喜欢的产品接口==================

	public void getProductsByType(BaseActivity act, String type, String token, String uid, int page, int pagesize, int what, boolean ref) {
		// This key is plain concatenation rather than Api.getKey: type like, page 2 and pagesize
		// 10 give the key like210.
		Cache cache = getCache(act, type + "" + page + "" + pagesize);// 把页数,和个数也加上去
		L.w(DataCenter.class + "取数据 的token");
		// ref true skips the cache even when a live copy exists.
		if (!ref && cache != null) {
			ProductsResponse res = JsonUtil.read2Object(cache.getContent(), ProductsResponse.class);
			res.setTime(cache.getTime());
			act.loadData(what, res);
		} else {
			Api.create().getLoveProducts(act, type, token, uid, page, pagesize, what);
		}
	}

	// =================== 社区首页 ================
	/**
	 * 查询产品相关社区
	 */
	public void queryGroupList(BaseActivity activity, final String uid, int page, int pagesize, final String depage, final int what, boolean ref) {
		// The key includes uid, page and pagesize, so each user's pages are cached apart.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYGROUPLIST, uid, page + "", pagesize + ""));
		if (ref || cache == null) {
			Api.create().queryGroupList(activity, uid, page, pagesize, depage, what);
			// The loading dialog is raised only when fetching the first page; later pages load
			// without it.
			if (page == 1) {
				activity.showLoadingDialog();
			}
		} else {
			GroupResponse res = JsonUtil.read2Object(cache.getContent(), GroupResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	/**
	 * 删除场景
	 * 
	 * @param activity
	 */
	public void deleteSceneList(BaseActivity activity) {
		// Removes every cached key that begins with the scene-list service name.
		deleteCacheByLike(activity, Api.SVC_QUERYSCENELIST);
	}

	/**
	 * 获取场景列表
	 * 
	 * @param activity
	 * @param page
	 * @param pagesize
	 * @param what
	 * @param isRefresh
	 */
	public void getSceneList(BaseActivity activity, int page, int pagesize, int what, boolean isRefresh) {
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYSCENELIST, page + "", pagesize + ""));
		// isRefresh or a miss sends the request to Api.
		if (isRefresh || cache == null) {
			Api.create().getSceneList(activity, page, pagesize, what);
		} else {
			SceneResponse res = JsonUtil.read2Object(cache.getContent(), SceneResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	/**
	 * 获取搭配产品
	 * 
	 * @param activity
	 * @param id
	 * @param page
	 * @param pagesize
	 * @param what
	 * @param isRefresh
	 */
	public void getCollocateProducts(BaseActivity activity, String id, String uid, int page, int pagesize, int what, boolean isRefresh) {
		// The key is the service name followed by id, uid, page and pagesize with no separators:
		// id 7, uid 3, page 1 and pagesize 20 append 73120.
		Cache cache = getCache(activity, Api.SVC_GETCOLLOCATIONPRODUCTS + id + uid + page + pagesize);
		if (isRefresh || cache == null) {
			Api.create().getCollocateProductsByid(activity, id, uid, page, pagesize, what);
		} else {
			ProductsResponse res = JsonUtil.read2Object(cache.getContent(), ProductsResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	/**
	 * 获取场景产品
	 * 
	 * @param activity
	 * @param aid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getSceneProducts(BaseActivity activity, String aid, String uid, int page, int pagesize, int what) {
		// Built the same way as the collocation key, but with no refresh flag, so only a miss or
		// an expired row goes to Api.
		Cache cache = getCache(activity, Api.SVC_QUERYSCENEPRODUCTS + aid + uid + page + pagesize);
		if (cache == null) {
			Api.create().getSceneProductsByAid(activity, aid, uid, page, pagesize, what);
		} else {
			ProductsResponse res = JsonUtil.read2Object(cache.getContent(), ProductsResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	// ==================风格==================//

	/**
	 * 获取风格条件
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param what
	 */
	public void getStyleCondition(BaseActivity activity, String token, String uid, int what) {
		// One cached copy serves every user; token and uid are used only on the network path.
		Cache cache = getCache(activity, Api.SVC_QUERYSTYLECODTITION);
		if (cache == null) {
			Api.create().getStyleCondition(activity, token, uid, what);
		} else {
			OptionsResponse res = JsonUtil.read2Object(cache.getContent(), OptionsResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	/**
	 * 发现风格
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param age
	 * @param weight
	 * @param height
	 * @param job
	 * @param colors_ids
	 * @param what
	 */
	public void findStyles(BaseActivity activity, String token, String uid, String age, String weight, String height, String job, String colors_ids, int what) {
		// Always a network call; no cache is read or written here.
		Api.create().findStyle(activity, token, uid, age, weight, height, job, colors_ids, what);
	}

	/**
	 * 保存选择的风格 （可批量）
	 * 
	 * @param activity
	 * @param token
	 * @param uid
	 * @param ids
	 */
	public void saveStyles(BaseActivity activity, String token, String uid, String ids, int what) {
		// Always a network call with the comma-free or batched ids string passed through
		// unchanged.
		Api.create().submitStyles(activity, token, uid, ids, what);
	}

	/**
	 * 获取已选风格列表
	 * 
	 * @param activity
	 * @param uid
	 * @return
	 */
	public List<Style> getMyStyles(BaseActivity activity, String uid) {
		// Stays null when there is no live cached copy; this method never falls back to the
		// network.
		List<Style> res = null;
		Cache cache = getCache(activity, Api.getKey(Api.SVC_SAVESTYLE, uid));
		if (cache != null) {
			// Only the data list is returned, not the response wrapper or its time.
			res = JsonUtil.read2Object(cache.getContent(), StyleResponse.class).getData();
		}
		return res;
	}

	/**
	 * 获取理想家园问答贴列表
	 * 
	 * @param activity
	 * @param page
	 * @param fid
	 * @param pagesize
	 * @param what
	 */
	public void getThreads(BaseActivity activity, String uid, String fid, int page, int pagesize, int what, boolean ref) {
		// The key includes uid and fid, so thread lists are cached per user and board.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYTHREADS, uid, fid, page + "", pagesize + ""));
		if (!ref && cache != null) {
			ThemeResponse res = JsonUtil.read2Object(cache.getContent(), ThemeResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		} else {
			Api.create().getThreadsByFid(activity, uid, fid, page, pagesize, what);
			// As in queryGroupList, the dialog is shown only for a first-page fetch.
			if (page == 1) {
				activity.showLoadingDialog();
			}
		}
	}

	/**
	 * 获取帖子详情
	 * 
	 * @param activity
	 * @param tid
	 * @param what
	 */
	public void getThreadDetails(BaseActivity activity, String tid, int postcount, int what, boolean ref) {
		// postcount is part of the key, so a different count is a cache miss.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_GETTHREADDETAILS, tid, postcount + ""));
		if (!ref && cache != null) {
			ThemeDetailsResponse res = JsonUtil.read2Object(cache.getContent(), ThemeDetailsResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		} else {
			Api.create().getThreadDetails(activity, tid, postcount, what);
			// Unlike the list readers, the dialog is shown on every network fetch here.
			activity.showLoadingDialog();
		}
	}

	/**
	 * 获取贴子评论列表
	 * 
	 * @param activity
	 * @param tid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getThreadComments(BaseActivity activity, String tid, int page, int pagesize, int what) {
		// The key covers tid, page and pagesize; a miss or an expired row is the only way to Api.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYCOMMENTS, tid, page + "", pagesize + ""));
		if (cache == null) {
			Api.create().getThreadComments(activity, tid, page, pagesize, what);
		} else {
			ThemeReplyResponse res = JsonUtil.read2Object(cache.getContent(), ThemeReplyResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	/**
	 * 我的搭配列表
	 */
	public void getCollocotions(BaseActivity activity, String uid, int page, int pagesize, int what, boolean ref) {
		// The key holds uid, page and pagesize, so a cached page is only returned for its own uid.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_GETCOLLOCATION, uid, page + "", pagesize + ""));
		if (!ref && cache != null) {
			CollocateResponse rs = JsonUtil.read2Object(cache.getContent(), CollocateResponse.class);
			rs.setTime(cache.getTime());
			activity.loadData(what, rs);
		} else {
			Api.create().getCollocotions(activity, uid, page, pagesize, what);
		}
	}

	// ==================删除所有社区信息==================//
	public void deleteAllGroupInfo(BaseActivity activity, String uid) {
		// A prefix built from the service and uid alone removes the cached group pages for that
		// uid.
		deleteCacheByLike(activity, Api.getKey(Api.SVC_QUERYGROUPLIST, uid));
	}

	// ==================删除我的社区信息==================//
	public void deleteMyGroupInfo(BaseActivity activity) {
		// The prefix carries no page values, so every cached page of this list goes.
		deleteCacheByLike(activity, Api.SVC_QUERYMYGROUPLIST);
	}

	/**
	 * 按板块ID删除主题列表缓存
	 * 
	 * @param activity
	 * @param id
	 */
	public void deleteThemesByFid(BaseActivity activity, String id) {
		// Thread-list keys are getKey("00026", uid, fid, page, pagesize): the fid follows the uid.
		deleteCacheByLike(activity, Api.getKey(Api.SVC_QUERYTHREADS) + "%_" + id + "_");
	}

	/**
	 * 删除回帖列表
	 * 
	 * @param activity
	 * @param tid
	 */
	public void deleteThemeComments(BaseActivity activity, String tid) {
		// Removes cached reply pages whose keys begin with the service and tid.
		deleteCacheByLike(activity, Api.getKey(Api.SVC_QUERYCOMMENTS, tid));
	}

	// ==================我的社区列表==================//
	public void queryMyGroupList(BaseActivity activity, final String uid, String token, int page, int pagesize, int what, boolean ref) {
		// The key holds only page and pagesize. uid and token affect only the network request,
		// not cache hits.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYMYGROUPLIST, page + "", pagesize + ""));
		if (!ref && cache != null) {
			GroupResponse rs = JsonUtil.read2Object(cache.getContent(), GroupResponse.class);
			rs.setTime(cache.getTime());
			activity.loadData(what, rs);
		} else {
			Api.create().queryMyGroupList(activity, uid, token, page, pagesize, what);
		}
	}

	// ================ 获取 粉丝 信息 =============================

	public void getFans(BaseActivity activity, String loginuid, String uid, int page, int pagesize, int what, boolean ref) {
		// The key holds loginuid, uid, page and pagesize, so the same list seen with a different
		// loginuid is cached apart.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_GETFANS, loginuid, uid, page + "", pagesize + ""));
		if (!ref && cache != null) {
			UsersResponse res = JsonUtil.read2Object(cache.getContent(), UsersResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		} else {
			Api.create().getFansbyUid(activity, loginuid, uid, page, pagesize, what);
		}
	}

	// ================搜索碰友 大人 =============================
	public void getSearchPengYou(BaseActivity activity, String phone, int page, int pagesize, int what, String uid) {
		// No cache; the search always goes to Api.
		Api.create().getSearchPengYou(activity, phone, page, pagesize, what, uid);
	}

	public void getDaRen(BaseActivity activity, int size, int what, String uid) {
		// No cache; size is passed straight to Api.
		Api.create().getDaRen(activity, size, what, uid);
	}

	// ================ 删除 粉丝 信息的缓存 =============================
	public void deleteFans(BaseActivity activity, String login_uid, String uid) {
		// The login_uid and uid filter narrows the Relation delete to this pair, so isNoticUser
		// is affected for this pair only.
		deleteCacheByLike(activity, Api.getKey(Api.SVC_GETFANS, login_uid, uid));
		try {
			Db.create(activity).delete(Relation.class, WhereBuilder.b("login_uid", "=", login_uid).append("uid", "=", uid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// ================获取关注的人=============================
	public void getNoticUsers(BaseActivity activity, String loginuid, String uid, int page, int pagesize, int what, boolean ref) {
		// Same key layout and ref handling as getFans, under the followed-users service.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_GETNOTICEUSERS, loginuid, uid, page + "", pagesize + ""));
		if (!ref && cache != null) {
			UsersResponse res = JsonUtil.read2Object(cache.getContent(), UsersResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		} else {
			Api.create().getNoticUsers(activity, loginuid, uid, page, pagesize, what);
		}
	}

	public boolean isNoticUser(Context context, String loginuid, String uid) {
		List<Relation> list = new ArrayList<Relation>();
		try {
			list = Db.create(context)
					.findAll(Selector.from(Relation.class)
							.where(WhereBuilder.b("login_uid", "=", loginuid).append("uid", "=", uid)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// True when at least one Relation row exists for the pair; a read failure gives false.
		return list != null && list.size() > 0 ? true : false;
	}

	/**
	 * 增加关注用户
	 * 
	 * @param context
	 * @param token
	 * @param loginuid
	 * @param uid
	 */
	public void addNoticUser(Context context, String token, String loginuid, String uid) {
		// context must be a BaseActivity or this cast throws. The local Relation row is written
		// right after the Api call returns, so isNoticUser then answers from local data.
		Api.create().noticUser((BaseActivity) context, token, loginuid, uid, 1);
		addNoticUserData(context, loginuid, uid);
	}

	public void addNoticUserData(Context context, String loginuid, String uid) {
		if (!isNoticUser(context, loginuid, uid)) {// 不存在这个关注的人时，我才去存
			Relation rel = new Relation();
			rel.setLogin_uid(loginuid);
			rel.setUid(uid);
			try {
				// Guarded by isNoticUser, so repeated follows of the same pair keep a single row.
				Db.create(context).save(rel);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void removeNoticUserData(Context context, String loginuid, String uid) {
		try {
			// Removes the pair's Relation rows only; cached user-list pages stay until they expire
			// or are deleted.
			Db.create(context)
					.delete(Selector.from(Relation.class)
							.where(WhereBuilder.b("login_uid", "=", loginuid).append("uid", "=", uid)));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 取消关注用户
	 * 
	 * @param context
	 * @param token
	 * @param loginuid
	 * @param uid
	 */
	public void removeNoticeUser(Context context, String token, String loginuid, String uid) {
		// context must be a BaseActivity, as in addNoticUser; the local row is removed right after
		// the Api call returns.
		Api.create().cancleNoticUser((BaseActivity) context, token, loginuid, uid, 1);
		removeNoticUserData(context, loginuid, uid);
	}

	/**
	 * 品类
	 * 
	 * @param cid
	 *            所属父品类ID
	 */
	public void getCategory(BaseActivity activity, String cid, int what) {
		// Cached per parent cid, with no refresh flag.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYCATEGORY, cid));
		if (cache == null) {
			Api.create().getCategory(activity, cid, what);
		} else {
			CategoryResponse res = JsonUtil.read2Object(cache.getContent(), CategoryResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}

	}

	/**
	 * 删除所以搭配收藏
	 * 
	 * @param activity
	 */
	public void deleteAllCollocate(BaseActivity activity) {
		// The prefix carries no uid, so cached collocation lists for every uid are removed.
		deleteCacheByLike(activity, Api.SVC_GETCOLLOCATION);
	}

	/**
	 * 删除商城产品
	 * 
	 * @param activity
	 * @param type
	 * @param cid
	 * @param caid
	 */
	public void deleteProductCache(BaseActivity activity, String type, String cid, String caid) {
		// Removes every cached page for this type, cid and caid.
		deleteCacheByLike(activity, Api.getKey(Api.SVC_QUERYPRODUCTSBYSORT, type, cid, caid));
	}

	/**
	 * 删除风格产品
	 * 
	 * @param activity
	 */
	public void deleteStyleProductCache(BaseActivity activity, String uid, String aid) {
		// Removes the cached style-product pages whose keys begin with the service, uid and aid.
		deleteCacheByLike(activity, Api.getKey(Api.SVC_QUERYSTYLEPRODUCTS, uid, aid));
	}

	/**
	 * 根据关键词 所属 品类 风格 查询
	 * 
	 * @param activity
	 * @param key
	 */
	public void searchProducts(BaseActivity activity, String uid, String key, int page, int pagesize, int what) {
		// No cache; search results always come from Api.
		Api.create().searchProducts(activity, uid, key, page, pagesize, what);
	}

	/**
	 * 获取风格产品列表
	 * 
	 * @param activity
	 * @param aid
	 * @param page
	 * @param pagesize
	 * @param what
	 */
	public void getStyleProducts(BaseActivity activity, String uid, String aid, int page, int pagesize, int what) {
		// The key covers uid, aid, page and pagesize, matching the prefix that
		// deleteStyleProductCache removes.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYSTYLEPRODUCTS, uid, aid, page + "", pagesize + ""));
		if (cache == null) {
			Api.create().queryStyleProducts(activity, uid, aid, page, pagesize, what);
		} else {
			ProductsResponse res = JsonUtil.read2Object(cache.getContent(), ProductsResponse.class);
			res.setTime(cache.getTime());
			activity.loadData(what, res);
		}
	}

	/**
	 * 获取风格列表
	 * 
	 * @param activity
	 * @param what
	 */
	public void getAllStyle(BaseActivity activity, int what) {
		// getKey is given only the service name, so one copy serves every caller.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYALLSTYLE));
		if (cache == null) {
			Api.create().getAllStyle(activity, what);
		} else {
			StyleResponse sty = JsonUtil.read2Object(cache.getContent(), StyleResponse.class);
			sty.setTime(cache.getTime());
			activity.loadData(what, sty);
		}
	}

	/**
	 * 根据第三方名称查询已授权第三方
	 */
	public ThirdData getOauthDataByName(Context context, String name) {
		List<ThirdData> list = new ArrayList<ThirdData>();
		try {
			list = Db.create(context).findAll(Selector.from(ThirdData.class).where(WhereBuilder.b("name", "=", name)));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// When several rows share a name, the last one in findAll's order is returned: with three
		// rows, index 2.
		return list != null && list.size() > 0 ? list.get(list.size() - 1) : null;
	}

	/**
	 * 根据第三方名称删除已授权第三方
	 */
	public void removeOauthDataByName(Context context, String name) {
		try {
			// Removes every row with this name, not only the one getOauthDataByName would return.
			Db.create(context).delete(ThirdData.class, WhereBuilder.b("name", "=", name));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 方法描述：删除我的晒活图缓存
	 */
	public void deleteMyShowCache(BaseActivity activity, String uid) {
		// Prefix built from the service and uid, so every cached page of that user's photos goes.
		deleteCacheByLike(activity, Api.getKey(Api.SVC_QUERYUSERPHOTOS, uid));
	}

	/**
	 * 方法描述：获取晒活图列表
	 */
	public void getShowImages(BaseActivity activity, String uid, int page, int pagesize, int what) {
		// The key covers uid, page and pagesize; there is no refresh flag.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_QUERYUSERPHOTOS, uid, page + "", pagesize + ""));
		if (cache == null) {
			Api.create().getUserPhotos(activity, uid, page, pagesize, what);
		} else {
			ShareImgResponse smc = JsonUtil.read2Object(cache.getContent(), ShareImgResponse.class);
			smc.setTime(cache.getTime());
			activity.loadData(what, smc);
		}
	}

	// 清除缓存
	public void cleanCache(Context context) {
		try {
			// Drops every Cache row; user, city, relation, liked-product and auth rows are kept.
			Db.create(context).delete(Cache.class, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 添加 喜欢的产品
	public void addEnjoyData(Context context, String uid, String share_id, Product pro) {
		// There is no check for an existing row with this uid and share_id; hasEnjoyData answers
		// that question.
		EnjoyData enjoy = new EnjoyData();
		enjoy.setShare_id(share_id);
		enjoy.setUid(uid);
		L.w(DataCenter.class + "保存的产品 ,," + pro);
		enjoy.setProduct(pro);
		try {
			Db.create(context).save(enjoy);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询 我喜欢的产品数据
	public List<Product> getLikeProData(Context context, String uid) {
		List<EnjoyData> list = new ArrayList<EnjoyData>();
		List<Product> listPr = new ArrayList<Product>();
		try {
			EnjoyData enjoy = new EnjoyData();
			enjoy.setUid(uid);
			// Only this uid's rows are read.
			list = Db.create(context).findAll(Selector.from(EnjoyData.class).where(WhereBuilder.b("uid", "=", uid)));

		} catch (Exception e) {
			e.printStackTrace();
		}
		L.w(DataCenter.class + "取得 得喜欢的数据 ,," + list);
		// Null rather than an empty list when nothing is stored or the read failed; otherwise the
		// products in the order the rows were read.
		if (list != null && list.size() > 0) {
			L.w(DataCenter.class + "取得 得喜欢的数据 ,多少," + list.size());
			for (int i = 0; i < list.size(); i++) {
				L.w(DataCenter.class + "喜欢的数据 中的id ,," + list.get(i).getShare_id());
				L.w(DataCenter.class + "喜欢的数据 中的产品  ,," + list.get(i).getProduct());
				listPr.add(list.get(i).getProduct());
			}
			return listPr;
		} else {
			return null;
		}

	}

	// 删除 喜欢的产品数据
	public void delEnjoyData(Context context, String uid, String share_id) {
		try {
			// Both share_id and uid must match, so other users' likes of the same share are kept.
			Db.create(context).delete(
					EnjoyData.class,
					WhereBuilder.b("share_id", "=", share_id).append("uid", "=", uid));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 查询是否是 喜欢的产品 数据
	public boolean hasEnjoyData(Context context, String uid, String share_id) {
		try {
			EnjoyData enjoy = Db.create(context).findFirst(
					Selector.from(EnjoyData.class).where(
							WhereBuilder.b("share_id", "=", share_id).append("uid", "=", uid)));
			// The uid argument is matched against the uid column. A row whose share_id is null
			// counts as absent, and a read failure gives false.
			if (enjoy != null && enjoy.getShare_id() != null) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * operation plays the role of the what code used by the other readers.
	 */
	public void getSplash(BaseActivity activity, int operation) {
		Cache cache = getCache(activity, Api.getKey(Api.SVC_GETSPLASH));
		if (cache == null) {
			Api.create().getSplash(activity, operation);
		} else {
			SplashResponse smc = JsonUtil.read2Object(cache.getContent(), SplashResponse.class);
			smc.setTime(cache.getTime());
			activity.loadData(operation, smc);
		}
	}

	public void getGroupAd(BaseActivity activity, JsonCallBack<Object> callBack) {
		// On a hit the raw cached JSON string goes to the callback with code 1 and a null third
		// argument, unparsed and without a time; with a null callback a hit does nothing.
		Cache cache = getCache(activity, Api.getKey(Api.SVC_GETGROUPAD));
		if (cache == null) {
			Api.create().getGroupAd(activity, callBack);
		} else {
			if (callBack != null) {
				callBack.doForResult(1, cache.getContent(), null);
			}
		}
	}

}
