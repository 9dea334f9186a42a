/*
 * Transfer screen built on the password screen. hasCode is forced to true, so a single entry is
 * enough, and submitApply sends the RotateTransDto from the intent carrying the MD5 of the
 * password.
 */
package com.pelmedor.gold;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.exception.JHException;
import com.pelmedor.gold.dto.RotateTransDto;
import com.pelmedor.gold.service.GoldService;

/**
 * 输入交易密码后转增，转增信息为"applyDto"
 */
public class TransCodeActivity extends BaseSettingCodeActivity {

	@Override
	protected boolean hasCode() {
		return true;
	}

	@Override
	public void submitApply(final String code) {
		final RotateTransDto dto = (RotateTransDto) getIntent().getSerializableExtra("applyDto");
		excuteTask(new BaseActivityTask(this, "正在转增...") {
			private ReturnInfoExt result;

			@Override
			public void doTask() throws JHException {
				// The hash is set inside doTask, so a hashing error fails the task like a server
				// error.
				dto.setPassword(toMD5(code));
				result = new GoldService().rotateTrans(dto);
				if (!result.isIsSuccess()) {
					setErrorMessage(result.getMessage());
					setSuccessFlag(false);
				}
			}

			@Override
			public void success() {
				showToast(result.getMessage());
				// After a successful transfer the gold app's home is started and this screen is
				// closed.
				GoldMainActivity.startGoldApp(TransCodeActivity.this);
				finish();
			}
		});
	}
}
