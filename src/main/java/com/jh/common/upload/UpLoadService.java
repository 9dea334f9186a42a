/*
 * Queues file uploads and sends each file to the file server in pieces of up to 100 KB, resuming
 * from the offset and address that UploadDBCache holds for it. Callers go through the singleton,
 * which stores each task in a map keyed by GUID, or by file path when there is none, and offers it
 * to a bounded queue that getTaskQueue hands out. Running tasks post progress and their final
 * result as Messages to a main-looper Handler. The Handler clears the map entry, updates the cache
 * and calls the task's listener and the global listener.
 */
package com.jh.common.upload;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.FileDTO;
import com.jh.common.bean.FileUploadDTO;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.Base64Util;
import com.jh.util.GsonUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 文件服务类
 * 
 */
public class UpLoadService {
	
	/**
	 * Live tasks by GUID or file path; hasTask, stopUpload and the handler look them up with the
	 * same key.
	 */
	private Map<String, BaseTask> taskMap;
	private GlobalUploadListener globalListener;
	private static UpLoadService instance;

	private static final String UPLOAD_SERVICE_URL = AddressConfig
			.getInstance().getFileServerAddress()
			+ "Pelmedor.JAP.BaseApp.FileServer.SV.FileSV.svc/UploadFile";
	private static final String PREFIX = AddressConfig.getInstance()
			.getFileServerAddress()
			+ "Pelmedor.JAP.BaseApp.FileServer.UI/FileManage/GetFile?fileURL=";
	private static final int maxBufferSize = 100 * 1024;

	private Handler handler;

	// 下面两个变量当前类可用
	private final String UPLOADEDSIZESTRING = "uploadedSize";
	private final String AllSIZESTRING = "allFileSize";

	/**
	 * Holds at most 100 tasks. Because offer does not block, a task added while the queue is full
	 * stays in taskMap but is not queued.
	 */
	private BlockingQueue<BaseTask> taskQueue = new LinkedBlockingQueue<BaseTask>(
			100);

	private UpLoadService() {
		taskMap = new HashMap<String, BaseTask>(0);
		init();
	}

	public static UpLoadService getInstance() {
		if (instance == null) {
			instance = new UpLoadService();
		}
		return instance;
	}

	private void init() {
		// Listener callbacks run on the main looper. A message whose bundle has the progresss flag
		// is progress; any other message is the final result from success() or fail(). Messages
		// for cancelled tasks are dropped.
		handler = new Handler(Looper.getMainLooper()) {

			@Override
			public void handleMessage(android.os.Message msg) {
				super.handleMessage(msg);
				UploadTask task = (UploadTask) msg.obj;
				long uploadedSize = task.uploadedSize;
				long allFileSize = task.allSize;
				String filePath = task.filePath;
				String upLoadPath = null;
				Bundle bundle = msg.getData();
				boolean isProgress = false;
				if (bundle != null) {
					isProgress = bundle.getBoolean("progresss", false);
				}
				if (task.isCancel()) {
					return;

				} else {
					if (!isProgress) {
						if (task.isSuccess()) {
							if (bundle != null) {
								upLoadPath = bundle.getString("uploadPath");
								Log.i("isSuccess", String.valueOf(upLoadPath));
							}
							// The entry is removed under the same key it was stored with: the GUID
							// when present, else the path.
							if(TextUtils.isEmpty(task.GUID)){
								removeUploadCache(filePath);
							}else{
								removeUploadCache(task.GUID);
							}
							// The cache row is cleared and the global listener told only when the
							// task has its own listener.
							if (task.listener != null) {
								// 清除上传缓存
								UploadDBCache.getInstance(
										AppSystem.getInstance().getContext())
										.setSuccess(task.GUID);
								task.listener.success(getFileTag(task), upLoadPath);
								if(globalListener != null){
									globalListener.success(getFileTag(task), upLoadPath);
								}
							}
						} else {
							removeUploadCache(getFileTag(task));
							if (task.listener != null) {
								// 标记上传失败
								UploadDBCache.getInstance(
										AppSystem.getInstance().getContext())
										.setFailed(task.GUID);
								task.listener.failed(getFileTag(task),
										task.getException());
								if(globalListener != null){
									globalListener.failed(getFileTag(task), task.getException());
								}
							}
						}
					} else {
						if (task.listener != null) {
							task.listener.setUploadedSize(uploadedSize);
							task.listener.setUpAllSize(allFileSize);
							if(globalListener != null){
								globalListener.setUpAllSize(getFileTag(task),allFileSize);
								globalListener.setUploadedSize(getFileTag(task),uploadedSize);
							}
						}
					}
				}
			};
		};
	}

