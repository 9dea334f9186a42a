/*
 * Second step of a withdrawal. The WithdrawDTO arrives under "applyDto" and gets the account type
 * and number here. The server is then asked whether the user already has a transaction password,
 * and that answer goes on to CashSettingCodeActivity together with the same DTO.
 */
package com.pelmedor.gold;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.pelmedor.gold.dto.WithdrawDTO;
import com.pelmedor.gold.service.GoldService;

/**
 * 提现的收款帐户，然后到交易密码一步
 */
public class AcountSelectActivity extends BaseCollectActivity {

	private WithdrawDTO applyDto;
	private EditText et_acount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_acount_select);
		// The launching screen must supply this extra, since onCreate reads its money straight
		// away.
		applyDto = (WithdrawDTO) getIntent().getSerializableExtra("applyDto");
		et_acount = (EditText) findViewById(R.id.et_acount);
		((TextView) findViewById(R.id.tv_title)).setText("收款帐户");
		((TextView) findViewById(R.id.tv_cash_info)).setText("提现 " + applyDto.getMoney() + " 元");
	}

	public void nextStep(View view) {
		String acount = et_acount.getText().toString().trim();
		if (TextUtils.isEmpty(acount)) {
			showToast("请输入收款帐号");
			return;
		}
		applyDto.setAcountType(((RadioButton) findViewById(R.id.rb_alipay)).isChecked() ? 1 : 2);
		applyDto.setAcount(acount);
		excuteTask(new BaseActivityTask(this, getString(R.string.loading)) {
			// Set in doTask and read in success, carrying the server's answer to the next screen.
			private boolean isHas;

			@Override
			public void doTask() throws JHException {
				isHas = new GoldService().isHasTransCode(ContextDTO.getCurrentUserId());
			}

			@Override
			public void success() {
				Intent i = new Intent(AcountSelectActivity.this, CashSettingCodeActivity.class);
				i.putExtra("applyDto", applyDto);
				// BaseSettingCodeActivity.hasCode reads this flag to choose between a single entry
				// and entering the password twice.
				i.putExtra(BaseSettingCodeActivity.HAS_CODE, isHas);
				startActivity(i);
			}
		});
	}
}
