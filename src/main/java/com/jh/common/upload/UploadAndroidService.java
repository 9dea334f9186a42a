/*
 * Started service whose one worker thread waits on UpLoadService's task queue and passes each task
 * to a ConcurrenceExcutor; onDestroy interrupts the wait to end the thread.
 */
package com.jh.common.upload;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;

/**
 * 取出UpLoadService队列中的上传任务，逐个执行
 */
public class UploadAndroidService extends Service {

	private Thread worker;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Later start commands reuse the running worker, so only one thread drains the queue.
		if (worker == null) {
			final ConcurrenceExcutor excutor = new ConcurrenceExcutor(1);
			worker = new Thread("upload") {

				@Override
				public void run() {
					try {
						while (true) {
							BaseTask task = UpLoadService.getInstance().getTaskQueue().take();
							excutor.appendTask(task);
						}
					} catch (InterruptedException e) {
						// 服务结束
					}
				}
			};
			worker.start();
		}
		// START_STICKY asks the system to restart the service if its process is killed.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		if (worker != null) {
			worker.interrupt();
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
