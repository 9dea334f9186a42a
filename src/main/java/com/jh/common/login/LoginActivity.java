/*
 * A login screen that checks the account and password as they are typed and recolours the login
 * button, then checks them again on click before running ILoginService's login in a
 * BaseActivityTask. Stored credentials and the remember-password setting fill the fields on start.
 * A successful login sets a result, finishes the screen, broadcasts the login and saves the
 * credentials. A "forcelogin" extra keeps the user on the screen, so back needs a double press,
 * and static helpers let other screens start the login or require it.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseToast;
import com.jh.common.app.application.AppSystem;
import com.jh.common.application.PublicApplication;
import com.jh.common.test.R;
import com.jh.common.utils.SettingConfigDao;
import com.jh.exception.JHException;
import com.jh.util.LogUtil;

/**
 * 登陆界面
 */
public class LoginActivity extends ILoginSuccessActivity implements View.OnClickListener {

	/**
	 * Time of the last back press that only showed the exit hint; the next press is measured
	 * against it.
	 */
	private long firstTime;

	/**
	 * Result code set just before the activity finishes after a successful login.
	 */
	public static final Integer RESULT_CODE = 2000;
	public static final String LOGIN_BROADCAST = "com.jh.login.broadcast";
	public static final String LOGIN_BROADCAST_CONTENT = "login_content";

	private Context mContext;
	private Button registBt, loginBt, backBt;
	private ImageButton imageBackButton;
	private EditText account_et, password_et;
	private TextView forgetPasswordTv;
	/**
	 * Trimmed field contents, kept current by the text watchers so that sendOrNot can read them.
	 */
	private String account, pass;
	private CheckBox rememberPassword;
	private SettingConfigDao configDao;
	/**
	 * Read from the launching intent's "forcelogin" extra; when true the back buttons only show a
	 * hint, and the back key needs a double press and then exits the app.
	 */
	private boolean forceLogin;
	/**
	 * Login button text colour taken from the layout before it is greyed, so a valid input can
	 * restore it.
	 */
	private int normalColor;
	private int unnormalColor = Color.GRAY;
	private String loginAccout, loginPass;
	private String elevenDigtalPattern = "^[0-9]{11}$";
	private String digtalPattern = "^[0-9]$";
	/**
	 * Static cache for getDefaultNewsId; it is filled only when the assets file gives a non-empty
	 * value.
	 */
	private static String defaultNewsId;

	/**
	 * Returns true when a user is logged in; otherwise it opens the login screen and returns
	 * false, so the caller should stop and wait for the login.
	 */
	public static boolean validLogin(Context context) {
		boolean ret = false;
		if (ILoginService.getIntance().isUserLogin()) {
			ret = true;
		} else {
			startLogin(context);
		}
		return ret;
	}

	/**
	 * 跳到登陆界面，不设置当前界面的以后关系
	 * 
	 * @param context
	 */
	public static void startLogin(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, LoginActivity.class);
		// CLEAR_TOP brings an existing login screen to the front, and NEW_TASK allows the call
		// from a non-Activity Context.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		mContext = this;
		init();

		Bundle bundle = null;
		Intent intent = getIntent();
		if (intent != null) {
			bundle = intent.getExtras();
		}
		if (bundle != null) {
			// A missing extra gives false from getBoolean, so the screen is optional to leave by
			// default.
			forceLogin = bundle.getBoolean("forcelogin");
		}
		// This must exist before the setChecked calls below, because they fire the checkbox
		// listener, which writes through configDao.
		configDao = new SettingConfigDao(this);

		loginAccout = SharedPreferencesUtil.getInstance().getAccount();
		loginPass = SharedPreferencesUtil.getInstance().getPassword();

		// The account goes in first because its watcher clears the password when the account is
		// empty; the password is filled after.
		account_et.setText(loginAccout);

