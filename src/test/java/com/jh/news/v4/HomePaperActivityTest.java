/*
 * Tests HomePaperActivity against the test server, with a fresh session and a settled activity
 * before each test. The helpers reach into the pager: page() takes a column's view from
 * HomeViewPagerAdapter, and list(), adapter() and pull() find that page's news list, its
 * HomeDataAdapter and its pull-to-refresh view. tabs() collects the column tab texts. The tests
 * cover the tabs and one-time column loading, pulling down and up, a column added or edited on the
 * server, tapping a row or the carousel, and the home button.
 */
package com.jh.news.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.news.R;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.stubs.server.NewsEndpoints;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The home screen (issue 13, "Home" and "Tapping"). */
@RunWith(RobolectricTestRunner.class)
public class HomePaperActivityTest {

	/**
	 * The service path whose call count shows how many column loads reached the server.
	 */
	private static final String QUERY_PARTS = "AppNews2SV.svc/QueryParts";
	private HomePaperActivity activity;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
		activity = Robolectric.buildActivity(HomePaperActivity.class).setup().get();
		// Lets the tasks started with the activity deliver their results before any test reads the
		// screen.
		TestSupport.settle();
	}

	private ChildViewPager pager() {
		return (ChildViewPager) activity.findViewById(R.id.mainViewPager);
	}

	private View page(int index) {
		// Returns null for a page the adapter has not made yet, and the helpers built on it would
		// then throw. The lazy-column test therefore checks page() first.
		return ((HomeViewPagerAdapter) pager().getAdapter()).getView(index);
	}

	private ListView list(int index) {
		return (ListView) page(index).findViewById(R.id.home_main_pager_newslistview);
	}

	private HomeDataAdapter adapter(int index) {
		return (HomeDataAdapter) list(index).getAdapter();
	}

	private PullToRefreshView pull(int index) {
		return (PullToRefreshView) page(index).findViewById(R.id.home_main_pull_refresh_view);
	}

	private String tabs() {
		StringBuilder s = new StringBuilder();
		texts(activity.findViewById(R.id.horizontalScrollView), s);
		return s.toString();
	}

	/**
	 * Walks the tree depth-first, so tabs come out in child order, one per line, with empty texts
	 * skipped.
	 */
	private static void texts(View view, StringBuilder s) {
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			s.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), s);
			}
		}
	}

	private boolean listHas(int index, String title) {
		// Looks only in the column's default news, not its hot news.
		for (ReturnNewsDTO n : adapter(index).getDataList().getDefaultNews()) {
			if (title.equals(n.getTitle())) {
				return true;
			}
		}
		return false;
	}

	private void waitFor(Callable<Boolean> c) throws Exception {
		TestSupport.waitFor(c);
	}

	@Test
	public void columnsAreTabsAndEachLoadsOnceFromTheServer() throws Exception {
		assertTrue(tabs(), tabs().startsWith("要闻\n本地\n财经\n体育\n"));
		assertEquals(View.VISIBLE, list(0).getVisibility());
		assertTrue(adapter(0).hasHotsNews());
		// The count is one more than the news because the list's first row holds the hot news
		// carousel.
		assertEquals(adapter(0).getDataList().getDefaultNews().size() + 1, adapter(0).getCount());
		assertNotNull(adapter(0).getPager());

		// 体育, not yet made (the pager keeps one page either side): loaded from the server once, then kept
		int last = 3;
		final int before = TestSupport.store().calls(QUERY_PARTS);
		pager().setCurrentItem(last);
		TestSupport.settle();
		final int lastPage = last;
		// Loading is asynchronous, so this polls until page 3 exists and its list has rows.
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return page(lastPage) != null && adapter(lastPage) != null && adapter(lastPage).getCount() > 0;
			}
		});
		TestSupport.settle();
		int after = TestSupport.store().calls(QUERY_PARTS);
		// The failure message shows both counts.
		assertTrue(before + " -> " + after, after > before);
		pager().setCurrentItem(0);
		TestSupport.settle();
		pager().setCurrentItem(last);
		TestSupport.settle();
		// Returning to column 0 and back to 3 makes no new QueryParts call, so the column's loaded
		// news is kept.
		assertEquals(after, TestSupport.store().calls(QUERY_PARTS));
		assertTrue(adapter(last).getCount() > 0);
	}

	@Test
	public void pullDownBringsNewNewsAndPullUpTheNextTwenty() throws Exception {
		// The news saved on the server belongs to the first column, so pulling down on page 0
		// should bring it in.
		String partId = adapter(0).getDataList().getPartId();
		JsonObject n = new JsonObject();
		n.addProperty("PartId", partId);
		n.addProperty("Title", "江城新闻：刚刚发布");
		NewsEndpoints.saveNews(n);
		assertTrue(!listHas(0, "江城新闻：刚刚发布"));
		activity.onHeaderRefresh(pull(0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return listHas(0, "江城新闻：刚刚发布");
			}
		});
		// The newly saved item comes first in the list.
		assertEquals("江城新闻：刚刚发布", adapter(0).getDataList().getDefaultNews().get(0).getTitle());

		final int count = adapter(0).getDataList().getDefaultNews().size();
		activity.onFooterRefresh(pull(0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				// Pulling up must add exactly twenty items to the count taken before it.
				return adapter(0).getDataList().getDefaultNews().size() == count + 20;
			}
		});
	}

	@Test
	public void aColumnAddedOnTheServerShowsAfterARefresh() throws Exception {
		JsonObject p = new JsonObject();
		p.addProperty("PartName", "文旅");
		NewsEndpoints.savePart(p);
		activity.onHeaderRefresh(pull(0));
		waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return tabs().contains("文旅\n");
			}
		});
		// The four starting columns plus the new one give at least five pages.
		assertTrue(pager().getAdapter().getCount() >= 5);
	}

	@Test
	public void loadingMoreForAColumnEditedOnTheServerAndWithoutANewsList() throws Exception {
		// The part is saved, given a news item, then saved again under its own PartId with a new
		// name and Order 10, which edits it on the server. LoadMoreNewsTask then runs for a part
		// with no news list, and doTaskSuccess is overridden to capture the part it produces.
		JsonObject p = new JsonObject();
		p.addProperty("PartName", "文旅");
		String partId = NewsEndpoints.savePart(p);
		JsonObject n = new JsonObject();
		n.addProperty("PartId", partId);
		n.addProperty("Title", "文旅新闻");
		NewsEndpoints.saveNews(n);
		p.addProperty("PartId", partId);
		p.addProperty("PartName", "文化旅游");
		p.addProperty("Order", 10);
		NewsEndpoints.savePart(p);
		try {
			PartDTO part = new PartDTO();
			part.setPartId(partId);
			part.setDefaultNews(null);
			List<PartDTO> parts = new ArrayList<PartDTO>();
			parts.add(part);
			final List<PartDTO> shown = new ArrayList<PartDTO>();
			activity.excuteTask(new LoadMoreNewsTask(activity, 0, parts, null, null) {
				@Override
				protected void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> currentParts, int position,
						boolean tempListNull, boolean hasChangePart) {
					shown.add(currentParts.get(position));
				}
			});
			waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !shown.isEmpty();
				}
			});
			assertEquals("文化旅游", shown.get(0).getPartName());
			assertEquals(10, shown.get(0).getOrder());
			assertEquals("文旅新闻", shown.get(0).getDefaultNews().get(0).getTitle());
		} finally {
			// Marking the part Deleted in finally keeps the server's shared state free of it for
			// later tests.
			p.addProperty("Deleted", true);
			NewsEndpoints.savePart(p);
		}
	}

	@Test
	public void tappingARowOpensTheArticleAndShowsItReadAfter() throws Exception {
		ListView list = list(0);
		// Measuring and laying out at 480 by 2000 gives the list rows for performItemClick to work
		// on.
		list.measure(480, 2000);
		list.layout(0, 0, 480, 2000);
		ReturnNewsDTO news = adapter(0).getDataList().getDefaultNews().get(1);
		// row 0 is the carousel, so row 2 is the second news
		assertTrue(list.performItemClick(null, 2, 2));
		Intent started = TestSupport.startedBy(activity);
		assertEquals(NewsContentActivity.class.getName(), started.getComponent().getClassName());
		// The extra holds index 1, the position in the news list, while the clicked row is 2.
		assertEquals(1, started.getIntExtra("NEWSINTEX", -1));
		Activity content = Robolectric.buildActivity(NewsContentActivity.class, started).setup().get();
		TestSupport.settle();
		content.finish();
		// Delivering RESULT_OK for the started intent is what lets the home list mark the item
		// read, shown as a #999999 title.
		shadowOf(activity).receiveResult(started, Activity.RESULT_OK, null);
		TestSupport.settle();
		// A freshly built row for position 2 reflects the new read state.
		TextView title = (TextView) adapter(0).getView(2, null, list).findViewById(R.id.title);
		assertEquals(news.getTitle(), title.getText().toString());
		assertEquals(Color.parseColor("#999999"), title.getCurrentTextColor());

		// a hot spot of the carousel opens its article too
		adapter(0).getPager().findViewById(R.id.turn_view_iv).performClick();
		assertEquals(NewsContentActivity.class.getName(),
				TestSupport.startedBy(activity).getComponent().getClassName());
	}

	@Test
	public void theHomeButtonGoesBackToTheFirstColumn() throws Exception {
		// Moves to the third column first, so that returning to 0 shows the button's effect.
		pager().setCurrentItem(2);
		TestSupport.settle();
		activity.findViewById(R.id.home_iv).performClick();
		TestSupport.settle();
		assertEquals(0, pager().getCurrentItem());
	}
}
