/*
 * A dialog with no title, one message and two buttons, built entirely in the constructor. Both
 * buttons start out only dismissing it. The two listener setters replace that default outright, so
 * a caller's listener must call dismiss() itself if the dialog should close.
 */
package com.jh.news.news.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.jh.news.R;

/**
 * 提示框：一行提示和两个按钮，左边为确定，右边为取消。
 * 没有设置监听的按钮只关闭对话框。
 */
public class NewsDialog extends Dialog {

	private TextView messageView;
	private Button leftButton;
	private Button rightButton;

	/**
	 * @param cancelable 能否用返回键取消
	 */
	public NewsDialog(Context context, String message, boolean cancelable) {
		super(context);
		// Must run before setContentView, since Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.news_dialog);
		messageView = (TextView) findViewById(R.id.news_dialog_message);
		leftButton = (Button) findViewById(R.id.news_dialog_left);
		rightButton = (Button) findViewById(R.id.news_dialog_right);
		messageView.setText(message);
		View.OnClickListener close = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		};
		leftButton.setOnClickListener(close);
		rightButton.setOnClickListener(close);
		setCancelable(cancelable);
	}

	public void setLeftButtonOnClickListener(View.OnClickListener listener) {
		leftButton.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(View.OnClickListener listener) {
		rightButton.setOnClickListener(listener);
	}

	public void setLeftMsg(String msg) {
		leftButton.setText(msg);
	}

	public void setRightMsg(String msg) {
		rightButton.setText(msg);
	}
}
