/*
 * Binds one row per comment entry in listInner, with photo, name, formatted time, parsed content
 * text, optional location, a voice button that reads the comment aloud and a reply button that
 * opens the reply screen. Reading goes through SpeechUtil with the adapter's own TextToSpeech
 * instance. Every bound voice button is kept in buttonList, so the end of an utterance, an
 * incoming call ringing or a music playback broadcast can reset them all to the idle background.
 * The four-argument constructor registers a call-state listener and a broadcast receiver and
 * creates the speech engine, so onDestroy must be called when the host screen ends to release all
 * three.
 */
package com.jh.news.news.adapter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.speech.tts.TextToSpeech;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jh.common.image.ImageLoader;
import com.jh.net.JHIOException;
import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;
import com.jh.news.com.utils.Common;
import com.jh.news.com.utils.SpeechUtil;
import com.jh.news.news.activity.NewsCommentActivity;
import com.jh.news.news.model.PostCommentDTO;
import com.jh.news.news.model.ReturnCommentDTO;
import com.jh.news.news.model.ReturnNewsDTO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.RejectedExecutionException;

/**
 * Acts as its own speech listener: onInit decides whether voice is usable, and
 * onUtteranceCompleted resets the buttons and the shared SpeechUtil state.
 */
public class CommentListAdapter extends BaseAdapter implements
		TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

	private LayoutInflater layoutInflater;
	/**
	 * Service name passed to getSystemService in the four-argument constructor to obtain the
	 * inflater.
	 */
	private String inflater = Context.LAYOUT_INFLATER_SERVICE;
	// 集合数据
	private List<ReturnCommentDTO> listInner = null;
	/**
	 * Read by the same position as listInner; a row whose position is past its end shows empty
	 * content.
	 */
	private List<CharSequence> listExpressionParse;
	private BaseActivity context;
	private SimpleDateFormat format;
	private ReturnNewsDTO news;
	private SpeechUtil speechUtil;
	public TextToSpeech textSpeech;

	private boolean isReading = false;
	/**
	 * Becomes true only in onInit, once the engine starts and accepts Chinese; until then getView
	 * does not enable voice buttons, and the flag is passed on to playVoice.
	 */
	private boolean voiceEnable = false;

	private ViewHolder holder = null;
	/**
	 * One listener instance serves every row; the row's data travels in the clicked view's tag.
	 */
	private VoiceButtonListener voiceButtonListener = new VoiceButtonListener();
	private ReturnBtListener returnBtListener = new ReturnBtListener();
	private MyPhoneStateListener listener;
	private TelephonyManager telManager;
	private MusicBroadcastReceiver musicBroadcastReceiver;
	/**
	 * Voice buttons of the rows bound so far, used for resetting all of them to the idle
	 * background at once.
	 */
	private List<ImageButton> buttonList;
	/**
	 * Position of the most recently bound top-level comment, written in getView.
	 */
	private int lastCommentIndex = 0;

	/**
	 * Sets only the context: the inflater, lists, speech engine and receivers stay null, so
	 * getCount and getView need the four-argument constructor.
	 */
	public CommentListAdapter(BaseActivity context) {
		this.context = context;
	}

	// 构造函数
	public CommentListAdapter(BaseActivity context,
			List<ReturnCommentDTO> listInner,
			List<CharSequence> listExpressionParse, ReturnNewsDTO news) {
		layoutInflater = (LayoutInflater) context
				.getSystemService(inflater);
		speechUtil = SpeechUtil.getInstance();
		// Engine start-up is asynchronous and ends in onInit, so voiceEnable is still false while
		// the first rows are bound.
		textSpeech = new TextToSpeech(context, this);
		this.listInner = listInner;
		this.listExpressionParse = listExpressionParse;
		this.context = context;
		this.news = news;
		// Produces year.month.day followed by the hour and minute on a 24-hour clock.
		this.format = new SimpleDateFormat("yyyy.MM.dd HH:mm");
		buttonList = new ArrayList<ImageButton>();
		listener = new MyPhoneStateListener();
		telManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state events reach MyPhoneStateListener, which stops reading when the phone rings;
		// onDestroy switches this off with LISTEN_NONE.
		telManager.listen(listener, PhoneStateListener.LISTEN_CALL_STATE);
		// 注册广播接收者
		/** 音乐播放的时候呼叫停止播放 **/
		musicBroadcastReceiver = new MusicBroadcastReceiver();
		// Music player actions whose broadcasts MusicBroadcastReceiver uses to stop reading when
		// playback starts; unregistered in onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.music.metachanged");
		filter.addAction("com.android.music.queuechanged");
		filter.addAction("com.android.music.playbackcomplete");
		filter.addAction("com.android.music.playstatechanged");
		context.registerReceiver(musicBroadcastReceiver, filter);

	}

	/**
	 * Flattens comments and their replies into one list, each comment directly followed by its
	 * replies: comments A (replies a1, a2) and B give A, a1, a2, B.
	 */
	private List<ReturnCommentDTO> initCommentInfo(
			List<ReturnCommentDTO> listInner) {
		List<ReturnCommentDTO> allCommentInfo = new ArrayList<ReturnCommentDTO>();
		for (ReturnCommentDTO returnCommentDTO : listInner) {
			allCommentInfo.add(returnCommentDTO);

			if (returnCommentDTO.getReplyComments() != null
					&& returnCommentDTO.getReplyComments().size() > 0) {
				allCommentInfo.addAll(returnCommentDTO.getReplyComments());
			}
		}
		return allCommentInfo;
	}

	@Override
	public int getCount() {
		// Replies count as rows only when they are themselves entries of listInner.
		return listInner.size();
	}

	@Override
	public Object getItem(int position) {
		return listInner.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 刷新listview 回复后调用
	 * 
	 * @param item
	 */
	public void addItem(ReturnCommentDTO item) {
		// listInner is the caller's list object, so the caller's list grows too.
		listInner.add(item);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new holder and view are made on every call and convertView is ignored, so each call
		// also adds one more button to buttonList.
		ViewHolder holder = new ViewHolder();
		// 初始化返回的评论回复等消息
		ReturnCommentDTO currentIndexComment = listInner.get(position);

		View view = layoutInflater.inflate(R.layout.news_comment_list, null);

		holder.news_comment_ll_or_toother = (LinearLayout) view
				.findViewById(R.id.news_comment_ll_or_toother);
		holder.photo = (ImageView) view
				.findViewById(R.id.news_comment_list_photo_image);
		holder.name = (TextView) view.findViewById(R.id.news_comment_list_name);
		holder.time = (TextView) view.findViewById(R.id.news_comment_list_time);
		holder.content = (TextView) view
				.findViewById(R.id.news_comment_list_content);
		holder.voiceButton = (ImageButton) view
				.findViewById(R.id.news_comment_list_voice);
		holder.locationTv = (TextView) view
				.findViewById(R.id.news_comment_tv_location);
		holder.returnBt = (Button) view
				.findViewById(R.id.news_comment_bt_toother);
		holder.news_comment_ll = (LinearLayout) view
				.findViewById(R.id.news_comment_ll);
		view.setTag(holder);
		// A reply (an entry among a listed comment's replies) is indented 38dp. Any other entry is
		// a top-level comment, with or without replies, and its position is kept in lastCommentIndex.
		if (!isComment(currentIndexComment)) {
			holder.news_comment_ll_or_toother.setPadding(
					Common.dp2Px(context, 38.0f), 0, 0, 0);
			if (isLastReturnInfo(currentIndexComment, position)) {
			}
		} else {
			lastCommentIndex = position;
		}
		// Every bound row's voice button is collected here, so all of them can be reset to the
		// idle background when reading starts, ends or is interrupted. Buttons of rows the list has
		// dropped (no longer in the window) are let go first.
		for (int i = buttonList.size() - 1; i >= 0; i--) {
			if (buttonList.get(i).getWindowToken() == null) {
				buttonList.remove(i);
			}
		}
		buttonList.add(holder.voiceButton);
		ImageLoader.load(context, holder.photo,
				currentIndexComment.getUserPhoto(), R.drawable.user_center);
		String username = currentIndexComment.getUserName();
		if (TextUtils.isEmpty(username)) {
			username = context.getString(R.string.none_name_person);
		}
		holder.name.setText(username);

		// The comment time must be non-null here.
		long t = currentIndexComment.getCommentTime().getTime();
		holder.time.setText(format.format(t));
		if (listExpressionParse != null
				&& position < listExpressionParse.size()) {
			holder.content.setText(listExpressionParse.get(position));
		} else {
			holder.content.setText("");
		}

		// The location text must be non-null; an empty one hides the whole location row.
		if (listInner.get(position).getGeographicInformation().equals("")) {
			holder.news_comment_ll.setVisibility(View.GONE);
		} else {
			holder.news_comment_ll.setVisibility(View.VISIBLE);
			holder.locationTv.setText(currentIndexComment
					.getGeographicInformation());
		}
		// Only enables; a button is never disabled here, so before onInit succeeds it keeps the
		// state set in the layout.
		if (voiceEnable) {
			holder.voiceButton.setEnabled(true);
		}

		// The shared voice listener reads the comment text from this tag.
		holder.voiceButton.setTag(currentIndexComment);
		holder.voiceButton.setOnClickListener(voiceButtonListener);

		// Carries the comment id and this news id to NewsCommentActivity when the reply button is
		// pressed.
		PostCommentDTO dto = new PostCommentDTO();
		dto.setCommentId(currentIndexComment.getCommentId());
		dto.setNewId(news.getNewsId());
		holder.returnBt.setTag(dto);
		holder.returnBt.setOnClickListener(returnBtListener);
		return view;
	}

	/**
	 * 判断是否是最上级评论
	 * 
	 * @param currentIndexComment
	 * @return
	 */
	private boolean isComment(ReturnCommentDTO currentIndexComment) {
		// Scans every entry's reply list with contains, so one row costs a pass over listInner:
		// entry a1 is a reply if A's replies contain it, otherwise it is top-level.
		for (ReturnCommentDTO comment : listInner) {
			if (comment.getReplyComments() != null
					&& comment.getReplyComments().contains(currentIndexComment)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * 判断是否是最后一次回复
	 * 
	 * @param currentIndexComment
	 * @return
	 */
	private boolean isLastReturnInfo(ReturnCommentDTO currentIndexComment,
			int index) {
		// Any reply counts as a last reply. The index argument is not used.
		if (!isComment(currentIndexComment)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Views of one inflated row, attached to it as its tag.
	 */
	public static class ViewHolder {
		private LinearLayout news_comment_ll_or_toother;
		private ImageView photo;
		private TextView name;
		private TextView time;
		private TextView content;
		private ImageButton voiceButton;
		private TextView location;
		private Button returnBt;
		private TextView locationTv;
		private LinearLayout news_comment_ll;
	}

	/**
	 * The null checks and nulling of the listener and receiver let a second call skip
	 * unregistering.
	 */
	public void onDestroy() {
		// 停止当前播放
		if (speechUtil != null) {
			speechUtil.dataToZero();
			speechUtil.setIsReading(false);
		}
		if (textSpeech != null) {
			// Shutdown errors are only logged so teardown goes on to unregister the listener and
			// receiver.
			try {
				textSpeech.shutdown();
			} catch (NullPointerException e) {
				e.printStackTrace();
			} catch (IndexOutOfBoundsException e) {
				e.printStackTrace();
			} catch (RejectedExecutionException e) {
				e.printStackTrace();
			} catch (JHIOException e) {
				e.printStackTrace();
			}
		}

		if (listener != null) {
			telManager.listen(listener, PhoneStateListener.LISTEN_NONE);
			listener = null;
		}
		if (musicBroadcastReceiver != null) {
			context.unregisterReceiver(musicBroadcastReceiver);
			musicBroadcastReceiver = null;
		}
	}

	@Override
	public void onInit(int status) {
		// On failed start-up or a missing or unsupported language, voiceEnable stays false and no
		// completion listener is set.
		if (status == TextToSpeech.SUCCESS) {
			int result = textSpeech.setLanguage(Locale.CHINESE);
			if (result == TextToSpeech.LANG_MISSING_DATA
					|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
			} else {
				voiceEnable = true;
				textSpeech.setOnUtteranceCompletedListener(this);
			}
		}

	}

	class VoiceButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// 朗读该条评论内容
			for (ImageButton but : buttonList) {
				but.setBackgroundResource(R.drawable.read_button);
			}
			ReturnCommentDTO commentDTO = (ReturnCommentDTO) v.getTag();
			String comment = commentDTO.getContent();

			speechUtil.playVoice(context, comment, true, voiceEnable, v,
					textSpeech);
		}
	}

	class ReturnBtListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			PostCommentDTO dto = (PostCommentDTO) v.getTag();
			NewsCommentActivity.startActivityWithName(context, dto);
		}
	}

	@Override
	public void onUtteranceCompleted(String utteranceId) {
		// The completion callback comes from the speech engine's thread; button backgrounds are
		// changed on the UI thread.
		context.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				for (ImageButton but : buttonList) {
					but.setBackgroundResource(R.drawable.read_button);
				}
				isReading = false;
				if (speechUtil != null) {
					speechUtil.setIsReading(false);
					// Reading data is reset only once SpeechUtil has no segments left to play.
					if (!speechUtil.hasMoreSegments()) {
						speechUtil.dataToZero();
					}
				}
			}
		});

	}

	private class MyPhoneStateListener extends PhoneStateListener {

		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {
			// Only ringing stops reading; other call states leave it running.
			case TelephonyManager.CALL_STATE_RINGING:
				if (textSpeech != null) {
					textSpeech.stop();// 来电时停止朗读
					for (ImageButton but : buttonList) {
						but.setBackgroundResource(R.drawable.read_button);
					}
				}
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}

	}

	private class MusicBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Absent extra counts as not playing, so only broadcasts reporting active playback
			// stop reading.
			boolean playing = intent.getBooleanExtra("playing", false);
			if (playing && textSpeech != null) {
				textSpeech.stop();
				for (ImageButton but : buttonList) {
					but.setBackgroundResource(R.drawable.read_button);
				}
			}
		}
	}

}
