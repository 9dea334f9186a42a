/*
 * Runs the praise tasks through BaseExcutor against the test server. run() clears a one-slot
 * result, starts the task and polls until a callback fills the slot. query() and praise() wrap
 * QueryPraiseTask, AddPraiseTask and RemovePraiseTask in callbacks that write to the praised and
 * done fields. One test shows that without a session both actions fail without a server call. The
 * other logs in and checks that a praise reaches the server, that later queries are answered
 * locally and that removal undoes it.
 */
package com.jh.news.praise.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jh.TestSupport;
import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.stubs.server.NewsEndpoints;
import com.jh.stubs.server.Store;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class PraiseTaskTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	/**
	 * Slots the callbacks write into, where null means no callback has come yet.
	 */
	private final Boolean[] praised = new Boolean[1];
	private final Boolean[] done = new Boolean[1];

	private void run(BaseTask task, final Object[] result) throws Exception {
		// Cleared first so the wait cannot end at once on the previous call's value.
		result[0] = null;
		new BaseExcutor(task).execute();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return result[0] != null;
			}
		});
	}

	private void query(String newsId) throws Exception {
		// Only success writes praised, so the wait ends only after a successful query.
		run(new QueryPraiseTask(0, new IQueryCallback() {

			@Override
			public void success(int position, boolean hasPraise) {
				praised[0] = hasPraise;
			}
		}, newsId), praised);
	}

	private void praise(boolean add, String newsId) throws Exception {
		IAddPraiseCallback callback = new IAddPraiseCallback() {

			@Override
			public void success(int position) {
				done[0] = true;
			}

			@Override
			public void fail(int position, String message) {
				done[0] = false;
			}
		};
		// Adding and removing use different callback interfaces, so the remove path needs its own
		// anonymous class writing to the same done slot.
		run(add ? new AddPraiseTask(0, callback, newsId) : new RemovePraiseTask(0, new IRemovePraiseCallback() {

			@Override
			public void success(int position) {
				done[0] = true;
			}

			@Override
			public void fail(int position, String message) {
				done[0] = false;
			}
		}, newsId), done);
	}

	/** Without a session nothing is sent, and the praise and its removal fail. */
	@Test
	public void withoutASessionAddingOrRemovingAPraiseFails() throws Exception {
		TestSupport.session();
		// Any article id the endpoint state holds will do.
		String newsId = NewsEndpoints.state().articles.keySet().iterator().next();
		int calls = TestSupport.store().calls("AppNews2SV.svc/AddPraises");
		// A null context plus an empty session JSON leaves no logged-in user. The finally block
		// clears the context again so no state carries into the next test.
		ContextDTO.setContext(null);
		SharedPreferencesUtil.getInstance().saveSession("{}");
		try {
			praise(true, newsId);
			assertFalse(done[0]);
			praise(false, newsId);
			assertFalse(done[0]);
			// The AddPraises call count is unchanged, so neither action reached the server.
			assertEquals(calls, TestSupport.store().calls("AppNews2SV.svc/AddPraises"));
		} finally {
			ContextDTO.setContext(null);
		}
	}

	@Test
	public void aPraiseIsRecordedOnTheServerThenAnsweredLocallyAndCanBeUndone() throws Exception {
		TestSupport.session();
		Store.Account me = TestSupport.appLogin("13800000070");
		String newsId = NewsEndpoints.state().articles.keySet().iterator().next();
		query(newsId);
		assertFalse(praised[0]);
		assertEquals(1, TestSupport.store().calls("AppNews2SV.svc/QueryPraises"));

		praise(true, newsId);
		assertTrue(done[0]);
		// The server's praise set for the article now holds this account's id.
		assertTrue(NewsEndpoints.state().praises.get(newsId).contains(me.id));
		query(newsId);
		assertTrue(praised[0]);
		// answered from PraiseDB
		assertEquals(1, TestSupport.store().calls("AppNews2SV.svc/QueryPraises"));

		praise(false, newsId);
		assertTrue(done[0]);
		assertFalse(NewsEndpoints.state().praises.get(newsId).contains(me.id));
		query(newsId);
		assertFalse(praised[0]);
	}
}
