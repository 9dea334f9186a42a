/*
 * Reads news text aloud, one segment at a time, with a TextToSpeech instance the caller owns and
 * one shared state object. playVoice toggles: a call while reading stops speech, otherwise it
 * speaks the next segment of the same text or starts a new text from the beginning. It also swaps
 * the button background. Only the stop branch and setIsReading(false) clear isReading, so the page
 * must call the latter when an UTTERANCE_ID utterance ends.
 */
package com.jh.news.com.utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import com.jh.news.R;
import com.jh.news.com.activity.BaseActivity;

/**
 * 语音朗读（Android TextToSpeech）。
 * 长文本按段朗读：每次playVoice读下一段，hasMoreSegments()为true表示还有未读的段；
 * 朗读中再点按钮则停止。朗读结束的回调由页面自己处理
 * （setIsReading(false)，没有剩余段时dataToZero()）。
 */
public class SpeechUtil {

	/** 每段的最大字数（TextToSpeech一次能读的长度有限） */
	private static final int MAX_SEGMENT_LENGTH = 1000;

	/** 朗读完成回调用的utterance id */
	public static final String UTTERANCE_ID = "news_speech";

	private static SpeechUtil instance;

	/** 正在朗读的文本 */
	private String text;
	/** 文本切成的段 */
	private List<String> segments = new ArrayList<String>();
	/** 下一段的位置 */
	private int index = 0;
	/** 是否正在朗读 */
	private boolean isReading = false;

	private SpeechUtil() {
	}

	public static synchronized SpeechUtil getInstance() {
		if (instance == null) {
			instance = new SpeechUtil();
		}
		return instance;
	}

	/**
	 * 朗读text。正在朗读时停止朗读；同一文本还有未读的段时接着读下一段，否则从头读。
	 * 朗读时按钮背景为read_button_ing，停止后为read_button。
	 *
	 * @param deviceVoiceEnable 设备是否有语音引擎
	 * @param voiceEnable 是否支持中文朗读
	 */
	public void playVoice(BaseActivity activity, String text, boolean deviceVoiceEnable,
			boolean voiceEnable, View button, TextToSpeech textSpeech) {
		// The checks are ordered: no engine, then no Chinese voice, then stop-if-reading. A stop
		// therefore needs a working engine.
		if (!deviceVoiceEnable || textSpeech == null) {
			Toast.makeText(activity, "设备不支持语音朗读", Toast.LENGTH_SHORT).show();
			return;
		}
		if (!voiceEnable) {
			Toast.makeText(activity, "没有可用的中文语音，请先安装中文语音包", Toast.LENGTH_SHORT)
					.show();
			// 下载中文语音包并交给安装程序
			VoiceDownload.getInstance(activity).showDownLoadSearch(VoiceDownload.VOICE_URL1, VoiceDownload.VOICE_URL2);
			return;
		}
		if (isReading) {
			textSpeech.stop();
			isReading = false;
			if (button != null) {
				button.setBackgroundResource(R.drawable.read_button);
			}
			return;
		}
		if (text == null || text.trim().length() == 0) {
			return;
		}
		// Starts over when the text differs or every segment has been read. For example, with
		// three segments, the fourth call for the same text resets to the first segment.
		if (!text.equals(this.text) || index >= segments.size()) {
			dataToZero();
			this.text = text;
			segments = split(text);
		}
		if (segments.isEmpty()) {
			return;
		}
		String segment = segments.get(index);
		index++;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
		// QUEUE_FLUSH drops any speech still queued. The utterance id lets the engine's listener
		// report when this segment ends.
		textSpeech.speak(segment, TextToSpeech.QUEUE_FLUSH, params);
		isReading = true;
		if (button != null) {
			button.setBackgroundResource(R.drawable.read_button_ing);
		}
	}

	/**
	 * 切分文本，尽量在句末标点处断开
	 */
	private static List<String> split(String text) {
		List<String> list = new ArrayList<String>();
		String rest = text.trim();
		while (rest.length() > MAX_SEGMENT_LENGTH) {
			int end = -1;
			String marks = "。！？；.!?;\n，,";
			// Searches backward from the 1000th character to the 501st for the last punctuation
			// mark or newline. If that mark is the 820th character, the segment is 820 characters
			// long; with no mark in range, the cut falls at exactly 1000.
			for (int i = MAX_SEGMENT_LENGTH; i > MAX_SEGMENT_LENGTH / 2; i--) {
				if (marks.indexOf(rest.charAt(i - 1)) >= 0) {
					end = i;
					break;
				}
			}
			if (end < 0) {
				end = MAX_SEGMENT_LENGTH;
			}
			list.add(rest.substring(0, end));
			rest = rest.substring(end).trim();
		}
		if (rest.length() > 0) {
			list.add(rest);
		}
		return list;
	}

	/**
	 * 清除朗读的文本和位置，下次从头读
	 */
	public void dataToZero() {
		text = null;
		segments = new ArrayList<String>();
		index = 0;
	}

	public void setIsReading(boolean isReading) {
		this.isReading = isReading;
	}

	public boolean isReading() {
		return isReading;
	}

	/**
	 * 是否还有未读的段
	 */
	public boolean hasMoreSegments() {
		// False before the first segment is spoken (index 0) and once the last one has been handed
		// out.
		return index > 0 && index < segments.size();
	}
}
