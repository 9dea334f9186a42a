/*
 * Robolectric tests that drive the favourites, my-comments and search screens as the settings
 * screen opens them, against a stub server whose shared state is NewsEndpoints.state(). The server
 * starts once per class, and each test starts a fresh session. A test seeds favourites or comments
 * while holding the TestSupport.store() lock, opens the screen through open, then polls with
 * TestSupport.waitFor until the asynchronous loads reach the list adapters. Every read or write of
 * the server state holds that same lock. pullUp synthesizes a finger drag so that the
 * pull-to-refresh footer loads the next page.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.bean.ContextDTO;
import com.jh.news.R;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.more.activity.SettingActivity;
import com.jh.stubs.server.NewsEndpoints;
import com.jh.stubs.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** My favourites, my comments and search, opened from More (issue 16). */
@RunWith(RobolectricTestRunner.class)
public class MyNewsListsTest {

	/**
	 * One day in milliseconds (86,400,000). Spacing favourites by it puts only index 0 on today's
	 * date.
	 */
	private static final long DAY = 24 * 3600 * 1000L;

	@BeforeClass
	public static void server() throws Exception {
		// Started once for the whole class, so the server state persists across tests. This is why
		// each test uses its own account and resets any failure flag it sets.
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		// Runs before every test so that each one starts from its own session rather than from a
		// login left by the previous test.
		TestSupport.session();
	}

	/** Opens the More row's screen as More starts it. */
	private static <T extends Activity> T open(Class<T> screen, int row) throws Exception {
		// The settings screen is fully set up so its rows are laid out and respond to clicks.
		SettingActivity more = Robolectric.buildActivity(SettingActivity.class).setup().get();
		more.findViewById(row).performClick();
		// The target screen is built from the intent that the row click started, so whatever
		// extras the settings screen puts on it reach the screen under test.
		return Robolectric.buildActivity(screen, TestSupport.startedBy(more)).setup().get();
	}

	/**
	 * Copies the articles into a new list while holding the lock, giving a snapshot that later
	 * server changes do not alter. Tests address articles by their index in this list.
	 */
	private static List<NewsEndpoints.Article> articles() throws Exception {
		synchronized (TestSupport.store()) {
			return new ArrayList<NewsEndpoints.Article>(NewsEndpoints.state().articles.values());
		}
	}

