/*
 * Static helpers for the image viewer: Chinese relative-time labels built from Date or
 * epoch-millisecond values, a connectivity check, UTF-8 file reading and writing, a chunked file
 * copy that reports 1, 0 or 2, dp/px conversion and screen-size lookup. No method keeps state
 * between calls. The time_* constants are millisecond bucket edges that both setCommentReplyTime
 * overloads compare elapsed time against. ENCODEFORMAT is the charset used by both file methods.
 */
package com.jh.common.image.imageswitch;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.http.util.EncodingUtils;

public class Common{
	/**
	 * 超时时间 
	 */
	public static final int CONNECION_TIMEOUT = 1000*30;
	/**
	 * 暂停时间
	 */
	public static final int SLEEP_TIME = 3000;
	/**
	 * 1K
	 */
	public static final int BYTE_SWITCH = 1024;

	/**
	 * 默认加载的最大列表数，可以设置
	 */
	public static final int LIST_COUNT = 20;
	
	/**
	 * 时间间隔
	 */
	public final static long time_10m = 1000*60*10;
	/**
	 * Each interval adds smaller ones: time_10m is 600,000 ms, so time_1h is 3,600,000 ms.
	 */
	public final static long time_20m = time_10m+time_10m;
	public final static long time_30m = time_10m+time_20m;
	public final static long time_40m = time_10m+time_30m;
	public final static long time_50m = time_10m+time_40m;
	public final static long time_1h = time_50m+time_10m;
	public final static long time_3h = time_1h + time_1h + time_1h;
	public final static long time_5h = time_3h + time_1h + time_1h;
	public final static long time_10h = time_5h + time_5h;
	public final static long time_20h = time_10h + time_10h;
	/**
	 * Twenty hours plus four one-hour steps gives 86,400,000 ms, one full day.
	 */
	public final static long time_24h = time_20h + time_1h + time_1h + time_1h + time_1h;
	
	/**
	 * 默认编码类型为UTF-8
	 */
	public static final String ENCODEFORMAT = "UTF-8";
	
	/**
	 * 默认的年份基数
	 */
	public static final double YEAR_BASE = 1900;
	
	/**
	 * Returns an empty string for a null date or one after now. Otherwise the windows are checked
	 * nearest first. Example: 90 seconds ago is 1.5 minutes, which Math.round turns into 2, giving
	 * "2分钟前".
	 */
	public static String getTimeWithSecond(Date date){
		Date now = new Date();
		String ret = "";
		if (date != null && !date.after(now)){
			if (date.getTime()+1000 >= now.getTime()){	// 1秒内，刚刚
				ret = "刚刚";
			}else if(date.getTime()+3600*1000 >= now.getTime()){	// 1小时内，是n分钟前
				ret = String.format("%d分钟前", 
						Math.round((now.getTime()-date.getTime())/(60*1000.0)));
			}else if (date.getTime()+3600*1000*12 >= now.getTime()){	// 12小时内，是n小时前
				ret = String.format("%d小时前", 
						Math.round((now.getTime()-date.getTime())/(3600*1000.0)));
			}else if(date.getYear() == now.getYear()){	// 是今年、显示 mm-dd hh:mm
				ret = String.format("%02d-%02d  %02d:%02d", 
						date.getMonth()+1, date.getDate(),
						date.getHours(), date.getMinutes());
			}else{
				ret = String.format("%04d-%02d-%02d  %02d:%02d", 
						(int) (YEAR_BASE+date.getYear()), 
						date.getMonth()+1, date.getDate(),
						date.getHours(), date.getMinutes());
			}
		}
		return ret;
	}

	
	public static Date getUpdateDate(){
		// The deprecated constructor adds 1900 to the year and counts months from 0, so this
		// yields year 2900, month index 1, day 1.
		return new Date(1000, 1, 1);
	}
	

	/**
	 * Returns true as soon as any network the ConnectivityManager reports is in the CONNECTED
	 * state. Returns false if the service or its list is null.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		if (cm != null) {
			NetworkInfo[] info = cm.getAllNetworkInfo();
			if (info != null) {
				for (int i = 0; i < info.length; i++) {
					if (info[i].getState() == NetworkInfo.State.CONNECTED) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * 是否为当日的新闻
	 * 
	 * @param date
	 * @return
	 */
	public static boolean isToday(Date date) {
		boolean today = false;
		// A null date stays false. Otherwise year, month and day of month are compared in the
		// default time zone, so the time of day does not matter.
		if (date != null) {
			Date now = new Date();

			today = date.getYear() == now.getYear()
					&& date.getMonth() == now.getMonth()
					&& date.getDate() == now.getDate();
		}
		return today;
	}
	
