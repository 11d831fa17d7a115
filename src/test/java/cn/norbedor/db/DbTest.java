/*
 * Checks Db end to end on Robolectric's application: the EnjoyData table does not exist until the
 * first save, reads and deletes before that find nothing, WhereBuilder conditions combine with
 * append, and rows are removed by Selector, by class and condition, or all at once with a null
 * condition.
 */
package cn.norbedor.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.norbedor.db.sqlite.Selector;
import cn.norbedor.db.sqlite.WhereBuilder;
import cn.norbedor.npk.entity.EnjoyData;
import cn.norbedor.npk.entity.Product;

@RunWith(RobolectricTestRunner.class)
public class DbTest {

	/**
	 * Builds a row whose nested Product carries a price, so the read-back can check that it
	 * survives.
	 */
	private EnjoyData enjoy(String uid, String shareId) {
		Product p = new Product();
		p.setShare_id(shareId);
		p.setPrice("9.5");
		EnjoyData e = new EnjoyData();
		e.setUid(uid);
		e.setShare_id(shareId);
		e.setProduct(p);
		return e;
	}

	@Test
	public void tableMadeOnFirstSave_whereSelectsAndDeletes() {
		Db db = Db.create(RuntimeEnvironment.getApplication());
		// reads and deletes on a missing table find nothing and do not create it
		assertTrue(db.findAll(Selector.from(EnjoyData.class)).isEmpty());
		db.delete(EnjoyData.class, null);
		assertFalse(db.tableIsExist(EnjoyData.class));

		db.save(enjoy("u1", "s1"));
		db.save(enjoy("u1", "s2"));
		db.save(enjoy("u2", "s1"));
		assertTrue(db.tableIsExist(EnjoyData.class));

		// Two rows have share_id s1; the appended uid condition must also hold for the single
		// expected match.
		List<EnjoyData> found = db.findAll(Selector.from(EnjoyData.class).where(WhereBuilder.b("share_id", "=", "s1").append("uid", "=", "u2")));
		assertEquals(1, found.size());
		assertEquals("9.5", found.get(0).getProduct().getPrice());
		// The like pattern matches both of u1's rows, s1 and s2.
		assertEquals(2, db.findAll(Selector.from(EnjoyData.class).where(WhereBuilder.b("share_id", "like", "s%").append("uid", "=", "u1"))).size());

		db.delete(Selector.from(EnjoyData.class).where(WhereBuilder.b("share_id", "=", "s2")));
		EnjoyData first = db.findFirst(Selector.from(EnjoyData.class).where(WhereBuilder.b("uid", "=", "u1")));
		// Only u1's s2 row was deleted, so s1 is what remains for u1.
		assertEquals("s1", first.getShare_id());
		db.delete(EnjoyData.class, WhereBuilder.b("uid", "=", "u1"));
		assertNull(db.findFirst(Selector.from(EnjoyData.class).where(WhereBuilder.b("uid", "=", "u1"))));
		// A null condition empties the table; only the u2 row was still there.
		db.delete(EnjoyData.class, null);
		assertTrue(db.findAll(Selector.from(EnjoyData.class)).isEmpty());
	}
}
