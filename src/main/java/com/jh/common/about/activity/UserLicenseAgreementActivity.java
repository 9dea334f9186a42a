/*
 * Only sets the user_agreement layout as content; everything else comes from BaseCollectActivity.
 */
package com.jh.common.about.activity;

import android.os.Bundle;

import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.test.R;

/**
 * 使用协议
 */
public class UserLicenseAgreementActivity extends BaseCollectActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_agreement);
	}
}
