/*
 * Drives a gold withdrawal end to end: the gold screen opens the cash screen, the amount and phone
 * are checked, an account and a new trade password are entered, and the server freezes the gold.
 * An operator call then pays the withdrawal out or returns it, and the test waits for the matching
 * notification. Each screen is built from the intent its predecessor started, so the steps must
 * run in this order. A second withdrawal is applied through GoldService directly to test the
 * return path and the alert it raises.
 */
package com.pelmedor.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.stubs.server.GoldEndpoints;
import com.jh.stubs.server.Store;
import com.pelmedor.gold.dto.WithdrawDTO;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.util.Common;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class CashActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Fills the amount in yuan, a fixed contact name and the phone, then submits; the outcome is
	 * read from the latest toast or from the screen.
	 */
	private static void enter(CashActivity cash, String yuan, String phone) {
		((EditText) cash.findViewById(R.id.et_enter_gold)).setText(yuan);
		((EditText) cash.findViewById(R.id.et_contact)).setText("张三");
		((EditText) cash.findViewById(R.id.et_phone)).setText(phone);
		cash.findViewById(R.id.bt_next_step).performClick();
	}

	/** The operator pays the pending withdrawal out or returns it; its gold message arrives. */
	private static Notification process(boolean pay, final String text) throws Exception {
		// Takes the first withdrawal the server holds and posts the operator decision for it.
		String id = TestSupport.store().gold.withdrawals.keySet().iterator().next();
		TestSupport.post(TestSupport.SERVER + "GoldOperatorSV.svc/ProcessWithdraw", "{\"Id\":\"" + id
				+ "\",\"Pay\":" + pay + "}");
		final NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// A one-element array lets the anonymous Callable hand the matching notification out.
		final Notification[] found = new Notification[1];
		// Keeps delivering pushes until a notification with exactly this text is posted.
		TestSupport.pushesUntil(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				for (Notification n : shadowOf(manager).getAllNotifications()) {
					if (text.equals(n.extras.getCharSequence(Notification.EXTRA_TEXT))) {
						found[0] = n;
					}
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	@Test
	public void withdrawalFreezesTheGoldAndThePayoutOrReturnIsNotified() throws Exception {
		TestSupport.session();
		final Store.Account me = TestSupport.appLogin("13800000030");
		// 300000 gold leaves room for two withdrawals of 100500 each.
		GoldEndpoints.gold(me).balance = 300000;
		ActivityController<GoldMainActivity> controller = Robolectric.buildActivity(GoldMainActivity.class).setup();
		controller.get().findViewById(R.id.bt_tixian).performClick();
		final CashActivity cash = Robolectric.buildActivity(CashActivity.class,
				TestSupport.startedBy(controller.get())).setup().get();
		// Waits until the screen enables its next button before typing.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return cash.findViewById(R.id.bt_next_step).isEnabled();
			}
		});
		// 99 yuan is refused as below the 100000-gold minimum, then a three-digit phone is refused
		// as invalid.
		enter(cash, "99", "13900000000");
		assertEquals("最少100000金币起提", ShadowToast.getTextOfLatestToast());
		enter(cash, "100", "123");
		assertEquals(cash.getString(R.string.please_enter_valid_num), ShadowToast.getTextOfLatestToast());
		enter(cash, "100", "13900000000");
		// 100 yuan at 1000 gold per yuan is 100000 gold, plus the 0.5 % fee of 500, shown grouped
		// as 100,500.
		assertEquals("100,500 个", ((TextView) cash.findViewById(R.id.tv_reduce)).getText().toString());

		AcountSelectActivity select = Robolectric.buildActivity(AcountSelectActivity.class,
				TestSupport.startedBy(cash)).setup().get();
		((EditText) select.findViewById(R.id.et_acount)).setText("zhangsan@pay");
		select.findViewById(R.id.bt_next_step).performClick();
		final CashSettingCodeActivity code = Robolectric.buildActivity(CashSettingCodeActivity.class,
				TestSupport.startedBy(select)).setup().get();
		((EditText) code.findViewById(R.id.et_code)).setText("112233");
		((EditText) code.findViewById(R.id.et_code_again)).setText("112233");
		code.findViewById(R.id.bt_next_step).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return code.isFinishing();
			}
		});
		// 100 yuan and the fee of 0.5 %
		assertEquals(199500, GoldEndpoints.gold(me).balance);
		// 100500 frozen, and the balance is 300000 - 100500 = 199500.
		assertEquals(100500, GoldEndpoints.gold(me).frozen);

		// Paying out only releases the frozen gold; the balance stays at 199500.
		process(true, "你的100000个金币已提现成功,请查收");
		assertEquals(0, GoldEndpoints.gold(me).frozen);

		// The second withdrawal skips the screens and sends the MD5 of the password set above.
		WithdrawDTO again = new WithdrawDTO();
		again.setGold(100000);
		again.setMoney(100);
		again.setPassword(Common.toMD5("112233"));
		assertTrue(new GoldService().applyWithdraw(again).isIsSuccess());
		Notification returned = process(false, "你的提现申请被退回，请联系010-00000000");
		// The return gives the frozen gold back: 199500 - 100500 + 100500 = 199500.
		assertEquals(199500, GoldEndpoints.gold(me).balance);
		Intent open = shadowOf(returned.contentIntent).getSavedIntent();
		// Opening the notification delivers its intent to the gold screen, which refreshes and
		// shows an alert naming the returned amount.
		controller.newIntent(open);
		// the alert that the return shows, under the loading box of the refresh
		String alert = "";
		// The refresh also shows a ProgressDialog, so it is skipped; the last AlertDialog shown
		// supplies the message.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!(dialog instanceof ProgressDialog) && dialog instanceof AlertDialog) {
				alert = shadowOf((AlertDialog) dialog).getMessage().toString();
			}
		}
		assertTrue(alert, alert.contains("100500"));
	}
}
