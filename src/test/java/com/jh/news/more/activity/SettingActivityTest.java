/*
 * Exercises the More screen, the user centre and the notification settings against the stub
 * server. Each test builds its activities with Robolectric and follows the Intents they start
 * through TestSupport.startedBy. The first test maps each row to the screen it opens, first
 * anonymous and then logged in. The second loads a stored profile, replaces the photo from the
 * gallery and logs out. The third switches push and feedback messages off and on, sets the
 * notification window, and counts the notifications caused by pushed messages. The server starts
 * once per class, and each test begins with TestSupport.session().
 */
package com.jh.news.more.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.accountmanager.AccountManagerActivity;
import com.jh.common.about.activity.FeedBackActivityNew;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.news.R;
import com.jh.news.news.activity.MyCommentNewActivity1;
import com.jh.news.news.activity.MyFavouriteActivity;
import com.jh.news.news.activity.NewsSearchActivity;
import com.jh.news.news.activity.SettingNotificationActivity;
import com.jh.news.usercenter.activity.PersonalInfomationActivity;
import com.jh.news.v4.HomePaperActivity;
import com.jh.stubs.server.NewsEndpoints;
import com.jh.stubs.server.Store;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.Callable;

/** The More screen and the screens only it opens: the user centre and the notification settings (issue 16). */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	@BeforeClass
	public static void server() throws Exception {
		TestSupport.startServer();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.session();
	}

	/**
	 * Clicks the view with the given id and returns the Intent that the click started. Every
	 * navigation assertion below goes through this helper.
	 */
	private static Intent started(Activity activity, int row) throws Exception {
		activity.findViewById(row).performClick();
		return TestSupport.startedBy(activity);
	}

	/**
	 * A started screen is identified only by the class name of its Intent's component.
	 */
	private static String name(Intent intent) {
		return intent.getComponent().getClassName();
	}

	/**
	 * Login may complete after appLogin returns, so the helper waits until ILoginService reports a
	 * logged-in user. Only then may a screen be built that reads the login state.
	 */
	private static void loggedIn(String account) throws Exception {
		TestSupport.appLogin(account);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return ILoginService.getIntance().isUserLogin();
			}
		});
	}

	@Test
	public void moreOpensItsScreensAndTheUserCentreOnlyWhenLoggedIn() throws Exception {
		SettingActivity more = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Anonymous, the user row shows the login prompt text, and both the user row and the
		// favourites row lead to LoginActivity.
		assertEquals("未登录，点击登录", ((TextView) more.findViewById(R.id.setting_user_text)).getText().toString());
		assertEquals(LoginActivity.class.getName(), name(started(more, R.id.setting_user_rl)));
		assertEquals(LoginActivity.class.getName(), name(started(more, R.id.setting_favourite_rl)));
		assertEquals(NewsSearchActivity.class.getName(), name(started(more, R.id.setting_search_rl)));
		assertEquals(SettingNotificationActivity.class.getName(), name(started(more, R.id.setting_notification_rl)));
		assertEquals(FeedBackActivityNew.class.getName(), name(started(more, R.id.setting_feedback_rl)));
		// check update offers the server's new version (parts 2 and 3)
		more.findViewById(R.id.setting_check_update).performClick();
		// The wait accepts only a latest dialog that holds the check_update_content view, so a
		// dialog shown for some other reason does not end it.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.findViewById(R.id.check_update_content) != null;
			}
		});

		loggedIn("13700000016");
		// The screen is rebuilt after login so that setup runs with the logged-in user. The user
		// row then shows the account name, and the rows open the user's own screens.
		more = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("13700000016", ((TextView) more.findViewById(R.id.setting_user_text)).getText().toString());
		assertEquals(PersonalInfomationActivity.class.getName(), name(started(more, R.id.setting_user_rl)));
		assertEquals(MyFavouriteActivity.class.getName(), name(started(more, R.id.setting_favourite_rl)));
		assertEquals(MyCommentNewActivity1.class.getName(), name(started(more, R.id.setting_comment_rl)));
	}

	@Test
	public void userCentreShowsTheProfileTakesANewPhotoAndLogsOut() throws Exception {
		loggedIn("13700000017");
		final String userId = ContextDTO.getUserId();
		// The store is shared with the stub server, so the profile is written under its lock.
		// UserName, Photo and LiveCity are the fields the user centre is checked against below.
		synchronized (TestSupport.store()) {
			JsonObject saved = new JsonObject();
			saved.addProperty("UserName", "小明");
			saved.addProperty("Photo", TestSupport.SERVER + "files/blue.png");
			saved.addProperty("LiveCity", "杭州");
			NewsEndpoints.state().users.put(userId, saved);
		}
		HomePaperActivity home = Robolectric.buildActivity(HomePaperActivity.class).setup().get();
		// Each screen is built from the Intent the previous one started, so the path goes home,
		// then More, then the user centre, as a tap sequence would.
		SettingActivity more = Robolectric.buildActivity(SettingActivity.class, started(home, R.id.more_iv)).setup().get();
		final PersonalInfomationActivity centre = Robolectric.buildActivity(PersonalInfomationActivity.class,
				started(more, R.id.setting_user_rl)).setup().get();
		final TextView name = (TextView) centre.findViewById(R.id.personal_name_text);
		final ImageView photo = (ImageView) centre.findViewById(R.id.personal_head_image);
		// The name and the photo are waited on together, since both are filled in from the server
		// after setup.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// the server's 32 px photo, not the 64 px default
				return "小明".equals(name.getText().toString()) && photo.getDrawable() instanceof BitmapDrawable
						&& ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 32;
			}
		});
		assertEquals("杭州", ((TextView) centre.findViewById(R.id.personal_address_text)).getText().toString());

		// a photo from the gallery is uploaded and shown
		centre.findViewById(R.id.personal_head_rl).performClick();
		// The file option in the latest dialog must start an ACTION_GET_CONTENT Intent. Its result
		// is then fed back as OK with a file Uri for red.png in the stub data.
		ShadowDialog.getLatestDialog().findViewById(R.id.choose_head_file).performClick();
		Intent gallery = TestSupport.startedBy(centre);
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
		shadowOf(centre).receiveResult(gallery, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(new File("stubs/server/data/red.png"))));
		// The first wait watches the server: the stored Photo must change to an Upload/photo/
		// path, read under the store lock.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				synchronized (TestSupport.store()) {
					return NewsEndpoints.state().users.get(userId).get("Photo").getAsString().contains("Upload/photo/");
				}
			}
		});
		// The second wait watches the view: the uploaded image has shown once the bitmap is 160 px
		// wide rather than the earlier 32 px.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return ((BitmapDrawable) photo.getDrawable()).getBitmap().getWidth() == 160;
			}
		});

		assertEquals(AccountManagerActivity.class.getName(), name(started(centre, R.id.personal_account_rl)));

		// logout: anonymous again, back on the home screen
		centre.findViewById(R.id.personal_logout).performClick();
		// Confirming the alert's positive button must start HomePaperActivity.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals(HomePaperActivity.class.getName(), name(TestSupport.startedBy(centre)));
		// The wait needs three things to hold together: the user centre is finishing, the current
		// user name maps to an anonymous account in the store, and the context's origin string
		// equals the saved session.
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				String user = ContextDTO.getUserName();
				Store.Account a = user == null ? null : TestSupport.store().accountsByName.get(user);
				return centre.isFinishing() && a != null && a.anonymous
						&& ContextDTO.getOriginString().equals(SharedPreferencesUtil.getInstance().getSession());
			}
		});
		assertFalse(ILoginService.getIntance().isUserLogin());
	}

	/** Pushes a feedback reply, then a new password whose login shows that both were handled. */
	private static int pushed(final Store.Account a, final String password) throws Exception {
		// The feedback message uses the password as its Id, so each call pushes a feedback message
		// with a different Id.
		JsonObject feedback = new JsonObject();
		feedback.addProperty("Code", "User_Feedback");
		feedback.addProperty("Id", password);
		feedback.addProperty("subDate", "2026-12-15 12:00:00");
		TestSupport.store().push(a.id, "USER_MSG", feedback);
		// The stub account takes the new password before the reset message is pushed. The wait
		// ends only once the app's saved password equals it.
		a.password = password;
		JsonObject reset = new JsonObject();
		reset.addProperty("Code", "User_UpPwd");
		reset.addProperty("Account", a.account);
		reset.addProperty("Pwd", password);
		reset.addProperty("Message", "新密码" + password);
		TestSupport.store().push(a.id, "USER_MSG", reset);
		TestSupport.pushesUntil(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return password.equals(SharedPreferencesUtil.getInstance().getPassword());
			}
		});
		// The caller compares this count: 0 after the first two calls, and 2 after the third.
		return TestSupport.notifications().size();
	}

	/**
	 * Opens the time picker, sets the start and end hours with zero minutes, and confirms. It
	 * returns the window text the screen shows afterwards, so hours 13 and 8 give 13:00-08:00.
	 */
	private static String chooseWindow(SettingNotificationActivity settings, int start, int end) {
		settings.findViewById(R.id.notification_time).performClick();
		Dialog picker = ShadowDialog.getLatestDialog();
		((NumberPicker) picker.findViewById(R.id.timepicker_start_hour)).setValue(start);
		((NumberPicker) picker.findViewById(R.id.timepicker_start_minute)).setValue(0);
		((NumberPicker) picker.findViewById(R.id.timepicker_end_hour)).setValue(end);
		((NumberPicker) picker.findViewById(R.id.timepicker_end_minute)).setValue(0);
		picker.findViewById(R.id.timepicker_ok).performClick();
		return ((TextView) settings.findViewById(R.id.tv_notification_time)).getText().toString();
	}

	@Test
	public void notificationSettingsStopPushesAndFeedbackAndKeepTheQuietHours() throws Exception {
		// The default zone is restored in finally, so the clock set up by TestSupport.noon() does
		// not carry into other tests.
		TimeZone zone = TimeZone.getDefault();
		try {
			TestSupport.noon();
			Store.Account a = TestSupport.appLogin("13700000018");
			SettingActivity more = Robolectric.buildActivity(SettingActivity.class).setup().get();
			SettingNotificationActivity settings = Robolectric.buildActivity(SettingNotificationActivity.class,
					started(more, R.id.setting_notification_rl)).setup().get();
			// One click each switches push and feedback messages off, so the first pushed pair
			// must produce no notification.
			settings.findViewById(R.id.push_message_enable).performClick();
			settings.findViewById(R.id.feedback_message_enable).performClick();
			assertEquals(0, pushed(a, "pw0001"));

			// both on again, but noon is in the quiet hours
			settings.findViewById(R.id.push_message_enable).performClick();
			settings.findViewById(R.id.feedback_message_enable).performClick();
			// With both switches on again, the window 13 to 8 wraps past midnight and leaves out
			// 12:00. At noon the next pushes therefore still notify nothing.
			assertEquals("13:00-08:00", chooseWindow(settings, 13, 8));
			// the same start and end are refused
			assertEquals("13:00-08:00", chooseWindow(settings, 9, 9));
			// The latest dialog is dismissed by hand after the refused 9 to 9 choice, before the
			// screen is rebuilt.
			ShadowDialog.getLatestDialog().dismiss();
			// A fresh SettingNotificationActivity must read back 13:00-08:00, so the window was
			// stored and not only displayed.
			settings = Robolectric.buildActivity(SettingNotificationActivity.class).setup().get();
			assertEquals("13:00-08:00", ((TextView) settings.findViewById(R.id.tv_notification_time)).getText().toString());
			assertEquals(0, pushed(a, "pw0002"));

			// The window 9 to 22 takes in noon, so this time both pushed messages notify and the
			// count is 2.
			assertEquals("09:00-22:00", chooseWindow(settings, 9, 22));
			assertEquals(2, pushed(a, "pw0003"));
		} finally {
			TimeZone.setDefault(zone);
		}
	}
}
