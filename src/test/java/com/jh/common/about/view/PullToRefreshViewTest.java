/*
 * Drives PullToRefreshView with synthetic touch drags under Robolectric. setUp wraps a 30-item
 * ListView, fixes the layout at 480 by 800 pixels and counts header and footer refresh callbacks.
 * drag sends a down event, 10-pixel moves and an up event through dispatchTouchEvent, so each
 * gesture goes through the view's own intercept and scroll handling. The tests check that only a
 * long enough pull refreshes and that a pull during a refresh is ignored. They also check that the
 * complete methods scroll back and reset the texts, and that setNoRefresh blocks pull-down but not
 * pull-up.
 */
package com.jh.common.about.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.test.R;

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
public class PullToRefreshViewTest {

	private PullToRefreshView refreshView;
	private ListView listView;
	private int headerCalls;
	private int footerCalls;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		List<String> items = new ArrayList<String>();
		for (int i = 0; i < 30; i++) {
			items.add("item " + i);
		}
		listView = new ListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, items));
		refreshView = new PullToRefreshView(activity);
		refreshView.addView(listView, new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		activity.setContentView(refreshView);
		// Runs whatever setContentView queued on the main looper before the explicit measure and
		// layout.
		shadowOf(Looper.getMainLooper()).idle();
		// A fixed size makes the scroll offsets and the footer position the same on every run.
		layout();

		refreshView.setOnHeaderRefreshListener(new PullToRefreshView.OnHeaderRefreshListener() {
			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				headerCalls++;
			}
		});
		refreshView.setOnFooterRefreshListener(new PullToRefreshView.OnFooterRefreshListener() {
			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				footerCalls++;
			}
		});
	}

	@Test
	public void pullDownRefreshesOnlyPastTheHeaderAndNotWhenDisabled() {
		assertEquals(0, listView.getFirstVisiblePosition());
		// Besides the ListView the view holds two more children. The second test relies on the
		// footer being the last of them.
		assertEquals(3, refreshView.getChildCount());

		// 短拉：弹回，不刷新
		drag(100, 160);
		assertEquals(0, headerCalls);
		assertEquals(0, refreshView.getScrollY());

		// 长拉：刷新一次，头部停在刷新状态
		drag(100, 500);
		assertEquals(1, headerCalls);
		TextView headerText = (TextView) refreshView.findViewById(R.id.pull_to_refresh_text);
		assertEquals("正在刷新...", headerText.getText().toString());
		// A negative scrollY keeps the header in view above the list while the refresh is running.
		assertTrue(refreshView.getScrollY() < 0);

		// 刷新中再拉无效
		drag(100, 500);
		assertEquals(1, headerCalls);

		// The given string is shown as the update-time label, which becomes visible, and the
		// header text returns to its idle wording.
		refreshView.onHeaderRefreshComplete("10-01 12:00");
		assertEquals(0, refreshView.getScrollY());
		assertEquals("下拉刷新", headerText.getText().toString());
		TextView updated = (TextView) refreshView.findViewById(R.id.pull_to_refresh_updated_at);
		assertEquals(View.VISIBLE, updated.getVisibility());
		assertEquals("10-01 12:00", updated.getText().toString());

		// 禁止下拉刷新
		refreshView.setNoRefresh(true);
		drag(100, 500);
		assertEquals(1, headerCalls);
		assertEquals(0, refreshView.getScrollY());
		assertEquals(0, footerCalls);
	}

	@Test
	public void pullUpAtTheBottomLoadsMoreUntilComplete() {
		// 禁止下拉刷新时上拉加载仍可用；先滚到底部
		refreshView.setNoRefresh(true);
		// Selecting the last item and laying out again puts the list at its bottom, which is where
		// a pull-up can start.
		listView.setSelection(29);
		layout();
		assertEquals(29, listView.getLastVisiblePosition());

		// A pull-up of 400 pixels, in 40 moves of -10.
		drag(500, 100);
		assertEquals(1, footerCalls);
		TextView footerText = (TextView) refreshView.findViewById(R.id.pull_to_refresh_load_text);
		assertEquals("正在加载...", footerText.getText().toString());
		assertTrue(refreshView.getScrollY() > 0);

		// A second pull-up while loading is ignored, and the callback count stays at 1.
		drag(500, 100);
		assertEquals(1, footerCalls);

		// The text is set before completing; the assertion below shows that
		// onFooterRefreshComplete keeps it.
		refreshView.setFootviewText("没有更多了");
		refreshView.onFooterRefreshComplete();
		assertEquals(0, refreshView.getScrollY());
		assertEquals("没有更多了", footerText.getText().toString());
		View footer = refreshView.getChildAt(refreshView.getChildCount() - 1);
		// Once completed, the footer lies at or below the bottom edge, scrolled back out of view.
		assertTrue(footer.getTop() >= refreshView.getHeight());
		assertEquals(0, headerCalls);
	}

	private void layout() {
		refreshView.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		refreshView.layout(0, 0, 480, 800);
	}

	/** 按下、每次移动10像素、抬起 */
	private void drag(int fromY, int toY) {
		long down = SystemClock.uptimeMillis();
		send(down, MotionEvent.ACTION_DOWN, fromY);
		int step = toY > fromY ? 10 : -10;
		int y = fromY;
		// The loop ends only when y hits toY exactly, so the distance between fromY and toY must
		// be a multiple of 10.
		while (y != toY) {
			y += step;
			send(down, MotionEvent.ACTION_MOVE, y);
		}
		send(down, MotionEvent.ACTION_UP, toY);
	}

	private void send(long downTime, int action, int y) {
		// Every event shares the down time and x = 200, so the view sees them as one gesture.
		// recycle returns the event once it has been dispatched.
		MotionEvent event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, 200, y, 0);
		refreshView.dispatchTouchEvent(event);
		event.recycle();
	}
}
