/*
 * Submits a withdrawal with the password from BaseSettingCodeActivity: the code is MD5-hashed, set
 * on the "applyDto" WithdrawDTO from the intent, and sent by ApplyTask.
 */
package com.pelmedor.gold;

import com.pelmedor.gold.dto.WithdrawDTO;
import com.pelmedor.gold.task.ApplyTask;
import com.pelmedor.gold.util.Common;

import java.io.UnsupportedEncodingException;

/**
 * 提现 密码设置界面
 */
public class CashSettingCodeActivity extends BaseSettingCodeActivity {

	@Override
	public void submitApply(String code) {
		try {
			code = Common.toMD5(code);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		WithdrawDTO applyDto = (WithdrawDTO) getIntent().getSerializableExtra("applyDto");
		applyDto.setPassword(code);
		excuteTask(new ApplyTask(applyDto, this));
	}

	
}
