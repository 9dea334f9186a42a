/*
 * Shows the current user's comments in a flat list, one row per comment, with a date heading that
 * appears only where the day string changes from the row above. Each row's text comes from a
 * second list, listExpressionParse, at the same position, so the two lists must keep the same
 * length and order. Tapping a title opens the news screen with every comment converted to a news
 * item. Tapping delete asks for confirmation and calls the comment's own delete request. On
 * success the entry is removed from both lists and the hosting Activity is asked to update its
 * count.
 */
package com.jh.news.news.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.news.R;
import com.jh.news.com.utils.Utils;
import com.jh.news.com.view.ProgressDialog;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.activity.NewsDialog;
import com.jh.news.news.model.ICommentNumber;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的评论适配类
 */
public class MyCommentAdapter extends BaseAdapter {
	/**
	 * Created anew for each confirmed delete and dismissed from the delete callback.
	 */
	private ProgressDialog dialogDelete; // 正在删除
	private NewsDialog newsDialog;
	protected Activity context;
	protected List<ReturnCommentDTO> listAllNewsComment; // 该用户所有评论
	/**
	 * Pre-parsed comment text shown in each row; element i belongs to element i of
	 * listAllNewsComment.
	 */
	protected List<CharSequence> listExpressionParse;
	protected LayoutInflater inflater;

	/**
	 * These are single shared listener instances; they tell rows apart only by the tags set in
	 * getView.
	 */
	protected NewsContentOnClickListener newsContentOnClickListener = new NewsContentOnClickListener(); // 内容点击监听
	protected DeleteOnClickListener deleteOnClickListener = new DeleteOnClickListener(); // 删除监听

	/**
	 * Sets only the context; with this constructor the lists and the inflater stay null.
	 */
	public MyCommentAdapter(Activity context) {
		super();
		this.context = context;
	}
	public MyCommentAdapter(Activity context, List<ReturnCommentDTO> listAllNewsComment, List<CharSequence> listExpressionParse) {
		super();
		this.context = context;
		this.listAllNewsComment = listAllNewsComment;
		this.listExpressionParse = listExpressionParse;
		this.inflater = LayoutInflater.from(context);
	}

	/**
	 * Copies content, title and news id of each comment in order, so index i in the result matches
	 * row i; null or empty input yields an empty list.
	 */
	private List<ReturnNewsDTO> returnCommentDTO2ReturnNewsDTO(List<ReturnCommentDTO> listAllNewsComment) {
		List<ReturnNewsDTO> returnNewsDTOs = new ArrayList<ReturnNewsDTO>();
		if (listAllNewsComment != null && listAllNewsComment.size() > 0) {
			for (ReturnCommentDTO returnCommentDTO : listAllNewsComment) {
				ReturnNewsDTO news = new ReturnNewsDTO();
				news.setContent(returnCommentDTO.getContent());
				news.setTitle(returnCommentDTO.getNewsTitle());
				news.setNewsId(returnCommentDTO.getNewsId());
				returnNewsDTOs.add(news);
			}
		}
		return returnNewsDTOs;
	}

