/*
 * Signs the app's user in against remote services, installs the server reply as the current
 * ContextDTO session, and stores credentials and session through SharedPreferencesUtil. A single
 * shared instance is filled lazily by getIntance from stored preferences. It holds the regular and
 * anonymous credential pairs that login, validateUserLoginBind, anonymousRegisterLoginBind and
 * reAnonymousLogin read and overwrite. After a successful sign-in, updateUserSession writes local
 * storage and pushes the user to the socket and shared-login services, while saveUserLoginInfo
 * records collection data. The remaining calls send password changes, update checks, behaviour
 * records and app bindings, mostly through ContextDTO.getWebClient, so they need an initialised
 * context first.
 */
package com.jh.common.login;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.jh.app.util.BaseExcutor;
import com.jh.app.util.BaseTask;
import com.jh.app.util.ConcurrenceExcutor;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.app.application.AppSystem;
import com.jh.common.app.application.JHApplication;
import com.jh.common.app.util.UnicodeUtil;
import com.jh.common.bean.CheckAppDTO;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.LogOutInfo;
import com.jh.common.bean.ModifyPassword;
import com.jh.common.bean.RecordUserDTO;
import com.jh.common.bean.UpdatePassword;
import com.jh.common.collect.BehaviourRecordDTOList;
import com.jh.common.collect.BehaviourSessionDTO;
import com.jh.common.collect.BehaviourUserInfoDTO;
import com.jh.common.collect.CollectConfig;
import com.jh.common.collect.DBCollectOperation;
import com.jh.common.hardware.HardwareInfo;
import com.jh.common.login.protocal.BindAppDTO;
import com.jh.common.login.protocal.CheckAppLegitimateDTO;
import com.jh.common.login.protocal.CheckAppResultDTO;
import com.jh.common.login.protocal.LoginDTO;
import com.jh.common.messagecenter.protocal.SocketApi;
import com.jh.exception.JHException;
import com.jh.net.JHConnectionException;
import com.jh.net.JHHttpClient;
import com.jh.net.JHIOException;
import com.jh.net.JHPermissionException;
import com.jh.util.Base64Util;
import com.jh.util.GUID;
import com.jh.util.GsonUtil;
import com.jh.util.GzipUtil;
import com.jh.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

/**
 * Callers reach this class through the instance from getIntance; the static address fields are
 * shared by every caller.
 */
public class ILoginService {
    /**
     * Read once from AddressConfig when the class loads; the setters below replace the value for
     * every request URL built afterwards.
     */
    private static String CBCAddress = AddressConfig.getInstance().getCBCAddress();
    private static String BRCAddress = AddressConfig.getInstance().getBRCAddress();

    /**
     * Path segments appended to the CBC or BRC base address and followed by "/Operation", e.g.
     * getCBCAddress() + userPackageAddress + "/ChangePwd".
     */
    private static String behaviourPackageAddress = "Pelmedor.AMP.BRC.SV.BehaviourManagerSV.svc";
    private static String userPackageAddress = "Pelmedor.AMP.CBC.SV.UserSV.svc"; 
    private static String appManagerPackageAddress = "Pelmedor.AMP.App.BP.AppManagerBP.svc";

    /**
     * Intent extra key under which sendBroadCast puts tempUserId.
     */
    private String TEMPUSERID = "tempUserId";
    /**
     * Set by reAnonymousLogin and reset to null by every sendBroadCast, so a value accompanies
     * only the next broadcast.
     */
    private String tempUserId;
    /**
     * Created eagerly with empty fields; getIntance loads them on first use.
     */
    private static ILoginService service = new ILoginService();
    /**
     * Null until getIntance or login assigns it; getIntance treats null as "preferences not loaded
     * yet".
     */
    private Context context;

    /**
     * Regular-account credentials, loaded from preferences and replaced after a successful login,
     * password change or shared login.
     */
    private String account;
    private String password;

    //anonymous register user
    private String anonymous_account;
    private String anonymous_password;

    /**
     * Checked for null before every use; while null, sharedAppLogin does nothing and
     * shareLoginInfo skips the push.
     */
    private ISharedLoginService sharedLogin;


    public static String getBehaviourPackageAddress() {
        return behaviourPackageAddress;
    }

    /**
     * Static, so the change applies to every later request URL built from it.
     */
    public static void setBehaviourPackageAddress(String behaviourPackageAddress) {
        ILoginService.behaviourPackageAddress = behaviourPackageAddress;
    }

