/*
 * Shows the signed-in user's gold account and a paged income ranking in one scrolling list, with
 * the account panel as the list's header. excuteWebTask starts three tasks through the hosting
 * GoldMainActivity, to which the context is cast, so the view only works inside that activity: the
 * account summary, the ranking cached in RankDao, and the user photo. The cache task starts the
 * first network page and shows any stored rows. That first page replaces those rows and is saved
 * back to the database, and each footer pull appends the next 30 rows. The shared index field
 * counts loaded pages, which sets the page requested and whether a result is still current.
 */
package com.pelmedor.gold.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.login.ILoginService;
import com.jh.exception.JHException;
import com.pelmedor.gold.CashActivity;
import com.pelmedor.gold.EarnGoldActivity;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.RechargeActivityNew;
import com.pelmedor.gold.db.RankDao;
import com.pelmedor.gold.dto.AccountSummaryDTO;
import com.pelmedor.gold.dto.DynamicDTO;
import com.pelmedor.gold.dto.GoldSummaryDTO;
import com.pelmedor.gold.dto.UserIncomeDTO;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.service.IGoldRequestServer;
import com.pelmedor.gold.util.EditUtil;
import com.pelmedor.gold.util.NetUtils;
import com.pelmedor.gold.util.ViewUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyGoldView extends LinearLayout implements View.OnClickListener, PullToRefreshView.OnFooterRefreshListener {

	private Context context;
	private View view;
	private ImageView iv_userphoto;
	private TextView tv_username;
	private TextView tv_balance;
	private TextView tv_rank;
	private TextView tv_totalincome;
	private Button bt_recharge;
	private Button bt_cash;
	private ListView lv_acount;
	private PullToRefreshView mPullToRefreshView;
	private TextView tv_marquee;
	private TextView tv_obtain_gold;
	private TextView tv_usernum;
	private TextView tv_globaincome;
	private TextView tv_cash_freeze;

	private SimpleAdapter simpleAdapter;
	private ArrayList<HashMap<String, Object>> maps;

	private IGoldRequestServer goldService;
	/**
	 * Number of ranking pages loaded so far, which is also the next page to request. It goes up
	 * only in InitIncomeTask.success.
	 */
	private int index = 0;

	// 列表图片
	private int images[] = { R.drawable.acount_down, R.drawable.acount_h,
			R.drawable.acount_up };
	/**
	 * Retry panel shown in place of the list when the account summary fails to load. A click on it
	 * hides itself and reloads.
	 */
	private RelativeLayout rl_reload;

	/** 将数据存入到数据库 */
	private RankDao rankDao;

	public MyGoldView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public MyGoldView(Context context) {
		super(context);
		initView(context);
	}

	/** 初始化视图 */
	private void initView(Context context) {
		this.context = context;
		rankDao = new RankDao(context);
		view = View.inflate(context, R.layout.my_gold_view, null);
		// The inflated layout has no parent, so it is added here to fill this view. The rl_reload
		// lookup below searches through this child.
		addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mPullToRefreshView = (PullToRefreshView) view
				.findViewById(R.id.main_pull_refresh_viewa);
		mPullToRefreshView.setNoRefresh(true);
		lv_acount = (ListView) view.findViewById(R.id.lv_acount);
		rl_reload = (RelativeLayout) findViewById(R.id.rl_reload);

		View infoView = View.inflate(context, R.layout.user_info_view, null);
		// The account panel is the list's header, so it scrolls with the ranking rows and sits at
		// list position 0.
		lv_acount.addHeaderView(infoView);
		// Fills the header fields. This must run before the listeners below and before initData,
		// which use those fields.
		findViewId(infoView);
		bt_recharge.setOnClickListener(this);
		bt_cash.setOnClickListener(this);
		tv_obtain_gold.setOnClickListener(this);
		rl_reload.setOnClickListener(this);
		// Only the footer listener is registered, so more rows load only by pulling at the bottom
		// of the list.
		mPullToRefreshView.setOnFooterRefreshListener(this);
		initData();
	}

	/** 初始化子对象 */
	private void findViewId(View view) {
		iv_userphoto = (ImageView) view.findViewById(R.id.iv_user_header);
		tv_username = (TextView) view.findViewById(R.id.tv_user_name);
		tv_balance = (TextView) view.findViewById(R.id.tv_user_golds);

		tv_rank = (TextView) view.findViewById(R.id.tv_user_grade);
		tv_totalincome = (TextView) view.findViewById(R.id.tv_user_allincome);
		bt_recharge = (Button) view.findViewById(R.id.bt_chongzhi);
		bt_cash = (Button) view.findViewById(R.id.bt_tixian);
		tv_marquee = (TextView) view.findViewById(R.id.tv_marquee);
		tv_obtain_gold = (TextView) view.findViewById(R.id.tv_obtain_gold);
		tv_globaincome = (TextView) view.findViewById(R.id.tv_globaincome);
		tv_usernum = (TextView) view.findViewById(R.id.tv_usernum);
		tv_cash_freeze= (TextView) view.findViewById(R.id.tv_cash_freeze);
	}

	/** 初始化数据 */
	private void initData() {
		goldService = new GoldService();
		maps = new ArrayList<HashMap<String, Object>>();
		tv_obtain_gold.setText(Html.fromHtml("<u>赚金币>></u>"));
		// Binds each map's "grade", "name", "acount" and "state" values to the row's views.
		// "state" holds a drawable resource id for the trend ImageView.
		simpleAdapter = new SimpleAdapter(context, maps,
				R.layout.totalincome_item_view, new String[] { "grade", "name",
						"acount", "state" }, new int[] {
						R.id.tv_acount_pos, R.id.tv_acount_name,
						R.id.tv_acount_golds, R.id.iv_acount_state });
		lv_acount.setAdapter(simpleAdapter);
		// Default photo, kept if InitPhotoTask gets no bitmap.
		iv_userphoto.setImageResource(R.drawable.user_header_image);
	}

	/** 开始执行网络任务 */
	public void excuteWebTask() {
		// Uses the user name held in GoldMainActivity when one is set, and otherwise asks the
		// login service.
		if (!TextUtils.isEmpty(GoldMainActivity.userName)) {
			tv_username.setText(EditUtil.userFormat(GoldMainActivity.userName));
		} else {
			String username = ILoginService.getIntance().getLoginUserName();
			tv_username.setText(EditUtil.userFormat(username));
		}

		notifyViewData();
		excuteTask(new InitCacheTask());
		excuteTask(new InitPhotoTask());
	}

	/** 执行任务 */
	private void excuteTask(BaseTask task) {
		((GoldMainActivity) context).excuteTask(task);
	}

	public void notifyViewData() {
		excuteTask(new InitUserInfoTask());
	}

	@Override
	public void onClick(View v) {
		if (bt_recharge == v) {
			// Only recharge passes true, so it alone is started for a result, with request code 1
			// delivered to GoldMainActivity.
			startNewActivity(RechargeActivityNew.class, true);
		} else if (bt_cash == v) {
			startNewActivity(CashActivity.class, false);
		} else if (tv_obtain_gold == v) {
			startNewActivity(EarnGoldActivity.class, false);
		} else if (rl_reload == v) {
			// Swaps the retry panel back for the list and shows progress before reloading the
			// account summary.
			rl_reload.setVisibility(View.GONE);
			mPullToRefreshView.setVisibility(View.VISIBLE);
			ViewUtil.showProgressView(context, R.string.loading);
			notifyViewData();
		}
	}

	/** 启动新界面 */
	public void startNewActivity(Class<?> cls, boolean isRech) {
		Intent i = new Intent(context, cls);
		if (isRech) {
			((GoldMainActivity) context).startActivityForResult(i, 1);
		} else {
			context.startActivity(i);
		}
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		excuteTask(new InitIncomeTask());
	}

	/** 列表滚动回顶部 */
	public void fromBack2Top() {
		// Position 0 is the account header, so this shows the top of the whole list.
		lv_acount.setSelection(0);
	}

	class InitUserInfoTask extends BaseTask {
		private GoldSummaryDTO summaryDTO;
		private AccountSummaryDTO account;
		private List<DynamicDTO> dynamicDTOs;

		public InitUserInfoTask() {
		}

		@Override
		public void doTask() throws JHException {
			((GoldMainActivity) context).registerTask();
			// The summary carries the account in getData and the site-wide figures in getExtBag as
			// key/value entries.
			summaryDTO = goldService.getGoldSummary(GoldMainActivity.userId);
			account = summaryDTO.getData();
			dynamicDTOs = summaryDTO.getExtBag();
		}

		@Override
		public void success() {
			if (account != null) {
				String balance = EditUtil.goldFormat("" + account.getBalance());
				tv_balance.setText(balance);// 用户现有金额
				long totalIncome = account.getTotalIncome();
				String income = EditUtil.goldFormat("" + totalIncome);
				tv_totalincome.setText("当前累计收益：" + income);// 总收益
				tv_rank.setText("" + account.getIncomeRank());
				long freezCnt=account.getFreezedCount();
				String text=EditUtil.goldFormat("" + freezCnt);
				// A zero freeze count leaves the line blank rather than showing "0".
				tv_cash_freeze.setText("0".equals(text)?"":"提现冻结:"+text);
			}

			for (DynamicDTO dynamic : dynamicDTOs) {
				String key = dynamic.getKey();
				if ("TotalGold".equals(key)) {
					// The value is cast to Double and cut to an int for display, so 1234.0 shows
					// as 1234.
					Double income = (Double) dynamic.getValue();
					tv_globaincome.setText("共得金币"+ income.intValue() + "枚");
					continue;
				}
				if ("TotalUser".equals(key)) {
					Double usernum = (Double) dynamic.getValue();
					tv_usernum.setText("累计" + usernum.intValue() + "个用户");
					continue;
				}
				if ("Dynamic".equals(key)) {
					String dynamics = dynamic.getValue().toString();
					tv_marquee.setText(EditUtil.marqueeFormat(dynamics));
					tv_marquee.setSelected(true);
					continue;
				}
			}
			((GoldMainActivity) context).stopAnimation();
		}

		@Override
		public void fail(String errorMessage) {
			rl_reload.setVisibility(View.VISIBLE);
			mPullToRefreshView.setVisibility(View.GONE);
			((GoldMainActivity) context).stopAnimation();
			((GoldMainActivity) context).showToast("用户信息加载失败");
		}
	}

	class InitPhotoTask extends BaseTask {
		private Bitmap bm;

		public InitPhotoTask() {
		}

		@Override
		public void doTask() throws JHException {
			try {
				// An IOException is rethrown as JHException so that the task fails. fail is empty,
				// so the default photo stays.
				bm = NetUtils.downloadFile(GoldMainActivity.photoUrl);
			} catch (IOException e) {
				e.printStackTrace();
				throw new JHException(e);
			}
		}

		@Override
		public void success() {
			if (bm != null) {
				iv_userphoto.setImageBitmap(bm);
			}
		}

		@Override
		public void fail(String errorMessage) {
		}
	}

	class InitIncomeTask extends BaseTask {
		private List<UserIncomeDTO> incomeDTOs;
		/** The page this task requests; another task may have loaded it meanwhile. */
		private int page;

		public InitIncomeTask() {
		}

		@Override
		public void doTask() throws JHException {
			((GoldMainActivity) context).registerTask();
			// The current index is saved as the page this task asks for, so success can tell
			// whether it is still current.
			page = index;
			// Asks for 30 rows starting at page * 30. For example, page 2 asks for rows 60 to 89.
			incomeDTOs = goldService.getUserRankInfos(30, page * 30);
		}

		@Override
		public void success() {
			mPullToRefreshView.onFooterRefreshComplete();
			// An empty page, or one another task has loaded meanwhile, ends the footer spinner and
			// leaves the list unchanged.
			if (incomeDTOs == null || incomeDTOs.size() == 0 || page != index) {
				((GoldMainActivity) context).stopAnimation();
				return;
			}
			// Post-increment compares the old value. When index is 0, it becomes 1 and this first
			// page clears the rows shown from the cache and is saved to the database. Later pages
			// only append.
			if (index++ == 0) {
				maps.clear();
				excuteTask(new CacheTask(incomeDTOs));
			}
			notifyListView(incomeDTOs);
			((GoldMainActivity) context).stopAnimation();
		}

		@Override
		public void fail(String errorMessage) {
			((GoldMainActivity) context).stopAnimation();
			mPullToRefreshView.onFooterRefreshComplete();
			((GoldMainActivity) context).showToast("收益排行加载失败");
		}
	}

	/** 对象缓存 */
	class CacheTask extends BaseTask {

		private List<UserIncomeDTO> incomes;

		CacheTask(List<UserIncomeDTO> incomes) {
			this.incomes = incomes;
		}

		@Override
		public void doTask() throws JHException {
			// Clears the table before adding, so the database holds only the latest first page.
			rankDao.cleardb();
			rankDao.add4Batch(incomes);
		}
	}

	class InitCacheTask extends BaseTask {
		private List<UserIncomeDTO> incomeDTOs;

		public InitCacheTask() {
		}

		@Override
		public void doTask() throws JHException {
			incomeDTOs = rankDao.getListInfo();
		}

		@Override
		public void success() {
			// The network load starts whether or not the cache had rows. The cached rows only fill
			// the list until the first page replaces them.
			excuteTask(new InitIncomeTask());
			if (incomeDTOs == null || incomeDTOs.size() == 0) {
				return;
			}
			notifyListView(incomeDTOs);
		}

		@Override
		public void fail(String errorMessage) {
			// A failed cache read still starts the network load.
			excuteTask(new InitIncomeTask());
		}
	}

	/** 更新列表视图数据 */
	private void notifyListView(List<UserIncomeDTO> incomeDTOs) {
		for (int i = 0; i < incomeDTOs.size(); i++) {
			UserIncomeDTO incomeDTO = incomeDTOs.get(i);
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("grade", incomeDTO.getRank());
			map.put("name", EditUtil.nameFormat(incomeDTO.getUserName()));
			long income = incomeDTO.getTotalIncome();
			map.put("acount", EditUtil.goldFormat("" + income));
			// Rank trend is shifted by one into the three images: -1 gives acount_down, 0 gives
			// acount_h and 1 gives acount_up.
			map.put("state", images[incomeDTO.getRankTrend() + 1]);
			maps.add(map);
		}
		// Rows are appended to maps, and the adapter is then told to redraw the list.
		simpleAdapter.notifyDataSetChanged();
	}
}
