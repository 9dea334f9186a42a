/*
 * Submits a WithdrawDTO in a background task with a progress text. doTask calls the service and
 * turns a reply that is not a success into a task failure carrying the server's message. success
 * then shows the reply message, opens the gold home screen and finishes the calling activity.
 */
package com.pelmedor.gold.task;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.exception.JHException;
import com.pelmedor.gold.BaseSettingCodeActivity;
import com.pelmedor.gold.GoldMainActivity;
import com.pelmedor.gold.dto.WithdrawDTO;
import com.pelmedor.gold.service.GoldService;

/**
 * 提交提现申请，成功后回到金币首页
 */
public class ApplyTask extends BaseActivityTask {

	private WithdrawDTO applyDto;
	private ReturnInfoExt result;

	public ApplyTask(WithdrawDTO applyDto, BaseSettingCodeActivity activity) {
		super(activity, "正在提交...");
		this.applyDto = applyDto;
	}

	@Override
	public void doTask() throws JHException {
		result = new GoldService().applyWithdraw(applyDto);
		// A JHException from the call leaves doTask as it is; a parsed reply with isIsSuccess
		// false is turned into a failure here.
		if (!result.isIsSuccess()) {
			setErrorMessage(result.getMessage());
			setSuccessFlag(false);
		}
	}

	@Override
	public void success() {
		activity.showToast(result.getMessage());
		GoldMainActivity.startGoldApp(activity);
		activity.finish();
	}
}
