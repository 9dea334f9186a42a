/*
 * Starts NewsApplication, the class Robolectric builds here from the manifest, against the test
 * server and checks its start-up. The update and message receivers must be registered. The first
 * start registers an anonymous account, reports the device once and saves the behaviour
 * frequencies. A second onCreate keeps the saved session without a new login or device report.
 * Progress is read from the server store's call counts and records, which grow across both starts,
 * so the waits use cumulative thresholds.
 */
package com.jh.news.com.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.update.UpdateReceiver;
import com.jh.stubs.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class NewsApplicationTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Counts stored records whose JSON mentions EquipmentInfo, treated as device reports; holding
	 * the store's lock keeps the list steady while it is walked.
	 */
	private static int deviceReports() {
		Store store = TestSupport.store();
		synchronized (store) {
			int n = 0;
			for (JsonObject record : store.records) {
				if (record.toString().contains("EquipmentInfo")) {
					n++;
				}
			}
			return n;
		}
	}

	/**
	 * A null receiver class matches any receiver, so only the action is checked.
	 */
	private static boolean registered(Class<?> receiver, String action) {
		for (ShadowApplication.Wrapper wrapper : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			IntentFilter filter = wrapper.getIntentFilter();
			BroadcastReceiver r = wrapper.getBroadcastReceiver();
			if ((receiver == null || receiver.isInstance(r)) && filter.hasAction(action)) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the start-up tasks have reached the server: n update checks in all. */
	private static void startUpDone(final int checks) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// Both start-up calls must have reached the server at least checks times, counting
				// over the whole run.
				return TestSupport.store().calls("AppManagerBP.svc/CheckUpdateApp") >= checks
						&& TestSupport.store().calls("BehaviourManagerSV.svc/GetBehaviourFrequency") >= checks;
			}
		});
	}

	@Test
	public void startRegistersQueuesItsTasksAndGetsASession() throws Exception {
		NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
		// Reference equality shows getInstance returns the running application.
		assertTrue(app == NewsApplication.getInstance());
		String pkg = app.getPackageName();
		// The action is the package name with "com.jh.updateApp.action" appended directly, with no
		// separator.
		assertTrue(registered(UpdateReceiver.class, pkg + "com.jh.updateApp.action"));
		assertTrue(registered(null, "receiver.action.msg"));

		TestSupport.session();
		startUpDone(1);
		// a first start: an anonymous account registered on the server
		String session = ContextDTO.getOriginString();
		// The session string is kept to compare after the restart.
		String anonymous = SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout();
		assertTrue(TestSupport.store().accountsByName.get(anonymous).anonymous);
		assertEquals(anonymous, ContextDTO.getUserName());
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());
		final SharedPreferences collect = app.getSharedPreferences("collect", 0);
		// The device report and the saved frequencies arrive separately, so the test waits for
		// both.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return deviceReports() == 1 && collect.contains("LoginFrequency");
			}
		});
		assertEquals(1, collect.getInt("LoginFrequency", -1));
		assertEquals(30, collect.getInt("LocationFrequency", -1));

		// a later start of the same install keeps the saved session and reports no device
		int logins = TestSupport.store().calls("UserAppSV.svc/UserRegisterLoginBind");
		// Clearing ContextDTO's context and calling onCreate again imitates a later launch of the
		// same install, with its saved preferences.
		ContextDTO.setContext(null);
		app.onCreate();
		TestSupport.session();
		// Two checks in all: one from each start.
		startUpDone(2);
		assertEquals(session, ContextDTO.getOriginString());
		// An unchanged login count shows the saved session was reused.
		assertEquals(logins, TestSupport.store().calls("UserAppSV.svc/UserRegisterLoginBind"));
		assertEquals(1, deviceReports());
	}
}
