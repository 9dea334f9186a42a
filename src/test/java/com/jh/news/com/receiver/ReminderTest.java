/*
 * Checks the reminder tied to the home screen. After HomePaperActivity is opened, a boot broadcast
 * schedules an AlarmBroadcast alarm a week ahead and shows nothing. Once the stored home time is
 * eight days old, boot shows one notification, and firing the alarm replaces it rather than adding
 * a second. Tapping the notification starts DefaultPaperActivity.
 */
package com.jh.news.com.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.jh.TestSupport;
import com.jh.common.app.application.AppSystem;
import com.jh.news.news.activity.DefaultPaperActivity;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.HomePaperActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/** The "come home" reminder (issue 17). */
@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	/** The host's part: this build has no dedicated paper. */
	public static void noDedicatedPaper() {
		// Reaches AppSystem's private values map by reflection and stores null under the paper-id
		// key, so the app reads no paper id.
		Map<String, String> values = ReflectionHelpers.getField(AppSystem.getInstance(), "values");
		values.put("defaultNewsId.xml/newsId", null);
	}

	private static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	private static int notifications() {
		return TestSupport.notifications().size();
	}

	private static void boot() {
		// setPackage limits delivery to this app's receivers; idling the main looper then runs
		// them before the checks.
		Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName());
		app().sendBroadcast(boot);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aWeekAwayFromHomeBringsTheReminderThatOpensTheOlderHome() throws Exception {
		TestSupport.session();
		Robolectric.buildActivity(HomePaperActivity.class).setup();
		noDedicatedPaper();
		boot();
		assertEquals(0, notifications());
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = null;
		// Picks out the alarm whose PendingIntent targets AlarmBroadcast by component class; if
		// several match, the last one is kept.
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = shadowOf(a.operation).getSavedIntent();
			if (i.getComponent() != null && i.getComponent().getClassName().equals(AlarmBroadcast.class.getName())) {
				alarm = a;
			}
		}
		// Seven days is 604,800,000 ms; a minute of slack absorbs the time between scheduling and
		// this check.
		assertEquals(7 * 24 * 3600 * 1000L, alarm.triggerAtTime - System.currentTimeMillis(), 60000);

		// the user was last home eight days ago
		UserSettingHelper.setHomeTime(app(), System.currentTimeMillis() - 8 * 24 * 3600 * 1000L);
		// Booting again with the older home time makes the reminder due at once.
		boot();
		assertEquals(1, notifications());
		// the alarm replaces the reminder already shown
		alarm.operation.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, notifications());
		Notification n = TestSupport.notifications().get(0);
		// Sending the content intent opens DefaultPaperActivity rather than HomePaperActivity.
		n.contentIntent.send();
		assertEquals(DefaultPaperActivity.class.getName(),
				shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
	}
}
