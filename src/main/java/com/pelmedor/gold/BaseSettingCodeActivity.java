/*
 * Shared password screen where hasCode decides the layout and the path, nextStep validates the
 * entry, and subclasses receive the plain password through submitApply. When no password exists
 * yet, it is first saved on the server as an MD5 hash and only then handed on. The
 * PasswordReviseDialogMAKE extra ends the flow right after saving.
 */
package com.pelmedor.gold;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.util.Common;

import java.io.UnsupportedEncodingException;

/**
 * 交易密码：没有时设置（输入两次），已有时输入一次，然后由子类提交申请。
 * 带PasswordReviseDialogMAKE启动时只设置密码。
 */
public class BaseSettingCodeActivity extends BaseCollectActivity {

	public static final String PasswordReviseDialogMAKE = "PasswordReviseDialogMAKE";
	/** 已有交易密码，只需输入 */
	public static final String HAS_CODE = "hasCode";

	private EditText et_code;
	private EditText et_code_again;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_code);
		et_code = (EditText) findViewById(R.id.et_code);
		et_code_again = (EditText) findViewById(R.id.et_code_again);
		((TextView) findViewById(R.id.tv_title)).setText(hasCode() ? "输入交易密码" : "设置交易密码");
		((TextView) findViewById(R.id.tv_code_info)).setText(hasCode() ? "请输入交易密码"
				: "请设置6-12位交易密码，用于金币转增和提现");
		et_code_again.setVisibility(hasCode() ? View.GONE : View.VISIBLE);
	}

	/**
	 * Reads the HAS_CODE extra, which is false when absent; subclasses override this to force one
	 * path.
	 */
	protected boolean hasCode() {
		return getIntent().getBooleanExtra(HAS_CODE, false);
	}

	public void nextStep(View view) {
		final String code = et_code.getText().toString().trim();
		// Length is checked after trimming: "12345" (5 characters) fails, "123456" (6) passes, and
		// 13 characters fail.
		if (code.length() < 6 || code.length() > 12) {
			showToast("密码必须在6-12范围内！");
		} else if (hasCode()) {
			submitApply(code);
		} else if (!code.equals(et_code_again.getText().toString().trim())) {
			showToast("两次输入的密码不一致！");
		} else {
			excuteTask(new BaseActivityTask(this, getString(R.string.loading)) {

				@Override
				public void doTask() throws JHException {
					ReturnInfoExt result = new GoldService().setTransCode(ContextDTO.getCurrentUserId(),
							toMD5(code));
					// A server refusal marks the task as failed, with the server's message.
					if (!result.isIsSuccess()) {
						setErrorMessage(result.getMessage());
						setSuccessFlag(false);
					}
				}

				@Override
				public void success() {
					if (getIntent().getBooleanExtra(PasswordReviseDialogMAKE, false)) {
						showToast("交易密码设置成功");
						finish();
					} else {
						// Hands on the plain code, not the hash.
						submitApply(code);
					}
				}
			});
		}
	}

	/**
	 * Wraps the encoding error in JHException so that doTask can throw it.
	 */
	protected static String toMD5(String code) throws JHException {
		try {
			return Common.toMD5(code);
		} catch (UnsupportedEncodingException e) {
			throw new JHException(e);
		}
	}

	/**
	 * 交易密码已确定，提交申请（原文密码）
	 */
	public void submitApply(String code) {
	}
}
