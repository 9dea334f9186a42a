package com.jh.news.news.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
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
public class MyFavouriteAdapter extends BaseAdapter {

	public static final String FROM_FAVOURITE = "fromfav";

	private Activity context;
	private LayoutInflater inflater;
	private List<ReturnNewsDTO> list;
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public MyFavouriteAdapter(Activity context, List<ReturnNewsDTO> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.list = list == null ? new ArrayList<ReturnNewsDTO>() : list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.news_simple_item, parent, false);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.news_simple_item_image);
			holder.title = (TextView) convertView.findViewById(R.id.news_simple_item_title);
			holder.content = (TextView) convertView.findViewById(R.id.news_simple_item_content);
			holder.time = (TextView) convertView.findViewById(R.id.news_simple_item_time);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ReturnNewsDTO news = list.get(position);
		holder.title.setText(news.getTitle());
		holder.content.setText(news.getContent() == null ? "" : news.getContent());
		if (news.getFavoriteDate() == null) {
			holder.time.setText("");
		} else {
			long time = news.getFavoriteDate().getTime();
			holder.time.setText(context.getString(R.string.article_favourite_time) + " " + Utils.getStringTime(time)
					+ " " + timeFormat.format(news.getFavoriteDate()));
		}
		if (news.getNewsPhotoURL() == null || news.getNewsPhotoURL().length() == 0) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.load(context, holder.image, news.getNewsPhotoURL(), R.drawable.default_news);
		}
		convertView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				openNews(position);
			}
		});
		return convertView;
	}

	/**
	 * 打开第position条收藏，可在全部收藏之间翻看
	 */
	private void openNews(int position) {
		if (position < 0 || position >= list.size()) {
			return;
		}
		ArrayList<ReturnNewsDTO> allNews = list instanceof ArrayList ? (ArrayList<ReturnNewsDTO>) list
				: new ArrayList<ReturnNewsDTO>(list);
		NewsContentActivity.startActivityWithNames(context, list.get(position),
				context.getString(R.string.my_favourite), allNews, position, FROM_FAVOURITE);
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView content;
		TextView time;
	}
}