		// The stored password is only shown when the remember setting is on, even though every
		// successful login saves it.
		if (configDao.getRememberPass()) {
			password_et.setText(loginPass);
			rememberPassword.setChecked(true);
		} else {
			password_et.setText("");
			rememberPassword.setChecked(false);
		}
	}

	@Override
	public void init() {
		backBt = (Button) findViewById(R.id.menu_config_back);
		backBt.setOnClickListener(this);
		// 返回按钮有文字时显示文字按钮，否则显示图片按钮
		imageBackButton = (ImageButton) findViewById(R.id.menu_config_back_imagebutton);
		imageBackButton.setOnClickListener(this);

		// The visibility check is made only when the text button is visible in the layout; then
		// the one with text wins and the other is hidden.
		if (backBt.getVisibility() == View.VISIBLE) {
			if (backBt.getText().length() > 0) {
				backBt.setVisibility(View.VISIBLE);
				imageBackButton.setVisibility(View.GONE);
			} else {
				imageBackButton.setVisibility(View.VISIBLE);
				backBt.setVisibility(View.GONE);
			}
		}

		registBt = (Button) findViewById(R.id.menu_config_confirm);
		registBt.setOnClickListener(this);

		loginBt = (Button) findViewById(R.id.load_buttong);
		// The colour is read before greying the button, so it holds the layout's own colour.
		normalColor = loginBt.getCurrentTextColor();
		loginBt.setOnClickListener(this);
		loginBt.setTextColor(unnormalColor);

		rememberPassword = (CheckBox) findViewById(R.id.logincheckbox);
		rememberPassword.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Each check change is written at once, including the change made by setChecked in
				// onCreate.
				configDao.saveLoginName(isChecked);

			}
		});

		forgetPasswordTv = (TextView) findViewById(R.id.forget_password);
		forgetPasswordTv.setOnClickListener(this);

		account_et = (EditText) findViewById(R.id.load_account);
		// The initial trim gives sendOrNot a non-null string before any text change.
		account = account_et.getText().toString().trim();
		account_et.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				account = s.toString().trim();
				// Emptying the account also empties the password, and that change runs the
				// password watcher too.
				if (s != null && s.length() == 0) {
					password_et.setText("");
				}
				sendOrNot();
			}
		});

		password_et = (EditText) findViewById(R.id.load_password);
		pass = password_et.getText().toString().trim();
		password_et.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			public void afterTextChanged(Editable s) {
				pass = s.toString().trim();
				sendOrNot();
			}
		});

		// Focus starts on the register button rather than on an edit field.
		registBt.requestFocus();

	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (forceLogin) {
				// When the application handles back itself, the key goes to the default handling
				// even on a forced login.
				if (((PublicApplication) getApplication()).isDealBack()) {
					LogUtil.println("no force login");
					return super.onKeyUp(keyCode, event);
				} else {
					long secondTime = System.currentTimeMillis();
					// The hint and the exit share an 800 ms window: at t=10000 with firstTime=0
					// the gap is over 800, so the hint shows and firstTime becomes 10000; a second
					// press at t=10500 gives 500, so the app exits.
					if (secondTime - firstTime > 800) {
						showToast("请先登录,再按一次退出程序...");
						firstTime = secondTime;// 更新firstTime
						return true;
					} else {// 两次按键间隔不超过800毫秒时，退出应用
						LogUtil.println("system.exit0");
						((PublicApplication) getApplication()).makeExitException();
						return true;
					}
				}
			}
			LogUtil.println("no force login");
		} else {
			LogUtil.println("no back press");
		}

		return super.onKeyUp(keyCode, event);
	}

	private void login() {
		account = account_et.getText().toString().trim();
		pass = password_et.getText().toString().trim();
		// The fields are read again here because the button stays clickable while grey, so every
		// rule is checked a second time.
		if (account.length() == 0) {
			BaseToast toast = BaseToast.getInstance(getApplicationContext(), "请输入帐号");
			toast.show();
		} else if (MailRegistActivity.isMailPattenOK(account) || account.matches(elevenDigtalPattern)) {
			if (pass.length() == 0) {
				BaseToast toast = BaseToast.getInstance(getApplicationContext(), "请输入密码");
				toast.show();
			} else {
				// The password must be 6 to 16 characters after trimming: "abc" is too short and a
				// 17-character one is too long.
				if (pass.length() > 0 && pass.length() < 6) {
					BaseToast toast = BaseToast.getInstance(getApplicationContext(), "密码长度不能少于6位");
					toast.show();
				} else if (pass.length() > 16) {
					BaseToast toast = BaseToast.getInstance(getApplicationContext(), "密码长度不能多于16位");
					toast.show();
				} else {
					// The task shows a waiting message while doTask runs login; the result is then
					// handled in success or fail.
					BaseActivityTask task = new BaseActivityTask(this, "请稍后，正在登录.....") {

						@Override
						public void doTask() throws JHException {
							LogUtil.println("界面正式登录");
							ILoginService.getIntance().login(mContext, account, pass);
						}

						@Override
						public void fail(String errorMessage) {
							super.fail(errorMessage);
							LogUtil.println("登录失败了" + errorMessage);
						}

						@Override
						public void success() {
							super.success();
							LoginActivity.this.hideLoading();

							// A successful task alone is not taken as a login: only a non-empty
							// user ID counts, and otherwise a failure toast shows.
							String userId = ILoginService.getIntance().getLoginUserId();
							if (!TextUtils.isEmpty(userId)) {
								Toast.makeText(LoginActivity.this.getApplicationContext(), "登录成功", Toast.LENGTH_SHORT).show();

								onLoginSuccess();
							} else {
								Toast.makeText(LoginActivity.this.getApplicationContext(), "登录失败", Toast.LENGTH_SHORT).show();
							}
						}

						/**
						 * 登录成功后处理
						 */
						private void onLoginSuccess() {

							// The result is set before finish so the calling screen receives
							// RESULT_CODE.
							LoginActivity.this.setResult(RESULT_CODE.intValue());
							LogUtil.println("返回 onLoginSuccess  finish");
							LoginActivity.this.finish();
							// The broadcast goes out through the application context after this
							// screen's finish call, so that call does not rely on the activity.
							ILoginService.getIntance().sendBroadCast(AppSystem.getInstance().getContext(), 1);
							SharedPreferencesUtil.getInstance().saveLoginTag(true);// 登录状态为正式登录
							LogUtil.println("正式登录 用户ID" + ILoginService.getIntance().getLoginUserId());

							// 如果正式登录，就清除匿名用户注册的帐号密码还有以前的UserId
							String anonymousRegisterUserId = SharedPreferencesUtil.getInstance().getAnonymousUserId();
							// The anonymous account is cleared only when the new login resolves to
							// that same user ID.
							if (ILoginService.getIntance().getLoginUserId().equals(anonymousRegisterUserId)) {
								SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount("");
								SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass("");
								SharedPreferencesUtil.getInstance().saveAnonymousUserId("");
							}
							// 记住上次登录用户名密码
							SharedPreferencesUtil.getInstance().saveAccount(account);
							// The credentials are saved whether or not remember-password is
							// checked; the checkbox only decides what onCreate shows.
							SharedPreferencesUtil.getInstance().savePassword(pass);

							LogUtil.println("正式登录用户名：" + ILoginService.getIntance().getAccount());
						}

					};
					excuteTask(task);
				}
			}
		} else {
			BaseToast toast = BaseToast.getInstance(getApplicationContext(), "帐号格式不正确");
			toast.show();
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
		// The raw field text is saved so the fields can be restored after the activity is
		// recreated.
		outState.putString("loginAccount", account_et.getText().toString());
		outState.putString("loginPass", password_et.getText().toString());

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		LogUtil.println("login onRestoreInstanceState");
		loginAccout = savedInstanceState.getString("loginAccount");
		loginPass = savedInstanceState.getString("loginPass");
		// The account is restored before the password for the same reason as in onCreate: its
		// watcher clears the password on an empty account.
		account_et.setText(loginAccout);
		password_et.setText(loginPass);
		super.onRestoreInstanceState(savedInstanceState);

	}

	/**
	 * 
	 * @return 获取默认的栏目ID（读取自assets中的defaultNewsId.xml），没有时返回null
	 */
	public static String getDefaultNewsId() {
		String ret = null;
		// When the cache is empty, the assets file is read again on each call; an empty result is
		// not cached and returns null.
		if (TextUtils.isEmpty(defaultNewsId)) {
			String topicId = AppSystem.getInstance().readXMLFromAssets("defaultNewsId.xml", "newsId");
			if (!TextUtils.isEmpty(topicId)) {
				defaultNewsId = topicId;
				ret = defaultNewsId;
			}
		} else {
			ret = defaultNewsId;
		}
		return ret;
	}

	/**
	 * 
	 * @return true 的情况下表示 默认栏目不为空，否则表示默认栏目为空
	 */
	public static boolean existDefaultNewsId(){
		return getDefaultNewsId() != null;
	}
	
	@Override
	public void onClick(View view) {
		// backBt返回按钮
		// imageBackButton图片的返回按钮
		if ((view == backBt)||(view == imageBackButton)) {
			// On a forced login, both back buttons only show a hint; otherwise they close the
			// screen.
			if (forceLogin) {
				showToast("请先登录");
			} else {
				LogUtil.println("返回 finish");
				finish();
			}
		}
		if (view == registBt) {
			startActivity(new Intent(this, RegistActivity.class));
		}
		if (view == loginBt) {
			login();
		}
		if (view == forgetPasswordTv) {
			startActivity(new Intent(this,FindPasswordActivity.class));
		}
	}

	/**
	 * Only changes the button colour as a hint; the button stays clickable, and login does the
	 * real checks.
	 */
	public void sendOrNot() {
		if (isAccountOK(account)) {
			// Both checks must pass: an eleven-digit account with a password of 6 to 16 characters
			// turns the button back to its normal colour.
			if ((pass.length() >= 6) && (pass.length() <= 16)) {
				setSendButtonToNormal();
			} else {
				setSendButtonToGray();
			}
		} else {
			setSendButtonToGray();
		}
	}

	private void setSendButtonToNormal() {
		loginBt.setTextColor(normalColor);
	}

	private void setSendButtonToGray() {
		loginBt.setTextColor(unnormalColor);
	}

	/**
	 * Uses the same account rule as login, so the colour matches what login will accept.
	 */
	private boolean isAccountOK(String text) {
		return text.matches(elevenDigtalPattern) || MailRegistActivity.isMailPattenOK(text);
	}

	@Override
	protected void onDestroy() {
		LogUtil.println("login...ondestory");
		super.onDestroy();
	}
}
