/*
 * Checks, under Robolectric, that a PluginScrollViewNew tab strip and a ChildViewPager stay on the
 * same index in both directions, that per-tab new markers behave, and that a TurnViewPager
 * carousel steps forward one slide at a time and wraps. setUp builds a fresh activity with the
 * strip above the pager, gives the pager three plain pages and the strip three parts, links them,
 * and only then installs a MainViewPagerLisener as the page listener. The selectedPages list is
 * shared between that listener's callback and the tests, so a test can see which positions reached
 * it.
 */
package com.jh.news.v4;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.view.ChildViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The home tab strip with its pager, and the hot-spot carousel. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HomeTabStripTest {

	private Activity activity;
	private LinearLayout root;
	private PluginScrollViewNew strip;
	private ChildViewPager pager;
	/**
	 * Positions handed to the listener's callback, in arrival order; each test gets a new
	 * instance, so earlier tests never leak into it.
	 */
	private final List<Integer> selectedPages = new ArrayList<Integer>();

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		root = new LinearLayout(activity);
		root.setOrientation(LinearLayout.VERTICAL);
		activity.setContentView(root);
		strip = new PluginScrollViewNew(activity);
		pager = new ChildViewPager(activity);
		// Fixed pixel sizes give both views real bounds in the headless layout; the strip is added
		// first, so it sits above the pager in the vertical root.
		root.addView(strip, new LinearLayout.LayoutParams(480, 60));
		root.addView(pager, new LinearLayout.LayoutParams(480, 400));

		List<View> pages = new ArrayList<View>();
		for (int i = 0; i < 3; i++) {
			pages.add(new TextView(activity));
		}
		pager.setAdapter(new ViewPagerAdapter(pages, activity));
		// Three parts for three pages: tab i and page i must match one to one, and
		// assertSelectedTab loops over exactly three.
		strip.setParts(parts("p1", "p2", "p3"));
		// Linked before the page listener below is set, so that listener is the last one installed
		// on the pager.
		strip.setViewPager(pager);
		// As HomePaperActivity does: its own listener, which selects the tab.
		MainViewPagerLisener listener = new MainViewPagerLisener();
		// The callback records the position and selects the matching tab, so pager moves reach the
		// strip through this path.
		listener.setDoTask(new MainViewPagerLisener.IDoTaskOnPageSelected() {
			@Override
			public void doTaskOnPageSelected(int position) {
				selectedPages.add(position);
				strip.buttonSelected(position);
			}
		});
		pager.setOnPageChangeListener(listener);
	}

	/**
	 * Builds one ReturnPartDTO per id, in argument order, with a display name derived from the id;
	 * the ids are the keys that hasNew(String) and resetNew look up.
	 */
	private List<ReturnPartDTO> parts(String... ids) {
		List<ReturnPartDTO> list = new ArrayList<ReturnPartDTO>();
		for (String id : ids) {
			ReturnPartDTO dto = new ReturnPartDTO();
			dto.setPartId(id);
			dto.setPartName("栏目" + id);
			list.add(dto);
		}
		return list;
	}

	/**
	 * The strip's first child is the container holding one view per tab; index is the tab position
	 * and is not bounds-checked.
	 */
	private View tab(int index) {
		return ((ViewGroup) strip.getChildAt(0)).getChildAt(index);
	}

	/**
	 * Exactly one of the three tabs must be selected, the one at index; the message names the tab
	 * that fails.
	 */
	private void assertSelectedTab(int index) {
		for (int i = 0; i < 3; i++) {
			assertEquals("tab " + i, i == index, tab(i).isSelected());
		}
	}

	@Test
	public void stripAndPagerStayInStep() {
		assertEquals(3, ((ViewGroup) strip.getChildAt(0)).getChildCount());
		assertSelectedTab(0);

		// A tab click must move the pager, and the resulting page change must come back through
		// the listener with position 2.
		tab(2).performClick();
		assertEquals(2, pager.getCurrentItem());
		assertSelectedTab(2);
		// The activity's listener still gets the page: the strip did not replace it.
		assertEquals(Integer.valueOf(2), selectedPages.get(selectedPages.size() - 1));

		// The reverse direction: moving the pager alone reselects the tab.
		pager.setCurrentItem(1);
		assertSelectedTab(1);
	}

	@Test
	public void newMarkerShowsUntilReset() {
		// Marks by part id, so p2 is index 1; an id with no tab is ignored rather than failing.
		strip.hasNew("p2");
		strip.hasNew("unknown");
		assertTrue(strip.hasNew(1));
		assertFalse(strip.hasNew(0));
		assertFalse(strip.hasNew(2));
		// Index 7 is past the three tabs and reads as no marker.
		assertFalse(strip.hasNew(7));

		// Paging and selecting keep it.
		tab(1).performClick();
		// Clicking the marked tab and then leaving it keeps the marker; only resetNew with its id
		// clears it.
		pager.setCurrentItem(0);
		assertTrue(strip.hasNew(1));

		strip.resetNew("p2");
		assertFalse(strip.hasNew(1));

		// A new tab list starts without markers.
		strip.hasNew("p3");
		// Replacing the parts, even with the same ids, drops the p3 marker set just before.
		strip.setParts(parts("p1", "p2", "p3"));
		assertFalse(strip.hasNew(2));
	}

	@Test
	public void carouselMovesOneSlideAndWraps() {
		final List<HotSpotNewsDTO> hots = new ArrayList<HotSpotNewsDTO>();
		for (int i = 0; i < 3; i++) {
			HotSpotNewsDTO hot = new HotSpotNewsDTO();
			hot.setNewsTitle("热点" + i);
			hots.add(hot);
		}
		TurnViewPager turn = new TurnViewPager(activity);
		root.addView(turn, new LinearLayout.LayoutParams(480, 200));
		TurnViewPagerAdapter adapter = new TurnViewPagerAdapter(hots, activity);
		// A platform layout whose root is a single TextView, which is why loadPart can cast the
		// page view.
		adapter.setViewId(android.R.layout.simple_list_item_1);
		final List<Integer> loaded = new ArrayList<Integer>();
		adapter.setLoadInfo(new ViewPagerAdapter.ILoadProNextPartInfo() {
			@Override
			public void loadPart(int position, View pageView) {
				loaded.add(position);
				((TextView) pageView).setText(hots.get(position).getNewsTitle());
			}
		});
		turn.setAdapter(adapter);
		final List<Integer> reported = new ArrayList<Integer>();
		// The listener gets the same list so its callback can pass it back; assertSame checks it
		// is the identical instance.
		TurnHotNewsViewPagerListener<HotSpotNewsDTO> listener = new TurnHotNewsViewPagerListener<HotSpotNewsDTO>();
		listener.setList(hots);
		listener.setDoTask(new TurnHotNewsViewPagerListener.IDoTaskTurnOnPageSelected() {
			@Override
			public <T> void doTask(List<T> list, int position) {
				assertSame(hots, list);
				reported.add(position);
			}
		});
		turn.setOnPageChangeListener(listener);
		assertEquals(3, turn.getAdapter().getCount());

		// Four forward steps from slide 0 over three slides: 1, 2, then the step past the end
		// wraps to 0, then 1. Idling the main looper lets posted page-change work run before the
		// next step.
		for (int i = 0; i < 4; i++) {
			turn.setCurrentItem(turn.getCurrentItem() + 1);
			ShadowLooper.idleMainLooper();
		}
		assertEquals("[1, 2, 0, 1]", reported.toString());
		assertEquals(1, turn.getCurrentItem());
		// The timer's own count, taken modulo the slides, lands on the same pages.
		turn.setCurrentItem(5 % 3);
		assertEquals(2, turn.getCurrentItem());
		// Each slide was filled once, with its own hot spot.
		assertEquals(3, loaded.size());
		// Only three fills after all these moves, one per slide, so revisiting a slide does not
		// fill it again.
		assertTrue(loaded.contains(0) && loaded.contains(1) && loaded.contains(2));
		assertEquals("热点2", ((TextView) adapter.getView(2)).getText().toString());
	}
}
