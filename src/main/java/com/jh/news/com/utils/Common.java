/*
 * Static helpers for the news app: relative-time labels for news and comment timestamps, a
 * connectivity check, and UTF-8 file reading, writing and copying. They also post the reminder
 * notification that opens the default paper screen, convert between dp and px, get the screen size
 * and look up themed drawable IDs. No method changes static state. The time_* millisecond
 * constants at the end drive both comment-time formatters. The file helpers print their failures
 * and report them through return values instead of throwing.
 */
package com.jh.news.com.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.jh.common.app.util.CommonUtils;
import com.jh.news.R;
import com.jh.news.news.activity.DefaultPaperActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class Common {
	/**
	 * Buffer size in bytes for the chunked copy in copyFile.
	 */
	public static final int BYTE_SWITCH = 1024;
	public static final String ENCODEFORMAT = "UTF-8";
	public static final int LIST_COUNT = 20;
	public static final int CONNECION_TIMEOUT = 30000;
	/**
	 * Not final, so other code can point the photo directory elsewhere at runtime.
	 */
	public static String photoNativePath = "/sdcard/news/photo/";
	public static final String PROGRAMME_DIR = "/mnt/sdcard/news/";
	public static final int SLEEP_TIME = 3000;
	/**
	 * Added to Date.getYear(), which counts years from 1900, to get the calendar year.
	 */
	public static final double YEAR_BASE = 1900.0;
	
	

	/**
	 * Returns an empty string for null or future times. Otherwise the first matching band wins:
	 * within 1 second gives 刚刚, within an hour gives rounded minutes, and within 12 hours gives
	 * rounded hours. A time in the same year gives MM-dd HH:mm, and an older one gives yyyy-MM-dd
	 * HH:mm.
	 */
	public static String getTimeWithSecond(Date time) {
		String s = "";
		Date now = new Date();
		if (time != null && !time.after(now)) { // 时间为空或在当前时间之后时返回空串
			// 1秒内
			if (time.getTime() + 1 * 1000 >= now.getTime()) {
				s = "刚刚";
			}
			// 1小时内
			else if (time.getTime() + 60 * 60 * 1000 >= now.getTime()) {
				// Rounds to the nearest minute: 90 seconds gives round(1.5) = 2, so the label is
				// 2分钟前.
				long min = Math
						.round((now.getTime() - time.getTime()) / (60 * 1000.0));
				s = String.format("%d分钟前", min);
			}

			else if (time.getTime() + 60 * 60 * 1000 * 12 >= now.getTime()) {
				// Rounds to the nearest hour: 5.5 hours gives 6小时前, and a time just over 1 hour
				// old gives 1小时前.
				long hour = Math
						.round((now.getTime() - time.getTime()) / (60 * 60000.0));
				s = String.format("%d小时前", hour);
			}

			else if (time.getYear() == now.getYear()) {
				s = String.format("%02d-%02d  %02d:%02d", time.getMonth() + 1,
						time.getDate(), time.getHours(), time.getMinutes());
			}

			else {
				s = String.format("%04d-%02d-%02d  %02d:%02d", (int) (YEAR_BASE
						+ time.getYear()), time.getMonth() + 1, time.getDate(),
						time.getHours(), time.getMinutes());
			}
		}

		return s;
	}

	/**
	 * The deprecated constructor adds 1900 to the year and counts months from 0, so this builds 1
	 * February 2900 in the default time zone.
	 */
	public static Date getUpdateDate() {
		return new Date(1000, 1, 1);
	}

	/**
	 * 判断网络是否可用
	 */
	static public boolean isNetworkAvailable(Context context) {
		// Stays false when the service is missing, when it reports no networks, or when none is
		// CONNECTED; the loop stops at the first connected network.
		boolean ifAvailable = false;

		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager != null) {
			NetworkInfo[] infos = manager.getAllNetworkInfo();
			if (infos != null) {
				for (int i = 0; i < infos.length; i++) {
					if (infos[i].getState() == NetworkInfo.State.CONNECTED) {
						ifAvailable = true;
						break;
					}
				}
			}
		}
		return ifAvailable;
	}

	/**
	 * Compares year, month and day of month in the default time zone and ignores the time of day;
	 * null gives false.
	 */
	public static boolean isToday(Date date) {
		boolean sameDay = false;
		if (date != null) {
			Date today = new Date();
			sameDay = date.getYear() == today.getYear()
					&& date.getMonth() == today.getMonth()
					&& date.getDate() == today.getDate();
		}
		return sameDay;
	}

	/**
	 * Sizes the buffer from available() and reads it with one read call, then decodes the bytes as
	 * UTF-8. Returns null if opening or reading fails, and try-with-resources closes the stream on
	 * every path.
	 */
	public static String file2String(File f) {
		try (FileInputStream fin = new FileInputStream(f)) {
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			String res = EncodingUtils.getString(buffer, ENCODEFORMAT);
			return res;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Overwrites the file with the UTF-8 bytes of str. Returns false for a null file or any
	 * IOException; str must not be null.
	 */
	public static boolean string2File(String str, File file) {
		if (file != null) {
			FileOutputStream fos;
			try {
				fos = new FileOutputStream(file);
				fos.write(str.getBytes(ENCODEFORMAT));
				fos.flush();
				fos.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		return false;
	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 * @return int 1 复制成功，2 原文件不存在或为空，0 出错
	 */
	public static int copyFile(String oldPath, String newPath) {
		int bytesum = 0;
		int byteread = 0;
		try {
			File oldfile = new File(oldPath);
			File newfile = new File(newPath);
			// A missing or empty source returns 2 before any target directory or file is created.
			if (oldfile.exists() && oldfile.length() > 0) { // 文件存在时
				if (!newfile.getParentFile().exists()) // 如果目录不存在
					newfile.getParentFile().mkdirs(); // 创建目录
				InputStream inStream = new FileInputStream(oldfile); // 读入原文件
				FileOutputStream fs = new FileOutputStream(newfile);
				// Copies in 1024-byte chunks and writes only as many bytes as each read returned,
				// so the last partial chunk is not padded.
				byte[] buffer = new byte[BYTE_SWITCH];
				while ((byteread = inStream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fs.write(buffer, 0, byteread);
				}
				inStream.close();
				fs.close();
				return 1;
			} else
				return 2;
		} catch (Exception e) {
			// Any exception, including a target path with no parent directory, ends here and the
			// method returns 0.
			e.printStackTrace();
		}
		return 0;

	}

	/**
	 * 发送通知
	 * 
	 * @param context
	 */
	public static void sendNotifcation(Context context) {
		// Tapping the posted notification opens DefaultPaperActivity.
		final String NEWS = "家乡新闻";
		String content = "您已经一周没有回家啦，快去家乡新闻中看看吧！";
		NotificationManager manger = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.icon, content,
				System.currentTimeMillis());
		// 当用户点击通知的时候出发
		Intent intent = new Intent(context, DefaultPaperActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across calls and
		// updates its extras instead of creating another.
		PendingIntent pedningIntent = PendingIntent.getActivity(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// 设置通知的标题，内容，以及意图
		notification.setLatestEventInfo(context, NEWS, content, pedningIntent);

		// 当用户点击后就立即消失
		notification.flags = Notification.FLAG_AUTO_CANCEL;

		// 通过震动来处理
		long[] vibrate = { 0, 100, 200 }; // 通过着数组来指定震动的效果
		// The pattern waits 0 ms, vibrates for 100 ms, then pauses for 200 ms.
		notification.vibrate = vibrate; // 指定某个长整型数组来进行震动
		// The ID is the current time cut down to int, so calls made in different milliseconds post
		// separate notifications instead of replacing one.
		manger.notify((int) System.currentTimeMillis(), notification);

	}

	/**
	 * 根据手机分辨率从dp转成px
	 * 
	 * @param context
	 * @param dpValue
	 * @return
	 */
	public static int dp2Px(Context context, float dpValue) {
		// Adding 0.5 before truncating rounds to the nearest pixel: 3 dp at density 1.5 is 4.5 +
		// 0.5 = 5 px.
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5);
	}

	/**
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp
	 */
	public static int px2Dp(Context context, float pxValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// The same rounding in reverse: 100 px at density 1.5 is 66.67 + 0.5, which truncates to
		// 67 dp.
		return (int) (pxValue / scale + 0.5);
	}

	/**
	 * Returns the default display's size in physical pixels, as reported by DisplayMetrics.
	 */
	public static Screen getScreenPix(Context context) {
		DisplayMetrics dm = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(dm);
		return new Screen(dm.widthPixels, dm.heightPixels);
	}

	/**
	 * Mutable holder for a width and height in pixels; toString gives a form such as (1080,1920).
	 */
	public static class Screen {
		public int widthPixels;
		public int heightPixels;

		public Screen() {

		}

		public Screen(int widthPixels, int heightPixels) {
			this.widthPixels = widthPixels;
			this.heightPixels = heightPixels;
		}

		@Override
		public String toString() {
			return "(" + this.widthPixels + "," + this.heightPixels + ")";
		}

	}


	/**
	 * 根据主题和资源名称返回资源Id
	 * @param context
	 * @param drawableName
	 * @return
	 */
	public static int getDrawableResId(Context context,String drawableName) {
		int drawableId = 0;
		// Theme indexes 1 to 4 each pick a per-theme table. Any other index returns 0, and so does
		// a name that the chosen table does not list.
		int themeIndex = CommonUtils.getThemeIndex(context);
		switch (themeIndex) {
		case 1: // 阅读主题
			drawableId = getResIdThemeRead(drawableName);
			break;
		case 2: // 绿色主题
			drawableId = getResIdThemeGreen(drawableName);
			break;
		case 3: // 蓝色主题
			drawableId = getResIdThemeBlue(drawableName);
			break;
		case 4: // 黑色主题
			drawableId = getResIdThemeBlack(drawableName);
			break;
		default:
			break;
		}
		return drawableId;
	}

	/**
	 * 获取阅读主题中的资源Id
	 * @param drawableName
	 * @return
	 */
	private static int getResIdThemeRead(String drawableName) {
		int drawableId = 0;
		// drawableName must not be null. The name search_btn_normal maps to a search_btn_selector
		// drawable in this theme and in the three others.
		if (drawableName.equals("selector_activity_about_havemsg")) {
			drawableId = R.drawable.selector_activity_about_havemsg;
		} else if (drawableName.equals("columntitlebg")) {
			drawableId = R.drawable.columntitlebg;
		} else if (drawableName.equals("logout_selector")) {
			drawableId = R.drawable.logout_selector;
		} else if (drawableName.equals("search_btn_normal")) {
			drawableId = R.drawable.search_btn_selector;
		}
		return drawableId;
	}

	private static int getResIdThemeBlack(String drawableName) {
		int drawableId = 0;
		if (drawableName.equals("selector_activity_about_havemsg")) {
			drawableId = R.drawable.selector_activity_about_havemsg_black;
		} else if (drawableName.equals("columntitlebg")) {
			drawableId = R.drawable.columntitlebg_black;
		} else if (drawableName.equals("logout_selector")) {
			drawableId = R.drawable.logout_selector_black;
		} else if (drawableName.equals("search_btn_normal")) {
			drawableId = R.drawable.search_btn_selector_black;
		}
		return drawableId;
	}

	private static int getResIdThemeBlue(String drawableName) {
		int drawableId = 0;
		if (drawableName.equals("selector_activity_about_havemsg")) {
			drawableId = R.drawable.selector_activity_about_havemsg_blue;
		} else if (drawableName.equals("columntitlebg")) {
			drawableId = R.drawable.columntitlebg_blue;
		} else if (drawableName.equals("logout_selector")) {
			drawableId = R.drawable.logout_selector_blue;
		} else if (drawableName.equals("search_btn_normal")) {
			drawableId = R.drawable.search_btn_selector_blue;
		}
		return drawableId;
	}

	private static int getResIdThemeGreen(String drawableName) {
		int drawableId = 0;
		if (drawableName.equals("selector_activity_about_havemsg")) {
			drawableId = R.drawable.selector_activity_about_havemsg_green;
		} else if (drawableName.equals("columntitlebg")) {
			drawableId = R.drawable.columntitlebg_green;
		} else if (drawableName.equals("logout_selector")) {
			drawableId = R.drawable.logout_selector_green;
		} else if (drawableName.equals("search_btn_normal")) {
			drawableId = R.drawable.search_btn_selector_green;
		}
		return drawableId;
	}


	/**
	 * Expects epoch milliseconds as text. An empty string returns empty, and non-numeric text
	 * throws NumberFormatException from parseLong. Each band is labelled with its lower bound: 25
	 * minutes gives 20分钟前 and 2 hours gives 1小时前. Beyond 24 hours the label is the date as
	 * yyyy-MM-dd, and a future time gives a negative elapsed value and so 刚刚.
	 */
	public static String setCommentReplyTime(String commentTime) {
		String resultTime = "";
		if (!"".equals(commentTime)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long now = System.currentTimeMillis();
			long commentTimeL = Long.parseLong(commentTime);
			long elapsed = now - commentTimeL;
			if (elapsed < time_10m) {
				resultTime = "刚刚";
			} else if (elapsed < time_20m && elapsed > time_10m) {
				resultTime = "10分钟前";
			} else if (elapsed < time_30m && elapsed > time_20m) {
				resultTime = "20分钟前";
			} else if (elapsed < time_40m && elapsed > time_30m) {
				resultTime = "30分钟前";
			} else if (elapsed < time_50m && elapsed > time_40m) {
				resultTime = "40分钟前";
			} else if (elapsed < time_1h && elapsed > time_50m) {
				resultTime = "50分钟前";
			} else if (elapsed < time_3h && elapsed > time_1h) {
				resultTime = "1小时前";
			} else if (elapsed < time_5h && elapsed > time_3h) {
				resultTime = "3小时前";
			} else if (elapsed < time_10h && elapsed > time_5h) {
				resultTime = "5小时前";
			} else if (elapsed < time_20h && elapsed > time_10h) {
				resultTime = "10小时前";
			} else if (elapsed < time_24h && elapsed > time_20h) {
				resultTime = "20小时前";
			} else if (elapsed > time_24h) {
				resultTime = sdf.format(new Date(commentTimeL));
			}
		}
		return resultTime;
	}
	
	/**
	 * commentDate must not be null. A date in an earlier year, month or day of month shows as
	 * yyyy-MM-dd. Otherwise it uses the same steps as the text version.
	 */
	public static String setCommentReplyTime(Date commentDate) {
		String resultTime = "";
		if (!"".equals(commentDate)) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long now = System.currentTimeMillis();
			long commentTimeL = commentDate.getTime();
			long elapsed = now - commentTimeL;
			Date nowDate = new Date();
			// The calendar checks run before the elapsed bands, so a comment from late yesterday
			// shows as a date even when it is less than 24 hours old.
			if (commentDate.getYear()<nowDate.getYear())
				resultTime=sdf.format(commentDate);
			else if (commentDate.getMonth()<nowDate.getMonth())
				resultTime=sdf.format(commentDate);
			else if (commentDate.getDate()<nowDate.getDate())
				resultTime=sdf.format(commentDate);
			else if (elapsed < time_10m) {
				resultTime = "刚刚";
			} else if (elapsed < time_20m && elapsed > time_10m) {
				resultTime = "10分钟前";
			} else if (elapsed < time_30m && elapsed > time_20m) {
				resultTime = "20分钟前";
			} else if (elapsed < time_40m && elapsed > time_30m) {
				resultTime = "30分钟前";
			} else if (elapsed < time_50m && elapsed > time_40m) {
				resultTime = "40分钟前";
			} else if (elapsed < time_1h && elapsed > time_50m) {
				resultTime = "50分钟前";
			} else if (elapsed < time_3h && elapsed > time_1h) {
				resultTime = "1小时前";
			} else if (elapsed < time_5h && elapsed > time_3h) {
				resultTime = "3小时前";
			} else if (elapsed < time_10h && elapsed > time_5h) {
				resultTime = "5小时前";
			} else if (elapsed < time_20h && elapsed > time_10h) {
				resultTime = "10小时前";
			} else if (elapsed < time_24h && elapsed > time_20h) {
				resultTime = "20小时前";
			} else if (elapsed > time_24h) {
				resultTime = sdf.format(commentDate);
			}
		}
		return resultTime;
	}

	/**
	 * Thresholds in milliseconds. The largest, 24 hours, is 86,400,000, which fits in int
	 * arithmetic before it is widened to long.
	 */
	public static final long time_10m = 10 * 60 * 1000;
	public static final long time_20m = 20 * 60 * 1000;
	public static final long time_30m = 30 * 60 * 1000;
	public static final long time_40m = 40 * 60 * 1000;
	public static final long time_50m = 50 * 60 * 1000;
	public static final long time_1h = 60 * 60 * 1000;
	public static final long time_3h = 60 * 60 * 1000 * 3;
	public static final long time_5h = 60 * 60 * 1000 * 5;
	public static final long time_10h = 60 * 60 * 1000 * 10;
	public static final long time_20h = 60 * 60 * 1000 * 20;
	public static final long time_24h = 60 * 60 * 1000 * 24;
}
