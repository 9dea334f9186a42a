/*
 * Tests the update flow end to end against the test server. It covers the start-up check that
 * notifies a newer version, the update broadcast that asks and then downloads and installs, the
 * check-update row and dialog, the update screen, and a patch applied to the installed package.
 * setUp calls TestSupport.start() and saves the default TimeZone for tearDown to restore. Tests
 * that must see no update set the installed version to 2, the version the server offers. An
 * install shows up as a started ACTION_VIEW intent for an APK, whose file is compared byte for
 * byte with what the server serves.
 */
package com.jh.common.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;
import android.widget.TextView;

import com.jh.TestSupport;
import com.jh.app.util.BaseActivity;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.about.view.CheckUpdateView;
import com.jh.common.app.util.Md5Util;
import com.jh.common.messagecenter.UpdateActivity;
import com.jh.common.messagecenter.UpdateMessage;
import com.jh.common.test.R;
import com.jh.util.GsonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpdateTest {

	/**
	 * Address of the newer package on the test server; the download tests compare the installed
	 * file with its bytes.
	 */
	private static final String NEW_PACKAGE = TestSupport.SERVER + "files/news-2.apk";

	private Application app;
	private TimeZone zone;

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		app = RuntimeEnvironment.getApplication();
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/** The host's part: the installed version of this app. */
	private void installedVersion(int versionCode) {
		// Writes the version code into the shadow's mutable PackageInfo for this app, so the
		// update checks read it as the installed version.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
	}

	private int notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
				.getAllNotifications().size();
	}

	/** Runs the start-up check as JHApplication does and waits for its result. */
	private void autoCheck() throws Exception {
		// A one-element array lets the anonymous task set the flag that the waiting loop reads.
		final boolean[] done = new boolean[1];
		new ConcurrenceExcutor(1).executeTaskIfNotExist(new AutoCheckUpdateTask(app) {

			@Override
			public void success() {
				// The notification is posted only when hasUpdate() is true. super.success() still
				// runs, and the flag is set after both, so the wait ends only once the
				// notification is posted.
				if (hasUpdate()) {
					UpdateNotify.getInstance().notifyUpdateMessage(app, getUpdateinfo());
				}
				super.success();
				done[0] = true;
			}

			@Override
			public void fail(String errorMessage) {
				// A failed check also ends the wait; the notification count then tells the test
				// what happened.
				done[0] = true;
			}
		});
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return done[0];
			}
		});
	}

	/** Waits for the install intent and returns the file it installs. */
	private File installed() throws Exception {
		final Intent[] install = new Intent[1];
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// getNextStartedActivity consumes the intent it returns, so each poll looks at the
				// next one until some activity has been started.
				install[0] = shadowOf(app).getNextStartedActivity();
				return install[0] != null;
			}
		});
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// The data URI's path is the downloaded package on disk.
		return new File(install[0].getData().getPath());
	}

	private static UpdateMessage message(String url, int versionCode) {
		// VersionCode goes into the JSON as a string; message(NEW_PACKAGE, 2), for example, builds
		// a message offering version 2 from that address.
		return GsonUtil.parseMessage("{\"PackageCode\":\"com.jh.news\",\"PackageName\":\"news\",\"VersionCode\":\""
				+ versionCode + "\",\"Url\":\"" + url + "\"}", UpdateMessage.class);
	}

	/** Waits for the confirm dialog and presses its OK button. */
	private static void clickPositive() throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// The dialog appears asynchronously, so any latest dialog is waited for before the
				// positive button is clicked.
				return ShadowDialog.getLatestDialog() != null;
			}
		});
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void startUpCheckNotifiesANewerVersionOnceADay() throws Exception {
		TestSupport.noon();
		autoCheck();
		assertEquals(1, notifications());
		// A second check on the same day posts no second notification, so the count stays at 1.
		autoCheck();
		assertEquals(1, notifications());
	}

	@Test
	public void startUpCheckNotifiesWithADrawnLauncherIcon() throws Exception {
		TestSupport.noon();
		// the host's part: the app's launcher icon is drawn from XML, as adaptive and vector icons are
		app.getApplicationInfo().icon = R.drawable.image_back;
		autoCheck();
		assertEquals(1, notifications());
	}

	@Test
	public void startUpCheckShowsNothingWithoutANewerVersion() throws Exception {
		TestSupport.noon();
		// With version 2 installed the server's version is not newer, so no notification is
		// posted.
		installedVersion(2);
		autoCheck();
		assertEquals(0, notifications());
	}

	@Test
	public void updateBroadcastAsksThenDownloadsAndInstalls() throws Exception {
		UpdateReceiver.newInstance().registerReceiver(app);
		app.sendBroadcast(UpdateReceiver.getUpdateIntent(message(NEW_PACKAGE, 2)));
		clickPositive();
		assertArrayEquals(TestSupport.get(NEW_PACKAGE), Files.readAllBytes(installed().toPath()));
	}

	@Test
	public void updateBroadcastForTheInstalledVersionSaysNewest() throws Exception {
		UpdateReceiver.newInstance().registerReceiver(app);
		// Version 1 is not newer than the installed one, so only the toast appears and no dialog
		// is ever shown.
		app.sendBroadcast(UpdateReceiver.getUpdateIntent(message(NEW_PACKAGE, 1)));
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "您当前的文件已经是最高版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void checkUpdateRowShowsTheUpdateAndInstallsIt() throws Exception {
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		CheckUpdateView view = new CheckUpdateView(activity);
		activity.setContentView(view);
		// Calls the view's public listener field directly instead of performing a click on the
		// view.
		view.onClickListener.onClick(view);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				Dialog dialog = ShadowDialog.getLatestDialog();
				return dialog != null && dialog.findViewById(R.id.check_update_content) != null;
			}
		});
		Dialog dialog = ShadowDialog.getLatestDialog();
		String content = ((TextView) dialog.findViewById(R.id.check_update_content)).getText().toString();
		// The expected size comes from the file the server serves, formatted with two decimals;
		// 2621440 bytes, for example, gives 2621440 / 1024 / 1024 = 2.50MB.
		long size = new File("stubs/server/data/news-2.apk").length();
		assertTrue(content, content.contains("新增看图保存") && content.contains("版本号：2.0")
				&& content.contains(String.format("%.2fMB", size / 1024.0 / 1024.0)));

		// the host's part: a device with a memory card, whose package manager reads the downloaded
		// archive's signatures
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageManager pm = app.getPackageManager();
		Signature[] signatures = { new Signature("3082") };
		shadowOf(pm).getInternalMutablePackageInfo(app.getPackageName()).signatures = signatures;
		PackageInfo archive = new PackageInfo();
		archive.signatures = signatures;
		String label = pm.getApplicationLabel(app.getApplicationInfo()).toString();
		// The path is the external storage directory, then jhDownLoad/, the app label, the version
		// name 2.0, the MD5 of the package address and .apk. The archive registered there carries
		// the same signatures as the installed package.
		shadowOf(pm).setPackageArchiveInfo(Environment.getExternalStorageDirectory().getPath()
				+ "/jhDownLoad/" + label + "2.0" + Md5Util.getMD5Str(NEW_PACKAGE) + ".apk", archive);

		dialog.findViewById(R.id.chenck_update_confirm).performClick();
		assertArrayEquals(TestSupport.get(NEW_PACKAGE), Files.readAllBytes(installed().toPath()));
	}

	@Test
	public void checkUpdateRowWithoutUpdateSaysNewest() throws Exception {
		installedVersion(2);
		BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
		CheckUpdateView view = new CheckUpdateView(activity);
		view.onClickListener.onClick(view);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
	}

	@Test
	public void updateActivityShowsTheMessageAndInstalls() throws Exception {
		Intent intent = new Intent(app, UpdateActivity.class);
		// The message travels as an intent extra under UpdateActivity.Message, and the screen is
		// built from that intent.
		intent.putExtra(UpdateActivity.Message, message(NEW_PACKAGE, 2));
		UpdateActivity activity = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		assertEquals(activity.getString(R.string.needupdate),
				((TextView) activity.findViewById(R.id.description)).getText().toString());
		activity.findViewById(R.id.ok).performClick();
		assertArrayEquals(TestSupport.get(NEW_PACKAGE), Files.readAllBytes(installed().toPath()));
	}

	@Test
	public void patchOnTheInstalledPackageGivesTheNewPackage() throws Exception {
		// the host's part: where the installed package lives
		File old = File.createTempFile("installed", ".apk");
		// Copies the old package into a temporary file and points publicSourceDir at it, so the
		// patch is applied to that copy.
		Files.write(old.toPath(), Files.readAllBytes(new File("stubs/server/data/news-1.apk").toPath()));
		app.getApplicationInfo().publicSourceDir = old.getPath();

		new PatchUpdateReceiver().registerReceiver(app);
		// Asks the server for a patch from news-1.apk to news-2.apk; the installed result must
		// equal the full new package byte for byte.
		app.sendBroadcast(UpdateReceiver.getUpdateIntent(
				message(TestSupport.SERVER + "patch?from=news-1.apk&to=news-2.apk", 2)));
		clickPositive();
		assertArrayEquals(TestSupport.get(NEW_PACKAGE), Files.readAllBytes(installed().toPath()));
	}
}
