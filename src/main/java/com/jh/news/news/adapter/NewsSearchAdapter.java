/*
 * Binds ReturnNewsDTO items to rows of news_simple_item using a view holder. getView fills the
 * title, summary, image and time. The time text comes from timeText, which subclasses such as
 * MyFavouriteAdapter override to show a different date. setList swaps in a whole new list and
 * refreshes.
 */
package com.jh.news.news.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 搜索结果的新闻行：缩略图、标题、摘要和发布时间。点击由搜索页处理
 */
public class NewsSearchAdapter extends BaseAdapter {

	protected Activity context;
	private LayoutInflater inflater;
	protected List<ReturnNewsDTO> list;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	public NewsSearchAdapter(Activity context, List<ReturnNewsDTO> list) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		// A null list becomes an empty one, so getCount and getView never dereference null.
		this.list = list == null ? new ArrayList<ReturnNewsDTO>() : list;
	}

	/**
	 * 换成新的搜索结果并刷新
	 */
	public void setList(List<ReturnNewsDTO> list) {
		this.list = list == null ? new ArrayList<ReturnNewsDTO>() : list;
		notifyDataSetChanged();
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Views are inflated and looked up only for new rows; recycled rows carry their holder in
		// the tag.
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
		// Every field is set on each bind, with null content as an empty string, so a recycled row
		// never keeps the previous item's text.
		holder.content.setText(news.getContent() == null ? "" : news.getContent());
		holder.time.setText(timeText(news));
		// Visibility is set both ways because a recycled row may have hidden its image for an
		// earlier item.
		if (news.getNewsPhotoURL() == null || news.getNewsPhotoURL().length() == 0) {
			holder.image.setVisibility(View.GONE);
		} else {
			holder.image.setVisibility(View.VISIBLE);
			ImageLoader.load(context, holder.image, news.getNewsPhotoURL(), R.drawable.default_news);
		}
		return convertView;
	}

	/**
	 * 行中显示的时间：发布时间
	 */
	protected String timeText(ReturnNewsDTO news) {
		// Formats the creation time as yyyy-MM-dd HH:mm, or returns an empty string when there is
		// none.
		return news.getCreatedDate() == null ? "" : format.format(news.getCreatedDate());
	}

	static class ViewHolder {
		ImageView image;
		TextView title;
		TextView content;
		TextView time;
	}
}
