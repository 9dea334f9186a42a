/*
 * Downloads one or two voice package files from the given URLs into a JHDownLoad folder, shows a
 * horizontal progress dialog while they download, and opens the system installer for each file
 * once it is done. showDownLoadSearch resolves local paths first and then picks a path. With both
 * URLs, DownLoadMultiUrl starts one retry task per URL, combines their progress into one bar, and
 * installs only after every file has succeeded. With a single URL, an inline listener drives the
 * same dialog. Cancelling the dialog stops the combined downloader and every non-empty URL in
 * DownloadService.
 */
package com.jh.news.com.utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.persistence.file.ExternalStorageState;

import java.io.File;
import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

/**
 * 语音下载并安装该应用(多个同时下载)
 * @实现功能：1.调用getInstance()得到实例；  
 *                                2.调用showDownLoadSearch(url1,url2)传入下载路径；
 */
public class VoiceDownload {
	/**
	 * Scale of the progress bar: a fraction is multiplied by this, so half of a file downloaded
	 * shows 50.
	 */
	private final static int MAX = 100;
	/**
	 * The activity behind the dialog, the toasts, the string lookups, the private files dir and
	 * the install intent.
	 */
	private BaseActivity context;
	private ProgressDialog progress;
	/**
	 * Set in showDownLoadSearch before any download starts; the single-URL listeners install from
	 * these fields, not from the path passed to success.
	 */
	private String localPath1;
	private String localPath2;
	private static final String DOWNLOAD_FILE = "JHDownLoad";
	private static VoiceDownload instance;
	
	/**
	 * Non-null only while both URLs are downloading together; the cancel listener stops it and
	 * clears it.
	 */
	private DownLoadMultiUrl downLoadBoth;

	/** 中文语音包：语音引擎及其资源，在文件服务器上 */
	public static final String VOICE_URL1 = AddressConfig.getInstance().getFileServerAddress() + "files/xfyy1.apk";
	public static final String VOICE_URL2 = AddressConfig.getInstance().getFileServerAddress() + "files/xfyy2.apk";
	
	
	private VoiceDownload(BaseActivity context) {
		this.context = context;
	}
	
	/**
	 * Returns the static field when it is set; otherwise each call returns a new object bound to
	 * the passed activity.
	 */
	public static VoiceDownload getInstance(BaseActivity context) {
		if (instance != null) {
			return instance;
		}
		synchronized (VoiceDownload.class) {
			return new VoiceDownload(context);
		}
	}
	
