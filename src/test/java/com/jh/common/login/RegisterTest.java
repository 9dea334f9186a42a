/*
 * Registers a new account twice and waits until each registration has logged the app in with it.
 * The first pass uses the mail sign-up screen. The second uses the phone screen, whose account is
 * the SIM line number set on the telephony shadow. The server starts once per class, and each test
 * begins from a fresh session. loggedInAs polls with TestSupport.pushesUntil until the session
 * name, the stored account, the login mark and the finishing screen all agree.
 */
package com.jh.common.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.CheckBox;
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

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
	}

	/**
	 * Waits until the app is logged in with the account and the screen has closed. The login task
	 * marks the login after the login itself, so the mark is waited for too.
	 */
	private static void loggedInAs(final String account, final Activity screen) throws Exception {
		TestSupport.pushesUntil(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return account.equals(ContextDTO.getUserName())
						&& account.equals(SharedPreferencesUtil.getInstance().getAccount()) && screen.isFinishing()
						&& SharedPreferencesUtil.getInstance().isLogin();
			}
		});
	}

	@Test
	public void registerByMailAndByPhoneLogsInWithTheNewAccount() throws Exception {
		MailRegistActivity mail = Robolectric.buildActivity(MailRegistActivity.class).setup().get();
		((EditText) mail.findViewById(R.id.load_account)).setText("new@example.com");
		((EditText) mail.findViewById(R.id.load_password)).setText("secret1");
		((CheckBox) mail.findViewById(R.id.agreement)).setChecked(true);
		mail.findViewById(R.id.register_send).performClick();
		loggedInAs("new@example.com", mail);
		// The server's store holds the password the mail form sent, so the registration reached
		// the server and was not only kept locally.
		assertEquals("secret1", TestSupport.store().accountsByName.get("new@example.com").password);

		// the host's part: the SIM's number
		Context app = RuntimeEnvironment.getApplication();
		// The phone test fills only the password; the account expected below is the line number
		// set here.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000001");
		RegistActivity phone = Robolectric.buildActivity(RegistActivity.class).setup().get();
		((EditText) phone.findViewById(R.id.regist_password)).setText("phone12");
		phone.findViewById(R.id.regist_send).performClick();
		loggedInAs("13900000001", phone);
		// The phone account is stored as not anonymous, and the typed password is what
		// SharedPreferencesUtil keeps after the login.
		assertFalse(TestSupport.store().accountsByName.get("13900000001").anonymous);
		assertEquals("phone12", SharedPreferencesUtil.getInstance().getPassword());
	}
}
