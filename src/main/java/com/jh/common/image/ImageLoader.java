/*
 * Shows a remote image in an ImageView. A memory hit is shown at once; otherwise the default
 * resource is shown and the image is decoded from its cached file, which is downloaded first if it
 * is empty or missing. Decoding runs on a two-thread pool and fills BitmapCache, then posts to the
 * main thread, where the bitmap is applied only if the view's latest requested URL still matches.
 * load touches the view directly, so it is meant for the main thread.
 */
package com.jh.common.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jh.app.util.ImageFactory;
import com.jh.app.util.MainHandler;
import com.jh.common.cache.FileCache;
import com.jh.common.download.DownloadListener;
import com.jh.common.download.DownloadService;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 异步加载网络图片：先显示默认图，再从内存缓存、文件缓存或网络取图；取不到时保留默认图
 */
public class ImageLoader {

	/**
	 * Two decoding threads, shared by every loader.
	 */
	private static final ExecutorService decoder = Executors.newFixedThreadPool(2);
	/**
	 * 每个ImageView最后请求的URL，旧请求的结果不再显示
	 */
	private static final Map<ImageView, String> requests = new WeakHashMap<ImageView, String>();

	private Context context;

	public ImageLoader(Context context) {
		// Only the application context is kept.
		this.context = context.getApplicationContext();
	}

	public static void load(Context context, ImageView view, String url, int defaultRes) {
		new ImageLoader(context).load(view, url, defaultRes, 0, 0);
	}

	public static void load(Context context, ImageView view, String url, int defaultRes,
			int width, int height) {
		new ImageLoader(context).load(view, url, defaultRes, width, height);
	}

	public void load(ImageView view, String url, int defaultRes) {
		load(view, url, defaultRes, 0, 0);
	}

	public void clearCache() {
		BitmapCache.getInstance().clearCache();
	}

	private void load(final ImageView view, final String url, int defaultRes,
			final int width, final int height) {
		synchronized (requests) {
			// Recorded first, even for a null URL, so an earlier request for this view can no
			// longer show its result.
			requests.put(view, url);
		}
		// The size is part of the key, so one URL at two sizes is cached twice; for example, a.png
		// at 0 x 0 gives a.png#0x0.
		final String key = url + "#" + width + "x" + height;
		Bitmap bitmap = url == null ? null : BitmapCache.getInstance().get(key);
		if (bitmap != null) {
			view.setImageBitmap(bitmap);
			return;
		}
		view.setImageResource(defaultRes);
		if (url == null) {
			return;
		}
		final String path = FileCache.getInstance(context).getLocalFileAbsoluteName(url,
				FileCache.FileEnum.IMAGE);
		// An empty or missing file counts as not cached, so a zero-length leftover is downloaded
		// again.
		if (new File(path).length() > 0) {
			decode(view, url, key, path, width, height);
			return;
		}
		// Downloads through the shared queue to the cache path. A failure does nothing, so the
		// default image stays.
		DownloadService.getInstance().executeDownloadTask(url, path, new DownloadListener() {

			@Override
			public void setDownAllSize(float size) {
			}

			@Override
			public void setDownloadedSize(float size) {
			}

			@Override
			public void success(String srcUrl, String savePath) {
				decode(view, url, key, path, width, height);
			}

			@Override
			public void failed(String srcUrl, Exception e) {
			}
		});
	}

	private void decode(final ImageView view, final String url, final String key,
			final String path, final int width, final int height) {
		decoder.execute(new Runnable() {

			@Override
			public void run() {
				final Bitmap bitmap;
				try {
					// A RuntimeException or a null result from decoding ends the job quietly and
					// leaves the default image.
					bitmap = ImageFactory.getFileBitmap(path, width, height, context);
				} catch (RuntimeException e) {
					return;
				}
				if (bitmap == null) {
					return;
				}
				// Cached before the staleness check, so even a stale result serves later requests
				// for the same key.
				BitmapCache.getInstance().put(key, bitmap);
				MainHandler.getHandler().post(new Runnable() {

					@Override
					public void run() {
						synchronized (requests) {
							// Drops the result if the view has since been asked for a different
							// URL, as happens with a reused list row.
							if (!url.equals(requests.get(view))) {
								return;
							}
						}
						view.setImageBitmap(bitmap);
					}
				});
			}
		});
	}
}
