/*
 * Offers two password recovery routes and opens the phone or mail screen on tap; like its base
 * class, it closes after a successful login.
 */
package com.jh.common.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.jh.common.test.R;

/**
 * 找回密码：选择手机或邮箱方式
 */
public class FindPasswordActivity extends ILoginSuccessActivity implements View.OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findback_password);
		findViewById(R.id.findback_by_phone).setOnClickListener(this);
		findViewById(R.id.findback_by_mail).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any view other than the phone button opens the mail screen, since only these two views
		// carry this listener.
		startActivity(new Intent(this, v.getId() == R.id.findback_by_phone
				? PhoneFindPasswordActivity.class : MailFindPasswordActivity.class));
	}
}
