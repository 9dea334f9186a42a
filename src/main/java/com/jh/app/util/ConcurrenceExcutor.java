/*
 * Runs BaseTasks on a fixed pool through BaseExcutor.run, and tracks queued and running tasks in a
 * set that the completion callback clears.
 */
package com.jh.app.util;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 限制并发数的任务队列
 */
public class ConcurrenceExcutor {

	private static ConcurrenceExcutor instance;

	private final ExecutorService pool;
	/**
	 * 排队或运行中的任务
	 */
	private final Set<BaseTask> tasks = new HashSet<BaseTask>();

	public ConcurrenceExcutor(int maxConcurrent) {
		pool = Executors.newFixedThreadPool(maxConcurrent);
	}

	public static synchronized ConcurrenceExcutor getInstance() {
		if (instance == null) {
			// The shared instance runs three tasks in parallel; others wait in the pool's queue.
			instance = new ConcurrenceExcutor(3);
		}
		return instance;
	}

	/**
	 * 任务已在排队或运行时不再加入
	 */
	public void executeTaskIfNotExist(BaseTask task) {
		synchronized (tasks) {
			// Membership uses the task's equals and hashCode, so duplicates are matched by
			// identity unless a subclass overrides them.
			if (!tasks.add(task)) {
				return;
			}
		}
		run(task);
	}

	public void appendTask(BaseTask task) {
		synchronized (tasks) {
			// Runs even when an equal task is already in the set.
			tasks.add(task);
		}
		run(task);
	}

	private void run(final BaseTask task) {
		BaseExcutor.run(task, pool, new Void[0], new Runnable() {

			@Override
			public void run() {
				synchronized (tasks) {
					tasks.remove(task);
				}
			}
		});
	}
}