	/**
	 * 
	 * @param filePath
	 * @param fileName
	 * @param GUID
	 *            唯一键值，用于缓存上传进度，防止公共发布多次发送同一个文件，变名，内容修改的情况
	 * @param listener
	 * @throws UploadException
	 */
	public synchronized void executeRetryUploadTask(String filePath,
			String fileName, String GUID, UploadListener listener)
			throws UploadException {
		// Starts UploadAndroidService on every call, then wraps the task in AdvanceUploadTask so
		// it gets up to three attempts.
		Intent intent = new Intent(AppSystem.getInstance().getContext(),
				UploadAndroidService.class);
		AppSystem.getInstance().getContext().startService(intent);
		UploadTask task = new UploadTask(filePath, fileName, listener, GUID);
		BaseTask retryTask = new AdvanceUploadTask(task);
		// With a GUID, a second call with the same GUID replaces the map entry; without one, the
		// path is the key.
		if(TextUtils.isEmpty(GUID)){
			taskMap.put(filePath, retryTask);
		}else{
			taskMap.put(GUID, retryTask);
		}
		taskQueue.offer(retryTask);
	}

	/**
	 * 执行上传任务
	 * 
	 * @param filePath
	 * @param fileName
	 * @throws UploadException
	 */
	public synchronized void executeUploadTask(String filePath, String fileName)
			throws UploadException {
		this.executeUploadTask(filePath, fileName, null);
	}

	/**
	 * 执行将要上传任务
	 * 
	 * @param filePath
	 * @param fileName
	 * @throws UploadException
	 */
	public synchronized void executeAdvanceTask(String filePath, String fileName)
			throws UploadException {
		this.executeAdvanceTask(filePath, fileName, null);
	}

	public int getTaskSize() {
		return taskMap.size();
	}

	/**
	 * 执行将要上传任务
	 * 
	 * @param filePath
	 * @param fileName
	 * @param listener
	 * @throws UploadException
	 */
	public synchronized void executeAdvanceTask(String filePath,
			String fileName, UploadListener listener) throws UploadException {
		executeRetryUploadTask(filePath, fileName, null, listener);
	}

	/**
	 * 执行上传任务
	 * 
	 * @param filePath
	 * @param fileName
	 * @param listener
	 * @throws UploadException
	 */
	public synchronized void executeUploadTask(String filePath,
			String fileName, UploadListener listener) throws UploadException {
		Intent intent = new Intent(AppSystem.getInstance().getContext(),
				UploadAndroidService.class);
		AppSystem.getInstance().getContext().startService(intent);
		// Any task already mapped to this path is removed from the queue and cancelled first, so
		// the new plain task takes its place in the map.
		this.stopUpload(filePath);
		UploadTask task = new UploadTask(filePath, fileName, listener);
		taskMap.put(filePath, task);
		taskQueue.offer(task);
	}

	/**
	 * 执行上传任务，但是不会进入上传队列
	 * 
	 * @param filePath
	 * @param fileName
	 * @param listener
	 */
	public void synExecuteUploadTask(String filePath, String fileName,
			UploadListener listener) {
		// Runs on the calling thread and never enters taskMap or taskQueue, so stopUpload and
		// cancelAll cannot reach it; progress still goes through the handler.
		UploadTask task = new UploadTask(filePath, fileName, listener);
		task.doTask();
	}

	/**
	 * 取消所有上传任务
	 */
	public synchronized void cancelAll() {
		// The queue is emptied first, so waiting tasks are dropped as well as cancelled.
		taskQueue.clear();
		Collection<BaseTask> allTasks = taskMap.values();
		for (BaseTask task : allTasks) {
			task.cancelTask();
		}
		taskMap.clear();
	}

	public synchronized void stopUpload(String localPath) {
		BaseTask task = taskMap.remove(localPath);
		taskQueue.remove(task);
		if (task != null) {
			task.cancelTask();
		}
	}

