/*
 * Lets the user bind an 11-digit phone number to the current user id: they enter the number,
 * request a 6-digit code, then submit both. Text watchers keep bindCellphoneAccout and tokenCode
 * in step with the two fields and recolor the bind button through bindOrNot. Requesting a code
 * posts to NewAccountGenAuthCode on a BaseActivityTask and then starts a Handler countdown that
 * keeps the code button unclickable. Binding posts the number, code, mailAccount and user id to
 * BindPhoneAccount, and on success returns the number to the caller. init must run before any
 * click or watcher, because every view is looked up there.
 */
package com.jh.common.login;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

public class PhoneBindingActivity extends ILoginSuccessActivity implements View.OnClickListener {

	// 顶部——返回按键
	private Button backBt;
	private ImageButton imageBackBt;
	
	// 绑定按键
	private Button bindButton;
	
	// 获取验证码
	private Button getAuthBt;
	
	// 两个获取文本框
	private EditText account_et;
	/**
	 * Holds the verification code, not a password, and clearing the phone field empties it.
	 */
	private EditText password_et;
	
	// 验证码
	private String tokenCode;
	
	/** 匹配手机号的正则表达式 */
	private String elevenDigtalPattern = "^[0-9]{11}$";
	
	/** 匹配验证码的正则表达式 */
	private String sixDigtalPattern = "^[0-9]{6}$";
	
	/**
	 * 获取的默认颜色
	 */
	private int normalColor;
	
		
	// 绑定手机号
	private String bindCellphoneAccout;
	
	// 邮箱账号
	private String mailAccount;
	
