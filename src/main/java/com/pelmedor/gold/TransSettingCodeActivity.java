/*
 * Forces the enter-twice path; once the password is saved, TransCodeActivity.submitApply sends the
 * transfer.
 */
package com.pelmedor.gold;

/**
 * 没有交易密码时先设置，再转增
 */
public class TransSettingCodeActivity extends TransCodeActivity {

	@Override
	protected boolean hasCode() {
		return false;
	}
}
