/*
 * Shows the signed-in user's posts (text, location, picture and video) in a list, fills it first
 * from a local database and then from the server, pages older and newer items, and sends new
 * posts. Sending goes through addDisclosed2ListView, which gives each post an id, an UPLOADING
 * state and a database row. Text and location posts are then sent to the server directly, while
 * media posts first upload the file through UpLoadService and then send the returned address. The
 * infos list is shared state: the adapter is built on it, and tasks, dialogs and handler messages
 * add, remove and re-date its items, with the handler running delayed list redraws on the main
 * thread. Deleting stops pending uploads, drops unsent items locally and asks the server to delete
 * sent ones, and a one-shot location listener started in onCreate supplies the address for
 * location posts.
 */
package com.jh.news.disclose.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseTask;
import com.jh.app.util.BaseToastV;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.about.view.PullToRefreshView.OnFooterRefreshListener;
import com.jh.common.about.view.PullToRefreshView.OnHeaderRefreshListener;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ContextDTO.UnInitiateException;
import com.jh.common.cache.FileCache;
import com.jh.common.cache.FileCache.FileEnum;
import com.jh.common.cache.FileCacheDB;
import com.jh.common.location.JHLocationListener;
import com.jh.common.location.LocationInfo;
import com.jh.common.location.LocationService;
import com.jh.common.location.ProviderEnum;
import com.jh.common.login.ILoginService;
import com.jh.common.search.activty.SearchEditTextActivity;
import com.jh.common.search.view.SearchEditText;
import com.jh.common.upload.UpLoadService;
import com.jh.common.upload.UploadListener;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.net.NetStatus;
import com.jh.news.R;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.disclose.adapter.DisclosedNewsAdapter;
import com.jh.news.disclose.controller.DeleteAllTask;
import com.jh.news.disclose.controller.DeleteItemTask;
import com.jh.news.disclose.controller.GetDiscloseInfoTask;
import com.jh.news.disclose.controller.IGetDisclosedInfoResult;
import com.jh.news.disclose.controller.QueryCallBack;
import com.jh.news.disclose.model.DeleteDisclosedDTO;
import com.jh.news.disclose.model.DisclosedInfoDTO;
import com.jh.news.disclose.model.IDisclosedArrive;
import com.jh.news.disclose.model.PostDisclosedDTO;
import com.jh.news.disclose.model.db.RevelationDBHelper;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.news.usercenter.activity.ChooseHeadDialog;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;
import com.jh.news.usercenter.model.UserSettingHelper;
import com.jh.util.GsonUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives clicks from the navigation, send and clear buttons and from the three popup rows
 * through its own onClick, so every view id handled there must be wired with
 * setOnClickListener(this).
 */
