/*
 * Checks that a newsroom reply sent by the stub server reaches the reader in two states. While the
 * disclosure list screen is open, the reply must become the last row of its adapter. Once that
 * screen is destroyed, a second reply must turn the home screen's revelation dot visible. Both
 * steps use one server and one logged-in account. The dot is asserted invisible only after the
 * first reply has shown in the open list, so the second reply is what must turn it on.
 */
package com.jh.news.disclose.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;

import com.jh.TestSupport;
import com.jh.news.R;
import com.jh.news.disclose.adapter.DisclosedNewsAdapter;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.v4.HomePaperActivity;
import com.jh.stubs.server.RevelationEndpoints;
import com.jh.stubs.server.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * A newsroom reply pushed to the reader (issue 15). Alone in its class: the message centre
 * receives for the first application of the process only.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsroomReplyTest {

	@Test
	public void aNewsroomReplyShowsInTheOpenScreenAndAsTheRedDotWhenItIsClosed() throws Exception {
		// The server must run and a session exist before login, because appLogin returns the
		// Account that the stub endpoints address replies to.
		TestSupport.startServer();
		TestSupport.session();
		Store.Account me = TestSupport.appLogin("13800000151");
		// setup() drives the activity through create, start and resume, so the list view exists
		// before the first reply is sent.
		ActivityController<NewsDisclosedActivity> controller = Robolectric.buildActivity(NewsDisclosedActivity.class).setup();
		final ListView list = (ListView) controller.get().findViewById(R.id.disclosed_listview);
		RevelationEndpoints.newsroomReply(me, "记者已出发");
		TestSupport.pushesUntil(new Callable<Boolean>() {
			public Boolean call() {
				// The adapter is looked up on every check rather than once. The condition accepts
				// only when the newest row, at the last index, carries the text just sent.
				List<DisclosedInfoDTO> rows = ((DisclosedNewsAdapter) list.getAdapter()).getInfos();
				return rows.size() > 0 && "记者已出发".equals(rows.get(rows.size() - 1).getContent());
			}
		});
		// Pausing, stopping and destroying closes the disclosure screen, so the next reply has to
		// be reported to the home screen instead of this list.
		controller.pause().stop().destroy();

		// point is a private field of the revelations view, read by reflection. The view is
		// captured once so that the later condition sees its live visibility.
		final View dot = ReflectionHelpers.getField(
				Robolectric.buildActivity(HomePaperActivity.class).setup().get().findViewById(R.id.revelations_iv), "point");
		assertEquals(View.INVISIBLE, dot.getVisibility());
		RevelationEndpoints.newsroomReply(me, "稿件已刊发");
		TestSupport.pushesUntil(new Callable<Boolean>() {
			public Boolean call() {
				return dot.getVisibility() == View.VISIBLE;
			}
		});
	}
}
