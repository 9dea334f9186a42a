/*
 * Runs the email registration screen: the user enters an email address and a password and ticks
 * the agreement box, and the form then posts an EmailPhoneRegister request to the server. Three
 * text watchers and the checkbox listener keep the mail_account and password fields in step with
 * the inputs, and each calls sendOrNot to recolor the send button. A tap on send checks the inputs
 * in a fixed order and only then runs a BaseActivityTask that builds, sends and parses the
 * request. The outcome comes back through success or fail on the same task.
 */
package com.jh.common.login;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.common.about.activity.UserLicenseAgreementActivity;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.common.test.R;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 邮箱注册界面
 */
public class MailRegistActivity extends ILoginSuccessActivity implements
		View.OnClickListener {
	private Button registerBack, sendButton;

	private ImageButton imageButtonBack;

	private EditText registerAccount, registerPassword;

	private String mail_account, password;

	private CheckBox agreementCheckBox;

	private BaseActivityTask registerTask;

	private SpannableString sp;

	private TextView agree_use;

	/**
	 * normalColor is filled from the send button's own text color in onCreate; only unnormalColor
	 * has a value here, gray.
	 */
	private int normalColor, unnormalColor = Color.GRAY;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.account_security_mail_registration);
		findView();
		registerBack.setOnClickListener(this);
		imageButtonBack.setOnClickListener(this);

		// Only one back control stays visible: the text button if its label is non-empty,
		// otherwise the image button.
		if (registerBack.getVisibility() == View.VISIBLE) {
			if (registerBack.getText().length() > 0) {
				registerBack.setVisibility(View.VISIBLE);
				imageButtonBack.setVisibility(View.GONE);
			} else {
				imageButtonBack.setVisibility(View.VISIBLE);
				registerBack.setVisibility(View.GONE);
			}
		}

		sendButton.setOnClickListener(this);
		// This must be read before setSendButtonToGray runs, or the "normal" color saved here
		// would already be gray.
		normalColor = sendButton.getCurrentTextColor();
		setSendButtonToGray();

		// Ticking the box re-runs the full check and may light the button; unticking always grays
		// it.
		agreementCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					sendOrNot();
				} else {
					setSendButtonToGray();
				}
			}
		});

		sp = new SpannableString("我已经阅读并同意《示例移动应用使用协议》");
		// 协议名称(第8到20个字符)着色
		sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 8, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		// The span end is exclusive, so indexes 8 through 19 are colored, which is the whole
		// bracketed title including both brackets.
		agree_use.setText(sp);
		agree_use.setOnClickListener(this);

		registerAccount.isFocusable();
		registerAccount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				mail_account = s.toString().trim();
				// Clearing the account also clears the password; setText fires the password
				// watcher, which resets password to "" and re-runs sendOrNot.
				if (s != null && s.length() == 0) {
					registerPassword.setText("");
				}
				sendOrNot();
			}
		});

		registerPassword.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				password = s.toString().trim();
				sendOrNot();
			}
		});

		init();
	}

	private void findView() {
		registerBack = (Button) findViewById(R.id.register_back);
		agree_use = (TextView) findViewById(R.id.account_regg);
		imageButtonBack = (ImageButton) findViewById(R.id.register_back_imagebutton);
		registerAccount = (EditText) findViewById(R.id.load_account);
		registerPassword = (EditText) findViewById(R.id.load_password);
		// Seeding password here keeps sendOrNot's password.length() from reading null before the
		// user types.
		password = registerPassword.getText().toString().trim();
		sendButton = (Button) findViewById(R.id.register_send);
		agreementCheckBox = (CheckBox) findViewById(R.id.agreement);
	}

	private void setSendButtonToGray() {
		sendButton.setTextColor(unnormalColor);
	}

	private void setSendButtonToNormal() {
		sendButton.setTextColor(normalColor);
	}

	public void mMakeTextToast(String word, boolean showLong) {
		int toastLenth = (showLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
		Toast.makeText(this, word, toastLenth).show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.println("login onSaveInstanceState");
		// The restore step writes these values back into the EditTexts, and their watchers then
		// refresh the fields and the button color.
		outState.putString("loginAccount", mail_account);
		outState.putString("loginPass", password);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.println("login onRestoreInstanceState");
		mail_account = savedInstanceState.getString("loginAccount");
		password = savedInstanceState.getString("loginPass");
		registerAccount.setText(mail_account);
		registerPassword.setText(password);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.register_back
				|| v.getId() == R.id.register_back_imagebutton) {
			this.finish();
		}
		if (v.getId() == R.id.register_send) {
			if (mail_account == null || mail_account.length() == 0) {
				showToast("请输入邮箱帐号");
			} else if (mail_account.length() > 0 && !isMailPattenOK(mail_account)) {
				showToast("您输入的邮箱格式有误");
			} else if (password == null || password.length() == 0) {
				showToast("请输入密码");
			} else if (password.length() < 6) {
				showToast("密码长度不能少于6位");
			} else if (password.length() > 16) {
				showToast("密码长度不能多于16位");
			} else if (!agreementCheckBox.isChecked()) {
				showToast("请阅读并同意使用协议");
			} else {
				// The task is built once and reused on later taps; doTask reads mail_account and
				// password from the activity when it runs, so a retry sends the current input.
				if (registerTask == null) {
					registerTask = new BaseActivityTask(MailRegistActivity.this, null) {
						String serverResult = null;
						ReturnInfoExt returnInfoExt = null;

						@Override
						public void doTask() throws JHException {
							// The endpoint is the configured base address with the service path
							// appended.
							String url = AddressConfig.getInstance()
									.getCBCAddress()
									+ "Pelmedor.AMP.CBC.SV.UserSV.svc/"
									+ "EmailPhoneRegister";
							try {
								JHHttpClient client = ContextDTO
										.getWebClient();
								MailRegistDto emailRegDTO = new MailRegistDto();
								emailRegDTO.setAccount(mail_account);
								emailRegDTO.setAnonyUserId(ContextDTO
										.getUserId());
								emailRegDTO.setPassword(password);
								ReqMailRegistDto mailRegistDto = new ReqMailRegistDto();
								mailRegistDto.setEmailRegDTO(emailRegDTO);
								serverResult = client.request(url,
										GsonUtil.format(mailRegistDto));
								// A null reply is treated as an error, and any exception in this
								// block, including a parse error, is rethrown as a plain
								// JHException.
								if (serverResult == null) {
									throw new JHException();
								}
								returnInfoExt = GsonUtil.parseMessage(
										serverResult, ReturnInfoExt.class);
							} catch (Exception e) {
								e.printStackTrace();
								throw new JHException();
							}
						}

						@Override
						public void success() {
							// On a server-side success the user is told to verify by email and the
							// screen closes; otherwise the server's message is shown if there is
							// one.
							if (returnInfoExt.isIsSuccess()) {
								MailRegistActivity.this.showToast("请到您的邮箱进行注册验证");
								MailRegistActivity.this.finish();
							} else {
								String str = returnInfoExt.getMessage();
								if (str != null) {
									MailRegistActivity.this.showToast(str);
								}
							}
							super.success();
						}

						@Override
						public void fail(String errorMessage) {
							if(errorMessage != null){
								MailRegistActivity.this.showToast(errorMessage);
							}else{
								MailRegistActivity.this.showToast("注册失败");
							}
							// The button was grayed when the task started, so this restores its
							// color from the current input.
							MailRegistActivity.this.sendOrNot();
						}
					};
				}
				excuteTask(registerTask);
				setSendButtonToGray();
			}
		} else if (v == agree_use) {
			// The span is reapplied on each tap before the agreement screen opens.
			sp.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.blue)), 8, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			agree_use.setText(sp);

			Intent intent = new Intent();
			intent.setClass(MailRegistActivity.this, UserLicenseAgreementActivity.class);
			startActivity(intent);
		}
	}

	public static boolean isMailPattenOK(String strMailName) {
		String check = "[a-z0-9A-Z_\\.-]+@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}";
		Pattern pattern = Pattern.compile(check);
		Matcher mc = pattern.matcher(strMailName);
		return mc.matches();
	}

	/**
	 * Lights the button only when the email matches, the password is 6 to 16 characters and the
	 * box is ticked. If the email and password pass but the box is unticked, the color is left
	 * alone; the checkbox listener handles that case.
	 */
	public void sendOrNot() {
		if (mail_account != null && isMailPattenOK(mail_account)) {
			if (password.length() >= 6 && password.length() <= 16) {
				if (agreementCheckBox.isChecked()) {
					setSendButtonToNormal();
				}
			} else {
				setSendButtonToGray();
			}
		} else {
			setSendButtonToGray();
		}
	}

	/**
	 * Wraps the registration data under an emailRegDTO key, so the request body is this object and
	 * not the inner one.
	 */
	class ReqMailRegistDto {
		private MailRegistDto emailRegDTO;

		public MailRegistDto getEmailRegDTO() {
			return emailRegDTO;
		}

		public void setEmailRegDTO(MailRegistDto emailRegDTO) {
			this.emailRegDTO = emailRegDTO;

		}
	}

	/**
	 * Carries the request fields; their capitalized names are kept as they stand because
	 * GsonUtil.format builds the request body from this object.
	 */
	class MailRegistDto {
		private String Account;
		private String AnonyUserId;
		private String Password;

		public String getAccount() {
			return Account;
		}

		public void setAccount(String account) {
			Account = account;
		}

		public String getAnonyUserId() {
			return AnonyUserId;
		}

		public void setAnonyUserId(String anonyUserId) {
			AnonyUserId = anonyUserId;
		}

		public String getPassword() {
			return Password;
		}

		public void setPassword(String password) {
			Password = password;
		}
	}

}