	/**
	 * File转化为String
	 * @param file
	 * @return
	 */
	public static String file2String(File file){
	    // Stays null if opening or reading throws IOException. The buffer is sized from
	    // available() and filled by a single read, then decoded as UTF-8.
	    String res=null;
		try {
			FileInputStream fin = new FileInputStream(file);
		    int length=fin.available();
		    byte [] buffer=new byte[length];
		    fin.read(buffer);
		    
		    res=EncodingUtils.getString(buffer, ENCODEFORMAT);   
		    fin.close();
		} catch (IOException e) {
			e.printStackTrace();
		}   
		return res;
	}
	
    /**
     * 写入字符串到文件中
     * @param res
     * @param file
     * @return
     */
    public static boolean string2File(String res,File file){
        boolean flag = false;
        // A null file returns false without writing. Otherwise the file is overwritten with the
        // UTF-8 bytes of res, and true is returned only after flush and close succeed.
        if(file!=null){
            try {
                FileOutputStream fos = new FileOutputStream(file);
                fos.write(res.getBytes(ENCODEFORMAT));
                fos.flush();
                fos.close();
                flag = true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return flag;
    }
    
    /** 
     * 复制单个文件 
     * @param oldPath String 原文件路径 如：c:/fqf.txt 
     * @param newPath String 复制后路径 如：f:/fqf.txt 
     * @return int 1 成功
     * 0 失败
     * 2 与null区别处理
     */ 
	public static int copyFile(String oldPath, String newPath) { 
	   int bytesum=0;
	   int byteread=0; 
	   try { 
	       File oldfile = new File(oldPath); 
	       File newfile = new File(newPath);
	       // A missing or zero-length source returns 2 without touching the target. Any exception,
	       // including a failed open or write, returns 0.
	       if (oldfile.exists() && oldfile.length()>0) { //文件存在时 
	    	   // Missing parent directories of the target are created first, so the
	    	   // FileOutputStream can open it.
	    	   if(!newfile.getParentFile().exists()){
	    		   newfile.getParentFile().mkdirs();
	    	   }
	           InputStream inStream = new FileInputStream(oldfile); //读入原文件 
	           FileOutputStream fs = new FileOutputStream(newfile); 
	           byte[] buffer=new byte[BYTE_SWITCH]; 
	           // Copies in 1024-byte chunks until read returns -1 at end of stream.
	           while ( (byteread = inStream.read(buffer)) != -1) { 
	               bytesum += byteread; //字节数 文件大小 
	               fs.write(buffer, 0, byteread); 
	           } 
	           inStream.close();
	           fs.close();
	           return 1;
	       }
	       else
	       {
	    	   return 2;
	       }
	   } 
	   catch (Exception e) { 
	       e.printStackTrace(); 
	       return 0;
	   } 
	}
	
	/** 
	 * 根据手机的分辨率从 dp 的单位 转成为 px(像素) 
	 */ 
	public static int dp2Px(Context context, float dpValue) { 
		final float scale = context.getResources() 
		.getDisplayMetrics().density; 
		// Adding 0.5 before the int cast rounds positive results to the nearest pixel. Example: 3
		// dp at density 1.5 is 4.5, plus 0.5 gives 5.
		return (int) (dpValue * scale + 0.5); 
	} 
	
	/** 
	 * 根据手机的分辨率从 px(像素) 的单位 转成为 dp 
	 */ 
	public static int px2Dp(Context context, float pxValue) { 
		final float scale = context.getResources() 
		.getDisplayMetrics().density; 
		// Same rounding in reverse. Example: 5 px at density 1.5 is about 3.33, plus 0.5 is 3.83,
		// cast to 3.
		return (int) (pxValue / scale + 0.5); 
	} 
	
	/**
	 * Plain width/height holder in pixels. toString prints "(width,height)".
	 */
	public static class Screen{
		public Screen(){}
		public Screen(int width, int height){
			widthPixels = width;
			heightPixels = height;
		}
		public int widthPixels;
		public int heightPixels;
		public String toString(){
			return "("+widthPixels+","+heightPixels+")";
		}
	}
	public static Screen getScreenPix(Context context){
		DisplayMetrics dm = new DisplayMetrics(); 
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Fills dm from the default display of the window service, then copies only its width and
		// height.
		windowManager.getDefaultDisplay().getMetrics(dm);
		
		return new Screen(dm.widthPixels, dm.heightPixels);
	}
	
	
	public static String setCommentReplyTime(String time) {
		String date = "";
		// The string is epoch milliseconds. An empty string returns "". A null or non-numeric
		// string makes Long.parseLong throw NumberFormatException.
		if(!"".equals(time)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long currentTime = System.currentTimeMillis();
			long commentTime = Long.parseLong(time);
			long elapsed = currentTime - commentTime;
			// A future time gives a negative elapsed value, so it also falls into "刚刚". Each later
			// branch labels the lower edge of its bucket. Example: 25 minutes lies between
			// time_20m and time_30m, giving "20分钟前". Two hours gives "1小时前".
			if(elapsed<time_10m){
				date = "刚刚";
			}else if(elapsed<time_20m&&elapsed>time_10m){
				date = "10分钟前";
			}else if (elapsed<time_30m&&elapsed>time_20m) {
				date = "20分钟前";
			}else if (elapsed<time_40m&&elapsed>time_30m) {
				date = "30分钟前";
			}else if(elapsed<time_50m&&elapsed>time_40m){
				date = "40分钟前";
			}else if (elapsed<time_1h&&elapsed>time_50m) {
				date = "50分钟前";
			}else if (elapsed<time_3h&&elapsed>time_1h) {
				date = "1小时前";
			}else if (elapsed<time_5h&&elapsed>time_3h) {
				date = "3小时前";
			}else if (elapsed<time_10h&&elapsed>time_5h) {
				date = "5小时前";
			}else if (elapsed<time_20h&&elapsed>time_10h) {
				date = "10小时前";
			}else if (elapsed<time_24h&&elapsed>time_20h) {
				date = "20小时前";
			}else if (elapsed>time_24h) {
				date = sdf.format(new Date(commentTime));
			}
		}
		return date;
	}
	
	public static String setCommentReplyTime(Date time) {
		String date = "";
		if(!"".equals(time)){
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			long currentTime = System.currentTimeMillis();
			// time must not be null, because getTime is called on it here.
			long commentTime = time.getTime();
			long elapsed = currentTime - commentTime;
			Date now = new Date();
			// Calendar fields are checked before elapsed time, so anything from an earlier day
			// shows its date. Example: posted at 23:50 and read at 00:05 is only 15 minutes, yet
			// the day of month is smaller, so yyyy-MM-dd is shown instead of "10分钟前".
			if(time.getYear()<now.getYear()){
				date = sdf.format(time);
			}else if(time.getMonth()<now.getMonth()){
				date = sdf.format(time);
			}else if(time.getDate()<now.getDate()){
				date = sdf.format(time);
			} else if(elapsed<time_10m){
				date = "刚刚";
			}else if(elapsed<time_20m&&elapsed>time_10m){
				date = "10分钟前";
			}else if (elapsed<time_30m&&elapsed>time_20m) {
				date = "20分钟前";
			}else if (elapsed<time_40m&&elapsed>time_30m) {
				date = "30分钟前";
			}else if(elapsed<time_50m&&elapsed>time_40m){
				date = "40分钟前";
			}else if (elapsed<time_1h&&elapsed>time_50m) {
				date = "50分钟前";
			}else if (elapsed<time_3h&&elapsed>time_1h) {
				date = "1小时前";
			}else if (elapsed<time_5h&&elapsed>time_3h) {
				date = "3小时前";
			}else if (elapsed<time_10h&&elapsed>time_5h) {
				date = "5小时前";
			}else if (elapsed<time_20h&&elapsed>time_10h) {
				date = "10小时前";
			}else if (elapsed<time_24h&&elapsed>time_20h) {
				date = "20小时前";
			}else if (elapsed>time_24h) {
				date = sdf.format(time);
			}
		}
		return date;
	}
	
}
