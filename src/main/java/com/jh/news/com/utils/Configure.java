/*
 * Holds app-wide constants for paging sizes, sleep times, request codes, state keys and column
 * counts. It also holds public static mutable state shared between screens: column page views, a
 * province list, one Timer and three flags. Code reads and writes these fields directly, so a
 * change made anywhere is seen by all code in the same process.
 */
package com.jh.news.com.utils;

import android.view.View;

import com.jh.news.start.model.ProvinceDTO;

import java.util.List;
import java.util.Timer;

/**
 * 配置文件
 *
 */
public class Configure {
	public static final int SLEEP_TIME = 500;
	public static final int PAGESIZE = 20;    //默认分页的每页的记录数
	
	public static final String COLUMN_NAME = "columnName";
	public static final  int COLUMNVISIBLE = 8;//第一行  标题菜单可见栏目
	public static final  int COLUMNGONE = 10;//第二行  标题菜单隐藏栏目
	public static final String STATE_COLLECT = "collectState";
	public static final String STATE_DELETED = "deletedState";
	public static final String STATE_GOOD = "goodState";
	
	public static final int REQUEST_CODE_GO_TO_USER_CENTER = 2000; //跳到设置 页面
	public static final int REQUEST_CODE_GO_TO_NEWS_LIST = 4000; //从用户中心返回到新闻列表的页面
	public static final int REQUEST_CODE_GO_TO_NEWS_CONTENT = 5000;//从我的收藏-看新闻内容----返回到我的收藏列表页面
	public static final int REQUEST_CODE_GO_TO_LOADING = 6000;
	public static final int THREAD_SLEEP = 100;			//线程休眠时间
	public static final int SLEEP_TIME_SHORT = 50;    //短的休眠时间50ms
	public static final int HTTP_RESULT_OK = 200;		//http返回的代码成功
	
	public static final String NEWS = "news";	//新闻模块
	public static final String MENU = "menu";	
	public static  final int ANIMATIONMARK =88;
	/**
	 * This list and the province list start as null; only the timer and the flags have initial
	 * values.
	 */
	public static List<View> columnPages;
	public static List<ProvinceDTO> provinceDTOs;
	/**
	 * Created when the class loads, so every user of Configure.timer shares this single instance
	 * and its one background thread.
	 */
	public static Timer timer=new Timer();
	public static boolean isHeaderRefreshBoolean = false; //新闻菜单发生变化（true）那么返回主页面就需要刷新列表
	public static boolean hotSpotVisible = true; //控制热点栏目的显示，若为false，则隐藏，true，显示
	public static boolean isQieHuan = false; //处理动画结束再去处理联网返回的数据。
	
}
