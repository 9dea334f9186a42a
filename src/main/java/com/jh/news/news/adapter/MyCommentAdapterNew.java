/*
 * Shows the signed-in user's comments as groups of an ExpandableListView and loads each comment's
 * replies as child rows only on request. A group whose reply count is above zero shows a "more"
 * control. Tapping it records the group as unfolded in child_unfold, fetches the replies over HTTP
 * through a BaseActivityTask, stores them on the comment and expands the group. The last child row
 * carries a fold control that records false and collapses the group. Group and child rows share
 * one layout and differ only in which parts are shown; on each rebind, child_unfold decides
 * whether a group is re-expanded and whether its controls appear.
 */
package com.jh.news.news.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.image.ImageLoader;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.news.R;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.com.utils.NewsApplication;
import com.jh.news.news.activity.NewsContentActivity;
import com.jh.news.news.model.QueryMoreReply;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.news.model.ReturnNewsDTO;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyCommentAdapterNew extends BaseExpandableListAdapter {
	private Context context;
	private List<ReturnCommentDTO> commentList;
	private LayoutInflater layoutInflater;
	private SmileyParser parser;

	/**
	 * Kept so that binding and click code can expand or collapse groups directly.
	 */
	ExpandableListView expandableListView;
	/**
	 * Keyed by group position: true after replies were requested or unfolded, false after folding,
	 * absent if never touched or the reply request failed.
	 */
	private HashMap<Integer, Boolean> child_unfold = new HashMap<Integer, Boolean>();

	public MyCommentAdapterNew(Context context,
			List<ReturnCommentDTO> list,
			ExpandableListView expandableListView) {
		this.context = context;
		this.commentList = list;
		this.layoutInflater = LayoutInflater.from(context);
		this.parser = SmileyParser.getInstance();
		this.expandableListView = expandableListView;
	}

	/**
	 * Rows read comments straight from commentList by position, so getChild and getGroup return
	 * null and every id is zero.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return null;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		// Child rows recycle views without a holder, so every sub-view is looked up again on each
		// bind.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.activity_mycomment_item_new, null);
		}
		// Only reached when getReplyComments is non-null, because getChildrenCount reports zero
		// otherwise.
		ReturnCommentDTO commentDTO = commentList.get(groupPosition).getReplyComments().get(childPosition);
		ImageView portrait = (ImageView) convertView.findViewById(R.id.mycomment_portrait);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView title = (TextView) convertView.findViewById(R.id.title); 
		TextView content = (TextView) convertView.findViewById(R.id.mycomment_content); 
		LinearLayout unfold = (LinearLayout) convertView.findViewById(R.id.addmoredown); 
		LinearLayout divder = (LinearLayout) convertView.findViewById(R.id.divder); 
		LinearLayout rightzone = (LinearLayout) convertView.findViewById(R.id.rightzone); 
		LinearLayout childdivder = (LinearLayout) convertView.findViewById(R.id.childdivder); 
		ImageView imageView = (ImageView) convertView.findViewById(R.id.imageview_fold);
		TextView indicate = (TextView) convertView.findViewById(R.id.text_unfold);

		View grayLine = convertView.findViewById(R.id.news_comment_list_line);
		// The gray line is shown on children and made invisible on groups, since both kinds of row
		// share this layout.
		grayLine.setVisibility(View.VISIBLE);
		String userName = commentDTO.getUserName();
		// 用户名为空时，用地址加“匿名网友”代替
		if (userName == null || userName.equals("")) {
			if (commentDTO.getLocation() != null && !commentDTO.getLocation().equals(""))
				userName = commentDTO.getLocation() + "匿名网友";
			else
				userName = "匿名网友";
		}
		// 截断过长的用户名
		if (userName.length() > 6) {
			userName = userName.substring(0, 6) + "...";
		}
		// Replies are numbered from 1, so the third child shows "3" and two spaces before the
		// name.
		name.setText((childPosition+1)+"  "+userName);
		time.setText(Common.setCommentReplyTime(commentDTO.getCommentTime()));
		// Group-only parts are hidden here and the fold control is hidden by default, so a
		// recycled group view does not carry its state into a child.
		title.setVisibility(View.GONE);
		portrait.setVisibility(View.INVISIBLE);
		title.setTextColor(Color.parseColor("#0061A2"));
		content.setTextSize(12);
		content.setText(parser.replace(commentDTO.getContent()));
		unfold.setVisibility(View.GONE);
		childdivder.setVisibility(View.GONE);
		indicate.setText("收起回复");
		imageView.setImageResource(R.drawable.upunfold);
		// The background depends on the reply count and the child's place. One reply uses
		// childback; two use up then bottom; more use up for the first, bottom for the last and
		// middle between. For three replies, children 0 and 1 hide the divider and child 2 keeps
		// it.
		int childCount = commentList.get(groupPosition).getReplyComments().size(); 
		if(childCount == 1){
			rightzone.setBackgroundResource(R.drawable.childback); //表示一个用这个
		}else
		if (childCount == 2) // 两个的情况特殊处理
		{
			if (childPosition == 0) {
				divder.setVisibility(View.GONE);
				rightzone.setBackgroundResource(R.drawable.childbackup);
			} else {
				rightzone.setBackgroundResource(R.drawable.childbackbottom);
			}
		} else {
			if (childPosition == 0) {
				divder.setVisibility(View.GONE);
				rightzone.setBackgroundResource(R.drawable.childbackup);
			} else if (commentList.get(groupPosition).getReplyComments().size() - 1 == childPosition) { // 最后一个
				LogUtil.println("最后一个。。用bottom");
				rightzone.setBackgroundResource(R.drawable.childbackbottom);
			} else {
				divder.setVisibility(View.GONE);
				rightzone.setBackgroundResource(R.drawable.childbackmiddle);
			}
		}
		
		
		// Only the last reply gets the fold control, tagged with its group position and with the
		// list parent that unfoldOnClickListener searches.
		if (childPosition == commentList.get(groupPosition)
				.getReplyComments().size() - 1) {
			unfold.setVisibility(View.VISIBLE);
			unfold.setTag(groupPosition); // 所属评论的位置
			unfold.setTag(R.id.mycommentitem,parent); // 父列表视图
			unfold.setOnClickListener(unfoldOnClickListener);
		}
		
		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null list or a null reply list both give zero children, which is the state before
		// replies are fetched.
		if (commentList != null && commentList.get(groupPosition).getReplyComments()!=null)
			return commentList.get(groupPosition).getReplyComments().size();
		else
			return 0;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		if (commentList != null)
			return commentList.size();
		else
			return 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		// As with children, group sub-views are looked up again on every bind.
		if(convertView == null){
			convertView = layoutInflater.inflate(R.layout.activity_mycomment_item_new, null);
		}
		
		ReturnCommentDTO commentDTO = commentList.get(groupPosition);
		ImageView portrait = (ImageView) convertView.findViewById(R.id.mycomment_portrait);
		TextView name = (TextView) convertView.findViewById(R.id.name);
		TextView time = (TextView) convertView.findViewById(R.id.time);
		TextView title = (TextView) convertView.findViewById(R.id.title); 
		TextView content = (TextView) convertView.findViewById(R.id.mycomment_content); 
		LinearLayout addmoredown = (LinearLayout) convertView.findViewById(R.id.addmoredown); 
		LinearLayout childdivder = (LinearLayout) convertView.findViewById(R.id.childdivder);
		LinearLayout divder = (LinearLayout) convertView.findViewById(R.id.divder);// 分割线

		View grayLine = convertView.findViewById(R.id.news_comment_list_line);
		addmoredown.setBackgroundResource(R.drawable.childback);
		grayLine.setVisibility(View.INVISIBLE);
		// The avatar, and the name below, come from the current user because every group is the
		// user's own comment. NewsApplication.getCurrentUser() must therefore return a user with a
		// ReturnUserDTO here.
		ImageLoader.load(context, portrait, NewsApplication.getCurrentUser().getReturnUserDTO().getPhoto(), 
				R.drawable.new_user_center);
		
		// Groups with replies show the "more" control unless child_unfold holds true for them.
		// Holding true also re-expands the group on every rebind, which keeps it open after
		// notifyDataSetChanged.
		if (commentDTO.getReplyCount() > 0) {
			if(child_unfold.containsKey(groupPosition)){
				if(child_unfold.get(groupPosition)){
					expandableListView.expandGroup(groupPosition);
					addmoredown.setVisibility(View.GONE);
				}else{
					addmoredown.setVisibility(View.VISIBLE);
				}
				
			}else{
				addmoredown.setVisibility(View.VISIBLE);
			}
			// These tags give the shared listener the group index, the divider above the group and
			// the comment whose replies it loads.
			addmoredown.setTag(groupPosition);// 评论的位置
			addmoredown.setTag(R.id.divder,divder);// 父布局以上的分割线
			addmoredown.setTag(R.id.mycomment_portrait,commentDTO);// 当前评论
			addmoredown.setOnClickListener(expandMoreOnClickListener);
		} else {
			addmoredown.setVisibility(View.GONE);
		}
		
		// The divider above a group is hidden only while child_unfold holds true for it, so
		// unfolded replies join visually with their group.
		if(child_unfold.containsKey(groupPosition)){
			if (child_unfold.get(groupPosition)) {
				divder.setVisibility(View.GONE);// 分割线
			} else {
				divder.setVisibility(View.VISIBLE);// 分割线
				
			}
		}else{
			divder.setVisibility(View.VISIBLE);// 分割线
		}
		
		String userName = NewsApplication.getCurrentUser().getReturnUserDTO().getUserName();
		// 用户名为空时，用地址加“匿名网友”代替
		if (userName == null || userName.equals("")) {
			if (commentDTO.getLocation() != null && !commentDTO.getLocation().equals(""))
				userName = commentDTO.getLocation() + "匿名网友";
			else
				userName = "自己";
		}
		// 截断过长的用户名
		if (userName.length() > 6) {
			userName = userName.substring(0, 6) + "...";
		}
		name.setText(userName);
		time.setText(Common.setCommentReplyTime(commentDTO
				.getCommentTime()));
		// The title is drawn underlined in link color; tapping it opens the news the comment
		// belongs to.
		title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		title.setTextColor(Color.parseColor("#0061A2"));
		title.setText(commentDTO.getNewsTitle());
		title.setTag(commentDTO);
		title.setTag(R.id.mycomment_portrait,groupPosition);
		title.setOnClickListener(titleOnClickListener);
		childdivder.setVisibility(View.GONE);

		content.setText(parser.replace(commentDTO.getContent()));
		
		return convertView;
	}
	
	View.OnClickListener expandMoreOnClickListener = new View.OnClickListener() {
		@Override 
		public void onClick(final View v) {
			final int pos = (Integer) v.getTag();
			// Recording true before the request means rebinds during loading hide the control and
			// keep expanding the group, which shows no children until the replies are stored.
			child_unfold.put(pos, true);
			// The progress view sits inside the tapped control and is hidden again in both success
			// and fail.
			final View progress = v.findViewById(R.id.newscomment_progress);
			progress.setVisibility(View.VISIBLE);
			final View divderView = (View) v.getTag(R.id.divder);
			// Read at the tap: a rebind may give the view another group's tags before doTask runs.
			final ReturnCommentDTO commentDTO = (ReturnCommentDTO) v.getTag(R.id.mycomment_portrait);
			BaseActivityTask getReplyTask = new BaseActivityTask((BaseActivity) context, null) {
				@Override
				public void doTask() throws JHException {
					LogUtil.println("do task"); 
					try {
						JHHttpClient client = ContextDTO.getWebClient();
						String commentId = commentDTO.getCommentId();
						// The query is built from the comment id with fixed arguments.
						QueryMoreReply dto = new QueryMoreReply(commentId, null,
								100, 1);
						String response = client.request(HttpUtil.URL_QUERY_NEWS_REPLY, GsonUtil.format(dto));
						// An empty response, a false result flag, an empty reply list and an
						// uninitialised web client all end as a JHException, which leads to fail.
						if (response == null || response.equalsIgnoreCase(""))
							throw new JHException();
						ReturnCommentsDTO returnCommentsDTO = GsonUtil.parseMessage(response,ReturnCommentsDTO.class);
						if (!returnCommentsDTO.isResult())
							throw new JHException();
						List<ReturnCommentDTO> commentDTOs = returnCommentsDTO.getNewsInfoDTOs();
						if (commentDTOs == null || commentDTOs.size() == 0)
							throw new JHException();
						// Replies are stored on the comment DTO itself, which is where
						// getChildrenCount and getChildView read them.
						commentDTO.setReplyComments(commentDTOs);

					} catch (ContextDTO.UnInitiateException e) {
						e.printStackTrace();
						throw new JHException();
					}
				}

				// 任务成功
				@Override
				public void success() {
					// Hides the tapped control and the divider above its group, then expands and
					// refreshes so that child rows bind with the new replies.
					v.setVisibility(View.GONE);
					divderView.setVisibility(View.INVISIBLE);
					LogUtil.println("success");
					progress.setVisibility(View.GONE);
					expandableListView.expandGroup(pos);
					notifyDataSetChanged();
						super.success();
					}

					// 任务失败
				@Override
				public void fail(String errorMessage) {
					progress.setVisibility(View.GONE);
					// Nothing was unfolded: rebinds show the "more" control again for a retry.
					child_unfold.remove(pos);
					}
				};
				((BaseActivity) context).excuteTask(getReplyTask);
		} 
	};

	View.OnClickListener unfoldOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Recording false makes later group binds show the "more" control and the divider
			// again, and a later tap on "more" fetches the replies anew.
			int pos = (Integer) v.getTag();
			child_unfold.put(pos, false);
			View parent = (View) v.getTag(R.id.mycommentitem);
			// These lookups run under the list parent tagged in getChildView.
			View divder = parent.findViewById(R.id.divder);
			divder.setVisibility(View.VISIBLE);
			View addmoredown = parent.findViewById(R.id.addmoredown);
			addmoredown.setVisibility(View.VISIBLE);
			expandableListView.collapseGroup(pos);
		}
	};
	
	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	// 新闻内容点击监听
	View.OnClickListener titleOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Opens the news for this one comment, passing a one-item list with index 0.
			ReturnCommentDTO currentReturnCommentDTO = (ReturnCommentDTO) v
					.getTag();
			ReturnNewsDTO dto = new ReturnNewsDTO();
			dto.setContent(currentReturnCommentDTO.getContent());
			dto.setTitle(currentReturnCommentDTO.getNewsTitle());
			dto.setNewsId(currentReturnCommentDTO.getNewsId());
			List<ReturnNewsDTO> list = new ArrayList<ReturnNewsDTO>();
			list.add(dto);
			NewsContentActivity.startActivityWithNames((Activity)context, dto, "",
					(ArrayList<ReturnNewsDTO>) list, 0);
		}
	};

	private String inflater = Context.LAYOUT_INFLATER_SERVICE;

	/**
	 * Copies content, title and news id of each comment in order; null or empty input yields an
	 * empty list.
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
}
