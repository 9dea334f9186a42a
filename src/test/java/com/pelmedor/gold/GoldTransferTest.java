/*
 * Covers a gold transfer from the transfer view of the gold screen: bad input is refused by toast,
 * the first transfer first sets a trade password, and the next asks for it once. The password step
 * is a BaseSettingCodeActivity subclass picked by the transfer view, so the test builds whichever
 * class the started intent names. Balances are read straight from the stub server after each step,
 * and the finished step's intent is fed back to the gold screen to check that both displays
 * refresh.
 */
package com.pelmedor.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jh.TestSupport;
import com.jh.stubs.server.GoldEndpoints;
import com.jh.stubs.server.Store;
import com.pelmedor.gold.util.Common;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GoldTransferTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	/** Enters the password on the password step the transfer view started, and submits it. */
	private static BaseSettingCodeActivity submitCode(Intent intent, boolean twice) throws Exception {
		// Loads the class the intent names and requires it to be a BaseSettingCodeActivity before
		// building it with that intent.
		return submitCode(Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(BaseSettingCodeActivity.class),
				intent).setup().get(), twice);
	}

	/**
	 * Always enters 123456, and fills the confirmation field when twice is set; returns only once
	 * the step finishes, which shows the server accepted it.
	 */
	private static BaseSettingCodeActivity submitCode(final BaseSettingCodeActivity step, boolean twice)
			throws Exception {
		((EditText) step.findViewById(R.id.et_code)).setText("123456");
		if (twice) {
			((EditText) step.findViewById(R.id.et_code_again)).setText("123456");
		}
		step.findViewById(R.id.bt_next_step).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return step.isFinishing();
			}
		});
		return step;
	}

	@Test
	public void transferMovesGoldWithANewOrTheSetPasswordAndRefusesBadInput() throws Exception {
		TestSupport.session();
		final Store.Account me = TestSupport.appLogin("13800000020");
		// 50000 gold; an entered amount counts 1000 gold per unit, so 51 exceeds the balance and 5
		// does not.
		GoldEndpoints.gold(me).balance = 50000;
		Store.Account payee = TestSupport.store().addAccount("13800000021", "123456", false);
		ActivityController<GoldMainActivity> controller = Robolectric.buildActivity(GoldMainActivity.class).setup();
		final GoldMainActivity activity = controller.get();
		activity.findViewById(R.id.ll_title).performClick();
		activity.findViewById(R.id.rl_transfer).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return activity.findViewById(R.id.bt_next_step).isEnabled();
			}
		});
		EditText account = (EditText) activity.findViewById(R.id.et_trans_acnt);
		EditText amount = (EditText) activity.findViewById(R.id.tranmemory);
		// The user's own account as payee is refused first, then an empty account; neither starts
		// a password step.
		account.setText("13800000020");
		amount.setText("5");
		activity.findViewById(R.id.bt_next_step).performClick();
		assertEquals("请输入其它帐号！", ShadowToast.getTextOfLatestToast());
		account.setText("");
		activity.findViewById(R.id.bt_next_step).performClick();
		assertEquals("用户名不能为空", ShadowToast.getTextOfLatestToast());
		account.setText("13800000021");
		// 51 * 1000 = 51000 > 50000, so it is refused before any password step.
		amount.setText("51");
		activity.findViewById(R.id.bt_next_step).performClick();
		assertEquals(activity.getString(R.string.your_balance_unenough), ShadowToast.getTextOfLatestToast());

		// no trade password yet: it is set, then the transfer goes
		amount.setText("5");
		// With no trade password yet, the transfer view starts the setting step, which needs the
		// code twice.
		activity.findViewById(R.id.bt_next_step).performClick();
		Intent setting = TestSupport.startedBy(activity);
		assertEquals(TransSettingCodeActivity.class.getName(), setting.getComponent().getClassName());
		BaseSettingCodeActivity step = submitCode(setting, true);
		assertEquals(GoldMainActivity.class.getName(), TestSupport.startedBy(step).getComponent().getClassName());
		// The server stores the MD5 of the password, and the transfer of 5 moved 5000 gold: 50000
		// - 5000 = 45000.
		assertEquals(Common.toMD5("123456"), GoldEndpoints.gold(me).tradePassword);
		assertEquals(45000, GoldEndpoints.gold(me).balance);
		assertEquals(5000, GoldEndpoints.gold(payee).balance);

		// the password is set now: it is entered once
		amount.setText("10");
		// A password exists now, so the single-entry step is started instead.
		activity.findViewById(R.id.bt_next_step).performClick();
		Intent entering = TestSupport.startedBy(activity);
		assertEquals(TransCodeActivity.class.getName(), entering.getComponent().getClassName());
		final TransCodeActivity code = Robolectric.buildActivity(TransCodeActivity.class, entering).setup().get();
		((EditText) code.findViewById(R.id.et_code)).setText("654321");
		code.findViewById(R.id.bt_next_step).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "交易密码错误".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The wrong code is refused by toast and the step stays open for another try.
		assertFalse(code.isFinishing());
		step = submitCode(code, false);
		// The right code moves 10000 more: 45000 - 10000 = 35000 and 5000 + 10000 = 15000.
		assertEquals(35000, GoldEndpoints.gold(me).balance);
		assertEquals(15000, GoldEndpoints.gold(payee).balance);

		// back on the gold screen, both views show the new balance
		controller.newIntent(TestSupport.startedBy(step));
		final ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_fliper);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "35,000".equals(((TextView) activity.findViewById(R.id.tv_user_golds)).getText().toString())
						&& "可用金币：35,000 个".equals(((TextView) flipper.getChildAt(2)
								.findViewById(R.id.tv_loading_gold)).getText().toString());
			}
		});
	}
}