	/**
	 * Unlike stopUpload it does not cancel; the handler calls it after the task has finished.
	 */
	private void removeUploadCache(String key) {
		BaseTask task = taskMap.remove(key);
		taskQueue.remove(task);
	}

	public boolean hasTask(String localPath) {
		return taskMap.get(localPath) != null;
	}

	private String getFileTag(UploadTask task) {
		return TextUtils.isEmpty(task.GUID) ? task.filePath : task.GUID;
	}

	/**
	 * One upload attempt for one file; its fields carry the resume offset, the next request
	 * address and the last server address between doTask, uploadFilePiece and the handler.
	 */
	public class UploadTask extends BaseTask {
		private String filePath;
		String uploadUrl;
		private String fileName;
		long uploadedSize = 0;
		long allSize = 0;
		private UploadListener listener;
		String resultUrl = null;
		RandomAccessFile randomAccessFile = null;
		String GUID;

		public UploadTask(String filePath, String fileName,
				UploadListener listener) {
			this(filePath, fileName, listener, null);
		}

		public UploadTask(String filePath, String fileName,
				UploadListener listener, String GUID) {
			this.filePath = filePath;
			this.fileName = fileName;
			this.listener = listener;
			this.GUID = GUID;
		}

		@Override
		public void doTask() throws JHException {
			File file = new File(filePath);
			UploadDBCache.QueryResult result = null;
			// startUpload gives the cached offset and address, or an empty result when there is no
			// usable row, in which case the upload starts at 0 with UPLOAD_SERVICE_URL.
			try {
				result = UploadDBCache.getInstance(
						AppSystem.getInstance().getContext()).startUpload(
						filePath, GUID);
			} catch (JHException e) {
				throw new UploadException(e);
			}
			if (result != null) {
				uploadUrl = result.httpUrl;
				uploadedSize = result.uploadedLen;
			}
			// If the path is missing or is a directory, nothing is sent and no flag is set here.
			if (file.exists() && file.isFile()) {
				if (uploadUrl == null) {
					uploadUrl = UPLOAD_SERVICE_URL;
				}

				try {
					// Opened in rw mode but only read; seeking to the cached offset skips the
					// bytes the server already has.
					randomAccessFile = new RandomAccessFile(filePath, "rw");
					// 从uploadedLen .. max
					randomAccessFile.seek(uploadedSize);
					allSize = file.length();
					byte[] buf = new byte[maxBufferSize];
					while (true) {
						int readCount = randomAccessFile.read(buf);
						// End of file and cancellation both set the success flag before leaving
						// the loop.
						if (readCount <= 0 || isCancel()) {
							// Nothing sent now, as the resume cache holds the whole file: the
							// address stored with its last piece is the result.
							if (resultUrl == null && uploadedSize > 0) {
								resultUrl = uploadUrl;
							}
							this.setSuccessFlag(true);
							break;
						}
						// The last piece is usually short, so it is copied into an exact-size
						// array and no bytes left over from the previous read are encoded. For
						// example, a 256000-byte file gives pieces of 102400, 102400 and 51200
						// bytes.
						byte[] piece = buf;
						if (readCount != buf.length) {
							piece = new byte[readCount];
							System.arraycopy(buf, 0, piece, 0, readCount);
						}
						String nextUrl = uploadFilePiece(uploadUrl,
								uploadedSize, piece, file.length());
						// Each returned address is used for the next request, and the offset
						// advances by the bytes just sent.
						if (nextUrl != null) {
							uploadUrl = nextUrl;
							uploadedSize += piece.length;
						} else {
							stopUpload(filePath);
							this.setSuccessFlag(true);
							break;
						}
					}
				} catch (FileNotFoundException e1) {
					this.setSuccessFlag(false);
					this.setException(new UploadException(new JHException(e1)));
					throw getException();
				} catch (IOException e1) {
					this.setSuccessFlag(false);
					e1.printStackTrace();
					this.setException(new UploadException(new JHException(e1)));
					throw getException();
				} catch (Exception e) {
					this.setSuccessFlag(false);
					this.setException(new UploadException(new JHException(e)));
					throw getException();
				} finally {
					if (randomAccessFile != null) {
						try {
							randomAccessFile.close();
						} catch (IOException e) {
						}
					}
				}

			}
		}