	/**
	 * Polls until the list has an adapter and it holds exactly count rows. The null check covers
	 * the moment before the screen attaches its adapter, and the exact match means a load that
	 * overshoots never satisfies the wait.
	 */
	private static void waitForCount(final ListView list, final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() == count;
			}
		});
	}

	/**
	 * Polls the group count of an adapter that the caller fetched once, so the screen must keep
	 * the same adapter and only change its data.
	 */
	private static void waitForGroups(final ExpandableListAdapter adapter, final int count) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return adapter.getGroupCount() == count;
			}
		});
	}

	/** The finger pulls the bottom of the list up: press, move 10 px at a time, lift. */
	private static void pullUp(PullToRefreshView view) {
		// Draining the main looper first runs pending layout, so getHeight is the laid-out height.
		shadowOf(Looper.getMainLooper()).idle();
		long down = SystemClock.uptimeMillis();
		// The drag starts three quarters down the view. For a height of 800 it runs from 600 up to
		// 300 in 10 px steps: one DOWN at 600, thirty MOVEs, then the UP.
		int from = view.getHeight() * 3 / 4;
		for (int y = from, action = MotionEvent.ACTION_DOWN; y >= from - 300; y -= 10, action = MotionEvent.ACTION_MOVE) {
			// Every event shares the same downTime, which makes them one gesture. The first
			// iteration sends ACTION_DOWN, and the loop's update switches every later event to
			// ACTION_MOVE.
			MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 100, y, 0);
			view.dispatchTouchEvent(event);
			// Each obtained event goes back to the pool after dispatch.
			event.recycle();
		}
		MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 100, from - 300, 0);
		view.dispatchTouchEvent(up);
		up.recycle();
	}

	/**
	 * Casts the view to TextView, so an id that names another kind of view throws
	 * ClassCastException.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void favouritesNewestFirstTwentyAPageWithTodaysCountAndRemovingOne() throws Exception {
		final Store.Account me = TestSupport.appLogin("13700000161");
		List<NewsEndpoints.Article> articles = articles();
		// Truncated to whole seconds, so 1,234,567 ms becomes 1,234,000 ms. The stored favourite
		// times therefore carry no millisecond part.
		long now = System.currentTimeMillis() / 1000 * 1000;
		synchronized (TestSupport.store()) {
			Map<String, Long> mine = new HashMap<String, Long>();
			// one today, the others a day apart before it
			for (int i = 0; i < 21; i++) {
				// Article i is favourited i days back. Newest-first order is then article order:
				// index 0 is today, and index 20 is twenty days earlier and last.
				mine.put(articles.get(i).id, now - i * DAY);
			}
			// Replaces any favourites this account already had, so the screen sees exactly these
			// 21.
			NewsEndpoints.state().favourites.put(me.id, mine);
		}
		final MyFavouriteActivity favourites = open(MyFavouriteActivity.class, R.id.setting_favourite_rl);
		final ListView list = (ListView) favourites.findViewById(R.id.activity_my_favourite_listview);
		// Only the first page of 20 arrives, although 21 favourites exist.
		waitForCount(list, 20);
		// The header counts cover all 21 favourites, not just the loaded page. Only index 0 falls
		// on today.
		assertEquals("21", text(favourites, R.id.include_nav_favourite_totalnum));
		assertEquals("1", text(favourites, R.id.include_nav_favourite_todaynum));
		assertEquals(View.VISIBLE, favourites.findViewById(R.id.include_nav_favourite_todaynum).getVisibility());
		// Passing a null convertView makes the adapter inflate a fresh row for position 0.
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(articles.get(0).title, ((TextView) first.findViewById(R.id.news_simple_item_title)).getText().toString());
		assertTrue(((TextView) first.findViewById(R.id.news_simple_item_time)).getText().toString().contains("今天"));
		// Selecting the last row of the first page puts the list at its bottom, which the pull-up
		// needs in order to load the next page.
		list.setSelection(19);
		pullUp((PullToRefreshView) favourites.findViewById(R.id.refreshcontrol));
		waitForCount(list, 21);
		// The 21st row is the oldest favourite, article 20.
		assertEquals(articles.get(20).title, ((com.jh.news.news.model.ReturnNewsDTO) list.getAdapter().getItem(20)).getTitle());

		// tapping one opens it; removing it there updates the list and the counts
		list.getAdapter().getView(0, null, list).performClick();
		// Tapping a row starts the article for a result, with request code 5000.
		IntentForResult opened = shadowOf(favourites).getNextStartedActivityForResult();
		assertEquals(5000, opened.requestCode);
		NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, opened.intent).setup().get();
		final View save = article.findViewById(R.id.activity_news_content_save);
		// The save button becomes selected once the article screen has learned that this article
		// is a favourite. Clicking it before then would not test removal.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return save.isSelected();
			}
		});
		save.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return !save.isSelected();
			}
		});
		final String removed = articles.get(0).id;
		// The click only starts the removal, so the test waits for the server state itself to lose
		// the article.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				synchronized (TestSupport.store()) {
					return !NewsEndpoints.state().favourites.get(me.id).containsKey(removed);
				}
			}
		});
		// Lets remaining background work finish before the cached user data is read.
		TestSupport.settle();
		// the cached counts lose the removed one: one of the total and one of today's
		assertEquals(20, NewsApplication.getCurrentUser().getRetrunFavoritesDTO().getTotalCount());
		assertEquals(0, NewsApplication.getCurrentUser().getRetrunFavoritesDTO().getTodayCount());
		article.findViewById(R.id.activity_news_content_return).performClick();
		// The two activities were built separately, so the article's result is handed back to the
		// list by hand with receiveResult. That triggers the list's refresh.
		shadowOf(favourites).receiveResult(opened.intent, shadowOf(article).getResultCode(), shadowOf(article).getResultIntent());
		waitForCount(list, 20);
		// With article 0 removed, article 1 is now the newest and heads the list.
		assertEquals(articles.get(1).title, ((com.jh.news.news.model.ReturnNewsDTO) list.getAdapter().getItem(0)).getTitle());
		assertEquals("20", text(favourites, R.id.include_nav_favourite_totalnum));
		assertEquals("0", text(favourites, R.id.include_nav_favourite_todaynum));
	}

	@Test
	public void favouritesThatFailToLoadKeepTheCacheAndTheFooterLoadsTheRest() throws Exception {
		Store.Account me = TestSupport.appLogin("13700000164");
		List<NewsEndpoints.Article> articles = articles();
		long now = System.currentTimeMillis() / 1000 * 1000;
		synchronized (TestSupport.store()) {
			Map<String, Long> mine = new HashMap<String, Long>();
			for (int i = 0; i < 21; i++) {
				mine.put(articles.get(i).id, now - i * DAY);
			}
			NewsEndpoints.state().favourites.put(me.id, mine);
		}
		// a first load caches the newest twenty
		MyFavouriteActivity favourites = open(MyFavouriteActivity.class, R.id.setting_favourite_rl);
		// This first successful load is what leaves the newest twenty in the cache.
		waitForCount((ListView) favourites.findViewById(R.id.activity_my_favourite_listview), 20);
		favourites.finish();

		// the next load fails; the footer then loads the one after the cached twenty
		synchronized (TestSupport.store()) {
			// The flag lives in the class-wide server state, so the finally block below must clear
			// it or later tests would see failing loads.
			NewsEndpoints.state().favouritesFail = true;
		}
		try {
			favourites = open(MyFavouriteActivity.class, R.id.setting_favourite_rl);
			// The failure tip only appears after the asynchronous load fails, hence the wait.
			final View tip = favourites.findViewById(R.id.nocollectshow);
			TestSupport.waitFor(new Callable<Boolean>() {

				@Override
				public Boolean call() {
					return tip.getVisibility() == View.VISIBLE;
				}
			});
			assertEquals("获取收藏失败，点击图片刷新", text(favourites, R.id.tip));
		} finally {
			synchronized (TestSupport.store()) {
				NewsEndpoints.state().favouritesFail = false;
			}
		}
		ListView list = (ListView) favourites.findViewById(R.id.activity_my_favourite_listview);
		// No setSelection is needed here, and the footer request runs with the failure flag
		// already cleared.
		pullUp((PullToRefreshView) favourites.findViewById(R.id.refreshcontrol));
		waitForCount(list, 21);
		assertEquals(articles.get(20).title, ((com.jh.news.news.model.ReturnNewsDTO) list.getAdapter().getItem(20)).getTitle());
		// A successful footer load hides the failure tip.
		assertEquals(View.GONE, favourites.findViewById(R.id.nocollectshow).getVisibility());
		assertEquals("21", text(favourites, R.id.include_nav_favourite_totalnum));
	}

	@Test
	public void removingAFavouriteTheServerNoLongerHasFailsAndKeepsItSaved() throws Exception {
		Store.Account me = TestSupport.appLogin("13700000165");
		String id = articles().get(0).id;
		synchronized (TestSupport.store()) {
			Map<String, Long> mine = new HashMap<String, Long>();
			mine.put(id, System.currentTimeMillis() / 1000 * 1000);
			NewsEndpoints.state().favourites.put(me.id, mine);
		}
		MyFavouriteActivity favourites = open(MyFavouriteActivity.class, R.id.setting_favourite_rl);
		ListView list = (ListView) favourites.findViewById(R.id.activity_my_favourite_listview);
		waitForCount(list, 1);
		list.getAdapter().getView(0, null, list).performClick();
		IntentForResult opened = shadowOf(favourites).getNextStartedActivityForResult();
		NewsContentActivity article = Robolectric.buildActivity(NewsContentActivity.class, opened.intent).setup().get();
		final View save = article.findViewById(R.id.activity_news_content_save);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return save.isSelected();
			}
		});
		// removed meanwhile on another device: the server refuses the removal
		synchronized (TestSupport.store()) {
			// Emptying the server's favourites between the screen's load and the click makes the
			// removal request refer to an article the server no longer holds.
			NewsEndpoints.state().favourites.get(me.id).clear();
		}
		save.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The screen reports the refusal in a toast.
				return "没有收藏这条新闻".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		TestSupport.settle();
		// After the refusal the button stays selected, meaning the article is still shown as
		// saved.
		assertTrue(save.isSelected());
	}

	@Test
	public void myCommentsWithTheirArticlesAndRepliesAndDeletedOnesSyncedAway() throws Exception {
		// A second account, not logged in, writes the reply, so the reply is not one of the user's
		// own comments.
		Store.Account other = TestSupport.store().addAccount("13700000162", "123456", false);
		Store.Account me = TestSupport.appLogin("13700000163");
		List<NewsEndpoints.Article> articles = articles();
		List<NewsEndpoints.Comment> mine = new ArrayList<NewsEndpoints.Comment>();
		synchronized (TestSupport.store()) {
			NewsEndpoints.State s = NewsEndpoints.state();
			// Comments 0 and 1 belong to the user, on articles 0 and 1. Comment 2 is the other
			// account's reply to comment 0, linked by rootId. Times are 3, 2 and 1 seconds ago.
			for (int i = 0; i < 3; i++) {
				NewsEndpoints.Comment cm = new NewsEndpoints.Comment();
				cm.id = "my-comment-" + i;
				cm.newsId = articles.get(i).id;
				cm.userId = i == 2 ? other.id : me.id;
				cm.rootId = i == 2 ? mine.get(0).id : null;
				cm.content = i == 2 ? "说得对" : "第" + i + "条评论";
				cm.location = "";
				cm.time = System.currentTimeMillis() - (3 - i) * 1000;
				s.comments.add(cm);
				mine.add(cm);
			}
		}
		final MyCommentNewActivity1 comments = open(MyCommentNewActivity1.class, R.id.setting_comment_rl);
		final ExpandableListView list = (ExpandableListView) comments.findViewById(R.id.mycomment_listview);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The reply is not a group of its own, so only the user's two comments form groups.
		waitForGroups(adapter, 2);
		// newest first: the second comment, then the first with its reply
		View second = adapter.getGroupView(0, false, null, list);
		assertEquals("第1条评论", ((TextView) second.findViewById(R.id.mycomment_content)).getText().toString());
		assertEquals(articles.get(1).title, ((TextView) second.findViewById(R.id.title)).getText().toString());
		// Comment 1 has no replies, so its more button is hidden.
		assertEquals(View.GONE, second.findViewById(R.id.addmoredown).getVisibility());
		View first = adapter.getGroupView(1, false, null, list);
		// The more button on comment 0 loads its replies and expands the group.
		first.findViewById(R.id.addmoredown).performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return list.isGroupExpanded(1);
			}
		});
		assertEquals(1, adapter.getChildrenCount(1));
		assertEquals("说得对", ((TextView) adapter.getChildView(1, 0, true, null, list)
				.findViewById(R.id.mycomment_content)).getText().toString());

		// Tapping a comment's article title opens that article.
		second.findViewById(R.id.title).performClick();
		IntentForResult opened = shadowOf(comments).getNextStartedActivityForResult();
		assertEquals(NewsContentActivity.class.getName(), opened.intent.getComponent().getClassName());

		// deleted on the server: the pull down takes it away
		synchronized (TestSupport.store()) {
			// Marking the comment deleted on the server leaves it out of the next fetch.
			mine.get(1).deleted = true;
		}
		((PullToRefreshView) comments.findViewById(R.id.pulltorefresh)).headerRefreshing();
		waitForGroups(adapter, 1);
		assertEquals("第0条评论", ((TextView) adapter.getGroupView(0, false, null, list)
				.findViewById(R.id.mycomment_content)).getText().toString());
	}

	@Test
	public void myCommentsPullUpForOlderOnesAndAFailedReplyLoadCanBeTriedAgain() throws Exception {
		Store.Account other = TestSupport.store().addAccount("13700000471", "123456", false);
		Store.Account me = TestSupport.appLogin("13700000472");
		List<NewsEndpoints.Article> articles = articles();
		// This initial object is overwritten; after the loop the variable holds the last comment
		// added, the reply.
		NewsEndpoints.Comment reply = new NewsEndpoints.Comment();
		synchronized (TestSupport.store()) {
			// 21 comments a second apart, the newest with a reply
			for (int i = 0; i <= 21; i++) {
				NewsEndpoints.Comment cm = new NewsEndpoints.Comment();
				cm.id = i < 21 ? "older-comment-" + i : "reply-to-older-comment-20";
				cm.newsId = articles.get(0).id;
				cm.userId = i < 21 ? me.id : other.id;
				cm.rootId = i < 21 ? null : "older-comment-20";
				cm.content = i < 21 ? "第" + i + "条" : "回复";
				cm.location = "";
				cm.time = System.currentTimeMillis() - (30 - i) * 1000;
				NewsEndpoints.state().comments.add(cm);
				reply = cm;
			}
		}
		final MyCommentNewActivity1 comments = open(MyCommentNewActivity1.class, R.id.setting_comment_rl);
		final ExpandableListView list = (ExpandableListView) comments.findViewById(R.id.mycomment_listview);
		final ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// The first page holds 20 groups, comments 20 down to 1.
		waitForGroups(adapter, 20);
		list.setSelection(19);
		pullUp((PullToRefreshView) comments.findViewById(R.id.pulltorefresh));
		waitForGroups(adapter, 21);
		// The pull-up appends comment 0, the oldest, as group 20.
		assertEquals("第0条", ((TextView) adapter.getGroupView(20, false, null, list)
				.findViewById(R.id.mycomment_content)).getText().toString());

		// the reply is gone when "more" is tapped; once another comes, "more" shows again and loads it
		synchronized (TestSupport.store()) {
			// The reply is hidden before more is tapped, so that load finds nothing to show.
			reply.deleted = true;
		}
		final View more = adapter.getGroupView(0, false, null, list).findViewById(R.id.addmoredown);
		more.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The hidden progress indicator marks the end of the empty load.
				return more.findViewById(R.id.newscomment_progress).getVisibility() == View.GONE;
			}
		});
		synchronized (TestSupport.store()) {
			reply.deleted = false;
		}
		// The group view is fetched again because the adapter may rebuild it. The more button must
		// be visible again so the user can retry.
		View again = adapter.getGroupView(0, false, null, list).findViewById(R.id.addmoredown);
		assertEquals(View.VISIBLE, again.getVisibility());
		again.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return list.isGroupExpanded(0) && adapter.getChildrenCount(0) == 1;
			}
		});
	}

	@Test
	public void searchListsTheServersMatchesAndOpensOne() throws Exception {
		final NewsSearchActivity search = open(NewsSearchActivity.class, R.id.setting_search_rl);
		EditText box = (EditText) search.findViewById(R.id.activity_news_search_text);
		View go = search.findViewById(R.id.activity_news_search_save);
		// Input that is only whitespace is rejected with a toast before any request is made.
		box.setText("  ");
		go.performClick();
		assertEquals("搜索内容不能为空", ShadowToast.getTextOfLatestToast());

		// voice input fills the box
		box.setText("");
		// The voice button starts the speech recognizer for a result. The test answers it with
		// RESULT_OK and an EXTRA_RESULTS list.
		search.findViewById(R.id.activity_news_search_voice).performClick();
		IntentForResult voice = shadowOf(search).getNextStartedActivityForResult();
		ArrayList<String> heard = new ArrayList<String>();
		heard.add("公交");
		shadowOf(search).receiveResult(voice.intent, Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, heard));
		assertEquals("公交", box.getText().toString());

		// The expected titles are taken from the server's own articles: those whose title or text
		// contains the term.
		List<String> expected = new ArrayList<String>();
		for (NewsEndpoints.Article a : articles()) {
			if (a.title.contains("公交") || a.text.contains("公交")) {
				expected.add(a.title);
			}
		}
		// At least two matches are needed because the test opens row 1.
		assertTrue(expected.size() > 1);
		go.performClick();
		ListView list = (ListView) search.findViewById(R.id.activity_news_search_list);
		waitForCount(list, expected.size());
		ListAdapter adapter = list.getAdapter();
		// The counts are already equal, so checking that every row is expected confirms the rows
		// are the server's matches.
		for (int i = 0; i < adapter.getCount(); i++) {
			assertTrue(expected.contains(((com.jh.news.news.model.ReturnNewsDTO) adapter.getItem(i)).getTitle()));
		}
		// Clicking position 1 passes that position to the article screen as the NEWSINTEX extra.
		list.performItemClick(adapter.getView(1, null, list), 1, 1);
		Intent opened = TestSupport.startedBy(search);
		assertEquals(NewsContentActivity.class.getName(), opened.getComponent().getClassName());
		assertEquals(1, opened.getIntExtra("NEWSINTEX", -1));

		// A term no article contains produces a toast and hides the list.
		box.setText("没有这样的新闻");
		go.performClick();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "没有找到相关新闻".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(View.GONE, list.getVisibility());
	}
}
