/*
 * Phone registration screen. The mail button opens mail registration, and the send button checks
 * the typed password length and runs RegsiterTask with it; the base class closes the screen on
 * login.
 */
package com.jh.common.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.jh.common.test.R;

/**
 * 手机注册：以本机号码为帐号、所填密码注册；另可转到邮箱注册
 */
public class RegistActivity extends ILoginSuccessActivity implements View.OnClickListener {

	private EditText password;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.regist_phone);
		password = (EditText) findViewById(R.id.regist_password);
		findViewById(R.id.regist_send).setOnClickListener(this);
		findViewById(R.id.regist_mail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.regist_mail) {
			startActivity(new Intent(this, MailRegistActivity.class));
			return;
		}
		// Trimmed before the check, so surrounding spaces do not count toward the length.
		String text = password.getText().toString().trim();
		// Accepts 6 to 16 characters inclusive: 5 is too short and 17 too long.
		if (text.length() < 6) {
			showToast("密码长度不能少于6位");
		} else if (text.length() > 16) {
			showToast("密码长度不能多于16位");
		} else {
			// The password text is what RegsiterTask receives as mobileAccount and turns into the
			// message content.
			excuteTask(new RegsiterTask(text, this));
		}
	}
}
