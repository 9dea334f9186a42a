/*
 * Drives the report screen against the test server. report() starts NewsReportActivity with an
 * article id and title in its intent, types the text and clicks save. The test logs in, sends a
 * report, waits for the screen to finish and reads the newest stored feedback. It then sends an
 * empty report, waits for the failure toast, and checks that the screen stays open and nothing new
 * was stored.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.news.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewsReportActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * The extras "NewsID" and "NewsTitle" are the values later expected in the stored feedback's
	 * NewsId and NewsTitle. Sending runs asynchronously, so callers wait on the returned activity.
	 */
	private static NewsReportActivity report(String text) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsReportActivity.class);
		intent.putExtra("NewsID", "news-1");
		intent.putExtra("NewsTitle", "标题一");
		NewsReportActivity activity = Robolectric.buildActivity(NewsReportActivity.class, intent).setup().get();
		((EditText) activity.findViewById(R.id.report_content)).setText(text);
		activity.findViewById(R.id.include_nav_save_button_save).performClick();
		return activity;
	}

	@Test
	public void theReportReachesTheFeedbackStoreWithTheArticleAndAnEmptyOneIsRefused() throws Exception {
		// A fresh session and a login come before anything is sent.
		TestSupport.session();
		TestSupport.appLogin("13800000071");
		final NewsReportActivity sent = report("标题与内容不符");
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return sent.isFinishing();
			}
		});
		assertEquals(sent.getString(R.string.report_success), ShadowToast.getTextOfLatestToast());
		List<JsonObject> feedbacks = TestSupport.store().feedbacks;
		// Takes the last entry, reading the store's list as kept in order of arrival.
		JsonObject feedback = feedbacks.get(feedbacks.size() - 1);
		assertEquals("标题与内容不符", feedback.get("Description").getAsString());
		assertEquals("news-1", feedback.get("NewsId").getAsString());
		assertEquals("标题一", feedback.get("NewsTitle").getAsString());

		// The count before the empty report must be the same afterwards, showing the empty text
		// never reached the store.
		final int stored = feedbacks.size();
		final NewsReportActivity empty = report("");
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// A refused report leaves the activity open, so the wait is on the failure toast
				// rather than on finishing.
				return empty.getString(R.string.send_falied).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertFalse(empty.isFinishing());
		assertEquals(stored, TestSupport.store().feedbacks.size());
	}
}
