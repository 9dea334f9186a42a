/*
 * Checks the BaseTask lifecycle under BaseExcutor and ConcurrenceExcutor. prepareTask and the
 * success or fail callback are expected on the main looper thread, and doTask on another thread.
 * RecordingTask notes the thread of each step and appends one event per outcome, and the tests
 * wait on that list to know a task has ended. A failure comes either from a false success flag
 * with a message or from a thrown JHException. executeTaskIfNotExist is checked to skip a task
 * that is already queued or running.
 */
package com.jh.app.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import com.jh.TestSupport;
import com.jh.exception.JHException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseTaskTest {

	/**
	 * Records on which threads its steps ran and how it ended.
	 */
	private static class RecordingTask extends BaseTask {
		/**
		 * Synchronized because the callbacks append from one thread while waitForEvent polls from
		 * the test thread.
		 */
		final List<String> events = Collections.synchronizedList(new ArrayList<String>());
		Thread worker;
		Thread prepared;
		Thread finished;
		/**
		 * Selects the failure route in doTask. markFailed reports through the flag and the
		 * message, and throwError reports by throwing, which is checked first.
		 */
		boolean markFailed;
		boolean throwError;

		@Override
		public void prepareTask(Void... params) {
			prepared = Thread.currentThread();
		}

		@Override
		public void doTask() throws JHException {
			worker = Thread.currentThread();
			if (throwError) {
				throw new JHException("broken");
			}
			if (markFailed) {
				// The message set here is the one fail is expected to receive, as "fail:no data".
				setErrorMessage("no data");
				setSuccessFlag(false);
			}
		}

		@Override
		public void success() {
			finished = Thread.currentThread();
			events.add("success");
		}

		@Override
		public void fail(String errorMessage) {
			finished = Thread.currentThread();
			events.add("fail:" + errorMessage);
		}
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.start();
	}

	/**
	 * Any recorded event ends the wait, so callers assert the exact list afterwards to catch extra
	 * or missing events.
	 */
	private static void waitForEvent(final RecordingTask task) throws Exception {
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return !task.events.isEmpty();
			}
		});
	}

	@Test
	public void baseExcutorRunsDoTaskOffTheMainThreadThenSuccessOnIt() throws Exception {
		RecordingTask task = new RecordingTask();
		new BaseExcutor(task).execute();
		waitForEvent(task);
		Thread main = Looper.getMainLooper().getThread();
		assertSame(main, task.prepared);
		assertNotSame(main, task.worker);
		assertSame(main, task.finished);
		assertEquals("[success]", task.events.toString());
	}

	@Test
	public void failedFlagLeadsToFailWithTheMessage() throws Exception {
		RecordingTask task = new RecordingTask();
		task.markFailed = true;
		// With appendTask the worker thread is checked only to be off the main thread. The thread
		// of fail is not checked here.
		new ConcurrenceExcutor(2).appendTask(task);
		waitForEvent(task);
		assertNotSame(Looper.getMainLooper().getThread(), task.worker);
		assertEquals("[fail:no data]", task.events.toString());
	}

	@Test
	public void thrownExceptionLeadsToFailAndARerunStartsClean() throws Exception {
		RecordingTask task = new RecordingTask();
		task.throwError = true;
		BaseExcutor excutor = new BaseExcutor(task);
		excutor.execute();
		waitForEvent(task);
		assertEquals("[fail:broken]", task.events.toString());
		// Clearing the events and the switch, then running the same executor again, shows the
		// earlier failure does not carry over: the rerun reports success.
		task.events.clear();
		task.throwError = false;
		excutor.execute();
		waitForEvent(task);
		assertEquals("[success]", task.events.toString());
	}

	@Test
	public void executeTaskIfNotExistSkipsATaskAlreadyQueuedOrRunning() throws Exception {
		// The latch holds blocking inside doTask while the other submissions are made. The
		// 5-second timeout stops a stuck run from hanging the test.
		final CountDownLatch release = new CountDownLatch(1);
		final AtomicInteger runs = new AtomicInteger();
		BaseTask blocking = new BaseTask() {

			@Override
			public void doTask() throws JHException {
				runs.incrementAndGet();
				try {
					release.await(5, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
					throw new JHException(e);
				}
			}
		};
		RecordingTask queued = new RecordingTask();
		ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);
		excutor.executeTaskIfNotExist(blocking);
		excutor.executeTaskIfNotExist(queued);
		// These repeat submissions arrive while the first ones are running or queued, so they are
		// skipped. As a result runs stays 1 and queued reports a single success.
		excutor.executeTaskIfNotExist(blocking);
		excutor.executeTaskIfNotExist(queued);
		release.countDown();
		waitForEvent(queued);
		assertEquals(1, runs.get());
		assertEquals("[success]", queued.events.toString());
		// Once blocking has finished it no longer counts as present, so submitting it again runs
		// it a second time.
		excutor.executeTaskIfNotExist(blocking);
		TestSupport.waitFor(new Callable<Boolean>() {

			@Override
			public Boolean call() {
				return runs.get() == 2;
			}
		});
	}
}
