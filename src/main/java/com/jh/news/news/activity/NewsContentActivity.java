/*
 * Shows news articles in a swipeable pager of WebViews, with one inflated page per entry of the
 * static sourceNewsList and currentIndex tracking the visible page. The static launchers fill the
 * static news and sourceNewsList fields before starting the activity; initData reads those fields,
 * or a bare news id extra, to build the pager, and each page selection re-runs initState and
 * showNewsContent. For a shown page, the HTML comes from the file cache or the network on a pool
 * thread and is loaded into the WebView. The same HTML is parsed with Jsoup for the speech text
 * and the share image, and the first comment is fetched and rendered below it. Favourite, praise,
 * font size, share and text-to-speech controls start async tasks whose callbacks check that their
 * position still equals currentIndex before touching the shared buttons. Every exit goes through
 * setResult and then cancelWindows, sometimes with a deleted flag in the result intent.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.advertisement.bean.AdvertiseResponseDTO;
import com.jh.advertisement.manager.AdsContentPageCallBackManager;
import com.jh.advertisement.manager.IAdsContentPageCallBack;
import com.jh.advertisement.view.AdsViewForIndieApp;
import com.jh.advertisement.view.AdvertisementView;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.common.image.ImageLoader;
import com.jh.common.image.imageswitch.ImageShowActivity;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.share.ShareView;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.JHIOException;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.author.controller.GetWriterInfoTask;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.controller.ReadStatus;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.Configure;
import com.jh.news.com.utils.ConfigureCache;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.com.utils.SpeechUtil;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.favor.controller.AddFavoriteTask;
import com.jh.news.favor.controller.IAddResult;
import com.jh.news.favor.controller.RemoveFavoriteTask;
import com.jh.news.news.adapter.ContentViewPagerAdapter;
import com.jh.news.news.db.NewsDBHelper;
import com.jh.news.news.db.NewsFavouriteDBHelper;
import com.jh.news.news.model.DefaultNewsDTO;
import com.jh.news.news.model.HotSpotNewsDTO;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.news.news.view.ChildViewPager;
import com.jh.news.praise.controller.AddPraiseTask;
import com.jh.news.praise.controller.IAddPraiseCallback;
import com.jh.news.praise.controller.IQueryCallback;
import com.jh.news.praise.controller.IRemovePraiseCallback;
import com.jh.news.praise.controller.QueryPraiseTask;
import com.jh.news.praise.controller.RemovePraiseTask;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.news.v4.PartListDBHelper;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Implements the speech engine's init and utterance callbacks so the activity owns its
 * TextToSpeech instance, and ILoadNews so the pager adapter can call back into it.
 */
