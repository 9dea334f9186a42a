/*
 * Walks the trade-password dialog through both of its cases for one new user. With no password
 * set, the dialog finishes at once and starts a setting step flagged with
 * PasswordReviseDialogMAKE; once a password exists, a relaunch shows the password form, where only
 * the right old password changes it. Results are checked by toast and by the MD5 that the stub
 * server stores.
 */
package com.pelmedor.gold.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.jh.TestSupport;
import com.jh.stubs.server.GoldEndpoints;
import com.jh.stubs.server.Store;
import com.pelmedor.gold.BaseSettingCodeActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.util.Common;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PasswordReviseDialogTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * These activities finish on their own after a server reply, so the test polls instead of
	 * asserting at once.
	 */
	private static void waitFinishing(final Activity activity) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return activity.isFinishing();
			}
		});
	}

	/**
	 * Fills the old password and the same new one twice, so only the old password decides the
	 * outcome.
	 */
	private static void change(PasswordReviseDialog dialog, String old) {
		((EditText) dialog.findViewById(R.id.et_password_old)).setText(old);
		((EditText) dialog.findViewById(R.id.et_password_new)).setText("222222");
		((EditText) dialog.findViewById(R.id.et_password_sure)).setText("222222");
		dialog.findViewById(R.id.sure).performClick();
	}

	@Test
	public void withoutAPasswordItIsSetThenOnlyTheRightOldOneChangesIt() throws Exception {
		TestSupport.session();
		Store.Account me = TestSupport.appLogin("13800000040");
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		PasswordReviseDialog.Show(host, 0);
		Intent show = TestSupport.startedBy(host);
		PasswordReviseDialog dialog = Robolectric.buildActivity(PasswordReviseDialog.class, show).setup().get();
		// With no password the dialog does not stay open; its finishing shows it passed control to
		// the setting step.
		waitFinishing(dialog);
		Intent make = TestSupport.startedBy(dialog);
		assertTrue(make.getBooleanExtra(BaseSettingCodeActivity.PasswordReviseDialogMAKE, false));
		// For the make case the base class is built directly with that intent.
		BaseSettingCodeActivity setting = Robolectric.buildActivity(BaseSettingCodeActivity.class, make).setup().get();
		((EditText) setting.findViewById(R.id.et_code)).setText("111111");
		((EditText) setting.findViewById(R.id.et_code_again)).setText("111111");
		setting.findViewById(R.id.bt_next_step).performClick();
		waitFinishing(setting);
		assertEquals("交易密码设置成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Common.toMD5("111111"), GoldEndpoints.gold(me).tradePassword);

		// Relaunched with the same intent; now a password exists.
		final PasswordReviseDialog again = Robolectric.buildActivity(PasswordReviseDialog.class, show).setup().get();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The form becomes visible only after the dialog learns that a password is set.
				return again.findViewById(R.id.passwordlayout).getVisibility() == View.VISIBLE;
			}
		});
		// a pasted 14 characters are cut to 12
		EditText old = (EditText) again.findViewById(R.id.et_password_old);
		old.setText("12345678901234");
		assertEquals("123456789012", old.getText().toString());
		// A wrong old password is refused and the form stays up for another try.
		change(again, "999999");
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "旧密码输入不正确".equals(ShadowToast.getTextOfLatestToast())
						&& again.findViewById(R.id.passwordlayout).getVisibility() == View.VISIBLE;
			}
		});
		// The right old password changes it to 222222 and closes the dialog.
		change(again, "111111");
		waitFinishing(again);
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals(Common.toMD5("222222"), GoldEndpoints.gold(me).tradePassword);
	}
}
