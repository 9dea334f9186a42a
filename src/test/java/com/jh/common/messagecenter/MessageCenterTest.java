/*
 * Covers two message-centre paths. A logged-in user's feedback is stored on the test server and
 * answered with a notification. Notifications are only allowed within a window of hours. Both
 * tests call TestSupport.noon() first. setUp saves the default TimeZone and tearDown restores it,
 * so whatever the tests set does not leak into later tests.
 */
package com.jh.common.messagecenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.LoginTask;
import com.jh.common.test.R;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class MessageCenterTest {

	private TimeZone zone;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		zone = TimeZone.getDefault();
		TestSupport.session();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	@Test
	public void feedbackIsStoredAndItsReplyIsNotified() throws Exception {
		TestSupport.noon();
		TestSupport.store().addAccount("13700000001", "abc123", false);
		// Logs in through LoginTask directly, without the screen, then waits until ContextDTO
		// reports the account, so the feedback is sent under that user.
		new LoginTask(RuntimeEnvironment.getApplication()).defaultAsyncLogin("13700000001", "abc123");
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "13700000001".equals(ContextDTO.getUserName());
			}
		});

		final FeedBackActivityNew activity = Robolectric.buildActivity(FeedBackActivityNew.class).setup().get();
		((EditText) activity.findViewById(R.id.feedback_content)).setText("字太小");
		activity.findViewById(R.id.feedback_send).performClick();
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Waits for both the notification under FeedBackActivityNew.NOTIFY_ID and the feedback
		// screen finishing.
		TestSupport.pushesUntil(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return shadowOf(manager).getNotification(FeedBackActivityNew.NOTIFY_ID) != null
						&& activity.isFinishing();
			}
		});
		// The first stored feedback carries the typed text and the logged-in user's name.
		JsonObject feedback = TestSupport.store().feedbacks.get(0);
		assertEquals("字太小", feedback.get("Description").getAsString());
		assertEquals("13700000001", feedback.get("UserName").getAsString());
	}

	@Test
	public void notificationTimeIsAWindowThatMayWrapPastMidnight() {
		TestSupport.noon();
		MesReceiveControlPre control = MesReceiveControlPre.getInstance(RuntimeEnvironment.getApplication());
		// At noon the default window includes the current time.
		assertTrue(control.isInNotificationTime());
		// 13:00 to 08:00 wraps past midnight and covers 13:00 through 08:00 only, so 12:00 falls
		// outside it.
		control.setNotificationTime("13:00-08:00");
		assertFalse(control.isInNotificationTime());
		// 23:00 to 13:00 also wraps, and noon falls inside because 12:00 comes before its 13:00
		// end.
		control.setNotificationTime("23:00-13:00");
		assertTrue(control.isInNotificationTime());
	}
}