		/**
		 * fail and success both post the task itself to the handler, which reports to the
		 * listeners on the main thread.
		 */
		@Override
		public void fail(String errorString) {
			super.fail(errorString);
			Message msg = handler.obtainMessage();
			msg.obj = this;
			handler.sendMessage(msg);
		}

		@Override
		public void success() {
			super.success();
			Message msg = handler.obtainMessage();
			msg.obj = this;
			Bundle bundle = new Bundle();
			bundle.putString("uploadPath", resultUrl);
			Log.i("resultUrl", String.valueOf(resultUrl));
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

		/**
		 * Sends one Base64-encoded piece with its start position and the total size, and turns the
		 * server's reply into the address for the next step.
		 */
		private String uploadFilePiece(String url, long pos, byte[] filePiece,
				long fileSize) throws ContextDTO.UnInitiateException,
				UnsupportedEncodingException {
			FileDTO fileDTO = new FileDTO();
			fileDTO.setStartPosition(pos);
			fileDTO.setFileSize(fileSize);
			fileDTO.setIsClient(true);
			fileDTO.setFileDataFromPhone(Base64Util.encode(filePiece));
			fileDTO.setUploadFileName(fileName);
			FileUploadDTO fileUploadDTO = new FileUploadDTO();
			fileUploadDTO.setFileDTO(fileDTO);
			if (listener != null) {
				// On the main thread, as the handler calls the listener.
				handler.post(new Runnable() {

					@Override
					public void run() {
						listener.setUpAllSize(fileSize);
						listener.setUploadedSize(pos);
					}
				});
			}
			JHHttpClient client = ContextDTO.getWebClient();
			client.setConnectTimeout(30000);
			client.setReadTimeout(90000);
			// The reply has its quotes removed and doubled backslashes collapsed before it is
			// URL-encoded below.
			resultUrl = client.request(url, GsonUtil.format(fileUploadDTO));
			resultUrl = resultUrl.replace("\"", "").replace("\\\\", "\\");
			Log.d("uploading",
					"pos is :" + pos + " filePiece is :" + filePiece.length + " fileSize is :" + fileSize);
			Message msg = handler.obtainMessage();
			// A piece that ends short of the file size makes the next address the upload URL with
			// the reply as fileUrl. The piece that reaches the end makes it PREFIX plus the reply,
			// which success() reports as the upload path. With 256000 bytes, 204800 plus 51200 is
			// not below 256000, so the third piece gives the PREFIX form.
			if (filePiece.length + pos < fileSize) {
				resultUrl = UPLOAD_SERVICE_URL + "?fileUrl="
						+ URLEncoder.encode(resultUrl, "UTF-8");
			} else {
				resultUrl = PREFIX
						+ URLEncoder.encode(resultUrl,
								"UTF-8");
			}
			msg.obj = this;
			Bundle bundle = new Bundle();
			bundle.putBoolean("progresss", true);
			bundle.putString("filePath", filePath);
			bundle.putString("uploadPath", resultUrl);
			// The bundle holds the size after this piece, while the listener was given pos, the
			// size before it, as the piece was sent.
			bundle.putLong(UPLOADEDSIZESTRING, pos + filePiece.length);
			bundle.putLong(AllSIZESTRING, fileSize);
			msg.setData(bundle);
			// 将上传进度存入数据库
			UploadDBCache.getInstance(
					AppSystem.getInstance().getContext()).updateUploadProcess(GUID, resultUrl,
					filePiece.length + pos);

			handler.sendMessage(msg);
			return resultUrl;
		}

	}

	public BlockingQueue<BaseTask> getTaskQueue() {
		return taskQueue;
	}

	private class RetryUpLoadTask extends IRetryTask {

		public RetryUpLoadTask(BaseTask task) {
			super(task);
		}

	}

	/**
	 * Forwards success and fail to the wrapped task, so the inner UploadTask posts its result to
	 * the handler with itself as the message object.
	 */
	public class AdvanceUploadTask extends IRetryTask {

		public AdvanceUploadTask(BaseTask task) {
			super(task);
		}

		@Override
		public void fail(JHException e) {
			task.fail(e);
		}

		@Override
		public void success() {
			task.success();
		}

	}

	public GlobalUploadListener getListener() {
		return globalListener;
	}

	public void setListener(GlobalUploadListener listener) {
		this.globalListener = listener;
	}
	
}