public class NewsDisclosedActivity extends SearchEditTextActivity implements
		OnClickListener {

	/**
	 * Holds the Data part of the send response that Gson fills: the server id and server create
	 * date, which replace the local UUID and local time on a successful send.
	 */
	class ReturnData {
		private String Id;
		private Date CreateDate;

		public String getId() {
			return Id;
		}

		public void setId(String id) {
			Id = id;
		}

		public Date getCreateDate() {
			return CreateDate;
		}

		public void setCreateDate(Date createDate) {
			CreateDate = createDate;
		}

	}

	/**
	 * Response shape parsed in upLoadDisclosedContent; the success flag comes from the base type
	 * and Data carries the new item's id and date.
	 */
	class ReturnSendData extends ReturnInfoDTOExt {
		private ReturnData Data;

		public ReturnData getData() {
			return Data;
		}

		public void setData(ReturnData data) {
			Data = data;
		}

	}

	/**
	 * Number of items requested per page by the first-page, refresh and load-more tasks.
	 */
	private int pageSize = 20;
	/**
	 * Built on infos in initView; methods that edit the list call notifyDataSetChanged afterwards
	 * so the view matches it.
	 */
	private DisclosedNewsAdapter adapter;
	private EditText discloseEdit;
	private View sendBt;
	private View clearDiscloseBt;
	private LinearLayout discloseLL;
	private LayoutInflater inflater;
	private PopupWindow moreContentType;
	private LinearLayout moreTypeLayout;
	private LinearLayout netNotAvailable;
	private LinearLayout noDisclose;
	private View loadingLayout;
	private ListView disclosedListview;
	/**
	 * Set true in onResume and false each time an UPDATE_LISTVIEW message is handled;
	 * addDisclosed2ListView reads it to pick a 100 ms rather than a 350 ms redraw delay for
	 * picture and video rows.
	 */
	private boolean isShow = false;// 是否处于爆料页面

	/**
	 * Message codes handled by handler; the literal codes 0 and 1 are used as well, for the popup.
	 */
	private static final int UPDATE_LISTVIEW = 2;
	private static final int SHOW_PROGRESS = 3;
	/**
	 * Dialog ids passed to showDialog and checked in onCreateDialog and onPrepareDialog.
	 */
	private static final int SHOW_DELETE = 13333;
	private static final int SHOW_UPLOAD = 13334;
	/**
	 * Bundle key that carries the long-pressed list position to onPrepareDialog.
	 */
	private static final String POSITION = "POSITION";
	private Animation loadAnimation;
	private ImageView loadImageView;
	/**
	 * Filled in onCreate; sendDisclosedContent asks it whether the active network is mobile before
	 * a media upload.
	 */
	private ConnectivityManager conMan = null;
	/**
	 * Created on the main thread as a field initializer, so its messages run there; background
	 * callbacks and delayed redraws post here instead of touching views directly.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Code 0 is sent by showPopupWindow 50 ms after the bar layout is made visible, so the
			// popup is dropped below discloseLL only after that layout change.
			case 0:
				moreContentType
						.setAnimationStyle(R.anim.popupwindow_enter);
				moreContentType.showAsDropDown(discloseLL);
				break;
			// Code 1 is sent by onClick 100 ms after the keyboard is told to hide, so the popup
			// opens once the input area has settled.
			case 1:
				showPopupWindow();
				break;
			// Full redraw that also clears isShow and scrolls to the last row, where the newest
			// item sits.
			case UPDATE_LISTVIEW:
				adapter.notifyDataSetChanged();
				isShow = false;
				disclosedListview.setSelection(adapter.getCount() - 1);
				break;
			// Progress-only redraw from upload callbacks; unlike UPDATE_LISTVIEW it keeps the
			// scroll position.
			case SHOW_PROGRESS:
				adapter.notifyDataSetChanged();
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Order matters here. The location listener starts before the views exist, so an address may
	 * be ready by the time the user picks a location post. initView must run before initData,
	 * because the loading, cache and hint steps use the views and the adapter it creates.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news_disclose);

		conMan = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		inflater = LayoutInflater.from(this);
		registerLocationListener();
		// Keeps the keyboard hidden on entry and resizes the window when it opens, so the input
		// bar stays above it.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		initView();

		initData();
	}

	/**
	 * Shows database rows first, which then triggers a server refresh, and separately asks the
	 * server for the app's hint text.
	 */
	private void initData() {
		showCacheData();
		getAutoContentByAppId(AppSystem.getInstance().getAppId());
	}

	/**
	 * 直接从数据库读取缓存数据
	 */
	private void showCacheData() {
		// Reads the current user's cached posts through RevelationDBHelper. prepareTask starts the
		// loading animation before the query, and the finish callback stops it on the UI thread.
		// Once the cached rows are added, refreshData runs whether or not the cache had anything,
		// so a server fetch follows even for an empty cache.
		BaseTask baseTask = new BaseTask() {

			@Override
			public void doTask() throws JHException {
				RevelationDBHelper.getInstance().getAll(
						ILoginService.getIntance().getLoginUserId(),
						new QueryCallBack() {
							@Override
							public void finish() {
								final List<DisclosedInfoDTO> list = getList();
								// This callback is not bound to the UI thread, so the list is
								// changed and the refresh started there.
								runOnUiThread(new Runnable() {

									@Override
									public void run() {
										endLoading();
										// A null or empty cache adds nothing and leaves the scroll
										// position alone.
										if (list != null && list.size() > 0) {
											adapter.addInfos(list);
											handler.sendEmptyMessage(UPDATE_LISTVIEW);
										}
										refreshData();
									}
								});
							}
						});
			}

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
				startLoading();
			}

			@Override
			public void success() {
				super.success();
			}
		};
		ConcurrenceExcutor.getInstance().appendTask(baseTask);
	}

	/**
	 * 设置可见view，同时只有一个可见
	 * 
	 * @param view
	 */
	private void setViewVisible(View view) {
		// Shows exactly one of the no-network view, the list and the empty view. The clear-all
		// button is clickable only while the list is the visible one, so it cannot be pressed over
		// the empty or no-network views.
		netNotAvailable.setVisibility(View.GONE);
		disclosedListview.setVisibility(View.GONE);
		noDisclose.setVisibility(View.GONE);
		view.setVisibility(View.VISIBLE);
		if (view != disclosedListview) {
			clearDiscloseBt.setClickable(false);
		} else {
			clearDiscloseBt.setClickable(true);
		}
	};

	private List<DisclosedInfoDTO> infos = null;

	/**
	 * 根据appId获得自动提示文字内容
	 * 
	 * @param appid
	 */
	private void getAutoContentByAppId(String appid) {
		// Asks the server for hint text for this app. When the response has IsSuccess true and a
		// non-blank Data, that text goes to the adapter and the list is shown and scrolled.
		// Transport and JSON errors only print a stack trace and leave the list as it was.
		BaseActivityTask getAutoContent = new BaseActivityTask(this, null) {
			private String result;

			@Override
			public void doTask() throws JHException {
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					// The request body is a one-field JSON object built by hand; for app id abc it
					// is {"appId":"abc"}.
					String send = "{\"appId\":\""
							+ AppSystem.getInstance().getAppId() + "\"}";
					result = client.request(
							HttpUtil.GET_AUTO_CONTENT_BY_APPID, send);
				} catch (UnInitiateException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void success() {
				super.success();
				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject obj = new JSONObject(result);
						// If either key is missing, JSONException is thrown and caught below, and
						// the response is ignored.
						String data = obj.getString("Data");
						boolean isSuccess = obj.getBoolean("IsSuccess");
						if (isSuccess) {
							// A Data value made only of spaces counts as absent, so no empty hint
							// row is added.
							if (TextUtils.isEmpty(data)
									|| TextUtils.isEmpty(data.trim())) {
								return;
							}
							adapter.addHint(data);
							setViewVisible(disclosedListview);
							adapter.notifyDataSetChanged();
							disclosedListview.setSelection(infos.size() - 1);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}

				}
			}

			@Override
			public void fail(String errorMessage) {
				super.fail(errorMessage);
			}
		};
		ConcurrenceExcutor.getInstance().appendTask(getAutoContent);
	}

	/** 刷新爆料数据（向后） */
	private void refreshData() {
		// Pulls newer items. When infos holds no more entries than the adapter's first position,
		// meaning nothing beyond the leading rows or nothing at all, there is no reference time,
		// so the first page is fetched. Otherwise only items after the create date of the last
		// successfully sent item are requested. Nothing happens before initView has built the
		// adapter.
		if (adapter != null) {
			if (infos.size() <= adapter.getFirstPosition()) {
				ConcurrenceExcutor.getInstance().appendTask(
						new GetFirstTask(this, pageSize));
			} else {
				ConcurrenceExcutor.getInstance().appendTask(
						new RefreshTask(this, getLastSuccessfulTime(), pageSize));
			}
		}
	}

	/** 加载更多爆料数据（向前） */
	private void loadData() {
		// Pulls older items, anchored on the create date of the oldest shown item. With a first
		// position above zero, the item at index 1 supplies the date and the row at index 0 is
		// skipped. With no leading rows, the item at index 0 is used, and an empty list sends a
		// null date.
		List<DisclosedInfoDTO> adapterList = adapter.getInfos();
		if (adapter != null) {
			if (adapter.getFirstPosition() > 0) {
				if (adapterList.size() == adapter.getFirstPosition()) {
					// 列表中只有提示，重新获取第一页
					ConcurrenceExcutor.getInstance().appendTask(
							new GetFirstTask(this, pageSize));
				} else {
					ConcurrenceExcutor.getInstance().appendTask(
							new LoadMoreTask(this, adapterList.get(1)
									.getCreateDate(), pageSize));
				}
			} else {
				if (adapterList.size() > 0) {
					ConcurrenceExcutor.getInstance().appendTask(
							new LoadMoreTask(this, adapterList.get(0)
									.getCreateDate(), pageSize));
				} else {
					ConcurrenceExcutor.getInstance().appendTask(
							new LoadMoreTask(this, null, pageSize));
				}
			}
		}
	}

	private PullToRefreshView refreshView;

	/** 获取上次加载成功的创建时间 */
	private Date getLastSuccessfulTime() {
		// Scans infos in list order and keeps overwriting the result, so it returns the create
		// date of the last item that has a non-empty id and a SUCCESSFUL state. Failed or
		// uploading rows are skipped. The result is null when nothing matches, and RefreshTask
		// then receives null as its date.
		Date last = null;
		for (DisclosedInfoDTO info : infos) {
			if (!TextUtils.isEmpty(info.getDisclosedId())
					&& info.getSendSuccessful() == DisclosedInfoDTO.SUCCESSFUL) {
				last = info.getCreateDate();
			}
		}
		return last;
	}

	/** 去重复 */
	private void removeRepeat(List<DisclosedInfoDTO> adapterInfos,
			List<DisclosedInfoDTO> replyInfos) {
		// Merges fetched rows that are already shown. For each shown item, any fetched item with
		// the same id, compared ignoring case, has its database row deleted, gives its create date
		// to the shown item (whose row is then updated) and is removed from the fetched list.
		// Callers add only what is left. Example: shown ids A and B with fetched ids b and C leave
		// only C to add, and B takes b's date.
		for (DisclosedInfoDTO adapterInfo : adapterInfos) {
			for (int i = 0; i < replyInfos.size(); i++) {
				if (replyInfos
						.get(i)
						.getDisclosedId()
						.equalsIgnoreCase(
								adapterInfo.getDisclosedId())) {
					RevelationDBHelper.getInstance().deleteItem(
							ContextDTO.getCurrentUserId(), replyInfos.get(i));
					adapterInfo
							.setCreateDate(replyInfos.get(i).getCreateDate());
					RevelationDBHelper.getInstance().update(
							ContextDTO.getCurrentUserId(), adapterInfo);
					// After the removal the next fetched item has shifted into slot i, so stepping
					// i back keeps it from being skipped.
					replyInfos.remove(i);
					i--;
				}
			}
		}
	}

	/** 启动等待动画 */
	private void startLoading() {
		// Looks the image view up on every call. endLoading uses loadImageView, so it needs
		// startLoading to have run at least once before it.
		loadingLayout.setVisibility(View.VISIBLE);
		loadImageView = (ImageView) findViewById(R.id.news_content_loading_image);
		loadImageView.startAnimation(loadAnimation);
	}

	/** 停止等待动画 */
	private void endLoading() {
		loadImageView.clearAnimation();
		loadingLayout.setVisibility(View.GONE);
	}

	/**
	 * Managed dialogs are created once per id and then reused, so anything that depends on the
	 * pressed row is set in onPrepareDialog instead. The delete dialog's right button only closes
	 * it. The upload warning acts on the last item of infos, which is the media post
	 * sendDisclosedContent has just appended when it shows this dialog.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		if (id == SHOW_DELETE) {
			final NewsDialog newsdialog = new NewsDialog(this, "确定删除本条?",
					true);
			newsdialog.setRightButtonOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					newsdialog.dismiss();
				}
			});
			dialog = newsdialog;
		} else if (id == SHOW_UPLOAD) {
			final NewsDialog uploadDialog = new NewsDialog(this,
					"非wifi网络上传将消耗您较多流量", true);
			uploadDialog.setLeftMsg("上传");
			uploadDialog.setRightMsg("停止");
			uploadDialog.setRightButtonOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Stop marks the pending media item FAILED and redraws the list, so the row
					// shows that it was not sent.
					infos.get(infos.size() - 1).setSendSuccessful(DisclosedInfoDTO.FAILED);
					handler.sendEmptyMessage(UPDATE_LISTVIEW);
					uploadDialog.dismiss();
				}
			});
			uploadDialog.setLeftButtonOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Upload rebuilds the post from the last item, using its content (the local
					// file path) as the file name, then starts the file upload.
					uploadDialog.dismiss();
					PostDisclosedDTO postDTO = new PostDisclosedDTO();
					postDTO.setId(infos.get(infos.size() - 1).getDisclosedId());
					postDTO.setFileName(infos.get(infos.size() - 1)
							.getContent());
					postDTO.setStatus(infos.get(infos.size() - 1).getStatus());
					upLoadFile(postDTO, infos.get(infos.size() - 1));
				}
			});
			dialog = uploadDialog;
		} else {
			dialog = super.onCreateDialog(id, args);
		}
		return dialog;
	}

	/**
	 * This runs on every showDialog call, so the confirm button is rebound each time with the
	 * position from the bundle; a listener set in onCreateDialog would keep the first position
	 * pressed.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog, Bundle args) {

		if (id == SHOW_DELETE) {
			NewsDialog delete = (NewsDialog) dialog;
			delete.setLeftButtonOnClickListener(new DeleteClick(args
					.getInt(POSITION), dialog));
		}
		super.onPrepareDialog(id, dialog, args);
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		// Binds the views, wires both pull-to-refresh directions and the input handlers, and
		// builds the adapter on an empty infos list, which showCacheData and the tasks fill later.
		discloseEdit = (EditText) findViewById(R.id.activity_news_disclose_edittext);
		discloseLL = (LinearLayout) findViewById(R.id.ll_send_disclosed_news);
		moreTypeLayout = (LinearLayout) findViewById(R.id.more_type_layout);
		netNotAvailable = (LinearLayout) findViewById(R.id.net_not_available);
		noDisclose = (LinearLayout) findViewById(R.id.no_disclose);
		clearDiscloseBt = findViewById(R.id.clear_all);
		loadingLayout = findViewById(R.id.news_content_loading);
		TextView recomend = (TextView) findViewById(R.id.no_disclose_recomend);
		recomend.setText("还没有发布" + getString(R.string.report_name) + "哦!\n点击获取"
				+ getString(R.string.report_name));
		disclosedListview = (ListView) findViewById(R.id.disclosed_listview);
		sendBt = findViewById(R.id.include_nav_comment_send_rl);
		loadAnimation = AnimationUtils.loadAnimation(this, R.anim.loading_anim);

		refreshView = (PullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// Pulling the header loads older items. With no network the header is closed at once so
		// its spinner does not stay open.
		refreshView
				.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

					@Override
					public void onHeaderRefresh(PullToRefreshView view) {
						if (Common.isNetworkAvailable(NewsDisclosedActivity.this)) {
							loadData();
						} else {
							refreshView.onHeaderRefreshComplete();
							BaseToastV.getInstance(NewsDisclosedActivity.this)
									.showToastLong("请检查网络");
						}
					}
				});
		// Pulling the footer fetches newer items, with the same no-network handling as the header.
		refreshView
				.setOnFooterRefreshListener(new OnFooterRefreshListener() {

					@Override
					public void onFooterRefresh(PullToRefreshView view) {
						if (Common.isNetworkAvailable(NewsDisclosedActivity.this)) {
							refreshData();
						} else {
							refreshView.onFooterRefreshComplete();
							BaseToastV.getInstance(NewsDisclosedActivity.this)
                            .showToastLong("请检查网络");
						}
						
					}
				});

		setEditText(discloseEdit);
		findViewById(R.id.include_nav_button_return).setOnClickListener(this);
		findViewById(R.id.activity_news_comment_voice).setOnClickListener(this);
		findViewById(R.id.more_content_type).setOnClickListener(this);

		clearDiscloseBt.setOnClickListener(this);
		sendBt.setOnClickListener(this);

		// Touching the input closes the popup and, after 200 ms for the keyboard to open, scrolls
		// to the last row. Returning false lets the EditText handle the touch as usual.
		discloseEdit.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				dismissPopupWindow();
				handler.sendEmptyMessageDelayed(UPDATE_LISTVIEW, 200);
				return false;
			}
		});
		// Send is clickable only while the text is non-empty. Text made only of spaces still
		// enables it, and sendDisclosedContent rejects that case.
		discloseEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (TextUtils.isEmpty(s)) {
					sendBt.setClickable(false);
				} else {
					sendBt.setClickable(true);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// infos is created here once and shared with the adapter. It is never reassigned;
		// everything else changes it in place.
		infos = new ArrayList<DisclosedInfoDTO>();
		adapter = new DisclosedNewsAdapter(this, infos);
		disclosedListview.setAdapter(adapter);
		adapter.setListView(disclosedListview);
		disclosedListview.setSelection(adapter.getCount() - 1);

		// A long press passes the row position to the delete dialog through a bundle.
		disclosedListview.setOnItemLongClickListener(new OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i("position", position + "");
				Bundle bundle = new Bundle();
				bundle.putInt(POSITION, position);
				showDialog(SHOW_DELETE, bundle);
				return false;
			}
		});
		disclosedListview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		// Tapping the empty view retries the newer-items fetch when a network is available.
		noDisclose.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Common.isNetworkAvailable(NewsDisclosedActivity.this)) {
					refreshData();
				} else {
					BaseToastV.getInstance(NewsDisclosedActivity.this).showToastLong("请检查网络");
				}
			}
		});
	}

	/** 删除内容 */
	private void deleteDisclosedItem(DeleteDisclosedDTO requestDTO,
			List<DisclosedInfoDTO> list, boolean isDeleteAll) {
		// Deletes on the server either everything or the given items. Both task objects are built,
		// but only one is queued. A single item that never reached the server is removed from the
		// adapter list without any request, and the empty view is shown when that leaves no rows
		// and no leading rows.
		DeleItemTask deleItemTask = new DeleItemTask(requestDTO, list);
		DeleAllTask deleAllTask = new DeleAllTask(this, "正在删除...");
		if (isDeleteAll) {
			ConcurrenceExcutor.getInstance().appendTask(deleAllTask);
		} else {
			if (list != null && list.size() == 1
					&& list.get(0).getSendSuccessful() != DisclosedInfoDTO.SUCCESSFUL) {
				List<DisclosedInfoDTO> infos = adapter.getInfos();
				infos.removeAll(list);
				adapter.notifyDataSetChanged();
				if (adapter.getFirstPosition() == 0 && infos.size() == 0) {
					setViewVisible(noDisclose);
				}
			} else {
				ConcurrenceExcutor.getInstance().appendTask(deleItemTask);
			}
		}
	}

	/** 隐藏手机键盘 */
	private void toggleInputMethod() {
		// Hides the keyboard for discloseEdit's window. HIDE_NOT_ALWAYS leaves it open if the user
		// opened it explicitly.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(discloseEdit.getWindowToken(),
				InputMethodManager.HIDE_NOT_ALWAYS);
	}

	/**
	 * @param postDTO
	 *            位置爆料时需要用到该参数
	 * 
	 *            发送内容到服务器
	 */
	public void sendDisclosedContent(PostDisclosedDTO postDTO,
			DisclosedInfoDTO disclose) {
		// Validates, records and dispatches a post. disclose is null for typed text and location
		// posts and holds a prepared item for media. The item is removed from infos (if present)
		// and from the database, then addDisclosed2ListView appends it again with a fresh date and
		// UPLOADING state, keeping any existing id. Text and location posts go straight to the
		// server, media posts upload their file first, and without a network the item stays in the
		// list as FAILED.
		if (postDTO.getStatus() != DisclosedInfoDTO.LOCATION
				&& disclose == null
				&& TextUtils.isEmpty(discloseEdit.getText().toString().trim())) {
			// Blank input is cleared and send is made clickable again, because onClick disabled it
			// before calling here.
			discloseEdit.setText("");
			BaseToastV.getInstance(NewsDisclosedActivity.this).showToastLong(
					"内容不能为空");
			sendBt.setClickable(true);
			return;
		}
		setViewVisible(disclosedListview);
		postDTO.setAppId(AppSystem.getInstance().getAppId());
		// Content comes from the prepared item first, then from the input text; a location post
		// keeps the address that sendPosition already set.
		if (disclose != null) {
			postDTO.setContent(disclose.getContent());
		} else if (postDTO.getStatus() != DisclosedInfoDTO.LOCATION) {
			postDTO.setContent(discloseEdit.getText().toString().trim());
		}
		postDTO.setSenderId(ILoginService.getIntance().getLoginUserId());
		if (disclose != null) {
			infos.remove(disclose);
			RevelationDBHelper.getInstance().deleteItem(
					ILoginService.getIntance().getLoginUserId(), disclose);
		}
		DisclosedInfoDTO dto = addDisclosed2ListView(postDTO,
				disclose, DisclosedInfoDTO.UPLOADING);
		if (NetStatus.hasNet(NewsDisclosedActivity.this)) {
			// Text and location posts have no file, so they are sent to the server at once.
			if (postDTO.getStatus() == DisclosedInfoDTO.TEXT || postDTO.getStatus() == DisclosedInfoDTO.LOCATION) {
				upLoadDisclosedContent(postDTO, dto);
			} else {
				NetworkInfo info = conMan.getActiveNetworkInfo();
				// On a mobile connection the user confirms through SHOW_UPLOAD before the file is
				// sent. With any other network type, or when no active network info is returned,
				// the upload starts directly.
				if (info != null && info.getType() == ConnectivityManager.TYPE_MOBILE) {
					showDialog(SHOW_UPLOAD);
				} else {
					upLoadFile(postDTO, dto);
				}
			}
		} else {
			BaseToastV.getInstance(getApplicationContext()).showToastShort(
					"发送失败");
			// The failed state is written to the database too, so it survives a reload from the
			// cache.
			dto.setSendSuccessful(DisclosedInfoDTO.FAILED);
			RevelationDBHelper.getInstance().update(
					ILoginService.getIntance().getLoginUserId(), dto);
			adapter.notifyDataSetChanged();
			disclosedListview.setSelection(adapter.getCount() - 1);
		}
	}

	/**
	 * Routes every click registered with this activity, including the popup rows built in
	 * showPopupWindow.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_nav_button_return:
			/** 返回 */
			finish();
			break;
		case R.id.clear_all:
			/** 清除所有爆料内容 */
			deleteAllDiscloses();
			break;
		case R.id.activity_news_comment_voice:
			/** 语音搜索 */
			toggleInputMethod();
			SearchEditText.getInstance(this).startSoundSearch();
			break;
		case R.id.more_content_type:
			/** 更多内容，位置、照片、视频 */
			if (getInputIsActive()) {
				toggleInputMethod();
				handler.sendEmptyMessageDelayed(1, 100);
			} else {
				showPopupWindow();
			}
			break;
		case R.id.include_nav_comment_send_rl:
			/** 发送，文字爆料 */
			sendBt.setClickable(false);
			PostDisclosedDTO postDTO = new PostDisclosedDTO();
			sendDisclosedContent(postDTO, null);
			break;
		case R.id.popup_pic:
			/** 照片爆料 */
			sendPicture();
			break;
		case R.id.popup_video:
			/** 视频爆料 */
			sendVideo();
			break;
		case R.id.popup_position:
			/** 位置爆料 */
			toggleInputMethod();
			sendPosition();
			break;
		default:
			break;
		}
	}

	/**
	 * Calls InputMethodManager.isActive() with no view, which reports whether any view is
	 * currently active in the input method.
	 */
	private boolean getInputIsActive() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		return imm.isActive();
	}

	/**
	 * Filled by the one-shot location listener; sendPosition posts its first entry.
	 */
	List<String> address = null;

	/** 发送位置 */
	private void sendPosition() {
		// Shows a toast while no address has arrived; otherwise sends the first address as a
		// LOCATION post with no file.
		if (address == null || address.size() == 0) {
			BaseToastV.getInstance(this).showToastShort(
					getString(R.string.location));
		} else {
			PostDisclosedDTO postDTO = new PostDisclosedDTO();
			postDTO.setStatus(DisclosedInfoDTO.LOCATION);
			postDTO.setContent(address.get(0));
			sendDisclosedContent(postDTO, null);
		}
	}

	private JHLocationListener jhLocationListener = null;

	/** 获取位置信息 */
	private void registerLocationListener() {
		// Registers a network-provider listener with zero time and distance limits. On the first
		// update it stores the location and preferences for the current user, takes the service's
		// address list, unregisters itself and clears the field. Later calls therefore build a new
		// listener, and onDestroy has nothing left to remove.
		if (jhLocationListener == null) {
			jhLocationListener = new JHLocationListener() {

				@Override
				public void onLocationChanged(LocationInfo location) {
					NewsApplication
							.getCurrentUser().setLocationInfo(location);
					NewsApplication
							.getCurrentUser().setUserPreferences(
									NewsDisclosedActivity.this);
					address = LocationService.getInstance().getAddress();
					LocationService.getInstance().unregisterListener(
							jhLocationListener);
					jhLocationListener = null;
				}
			};
		}
		if (jhLocationListener != null) {
			LocationService.getInstance().registerListener(this,
					ProviderEnum.NETWROK, 0, 0, jhLocationListener);
		}
	}

	/** 清除所有内容 */
	private void deleteAllDiscloses() {
		// Does nothing on an empty list. After confirmation, and only with a network, it stops
		// media uploads and collects the ids of SUCCESSFUL items. If any were sent, the server
		// delete-all task runs and clears the list on success; if none were, the rows are deleted
		// from the database and the list is cleared locally.
		if (infos.size() == 0) {
			return;
		}
		final NewsDialog clearDialog = new NewsDialog(this, "确定删除所有"
				+ getString(R.string.report_name) + "?", true);
		clearDialog.setLeftButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetStatus.hasNet(NewsDisclosedActivity.this)) {
					if (adapter != null) {
						DeleteDisclosedDTO delete = new DeleteDisclosedDTO();
						List<String> revelationIds = delete.getRevelationIds();
						for (int i = 0; i < infos.size(); i++) {
							if (infos.get(i).getStatus() == DisclosedInfoDTO.PICTURE
									|| infos.get(i).getStatus() == DisclosedInfoDTO.VEDIO) {
								// 说明有图片或者视频需要停止上传
								UpLoadService
										.getInstance()
										.stopUpload(
												infos.get(i)
														.getDisclosedId());
								// Media items without an id are marked FAILED here, which keeps
								// them out of the collected server ids below.
								if (TextUtils.isEmpty(infos.get(i)
										.getDisclosedId())) {
									infos
											.get(i)
											.setSendSuccessful(DisclosedInfoDTO.FAILED);
								}
							}

							if (infos.get(i).getSendSuccessful() == DisclosedInfoDTO.SUCCESSFUL) {
								revelationIds.add(infos.get(i).getDisclosedId());
							}
						}
						if (infos.size() > 0) {
							if (revelationIds.size() > 0) {
								deleteDisclosedItem(delete, infos, true);
							} else {
								RevelationDBHelper.getInstance().delete(
										ILoginService.getIntance()
												.getLoginUserId(), infos);
								infos.clear();
								adapter.notifyDataSetChanged();
								setViewVisible(noDisclose);
							}

						}
					}
				} else {
					BaseToastV.getInstance(NewsDisclosedActivity.this)
							.showToastLong("删除失败，请检查网络");
				}
				clearDialog.dismiss();
			}
		});
		clearDialog.setRightButtonOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				clearDialog.dismiss();
			}
		});
		clearDialog.show();
	}

	/** 显示popupwindow，更多爆料内容的选择项 */
	private void showPopupWindow() {
		// Builds the popup once and then toggles it. A hidden bar is made visible, and the popup
		// follows 50 ms later through handler code 0; a visible bar is hidden and the popup is
		// closed.
		if (moreContentType == null) {
			View view = inflater.inflate(R.layout.popupwindow_disclose, null);
			LinearLayout popupPic = (LinearLayout) view
					.findViewById(R.id.popup_pic);
			LinearLayout popupVideo = (LinearLayout) view
					.findViewById(R.id.popup_video);
			LinearLayout popupPosition = (LinearLayout) view
					.findViewById(R.id.popup_position);

			popupPic.setOnClickListener(this);
			popupVideo.setOnClickListener(this);
			popupPosition.setOnClickListener(this);
			// Full width, 54 dp tall, with a light solid background.
			moreContentType = new PopupWindow(view,
					LayoutParams.FILL_PARENT, Common.dp2Px(this, 54));
			moreContentType.setBackgroundDrawable(new ColorDrawable(0xfff8f8f8));
		}
		if(moreTypeLayout.getVisibility()== View.GONE){
			moreTypeLayout.setVisibility(View.VISIBLE);
			handler.sendEmptyMessageDelayed(0, 50);
		} else {
			dismissPopupWindow();
		}	
	}

	/**
	 * 取消展示更多内容选择
	 */
	private void dismissPopupWindow() {
		
		// Both fields are checked, so this also works before the popup has ever been built.
		if (moreTypeLayout != null) {
			moreTypeLayout.setVisibility(View.GONE);
		}
		if (moreContentType != null && moreContentType.isShowing()) {
			moreContentType.dismiss();
		}
	}

	/** 发送图片爆料 */
	private void sendPicture() {
		// Request code 0 takes a camera photo and 1 picks an image file; onActivityResult tells
		// the two apart by this code.
		final ChooseHeadDialog headDialog = new ChooseHeadDialog(this);
		headDialog.show();
		headDialog.setCameraOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headDialog.dismiss();
				// 开启照相机
				Intent intent = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(intent, 0);
			}

		});
		headDialog.setFileOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headDialog.dismiss();
				// 本地文件
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("image/*");
				startActivityForResult(Intent.createChooser(intent,
						getString(R.string.choosephoto)), 1);
			}
		});
	}

	/** 发送视频爆料 */
	private void sendVideo() {
		final ChooseHeadDialog headDialog = new ChooseHeadDialog(this);
		headDialog.show();
		headDialog.getBtCamera().setText("拍摄视频");
		headDialog.getBtFile().setText("从本地相册选择视频");
		headDialog.setCameraOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headDialog.dismiss();
				// 开启照相机
				Intent mIntent = new Intent(
						MediaStore.ACTION_VIDEO_CAPTURE);
				// Video capture passes 0.5 under the quality extra and a duration limit of 70 000
				// ms, which is 70 seconds. Request code 2 records a video and 3 picks a file.
				mIntent.putExtra("android.intent.extra.videoQuality", 0.5);// 录制视频，质量
				mIntent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 70 * 1000);
				startActivityForResult(mIntent, 2);
			}

		});
		headDialog.setFileOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				headDialog.dismiss();
				// 本地文件
				Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
				intent.addCategory(Intent.CATEGORY_OPENABLE);
				intent.setType("video/*");
				startActivityForResult(Intent.createChooser(intent,
						getString(R.string.choosephoto)), 3);
			}
		});
	}

	/** 上传图片或视频 */
	public void upLoadFile(final PostDisclosedDTO postDTO,
			final DisclosedInfoDTO disclose) {
		// Uploads the local file named by the item's content under the item's id through
		// executeRetryUploadTask. Progress is stored on the item and the list is redrawn through
		// SHOW_PROGRESS. On success the returned address becomes the post content and
		// upLoadDisclosedContent sends it; on failure the item becomes FAILED with progress -1. An
		// empty path does nothing.
		String localPath = disclose.getContent();
		if (!TextUtils.isEmpty(localPath)) {
			// The text after the last slash is passed as the second upload argument, e.g.
			// /sdcard/a/b.jpg gives b.jpg; a path without a slash is passed whole.
			String suffix = localPath.substring(localPath.lastIndexOf("/") + 1);
			UploadListener listener = new UploadListener() {

				// -1 means the total size has not been reported yet.
				float allSize = -1;

				@Override
				public void setUpAllSize(float size) {
					allSize = size;
				}

				@Override
				public void setUploadedSize(float uploadedSize) {
					// Percentage is uploaded over total, truncated to an int: 512 of 2048 gives
					// 25, and 2047 of 2048 gives 99.
					if (allSize != -1) {
						disclose
								.setProgress((int) (uploadedSize * 100 / allSize));
					} else {
						disclose.setProgress(0);
						adapter.notifyDataSetChanged();
					}
					handler.sendEmptyMessage(SHOW_PROGRESS);
				}

				@Override
				public void success(String filePath, String uploadSrc) {
					disclose.setProgress(100);
					// postDTO's file name is the local path, so file.length() gives the uploaded
					// file's byte size; a missing file gives 0.
					File file = new File(postDTO.getFileName());
					postDTO.setAppId(AppSystem.getInstance().getAppId());
					postDTO.setContent(uploadSrc);
					postDTO.setSenderId(ILoginService.getIntance()
							.getLoginUserId());
					postDTO.setSenderName(ILoginService.getIntance()
							.getLoginUserName());
					postDTO.setSize(file.length());
					// Records the remote address next to the local path in the file cache
					// database.
					FileCacheDB.getInstance(NewsDisclosedActivity.this)
							.insertPic(NewsDisclosedActivity.this, uploadSrc,
									filePath);
					upLoadDisclosedContent(postDTO, disclose);
				}

				@Override
				public void failed(String filePath, Exception e) {
					BaseToastV.getInstance(NewsDisclosedActivity.this)
							.showToastLong("上传失败");
					disclose.setProgress(-1);
					disclose.setSendSuccessful(DisclosedInfoDTO.FAILED);
					RevelationDBHelper.getInstance().update(
							ILoginService.getIntance().getLoginUserId(),
							disclose);
					adapter.notifyDataSetChanged();
				}
			};

			UpLoadService.getInstance().executeRetryUploadTask(localPath, suffix,
					disclose.getDisclosedId(), listener);

		}

	}

	/** 更新内容到服务端 */
	private void upLoadDisclosedContent(final PostDisclosedDTO postDTO,
			final DisclosedInfoDTO disclose) {
		// Sends the post as JSON to the send endpoint through ConcurrenceExcutor. The sender name
		// is the user profile's name, or the trimmed login name when that is empty. A response
		// marked successful gives the item its server id, SUCCESSFUL state and server create date;
		// any other parsed response marks it FAILED, and both results are saved to the database.
		// An empty response body changes nothing. A failure marks the item FAILED and saves it,
		// and both paths show the list and make send clickable again.
		BaseTask task = new BaseTask() {

			String result = "";

			@Override
			public void doTask() throws JHException {
				String nickName = NewsApplication.getCurrentUser()
						.getReturnUserDTO().getUserName();
				if (!TextUtils.isEmpty(nickName)) {
					postDTO.setSenderName(nickName);
				} else {
					postDTO.setSenderName(ILoginService.getIntance()
							.getLoginUserName().trim());
				}
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					result = client.request(HttpUtil.SEND_REVELATIONS,
							GsonUtil.format(postDTO));
				} catch (UnInitiateException e) {
					fail("");
					e.printStackTrace();
				}
			}

			private void finish() {
				setViewVisible(disclosedListview);
			}

			@Override
			public void fail(String e) {
				super.fail(e);
				BaseToastV.getInstance(getApplicationContext()).showToastShort(
						"发送失败");
				finish();
				sendBt.setClickable(true);
				disclose.setSendSuccessful(DisclosedInfoDTO.FAILED);
				RevelationDBHelper.getInstance().update(
						ILoginService.getIntance().getLoginUserId(), disclose);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void prepareTask(Void... params) {
				super.prepareTask(params);
			}

			@Override
			public void success() {
				super.success();
				finish();
				sendBt.setClickable(true);
				if (!TextUtils.isEmpty(result)) {
					ReturnSendData returnedData = GsonUtil.parseMessage(result,
							ReturnSendData.class);
					if (returnedData.isIsSuccess()) {
						// Replacing the local UUID with the server id lets later server refreshes
						// match this row in removeRepeat instead of adding it a second time.
						disclose.setDisclosedId(returnedData.getData().getId());
						disclose.setSendSuccessful(DisclosedInfoDTO.SUCCESSFUL);
						disclose.setCreateDate(returnedData.getData()
								.getCreateDate());
						adapter.notifyDataSetChanged();
					} else {
						disclose.setSendSuccessful(DisclosedInfoDTO.FAILED);
						adapter.notifyDataSetChanged();
					}
					RevelationDBHelper.getInstance().update(
							ILoginService.getIntance().getLoginUserId(),
							disclose);
				}
			}
		};
		ConcurrenceExcutor.getInstance().appendTask(task);
	}

	/**
	 * Server delete for one or more items. On success the same items are removed from the adapter
	 * list; on failure a toast shows and the rows stay.
	 */
	private class DeleItemTask extends DeleteItemTask {
		private List<DisclosedInfoDTO> list;

		public DeleItemTask(DeleteDisclosedDTO requestDTO,
				List<DisclosedInfoDTO> list) {
			super(requestDTO, list);
			this.list = list;
		}

		@Override
		public void success() {
			super.success();
			List<DisclosedInfoDTO> infos = adapter.getInfos();
			infos.removeAll(list);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			BaseToastV.getInstance(NewsDisclosedActivity.this).showToastLong(
					"删除失败");
		}
	}

	/**
	 * Server delete-all; on success the adapter list is cleared.
	 */
	private class DeleAllTask extends DeleteAllTask {
		public DeleAllTask(BaseActivity activity, String loadMes) {
			super(activity, loadMes);
		}

		@Override
		public void success() {
			super.success();
			List<DisclosedInfoDTO> infos = adapter.getInfos();
			infos.clear();
			adapter.notifyDataSetChanged();
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
		}
	}

	/** 删除单条爆料 */
	private class DeleteClick implements OnClickListener {
		/**
		 * Confirm handler for the single-delete dialog, bound to one position. A row with no
		 * create date is only dropped from the list. Media uploads are stopped first. Items sent
		 * by this user that never succeeded are removed from the database and the list without a
		 * server call. Any other item needs a network and is deleted on the server by id; offline,
		 * a toast shows and the row stays.
		 */
		private int position;
		private Dialog dialog;

		public DeleteClick(int position, Dialog dialog) {
			this.position = position;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// position indexes infos directly, the list the adapter was built on.
			DisclosedInfoDTO item = infos.get(position);
			dialog.dismiss();
			if (item.getCreateDate() == null) {
				infos.remove(position);
				adapter.notifyDataSetChanged();
			} else {
				if (item.getStatus() == DisclosedInfoDTO.PICTURE || item.getStatus() == DisclosedInfoDTO.VEDIO) {
					// 图片或视频需要停止上传
					UpLoadService.getInstance().stopUpload(
							item.getDisclosedId());
					if (TextUtils.isEmpty(item.getDisclosedId())) {
						item.setSendSuccessful(DisclosedInfoDTO.FAILED);
					}
				}
				if (item.isUserSend() && item.getSendSuccessful() != DisclosedInfoDTO.SUCCESSFUL) {
					RevelationDBHelper.getInstance().deleteItem(
							ILoginService.getIntance().getLoginUserId(),
							infos.get(position));
					infos.remove(position);
					adapter.notifyDataSetChanged();
				} else if (NetStatus.hasNet(NewsDisclosedActivity.this)) {
					if (adapter != null) {
						List<DisclosedInfoDTO> list = new ArrayList<DisclosedInfoDTO>();
						DeleteDisclosedDTO delete = new DeleteDisclosedDTO();
						List<String> revelationIds = delete.getRevelationIds();
						revelationIds.add(item.getDisclosedId());
						list.add(item);
						deleteDisclosedItem(delete, list, false);
					}
				} else {
					BaseToastV.getInstance(NewsDisclosedActivity.this)
							.showToastLong("删除失败，请检查网络");
				}
			}
		}
	}

	/** 获取第一页爆料数据 */
	class GetFirstTask extends RefreshTask {
		/**
		 * A RefreshTask with a null date, used when there is no date to start from. It shows the
		 * loading animation and afterwards shows the list or the empty view depending on whether
		 * infos is empty; a failure shows the empty view.
		 */
		public GetFirstTask(BaseActivity activity, int count) {
			super(activity, null, count);
		}

		@Override
		public void prepareTask(Void... params) {
			super.prepareTask(params);
			NewsDisclosedActivity.this.startLoading();
		}

		@Override
		public void fail(String errorMessage) {
			super.fail(errorMessage);
			NewsDisclosedActivity.this.endLoading();
			NewsDisclosedActivity.this.setViewVisible(noDisclose);
		}

		@Override
		public void success() {
			super.success();
			NewsDisclosedActivity.this.endLoading();
			if (infos.size() == 0) {
				NewsDisclosedActivity.this.setViewVisible(noDisclose);
			} else {
				NewsDisclosedActivity.this.setViewVisible(disclosedListview);
			}
		}
	}

	/** 加载更早的爆料数据 */
	class LoadMoreTask extends GetDiscloseInfoTask {
		/**
		 * Fetches older items before the given date in LoadMore mode. An empty result shows a
		 * no-more toast unless the activity is finishing. Otherwise duplicates are merged and the
		 * rest is inserted at the adapter's first position, after any leading rows and ahead of
		 * the rows already shown. The header spinner is closed on both success and failure.
		 */
		public LoadMoreTask(BaseActivity activity, Date datetime, int count) {
			super(activity, datetime, count, LoadMore, new IGetDisclosedInfoResult() {

				@Override
				public void success(List<DisclosedInfoDTO> data) {
					NewsDisclosedActivity.this.refreshView
							.onHeaderRefreshComplete();
					if (data.size() == 0
							&& !NewsDisclosedActivity.this.isFinishing()) {
						BaseToastV.getInstance(NewsDisclosedActivity.this)
								.showToastLong("没有更多"
										+ NewsDisclosedActivity.this
												.getString(R.string.report_name));
					} else {
						NewsDisclosedActivity.this.removeRepeat(
								NewsDisclosedActivity.this.infos, data);
						// Example: with first position 1 and rows [hint, X], fetched [P, Q] gives
						// [hint, P, Q, X].
						NewsDisclosedActivity.this.infos.addAll(
								NewsDisclosedActivity.this.adapter
										.getFirstPosition(), data);
						NewsDisclosedActivity.this.adapter
								.notifyDataSetChanged();
						NewsDisclosedActivity.this.disclosedListview
								.setSelection(NewsDisclosedActivity.this.adapter
										.getCount() - 1);
					}
				}

				@Override
				public void fail() {
					NewsDisclosedActivity.this.refreshView
							.onHeaderRefreshComplete();
				}
			});
		}
	}

	/** 获取最新的爆料数据 */
	class RefreshTask extends GetDiscloseInfoTask {
		/**
		 * Fetches items after the given date in Refresh mode and appends them. A non-empty result
		 * sets the new-message setting to false and merges duplicates; if any items remain, the
		 * list is shown, they are appended, and a redraw follows 300 ms later. The footer spinner
		 * is closed on both success and failure.
		 */
		public RefreshTask(BaseActivity activity, Date datetime, int count) {
			super(activity, datetime, count, Refresh, new IGetDisclosedInfoResult() {

				@Override
				public void success(List<DisclosedInfoDTO> data) {
					NewsDisclosedActivity.this.refreshView
							.onFooterRefreshComplete();
					if (data.size() != 0) {
						UserSettingHelper.setHasNewDiscloseMessage(
								NewsDisclosedActivity.this
										.getApplicationContext(), false);
						NewsDisclosedActivity.this.removeRepeat(
								NewsDisclosedActivity.this.infos, data);
						// removeRepeat may have taken out every fetched item, so the size is
						// checked again.
						if (data.size() != 0) {
							NewsDisclosedActivity.this
									.setViewVisible(NewsDisclosedActivity.this.disclosedListview);
							NewsDisclosedActivity.this.infos.addAll(data);
							NewsDisclosedActivity.this.handler
									.sendEmptyMessageDelayed(UPDATE_LISTVIEW,
											300);
						}
					}
				}

				@Override
				public void fail() {
					NewsDisclosedActivity.this.refreshView
							.onFooterRefreshComplete();
				}
			});
		}
	}

	/**
	 * Turns a post into a list row. It reuses info or creates a new one, gives it a random UUID
	 * when it has no id, and copies that id onto postDTO so the file upload and the send use the
	 * same id. The row is then marked as user-sent with the given state, the post's type and
	 * content and the current time. It is inserted into the database and appended to infos, and
	 * the input is cleared. Picture and video rows start with progress -1 until upload progress
	 * arrives.
	 */
	private DisclosedInfoDTO addDisclosed2ListView(PostDisclosedDTO postDTO,
			DisclosedInfoDTO info, int sendSuccessful) {
		if (info == null) {
			info = new DisclosedInfoDTO();
		}

		if (TextUtils.isEmpty(info.getDisclosedId())) {
			UUID newUUID = UUID.randomUUID();
			info.setDisclosedId(newUUID.toString());
		}
		postDTO.setId(info.getDisclosedId());
		discloseEdit.setText("");
		info.setIsUserSend(true);
		info.setHeadIconUrl("");
		info.setSendSuccessful(sendSuccessful);
		info.setStatus(postDTO.getStatus());
		info.setCreateDate(new Date());
		info.setContent(postDTO.getContent());
		if (postDTO.getStatus() != DisclosedInfoDTO.TEXT) {
			if (postDTO.getStatus() != DisclosedInfoDTO.LOCATION) {
				info.setProgress(-1);
			}
		}

		RevelationDBHelper.getInstance().insert(info);

		infos.add(info);
		// Redraw delay: 100 ms for text and location posts, and for media while isShow is set; 350
		// ms for media otherwise. For example, a picture added while isShow is false is redrawn
		// after 350 ms.
		if (isShow && (info.getStatus() == DisclosedInfoDTO.PICTURE || info.getStatus() == DisclosedInfoDTO.VEDIO)) {
			// 处于爆料页面，且当前发送图片或者视频，不等待动画完成，直接显示结果
			handler.sendEmptyMessageDelayed(UPDATE_LISTVIEW, 100);
		} else {
			if (info.getStatus() == DisclosedInfoDTO.PICTURE || info.getStatus() == DisclosedInfoDTO.VEDIO) {
				handler.sendEmptyMessageDelayed(UPDATE_LISTVIEW, 350);
			} else {
				handler.sendEmptyMessageDelayed(UPDATE_LISTVIEW, 100);
			}
		}
		return info;
	}

	/**
	 * Path of the last JPEG written by writeBitmap2Local or by the camera-thumbnail branch; it is
	 * null after a failed decode.
	 */
	private String savedImagePath;

	/**
	 * Acts only on RESULT_OK. Each branch builds a PostDisclosedDTO with the file name and type,
	 * plus a prepared DisclosedInfoDTO whose content is the file path, and passes both to
	 * sendDisclosedContent. The SUCCESSFUL state set on these prepared items is replaced by
	 * UPLOADING in addDisclosed2ListView.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			Uri imageUri = null;
			// Code 1, picked image: the path is resolved, its suffix checked case-insensitively,
			// and the image re-encoded through writeBitmap2Local before sending.
			if (requestCode == 1) {
				if (data != null) {
					imageUri = data.getData();
					if (imageUri != null) {
						imageUri = Uri.parse(getImagePath(imageUri));
						String path = imageUri.toString().toLowerCase();
						// Picture suffixes are matched without a leading dot, while the video
						// check below includes the dot.
						if (path.endsWith("png") || path.endsWith("jpg")
								|| path.endsWith("bmp") || path.endsWith("dib")
								|| path.endsWith("jpeg") || path.endsWith("jfif")
								|| path.endsWith("jpe") || path.endsWith("tif")
								|| path.endsWith("tiff") || path.endsWith("gif")
								|| path.endsWith("swf") || path.endsWith("svg")) {
							writeBitmap2Local(imageUri.toString());
							PostDisclosedDTO info = new PostDisclosedDTO();
							// savedImagePath holds the path of the scaled, compressed copy written by
							// writeBitmap2Local. The picked path is used only when savedImagePath is
							// null.
							if (savedImagePath != null) {
								info.setFileName(savedImagePath);
							} else {
								info.setFileName(path);
							}
							info.setStatus(DisclosedInfoDTO.PICTURE);
							DisclosedInfoDTO disclose = new DisclosedInfoDTO();
							disclose.setIsUserSend(true);
							disclose.setHeadIconUrl("");
							disclose
									.setSendSuccessful(DisclosedInfoDTO.SUCCESSFUL);
							disclose.setCreateDate(new Date());
							disclose.setStatus(DisclosedInfoDTO.PICTURE);
							if (savedImagePath != null) {
								disclose.setContent(savedImagePath);
							} else {
								disclose.setContent(path);
							}
							sendDisclosedContent(info, disclose);
						} else {
							BaseToastV.getInstance(getApplicationContext())
									.showToastShort("请正确选择图片格式！");
						}
					}
				}
			} else if (requestCode == 0) {// 判断是否是照相
				// Code 0, camera: when the result has no data URI, the small bitmap in the "data"
				// extra is written as a quality-100 JPEG to a new cache path named from the user
				// id and the current time. Otherwise the returned file is resolved and re-encoded
				// like a picked image.
				String imageUrl = data.getDataString();
				if (imageUrl == null) {
					Bitmap bitmap = (Bitmap) data.getExtras().get("data");
					savedImagePath = FileCache.getInstance(this)
							.getLocalFileAbsoluteName(
									ILoginService.getIntance().getLoginUserId()
											+ System.currentTimeMillis(),
									FileEnum.IMAGE);
					FileOutputStream fileOutputStream = null;
					try {
						fileOutputStream = new FileOutputStream(savedImagePath);
						bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
								fileOutputStream);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} finally {
						if (fileOutputStream != null) {
							try {
								fileOutputStream.close();
								imageUri = Uri.parse(savedImagePath);
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
				} else {
					imageUri = Uri.parse(imageUrl);
					writeBitmap2Local(Uri.parse(getImagePath(imageUri))
							.toString());
				}
				PostDisclosedDTO info = new PostDisclosedDTO();
				info.setFileName(savedImagePath);
				info.setStatus(DisclosedInfoDTO.PICTURE);
				DisclosedInfoDTO disclose = new DisclosedInfoDTO();
				disclose.setIsUserSend(true);
				disclose.setHeadIconUrl("");
				disclose.setSendSuccessful(DisclosedInfoDTO.SUCCESSFUL);
				disclose.setCreateDate(new Date());
				disclose.setStatus(DisclosedInfoDTO.PICTURE);
				disclose.setContent(savedImagePath);
				sendDisclosedContent(info, disclose);
			} else if (requestCode == 2) {
				// Code 2, recorded video: the path is resolved and sent as it is, without the
				// suffix check that picked files get.
				imageUri = data.getData();
				if (imageUri != null) {
					imageUri = Uri.parse(getImagePath(imageUri));
					PostDisclosedDTO info = new PostDisclosedDTO();
					info.setFileName(imageUri.toString());
					info.setStatus(DisclosedInfoDTO.VEDIO);
					DisclosedInfoDTO disclose = new DisclosedInfoDTO();
					disclose.setIsUserSend(true);
					disclose.setHeadIconUrl("");
					disclose.setSendSuccessful(DisclosedInfoDTO.SUCCESSFUL);
					disclose.setCreateDate(new Date());
					disclose.setStatus(DisclosedInfoDTO.VEDIO);
					disclose.setContent(imageUri.toString());
					sendDisclosedContent(info, disclose);
				}
			} else if (requestCode == 3) {
				// Code 3, picked video: only the listed container suffixes, matched with their
				// dot, are accepted.
				if (data != null) {
					imageUri = data.getData();
					if (imageUri != null) {
						imageUri = Uri.parse(getImagePath(imageUri));
						String path = imageUri.toString().toLowerCase();
						if (path.endsWith(".3gp") || path.endsWith(".mp4")
								|| path.endsWith(".avi") || path.endsWith(".wmv")
								|| path.endsWith(".rmvb") || path.endsWith(".rm")
								|| path.endsWith(".flv") || path.endsWith(".mkv")
								|| path.endsWith(".mpeg") || path.endsWith(".mpg")
								|| path.endsWith(".ra") || path.endsWith(".mov")
								|| path.endsWith(".qt") || path.endsWith(".asf")) {
							PostDisclosedDTO info = new PostDisclosedDTO();
							info.setFileName(imageUri.toString());
							info.setStatus(DisclosedInfoDTO.VEDIO);
							DisclosedInfoDTO disclose = new DisclosedInfoDTO();
							disclose.setIsUserSend(true);
							disclose.setHeadIconUrl("");
							disclose
									.setSendSuccessful(DisclosedInfoDTO.SUCCESSFUL);
							disclose.setCreateDate(new Date());
							disclose.setStatus(DisclosedInfoDTO.VEDIO);
							disclose.setContent(imageUri.toString());
							sendDisclosedContent(info, disclose);
						} else {
							BaseToastV.getInstance(getApplicationContext())
									.showToastShort("请正确选择视频格式！");
						}
					}
				}
			}
		}
	}

	/*
	 * 为了加载图片不至于内存溢出，我们需要将图片进行缩放加载
	 */
	private void writeBitmap2Local(String uri) {
		// Reset first, so callers can tell a failed decode (null) from a written file.
		savedImagePath = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		int picDegree = PersonalInfomationActivity.readPictureDegree(uri);
		Bitmap src = DisclosedNewsAdapter.getSmallBitmap(uri, opts, 3840,
				2160, 0);
		if (src != null) {
			src = PersonalInfomationActivity.rotaingImageView(src, picDegree);

			// The file name is the user id plus the current milliseconds, so each image gets a new
			// file.
			savedImagePath = FileCache.getInstance(this)
					.getLocalFileAbsoluteName(
							ILoginService.getIntance().getLoginUserId()
									+ System.currentTimeMillis(),
							FileEnum.IMAGE);
			BufferedOutputStream bos = null;
			try {
				bos = new BufferedOutputStream(new FileOutputStream(savedImagePath));
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			// The bitmap is first shrunk by compressImage and then written again at quality 100,
			// so the loop there decides the final size.
			Bitmap compressImage = compressImage(src);
			compressImage.compress(Bitmap.CompressFormat.JPEG, 100, bos);
			try {
				bos.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 质量压缩
	 * 
	 * @param image
	 * @return
	 */
	private Bitmap compressImage(Bitmap image) {

		// Encodes the bitmap as JPEG at falling quality and decodes the last bytes back into a new
		// bitmap, so the returned image carries the quality loss.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
		int options = 100;
		// Lowers JPEG quality by 10 per pass until the encoded size falls below 101 KB in whole
		// kilobytes, i.e. under 103424 bytes, or quality 0 is reached. Example: 180 KB at quality
		// 100, then 120 KB at 90, then 95 KB at 80 stops the loop.
		while (baos.size() / 1024 > 100 && options > 0) { // 循环判断如果压缩后图片是否大于100kb,大于继续压缩
			baos.reset();// 重置baos即清空baos
			options -= 10;// 每次都减少10
			image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中

		}
		// Decoding the last encoded buffer gives the bitmap at the quality the loop stopped on.
		ByteArrayInputStream isBm = new ByteArrayInputStream(
				baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
		Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);// 把ByteArrayInputStream数据生成图片
		return bitmap;
	}

	/** 获取文件本地目录 */
	private String getImagePath(Uri imageUri) {
		String path = null;
		if (imageUri.toString().startsWith("file")) {
			path = imageUri.toString().replace("file://", "");

		} else {
			String[] proj = { MediaStore.Images.Media.DATA };
			Cursor actualimagecursor = getContentResolver().query(imageUri,
					proj, null, null, null);
			int actual_image_column_index = actualimagecursor
					.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			actualimagecursor.moveToFirst();
			path = actualimagecursor.getString(actual_image_column_index);

		}
		return path;
	}

	/**
	 * While the screen is resumed, the application's new-item callback triggers refreshData, and
	 * isShow is set for addDisclosed2ListView.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		((NewsApplication) getApplication())
				.setDisclosedCallback(new IDisclosedArrive() {

					@Override
					public void hasNewDisclosed(String infoId) {
						refreshData();
					}
				});
		isShow = true;
	}

	/**
	 * Removing the callback stops server refreshes from being triggered while the screen is not in
	 * front.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((NewsApplication) getApplication()).setDisclosedCallback(null);
	}

	/**
	 * Closes the popup if it is showing, removes a location listener that never fired, and closes
	 * the database executor.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (moreContentType != null) {
			if (moreContentType.isShowing()) {
				moreContentType.dismiss();
			}
			moreContentType = null;
		}

		if (jhLocationListener != null) {
			LocationService.getInstance().unregisterListener(jhLocationListener);
		}
		RevelationDBHelper.getExcutor(getApplicationContext()).close();
	}

	/**
	 * Every exit through finish, including the title bar's back button, also calls
	 * notifyActivityCancel on the application.
	 */
	@Override
	public void finish() {
		super.finish();
		((PublicApplication) getApplication()).notifyActivityCancel();
	}

	/**
	 * Back first closes an open popup and consumes the key; only a second press goes on to the
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (moreContentType != null && moreContentType.isShowing()) {
				dismissPopupWindow();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/** 根据fileUrl获取文件名，取最后一个[_]之后的部分 */
	public static String getFileNameByFileUrl(String fileUrl) {
		// Returns the part after the last underscore, or null for empty input or input without
		// one. Examples: "a_b_c.jpg" gives "c.jpg" and "abc" gives null. "abc_" also gives null,
		// because split drops the trailing empty piece and leaves one element.
		String name = null;
		if (!TextUtils.isEmpty(fileUrl)) {
			// 首先判断文件名是否包含有[_]
			if (fileUrl.indexOf("_") > -1) {
				String[] aUrl = fileUrl.split("_");
				if (aUrl != null && aUrl.length > 1) {
					// 返回文件名
					name = aUrl[aUrl.length - 1];
				}
			}
		}
		return name;
	}
}
