/*
 * Drives the "more" settings page: each row's click goes through onClick, which opens another
 * page, asks for login first where the page belongs to a user, or changes a stored setting.
 * onResume redraws the login name, font name and auto-read switch from stored state, so changes
 * made on other pages show on return. Font choice maps between UserSettingHelper constants and
 * positions in the same name array through fontIndex and chooseFont, so both must keep the big,
 * normal, small order.
 */
package com.jh.news.more.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.login.ILoginService;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.news.activity.MyCommentNewActivity1;
import com.jh.news.news.activity.MyFavouriteActivity;
import com.jh.news.news.activity.NewsSearchActivity;
import com.jh.news.news.activity.SettingNotificationActivity;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;
import com.jh.news.usercenter.model.User;
import com.jh.news.usercenter.model.UserSettingHelper;

/**
 * “更多”页面：用户中心（未登录时为登录）、我的收藏、我的评论、搜索、消息提醒设置、
 * 字体大小、自动朗读、检查更新和意见反馈。
 */
public class SettingActivity extends BaseActivity implements OnClickListener {

	private TextView userText;
	private TextView fontText;
	private ImageView speechSwitch;

	/** 打开“更多”页面 */
	public static void show(Context context) {
		Intent intent = new Intent(context, SettingActivity.class);
		// A non-Activity context has no task to start into, so FLAG_ACTIVITY_NEW_TASK is required
		// there.
		if (!(context instanceof android.app.Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		((TextView) findViewById(R.id.include_nav_textview_title))
				.setText(R.string.setting_title);
		findViewById(R.id.include_nav_button_return).setOnClickListener(this);
		userText = (TextView) findViewById(R.id.setting_user_text);
		fontText = (TextView) findViewById(R.id.setting_font_text);
		speechSwitch = (ImageView) findViewById(R.id.setting_speech_switch);
		findViewById(R.id.setting_user_rl).setOnClickListener(this);
		findViewById(R.id.setting_favourite_rl).setOnClickListener(this);
		findViewById(R.id.setting_comment_rl).setOnClickListener(this);
		findViewById(R.id.setting_search_rl).setOnClickListener(this);
		findViewById(R.id.setting_notification_rl).setOnClickListener(this);
		findViewById(R.id.setting_font_rl).setOnClickListener(this);
		findViewById(R.id.setting_speech_rl).setOnClickListener(this);
		findViewById(R.id.setting_feedback_rl).setOnClickListener(this);
		// 检查更新沿用框架里的CheckUpdateView：它以本页为BaseActivity执行ClickUpdateTask
		CheckUpdateView checkUpdate = (CheckUpdateView) findViewById(R.id.setting_check_update);
		checkUpdate.setResourcesContent();
		// The view reads its host page from this tag, so the tag must be set before any click.
		checkUpdate.setTag(this);
		checkUpdate.setOnClickListener(checkUpdate.onClickListener);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 从登录、用户中心返回后登录状态可能已变
		if (User.isLogined()) {
			String name = ILoginService.getIntance().getLoginUserName();
			// A logged-in user without a stored name shows an empty label rather than the
			// not-logged-in text.
			userText.setText(name == null ? "" : name);
		} else {
			userText.setText(R.string.setting_not_login);
		}
		showFont();
		speechSwitch.setImageResource(UserSettingHelper.isAutoSpeech(this) ? R.drawable.auto_read_on
				: R.drawable.auto_read_off);
	}

	private void showFont() {
		int font = UserSettingHelper.getFont(this);
		// The array index comes from fontIndex, so the array must list big, normal and small names
		// in that order.
		fontText.setText(getResources().getStringArray(R.array.setting_font_names)[fontIndex(font)]);
	}

	/** 字体常量对应的选项序号：大、中、小 */
	private static int fontIndex(int font) {
		// Any value other than the big and small constants, including an unset one, maps to the
		// middle entry.
		if (font == UserSettingHelper.FONT_BIG) {
			return 0;
		} else if (font == UserSettingHelper.FONT_SMALL) {
			return 2;
		}
		return 1;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_nav_button_return:
			finish();
			break;
		case R.id.setting_user_rl:
			if (User.isLogined()) {
				show(PersonalInfomationActivity.class);
			} else {
				// Login is started instead of the page; the page is not opened afterwards by this
				// code.
				User.login(this);
			}
			break;
		case R.id.setting_favourite_rl:
			// 收藏和评论都属于登录的用户
			if (User.isLogined()) {
				show(MyFavouriteActivity.class);
			} else {
				User.login(this);
			}
			break;
		case R.id.setting_comment_rl:
			if (User.isLogined()) {
				show(MyCommentNewActivity1.class);
			} else {
				User.login(this);
			}
			break;
		case R.id.setting_search_rl:
			show(NewsSearchActivity.class);
			break;
		case R.id.setting_notification_rl:
			show(SettingNotificationActivity.class);
			break;
		case R.id.setting_font_rl:
			chooseFont();
			break;
		case R.id.setting_speech_rl:
			// Toggles and stores the setting, then updates the icon directly since onResume is not
			// called.
			boolean auto = !UserSettingHelper.isAutoSpeech(this);
			UserSettingHelper.setAutoSpeech(this, auto);
			speechSwitch.setImageResource(auto ? R.drawable.auto_read_on
					: R.drawable.auto_read_off);
			break;
		case R.id.setting_feedback_rl:
			show(FeedBackActivityNew.class);
			break;
		default:
			break;
		}
	}

	/** 选择正文字体大小：大、中、小 */
	private void chooseFont() {
		// Dialog position maps back to a constant through this array: which = 2 stores FONT_SMALL,
		// matching fontIndex's 2.
		final int[] fonts = new int[] { UserSettingHelper.FONT_BIG,
				UserSettingHelper.FONT_NORMAL, UserSettingHelper.FONT_SMALL };
		new AlertDialog.Builder(this)
				.setTitle(R.string.setting_font)
				.setSingleChoiceItems(R.array.setting_font_names,
						fontIndex(UserSettingHelper.getFont(this)),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								// Saved first so showFont reads the new value.
								UserSettingHelper.setFont(SettingActivity.this,
										fonts[which]);
								showFont();
							}
						}).setNegativeButton("取消", null).show();
	}
}
