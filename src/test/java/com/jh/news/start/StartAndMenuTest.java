/*
 * Covers the start screen and the home screen's bottom menu. The test server is started once, and
 * a fresh session is made before each test. The first test checks the default background, waits
 * for the server's start image and theme to be saved and the ad to load, then advances the clock
 * to see home open. A second start shows the saved image, and pressing back cancels the handover.
 * The second test clicks menu icons before and after a login and walks through the double-back
 * exit.
 */
package com.jh.news.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.KeyEvent;

import com.jh.TestSupport;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.news.R;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.start.activity.InitAcitivity;
import com.jh.news.v4.HomePaperActivity;
import com.pelmedor.gold.GoldMainActivity;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * The start screen and the home screen's bottom menu, from the launcher as the app starts.
 */
@RunWith(RobolectricTestRunner.class)
public class StartAndMenuTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void session() throws Exception {
		TestSupport.session();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Reads the window's background drawable through its Robolectric shadow.
	 */
	private static Drawable background(Activity activity) {
		return shadowOf(activity.getWindow()).getBackgroundDrawable();
	}

	/**
	 * Advances the main looper's simulated clock, running the delayed messages that fall due in
	 * that time.
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(seconds, TimeUnit.SECONDS);
	}

	@Test
	public void startScreenSavesTheFaceAndOpensHomeAfterFiveSeconds() throws Exception {
		InitAcitivity init = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		// Before the server answers, the window shows the bundled loading drawable.
		assertEquals(R.drawable.activity_loading_first, shadowOf(background(init)).getCreatedFromResId());
		// the server's theme and start image are saved
		final String url = TestSupport.SERVER + "files/blue.png";
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The saved start image URL under FACEIMGURL, read as empty until it has been
				// stored.
				return url.equals(app().getSharedPreferences("FACEIMGURL", Context.MODE_PRIVATE)
						.getString("appPackFaceStartImgUrl", ""));
			}
		});
		// The theme index saved from the server is 2, where 0 is only the default used when
		// nothing was saved.
		assertEquals(2, app().getSharedPreferences("theme", Context.MODE_PRIVATE).getInt("themeIndex", 0));
		// the start-page ad is shown
		final View ad = init.findViewById(com.jh.news.R.id.advertiseview);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return ad.getBackground() instanceof BitmapDrawable;
			}
		});
		// Nothing is started before the timer runs out, even after the downloads are done.
		assertNull(shadowOf(init).getNextStartedActivity());
		idle(5);
		Intent home = TestSupport.startedBy(init);
		assertEquals(HomePaperActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(init.isFinishing());

		// the next start shows the saved image; back within the 5 s opens nothing
		InitAcitivity again = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		// A bitmap here means the second start uses the saved image rather than the bundled
		// resource.
		assertTrue(background(again) instanceof BitmapDrawable);
		again.onBackPressed();
		assertTrue(again.isFinishing());
		// Six seconds is past the five-second delay, so the absence of a started activity comes
		// from the back press, not from too little time.
		idle(6);
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	/**
	 * Clicks a menu view and returns the class name of the activity the click started, as found by
	 * TestSupport.startedBy.
	 */
	private static String started(Activity activity, int menu) throws Exception {
		activity.findViewById(menu).performClick();
		return TestSupport.startedBy(activity).getComponent().getClassName();
	}

	@Test
	public void bottomMenu() throws Exception {
		HomePaperActivity home = Robolectric.buildActivity(HomePaperActivity.class).setup().get();
		// While logged out, the revelations item leads to LoginActivity; after login the same item
		// opens NewsDisclosedActivity.
		assertEquals(LoginActivity.class.getName(), started(home, R.id.revelations_iv));
		assertEquals(SettingActivity.class.getName(), started(home, R.id.more_iv));
		TestSupport.appLogin("menu");
		// the login task marks the login after the session is saved
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return ILoginService.getIntance().isUserLogin();
			}
		});
		assertEquals(NewsDisclosedActivity.class.getName(), started(home, R.id.revelations_iv));
		assertEquals(GoldMainActivity.class.getName(), started(home, R.id.gold_iv));

		// back once shows the hint; a second back after 2 s only shows it again; within 2 s it leaves
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		// The first press at 0 s shows the hint. The second, 3 s later, falls outside the 2 s
		// window and only shows the hint again. The third, 1 s after the second, falls inside the
		// window and finishes the activity.
		home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		idle(3);
		home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertFalse(home.isFinishing());
		idle(1);
		home.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(home.isFinishing());
	}
}
