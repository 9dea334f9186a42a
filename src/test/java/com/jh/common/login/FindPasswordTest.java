/*
 * Walks both password-recovery routes against the stub server. FindPasswordActivity starts the
 * mail screen or the phone screen, and each route ends with a new stored password and the app
 * logged in with it. loggedInWith polls through TestSupport.pushesUntil until the context's user
 * name and the saved password both match. The phone route uses the line number set on the shadow
 * TelephonyManager. A second test checks that a later send from the same phone screen carries the
 * newly typed password.
 */
package com.jh.common.login;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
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
public class FindPasswordTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
	}

	/** Waits until the pushed new password has logged the app in. */
	private static void loggedInWith(final String account, final String password) throws Exception {
		TestSupport.pushesUntil(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return account.equals(ContextDTO.getUserName())
						&& password.equals(SharedPreferencesUtil.getInstance().getPassword());
			}
		});
	}

	@Test
	public void lostPasswordByMailAndByPhoneIsResetAndLogsIn() throws Exception {
		// The account starts with a known old password, so a reset shows up as a change.
		TestSupport.store().addAccount("lost@example.com", "oldpw1", false);
		FindPasswordActivity choice = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		choice.findViewById(R.id.findback_by_mail).performClick();
		// getNextStartedActivity returns the intent the click started, which is then built as the
		// real next screen.
		Intent next = shadowOf(choice).getNextStartedActivity();
		MailFindPasswordActivity mail = Robolectric.buildActivity(MailFindPasswordActivity.class, next).setup().get();
		((EditText) mail.findViewById(R.id.find_new_password)).setText("lost@example.com");
		mail.findViewById(R.id.findback_password_send).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// outbox collects the mails the stub server has sent.
				return TestSupport.store().outbox.size() > 0;
			}
		});
		// the mail on the console gives the new password
		String mailed = TestSupport.store().outbox.get(0);
		// The new password is read as the mail's last six characters. The next line checks this
		// against the stored account before any login wait.
		String password = mailed.substring(mailed.length() - 6);
		assertEquals(password, TestSupport.store().accountsByName.get("lost@example.com").password);
		loggedInWith("lost@example.com", password);

		// the host's part: the SIM's number
		TestSupport.store().addAccount("13900000002", "oldpw2", false);
		Context app = RuntimeEnvironment.getApplication();
		// The phone screen is expected to read this number, so it is set before the screen is
		// built.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000002");
		choice = Robolectric.buildActivity(FindPasswordActivity.class).setup().get();
		choice.findViewById(R.id.findback_by_phone).performClick();
		next = shadowOf(choice).getNextStartedActivity();
		PhoneFindPasswordActivity phone = Robolectric.buildActivity(PhoneFindPasswordActivity.class, next).setup().get();
		((EditText) phone.findViewById(R.id.find_new_password)).setText("newpw22");
		phone.findViewById(R.id.findback_password_send).performClick();
		loggedInWith("13900000002", "newpw22");
		assertEquals("newpw22", TestSupport.store().accountsByName.get("13900000002").password);
	}

	@Test
	public void aSecondSendFromThePhoneCarriesTheEditedPassword() throws Exception {
		TestSupport.store().addAccount("13900000003", "oldpw3", false);
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setLine1Number("13900000003");
		// Built with no intent, so the screen does not depend on extras from the choice screen.
		PhoneFindPasswordActivity phone = Robolectric.buildActivity(PhoneFindPasswordActivity.class).setup().get();
		final EditText field = (EditText) phone.findViewById(R.id.find_new_password);
		field.setText("newpw33");
		phone.findViewById(R.id.findback_password_send).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// sent, and the field cleared for the next password
				return "newpw33".equals(TestSupport.store().accountsByName.get("13900000003").password)
						&& field.getText().length() == 0;
			}
		});
		// A second password typed into the same screen must reach the server, and the wait ends
		// once the stored password equals it.
		field.setText("newpw44");
		phone.findViewById(R.id.findback_password_send).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "newpw44".equals(TestSupport.store().accountsByName.get("13900000003").password);
			}
		});
	}
}
