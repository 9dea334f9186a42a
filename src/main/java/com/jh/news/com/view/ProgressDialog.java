/*
 * Loading dialog with a spinning progress bar and a message, built from R.layout.progress_dialog.
 * The constructor fixes the setup order. The title feature is requested before setContentView, as
 * Android requires, and the views are looked up only after it so the setters below can use them.
 */
package com.jh.news.com.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jh.news.R;

/**
 * 加载框：一个转圈的进度条和一行提示文字
 */
public class ProgressDialog extends Dialog {

	private LinearLayout layout;
	private ProgressBar progressBar;
	private TextView messageView;

	/**
	 * @param cancelable 能否用返回键取消
	 */
	public ProgressDialog(Context context, boolean cancelable) {
		// With no message given, the R.string.loading text is used.
		this(context, context.getString(R.string.loading), cancelable);
	}

	public ProgressDialog(Context context, String message, boolean cancelable) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.progress_dialog);
		Window window = getWindow();
		if (window != null) {
			// The window background is made transparent, so only the layout's own background
			// shows.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		layout = (LinearLayout) findViewById(R.id.progress_dialog_ll);
		progressBar = (ProgressBar) findViewById(R.id.progress_dialog_bar);
		messageView = (TextView) findViewById(R.id.progress_dialog_message);
		setMessage(message);
		setCancelable(cancelable);
		// Touching outside never closes the dialog; only the back key can, and only when
		// cancelable is true.
		setCanceledOnTouchOutside(false);
	}

	public void setMessage(String message) {
		messageView.setText(message);
	}

	/**
	 * 显示或隐藏进度条（View.VISIBLE/GONE），只显示文字时用GONE
	 */
	public void setProgressBarVisible(int visibility) {
		progressBar.setVisibility(visibility);
	}

	/**
	 * 设置框内的边距（单位为dp）
	 */
	public void setProgressDialogLLPadding(int left, int top, int right, int bottom) {
		// Converts dp to pixels. For example, 10 dp at density 1.5 gives 15 px, and each value is
		// truncated.
		float density = getContext().getResources().getDisplayMetrics().density;
		layout.setPadding((int) (left * density), (int) (top * density),
				(int) (right * density), (int) (bottom * density));
	}
}
