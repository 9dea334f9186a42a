/*
 * Exercises DefaultPaperActivity against the stub server. It covers the hot-spot pager, the column
 * pages in Configure.columnPages with their lists, pull-down, pull-up and refresh-all, the weather
 * and online-count header, the option menu, the paper picker and the province and city database.
 * Each test starts from a fresh session and a newly built activity, and TestSupport.settle() runs
 * after each step before its results are read. Tests that alter the stub's articles change only
 * the first column, and they restore in finally exactly the flags they set.
 */
package com.jh.news.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.login.LoginActivity;
import com.jh.news.R;
import com.jh.news.com.receiver.ReminderTest;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.start.db.ProvinceDBHelper;
import com.jh.news.start.model.CityDTO;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;
import com.jh.news.usercenter.model.User;
import com.jh.news.com.utils.Configure;
import com.jh.news.news.adapter.DataAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.stubs.server.NewsEndpoints;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** The older home screen (issue 17). */
@RunWith(RobolectricTestRunner.class)
public class DefaultPaperActivityTest {

	/**
	 * Built again in setUp for every test, and rebuilt by tests that change server data before the
	 * screen loads.
	 */
	private DefaultPaperActivity activity;

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
		activity = Robolectric.buildActivity(DefaultPaperActivity.class).setup().get();
		TestSupport.settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private View page(int index) {
		// Column pages are read from the static Configure.columnPages list, not looked up among
		// the activity's views.
		return Configure.columnPages.get(index);
	}

	private DataAdapter list(int index) {
		return (DataAdapter) ((ListView) page(index).findViewById(R.id.list)).getAdapter();
	}

	private String started(View menu, int id) throws Exception {
		// Clicks an item of a menu view and returns the class name of the screen the activity
		// started in response.
		menu.findViewById(id).performClick();
		return TestSupport.startedBy(activity).getComponent().getClassName();
	}

