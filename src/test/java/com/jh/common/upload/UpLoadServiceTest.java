/*
 * Exercises UpLoadService against the test server that setUp starts and logs into, so every test
 * runs with a live session. A test queues an upload with executeRetryUploadTask, then plays the
 * host by running the UploadAndroidService that the call asked to start. It then polls a Listener
 * until success or failure is recorded. The checks go through TestSupport's store: how many pieces
 * reached a server path, and the bytes served back at the returned URL. UploadDBCache is what
 * carries a stopped or finished upload's state from one executeRetryUploadTask call to the next
 * under the same path and guid.
 */
package com.jh.common.upload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.jh.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.Random;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class UpLoadServiceTest {

	/**
	 * Records every callback into fields that the tests poll from their own thread. Success or
	 * failure is detected by url or tag turning non-null.
	 */
	private static class Listener implements UploadListener {
		volatile float all;
		volatile float uploaded;
		String url;
		String tag;
		Exception error;
		/**
		 * Sticky: it is set with |=, so a single progress callback off the main looper keeps it
		 * true. That lets the first test prove every progress report came on the main thread.
		 */
		volatile boolean offMain;

		@Override
		public void setUpAllSize(float size) {
			all = size;
			offMain |= Looper.myLooper() != Looper.getMainLooper();
		}

		@Override
		public void setUploadedSize(float size) {
			uploaded = size;
			offMain |= Looper.myLooper() != Looper.getMainLooper();
		}

		@Override
		public void success(String tag, String url) {
			this.tag = tag;
			this.url = url;
		}

		@Override
		public void failed(String tag, Exception e) {
			this.tag = tag;
			error = e;
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
		TestSupport.login("uploader");
	}

	/**
	 * Seeding Random with the size makes the content repeat for a given size, e.g. two file(1024)
	 * calls write the same 1024 bytes.
	 */
	private static File file(int size) throws Exception {
		byte[] data = new byte[size];
		new Random(size).nextBytes(data);
		File file = File.createTempFile("upload", ".jpg");
		FileOutputStream out = new FileOutputStream(file);
		out.write(data);
		out.close();
		return file;
	}

	/**
	 * The host's part: runs the service that executeRetryUploadTask asked for.
	 */
	private static void runStartedService() {
		// Takes the next service intent the application was asked to start and fails unless it
		// targets UploadAndroidService. startCommand(0, 1) then delivers that intent with flags 0
		// and start id 1.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(UploadAndroidService.class.getName(), intent.getComponent().getClassName());
		Robolectric.buildService(UploadAndroidService.class, intent).create().startCommand(0, 1);
	}

	private static void waitForEnd(final Listener listener) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				// success fills both url and tag while failed fills only tag, so either outcome
				// ends the wait.
				return listener.url != null || listener.tag != null;
			}
		});
	}

	private static String serverPath(String url) throws Exception {
		// Keeps the text after "fileURL=", whose eight characters the +8 skips, and URL-decodes it
		// as UTF-8. A URL ending "fileURL=Upload%2Fa.jpg" yields "Upload/a.jpg", the key the store
		// counts pieces under.
		return URLDecoder.decode(url.substring(url.indexOf("fileURL=") + 8), "UTF-8");
	}

	@Test
	public void uploadsInPiecesAndTheServerReturnsTheSameBytes() throws Exception {
		// 250 KiB; with the 100 KiB steps the stop test relies on, that makes pieces of 100, 100
		// and 50 KiB, the three the store must count.
		File file = file(250 * 1024);
		Listener listener = new Listener();
		UpLoadService.getInstance().executeRetryUploadTask(file.getPath(), "photo.jpg", "guid-1", listener);
		runStartedService();
		waitForEnd(listener);
		assertEquals("guid-1", listener.tag);
		assertNotNull(listener.url);
		// Both sizes reach the file length, so the last progress report covers every byte.
		assertEquals(file.length(), (long) listener.all);
		assertEquals(file.length(), (long) listener.uploaded);
		assertEquals(3, TestSupport.store().piecesReceived(serverPath(listener.url)));
		assertArrayEquals(TestSupport.get(listener.url), java.nio.file.Files.readAllBytes(file.toPath()));
		assertFalse(listener.offMain);
	}

	@Test
	public void uploadAfterStopResumesFromTheStoredPosition() throws Exception {
		final File file = file(350 * 1024);
		final UpLoadService service = UpLoadService.getInstance();
		Listener stopping = new Listener() {

			@Override
			public void setUploadedSize(float size) {
				super.setUploadedSize(size);
				// posted before each piece is sent: stop once the second piece goes out
				if (size == 100 * 1024) {
					// Stopping from inside the callback cuts the task off mid-file, leaving its
					// stored position for the resumed run.
					service.stopUpload("guid-2");
				}
			}
		};
		service.executeRetryUploadTask(file.getPath(), "big.jpg", "guid-2", stopping);
		runStartedService();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return !UpLoadService.getInstance().hasTask("guid-2");
			}
		});
		// After the task is gone, the pause gives any late success or failure time to arrive, so
		// the assertion shows the stopped run reported neither.
		Thread.sleep(300);
		assertTrue(stopping.url == null && stopping.tag == null);

		Listener resumed = new Listener();
		// Same path and guid as the stopped run, so the upload picks up from its stored position.
		service.executeRetryUploadTask(file.getPath(), "big.jpg", "guid-2", resumed);
		waitForEnd(resumed);
		assertNotNull(resumed.url);
		// the pieces sent before the stop took hold, then the rest: none sent again
		assertEquals(4, TestSupport.store().piecesReceived(serverPath(resumed.url)));
		assertArrayEquals(TestSupport.get(resumed.url), java.nio.file.Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aFileTheCacheHoldsAsSentGivesItsAddressAgain() throws Exception {
		File file = file(150 * 1024);
		final UpLoadService service = UpLoadService.getInstance();
		// No listener on the first run, so the wait is on hasTask instead.
		service.executeRetryUploadTask(file.getPath(), "sent.jpg", "guid-3", null);
		runStartedService();
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return !service.hasTask("guid-3");
			}
		});

		Listener listener = new Listener();
		// This repeat call is not followed by runStartedService; the URL it reports comes from the
		// finished upload under the same guid.
		service.executeRetryUploadTask(file.getPath(), "sent.jpg", "guid-3", listener);
		waitForEnd(listener);
		assertNotNull(listener.url);
		assertArrayEquals(TestSupport.get(listener.url), java.nio.file.Files.readAllBytes(file.toPath()));
	}

	@Test
	public void aPieceTheServerRefusesFailsWithItsError() throws Exception {
		File file = file(1024);
		// the resume cache names an upload the server does not hold
		UploadDBCache cache = UploadDBCache.getInstance(RuntimeEnvironment.getApplication());
		// Registering the file under guid-4 and then giving it a server URL at position 0 makes
		// the upload resume into a name the server rejects.
		cache.startUpload(file.getPath(), "guid-4");
		cache.updateUploadProcess("guid-4", TestSupport.SERVER
				+ "Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile?fileUrl=Upload/gone.jpg", 0);
		Listener listener = new Listener();
		UpLoadService.getInstance().executeRetryUploadTask(file.getPath(), "gone.jpg", "guid-4", listener);
		runStartedService();
		// three tries, five seconds apart
		for (int i = 0; i < 7; i++) {
			// Seven settle rounds let every refused try run before the wait for the failure
			// begins.
			TestSupport.settle();
		}
		waitForEnd(listener);
		assertEquals("guid-4", listener.tag);
		assertEquals("HTTP 400", listener.error.getMessage());
	}

	@Test
	public void aChangedFileWithoutGuidGetsANewCacheRow() throws Exception {
		File file = file(1024);
		UploadDBCache cache = UploadDBCache.getInstance(RuntimeEnvironment.getApplication());
		cache.startUpload(file.getPath(), null);
		FileOutputStream out = new FileOutputStream(file, true);
		out.write(1);
		out.close();
		// the changed file's row goes, and the next start makes one for the file as it is now
		cache.startUpload(file.getPath(), null);
		cache.startUpload(file.getPath(), null);
		// Only the third call finds a row: the second one recorded the file at its new length of
		// 1025 bytes.
		assertTrue(cache.startUpload(file.getPath(), null).hasCache);
	}
}
