/*
 * Runs the screen that binds an email address to the current account. The user's address is kept
 * in mailAccount by a text watcher, which also recolors the send button through bindOrNot. A phone
 * account passed in the intent is saved in onCreate. On send, a valid address starts a
 * BaseActivityTask that posts a BindEmailAccount request with the new address, that phone account
 * and the user id, then reports the server's answer.
 */
package com.jh.common.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

/**
 * 邮箱绑定
 */
public class MailbindingActivity extends ILoginSuccessActivity implements
		View.OnClickListener {

	private Button backBt, sendButton;

	private ImageButton imageBackButton;

	private BaseActivityTask bindTask;

	private String mailAccount;

	private EditText mailAccountEt;

	private int normalColor;

	/**
	 * Read from the "phoneAccount" extra and sent as OldAccount; it stays null if the intent has
	 * no extras.
	 */
	private String cellPhoneAccount;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mailbinding);
		backBt = (Button) findViewById(R.id.searchpassword_return_button);
		backBt.setOnClickListener(this);

		imageBackButton = (ImageButton) findViewById(R.id.searchpassword_return_button_imagebutton);
		imageBackButton.setOnClickListener(this);
		// Only one back control stays visible: the text button if its label is non-empty,
		// otherwise the image button.
		if (backBt.getVisibility() == View.VISIBLE) {
			if (backBt.getText().length() > 0) {
				backBt.setVisibility(View.VISIBLE);
				imageBackButton.setVisibility(View.GONE);
			} else {
				imageBackButton.setVisibility(View.VISIBLE);
				backBt.setVisibility(View.GONE);
			}
		}
		sendButton = (Button) findViewById(R.id.findback_password_send);
		sendButton.setOnClickListener(this);
		// Captured before the button is grayed, so it holds the layout's original text color.
		normalColor = sendButton.getCurrentTextColor();
		setSendButtonToGray();

		mailAccountEt = (EditText) findViewById(R.id.find_new_password);
		// Seeds mailAccount with any text already in the field, so the send check sees it before
		// the first edit.
		mailAccount = mailAccountEt.getText().toString().trim();

		mailAccountEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mailAccount = s.toString().trim();
				bindOrNot();
			}
		});

		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null)
				cellPhoneAccount = bundle.getString("phoneAccount");
		}
	}

	/**
	 * The button color follows only the email pattern check in MailRegistActivity.isMailPattenOK.
	 */
	public void bindOrNot() {
		if (MailRegistActivity.isMailPattenOK(mailAccount)) {
			setSendButtonToNormal();
		} else {
			setSendButtonToGray();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.println("login onNewIntent");
		super.onNewIntent(intent);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.println("login onSaveInstanceState");
		// The restore step writes the address back into the field, whose watcher then re-runs
		// bindOrNot.
		outState.putString("loginAccount", mailAccount);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.println("login onRestoreInstanceState");
		mailAccount = savedInstanceState.getString("loginAccount");
		mailAccountEt.setText(mailAccount);
		super.onRestoreInstanceState(savedInstanceState);
	}

	private void setSendButtonToGray() {
		sendButton.setTextColor(Color.GRAY);
	}

	private void setSendButtonToNormal() {
		sendButton.setTextColor(normalColor);
	}

	@Override
	public void onClick(View v) {
		// The back and send checks are separate ifs, but no view is both, so only one branch acts
		// per tap.
		if (v == backBt || v == imageBackButton) {
			finish();
		}
		if (v == sendButton) {
			// An empty address gets its own message; a non-empty address that fails the pattern
			// returns before any task is created.
			if (mailAccount == null || mailAccount.length() == 0) {
				showToast("邮箱帐号不能为空");
			} else {
				if (!MailRegistActivity.isMailPattenOK(mailAccount)) {
					showToast("邮箱帐号格式不正确");
					return;
				}
				// Created once and reused; doTask reads mailAccount and cellPhoneAccount from the
				// activity when it runs, so a retry sends the current value.
				if (bindTask == null) {
					bindTask = new BaseActivityTask(
							MailbindingActivity.this, "操作中...") {
						String serverStr = null;
						ReturnInfoExt returnInfoExt = null;

						@Override
						public void doTask() throws JHException {
							String url = AddressConfig.getInstance()
									.getCBCAddress()
									+ "Pelmedor.AMP.CBC.SV.UserSV.svc/"
									+ "BindEmailAccount";
							try {
								JHHttpClient client = ContextDTO
										.getWebClient();
								MailBindDto mailBindDto = new MailBindDto();
								mailBindDto.setAccount(mailAccount);
								mailBindDto.setOldAccount(cellPhoneAccount);
								mailBindDto.setUserId(ContextDTO
										.getUserId());
								serverStr = client.request(url,
										GsonUtil.format(mailBindDto));
								// A null reply counts as an error, and every exception here, parse
								// errors included, is rethrown as a plain JHException.
								if (serverStr == null) {
									throw new JHException();
								}
								returnInfoExt = GsonUtil.parseMessage(
										serverStr, ReturnInfoExt.class);
							} catch (Exception e) {
								e.printStackTrace();
								throw new JHException();
							}
						}

						@Override
						public void success() {
							// A successful reply tells the user to verify by email and closes the
							// screen; otherwise the server's message is shown if present.
							if (returnInfoExt.isIsSuccess()) {
								MailbindingActivity.this.showToast("请到您的邮箱进行绑定验证");
								MailbindingActivity.this.finish();
							} else {
								String str = returnInfoExt.getMessage();
								if (str != null) {

									MailbindingActivity.this.showToast(str);
								}
							}
							super.success();
						}

						@Override
						public void fail(String errorMessage) {
							if(errorMessage != null){
								MailbindingActivity.this.showToast(errorMessage);
							}else{
								MailbindingActivity.this.showToast("绑定失败");
							}
							// This task was given the "操作中..." loading text, so the failure path
							// hides that indicator itself.
							MailbindingActivity.this.hideLoading();
						}
					};
				}
				excuteTask(bindTask);
			}
		}
	}

	/**
	 * Request body fields; their capitalized names are kept as they stand because GsonUtil.format
	 * builds the body from this object.
	 */
	class MailBindDto {
		private String Account;
		private String OldAccount;
		private String UserId;

		public String getUserId() {
			return UserId;
		}

		public void setUserId(String userId) {
			UserId = userId;
		}

		public String getOldAccount() {
			return OldAccount;
		}

		public void setOldAccount(String oldAccount) {
			OldAccount = oldAccount;
		}

		public String getAccount() {
			return Account;
		}

		public void setAccount(String account) {
			Account = account;
		}
	}
}
