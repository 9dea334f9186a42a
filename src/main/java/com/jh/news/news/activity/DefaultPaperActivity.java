/*
 * Runs the home screen for one newspaper: a swipeable carousel of hot-spot items sits above a
 * tabbed pager, and each column gets its own pull-to-refresh news list, alongside weather, an
 * online-user count, a paper picker popup and a bottom menu. initView wires the views and chooses
 * the paper, then initNetData loads the columns through a pending QueryFirstPartCallBack, a
 * first-page task or the hot-spot request, and every route ends in initHotSpotData and
 * initPageColumn. Each column list is filled by getNetData, which reads cached news from
 * NewsDBHelper, queries the server on a BaseTask and merges the reply by type: 0 for direct loads,
 * 1 for footer pulls, 2 for header pulls. The carousel Timer and the tasks reach the views through
 * the Handler message codes or runOnUiThread, and static state such as Configure.columnPages and
 * Configure.hotSpotVisible is shared across these paths.
 */
package com.jh.news.news.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.about.view.PullToRefreshView.OnFooterRefreshListener;
import com.jh.common.about.view.PullToRefreshView.OnHeaderRefreshListener;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.util.CommonUtils;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.common.cache.CachedPreferencesWrapper;
import com.jh.common.image.ImageLoader;
import com.jh.common.location.JHLocationListener;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.location.ProviderEnum;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.JHIOException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.controller.ReadStatus;
import com.jh.news.com.receiver.LogoutReceiver;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.Configure;
import com.jh.news.com.utils.ConfigureCache;
import com.jh.news.com.utils.DateUtil;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.PLog;
import com.jh.news.com.utils.Utils;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.more.activity.SettingActivity;
import com.jh.news.news.adapter.DataAdapter;
import com.jh.news.news.adapter.ViewPagerAdapter;
import com.jh.news.news.db.ColumnDBHelper;
import com.jh.news.news.db.NewsDBHelper;
import com.jh.news.news.db.NewsDBHelperCtrol;
import com.jh.news.news.model.ColumnAndListBean;
import com.jh.news.news.model.GetModifyDto;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.INewsArrive;
import com.jh.news.news.model.QueryMoreNewsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.model.ReturnNewsListDTO;
import com.jh.news.news.model.ReturnPaperDTO;
import com.jh.news.news.model.ReturnPartDTO;
import com.jh.news.news.model.ReturnPartListDTO;
import com.jh.news.news.utils.QueryFirstPartCallBack;
import com.jh.news.news.utils.QueryFirstPartTask;
import com.jh.news.news.view.BundleLinearLayout;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.news.view.PluginScrollView;
import com.jh.news.start.model.ReturnWeatherDTO;
import com.jh.news.start.preferences.LoadingHelper;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.util.DensityUtil;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 功能: 默认第一个新闻报纸<br>
 **/
public class DefaultPaperActivity extends BaseActivity implements AnimationListener, OnClickListener {

	/**
	 * Log tag passed to PLog.d in showMenu.
	 */
	public static final String MENU = "menu";

	private PluginScrollView mPluginScrollView;

	private RelativeLayout pagerjiaxiang;

	private ImageView pagerJiaxiangTianqi;

	private TextView pagerjiaxiangname;

	private TextView pagerjiaxiangwendu;

	private RelativeLayout pagerszcity;

	private ImageView pagerszcitytianqi;

	private TextView pagerszcityname;

	private TextView pagerszcitywendu;
	
	private ViewPager viewPager;
	
	private final int listViewCount = 1;
	
	private ViewPagerAdapter viewPagerAdapter;
	
	private ChildViewPager childviewPager;
	
	private List<View> mainviewlist;
	/**是否有新添加的报纸*/
	private boolean paperListNewBoolean = false;

	private final int maxCount = 2;
	private final int columnCount = 6;
	/**温度 符号*/
	private final String temperature = "℃";
	/**温度 分隔符*/
	private final String temperaturegang = "/";
	
	private BundleLinearLayout defaultpaperlayout;
	/**报纸名称*/
	private TextView defaultpapertitle;
	/**轮播图片条标题*/
	private TextView takeTurnstitle;
	/**动画时间 360毫秒*/
	private final int animationTime = 360;
	private final int refreshTime = 1000;
	private static final int DELAYED = 2;
	private static final int MARKPULL = 2;
	private static final int MARKDOWN = 1;
	private static final int HIGHPULL = 6;
	/**切换轮播图片*/
	private static final int IMAGESWITCH = 6;
	private final int three = 3;
	private final int four = 4;
	private View menuView;
	/**动画距离*/
	private int distanceAnimationJL = 191;
	/**栏目列表滑动动画*/
	private TranslateAnimation clumenlistlayoutin;
	/**栏目列表滑动动画*/
	private TranslateAnimation clumenlistlayoutout;
	
	private TranslateAnimation columnlayoutin;
	
	private TranslateAnimation columnlayoutout; 
	/**报纸列表*/
	private List<ReturnPaperDTO> mMyPapers = null;

	private User user = null;
	
	/**当前报纸*/
	private ReturnPaperDTO returnPaperDTO;
	/**返回栏目DTO*/
	private ReturnPartListDTO returnPartListDTO;
	
	/**
	 * Last news list returned to getNetData; its success sets this field before
	 * dealRefreshReturnDate and dealAddMoreReturnDate read it, so those two methods always work on
	 * the current response.
	 */
	private ReturnNewsListDTO returnNewsListDTO;
	
	/**
	 * Columns cached in ColumnDBHelper for the current paper; initNetData reads only its size, and
	 * a size of 0 sends loading through getFirstPage instead of the hot-spot request.
	 */
	private List<ReturnPartDTO> partList;
	
	private RelativeLayout columnlayout;
	
	private ImageView columnlayoutempty;

	private RelativeLayout clumenlistlayout;

	private TextView newspaperName;
	/**变更报纸背景*/
	private ImageView chooseBg;
	/**无数据布局*/
	private LinearLayout netnotdate;
	/**网络不可用布局*/
	private LinearLayout netnotenable;
	/**变更报纸布局*/
	private RelativeLayout selectnewpager;
	/**变更报纸 选择PopupWindow*/
	private PopupWindow selectnewpagerwindow;
	/**变更报纸 选择布局*/
	private LinearLayout selectnewpagerwindowlayout;
	/**设置网络 点击刷新图片*/
	private ImageView setNetRefreshIv;
	/**设置网络 点击刷新文字*/
	private TextView setNetRefreshTv;
	/**轮播间隔毫秒*/
	private long delay = 2000;
	private ImageView logoImageView;
	private TextView dateTextView;
	
	private LinearLayout addnewbutton;
	/**网络恢复后停止检测的标志*/
	private boolean refreshPaperWhenNetConnection;

	/**最右侧刷新所有图标*/
	private ImageView refresh_all;
	private ProgressBar refresh_progress;
	/**各栏目刷新次数*/
	private Map<String, Integer> refreshtime;
	/**当前轮播位置*/
	private int currentItem = 0;
	
