/*
 * Hosts three pages in a ViewFlipper (gold, account, transfer), chosen from a drop-down under the
 * title; the title text and check mark follow the shown page. When the application returns user
 * info, the id, name and photo go into static fields and all three pages start loading under one
 * progress view. registerTask and stopAnimation count running tasks, and the progress view closes
 * when the count drops to zero. A new intent or a result code of 1 reloads every page. Back first
 * closes the drop-down, then returns to page 0, then finishes.
 */
package com.pelmedor.gold;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.jh.common.application.IUserInfo;
import com.jh.common.application.PublicApplication;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.util.LogUtil;
import com.pelmedor.gold.util.ViewUtil;
import com.pelmedor.gold.view.GoldAcountView;
import com.pelmedor.gold.view.GoldTransferView;
import com.pelmedor.gold.view.MyGoldView;

import java.util.ArrayList;

public class GoldMainActivity extends BaseCollectActivity implements
		android.view.View.OnClickListener {
	/**
	 * Intent extras read by dealWithMessage: a flag marking a message launch and a gold string
	 * shown in an alert.
	 */
	public final static String IMESSAGE = "imessage";
	public final static String CASHGOLD = "cashgold";
	private LinearLayout ll_title;
	private LinearLayout ll_view_select;
	private RelativeLayout rl_gold;
	private RelativeLayout rl_acount;
	private RelativeLayout rl_transfer;
	private TextView tv_title;
	private ImageView iv_select;
	private ImageView discoverPage;
	private ViewFlipper view_fliper;
	/**
	 * Static and set in initChildView; null until the user info callback has run.
	 */
	public static String userId;
	public static String userName;// 用户的昵称
	public static String photoUrl;// 用户的头像地址
	private View checkView;// 标记选中
	private boolean isSelect = false;// 标记下拉框是否显示
	/**
	 * Both lists are index-aligned with the flipper children and the row tags 0–2: check marks
	 * here, titles in strings.
	 */
	private ArrayList<View> views = new ArrayList<View>();// viewfliper 子view
	private ArrayList<String> strings = new ArrayList<String>();// 提示信息
	/**
	 * Raised by registerTask and lowered by stopAnimation; the progress view is dismissed at zero
	 * or below.
	 */
	private int taskNum = 0;// 异步执行个数

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gold_main);
		ll_title = (LinearLayout) findViewById(R.id.ll_title);
		tv_title = (TextView) findViewById(R.id.tv_title);
		iv_select = (ImageView) findViewById(R.id.iv_select);
		discoverPage = (ImageView) findViewById(R.id.iv_discover_page);
		ll_view_select = (LinearLayout) findViewById(R.id.ll_view_selecte);
		rl_gold = (RelativeLayout) findViewById(R.id.rl_gold);
		rl_acount = (RelativeLayout) findViewById(R.id.rl_acount);
		rl_transfer = (RelativeLayout) findViewById(R.id.rl_transfer);
		view_fliper = (ViewFlipper) findViewById(R.id.view_fliper);

		ll_title.setOnClickListener(this);
		rl_gold.setOnClickListener(this);
		rl_acount.setOnClickListener(this);
		rl_transfer.setOnClickListener(this);

		views.add(findViewById(R.id.iv_gold_checked));
		views.add(findViewById(R.id.iv_acount_checked));
		views.add(findViewById(R.id.iv_transfer_checked));
		checkView = views.get(0);

		strings.add(getString(R.string.my_glod));
		strings.add(getString(R.string.goldacount));
		strings.add(getString(R.string.trans_glod));

		// Each tag is the flipper index that onClick passes to switchChildView.
		rl_gold.setTag(0);
		rl_acount.setTag(1);
		rl_transfer.setTag(2);

		iv_select.setVisibility(View.VISIBLE);
		dealWithMessage(getIntent());
		initUserInfo();

	}

	/**
	 * 获取user信息
	 */
	private void initUserInfo() {
		((PublicApplication) getApplication())
				.getUserInfo(new IUserInfo(){
					@Override
					public void userInfo(String id, String name, String photo) {
						initChildView(id, name, photo);
					}});
	}

	private void initChildView(String id, String name, String photo) {
		userId = id;
		userName = name;
		photoUrl = photo;

		// The progress view is shown before the three loads start, and stopAnimation dismisses it.
		ViewUtil.showProgressView(this, R.string.loading);

		((MyGoldView) view_fliper.getChildAt(0)).excuteWebTask();
		((GoldAcountView) view_fliper.getChildAt(1)).getNetData(true, null);
		((GoldTransferView) view_fliper.getChildAt(2)).refreshGold();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.println("onNewIntent>>>>>>>>>>>>>>>>>>>>>>>");
		// A reused instance closes the drop-down, picks a page from the new intent and reloads
		// every page directly, without waiting for user info.
		inVisibleSelectView();
		dealWithMessage(intent);
		notifyChildView();
		super.onNewIntent(intent);
	}

	private void dealWithMessage(Intent i) {
		// A message launch with gold text shows the alert and page 0; a message launch without
		// gold text opens page 1; any other launch opens page 0.
		boolean isMessage = i.getBooleanExtra(IMESSAGE, false);
		String gold = i.getStringExtra(CASHGOLD);
		if (isMessage) {
			if (!TextUtils.isEmpty(gold)) {
				ViewUtil.showMessageAlert(this, gold);
				showDisplayedChild(0);
			} else {
				showDisplayedChild(1);
			}
		} else {
			showDisplayedChild(0);
		}

	}

	/**
	 * 如果需要刷新，执行此方法通知各个view
	 */
	private void notifyChildView() {
		ViewUtil.showProgressView(this, R.string.loading);

		((MyGoldView) view_fliper.getChildAt(0)).notifyViewData();
		((GoldAcountView) view_fliper.getChildAt(1)).getNetData(true, null);
		((GoldTransferView) view_fliper.getChildAt(2)).refreshGold();
	}

	/**
	 * The old mark is hidden before checkView moves, so only one mark is visible; i must be 0–2.
	 */
	private void showDisplayedChild(int i) {
		tv_title.setText(strings.get(i));
		view_fliper.setDisplayedChild(i);
		checkView.setVisibility(View.INVISIBLE);
		checkView = views.get(i);
		checkView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		if (ll_title == v) {
			// A title tap toggles the drop-down, its arrow image and discoverPage together.
			isSelect = !isSelect;
			iv_select.setImageResource(isSelect ? R.drawable.view_select_up
					: R.drawable.view_select_down);
			ll_view_select
					.setVisibility(isSelect ? View.VISIBLE : View.GONE);
			discoverPage.setVisibility(isSelect ? View.VISIBLE : View.GONE);
		} else if (rl_gold == v || rl_transfer == v || rl_acount == v) {
			inVisibleSelectView();
			switchChildView((Integer) v.getTag());
		}
	}

	/**
	 * 切换子view
	 * 
	 * @param i
	 */
	private void switchChildView(int i) {
		// The keyboard is hidden from whichever view has focus before the page changes.
		View view = getCurrentFocus();
		if (view != null) {
			InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			im.hideSoftInputFromWindow(view.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
		showDisplayedChild(i);
		// Page 0 scrolls back to the top and page 2 has its values cleared; page 1 keeps its
		// state.
		if (i == 0) {
			((MyGoldView) view_fliper.getChildAt(0)).fromBack2Top();
		} else if (i == 2) {
			((GoldTransferView) view_fliper.getChildAt(2)).clearValue();
		}

	}

	/**
	 * 下拉框隐藏
	 */
	private void inVisibleSelectView() {
		iv_select.setImageResource(R.drawable.view_select_down);
		ll_view_select.setVisibility(View.GONE);
		discoverPage.setVisibility(View.GONE);
		isSelect = false;
	}

	/**
	 * 处理返回事件
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is always consumed here: it closes the drop-down, or returns to page 0, or
		// notifies the application and finishes.
		boolean isConsume = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isSelect) {
				inVisibleSelectView();
			} else if (view_fliper.getDisplayedChild() != 0) {
				switchChildView(0);
			} else {
				((PublicApplication) getApplication()).notifyActivityCancel();
				finish();
			}
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 1 reloads the pages; other codes leave them unchanged.
		if (resultCode == 1) {
			notifyChildView();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	/**
	 * Follows the same order as the back key in onKeyDown.
	 */
	public void onBack(View v) {
		if (isSelect) {
			inVisibleSelectView();
		} else if (view_fliper.getDisplayedChild() != 0) {
			switchChildView(0);
		} 
		else {
			((PublicApplication) getApplication()).notifyActivityCancel();
			finish();
		}
	}
	
	public void registerTask() {
		taskNum++;
	}

	public void stopAnimation() {
		taskNum--;
		if (taskNum <= 0) {
			ViewUtil.dimissProgressView();
		}
	}
	
	/**
	 * 启动应用。
	 */
	public static void startGoldApp(Context context) {
		Intent intent = new Intent(context, GoldMainActivity.class);
		// NEW_TASK lets a non-activity context start this screen; CLEAR_TOP removes activities
		// above an existing instance.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
				| Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}
}
