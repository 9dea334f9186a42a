/*
 * Shows the user's gold account records with pull-to-refresh at the top and load-more at the
 * bottom, both handled by getNetData. Each load runs getAcountRecords in a task that the hosting
 * GoldMainActivity executes, with registerTask before it and stopAnimation in complete() after it.
 * Results become string maps in records, the same list the SimpleAdapter reads, so every change to
 * it is followed by notifyDataSetChanged. The constructor casts the context, so the view only
 * works inside GoldMainActivity.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.exception.JHException;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.dto.GoldRecordDTO;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.util.EditUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 金币帐户：收支记录，下拉刷新，上拉加载更多。所在的界面须为GoldMainActivity
 */
public class GoldAcountView extends LinearLayout implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	/**
	 * Page size; the offset of the next page is the number of rows already held.
	 */
	private static final int PAGE = 20;
	private GoldMainActivity activity;
	private TextView tv_no_record;
	private SimpleAdapter adapter;
	/**
	 * Shared with the adapter by reference, and changed only in success().
	 */
	private ArrayList<HashMap<String, Object>> records = new ArrayList<HashMap<String, Object>>();

	public GoldAcountView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Any other host activity makes this cast throw ClassCastException.
		activity = (GoldMainActivity) context;
		View.inflate(context, R.layout.gold_acount_view, this);
		PullToRefreshView refreshView = (PullToRefreshView) findViewById(R.id.acount_pull_refresh_view);
		refreshView.setOnHeaderRefreshListener(this);
		refreshView.setOnFooterRefreshListener(this);
		tv_no_record = (TextView) findViewById(R.id.tv_no_record);
		// The keys desc, gold and time fill the three text views of a row, in that order.
		adapter = new SimpleAdapter(context, records, R.layout.gold_record_item, new String[] { "desc",
				"gold", "time" }, new int[] { R.id.tv_record_desc, R.id.tv_record_gold, R.id.tv_record_time });
		((ListView) findViewById(R.id.lv_records)).setAdapter(adapter);
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		getNetData(true, view);
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		getNetData(false, view);
	}

	/**
	 * @param refresh 为true时从第一页重新加载，否则加载下一页
	 * @param view 加载完成时通知的下拉刷新控件，可为null
	 */
	public void getNetData(final boolean refresh, final PullToRefreshView view) {
		activity.registerTask();
		activity.excuteTask(new BaseTask() {
			private List<GoldRecordDTO> list;

			@Override
			public void doTask() throws JHException {
				// A refresh always asks from offset 0; otherwise the offset is the rows held, so
				// 40 rows held asks for 20 rows starting at row 40.
				list = new GoldService().getAcountRecords(GoldMainActivity.userId, PAGE,
						refresh ? 0 : records.size());
			}

			@Override
			public void success() {
				// Old rows are cleared only once a reply arrives, so a failed refresh keeps them.
				if (refresh) {
					records.clear();
				}
				SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
				for (GoldRecordDTO record : list) {
					HashMap<String, Object> map = new HashMap<String, Object>();
					map.put("desc", record.getDescription());
					// Positive amounts get an explicit "+", negatives carry "-" from the format,
					// and zero has no sign: 1500 gives "+1,500" and -300 gives "-300".
					map.put("gold", (record.getGold() > 0 ? "+" : "") + EditUtil.textFormat(record.getGold()));
					map.put("time", record.getCreateDate() == null ? "" : format.format(record.getCreateDate()));
					records.add(map);
				}
				adapter.notifyDataSetChanged();
				// The empty hint shows only when no rows are held at all, not when a later page
				// comes back empty.
				tv_no_record.setVisibility(records.isEmpty() ? View.VISIBLE : View.GONE);
				complete();
			}

			@Override
			public void fail(String errorMessage) {
				// A fixed text is shown instead of the task's errorMessage.
				activity.showToast("帐户记录加载失败");
				complete();
			}

			// Both completions are called because one handler serves both directions; view is null
			// when a load starts without a gesture. stopAnimation runs on both the success path
			// and the failure path.
			private void complete() {
				if (view != null) {
					view.onHeaderRefreshComplete();
					view.onFooterRefreshComplete();
				}
				activity.stopAnimation();
			}
		});
	}
}
