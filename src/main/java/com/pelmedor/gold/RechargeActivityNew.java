/*
 * Recharge screen. While the user types, the yuan amount is shown converted to gold, and recharge
 * sends the whole-yuan amount to GoldService. The server's message is always shown; only on
 * success does the screen set result 1 and close.
 */
package com.pelmedor.gold;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.util.EditUtil;
import com.pelmedor.gold.util.NewTextWatcher;

/**
 * 充值：1元合1000金币；支付成功时返回结果1，金币首页随之刷新
 */
public class RechargeActivityNew extends BaseCollectActivity {

	private EditText et_recharge_money;
	private TextView tv_recharge_result;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recharge);
		((TextView) findViewById(R.id.tv_title)).setText("充值");
		et_recharge_money = (EditText) findViewById(R.id.et_recharge_money);
		tv_recharge_result = (TextView) findViewById(R.id.tv_recharge_result);
		final TextView tv_recharge_gold = (TextView) findViewById(R.id.tv_recharge_gold);
		et_recharge_money.addTextChangedListener(new NewTextWatcher(new NewTextWatcher.onTextChangedListener() {

			@Override
			public void onTextChanged(CharSequence s) {
				// Each yuan is worth 1000 gold, so "5" shows 5000 as formatted by
				// EditUtil.textFormat; empty input clears the line.
				tv_recharge_gold.setText(TextUtils.isEmpty(s) ? "" : "合 "
						+ EditUtil.textFormat(Long.parseLong(s.toString()) * 1000) + " 金币");
			}
		}));
	}

	public void recharge(View view) {
		String money = et_recharge_money.getText().toString().trim();
		// Rejects empty, zero and negative amounts before any request is made.
		if (TextUtils.isEmpty(money) || Long.parseLong(money) <= 0) {
			showToast("请输入充值金额");
			return;
		}
		final long yuan = Long.parseLong(money);
		excuteTask(new BaseActivityTask(this, "正在支付...") {
			private ReturnInfoExt result;

			@Override
			public void doTask() throws JHException {
				result = new GoldService().recharge(ContextDTO.getCurrentUserId(), yuan);
			}

			@Override
			public void success() {
				// The message is shown on failure too, and in that case the screen stays open for
				// another try.
				tv_recharge_result.setText(result.getMessage());
				if (result.isIsSuccess()) {
					setResult(1);
					finish();
				}
			}
		});
	}
}
