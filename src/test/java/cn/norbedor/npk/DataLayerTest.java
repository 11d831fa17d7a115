/*
 * Exercises DataCenter's cache and liked-product store and JsonCallBack's success and failure
 * paths through a real activity built by Robolectric. Every test uses the instance from
 * DataCenter.getInstance() and its own keys. JsonCallBack's results are checked only after
 * Waits.until has run the main looper until they show up in Host or in a toast.
 */
package cn.norbedor.npk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.norbedor.npk.entity.Cache;
import cn.norbedor.npk.entity.Product;
import cn.norbedor.npk.entity.json.Response;
import cn.norbedor.npk.ui.base.BaseActivity;

/** DataCenter's cache and JsonCallBack's branches, on a screen that records what it is handed. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

	public static class Host extends BaseActivity {
		/**
		 * Starts at -1 so a test can tell loadData was never called.
		 */
		int what = -1;
		Response result;

		@Override
		protected void initView() {
		}

		@Override
		protected void resume() {
		}

		@Override
		public void destroy() {
		}

		@Override
		public void loadData(int what, Response result) {
			this.what = what;
			this.result = result;
		}
	}

	private Host host;
	private final DataCenter dc = DataCenter.getInstance();

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Host.class).setup().get();
	}

	private void cache(String key) {
		Cache c = new Cache();
		c.setKey(key);
		c.setContent("{\"code\":1}");
		c.setTime(String.valueOf(System.currentTimeMillis()));
		dc.saveCache(host, c);
	}

	@Test
	public void threadCacheReadBackAndDeletedByForum() {
		// The third argument is shared by the first two keys and differs in the last; deleting by
		// "3" must drop the first two and keep the last.
		String page1 = Api.getKey("00026", "7", "3", "1", "10");
		cache(page1);
		cache(Api.getKey("00026", "7", "3", "2", "10"));
		cache(Api.getKey("00026", "7", "4", "1", "10"));
		assertEquals("{\"code\":1}", dc.getCache(host, page1).getContent());

		dc.deleteThemesByFid(host, "3");
		assertNull(dc.getCache(host, page1));
		assertNull(dc.getCache(host, Api.getKey("00026", "7", "3", "2", "10")));
		assertNotNull(dc.getCache(host, Api.getKey("00026", "7", "4", "1", "10")));
	}

	@Test
	public void likedProductsAreEachUsersOwn() {
		Product p = new Product();
		p.setShare_id("101");
		dc.addEnjoyData(host, "1", "101", p);
		dc.addEnjoyData(host, "2", "102", new Product());
		// Each user's list holds only that user's likes; user 2's entry must not appear for user
		// 1.
		assertEquals(1, dc.getLikeProData(host, "1").size());
		assertEquals("101", dc.getLikeProData(host, "1").get(0).getShare_id());
	}

	@Test
	public void code1IsDeliveredAndCached() {
		// The payload arrives wrapped in markup; the cached content is the bare JSON, and the
		// delivered Response has a time set.
		new JsonCallBack<Object>(host, Response.class, 9, "k9").onSuccess("<p>{\"code\":1,\"msg\":\"ok\"}</p>");
		Waits.until("loadData", () -> host.what == 9);
		assertNotNull(host.result.getTime());
		assertEquals("{\"code\":1,\"msg\":\"ok\"}", dc.getCache(host, "k9").getContent());
	}

	@Test
	public void code0AndFailureAreToasts() {
		// Code 0 shows the server's msg as a toast, delivers nothing and caches nothing; a failure
		// shows its message the same way.
		new JsonCallBack<Object>(host, Response.class, 9, "k0").onSuccess("{\"code\":0,\"msg\":\"bad name\"}");
		Waits.until("toast", () -> "bad name".equals(ShadowToast.getTextOfLatestToast()));
		new JsonCallBack<Object>(host, Response.class, 9).onFailure(new Exception(), "no network");
		Waits.until("toast", () -> "no network".equals(ShadowToast.getTextOfLatestToast()));
		// Still -1, so neither callback reached loadData.
		assertEquals(-1, host.what);
		assertNull(dc.getCache(host, "k0"));
	}
}
