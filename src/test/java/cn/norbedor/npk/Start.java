/*
 * Runs the app once as a user sees it: builds the manifest's launcher activity, then keeps idling
 * the main looper, tapping through the guide once if it shows and building each activity the
 * current one starts, until an ActivityGroup screen shows at least one product text or 60 seconds
 * pass. It then waits a little longer for images, prints the screen and every visible text, and
 * renders the window into target/start.png.
 */
package cn.norbedor.npk;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start (README "Start"; not part of the plain test run): brings up the stub servers, launches
 * the manifest's launcher activity, follows the activities it starts and runs the main looper until
 * the main screen shows Home with products, then prints the screen's class and visible texts and
 * writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void start() throws Exception {
		stubs.StubServer.start();
		android.content.Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity current = build(launch);
		System.out.println("launched " + current.getClass().getName());
		long end = System.currentTimeMillis() + 60000;
		boolean tapped = false;
		while (!showsProducts(current)) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("the app did not reach Home with products; on " + current.getClass().getName());
			}
			// Runs 100 ms of queued main-thread work on Robolectric's clock; the short real sleep
			// gives HTTP threads time in between.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			ViewPager guide = find(current.getWindow().getDecorView(), ViewPager.class);
			// tapped makes the guide be handled once even if it stays on screen.
			if (!tapped && guide != null && guide.isShown()) {
				tapped = true;
				// first run: the guide is showing; a user pages to its end and taps it
				System.out.println("first run: guide shown, tapping its last page");
				// Jumps without animation to the last page and idles so its view exists before
				// looking for a clickable child.
				guide.setCurrentItem(guide.getAdapter().getCount() - 1, false);
				shadowOf(Looper.getMainLooper()).idle();
				for (int i = 0; i < guide.getChildCount(); i++) {
					if (guide.getChildAt(i).hasOnClickListeners()) {
						guide.getChildAt(i).performClick();
					}
				}
			}
			// One started intent is followed per pass; intents without a component are dropped.
			Intent next = shadowOf(current).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				current = build(next);
				System.out.println("started " + current.getClass().getName());
			}
		}
		// give the product images a moment to arrive
		for (int i = 0; i < 30; i++) {
			// Thirty rounds of 100 ms looper time and 50 ms real time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		String screen = current.getClass().getName();
		// For the tabbed host, the name of the activity shown inside it is added.
		if (current instanceof ActivityGroup) {
			screen += " showing " + ((ActivityGroup) current).getLocalActivityManager().getCurrentActivity().getClass().getName();
		}
		System.out.println("Screen: " + screen);
		List<String> texts = new ArrayList<String>();
		visibleTexts(current.getWindow().getDecorView(), texts);
		System.out.println("Visible texts: " + texts);
		View decor = current.getWindow().getDecorView();
		// Draws the decor view into a bitmap of its laid-out size; the NATIVE graphics mode is
		// what makes this produce real pixels.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target/start.png");
		png.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("wrote " + png.getAbsolutePath());
	}

	@SuppressWarnings("unchecked")
	private static Activity build(Intent intent) throws ClassNotFoundException {
		// The class is loaded by the intent's component name; setup() takes the activity through
		// create, start and resume.
		Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static boolean showsProducts(Activity a) {
		if (!(a instanceof ActivityGroup)) {
			return false;
		}
		List<TextView> prices = new ArrayList<TextView>();
		// Home counts as loaded once any shown TextView with this item id exists in the window.
		collect(a.getWindow().getDecorView(), R.id.scrollview_item_content_tv, prices);
		return !prices.isEmpty();
	}

	private static void collect(View v, int id, List<TextView> out) {
		if (v.getId() == id && v instanceof TextView && v.isShown()) {
			out.add((TextView) v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				collect(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
	}

	private static <T extends View> T find(View v, Class<T> c) {
		// Returns the first match in depth-first order, the starting view included, or null.
		if (c.isInstance(v)) {
			return c.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T t = find(((ViewGroup) v).getChildAt(i), c);
				if (t != null) {
					return t;
				}
			}
		}
		return null;
	}

	private static void visibleTexts(View v, List<String> out) {
		// A hidden or wholly off-screen view is skipped with all its children; empty texts are
		// left out.
		if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				visibleTexts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}
}
