/*
 * Runs one BaseTask on a shared cached thread pool. The static run is also the common path used by
 * ConcurrenceExcutor.
 */
package com.jh.app.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 执行单个任务
 */
public class BaseExcutor {

	/**
	 * Unbounded cached pool shared by all instances; idle threads are reused.
	 */
	private static final ExecutorService POOL = Executors.newCachedThreadPool();

	private BaseTask task;

	public BaseExcutor(BaseTask task) {
		this.task = task;
	}

	public void execute(Void... params) {
		run(task, POOL, params, null);
	}

	/**
	 * 主线程运行prepareTask，executor中运行doTask，主线程分发结果后运行done
	 */
	static void run(final BaseTask task, final Executor executor, final Void[] params,
			final Runnable done) {
		MainHandler.run(new Runnable() {

			@Override
			public void run() {
				// Clears the previous run's results so a reused task starts with no success flag.
				task.reset();
				task.prepareTask(params);
				executor.execute(new Runnable() {

					@Override
					public void run() {
						task.runTask();
						MainHandler.getHandler().post(new Runnable() {

							@Override
							public void run() {
								// done runs even if the result callback throws, so
								// ConcurrenceExcutor always removes the task from its set.
								try {
									task.finishTask();
								} finally {
									if (done != null) {
										done.run();
									}
								}
							}
						});
					}
				});
			}
		});
	}
}