    public static String getUserPackageAddress() {
        return userPackageAddress;
    }

    public static void setUserPackageAddress(String userPackageAddress) {
        ILoginService.userPackageAddress = userPackageAddress;
    }

    public static String getAppManagerPackageAddress() {
        return appManagerPackageAddress;
    }

    public static void setAppManagerPackageAddress(String appManagerPackageAddress) {
        ILoginService.appManagerPackageAddress = appManagerPackageAddress;
    }

    public static String getCBCAddress() {
        return CBCAddress;
    }

    public static void setCBCAddress(String address) {
        CBCAddress = address;
    }

    public static String getBRCAddress() {
        return BRCAddress;
    }

    public static void setBRCAddress(String address) {
        BRCAddress = address;
    }

    /**
     * The first call loads the context from AppSystem and both credential pairs from preferences
     * under a lock. Later calls return the instance without locking.
     */
    public static ILoginService getIntance() {
        // Double lock for sync
        if (service.context == null) {
            synchronized (service) {
                if (service.context == null) {
                    SharedPreferencesUtil su = SharedPreferencesUtil.getInstance();
                    service.context = AppSystem.getInstance().getContext();
                    service.account = su.getAccount();
                    service.password = su.getPassword();
                    service.anonymous_account = su.getAnonymousRegisterAccout();
                    service.anonymous_password = su.getAnonymousRegisterPass();
                }
            }
        }
        return service;
    }

