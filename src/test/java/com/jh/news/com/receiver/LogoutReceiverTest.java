/*
 * Opens DefaultPaperActivity against the test server, logs an app user in and waits until
 * NewsApplication's current user carries that name. It then marks the loading screen as passed and
 * sends the logout broadcast locally. The activity must start a new DefaultPaperActivity and
 * finish itself.
 */
package com.jh.news.com.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.TestSupport;
import com.jh.common.login.LoginActivity;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.activity.DefaultPaperActivity;
import com.jh.news.start.preferences.LoadingHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** LogoutReceiver, registered by the older home (issue 17). */
@RunWith(RobolectricTestRunner.class)
public class LogoutReceiverTest {

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the class; each test still opens its own session.
		TestSupport.startServer();
	}

	/** A login refreshes the user; a logout opens the home again. */
	@Test
	public void loginStateBroadcasts() throws Exception {
		TestSupport.session();
		DefaultPaperActivity activity = Robolectric.buildActivity(DefaultPaperActivity.class).setup().get();
		TestSupport.appLogin("13800000018");
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The wait ends only once the refreshed user object carries the new name.
				return "13800000018".equals(NewsApplication.getCurrentUser().getReturnUserDTO().getUserName());
			}
		});
		// the loading screen's part: the user has been through it
		LoadingHelper.setUserPreferences(activity, 3);
		// Content 4 is the value this test sends as the logout, through LocalBroadcastManager
		// rather than a system-wide broadcast.
		Intent logout = new Intent(LoginActivity.LOGIN_BROADCAST).putExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, 4);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(logout);
		// startedBy gives the activity this one started.
		assertEquals(DefaultPaperActivity.class.getName(), TestSupport.startedBy(activity).getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}
}
