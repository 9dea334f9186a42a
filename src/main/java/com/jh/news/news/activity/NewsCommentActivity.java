/*
 * Edits and posts a comment or reply and returns the outcome to the calling page. Both starters
 * put the PostCommentDTO and a fromContent flag in the intent; onCreate reads them, shows reply
 * texts when a CommentId is present and restores any draft. The back button and key both go
 * through back, which returns the draft or a cancel. send builds a fresh DTO and runs
 * PostCommentTask; its success returns the server's comment and finishes, while fail re-enables
 * sending.
 */
package com.jh.news.news.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.MaxnumTextWatcher;
import com.jh.common.bean.ContextDTO;
import com.jh.exception.JHException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.model.SmileyParser;
import com.jh.news.com.utils.HttpUtil;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.praise.model.ReturnInfoDTOExt;
import com.jh.util.GsonUtil;

/**
 * 写评论或回复评论。
 * 从新闻页进入（startActivityWithNameFromContent）：发表成功返回100和"currentReturnCommentDTO"（服务器返回的评论，
 * 其CommentCount为新闻的评论总数）；未发表就返回时返回200和"commentContent"（草稿，新闻页放回评论框）。
 * 从评论列表回复（startActivityWithName，dto带CommentId）：成功同样返回100，否则为RESULT_CANCELED。
 * 两者的请求码都是REQUEST_CODE（2）。
 */
public class NewsCommentActivity extends BaseActivity {

	public static final int REQUEST_CODE = 2;
	/**
	 * Both result codes are checked by the caller against REQUEST_CODE.
	 */
	public static final int RESULT_POSTED = 100;
	public static final int RESULT_DRAFT = 200;

	public static final String POST_COMMENT_DTO = "postCommentDTO";
	public static final String FROM_CONTENT = "fromContent";
	public static final String COMMENT_CONTENT = "commentContent";
	public static final String RETURN_COMMENT_DTO = "currentReturnCommentDTO";

	/**
	 * 评论最多字数
	 */
	private static final int MAX_LENGTH = 140;

	private PostCommentDTO postCommentDTO;
	private boolean fromContent;
	private EditText contentEdit;
	private Button sendButton;
	private PostCommentTask postTask;

