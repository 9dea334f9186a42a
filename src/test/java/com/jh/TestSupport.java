package com.jh;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.stubs.server.ReplacementServer;
import com.jh.stubs.server.Store;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.Callable;

/**
 * Shared test helpers: the replacement server in-process, the main looper, sessions.
 */
public class TestSupport {

	public static final String SERVER = "http://127.0.0.1:8093/";

	private static ReplacementServer server;

	/**
	 * Starts the replacement server once and gives the framework the application context, as the
	 * application does at start.
	 */
	public static synchronized void start() throws Exception {
		if (server == null) {
			server = ReplacementServer.start(8093);
		}
		AppSystem.getInstance().setContext(RuntimeEnvironment.getApplication());
	}

	public static Store store() {
		return ReplacementServer.store();
	}

	/**
	 * A new account on the server, logged in: its reply is the app's session.
	 */
	public static Store.Session login(String account) throws Exception {
		Store.Session session = store().newSession(store().addAccount(account, "123456", false));
		ContextDTO.setContext(store().loginReply(session));
		return session;
	}

	/**
	 * Runs the main looper until the condition holds, for at most 10 s.
	 */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(10);
		}
	}

	public static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		in.close();
		return out.toByteArray();
	}
}
