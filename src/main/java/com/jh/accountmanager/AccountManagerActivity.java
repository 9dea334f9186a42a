/*
 * Account-security screen that shows which phone and mail accounts are bound, and lets the user
 * bind them, change the login password, change the phone number or log out. onCreate wires the
 * views and picks the back control, runs an immediate logout if the launching intent asked for
 * one, then fetches the bound accounts from the server; success and fail both end in
 * checkLocalSession, which fills the two rows. Binding screens report back through
 * onActivityResult with request codes 264 and 265. Password and phone changes run in full-screen
 * popups that check input locally before starting a BaseActivityTask. One Handler, shared by these
 * flows, both shows the logout toast and drives the verification-code countdown.
 */
package com.jh.accountmanager;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.jh.app.util.BaseActivity;
import com.jh.app.util.BaseActivityTask;
import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseToast;
import com.jh.common.bean.ChangeAccountDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.collect.BaseCollectActivity;
import com.jh.common.login.DoAfterLogout;
import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.common.login.MailRegistActivity;
import com.jh.common.login.MailbindingActivity;
import com.jh.common.login.PhoneBindingActivity;
import com.jh.common.login.SharedPreferencesUtil;
import com.jh.common.messagecenter.MessageCenter;
import com.jh.exception.JHException;
import com.jh.net.JHHttpClient;
import com.jh.util.GsonUtil;
import com.jh.util.LogUtil;
import com.pelmedor.gold.dialog.PasswordReviseDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Network work is wrapped in BaseActivityTask subclasses whose doTask does the request and whose
 * success/fail update the views.
 */
public class AccountManagerActivity extends BaseCollectActivity {

    private RelativeLayout cellphone_binding_rl, mail_binding_rl;
    private Button account_safe_back;
    private Context mContext;
    private RelativeLayout top, change_longinpass_rl, change_dealpass_rl;
    private ImageButton imageButton;
    /**
     * Set once in onCreate from the layout's initial state and read by reShowCancel to restore the
     * right back control after a popup hid both.
     */
    private int cancel_button_is_visible;// 是否需要显示取消按钮1 显示文字 2显示图标0：不显示
    private Button logout;
    /**
     * Filled by the GetUserAccount request; entries containing '@' are treated as mail accounts,
     * all others as phone accounts.
     */
    private List<String> bindAccount;
    private Drawable normalBack;
    /**
     * A non-empty value means the row is shown as already bound; values come from the server, from
     * the login name as a fallback, or from a binding screen's result.
     */
    private String mailAccount, phoneAccount;
    /**
     * Used as extra keys both when launching the binding screens and when reading their results.
     */
    public static String MAILACCOUNTSTR = "mailAccount";
    public static String PHONEACCOUNTSTR = "phoneAccount";
    private TextView cellphoneAccountTv, cellphoneAccountTv_show;
    private ImageView cellphoneAccount_rightarrow;
    private TextView mailAccountTv, mailAccountTv_show;
    private ImageView mailAccount_rightarrow;
    /**
     * Captured in the logout task before the session is cleared, so success can still pass the old
     * user id to reAnonymousLogin.
     */
    private String tempUserId;
    /**
     * Result code the binding screens must return for onActivityResult to accept their extras.
     */
    private static final int SUCESS = 2000;
    /**
     * Read from the launching intent; when true, logout runs straight from onCreate and the login
     * screen is also opened for result after logout succeeds.
     */
    private boolean gotologout;
    // 计数器
    private int timerIndex = 1;

    // 锁定的延时时间
    private int delayTime = 90;

    // 获取验证码
    private Button getActiveCode;

