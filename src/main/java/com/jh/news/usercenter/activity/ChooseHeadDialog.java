/*
 * A dialog with three buttons: the constructor inflates the layout, finds the buttons and wires
 * only cancel to dismiss, so the camera and file buttons do nothing until the caller sets their
 * listeners. The getters expose the buttons so callers can change their text or look.
 */
package com.jh.news.usercenter.activity;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.jh.news.R;

/**
 * 选择图片来源的对话框：拍照、从相册选择、取消。
 * 拍照和相册两个按钮的动作由调用者设置，按钮文字也可由调用者改写（例如改为拍摄视频）。
 */
public class ChooseHeadDialog extends Dialog {

	private Button btCamera;
	private Button btFile;
	private Button btCancel;

	public ChooseHeadDialog(Context context) {
		super(context);
		// requestWindowFeature must run before setContentView, or the platform throws once content
		// has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_choose_head);
		setCanceledOnTouchOutside(true);
		btCamera = (Button) findViewById(R.id.choose_head_camera);
		btFile = (Button) findViewById(R.id.choose_head_file);
		btCancel = (Button) findViewById(R.id.choose_head_cancel);
		btCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/** 设置“拍照”按钮的动作 */
	public void setCameraOnClickListener(View.OnClickListener listener) {
		// A listener set here does not close the dialog by itself; the caller's listener has to
		// call dismiss, as PersonalInfomationActivity does.
		btCamera.setOnClickListener(listener);
	}

	/** 设置“从相册选择”按钮的动作 */
	public void setFileOnClickListener(View.OnClickListener listener) {
		btFile.setOnClickListener(listener);
	}

	public Button getBtCamera() {
		return btCamera;
	}

	public Button getBtFile() {
		return btFile;
	}

	public Button getBtCancel() {
		return btCancel;
	}
}
