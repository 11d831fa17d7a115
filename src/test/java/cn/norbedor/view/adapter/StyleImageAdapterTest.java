/*
 * Tests StyleImageAdapter's picking and batching on twelve made-up styles under Robolectric. Taps
 * go to the image view of cells made by getView. Each next batch is built with the long
 * constructor from the current adapter's full list, shown list, map, aids and index. Where a test
 * builds an adapter inside inTime, a fill that never ends fails that test instead of hanging it.
 */
package cn.norbedor.view.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import cn.norbedor.npk.App;
import cn.norbedor.npk.R;
import cn.norbedor.npk.entity.Style;

@RunWith(RobolectricTestRunner.class)
public class StyleImageAdapterTest {

	private List<Style> all = new ArrayList<Style>();
	private StyleImageAdapter adapter;
	private FrameLayout parent;
	private Activity activity;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		for (int i = 1; i <= 12; i++) {
			Style s = new Style();
			s.setId("c" + i);
			// c1 gets aid 12 and each later ci gets aid i-1 (c2 gets 1, c12 gets 11); the expected
			// aids strings below rest on this mapping.
			s.setAid(i == 1 ? "12" : String.valueOf(i - 1));
			all.add(s);
		}
		parent = new FrameLayout(activity);
		adapter = new StyleImageAdapter(((App) activity.getApplication()).getBitmapManager(activity), activity, all, 600);
	}

	@Test
	public void takesThreePicksAtMostAndUnpicksOnlyTheOneTapped() {
		for (int i = 0; i < 4; i++) {
			tap(i);
		}
		// The tap on position 3 comes after three picks, so a count of 3 expects that tap to be
		// refused.
		assertEquals(3, adapter.getSelectedCount());
		tap(1);
		// Untapping position 1 (c2, aid 1) should leave positions 0 and 2, c1 and c3, whose aids
		// 12 and 2 make this string, leading comma included.
		assertEquals(",12,2", adapter.getAids());
		assertEquals(2, adapter.getSelectedCount());
	}

	@Test
	public void clearsTheCheckOfARecycledCellAndChangesToTheNextBatchOnce() {
		View cell = adapter.getView(0, null, parent);
		cell.findViewById(R.id.find_style_item_iv).performClick();
		// The cell made for position 0 and picked there is passed back as convertView for position
		// 1, so its pick flag must be hidden again.
		View recycled = adapter.getView(1, cell, parent);
		assertEquals(View.INVISIBLE, recycled.findViewById(R.id.find_style_item_flag_iv).getVisibility());
		// 换一批 as the finders build it: the pick stays, the rest go on once from the last style
		assertEquals("c1 c10 c11 c12 c2 c3 c4 c5 c6 ", ids(nextBatch()));
	}

	@Test
	public void fewerStylesThanCellsFillAsManyCellsAsThereAreStyles() throws InterruptedException {
		final App app = (App) activity.getApplication();
		inTime(new Runnable() {
			public void run() {
				adapter = new StyleImageAdapter(app.getBitmapManager(activity), activity, all.subList(0, 5), 600);
			}
		});
		assertEquals(5, adapter.getCount());
		tap(1);
		tap(3);
		final StyleImageAdapter[] next = new StyleImageAdapter[2];
		inTime(new Runnable() {
			public void run() {
				next[0] = nextBatch();
				next[1] = new StyleImageAdapter(app.getBitmapManager(activity), activity, new ArrayList<Style>(), 600);
			}
		});
		// With only five styles, the next batch repeats c1 to c5 in order, and an empty style list
		// gives no cells.
		assertEquals("c1 c2 c3 c4 c5 ", ids(next[0]));
		assertEquals(0, next[1].getCount());
	}

	/** 换一批 as the finders build it, from the adapter's lists, picks and cursor. */
	private StyleImageAdapter nextBatch() {
		return new StyleImageAdapter(((App) activity.getApplication()).getBitmapManager(activity), activity,
				adapter.getAllList(), adapter.getList(), adapter.getMap(), adapter.getAids(), 600, adapter.getIndex());
	}

	private static String ids(StyleImageAdapter grid) {
		StringBuilder ids = new StringBuilder();
		for (Style s : grid.getList()) {
			ids.append(s.getId()).append(' ');
		}
		return ids.toString();
	}

	/** Runs the adapters' fill on its own thread: a fill that draws forever fails here, not hangs. */
	private void inTime(Runnable fill) throws InterruptedException {
		Thread thread = new Thread(fill);
		thread.setDaemon(true);
		thread.start();
		// join gives up after 20 seconds, and the daemon flag stops a thread that is still running
		// from keeping the JVM alive after the failure.
		thread.join(20000);
		assertFalse("the grid's fill did not end", thread.isAlive());
	}

	private void tap(int position) {
		adapter.getView(position, null, parent).findViewById(R.id.find_style_item_iv).performClick();
	}
}
