/*
 * Runs downloads on a fixed thread pool. Each request becomes a DownloadTask that calls fetch up
 * to its try count and then posts the result to the main thread. fetch streams the response into a
 * per-thread temporary file, renames it onto the target, and reports sizes and notification
 * progress through the task. The tasks map holds the latest task per URL so that stopDownload can
 * flag it; a finished task removes its own entry only if it has not been replaced. The shared
 * instance uses three threads, and newDownLoadQueue builds a separate pool of any size.
 */
package com.jh.common.download;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.text.TextUtils;

import com.jh.app.util.MainHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 下载队列：在工作线程下载到指定文件（先写入.tmp，完成后改名），进度与结果在主线程回调
 */
public class DownloadService {

	private static DownloadService instance;

	private final ExecutorService pool;
	/**
	 * Keyed by URL, so a second request for the same URL replaces the entry and stopDownload
	 * reaches only the newest task. All access synchronizes on the map.
	 */
	private final Map<String, DownloadTask> tasks = new HashMap<String, DownloadTask>();

	private DownloadService(int size) {
		pool = Executors.newFixedThreadPool(size);
	}

	public static synchronized DownloadService getInstance() {
		if (instance == null) {
			// Three downloads run at once, and further tasks wait in the pool queue.
			instance = new DownloadService(3);
		}
		return instance;
	}

	/**
	 * 一个单独的下载队列
	 */
	public static DownloadService newDownLoadQueue(int size) {
		return new DownloadService(size);
	}

	public void executeDownloadTask(String url, String savePath, DownloadListener listener) {
		// Makes a single try, so the first failure is the one reported.
		submit(new DownloadTask(url, savePath, listener, 1));
	}

	/**
	 * 失败时重试，共三次
	 */
	public void executeRetryDownloadTask(String url, String savePath, DownloadListener listener) {
		submit(new DownloadTask(url, savePath, listener, 3));
	}

	/**
	 * @param retry 失败时是否重试
	 */
	public void executeAdvanceDownloadTask(String url, String savePath,
			DownloadListener listener, boolean retry) throws DownloadException {
		// This entry point and downNotifyTask check the address before queuing; the other entry
		// points pass it on unchecked.
		if (TextUtils.isEmpty(url) || TextUtils.isEmpty(savePath)) {
			throw new DownloadException("下载地址为空");
		}
		submit(new DownloadTask(url, savePath, listener, retry ? 3 : 1));
	}

	/**
	 * 在通知栏显示下载进度的下载
	 */
	public void downNotifyTask(Context context, String url, String savePath,
			DownloadListener listener) {
		if (TextUtils.isEmpty(url)) {
			throw new DownloadException("下载地址为空");
		}
		DownloadTask task = new DownloadTask(url, savePath, listener, 1);
		// The notifier is set before submit, so the worker sees it from the first chunk.
		task.notifier = new Notifier(context, url);
		submit(task);
	}

	public void stopDownload(String url) {
		DownloadTask task;
		synchronized (tasks) {
			// The task is removed under the lock and flagged outside it. The worker sees the
			// volatile flag at its next chunk and stops, and no listener callback follows.
			task = tasks.remove(url);
		}
		if (task != null) {
			task.cancel = true;
		}
	}

	private void submit(DownloadTask task) {
		synchronized (tasks) {
			// Registered before execute, so a stopDownload called right after submit still finds
			// the task.
			tasks.put(task.url, task);
		}
		pool.execute(task);
	}

	/**
	 * 同步下载
	 */
	public static void download(String url, String savePath) throws IOException {
		// Runs on the calling thread with no task, so there is no cancel, progress or retry, and
		// errors propagate as IOException.
		fetch(url, savePath, null);
	}

	/**
	 * Shows one progress notification per URL on a low-importance channel.
	 */
	private static class Notifier {
		private static final String CHANNEL = "download";
		private Context context;
		private NotificationManager manager;
		private int id;
		private int progress = -1;

		Notifier(Context context, String url) {
			this.context = context.getApplicationContext();
			manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			manager.createNotificationChannel(new NotificationChannel(CHANNEL, "下载",
					NotificationManager.IMPORTANCE_LOW));
			// The id comes from the URL hash, so two downloads of the same URL share one
			// notification.
			id = url.hashCode();
		}

