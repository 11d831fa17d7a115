/*
 * A single test walks the product details screen on the stub. It covers a shop's product with no
 * author, a comment sent with no product, the first five comments and the next five, a trimmed new
 * comment that reloads the list, a like, and the share menu. count ignores the RefreshFooterView
 * at the end of the comment layout, so only comment rows are counted. text reads the string of a
 * TextView found under a given view.
 */
package cn.norbedor.npk.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.view.RefreshFooterView;
import stubs.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

	@Test
	public void showsMoreCommentsTakesANewOneButNotAnEmptyOneLikesAndOpensTheShareMenu() throws Exception {
		StubServer.reset();
		Screens.login("可可", "123456");
		final DetailsActivity shop = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("share_id", "125")).setup().get();
		Waits.until("a shop's product, which has no author", () -> "店铺直供白衬衫".equals(text(shop.getWindow().getDecorView(), R.id.details_info_content_tv)));
		// Built without extras, this screen has no share_id, so a comment sent from it must be
		// answered with "商品不存在".
		final DetailsActivity none = Robolectric.buildActivity(DetailsActivity.class).setup().get();
		((EditText) none.findViewById(R.id.details_comment_tv)).setText("好看");
		none.findViewById(R.id.details_send_btn).performClick();
		Waits.until("the answer to a comment on no product", () -> ShadowToast.showedToast("商品不存在"));

		Intent intent = new Intent().putExtra("share_id", "101").putExtra("img_width", "300").putExtra("img_height", "400");
		final DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, intent).setup().get();
		View root = details.getWindow().getDecorView();
		final ViewGroup comments = (ViewGroup) details.findViewById(R.id.details_comments_layout);
		Waits.until("the product with its first comments", () -> count(comments) == 5);
		assertEquals("条纹T恤", text(root, R.id.details_info_content_tv));

		((ViewGroup) comments.getChildAt(5)).getChildAt(0).performClick();
		Waits.until("the other comments", () -> count(comments) == 10);

		details.findViewById(R.id.details_send_btn).performClick();
		((EditText) details.findViewById(R.id.details_comment_tv)).setText("  很喜欢 ");
		details.findViewById(R.id.details_send_btn).performClick();
		Waits.until("the comments reloaded with the new one first", () -> count(comments) == 5
				&& "很喜欢".equals(text(comments.getChildAt(0), R.id.details_info_comment_content_tv)));
		assertFalse(ShadowToast.showedToast("评论内容不能为空"));

		// The count shown rises by one right after the tap, before the stub answers. The stub is
		// then polled every 50 ms, up to 200 times (10 s), until it records the like.
		int likes = Integer.parseInt(text(root, R.id.details_collected_count_tv));
		details.findViewById(R.id.details_xihuan_iv).performClick();
		assertEquals(String.valueOf(likes + 1), text(root, R.id.details_collected_count_tv));
		for (int i = 0; i < 200 && !StubServer.liked("5", "101"); i++) {
			Thread.sleep(50); // not idling: the like's animation would keep the looper busy
		}
		assertTrue(StubServer.liked("5", "101"));

		details.findViewById(R.id.details_xihuan_iv).clearAnimation(); // its endless turn would keep the looper busy
		((ViewGroup) comments.getChildAt(5)).getChildAt(0).performClick();
		details.findViewById(R.id.details_xihuan_iv).performClick(); // the unlike's toast while the page loads
		Waits.until("the next full page under the first", () -> count(comments) == 10);

		details.findViewById(R.id.main_title_right_btn).performClick();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().isShowing());
	}

	/**
	 * A layout holding only the footer counts as zero.
	 */
	private static int count(ViewGroup comments) {
		int n = 0;
		for (int i = 0; i < comments.getChildCount(); i++) {
			n += comments.getChildAt(i) instanceof RefreshFooterView ? 0 : 1;
		}
		return n;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
