/*
 * Runs the app start in a Robolectric host. It starts the test server and a fresh session, builds
 * the launcher InitAcitivity and advances the main looper's clock past the start screen. It then
 * builds HomePaperActivity from the intent the launcher started and lets its background work
 * settle. The visible texts are printed, and the four column tabs must appear among them in order.
 */
package com.jh.news.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.news.start.activity.InitAcitivity;
import com.jh.news.v4.HomePaperActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

/**
 * The README's start command runs this: the host's part of starting the app: the replacement server, the launcher activity, the clock
 * past the start screen; then prints what the home screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

	@Test
	public void start() throws Exception {
		TestSupport.startServer();
		TestSupport.session();
		InitAcitivity init = Robolectric.buildActivity(InitAcitivity.class).setup().get();
		// Five seconds of simulated time covers the start screen's delay, after which it starts
		// the home screen and finishes.
		shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
		Intent home = TestSupport.startedBy(init);
		assertEquals(HomePaperActivity.class.getName(), home.getComponent().getClassName());
		assertTrue(init.isFinishing());
		final HomePaperActivity activity = Robolectric.buildActivity(HomePaperActivity.class, home).setup().get();
		// the home screen's tasks run on worker threads; their results come back to the main looper
		TestSupport.settle();
		TestSupport.settle();
		StringBuilder screen = new StringBuilder();
		print(activity.getWindow().getDecorView(), "", screen);
		System.out.print(screen);
		assertTrue(screen.toString(), screen.indexOf("要闻\n本地\n财经\n体育\n") >= 0);
	}

	/** Prints the texts on screen. */
	static void print(View view, String indent, StringBuilder screen) {
		// A view that is not visible is skipped along with all its children, so hidden pages add
		// nothing to the output.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Only TextViews with non-empty text are printed, one per line.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			screen.append(indent).append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				// Children of a ListView get two more spaces, while other groups pass the indent
				// through unchanged. For example, a row of a ListView nested in another ListView's
				// row prints with four spaces.
				print(group.getChildAt(i), indent + (view instanceof ListView ? "  " : ""), screen);
			}
		}
	}
}