	/**
	 * 获取下载接口的本地地址
	 * @param url
	 * @return
	 */
	private String getDownloadFileLocalAddress(String url) {
		// /data/data/info...../JHDownLoad/该文件名
		String extendPath;
		// Uses external storage when it is writable, else the app's private files dir, and creates
		// the JHDownLoad folder if it is missing.
		if (ExternalStorageState.canWrite()) {
			extendPath = Environment.getExternalStorageDirectory().getPath()
					+ File.separator + DOWNLOAD_FILE;
		} else {
			extendPath = context.getFilesDir().getAbsolutePath()
					+ File.separator + DOWNLOAD_FILE;
		}
		File file = new File(extendPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		// Only the two known voice URLs get a file name; any other URL keeps the initial value.
		String xfyvAppName = "";
		if (url.equalsIgnoreCase(VOICE_URL1)) {
			xfyvAppName = "讯飞语音TTS_1.0.apk";
		} else if (url.equalsIgnoreCase(VOICE_URL2)){
			xfyvAppName = "iFly_TTS_Resource-v1.0";
		}

		// An empty file is created up front so the path exists before the download; if creation
		// throws, null is returned and becomes the save path.
		file = new File(extendPath, xfyvAppName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
		}
		return file.getAbsolutePath();
	}
	
	/**
	 * 安装App
	 * @param filePath
	 */
	public void installApp(String filePath) {
		// ACTION_VIEW with the package-archive MIME type on a file URI hands the downloaded file
		// to the system installer.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// 执行动作
		intent.setDataAndType(Uri.fromFile(new File(filePath)),
				"application/vnd.android.package-archive");
		// 执行的数据类型
		if (context != null) {
			context.startActivity(intent);
		}
	}
	
	/**
	 * 显示下载界面
	 */
	public void showDownLoadSearch(final String url1, final String url2) {
		// The dialog is built and shown before any task starts because every listener updates or
		// dismisses it; the back key cancels it, but a touch outside does not.
		progress = new ProgressDialog(context);
		progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);// 设置风格为进度滚动条
		progress.setIndeterminate(false);// 设置进度条是否为不明确
		progress.setMax(MAX);// 设置进度条的最大值
		progress.setCancelable(true);
		progress.setCanceledOnTouchOutside(false);
		// Stops both the combined downloader and each non-empty URL directly, which covers the
		// single-URL paths that have no DownLoadMultiUrl.
		progress.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				DownloadService downLoadService = DownloadService.getInstance();

				if (downLoadBoth != null) {
					downLoadBoth.stop();
					downLoadBoth = null;
				}
				
				if (!TextUtils.isEmpty(url1)) { // 停止第一个地址下载
					downLoadService.stopDownload(url1);
				}
				
				if (!TextUtils.isEmpty(url2)) { // 停止第二个地址下载
					downLoadService.stopDownload(url2);
				}
			}
		});
		progress.show();
		DownloadService downLoadService;
		downLoadService = DownloadService.getInstance();
		
		// 获取下载到本地的地址
		if (!TextUtils.isEmpty(url1)) {
			// Resolving a path also creates the empty target file, so this happens before any
			// download task is started.
			localPath1 = getDownloadFileLocalAddress(url1);
		}
		
		if (!TextUtils.isEmpty(url2)) {
			localPath2 = getDownloadFileLocalAddress(url2);
		}
			
		// List order fixes the listener indices: url1 becomes slot 0 and url2 becomes slot 1.
		if (!TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2)) { // 同时下载两个中文语音接口
			DownLoadInfo downLoadInfoSmall = new DownLoadInfo(url1, localPath1);
			DownLoadInfo downLoadInfoBig = new DownLoadInfo(url2, localPath2);
			List<DownLoadInfo> downList = new LinkedList<VoiceDownload.DownLoadInfo>();
			downList.add(downLoadInfoSmall);
			downList.add(downLoadInfoBig);
			downLoadBoth = new DownLoadMultiUrl(downList);
			downLoadBoth.begin();
		} else if (!TextUtils.isEmpty(url1) && TextUtils.isEmpty(url2)){ // 下载第一个地址
			downLoadService.executeDownloadTask(url1, localPath1,
					new DownloadListener() {
				// Total size reported by setDownAllSize; progress is round(100 * downloaded /
				// total), so 300 of 1200 gives 25.
				private float mDownloadAllSize;
				@Override
				public void success(String url, String localPath) {
					BaseToast.getInstance(context,
							context.getString(R.string.download_success)).show();
					progress.dismiss();
					// Installs from the path computed before the download, not from the callback's
					// localPath.
					installApp(localPath1);
				}
				
				@Override
				public void setDownloadedSize(float downloadedSize) {
					progress.setProgress(Math
							.round((MAX * downloadedSize / mDownloadAllSize)));
				}
				
				@Override
				public void failed(String url, Exception e) {
					BaseToast.getInstance(context,
							context.getString(R.string.download_fail)).show();
					progress.dismiss();
				}
				
				@Override
				public void setDownAllSize(float downLoadAllSize) {
					mDownloadAllSize = downLoadAllSize;
				}
			});
		} else if (TextUtils.isEmpty(url1) && !TextUtils.isEmpty(url2)){ // 下载第二个地址
			// Same flow as the url1 branch, applied to url2 and localPath2.
			downLoadService.executeDownloadTask(url2, localPath2,
					new DownloadListener() {
				private float mDownloadAllSize;
				@Override
				public void success(String url, String localPath) {
					BaseToast.getInstance(context,
							context.getString(R.string.download_success)).show();
					progress.dismiss();
					installApp(localPath2);
				}
				
				@Override
				public void setDownloadedSize(float downloadedSize) {
					progress.setProgress(Math
							.round((MAX * downloadedSize / mDownloadAllSize)));
				}
				
				@Override
				public void failed(String url, Exception e) {
					BaseToast.getInstance(context,
							context.getString(R.string.download_fail)).show();
					progress.dismiss();
				}
				
				@Override
				public void setDownAllSize(float downLoadAllSize) {
					mDownloadAllSize = downLoadAllSize;
				}
			});
		}
	}
	
	/**
	 * 下载的信息
	 *
	 */
	private class DownLoadInfo {
		/**
		 * Pairs a remote URL with the local file path it is saved to.
		 */
		private String url;
		
		private String savePath;
		
		
		public DownLoadInfo(String url, String savePath) {
			super();
			this.url = url;
			this.savePath = savePath;
		}
		public String getUrl() {
			return url;
		}
		public void setUrl(String url) {
			this.url = url;
		}
		public String getSavePath() {
			return savePath;
		}
		public void setSavePath(String savePath) {
			this.savePath = savePath;
		}
	}
	
	/**
	 * 同时下载多个文件并合并进度
	 *
	 */
	private class DownLoadMultiUrl {
		/**
		 * 下载的信息
		 */
		private List<DownLoadInfo> srcs;
		
		/**
		 * 下载成功的文件路径集合
		 */
		private List<String> successLocations;
		/**
		 * 保存下载成功的路径的listener集合
		 */
		private List<DownloadListener> listeners;

		/**
		 * Assigned only in begin(); stop() uses it, so stop must not run before begin.
		 */
		private DownloadService downLoadService;
		/**
		 * 用于保存每个src的大小
		 */
		private float[] allSizes;
		/**
		 * 用于保存每个src的进度
		 */
		private float[] progressSizes;
		/**
		 * 用于判断已经走过回调
		 */
		private int[] beginDownload;
		private float allSize = 0;
		
		public DownLoadMultiUrl(List<DownLoadInfo> src) {
			super();
			this.srcs = src;
			listeners = new LinkedList<DownloadListener>();
			successLocations = new LinkedList<String>();
			allSizes = new float[src.size()];
			progressSizes = new float[src.size()];
			beginDownload = new int[src.size()];
		}

		/**
		 * 所有地址都下载成功后安装并关闭进度框
		 */
		public void success() {
			// Runs after every single success; only when the success count equals the source count
			// are all files installed, in the order they finished, and the dialog dismissed.
			if (srcs != null &&  successLocations !=null && srcs.size() == successLocations.size()) {
				for (String filePath : successLocations) {
					installApp(filePath);
				}
				BaseToast.getInstance(context,
						context.getString(R.string.download_success)).show();
				progress.dismiss();
			}
		}
		/**
		 * Each listener gets the index of its source, so it writes only its own slot in allSizes,
		 * progressSizes and beginDownload.
		 */
		public void begin() {
			downLoadService = DownloadService.getInstance();
			int index = 0;
			for (DownLoadInfo src: srcs) {
				DownLoadMultiListener listener = new  DownLoadMultiListener();
				listener.setIndex(index);
				downLoadService.executeRetryDownloadTask(src.getUrl(), src.getSavePath(), listener);
				index ++;
			}
		}
		
		/**
		 * 停止所有下载
		 */
		public void stop() {
			if (srcs != null) {
				for (DownLoadInfo src: srcs) {
					downLoadService.stopDownload(src.getUrl());
				}
			}
		}

		/**
		 * One instance per source; its index ties its callbacks to that source's array slots.
		 */
		private class DownLoadMultiListener implements DownloadListener {
			private int index;
			@Override
			public void success(String url, String localPath) {
				// Stores the path reported by the download service, which is what success() later
				// installs.
				successLocations.add(localPath);
				DownLoadMultiUrl.this.success();
			}

			@Override
			public void setDownloadedSize(float downLoadedSize) {
				// Adds the downloaded fraction of each started file and divides by the number of
				// files, so two files at 50% and not started give 100 * 0.5 / 2 = 25.
				progressSizes[index] = downLoadedSize;
				float tempAllSize = 0;
				int tempIndex = 0;
				for (float tempProgressSize: progressSizes) {
					if (beginDownload[tempIndex] != 0) {
						tempAllSize += tempProgressSize/allSizes[tempIndex];
					}
					tempIndex ++;
				}
				
				int finalProgress = Math
						.round((MAX * tempAllSize / (beginDownload.length)));
				Log.e("finalProgress", finalProgress + "");
				// 设置进度
				progress.setProgress(finalProgress);
			}

			@Override
			public void failed(String url, Exception e) {
				// A JHException shows a literal message, any other error shows the string
				// resource; then all downloads stop and the dialog closes.
				if (e instanceof JHException)
					BaseToast.getInstance(context, "下载失败").show();
				else
					BaseToast.getInstance(context,
							context.getString(R.string.download_fail)).show();
				stop();
				progress.dismiss();
			}

			@Override
			public void setDownAllSize(float downLoadAllSize) {
				// Marks the slot as started, so setDownloadedSize divides by this total only after
				// it has been recorded.
				allSizes[index] = downLoadAllSize;
				beginDownload[index] = 1;
			}

			public int getIndex() {
				return index;
			}

			public void setIndex(int index) {
				this.index = index;
			}
		}
		
	}
	

}