	@Override
	public int getCount() {
		return listAllNewsComment.size();
	}
	@Override
	public Object getItem(int position) {
		return listAllNewsComment.get(position);
	}
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Returning false for every position turns off row selection; the title and delete views carry
	 * their own click listeners instead.
	 */
	@Override
	public boolean isEnabled(int position) {
		return false; // 关闭这一项的点击事件
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view;
		final ViewHolder holder;
		// Recycled rows reuse the holder stored as the view tag, so the view lookups below run
		// only once per inflated row.
		if (convertView != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = inflater.inflate(R.layout.activity_my_comment_item, null);
			holder = new ViewHolder();
			holder.tvDate = (TextView) view.findViewById(R.id.activity_my_comment_item_date);
			holder.tvTitle = (TextView) view.findViewById(R.id.activity_my_comment_item_title);
			holder.ivDelete = (RelativeLayout) view.findViewById(R.id.activity_my_comment_item_delete);
			holder.paopao = (RelativeLayout) view.findViewById(R.id.activity_my_comment_item_paopao);
			holder.tvContent = (TextView) view.findViewById(R.id.activity_my_comment_item_content);
			holder.tvTime = (TextView) view.findViewById(R.id.activity_my_comment_item_time);
			holder.tvLocation = (TextView) view.findViewById(R.id.activity_my_comment_item_location);
			holder.ivLine = (ImageView) view.findViewById(R.id.activity_my_comment_item_line);
			view.setTag(holder);
		}
		// getCommentTime must not be null here, because its millisecond value drives both the date
		// heading and the detail time.
		ReturnCommentDTO currentReturnCommentDTO = listAllNewsComment.get(position);
		long time = currentReturnCommentDTO.getCommentTime().getTime();
		String currentTime = Utils.getStringTime(time);
		holder.tvDate.setText(currentTime);
		holder.tvTitle.setText(currentReturnCommentDTO.getNewsTitle());
		holder.tvContent.setText(listExpressionParse.get(position));
		holder.tvTime.setText(getDetailTime(time));
		holder.tvLocation.setText(currentReturnCommentDTO.getGeographicInformation());
		// Visibility is reset before the comparison because a recycled row may still carry the
		// hidden heading or visible line of another position.
		holder.tvDate.setVisibility(View.VISIBLE);
		holder.ivLine.setVisibility(View.GONE);
		// Each row compares its day string with the previous row's. If rows 3 and 4 yield the same
		// string, row 4 hides its heading; if they differ, row 4 shows both the heading and the
		// separator line. Row 0 always shows the heading without the line.
		if (position > 0) {
			ReturnCommentDTO previous = listAllNewsComment.get(position - 1);
			String previousTime = Utils.getStringTime(previous.getCommentTime().getTime());
			if (currentTime.equals(previousTime)) {
				holder.tvDate.setVisibility(View.GONE);
			} else {
				holder.tvDate.setVisibility(View.VISIBLE);
				holder.ivLine.setVisibility(View.VISIBLE);
			}
		}
		// Two keyed tags let the shared title listener recover both the comment and its row index.
		holder.tvTitle.setTag(R.id.scrollgridview_default_news, currentReturnCommentDTO);
		holder.tvTitle.setTag(R.id.scrollgridview_part_position, position);
		holder.tvTitle.setOnClickListener(newsContentOnClickListener);
		// The delete view carries only the position, which is read back when the delete is
		// confirmed.
		holder.ivDelete.setTag(position);
		holder.ivDelete.setOnClickListener(deleteOnClickListener);
		return view;
	}
	// 新闻内容点击监听
	private class NewsContentOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			ReturnCommentDTO currentReturnCommentDTO = (ReturnCommentDTO) v.getTag(R.id.scrollgridview_default_news);
			ReturnNewsDTO dto = new ReturnNewsDTO();
			dto.setContent(currentReturnCommentDTO.getContent());
			dto.setTitle(currentReturnCommentDTO.getNewsTitle());
			dto.setNewsId(currentReturnCommentDTO.getNewsId());
			// The tapped row's position is passed as the index into the converted list of all
			// comments.
			NewsContentActivity.startActivityWithNames(context, dto, "", (ArrayList<ReturnNewsDTO>) returnCommentDTO2ReturnNewsDTO(listAllNewsComment), (Integer)v.getTag(R.id.scrollgridview_part_position));
		}
	}
	// 删除监听
	private class DeleteOnClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			Integer position = (Integer)v.getTag();
			deleteCurrentComment(position);
		}
	}

	// 删除当前评论
	private void deleteCurrentComment(final int position) {
		// The left button confirms the delete; the right button only closes the dialog.
		newsDialog = new NewsDialog(context, context.getString(R.string.clear_current_comment), true);
		newsDialog.show();
		newsDialog.setLeftButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newsDialog.dismiss();
				dialogDelete = new ProgressDialog(context, context.getString(R.string.is_deleteing), true);
				dialogDelete.show();
				// The position was captured when the row was bound. The removal below uses that
				// same index in both lists to keep them aligned.
				final ReturnCommentDTO currentReturnCommentDTO = listAllNewsComment.get(position);
				currentReturnCommentDTO.queryDeleteComment(context, new Runnable() {
					@Override
					public void run() {
						dialogDelete.dismiss();
						// The outcome is read from the DTO after queryDeleteComment calls back; it
						// is not passed to the Runnable.
						boolean result = currentReturnCommentDTO.isResult();
						if (result) { // 成功
							listAllNewsComment.remove(position);
							listExpressionParse.remove(position);
							// After the data change, context is cast to ICommentNumber to update
							// the count, so the hosting Activity must implement that interface.
							notifyDataSetChanged();
							((ICommentNumber)context).setNumber();
							Toast.makeText(context, context.getString(R.string.delete_success), Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(context, context.getString(R.string.delete_falied), Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		});
		newsDialog.setRightButtonOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newsDialog.dismiss();
			}
		});
		newsDialog.show();
	}

	@SuppressLint("SimpleDateFormat")
	private String getDetailTime(long time) {
		// The pattern gives a four-digit year, two-digit month and day joined by dots, then a
		// 24-hour hour and minute.
		SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		return format.format(time);
	}

	//评论item布局
	public static class ViewHolder {
		public TextView tvDate; // 「今天、昨天、2014.01.14」
		private ImageView ivLine; // 灰色时间背景横线
		public TextView tvTitle;// 新闻标题
		/**
		 * Holds the RelativeLayout that acts as the delete button.
		 */
		public View ivDelete;// 删除
		public ImageView loc_icon;//地图标记
		public View paopao;
		public TextView tvContent; // 评论内容
		public TextView tvTime; // 评论时间
		public TextView tvLocation; // 评论地址
	}
}