    /**
     * 转义JSON字符串值中的特殊字符
     */
    private static String escapeJson(String value) {
        // Null becomes the text null, which the caller wraps in quotes, so the server receives the
        // string "null" rather than a JSON null.
        if (value == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder(value.length());
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            // Quote and backslash get a backslash prefix, e.g. a"b becomes a\"b.
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 登陆账号
     * @param context 上下文对象
     * @param userName 用户名
     * @param password 密码
     * @param isAnonymous true匿名登录 false正常登录
     * @return 当前session字符串
     * @throws JHException 登录失败
     */
    public synchronized String login(Context context, String userName, String password, boolean isAnonymous) {
    	
    	// An anonymous login while ContextDTO already reports a context string sends nothing and
    	// returns the existing origin string. This way an existing session is not replaced by an
    	// anonymous one.
    	if(isAnonymous == true && ContextDTO.hasContextString()){
    		//匿名登陆  而当前已有session
    	}else{
    		//正常登陆  或匿名登陆的初始化
    		this.context = context;
            // Built from the APP address, unlike the CBC-based calls further down.
            String serviceUrl = AddressConfig.getInstance().getAPPAddress()
                    + "Pelmedor.AMP.App.SV.UserAppSV.svc" + "/" + "UserLogin";
            JHHttpClient client = new JHHttpClient();
            client.setConnectTimeout(20000);
            client.setReadTimeout(30000);
            String result;

            try {
                // The request body is written by hand; user values pass through escapeJson, AppId
                // is inserted as is. Example: user a"b, password p, regular login gives
                // {"dto":{"Account":"a\"b","Password":"p","AppId":"…","AccountType":0}}.
                String req = "{\"dto\":{\"Account\":\"" + escapeJson(userName) +
                        "\",\"Password\":\"" + escapeJson(password) +
                        "\",\"AppId\":\"" + AppSystem.getInstance().getAppId() +
                        "\",\"AccountType\":";
                if (isAnonymous)
                    req += "1";
                else
                    req += "0";
                req += "}}";
                result = client.request(serviceUrl, req);
            } catch (JHIOException e) {
                throw new JHException("登录失败");
            }
            // The reply is parsed once for its success flag; on failure the server message is
            // thrown and the context and credential fields stay as they were.
            ContextDTO.ReturnInfo returnInfo = GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
            if (!returnInfo.isIsSuccess()) {
                throw new JHException(returnInfo.getMessage());
            }
            try {
            	LogUtil.println("登录 setContext");
                // The context is installed before the login record is saved, so initUserInfo reads
                // the new user's id.
                ContextDTO.setContext(result);
                
				// 记录用户登录日志
                saveUserLoginInfo();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new JHException("登录失败");
            }
            // Credentials are kept only when the new context reports no error: anonymous logins
            // fill the anonymous pair, regular logins the account pair, and the other pair is left
            // alone before updateUserSession persists both.
            if(!ContextDTO.hasContextError()){
            	if(isAnonymous){
    				anonymous_account = userName;
    				anonymous_password = password;
    			}else{
    	            this.account = userName;
    	            this.password = password;
    			}
            	updateUserSession(result);
            }
    	}
    	// Both branches return ContextDTO's origin string, so the early anonymous case returns the
    	// session already held.
    	return ContextDTO.getOriginString();
    }
    
    /**
     * 正常登陆账号
     * @param context 上下文对象
     * @param userName 用户名
     * @param password 密码
     * @return 当前session字符串
     * @throws JHException 登录失败
     */
    public String login(Context context, String userName, String password) {
        return login(context, userName, password, false);
    }

    /**
     * Reads the flag persisted by setIsUserLogin, not the in-memory context.
     */
    public boolean isUserLogin() {
        return SharedPreferencesUtil.getInstance().isLogin();
    }

    public String getLoginUserId() {
        return ContextDTO.getUserId();
    }

    public String getLoginUserName() {
        return ContextDTO.getUserName();
    }

    /**
     * Persists, then propagates the session. Any exception is logged and turned into false so
     * login continues; the callers here ignore the result.
     */
    private boolean updateUserSession(String stringSession) {
        try {
            LogUtil.println("updateUserSession 登录setcontext");
            updateLocalStorage();
            shareLoginInfo();
            return true;
        } catch (Exception e) {
            Log.d("LoginService", e.getMessage());
        }
        return false;
    }

    private void saveUserLoginInfo() {
        // With collection disabled neither the login record nor the app info is written.
        if (CollectConfig.isUserDataCollectionEnabled()) {
            BehaviourSessionDTO session = initUserInfo();
            DBCollectOperation.getInstance(context).saveLoginInfo(session);
            saveAppInfo();
        }
    }

    private void saveAppInfo() {
        // On first run, when no previous version is stored, app info is saved. Otherwise it is
        // saved only when the version code differs: stored "12" and current "13" saves new info
        // and stores "13". checkUploadForApp runs in every case.
        BaseTask uploadAppInfo = new BaseTask() {

            @Override
            public void doTask() throws JHException {
                DBCollectOperation dbcInst = DBCollectOperation.getInstance(context);
                String instanceId = CollectConfig.getInstanceId();
                if (TextUtils.isEmpty(CollectConfig.getPreviousVersion())) {
                    CollectConfig.savePreviousVersion(AppSystem.getInstance().getVersionCode());
                    dbcInst.saveAppInfo(JHApplication.getAppInfo(instanceId));
                    CollectConfig.savePreviousVersion(AppSystem.getInstance().getVersionCode());
                } else {
                    String previousVersionCode = CollectConfig.getPreviousVersion();
                    if (!previousVersionCode.equalsIgnoreCase(AppSystem
                            .getInstance().getVersionCode())) {
                        CollectConfig.savePreviousVersion(AppSystem.getInstance().getVersionCode());
                        dbcInst.saveAppInfo(JHApplication.getAppInfo(instanceId));
                    }

                }
                dbcInst.checkUploadForApp();

            }

        };
        ConcurrenceExcutor.getInstance().executeTaskIfNotExist(uploadAppInfo);
    }

    /**
     * Same user info as a login record, but with session type 1 instead of 0 and the given message
     * attached.
     */
    public BehaviourSessionDTO getErrorDto(String errorMsg) {
        BehaviourSessionDTO session = initUserInfo();
        session.setSessionType(1);
        session.setErrorMsg(errorMsg);
        return session;
    }

    private BehaviourSessionDTO initUserInfo() {
        BehaviourUserInfoDTO userInfo = new BehaviourUserInfoDTO();
        userInfo.setSessionId(CollectConfig.getInstanceId());
        userInfo.setUserId(getLoginUserId());
        // "2" when the stored login flag is set, "1" otherwise.
        userInfo.setUserType(isUserLogin() ? "2" : "1");
        HardwareInfo hardWare = new HardwareInfo(context);
        userInfo.setNetType(hardWare.getNetType());
        // getAccount returns the context's user name, not the account field.
        userInfo.setIUAccount(getAccount());

        BehaviourSessionDTO session = new BehaviourSessionDTO();
        session.setSessionType(0);
        session.setUserInfo(userInfo);
        return session;
    }

    public String getCurrentAccount(){
    	// A non-empty regular account wins; otherwise the anonymous account is returned, which may
    	// itself be empty or null.
    	return  TextUtils.isEmpty(account)?anonymous_account : account;
    }
    /**
     * 存储必要信息到本地
     */
    private void updateLocalStorage() {
        // Writes the current in-memory values, so an empty field overwrites what was stored for
        // it.
        SharedPreferencesUtil su = SharedPreferencesUtil.getInstance();
        su.saveAnonymousRegisterAccount(this.anonymous_account);
        su.saveAnonymousRegisterPass(this.anonymous_password);
        su.saveAccount(this.account);
        su.savePassword(this.password);
        su.saveSession(ContextDTO.getOriginString());
    }

    /**
     * 校验登陆信息，并获取相关鉴权信息，核心函数
     *
     * @throws ContextDTO.UnInitiateException
     */
    public synchronized void validateUserLoginBind()
            throws ContextDTO.UnInitiateException {
        LogUtil.println("校验~~~~~~~");
        try {
            // A stored session is restored without a network call. Without one, anonymous
            // credentials are tried before regular ones, and registration happens only when
            // neither pair has values longer than one character, e.g. anonymous "x" with account
            // "user1"/"secret" leads to a regular login.
            String session = SharedPreferencesUtil.getInstance().getSession();
            if (TextUtils.isEmpty(session)) {
            	if(anonymous_account.length() > 1 && anonymous_password.length() > 1){
            		//存在 登陆~~
            		LogUtil.println("校验 有匿名帐号  匿名登录 ");
            		login(context, anonymous_account, anonymous_password, true);
            	}
                //没有session
                else if (account.length() > 1 && password.length() > 1) {
                	LogUtil.println("校验 有正式帐号  正式登录");
                	login(context, account, password);
                } else {
                    //都没有，匿名
                	anonymousRegisterLoginBind();
                }
            } else {
                // Restoring re-runs updateUserSession, so storage is rewritten and the socket user
                // refreshed.
                ContextDTO.setContext(session);
                updateUserSession(session);
            }
        } catch (Exception e) {
        	LogUtil.println("匿名出问题了。");
            anonymous_account = "";
            anonymous_password = "";
            e.printStackTrace();
            throw new ContextDTO.UnInitiateException();
        }

    }

    /**
     * Called with three empty strings to erase the stored anonymous identity after a failure.
     */
    private void saveAnnoInfo(String userId ,String anonymousAccount, String anonymousPassword){
    	SharedPreferencesUtil.getInstance().saveAnonymousUserId(userId);
    	SharedPreferencesUtil.getInstance().saveAnonymousRegisterAccount(anonymousAccount);
    	SharedPreferencesUtil.getInstance().saveAnonymousRegisterPass(anonymousPassword);
    }

    /**
     * 匿名注册绑定
     * @return 服务器返回结果
     * @throws JHException 注册登录失败
     */
    public String anonymousRegisterLoginBind() {
    	// The account is deviceId@mac, or deviceId_GUID when no MAC is available; getDeviceId
    	// gives "" for a null id, so the account may start with "@" or "_".
    	String macAddress = new HardwareInfo(context).getMacAddress();
    	if(TextUtils.isEmpty(macAddress)){
    		anonymous_account = getDeviceId()+"_" + GUID.getGUID();
    	}else{
    		anonymous_account = getDeviceId()+"@"+macAddress;
    	}
    	// The password is the first six characters of the account, so the account needs at least
    	// six characters or substring throws.
    	anonymous_password = anonymous_account.substring(0, 6);
        String serviceUrl = AddressConfig.getInstance().getAPPAddress()
                + "Pelmedor.AMP.App.SV.UserAppSV.svc" + "/"
                + "UserRegisterLoginBind";
        JHHttpClient client = new JHHttpClient();
        client.setConnectTimeout(15000);
        client.setReadTimeout(45000);
        try {
        	String result;
        	try {
        		// Unlike login, these values are inserted without escapeJson and AccountType is
        		// always 1.
        		result = client.request(serviceUrl,
                        "{\"dto\":{\"Account\":\"" + anonymous_account +
                                "\",\"Password\":\"" + anonymous_password +
                                "\",\"AppId\":\"" + AppSystem.getInstance().getAppId() +
                                "\",\"AccountType\":1}}");
            } catch (JHIOException e) {
                throw new JHException("登录失败");
            }
            ContextDTO.ReturnInfo returnInfo = GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
            if (!returnInfo.isIsSuccess()){
            	throw new JHException(returnInfo.getMessage());
            }

            try {
            	LogUtil.println("登录 setContext");
                ContextDTO.setContext(result);
                // Broadcast code 3 is sent once the new context is installed; sendBroadCast then
                // clears tempUserId.
                getIntance().sendBroadCast(context , 3);
                // Stores the user id from the new context together with the generated credentials.
                saveAnnoInfo(ContextDTO.getUserId(),
        				anonymous_account, anonymous_password);
				// 记录用户登录日志
                saveUserLoginInfo();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                throw new JHException("登录失败");
            }
            if(!ContextDTO.hasContextError()){
            	updateUserSession(result);
            }
			// Returns the raw reply text, which reAnonymousLogin inspects for success.
			return result;
        } catch (JHException e) {
        	saveAnnoInfo("","","");
			anonymous_account = "";
			anonymous_password = "";
			e.printStackTrace();
			throw e;
		}

    }

    /**
     * 通过共享登录服务登陆账号
     *
     * @param listener
     */
    public void sharedAppLogin(SharedLoginListener listener) {
        // When no shared service is set the listener is never called.
        if (service.sharedLogin != null) {
            loginOnServiceConnected(listener);
        }
    }

    private void loginOnServiceConnected(SharedLoginListener listener) {
        try {
            // Account and password are taken from the shared service before the session is
            // checked, so they change even when the session is empty.
            String session = service.sharedLogin.getSharedSession();
            account = service.sharedLogin.getAccount();
            password = service.sharedLogin.getPassword();
            // A non-empty session is installed and persisted and reported as true with the
            // session. An empty session or any exception reports false with null.
            if (!TextUtils.isEmpty(session)) {
                ContextDTO.setContext(session);
                updateUserSession(session);
                listener.onSharedLoginComplete(true, session);
            } else {
                listener.onSharedLoginComplete(false, null);

            }
        } catch (Exception e) {
            listener.onSharedLoginComplete(false, null);
            e.printStackTrace();
        }
    }


    /**
     * The socket user is always refreshed; the shared service is updated only when broadcasting is
     * configured, the stored login flag is set and a service is present.
     */
    private void shareLoginInfo() {
        // 刷新Socket服务的用户Id
        SocketApi.getInstance(context).changeUser(
                AppSystem.getInstance().getAppId(),
                getLoginUserId());

        if (LoginConfig.isBroadcastAfterLogin() && isUserLogin() && service.sharedLogin != null) {
            try {
                service.sharedLogin.setSharedSession(ContextDTO.getOriginString(), false);
                service.sharedLogin.setAccount(account);
                service.sharedLogin.setPassword(password);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * 同步修改密码
     *
     * @param updatePassword Account, UserId, 新密码, 旧密码
     * @return ReturnInfo
     * @throws JHPermissionException
     * @throws JHException
     */
    public ContextDTO.ReturnInfo updatePassword(UpdatePassword updatePassword) {
        // Needs an initialised context; without one a JHPermissionException is thrown. On success
        // only the in-memory credentials change, and they are stored on the next
        // updateUserSession.
        String serviceUrl = getCBCAddress() + getUserPackageAddress()
                + "/ChangePwd";
        ModifyPassword modifyPassword = new ModifyPassword();
        modifyPassword.setAccount(updatePassword.getAccount());
        modifyPassword.setUserId(updatePassword.getUserId());
        modifyPassword.setNewPwd(updatePassword.getNewPassword());
        modifyPassword.setOldPwd(updatePassword.getOldPassword());
        JHHttpClient client = null;
        try {
            client = ContextDTO.getWebClient();
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            throw new JHPermissionException();
        }
        client.setConnectTimeout(30000);
        client.setReadTimeout(90000);
        // Request and parse exceptions propagate to the caller.
        String result = client.request(serviceUrl, GsonUtil.format(modifyPassword));
        ContextDTO.ReturnInfo returnInfo = GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
        if (returnInfo.isIsSuccess()) {
            this.account = updatePassword.getAccount();
            this.password = updatePassword.getNewPassword();
        }
        return returnInfo;
    }

    public void logout(String iuAccount) {
        String serviceUrl = getCBCAddress() + getUserPackageAddress() + "/Logoff";
        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setUserName(iuAccount);
        try {
            ContextDTO.getWebClient();
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the parsed reply, or null when no context exists or the request fails with
     * JHConnectionException or JHException.
     */
    public ContextDTO.ReturnInfo updateVersionService(String appId, String version) {
        String serviceUrl = getCBCAddress() + getAppManagerPackageAddress()
                + "/CheckUpdateApp";
        CheckAppDTO checkAppDTO = new CheckAppDTO();
        checkAppDTO.setAppId(appId);
        checkAppDTO.setCurrentVersion(version);
		// Host type is sent as the string "1".
		checkAppDTO.setHostType(String.valueOf(1));
        JHHttpClient client = null;
        try {
            client = ContextDTO.getWebClient();
        } catch (ContextDTO.UnInitiateException e) {

            e.printStackTrace();
            return null;
        }
        try {
            client.setConnectTimeout(30000);
            client.setReadTimeout(90000);
            String result = client.request(serviceUrl, GsonUtil.format(checkAppDTO));
            return GsonUtil.parseMessage(result, ContextDTO.ReturnInfo.class);
        } catch (JHConnectionException e) {
            e.printStackTrace();
        } catch (JHException e) {
            e.printStackTrace();
        }
        return null;
    }

    public void collectUserInfoService() {
        String serviceUrl = getBRCAddress() + getBehaviourPackageAddress()
                + "/RecordUserLogin";
        BehaviourSessionDTO bsDto1 = new BehaviourSessionDTO();
        BehaviourSessionDTO bsDto2 = new BehaviourSessionDTO();

        List<BehaviourSessionDTO> bsList = new ArrayList<BehaviourSessionDTO>();
        bsList.add(bsDto1);
        bsList.add(bsDto2);

        BehaviourRecordDTOList behaviourRecordDTOList = new BehaviourRecordDTOList();
        behaviourRecordDTOList.setBehaviourSessionDTO(bsList);

        // The list is serialised to JSON, gzip-compressed and Base64-encoded, then carried as one
        // string field.
        String operationString = GsonUtil.format(behaviourRecordDTOList);

        String operationString4Base64 = null;
        try {
            operationString4Base64 = Base64Util.encode(GzipUtil
                    .compress(operationString.getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecordUserDTO recordUserBehaviourDTO = new RecordUserDTO();
        recordUserBehaviourDTO.setBehaviourSessions(operationString4Base64);
        JHHttpClient client = null;
        try {
            client = ContextDTO.getWebClient();
        } catch (ContextDTO.UnInitiateException e) {
            e.printStackTrace();
            // Without an initialised context nothing is sent.
            return;
        }
        try {
            client.setConnectTimeout(30000);
            client.setReadTimeout(90000);
            client.request(serviceUrl, GsonUtil.format(recordUserBehaviourDTO));
        } catch (JHConnectionException e) {
            e.printStackTrace();
        } catch (JHException e) {
            e.printStackTrace();
        }

    }
    
    
    /**
     * Uses a fresh client, so no session is needed; any exception, including a parse failure,
     * yields null.
     */
    public CheckAppResultDTO checkAppLegitimacy(Context context, String appPackageId, String accessToken, String refreshToken, 
    		String clientFinger){
    	CheckAppResultDTO checkAppResultDTO;
    	try{
            String serviceUrl = AddressConfig.getInstance().getCBCAddress()
                    + "Pelmedor.AMP.App.SV.AppManagerSV.svc" + "/"
                    + "IsAppPackageValidate";
            CheckAppLegitimateDTO checkAppLegitimateDTO = new CheckAppLegitimateDTO();
            checkAppLegitimateDTO.setAppPackageId(appPackageId);
            checkAppLegitimateDTO.setAccessToken(accessToken);
            checkAppLegitimateDTO.setClientFinger(clientFinger);
            checkAppLegitimateDTO.setRefreshToken(refreshToken);
            JHHttpClient client = new JHHttpClient();
            client.setConnectTimeout(20000);
            client.setReadTimeout(30000);
            // The JSON passes through UnicodeUtil.fromUnicode before sending.
            String result = client.request(serviceUrl, UnicodeUtil.fromUnicode(GsonUtil.format(checkAppLegitimateDTO)));
            LogUtil.println("result:" + result);
            checkAppResultDTO = GsonUtil.parseMessage(result, CheckAppResultDTO.class);
    	}catch (Exception e) {
    		checkAppResultDTO = null;
			e.printStackTrace();
		}
    	return checkAppResultDTO;
    }
    
    /**
     * Needs an initialised context for its web client; every failure is printed and swallowed, and
     * no result is returned.
     */
    public void bindAppToUsers(Context context, String appId, String userId){
    	try{
    		String serviceUrl = AddressConfig.getInstance().getAPPAddress()
                    + "Pelmedor.AMP.App.BP.UserAppBP.svc" + "/"
                    + "UserBindApp";
    		BindAppDTO bindAppDTO = new BindAppDTO();
    		bindAppDTO.setAppId(appId);
    		bindAppDTO.setUserId(userId);
    		JHHttpClient client = ContextDTO.getWebClient();
    		client.setConnectTimeout(20000);
    		client.setReadTimeout(30000);
    		client.request(serviceUrl, GsonUtil.format(bindAppDTO));
    	}catch (Exception e) {
			e.printStackTrace();
		}
    }

    private String getDeviceId() {
    	
    	// Requires context to be set; a null device id becomes "".
    	TelephonyManager tm = (TelephonyManager) context.getSystemService(Context. TELEPHONY_SERVICE );
    	return tm.getDeviceId()==null ? "":tm.getDeviceId();
    }
    
    /**
     * Sends a local broadcast carrying tempUserId and a content code: 3 after anonymous
     * registration, 2 after a logout relogin. tempUserId is reset afterwards.
     */
    public void sendBroadCast(Context context , int content){
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(context);  
        Intent intent = new Intent(LoginActivity.LOGIN_BROADCAST);  
        
        LogUtil.println("发送广播：tempUserId："+tempUserId);
        intent.putExtra(TEMPUSERID, tempUserId);
        intent.putExtra(LoginActivity.LOGIN_BROADCAST_CONTENT, content);
        localBroadcastManager.sendBroadcast(intent); 
        tempUserId = null;
    }
    
    
    //重登匿名帐号，isLogout为true时需要发送注销广播
    public void reAnonymousLogin(final Context context, final boolean isLogout, String userId){
        // Stored so the next sendBroadCast carries this id.
        tempUserId = userId;
        // doTask runs on a BaseExcutor; the success and fail hooks below send the logout
        // broadcast.
        BaseTask baseTask = new BaseTask() {
        	String registerResult = null;
        	boolean registered = false;
			@Override
			public void doTask() throws JHException {
				// Clears the old user's credentials and context before logging in again, because
				// login's anonymous path returns early while ContextDTO reports a context string.
				if (isLogout) {
					// 注销后不再使用原用户的会话和帐号，匿名登录取得新会话
					account = "";
					password = "";
					try {
						ContextDTO.setContext(null);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
				}
				// Reads the stored anonymous pair, not the fields; each value must be longer than
				// one character to log in directly.
				String savedAccount = SharedPreferencesUtil.getInstance().getAnonymousRegisterAccout();
		    	String savedPassword = SharedPreferencesUtil.getInstance().getAnonymousRegisterPass();
		    	if(savedAccount.length() > 1 && savedPassword.length() > 1){
		    		LogUtil.println("注销后 直接 匿名登录 ");
		    		ILoginService.getIntance().login(context, savedAccount, savedPassword, true);
		    	}else{
		    		LogUtil.println("注销后  匿名注册 ");
		    		registered = true;
		    		registerResult = ILoginService.getIntance().anonymousRegisterLoginBind();
		    	}
		    	if (registered) {
		    		// The reply text is checked for "true" before parsing, and the user id is then
		    		// stored again with the current anonymous pair. Otherwise the stored identity
		    		// is erased and, on logout, the login screen opens.
		    		if(!registerResult.equalsIgnoreCase("") && registerResult.contains("true")){
		        		AnonymousReturnInfo info = GsonUtil.parseMessage(registerResult, AnonymousReturnInfo.class);
		        		saveAnnoInfo(info.getUserId(), anonymous_account, anonymous_password);
		        	}else{
		        		saveAnnoInfo("","","");
		        		if(isLogout){
		        			LogUtil.println("success _匿名 注册 失败 并去登录");
		        			gotoLogin(context);
		        		}
		        	}
				}

			}

			@Override
			public void success() {
				LogUtil.println("匿名 注册 success");
				if(isLogout){
	    			//注销发送广播
	    			ILoginService.getIntance().sendBroadCast(context , 2);
	    		}
				super.success();
			}

			@Override
			public void fail(String error) {
				if(isLogout){
        			LogUtil.println("发送注销广播，并去登录");
	    			//注销发送广播，并去登录页面
	    			ILoginService.getIntance().sendBroadCast(context , 2);
	    			gotoLogin(context);
        		}
				super.fail(error);
			}

			// FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an
			// Activity; the forcelogin extra is set to true.
			private void gotoLogin(Context context){
				Intent intent = new Intent();
        		intent.putExtra("forcelogin", true);
        		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(context, LoginActivity.class);
                context.startActivity(intent);
			}
		};
		
		
        BaseExcutor baseExcutor = new BaseExcutor(baseTask);
        baseExcutor.execute();
        
    }
    
    public void reAnonymousLogin(final Context context, final boolean isLogout){
    	// Same as the three-argument form with an empty user id.
    	reAnonymousLogin(context,isLogout, "");
    }
    
    public void reAnonymousLogin(final Context context){
    	// Relogs anonymously without the logout broadcast.
    	reAnonymousLogin(context,false);
    }
    
    /**
     * 退出登录
     * @param iuAccount 登录退出帐号
     * @throws JHException 
     * @throws ContextDTO.UnInitiateException 
     */
	public void privateLogout(String iuAccount) throws ContextDTO.UnInitiateException, JHException {
        // Throws when no context is initialised; after the request returns, the stored session is
        // cleared whatever the reply contains.
        String serviceUrl = getCBCAddress() + getUserPackageAddress() + "/Logoff";
        LoginDTO loginDTO = new LoginDTO();
        loginDTO.setUserName(iuAccount);
        JHHttpClient client = ContextDTO.getWebClient();
        client.setConnectTimeout(30000);
        client.setReadTimeout(90000);
        String logoutinfo = client.request(serviceUrl, GsonUtil.format(loginDTO));
        LogOutInfo info = GsonUtil.parseMessage(logoutinfo, LogOutInfo.class);
        SharedPreferencesUtil.getInstance().saveSession("");
    }
    

    public String getAnonymousAccount() {
        return anonymous_account;
    }

    public void clearSession() {
        SharedPreferencesUtil.getInstance().doClearSession();
    }

    public void clearLoginAccount() {
        SharedPreferencesUtil.getInstance().saveAccount("");
    }

    public void clearLoginPassword() {
        SharedPreferencesUtil.getInstance().savePassword("");
    }

    public void setIsUserLogin(boolean isUserLogin) {
        SharedPreferencesUtil.getInstance().saveLoginTag(isUserLogin);
    }

    /**
     * 验证密码格式
     * @param newPassword
     * @return 为空或长度不在6到16之间返回true, 否则返回false
     */
    public boolean isPasswordFormatInvalid(String newPassword) {
        // True means invalid: "12345" (5 chars) gives true, "123456" gives false, and 17
        // characters gives true.
        if (TextUtils.isEmpty(newPassword) || newPassword.length() < 6
                || newPassword.length() > 16) {
            return true;
        } else {
            return false;
        }
    }

	/**
	 * 获取当前登录用户帐号
	 */
	public String getAccount() {
		// Comes from the current context, not from the account field.
		return ContextDTO.getUserName();
	}

	/**
	 * 获取当前登录用户密码
	 */
	public String getPassword() {
		// The in-memory regular password, which may be empty after a logout relogin.
		return password;
	}
	
	/**
	 * @return 上次登录用户Id
	 */
	public String getLastUserId(){
		// Returns "" when no session is stored; otherwise the id comes from ContextDTO's current
		// state after the stored session is parsed.
		String session= SharedPreferencesUtil.getInstance().getSession();
		if(session==null||session.equals("")){
			return "";
		}
		ContextDTO.ReturnInfo returnInfo = GsonUtil.parseMessage(session, ContextDTO.ReturnInfo.class);
		returnInfo.getContextDTO();
		return ContextDTO.getUserId();
	}

    /**
     * Gson target for the registration reply; field names are capitalised to match the reply's
     * JSON keys.
     */
    public static class AnonymousReturnInfo {
        private boolean IsSuccess;
        private String Message;
        private String StatusCode;
        private String UserId;

        public AnonymousReturnInfo() {
        }

        public boolean isIsSuccess() {
            return IsSuccess;
        }

        public void setIsSuccess(boolean isSuccess) {
            IsSuccess = isSuccess;
        }

        public String getMessage() {
            return Message;
        }

        public void setMessage(String message) {
            Message = message;
        }

        public String getStatusCode() {
            return StatusCode;
        }

        public void setStatusCode(String statusCode) {
            StatusCode = statusCode;
        }

        public String getUserId() {
            return UserId;
        }

        public void setUserId(String userId) {
            UserId = userId;
        }
    }
}
