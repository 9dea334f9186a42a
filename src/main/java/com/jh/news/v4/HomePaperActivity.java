/*
 * Home screen of a news reader. It loads the default paper's channel list from the local database,
 * or fetches it from the server when the cache is empty or too old. Each channel is shown as a
 * view-pager page with a matching tab strip. The background tasks that refresh, load or extend a
 * channel all report back to the private doTaskSuccess, which reconciles channel order,
 * new-content markers, currentIndex and the page's news list. A Timer posts SWITCH_IMAGE every
 * five seconds to rotate the visible page's hot-spot carousel and report ad browses; onPause stops
 * it and onResume restarts it.
 */
package com.jh.news.v4;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsSubmitResultCallBackManager;
import com.jh.advertisement.manager.AdvertiseOperateManager;
import com.jh.advertisement.manager.IAdsSubmitCallBack;
import com.jh.app.util.BaseTask;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.Configure;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.disclose.activity.NewsDisclosedActivity;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.news.view.HomeButtonView;
import com.jh.news.start.preferences.LoadingHelper;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.util.LogUtil;
import com.pelmedor.gold.GoldMainActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pager adapter's load callback, the page-selected callback and both pull-to-refresh
 * listeners, so one instance receives every page and list event.
 */
public class HomePaperActivity extends BaseActivity implements
		ViewPagerAdapter.ILoadProNextPartInfo, MainViewPagerLisener.IDoTaskOnPageSelected,
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {
	
	/**
	 * 请求码：跳转新闻详情
	 */
	public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 5000;
	/**
	 * Message code posted to handler from the list scroll listener once the list moves past its
	 * first row while Configure.hotSpotVisible is set.
	 */
	public static final int COLUMNGONE = 10;
	private final int listViewCount = 0;
	/**
	 * Set by onHeaderRefresh and not read again in this class.
	 */
	private boolean partDownRefresh = false;// 下拉
	/**
	 * Set by onFooterRefresh and consumed by doTaskSuccess, which then keeps the existing list
	 * adapter instead of re-setting it.
	 */
	private boolean partUpRefresh = false;// 上拉
	private HomeButtonView revelations;
	private HomeButtonView gold;
	private HomeButtonView more;
	private HomeButtonView home;
	/**
	 * True only during the two-second window after the first back press; the delayed
	 * EXITAPPLICATION message clears it.
	 */
	private  boolean isExit = false;// 退出程序 

	/**
	 * Adapter of the page most recently rebuilt by doTaskSuccess; the item-click handler notifies
	 * it after opening an article.
	 */
	HomeDataAdapter homeDataAdapter;
	private ListView newsListView;
	private ProgressBar refresh_progress;
	private ChildViewPager mainViewPager;
	private TextView defaultpapertitle;

	/**
	 * Index of the selected channel in both partListDTO's list and the pager. Page selection
	 * updates it, initMainAdapterOrListener clamps it and doTaskSuccess remaps it when the channel
	 * list changes.
	 */
	private int currentIndex = 0; //当前滚到
	
	/**
	 * Channel list shared by every task; tasks receive its inner list and may reorder or replace
	 * entries in it.
	 */
	private PartListDTO partListDTO;

	private TextView online_userscount;
	private ViewPagerAdapter mainViewPagerAdapter;
	private MainViewPagerLisener mainViewPagerListener;
	private PluginScrollViewNew mPluginScrollView;
	private View menuView;

	private LinearLayout netnotdate;
	private LinearLayout news_content_loading; //加载也
	/**
	 * Message codes handled by handler; they must stay distinct from COLUMNGONE, SWITCH_IMAGE and
	 * EXITAPPLICATION.
	 */
	public static final int USERS_COUNT = 101;
	/**
	 * Cached by getDefaultPaperId and read by GetFirstPage, so initData must fill it before any
	 * first-page fetch runs.
	 */
	private String defaultPaperId;

	private static final int SWITCH_IMAGE = 1005;// 切換廣告圖片
	
	/**
	 * A cancelled java.util.Timer cannot be scheduled again, so resumeTimer replaces this with a
	 * fresh instance.
	 */
	private Timer scrollTimer;
	

	/**
	 * Reread from ContextDTO just before each advertiseMap key is built, so keys follow the user
	 * logged in at that moment.
	 */
	private String userId;
	/** 幻灯片轮播默认的自动播放时间5秒 */
	private int delay = 5 * 1000;
	/** ScrollTask首次执行前的延迟时间1秒 */
	private int startTime = 1 * 1000;
	private SharedPreferences sp;
	private static final String LAST_MODIFY_TIME = "last_modify_time";
	private static final String LAST_INTOAPP_TIME = "last_intoapp_time";
	/**
	 * Posted with a two-second delay by exit() to close the double-back window.
	 */
	public static final int EXITAPPLICATION = 1000;
	/**
	 * Cleared while an item click is being handled and restored afterwards, so a click arriving
	 * during that handling is ignored.
	 */
	private boolean onItemClick = true;
	/**
	 * Sets full screen before initView, which immediately calls quitFullScreen, then registers
	 * this as the root activity and installs the ad callback last.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		((NewsApplication)getApplication()).setfaceTheme(null);

		super.onCreate(savedInstanceState);

		this.setFullScreen();
		
		((NewsApplication)getApplication()).showHome();
		sp = getSharedPreferences("part_modify_time", Context.MODE_PRIVATE);
		initView();
		((PublicApplication) getApplication()).setRootActivity(this);
		// When both image-loading settings read 0, switches image loading while reading news to
		// the always option by writing 1.
		if(UserSettingHelper.getLoadImageType_noAlways(this) == 0){
			if(UserSettingHelper.getLoadImageType_onlywifi(this) == 0){
				 UserSettingHelper.setLoadPicWhenReadNews_always(this, 1);
			}
		   
		}
		initAdvertise();
	}

	/**
	 * Keys are ADId + "_" + userId and map to true once an ad browse was submitted successfully.
	 * The SWITCH_IMAGE branch skips reporting for such keys, so each ad is reported at most once
	 * per user while this instance lives.
	 */
	private Map<String,Boolean> advertiseMap;
	void initAdvertise() {
		advertiseMap = new HashMap<String, Boolean>();
		// Registers this screen for ad-submission results; a success records the ad and user pair,
		// while a failure is only logged, so the next carousel rotation tries again.
		AdsSubmitResultCallBackManager.getInstance().setCurrentActivity(new IAdsSubmitCallBack() {

			@Override
			public void loadAdsSuccess(String ADId) {
				//点击成功后需要清掉缓存数据
				userId = ContextDTO.getUserId();
				advertiseMap.put(ADId+"_"+userId, true);
			}

			@Override
			public void loadAdsFailed(String errMsg) {
				LogUtil.println("errMsg:"+errMsg);
			}
		});
	}

	/**
	 * Loads the layout, finds views, loads channel data and then installs the new-content
	 * callback; data loading runs before the callback exists.
	 */
	private void initView() {
		this.quitFullScreen();
		setContentView(R.layout.home_activity_new);
		// Only the stored value 4 is advanced to 5; every other value is left unchanged.
		if(LoadingHelper.getUserPreferences(this) == 4){
			
			LoadingHelper.setUserPreferences(this,5);
		}
		
		// 初始化UI
		initViewById();
		initData();
		((NewsApplication) getApplication())
				.setCallback(new INewsArrive() {
					public void hasNews(final String partId) {
						try {
							// The callback may run off the UI thread, so the tab update is posted
							// to it. Recording partId in hasNewMessage lets the marker survive the
							// tab-strip rebuild in initMainAdapterOrListener.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									hasNewMessage.put(partId, true);
									mPluginScrollView.hasNew(partId);
								}
							});
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The title comes from NewsApplication and stays empty when no default paper id exists.
		setTitle();
		// 获取默认频道并显示数据
		getData(getDefaultPaperId());
	}

	protected void startSetting() {
		Intent intent = new Intent(this,SettingActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Opens the gold screen only once the application delivers user info; the user fields passed
	 * to the callback are ignored.
	 */
	protected void startGold() {
		((PublicApplication)getApplicationContext()).getUserInfo(
				new IUserInfo() {
					@Override
					public void userInfo(String userId, String userName,
							String photo) {
						GoldMainActivity.startGoldApp(HomePaperActivity.this);
					}
				});
	}

	/**
	 * Logged-in users get the disclosure dot cleared and the disclosure screen opened; others are
	 * sent to login, and the dot stays as it was.
	 */
	protected void startRevelation() {
		
		if (ILoginService.getIntance().isUserLogin()) {
			revelations.setVisiblePoint(View.INVISIBLE);
			show(NewsDisclosedActivity.class);
		} else {
			Intent intent = new Intent(this, LoginActivity.class);
			this.startActivity(intent);
		}
	}

	/**
	 * Binds the four bottom-menu buttons; menuView is the view toggled by the menu key in onKeyUp.
	 */
	private void initMenuView(View menuView) {

		this.home = (HomeButtonView) menuView.findViewById(R.id.home_iv);
		this.revelations = (HomeButtonView) menuView
				.findViewById(R.id.revelations_iv);
		this.gold = (HomeButtonView) menuView.findViewById(R.id.gold_iv);
		this.more = (HomeButtonView) menuView.findViewById(R.id.more_iv);
		

		revelations.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startRevelation();
			}
		});

		gold.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startGold();
			}
		});

		more.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startSetting();
			}
		});
		
		home.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until channels are loaded. Channel 0 is refreshed when it is
				// already selected, or when its tab is not marked new. A marked tab is instead
				// left to doTaskOnPageSelected, which refreshes channels whose tab is marked. The
				// pager and tab strip then jump to the first channel.
				if (partListDTO!=null&&partListDTO.getPartList()!=null&&partListDTO.getPartList().size()>0) {
					int viewPagerCount = mainViewPagerAdapter.getCount();
					if (viewPagerCount > 0) {
						View mView;
						boolean firstHasNew = mPluginScrollView.hasNew(0);
						if (currentIndex == 0) {
							mView = mainViewPagerAdapter.getView(0);
							excuteTask(new RefreshNewTask(HomePaperActivity.this, 0, partListDTO
									.getPartList(), mView,null));
						} else if (!firstHasNew) {
							mView = mainViewPagerAdapter.getView(0);
							excuteTask(new RefreshNewTask(HomePaperActivity.this, 0, partListDTO
									.getPartList(), mView,null));
						}
						mainViewPager.setCurrentItem(0);
						mPluginScrollView.scrollToFirst();
					}
				}
			}
		});

	}

	private void getOnLineUserNumber(){
		excuteTask(new QueryOnlineNumberTask());
	}
	/**
	 * Sends the app id as a JSON body with a 30 s connect and 90 s read timeout. success() reads
	 * the reply and, only when Code is 200, forwards the Data count to the handler as USERS_COUNT.
	 * Empty replies, other codes and JSON errors leave the count hidden.
	 */
	class QueryOnlineNumberTask extends BaseTask{
		String result = "";
		
		@Override
		public void doTask() throws JHException {
			try {
				JHHttpClient client =  ContextDTO.getWebClient();
				client.setConnectTimeout(30000);
				client.setReadTimeout(90000);
				result = client.request(HttpUtil.QUERY_ONLINE_NUMBER,
								"{\"appId\":\""+AppSystem.getInstance().getAppId()+"\"}");
			} catch (ContextDTO.UnInitiateException e) {
				fail(e.toString());
				e.printStackTrace();
			}
		}
		
		@Override
		public void success() {
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject obj = new JSONObject(result);
					// For a reply such as {"Code":200,"Data":37}, usercount becomes 37 and the
					// handler shows it in online_userscount.
					if (obj.getInt("Code") == 200) {
						int usersCount = obj.getInt("Data");
						Message msg = handler.obtainMessage();
						msg.what = USERS_COUNT;
						Bundle data = new Bundle();
						data.putInt("usercount", usersCount);
						msg.setData(data);
						handler.sendMessage(msg);
					} 
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			super.success();
		}
		
	}
	
	/**
	 * Builds the pager from partListDTO, which must not be null here. The adapter and page
	 * listener are created once and reused on later calls with new parts. An empty or missing list
	 * shows the netnotdate panel instead, and tapping it retries getFirstPage.
	 */
	private void initMainAdapter() {
		List<PartDTO> parts = partListDTO.getPartList();
		if (parts != null && parts.size() != 0) {
			this.mPluginScrollView.setVisibility(View.VISIBLE);
			if (this.mainViewPagerAdapter == null) {
				this.mainViewPagerAdapter = new HomeViewPagerAdapter(parts,this);
			}
			this.mainViewPagerAdapter.setParts(parts);
			netnotdate.setVisibility(View.GONE);
			mainViewPagerAdapter.setViewId(R.layout.home_main_pager);
			mainViewPagerAdapter.setLoadInfo(HomePaperActivity.this);
			this.mainViewPager.setAdapter(mainViewPagerAdapter);
			// Only index 0 is set on the pager here; a nonzero index is reflected on the tab strip
			// a few lines below.
			if (currentIndex == 0) {
				this.mainViewPager.setCurrentItem(currentIndex);
			} 
			// The tab strip receives lightweight copies holding only the name and id of each
			// channel, in the same order as the pager pages.
			List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
			for (PartDTO partDTO : parts) {
				ReturnPartDTO dto = new ReturnPartDTO();
				dto.setPartName(partDTO.getPartName());
				dto.setPartId(partDTO.getPartId());
				dtos.add(dto);
			}
			this.mPluginScrollView.setParts(dtos);
			this.mPluginScrollView.setViewPager(this.mainViewPager);
			if (currentIndex > 0) {
				this.mPluginScrollView.buttonSelected(currentIndex);
			} 
			if (this.mainViewPagerListener == null) {
				this.mainViewPagerListener = new MainViewPagerLisener();
			}
			mainViewPagerListener.setDoTask(HomePaperActivity.this);
			this.mainViewPager.setOnPageChangeListener(mainViewPagerListener);
		} else {
			netnotdate.setVisibility(View.VISIBLE);
			this.mPluginScrollView.setVisibility(View.GONE);
			netnotdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFirstPage();
				}
			});
		}
	
	}

	/**
	 * Holds partId -> true for channels marked as having new content. The arrival callback fills
	 * it, initMainAdapterOrListener reapplies it after tabs are rebuilt, and doTaskSuccess removes
	 * an entry when a refresh of that channel reports hasMessage false. It is set in an instance
	 * initializer, so it exists before onCreate runs.
	 */
	private Map<String, Boolean> hasNewMessage;
	{
		hasNewMessage = new HashMap<String, Boolean>();
	}

	@Override
	protected void onPause() {
		// Stops carousel rotation while the screen is not in the foreground.
		cancelTimer();
		super.onPause();
	}

	/**
	 * Synchronized on the activity, the same lock ScrollTask takes, so cancellation cannot
	 * interleave with a tick.
	 */
	private synchronized void cancelTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer.purge();
		}
	}

	private synchronized void resumeTimer() {
		if (scrollTimer != null) {
			scrollTimer.cancel();
			scrollTimer.purge();
		}
		scrollTimer = new Timer();
		// First tick after 1 s, then every 5 s. Each call starts a new ScrollTask whose counter
		// restarts at 0, so rotation resumes from carousel page 1 after a pause.
		scrollTimer.schedule(new ScrollTask(), startTime, delay);
	}

	/**
	 * Runs on the Timer's thread and only increments a counter and posts it; all view work happens
	 * in handler on the thread that created the activity. With four carousel pages, ticks 1, 2, 3,
	 * 4, 5 select pages 1, 2, 3, 0, 1.
	 */
	private class ScrollTask extends TimerTask {
		int currentItem = 0;
		@Override
		public void run() {
			Log.i("ScrollTask", "ScrollTask");
			synchronized (HomePaperActivity.this) {
				currentItem++;
				Message message = handler.obtainMessage();
				message.what = SWITCH_IMAGE;
				message.arg1 = currentItem;
				handler.sendMessage(message);
			}
		}
	}

	/**
	 * Refreshes one channel and forwards the result to the activity's doTaskSuccess using the
	 * task's own position, passing hasMessage through. Used by the empty-page retry and by page
	 * selection for marked tabs.
	 */
	private  void getPartInfo(final int position,
			View currentView) {
		excuteTask(new RefreshPartTask(HomePaperActivity.this, position,
				partListDTO.getPartList(), currentView, null) {
			@Override
			protected void doTaskSuccess(List<PartDTO> preParts,
					List<PartDTO> parts, int position, boolean hasMessage,
					boolean hasChangePart) {
				super.doTaskSuccess(preParts, parts, position, hasMessage,
						hasChangePart);
				HomePaperActivity.this.doTaskSuccess(preParts, parts, this.position, hasMessage, hasChangePart);
			}
		});
	}

	/**
	 * 每个界面都可以下拉加载更多
	 * 
	 * @param fromPosition
	 * @param currentView
	 */
	private void getLoadPartInfo(final int fromPosition,
			final View currentView) {
		
		RefreshPartTask task = new RefreshPartTask(HomePaperActivity.this, fromPosition,
				partListDTO.getPartList(), currentView, null){
			@Override
			protected boolean getNetData() {
				boolean needsServer;
				String partId = this.part.getPartId();
				if (!LoadMoreNewsTask.partHasNews(part)) {
					// 从数据库取
					PartDTO tempPart = PartListDBHelper.getInstance().getPartDTO(
							partId);
					if (!LoadMoreNewsTask.partHasNews(tempPart)) {
						// 没有数据，需要到服务器取
						needsServer = true;
					} else {
						// 有数据，本地分类数据同步到本内存
						int index = getPartIndex(partId, parts);
						parts.remove(index);
						parts.add(index, tempPart);
						needsServer = false;
					}
				}else{

					needsServer = false;
				
				}
				return needsServer;
			}
			
			@Override
			protected void showLoading() {
				super.showLoading();
				
			}
			
			@Override
			protected void hideLoading() {
				super.hideLoading();
			
			}
			
			@Override
			protected void doTaskSuccess(List<PartDTO> preParts,
					List<PartDTO> parts, int position, boolean hasMessage,
					boolean hasChangePart) {
				super.doTaskSuccess(preParts, parts, position, hasMessage, hasChangePart);
				HomePaperActivity.this.doTaskSuccess(preParts, parts, this.position, false, hasChangePart);
			
			}
		};
		excuteTask(task);
	}

	/**
	 * 更新频道列表并选中当前频道
	 * 
	 * @param parts 频道列表
	 */
	public void initMainAdapterOrListener(List<PartDTO> parts) {
		List<ReturnPartDTO> dtos = new ArrayList<ReturnPartDTO>();
		for (PartDTO mPart : parts) {
			ReturnPartDTO dto = new ReturnPartDTO();
			dto.setPartName(mPart.getPartName());
			dto.setPartId(mPart.getPartId());
			dtos.add(dto);
		}
		this.mPluginScrollView.setParts(dtos);
		// 更新已经有标识的小黄点
		for (ReturnPartDTO returnPartDTO : dtos) {
			// Markers recorded in hasNewMessage are reapplied after setParts.
			if (hasNewMessage.containsKey(returnPartDTO.getPartId())) {
				this.mPluginScrollView.hasNew(returnPartDTO.getPartId());
			}
		}

		// A non-negative index hides the retry panel; a negative index on a non-empty list is
		// reset to 0 without touching the panel.
		if (currentIndex >= 0) {
			netnotdate.setVisibility(View.GONE);
		} else if (currentIndex < 0 && parts != null && parts.size() > 0) {
			currentIndex = 0;
		} 
		// Example: currentIndex 7 with 5 channels becomes 4.
		if(currentIndex>=dtos.size()){
			currentIndex = dtos.size()-1;
		}
		this.mPluginScrollView.buttonSelected(currentIndex);
	}

	/**
	 * 为新闻详情ListView设置OnScroll监听器
	 * 
	 * @param turnTop 点击后回到列表顶部的ImageView
	 */
	private void newsListViewSetScrollListener(final ListView newsListView,
			final ImageView turnTop) {
		turnTop.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				newsListView.setSelection(0);
			}
		});
		newsListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				// Posts COLUMNGONE once per visible cycle, only while no header refresh is
				// flagged, and clears hotSpotVisible so later scroll events do not repeat it until
				// the flag is set again.
				if (!Configure.isHeaderRefreshBoolean && firstVisibleItem > 0
						&& Configure.hotSpotVisible) {
					handler.sendEmptyMessage(COLUMNGONE);
					Configure.hotSpotVisible = false;
				}
				
				if (firstVisibleItem > 0) {
					if (!Configure.isQieHuan) {
						Configure.isHeaderRefreshBoolean = false;
						Configure.hotSpotVisible = true;
						Configure.isQieHuan = true;
					}
					turnTop.setVisibility(View.VISIBLE);
				} else {
					turnTop.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * 为新闻详情PullToRefreshView设置OnFooterRefresh和OnHeaderRefresh监听器
	 * 
	 * @param mPullToRefreshView
	 * 
	 */
	private void initPullToRefreshTask(PullToRefreshView mPullToRefreshView) {
		mPullToRefreshView.setOnFooterRefreshListener(this);
		mPullToRefreshView.setOnHeaderRefreshListener(this);
	}

	/**
	 * Caches the default paper id in a field, because GetFirstPage reads defaultPaperId rather
	 * than taking it as a parameter.
	 */
	private String getDefaultPaperId() {
		defaultPaperId = NewsApplication.getDefaultNewsId();
		return defaultPaperId;
	}

	// 从当前版本报答数库中获取
	private void getData(String defaultPaperId) {
		partListDTO = PartListDBHelper.getInstance().getPartListDTO(
				defaultPaperId);
		
		long last_into_app = HomeSharedPrefreshUtil.getInstance().getLastIntoAppTime();
		try {
			System.err.println("//////////////////====查询出来的partListdto==="+partListDTO);
			System.err.println("//////////////////====查询出来的partListDTO.getPartList()==="+partListDTO.getPartList());
			System.err.println("//////////////////====查询出来的partListDTO.getPartList().size()==="+partListDTO.getPartList().size());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (partListDTO == null || partListDTO.getPartList() == null
				|| partListDTO.getPartList().size() == 0 || moreThanADay(last_into_app)) {
			getFirstPage();
		} else {
			// 更新UI数据
			initMainAdapter();
		}

	}
	
	//判断时候时间大于一天
		private boolean moreThanADay(long last_into_app){
			long currentTime = System.currentTimeMillis();
			System.err.println("//////////////////====判断的时候的当前时间===="+currentTime);
			if(((currentTime - last_into_app)/24/60/60/1000)>1){
				System.err.println("//////////////////===时间间隔====="+(currentTime - last_into_app));
				return true;
			}
			return false;
		}
	
	/**
	 * 设置标题资料
	 */
	private void setTitle() {
			if(NewsApplication.existDefaultNewsId()){
				defaultpapertitle.setText(NewsApplication
					.getDefaultNewspaperName());
			}
	}

	/**
	 * 初始化界面
	 */
	private void initViewById() {
		refresh_progress = (ProgressBar) findViewById(R.id.refresh_progress);
		defaultpapertitle = (TextView) findViewById(R.id.defaultpapertitle);

		this.online_userscount = (TextView) this
				.findViewById(R.id.online_userscount);
		
		this.mPluginScrollView = (PluginScrollViewNew) this
				.findViewById(R.id.horizontalScrollView);
		
		this.netnotdate = (LinearLayout) findViewById(R.id.netnotdate);

		this.mainViewPager = (ChildViewPager) this
				.findViewById(R.id.mainViewPager);
		this.menuView = findViewById(R.id.home_show_menu);
		initMenuView(menuView);

	}

	/**
	 * 获取第一页数据
	 */
	private  void getFirstPage() {
		excuteTask(new GetFirstPage());
	}

	/**
	 * prepareTask shows a loading dialog. doTask fetches the channel list, stores it, and for the
	 * first channel stores hot news only when hasTurnNews accepts them, otherwise emptying that
	 * channel's hot list; its default news is stored either way. Any exception becomes a
	 * JHException, routing to fail().
	 */
	private class GetFirstPage extends BaseTask{
		ProgressDialog progressDialog = null;
		private PartListDTO mPartListDTO;
		
		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			progressDialog = new ProgressDialog(HomePaperActivity.this, true);
			progressDialog.setMessage(getResources().getString(R.string.loading));
			progressDialog.show();
		}
		
		@Override
		public void doTask() throws JHException {
			try {
				mPartListDTO = HttpRequestUtil
						.getPartListDTO(defaultPaperId);
				if (mPartListDTO != null) {
					PartListDBHelper.getInstance().insertPartList(mPartListDTO);
					if (mPartListDTO.getPartList() != null
							&& mPartListDTO.getPartList().size() > 0) {
						PartDTO part = mPartListDTO.getPartList().get(0);
						// 将当前Part第一页的热点新闻、普通新闻写入数据库中
						boolean hasTurn = LoadMoreNewsTask.hasTurnNews(part
								.getHotSpot());
						if(hasTurn){
							PartListDBHelper.getInstance().insertHotNewsIntoPart(
									part.getHotSpot(), part.getPartId());
						}else{
							part.setHotSpot(new ArrayList<HotSpotNewsDTO>());
						}
						
						PartListDBHelper.getInstance().insertNewsIntoPart(
								part.getDefaultNews(), part.getPartId());
					}
				}
			} catch (Exception e) {
				throw new JHException();
			}
			
		}
		
		/**
		 * Dismisses the dialog; both fail and success call it first, so the dialog closes on every
		 * outcome.
		 */
		protected void finish() {
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
			}
		}
		
		@Override
		public void fail(String errorMessage) {
			finish();
			// On failure the pager is rebuilt from whatever partListDTO already holds, usually the
			// cached database copy.
			initMainAdapter();
			super.fail(errorMessage);
		}
		
		@Override
		public void success() {
			finish();
			// Both times are stored only on success, so a failed fetch leaves the age check in
			// getData to try again on the next launch.
			HomeSharedPrefreshUtil.getInstance().setLastModifyTime(System.currentTimeMillis());
			HomeSharedPrefreshUtil.getInstance().setLastIntoAppTime(System.currentTimeMillis());
			if (mPartListDTO == null) {
				// A null result becomes an empty list holder, so initMainAdapter finds no parts
				// and shows the retry panel.
				mPartListDTO = new PartListDTO();
				}
			partListDTO = mPartListDTO;
			initMainAdapter();
			super.success();
		}
	}
	
	/**
	 * Handles USERS_COUNT, SWITCH_IMAGE and EXITAPPLICATION on the thread that created the
	 * activity; other codes are ignored.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			if (msg.what == USERS_COUNT) {
				Bundle data = msg.getData();
				int usercount = data.getInt("usercount");
				online_userscount.setVisibility(View.VISIBLE);
				online_userscount.setText("在线人数：" + usercount);
			} else if(msg.what == SWITCH_IMAGE){
				
				if (mainViewPager != null
						&& mainViewPager.getAdapter() != null) {
					View currentView = ((ViewPagerAdapter) mainViewPager
							.getAdapter()).getView(currentIndex);
					if (currentView != null) {
						ListView listview = (ListView) currentView
								.findViewById(R.id.home_main_pager_newslistview);

						if (listview.getAdapter() != null
								&& listview.getAdapter().getCount() > 0) {
							if (listview.getFirstVisiblePosition() == 0	&& listview.getAdapter() != null
									&& ((HomeDataAdapter) listview.getAdapter()).getPager() != null) {
								
								   TurnViewPager pagerView = ((HomeDataAdapter) listview.getAdapter()).getPager();
								   if(pagerView != null&&pagerView.getAdapter()!=null){
								     Log.e("pagerView","pagerView!=null" + pagerView + "===" + pagerView.getAdapter().getCount());
									  int currentItem = msg.arg1;
									  pagerView.setCurrentItem(currentItem%pagerView.getAdapter().getCount());
									  try {
										PartDTO part = partListDTO.getPartList().get(currentIndex);
										 List<HotSpotNewsDTO> hots = part.getHotSpot();
										 int page=currentItem%pagerView.getAdapter().getCount();
										 if(hots!=null&&hots.size()>0){
										 
										 // The carousel page count may differ from the hot list
										 // size, so the page index is checked before reading the
										 // hot item.
										 if(page<hots.size()){
											 HotSpotNewsDTO hot =part.getHotSpot().get(currentItem%pagerView.getAdapter().getCount());
											 String newsId=hot.getNewsId();
											 Log.e("currentView","newsId!=null===" + newsId);
											 // Hot items whose newsId equals this fixed value are
											 // reported through browseAdvertise, unless
											 // advertiseMap already records a successful
											 // submission for that ad and the current user.
											 if ((newsId!=null)&&(newsId.equalsIgnoreCase("00000000-0000-0000-0000-000000000000"))) {
												userId = ContextDTO.getUserId();
												Boolean submitted = advertiseMap.get(hot.getADId()+"_"+userId);
												if (submitted== null||submitted==false) {
													 
													AdvertiseResponseDTO advertiseBean = hot.getAdvertiseDTO();
													AdvertiseOperateManager.getInstance().browseAdvertise(HomePaperActivity.this, advertiseBean, 1);
												}
											 }
										 }

									 }
									  } catch (Exception e) {
										e.printStackTrace();
									  }
									 }
								
							}
						}
					}
				}
			}else if (msg.what == EXITAPPLICATION) {
				isExit = false;
			}
		}
	};

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the carousel timer that onPause cancelled.
		startTimer();
		if (online_userscount != null) {
		}
		setRelelation();
		
	}

	/**
	 * 检测是否存在未读的爆料消息
	 */
	private void setRelelation() {

		boolean hasRelelation = UserSettingHelper.hasNewDiscloseMessage(this);
		if (hasRelelation) {
			revelations.setVisiblePoint(View.VISIBLE);
		} else {
			revelations.setVisiblePoint(View.INVISIBLE);
		}

		NewsApplication.getInstance().setDisclosedCallback(
				new IDisclosedArrive() {

					@Override
					public void hasNewDisclosed(String content) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								revelations.setVisiblePoint(View.VISIBLE);
							}
						});
						Log.e("hasNewDisclosed","hasNewDisclosed..");
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if((resultCode==RESULT_OK)&&(requestCode==REQUEST_CODE_GO_TO_NEWS_CONTENT)){
			if (mainViewPager != null&& mainViewPager.getAdapter() != null) {
				View currentView = ((ViewPagerAdapter) mainViewPager.getAdapter()).getView(currentIndex);
				if (currentView != null) {
						ListView listview = (ListView) currentView.findViewById(R.id.home_main_pager_newslistview);

						if (listview.getAdapter() != null && listview.getAdapter().getCount() > 0) {
						     ((BaseAdapter) listview.getAdapter()).notifyDataSetChanged();
						}
				   }
			}
		}
	}

	/**
	 * 打开定时任务
	 */
	private void startTimer() {
		View currentView = mainViewPager.getChildAt(currentIndex);
		boolean noCurrentView = currentView == null;
		
		Log.i("startTimer", "currentIndex==" + currentIndex
				+ "flag ====" + !noCurrentView);
		resumeTimer();
	}

	@Override
	protected void setFullScreen() {
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}

	@Override
	protected void quitFullScreen() {
		final WindowManager.LayoutParams attrs = getWindow().getAttributes();
		attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setAttributes(attrs);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
	}

	/**
	 * 加载某一个分类信息
	 * @param fromPosition
	 * @param currentView
	 */
	@Override
	public void loadPart(int fromPosition, View currentView) {
		try {
			PullToRefreshView refreshView = (PullToRefreshView) currentView
					.findViewById(R.id.home_main_pull_refresh_view);
			if (refreshView != null) {
				refreshView.onFooterRefreshComplete();
				refreshView.onHeaderRefreshComplete();
			}
			loadPartInfo(fromPosition, currentView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadPartInfo(int fromPosition, View currentView) {
		getLoadPartInfo(fromPosition,
				currentView);
	}

	/**
	 * Retry click for a page that showed no news; it refetches that channel by position.
	 */
	private class RefreshData implements View.OnClickListener {
		private int position;
		private View view;

		public RefreshData(int position, View view) {
			this.position = position;
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			getPartInfo(position, view);
		}

	}

	@Override
	public void doTaskOnPageSelected(int position) {
		mPluginScrollView.buttonSelected(position);
		currentIndex = position;
		mainViewPager.setCurrentItem(position);
		View view = ((ViewPagerAdapter) mainViewPager.getAdapter())
				.getView(currentIndex);
		if (mPluginScrollView.hasNew(currentIndex)) {
			getPartInfo(currentIndex, view);
		}
	}

	/** 监听到按键时执行事件 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			if (menuView.getVisibility() == View.VISIBLE) {
				menuView.setVisibility(View.GONE);
			} else {
				menuView.setVisibility(View.VISIBLE);
			}
			if (super.onKeyUp(keyCode, event)) {
				result = false;
			}
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			exit();
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}

	/** 退出程序,点击两次返回键 退出程序 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			this.showToast("再按一次退出程序");
			handler.sendEmptyMessageDelayed(EXITAPPLICATION, 2000);
		} else {
			finish();
		}
	}
	
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		partDownRefresh = true;
		View mView = mainViewPagerAdapter.getView(currentIndex);
		try {
			String partid = partListDTO.getPartList().get(currentIndex).getPartId();
			String refreshDate = Common.setCommentReplyTime(HomeSharedPrefreshUtil.getInstance().getColumnRefreshTime(partid));
			HomeSharedPrefreshUtil.getInstance().setColumnRefreshTime(new Date(), partid);
			view.setLastUpdated(refreshDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		excuteTask(new RefreshNewTask(this, currentIndex, partListDTO
				.getPartList(), mView,view));
		
	}

	@Override
	public void onFooterRefresh(final PullToRefreshView view) {
		partUpRefresh = true;
		View mView = mainViewPagerAdapter.getView(currentIndex);
		excuteTask(new LoadMoreTask(this, currentIndex, partListDTO.getPartList(), mView,view));
	}

	/**
	 * Load-more with no loading indicator, since both overrides are empty; failure shows a toast
	 * after the base handling.
	 */
	private class LoadMoreTask extends LoadMoreNewsTask {

		public LoadMoreTask(Context context, int position, List<PartDTO> parts,
				View mView, PullToRefreshView mListener) {
			super(context, position, parts, mView, mListener);
		}

		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,
				List<PartDTO> parts, int position, boolean hasMessage,
				boolean hasChangePart) {
			super.doTaskSuccess(preParts, parts, position, hasMessage, hasChangePart);
			HomePaperActivity.this.doTaskSuccess(preParts, parts, position, hasMessage, hasChangePart);
		}
		
		
		@Override
		protected void showLoading() {
			
		}

		@Override
		protected void hideLoading() {
			
		}

		@Override
		public void fail(JHException e) {
			super.fail(e);
			Toast.makeText(HomePaperActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}

	// 刷新任务
	private class RefreshNewTask extends RefreshPartTask {

		public RefreshNewTask(Context context, int position,
				List<PartDTO> parts, View mView, PullToRefreshView mListener) {
			super(context, position, parts, mView,mListener);

		}

		@Override
		protected void doTaskSuccess(List<PartDTO> preParts,
				List<PartDTO> parts, int position, boolean hasMessage,
				boolean hasChangePart) {
			super.doTaskSuccess(preParts, parts, position, hasMessage,
					hasChangePart);
			HomePaperActivity.this.doTaskSuccess(preParts, parts, position, hasMessage, hasChangePart);
		}

		
		@Override
		protected void showLoading() {
			
		}

		@Override
		protected void hideLoading() {
			
		}
		
		@Override
		public void fail(JHException e) {
			super.fail(e);
			Toast.makeText(HomePaperActivity.this, "获取数据失败", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Shared completion for all channel tasks. It clears the refreshed channel's marker when
	 * hasMessage is false, remaps indices if the channel list changed, then refills the page at
	 * prePosition and restarts the carousel timer.
	 */
	private void doTaskSuccess(List<PartDTO> preParts, List<PartDTO> parts,
			int position, boolean hasMessage, boolean hasChangePart) {
		int prePosition = position;
		Log.i("mainViewPager count", "===" + mainViewPager.getChildCount());

		// The fallback id is used only when preParts lacks the position; getPartIndex then finds
		// nothing, and a changed list maps prePosition to 0.
		String prePartId = "00000000-0000-0000-0000-000000000000";
		if (preParts != null && position < preParts.size()) {
			prePartId = preParts.get(position).getPartId();
			if (hasNewMessage.containsKey(prePartId) && (!hasMessage)) {
				hasNewMessage.remove(prePartId);
			}
		}

		// Channels are matched by id rather than position. Example: preParts [A,B,C] with B
		// current and refreshed, and new parts [C,B]: currentIndex becomes 1 and prePosition 1;
		// had A been refreshed, it is gone and prePosition becomes 0.
		if (hasChangePart) {
			String currentPartId = preParts.get(currentIndex).getPartId();
			int currentPosition = LoadMoreNewsTask.getPartIndex(currentPartId, parts);
			if (currentPosition < 0) {
				currentPosition = 0;
			}
			mainViewPagerAdapter.setParts(parts);
			currentIndex = currentPosition;
			prePosition = LoadMoreNewsTask.getPartIndex(prePartId, parts);
			if (prePosition == -1 && parts.size() > 0) {
				prePosition = 0;
			}
			mainViewPagerAdapter.resetData(mainViewPager, currentPosition);
			mainViewPagerAdapter.notifyDataSetChanged();
			mainViewPager.setCurrentItem(currentIndex);
		}

		// With no channels, the retry panel replaces the tabs, and the method returns before the
		// timer restarts.
		if (parts == null || parts.size() == 0) {
			// 没有分类
			netnotdate.setVisibility(View.VISIBLE);
			mPluginScrollView.setVisibility(View.GONE); 
			netnotdate.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getFirstPage();
				}
			});
			return;
		}

		mPluginScrollView.setVisibility(View.VISIBLE);
		// 更新分类
		initMainAdapterOrListener(parts);

		final PartDTO part = parts.get(prePosition);
		// 获取界面中的新闻ListView
		final View partView = mainViewPagerAdapter
				.getView(prePosition);
		if (partView != null) {

			newsListView = (ListView) partView
					.findViewById(R.id.home_main_pager_newslistview);
			final PullToRefreshView mPullToRefreshView = (PullToRefreshView) partView
					.findViewById(R.id.home_main_pull_refresh_view);
			ImageView turnTop = (ImageView) partView
					.findViewById(R.id.huitop);
			mPullToRefreshView.setTag(newsListView);
			initPullToRefreshTask(mPullToRefreshView);
			homeDataAdapter = (HomeDataAdapter) newsListView
					.getAdapter();
			// An existing adapter is reused; a new one receives handler, the same Handler used for
			// the screen's messages.
			if (homeDataAdapter == null) {
				homeDataAdapter = new HomeDataAdapter(this,handler);
			}
			homeDataAdapter.setDataList(part);
			// After load-more only a notify is done, so the list keeps its scroll position;
			// otherwise the adapter is set again, which returns the list to its top. The flag is
			// cleared after one use.
			if (partUpRefresh) {
				homeDataAdapter.notifyDataSetChanged();
				partUpRefresh = !partUpRefresh;
			} else {
				newsListView.setAdapter(homeDataAdapter);
				homeDataAdapter.notifyDataSetChanged();
			}

			RelativeLayout rl_partnodata = (RelativeLayout) partView
					.findViewById(R.id.rl_partnodata);
			LinearLayout ll_partnodata = (LinearLayout) partView
					.findViewById(R.id.ll_partnodata);
			// A channel with neither default nor hot news shows the no-data panel with a retry
			// click, hides the list and pull view, and returns before listeners are set or the
			// timer restarts.
			if (part == null
					|| ((part.getDefaultNews() == null || part
							.getDefaultNews().size() == 0) && (part
							.getHotSpot() == null || part
							.getHotSpot().size() == 0))) {
				rl_partnodata.setVisibility(View.VISIBLE);
				newsListView.setVisibility(View.GONE);
				ll_partnodata.setOnClickListener(new RefreshData(
						prePosition, partView));
				mPullToRefreshView.setVisibility(View.GONE);
				return;
			}

			mPullToRefreshView.setVisibility(View.VISIBLE);
			rl_partnodata.setVisibility(View.GONE);
			newsListView.setVisibility(View.VISIBLE);
			
			 newsListViewSetScrollListener(newsListView,
			 turnTop);
			newsListView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// With a hot-spot carousel, row 0 is the carousel, so article rows are
							// shifted by one. A tap on the carousel row gives index -1, and the
							// lookup exception is caught and printed.
							if (onItemClick) {
								onItemClick = false;
								try {
									int pos;
									// 有热点轮播图时列表首项为轮播图
									if(part.getHotSpot()!=null&&part.getHotSpot().size()!=0){
										pos = position - 1;
									}else{
										pos = position;
									}
									final ReturnNewsDTO returnNewsDTO = part
											.getDefaultNews().get(pos);
									NewsContentActivity
											.startActivityWithNames(HomePaperActivity.this,
													returnNewsDTO,
													part.getPartName(),
													(ArrayList<ReturnNewsDTO>) part.getDefaultNews(),
													pos);
									homeDataAdapter.notifyDataSetChanged();
									
								} catch (Exception e) {
									e.printStackTrace();
								}
								onItemClick = true;
							}
						}

					});
		}

		// Restarts rotation so the refreshed page's carousel begins from its first tick.
		startTimer();
	}
}
