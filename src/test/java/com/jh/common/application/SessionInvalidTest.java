/*
 * Tests how app requests behave when the session is missing, taken over or dropped by the stub
 * server. request sends one bindAppToUsers call with the current context, and broadcasts collects
 * the login-state codes the app broadcasts. withoutSession makes every stored login fail and
 * clears the local session for one task. It then restores the passwords and logs in anonymously
 * again, so the next test starts with a working session.
 */
package com.jh.common.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.jh.TestSupport;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.LoginTask;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.net.JHHttpClient;
import com.jh.stubs.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SessionInvalidTest {

	/**
	 * Codes of the login broadcasts seen since setUp. The takeover test waits for code 4.
	 */
	private List<Integer> broadcasts;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
		broadcasts = TestSupport.loginBroadcasts();
	}

	/** A request the app makes with its session. */
	private static void request() {
		ILoginService.getIntance().bindAppToUsers(RuntimeEnvironment.getApplication(),
				AppSystem.getInstance().getAppId(), ContextDTO.getUserId());
	}

	/**
	 * Runs the task while the server refuses every saved login, so no session can be had; then logs
	 * in again.
	 */
	private static void withoutSession(Runnable task) throws Exception {
		// Each account's password is saved so the finally block can restore all of them, even if
		// the task throws.
		Map<Store.Account, String> passwords = new HashMap<Store.Account, String>();
		for (Store.Account a : TestSupport.store().accountsByName.values()) {
			passwords.put(a, a.password);
			a.password = "refused";
		}
		// Clearing both the in-memory context and the saved session leaves the app with no session
		// to send. The refused passwords keep it from getting a new one.
		ContextDTO.setContext(null);
		SharedPreferencesUtil.getInstance().saveSession("");
		try {
			task.run();
		} finally {
			for (Map.Entry<Store.Account, String> e : passwords.entrySet()) {
				e.getKey().password = e.getValue();
			}
			// The passwords are restored before this point so that the anonymous re-login and
			// TestSupport.session can succeed.
			ILoginService.getIntance().reAnonymousLogin(RuntimeEnvironment.getApplication());
			TestSupport.session();
		}
	}

	@Test
	public void withoutASessionTheUpdateCheckAndTheLoginRecordAreLeftOut() throws Exception {
		TestSupport.appLogin("13800000061");
		withoutSession(new Runnable() {

			@Override
			public void run() {
				// With no session the update check is expected to return null.
				assertNull(ILoginService.getIntance().updateVersionService(AppSystem.getInstance().getAppId(), "1"));
			}
		});
		withoutSession(new Runnable() {

			@Override
			public void run() {
				// Only completing without an exception is checked here.
				ILoginService.getIntance().collectUserInfoService();
			}
		});
	}

	@Test
	public void takenOverSessionLogsTheUserOutAndOpensLogin() throws Exception {
		TestSupport.store().addAccount("13800000009", "abc123", false);
		new LoginTask(RuntimeEnvironment.getApplication()).defaultAsyncLogin("13800000009", "abc123");
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "13800000009登录成功".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// Cleared so that only the broadcasts caused by the takeover are counted.
		broadcasts.clear();
		// the same account logs in on another device
		new JHHttpClient().request(TestSupport.SERVER + "Pelmedor.AMP.App.SV.UserAppSV.svc/UserLogin",
				"{\"dto\":{\"Account\":\"13800000009\",\"Password\":\"abc123\",\"AccountType\":0}}");

		// The next request still carries the old session, and the server refuses it. The test
		// expects the app to clear the saved account, password and session, drop the context,
		// broadcast 4 and start LoginActivity.
		request();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return broadcasts.contains(4);
			}
		});
		assertEquals("您的帐号已在别处登录", ShadowToast.getTextOfLatestToast());
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());
		assertEquals("", SharedPreferencesUtil.getInstance().getAccount());
		assertEquals("", SharedPreferencesUtil.getInstance().getPassword());
		assertEquals("", SharedPreferencesUtil.getInstance().getSession());
		assertFalse(ContextDTO.hasContextString());
		Intent login = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
	}

	@Test
	public void droppedAnonymousSessionLogsInAgain() throws Exception {
		// The old context string is kept so the wait can tell when a new session has replaced it.
		final String before = ContextDTO.getOriginString();
		String user = ContextDTO.getUserId();
		// Removing the server's sessions for the current user makes the next request fail as
		// though the session had ended.
		TestSupport.store().dropSessionsOf(TestSupport.store().accountsByName.get(ContextDTO.getUserName()));

		request();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// logged in again, and the new session saved
				return ContextDTO.hasContextString() && !before.equals(ContextDTO.getOriginString())
						&& ContextDTO.getOriginString().equals(SharedPreferencesUtil.getInstance().getSession());
			}
		});
		assertEquals(user, ContextDTO.getUserId());
		// The regex takes the SessionId value out of the context JSON: for ..."SessionId":"s1"...
		// it yields s1. The check shows the new session is one the stub server knows.
		assertTrue(TestSupport.store().sessions.containsKey(
				ContextDTO.getOriginString().replaceAll(".*\"SessionId\":\"([^\"]+)\".*", "$1")));
	}
}
