/*
 * Lets the user enter a new password and submit it through FindPasswordTask. A text watcher keeps
 * newPassword trimmed and grays the send button's text unless its length is 6 to 16. onClick
 * repeats that length check before it builds and runs the task. On success the field is cleared;
 * on failure the task's error message or a default toast is shown.
 */
package com.jh.common.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jh.common.test.R;
import com.jh.util.LogUtil;

/**
 * 找回密码界面
 */
public class PhoneFindPasswordActivity extends ILoginSuccessActivity implements View.OnClickListener {
	
	// 发送手机号码短信所需要的短信号码
	private static final String FINDBACK_PASSWORD_SERVER = "1069000000000000";
	
	// 顶部——返回按键
	private Button backBt;
	
	private ImageButton imageBackButton;
	
	// 请求和发送电话
	private String requestNumber ;
	
	// 找回密码任务
	private FindPasswordTask findPasswordTask;

	// 找回密码
	private Button sendButton;
	
	/**
	 * 获取的默认颜色
	 */
	private int normalColor;
	
	/**
	 * 找回密码的密码框
	 */
	private EditText findNewPassword;
	
	/**
	 * 找回密码的新的密码
	 */
	private String newPassword;
	
	/**
	 * 重写Oncreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findback_password_phone);
		
		backBt = (Button) this.findViewById(R.id.searchpassword_return_button);
		backBt.setOnClickListener(this);
		
		imageBackButton = (ImageButton) findViewById(R.id.searchpassword_return_button_imagebutton);
		imageBackButton.setOnClickListener(this);
		
		// This uses the same back-button rule as the binding screen: a visible text button stays
		// only if it has a label, otherwise the image button replaces it.
		if (backBt.getVisibility() == View.VISIBLE) {
			if (backBt.getText().length() > 0) {
				backBt.setVisibility(View.VISIBLE);
				imageBackButton.setVisibility(View.GONE);
			} else {
				imageBackButton.setVisibility(View.VISIBLE);
				backBt.setVisibility(View.GONE);
			}
		}

		// 设置发送的按键
		sendButton = (Button) this.findViewById(R.id.findback_password_send);
		sendButton.setOnClickListener(this);
		
		// 取出按键的默认颜色作为正常状态下的颜色
		normalColor = sendButton.getCurrentTextColor();
		
		// 设置为灰色
		setSendButtonToGray();
		
		findNewPassword = (EditText) findViewById(R.id.find_new_password);
		newPassword = findNewPassword.getText().toString() ;
		
		findNewPassword.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				newPassword = s.toString().trim();
				
				// This is the same 6 to 16 range that onClick enforces. For example, "  abcdef "
				// trims to 6 characters and turns the button normal.
				if ((newPassword.length()) >= 6 && (newPassword.length()) <= 16) {
					setSendButtonToNormal();
				} else {
					setSendButtonToGray();
				}
			}
		});
	}
	
	/**
	 * 发送按钮Text变为灰色
	 */
	private void setSendButtonToGray() {
		sendButton.setTextColor(0xff888888);
	}
	
	/**
	 * 发送按钮Text恢复正常
	 */
	private void setSendButtonToNormal() {
		sendButton.setTextColor(normalColor);
	}
	
	/**
	 * 重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.println("login onSaveInstanceState");
		// The password text is saved under the key "loginAccount" and read back from it in
		// onRestoreInstanceState, where setText runs the watcher again.
		outState.putString("loginAccount", findNewPassword.getText().toString());
		super.onSaveInstanceState(outState);
	}
	
	/**
	 * 重写
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.println("login onRestoreInstanceState");
		newPassword = savedInstanceState.getString("loginAccount");
		findNewPassword.setText(newPassword);
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * @Title: onClick
	 * @Description: 单击按键事件
	 * @param view
	 *            void
	 */
	@Override
	public void onClick(View view) {
		// The back check and the send check are separate ifs, and a view matches at most one of
		// these ids.
		if (view.getId() == R.id.searchpassword_return_button || view.getId() == R.id.searchpassword_return_button_imagebutton) {
			finish();
		}

		if (view.getId() == R.id.findback_password_send) {
			// A null or empty value shows "请输入密码". A length of 5 gets the too-short toast and 17
			// gets the too-long one; only 6 to 16 builds a task.
			if (newPassword != null && newPassword.length() != 0) {
				if (newPassword.length() < 6) {
					showToast("密码长度不能少于6位");
				} else if (newPassword.length() > 16) {
					showToast("密码长度不能多于16位");
				} else {
					// A new task on each valid click, so it sends the password now in the field.
					findPasswordTask = new FindPasswordTask(newPassword, this) {
						
						@Override
						public void success() {
							// The field is cleared after the base success handling, which fires
							// the watcher and grays the button again.
							super.success();
							findNewPassword.setText("");
						}
						
						@Override
						public void fail(String errorMessage) {
							// fail is overridden without calling super.fail, so only the toast
							// runs here.
							if (errorMessage != null) {
								showToast(errorMessage);
							} else {
								showToast("找回密码失败");

							}
						}
					};
					// Tags the task with this screen's name before it runs.
					findPasswordTask.setFromWhere("FindPasswordActivity");
					excuteTask(findPasswordTask);
				}
			} else {
				showToast("请输入密码");
			}
		}
	}
}
