/*
 * Handles the result of the recognizer started by SearchEditText: only
 * VOICE_RECOGNITION_REQUEST_CODE with RESULT_OK, data and a registered field is acted on, and only
 * the first result is used.
 */
package com.jh.common.search.activty;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.widget.EditText;

import com.jh.app.util.BaseActivity;
import com.jh.common.search.view.SearchEditText;

import java.util.ArrayList;

/**
 * 带语音输入的Activity基类：setEditText登记输入框，
 * SearchEditText.startSoundSearch()识别出的文字插入到该输入框的光标处
 */
public class SearchEditTextActivity extends BaseActivity {

	private EditText editText;

	public void setEditText(EditText editText) {
		this.editText = editText;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == SearchEditText.VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK
				&& data != null && editText != null) {
			ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
			if (results != null && !results.isEmpty() && results.get(0) != null) {
				insertText(results.get(0));
			}
		}
		// Called for every result, so request codes this class ignores still reach BaseActivity.
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void insertText(String text) {
		Editable editable = editText.getText();
		// Min and max order the ends, since a backward selection has start after end; with no
		// cursor both are -1.
		int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
		int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
		if (start < 0) {
			// 没有光标时加在末尾
			start = editable.length();
			end = start;
		}
		// Replaces any selection: inserting "xy" into "abcd" with 1..3 selected gives "axyd" and
		// puts the cursor at 3.
		editable.replace(start, end, text);
		// 输入框有长度限制时，文字可能被截短
		editText.setSelection(Math.min(start + text.length(), editText.getText().length()));
		editText.requestFocus();
	}
}
