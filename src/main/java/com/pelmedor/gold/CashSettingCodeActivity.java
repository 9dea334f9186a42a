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
	public void submitApply(String str) {
		try {
			str = Common.toMD5(str);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e){
			e.printStackTrace();
		}
		WithdrawDTO applyDto = (WithdrawDTO) getIntent().getSerializableExtra("applyDto");
		applyDto.setPassword(str);
		excuteTask(new ApplyTask(applyDto, this));
	}

	
}
