/*
 * Drives the login screen under Robolectric against the test server, which starts once per class.
 * Each test fills the account and password fields and clicks the login button. It then checks the
 * toast, the session user in ContextDTO, the credentials kept by SharedPreferencesUtil and the
 * recorded login broadcasts. setUp resets the session before building the activity. It clears the
 * broadcast list only after the screen is set up, so nothing recorded while the screen starts is
 * counted.
 */
package com.jh.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.jh.TestSupport;
import com.jh.common.bean.ContextDTO;
import com.jh.common.test.R;

import org.junit.Before;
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
public class LoginActivityTest {

	/**
	 * Service path whose call count in the test store shows whether a login request reached the
	 * server.
	 */
	private static final String LOGIN = "UserAppSV.svc/UserLogin";

	private List<Integer> broadcasts;
	private LoginActivity activity;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
		broadcasts = TestSupport.loginBroadcasts();
		activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		broadcasts.clear();
	}

	private void login(String account, String password) {
		((EditText) activity.findViewById(R.id.load_account)).setText(account);
		((EditText) activity.findViewById(R.id.load_password)).setText(password);
		activity.findViewById(R.id.load_buttong).performClick();
	}

	/**
	 * Polls through TestSupport.waitFor until the latest toast equals the text, because the
	 * server's answer arrives later than the click; the local validation toasts further down are
	 * read at once instead.
	 */
	private static void waitForToast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void loginWithARegisteredAccountSwitchesTheSession() throws Exception {
		TestSupport.store().addAccount("13800000001", "abc123", false);
		login("13800000001", "abc123");
		waitForToast("登录成功");
		assertEquals("13800000001", ContextDTO.getUserName());
		// Exactly one broadcast entry, with the value 1, is recorded for the successful login.
		assertEquals("[1]", broadcasts.toString());
		assertTrue(SharedPreferencesUtil.getInstance().isLogin());
		assertEquals("13800000001", SharedPreferencesUtil.getInstance().getAccount());
		assertEquals("abc123", SharedPreferencesUtil.getInstance().getPassword());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		TestSupport.store().addAccount("user@example.com", "abc123", false);
		String anonymous = ContextDTO.getUserName();
		login("user@example.com", "abc999");
		waitForToast("密码错误");
		assertEquals(anonymous, ContextDTO.getUserName());
		assertTrue(broadcasts.isEmpty());
	}

	@Test
	public void emptyOrMalformedAccountShowsItsHintAndSendsNothing() throws Exception {
		// The three inputs fail local checks in turn: an empty account, a seven-digit account,
		// then a three-character password. Each hint is read right after its click, so these
		// checks run without waiting for the server.
		int calls = TestSupport.store().calls(LOGIN);
		login("", "abc123");
		assertEquals("请输入帐号", ShadowToast.getTextOfLatestToast());
		login("1380000", "abc123");
		assertEquals("帐号格式不正确", ShadowToast.getTextOfLatestToast());
		login("13800000002", "abc");
		assertEquals("密码长度不能少于6位", ShadowToast.getTextOfLatestToast());
		// The pause gives any stray request time to reach the server before the call count is
		// compared with the one taken first.
		Thread.sleep(200);
		assertEquals(calls, TestSupport.store().calls(LOGIN));
	}
}
