/*
 * Starts the system speech recognizer for free-form speech in zh-CN, with a prompt from resources
 * and one result, from the Activity passed to getInstance. The result returns to that Activity's
 * onActivityResult under VOICE_RECOGNITION_REQUEST_CODE, which SearchEditTextActivity matches. Any
 * other context, or a device with no recognizer, gets a short toast instead.
 */
package com.jh.common.search.view;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.Toast;

import com.jh.common.test.R;

/**
 * 语音输入：打开系统的语音识别，识别出的文字由SearchEditTextActivity填入它登记的输入框
 */
public class SearchEditText {

	/**
	 * 语音识别的请求码（0-3 已被爆料页的拍照和相册占用）
	 */
	public static final int VOICE_RECOGNITION_REQUEST_CODE = 1234;

	private final Context context;

	private SearchEditText(Context context) {
		this.context = context;
	}

	/**
	 * @param context 发起识别的Activity，结果回到它的onActivityResult
	 */
	public static SearchEditText getInstance(Context context) {
		return new SearchEditText(context);
	}

	/**
	 * 打开语音识别；结果回到调用的Activity的onActivityResult
	 */
	public void startSoundSearch() {
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "zh-CN");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, context.getString(R.string.voice_prompt));
		// One result is enough, as SearchEditTextActivity reads only the first.
		intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
		try {
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
			} else {
				// 没有Activity就收不到结果，无法填入输入框
				Toast.makeText(context, context.getString(R.string.voice_not_found), Toast.LENGTH_SHORT).show();
			}
		} catch (ActivityNotFoundException e) {
			// Thrown when no installed activity handles the recognize action.
			Toast.makeText(context, context.getString(R.string.voice_not_found), Toast.LENGTH_SHORT).show();
		}
	}
}