	/**热播图片点击监听*/
	View.OnClickListener clickListener = new OnClickListener() {
		// Opens NewsContentActivity for a carousel image using the three tags initHotSpotData set
		// on it: the hot-spot item, the whole hot-spot list and its index. A missing tag or failed
		// cast is printed and otherwise ignored.
		@Override
		public void onClick(View v) {
			try {
				HotSpotNewsDTO dto = (HotSpotNewsDTO) v.getTag(R.id.scrollgridview_default_news);
				NewsContentActivity.startActivityWithNames(DefaultPaperActivity.this, dto,
						(ArrayList) v.getTag(R.id.scrollgridview_part_list),
						((Integer) v.getTag(R.id.scrollgridview_part_position)).intValue());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	/** 当前栏目*/
	private int creenColumnOption = 0;
	/**第一次加载栏目日期*/
	private Date columnFristDate;
	/**当前加载栏目日期*/
	private Date columnCreenDate;
	/**
	 * Counts header pulls on the current column; onHeaderRefresh adds one per pull and
	 * onPageSelected resets it to 0.
	 */
	private int columCount = 0;
	
	private PopupWindow popupWindow = null;
	/**轮播图片*/
	private List<ImageView> takeTurnsImageViews;
	/**轮播标题*/
	private String[] takeTurnsTitles;
	/**轮播点*/
	private List<View> takeTurnsdots;
	
	private ImageView[] hotspotIndex = null;

	/**
	 * Handler message codes: COLUMNVISIBLE slides the hot-spot area in, COLUMNGONE slides it out,
	 * ANIMATIONMARK hides it once the slide-out ends, EXITAPPLICATION clears the double-back exit
	 * flag.
	 */
	public static final int COLUMNVISIBLE = 8;
	public static final int COLUMNGONE = 10;
	public static final int ANIMATIONMARK = 88;
	public static final int EXITAPPLICATION = 1000;
	private static final int SLEEPTIME = 100;
	/**刷新失败*/
	private static final int REFRESH_FALE = 201;
	/**
	 * Delay in milliseconds before initPopupWindow first shows the bottom menu.
	 */
	private static final int LONGSLEEPTIME = 500;
	private IntentFilter intentFilter = null;
	private BroadcastReceiver receiver = null;
	private int hotspotNum = 0;
	
	/**默认每次获取新闻条数*/
	private static final int DEFAULTNEWNUMBEROFBRANCHES = 20;
	private Context mcontext;
	private static int defaultVPIndex = 0;
	private static final int AUTO_CHANGE_HOTSPOT_INTERVAL = 3000;//3000毫秒
	
	public static final int THREAD_SLEEP = 100;
	private NewsDBHelper newsDBHelper ;
	private ColumnDBHelper columnDBHelper;
	/**进入个人中心*/
	public final static int REQUEST_CODE_GO_TO_USER_CENTER = 2000;
	/** 变更报纸*/
	private static final int REQUEST_CODE_PAPEREDIT = 1000;
	public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 5000;
	/** 查看更多报纸*/
	public final static int REQUEST_CODE_GO_TO_NEWS_LIST = 4000;
	/** 启动页*/
	private static final int RESULTCODE = 2000;
	public final static int REQUEST_CODE_GO_TO_LOADING = 6000;

	/**
	 * The four menu buttons are found once in initOptionMenuBt, when menuView is first inflated,
	 * and stay null until then; that is why onResume checks userCenter for null.
	 */
	private ImageButton opbt = null;
	private ImageButton userCenter = null;
	private ImageButton paperEditBt = null;
	private ImageButton sixinBt = null;
	
	/**
	 * Preferences named modifydate, keyed by column part id, holding the newest modifiedOn time in
	 * milliseconds; getModifiedDate reads and seeds them and setModifiedDate overwrites them.
	 */
	private CachedPreferencesWrapper sharedPreferences = new CachedPreferencesWrapper("modifydate", AppSystem.getInstance().getContext());
	/**
	 * Assigned at the end of initView, so onResume starts QueryOnlineNumberTask only once initView
	 * has run.
	 */
	private TextView onlineUserscount;
	
	/**
	 * Fetches the online user count for this app on a BaseTask: doTask keeps the raw reply, and
	 * success parses it and passes the number to the Handler, which is the only code that writes
	 * the TextView.
	 */
	class QueryOnlineNumberTask extends BaseTask{
		String result="";
		@Override
		public void doTask() throws JHException {
			try {
				JHHttpClient client = ContextDTO.getWebClient();
				// Connect timeout 30 s and read timeout 90 s, longer than the 30 s read timeout of
				// the news requests.
				client.setConnectTimeout(30000);
				client.setReadTimeout(90000);
				result = client.request(HttpUtil.QUERY_ONLINE_NUMBER,
						"{\"appId\":\"" + AppSystem.getInstance().getAppId()
								+ "\"}");
			} catch (UnInitiateException e) {
				// An uninitialised web client fails the task with the exception text, and result
				// stays empty.
				this.fail(e.toString());
				e.printStackTrace();
			}
		}

		public void success() {
			// Only a non-empty reply whose Code is 200 is used; a reply of {"Code":200,"Data":37}
			// posts USERS_COUNT with usercount 37, and other codes or unparseable text post
			// nothing.
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("Code");
					if (code == 200) {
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
		};
	}

	@Override
	public void setTheme(int resid) {
		super.setTheme(resid);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setFullScreen();
		mcontext = this;
		// The location service and listener are created before initView; onResume registers the
		// listener, and NewsJHLocationListener unregisters and clears it after the first fix.
		mLocationService = LocationService.getInstance();
		mJhLocationListener = new NewsJHLocationListener();
		// These Configure flags are static, so each new activity starts with the header-refresh
		// flag cleared and the hot-spot area marked visible.
		Configure.isHeaderRefreshBoolean = false;
		Configure.hotSpotVisible = true;
		paperListNewBoolean = false;
		if (NewsApplication.getInstance().isExceptionLoad() || LoadingHelper.getUserPreferences(DefaultPaperActivity.this) == 5) {
		}
		NewsApplication.getInstance().setExceptionLoad(false);
		initView();
		((PublicApplication) this.getApplication()).setRootActivity(this);
		// When both the no-always and only-wifi image settings read 0, the always option is set to
		// 1, so one of the three is non-zero.
		if(UserSettingHelper.getLoadImageType_noAlways(DefaultPaperActivity.this) == 0
			&& UserSettingHelper.getLoadImageType_onlywifi(DefaultPaperActivity.this) == 0)
		{
			UserSettingHelper.setLoadPicWhenReadNews_always(DefaultPaperActivity.this, 1);
		}
	}

	/** 初始化控件 */
	private void initView() {
		quitFullScreen();//取消全屏设置
		setContentView(R.layout.activity_mainviewpager);
		// A stored loading preference of 4 is advanced to 5 each time the layout is built;
		// onActivityResult rebuilds the layout only when the value is 3 or 4.
		if (LoadingHelper.getUserPreferences(this) == 4) {
			LoadingHelper.setUserPreferences(this, 5);
		}
		
		// 最右侧刷新所有图标
		refresh_all = (ImageView)findViewById(R.id.refresh_all);
		refresh_progress = (ProgressBar)findViewById(R.id.refresh_progress);
		// The refresh icon starts a RefreshTask, which reloads the paper's columns and hot spot
		// from scratch and shows a progress bar in place of the icon while it runs.
		refresh_all.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				BaseExcutor excutor = new BaseExcutor(new RefreshTask());
				excutor.execute();
			}
		});
		
		NewsApplication application = (NewsApplication)this.getApplication();
		// The application reports new items per column through this callback; onDestroy sets it
		// back to null so a finished activity is no longer called.
		application.setCallback(new INewsArrive() {
			
			@Override
			public void hasNews(final String partId) { 
				try {
					// The tab strip is changed through runOnUiThread, so the change runs on the UI
					// thread whatever thread calls hasNews; an exception while posting is printed
					// and dropped.
					DefaultPaperActivity.this.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mPluginScrollView.hasNew(partId);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		
		LogUtil.println(System.currentTimeMillis() + "主页数据开始初始化时间");
		
		netnotdate = (LinearLayout) findViewById(R.id.netnotdate);
		netnotenable = (LinearLayout) findViewById(R.id.netnotenable);
		setNetRefreshIv = (ImageView) findViewById(R.id.activity_main_refresh_iv);
		setNetRefreshTv = (TextView) findViewById(R.id.activity_main_refresh_tv);
		mPluginScrollView = (PluginScrollView) findViewById(R.id.horizontalScrollView);
		
		pagerjiaxiang = (RelativeLayout) findViewById(R.id.pager_jiaxiang);
		pagerJiaxiangTianqi = (ImageView) findViewById(R.id.pager_jiaxiang_tianqi);
		pagerjiaxiangname = (TextView) findViewById(R.id.pager_jiaxiang_name);
		pagerjiaxiangwendu = (TextView) findViewById(R.id.pager_jiaxiang_wendu);
		pagerszcity = (RelativeLayout) findViewById(R.id.pager_szcity);
		pagerszcitytianqi = (ImageView) findViewById(R.id.pager_szcity_tianqi);
		pagerszcityname = (TextView) findViewById(R.id.pager_szcity_name);
		pagerszcitywendu = (TextView) findViewById(R.id.pager_szcity_wendu);
		childviewPager = (ChildViewPager)findViewById(R.id.childViewPager);
		defaultpapertitle = (TextView)findViewById(R.id.defaultpapertitle);

		// With a fixed default news id the title comes from the application at once; otherwise the
		// hot-spot response fills it later.
		if (NewsApplication.existDefaultNewsId()) {
			defaultpapertitle.setText(NewsApplication.getDefaultNewspaperName());
		}
		defaultpaperlayout = (BundleLinearLayout)findViewById(R.id.defaultpaperlayout);
		defaultpaperlayout.setHandler(handler);

		clumenlistlayout = (RelativeLayout) findViewById(R.id.clumenlistlayout);
		columnlayout = (RelativeLayout) findViewById(R.id.columnlayout);
		columnlayoutempty = (ImageView) findViewById(R.id.columnlayout_empty);
		/** 变更报纸 容器布局 */
		selectnewpager = (RelativeLayout) findViewById(R.id.selectnewpager);
		chooseBg = (ImageView) findViewById(R.id.activity_mainviewpager_choosepaper_bg);// 变更报纸BG
		// Clicks on the picker header reach onClick, which shows selectnewpagerwindow as a
		// drop-down under it or closes it.
		selectnewpager.setOnClickListener(this);
		// The 191 slide distance goes through DensityUtil.dip2px here, before initAnimation builds
		// the slides from it.
		distanceAnimationJL = (int) DensityUtil.dip2px(this,
				distanceAnimationJL);
		selectnewpagerwindowlayout = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.pagerwindowlayout, null);

		// Built non-focusable with WRAP_CONTENT size; initPageChang refills its content and
		// onKeyUp closes it on back.
		selectnewpagerwindow = new PopupWindow(selectnewpagerwindowlayout,
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, false);
		selectnewpagerwindow.setBackgroundDrawable(new BitmapDrawable());

		/**
		 * 注册广播,查询是否登入
		 */
		LogoutReceiver logoutReceiver = new LogoutReceiver(DefaultPaperActivity.this);// 声明广播类
	    // Listens on the local broadcast manager for the login broadcast action, using a
	    // LogoutReceiver that holds this activity.
	    LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(DefaultPaperActivity.this);// 创建本地广播管理类
	    IntentFilter filter = new IntentFilter();// 创建过滤器
	    filter.addAction("com.jh.login.broadcast");// 设置过滤器监听的广播
	    localBroadcastManager.registerReceiver(logoutReceiver,filter);// 注册本地广播

		// Recreated on every layout build; initPageColumn puts each column's part id here with 0.
		refreshtime = new HashMap<String, Integer>();
		// 栏目的数据库
		columnDBHelper = ColumnDBHelper.getInstance();
		
		// 新闻的数据库
		newsDBHelper = NewsDBHelper.getInstance();

		// The current user comes from the application; queryData refreshes it for this activity
		// and, when the returned user DTO reports a result, showData fills the weather views.
		user = NewsApplication.getCurrentUser();
		
		user.queryData((Activity)mcontext, new Runnable(){
			@Override
			public void run() {
				if (user.getReturnUserDTO().isResult()) {
					showData(user.getPapers());
				}
			}
		});
		ConfigureCache.CreenDate = Utils.GetCreenDate();

		// A fixed default news id gives a one-paper picker and disables switching; otherwise the
		// picker is built from the user's paper list when there is one.
		if (NewsApplication.existDefaultNewsId()) {
			// 专用报刊，直接进入相应报刊界面
			initSpecificPaper();
			selectnewpager.setEnabled(false);
			chooseBg.setVisibility(View.GONE);
		} else if (user.getPaperInfoDTOs() != null) {
			initPageChang(user.getPaperInfoDTOs());
		}

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				// A true paper extra selects ConfigureCache.UserPaper, and paperListNewBoolean
				// turns true only when that paper is absent from ConfigureCache.UserPapers, which
				// later makes back and paper switching offer to subscribe. Every other path uses
				// the user's default paper; a missing extra reads as false.
				Boolean paperGiven = bundle.getBoolean("paper");
				if (paperGiven) {
					returnPaperDTO = ConfigureCache.UserPaper;
					if (ConfigureCache.UserPapers != null) {
						if (ConfigureCache.UserPapers
								.get(returnPaperDTO.getPaperId()) == null) {
							paperListNewBoolean = true;
						} else {
							paperListNewBoolean = false;
						}
					} else {
						paperListNewBoolean = false;
					}
				} else {
					paperListNewBoolean = false;
					returnPaperDTO = user.getDefaultPaper();
				}
			} else {
				returnPaperDTO = user.getDefaultPaper();
			}
		} else {
			returnPaperDTO = user.getDefaultPaper();
		}
		// Data loading and the menus are built only with a network; without one the no-network
		// layout shows and onResume polls until the network returns.
		if(checkNewWork(true))
		{
			initNetData();
			initAnimation();
			initPopupWindow();
			initOptionMenuBt();
			netnotenable.setVisibility(View.GONE);
		}
		else
		{
			netnotenable.setVisibility(View.VISIBLE);
		}		
		/** 在线人数 */
		onlineUserscount = (TextView) findViewById(R.id.online_userscount);
	}

	/**
	 * Builds the four slides once, guarded by columnlayoutout being null: the hot-spot area moves
	 * up by distanceAnimationJL to hide and back down to show, the column list moves with it, and
	 * each slide lasts animationTime, 360 ms.
	 */
	void initAnimation() {
		if (columnlayoutout == null) {
			/** 热播区上移隐藏动画 **/
			columnlayoutout = new TranslateAnimation(0, 0, 0,
					-distanceAnimationJL);
			// onAnimationEnd acts on this animation alone, hiding the area afterwards, because a
			// TranslateAnimation moves only the drawing and not the view's layout.
			columnlayoutout.setAnimationListener(this);
			columnlayoutout.setDuration(animationTime);
			/** 热播区下移显示动画 **/
			columnlayoutin = new TranslateAnimation(0, 0, -distanceAnimationJL,
					0);
			columnlayoutin.setDuration(animationTime);
			columnlayoutin.setAnimationListener(this);
			/** 栏目列表上移动画 **/
			clumenlistlayoutin = new TranslateAnimation(0, 0, 0,
					-distanceAnimationJL);
			clumenlistlayoutin.setDuration(animationTime);
			/** 栏目列表下移动画 **/
			clumenlistlayoutout = new TranslateAnimation(0, 0,
					-distanceAnimationJL, 0);
			clumenlistlayoutout.setDuration(animationTime);
		}
	}
	
	/**
	 * Requests the paper's recommended items and columns in one call and fills the carousel, the
	 * column pages and, when there is no fixed default news id, the title. A progress dialog is
	 * built each time but shown only when dialog is true, and both success and fail dismiss it.
	 */
	void getNetHotSpotData(boolean dialog)
	{
		final ProgressDialog progressDialog = new ProgressDialog(DefaultPaperActivity.this, true);
		progressDialog.setMessage(getResources().getString(
				R.string.loading));
		if(dialog){
			progressDialog.show();
		}
		BaseTask baseTask = new BaseTask(){
			// The response is held on the task, and success copies it to the activity field.
			private ReturnPartListDTO returnPartListDTO;
			@Override
			public void doTask() throws JHException {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
	    			client.setConnectTimeout(30000);
	    			client.setReadTimeout(30000);
					// The request body is built by string concatenation around the current paper
					// id, so returnPaperDTO must be set before this method runs.
					String req ="{ \"paperId\":\"" + returnPaperDTO.getPaperId() + " \"}";						 
					String result =client.requestGzip(HttpUtil.URL_BASE+"/Pelmedor.AMP.News.SV.STNewsSV.svc/INewsStageTwo/QueryRecommand", req);
					System.err.println("---++++---" + result);
					LogUtil.println(System.currentTimeMillis() + "热播获取网络结束获取时间");
					this.returnPartListDTO = GsonUtil.parseMessage(result, ReturnPartListDTO.class);
					LogUtil.println(System.currentTimeMillis() + "热播数据解析时间");
				} catch (UnInitiateException e) {
					e.printStackTrace();
				}
			}
			
			public void fail(String errorMessage) {	
				super.fail(errorMessage);
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			
			public void success() {	
				super.success();
				// This copy must come before initHotSpotData, whose empty branch reads the
				// activity's returnPartListDTO to choose between the no-data layout and the empty
				// hot-spot placeholder.
				DefaultPaperActivity.this.returnPartListDTO = this.returnPartListDTO;
				if(this.returnPartListDTO != null)
				{
					initHotSpotData(returnPartListDTO.getHotSpot());
					initPageColumn(returnPartListDTO.getPartList());
					if(!NewsApplication.existDefaultNewsId())
						defaultpapertitle.setText(returnPartListDTO.getPaperName());
				}
				LogUtil.println(System.currentTimeMillis() + "热播结束展现时间");
				if(progressDialog != null && progressDialog.isShowing()){
					progressDialog.dismiss();
				}
			}
			
		};
		BaseExcutor baseExcutor = new BaseExcutor(baseTask);
		baseExcutor.execute();
	}
	
	/**
	 * Chooses how to load the current paper; it does nothing when returnPaperDTO is null and shows
	 * the no-network layout when there is no network.
	 */
	void initNetData() {
		if (checkNewWork(true)) {

			if (returnPaperDTO != null) {
				netnotenable.setVisibility(View.GONE);
				partList = columnDBHelper.getColumnInfo(returnPaperDTO
						.getPaperId());
				int len = partList.size();
				// With no pending first-part query, a paper with no cached columns loads whole
				// through getFirstPage, and one with cached columns loads through
				// getNetHotSpotData with a dialog. With a pending query, its result is awaited
				// behind a loading view, and a failure falls back to getFirstPage.
				if(QueryFirstPartCallBack.getInstance() == null)
				{
					if (len <= 0) {
						getFirstPage();
					} else {
						getNetHotSpotData(true);
					}
				}
				else 
				{
					showLoading(R.string.loading);
					QueryFirstPartCallBack.getInstance().setResultListener(
							new QueryFirstPartCallBack.QueryResult() {

								@Override
								public void success(
										ReturnPartListDTO returnPartListDTO) {
									hideLoading();
									getFirstPageSuccess(returnPartListDTO);
								}

								@Override
								public void failed() {
									getFirstPage();
								}

							});
				}
			}
		} else {
			netnotenable.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Stores the result before drawing, for the same reason as in getNetHotSpotData; a null
	 * result, or one without a column list, draws nothing.
	 */
	private void getFirstPageSuccess(ReturnPartListDTO result) {
		returnPartListDTO = result;
		if (result != null) {
			if(result != null && result.getPartList() != null){
				LogUtil.println(System.currentTimeMillis() + "主页数据保存结束时间");
				initHotSpotData(result.getHotSpot());
				initPageColumn(result.getPartList());
				LogUtil.println(System.currentTimeMillis() + "主页数据展现时间");
			}
		}	
	}

	/**第一次获取页面数据*/
	private void getFirstPage() {
		// Runs GetFirstPage on a BaseExcutor; drawing happens in its success.
		BaseExcutor baseExcutor = new BaseExcutor(new GetFirstPage());
		baseExcutor.execute();
	}
	

	/**刷新所有*/
	private class RefreshTask extends GetFirstPage {
		public void prepareTask(Void... params) {
			creenColumnOption = 0;
			refresh_progress.setVisibility(View.VISIBLE);
			refresh_all.setVisibility(View.GONE);
		};
		/**
		 * After drawing, builds the animations and menus, which initView skips when it starts
		 * without a network.
		 */
		public void success() {
			super.success();
			
			initAnimation();
			initPopupWindow();
			initOptionMenuBt();
			netnotenable.setVisibility(View.GONE);
		};
		/**
		 * GetFirstPage.fail and success call finish() themselves, and those calls reach this
		 * override, so the icon returns after either outcome.
		 */
		protected void finish() {
			refresh_progress.setVisibility(View.GONE);
			refresh_all.setVisibility(View.VISIBLE);
			super.finish();
		};
	}

	/**
	 * Loads the first page through QueryFirstPartTask behind the activity's loading view; on
	 * success the result comes from getReturnPartListDTO.
	 */
	private class GetFirstPage extends QueryFirstPartTask {
		ProgressDialog progressDialog = null;
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			DefaultPaperActivity.this.showLoading(R.string.loading);
		};
		protected void finish() {
			DefaultPaperActivity.this.hideLoading();
		};

		@Override
		public void fail(String errorMessage) {
			// Hides the loading view before the base class handles the failure.
			finish();
			super.fail(errorMessage);
		}

		@Override
		public void success() {
			finish();
			LogUtil.println(System.currentTimeMillis() + "主页数据保存时间");
			getFirstPageSuccess(getReturnPartListDTO());
			super.success();
		}
	}

	/**
	 * Scrolls every column list back to its first row; each page keeps its ListView in the
	 * list_tag_first tag.
	 */
	void resetlistview() {
		int len = Configure.columnPages.size();
		for (int i = 0; i < len; i++) {
			ListView listView = (ListView) Configure.columnPages.get(i)
					.getTag(R.id.list_tag_first);
			listView.setSelection(0);
			listView.scrollTo(0, 0);
		}
	}

	/**栏目列表显示布局*/
	void initPageColumn(final List<ReturnPartDTO> PartList) {
		// Lays out one page per column. Each page view is added to Configure.columnPages in column
		// order. A null or empty PartList shows the no-data layout only if the hot spot is empty
		// too.
		ConfigureCache.CreenNewPage = returnPaperDTO;

		// Only a non-empty column list rebuilds the pages; a null or empty one leaves the pager as
		// it was.
		if (PartList != null && PartList.size() > 0) {
			netnotdate.setVisibility(View.GONE);
			clumenlistlayout.setVisibility(View.VISIBLE);
			// The first column becomes current; item clicks read it, together with
			// ConfigureCache.CreenNewPage, to mark news as read.
			ConfigureCache.CreenReturnPart = PartList.get(0);
			// A fresh static page list replaces the old one, so resetlistview, onResume and
			// onPageSelected index the new pages by column position.
			Configure.columnPages = new ArrayList<View>();

			for (int i = 0; i < PartList.size(); i++) {
				final ReturnPartDTO columnDto = PartList.get(i);
				refreshtime.put(columnDto.getPartId(), 0);
				final Map<String, String> map = new HashMap<String, String>();
				View view = LayoutInflater.from(this).inflate(R.layout.layoutitem,
						null);
				final ImageView huitop = (ImageView)view.findViewById(R.id.huitop);
				final ListView listView = (ListView) view.findViewById(R.id.list);
				final PullToRefreshView refreshView =  (PullToRefreshView)view.findViewById(R.id.main_pull_refresh_view);
				final LinearLayout noNewsLayout = (LinearLayout) view.findViewById(R.id.layoutitem_nodate);
				// The position tag lets a click on the no-news layout find its column in PartList;
				// the click shows the list again and refetches it with no date and a dialog, as
				// type 0.
				noNewsLayout.setTag(i);
				noNewsLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						listView.setVisibility(View.VISIBLE);
						noNewsLayout.setVisibility(View.GONE);
						
						QueryMoreNewsDTO paras = new QueryMoreNewsDTO(PartList.get(
								Integer.parseInt(v.getTag().toString())).getPartId(), null, DEFAULTNEWNUMBEROFBRANCHES, 1);
						getNetData(paras, listView,true,null,(LinearLayout)v,0);
					}
				});
				
				// Pages expose their list and no-news layout through tags, and the back-to-top
				// image and the list point at each other, so onScroll and the image's click can
				// reach one from the other.
				view.setTag(R.id.list_tag_first, listView);
				view.setTag(R.id.list_tag_second, noNewsLayout);
				huitop.setTag(listView);
				listView.setTag(huitop);

				// A footer pull hides the hot-spot area if it is shown and asks for older items.
				// It takes the created date of the adapter's last item and requests 20 items with
				// final argument 1, as type 1; an empty list requests nothing.
				refreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {
					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						if(Configure.hotSpotVisible){
							handler.sendEmptyMessage(COLUMNGONE);
						}
						ColumnAndListBean columnAndList = (ColumnAndListBean) refreshView.getTag();
						
						DataAdapter dataAdapter =(DataAdapter)columnAndList.getListView().getAdapter();
						int newsListCount = dataAdapter.newsList.size();
						Date lastDate = null;
						if(newsListCount>0)
						{
							for (int i = newsListCount-1; i >=0; i--) 
							{
								lastDate = dataAdapter.newsList.get(newsListCount -1).getCreatedDate();
								break;
							}
							QueryMoreNewsDTO paras = new QueryMoreNewsDTO(columnAndList.getPartDTO().getPartId(), lastDate, DEFAULTNEWNUMBEROFBRANCHES, 1);
							getNetData(paras, listView,false,refreshView,noNewsLayout,1);
						}
					}
				});
				// A header pull records the first and current refresh times, slides the hot-spot
				// area back in when it has items, and asks for items newer than the list's newest
				// date, as type 2.
				refreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {
					
					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						if (columnFristDate == null) {
							columnFristDate = new Date();
						}

						columnCreenDate = new Date();
						columCount = columCount + 1;
						if(returnPartListDTO.getHotSpot() != null && !returnPartListDTO.getHotSpot().isEmpty())
						{
							if(!Configure.hotSpotVisible)
							{
								handler.sendEmptyMessage(COLUMNVISIBLE);
							}
						}
						ColumnAndListBean columnAndList = (ColumnAndListBean) refreshView.getTag();
						DataAdapter dataAdapter =(DataAdapter)columnAndList.getListView().getAdapter();
						// A list with no adapter gets an empty DataAdapter here, so its count is 0
						// and nothing is requested.
						if(dataAdapter == null)
						{
							List<ReturnNewsDTO> tmpList = new ArrayList<ReturnNewsDTO>();
							dataAdapter = new DataAdapter(DefaultPaperActivity.this, tmpList);
						}
						int newsListCount = dataAdapter.newsList.size();
						Date firstDate = null;
						// The start date is the first item's date, unless that item's onTop is 1;
						// then the later of the first two dates is used. An onTop item from Monday
						// above a regular item from Wednesday gives Wednesday.
						if(newsListCount>0){
							if (newsListCount == 1) {
								firstDate = dataAdapter.newsList.get(0).getCreatedDate();
							}else{
								if (dataAdapter.newsList.get(0).getOnTop() == 1) {
									Date nextDate = dataAdapter.newsList.get(1).getCreatedDate();
									if (dataAdapter.newsList.get(0).getCreatedDate().compareTo(nextDate) > 0) {
										firstDate = dataAdapter.newsList.get(0).getCreatedDate();
									}else {
										firstDate = nextDate;
									}
								}else {
									firstDate = dataAdapter.newsList.get(0).getCreatedDate();
								}
							}
							// Requests 20 items with final argument 0, through getNetData as type
							// 2 without a dialog.
							QueryMoreNewsDTO paras = new QueryMoreNewsDTO(columnAndList.getPartDTO().getPartId(), firstDate,  DEFAULTNEWNUMBEROFBRANCHES, 0);
							getNetData(paras, listView,false,refreshView,noNewsLayout,2);
						}
					}
				});
				
				// The pull listeners read the column and list back from this tag, not from the
				// loop variables.
				refreshView.setTag(new ColumnAndListBean(columnDto, listView));//传递参数
				final List<ReturnNewsDTO> newsList = columnDto.getDefaultNews();
				// When its default news is empty, only the first column fetches at once, using
				// Common.getUpdateDate and a dialog; other empty columns wait for onPageSelected.
				if(newsList == null || newsList.size() <= 0)
				{
					if (i == 0) {
						QueryMoreNewsDTO paras = new QueryMoreNewsDTO(columnDto.getPartId(), Common.getUpdateDate(), DEFAULTNEWNUMBEROFBRANCHES, 1);
						getNetData(paras, listView,true, null, noNewsLayout, 0);
					}
				}
				else
				{
					listView.setAdapter(new DataAdapter(this, newsList));
				}
				// The row id indexes the adapter's newsList. Marking as read uses the current
				// paper and column, and a failure there does not stop the news screen from opening
				// with the whole list and the position.
				listView.setOnItemClickListener(new OnItemClickListener() {
					public void onItemClick(AdapterView<?> parent,
							View view, int position, long id) {
						try {
							String PartName = columnDto.getPartName();
							DataAdapter adapter = (DataAdapter) parent.getAdapter();
							if(adapter != null){
								ReturnNewsDTO returnNewsDTO =  adapter.newsList
										.get((int)id);
								try {
									ReadStatus.setRead(ConfigureCache.CreenNewPage.getPaperId(), ConfigureCache.CreenReturnPart.getPartId(), returnNewsDTO.getNewsId());
								} catch (Exception e2) {
									e2.printStackTrace();
								}
								if(returnNewsDTO != null)
								{
									NewsContentActivity.startActivityWithNamesFromList(DefaultPaperActivity.this, returnNewsDTO, PartName, (ArrayList<ReturnNewsDTO>)adapter.newsList, (int)id, "type");
								}
							}				
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				// Scrolling past the first row hides the hot-spot area unless the header-refresh
				// flag is set. Past the second row the back-to-top image appears, and the shared
				// flags are reset once per page visit, with isQieHuan preventing a repeat.
				listView.setOnScrollListener(new OnScrollListener() {
					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem,
							int visibleItemCount, int totalItemCount) {

						if (!Configure.isHeaderRefreshBoolean && firstVisibleItem > 0) {
							if (Configure.hotSpotVisible) {
								handler.sendEmptyMessage(COLUMNGONE);
								Configure.hotSpotVisible = false;
							}
						}
						if (firstVisibleItem > 1){
							if(!Configure.isQieHuan)
							{
								Configure.isHeaderRefreshBoolean = false;//通知刷新栏目
								Configure.hotSpotVisible = true;//设置栏目可显示
								Configure.isQieHuan = true;//设置点开栏目切换
							}
							ImageView huitop = (ImageView) view.getTag();
							huitop.setVisibility(View.VISIBLE);
						}else{
							ImageView huitop = (ImageView) view.getTag();
							huitop.setVisibility(View.GONE);
						}
					}
				});
				// Back-to-top scrolls every list to its top and sends COLUMNVISIBLE to slide the
				// hot-spot area back in.
				huitop.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						resetlistview();
						handler.sendEmptyMessage(COLUMNVISIBLE);
					}
				});
				Configure.columnPages.add(view);
			}
			// The same ViewPager gets a new adapter on every rebuild and starts at column 0.
			viewPager = (ViewPager)findViewById(R.id.viewpagerLayout);
			viewPagerAdapter = new ViewPagerAdapter(null,null);
			viewPager.setAdapter(viewPagerAdapter);
			viewPager.setCurrentItem(0);
			
			// 与tabview进行双向绑定
			mPluginScrollView.setParts(PartList);
			mPluginScrollView.setViewPager(viewPager);
			
			// When column 0 is current, an empty first list is replaced by its no-news layout,
			// whose click then refetches.
			if(creenColumnOption == 0 && Configure.columnPages != null && Configure.columnPages.size() > 0)
			{
				ListView listView = (ListView) Configure.columnPages.get(0).getTag(R.id.list_tag_first);//得到listview
				LinearLayout layout = (LinearLayout) Configure.columnPages.get(0).getTag(R.id.list_tag_second);//得到data下载没有数据内容
				if(listView!= null){
					if (listView.getAdapter() == null || listView.getAdapter().getCount() <= 0) {
						listView.setVisibility(View.GONE);
						layout.setVisibility(View.VISIBLE);
					}
				}
				
			}
			
			// On each column change the lists go to the top, the refresh counters reset, the tab
			// strip follows and the column becomes current. An empty list is fetched with no date,
			// a dialog and type 0; a filled list gets a header refresh only when the tab strip
			// reports new items for it.
			viewPager.setOnPageChangeListener(new OnPageChangeListener() {

				@Override
				public void onPageSelected(final int position) {
					resetlistview();
					Configure.isQieHuan = false;
					columnFristDate = null;
					columnCreenDate = null;
					columCount = 0;
					ConfigureCache.CreenReturnPart = PartList.get(position);
					creenColumnOption = position;
					mPluginScrollView.buttonSelected(position);
					viewPager.setCurrentItem(position);
					ListView listView =  (ListView) Configure.columnPages.get(position).getTag(R.id.list_tag_first);//得到listview
					LinearLayout layout =(LinearLayout)Configure.columnPages.get(position).getTag(R.id.list_tag_second);//得到data下载没有数据内容
					if (listView.getAdapter() == null || listView.getAdapter().getCount() <= 0) {
						listView.setVisibility(View.VISIBLE);
						layout.setVisibility(View.GONE);
						// 数据获取
						Date time = null;
						QueryMoreNewsDTO paras = new QueryMoreNewsDTO(PartList.get(position).getPartId(), time, DEFAULTNEWNUMBEROFBRANCHES, 1);
						getNetData(paras, listView,true,null,layout,0);
					} else {
						// 判断是否有新数据注入
						if (mPluginScrollView.hasNew(position%Configure.columnPages.size())) {
							View view = Configure.columnPages.get(position%Configure.columnPages.size());
							PullToRefreshView refreshView = (PullToRefreshView) view.findViewById(R.id.main_pull_refresh_view);
							refreshView.headerRefreshing();
						}
					}
					
				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
					
				}

				@Override
				public void onPageScrollStateChanged(int state) {
					
				}
			});
		} else {
			/** 没有数据 */
			if(returnPartListDTO == null || ((returnPartListDTO.getHotSpot() == null || returnPartListDTO.getHotSpot().isEmpty()) && (returnPartListDTO.getPartList() == null || returnPartListDTO.getPartList().isEmpty())))
			{
				// The no-data layout appears only when the response is missing or has neither
				// hot-spot items nor columns.
				netnotdate.setVisibility(View.VISIBLE);
				clumenlistlayout.setVisibility(View.INVISIBLE);
			}
		}
	}
	
	/**更新数据最新时间*/
	private Date getNewestCreateTime(List<ReturnNewsDTO> newsDTOs){
		// Returns the latest created date in the list, skipping null dates, or null when the list
		// is null or has no dates; getNetData sends it as the create time of the modified-news
		// query.
		Date createDate = null;
		if (newsDTOs != null) {
			for (ReturnNewsDTO dto : newsDTOs) {
				if (dto.getCreatedDate() != null) {
					if(createDate == null){
						createDate = dto.getCreatedDate();
					}else {
						if(dto.getCreatedDate().after(createDate)){
							createDate = dto.getCreatedDate();
						}
					}
				}
			}
		}
		return createDate;
	}
	
	/**更新数据*/
	private void processModify(List<ReturnNewsDTO> currentDTOs, List<ReturnNewsDTO> modifyDTOS,String partId)
	{
		// Applies server changes to the cached list in place. Items with status 2 are removed,
		// items with status 1 replace the cached item with the same news id at its position, and
		// other statuses are ignored; the method returns without change if either list is null.
		if(currentDTOs == null || modifyDTOS == null)
		{
			return;
		}
		List<ReturnNewsDTO> deleteDtos = new LinkedList<ReturnNewsDTO>();
		List<ReturnNewsDTO> newsDtos = new LinkedList<ReturnNewsDTO>();
		HashSet<String> deleteIds = new HashSet<String>();
		HashMap<String,ReturnNewsDTO> modifyIds = new HashMap<String,ReturnNewsDTO>();
		for (ReturnNewsDTO returnNewsDTO : modifyDTOS) 
		{
			if(returnNewsDTO.getStatus() == 2)
			{
				deleteDtos.add(returnNewsDTO);
				deleteIds.add(returnNewsDTO.getNewsId());
			}
			else if(returnNewsDTO.getStatus() == 1)
			{
				modifyIds.put(returnNewsDTO.getNewsId(),returnNewsDTO);
			}
		}
		// After a removal the index steps back, so the item that slides into that slot is checked
		// too. Current [A, B, C], with B at status 2 and C at status 1 as C', ends as [A, C'].
		for(int index = 0 ;index<currentDTOs.size() ; index++)
		{
			if(deleteIds.contains(currentDTOs.get(index).getNewsId()))
			{
				currentDTOs.remove(index);
				index--;
			}
			else if(modifyIds.containsKey(currentDTOs.get(index).getNewsId()))
			{
				String newsId = currentDTOs.get(index).getNewsId();
				currentDTOs.remove(index);
				currentDTOs.add(index,modifyIds.get(newsId));
			}
		}
		// The removed items and the resulting list go to NewsDBHelperCtrol together with the part
		// id.
		newsDtos.addAll(currentDTOs);
		NewsDBHelperCtrol newsDBHelperCtrol = new NewsDBHelperCtrol(newsDBHelper, deleteDtos, newsDtos, partId);
	}
	
	/**获取修改过的新闻数据，如果修改时间为0,则在已获取的最新新闻中，找寻最大的，做为最后修改时间*/
	private Date getModifiedDate(String partId, List<ReturnNewsDTO> newsDTOs)
	{
		// Reads the stored modified time for the column, where 0 means none. In that case the
		// largest modifiedOn in the cached list is used and saved if it is above 0; if nothing is
		// found the result is new Date(0).
		long modifiedDate = sharedPreferences.getLong(partId, 0);
		if(modifiedDate == 0)
		{
			if(newsDTOs != null)
			{
				for(ReturnNewsDTO dto : newsDTOs)
				{
					if(dto.getModifiedOn() != null && (dto.getModifiedOn().getTime() > modifiedDate))
					{
						modifiedDate = dto.getModifiedOn().getTime();
					}
				}
			}
			if(modifiedDate > 0)
			{
				sharedPreferences.saveLong(partId, modifiedDate);
			}
		}
		return new Date(modifiedDate);
	}
	
	/**
	 * Stores the largest modifiedOn across the cached list, the modified response and the new
	 * response, so getModifiedDate returns it on the next header pull. Runs inside doTask, before
	 * success; nothing is saved when all three are null or empty.
	 */
	private void setModifiedDate(String partId,List<ReturnNewsDTO> currentList,ReturnNewsListDTO modifiedList,ReturnNewsListDTO newList)
	{
		Date lastModified = null;
		if(currentList != null)
		{
			for(ReturnNewsDTO dto : currentList)
			{
				if(lastModified == null || dto.getModifiedOn().after(lastModified))
				{
					lastModified = dto.getModifiedOn();
				}
			}
		}
		if(modifiedList != null && modifiedList.getNewsInfoDTOs() != null)
		{
			for(ReturnNewsDTO dto : modifiedList.getNewsInfoDTOs())
			{
				if(lastModified == null || dto.getModifiedOn().after(lastModified))
				{
					lastModified = dto.getModifiedOn();
				}
			}
		}
		if(newList != null && newList.getNewsInfoDTOs() != null){
			for (ReturnNewsDTO dto : newList.getNewsInfoDTOs()) {
				if(lastModified == null || dto.getModifiedOn().after(lastModified)){
					lastModified = dto.getModifiedOn();
				}
			}
		}
		if(lastModified != null)
		{
			sharedPreferences.saveLong(partId, lastModified.getTime());
		}
	}
	
	/**获取栏目新闻列表数据*/
	private void getNetData(final QueryMoreNewsDTO partBean,final ListView listView,final boolean dialog, final PullToRefreshView refreshView,final LinearLayout noNewsLayout, final int type) {
		// With a network, the column's cached news is read from NewsDBHelper first. Without one, a
		// pending pull is ended with the failure text, or a direct load shows the no-news layout.
		if (checkNewWork(true)) {// 检查是否有网络
			final ReturnPartDTO column = new ReturnPartDTO();
			column.setPartId(partBean.getPartId());
			final List<ReturnNewsDTO> newsDTOs = newsDBHelper.getColumnNews(column);
			// A direct load (dialog true) with cached news shows the cache and sends no request;
			// every other case goes to the server.
			if (newsDTOs.size() > 0 && dialog) {
				listView.setAdapter(new DataAdapter(DefaultPaperActivity.this, newsDTOs));
			} else {
				final ProgressDialog progressDialog = new ProgressDialog(DefaultPaperActivity.this, true);
				progressDialog.setMessage(getResources().getString(R.string.loading));
				if(dialog){
					progressDialog.show();
				}
				BaseTask baseTask = new BaseTask() {
					// The response fields live on the task, so doTask fills them and success reads
					// them afterwards.
					private ReturnNewsListDTO returnNewsListDTO;
					private ReturnNewsListDTO modifiedNewList = null;
					@Override
					public void doTask() throws JHException {
						try {
							JHHttpClient client = ContextDTO.getWebClient();
			    			client.setConnectTimeout(30000);
			    			client.setReadTimeout(30000);
							 // The query object is turned into JSON with GsonUtil and sent with
							 // requestGzip to the news URL.
							 String req = GsonUtil.format(partBean);
							 String jieg =  client.requestGzip(HttpUtil.URL_QUERY_NEWS, req);
							 this.returnNewsListDTO = GsonUtil.parseMessage(jieg, ReturnNewsListDTO.class);
							 // 下拉刷新时再请求修改过的新闻
							 if (type == 2 && newsDTOs.size() > 0) {
								// A header pull over a non-empty cache also asks for changed
								// items, up to 20, from the newest cached created date and the
								// stored modified time.
								Date createdate = getNewestCreateTime(newsDTOs);
								GetModifyDto reqModify = new GetModifyDto();
								reqModify.setPartId(partBean.getPartId());
								reqModify.setCreateTime(createdate);
								reqModify.setModifyTime(getModifiedDate(partBean.getPartId(),newsDTOs));
								reqModify.setFetchCount(DEFAULTNEWNUMBEROFBRANCHES);
								String modifyResult = client.requestGzip(HttpUtil.URL_QUERYMODIFY_NEWS, GsonUtil.format(reqModify));
								modifiedNewList = GsonUtil.parseMessage(modifyResult, ReturnNewsListDTO.class);
							}
							setModifiedDate(partBean.getPartId(),newsDTOs,modifiedNewList,returnNewsListDTO);
							
							// A parsed response goes to NewsDBHelperCtrol with no deletions; every
							// branch here passes the same arguments.
							if(returnNewsListDTO != null)
							{
								if(type == 2)
								{
									if(returnNewsListDTO.getPartList().size() >0 )
									{
										NewsDBHelperCtrol newsDBHelperCtrol = new NewsDBHelperCtrol(newsDBHelper, null, returnNewsListDTO.getPartList(), partBean.getPartId());
									}
									else {
										NewsDBHelperCtrol newsDBHelperCtrol = new NewsDBHelperCtrol(newsDBHelper, null, returnNewsListDTO.getPartList(), partBean.getPartId());
									}
								}
								else
								{
									NewsDBHelperCtrol newsDBHelperCtrol = new NewsDBHelperCtrol(newsDBHelper, null, returnNewsListDTO.getPartList(), partBean.getPartId());
								}
							}
						
									
						} catch (UnInitiateException e) {									
							// An uninitialised client ends a pending pull and posts REFRESH_FALE,
							// so the Handler shows the failure toast.
							if(refreshView != null){
								if (type == 1) {
									refreshView.onFooterRefreshComplete();
								}else {
									refreshView.onHeaderRefreshComplete(getString(R.string.refreshfaill));
								}
							}
							handler.sendEmptyMessage(REFRESH_FALE);
							e.printStackTrace();
						}
					}
					
					// Failure dismisses the dialog, ends the pull (the footer for type 1,
					// otherwise the header with the failure text) and shows the no-news layout
					// when there was no cached news.
					public void fail(String errorMessage) {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						if(refreshView != null){
							if (type == 1) {
								refreshView.onFooterRefreshComplete();
							}else {
								refreshView.onHeaderRefreshComplete(getString(R.string.refreshfaill));
							}
						}
						try {
							if(newsDTOs == null || newsDTOs.size()<=0 ){
								listView.setVisibility(View.GONE);
								noNewsLayout.setVisibility(View.VISIBLE);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.fail(errorMessage);
					}
					
					public void success() {
						if(progressDialog != null && progressDialog.isShowing()){
							progressDialog.dismiss();
						}
						// Must come before the merge calls, because dealRefreshReturnDate and
						// dealAddMoreReturnDate read the activity field, not this task's field.
						DefaultPaperActivity.this.returnNewsListDTO = this.returnNewsListDTO;
						//处理修改部分
						if(type == 2 && modifiedNewList != null )
						{
							// Changes are applied to the cached list before new items are merged
							// into it.
							processModify(newsDTOs,modifiedNewList.getNewsInfoDTOs(),partBean.getPartId());
						}
						if(returnNewsListDTO != null && returnNewsListDTO.getPartList() != null)
						{
							// Direct loads and header pulls clear the column's new-items mark in
							// the tab strip; footer loads leave it.
							if (type == 2 || type == 0 ) {
								mPluginScrollView.resetNew(partBean.getPartId());
							}
							
							// An empty response on a header pull demotes a cached first item with
							// onTop 1. Its flag and database entry are cleared, and it is
							// reinserted by created date: at the end if older than the last item,
							// at the head if newer than the first, otherwise before the first
							// older item. Dates [9, 7, 5] with a demoted 6 become [9, 7, 6, 5].
							if(returnNewsListDTO.getPartList().size() == 0)
							{
								if(type == 2)
								{
								}
								 
								// 加入置顶判断
								if(newsDTOs != null && newsDTOs.size()>0){
									if(type == 2){
										if (newsDTOs.get(0).getOnTop() == 1) {
											ReturnNewsDTO oldZJ = newsDTOs.get(0);
											newsDTOs.remove(0);
											oldZJ.setOnTop(0);
											NewsDBHelper.getInstance().cancleNewOnTop(oldZJ.getNewsId(),partBean.getPartId());
											if(newsDTOs.size()>0){
												if (oldZJ.getCreatedDate().compareTo(
														newsDTOs.get(newsDTOs.size()-1).getCreatedDate()) < 0) {
													newsDTOs.add(oldZJ);
												}else {
													if (oldZJ.getCreatedDate().compareTo(
															newsDTOs.get(0).getCreatedDate()) > 0) {
														newsDTOs.add(0,oldZJ);
													}else {
														for (int i = 0; i < newsDTOs.size(); i++) {
															if (oldZJ.getCreatedDate().compareTo(
																	newsDTOs.get(i).getCreatedDate()) > 0) {
																newsDTOs.add(i,oldZJ);
																break;
															}
														}
													}
												}
											}else {
												newsDTOs.add(oldZJ);
											}
										}
									}
								}
							}
							else
							{
								// A non-empty response is merged by type: a footer pull appends, a
								// header pull prepends, and a direct load replaces the cache.
								if(type == 1)
								{
									dealAddMoreReturnDate(newsDTOs,partBean.getPartId());
								}else if (type == 2) {
									dealRefreshReturnDate(newsDTOs,partBean.getPartId());
								}
								else
								{
									newsDTOs.clear();
									newsDTOs.addAll(returnNewsListDTO.getPartList());
								}
							}
							// Without a dialog, the view stays near the old end by selecting six
							// rows before the previous count; 20 old rows select row 14. With a
							// dialog, row 0 is selected.
							if(newsDTOs.size()>0){
								DataAdapter dataAdapter =(DataAdapter)listView.getAdapter();
								int position = 0;
								if(!dialog){
									if(dataAdapter.newsList != null && dataAdapter.newsList.size() > 0){
										position = dataAdapter.newsList.size()-6;
									}
								}
								listView.setVisibility(View.VISIBLE);
								noNewsLayout.setVisibility(View.GONE);
								listView.setAdapter(new DataAdapter(DefaultPaperActivity.this, newsDTOs));
								listView.setSelection(position);
							}
							else
							{
								try {
									listView.setVisibility(View.GONE);
									noNewsLayout.setVisibility(View.VISIBLE);
									listView.setAdapter(new DataAdapter(DefaultPaperActivity.this, newsDTOs));
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}  
						else if(returnNewsListDTO != null && (returnNewsListDTO.getPartList() == null || returnNewsListDTO.getPartList().size()==0) && type != 1 && type != 2){
							// An empty or list-less response on a direct load shows the no-news
							// layout; pulls keep what is already shown.
							listView.setVisibility(View.GONE);
							noNewsLayout.setVisibility(View.VISIBLE);
						}
						// Ends the pull. A header pull also scrolls to the top and is labelled
						// from columnFristDate through DateUtil.getTime, or with the current time
						// as MM-dd HH:mm when no first time is set.
						if(refreshView != null){
							if (type == 1) {
								refreshView.onFooterRefreshComplete();
							}else {
								listView.setSelection(0);
								if (columnFristDate != null && columnFristDate != null) {
									refreshView.onHeaderRefreshComplete(DateUtil.getTime(columnFristDate, DefaultPaperActivity.this));
								}else {
									refreshView.onHeaderRefreshComplete(DateUtil.getDateToString("MM-dd  HH:mm", new Date()));
								}
							}
						}
						super.success();
					}
				};
				BaseExcutor baseExcutor = new BaseExcutor(baseTask);
				baseExcutor.execute();
			}
		} else {// 没有网络
			if(refreshView != null){
				if (type == 1) {
					refreshView.onFooterRefreshComplete();
				}else {
					refreshView.onHeaderRefreshComplete(getString(R.string.refreshfaill));
				}
			}else {
				try {
					listView.setVisibility(View.GONE);
					noNewsLayout.setVisibility(View.VISIBLE);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	
	/**下拉数据处理*/
	private void dealRefreshReturnDate(List<ReturnNewsDTO> newsDTOs,String columId){
		
		// Merges a header pull into the cached list, reading the new items from the
		// returnNewsListDTO field. Cached items that also appear in the response are dropped
		// first, scanning from the end so removals do not shift the indexes still to visit.
		HashMap<String , String> newsIds = new HashMap<String, String>();
		for (int i = 0; i < returnNewsListDTO.getPartList().size(); i++) {
			if (!newsIds.containsKey(returnNewsListDTO.getPartList().get(i).getNewsId())) {
				newsIds.put(returnNewsListDTO.getPartList().get(i).getNewsId(), returnNewsListDTO.getPartList().get(i).getNewsId());
			}
		}
		int Len = 0;
		if (newsDTOs != null && newsDTOs.size() > 0) {
			Len = newsDTOs.size();
			for (int i = 0; i < Len; i++) {
				if (newsIds.containsKey(newsDTOs.get(Len - i - 1).getNewsId())) {
					newsDTOs.remove(Len - i - 1);
				}
			}
		}
		// A cached first item with onTop 1 is demoted and removed before the new items go to the
		// head; if the new first item also has onTop 1 and the same id, the old one is not put
		// back.
		if (newsDTOs.size()>0 && newsDTOs.get(0).getOnTop() == 1) {
			ReturnNewsDTO oldZJ = newsDTOs.get(0);
			newsDTOs.remove(0);//原数据只去除一个置顶
			oldZJ.setOnTop(0);
			NewsDBHelper.getInstance().cancleNewOnTop(oldZJ.getNewsId(),columId);
			newsDTOs.addAll(0, returnNewsListDTO.getPartList());
			if (returnNewsListDTO.getPartList().get(0).getOnTop() == 1) {
				ReturnNewsDTO newZJ = returnNewsListDTO.getPartList().get(0);
				if (newZJ.getNewsId().equals(oldZJ.getNewsId())) {
				}else {
					// Otherwise the demoted item goes among the old items by created date: at the
					// end if older than the last, at index newCount if newer than the first old
					// item, or else before the first older item from there. Three new items over
					// old dates [8, 6, 4] with a demoted 5 give index 5, just before 4.
					if (oldZJ.getCreatedDate().compareTo(
							newsDTOs.get(newsDTOs.size()-1).getCreatedDate())<0 ) {
						newsDTOs.add(oldZJ);
					}else {
						if (oldZJ.getCreatedDate().compareTo(
								newsDTOs.get(returnNewsListDTO.getPartList().size()).getCreatedDate()) > 0) {
							newsDTOs.add(returnNewsListDTO.getPartList().size(),oldZJ);
						}else {
							for (int i = returnNewsListDTO.getPartList().size(); i < newsDTOs.size(); i++) {
								if (oldZJ.getCreatedDate().compareTo(
										newsDTOs.get(i).getCreatedDate()) > 0) {
									newsDTOs.add(i,oldZJ);
									break;
								}
							}
						}
					}
				}
			}else {
				// The same placement applies when the new first item is not on top.
				if (oldZJ.getCreatedDate().compareTo(
						newsDTOs.get(newsDTOs.size()-1).getCreatedDate())<0) {
					newsDTOs.add(oldZJ);
				}else {
					if (oldZJ.getCreatedDate().compareTo(
							newsDTOs.get(returnNewsListDTO.getPartList().size()).getCreatedDate()) > 0) {
						newsDTOs.add(returnNewsListDTO.getPartList().size(),oldZJ);
					}else {
						for (int i = returnNewsListDTO.getPartList().size(); i < newsDTOs.size(); i++) {
							if (oldZJ.getCreatedDate().compareTo(
									newsDTOs.get(i).getCreatedDate()) > 0) {
								newsDTOs.add(i,oldZJ);
								break;
							}
						}
					}
				}
			}
		}else {
			// Without a cached top item, the new items go straight to the head.
			newsDTOs.addAll(0, returnNewsListDTO.getPartList());
		}
	}
	
	/**上推数据处理*/
	private void dealAddMoreReturnDate(List<ReturnNewsDTO> newsDTOs,String columId){
		// Merges a footer load into the cached list from the returnNewsListDTO field, and removes
		// the response's first item from that list as it uses it. When the returned first item's
		// onTop is not 1, everything is appended.
		if (returnNewsListDTO.getPartList().get(0).getOnTop() == 1) {
			// A cached top item is demoted in memory and in the database, index 0 takes the
			// returned top item, and the rest is appended. The old item is put back only when its
			// id differs from the new top and is not among the appended items.
			if (newsDTOs.size() > 0 && newsDTOs.get(0).getOnTop() == 1) {
				ReturnNewsDTO oldZJ = newsDTOs.get(0);
				oldZJ.setOnTop(0);
				NewsDBHelper.getInstance().cancleNewOnTop(oldZJ.getNewsId(),columId);
				ReturnNewsDTO newZJ = returnNewsListDTO.getPartList().get(0);
				newsDTOs.remove(0);
				newsDTOs.add(0, returnNewsListDTO.getPartList().get(0));
				returnNewsListDTO.getPartList().remove(0);
				newsDTOs.addAll(returnNewsListDTO.getPartList());
				if (oldZJ.getNewsId().equals(newZJ.getNewsId())) {
					
				}else {
					boolean oldExist = false ;
					for (int i = 0; i < returnNewsListDTO.getPartList().size(); i++) {
						if (oldZJ.getNewsId().equals(returnNewsListDTO.getPartList().get(i).getNewsId())) {
							oldExist = true;
							break;
						}
					}
					if (oldExist) {
						
					}
					else {
						// Placement starts after the new top: at the end when older than the last
						// item or when the list holds only the top, at index 1 if newer than that
						// item, otherwise before the first older item.
						if (oldZJ.getCreatedDate().compareTo(
								newsDTOs.get(newsDTOs.size()-1).getCreatedDate()) < 0 ||
								newsDTOs.size() == 1) 
						{
							newsDTOs.add(oldZJ);
						}
						else {
							if (oldZJ.getCreatedDate().compareTo(
									newsDTOs.get(1).getCreatedDate()) > 0) {
								newsDTOs.add(1,oldZJ);
							}else {
								for (int i = 1; i < newsDTOs.size(); i++) {
									if (oldZJ.getCreatedDate().compareTo(
											newsDTOs.get(i).getCreatedDate()) >0) {
										newsDTOs.add(i,oldZJ);
										break;
									}
								}
							}
						}
					}
				}
			}else {
				// Without a cached top item, the returned top item goes to index 0 and the rest
				// are appended.
				newsDTOs.add(0, returnNewsListDTO.getPartList().get(0));
				returnNewsListDTO.getPartList().remove(0);
				newsDTOs.addAll(returnNewsListDTO.getPartList());
			}
		}else {
			newsDTOs.addAll(returnNewsListDTO.getPartList());
		}
	}

	/**
	 * Builds the carousel from the hot-spot items: one ImageView per item, tagged for
	 * clickListener, dots for up to five items, the first title and a new MyAdapter. The timer
	 * runs only when there is more than one title.
	 */
	void initHotSpotData(List<HotSpotNewsDTO> dataDtos) {
		if (dataDtos != null && dataDtos.size() > 0) {
			columnlayout.setVisibility(View.VISIBLE);
			columnlayoutempty.setVisibility(View.GONE);

			takeTurnsTitles = new String[dataDtos.size()];
			for (int a = 0; a < takeTurnsTitles.length; a++) {
				takeTurnsTitles[a] = dataDtos.get(a).getNewsTitle();
			}

			takeTurnsImageViews = new ArrayList<ImageView>();
			ImageView imageView = null;
			HotSpotNewsDTO newsDTO = null;
			int len = takeTurnsTitles.length;
			for (int i = 0; i < len; i++) {
				imageView = new ImageView(this);
				imageView.setScaleType(ScaleType.FIT_XY);
				newsDTO =  dataDtos.get(i);
				imageView.setTag(R.id.scrollgridview_default_news, newsDTO);
				imageView.setTag(R.id.scrollgridview_part_list, dataDtos);
				imageView.setTag(R.id.scrollgridview_part_position, i);
				imageView.setImageResource(R.drawable.default_rebo);
				// Each view shows the default picture until ImageLoader replaces it; IMAGESWITCH
				// loads again any view that still shows it when it comes on screen.
				ImageLoader.load(this, imageView, newsDTO.getHotSpotPhoto(), R.drawable.default_rebo);
				imageView.setOnClickListener(clickListener);
				takeTurnsImageViews.add(imageView);
			}
			// 只有两张图时，把第一张再次赋给第三张，第二张赋给第四张
			if (len==2) {
				// Two items get copies at positions 2 and 3, tagged with indexes 0 and 1.
				// ViewPager keeps the current page and one neighbour on each side, and with only
				// two views, positions such as 1 and 3 would need the same ImageView at once.
				for (int i = 2; i < 4; i++) {
					imageView = new ImageView(this);
					imageView.setScaleType(ScaleType.FIT_XY);
					newsDTO =  dataDtos.get(i-2);
					imageView.setTag(newsDTO);
					imageView.setTag(R.id.scrollgridview_default_news, newsDTO);
					imageView.setTag(R.id.scrollgridview_part_list, dataDtos);
					imageView.setTag(R.id.scrollgridview_part_position, i-2);
					imageView.setImageResource(R.drawable.default_rebo);
					ImageLoader.load(this, imageView, newsDTO.getHotSpotPhoto(), R.drawable.default_rebo);
					imageView.setOnClickListener(clickListener);
					takeTurnsImageViews.add(imageView);
				}
			}
			
			
			// The carousel restarts at position 0, and ScrollTask advances currentItem from here.
			currentItem = 0;
			takeTurnsdots = new ArrayList<View>();
			View v0 = findViewById(R.id.v_dot0);
			View v1 = findViewById(R.id.v_dot1);
			View v2 = findViewById(R.id.v_dot2);
			View v3 = findViewById(R.id.v_dot3);
			View v4 = findViewById(R.id.v_dot4);
			// Dot k is shown when there are more than k titles, so 3 titles light dots 0 to 2;
			// remove only drops dots that were never added.
			v0.setVisibility(View.VISIBLE);
			takeTurnsdots.add(v0);
			if (takeTurnsTitles.length > 1) {
				v1.setVisibility(View.VISIBLE);
				takeTurnsdots.add(v1);
			} else {
				v1.setVisibility(View.GONE);
				takeTurnsdots.remove(v1);
			}
			if (takeTurnsTitles.length > 2) {
				v2.setVisibility(View.VISIBLE);
				takeTurnsdots.add(v2);
			} else {
				v2.setVisibility(View.GONE);
				takeTurnsdots.remove(v2);
			}
			if (takeTurnsTitles.length > 3) {
				v3.setVisibility(View.VISIBLE);
				takeTurnsdots.add(v3);
			} else {
				v3.setVisibility(View.GONE);
				takeTurnsdots.remove(v3);
			}
			if (takeTurnsTitles.length > 4) {
				v4.setVisibility(View.VISIBLE);
				takeTurnsdots.add(v4);
			} else {
				v4.setVisibility(View.GONE);
				takeTurnsdots.remove(v4);
			}
			takeTurnstitle = (TextView) findViewById(R.id.tv_title);
			if (takeTurnsTitles.length > 0) {
				takeTurnstitle.setText(takeTurnsTitles[0]);
			}
			takeTurnsViewPager = (ViewPager) findViewById(R.id.taketurnsviewpager);
			myAdapter = new MyAdapter();
			takeTurnsViewPager.setAdapter(myAdapter);
			takeTurnsViewPager.setOnPageChangeListener(new MyPageChangeListener());
			takeTurnsViewPager.setTag(dataDtos);
			// A single title stops the timer, and MyAdapter then reports one page.
			if(takeTurnsTitles != null && takeTurnsTitles.length >1){
				resumeTimer();
			}else{
				cancelTimer();
			}
		} else {
			// With no hot-spot items this branch reads the activity's returnPartListDTO, so
			// callers set it first. With columns present only the empty placeholder shows; with
			// neither, the no-data layout shows. Either way the carousel is hidden and its timer
			// stopped.
			takeTurnsTitles = null;
			if((returnPartListDTO.getHotSpot() == null || returnPartListDTO.getHotSpot().isEmpty()) && (returnPartListDTO.getPartList() == null || returnPartListDTO.getPartList().isEmpty()))
			{
				netnotdate.setVisibility(View.VISIBLE);
				columnlayoutempty.setVisibility(View.GONE);
			}
			else
			{
				columnlayoutempty.setVisibility(View.VISIBLE);
			}
			columnlayout.setVisibility(View.GONE);
			cancelTimer();
		}
	}

	/** 创建默认报纸 */
	private ReturnPaperDTO getSpecificPaper() {
		// Wraps the application's default news id in a ReturnPaperDTO marked as default.
		String defaultId = NewsApplication.getDefaultNewsId();
		ReturnPaperDTO repDto = new ReturnPaperDTO(defaultId);
		repDto.setDefault(true);
		return repDto;
		
	}
	
	/** 初始化默认报纸 */
	private void initSpecificPaper() {

		// Makes that one paper the user's whole list and builds the picker from it.
		List<ReturnPaperDTO> paperDTOs = new ArrayList<ReturnPaperDTO>();
		ReturnPaperDTO paper = getSpecificPaper();
		paperDTOs.add(paper);
		user.setPaperInfoDTOs(paperDTOs);
		initPageChang(paperDTOs);
	}
	
	
	
	/**初始化报纸选择窗口*/
	void initPageChang(List<ReturnPaperDTO> paperDTOs) {
		// Rebuilds the picker grid with three papers per row, each cell clickable with its paper
		// as tag, then an add button and, when needed, a blank cell to fill the row. 4 papers give
		// rows [1 2 3] and [4 add blank], 5 give [1 2 3] and [4 5 add], and 3 put the add button
		// on its own under the full row.
		ReturnPaperDTO paperDTO = null;
		selectnewpagerwindowlayout.removeAllViews();
		
		// Row height is a sixth of the screen width, so 120 px on a screen 720 px wide.
		int rowHeight = Utils
				.getScreenWidthAndHeight(this).getWidth() / 6;
		int len = paperDTOs.size();
		
		ScrollView scrollView = new ScrollView(this);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout linearLayoutgroud = new LinearLayout(this);
		linearLayoutgroud.setOrientation(LinearLayout.VERTICAL);
		scrollView.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT));
		LinearLayout linearLayout = new LinearLayout(this);
		linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, rowHeight));
		linearLayout.setOrientation(LinearLayout.HORIZONTAL);
		for (int i = 0; i < len; i++) {
			TextView textView = null;
			paperDTO = paperDTOs.get(i);

			String title = paperDTO.getPaperName();
			// Every third paper ends its row; the row is added to the group and a fresh row
			// replaces it.
			if ((i + 1) % three == 0) {
				textView = new TextView(this);
				textView.setTextColor(Color.BLACK);
				textView.setBackgroundResource(R.drawable.paper_list_selector);
				textView.setOnClickListener(this);
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setTag(paperDTO);
				textView.setText(title);
				textView.setClickable(true);
				textView.setGravity(Gravity.CENTER);
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, rowHeight, 1));
				linearLayout.addView(textView);
				linearLayoutgroud.addView(linearLayout);
				linearLayout = new LinearLayout(this);
				linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, rowHeight));
				linearLayout.setOrientation(LinearLayout.HORIZONTAL);

			} else {
				textView = new TextView(this);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(R.drawable.paper_list_selector);
				textView.setTextColor(Color.BLACK);
				textView.setOnClickListener(this);
				textView.setTag(paperDTO);
				textView.setSingleLine(true);
				textView.setEllipsize(TextUtils.TruncateAt.END);
				textView.setText(title);
				textView.setClickable(true);
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, rowHeight, 1));
				linearLayout.addView(textView);
			}
		}

		addnewbutton = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.addnewsbutton, null);
		addnewbutton.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, rowHeight, 1));
		addnewbutton.setOnClickListener(this);
		if(len%three == 0){
			
			linearLayoutgroud.addView(addnewbutton);
		}
		else
		{
			linearLayout.addView(addnewbutton);
			// 补充一个空格
			if (len%three == 1) {
				TextView textView = new TextView(this);
				textView.setGravity(Gravity.CENTER);
				textView.setBackgroundResource(R.drawable.paper_list_selector);
				textView.setTextColor(Color.BLACK);
				textView.setClickable(true);
				textView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, rowHeight, 1));
				linearLayout.addView(textView);
			}
			linearLayoutgroud.addView(linearLayout);
			
		}
		scrollView.addView(linearLayoutgroud);
		selectnewpagerwindowlayout.addView(scrollView);
	}

	/**
	 * Reloads the stored user after logout, makes it current and redraws the weather.
	 */
	public void refreshAfterLogout() {
		User newUser = User.getUserPreferences(NewsApplication.getInstance()
				.getApplicationContext());
		NewsApplication.setUser(newUser);
		user = NewsApplication.getCurrentUser();
		showData(user.getPapers());
	}

	/**显示天气信息*/
	private void showData(List<ReturnPaperDTO> papers) {
		// Keeps the paper list, then fills the weather. With two entries naming the same city
		// after trimming, only the first is shown; with different cities the second fills the
		// jiaxiang panel and the first the szcity panel; a single entry fills szcity. A null user
		// DTO or weather list is caught and printed.
		mMyPapers = papers;
		try {
			List<ReturnWeatherDTO> weatherDTOs = user.getReturnUserDTO()
					.getWeatherInfo();

			if (weatherDTOs.size() > 1) {
				ReturnWeatherDTO city = weatherDTOs.get(0);
				ReturnWeatherDTO suozaijiaxiang = weatherDTOs.get(1);
				if (city.getCity().trim().equals(suozaijiaxiang.getCity().trim())) {
					setSZCity(city);
				} else {
					setJiaXiang(suozaijiaxiang);
					setSZCity(city);
				}
			} else if (weatherDTOs.size() > 0) {
				ReturnWeatherDTO city = weatherDTOs.get(0);
				setSZCity(city);
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		System.gc();
	}

	/**
	 * Shows the city, a condition icon when Utils maps the conditions to an id above 0, and the
	 * range as min℃/max℃, so 12 and 20 give 12℃/20℃.
	 */
	void setJiaXiang(ReturnWeatherDTO weatherDTO) {
		pagerjiaxiangname.setText(weatherDTO.getCity());
		Integer image = Utils.GetTheWeatherTypes(weatherDTO
				.getConditions());
		if (image > 0) {
			pagerJiaxiangTianqi.setImageResource(image);
		}

		String wendu = weatherDTO.getMinTemperature()
				+ temperature + temperaturegang
				+ weatherDTO.getMaxTemperature()
				+ temperature;
		pagerjiaxiangwendu.setText(wendu);

	}

	/**
	 * Works like setJiaXiang for the szcity panel, which it also makes visible.
	 */
	void setSZCity(ReturnWeatherDTO weatherDTO) {
		pagerszcity.setVisibility(View.VISIBLE);
		pagerszcityname.setText(weatherDTO.getCity());
		Integer image = Utils.GetTheWeatherTypes(weatherDTO
				.getConditions());
		if (image > 0) {
			pagerszcitytianqi.setImageResource(image);
		}
		String wendu = weatherDTO.getMinTemperature()
				+ temperature + temperaturegang
				+ weatherDTO.getMaxTemperature()
				+ temperature;
		pagerszcitywendu.setText(wendu);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Back from the loading screen, a stored preference other than 3 or 4 finishes this
		// activity, while 3 or 4 rebuild the whole layout through initView.
		if (requestCode == REQUEST_CODE_GO_TO_LOADING) {
			if (LoadingHelper.getUserPreferences(DefaultPaperActivity.this) != 3 && LoadingHelper.getUserPreferences(DefaultPaperActivity.this) != 4) {
				finish();
			}else {
				initView();
			}
		}
		// Back from the paper list screen, the picker is rebuilt from the user's current paper
		// list.
		if (requestCode == REQUEST_CODE_GO_TO_NEWS_LIST) {
			if (user.getPaperInfoDTOs() != null) {
				initPageChang(user.getPaperInfoDTOs());
			}
		}
	}

	/**启动本页面*/
	public static void show(Context activity) {
		// FLAG_ACTIVITY_CLEAR_TOP reuses a running instance in the task and closes activities
		// above it, and a calling Activity is finished.
		Intent intent = new Intent();
		intent.setClass(activity, DefaultPaperActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		activity.startActivity(intent);

		if (activity instanceof Activity) {
			((Activity) activity).finish();
		}
	}

	/** 同步用户操作信息 */
	private void syncData(final List<ReturnPaperDTO> mypapers) {
		// When there is no fixed default news id, sends the paper list through User.querySetPaper
		// behind a loading view, which the callback hides.
		final User user = NewsApplication.getCurrentUser();
		if (!NewsApplication.existDefaultNewsId()) {
			showLoading();
			user.querySetPaper(DefaultPaperActivity.this, mypapers,
					new Runnable() {

						@Override
						public void run() {
							try {
								hideLoading();
							} catch (Exception e) {
								e.printStackTrace();
							}
							if (user.isResult() || null == user.getError()) {
							}
						}

					});
		}
	}
	
	/**定位监听*/
	class NewsJHLocationListener implements JHLocationListener {
		/**
		 * Takes the first fix: stores it on the user, unregisters, clears the field so onResume
		 * stops registering, and saves the user preferences.
		 */
		@Override
		public void onLocationChanged(LocationInfo location) {
			NewsApplication.getCurrentUser().setLocationInfo(location);
			mLocationService.unregisterListener(DefaultPaperActivity.this.mJhLocationListener);
			mJhLocationListener = null;
			NewsApplication.getCurrentUser().setUserPreferences(
					DefaultPaperActivity.this);
		}
	}
	private LocationService mLocationService;
	private NewsJHLocationListener mJhLocationListener ;
	/**在线人数*/
	public static final int USERS_COUNT = 101;
	/**timer*/
	private Timer carouselTimer;
	/**轮播图片*/
	private ViewPager takeTurnsViewPager;
	private MyAdapter myAdapter;
	private Drawable.ConstantState defaultState;
	private final long period = 6;
	private boolean hasStart = false;
	
	/**轮播定时任务*/
	private class ScrollTask extends TimerTask {
		/**
		 * Runs on the Timer thread, so it only advances currentItem and posts IMAGESWITCH; the
		 * Handler moves the pager.
		 */
		@Override
		public void run() {
			Log.i("switchimgae", "switchimgae");
			synchronized (takeTurnsViewPager) {
				currentItem++;
				handler.sendEmptyMessage(IMAGESWITCH);
			}
		}
	}
	

	
	/**开启轮播图片*/
	private synchronized void resumeTimer() {
		// hasStart keeps repeated calls from stacking timers, and any previous Timer is cancelled
		// first. With delay 2000, the first switch comes after 4000 ms and then every 2000 ms.
		if (!hasStart) {
			if (carouselTimer != null) {
				carouselTimer.cancel();
				carouselTimer.purge();				
			}
			carouselTimer = new Timer();
			// 启动定时器，上一次执行结束与下一次执行开始的固定延时设置为delay毫秒
			carouselTimer.schedule(new ScrollTask(), delay * 2, delay);
			hasStart = true;
		}
	}
	
	/**关闭轮播图片*/
	private synchronized void cancelTimer() {
		// Stops the carousel and clears hasStart so resumeTimer builds a new Timer, since a
		// cancelled Timer cannot schedule again.
		if (carouselTimer != null) {
			carouselTimer.cancel();
			carouselTimer.purge();	
		}
		hasStart = false;
	}
	
	/**页面切换重新计时*/
	@Override
	protected void onResume() {
		// Restarts the carousel when it has more than one title, since onPause stopped it.
		super.onResume();
		
		if(takeTurnsTitles != null && takeTurnsTitles.length >1){
			resumeTimer();
		}else{
			cancelTimer();
		}
		// Registers the network location listener until the first fix clears the field.
		if (mJhLocationListener != null) {
			mLocationService.registerListener(DefaultPaperActivity.this, ProviderEnum.NETWROK, 0, 0, mJhLocationListener);	
		}
		// Notifies the current column's adapter so its rows redraw on return from another screen.
		if(Configure.columnPages != null && viewPager != null){
			int currentPagePos = viewPager.getCurrentItem();
			ListView listView = (ListView) Configure.columnPages.get(currentPagePos).getTag(R.id.list_tag_first);
			BaseAdapter baseAdapter = (BaseAdapter)listView.getAdapter();
			if(baseAdapter != null){
				baseAdapter.notifyDataSetChanged();
			}
		}
		// Re-enables the user-centre button, which disables itself when clicked.
		if(userCenter != null){
			userCenter.setEnabled(true);
		}
		//当前在线用户
		if(onlineUserscount !=null){
			QueryOnlineNumberTask task = new QueryOnlineNumberTask();
			this.excuteTask(task);
		}

		// While the no-network layout shows, a pool thread polls checkNewWork(false) until it
		// returns true, then on the UI thread makes the refresh text and icon call
		// checkNetRefreshPaper.
		if(netnotenable.getVisibility() == View.VISIBLE){
			refreshPaperWhenNetConnection =false;
			NewsApplication.getmThreadPool().execute(new Runnable() {
				
				@Override
				public void run() {
					while(!refreshPaperWhenNetConnection) {
						if(checkNewWork(false)) {
							refreshPaperWhenNetConnection =true;
							DefaultPaperActivity.this.runOnUiThread(new Runnable(){

								@Override
								public void run() {
									setNetRefreshTv.setText("点击尝试刷新");
									setNetRefreshTv.setOnClickListener(new OnClickListener() {
										 
										@Override
										public void onClick(View v) {
											checkNetRefreshPaper();
										}
									});
									setNetRefreshIv.setOnClickListener(new OnClickListener() {
										 
										@Override
										public void onClick(View v) {
											checkNetRefreshPaper();
										}
									});
								}
								
							});
						}
					}
				}
			});
		}
	}
	/**
	 * Stays false until the window first gains focus or initPopupWindow runs; validMenu and
	 * showMenu do nothing before that.
	 */
	boolean canShowPopUpWindows = false;
	/**
	 * Does the loading that initView skipped without a network, then hides the no-network layout.
	 */
	private void checkNetRefreshPaper() {
		initNetData();
		initAnimation();
		initPopupWindow();
		initOptionMenuBt();
		netnotenable.setVisibility(View.GONE);
	}

	/**获得焦点时显示菜单*/
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// The first focus gain only sets the flag; later gains, such as a return from another
		// screen, show the menu again.
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus){
			if(canShowPopUpWindows){
				validMenu();
			}
			canShowPopUpWindows = true;
		}
	}
	/**
	 * Keeps the carousel title and dots in step with the page; a null or single-title list is
	 * ignored.
	 */
	private class MyPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
			
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if(takeTurnsTitles == null || takeTurnsTitles.length ==1){
				return;
			}

			currentItem = position;
			// Titles and dots are indexed modulo the title count, not the image count. With two
			// titles and four images, position 3 shows title 1 and dot 1, which matches the copy
			// of image 1. There are at most five dots, so a sixth title and on light no dot.
			takeTurnstitle.setText(takeTurnsTitles[position % takeTurnsTitles.length]);
			for (int i = 0; i < takeTurnsdots.size(); i++) {
				takeTurnsdots.get(i).setBackgroundResource(R.drawable.dot_normal);
			}
			if (position % takeTurnsTitles.length < takeTurnsdots.size()) {
				takeTurnsdots.get(position % takeTurnsTitles.length).setBackgroundResource(R.drawable.dot_focused_pic);
			}
		}
	}

	/**
	 * Serves the carousel as an endless pager: 1 page for exactly one title, otherwise
	 * Integer.MAX_VALUE pages, each position mapped to takeTurnsImageViews by modulo, so position
	 * 5 with 4 views shows view 1.
	 */
	private class MyAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			if(takeTurnsTitles != null && takeTurnsTitles.length ==1){
				return 1;
			}
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {

			// addView fails if the ImageView still has a parent; the error is printed and the view
			// is returned anyway.
			try {
				((ViewPager) container).addView(takeTurnsImageViews.get(position % takeTurnsImageViews.size()), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return takeTurnsImageViews.get(position % takeTurnsImageViews.size());
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {

		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {

		}

		@Override
		public void finishUpdate(View container) {

		}
	}

	/**
	 * Built on the thread that creates the activity; each branch checks its own code, so a message
	 * runs only the branch that matches it.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Moves to currentItem and, when that view's drawable still has the default picture's
			// constant state, loads its hot-spot photo again.
			if(msg.what == IMAGESWITCH){
				// 切换图片
				try {
					takeTurnsViewPager.setCurrentItem(currentItem);
					ImageView curImageView = takeTurnsImageViews.get(currentItem%takeTurnsImageViews.size());
					if (defaultState==null) {
						defaultState = getResources().getDrawable(R.drawable.default_rebo).getConstantState();
					}
					if (curImageView.getDrawable().getConstantState().equals(defaultState)) {
						HotSpotNewsDTO  newsDTO = (HotSpotNewsDTO) curImageView.getTag(R.id.scrollgridview_default_news);
						ImageLoader.load(DefaultPaperActivity.this, curImageView, newsDTO.getHotSpotPhoto(), R.drawable.default_rebo);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (msg.what == REFRESH_FALE) {
				
				Toast.makeText(DefaultPaperActivity.this, "刷新失败", Toast.LENGTH_SHORT).show();
			}
			/**切换显示栏目*/
			if(msg.what == COLUMNVISIBLE){
				
				// The area is made visible before it slides in; the list slides back down with it
				// and every list returns to its top.
				columnlayout.setVisibility(View.VISIBLE);
				columnlayout.startAnimation(columnlayoutin);
				clumenlistlayout.startAnimation(clumenlistlayoutout);
				Configure.hotSpotVisible = true;//设置栏目可显示
				resetlistview();
			}
			/**隐藏栏目切换*/
			if(msg.what == COLUMNGONE){
				
				// Only starts the slide-out; ANIMATIONMARK hides the area after it ends.
				columnlayout.startAnimation(columnlayoutout);
				clumenlistlayout.startAnimation(clumenlistlayoutin);
				
				Configure.hotSpotVisible = false;//设置栏目不可显示
			}
			/**动画结束后隐藏热播区*/
			if(msg.what == ANIMATIONMARK){
				
				columnlayout.setVisibility(View.GONE);
			}
			/**重置退出标志*/
			if (msg.what == EXITAPPLICATION) {
				// Two seconds after the first back press, a second press no longer exits.
				isExit = false;
			}
			/**在线人数*/
			if (msg.what == USERS_COUNT){
				int usercount=msg.getData().getInt("usercount");
				onlineUserscount.setText("在线人数:"+usercount);
			}
			
		};
	};

	/**
	 * Back closes the paper picker when it is shown; otherwise it offers once to subscribe a newly
	 * given paper, or runs exit. The menu key opens or closes the bottom menu.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && selectnewpagerwindow.isShowing()) {
			selectnewpagerwindow.dismiss();
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(paperListNewBoolean){
				showAddMorePaper();
				paperListNewBoolean = false;
			}else {
				exit();
			}
			return true;
		}
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			showMenu();
			return super.onKeyUp(keyCode, event);
		}
		return super.onKeyUp(keyCode, event);
	}
	
	private boolean isExit = false;
	/**
	 * The first press shows a toast and posts EXITAPPLICATION for 2000 ms later; a second press
	 * before then runs doDureExit.
	 */
	private void exit() {
		if (!isExit) {
			isExit = true;
			showToast("再按一次退出程序");
			handler.sendEmptyMessageDelayed(EXITAPPLICATION, 2000);
		} else {
			doDureExit();
		}
	}
	/**
	 * Copies the user's papers, saves read status, sends the paper list through syncData, resets
	 * the theme index and finishes.
	 */
	private void doDureExit(){
		/** 上传当前设置的报纸信息。 */
		List<ReturnPaperDTO> list = new ArrayList<ReturnPaperDTO>();
		if (user.getPaperInfoDTOs() != null) {
			for (ReturnPaperDTO paperDTO : user.getPaperInfoDTOs()) {
				list.add(paperDTO);
			}
		}
		ReadStatus.saveToShare(this);
		syncData(list);
		CommonUtils.themeIndex = 0;
		this.finish();
	}
	
	/**
	 * Asks whether to subscribe the newly given paper; subscribing adds returnPaperDTO to
	 * ConfigureCache.UserPapers and UserNewPapers. Either button finishes, and nothing is shown
	 * while finishing.
	 */
	private void showAddMorePaper(){
		final NewsDialog dialog = new NewsDialog(DefaultPaperActivity.this, getString(R.string.continue_choosing_ben_paper), false);
		dialog.setLeftButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(returnPaperDTO != null)
				{
					ConfigureCache.UserPapers.put(returnPaperDTO.getPaperId(), returnPaperDTO);
					ConfigureCache.UserNewPapers.put(returnPaperDTO.getPaperId(), returnPaperDTO);
				}
				DefaultPaperActivity.this.finish();
			}
		});
		dialog.setLeftMsg(getResources().getString(R.string.order));
		dialog.setRightMsg(getResources().getString(R.string.not_order));
		dialog.setRightButtonOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				DefaultPaperActivity.this.finish();
			}
		});
		if(!isFinishing())
		{
			dialog.show();
		}
	}

	/**显示底部菜单*/
	private void validMenu(){
		// Shows the bottom menu at the bottom of childViewPager when it exists, is allowed and is
		// not already shown.
		if(popupWindow != null && canShowPopUpWindows && !popupWindow.isShowing()){
			popupWindow.showAtLocation(
					(View) findViewById(R.id.childViewPager),
					Gravity.BOTTOM, 0, 0);
		}
	}
	
	/**
	 * The menu key opens or closes the menu if it is built and builds it otherwise; the listed
	 * exceptions from showing are printed.
	 */
	private void showMenu(){
		if(canShowPopUpWindows){
			if (popupWindow != null) {
				PLog.d(MENU, "pop not null");

				try {
					if(!popupWindow.isShowing()){
						validMenu();
					}else{
						popupWindow.dismiss();
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				}catch (JHIOException e) {
					e.printStackTrace();
				}catch (IllegalStateException e) {
					e.printStackTrace();
				}

			} else {
				initPopupWindow();
			}
		}
	}

	/**
	 * Builds the menu content and, on the first call only, the PopupWindow; that first show
	 * happens 500 ms later from a pool thread through runOnUiThread.
	 */
	private void initPopupWindow() {
		initOptionMenuBt();
		canShowPopUpWindows = true;
		if (popupWindow == null) {
			popupWindow = new PopupWindow(menuView,
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.setOutsideTouchable(false);
			Runnable thread = new Runnable() {
				
				@Override
				public void run() {
					try {
						Thread.sleep(LONGSLEEPTIME);
						DefaultPaperActivity.this.runOnUiThread(new Runnable() {
							
							@Override
							public void run() {
								try {
									validMenu();
								} catch (NullPointerException e) {
									e.printStackTrace();
								} catch (IndexOutOfBoundsException e) {
									e.printStackTrace();
								} catch (RejectedExecutionException e) {
									e.printStackTrace();
								}catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			};
			try {
				NewsApplication.getmThreadPool().execute(thread);
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			}
		}
	}

	/** 初始化操作菜单 */
	private void initOptionMenuBt() {
		// Inflates option_menu once. Settings and user centre are always wired; a fixed default
		// news id replaces the paper edit button with the message button, which opens feedback
		// when logged in and the login screen otherwise.
		if (menuView == null ) {
			menuView = getLayoutInflater().inflate(
					R.layout.option_menu, null);
			opbt = (ImageButton) menuView.findViewById(R.id.option);

			userCenter = (ImageButton) menuView
					.findViewById(R.id.user_center);
			
			sixinBt = (ImageButton) menuView.findViewById(R.id.sixin);

			paperEditBt = (ImageButton) menuView
					.findViewById(R.id.paperEditBt);
			opbt.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					SettingActivity.show(DefaultPaperActivity.this);
				}
			});
			userCenter.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Disabled here and re-enabled in onResume.
					userCenter.setEnabled(false);
					if (User.isLogined()) {
						Intent intent = new Intent();
						intent.setClass(DefaultPaperActivity.this,
								PersonalInfomationActivity.class);
						startActivity(intent);
					} else {
						User.login(DefaultPaperActivity.this);
					}
				}
			});
			if (!NewsApplication.existDefaultNewsId()) {
				// 出现变更报纸选项
				paperEditBt.setVisibility(View.VISIBLE);
				sixinBt.setVisibility(View.GONE);
				paperEditBt.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
					}
				});
			} else {// 出现私信选项
				paperEditBt.setVisibility(View.GONE);
				sixinBt.setVisibility(View.VISIBLE);
				sixinBt.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (ILoginService.getIntance().isUserLogin()) {
							Intent feedbackIntent = new Intent(DefaultPaperActivity.this, 
									FeedBackActivityNew.class);
			            	DefaultPaperActivity.this.startActivity(feedbackIntent);
						}else {
							Intent intent = new Intent();
							intent.setClass(DefaultPaperActivity.this, LoginActivity.class);
							DefaultPaperActivity.this.startActivity(intent);
						}
						
					}
				});
			}
		}

	}

	/**
	 * Stops location updates and the carousel while the activity is paused.
	 */
	@Override
	protected void onPause() {
		if(mJhLocationListener != null){
			mLocationService.unregisterListener(mJhLocationListener);	
		}
		cancelTimer();
		super.onPause();
	}
	
	
	/**
	 * Clears the application callback, dismisses both popups and stops the carousel; exceptions
	 * from dismissing are swallowed.
	 */
	@Override
	protected void onDestroy() {
		((NewsApplication) getApplication()).setCallback(null);
		try {
			if(popupWindow != null && popupWindow.isShowing()){
				popupWindow.dismiss();
				popupWindow = null;
			}
			if(selectnewpagerwindow != null){
				selectnewpagerwindow.dismiss();
				selectnewpagerwindow = null;
			}
		} catch (IllegalStateException e) {
		} catch (NullPointerException e) {
		}
		
		
		cancelTimer();
		super.onDestroy();
	}
	
	/**
	 * Handles the picker header, the add button, which does nothing, and paper cells tagged with a
	 * ReturnPaperDTO. Choosing a paper closes the picker and sets returnPaperDTO before
	 * initNetData reloads.
	 */
	@Override
	public void onClick(View v) {
		if (addnewbutton == v) {
		} else if (selectnewpager == v) {
			if (selectnewpagerwindow != null) {
				if (selectnewpagerwindow.isShowing()) {
					selectnewpagerwindow.dismiss();
				} else {
					selectnewpagerwindow.showAsDropDown(v);
				}
			}
		} else {// 选择报纸
			final ReturnPaperDTO paperDTO = (ReturnPaperDTO) v.getTag();
			if (paperDTO != null) {
				selectnewpagerwindow.dismiss();
				if(paperListNewBoolean){
					paperListNewBoolean = false;
					// With a newly given paper pending, a prompt appears once. Subscribing stores
					// the paper shown before the switch in the caches and rebuilds the picker.
					final NewsDialog dialog = new NewsDialog(DefaultPaperActivity.this, getString(R.string.continue_choosing_ben_paper), false);
					dialog.setLeftButtonOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							ConfigureCache.UserPapers.put(returnPaperDTO.getPaperId(), returnPaperDTO);
							ConfigureCache.UserNewPapers.put(returnPaperDTO.getPaperId(), returnPaperDTO);
							if (user.getPaperInfoDTOs() != null) {
								initPageChang(user.getPaperInfoDTOs());
							}
							returnPaperDTO = paperDTO;
							initNetData();
						}
					});
					dialog.setLeftMsg(getString(R.string.order));
					dialog.setRightMsg(getString(R.string.not_order));
					dialog.setRightButtonOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							returnPaperDTO = paperDTO;
							initNetData();
							System.gc();
						}
					});
					dialog.show();
				}else{
					returnPaperDTO = paperDTO;
					initNetData();
				}
			}
		}
	}
	
	/**
	 * When the slide-out ends, ANIMATIONMARK is posted 2 ms later on Configure.timer to set the
	 * area GONE.
	 */
	@Override
	public void onAnimationEnd(Animation animation) {
		if (columnlayoutout == animation) {
			Configure.timer.schedule(new TimerTask() {

				@Override
				public void run() {
					handler.sendEmptyMessage(ANIMATIONMARK);
				}
			}, 2);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {

	}
}