	/**
	 * 新闻页写评论：dto带新闻id（NewId），draft为评论框中已有的文字
	 */
	public static void startActivityWithNameFromContent(Activity context, PostCommentDTO dto, String draft) {
		Intent intent = new Intent(context, NewsCommentActivity.class);
		intent.putExtra(POST_COMMENT_DTO, dto);
		intent.putExtra(COMMENT_CONTENT, draft);
		intent.putExtra(FROM_CONTENT, true);
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * 回复评论：dto带被回复的评论id（CommentId）和新闻id（NewId）；没有CommentId时为直接评论新闻
	 */
	public static void startActivityWithName(BaseActivity context, PostCommentDTO dto) {
		Intent intent = new Intent(context, NewsCommentActivity.class);
		intent.putExtra(POST_COMMENT_DTO, dto);
		intent.putExtra(FROM_CONTENT, false);
		context.startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_news_comment);
		postCommentDTO = (PostCommentDTO) getIntent().getSerializableExtra(POST_COMMENT_DTO);
		// Without a DTO in the intent an empty one is used, so the posted comment has no news or
		// comment id.
		if (postCommentDTO == null) {
			postCommentDTO = new PostCommentDTO();
		}
		fromContent = getIntent().getBooleanExtra(FROM_CONTENT, false);

		TextView title = (TextView) findViewById(R.id.news_comment_title);
		contentEdit = (EditText) findViewById(R.id.news_comment_content);
		sendButton = (Button) findViewById(R.id.news_comment_send);
		Button returnButton = (Button) findViewById(R.id.news_comment_return);

		boolean isReply = !TextUtils.isEmpty(postCommentDTO.getCommentId());
		if (isReply) {
			title.setText(R.string.article_write_reply);
			contentEdit.setHint(R.string.article_reply_hint);
		}
		// Limits input to 140 characters as the user types.
		contentEdit.addTextChangedListener(new MaxnumTextWatcher(MAX_LENGTH, this));
		String draft = getIntent().getStringExtra(COMMENT_CONTENT);
		if (!TextUtils.isEmpty(draft)) {
			// Smiley codes in the draft are shown as images, and the cursor is placed after the
			// last character.
			contentEdit.setText(SmileyParser.getInstance().replace(draft));
			contentEdit.setSelection(contentEdit.getText().length());
		}

		returnButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				back();
			}
		});
		sendButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Returning true stops the default finish, so the draft result from back is always
			// set.
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 未发表就离开：从新闻页来时把草稿带回去
	 */
	private void back() {
		hideKeyboard();
		if (fromContent) {
			Intent data = new Intent();
			// The raw text is returned untrimmed, so the news page gets back exactly what was
			// typed.
			data.putExtra(COMMENT_CONTENT, contentEdit.getText().toString());
			setResult(RESULT_DRAFT, data);
		} else {
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	private void send() {
		// Leading and trailing spaces are dropped, so whitespace-only input counts as empty.
		String content = contentEdit.getText().toString().trim();
		if (TextUtils.isEmpty(content)) {
			showToastShort(getString(R.string.article_comment_empty));
			return;
		}
		if (!checkNewWork(true)) {
			return;
		}
		// A task still running blocks a second post; postTask is cleared only in success or fail.
		if (postTask != null) {
			// 上一次发表还未结束
			return;
		}
		// Only the news id, comment id, location and the trimmed text are copied, with a null
		// location sent as an empty string.
		PostCommentDTO dto = new PostCommentDTO();
		dto.setNewId(postCommentDTO.getNewId());
		dto.setCommentId(postCommentDTO.getCommentId());
		dto.setLocation(postCommentDTO.getLocation() == null ? "" : postCommentDTO.getLocation());
		dto.setContent(content);
		// Disabled until fail re-enables it; on success the page finishes instead.
		sendButton.setEnabled(false);
		postTask = new PostCommentTask(dto);
		excuteTask(postTask);
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null && contentEdit != null) {
			imm.hideSoftInputFromWindow(contentEdit.getWindowToken(), 0);
		}
	}

	/**
	 * 发表评论：请求为PostCommentDTO {NewId, CommentId, Content, Location}，
	 * 成功时应答为这条评论（ReturnCommentDTO）加IsSuccess，失败时为{IsSuccess:false, Message}
	 */
	private class PostCommentTask extends BaseActivityTask {

		private PostCommentDTO dto;
		private ReturnCommentDTO comment;

		public PostCommentTask(PostCommentDTO dto) {
			super(NewsCommentActivity.this, getString(R.string.article_comment_sending));
			this.dto = dto;
		}

		@Override
		public void doTask() throws JHException {
			String result;
			try {
				// A web client that is not initialised becomes a JHException with the generic
				// failure text.
				result = ContextDTO.getWebClient().request(HttpUtil.URL_POST_COMMENT, GsonUtil.format(dto));
			} catch (ContextDTO.UnInitiateException e) {
				throw new JHException(getString(R.string.article_comment_failed));
			}
			// The reply is parsed once for IsSuccess and Message, and only when successful a
			// second time as the full comment.
			ReturnInfoDTOExt info = GsonUtil.parseMessage(result, ReturnInfoDTOExt.class);
			if (info == null) {
				setSuccessFlag(false);
				setErrorMessage(getString(R.string.article_comment_failed));
				return;
			}
			if (!info.isIsSuccess()) {
				setSuccessFlag(false);
				setErrorMessage(TextUtils.isEmpty(info.getMessage()) ? getString(R.string.article_comment_failed)
						: info.getMessage());
				return;
			}
			comment = GsonUtil.parseMessage(result, ReturnCommentDTO.class);
			// A comment without CommentTime is treated as failed even when the server said
			// success.
			if (comment == null || comment.getCommentTime() == null) {
				setSuccessFlag(false);
				setErrorMessage(getString(R.string.article_comment_failed));
				return;
			}
			if (comment.getGeographicInformation() == null) {
				// A missing location becomes an empty string before the comment is handed back.
				comment.setGeographicInformation("");
			}
			setSuccessFlag(true);
		}

		@Override
		public void success() {
			// Cleared before finishing so the guard in send is released.
			postTask = null;
			showToastShort(getString(R.string.article_comment_success));
			hideKeyboard();
			Intent data = new Intent();
			data.putExtra(RETURN_COMMENT_DTO, comment);
			setResult(RESULT_POSTED, data);
			finish();
		}

		@Override
		public void fail(String errorMessage) {
			postTask = null;
			sendButton.setEnabled(true);
			// An empty message is replaced by the generic failure text before the base class shows
			// it.
			super.fail(TextUtils.isEmpty(errorMessage) ? getString(R.string.article_comment_failed) : errorMessage);
		}
	}
}
