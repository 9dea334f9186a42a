/*
 * Reuses NewsSearchAdapter's rows for favourites and changes two things. The time column shows
 * when the news was favourited instead of when it was created. Each row opens the news page
 * itself, passing the whole favourites list and the row's position.
 */
package com.jh.news.news.adapter;

import android.app.Activity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.jh.news.R;
import com.jh.news.com.utils.Utils;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏的新闻行：缩略图、标题、摘要和收藏时间（今天、昨天或日期加时刻）。
 * 点击一行打开新闻页（带"fromfav"，新闻页因此不读本地缓存而重新取正文），可在收藏之间左右翻看；
 * 新闻页以请求码5000打开，返回后由收藏页重新加载
 */
public class MyFavouriteAdapter extends NewsSearchAdapter {

	public static final String FROM_FAVOURITE = "fromfav";

	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public MyFavouriteAdapter(Activity context, List<ReturnNewsDTO> list) {
		super(context, list);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		convertView = super.getView(position, convertView, parent);
		// Set on every bind because recycled rows move to other positions; each listener captures
		// its own final position.
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openNews(position);
			}
		});
		return convertView;
	}

	/**
	 * 收藏时间：今天、昨天或日期，加时刻
	 */
	@Override
	protected String timeText(ReturnNewsDTO news) {
		// A news item with no favourite date gets an empty time column.
		if (news.getFavoriteDate() == null) {
			return "";
		}
		return context.getString(R.string.article_favourite_time) + " "
				+ Utils.getStringTime(news.getFavoriteDate().getTime()) + " " + timeFormat.format(news.getFavoriteDate());
	}

	/**
	 * 打开第position条收藏，可在全部收藏之间翻看
	 */
	private void openNews(int position) {
		if (position < 0 || position >= list.size()) {
			return;
		}
		// The list must be passed as an ArrayList: the adapter's own list when it already is one,
		// otherwise a copy, with the tapped index.
		ArrayList<ReturnNewsDTO> allNews = list instanceof ArrayList ? (ArrayList<ReturnNewsDTO>) list
				: new ArrayList<ReturnNewsDTO>(list);
		NewsContentActivity.startActivityWithNames(context, list.get(position),
				context.getString(R.string.my_favourite), allNews, position, FROM_FAVOURITE);
	}
}
