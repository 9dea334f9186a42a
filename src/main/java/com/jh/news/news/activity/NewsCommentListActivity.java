/*
 * Shows every comment on one news item, loaded page by page through
 * ReturnNewsDTO.queryRefreshNewsCommentList, whose callback reads news.getReturnCommentsDTO() on
 * the UI thread. Each loaded comment is flattened into comments, followed by its replies, and a
 * smiley-parsed copy of its text sits at the same index in parsedContents. The adapter is built on
 * these same two lists. A header pull, a tap on the tip, or a return after a posted comment
 * reloads page 1, which replaces everything. A footer pull asks for currentPage + 1, and the
 * loading flag lets only one request run at a time.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.jh.common.about.view.PullToRefreshView;
import com.jh.common.about.view.PullToRefreshView.OnFooterRefreshListener;
import com.jh.common.about.view.PullToRefreshView.OnHeaderRefreshListener;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.news.adapter.CommentListAdapter;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnCommentsDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 一条新闻的全部评论：每页20条（ReturnNewsDTO.queryRefreshNewsCommentList），下拉重取第一页，上拉取下一页；
 * 每条评论后面跟着它的回复。回复和写评论都经过NewsCommentActivity，发表后重取第一页。
 */
public class NewsCommentListActivity extends BaseActivity {

	/**
	 * Intent extra key for the serialized ReturnNewsDTO; without it onCreate finishes at once.
	 */
	public static final String NEWS = "news";
	/**
	 * Only used by the no-more check: a later page shorter than this is taken as the end.
	 */
	private static final int PAGE_SIZE = 20;

	private ReturnNewsDTO news;
	private PullToRefreshView refreshView;
	private ListView listView;
	private TextView tipView;
	private TextView titleView;
	private CommentListAdapter adapter;
	/**
	 * 展开后的评论（评论、它的回复、下一条评论……），与parsedContents一一对应
	 */
	private List<ReturnCommentDTO> comments = new ArrayList<ReturnCommentDTO>();
	private List<CharSequence> parsedContents = new ArrayList<CharSequence>();
	/**
	 * 已显示的评论id，翻页时去掉因新评论而后移的重复项
	 */
	private Set<String> shownIds = new HashSet<String>();
	/**
	 * The last page that returned at least one comment, or 0 before any did, so the first footer
	 * pull asks for page 1.
	 */
	private int currentPage = 0;
	/**
	 * Set before a request and cleared first thing in its callback, ahead of the isFinishing
	 * check.
	 */
	private boolean loading = false;

	public static void startActivityWithName(Context context, ReturnNewsDTO news) {
		Intent intent = new Intent(context, NewsCommentListActivity.class);
		intent.putExtra(NEWS, news);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_comment_list);
		news = (ReturnNewsDTO) getIntent().getSerializableExtra(NEWS);
		// With no news there is nothing to query; adapter stays null, which onDestroy checks for.
		if (news == null) {
			finish();
			return;
		}
		titleView = (TextView) findViewById(R.id.news_comment_list_title);
		tipView = (TextView) findViewById(R.id.news_comment_list_tip);
		listView = (ListView) findViewById(R.id.news_comment_list_listview);
		refreshView = (PullToRefreshView) findViewById(R.id.news_comment_list_refresh);
		Button returnButton = (Button) findViewById(R.id.news_comment_list_return);
		TextView writeView = (TextView) findViewById(R.id.news_comment_list_write);

		// The adapter gets the list objects themselves, which is why loadPage clears and appends
		// to them instead of assigning new lists.
		adapter = new CommentListAdapter(this, comments, parsedContents, news);
		listView.setAdapter(adapter);

		returnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		writeView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!checkNewWork(true)) {
					return;
				}
				// Only the news id is set, so the post is a comment on the news rather than a
				// reply.
				PostCommentDTO dto = new PostCommentDTO();
				dto.setNewId(news.getNewsId());
				NewsCommentActivity.startActivityWithName(NewsCommentListActivity.this, dto);
			}
		});
		tipView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadPage(1);
			}
		});
		refreshView.setOnHeaderRefreshListener(new OnHeaderRefreshListener() {

			@Override
			public void onHeaderRefresh(PullToRefreshView view) {
				loadPage(1);
			}
		});
		refreshView.setOnFooterRefreshListener(new OnFooterRefreshListener() {

			@Override
			public void onFooterRefresh(PullToRefreshView view) {
				// Example: after pages 1 and 2 succeeded currentPage is 2, so this asks for 3; if
				// page 3 comes back empty currentPage stays 2 and the next pull asks for 3 again.
				loadPage(currentPage + 1);
			}
		});
		showLoading(R.string.is_loading);
		loadPage(1);
	}

	/**
	 * 取第page页；第一页替换已显示的评论，以后的页接在后面
	 */
	private void loadPage(final int page) {
		// A request is already running: only the pull indicators are closed, and this call is
		// dropped, not queued, even when it is the reload after posting.
		if (loading) {
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			return;
		}
		// With nothing shown, the failure goes into the tip, and tapping the tip retries page 1;
		// comments already shown are kept.
		if (!checkNewWork(true)) {
			hideLoading();
			refreshView.onHeaderRefreshComplete();
			refreshView.onFooterRefreshComplete();
			if (comments.size() == 0) {
				showTip(getString(R.string.article_comment_load_failed));
			}
			return;
		}
		loading = true;
		news.queryRefreshNewsCommentList(this, page, new Runnable() {

			@Override
			public void run() {
				loading = false;
				if (isFinishing()) {
					return;
				}
				hideLoading();
				refreshView.onHeaderRefreshComplete();
				refreshView.onFooterRefreshComplete();
				ReturnCommentsDTO result = news.getReturnCommentsDTO();
				// A failed page leaves the shown list and currentPage untouched; the tip appears
				// only for an empty list, otherwise a toast.
				if (!result.isResult()) {
					if (comments.size() == 0) {
						showTip(getString(R.string.article_comment_load_failed));
					} else {
						showToastShort(getString(R.string.network_error));
					}
					return;
				}
				// Clearing waits until page 1 has succeeded, so a failed refresh does not wipe the
				// list.
				if (page == 1) {
					comments.clear();
					parsedContents.clear();
					shownIds.clear();
					currentPage = 0;
				}
				List<ReturnCommentDTO> list = result.getNewsInfoDTOs();
				for (ReturnCommentDTO comment : list) {
					// Set.add returns false for an id already shown, and then the comment and all
					// its replies are skipped. Comments without an id are never deduplicated, and
					// reply ids are not recorded.
					if (comment.getCommentId() != null && !shownIds.add(comment.getCommentId())) {
						continue;
					}
					addComment(comment);
					if (comment.getReplyComments() != null) {
						for (ReturnCommentDTO reply : comment.getReplyComments()) {
							addComment(reply);
						}
					}
				}
				if (list.size() > 0) {
					currentPage = page;
				}
				// Example: page 3 returning 7 comments shows the no-more toast; page 1 returning 7
				// shows nothing.
				if (list.size() < PAGE_SIZE && page > 1) {
					showToastShort(getString(R.string.article_comment_no_more));
				}
				// Uses the server's total rather than comments.size(), which also counts replies.
				titleView.setText(getString(R.string.article_comment_list) + "(" + result.getCommentCount() + ")");
				adapter.notifyDataSetChanged();
				if (comments.size() == 0) {
					showTip(getString(R.string.no_comment));
				} else {
					tipView.setVisibility(View.GONE);
				}
			}
		});
	}

	/**
	 * Comments with no commentTime are dropped, but a null location is still replaced by an empty
	 * string on the DTO first. Each kept comment adds exactly one entry to both lists, so their
	 * indexes stay aligned.
	 */
	private void addComment(ReturnCommentDTO comment) {
		if (comment.getGeographicInformation() == null) {
			comment.setGeographicInformation("");
		}
		if (comment.getCommentTime() == null) {
			return;
		}
		comments.add(comment);
		parsedContents.add(SmileyParser.getInstance().replace(comment.getContent()));
	}

	private void showTip(String tip) {
		tipView.setText(tip);
		tipView.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 发表了评论或回复：重取第一页，新评论和回复按服务器的顺序出现
		if (requestCode == NewsCommentActivity.REQUEST_CODE && resultCode == NewsCommentActivity.RESULT_POSTED) {
			loadPage(1);
		}
	}

	@Override
	protected void onDestroy() {
		// Null when onCreate finished early for lack of news.
		if (adapter != null) {
			adapter.onDestroy();
		}
		super.onDestroy();
	}
}
