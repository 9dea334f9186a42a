/*
 * Drives GetDiscloseInfoTask and DeleteAllTask against the stub server for one account holding
 * three newsroom replies. It checks four things: that a null time returns all replies in sending
 * order, that a time plus the newold flag pages older or newer rows, that the rows are also kept
 * through RevelationDBHelper, and that deleting clears the account's list on the server. The tasks
 * report through callbacks, so each step stores its outcome in an array cell and waits for that
 * cell before asserting.
 */
package com.jh.news.disclose.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.jh.TestSupport;
import com.jh.app.util.BaseActivity;
import com.jh.common.login.ILoginService;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.stubs.server.NewsEndpoints;
import com.jh.stubs.server.RevelationEndpoints;
import com.jh.stubs.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class DisclosureTaskTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@SuppressWarnings("unchecked")
	private static List<DisclosedInfoDTO> query(BaseActivity activity, java.util.Date time, int newold)
			throws Exception {
		// The one-element Object array lets the anonymous callback hand back either the list or a
		// failure marker, since a local variable cannot be assigned from inside it.
		final Object[] result = new Object[1];
		activity.excuteTask(new GetDiscloseInfoTask(activity, time, 20, newold, new IGetDisclosedInfoResult() {

			@Override
			public void success(List<DisclosedInfoDTO> data) {
				result[0] = data;
			}

			@Override
			public void fail() {
				// Any non-null value ends the wait, so failure is marked with a String rather than
				// left null. The cast at the end then throws ClassCastException instead of
				// returning a list.
				result[0] = "fail";
			}
		}));
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return result[0] != null;
			}
		});
		return (List<DisclosedInfoDTO>) result[0];
	}

	@Test
	public void disclosuresComeByTimeBothWaysAreCachedAndAreDeletedOnTheServer() throws Exception {
		TestSupport.session();
		Store.Account me = TestSupport.appLogin("13800000072");
		for (String text : new String[] { "第一条回复", "第二条回复", "第三条回复" }) {
			RevelationEndpoints.newsroomReply(me, text);
		}
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		// A null time with newold 0 asks for the whole list, and the first row is the earliest
		// reply sent.
		List<DisclosedInfoDTO> all = query(activity, null, 0);
		assertEquals(3, all.size());
		assertEquals("第一条回复", all.get(0).getContent());
		// cached through RevelationDBHelper
		final QueryCallBack cached = new QueryCallBack() {

			@Override
			public void finish() {
			}
		};
		// getAll fills the callback's list for the logged-in user id. finish has nothing to do
		// because the wait below polls getList directly.
		RevelationDBHelper.getInstance().getAll(ILoginService.getIntance().getLoginUserId(), cached);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return cached.getList() != null;
			}
		});
		assertEquals(3, cached.getList().size());

		// With rows r1, r2 and r3, the time of r3 with newold 1 gives [r1, r2], so index 1 is the
		// second reply. The time of r1 with newold 0 gives [r2, r3], so index 1 is the third
		// reply. Both directions therefore come back oldest first.
		List<DisclosedInfoDTO> older = query(activity, all.get(2).getCreateDate(), 1);
		assertEquals(2, older.size());
		assertEquals("第二条回复", older.get(1).getContent());
		List<DisclosedInfoDTO> newer = query(activity, all.get(0).getCreateDate(), 0);
		assertEquals(2, newer.size());
		assertEquals("第三条回复", newer.get(1).getContent());

		final boolean[] deleted = new boolean[1];
		// The override keeps super.success() so the task's own handling still runs before the flag
		// is set for the wait.
		activity.excuteTask(new DeleteAllTask(activity, null) {

			@Override
			public void success() {
				super.success();
				deleted[0] = true;
			}
		});
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return deleted[0];
			}
		});
		// The stub store's revelation list for this account must be empty once the delete has
		// reported success.
		assertTrue(NewsEndpoints.state().revelations.get(me.id).isEmpty());
	}
}
