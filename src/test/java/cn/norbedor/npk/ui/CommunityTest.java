/*
 * Tests walk through groups, threads, my page, follows and user search on the stub backend,
 * signing in through Screens.login. The main screen is rebuilt for each tab visit, and the tab's
 * inner activity is looked up by name through its LocalActivityManager. Intents that a screen
 * starts are drained from the application's queue by next, and started builds the target activity
 * from the matching intent. Group grids are found inside the group screen's ViewPager by listing
 * or grid. Finger drags are simulated by pull, and shown counts the products in a waterfall.
 */
package cn.norbedor.npk.ui;

import static cn.norbedor.npk.ui.AccountTest.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.norbedor.npk.R;
import cn.norbedor.npk.Waits;
import cn.norbedor.npk.entity.Group;
import cn.norbedor.npk.entity.Theme;
import cn.norbedor.npk.entity.User;

/** Groups, threads, my page, follows and user search, driven through the screens against the stub backend. */
@RunWith(RobolectricTestRunner.class)
public class CommunityTest {

	@Before
	public void setUp() {
		stubs.StubServer.reset();
	}

	/**
	 * Each call builds and sets up a new MainActivity, so the tab's content is freshly loaded from
	 * the stub rather than reused from an earlier call.
	 */
	private static MainActivity tab(int rbn) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(rbn).performClick();
		return main;
	}

	/** the next started intent for the named screen or action */
	private static Intent next(String name) {
		Intent i;
		// Intents that don't match are discarded. An intent with a component is matched by class
		// name, and an implicit one, such as the camera's, by action. If the queue runs out,
		// getNextStartedActivity gives null and the test fails with a NullPointerException.
		do {
			i = shadowOf(app()).getNextStartedActivity();
		} while (!name.equals(i.getComponent() != null ? i.getComponent().getClassName() : i.getAction()));
		return i;
	}

	private static <T extends Activity> ActivityController<T> started(Class<T> c) {
		return Robolectric.buildActivity(c, next(c.getName())).setup();
	}

	private static void toast(String text) {
		// Only the latest toast counts, so a toast shown earlier with the same text would not
		// satisfy a later wait if another toast followed it.
		Waits.until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** picks "拍照" in the photo dialog and lets the camera write a picture where it was asked to */
	private static Intent takePhoto() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Item 1 of the latest dialog is the "拍照" entry, which starts the image-capture intent.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent camera = next(MediaStore.ACTION_IMAGE_CAPTURE);
		// The test plays the camera: it writes a 60×80 JPEG at quality 90 to the file path given
		// in EXTRA_OUTPUT. It returns the capture intent so the caller can hand it back as the
		// result.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return camera;
	}

	private static int position(AdapterView<?> v, String group) {
		// The adapter check in the loop condition makes the method give -1 while the grid is still
		// unloaded, instead of failing. Every item is assumed to be a Group.
		for (int i = 0; v.getAdapter() != null && i < v.getCount(); i++) {
			if (group.equals(((Group) v.getItemAtPosition(i)).getName())) {
				return i;
			}
		}
		return -1;
	}

	/** the pager page of the group screen whose grid lists the group */
	private static AdapterView<?> listing(MyGroupActivity screen, String group) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.main_group_pager);
		// The one-element array lets the lambda hand back the view it found. When several pages
		// list the group, the last one in child order is kept.
		AdapterView<?>[] found = new AdapterView<?>[1];
		Waits.until("group " + group, () -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				AdapterView<?> v = (AdapterView<?>) pager.getChildAt(i).findViewById(R.id.group_gridview);
				if (position(v, group) >= 0) {
					found[0] = v;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	private static MyGroupActivity groups() {
		return (MyGroupActivity) tab(R.id.main_bottom_rbn3).getLocalActivityManager().getActivity("MyGroupActivity");
	}

	/**
	 * As in position, a list without an adapter counts as not listing the user; every item is
	 * assumed to be a User.
	 */
	private static boolean listsUser(ListView v, String name) {
		for (int i = 0; v.getAdapter() != null && i < v.getCount(); i++) {
			if (name.equals(((User) v.getItemAtPosition(i)).getUser_name())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void createGroupAndFindItInMyGroups() {
		Screens.login("小南", "123456");
		MyGroupActivity groups = groups();
		// The wait for a known group makes sure the screen has loaded before the create button is
		// used.
		listing(groups, "职场穿搭");
		groups.findViewById(R.id.main_title_right_btn).performClick();
		CreateGroupActivity create = started(CreateGroupActivity.class).get();
		// A save with an empty name must be refused with the "请输入圈子名称" toast and must leave the
		// screen open.
		create.findViewById(R.id.main_title_right_btn).performClick();
		toast("请输入圈子名称");
		String name = "周末逛街团";
		((EditText) create.findViewById(R.id.create_group_title_ev)).setText(name);
		((EditText) create.findViewById(R.id.create_group_info_ev)).setText("一起逛街");
		create.findViewById(R.id.main_title_right_btn).performClick();
		// The screen finishing is taken as the sign that the save succeeded.
		Waits.until("created", create::isFinishing);

		((ViewPager) groups.findViewById(R.id.main_group_pager)).setCurrentItem(0);
		listing(groups, name);
		// A new main screen loads its grids from the stub again, so finding the name there shows
		// that the backend, not just the old screen, holds the new group.
		AdapterView<?> all = listing(groups(), "职场穿搭");
		assertTrue("in 全部圈子 of a new main screen", position(all, name) >= 0);
	}

	/** the grid on a page of the group screen: 0 我的圈子, 1 全部圈子 */
	private static AdapterView<?> grid(MyGroupActivity screen, int page) {
		ViewPager pager = (ViewPager) screen.findViewById(R.id.main_group_pager);
		// The page view is taken straight from the pager's adapter, so the grid is available even
		// for a page the pager is not showing.
		return (AdapterView<?>) ((View) pager.getAdapter().instantiateItem(pager, page)).findViewById(R.id.group_gridview);
	}

	/** A finger scrolling the grid to its end (or top), then dragging it up (or down) by 600 px and letting go. */
	private static void pull(AdapterView<?> grid, boolean up) {
		// The loop scrolls in 50 px steps until the last item is fully inside the grid (up) or the
		// first item sits at the top padding (down). An empty grid skips the scrolling.
		while (grid.getChildCount() > 0 && (up ? grid.getLastVisiblePosition() < grid.getCount() - 1
				|| grid.getChildAt(grid.getChildCount() - 1).getBottom() > grid.getHeight()
				: grid.getFirstVisiblePosition() > 0 || grid.getChildAt(0).getTop() < grid.getPaddingTop())) {
			((AbsListView) grid).scrollListBy(up ? 50 : -50);
		}
		long t = SystemClock.uptimeMillis();
		// Six events form one gesture sharing the down time t. The down comes at y 100, the moves
		// at 250, 400, 550 and 700, and the up at 700 again, because min(i, 4) caps it. For up, y
		// is mirrored as 800 − y, so the finger goes from 700 to 100. The events go to the grid's
		// parent.
		for (int i = 0; i <= 5; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 5 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			float y = 100 + 150 * Math.min(i, 4);
			MotionEvent e = MotionEvent.obtain(t, SystemClock.uptimeMillis(), action, 50, up ? 800 - y : y, 0);
			((View) grid.getParent()).dispatchTouchEvent(e);
			// Each obtained event is recycled once it has been dispatched.
			e.recycle();
		}
	}

	@Test
	public void myGroupsPullRefreshReplacesTheListAndPagesOn() throws Exception {
		Screens.login("小南", "123456");
		// Seven new groups bring the stub to eleven groups in all, nine of them the signed-in
		// user's, as the waits below expect with pages of eight.
		for (int i = 1; i <= 7; i++) {
			CreateGroupActivity create = Robolectric.buildActivity(CreateGroupActivity.class).setup().get();
			((EditText) create.findViewById(R.id.create_group_title_ev)).setText("圈子" + i);
			((EditText) create.findViewById(R.id.create_group_info_ev)).setText("新圈子");
			create.findViewById(R.id.main_title_right_btn).performClick();
			Waits.until("created", create::isFinishing);
		}
		MyGroupActivity groups = groups();
		AdapterView<?> all = grid(groups, 1);
		AdapterView<?> mine = grid(groups, 0);
		Waits.until("8 of the 11 groups", () -> all.getCount() == 8);
		ViewPager pager = (ViewPager) groups.findViewById(R.id.main_group_pager);
		pager.setCurrentItem(0);
		Waits.until("8 of my 9 groups", () -> mine.getCount() == 8);
		// Dragging up at the end of the list asks for page two, which holds the ninth group.
		pull(mine, true);
		Waits.until("my 9th group", () -> mine.getCount() == 9);

		// 全部圈子 loads its page 2, and 我的圈子 is pulled down before that answer is handled
		pager.setCurrentItem(1);
		pull(all, true);
		Thread.sleep(500);
		pager.setCurrentItem(0);
		pull(mine, false);
		// After both answers are handled, the other grid holds all eleven groups. My grid is back
		// to a single page of eight, so the pull-down replaced the list instead of appending to
		// it.
		Waits.until("all 11 groups", () -> all.getCount() == 11);
		Waits.until("my groups refreshed", () -> mine.getCount() != 9);
		assertEquals(8, mine.getCount());
		// Paging still works after the refresh: another pull up brings back the ninth group.
		pull(mine, true);
		Waits.until("my 9th group again", () -> mine.getCount() == 9);
	}

	@Test
	public void joinGroupAndPostThreadWithPhoto() throws Exception {
		Screens.login("小南", "123456");
		AdapterView<?> all = listing(groups(), "职场穿搭");
		all.performItemClick(null, position(all, "职场穿搭"), 0);
		ActivityController<ThreadActivity> c = started(ThreadActivity.class);
		ListView list = (ListView) c.get().findViewById(R.id.thread_listview);
		Waits.until("threads", () -> list.getAdapter() != null);
		// The count is taken before posting so the reload can be checked for exactly one more
		// thread.
		int before = list.getCount();
		// The same title button first joins the group, as the toast shows, and then opens the
		// writer.
		c.get().findViewById(R.id.thread_right_btn).performClick();
		toast("加入成功");

		c.get().findViewById(R.id.thread_right_btn).performClick();
		WriteThreadActivity write = started(WriteThreadActivity.class).get();
		// Posting without a title is refused with the "请输入帖子标题" toast.
		write.findViewById(R.id.main_title_right_btn).performClick();
		toast("请输入帖子标题");
		String title = "通勤穿搭";
		((EditText) write.findViewById(R.id.write_thread_title_ev)).setText(title);
		((EditText) write.findViewById(R.id.write_thread_content_ev)).setText("西装配白鞋");
		write.findViewById(R.id.write_thread_btn2).performClick();
		// The capture intent from takePhoto is handed back with RESULT_OK, as the camera would
		// return it.
		shadowOf(write).receiveResult(takePhoto(), Activity.RESULT_OK, null);
		write.findViewById(R.id.main_title_right_btn).performClick();
		Waits.until("posted", write::isFinishing);

		// Pausing and resuming the thread list makes it reload; the new thread must come first and
		// carry its one picture.
		c.pause().resume();
		Waits.until("new thread listed", () -> list.getCount() == before + 1);
		Theme top = (Theme) list.getItemAtPosition(0);
		assertEquals(title, top.getTitle());
		assertEquals(1, top.getImgs().size());
	}

	@Test
	public void openThreadAndReply() {
		Screens.login("小南", "123456");
		AdapterView<?> all = listing(groups(), "街拍达人");
		all.performItemClick(null, position(all, "街拍达人"), 0);
		ListView list = (ListView) started(ThreadActivity.class).get().findViewById(R.id.thread_listview);
		Waits.until("threads", () -> list.getAdapter() != null && list.getCount() > 0);
		list.performItemClick(null, 0, 0);
		ThreadDetailsActivity details = started(ThreadDetailsActivity.class).get();
		Waits.until("details", () -> ((TextView) details.findViewById(R.id.thread_details_title_tv)).length() > 0);

		details.findViewById(R.id.thread_details_right_btn).performClick();
		// The reply screen is started for a result. The test builds it from that intent and passes
		// its result code and intent back to the details screen by hand.
		Intent ask = shadowOf(details).getNextStartedActivityForResult().intent;
		ReplyThreadActivity reply = Robolectric.buildActivity(ReplyThreadActivity.class, ask).setup().get();
		String text = "同款求链接";
		((EditText) reply.findViewById(R.id.comment_content_tv)).setText(text);
		reply.findViewById(R.id.commnet_yes_btn).performClick();
		Waits.until("replied", reply::isFinishing);
		shadowOf(details).receiveResult(ask, shadowOf(reply).getResultCode(), shadowOf(reply).getResultIntent());
		ViewGroup replies = (ViewGroup) details.findViewById(R.id.details_comments_layout);
		Waits.until("reply shown", () -> {
			for (int i = 0; i < replies.getChildCount(); i++) {
				TextView t = (TextView) replies.getChildAt(i).findViewById(R.id.details_info_comment_content_tv);
				if (t != null && t.getText().toString().equals(text)) {
					return true;
				}
			}
			return false;
		});
	}

	/** products shown in the waterfall of a page */
	private static int shown(Activity a) {
		// The waterfall's container holds one view group per column; the products are the children
		// of those columns.
		ViewGroup columns = (ViewGroup) a.findViewById(R.id.main_container);
		int n = 0;
		for (int i = 0; i < columns.getChildCount(); i++) {
			n += ((ViewGroup) columns.getChildAt(i)).getChildCount();
		}
		return n;
	}

	private static MyShowActivity myPage() {
		return (MyShowActivity) tab(R.id.main_bottom_rbn4).getLocalActivityManager().getActivity("MyShowActivity");
	}

	@Test
	public void myLikesShowPageOne() {
		((HomeActivity) tab(R.id.main_bottom_rbn1).getLocalActivityManager().getActivity("HomeActivity")).go2Center(null);
		started(MyShowActivity.class);
		next(LoginActivity.class.getName());
		Screens.login("小南", "123456");
		MyShowActivity me = myPage();
		Waits.until("likes", () -> shown(me) > 0);
		// Tapping the likes tab empties the waterfall at once, before the likes come back from the
		// stub.
		me.findViewById(R.id.myshowxihuan_click).performClick();
		assertEquals(0, shown(me));
		Waits.until("likes again", () -> shown(me) > 0);
		int likes = shown(me);
		Screens.pull((View) me.findViewById(R.id.main_waterfall_scroll_view).getParent());
		TextView header = (TextView) me.findViewById(R.id.pull_to_refresh_text);
		// The header's text returning to "下拉刷新" marks the refresh as finished, and the same number
		// of likes must be shown.
		Waits.until("likes refreshed", () -> "下拉刷新".equals(header.getText().toString()));
		assertEquals(likes, shown(me));
	}

	@Test
	public void uploadShowPhoto() throws Exception {
		Screens.login("阿北", "123456");
		MyShowActivity me = myPage();
		Waits.until("likes", () -> shown(me) > 0);
		me.findViewById(R.id.myshowxianbai_click).performClick();
		// On the second tab this user has one photo in the stub.
		Waits.until("my photos", () -> shown(me) == 1);
		me.findViewById(R.id.myshow_bottom_btn1).performClick();
		// Item 0 of the dialog picks from the gallery, which must ask for images only.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals("image/*", next(Intent.ACTION_GET_CONTENT).getType());
		me.findViewById(R.id.myshow_bottom_btn1).performClick();
		takePhoto();
		// The picture that takePhoto wrote is reported to my page through request code 1, and it
		// must appear as a second photo.
		me.onActivityResult(1, Activity.RESULT_OK, null);
		Waits.until("uploaded photo shown", () -> shown(me) == 2);

		ViewGroup columns = (ViewGroup) me.findViewById(R.id.main_container);
		ImageView first = (ImageView) ((ViewGroup) columns.getChildAt(0)).getChildAt(0);
		ImageView second = (ImageView) ((ViewGroup) columns.getChildAt(1)).getChildAt(0);
		Waits.until("photos loaded", () -> first.getDrawable() != null && second.getDrawable() != null);
		first.performClick();
		// The share popup's button sends a text to the share screen that includes the user's
		// nickname.
		shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.share_xl_btn).performClick();
		String text = next(ShareSianActivity.class.getName()).getStringExtra("content");
		assertTrue(text, text.contains("我的昵称是 阿北."));
		second.performClick();
		// Tapping the second photo must make the application hold exactly that photo's bitmap,
		// compared by identity.
		assertSame("the tapped photo is shared", ((BitmapDrawable) second.getDrawable()).getBitmap(), app().getBitmap());
	}

	@Test
	public void followsFromTheOtherUsersPageOfACommenter() {
		Screens.login("小南", "123456");
		DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class, new Intent().putExtra("share_id", "101")).setup().get();
		ViewGroup comments = (ViewGroup) details.findViewById(R.id.details_comments_layout);
		Waits.until("comments", () -> comments.getChildCount() > 1);
		// The head of the first comment opens the commenter's page. Because it is another user's
		// page, its upload bar is hidden.
		comments.getChildAt(0).findViewById(R.id.details_info_comment_head_iv).performClick();
		MyShowActivity other = started(MyShowActivity.class).get();
		assertEquals(View.GONE, other.findViewById(R.id.myshow_bottom_layout).getVisibility());
		Screens.pull((View) other.findViewById(R.id.main_waterfall_scroll_view).getParent());
		TextView header = (TextView) other.findViewById(R.id.pull_to_refresh_text);
		Waits.until("their photos refreshed", () -> "下拉刷新".equals(header.getText().toString()));
		other.findViewById(R.id.main_title_right_btn).performClick();
		toast("关注成功");
	}

	@Test
	public void findFriendsFollowFromTheirPageAndUnfollow() {
		Screens.login("小南", "123456");
		ZhaoPengYou find = Robolectric.buildActivity(ZhaoPengYou.class).setup().get();
		ListView experts = (ListView) find.findViewById(R.id.pengyou_listview);
		// The wait for the list of experts to hold "小南" makes sure the screen has loaded before
		// the search.
		Waits.until("experts", () -> listsUser(experts, "小南"));
		((EditText) find.findViewById(R.id.cate_pengyou_ev)).setText("可可");
		find.findViewById(R.id.pengyou_search_btn).performClick();
		FansActivity found = started(FansActivity.class).get();
		ListView users = (ListView) found.findViewById(R.id.fans_listview);
		Waits.until("search result", () -> listsUser(users, "可可"));
		assertEquals("可可", ((TextView) found.findViewById(R.id.main_title_tv)).getText().toString());
		Adapter searched = users.getAdapter();
		Screens.pull(found.findViewById(R.id.main_pull_refresh_view));
		// A new adapter object shows that the pull searched again instead of keeping the old
		// result.
		Waits.until("searched again by the pull", () -> users.getAdapter() != searched && listsUser(users, "可可"));
		users.performItemClick(null, 0, 0);
		OtherInfoCenter coco = started(OtherInfoCenter.class).get();
		Screens.pull((View) coco.findViewById(R.id.main_waterfall_scroll_view).getParent());
		// Unlike the other pulls, this one checks the header right away, with no wait.
		assertEquals("下拉刷新", ((TextView) coco.findViewById(R.id.pull_to_refresh_text)).getText().toString());
		coco.findViewById(R.id.main_title_right_btn).performClick();
		toast("关注成功");

		myPage().findViewById(R.id.my_show_guanzhu_click).performClick();
		ListView followed = (ListView) started(FansActivity.class).get().findViewById(R.id.fans_listview);
		Waits.until("in my follows", () -> listsUser(followed, "可可"));
		// the newest follow comes first; a followed user's row offers the unfollow button
		View row = followed.getAdapter().getView(0, null, followed);
		assertEquals(R.drawable.remove_fensi_btn, shadowOf(row.findViewById(R.id.fans_flag_iv).getBackground()).getCreatedFromResId());
		coco.findViewById(R.id.otherinfopinglun_click).performClick();
		Waits.until("her commented product", () -> shown(coco) == 1);
		// The follows list is pulled before the search result's first row opens the same user's
		// page again; now that she is followed, the title button unfollows.
		Screens.pull((View) followed.getParent());
		users.performItemClick(null, 0, 0);
		OtherInfoCenter again = started(OtherInfoCenter.class).get();

		again.findViewById(R.id.main_title_right_btn).performClick();
		toast("已取消关注");
	}
}
