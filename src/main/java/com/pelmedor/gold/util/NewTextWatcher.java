/*
 * Adapts TextWatcher so the caller supplies a single callback that receives the whole current text
 * on every change; the before and after hooks do nothing.
 */
package com.pelmedor.gold.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * 只关心文字变化后的内容的TextWatcher
 */
public class NewTextWatcher implements TextWatcher {

	public interface onTextChangedListener {
		void onTextChanged(CharSequence s);
	}

	private onTextChangedListener listener;

	public NewTextWatcher(onTextChangedListener listener) {
		this.listener = listener;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// s already holds the full text after the change, so the listener has no need for start or
		// count; the listener must not be null.
		listener.onTextChanged(s);
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
