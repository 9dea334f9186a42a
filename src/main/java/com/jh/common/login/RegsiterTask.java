/*
 * Submits a phone registration. doTask checks connectivity, reads the device's own number, sends
 * it with the content text plus a suffix to the user service, and throws JHException with a
 * message on any failure. success and fail each show a long toast. The hint, failure text and
 * suffix methods are protected, so subclasses can reuse the flow with other wording.
 */
package com.jh.common.login;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.jh.app.util.BaseToastV;
import com.jh.app.util.BaseTask;
import com.jh.common.app.application.AddressConfig;
import com.jh.common.bean.ContextDTO;
import com.jh.common.bean.ReturnInfoExt;
import com.jh.exception.JHException;
import com.jh.net.NetStatus;
import com.jh.util.GsonUtil;

/**
 * 手机注册：把本机号码与短信内容（密码加后缀）交给短信网关，结果以消息中心的推送通知
 */
public class RegsiterTask extends BaseTask {

	private String mobileAccount;
	private Context context;
	private String fromWhere;

	/**
	 * mobileAccount becomes the message body, not the number the message is sent from.
	 */
	public RegsiterTask(String mobileAccount, Context context) {
		this.mobileAccount = mobileAccount;
		this.context = context;
	}

	public void setFromWhere(String fromWhere) {
		this.fromWhere = fromWhere;
	}

	/**
	 * 短信内容的后缀：注册为"@0"
	 */
	protected String getDefaultAppend() {
		return "@0";
	}

	protected String noNetHint() {
		return "您没有联网，不能进行注册";
	}

	protected String failMessage() {
		return "注册失败";
	}

	@Override
	public void doTask() throws JHException {
		if (!NetStatus.hasNet(context)) {
			throw new JHException(noNetHint());
		}
		// getLine1Number can return null or an empty string when the SIM does not expose the
		// number, and either ends the task with an error.
		String mobile = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
		if (TextUtils.isEmpty(mobile)) {
			throw new JHException("无法获取本机号码");
		}
		Sms sms = new Sms();
		sms.Mobile = mobile;
		// For example, the text abc123 gives the content abc123@0.
		sms.Content = mobileAccount + getDefaultAppend();
		sms.FromWhere = fromWhere;
		String url = AddressConfig.getInstance().getCBCAddress() + "Pelmedor.AMP.CBC.SV.UserSV.svc/MobileRegister";
		ReturnInfoExt result;
		try {
			result = GsonUtil.parseMessage(ContextDTO.getWebClient().request(url, GsonUtil.format(sms)),
					ReturnInfoExt.class);
		} catch (ContextDTO.UnInitiateException e) {
			// An uninitialised web client is reported with the generic failure text.
			throw new JHException(failMessage());
		}
		if (result == null || !result.isIsSuccess()) {
			// The server's message is preferred; the generic text is used when the result or its
			// message is missing.
			throw new JHException(result == null || result.getMessage() == null ? failMessage() : result.getMessage());
		}
	}

	@Override
	public void success() {
		BaseToastV.getInstance(context).showToastLong("已提交，请留意消息通知");
	}

	@Override
	public void fail(String errorMessage) {
		// A null message falls back to the generic failure text.
		BaseToastV.getInstance(context).showToastLong(errorMessage == null ? failMessage() : errorMessage);
	}

	/**
	 * The request body; its fields are filled in doTask and serialized as they are.
	 */
	private static class Sms {
		String Mobile;
		String Content;
		String FromWhere;
	}
}