		void show(String text, int progress) {
			// Posts only when the percentage changes, so a download produces at most 101
			// notifications however many chunks it reads.
			if (progress == this.progress) {
				return;
			}
			this.progress = progress;
			manager.notify(id, new Notification.Builder(context, CHANNEL)
					.setSmallIcon(android.R.drawable.stat_sys_download)
					.setContentTitle("正在下载")
					.setContentText(text)
					.setProgress(100, progress, false)
					.build());
		}
	}

	/**
	 * 把url的内容写入savePath；task不为null时检查取消并报告进度
	 */
	private static void fetch(String url, String savePath, DownloadTask task) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 30 s and each read up to 60 s; a timeout surfaces as an
		// IOException and counts as a failed try.
		connection.setConnectTimeout(30000);
		connection.setReadTimeout(60000);
		try {
			// Any status other than 200 fails the try, with the code and URL in the message.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + connection.getResponseCode() + " " + url);
			}
			// getContentLength returns -1 when the length is unknown. That value is still passed
			// to setDownAllSize, and the notification then shows no progress.
			long total = connection.getContentLength();
			if (task != null) {
				task.report(true, total);
			}
			File file = new File(savePath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			// one .tmp per thread: two downloads of one url to one path must not share it
			File tmp = new File(savePath + "." + Thread.currentThread().getId() + ".tmp");
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(tmp);
			long done = 0;
			try {
				byte[] buffer = new byte[8192];
				int len;
				// done counts the bytes written so far. Each read of up to 8192 bytes posts one
				// size report to the listener.
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
					done += len;
					if (task != null) {
						// Cancel is checked after each chunk is written, so a stopped download
						// ends within one read.
						if (task.cancel) {
							throw new IOException("下载已取消");
						}
						task.report(false, done);
						if (task.notifier != null && total > 0) {
							// The percentage is computed in long arithmetic before the cast: 512
							// of 2048 bytes gives 51200 / 2048 = 25.
							task.notifier.show(url, (int) (done * 100 / total));
						}
					}
				}
			} finally {
				out.close();
				in.close();
			}
			// The target file appears only after a full transfer; a failed or cancelled try leaves
			// it as it was.
			if (!tmp.renameTo(file)) {
				throw new IOException("无法保存 " + savePath);
			}
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * An inner class rather than a static one, so its completion code can reach the tasks map of
	 * the queue that ran it.
	 */
	private class DownloadTask implements Runnable {
		String url;
		String savePath;
		DownloadListener listener;
		int tries;
		Notifier notifier;
		/**
		 * Volatile because stopDownload sets it on another thread while fetch reads it inside the
		 * loop.
		 */
		volatile boolean cancel;

		DownloadTask(String url, String savePath, DownloadListener listener, int tries) {
			this.url = url;
			this.savePath = savePath;
			this.listener = listener;
			this.tries = tries;
		}

		@Override
		public void run() {
			Exception error = null;
			// Retries only on IOException and never after cancel. For example, with 3 tries,
			// failures on the first two and a success on the third end with no error.
			for (int i = 0; i < tries && !cancel; i++) {
				try {
					fetch(url, savePath, this);
					error = null;
					break;
				} catch (IOException e) {
					error = e;
				}
			}
			final Exception result = error;
			// The result always passes through the main thread, even after a cancel, so the map
			// entry and the notification are cleaned up there.
			MainHandler.getHandler().post(new Runnable() {

				@Override
				public void run() {
					synchronized (tasks) {
						// Removes the entry only if it still points to this task, so a newer
						// request for the same URL stays stoppable.
						if (tasks.get(url) == DownloadTask.this) {
							tasks.remove(url);
						}
					}
					if (notifier != null) {
						notifier.manager.cancel(notifier.id);
					}
					// A cancelled task reports neither success nor failure.
					if (listener == null || cancel) {
						return;
					}
					if (result == null) {
						listener.success(url, savePath);
					} else {
						listener.failed(url, result);
					}
				}
			});
		}

		/**
		 * When all is true this sends the total size; when false it sends the bytes done. Both are
		 * posted to the main thread and widened to float.
		 */
		void report(final boolean all, final long size) {
			if (listener == null) {
				return;
			}
			MainHandler.getHandler().post(new Runnable() {

				@Override
				public void run() {
					if (all) {
						listener.setDownAllSize(size);
					} else {
						listener.setDownloadedSize(size);
					}
				}
			});
		}
	}
}
