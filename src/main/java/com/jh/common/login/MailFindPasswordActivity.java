/*
 * A password-reset screen for e-mail accounts: it greys the send button until the text looks like
 * an e-mail address, then checks the address again on send. It posts the address as JSON to the
 * CBC server's e-mail reset endpoint and parses the reply into ReturnInfoExt. A successful reply
 * tells the user to check the mailbox and closes the screen. Otherwise the server's message, the
 * error text or a generic failure is shown as a toast.
 */
package com.jh.common.login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.google.gson.JsonObject;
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
 * “找回密码”页面， 本界面用于输入邮箱账号，并点击发送按钮 发送后服务器会返回相应结果。
 */
public class MailFindPasswordActivity extends ILoginSuccessActivity implements View.OnClickListener {
	
	private Button sendButton;
	private EditText mailAccountEt;
	/**
	 * Trimmed field text, kept current by the watcher and read by the send handler and the task.
	 */
	private String mailAccount;
	/**
	 * Send button colour from the layout, saved before the first greying so a valid address can
	 * restore it.
	 */
	private int normalColor;
	/**
	 * Created on the first valid send and then reused; the task reads mailAccount when it runs, so
	 * each send posts the current address.
	 */
	private BaseActivityTask findPasswordTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.findback_password_mail);
		Button backButton = (Button) findViewById(R.id.searchpassword_return_button);
		backButton.setOnClickListener(this);
		// 返回按钮有文字时显示文字按钮，否则显示图片按钮
		ImageButton imageButton = (ImageButton) findViewById(R.id.searchpassword_return_button_imagebutton);
		imageButton.setOnClickListener(this);
		// As on the login screen, the text button stays only if it has text; otherwise the image
		// button replaces it.
		if (backButton.getVisibility() == View.VISIBLE) {
			if (backButton.getText().length() > 0) {
				backButton.setVisibility(View.VISIBLE);
				imageButton.setVisibility(View.GONE);
			} else {
				imageButton.setVisibility(View.VISIBLE);
				backButton.setVisibility(View.GONE);
			}
		}
		
		sendButton = (Button) findViewById(R.id.findback_password_send);
		sendButton.setOnClickListener(this);
		normalColor = sendButton.getCurrentTextColor();
		setSendButtonToGray();
		mailAccountEt = (EditText) findViewById(R.id.find_new_password);
		mailAccount = mailAccountEt.getText().toString().trim();
		mailAccountEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				mailAccount = s.toString().trim();
					// Only the colour changes, so the button can still be clicked with an invalid
					// address; onClick checks again.
					if (MailRegistActivity.isMailPattenOK(mailAccount)) {
						setSendButtonToNormal();
					} else {
						setSendButtonToGray();
					}
			}
		});
	}

	private void setSendButtonToGray() {
		sendButton.setTextColor(Color.GRAY);
	}

	private void setSendButtonToNormal() {
		sendButton.setTextColor(normalColor);
	}

	@Override
	public void onClick(View v) {
		// Both back buttons are matched by ID and just close the screen.
		if((v.getId() == R.id.searchpassword_return_button)||(v.getId() == R.id.searchpassword_return_button_imagebutton)){
			finish();
		}
		if (v == sendButton) {
			// An empty address and a malformed one get different toasts; the request is sent only
			// when the address passes isMailPattenOK.
			if (mailAccount == null || mailAccount.length() == 0) {
				this.showToast("请输入邮箱帐号");
			}else if (!MailRegistActivity.isMailPattenOK(mailAccount)){
				this.showToast("您输入的邮箱格式有误");
			}else {
				if (findPasswordTask == null) {
					findPasswordTask = new BaseActivityTask(this, "加载中...") {
						String serverResult = null;
						ReturnInfoExt returnInfoExt = null;

						@Override
						public void doTask() throws JHException {
							try {
								JHHttpClient client = ContextDTO.getWebClient();
								LogUtil.println("do task");
								String url = AddressConfig.getInstance().getCBCAddress()
										+ "Pelmedor.AMP.CBC.SV.UserSV.svc/EmailResetPwdGenAuth";
								JsonObject params = new JsonObject();
								params.addProperty("Account", mailAccount);
								// The request body is one JSON object with the address under
								// "Account".
								serverResult = client.request(url, params.toString());
								// A null reply is turned into a JHException, so the task goes to
								// fail instead of success.
								if (serverResult == null) {
									throw new JHException();
								} else {
									returnInfoExt = GsonUtil.parseMessage(serverResult, ReturnInfoExt.class);
								}

							} catch (ContextDTO.UnInitiateException e) {
								e.printStackTrace();
								throw new JHException();
							}
						}

						@Override
						public void success() {
							// The server decides: on success the user is sent to the mailbox and
							// the screen closes; otherwise its message is shown, and nothing shows
							// when the message is null.
							if (returnInfoExt.isIsSuccess()) {
								MailFindPasswordActivity.this.showToast("请到您的邮箱进行密码重设");
								MailFindPasswordActivity.this.finish();
							}else {
								String str = returnInfoExt.getMessage();
								if (str != null) {
									MailFindPasswordActivity.this.showToast(str);
								}
							}
							// The base handling runs after the toast and finish calls.
							super.success();
						}

						@Override
						public void fail(String errorMessage) {
							// A non-null error text is shown as it is; a null one gets the generic
							// failure text.
							if (errorMessage != null) {
								MailFindPasswordActivity.this.showToast(errorMessage);
							} else {
								MailFindPasswordActivity.this.showToast("找回密码失败");
								MailFindPasswordActivity.this.hideLoading();
							}
						}
					};
				}
				this.excuteTask(findPasswordTask);
			}
		}

	}
}