    /**
     * Text colour of the code button saved before the countdown greys it, restored when the
     * countdown ends.
     */
    private int currentColor;

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so its
     * messages are handled there; task code posts UI work through it.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // A countdown tick only counts when its what equals timerIndex; for example the first
            // tick has what 1, timerIndex becomes 2, the button shows 90 - 2 + 1 = 89, and a tick
            // with what 2 is posted for one second later.
            if (msg.what == timerIndex) {
                Message message = new Message();

                timerIndex++;
                message.what = timerIndex;
                // 刷新UI
                getActiveCode.setText("获取验证码    "
                        + (delayTime - timerIndex + 1));
                // 再次发送消息实现循环
                this.sendMessageDelayed(message, 1000);

                // When the matching tick equals delayTime (90), the button is re-enabled and
                // reset; the tick already posted above carries 91, which matches neither the reset
                // timerIndex of 1 nor 10000, so nothing more happens.
                if (msg.what == delayTime) {
                    getActiveCode.setClickable(true);
                    getActiveCode.setTextColor(currentColor);
                    getActiveCode.setText("获取验证码 ");
                    timerIndex = 1;// 还原
                    return;
                }
            }
            // Sent by logoutAccount's doTask; checked separately from the countdown because it
            // never equals timerIndex during a normal countdown.
            if (msg.what == 10000) {
                showToast("注销成功");
            }

            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.accountmanager);
        cellphone_binding_rl = (RelativeLayout) findViewById(R.id.cellphone_binding_rl);
        mail_binding_rl = (RelativeLayout) findViewById(R.id.mail_binding_rl);
        top = (RelativeLayout) findViewById(R.id.account_safe_top);
        change_longinpass_rl = (RelativeLayout) findViewById(R.id.change_longinpass_rl);
        change_longinpass_rl.setOnClickListener(onClickListener);
        change_dealpass_rl = (RelativeLayout) findViewById(R.id.change_dealpass_rl);
        change_dealpass_rl.setOnClickListener(onClickListener);
        mContext = this;

        account_safe_back = (Button) findViewById(R.id.account_safe_back);
        account_safe_back.setOnClickListener(onClickListener);
        imageButton = (ImageButton) findViewById(R.id.account_safe_back_imagebutton);
        imageButton.setOnClickListener(onClickListener);
        // Chooses the back control: hidden text button gives 0; a text button with a label stays
        // and hides the icon (1); an empty label swaps in the icon (2).
        if (account_safe_back.getVisibility() != View.VISIBLE) {
            cancel_button_is_visible = 0;
        } else {
            if (account_safe_back.getText().length() > 0) {
                account_safe_back.setVisibility(View.VISIBLE);
                cancel_button_is_visible = 1;
                imageButton.setVisibility(View.GONE);
            } else {
                cancel_button_is_visible = 2;
                imageButton.setVisibility(View.VISIBLE);
                account_safe_back.setVisibility(View.GONE);
            }
        }

        logout = (Button) findViewById(R.id.logout);
        // Kept so onResume can put the normal look back after logout switched the button to the
        // grey drawable.
        normalBack = logout.getBackground();
        logout.setOnClickListener(onClickListener);

        cellphoneAccountTv_show = (TextView) findViewById(R.id.cellphone_binding_tv_show);
        cellphoneAccountTv = (TextView) findViewById(R.id.cellphone_binding_tv);
        cellphoneAccount_rightarrow = (ImageView) findViewById(R.id.cellphone_binding_img);

        mailAccountTv_show = (TextView) findViewById(R.id.mail_binding_tv_show);
        mailAccountTv = (TextView) findViewById(R.id.mail_binding_tv);
        mailAccount_rightarrow = (ImageView) findViewById(R.id.mail_binding_img);

        // A requested logout starts before the binding fetch, so both tasks may be running at the
        // same time.
        Intent intent = getIntent();

        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                gotologout = bundle.getBoolean("gotologout");
                if (gotologout) {
                    logoutAccount();
                }
            }
        }

        // Runs after every view field is assigned, because its callbacks write into those views.
        getBindingInfoFromServer();
    }

    private void getBindingInfoFromServer() {
        BaseActivityTask activityTask = new BaseActivityTask(this, null) {

            @Override
            public void doTask() throws JHException {
                // The endpoint address comes from the app's address configuration; the body is a
                // JSON object holding only the current user id.
                String url = com.jh.common.app.application.AddressConfig.getInstance().getCBCAddress() + "AMP.CBC.SV.UserSV.svc/GetUserAccount";

                try {
                    JHHttpClient client = ContextDTO.getWebClient();
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("userId", ContextDTO.getUserId());
                    String result = client
                            .request(url, jsonObject.toString());
                    GsonBuilder builder = new GsonBuilder();
                    Gson gson = builder.create();
                    // The response is expected to be a JSON array of strings; Gson yields null for
                    // an empty body, and that is turned into a JHException so the fail path runs.
                    bindAccount = gson.fromJson(result,
                            new TypeToken<List<String>>() {
                            }.getType());
                    if (bindAccount == null) {
                        throw new JHException();
                    }

                } catch (Exception e) {
                    // Any failure, whether in the request or in parsing, is rethrown as
                    // JHException, which sends the task to fail.
                    e.printStackTrace();
                    throw new JHException();

                }
            }

            @Override
            public void success() {
                // Later entries overwrite earlier ones of the same kind, so with two mail entries
                // only the last one is kept as mailAccount.
                if (bindAccount != null && bindAccount.size() > 0) {
                    for (String account : bindAccount) {
                        if (!account.contains("@")) {
                            phoneAccount = account;
                        } else {
                            mailAccount = account;
                        }
                    }
                }
                checkLocalSession();
                super.success();
            }

            @Override
            public void fail(String errorMessage) {
                // Failure still draws the rows, falling back to the login name; unlike success it
                // does not call the superclass.
                checkLocalSession();
            }

        };
        excuteTask(activityTask);

    }

    private void checkLocalSession() {

        // Not being logged in skips all stored values, and both rows are offered for binding.
        if (ILoginService.getIntance().isUserLogin()) {

            // Only when the server gave nothing is the login name used, sorted by isMailPattenOK
            // into the mail or phone field.
            if (phoneAccount == null && mailAccount == null) {

                String currentAccount = ILoginService.getIntance()
                        .getLoginUserName();

                if (MailRegistActivity.isMailPattenOK(currentAccount)) {
                    mailAccount = currentAccount;
                } else {
                    phoneAccount = currentAccount;
                }

            }

            // A bound row hides its arrow and shows the account, and gets no click listener here;
            // an unbound row gets the binding label and the shared listener.
            if (phoneAccount != null && phoneAccount.length() > 0) {
                cellphoneAccount_rightarrow.setVisibility(View.INVISIBLE);
                cellphoneAccountTv_show.setText(phoneAccount);
            } else {
                cellphoneAccountTv.setText("手机绑定");
                cellphone_binding_rl.setOnClickListener(onClickListener);
            }
            if (mailAccount != null && mailAccount.length() > 0) {
                mailAccount_rightarrow.setVisibility(View.INVISIBLE);
                mailAccountTv_show.setText(mailAccount);
            } else {
                mailAccountTv.setText("邮箱绑定");
                mail_binding_rl.setOnClickListener(onClickListener);
            }

        } else {
            cellphoneAccountTv.setText("手机绑定");
            cellphone_binding_rl.setOnClickListener(onClickListener);
            mailAccountTv.setText("邮箱绑定");
            mail_binding_rl.setOnClickListener(onClickListener);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 264 is the phone-binding request started from the phone row; the row is redrawn only
        // when the returned extra is present.
        if (requestCode == 264
                && resultCode == SUCESS) {

            if (data.getExtras() != null
                    && data.getExtras().getString(PHONEACCOUNTSTR) != null) {
                phoneAccount = data.getExtras().getString(PHONEACCOUNTSTR);
                checkLocalSession();
            }

        }

        // 265 is the mail-binding request; same rule, keyed by MAILACCOUNTSTR.
        if (requestCode == 265
                && resultCode == SUCESS) {

            if (data.getExtras() != null
                    && data.getExtras().getString(MAILACCOUNTSTR) != null) {
                mailAccount = data.getExtras().getString(MAILACCOUNTSTR);
                checkLocalSession();
            }

        }

    }

    /**
     * One listener serves every clickable view; back and logout are matched by id, the rows by
     * view reference.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.account_safe_back
                    || v.getId() == R.id.account_safe_back_imagebutton) {
                finish();
            }
            if (v.getId() == R.id.logout) {
                logoutAccount();
            }
            // Without a login the user is sent to LoginActivity with request code 258, which
            // onActivityResult does not handle.
            if (v == change_longinpass_rl) {
                if (ILoginService.getIntance().isUserLogin()) {
                    showUpdatePasswordPop();
                } else {
                    startActivityForResult(new Intent(mContext,
                            LoginActivity.class), 258);
                }
            }

            if (v == cellphone_binding_rl) {
                // The phone-binding screen receives the currently known mail account, and the
                // mail-binding screen below receives the phone account.
                startActivityForResult(
                        new Intent(mContext, PhoneBindingActivity.class)
                                .putExtra(MAILACCOUNTSTR, mailAccount),
                        264);

            } else if (v == mail_binding_rl) {
                startActivityForResult(
                        new Intent(mContext, MailbindingActivity.class)
                                .putExtra(PHONEACCOUNTSTR, phoneAccount),
                        265);
            } else if (v == change_dealpass_rl) {
                if (ILoginService.getIntance().isUserLogin()) {
                    // The trade-password dialog is given the top bar's height.
                    PasswordReviseDialog.Show(AccountManagerActivity.this,
                            top.getHeight());
                } else {
                    startActivityForResult(new Intent(mContext,
                            LoginActivity.class), 258);

                }

            }

        }

    };

    @Override
    protected void onResume() {
        // Once a login exists again, for example after returning from the login screen, the logout
        // button regains its original background and becomes clickable.
        if (ILoginService.getIntance().isUserLogin()) {
            logout.setBackgroundDrawable(normalBack);
            logout.setClickable(true);
        }

        super.onResume();
    }

    /**
     * 修改密码
     * 
     */
    private void showUpdatePasswordPop() {

        // Both back controls are hidden while the popup covers the screen; every close path calls
        // reShowCancel to bring back the one chosen in onCreate.
        account_safe_back.setVisibility(View.INVISIBLE);
        imageButton.setVisibility(View.INVISIBLE);

        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.edit_password_view, null);
        // The popup fills the screen and is anchored just below the top bar by showAsDropDown.
        final PopupWindow popWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popWindow.setContentView(contentView);

        final EditText et_password_old = (EditText) contentView
                .findViewById(R.id.et_password_old);
        final EditText newPwdEditText = (EditText) contentView
                .findViewById(R.id.et_password_new);
        final EditText confirmNewPwdEditText = (EditText) contentView
                .findViewById(R.id.et_password_sure);

        // Without focus the popup's EditTexts could not receive keyboard input.
        popWindow.setFocusable(true);
        popWindow.showAsDropDown(top, 0, 0);
        Button sure = (Button) contentView.findViewById(R.id.sure);
        Button bt_cancel = (Button) contentView
                .findViewById(R.id.Account_security_but_return);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);
        // Back on ACTION_DOWN dismisses the popup; reShowCancel runs for every key event, and
        // returning false leaves the event unconsumed.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    popWindow.dismiss();
                }
                reShowCancel();
                return false;
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
                reShowCancel();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                doCheckValidity();
            }

            // Checks stop at the first failure with a toast: old password present, valid format,
            // equal to the stored password; new password present and valid; confirmation present
            // and equal to the new one.
            private void doCheckValidity() {
                String oldPassword = et_password_old.getText().toString()
                        .trim();
                String newPassword = newPwdEditText.getText().toString()
                        .trim();
                String confirmPassword = confirmNewPwdEditText.getText()
                        .toString().trim();
                if (TextUtils.isEmpty(oldPassword)) {
                    Toast.makeText(getApplicationContext(),
                            "请输入当前密码！",
                            Toast.LENGTH_SHORT).show();
                } else if (ILoginService.getIntance().isPasswordFormatInvalid(
                        oldPassword)) {
                    Toast.makeText(getApplicationContext(),
                            "请输入6-16位当前密码！", Toast.LENGTH_SHORT).show();
                } else if (!oldPassword.equals(ILoginService.getIntance()
                        .getPassword())) {
                    // The old password is compared with the locally stored one before any request
                    // is sent.
                    Toast.makeText(getApplicationContext(),
                            "当前密码输入不正确！", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(newPassword)) {
                    Toast.makeText(getApplicationContext(), "请输入新密码！",
                            Toast.LENGTH_SHORT).show();
                } else if (ILoginService.getIntance().isPasswordFormatInvalid(
                        newPassword)) {
                    Toast.makeText(getApplicationContext(), "请输入6-16位字符密码！",
                            Toast.LENGTH_SHORT).show();
                } else if (TextUtils.isEmpty(confirmPassword)) {
                    Toast.makeText(getApplicationContext(), "请再次输入新密码！",
                            Toast.LENGTH_SHORT).show();
                } else if (!confirmPassword.equals(newPassword)) {
                    Toast.makeText(getApplicationContext(), "两次输入的密码不一致！",
                            Toast.LENGTH_SHORT).show();

                } else {
                    // The task reads the fields again inside doTask rather than reusing the
                    // validated strings.
                    BaseActivityTask task = new BaseActivityTask(
                            AccountManagerActivity.this, "正在修改密码") {
                        private String account;
                        private String newPwd;
                        private ContextDTO.ReturnInfo result;

                        @Override
                        public void doTask() throws JHException {
                            account = SharedPreferencesUtil.getInstance()
                                    .getAccount();
                            String userID = ILoginService.getIntance()
                                    .getLoginUserId();
                            String oldp = et_password_old.getText().toString()
                                    .trim();
                            newPwd = newPwdEditText.getText().toString().trim();

                            UpdatePassword update = new UpdatePassword();
                            update.setAccount(account);
                            update.setUserId(userID);
                            update.setNewPassword(newPwd);
                            update.setOldPassword(oldp);
                            // The result object comes back from the login service; on success the
                            // user is logged in again with the saved account and the new password
                            // before success runs.
                            result = ILoginService.getIntance()
                                    .updatePassword(update);
                            // 修改密码成功后用新密码重新登录
                            if (result.isIsSuccess()) {
                                LogUtil.println("修改密码完了登录");
                                ILoginService.getIntance().login(
                                        AccountManagerActivity.this, account,
                                        newPwd);
                            }
                        }

                        @Override
                        public void fail(String errorMessage) {
                            super.fail(errorMessage);
                            BaseToast.getInstance(AccountManagerActivity.this,
                                    "修改密码失败！").show();
                            LogUtil.println("失败" + errorMessage);
                        }

                        @Override
                        public void success() {
                            super.success();
                            // Success shows a toast based on the server flag and closes the popup
                            // either way; fail leaves the popup open so the user can retry.
                            if (result.isIsSuccess()) {
                                Toast.makeText(mContext, "修改成功！",
                                        Toast.LENGTH_SHORT).show();
                            } else {
                                Toast.makeText(mContext, "修改密码失败！",
                                        Toast.LENGTH_SHORT).show();
                            }
                            popWindow.dismiss();
                            reShowCancel();
                        }

                    };
                    AccountManagerActivity.this.excuteTask(task);
                }
            }
        });

    }

    /**
     * A value of 0 means neither back control was shown initially, so nothing is restored.
     */
    private void reShowCancel() {
        if (cancel_button_is_visible == 1) {
            account_safe_back.setVisibility(View.VISIBLE);
        } else if (cancel_button_is_visible == 2) {
            imageButton.setVisibility(View.VISIBLE);
        }
    }

    /** 更改手机号码 */
    private void showUpdatePhoneNumberPop() {
        // Phone-number change popup: the code button starts the countdown and requests a code, and
        // the confirm button sends the change with the code.
        View contentView = LayoutInflater.from(mContext).inflate(
                R.layout.edit_number_view, null);
        // The fourth constructor argument makes the popup focusable, so its fields can take input.
        final PopupWindow popWindow = new PopupWindow(contentView,
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popWindow.setContentView(contentView);
        final EditText newPhoneNumber = (EditText) contentView
                .findViewById(R.id.et_number_new);
        final EditText active_code = (EditText) contentView
                .findViewById(R.id.et_number_active_code);

        popWindow.showAsDropDown(top, 0, 0);
        popWindow.setBackgroundDrawable(new BitmapDrawable());
        Button sure = (Button) contentView.findViewById(R.id.sure);
        getActiveCode = (Button) contentView.findViewById(R.id.getactivecode);
        contentView.setFocusable(true);
        contentView.setFocusableInTouchMode(true);

        // Taken before the first click greys the button, so the end of the countdown restores the
        // layout's colour.
        currentColor = getActiveCode.getCurrentTextColor();

        getActiveCode.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String newPhoneNumStr = newPhoneNumber.getText().toString()
                        .trim();
                String activeStr = active_code.getText().toString().trim();

                int newNumLen = newPhoneNumStr.length();
                int active_code_Len = activeStr.length();
                // Order: non-digit input gives a format toast; empty gives a prompt; any length
                // other than 11 gives a length toast, e.g. "12345" (5 digits) fails there.
                if (!isNumeric(newPhoneNumStr) && newNumLen > 0) {
                    Toast.makeText(AccountManagerActivity.this, "请输入正确的号码格式",
                            Toast.LENGTH_SHORT).show();
                } else if (newNumLen == 0) {
                    Toast.makeText(AccountManagerActivity.this, "请输入新号码",
                            Toast.LENGTH_SHORT).show();
                } else if ((newNumLen > 11) || (newNumLen > 0 && newNumLen < 11)) {
                    Toast.makeText(AccountManagerActivity.this, "请输入11位新号码",
                            Toast.LENGTH_SHORT).show();
                } else {// 如果 都通过了 进行网络请求
                    doRequest();
                }
            }

            // Builds the change DTO from the logged-in user id, the current account and the new
            // number, requests a code, then greys the button and starts the countdown.
            private void doRequest() {
                ChangeAccountDTO accountDTO = new ChangeAccountDTO();
                accountDTO.setUserID(ILoginService.getIntance().getLoginUserId());
                accountDTO.setOldAccount(ILoginService.getIntance()
                        .getAccount());
                accountDTO.setNewAccount(newPhoneNumber.getText().toString()
                        .trim());
                getAuthCode(accountDTO);
                getActiveCode.setClickable(false);

                getActiveCode.setTextColor(Color.GRAY);
                Message msg = new Message();
                // The countdown is restarted from 1 so the Handler accepts the tick posted with
                // what 1.
                timerIndex = 1;
                msg.what = 1;
                handler.sendMessageDelayed(msg, 1000);

            }
        });

        // Back on ACTION_DOWN dismisses the popup; returning false leaves the key event
        // unconsumed.
        contentView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                if (event.getAction() == KeyEvent.ACTION_DOWN
                        && keyCode == KeyEvent.KEYCODE_BACK) {
                    popWindow.dismiss();
                }

                return false;
            }
        });

        Button cancel = (Button) contentView
                .findViewById(R.id.Account_security_but_return);
        cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popWindow.dismiss();
            }
        });

        sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                String newPhoneNumStr = newPhoneNumber.getText().toString()
                        .trim();
                String activeStr = active_code.getText().toString().trim();

                int newNumLen = newPhoneNumStr.length();
                int active_code_Len = activeStr.length();
                // Same number checks as the code button, plus digits-only and non-empty checks for
                // the verification code.
                if (!isNumeric(newPhoneNumStr) && newNumLen > 0) {
                    Toast.makeText(AccountManagerActivity.this, "请输入正确的号码格式",
                            Toast.LENGTH_SHORT).show();
                } else if (!isNumeric(activeStr) && active_code_Len > 0) {
                    Toast.makeText(AccountManagerActivity.this, "请输入正确的激活码",
                            Toast.LENGTH_SHORT).show();
                } else if (newNumLen == 0) {
                    Toast.makeText(AccountManagerActivity.this, "请输入新号码",
                            Toast.LENGTH_SHORT).show();
                } else if ((newNumLen > 11) || (newNumLen > 0 && newNumLen < 11)) {
                    Toast.makeText(AccountManagerActivity.this, "请输入11位新号码",
                            Toast.LENGTH_SHORT).show();
                } else if (active_code_Len == 0) {
                    Toast.makeText(AccountManagerActivity.this, "请输入验证码",
                            Toast.LENGTH_SHORT).show();
                } else {// 如果 都通过了 进行网络请求

                    // The DTO sent for the change also carries the verification code typed by the
                    // user.
                    ChangeAccountDTO accountDTO = new ChangeAccountDTO();
                    accountDTO.setUserID(ILoginService.getIntance()
                            .getLoginUserId());
                    accountDTO.setOldAccount(ILoginService.getIntance()
                            .getAccount());
                    accountDTO.setNewAccount(newPhoneNumStr);
                    accountDTO.setAuthCode(activeStr);
                    getAuthCode(accountDTO);
                    doCheckValidity(accountDTO);
                }
            }

            /**
             * 提交修改手机号
             * 
             */
            private void doCheckValidity(final ChangeAccountDTO changeAccountDTO) {
                // The change request posts the DTO wrapped as {"changeAccountDTO": ...} to
                // ChangeUserAccount.
                BaseActivityTask task = new BaseActivityTask(
                        AccountManagerActivity.this, "正在修改手机号") {

                    String serverUrl = ILoginService.getCBCAddress()
                            + "/"
                            + ILoginService.getUserPackageAddress()
                            + "/ChangeUserAccount";

                    String authCode = null;

                    @Override
                    public void doTask() throws JHException {
                        String account = SharedPreferencesUtil.getInstance()
                                .getAccount();
                        String userID = ILoginService.getIntance()
                                .getLoginUserId();
                        // An UnInitiateException is only printed, so doTask returns normally and
                        // success still shows its toast and closes the popup.
                        try {
                            authCode = ContextDTO.getWebClient().request(
                                    serverUrl,
                                    "{\"changeAccountDTO\":"
                                            + GsonUtil.format(changeAccountDTO)
                                            + "}");
                        } catch (ContextDTO.UnInitiateException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void fail(String errorMessage) {
                        super.fail(errorMessage);
                    }

                    @Override
                    public void success() {
                        super.success();
                        Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT)
                                .show();
                        popWindow.dismiss();
                    }

                    private void doClear() {
                        SharedPreferencesUtil.getInstance().doClearSession();
                        SharedPreferencesUtil.getInstance().doClearAccount();
                        doLogin();
                    }
                };
                AccountManagerActivity.this.excuteTask(task);
            }
        });
    }

    public boolean isNumeric(String str) {
        // The whole string must be digits; '*' also allows zero digits, which is why callers check
        // length separately.
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(str);
        if (isNum.matches()) {
            return true;
        } else {
            return false;
        }
    }

    private void doLogin() {
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
    }

    /**
     * 退出登录
     * 
     */
    public static void logout(BaseActivity context,
            final DoAfterLogout afterLogout) {
        // Clears the same local login data as logoutAccount, but runs reAnonymousLogin inside
        // doTask and reports through the caller's DoAfterLogout instead of changing views.
        BaseActivityTask logoutTask = new BaseActivityTask(context, null) {

            @Override
            public void doTask() throws JHException {
                // 注销MessageCenter
                MessageCenter.loginOutUser(context.getApplicationContext());
                // 标记未登录
                SharedPreferencesUtil.getInstance().saveLoginTag(false);
                // 清除本地登录信息
                SharedPreferencesUtil.getInstance().doClearSession();
                SharedPreferencesUtil.getInstance().doClearAccount();
                // 注销登录
                ILoginService.getIntance().reAnonymousLogin(context, true,
                        ILoginService.getIntance().getLoginUserId());
            }

            @Override
            public void success() {
                super.success();
                // The callback runs only when the task succeeds.
                afterLogout.doAfterLogout();
            }

        };
        context.excuteTask(logoutTask);

    }

    private void logoutAccount() {

        // An empty or missing session string means no login, so the button is greyed and no task
        // runs.
        String session = ContextDTO.getOriginString();
        // Disabled at once to block repeated taps while the task runs; fail turns it back on.
        logout.setClickable(false);

        if (session == null || session.length() == 0) {
            BaseToast.getInstance(this, "尚未登录！").show();
            logout.setClickable(false);
            logout.setBackgroundResource(R.drawable.system_cancel_click_gray);
        } else {

            BaseActivityTask task = new BaseActivityTask(this, "正在注销，请稍候...") {
                @Override
                public void doTask() throws JHException {
                    // Read before the session is cleared below, since the id is needed in success.
                    tempUserId = ILoginService.getIntance().getLoginUserId();
                    Message message = new Message();
                    message.what = 10000;
                    // The logout toast is posted through the Handler as message 10000 at the start
                    // of the task, before clearing finishes.
                    handler.sendMessage(message);

                    // 注销MessageCenter
                    MessageCenter.loginOutUser(getApplicationContext());
                    // 标记未登录
                    SharedPreferencesUtil.getInstance().saveLoginTag(false);
                    // 清除本地登录信息
                    clearLoginInfo();

                }

                @Override
                public void fail(String errorMessage) {
                    super.fail(errorMessage);
                    logout.setClickable(true);
                }

                @Override
                public void success() {
                    super.success();
                    hideLoading();

                    // Success marks the phone row as not logged in, re-logs in anonymously with
                    // the saved user id and returns RESULT_OK to the caller.
                    cellphoneAccountTv.setText("未登录");
                    cellphoneAccountTv_show.setVisibility(View.INVISIBLE);
                    ILoginService.getIntance().reAnonymousLogin(
                            AccountManagerActivity.this, true, tempUserId);
                    logout.setClickable(false);
                    setResult(RESULT_OK);
                    logout.setBackgroundResource(R.drawable.system_cancel_click_gray);
                    // When launched for logout, the login screen is also started for result 259;
                    // in every case the activity finishes and starts LoginActivity with
                    // FLAG_ACTIVITY_CLEAR_TOP, which removes activities above an existing login
                    // instance.
                    if (gotologout) {
                        startActivityForResult(new Intent(mContext,
                                LoginActivity.class), 259);
                    }

                    AccountManagerActivity.this.finish();

                    startActivity(new Intent(AccountManagerActivity.this,
                            LoginActivity.class)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));

                }

                private void clearLoginInfo() {
                    // Session and saved account are both cleared, so stored login data no longer
                    // holds them.
                    SharedPreferencesUtil.getInstance().doClearSession();
                    SharedPreferencesUtil.getInstance().doClearAccount();
                }

            };
            excuteTask(task);
        }
    }

    /**
     * 发送验证码
     * 
     * @param changeAccountDTO
     */
    private void getAuthCode(final ChangeAccountDTO changeAccountDTO) {
        // Requests a verification code for the DTO's new account from ChangeAccountGenAuthCode;
        // this task runs through its own BaseExcutor instead of excuteTask.
        BaseActivityTask baseActivityTask = new BaseActivityTask(this,
                "正在获取中...") {
            String serverUrl = ILoginService.getCBCAddress()
                    + "/"
                    + ILoginService.getUserPackageAddress()
                    + "/ChangeAccountGenAuthCode";

            String authCode = null;

            @Override
            public void doTask() throws JHException {
                try {

                    authCode = ContextDTO.getWebClient().request(
                            serverUrl,
                            "{\"changeAccountDTO\":"
                                    + GsonUtil.format(changeAccountDTO) + "}");
                    // Only whether a response arrived is logged, not its content.
                    LogUtil.println("zuthode" + (authCode != null));

                } catch (ContextDTO.UnInitiateException e) {
                    // As in the change request, an UnInitiateException is swallowed, so the task
                    // ends in success.
                    e.printStackTrace();
                }

            }

            @Override
            public void success() {
                if (authCode != null) {
                }

                super.success();
            }

            @Override
            public void fail(String errorMessage) {
                // A toast reports the failure before the superclass's fail handling runs.
                showToast("获取验证码失败");
                super.fail(errorMessage);

            }
        };
        BaseExcutor excutor = new BaseExcutor(baseActivityTask);
        excutor.execute();

    }

    /**
     * 跳转页面
     * 
     * @param cls
     */
    public void startActvity(Class cls) {
        // Opens the given screen with both known accounts as extras, under the same keys the
        // binding screens use.
        Intent intent = new Intent(this, cls);
        intent.putExtra(MAILACCOUNTSTR, mailAccount);
        intent.putExtra(PHONEACCOUNTSTR, phoneAccount);
        startActivity(intent);

    }
}
