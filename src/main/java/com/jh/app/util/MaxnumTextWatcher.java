/*
 * Caps the text at max characters. afterTextChanged deletes everything past max and then shows a
 * toast with the limit.
 */
package com.jh.app.util;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.Toast;

/**
 * 限制输入的最大字数，超出部分删去并提示
 */
public class MaxnumTextWatcher implements TextWatcher {

	private int max;
	private Activity activity;

	public MaxnumTextWatcher(int max, Activity activity) {
		this.max = max;
		this.activity = activity;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() > max) {
			// The delete edits the text again and re-enters this watcher, which then sees length
			// equal to max and stops. With max 10, a paste that makes 14 characters loses the last
			// 4.
			s.delete(max, s.length());
			Toast.makeText(activity, "最多输入" + max + "个字", Toast.LENGTH_SHORT).show();
		}
	}
}
