/*
 * Checks the gold main screen: its first view shows the balance, rank, total income, user count
 * and a ranking list paged 30 rows at a time, and the title opens a selector that switches the
 * ViewFlipper between views. A second test starts a recharge from the screen and checks that an
 * unpaid recharge leaves the balance as it was while one recharge is recorded. Each test opens a
 * fresh session and logs in its own phone number against the shared stub server.
 */
package com.pelmedor.gold;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jh.TestSupport;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.stubs.server.GoldEndpoints;
import com.jh.stubs.server.Store;
import com.pelmedor.gold.view.MyGoldView;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class GoldMainActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
	}

	/**
	 * The ListView's adapter is a HeaderViewListAdapter; counting the wrapped adapter gives data
	 * rows only, without headers or footers.
	 */
	private static int rows(ListView list) {
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	@Test
	public void myGoldShowsBalanceRankAndRankingPagesAndTheTitleSwitchesViews() throws Exception {
		GoldEndpoints.Gold gold = GoldEndpoints.gold(TestSupport.appLogin("13800000010"));
		gold.balance = 123000;
		gold.totalIncome = 700000;
		// 35 extra accounts with total incomes from 1000 to 35000, so the ranking needs a second
		// page after the first 30.
		for (int i = 1; i <= 35; i++) {
			GoldEndpoints.gold(TestSupport.store().addAccount("ranker" + i, "123456", false)).totalIncome = 1000 * i;
		}
		final GoldMainActivity activity = Robolectric.buildActivity(GoldMainActivity.class).setup().get();
		final TextView golds = (TextView) activity.findViewById(R.id.tv_user_golds);
		final ListView list = (ListView) activity.findViewById(R.id.lv_acount);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// Waits for both the grouped balance and the first 30-row page before reading
				// anything else.
				return "123,000".equals(golds.getText().toString()) && rows(list) == 30;
			}
		});
		// 700000 is above every added account's at most 35000, so this user ranks 1.
		assertEquals("1", ((TextView) activity.findViewById(R.id.tv_user_grade)).getText().toString());
		assertEquals("当前累计收益：700,000",
				((TextView) activity.findViewById(R.id.tv_user_allincome)).getText().toString());
		// the seeded accounts, this user, the 35 others and any earlier test's user
		final int users = TestSupport.store().gold.accounts.size();
		assertEquals("累计" + users + "个用户", ((TextView) activity.findViewById(R.id.tv_usernum)).getText().toString());

		ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.view_fliper);
		// the layout's attributes reach the view
		assertEquals(LinearLayout.VERTICAL, ((MyGoldView) flipper.getChildAt(0)).getOrientation());
		((MyGoldView) flipper.getChildAt(0)).onFooterRefresh(
				(PullToRefreshView) activity.findViewById(R.id.main_pull_refresh_viewa));
		// The direct footer refresh loads the rest; when all rows are in, the count equals every
		// gold account on the server.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return rows(list) == users;
			}
		});

		// The title toggles the selector; picking an entry flips the view, renames the title and
		// hides the selector again.
		activity.findViewById(R.id.ll_title).performClick();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_view_selecte).getVisibility());
		activity.findViewById(R.id.rl_acount).performClick();
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals("金币帐户", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(View.GONE, activity.findViewById(R.id.ll_view_selecte).getVisibility());
		activity.findViewById(R.id.ll_title).performClick();
		activity.findViewById(R.id.rl_transfer).performClick();
		assertEquals(2, flipper.getDisplayedChild());
		// onBack returns the flipper to its first view.
		activity.onBack(null);
		assertEquals(0, flipper.getDisplayedChild());
	}

	@Test
	public void rechargeIsReportedUnpaidAndTheBalanceStays() throws Exception {
		Store.Account me = TestSupport.appLogin("13800000011");
		// 5000 gold, so the check below shows the recharge added nothing.
		GoldEndpoints.gold(me).balance = 5000;
		GoldMainActivity activity = Robolectric.buildActivity(GoldMainActivity.class).setup().get();
		activity.findViewById(R.id.bt_chongzhi).performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult started = shadowOf(activity)
				.getNextStartedActivityForResult();
		// The recharge screen is started for a result with request code 1.
		assertEquals(1, started.requestCode);
		final RechargeActivityNew recharge = Robolectric.buildActivity(RechargeActivityNew.class, started.intent)
				.setup().get();
		((EditText) recharge.findViewById(R.id.et_recharge_money)).setText("50");
		// 50 yuan at 1000 gold per yuan, shown with a grouping comma.
		assertEquals("合 50,000 金币",
				((TextView) recharge.findViewById(R.id.tv_recharge_gold)).getText().toString());
		recharge.findViewById(R.id.bt_recharge).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "支付未完成".equals(
						((TextView) recharge.findViewById(R.id.tv_recharge_result)).getText().toString());
			}
		});
		// An unpaid recharge keeps the screen open and the balance at 5000, yet the server still
		// holds one recharge record.
		assertFalse(recharge.isFinishing());
		assertEquals(5000, GoldEndpoints.gold(me).balance);
		assertEquals(1, TestSupport.store().gold.recharges.size());
	}
}
