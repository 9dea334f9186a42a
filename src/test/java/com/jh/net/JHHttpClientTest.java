/*
 * Checks JHHttpClient against the test server's upload endpoint. A logged-in client stores a
 * piece, and a dropped session calls the registered SessionInvalideHandler and throws
 * JHIOException. A gzip request still yields a readable reply, and an unreachable port surfaces as
 * JHConnectionException. setUp starts the server and installs a handler that only counts its
 * calls.
 */
package com.jh.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.app.Application;

import com.google.gson.JsonObject;
import com.jh.TestSupport;
import com.jh.common.bean.ContextDTO;
import com.jh.stubs.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class JHHttpClientTest {

	private static final String UPLOAD = TestSupport.SERVER
			+ "Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile";

	/**
	 * JUnit makes a new instance per test, so the count starts at zero in each one, and setUp
	 * installs a fresh handler pointing at it.
	 */
	private final AtomicInteger invalid = new AtomicInteger();

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		JHHttpClient.setSessionHandler(new JHHttpClient.SessionInvalideHandler() {

			@Override
			public void process() {
				invalid.incrementAndGet();
			}
		});
	}

	/**
	 * Builds a one-piece upload: the whole text from position 0, its length as FileSize and its
	 * bytes Base64-encoded, wrapped under FileDTO.
	 */
	private static String piece(String text) {
		JsonObject file = new JsonObject();
		file.addProperty("StartPosition", 0);
		file.addProperty("FileSize", text.length());
		file.addProperty("IsClient", true);
		file.addProperty("FileDataFromPhone", java.util.Base64.getEncoder().encodeToString(text.getBytes()));
		file.addProperty("UploadFileName", "a.txt");
		JsonObject body = new JsonObject();
		body.add("FileDTO", file);
		return body.toString();
	}

	@Test
	public void sessionClientReachesServerWithItsSession() throws Exception {
		TestSupport.login("alice");
		String reply = ContextDTO.getWebClient().request(UPLOAD, piece("hello"));
		// The reply is a quoted JSON string; dropping the quotes leaves the stored path the store
		// is read by.
		String path = reply.replace("\"", "");
		assertArrayEquals("hello".getBytes(), TestSupport.store().file(path));
		assertEquals(0, invalid.get());
	}

	@Test
	public void unknownSessionRunsTheSessionHandler() throws Exception {
		Store.Session session = TestSupport.login("bob");
		// Removing the session on the server side makes the next request fail its session check.
		TestSupport.store().dropSession(session.id);
		try {
			ContextDTO.getWebClient().request(UPLOAD, piece("x"));
			fail();
		} catch (JHIOException expected) {
		}
		assertEquals(1, invalid.get());
	}

	@Test
	public void gzipReplyIsUnpacked() throws Exception {
		TestSupport.login("carol");
		String path = ContextDTO.getWebClient().requestGzip(UPLOAD, piece("zip")).replace("\"", "");
		assertArrayEquals("zip".getBytes(), TestSupport.store().file(path));
	}

	@Test(expected = JHConnectionException.class)
	public void refusedConnectionIsAConnectionError() {
		// Port 1 on the loopback address has nothing listening here, so connecting fails before
		// any HTTP exchange.
		new JHHttpClient().request("http://127.0.0.1:1/x.svc/Y", "");
	}
}