	/** Logs in as the login screen does, until the app counts the user as logged in. */
	private static void login(String account) throws Exception {
		TestSupport.appLogin(account);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// This login waits on User.isLogined(), the same check used before the menu is
				// expected to open the user's own screens.
				return User.isLogined();
			}
		});
	}

	@Test
	public void hotSpotsColumnsAndTheirListsPullDownUpAndRefreshAll() throws Exception {
		ViewPager hotSpots = (ViewPager) activity.findViewById(R.id.taketurnsviewpager);
		assertTrue(text(R.id.tv_title).length() > 0);
		hotSpots.getChildAt(0).performClick();
		assertEquals(NewsContentActivity.class.getName(), TestSupport.startedBy(activity).getComponent().getClassName());
		assertTrue(Configure.columnPages.size() > 1);
		assertEquals(20, list(0).getCount());
		ListView rows = (ListView) page(0).findViewById(R.id.list);
		// Clicking the row at position 1 must open that article in NewsContentActivity.
		rows.performItemClick(null, 1, 1);
		assertEquals(NewsContentActivity.class.getName(), TestSupport.startedBy(activity).getComponent().getClassName());
		// the article read is grey; its row, recycled for an unread one, is not
		View row = list(0).getView(1, null, rows);
		TextView title = (TextView) row.findViewById(R.id.title);
		assertEquals(0xFF999999, title.getCurrentTextColor());
		// Passing the same row as convertView for position 2 reuses its views, so the title colour
		// must be reset for the unread article instead of staying grey.
		list(0).getView(2, row, rows);
		assertTrue(title.getCurrentTextColor() != 0xFF999999);
		String partId;
		// The first column's part id is read under the store lock, so that the news saved next
		// lands in that column.
		synchronized (TestSupport.store()) {
			partId = NewsEndpoints.state().parts.get(0).id;
		}
		JsonObject n = new JsonObject();
		n.addProperty("PartId", partId);
		n.addProperty("Title", "新到的一条新闻");
		n.addProperty("Text", "正文");
		NewsEndpoints.saveNews(n);
		PullToRefreshView pull = (PullToRefreshView) page(0).findViewById(R.id.main_pull_refresh_view);
		// headerRefreshing starts the pull-down load. After it settles, the newly saved item must
		// be the first row.
		pull.headerRefreshing();
		TestSupport.settle();
		assertEquals("新到的一条新闻", ((ReturnNewsDTO) list(0).getItem(0)).getTitle());
		int count = list(0).getCount();
		// The footer listener is a private field, so it is read by reflection and called directly.
		// Loading more must make the count grow.
		PullToRefreshView.OnFooterRefreshListener up = ReflectionHelpers.getField(pull, "mOnFooterRefreshListener");
		up.onFooterRefresh(pull);
		TestSupport.settle();
		assertTrue(list(0).getCount() > count);

		// Refresh all must bring the column back to 20 rows, still led by the new item.
		activity.findViewById(R.id.refresh_all).performClick();
		TestSupport.settle();
		assertEquals(20, list(0).getCount());
		assertEquals("新到的一条新闻", ((ReturnNewsDTO) list(0).getItem(0)).getTitle());
	}

	@Test
	public void weatherOnlineNumberAndTheOptionMenu() throws Exception {
		assertTrue(text(R.id.online_userscount).startsWith("在线人数:"));
		// the user's hometown, from the province and city data, is Shanghai
		CityDTO shanghai = ProvinceDBHelper.getInstance().getCityDTOByCityCode("310100");
		// The hometown is saved through the current user, and the activity is rebuilt so the
		// header shows it. The first name and temperature pair is the city the stub reports; the
		// second is the saved hometown.
		NewsApplication.getCurrentUser().querySetHomeTown(activity, shanghai, null);
		TestSupport.settle();
		activity = Robolectric.buildActivity(DefaultPaperActivity.class).setup().get();
		TestSupport.settle();
		assertEquals("北京", text(R.id.pager_szcity_name));
		assertEquals("-6℃/4℃", text(R.id.pager_szcity_wendu));
		assertEquals("上海", text(R.id.pager_jiaxiang_name));
		assertEquals("4℃/11℃", text(R.id.pager_jiaxiang_wendu));

		// The option menu is the application's latest popup window. Its content view is kept and
		// clicked both before and after login.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(SettingActivity.class.getName(), started(menu, R.id.option));
		assertEquals(LoginActivity.class.getName(), started(menu, R.id.user_center));
		assertEquals(LoginActivity.class.getName(), started(menu, R.id.sixin));
		login("13800000017");
		// onResume is called on the same activity after login, so that the menu entries lead to
		// the user centre and feedback instead of the login screen.
		activity.onResume();
		assertEquals(PersonalInfomationActivity.class.getName(), started(menu, R.id.user_center));
		assertEquals(FeedBackActivityNew.class.getName(), started(menu, R.id.sixin));
	}

	/**
	 * Sets the flag (deleted or hot) of the first column's articles that do not have it yet, and
	 * gives back those articles, to be reset after the test.
	 */
	private static List<NewsEndpoints.Article> firstColumn(String flag, boolean value,
			List<NewsEndpoints.Article> articles) throws Exception {
		// The flag is named by a string, so it is read and set by reflection. Only first-column
		// articles whose flag differs from value are changed and returned, so passing that list
		// back with the opposite value undoes exactly those changes. With null, all stored
		// articles are scanned under the store lock.
		List<NewsEndpoints.Article> set = new ArrayList<NewsEndpoints.Article>();
		synchronized (TestSupport.store()) {
			for (NewsEndpoints.Article a : articles != null ? articles : NewsEndpoints.state().articles.values()) {
				if (a.partId.equals(NewsEndpoints.state().parts.get(0).id)
						&& (Boolean) ReflectionHelpers.getField(a, flag) != value) {
					ReflectionHelpers.setField(a, flag, value);
					set.add(a);
				}
			}
		}
		return set;
	}

	/** A first column that comes with no news shows the news stored for it. */
	@Test
	public void aFirstColumnWithNoNewsShowsItsStoredNews() throws Exception {
		// Every first-column article is marked deleted before the screen is built, yet the list
		// must still hold 20 rows.
		List<NewsEndpoints.Article> deleted = firstColumn("deleted", true, null);
		try {
			activity = Robolectric.buildActivity(DefaultPaperActivity.class).setup().get();
			TestSupport.settle();
			assertEquals(20, list(0).getCount());
		} finally {
			firstColumn("deleted", false, deleted);
		}
	}

	/** A paper with more hot spots than the five dots shows its sixth hot spot. */
	@Test
	public void theSixthHotSpotShows() throws Exception {
		// Every first-column article is marked hot, which gives the pager more than five hot
		// spots. Moving to index 5, the sixth, must show that entry's title, taken from the list
		// kept in the pager's tag.
		List<NewsEndpoints.Article> hot = firstColumn("hot", true, null);
		try {
			activity = Robolectric.buildActivity(DefaultPaperActivity.class).setup().get();
			TestSupport.settle();
			ViewPager hotSpots = (ViewPager) activity.findViewById(R.id.taketurnsviewpager);
			hotSpots.setCurrentItem(5);
			assertEquals(((List<HotSpotNewsDTO>) hotSpots.getTag()).get(5).getNewsTitle(), text(R.id.tv_title));
		} finally {
			firstColumn("hot", false, hot);
		}
	}

	/** Opened with extras but no paper flag the screen shows its paper; with no paper list, back twice exits. */
	@Test
	public void extrasWithoutThePaperFlagAndExitWithNoPaperList() throws Exception {
		// The Intent carries a from extra but no paper flag, and the first column must still load
		// 20 rows.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), DefaultPaperActivity.class).putExtra("from", "notice");
		activity = Robolectric.buildActivity(DefaultPaperActivity.class, intent).setup().get();
		TestSupport.settle();
		assertEquals(20, list(0).getCount());
		// With the paper list cleared, two back key-ups must finish the activity. The current user
		// is cleared afterwards so the null list does not stay behind.
		NewsApplication.getCurrentUser().setPaperInfoDTOs(null);
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		activity.onKeyUp(KeyEvent.KEYCODE_BACK, back);
		assertTrue(activity.isFinishing());
		NewsApplication.setUser(null);
	}

	/** The province and city data open again after closeDB, and a copy cut short is copied again. */
	@Test
	public void provinceDataReopensAndACopyCutShortIsCopiedAgain() throws Exception {
		ProvinceDBHelper helper = ProvinceDBHelper.getInstance();
		// closeDB followed by a lookup checks that the helper opens the database again when it is
		// queried.
		helper.closeDB();
		assertEquals("上海市", helper.getCityDTOByCityCode("310100").getName());
		helper.closeDB();
		// The first 2048 bytes of the raw resource are written over the file at the private
		// DB_PATH, which leaves a truncated copy. The same lookup succeeding afterwards requires
		// the helper to copy the resource again.
		byte[] start = new byte[2048];
		InputStream raw = activity.getResources().openRawResource(R.raw.provinceandcity);
		raw.read(start);
		raw.close();
		FileOutputStream cut = new FileOutputStream((String) ReflectionHelpers.getStaticField(ProvinceDBHelper.class, "DB_PATH"));
		cut.write(start);
		cut.close();
		assertEquals("上海市", helper.getCityDTOByCityCode("310100").getName());
	}

	/** A build without a dedicated paper: the picker holds the user's papers and opens the one tapped. */
	@Test
	public void switchingPapersFromThePicker() throws Exception {
		ReminderTest.noDedicatedPaper();
		login("13800000019");
		// the first visit keeps the user's papers from the server
		Robolectric.buildActivity(DefaultPaperActivity.class).setup();
		TestSupport.settle();
		// A second activity is built after the first visit, so it starts with the papers kept from
		// the server.
		activity = Robolectric.buildActivity(DefaultPaperActivity.class).setup().get();
		TestSupport.settle();
		assertEquals(20, list(0).getCount());
		activity.findViewById(R.id.selectnewpager).performClick();
		// The picker is the latest popup. Exactly one of its views must carry the paper's name,
		// and tapping it must change the title and load 20 rows.
		View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		List<View> found = new ArrayList<View>();
		picker.findViewsWithText((ArrayList<View>) found, "江城日报", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		found.get(0).performClick();
		TestSupport.settle();
		assertEquals("江城日报", text(R.id.defaultpapertitle));
		assertEquals(20, list(0).getCount());
	}
}