public class NewsContentActivity extends BaseActivity implements TextToSpeech.OnInitListener,
		TextToSpeech.OnUtteranceCompletedListener, ContentViewPagerAdapter.ILoadNews {

	/**
	 * Bundle key under which one launcher also stores the converted article list; initData works
	 * from the static sourceNewsList instead.
	 */
	private static final String ALLNEWS = "ALLNEWS";

	/**
	 * Page views in the same order as sourceNewsList, so index i of both describes one article;
	 * built in initViewPagerAdapter and read by showNewsContent, the comment renderers,
	 * onPageSelected and onDestroy.
	 */
	private List<View> mViews;
	/**
	 * Created in onCreate with this activity as its init listener; it can only be configured once
	 * onInit has run and set hasInitedSpeech.
	 */
	private TextToSpeech textSpeech;
	private String curAudioUrl;
	public static final int HTTP_RESULT_OK = 200;
	public static final String NEWS = "news";
	public static final String MENU = "menu";

	/***state***/
	public static final String STATE_COLLECT = "collectState";
	/**
	 * Result-intent keys for the caller; in this class only STATE_DELETED is put, with the value
	 * 1, just before the activity closes.
	 */
	public static final String STATE_GOOD = "goodState";
	public static final String STATE_DELETED = "deletedState";

	/****speech****/
	private SpeechUtil speechUtil;
	public static final int SLEEP_TIME = 500;
	/**
	 * Polling interval in milliseconds: initVoice checks hasInitedSpeech up to 100 times at this
	 * interval (about 5 seconds at most), and the comment renderers sleep this long before filling
	 * their views.
	 */
	public static final int SLEEP_TIME_SHORT = 50;

	int downY = 0;

	int downX = 0;

    /**
     * Extra carrying a bare article id; when it is non-empty, initData ignores the static news and
     * builds a one-item list from the id alone.
     */
    public static final String NEWS_ID = "NEWS_ID";
	/**
	 * Extra holding the start index into sourceNewsList; initData defaults it to 0 when it is
	 * absent.
	 */
	private static final String NEWSINTEX = "NEWSINTEX";
	public static final String COLUMN_NAME = "columnName";
	/**
	 * Extra key; the value "fromfav" makes checkWebViewUrl skip the file cache and fetch the
	 * article HTML again.
	 */
	public static final String fromwhere = "fromwhere";
	public static final String NEWS_PARTNAME = "NEWS_PARTNAME";

	/**
	 * Static hand-off from the launchers: assigned before the activity starts and read in
	 * initData. Because it is static, every instance shares it and it outlives the activity.
	 */
	public static ReturnNewsDTO news = null;
	/**
	 * Request code matched in onActivityResult for results from NewsCommentActivity: either a
	 * posted comment or a saved draft.
	 */
	private static final int FROMCONTENT = 2;
	/**
	 * Set to 1 when a login started from this screen comes back successfully; nothing in this
	 * class resets it.
	 */
	public static int loginFromNewsContent = 0;

	/**
	 * Formats comment times as year-month-day hour:minute; created in onCreate.
	 */
	private SimpleDateFormat format;

	private LinearLayout news_comment_ll;
	private TextView news_comment_tv_location;

	/*****别人的评论内容开始**********/

	private ImageView commentPhoto;
	private TextView commentName;
	private TextView commentTime;
	private TextView commentContent;
	private TextView commentLocation;
	private TextView commentCount;
	/***可利用的文本内容*****/
	private String content = "";
	/**
	 * Font-size popup; initFontSetting builds it only once and showFontSetting shows it above the
	 * comment bar.
	 */
	private PopupWindow popSetting;

	/**
	 * Last document parsed by initVoice; it is written on a pool thread.
	 */
	private Document doc = null;
	/**
	 * True only when the speech engine accepted the Chinese locale. It is passed to
	 * SpeechUtil.playVoice together with deviceVoiceEnable, which turns false when engine init
	 * itself fails.
	 */
	private boolean voiceEnable = false;
	private boolean deviceVoiceEnable = true;
	/**
	 * Set at the end of onInit whatever the outcome, so initVoice stops waiting even when speech
	 * is unavailable.
	 */
	private boolean hasInitedSpeech = false;

	private LayoutInflater inflater;
	private Button backButton;
	private Button voiceButton;
	private Intent intent;
	private ImageButton saveBtn;
	/**
	 * Shared article list. Launchers assign it, often to the caller's own ArrayList, and the
	 * adapter, pager listener and favourite tasks all index into it with currentIndex.
	 */
	public static List<ReturnNewsDTO> sourceNewsList ;
	private TextView titleView;
	private ContentViewPagerAdapter viewpagerAdapter;
	private ChildViewPager newsContentViewPager;
	private ViewpagerListener viewpagerListener;
	private Animation scaleAnimation;
	/**
	 * Allows only one favourite add or remove to be in flight: the save click flips it to false
	 * before starting a task, and the favourite callbacks flip it back.
	 */
	private boolean isClick = true;
	/**
	 * Index of the visible page in both sourceNewsList and mViews; it stays -1 until initData or
	 * getNewsById assigns it.
	 */
	private int currentIndex = -1;
	private ShareView shareView;
	private String shareImageUrl;
	/**
	 * Text of the "content"-class elements in the most recently loaded HTML; it is used as the
	 * share message when it is non-empty.
	 */
	private String shareMessage;
	/**
	 * Value of the "type" extra; when it equals "type", onPageSelected records the article as read
	 * in ReadStatus.
	 */
	private String type;
	private EditText menuComment;
	private ImageButton menuSetting;

	private View layoutSetting;
	private LinearLayout sendcommentView;
	private NewsDBHelper newsDb;
	private Context mContext;
	private ImageButton goodBtn;

	private Animation loadAnimation;
	/**
	 * Fields rather than locals: each initWebview call re-points them at the views of the page it
	 * is setting up.
	 */
	private LinearLayout loadingLayout;
	private LinearLayout loadFaildLayout;
	/**
	 * Message-only dialog shown when the article turns out to be deleted by its author; dismissing
	 * it deletes the article locally and closes the activity.
	 */
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_content);
		mContext = this;
		newsDb = new NewsDBHelper(mContext);
		titleView = (TextView) findViewById(R.id.activity_news_content_title);

		goodBtn = (ImageButton) findViewById(R.id.activity_news_content_good);
		saveBtn = (ImageButton) findViewById(R.id.activity_news_content_save);
		backButton = (Button) findViewById(R.id.activity_news_content_return);
		newsContentViewPager = (ChildViewPager) findViewById(R.id.newsContentViewPager);
		voiceButton = (Button) findViewById(R.id.activity_news_content_voice);
		shareView = (ShareView) findViewById(R.id.news_content_share);
		// Passes these two fixed values to ShareView.setGridView when it sets up the share grid.
		shareView.setGridView(3, 10);
		format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		speechUtil = SpeechUtil.getInstance();
		intent = new Intent();
		// Engine initialisation is asynchronous; onInit later reports whether Chinese speech is
		// available.
		textSpeech = new TextToSpeech(getApplicationContext(), this);
		inflater = LayoutInflater.from(this);
		scaleAnimation = AnimationUtils.loadAnimation(this, R.anim.coll_news);
		loadAnimation = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);

		progressDialog = new ProgressDialog(this, true);
		// The progress bar is hidden, so the dialog shows only the deleted-article message set
		// below.
		progressDialog.setProgressBarVisible(View.GONE);
		progressDialog.setProgressDialogLLPadding(40, 10, 55, 10);
		progressDialog.setMessage(getString(R.string.news_has_deleted));

		// Runs however the dialog closes, including initVoice's deleted-article path. It puts
		// STATE_DELETED=1 in the result, deletes the article from PartListDBHelper, removes it
		// from sourceNewsList and finishes.
		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				Bundle bundle = new Bundle();
				bundle.putInt(STATE_DELETED, 1);
				intent.putExtras(bundle);
				/**删除下新闻**/
				PartListDBHelper.getInstance().deleteNewsById((sourceNewsList.get(currentIndex).getNewsId()));
				if(sourceNewsList != null && sourceNewsList.size() > currentIndex){
					sourceNewsList.remove(currentIndex);
				}
				setResult(RESULT_OK, intent);
				cancelWindows();
			}
		});
		// initData must run first: it sets currentIndex and builds the pager that initState,
		// initMenu and initFontSetting rely on.
		initData();
		// A start index of 0 produces no page-selected event, so the favourite and praise state is
		// loaded here; other start pages get it from onPageSelected.
		if (sourceNewsList != null && currentIndex == 0) {
			initState();
		}
		initClickListener();
		initMenu();
		initFontSetting();
	}

	/**
	 * Stops any utterance and restores the idle read icon; SpeechUtil's reading flag is left
	 * unchanged.
	 */
	private void pauseSpeech() {
		if(textSpeech!=null) {
			textSpeech.stop();
			if(voiceButton!=null) {
				voiceButton.setBackgroundResource(R.drawable.read_button);
			}
		}
	}


	/**
	 * True when position cannot index sourceList: a null list, a negative position, or one at or
	 * beyond the size. For example, size 3 with position 3 gives true. Callbacks use it as a guard
	 * because the shared list can shrink between a request and its reply.
	 */
	private boolean isSourceIsNull(List<ReturnNewsDTO> sourceList,int position) {
		if(sourceList == null || position<0 || sourceList.size() <= position ) {
			return true;
		}
		return false;
	}

	/**
	 * Chooses between three starts: a NEWS_ID extra gives a one-item list, a static news gives the
	 * launcher's list and start index, and anything else closes at once with an empty OK result.
	 */
	private void initData() {
        if(null != getIntent()) {
	        if(!TextUtils.isEmpty(getIntent().getStringExtra(NEWS_ID))){
				//从其他集成渠道来到这个页面
				getNewsById(getIntent().getStringExtra(NEWS_ID));
			} else if(news != null){
				System.err.println("----init data -----"+news.getStatus());
				// Updates the status stored in PartListDBHelper for the article that launched the
				// screen, before any page is loaded.
				PartListDBHelper.getInstance().updateNewsStatusType(news.getNewsId());
				type = getIntent().getStringExtra("type");
				currentIndex = getIntent().getIntExtra(NEWSINTEX, 0);
				// Needs a non-null COLUMN_NAME extra, since toString is called on it; every
				// launcher that sets the static news puts one.
				String columnName = getIntent().getExtras().get(COLUMN_NAME)
						.toString();
				if (!TextUtils.isEmpty(columnName)) {
					titleView.setText(columnName);
				}
				initViewPagerAdapter();
			}else{
				// No id and no static article means there is nothing to show, so the activity
				// closes with an empty OK result.
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				cancelWindows();
			}
        }else{
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            cancelWindows();
        }
	}

	/**
	 * Builds a placeholder ReturnNewsDTO carrying only the id, plus the paper name when
	 * NEWS_PARTNAME is set, and makes it the only entry of the list. currentIndex becomes 0, so
	 * the page is shown directly by initViewPagerAdapter.
	 */
	private void getNewsById(String newId){
		ReturnNewsDTO returnNews = new ReturnNewsDTO();
		returnNews.setNewsId(newId);
		if(!TextUtils.isEmpty(getIntent().getStringExtra(NEWS_PARTNAME))){
			titleView.setText(getIntent().getStringExtra(NEWS_PARTNAME));
			returnNews.setPaperName(getIntent().getStringExtra(NEWS_PARTNAME));
		}
		if(sourceNewsList != null){
			// Reuses the existing static list object, so any list a previous launcher handed over
			// is emptied as well.
			sourceNewsList.clear();
			sourceNewsList.add(returnNews);
		}else{
			sourceNewsList = new ArrayList<ReturnNewsDTO>();
			sourceNewsList.add(returnNews);
		}
		currentIndex = 0;
		initViewPagerAdapter();
	}

	/**
	 * Inflates one page per article and installs the adapter and page listener; an empty list
	 * gives an adapter with no pages.
	 */
	private void initViewPagerAdapter() {
		mViews = new ArrayList<View>();
		if (sourceNewsList != null && sourceNewsList.size() > 0) {
			for (int i = 0; i < sourceNewsList.size(); i++) {
				View view = inflater.inflate(
						R.layout.newscontent_vp, null);
				mViews.add(view);
			}
		}
		// Guarantees a non-null list for the adapter and listener, so later code sees an empty
		// list rather than null.
		if(sourceNewsList == null){
			sourceNewsList = new ArrayList<ReturnNewsDTO>();
		}
		viewpagerAdapter = new ContentViewPagerAdapter(this,
				sourceNewsList, mViews);
		newsContentViewPager.setAdapter(viewpagerAdapter);
		viewpagerAdapter.setLoadNews(this);
		viewpagerListener = new ViewpagerListener(this,sourceNewsList);
		newsContentViewPager.setOnPageChangeListener(viewpagerListener);
		newsContentViewPager.setCurrentItem(currentIndex);
		viewpagerAdapter.setCurrentIndex(currentIndex);
		// An out-of-range start index is reset to 0 here, after the pager and adapter have already
		// been given the original value.
		if(sourceNewsList != null && currentIndex > sourceNewsList.size() - 1){
			currentIndex = 0;
		}
		if (currentIndex == 0) {//这里因为调用viewpagercurrentItem不走pageselect，所以得调用一次初始化
			showNewsContent(currentIndex);
		}
	}

	private void startPraiseAnim(){
		if(NewsApplication.getCurrentUser().isLogined()) {
		}
	}

	private void initClickListener() {

		// Back arrow: closes with an empty OK result, the same as the hardware back key when no
		// popup is open.
		backButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
				cancelWindows();

			}
		});
		// Toggles the favourite. It needs network access and a login; without a login it shows a
		// toast and starts the login flow, whose result arrives in onActivityResult.
		saveBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!Common.isNetworkAvailable(NewsContentActivity.this)){
					showToastShort(getString(R.string.network_error));
				}
				else if(saveBtn.isSelected()==false){
					if(NewsApplication.getCurrentUser().isLogined()) {
						// The icon changes immediately; when the add task reports back,
						// addFavorResult re-syncs it from the article's isResult.
						saveBtn.setSelected(true);
						if(isClick){
							isClick = !isClick;
							refreshIntentCollectState(true);
						}
					}else{
						showToastShort("请先登录");
						User.login(NewsContentActivity.this);
					}
				}else{
					if(NewsApplication.getCurrentUser().isLogined()) {
						// Cleared immediately; if the remove task fails, removeFavorResult selects
						// the icon again.
						saveBtn.setSelected(false);
						if(isClick){
							isClick = !isClick;
							refreshIntentCollectState(false);
						}
					}
					else{
						showToastShort("请先登录");
						User.login(NewsContentActivity.this);
					}
				}
			}
		});
		shareView.setCancleButton(new ShareView.cancleButton() {

			@Override
			public void click() {
				hideShareLayout();
			}
		});

	}

	/**
	 * Empties every page's WebView, stops and shuts down the speech engine, then resets SpeechUtil
	 * before the base class tears down.
	 */
	@Override
	protected void onDestroy() {
		if(mViews!=null) {
			for(int i=0;i<mViews.size();i++) {
				View view = mViews.get(i);
				WebView mWebView = (WebView)view.findViewById(R.id.activity_news_content_webview);
				if(mWebView!=null) {
					// Loading an empty URL replaces each page's article content before the
					// activity goes away.
					mWebView.loadUrl("");
				}
			}
		}
		if(textSpeech!=null){
			// stop comes before shutdown, and shutdown is left to onDestroy because the engine
			// cannot be used after it.
			try {
				textSpeech.stop();
				textSpeech.shutdown();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (JHIOException e) {
				e.printStackTrace();
			}
		}
		if(speechUtil!=null) {
			speechUtil.dataToZero();
			speechUtil.setIsReading(false);
		}
		super.onDestroy();
	}

	/**
	 * On a pool thread: parses the HTML and takes the "content"-class text as speech text, waits
	 * for the speech engine, then either runs the deleted-article path or, when auto speech is on,
	 * starts reading.
	 */
	private void initVoice(final String webString){
		Runnable thread = new Runnable() {
			@Override
			public void run() {
				try {
					doc = Jsoup.parse(webString);
					content = doc.getElementsByClass("content").text();

					// Waits at most 100 × 50 ms = 5000 ms; if the engine still has not reported,
					// the code goes on with the current voice flags.
					for(int i=0;i<100;i++){
						if(!hasInitedSpeech){
							SystemClock.sleep(SLEEP_TIME_SHORT);
						}else{
							break;
						}
					}
					String allcontent = doc.body().text();
					// A body whose whole text equals the deleted marker means the article was
					// removed by its author.
					if(allcontent != null && allcontent.equalsIgnoreCase("作者已删除")){
						// 新闻已被作者删除：提示后关闭页面
						Message message = new Message();
						// what=0 makes the main-thread handler show progressDialog; after 1.5 s
						// the UI runnable dismisses it, which also triggers the dismiss listener
						// set in onCreate.
						message.what = 0;
						handler.sendMessage(message);
						SystemClock.sleep(1500);
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								// Only acts while the dialog is still showing. Intent.getExtras
								// returns a copy, so the bundle with STATE_DELETED is put back
								// before setResult.
								if(progressDialog != null && progressDialog.isShowing()){
									progressDialog.dismiss();
									if(intent.getExtras() == null){
										Bundle bundle = new Bundle();
										bundle.putInt(STATE_DELETED, 1);
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										cancelWindows();
									}else{
										Bundle bundle = intent.getExtras();
										bundle.putInt(STATE_DELETED, 1);
										intent.putExtras(bundle);
										setResult(RESULT_OK, intent);
										cancelWindows();
									}
								}
							}
						});
					}else{
						runOnUiThread(new Runnable() {

							@Override
							public void run() {
								boolean isAutoSpeech = UserSettingHelper.isAutoSpeech(NewsContentActivity.this);
								// With auto speech on, the first comment is appended after the
								// comment_friend string when the article has comments; otherwise
								// only the article text is read.
								if(isAutoSpeech){
									if(sourceNewsList.get(currentIndex).getReturnCommentsDTO().getNewsInfoDTOs().size()==0){
										speechUtil.playVoice(NewsContentActivity.this, content, deviceVoiceEnable, voiceEnable,
												voiceButton, textSpeech);
									}
									else{
										speechUtil.playVoice(NewsContentActivity.this, content+getString(R.string.comment_friend)+sourceNewsList.get(currentIndex).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getContent(), deviceVoiceEnable, voiceEnable,
												voiceButton, textSpeech);
									}
								}
							}
						});
					}
				} catch (Exception e) {
					e.printStackTrace();
				} 
			}
		};
		// If the pool rejects the job, neither the deleted check nor speech happens for this load.
		try {
			NewsApplication.getmThreadPool().execute(thread);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Main-thread handler: what=0 shows the deleted-article dialog, and any other code is ignored.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 0:
				progressDialog.show();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Favourite-add callbacks: the icon is re-synced from the article's isResult only when the
	 * reply is for the visible page, and isClick is flipped back so the button can start another
	 * task.
	 */
	private IAddResult addFavorResult = new IAddResult() {
		
		@Override
		public void success(int position) {
			if(isSourceIsNull(sourceNewsList, position)) {
				return;
			}
			if(position==currentIndex) {
				ReturnNewsDTO currentReturnNews = sourceNewsList.get(position);
				saveBtn.setSelected(currentReturnNews.isResult());
			}
			isClick = !isClick;
		}
		
		@Override
		public void fail(int position) {
			isClick = !isClick;
			if(isSourceIsNull(sourceNewsList, position)) {
				return;
			}
			if(position==currentIndex) {
				ReturnNewsDTO currentReturnNews = sourceNewsList.get(position);
				saveBtn.setSelected(currentReturnNews.isResult());
			}
		}
	};

	/**
	 * Favourite-remove callbacks; on failure the icon of the visible page is selected again,
	 * undoing the clear made by the click.
	 */
	private IAddResult removeFavorResult = new IAddResult() {

		@Override
		public void success(int position) {
			if(isSourceIsNull(sourceNewsList, position)) {
				return;
			}
			isClick = !isClick;
		}

		@Override
		public void fail(int position) {
			if(isSourceIsNull(sourceNewsList, position)) {
				return;
			}
			if(position==currentIndex) {
				saveBtn.setSelected(true);
			}
			isClick = !isClick;
		}
	};
	
	/**
	 * 添加或取消当前新闻的收藏
	 * 
	 * @param status true为添加收藏，false为取消收藏
	 */
	private void refreshIntentCollectState(boolean status) {
		// Both branches stop when currentIndex is outside the list. The task receives the index
		// and the shared list so its callback can say which article it was for.
		if(status) {
			if(isSourceIsNull(sourceNewsList, currentIndex)) {
				return;
			}
			excuteTask(new AddFavoriteTask(this,currentIndex,addFavorResult,sourceNewsList));
		}
        else {
        	if(isSourceIsNull(sourceNewsList, currentIndex)) {
    			return;
    		}
        	excuteTask(new RemoveFavoriteTask(this,currentIndex,removeFavorResult,sourceNewsList));
		}
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {

		return super.onCreateDialog(id, args);
	}

	/**
	 * If the popup has not been built yet, this call only builds it and shows nothing; the next
	 * call shows it.
	 */
	public void showFontSetting(int position) {
		if (popSetting != null) {
			// Uses the height of the comment bar as the y offset, so the popup sits just above
			// that bar at the bottom of the screen.
			int y = sendcommentView.getHeight();
			popSetting.showAtLocation(layoutSetting, Gravity.BOTTOM, 0, y);
			popSetting.showAsDropDown(layoutSetting);
		} else {
			initFontSetting();
		}
	}

	/**
	 * Builds the popup once and highlights the stored size with text_click and white text. Font
	 * codes are 1 small, 2 normal and 3 big; any other stored value leaves every button
	 * unhighlighted.
	 */
	private void initFontSetting() {
		if (popSetting == null) {
			layoutSetting = inflater.inflate(
					R.layout.activity_news_content_menu_setting, null);
			final Button sizeBigButton = (Button) layoutSetting
					.findViewById(R.id.activity_news_content_menu_setting_size_big);
			final Button sizeNormalButton = (Button) layoutSetting
					.findViewById(R.id.activity_news_content_menu_setting_size_normal);
			final Button sizeSmallButton = (Button) layoutSetting
					.findViewById(R.id.activity_news_content_menu_setting_size_small);
			if (UserSettingHelper.getFont(this) == 2) {
				sizeBigButton.setBackgroundResource(R.drawable.text_default);
				sizeNormalButton.setBackgroundResource(R.drawable.text_click);
				sizeSmallButton.setBackgroundResource(R.drawable.text_default);
				sizeBigButton.setTextColor(getResources().getColor(R.color.black));
				sizeNormalButton.setTextColor(getResources().getColor(R.color.white));
				sizeSmallButton.setTextColor(getResources().getColor(R.color.black));
			} else if (UserSettingHelper.getFont(this) == 3) {
				sizeBigButton.setBackgroundResource(R.drawable.text_click);
				sizeNormalButton.setBackgroundResource(R.drawable.text_default);
				sizeSmallButton.setBackgroundResource(R.drawable.text_default);
				sizeNormalButton.setTextColor(getResources().getColor(R.color.black));
				sizeBigButton.setTextColor(getResources().getColor(R.color.white));
				sizeSmallButton.setTextColor(getResources().getColor(R.color.black));
			} else if (UserSettingHelper.getFont(this) == 1) {
				sizeBigButton.setBackgroundResource(R.drawable.text_default);
				sizeNormalButton.setBackgroundResource(R.drawable.text_default);
				sizeSmallButton.setBackgroundResource(R.drawable.text_click);
				sizeBigButton.setTextColor(getResources().getColor(R.color.black));
				sizeSmallButton.setTextColor(getResources().getColor(R.color.white));
				sizeNormalButton.setTextColor(getResources().getColor(R.color.black));
			}
			getWindowManager().getDefaultDisplay();
			// Full width and content height; it is not focusable, so key events still reach the
			// activity, where BACK and MENU close it.
			popSetting = new PopupWindow(layoutSetting,
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popSetting.setFocusable(false);

			sizeBigButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeToBig(sizeBigButton, sizeNormalButton, sizeSmallButton);
				}

			});

			sizeNormalButton.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					changeToNormal(sizeBigButton, sizeNormalButton, sizeSmallButton);
				}
			});

			sizeSmallButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					changeToSmall(sizeBigButton, sizeNormalButton, sizeSmallButton);
				}
			});

		}
	}

	/**
	 * Stores font code 3, tells the adapter, restyles the three buttons and re-applies the size to
	 * the visible WebView. changeToNormal and changeToSmall do the same with codes 2 and 1.
	 */
	private void changeToBig(Button big, Button normal, Button samll) {
		viewpagerAdapter.setSizeType(ContentViewPagerAdapter.SizeType.big);
		UserSettingHelper.setFont(this, 3);
		big.setBackgroundResource(R.drawable.text_click);
		normal.setBackgroundResource(R.drawable.text_default);
		samll.setBackgroundResource(R.drawable.text_default);
		normal.setTextColor(getResources().getColor(R.color.black));
		big.setTextColor(getResources().getColor(R.color.white));
		samll.setTextColor(getResources().getColor(R.color.black));

		// While reading is in progress, the read button keeps its speaking icon after the restyle.
		if(speechUtil.isReading()) {
			voiceButton.setBackgroundResource(R.drawable.read_button_ing);
		}
		setWebViewTextSize(currentIndex);
	}

	private void changeToNormal(Button big, Button normal, Button samll) {
		viewpagerAdapter.setSizeType(ContentViewPagerAdapter.SizeType.nomal);
		UserSettingHelper.setFont(this, 2);
		big.setBackgroundResource(R.drawable.text_default);
		normal.setBackgroundResource(R.drawable.text_click);
		samll.setBackgroundResource(R.drawable.text_default);
		big.setTextColor(getResources().getColor(R.color.black));
		normal.setTextColor(getResources().getColor(R.color.white));
		samll.setTextColor(getResources().getColor(R.color.black));

		if(speechUtil.isReading()) {
			voiceButton.setBackgroundResource(R.drawable.read_button_ing);
		}
		setWebViewTextSize(currentIndex);
	}

	private void changeToSmall(Button big, Button normal, Button samll) {
		viewpagerAdapter.setSizeType(ContentViewPagerAdapter.SizeType.small);
		UserSettingHelper.setFont(this, 1);
		big.setBackgroundResource(R.drawable.text_default);
		normal.setBackgroundResource(R.drawable.text_default);
		samll.setBackgroundResource(R.drawable.text_click);
		big.setTextColor(getResources().getColor(R.color.black));
		samll.setTextColor(getResources().getColor(R.color.white));
		normal.setTextColor(getResources().getColor(R.color.black));

		if(speechUtil.isReading()) {
			voiceButton.setBackgroundResource(R.drawable.read_button_ing);
		}
		setWebViewTextSize(currentIndex);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful login sets the static flag and reloads favourite and praise state for the
		// visible page.
		if (requestCode == User.REQUEST_CODE_LOGIN && resultCode == LoginActivity.RESULT_CODE) {
			loginFromNewsContent = 1;
			initState();
		}else if(requestCode == FROMCONTENT&&resultCode==NewsCommentActivity.RESULT_POSTED) {
			try {
				// A posted comment becomes the first comment of the visible page; any exception
				// while reading it, such as a missing intent, is printed and ignored.
				ReturnCommentDTO dto = (ReturnCommentDTO) data.getSerializableExtra(NewsCommentActivity.RETURN_COMMENT_DTO);
				if(dto!=null) {
					initCurrentReturnCommentData(currentIndex,dto);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if(requestCode == FROMCONTENT&&resultCode == NewsCommentActivity.RESULT_DRAFT){
			// A saved draft is restored into the comment box with smileys replaced, and an empty
			// draft clears the box.
			String content = data.getStringExtra(NewsCommentActivity.COMMENT_CONTENT);
			if(menuComment != null){
				if (!TextUtils.isEmpty(content)) {
					menuComment.setText(SmileyParser.getInstance().replace(content));
				}else{
					menuComment.setText("");
				}
			}
		}
	}



	/**
	 * Loads per-article state for currentIndex. The favourite icon comes from the local database
	 * (1 means saved), the praise state comes from a new server query, and goodBtn is tagged with
	 * the index. For logged-in users the server's collect state is fetched as well.
	 */
	private void initState() {
		if(sourceNewsList!=null&&sourceNewsList.size()>currentIndex) {
			NewsFavouriteDBHelper instance = NewsFavouriteDBHelper.getInstance();
			String newsId = sourceNewsList.get(currentIndex).getNewsId();
			NewsApplication.getInstance();
			NewsApplication.getCurrentUser();
			if(instance.getAlreadyGood(newsId, User.getUserPreferenceId())==1) {
				saveBtn.setSelected(true);
			}
			else {
				saveBtn.setSelected(false);
			}
			// Cancels the previous query so that a reply for an earlier page cannot overwrite the
			// praise icon.
			if(queryTask != null){
				queryTask.cancelTask();
			}
			queryTask = new QueryPraiseTask(currentIndex, queryResult, sourceNewsList.get(currentIndex).getNewsId());
			excuteTask(queryTask);
			// The praise listener reads its position from this tag, so it acts on the page that
			// was current when initState last ran.
			goodBtn.setTag(currentIndex);
			goodBtn.setOnClickListener(praiseChange);
		}
		if (ILoginService.getIntance().isUserLogin()) {
			// GetCollectTask can only switch the save icon on; a "false" reply leaves the local
			// state as it is.
			excuteTask(new GetCollectTask(this, currentIndex));	
		}
	}

	private QueryPraiseTask queryTask;
	/**
	 * The praise icon is selected only when the reply is for the visible page and the article is
	 * praised; any other reply, including one for a different position, clears it.
	 */
	private IQueryCallback queryResult = new IQueryCallback() {
		public void success(int position, boolean hasPraise) {
			if (currentIndex == position && hasPraise) {
				goodBtn.setSelected(true);
			}else{
				goodBtn.setSelected(false);
			}
		};
	};

	/**
	 * Praise-add callbacks; failures show the server message or a default text when that message
	 * is empty.
	 */
	private IAddPraiseCallback addResult = new IAddPraiseCallback() {

		@Override
		public void success(int position) {
			if (currentIndex == position) {
				goodBtn.setSelected(true);
			}
		}

		@Override
		public void fail(int position, String message) {
			if (message == null || message.equals("")) {
				message = "添加赞失败";
			}
			if (currentIndex == position) {
				goodBtn.setSelected(false);
			}
			BaseToast.getInstance(NewsContentActivity.this, message).show();
		}
	};

	/**
	 * Praise-remove callbacks; on failure the visible page's icon is selected again.
	 */
	private IRemovePraiseCallback removeResult = new IRemovePraiseCallback() {

		public void success(int position) {
			if (currentIndex == position) {
				goodBtn.setSelected(false);
			}
		};

		@Override
		public void fail(int position, String message) {
			if (currentIndex == position) {
				goodBtn.setSelected(true);
			}
			if (message == null || message.equals("")) {
				message = "取消赞失败";
			}
			BaseToast.getInstance(NewsContentActivity.this, message).show();
		}
	};

	/**
	 * Chooses remove or add from the icon's current state; the icon itself changes only when the
	 * task calls back.
	 */
	private OnClickListener praiseChange = new OnClickListener() {

		@Override
		public void onClick(View v) {
			int position = (Integer)v.getTag();
			startPraiseAnim();
			if (goodBtn.isSelected()) {
				excuteTask(new RemovePraiseTask(position, removeResult, sourceNewsList.get(position).getNewsId()));
			} else {
				excuteTask(new AddPraiseTask(position, addResult, sourceNewsList.get(position).getNewsId()));
			}
		}
	};



	public void dissmissShareDialog(ProgressDialog dialog) {
		if(!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.startsWith("http://")){
			if(loadImgStatus == 1 && loadShortUrlStatus == 1 && dialog!= null && dialog.isShowing()){
				dialog.dismiss();
				loadImgStatus = 0;
				loadShortUrlStatus = 0;
			}
		}else{
			if(loadShortUrlStatus == 1 && dialog!= null && dialog.isShowing()){
				dialog.dismiss();
				loadImgStatus = 0;
				loadShortUrlStatus = 0;
			}
		}
	}



	/**
	 * 0 means pending and 1 means finished, whether it succeeded or failed, for each of the two
	 * share prerequisites.
	 */
	private int loadImgStatus = 0;
	private int loadShortUrlStatus = 0;

	public void initMenu() {
		sendcommentView = (LinearLayout) findViewById(R.id.sendcommentView);
		menuComment = (EditText) findViewById(R.id.activity_news_content_menu_comment);// 评论
		ImageButton menuPublic = (ImageButton) findViewById(R.id.activity_news_content_menu_publish);
		menuSetting = (ImageButton) findViewById(R.id.activity_news_content_menu_setting);

		// Tapping the comment box opens NewsCommentActivity with whatever text was typed, rather
		// than editing here; the box is then cleared and speech stops.
		menuComment.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(!checkNewWork(false)) {
					showToast(getString(R.string.network_error));
					return;
				}
				if(isSourceIsNull(sourceNewsList, currentIndex)) {
					return;
				}
				if (popSetting != null && popSetting.isShowing()) {
					popSetting.dismiss();
					menuSetting.setSelected(false);
				}
				PostCommentDTO dto = new PostCommentDTO();
				ReturnNewsDTO currNews = sourceNewsList.get(currentIndex);
				dto.setNewId(currNews.getNewsId());
				NewsCommentActivity.startActivityWithNameFromContent(NewsContentActivity.this, dto,menuComment.getText().toString());
				menuComment.setText("");
				if(textSpeech!=null) {
					textSpeech.stop();
					voiceButton.setBackgroundResource(R.drawable.read_button);
				}

			}
		});

		// The share button toggles the share panel. When the panel opens, a wait dialog stays up
		// until the share image and short URL are ready.
		menuPublic.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(isSourceIsNull(sourceNewsList, currentIndex)) {
					return;
				}

				final ReturnNewsDTO currNews = sourceNewsList.get(currentIndex);
				if (shareView.getVisibility() == View.VISIBLE) {
					shareView.setVisibility(View.GONE);
					return;
				}
				if(!shareView.checkSupportShare()){
					showToastShort("您手机上没有安装支持分享的软件");
					return;
				}
				try {
					final ProgressDialog dialog = new ProgressDialog(NewsContentActivity.this, true);
					dialog.show();
					if(!TextUtils.isEmpty(shareImageUrl) && shareImageUrl.startsWith("http://")){
						String saveLocation = FileCache.getInstance(NewsContentActivity.this).
								getLocalFileAbsoluteName(shareImageUrl , FileCache.FileEnum.IMAGE);
						File imagefile = new File(saveLocation);
						// A cached image file with non-zero length counts as already loaded;
						// otherwise it is downloaded into the cache, and a failed download also
						// sets the status to 1 so the dialog can still close.
						if(imagefile!=null&&imagefile.exists()&&imagefile.length()>0) {
							loadImgStatus = 1;
							dissmissShareDialog(dialog);
						}else {
							DownloadService.getInstance().executeDownloadTask(shareImageUrl,
									saveLocation, new DownloadListener() {
										@Override
										public void setDownloadedSize(float downloadedSize) {

										}

										@Override
										public void setDownAllSize(float downLoadAllSize) {

										}

										@Override
										public void success(String srcUrl, String saveLocation) {
											loadImgStatus = 1;
											dissmissShareDialog(dialog);
										}

										@Override
										public void failed(String srcUrl, Exception e) {
											loadImgStatus = 1;
											dissmissShareDialog(dialog);
										}
									});
						}
					}
					// Long link built from the base URL and the article id; it is used as a
					// fallback for the shared link.
					final String sUrl = HttpUtil.URL_BASE + "/view/Index?id=" + currNews.getNewsId();

					currNews.queryShareURL(NewsContentActivity.this, new Runnable() {
						@Override
						public void run() {

							try {
								// Marks the short-URL step as finished before the share content is
								// built.
								loadShortUrlStatus = 1;
							} catch (NullPointerException e) {
								e.printStackTrace();
							} catch (IndexOutOfBoundsException e) {
								e.printStackTrace();
							} catch (RejectedExecutionException e) {
								e.printStackTrace();
							} catch (JHIOException e) {
								e.printStackTrace();
							}
							if(isSourceIsNull(sourceNewsList, currentIndex)) {
								return;
							}

							final String content ;
							// The title, or the platform name when the title is empty, is used
							// both as share content and as the fallback message when no
							// shareMessage was parsed.
							String title = currNews.getTitle();
							if (TextUtils.isEmpty(title)) {
								title = getString(R.string.platform);
							}
							content = title;
							final String message;
							if(!TextUtils.isEmpty(shareMessage)){
								message = shareMessage;
							}else{
								message = content;
							}
							final String imgUrl;
							if(!TextUtils.isEmpty(shareImageUrl)){
								imgUrl = shareImageUrl;
							}else{
								imgUrl = null;
							}
							final String actionName = getString(R.string.platform);
							String webUrl;
							// Link choice: the short URL when the query succeeded and returned
							// one; otherwise sUrl when a default news id exists; otherwise the
							// article's own URL.
							if(currNews.isResult()&&!TextUtils.isEmpty(currNews.getShortUrl())) {
								webUrl = currNews.getShortUrl();
							}else {
								if(NewsApplication.existDefaultNewsId()) {
									webUrl = sUrl;
								}else {
									webUrl = currNews.getNewsUrlWithAdd();
								}
							}
							getShareContentMap(shareView, title, webUrl, actionName);
							shareView.setShareContent(webUrl, title, content, imgUrl,message,actionName);
							dissmissShareDialog(dialog);
							showShareLayout();
						}
					}, sUrl);
					if (popSetting != null && popSetting.isShowing()) {
						popSetting.dismiss();
						menuSetting.setSelected(false);
					}
				} catch (NullPointerException e) {
					e.printStackTrace();
				} catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				} catch (RejectedExecutionException e) {
					e.printStackTrace();
				} catch (JHIOException e) {
					e.printStackTrace();
				}
			}
		});

		// Toggles the font popup and keeps the settings button's selected state in step with it.
		menuSetting.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popSetting != null && popSetting.isShowing()) {
					popSetting.dismiss();
					menuSetting.setSelected(false);
				} else {
					showFontSetting(currentIndex);
					menuSetting.setSelected(true);
				}
			}
		});
	}
	public HashMap<String,String> getShareContentMap(ShareView shareview,final String title,
			String webUrl,final String actionName) {
		HashMap<String ,String> shareContentMap =new HashMap<String, String>();
		shareContentMap.put("default", title+ webUrl+ " (来自@"+ actionName+ ")");
		return null;
	}

	/**
	 * Shows the comment bar and closes the share panel and font popup, so only one bottom panel is
	 * visible at a time.
	 */
	private void showMenu(){
		sendcommentView.setVisibility(View.VISIBLE);
		if (shareView.getVisibility() == View.VISIBLE) {
			hideShareLayout();
		}
		if(popSetting != null && popSetting.isShowing()){
			popSetting.dismiss();
		}
	}
	
	/**
	 * HOME and unlisted keys go to the base class. MENU is swallowed because dispatchKeyEvent
	 * already handles it. BACK first closes an open font popup, and only otherwise closes the
	 * activity with an empty OK result.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		boolean result = true;
		switch (keyCode) {
		case KeyEvent.KEYCODE_HOME:
			result = super.onKeyUp(keyCode, msg);
			break;
		case KeyEvent.KEYCODE_MENU:
			break;
		case KeyEvent.KEYCODE_BACK:
			if (popSetting != null && popSetting.isShowing()) {
				popSetting.dismiss();
				menuSetting.setSelected(false);
				break;
			}
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			cancelWindows();
			break;
		default:
			result = super.onKeyUp(keyCode, msg);
			break;
		}
		return result;
	}

	/**
	 * Notifies the application before finishing; every exit path in this class goes through here.
	 */
	public void cancelWindows() {
		((PublicApplication) getApplication()).notifyActivityCancel();
		finish();
	}

	/**
	 * Volume keys return false without calling super, so no view in this activity receives them.
	 * MENU toggles the bottom bar on key-up only, so one press acts once.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean result = false;
		int keyCode = event.getKeyCode();
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			break;
		case KeyEvent.KEYCODE_MENU:
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// A hidden bar is shown; a visible bar is hidden together with the font popup and
				// the share panel.
				if(!sendcommentView.isShown()) {
					showMenu();
				}
				else {
					if(popSetting!=null&&popSetting.isShowing()) {
						popSetting.dismiss();
					}
					if (shareView.getVisibility() == View.VISIBLE) {
						hideShareLayout();
					}
					sendcommentView.setVisibility(View.GONE);
				}
			}
			break;


		default:
			result = super.dispatchKeyEvent(event);
			break;
		}
		return result;
	}

    // initData reads the static news and list, not the extra: a one-article start sets both to it
    private static void showOnly(ReturnNewsDTO newsdto) {
        news = newsdto;
        // A fresh list replaces the shared one, so removing a deleted article here never touches
        // any list the caller owns.
        sourceNewsList = new ArrayList<ReturnNewsDTO>();
        sourceNewsList.add(newsdto);
    }

    /**
     * The NEWS extra travels in the intent, but initData reads the statics that showOnly sets; the
     * result comes back under REQUEST_CODE_GO_TO_NEWS_CONTENT.
     */
    public static void startActivityWithName(Activity context,ReturnNewsDTO news,String columnName){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putSerializable(NEWS, news);
        bundle.putString(COLUMN_NAME,columnName);
        showOnly(news);
        intent.putExtras(bundle);
        intent.setClass(context, NewsContentActivity.class);
        context.startActivityForResult(intent, Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT);
    }

    public static void startActivityWithName(Activity mcontext,DefaultNewsDTO news,String columnName){
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // Converts the DefaultNewsDTO so the pager works only with ReturnNewsDTO.
        ReturnNewsDTO newsdto = new ReturnNewsDTO(news);
        bundle.putSerializable(NEWS, newsdto);
        bundle.putString(COLUMN_NAME, columnName);
        showOnly(newsdto);
        intent.putExtras(bundle);
        intent.setClass(mcontext, NewsContentActivity.class);
        mcontext.startActivityForResult(intent, Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT);
    }

    /**
     * Delegates to getIntent, which assigns the statics as a side effect, then starts the activity
     * for a result.
     */
    public static void startActivityWithNames(Activity context,
                                              ReturnNewsDTO news,
                                              String columnName,
                                              ArrayList<ReturnNewsDTO> allNews, int position) {
        Intent intent = getIntent(context,news,columnName,allNews,position);
        context.startActivityForResult(intent, Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT);
    }

	public static void startActivityWithNames(Activity context,
											  ReturnNewsDTO news,
											  String columnName,
											  ArrayList<ReturnNewsDTO> allNews, int position,String fromWhere) {
		Intent intent = getIntent(context,news,columnName,allNews,position,fromWhere);
		context.startActivityForResult(intent, Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT);
	}

	/**
	 * Assigns the statics as soon as it is called, so the intent is only correct if it is started
	 * before another launcher overwrites them. allNews itself becomes the shared list, so a
	 * deletion on this screen also removes the entry from the caller's list.
	 */
	public static Intent getIntent(Context context,ReturnNewsDTO newsInfo,String columnName,ArrayList<ReturnNewsDTO> allNews, int position){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		news = newsInfo;
		bundle.putString(COLUMN_NAME,columnName);
		sourceNewsList = allNews;
		bundle.putInt(NEWSINTEX, position);
		intent.putExtras(bundle);
		intent.setClass(context, NewsContentActivity.class);
		return intent;
	}

	/**
	 * Same as the five-argument version, plus the fromwhere extra; "fromfav" makes page loads
	 * bypass the file cache.
	 */
	public static Intent getIntent(Context context,ReturnNewsDTO newsInfo,String columnName,ArrayList<ReturnNewsDTO> allNews, int position,String formWhere){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		news = newsInfo;
		bundle.putString(COLUMN_NAME, columnName);
		bundle.putString(fromwhere, formWhere);
		sourceNewsList = allNews;
		bundle.putInt(NEWSINTEX, position);
		intent.putExtras(bundle);
		intent.setClass(context, NewsContentActivity.class);
		return intent;
	}

	/**
	 * Started with startActivity, not for a result, so the setResult calls made before closing
	 * reach no caller.
	 */
	public static void startActivityWithNewsId(Context context,String newsId){
		Intent intent = getIntent(context,newsId);
		context.startActivity(intent);
	}

	/**
	 * The part name becomes the title bar text and the paper name of the placeholder article in
	 * getNewsById.
	 */
	public static Intent getIntent(Context context,String newsId,String partName){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(NEWS_ID,newsId);
		bundle.putSerializable(NEWS_PARTNAME,partName);
		intent.putExtras(bundle);
		intent.setClass(context, NewsContentActivity.class);
		return intent;
	}

	public static Intent getIntent(Context context,String newsId){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable(NEWS_ID,newsId);
		intent.putExtras(bundle);
		intent.setClass(context, NewsContentActivity.class);
		return intent;
	}

	/**
	 * Single hot-spot article, titled with the hotnews string.
	 */
	public static void startActivityWithName(Activity mcontext,HotSpotNewsDTO news){
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ReturnNewsDTO newsdto = new ReturnNewsDTO(news);
		bundle.putSerializable(NEWS, newsdto);
		bundle.putString(COLUMN_NAME, mcontext.getString(R.string.hotnews));
		showOnly(newsdto);
		intent.putExtras(bundle);
		intent.setClass(mcontext, NewsContentActivity.class);
		mcontext.startActivityForResult(intent, Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT);
	}

	/**
	 * Also passes the type extra, which decides whether page selection records the article as
	 * read.
	 */
	public static void startActivityWithNamesFromList(Activity context,ReturnNewsDTO clickNews,String columnName,
													  ArrayList<ReturnNewsDTO> allNews, int position,String type) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		news = clickNews;
		sourceNewsList = allNews;
		bundle.putString(COLUMN_NAME,columnName);
		bundle.putInt(NEWSINTEX, position);
		bundle.putString("type", type);
		intent.putExtras(bundle);
		intent.setClass(context, NewsContentActivity.class);
		context.startActivityForResult(intent, Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT);
	}


	/**
	 * position indexes the converted list, which has the same order as defaultNews, and a null
	 * input gives an empty list.
	 */
	public static void startActivityWithNames(Activity mcontext,DefaultNewsDTO news,String columnName,ArrayList<DefaultNewsDTO> defaultNews,int position) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ReturnNewsDTO newsdto = new ReturnNewsDTO(news);
		bundle.putSerializable(NEWS, newsdto);
		bundle.putInt(NEWSINTEX, position);
		bundle.putString(COLUMN_NAME, columnName);
		ArrayList<ReturnNewsDTO> allNews = new ArrayList<ReturnNewsDTO>();
		if (defaultNews != null) {
			for (DefaultNewsDTO defaultNew : defaultNews) {
				ReturnNewsDTO dNews = new ReturnNewsDTO(defaultNew);
				allNews.add(dNews);
			}
		}
		bundle.putSerializable(ALLNEWS, allNews);
		// initData reads the static news and list, not the extras
		NewsContentActivity.news = newsdto;
		sourceNewsList = allNews;
		intent.putExtras(bundle);
		intent.setClass(mcontext, NewsContentActivity.class);
		mcontext.startActivityForResult(intent, Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT);
	}

	public static void startActivityWithNames(Activity mcontext,HotSpotNewsDTO newsInfo,ArrayList<HotSpotNewsDTO> hots, int position) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		ReturnNewsDTO newsdto = new ReturnNewsDTO(newsInfo);
		news = newsdto;
		bundle.putInt(NEWSINTEX, position);
		bundle.putString(COLUMN_NAME, mcontext.getString(R.string.hotnews));
		ArrayList<ReturnNewsDTO> allNews = new ArrayList<ReturnNewsDTO>();
		if (hots != null) {
			for (HotSpotNewsDTO defaultNew : hots) {
				String newsId = defaultNew.getNewsId();
				// Copies each article's stored modify status, which initWebview uses to pick the
				// WebView cache mode.
				int status = PartListDBHelper.getInstance().getNewsModifyType(newsId);
				ReturnNewsDTO dNews = new ReturnNewsDTO(defaultNew);
				dNews.setStatus(status);
				allNews.add(dNews);
			}
		}
		sourceNewsList = allNews;
		intent.putExtras(bundle);
		intent.setClass(mcontext, NewsContentActivity.class);
		mcontext.startActivityForResult(intent, Configure.REQUEST_CODE_GO_TO_NEWS_CONTENT);
	}



	@Override
	protected void onStart()
	{
		super.onStart();
	}
	
	@Override
	protected void onRestart() {
		if(popSetting.isShowing()){
			popSetting.dismiss();
		}
		super.onRestart();
	}
	
	@Override
	protected void onStop() {
		try {
			// popSetting is built in onCreate; any listed exception, such as a null popup, is only
			// printed.
			popSetting.dismiss();

		} catch (NullPointerException e) {
			e.printStackTrace();
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		} catch (JHIOException e) {
			e.printStackTrace();
		}
		if (speechUtil != null) {

			// Clears SpeechUtil's stored data when the screen stops, so reading does not resume
			// from old segments.
			speechUtil.dataToZero();

		}
		super.onStop();
	}

	@Override
	public void onInit(int status) {
		// Unsupported or missing Chinese data turns voiceEnable off; otherwise completions are
		// reported to onUtteranceCompleted. Engine failure turns deviceVoiceEnable off.
		if (status == TextToSpeech.SUCCESS) {
			int result = textSpeech.setLanguage(Locale.CHINESE);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
				voiceEnable = false;
			} else {
				voiceEnable = true;
				textSpeech.setOnUtteranceCompletedListener(this);
			}
		} else {
			deviceVoiceEnable = false;
		}
		hasInitedSpeech = true;
	}

	/**
	 * The engine reports completion off the main thread, so the button and SpeechUtil updates are
	 * posted to the UI thread. SpeechUtil data is cleared only when no segments remain to be read.
	 */
	@Override
	public void onUtteranceCompleted(String utteranceId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				voiceButton.setBackgroundResource(R.drawable.read_button);
				if(speechUtil!=null) {
					speechUtil.setIsReading(false);
					if(!speechUtil.hasMoreSegments()) {
						speechUtil.dataToZero();
					}
				}
			}
		});
	}

	/**
	 * Hides the comment bar and font popup, then slides the panel in from one panel height below
	 * over 500 ms; nothing happens when it is already visible.
	 */
	private void showShareLayout() {
		if (shareView.getVisibility() == View.INVISIBLE
				|| shareView.getVisibility() == View.GONE) {
			if (sendcommentView.isShown()) {
				sendcommentView.setVisibility(View.GONE);
			}
			if(popSetting != null && popSetting.isShowing()){
				popSetting.dismiss();
			}
			shareView.setVisibility(View.VISIBLE);
			TranslateAnimation translate = new TranslateAnimation(0, 0,
					shareView.getHeight(), 0);
			translate.setDuration(500);
			shareView.startAnimation(translate);
		}
	}

	/**
	 * Slides the panel down over 500 ms and brings the comment bar back through showMenu.
	 */
	private void hideShareLayout() {
		if (shareView.getVisibility() == View.VISIBLE) {
			shareView.setVisibility(View.GONE);
			TranslateAnimation translate = new TranslateAnimation(0, 0, 0,
					shareView.getHeight());
			translate.setDuration(500);
			shareView.startAnimation(translate);
			showMenu();
		}
	}


	/**
	 * Does nothing for a position without an inflated page. Otherwise it wires the report,
	 * all-comments and original-article controls, then starts the HTML load and the comment query
	 * for that page.
	 */
	private void showNewsContent(final int position){
		if(mViews != null && mViews.size() > position){
			final View view = mViews.get(position);
			final TextView read_original_paper = (TextView) view.findViewById(R.id.read_original_paper);
			// This first visibility is replaced just below by the URL check.
			if(position==currentIndex){
				read_original_paper.setVisibility(View.VISIBLE);
			}else{
				read_original_paper.setVisibility(View.GONE);
			}
			//举报新闻
			TextView report = (TextView) view.findViewById(R.id.report);
			report.setOnClickListener(reportNewsListener);
			Button toNextBtn = (Button) view.findViewById(R.id.lookallcomment);
			toNextBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					if(isSourceIsNull(sourceNewsList, position)){
						return;
					}
					NewsCommentListActivity.startActivityWithName(mContext, sourceNewsList.get(position));
					if(textSpeech!=null) {
						textSpeech.stop();
						voiceButton.setBackgroundResource(R.drawable.read_button);
					}
				}
			});

			String newsUrlWithAdd = sourceNewsList.get(position).getNewsUrlNew();
			report.setTag(position);
			// Hidden when the original URL is empty or the text "null" in any case; for example,
			// "NULL" lower-cases to "null" and hides the link.
			if(TextUtils.isEmpty(newsUrlWithAdd)||newsUrlWithAdd.toLowerCase().equals("null")||read_original_paper==null){
				read_original_paper.setVisibility(View.GONE);
			}else {
				read_original_paper.setVisibility(View.VISIBLE);
			}
			read_original_paper.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					if(isSourceIsNull(sourceNewsList, position)) {
						return;
					}

					if(TextUtils.isEmpty(sourceNewsList.get(position).getNewsUrlNew())){
						showToastLong("非法的原文地址");
					} else if(sourceNewsList.get(position).getNewsUrlNew().startsWith("http://")){
						Intent intent = new Intent();
						intent.setAction(Intent.ACTION_VIEW);
						Uri currentUri = Uri.parse(sourceNewsList.get(position)
								.getNewsUrlNew());
						intent.setData(currentUri);
						ResolveInfo resolveInfo = mContext.getPackageManager().resolveActivity(intent,PackageManager.MATCH_DEFAULT_ONLY);
						if(resolveInfo != null){
							Intent chooser = Intent.createChooser(intent, "");
							mContext.startActivity(chooser);
						}else{
							showToastLong("非法的原文地址");
						}
					} else{
						showToastLong("非法的原文地址");
					}
				}
			});
			// Loads the article HTML and queries comments for this page; both finish
			// asynchronously.
			initWebview(view,position);
			getComments(position);
		}
	}

	/**
	 * 初始化webview的view
	 * @param view
	 * @param position
     */
	private void initWebview(View view,final int position){
		// Sets up one page's WebView: loading and failure views, text size, cache mode, JavaScript
		// bridge and client callbacks, then hands the HTML load to checkWebViewUrl.
		final WebView mWebView = (WebView) view.findViewById(R.id.activity_news_content_webview);
		mWebView.setBackgroundColor(Color.parseColor("#000000"));
		final RelativeLayout news_content_content = (RelativeLayout)view.findViewById(R.id.news_content_content);
		loadingLayout = (LinearLayout) view.findViewById(R.id.news_content_loading);
		loadFaildLayout = (LinearLayout) view.findViewById(R.id.news_content_loading_faild);
		// Tapping the failure view reloads the page at currentIndex.
		loadFaildLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isSourceIsNull(sourceNewsList, currentIndex)) {
					return;
				}
				showNewsContent(currentIndex);
			}
		});
		ImageView loadImageView = (ImageView) view.findViewById(R.id.news_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
		// When the page previously failed, it switches back to the loading view before trying
		// again.
		if(loadFaildLayout.getVisibility()==View.VISIBLE) {
			loadingLayout.setVisibility(View.VISIBLE);
			loadFaildLayout.setVisibility(View.GONE);
		}
		mWebView.setBackgroundColor(0);
		final WebSettings webSettings = mWebView.getSettings();

		setWebViewTextSize(position);
		webSettings.setLoadWithOverviewMode(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(false);
		//noinspection deprecation
		webSettings.setAppCacheEnabled(true);
		// Cache mode follows the article status: 1 gives LOAD_DEFAULT, while 4 and every other
		// value prefer the cache. checkWebViewUrl sets status 4 once a page has loaded, so later
		// visits use the cache first.
		int status = sourceNewsList.get(position).getStatus();

		if(status == 4){
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}else if(status == 1){
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
		}else{
			webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}

		webSettings.setJavaScriptEnabled(true);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
			}
		});
		WebViewClient webViewClient = new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				webSettings.setJavaScriptEnabled(true);

				Intent intent= new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				NewsContentActivity.this.startActivity(intent);
				return true;
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				webSettings.setJavaScriptEnabled(true);
				super.onPageFinished(view, url);
				// Only the visible page rebuilds the gallery list. The injected script reports
				// every img src and alt through collImageSrc and makes a click on an image call
				// openImage.
				if(position == currentIndex){
					imageUrls.clear();
					mWebView.loadUrl("javascript:" +
							"(function(){" +
							"var objs = document.getElementsByTagName(\"img\"); " +
							"for(var i=0;i<objs.length;i++)  " +
							"{    window.imagelistener.collImageSrc(objs[i].src,objs[i].alt);    objs[i].onclick=function()      " +
							"{          window.imagelistener.openImage(this.src,this.alt);      }  }})()");
				}
				loadingLayout.setVisibility(View.GONE);
				loadFaildLayout.setVisibility(View.GONE);
				// The advertisement is requested only after the page finishes loading.
				showAdvertise(position);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				//网页加载出错时隐藏朗读按钮
				if(voiceButton!=null && position == currentIndex){
					voiceButton.setVisibility(View.GONE);
				}
				loadingLayout.setVisibility(View.GONE);
				loadFaildLayout.setVisibility(View.VISIBLE);
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
		// Registered as "imagelistener", the name the injected script calls through
		// window.imagelistener.
		mWebView.addJavascriptInterface(new JavascriptInterface(mContext), "imagelistener");
		mWebView.setWebViewClient(webViewClient);
		// The HTML is not loaded by URL here; checkWebViewUrl fetches it on a pool thread and
		// loads it with loadDataWithBaseURL.
		checkWebViewUrl(news_content_content,mWebView,position);
	}

	/**
	 * 初始化js视屏播放代码
	 * @param view
	 */
	private void initWebViewJS(WebView view) {
		// A page calling playVideo.clickOnAndroid stops any reading before the video plays.
		view.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickOnAndroid(String videoUri) {
				LogUtil.println("66666666666666");
				LogUtil.println("videoUri:" + videoUri);
				//播放视频前停止朗读
				stopVoiceSpeech();
			}
		}, "playVideo");

		view.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickOnAndroid(String audioUri) {
				// An empty audio URL only shows a toast; otherwise the URL is posted to the
				// handler as what=1.
				if(TextUtils.isEmpty(audioUri)){
					Toast.makeText(NewsContentActivity.this,"没有可以播放的音频资源", Toast.LENGTH_LONG).show();
				} else {
					Message msg=handler.obtainMessage();
					msg.what = 1;
					Bundle data = new Bundle();
					data.putString("audioUrl", audioUri);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}, "playAudio");

		view.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickOnAndroid() {
			}
		}, "audioStart");
		view.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickOnAndroid() {
			}
		}, "audioStop");

		view.addJavascriptInterface(new Object() {
			@SuppressWarnings("unused")
			public void clickOnAndroid(long percent) {
			}
		}, "audioSeekTo");
		String ctrlids = "";
		String curDurdation = "";
		String durdation = "";
		long percent = 0;
		view.loadUrl("javascript:setDuration('"+ctrlids+"','"+durdation+"')");
		view.loadUrl("javascript:setCurDuration('"+ctrlids+"','"+curDurdation+"','"+curDurdation+"')");
		view.loadUrl("javascript:setAudioSeekTo('"+ctrlids+"','"+percent+"')");
		view.loadUrl("javascript:setAudioStart('"+ctrlids+"')");
		view.loadUrl("javascript:setAudioStop('"+ctrlids+"')");
		view.loadUrl("javascript:setBufferStart('"+ctrlids+"')");
		view.loadUrl("javascript:setBufferingUpdate('"+ctrlids+"','"+percent+"')");
		view.loadUrl("javascript:onBufferEnd('"+ctrlids+"')");
	}


	/**
	 * The position comes from the tag that showNewsContent put on the report view.
	 */
	private OnClickListener reportNewsListener = new OnClickListener() {
		
		@Override
		public void onClick(View view) {
			int position = (Integer) view.getTag();
			reportNews(position);
		}
	};

	
	/**
	 * Needs network access; logged-in users get the report screen with the article id and title,
	 * and others are sent to login first.
	 */
	public void reportNews(int position){
		if(checkNewWork(true)){
			if(ILoginService.getIntance().isUserLogin()){
				Intent intent = new Intent(this, NewsReportActivity.class);
		        intent.putExtra("NewsID", sourceNewsList.get(position).getNewsId());
		        intent.putExtra("NewsTitle", sourceNewsList.get(position).getTitle());
		        startActivity(intent);
			}else{
				Intent intent = new Intent();
		        intent.setClass(this, LoginActivity.class);
		        startActivity(intent);
			}
		}
	}

	/**
	 * Maps the stored font code to a WebView text size for the page at currentIndex: 2 gives
	 * NORMAL, 1 gives SMALLER, and anything else gives LARGER.
	 */
	private void setWebViewTextSize(int index){
		View view = mViews.get(currentIndex);
		WebView mWebView = (WebView) view.findViewById(R.id.activity_news_content_webview);
		if(UserSettingHelper.getFont((Activity) mContext)==2){
			mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		}else if(UserSettingHelper.getFont((Activity) mContext)==1){
			mWebView.getSettings().setTextSize(WebSettings.TextSize.SMALLER);
		}else{
			mWebView.getSettings().setTextSize(WebSettings.TextSize.LARGER);
		}
	}


	/**
	 * Queries the first page of comments for one article. When it succeeds, the retry row is
	 * hidden and the first comment is rendered; otherwise the retry button calls this method again
	 * for the same position.
	 */
	private void getComments(final int position){
		if(isSourceIsNull(sourceNewsList, position)) {
			return;
		}
		sourceNewsList
			.get(position)
			.queryRefreshNewsCommentList(this,1,
				new Runnable() {
					@Override
					public void run() {
						System.err.println("开始获取评论。。run。position"+position);
						// The pages or the list may have changed while the query ran, so both
						// bounds are checked again before indexing.
						if (mViews == null || (mViews != null&& position > mViews.size() - 1)) {
							return;
						}
						if (sourceNewsList == null
                                || (sourceNewsList != null&& position > sourceNewsList.size() - 1)) {
                            return;
                        }
						LinearLayout linearLayout = (LinearLayout) mViews
								.get(position)
								.findViewById(R.id.refreshallcomment_ll);
						if(sourceNewsList!=null&&sourceNewsList.get(position).getReturnCommentsDTO().isResult()) {
							linearLayout.setVisibility(View.GONE);
							if(newsContentViewPager!=null&&mViews!=null&&position<mViews.size()) {
								initCommentData(position);
							}
						}else {
							linearLayout.setVisibility(View.VISIBLE);
							
							Button refreshAllComment = (Button) mViews
									.get(position)
									.findViewById(R.id.refreshallcomment);
							refreshAllComment.setOnClickListener(new OnClickListener() {
								
								@Override
								public void onClick(View v) {
									getComments(position);
								}
							});
						}
					}
				});
	}

	/**
	 * Inserting at index 0 makes the new comment the one shown on the page, and the total count is
	 * taken from the returned DTO.
	 */
	public void initCurrentReturnCommentData(int position,ReturnCommentDTO dto) {
		sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().add(0, dto);
		sourceNewsList.get(position).getReturnCommentsDTO().setCommentCount(dto.getCommentCount());
		initCommentDataElse(position);
	}
	
	/**
	 * Fills the comment block from the article's first comment, or hides it when there are none.
	 * The view lookups happen inside the posted runnable.
	 */
	public void initCommentData(final int position){
		final View view = mViews.get(position);
		if(view!=null){
			final View commentLayout = view.findViewById(R.id.next_to_comment);

			if(isSourceIsNull(sourceNewsList, position)) {
				return;
			}
			if (sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().size() != 0) {
				commentLayout.setVisibility(View.VISIBLE);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
                        SystemClock.sleep(SLEEP_TIME_SHORT);
						commentCount = (TextView) view.findViewById(R.id.activity_news_content_item_number);
						commentName = (TextView) view.findViewById(R.id.activity_news_content_comment_name);
						commentTime = (TextView) view.findViewById(R.id.activity_news_content_comment_time);
						commentContent = (TextView) view.findViewById(R.id.activity_news_content_comment_content);
						commentPhoto = (ImageView) view.findViewById(R.id.activity_news_content_comment_photo_image);
						news_comment_ll=(LinearLayout)commentLayout.findViewById(R.id.news_comment_ll);
						news_comment_tv_location=(TextView)commentLayout.findViewById(R.id.news_comment_tv_location);
						String username=sourceNewsList.get(position).getReturnCommentsDTO()
								.getNewsInfoDTOs().get(0).getUserName();
						if(isSourceIsNull(sourceNewsList, position)) {
							return;
						}
						// An empty user name shows the anonymous label with the commenter's city
						// instead.
						if (TextUtils.isEmpty(username)) {
							setCommentName(position);
						} else {
							commentName.setText(username);
						}
						commentTime.setText(format.format(sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getCommentTime()));
						String location=sourceNewsList.get(position).getReturnCommentsDTO()
								.getNewsInfoDTOs().get(0).getGeographicInformation();
						if(location==null||"".equals(location)){
							news_comment_ll.setVisibility(View.GONE);
						}else{
							news_comment_ll.setVisibility(View.VISIBLE);
							news_comment_tv_location.setText(location);
						}
						commentContent.setText(SmileyParser.getInstance().replace(sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getContent()));
						commentCount.setText(mContext.getString(R.string.comment_total)+sourceNewsList.get(position).getReturnCommentsDTO().getCommentCount()+mContext.getString(R.string.comment_amount));
						String photoUrl = sourceNewsList.get(position).getReturnCommentsDTO()
								.getNewsInfoDTOs().get(0).getUserPhoto();
						// A null photo URL shows the default avatar without starting a load.
						if (photoUrl == null) {
							commentPhoto.setImageResource(R.drawable.new_user_center);
						} else {

									ImageLoader.load(mContext,commentPhoto, sourceNewsList.get(position).getReturnCommentsDTO()
											.getNewsInfoDTOs().get(0).getUserPhoto(),
											R.drawable.new_user_center);


						}
					}
				});
			} else {
				commentLayout.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Used after posting a comment: the name and avatar come from the logged-in user rather than
	 * from the comment DTO, since the new first comment is the user's own.
	 */
	public void initCommentDataElse(final int position){ //评论更新时初始化评论内容
		final View view = mViews.get(position);
		if(view!=null){
			final View commentLayout = view.findViewById(R.id.next_to_comment);
			commentLayout.setVisibility(View.VISIBLE);
			runOnUiThread(new Runnable() {
			@Override
			public void run() {
                SystemClock.sleep(SLEEP_TIME_SHORT);
				commentCount = (TextView) view.findViewById(R.id.activity_news_content_item_number);
				commentName = (TextView) view.findViewById(R.id.activity_news_content_comment_name);
				commentTime = (TextView) view.findViewById(R.id.activity_news_content_comment_time);
				commentContent = (TextView) view.findViewById(R.id.activity_news_content_comment_content);
				commentPhoto = (ImageView) view.findViewById(R.id.activity_news_content_comment_photo_image);
				news_comment_ll=(LinearLayout)commentLayout.findViewById(R.id.news_comment_ll);
				news_comment_tv_location=(TextView)commentLayout.findViewById(R.id.news_comment_tv_location);
				if (User.isLogined()&&!TextUtils.isEmpty(NewsApplication.getCurrentUser()
						.getReturnUserDTO().getUserName())) {
					commentName.setText(NewsApplication.getCurrentUser().getReturnUserDTO().getUserName());
				} else {
					setCommentName(position);
				}
				commentTime.setText(format.format(sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getCommentTime()));
				String location=sourceNewsList.get(position).getReturnCommentsDTO()
						.getNewsInfoDTOs().get(0).getGeographicInformation();
				if(location==null||"".equals(location)){
					news_comment_ll.setVisibility(View.GONE);
				}else{
					news_comment_ll.setVisibility(View.VISIBLE);
					news_comment_tv_location.setText(location);
				}
				commentContent.setText(SmileyParser.getInstance().replace(sourceNewsList.get(position).getReturnCommentsDTO().getNewsInfoDTOs().get(0).getContent()));
				commentCount.setText(mContext.getString(R.string.comment_total)+sourceNewsList.get(position).getReturnCommentsDTO().getCommentCount()+mContext.getString(R.string.comment_amount));
				if (User.isLogined()) {


							ImageLoader.load(mContext,commentPhoto, NewsApplication.getCurrentUser().getReturnUserDTO()
									.getPhoto(),
									R.drawable.new_user_center);

				} else {
					commentPhoto.setImageResource(R.drawable.new_user_center);
				}
			}
		});
			
		}
	}

	/**
	 * Builds the anonymous label as city plus the none_name_person string; a null city becomes an
	 * empty prefix.
	 */
	private void setCommentName(int position) {
		String commentUserName;
		String cityInfo=sourceNewsList.get(position).getReturnCommentsDTO()
				.getNewsInfoDTOs().get(0).getLocation();
		if(cityInfo==null){
			cityInfo="";
		}
		commentUserName=cityInfo+mContext.getString(R.string.none_name_person);
		commentName.setText(commentUserName);
	}
	
	/**
	 * On a pool thread, picks the HTML source: the cache file when it exists and the status is 4,
	 * otherwise queryHtml. The article is then marked as status 4, speech and share data are
	 * prepared, and the HTML is loaded on the UI thread. For example, a first visit with status 1
	 * fetches from the network, and the next visit reads the cache file if one was written.
	 */
	private void checkWebViewUrl(final RelativeLayout news_content_content , final WebView webView, final int position){
		NewsApplication.getmThreadPool().execute(new Runnable() {
			@Override
			public void run() {

				if(isSourceIsNull(sourceNewsList, position)) {
					return;
				}
				File cache=FileCache.getInstance(mContext
						.getApplicationContext()).getFile(sourceNewsList
						.get(position).getNewsUrlWithAdd());
				if(getIntent()!=null
						&&getIntent().getExtras()!=null
						&&getIntent().getExtras().getString(fromwhere)!=null
						&&getIntent().getExtras().getString(fromwhere).equals("fromfav")) {
					System.err.println("从收藏来");
					// Replaces the cache lookup with a file whose exists() check fails, so
					// articles opened from favourites are always fetched again.
					cache = new File("不存在");
				}
				if(getIntent()!=null) {
				}
				String content;
				if (cache.exists()
						&& sourceNewsList.get(position).getStatus()==4) {
					content = Common.file2String(cache);
				} else {
					content = sourceNewsList.get(position).queryHtml((Activity) mContext);
				}
				// Marked as loaded even when the fetch returned nothing, so the next initWebview
				// prefers the cache.
				sourceNewsList.get(position).setStatus(4);
				PartListDBHelper.getInstance().updateNewsStatusType(sourceNewsList.get(position).getNewsId());
				// Speech is prepared only for the visible page and only when there is text.
				if(position == currentIndex && content != null && !content.equals("")){
					initVoice(content);
				}


				final String htmlContent = content;
				// Runs for every page that loads, so the share fields follow the most recently
				// loaded page.
				setShareContentImgUrl(htmlContent);
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						if(isSourceIsNull(sourceNewsList, position)) {
							return;
						} else {
							// An empty string is treated as a failed load and shows the failure
							// view; otherwise the HTML is loaded with URL_BASE as base URL and the
							// article URL as history URL.
							if ("".equals(htmlContent)) {
								news_content_content.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.GONE);
								loadFaildLayout.setVisibility(View.VISIBLE);
							}else{
								news_content_content.setVisibility(View.VISIBLE);
								loadFaildLayout.setVisibility(View.GONE);
								loadingLayout.setVisibility(View.GONE);
								String url = sourceNewsList.get(position)
										.getNewsUrlWithAdd();
								webView.loadDataWithBaseURL(
										HttpUtil.URL_BASE,
										htmlContent, "text/html", "utf-8", url);
							}
						}
					}
				});
			}
		});
	}
	/**
	 * shareImageUrl作为分享图标地址每条都不一样，需要在html内容下载完成以后再分享
	 * 内容中的第一个图片为分享图片的地址
	 * */
	protected void setShareContentImgUrl(String htmlContent) {
		// Each field keeps its previous value when the new HTML has no content text or no img; for
		// example, a page without images keeps the earlier page's shareImageUrl.
		if(htmlContent != null){
			Document doc_html = Jsoup.parse(htmlContent);
			String shareContent = doc_html.getElementsByClass("content").text();
			if(!TextUtils.isEmpty(shareContent)){
				shareMessage = shareContent;
			}
			Elements imgs = doc_html.getElementsByTag("img");
			if( imgs != null && imgs.size() != 0){
				shareImageUrl = imgs.get(0).attr("src");
			}

		}

	}

	/**
	 * Moves to the next article when one exists; on the last page it does nothing.
	 */
	public void scrollToNextNews(int position) {
		if(sourceNewsList != null && position + 1 < sourceNewsList.size() && newsContentViewPager != null) {
			newsContentViewPager.setCurrentItem(position + 1);
		}
	}

	@Override
	public void loadNews(int position) {
	}

    /**
     * Asks the server whether the article at a position is in the user's favourites. The article
     * id is read in the constructor, on the calling thread, before the request runs.
     */
    private class GetCollectTask extends BaseActivityTask {
		String result;
		String newsIdString;
		private int position;
		public GetCollectTask(BaseActivity activity, int position) {
			super(activity, null);
			this.position = position;
			this.newsIdString = sourceNewsList.get(position).getNewsId();
		}

		@Override
		public void doTask() throws JHException {
			JHHttpClient httpClient;
			try {
				httpClient = ContextDTO.getWebClient();
			BaseObject ab = new BaseObject();
			ab.setAppId(AppSystem.getInstance().getAppId());
			ab.setNewsId(newsIdString);
			// If the web client is not initiated, the exception is printed and result stays null,
			// so success changes nothing.
			result = httpClient.request(HttpUtil.URL_GET_COLLECT_STATE,GsonUtil.format(ab));
			} catch (ContextDTO.UnInitiateException e) {
				e.printStackTrace();
			}
		}

		@Override
		public void fail(String errorMessage) {

		}
		@Override
		public void success() {
			if(result!=null) {
				if(result.equalsIgnoreCase("false")) {
					
				}else if(result.equalsIgnoreCase("true")){
					// A "true" reply selects the save icon only when the reply is still for the
					// visible page.
					if(position==currentIndex) {
						saveBtn.setSelected(true);
					}
				}
			} 
		super.success();
		}
	}

	/**
	 * Request body for the collect-state query, serialised by GsonUtil.format in GetCollectTask.
	 */
	private class BaseObject {
		private String appId;// 应用ID
		private String newsId;// 新闻ID
		public String getNewsId() {
			return newsId;
		}
		public void setNewsId(String newsId) {
			this.newsId = newsId;
		}
		public String getAppId() {
			return appId;
		}
		public void setAppId(String appId) {
			this.appId = appId;
		}
		

	}
	
	/**
	 * Reacts to swipes: it clears the comment box, empties the other pages, makes the new page
	 * current, reloads its state, stops speech, shows its content and marks it read.
	 */
	public class ViewpagerListener implements ViewPager.OnPageChangeListener {

		public ViewpagerListener(NewsContentActivity newsContentActivity,
								 List<ReturnNewsDTO> sourceNewsList) {

		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

		}

		@Override
		public void onPageSelected(int position) {
			if(menuComment!=null) {
				menuComment.setText("");
			}
			// Empties every WebView except the selected one; coming back to a page reloads it
			// through showNewsContent.
			for(int i=0;i<mViews.size();i++) {
				View view = mViews.get(i);
				WebView mWebView = (WebView)view.findViewById(R.id.activity_news_content_webview);
				if(mWebView!=null) {
					if(position!=i) {
						mWebView.loadUrl("");
					}
				}
			}
			// Must be assigned before initState and showNewsContent, since both read currentIndex.
			currentIndex = position;
			initState();
            try {
                // Reading stops on every page change; exceptions, such as the engine not being
                // ready, are printed and ignored.
                textSpeech.stop();
                speechUtil.setIsReading(false);
                speechUtil.dataToZero();
            }catch (Exception e){
                e.printStackTrace();
            }
				System.err.println("-=-=-=-=onpage selected-=-=-=-"+currentIndex);
			if(isSourceIsNull(sourceNewsList, currentIndex)) {
				return ;
			}
			ReturnNewsDTO currNews = sourceNewsList.get(currentIndex);
			showNewsContent(currentIndex);
			
			try {
				if(type!=null && type.equals("type")){
					// Records the article as read under the paper and part currently cached in
					// ConfigureCache.
					ReadStatus.setRead(ConfigureCache.CreenNewPage.getPaperId(), ConfigureCache.CreenReturnPart.getPartId(), currNews.getNewsId());
				}
				// Status 4 also makes initWebview prefer the cache the next time this page loads.
				sourceNewsList.get(currentIndex).setStatus(4);
				PartListDBHelper.getInstance().updateNewsStatusType(currNews.getNewsId());
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Page indexes whose advertisement has already been shown; showAdvertise checks it so each
	 * page shows its ad once.
	 */
	private List<Integer> advertiseLoadList = new ArrayList<Integer>();

	/**
	 * Only for the visible page: after a 50 ms delay it checks again that the page is still
	 * current and has no ad yet, then wires the show, click and load callbacks and starts
	 * listening for the ad coming on screen.
	 */
	private void showAdvertise(final int position){
		if (mViews != null && mViews.size() > position) {
			final View view = mViews.get(position);
			if(position==currentIndex){
				handler.postDelayed(new Runnable() {
					public void run() {
						if(position == currentIndex && !advertiseLoadList.contains(currentIndex)){
							final AdsViewForIndieApp advertiseView = (AdsViewForIndieApp) view.findViewById(R.id.adsview);
							advertiseView.setAdvertiseShow(new AdvertisementView.AdvertiseShow() {
								@Override
								public void advertiseShowing() {
									if (isFinishing()) {
										return;
									}
									if(position==currentIndex){
										getAuthorIdInfoToBrowse(position, advertiseView);
									}

								}
							});

							advertiseView.setAdvertiseClick(new AdvertisementView.AdvertiseClick() {
								@Override
								public void advertiseOnClick(AdvertiseResponseDTO responseDTO,int adstype) {
									// Ad clicks are forwarded once the article's author id has
									// been looked up.
									getAuthorIdInfoToClick(sourceNewsList.get(position).getNewsId(),advertiseView,responseDTO,adstype);
								}
							});
							AdsContentPageCallBackManager.getInstance().setCurrentActivity(
									new IAdsContentPageCallBack()  {

								@Override
								public void loadAdsFailed(String errMsg) {
								}

								@Override
								public void loadAdsSuccess(
										final List<AdvertiseResponseDTO> advertisementInfos,int adsPosition) {
									// A load result is applied only when its adsPosition is the
									// visible page and that page has not shown an ad yet.
									if(adsPosition == currentIndex && !advertiseLoadList.contains(currentIndex)){
										advertiseView.FillDataByContentPage(advertisementInfos);
									}
								}
							});
							advertiseView.listenAdsInscreen(position);
						}
					}
				}, 50);

			}
		}
	}

	/**************点击广告获取第三方ID start ***********/
	public void getAuthorIdInfoToClick(String newsId,final AdsViewForIndieApp advertiseView,final AdvertiseResponseDTO responseDTO, final int adstype) {
		// Offline, or when the lookup task fails, the click is forwarded without an author id;
		// after a successful lookup it is forwarded only when an author id came back.
		if (!NetStatus.hasNet(this)) {
			Log.e("NewsContentActivity", getResources().getString(R.string.web_error));
			advertiseView.clickAdvertise(responseDTO,adstype);
		}else{
			GetWriterInfoTask getWriterInfoTask = new GetWriterInfoTask(this, newsId,
					null) {
				@Override
				public void fail(String errorMessage) {
					super.fail(errorMessage);
					advertiseView.clickAdvertise(responseDTO,adstype);
				}

				@Override
				public void success() {
					super.success();
					if(super.getAuthorId() != null ){
						advertiseView.setAuthorId(super.getAuthorId());
						advertiseView.clickAdvertise(responseDTO,adstype);
					}
				}
			};
			excuteTask(getWriterInfoTask);
		}
	}

	/**************点击广告获取第三方ID stop ***********/

	/**************浏览广告获取第三方ID start ***********/
	private void getAuthorIdInfoToBrowse(final int position,final AdsViewForIndieApp advertiseView) {
		// Mirrors the click path: offline or on failure the ad is shown without an author id, and
		// after a successful lookup it is shown only when an id came back.
		if (!NetStatus.hasNet(this)) {
			Log.e("NewsContentActivity", getResources().getString(R.string.web_error));
			showAdvertiseDetails(position,advertiseView,null);
		}else{
				GetWriterInfoTask getWriterInfoTask = new GetWriterInfoTask(this, sourceNewsList.get(position).getNewsId(),
						null) {
					@Override
					public void fail(String errorMessage) {
						super.fail(errorMessage);
						showAdvertiseDetails(position,advertiseView,null);
					}

					@Override
					public void success() {
						super.success();
						if(super.getAuthorId() != null ){
							showAdvertiseDetails(position,advertiseView,super.getAuthorId());
						}
					}
				};
			excuteTask(getWriterInfoTask);
		}
	}

	/**************浏览广告获取第三方ID stop ***********/

	private void showAdvertiseDetails(int position,final AdsViewForIndieApp advertiseView,String authorId) {
		// Ignored if the user has moved to another page. Otherwise the ad becomes visible at full
		// width and the index is recorded so it is not shown again.
		if(position==currentIndex){
			if(authorId != null){
				advertiseView.setAuthorId(authorId);
			}
			advertiseView.setVisibility(View.VISIBLE);
			advertiseView.browseAdvertise(2);
			advertiseView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			advertiseLoadList.add(currentIndex);
		}

	}


	/**
	 * Methods called by page script through the "imagelistener" name; WebView calls them on its
	 * own background thread, not the UI thread.
	 */
	public class JavascriptInterface {
		private Context context;
		
		public JavascriptInterface(Context context) {
			this.context = context;
		}
		
		@android.webkit.JavascriptInterface
		public void collImageSrc(String imageSrc,String clsName){
			// Skips empty sources and images whose alt is Video or Audio, so the gallery holds
			// only real pictures, in document order.
			if(imageSrc == null || "".equals(imageSrc)){
				return;
			}
			if(!TextUtils.isEmpty(clsName)){
				if(clsName.equals("Video") || clsName.equals("Audio")){
					return;
				}
			}
			imageUrls.add(imageSrc);
		}
		
		@android.webkit.JavascriptInterface
		public void getWriterInfo(String writerID,String orgID){
			// Needs network access; only non-empty writer and organisation ids are passed to
			// NewsWriterActivity.
			if(checkNewWork(true)){
				Intent intent = new Intent(context, NewsWriterActivity.class);
				if(!TextUtils.isEmpty(writerID)){
					intent.putExtra(NewsWriterActivity.WRITER_ID, writerID);
				}
				if(!TextUtils.isEmpty(orgID)){
					intent.putExtra(NewsWriterActivity.ORG_ID, orgID);
				}
		        startActivity(intent);
			}
		}
		
		@android.webkit.JavascriptInterface
		public void openImage(String img,String imgClass){
			// Clicks on Video or Audio placeholder images do nothing; other images open the
			// gallery at the clicked src.
			if (!TextUtils.isEmpty(imgClass)) {
				if (imgClass.equals("Video") || imgClass.equals("Audio")) {
					return;
				}
			}
	        Intent intent = new Intent();  
	        intent.putExtra("image", img);
	        // Passes the shared list, which the script injected in onPageFinished refills for the
	        // visible page.
	        intent.putStringArrayListExtra("paths", imageUrls);
	        intent.setClass(context, ImageShowActivity.class);  
	        context.startActivity(intent);
		}

	}

	/**
	 * Gallery paths filled by collImageSrc and cleared before each injection.
	 */
	private ArrayList<String> imageUrls = new ArrayList<String>();

	/**
	 * Returns the text after the first underscore, or null when the URL is empty or has none; for
	 * example, "a_b_c" gives "b_c".
	 */
	private String getFileNameByFileUrl(String fileUrl) {
		if(!TextUtils.isEmpty(fileUrl) && fileUrl.indexOf("_") > -1) {
			return fileUrl.substring(fileUrl.indexOf("_") + 1);
		}
		return null;
	}

	/**
	 * Acts only while SpeechUtil reports reading: it stops the engine, clears the flag and
	 * restores the idle icon.
	 */
	private void stopVoiceSpeech(){
		if(speechUtil!=null&&textSpeech!=null) {
			if (speechUtil.isReading()) {
				textSpeech.stop();
				speechUtil.setIsReading(false);
				if (voiceButton != null) {
					voiceButton.setBackgroundResource(R.drawable.read_button);
				}
			}
		}
	}

}
