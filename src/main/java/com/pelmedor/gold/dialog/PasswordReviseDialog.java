/*
 * Lets the signed-in user change their password in a window anchored to the top of the screen.
 * Show stores a static vertical offset and starts the activity. onCreate wires the views, then
 * CodeCheckTask asks the server whether a transaction password exists, keeping the form hidden
 * until it answers and sending the user to BaseSettingCodeActivity when none exists. Once the form
 * is shown, the confirm button validates the three fields locally, and getNetData sends MD5
 * digests of the old and new passwords and maps the reply code to a toast. Text watchers on all
 * three fields keep each entry at 12 characters or fewer.
 */
package com.pelmedor.gold.dialog;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.jh.app.util.BaseTask;
import com.jh.common.bean.ContextDTO;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.exception.JHException;
import com.pelmedor.gold.BaseSettingCodeActivity;
import com.pelmedor.gold.R;
import com.pelmedor.gold.dto.ChangePasswordDto;
import com.pelmedor.gold.dto.ChangePasswordRspDto;
import com.pelmedor.gold.service.GoldService;
import com.pelmedor.gold.service.IGoldRequestServer;
import com.pelmedor.gold.util.Common;
import com.pelmedor.gold.util.NewTextWatcher;
import com.pelmedor.gold.util.ViewUtil;