	/**
	 * Looks up every view, wires the click listeners and text watchers, and starts the bind button
	 * gray. It seeds bindCellphoneAccout and tokenCode from the fields' starting text, so
	 * bindOrNot has strings to match before the first edit.
	 */
	@Override
	public void init() {
		backBt = (Button) findViewById(R.id.menu_config_back);
		backBt.setOnClickListener(this);
		imageBackBt = (ImageButton) findViewById(R.id.menu_config_back_imagebutton);
		imageBackBt.setOnClickListener(this);
		// This applies only when the layout shows the text back button: it is kept if it has a
		// label, otherwise the image button takes its place.
		if (backBt.getVisibility() == View.VISIBLE) {
			if (backBt.getText().length() > 0) {
				backBt.setVisibility(View.VISIBLE);
				imageBackBt.setVisibility(View.GONE);
			} else {
				imageBackBt.setVisibility(View.VISIBLE);
				backBt.setVisibility(View.GONE);
			}
			
		}
		
		// 绑定按键
		bindButton = (Button) findViewById(R.id.load_buttong);
		bindButton.setOnClickListener(this);
		
		// 取出按键的默认颜色作为正常状态下的颜色
		normalColor = bindButton.getCurrentTextColor();
		
		// 获取验证码按钮
		getAuthBt = (Button) findViewById(R.id.getauth);
		getAuthBt.setOnClickListener(this);
		
		// 手机号输入框
		account_et = (EditText) findViewById(R.id.load_account);
		bindCellphoneAccout = account_et.getText().toString().trim();
		account_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// The value is trimmed, so " 13800138000 " still counts as the 11 digits the
				// pattern needs.
				bindCellphoneAccout = s.toString().trim();
				// Emptying the number also clears the code field, which fires the code watcher and
				// resets tokenCode to an empty string.
				if (s != null && s.length() == 0) {
					password_et.setText("");
				}
				bindOrNot() ;
			}
		});
		
		password_et = (EditText) findViewById(R.id.load_password);
		tokenCode = password_et.getText().toString().trim();
		password_et.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				tokenCode = s.toString().trim();
				bindOrNot() ;
			}
		});
		
		// 设置为灰色
		setSendButtonToGray();
	}

	/**
	 * 重写Oncreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phonebinding);
		// init must run before the extras are read. mailAccount stays null when there is no
		// "mailAccount" extra, and is sent as OldAccount.
		init();
		
		Intent intent = getIntent();
		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				mailAccount = bundle.getString("mailAccount");
			}
		}
	}

	/**
	 * 重写
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		LogUtil.println("login onNewIntent");
		super.onNewIntent(intent);
	}

	/**
	 * 重写
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LogUtil.println("login onSaveInstanceState");
		// The raw field text is saved under "loginAccount" and "loginPass", and
		// onRestoreInstanceState reads back the same keys.
		outState.putString("loginAccount", account_et.getText().toString());
		outState.putString("loginPass", password_et.getText().toString());
		super.onSaveInstanceState(outState);
	}

	/**
	 * 重写
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.println("login onRestoreInstanceState");
		bindCellphoneAccout = savedInstanceState.getString("loginAccount");
		tokenCode = savedInstanceState.getString("loginPass");
		
		// setText fires the watchers, which trim the values again and recolor the bind button.
		account_et.setText(bindCellphoneAccout);
		password_et.setText(tokenCode);
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * 绑定按钮Text变为灰色
	 */
	private void setSendButtonToGray() {
		bindButton.setTextColor(0xff888888);
	}

	/**
	 * 绑定按钮Text恢复正常
	 */
	private void setSendButtonToNormal() {
		bindButton.setTextColor(normalColor);
	}
	
	@Override
	public void onClick(View view) {
		if (view == backBt || view == imageBackBt) {
			finish();
		} else if (view == bindButton) {
			// Checks run in order and stop at the first failure: empty number, number not exactly
			// 11 digits, empty code, code not exactly 6 digits. For example, "1380013800" has 10
			// digits, so it stops at the format toast and no request is sent.
			if (bindCellphoneAccout == null || bindCellphoneAccout.equals("")) {
				showToast("手机号不能为空");
				return;
			} else if (!bindCellphoneAccout.matches(elevenDigtalPattern)) {
				showToast("帐号格式不对");
				return;
			} else if(tokenCode == null || tokenCode.length() == 0) {
				showToast("验证码不能为空");
				return;
			} else if (!tokenCode.matches(sixDigtalPattern)) {
				showToast("验证码格式不正确");
				return;
			} else {
				dobind() ;
			}
		} else if(view == getAuthBt) {
			// Requesting a code needs only a valid number; the code field is not checked.
			if (bindCellphoneAccout == null || bindCellphoneAccout.equals("")) {
				showToast("手机号不能为空");
				return;
			} else if (!bindCellphoneAccout.matches(elevenDigtalPattern)) {
				showToast("帐号格式不对");
				return;
			} else {
				getAuth() ;
			}
		}
	}
	
	/**
	 * 绑定
	 */
	private void dobind() {
		// Runs the bind request as a BaseActivityTask that shows a progress message; doTask makes
		// the network call, then success or fail updates the screen.
		BaseActivityTask phoneBindTask = new BaseActivityTask(PhoneBindingActivity.this, "操作中...") {
			private String serverResult = null;
			private ReturnInfoExt returnInfoExt = null;
			@Override
			public void doTask() throws JHException {
				String url = AddressConfig.getInstance().getCBCAddress() + "Pelmedor.AMP.CBC.SV.UserSV.svc/BindPhoneAccount";
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					BindPhoneDto bindPhoneDto = new BindPhoneDto();
					bindPhoneDto.setAccount(bindCellphoneAccout);
					bindPhoneDto.setAuthCode(tokenCode);
					bindPhoneDto.setOldAccount(mailAccount);
					bindPhoneDto.setUserId(ContextDTO.getUserId());
					// GsonUtil.format turns the DTO into the request body, which is posted with
					// the shared web client.
					serverResult = client.request(url, GsonUtil.format(bindPhoneDto));
					// A null response and any exception from the request or from parsing both end
					// as a new JHException, so the original cause reaches only the stack trace.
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
				// When the server confirms success, the number goes back to the caller as the
				// "phoneAccount" extra with result code 2000 and the screen closes. Otherwise the
				// server's message, if any, is shown and the user can try again.
				if (returnInfoExt.isIsSuccess()) {
					showToast("绑定成功");
					Intent intent = new Intent() ;
					intent.putExtra("phoneAccount", bindCellphoneAccout) ;
					setResult(2000, intent) ;
					finish() ;
				} else {
					String str = returnInfoExt.getMessage() ;
					if (str != null) {
						showToast(str);
					}
				}
				super.success();
			}
			
			@Override
			public void fail(String errorMessage) {
				if (errorMessage != null) {
					showToast(errorMessage);
				} else {
					showToast("绑定失败");
				}
				// fail calls hideLoading directly and does not call super.fail.
				hideLoading();
			}
		};
		excuteTask(phoneBindTask);
	}
	
	/**
	 * 获取验证码
	 */
	private void getAuth() {
		// Requests a code for the entered number: the number is wrapped in a GetAuthDto inside a
		// ReqGetAuthDto, and the type is sent as the string "4".
		BaseActivityTask activityTask = new BaseActivityTask(PhoneBindingActivity.this, "正在操作...") {
			private String serverResult = null;
			private ReturnInfoExt returnInfoExt = null;
			@Override
			public void doTask() throws JHException {
				String url = AddressConfig.getInstance().getCBCAddress() + "Pelmedor.AMP.CBC.SV.UserSV.svc/NewAccountGenAuthCode";
				try {
					JHHttpClient client = ContextDTO.getWebClient();
					GetAuthDto getAuthDto = new GetAuthDto();
					getAuthDto.setNewAccount(bindCellphoneAccout);
					
					ReqGetAuthDto reqGetAuthDto = new ReqGetAuthDto() ;
					reqGetAuthDto.setChangeAccountDTO(getAuthDto) ;
					reqGetAuthDto.setGenAuthCodeType("4") ;
					
					serverResult = client.request(url, GsonUtil.format(reqGetAuthDto));
					if (serverResult == null) {
						throw new JHException();
					}
					returnInfoExt = GsonUtil.parseMessage(serverResult, ReturnInfoExt.class);
				} catch (Exception e) {
					e.printStackTrace();
					throw new JHException();
				}
			}

			@Override
			public void success() {
				// Whether or not the server reports success, both branches fall through to lock
				// the code button and start the countdown.
				if (returnInfoExt.isIsSuccess()) {
					showToast("获取验证码成功");
				} else {
					String str = returnInfoExt.getMessage() ;
					showToast(str);
				}
				
				getAuthBt.setClickable(false);
				getAuthBt.setTextColor(0xff888888);
				
				// Arms the countdown; the first message carries what = 1, which matches the
				// timerIndex that handleMessage expects.
				Message msg = new Message();
				timerIndex = 1;
				msg.what = timerIndex ;
				handler.sendMessageDelayed(msg, 1000);
				super.success();
			}
			
			@Override
			public void fail(String errorMessage) {
				hideLoading();
				if (errorMessage != null) {
					showToast(errorMessage);
				} else {
					showToast("获取验证码失败");
				}
				
			}
			
		};
		excuteTask(activityTask);
	}
	
	/**
	 * Restores the bind button's normal text color only when the number is exactly 11 digits and
	 * the code is exactly 6 digits. For example, "13800138000" with "12345" stays gray.
	 */
	public void bindOrNot() {
		if (bindCellphoneAccout.matches(elevenDigtalPattern) && tokenCode.matches(sixDigtalPattern)) {
			setSendButtonToNormal() ;
		} else {
			setSendButtonToGray() ;
		}
	}
	
	private class ReqGetAuthDto {
		private GetAuthDto changeAccountDTO;
		String genAuthCodeType ;
		
		
		public GetAuthDto getChangeAccountDTO() {
			return changeAccountDTO;
		}


		public void setChangeAccountDTO(GetAuthDto changeAccountDTO) {
			this.changeAccountDTO = changeAccountDTO;
		}


		public String getGenAuthCodeType() {
			return genAuthCodeType;
		}


		public void setGenAuthCodeType(String genAuthCodeType) {
			this.genAuthCodeType = genAuthCodeType;
		}


	}
	
	private class GetAuthDto {
		String NewAccount ;

		public String getNewAccount() {
			return NewAccount;
		}

		public void setNewAccount(String newAccount) {
			NewAccount = newAccount;
		}
		
	}
	
	private class BindPhoneDto {
		String Account ;
		String AuthCode ;
		String OldAccount ;
		String UserId ;
		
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
		public String getAuthCode() {
			return AuthCode;
		}
		public void setAuthCode(String authCode) {
			AuthCode = authCode;
		}
		
	}
	
	/**
	 * Counts the countdown steps and holds the what value of the next expected message. It is
	 * reset to 1 when the countdown ends.
	 */
	private int timerIndex = 1;
	private int delayTime = 60;
	// 每秒刷新一次获取验证码按钮的倒计时，到时后恢复可点击
	private Handler handler = new Handler() {
		// Each matching message advances timerIndex, shows delayTime - timerIndex + 1 seconds left
		// and schedules the next step. Trace: what 1 sets timerIndex to 2 and the label shows 59.
		// What 60 sets timerIndex to 61 and the label shows 0, then the button is re-enabled, its
		// label restored and timerIndex reset to 1. The queued what-61 message then no longer
		// matches and falls through to super. A message with what 10000 shows a toast instead.
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == timerIndex) {
				Message message = new Message() ;
				timerIndex++ ;
				message.what = timerIndex ;
				getAuthBt.setText("获取验证码    " + (delayTime - timerIndex + 1));
				sendMessageDelayed(message, 1000) ;
				if (msg.what == delayTime) {
					getAuthBt.setClickable(true);
					getAuthBt.setTextColor(normalColor);
					getAuthBt.setText("获取验证码 ");
					timerIndex = 1;
					return;
				}
			}
			if (msg.what == 10000) {
				showToast("注销成功");
			}
			super.handleMessage(msg);
		}
	};
	
	

}
