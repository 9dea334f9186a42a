/*
 * Static helpers shared by the Robolectric tests. They start the in-process replacement server
 * once on a fixed local port, give the framework the test application, and create server accounts
 * with sessions, either directly or through the app's own login task. Most waiting helpers idle
 * the main looper while polling, because worker-task results reach the UI only when the looper
 * runs. Server state is the Store reached through store(), and the server stays up for the rest of
 * the process.
 */
package com.jh;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.LoginTask;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.stubs.server.ReplacementServer;
import com.jh.stubs.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Shared test helpers: the replacement server in-process, the main looper, sessions.
 */
public class TestSupport {

	/**
	 * Must match the port passed to ReplacementServer.start below.
	 */
	public static final String SERVER = "http://127.0.0.1:8093/";

	/**
	 * Null until the first startServer call, then kept, so every later test in the process reuses
	 * the same server.
	 */
	private static ReplacementServer server;

	/**
	 * Starts the replacement server once and gives the framework the application context, as the
	 * application does at start.
	 */
	public static synchronized void start() throws Exception {
		startServer();
		// Reads Robolectric's current application, which changes from test to test, so this runs
		// on every start() call, unlike the server start.
		AppSystem.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	public static Store store() {
		return ReplacementServer.store();
	}

	/**
	 * Starts the replacement server before the application of the first test is created.
	 */
	public static synchronized void startServer() throws Exception {
		// The null check inside a synchronized method makes repeated or concurrent calls start the
		// server only once.
		if (server == null) {
			server = ReplacementServer.start(8093);
		}
	}

	/**
	 * A new account on the server, logged in: its reply is the app's session.
	 */
	public static Store.Session login(String account) throws Exception {
		// Adds a new account with password 123456 and installs the server's login reply directly
		// as the app context, without the login task and without saving the session.
		Store.Session session = store().newSession(store().addAccount(account, "123456", false));
		ContextDTO.setContext(store().loginReply(session));
		return session;
	}

	/**
	 * A new account on the server, logged in through the app's login task, as the login screen
	 * does: the session is saved and the message centre follows the user.
	 */
	public static Store.Account appLogin(final String account) throws Exception {
		// Uses the same password, 123456, that the password-change tests later type as the old
		// one.
		Store.Account a = store().addAccount(account, "123456", false);
		// defaultAsyncLogin returns before the login has finished, so the result is polled.
		new LoginTask(RuntimeEnvironment.getApplication()).defaultAsyncLogin(account, "123456");
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// Both conditions must hold: the user name shows the login happened, and the
				// equality shows the session was also saved.
				return account.equals(ContextDTO.getUserName())
						&& ContextDTO.getOriginString().equals(SharedPreferencesUtil.getInstance().getSession());
			}
		});
		return a;
	}

	/**
	 * Runs the main looper until the condition holds, for at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10000 ms from now.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling first lets posted callbacks run before each check.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			// The deadline is checked after the condition, so a condition met on the last pass
			// still passes; each pass then sleeps 10 ms.
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	/**
	 * The notifications shown, but the update check's: it may come at any time after the start,
	 * and answers with a broadcast.
	 */
	public static List<Notification> notifications() {
		NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> list = new ArrayList<Notification>();
		for (Notification n : shadowOf(manager).getAllNotifications()) {
			// Notifications with no content intent, or with a PendingIntent that is not a
			// broadcast, are kept; broadcast ones are dropped.
			if (n.contentIntent == null || !shadowOf(n.contentIntent).isBroadcast()) {
				list.add(n);
			}
		}
		return list;
	}

	/**
	 * Lets the worker tasks finish and their results reach the main looper: 1.5 s in real and
	 * looper time.
	 */
	public static void settle() throws Exception {
		// 15 rounds of 100 ms give 1.5 s of each. The sleep lets worker threads run, and idleFor
		// advances looper time and runs whatever falls due.
		for (int i = 0; i < 15; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
		}
	}

	/**
	 * Waits until the application has its session from the server, and has saved it.
	 */
	public static void session() throws Exception {
		if (ContextDTO.hasContextString()
				&& !ContextDTO.getOriginString().equals(SharedPreferencesUtil.getInstance().getSession())) {
			// the host's part: the session is left from an earlier test of this process, while the
			// application's data is new; start as a new process would
			ContextDTO.setContext(null);
			ContextDTO.getWebClient();
		}
		// Whether or not the context was reset above, this waits for a context string equal to the
		// saved session.
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return ContextDTO.hasContextString()
						&& ContextDTO.getOriginString().equals(SharedPreferencesUtil.getInstance().getSession());
			}
		});
	}

	/**
	 * Waits for the next activity the given one starts.
	 */
	public static Intent startedBy(final Activity activity) throws Exception {
		// A one-element array, because the anonymous Callable can only capture effectively final
		// locals but must hand the intent back.
		final Intent[] started = new Intent[1];
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// getNextStartedActivity removes the intent from the shadow's queue, so each call
				// yields the following start.
				started[0] = shadowOf(activity).getNextStartedActivity();
				return started[0] != null;
			}
		});
		return started[0];
	}

	/**
	 * The host's part: the message-centre alarm fires every 100 ms until the condition holds.
	 */
	public static void pushesUntil(final Callable<Boolean> condition) throws Exception {
		final Intent alarm = new Intent("receiver.action.msg");
		// Setting the package limits the broadcast to receivers of this application.
		alarm.setPackage(RuntimeEnvironment.getApplication().getPackageName());
		waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				RuntimeEnvironment.getApplication().sendBroadcast(alarm);
				// 90 ms here plus waitFor's 10 ms sleep send the alarm roughly every 100 ms until
				// the condition holds.
				Thread.sleep(90);
				return condition.call();
			}
		});
	}

	/**
	 * Collects the codes of the login broadcasts from now on.
	 */
	public static List<Integer> loginBroadcasts() {
		// The receiver appends to this same list, so the caller sees codes as they arrive while
		// the looper runs.
		final List<Integer> codes = new ArrayList<Integer>();
		LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(
				new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// A broadcast without the extra is recorded as 0.
						codes.add(intent.getIntExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, 0));
					}
				}, new IntentFilter(LoginActivity.LOGIN_BROADCAST));
		return codes;
	}

	/**
	 * The device's clock reads noon.
	 */
	public static void noon() {
		// The offset is (12 - UTC hour) hours, so at 09:xx UTC it is +3 h and at 20:xx UTC it is
		// -8 h; local time then reads 12:xx with the minutes unchanged. The default zone is set
		// for the whole JVM.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone((12 - hour) * 3600 * 1000, "noon"));
	}

	public static String post(String url, String json) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// setDoOutput(true) makes HttpURLConnection send a POST with the body written below.
		connection.setDoOutput(true);
		OutputStream out = connection.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		// getInputStream throws IOException on an error status, so a failed post fails the calling
		// test.
		return new String(read(connection.getInputStream()), "UTF-8");
	}

	public static byte[] get(String url) throws Exception {
		return read(new URL(url).openStream());
	}

	private static byte[] read(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Copies in 8 KB chunks until read returns -1 at the end of the stream.
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
