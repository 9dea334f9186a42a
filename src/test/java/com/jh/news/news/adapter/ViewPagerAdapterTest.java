/*
 * Tests ViewPagerAdapter page creation with a real ViewPager placed in the activity's view tree.
 * One test uses HomeViewPagerAdapter over placeholder parts, with one plain layout per page and a
 * loader callback that records each position it loads. It then moves the pager and swaps the part
 * list. The other test passes null and expects the adapter to show the views held in the static
 * Configure.columnPages.
 */
package com.jh.news.news.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.jh.news.com.utils.Configure;
import com.jh.news.v4.HomeViewPagerAdapter;
import com.jh.news.v4.PartDTO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ViewPagerAdapterTest {

	private Activity activity;
	private ViewPager pager;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout root = new FrameLayout(activity);
		activity.setContentView(root);
		pager = new ViewPager(activity);
		// The pager gets a fixed 480 by 600 size inside the activity's content view.
		root.addView(pager, new FrameLayout.LayoutParams(480, 600));
	}

	/**
	 * The parts are left empty because only their count is checked.
	 */
	private List<PartDTO> parts(int n) {
		List<PartDTO> parts = new ArrayList<PartDTO>();
		for (int i = 0; i < n; i++) {
			parts.add(new PartDTO());
		}
		return parts;
	}

	@Test
	public void onePagePerPartLoadedOncePerNewPage() {
		List<PartDTO> parts = parts(4);
		ViewPagerAdapter adapter = new HomeViewPagerAdapter(parts, activity);
		adapter.setParts(parts);
		// Each page inflates the platform's simple_list_item_1, whose root is a TextView, as
		// loadPart asserts.
		adapter.setViewId(android.R.layout.simple_list_item_1);
		final List<Integer> loads = new ArrayList<Integer>();
		adapter.setLoadInfo(new ViewPagerAdapter.ILoadProNextPartInfo() {
			@Override
			public void loadPart(int position, View pageView) {
				loads.add(position);
				assertTrue(pageView instanceof TextView);
			}
		});
		pager.setAdapter(adapter);
		assertEquals(4, adapter.getCount());
		// ViewPager's default offscreen limit of one makes it create only pages 0 and 1 on
		// setAdapter, so page 3 does not exist yet.
		assertEquals("[0, 1]", loads.toString());
		assertSame(pager, adapter.getView(0).getParent());
		assertNull(adapter.getView(3));

		// Jumping to 3 makes pages 2 and 3, and jumping back needs 0 and 1 again. The adapter
		// returns those from its kept views instead of loading them a second time.
		pager.setCurrentItem(3, false);
		pager.setCurrentItem(0, false);
		// Pages 2 and 3 were new; returning to 0 and 1 reuses their pages.
		assertEquals("[0, 1, 2, 3]", loads.toString());
		assertNotNull(adapter.getView(3));

		// The part list changes: the old pages go and the shown ones are made and loaded anew.
		View oldFirst = adapter.getView(0);
		// resetData drops the kept pages, so the rebuild after notifyDataSetChanged makes and
		// loads positions 0 and 1 afresh from the two new parts, and the old first page leaves the
		// pager.
		adapter.setParts(parts(2));
		adapter.resetData(pager, 0);
		adapter.notifyDataSetChanged();
		assertEquals(2, adapter.getCount());
		assertEquals("[0, 1, 2, 3, 0, 1]", loads.toString());
		assertTrue(oldFirst != adapter.getView(0));
		assertSame(pager, adapter.getView(0).getParent());
		assertNull(oldFirst.getParent());
	}

	@Test
	public void nullListShowsConfigureViews() {
		// The static list is set to null at the end so it does not reach other tests. With a null
		// part list the adapter counts these two views and shows them directly.
		Configure.columnPages = new ArrayList<View>();
		Configure.columnPages.add(new TextView(activity));
		Configure.columnPages.add(new TextView(activity));
		ViewPagerAdapter adapter = new ViewPagerAdapter(null, null);
		pager.setAdapter(adapter);
		assertEquals(2, adapter.getCount());
		assertSame(pager, Configure.columnPages.get(0).getParent());
		pager.setCurrentItem(1, false);
		assertSame(Configure.columnPages.get(1), adapter.getView(1));
		assertSame(pager, Configure.columnPages.get(1).getParent());
		Configure.columnPages = null;
	}
}
