/*
 * Robolectric tests of the account security screen against the replacement server: binding a phone
 * and a mail, changing the login password, and logging out. Each test logs in a new account
 * through the app and opens the screen. It waits until the screen shows that account, then drives
 * the child screens by clicking views. Each test checks both the UI and the server's Store. The
 * server starts once per class, and every test first waits for an app session that was also saved.
 */
package com.jh.accountmanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.MailbindingActivity;
import com.jh.common.login.PhoneBindingActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.stubs.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class AccountManagerActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each one starts from a saved session even after an earlier
		// test changed the login.
		TestSupport.session();
	}

	/** Opens account security and waits until the row of the given name shows it. */
	private static AccountManagerActivity open(final int shownRow, final String name) throws Exception {
		// setup() takes the activity through create, start and resume; the row text is filled
		// later, so it is polled.
		final AccountManagerActivity activity = Robolectric.buildActivity(AccountManagerActivity.class).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return name.equals(((TextView) activity.findViewById(shownRow)).getText().toString());
			}
		});
		return activity;
	}

	private static void waitToast(final String text) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// Only the most recent toast is compared.
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	private static void waitFinishing(final Activity activity) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// True once finish() has been called on the activity.
				return activity.isFinishing();
			}
		});
	}

	@Test
	public void aMailAccountBindsAPhoneWithTheCodeSentToIt() throws Exception {
		TestSupport.appLogin("reader@example.com");
		AccountManagerActivity activity = open(R.id.mail_binding_tv_show, "reader@example.com");
		// Before any binding, the phone row still shows its fixed label text.
		assertEquals("手机绑定", ((TextView) activity.findViewById(R.id.cellphone_binding_tv)).getText().toString());
		activity.findViewById(R.id.cellphone_binding_rl).performClick();
		// The click starts the binding screen for a result; the test pins the request code it
		// uses.
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(264, started.requestCode);
		// The binding screen is built from the exact intent the account screen sent, so its extras
		// arrive.
		final PhoneBindingActivity binding = Robolectric.buildActivity(PhoneBindingActivity.class, started.intent)
				.setup().get();
		EditText phone = (EditText) binding.findViewById(R.id.load_account);
		// Ten digits: refused locally, with the toast asserted at once and the server's code
		// endpoint never called.
		phone.setText("1391234567");
		binding.findViewById(R.id.getauth).performClick();
		assertEquals("帐号格式不对", ShadowToast.getTextOfLatestToast());
		assertEquals(0, TestSupport.store().calls("UserSV.svc/NewAccountGenAuthCode"));

		phone.setText("13912345678");
		binding.findViewById(R.id.getauth).performClick();
		waitToast("获取验证码成功");
		// The last outbox entry is the text sent to the phone: it starts with the number and ends
		// with the six-character code.
		List<String> sent = TestSupport.store().outbox;
		String message = sent.get(sent.size() - 1);
		assertTrue(message, message.startsWith("13912345678: "));
		String code = message.substring(message.length() - 6);
		EditText codeField = (EditText) binding.findViewById(R.id.load_password);
		// Changing only the first character guarantees a wrong code: "482913" becomes "082913" and
		// "012345" becomes "112345".
		codeField.setText(code.startsWith("0") ? "1" + code.substring(1) : "0" + code.substring(1));
		binding.findViewById(R.id.load_buttong).performClick();
		waitToast("验证码错误");
		codeField.setText(code);
		binding.findViewById(R.id.load_buttong).performClick();
		waitFinishing(binding);
		assertEquals(2000, shadowOf(binding).getResultCode());
		// Robolectric does not return results by itself, so the test hands the binding screen's
		// result to the account screen.
		shadowOf(activity).receiveResult(started.intent, 2000, shadowOf(binding).getResultIntent());
		assertEquals("13912345678",
				((TextView) activity.findViewById(R.id.cellphone_binding_tv_show)).getText().toString());
	}

	@Test
	public void aPhoneAccountBindsAMailConfirmedFromTheMail() throws Exception {
		final Store.Account me = TestSupport.appLogin("13800000050");
		AccountManagerActivity activity = open(R.id.cellphone_binding_tv_show, "13800000050");
		activity.findViewById(R.id.mail_binding_rl).performClick();
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(265, started.requestCode);
		MailbindingActivity binding = Robolectric.buildActivity(MailbindingActivity.class, started.intent)
				.setup().get();
		((EditText) binding.findViewById(R.id.find_new_password)).setText("me@example.com");
		// Sending closes the mail screen straight away; the binding itself completes only once the
		// mailed link is opened.
		binding.findViewById(R.id.findback_password_send).performClick();
		waitFinishing(binding);
		assertEquals("请到您的邮箱进行绑定验证", ShadowToast.getTextOfLatestToast());
		List<String> sent = TestSupport.store().outbox;
		String mail = sent.get(sent.size() - 1);
		// The link runs from "http" up to " 确认", and a GET on it confirms the binding on the
		// server.
		TestSupport.get(mail.substring(mail.indexOf("http"), mail.indexOf(" 确认")));
		// The mail now maps to the same account object in the store.
		assertEquals(me, TestSupport.store().accountsByName.get("me@example.com"));
	}

	@Test
	public void theLoginPasswordChangesOnlyFromTheRightOldOneAndTheAppLogsInAgain() throws Exception {
		final Store.Account me = TestSupport.appLogin("13800000051");
		AccountManagerActivity activity = open(R.id.cellphone_binding_tv_show, "13800000051");
		activity.findViewById(R.id.change_longinpass_rl).performClick();
		// The change form is a popup window, so its fields are found through the latest popup.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		EditText old = (EditText) popup.findViewById(R.id.et_password_old);
		EditText fresh = (EditText) popup.findViewById(R.id.et_password_new);
		EditText again = (EditText) popup.findViewById(R.id.et_password_sure);
		// With a wrong old password, the toast is asserted straight after the click, with no wait.
		old.setText("999999");
		fresh.setText("654321");
		again.setText("654321");
		popup.findViewById(R.id.sure).performClick();
		assertEquals("当前密码输入不正确！", ShadowToast.getTextOfLatestToast());
		old.setText("123456");
		// Five characters, one short of the six the toast names.
		fresh.setText("12345");
		popup.findViewById(R.id.sure).performClick();
		assertEquals("请输入6-16位字符密码！", ShadowToast.getTextOfLatestToast());
		fresh.setText("654321");
		// Captured before the change, so the session from the later login can be told apart from
		// it.
		final String session = ContextDTO.getOriginString();
		popup.findViewById(R.id.sure).performClick();
		waitToast("修改成功！");
		assertEquals("654321", me.password);
		// logged in again with the new password: a new session, saved
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return !session.equals(ContextDTO.getOriginString())
						&& "654321".equals(SharedPreferencesUtil.getInstance().getPassword());
			}
		});
	}

	@Test
	public void aPasswordChangeTheServerRefusesKeepsTheLoginPassword() throws Exception {
		final Store.Account me = TestSupport.appLogin("13800000053");
		AccountManagerActivity activity = open(R.id.cellphone_binding_tv_show, "13800000053");
		// the password was changed on another device
		me.password = "abcdef";
		activity.findViewById(R.id.change_longinpass_rl).performClick();
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((EditText) popup.findViewById(R.id.et_password_old)).setText("123456");
		((EditText) popup.findViewById(R.id.et_password_new)).setText("654321");
		((EditText) popup.findViewById(R.id.et_password_sure)).setText("654321");
		popup.findViewById(R.id.sure).performClick();
		// The typed old password matches what the app saved, so this toast arrives only after a
		// wait for the server's refusal.
		waitToast("修改密码失败！");
		assertEquals("abcdef", me.password);
		// The app's saved login password is left unchanged too.
		assertEquals("123456", ILoginService.getIntance().getPassword());
	}

	@Test
	public void logoutReturnsToAnAnonymousSessionAndOpensLogin() throws Exception {
		TestSupport.appLogin("13800000052");
		// Registered before logout, so the broadcasts the logout sends are collected.
		final List<Integer> broadcasts = TestSupport.loginBroadcasts();
		AccountManagerActivity activity = open(R.id.cellphone_binding_tv_show, "13800000052");
		activity.findViewById(R.id.logout).performClick();
		waitFinishing(activity);
		// The login screen is started by the account screen as it finishes.
		Intent login = TestSupport.startedBy(activity);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertFalse(SharedPreferencesUtil.getInstance().isLogin());
		assertEquals("", SharedPreferencesUtil.getInstance().getAccount());
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// Code 2 must have arrived, and the app must hold a session under a different user
				// name.
				return broadcasts.contains(2) && ContextDTO.hasContextString()
						&& !"13800000052".equals(ContextDTO.getUserName());
			}
		});
		// The user of that new session is an anonymous account in the store.
		assertTrue(TestSupport.store().accountsByName.get(ContextDTO.getUserName()).anonymous);
	}
}
