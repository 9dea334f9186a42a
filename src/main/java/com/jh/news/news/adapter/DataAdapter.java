/*
 * Shows news items as list rows with title, trimmed summary, optional image, view count, a pinned
 * marker and a creation time formatted by Common. Rows are recycled: a Bean holding a row's views
 * is made once per inflated view and kept in its tag. Titles of items ReadStatus reports as read,
 * under the current paper and part in ConfigureCache, are drawn grey.
 */
package com.jh.news.news.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.news.R;
import com.jh.news.com.controller.ReadStatus;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.ConfigureCache;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.LogUtil;

import java.util.List;

public class DataAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Public and held by reference; code that changes it must call notifyDataSetChanged.
	 */
	public List<ReturnNewsDTO> newsList;

	public DataAdapter(Context context, List<ReturnNewsDTO> newsList) {
		mContext = context;
		this.newsList = newsList;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows.
		return newsList != null ? newsList.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return newsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Bean bean = null;
		// Only a new row is inflated and given a Bean; a recycled row takes its Bean back from the
		// tag below.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.partitem, null);
			bean = new Bean();
			bean.setContent((TextView) convertView.findViewById(R.id.content));
			bean.setTitle((TextView) convertView.findViewById(R.id.title));
			bean.setView(convertView);
			bean.setIcon((ImageView) convertView.findViewById(R.id.icon));
			bean.setDsrkg((TextView) convertView.findViewById(R.id.dsrkg));
			bean.setCreatedate((TextView) convertView
					.findViewById(R.id.createdate));
			bean.setOntop((ImageView) convertView.findViewById(R.id.ontop));
			convertView.setTag(bean);
		}

		if (bean == null) {
			bean = (Bean) convertView.getTag();
		}

		ReturnNewsDTO newsDTO = newsList.get(position);

		// isEmpty also covers null content.
		if (TextUtils.isEmpty(newsDTO.getContent())) {
			bean.getContent().setText("");
		} else {
			bean.getContent().setText(newsDTO.getContent().trim());
		}
		String url = newsDTO.getNewsPhotoURL();
		// Rows without a photo URL hide the icon, so a recycled row does not keep showing another
		// item's image area.
		if (!TextUtils.isEmpty(url)) {
			bean.getIcon().setVisibility(View.VISIBLE);
			ImageLoader.load(mContext, bean.getIcon(), url,
					R.drawable.default_news);
		} else {
			bean.getIcon().setVisibility(View.GONE);
		}
		// Read state is keyed by the current paper id, part id and news id; a recycled row gets its
		// colour back for an unread item. The NullPointerException is caught for when no current
		// page or part is set, and the title colour is then left as it is.
		try {
			boolean isRead = ReadStatus.hasRead(
					ConfigureCache.CreenNewPage.getPaperId(), ConfigureCache.CreenReturnPart.getPartId(), newsDTO.getNewsId());
			if(isRead){
				bean.getTitle().setTextColor(Color.parseColor("#999999"));
			} else {
				bean.getTitle().setTextColor(mContext.getResources().getColor(R.color.news_title_text));
			}
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
		// Only the value 1 shows the pinned marker.
		if (newsDTO.getOnTop() == 1) {//设置置顶显示
			bean.getOntop().setVisibility(View.VISIBLE);
		} else {
			bean.getOntop().setVisibility(View.GONE);
		}
		// The title must be non-null.
		bean.getTitle().setText(newsDTO.getTitle().trim());
		// The view count is followed by the dsrkg string resource.
		bean.getDsrkg().setText(
				newsDTO.getViewCount() + getString(R.string.dsrkg));
		LogUtil.println(newsDTO.getCreatedDate().toLocaleString());
		bean.getCreatedate().setText(
				Common.setCommentReplyTime(newsDTO.getCreatedDate()));
		return convertView;
	}

	/**
	 * Resolves a string resource id through the context's resources.
	 */
	private String getString(Integer id) {
		return mContext.getResources().getString(id);
	}

	/**
	 * Views of one row, kept in its tag.
	 */
	class Bean {
		private ImageView icon;
		private TextView title;
		private TextView content;
		private TextView dsrkg;
		private TextView createdate;
		private View view;
		private ImageView ontop;

		public ImageView getIcon() {
			return icon;
		}

		public void setIcon(ImageView icon) {
			this.icon = icon;
		}

		public TextView getTitle() {
			return title;
		}

		public void setTitle(TextView title) {
			this.title = title;
		}

		public TextView getContent() {
			return content;
		}

		public void setContent(TextView content) {
			this.content = content;
		}

		public View getView() {
			return view;
		}

		public void setView(View view) {
			this.view = view;
		}

		public TextView getDsrkg() {
			return dsrkg;
		}

		public void setDsrkg(TextView dsrkg) {
			this.dsrkg = dsrkg;
		}

		public TextView getCreatedate() {
			return createdate;
		}

		public void setCreatedate(TextView createdate) {
			this.createdate = createdate;
		}

		public ImageView getOntop() {
			return ontop;
		}

		public void setOntop(ImageView ontop) {
			this.ontop = ontop;
		}
	}
}
