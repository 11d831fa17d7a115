package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.widget.GridView;
import android.widget.TextView;

import cn.norbedor.npk.Api;
import cn.norbedor.npk.DataCenter;
import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.npk.entity.Cache;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class JiaoNiDaTest {

	@Before
	public void setUp() {
		StubServer.reset();
	}

	@Test
	public void opensTheProductsOfAScene() {
		JiaoNiDa jiao = Robolectric.buildActivity(JiaoNiDa.class).setup().get();
		final GridView scenes = (GridView) jiao.findViewById(R.id.scene_cate_gridview);
		Waits.until("the scenes", () -> scenes.getCount() == 5);
		scenes.performItemClick(null, 0, 0);
		final ScrollListActivity list = Screens.next(jiao, ScrollListActivity.class);
		assertEquals("约会", ((TextView) list.findViewById(R.id.main_title_tv)).getText().toString().trim());
		Waits.until("the scene's products", () -> Tiles.of(list).size() == 8);
	}

	@Test
	public void aPullReplacesWhatWasStoredAndSwitchingTabsAddsNothing() {
		ActivityController<JiaoNiDa> c = Robolectric.buildActivity(JiaoNiDa.class).create();
		store(c.get(), Api.getKey("00013", "1", "8"), "{\"aid\":\"9\",\"name\":\"旧场景\"}");
		store(c.get(), Api.getKey("00015", "", "1", "8"), "{\"id\":\"9\",\"title\":\"旧搭配\"}");
		JiaoNiDa jiao = c.start().resume().visible().get();
		final GridView scenes = (GridView) jiao.findViewById(R.id.scene_cate_gridview);
		Waits.until("the stored scenes", () -> scenes.getCount() == 1);
		Screens.pull(jiao.findViewById(R.id.main_pull_refresh_view));
		Waits.until("the current scenes", () -> scenes.getCount() == 5);

		final GridView collocations = (GridView) jiao.findViewById(R.id.collec_cate_gridview);
		jiao.findViewById(R.id.dapei_relative).performClick();
		assertEquals(1, collocations.getCount());
		Screens.pull(jiao.findViewById(R.id.main_pull_refresh_view_coll));
		Waits.until("the current collocations", () -> collocations.getCount() == 4);

		jiao.findViewById(R.id.changjing_relative).performClick();
		jiao.findViewById(R.id.dapei_relative).performClick();
		assertEquals(5, scenes.getCount());
		assertEquals(4, collocations.getCount());
	}

	/** A first page kept from an earlier day, as the app stores replies (collocations under the uid, "" logged out). */
	private static void store(JiaoNiDa jiao, String key, String item) {
		Cache stale = new Cache();
		stale.setKey(key);
		stale.setContent("{\"code\":1,\"msg\":\"\",\"data\":[" + item + "]}");
		stale.setTime(String.valueOf(System.currentTimeMillis()));
		DataCenter.getInstance().saveCache(jiao, stale);
	}
}