public class PasswordReviseDialog extends BaseCollectActivity implements
		View.OnClickListener {

	private EditText et_password_old;
	private EditText et_password_new ;
	private EditText et_password_sure ;

	private Button Account_security_but_return ;

	private Button sure;

	private LinearLayout passwordlayout;

	/**
	 * Reply from the change-password request; it is written in getNetData's background doTask and
	 * read in its success callback.
	 */
	private ChangePasswordDto dto;

	private Context context;

	private IGoldRequestServer requestServer;

	// topoffset距离顶端的offset
	private static int topoffset = 0;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.passwordreviselayout);

		Window window = this.getWindow();
		window.setGravity(Gravity.TOP);
		WindowManager.LayoutParams wl = window.getAttributes();
		// Copies the offset stored by Show into the window's y coordinate; with top gravity this
		// moves the window down from the top edge.
		wl.y = topoffset;
		this.init();
		// requestServer must exist before checkpassisempty starts the task that uses it, and
		// context must be set before startNewActivity can run.
		requestServer = new GoldService();
		context = PasswordReviseDialog.this;

		// The form's own top margin is changed only for a positive offset; zero keeps the position
		// the layout defines.
		if (topoffset > 0) {
			setTopoffset();
		}
		checkpassisempty();
	}

	/**
	 * 检查是否已设置交易密码
	 */
	void checkpassisempty() {
		// The form stays hidden behind the progress view until CodeCheckTask confirms that a
		// transaction password exists.
		passwordlayout.setVisibility(View.GONE);
		ViewUtil.showProgressView(this, R.string.loading);
		excuteTask(new CodeCheckTask());
	}

	/**
	 * 初始化
	 */
	public void init() {

		et_password_old = (EditText) findViewById(R.id.et_password_old);
		et_password_new= (EditText) findViewById(R.id.et_password_new);
		et_password_sure = (EditText) findViewById(R.id.et_password_sure);

		sure = (Button) findViewById(R.id.sure);
		passwordlayout = (LinearLayout) findViewById(R.id.passwordlayout);

		Account_security_but_return = (Button) findViewById(R.id.Account_security_but_return);
		sure.setOnClickListener(this);

		Account_security_but_return.setOnClickListener(this);

		et_password_old.addTextChangedListener(oldCodeWacther);
		et_password_new.addTextChangedListener(codeWacther);
		et_password_sure.addTextChangedListener(reCodeWacther);
	}

	/**
	 * 获取网络数据
	 */
	void getNetData(final String oldpass,final String newpass) {
		// The form is hidden while the request runs; the failure paths make it visible again so
		// the user can retry.
		passwordlayout.setVisibility(View.GONE);
		ViewUtil.showProgressView(this, R.string.loading);
		BaseTask baseTask = new BaseTask() {

			@Override
			public void doTask() throws JHException {
				ChangePasswordRspDto rspDto = new ChangePasswordRspDto();
				rspDto.setUserId(ContextDTO.getCurrentUserId());
				try {
					// Passwords are sent only as digests from Common.toMD5; any exception from
					// hashing or the request is rethrown as a JHException.
					rspDto.setNewPwd(Common.toMD5(newpass));
					rspDto.setOldPwd(Common.toMD5(oldpass));
					dto = requestServer.ChangePassword(rspDto);

				} catch (Exception e) {
					e.printStackTrace();
					throw new JHException();
				}
			}

			@Override
			public void fail(String errorMessage) {
				ViewUtil.dimissProgressView();
				showToast("密码修改失败");
				passwordlayout.setVisibility(View.VISIBLE);
			}

			@Override
			public void success() {
				ViewUtil.dimissProgressView();
				// Code 0 closes the activity, -2 reports a wrong old password, and any other code
				// shows a generic failure; both error cases show the form again.
				if (dto != null) {
					if(dto.getCode() == 0){
						showToast("密码修改成功");
						finish();
					}else{
						if(dto.getCode() == -2){
							showToast("旧密码输入不正确");
						}else{
							showToast("密码修改失败");
						}
						passwordlayout.setVisibility(View.VISIBLE);
					}
				}
			}

		};
		excuteTask(baseTask);
	}

	@Override
	public void onClick(View v) {
		// The two button checks are independent; the return button only closes the activity.
		if(Account_security_but_return == v){
			this.finish();
		}
		if (sure == v) {
			String old = et_password_old.getText().toString().trim();
			String newpass = et_password_new.getText().toString().trim();
			String newpass_sure = et_password_sure.getText().toString().trim();

			// Checks run in order and stop at the first problem: old password present, new
			// password present and at least 6 characters, confirmation likewise, then equality.
			// For example, a new password abc123 with confirmation abc124 passes every length
			// check and is rejected only as a mismatch. Trimmed values are used, so surrounding
			// spaces are not counted, and the 12-character limit is left to the text watchers.
			if (TextUtils.isEmpty(old)) {
				showToast("请输入当前密码！");
			} else {

					if (TextUtils.isEmpty(newpass)) {
						showToast("请输入6-12位当前新密码！");
					} else {
						if (newpass.length() < 6) {
							showToast("密码必须在6-12范围内！");
						} else {
					if (TextUtils.isEmpty(newpass_sure)) {
						showToast("请再次输入新密码！");
					} else {
						if (newpass_sure.length() < 6) {
							showToast("密码必须在6-12范围内！");
						} else {
							if(!newpass.equals(newpass_sure)){
								showToast("新密码和确认密码不一致！");
							}else{

								getNetData(old,newpass);
							}
						}
					}
				}
			}
		}
		}
	}


	/**
	 * Gives the form full-width, wrap-content RelativeLayout params whose top margin equals the
	 * stored offset, replacing its previous layout params.
	 */
	public void setTopoffset() {
		if (null != passwordlayout) {
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.FILL_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.topMargin = topoffset;
			passwordlayout.setLayoutParams(params);
		}
	}

	/**
	 * 跳转
	 *
	 * @param offset
	 */
	public static void Show(Context context, int offset) {
		// The offset is static because the new instance reads it only in onCreate; it stays in
		// effect for later launches until Show sets it again.
		topoffset = offset;
		Intent intent = new Intent(context, PasswordReviseDialog.class);
		context.startActivity(intent);
	}

	/**
	 * 监听修改旧密码的输入
	 */
	private NewTextWatcher oldCodeWacther = new NewTextWatcher(
			new NewTextWatcher.onTextChangedListener() {

				@Override
				public void onTextChanged(CharSequence s) {
					// Only the last character is removed, so typing a 13th character drops it and
					// the cursor moves to the end. All three watchers follow this rule.
					if (s.length() > 12) {
						showToast(R.string.pw_mustbe_12);
						et_password_old.setText(s.subSequence(0,
								s.length() - 1));
						et_password_old.setSelection(et_password_old.length());
					}

				}
			});

	/**
	 * 监听修改新密码的输入
	 */
	private NewTextWatcher codeWacther = new NewTextWatcher(
			new NewTextWatcher.onTextChangedListener() {

				@Override
				public void onTextChanged(CharSequence s) {
					if (s.length() > 12) {
						showToast(R.string.pw_mustbe_12);
						et_password_new.setText(s.subSequence(0,
								s.length() - 1));
						et_password_new.setSelection(et_password_new.length());
					}
				}

			});
	/**
	 * 监听修改确认密码的输入
	 */
	private NewTextWatcher reCodeWacther = new NewTextWatcher(
			new NewTextWatcher.onTextChangedListener() {

				@Override
				public void onTextChanged(CharSequence s) {

					if (s.length() > 12) {
						showToast(R.string.pw_mustbe_12);
						et_password_sure.setText(s.subSequence(0,
								s.length() - 1));
						et_password_sure.setSelection(et_password_sure.length());
					}
				}
			});

	/**
	 * 判断是否已有交易密码
	 */
	private class CodeCheckTask extends BaseTask {
		/**
		 * True when the server reports that the user already has a transaction password.
		 */
		private boolean isHas;
		@Override
		public void doTask() throws JHException {
			try {
				isHas = requestServer
						.isHasTransCode(ContextDTO.getCurrentUserId());
			} catch (Exception e) {
				e.printStackTrace();
				throw new JHException(e);
			}
		}

		@Override
		public void fail(String errorMessage) {
			// A failed check shows an error toast and closes the screen.
			ViewUtil.dimissProgressView();
			showToast("网络请求出错");
			finish();
		}

		@Override
		public void success() {
			ViewUtil.dimissProgressView();
			// Without a transaction password, the user is sent to set one first and this activity
			// closes.
			if (!isHas) {
				startNewActivity(BaseSettingCodeActivity.class);
				finish();
			}
			passwordlayout
					.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 开启设置密码的界面
	 */
	private void startNewActivity(
			Class<?> cls) {
		Intent i = new Intent(context,
				cls);
		// The PasswordReviseDialogMAKE extra marks the launch as coming from this screen.
		i.putExtra(BaseSettingCodeActivity.PasswordReviseDialogMAKE, true);
		context.startActivity(i);
	}
}
