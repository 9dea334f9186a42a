// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.Random;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * Accounts and sessions: login, anonymous registration, registration and password reset by mail
 * and by phone (the SMS and mail go to the console and as message-centre pushes), password change,
 * logoff, behaviour records, and the app-package check, which always refuses.
 */
public class UserEndpoints {
	static Store store() {
		return ReplacementServer.store();
	}

	static String reply(boolean ok, String message) {
		JsonObject r = new JsonObject();
		r.addProperty("IsSuccess", ok);
		r.addProperty("Message", message);
		return r.toString();
	}

	static String text(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	/** A new session for the account; a real account's other sessions end, as it logged in here. */
	static String login(Store.Account a) {
		synchronized (store()) {
			if (!a.anonymous)
				store().dropSessionsOf(a);
			return store().loginReply(store().newSession(a));
		}
	}

	/** Pushes an account message (registration or new password) to the user's client. */
	static void pushAccount(String userId, String code, Store.Account a, String registered, String message) {
		JsonObject m = new JsonObject();
		m.addProperty("Code", code);
		m.addProperty("Account", a.account);
		m.addProperty("Pwd", a.password);
		m.addProperty("IsRegistered", registered);
		m.addProperty("Message", message);
		store().push(userId, "USER_MSG", m);
	}

	static {
		ReplacementServer.register("UserAppSV.svc/UserLogin", false, new Endpoint() {
			public String handle(Call c) {
				JsonObject dto = c.body.getAsJsonObject("dto");
				Store.Account a = store().accountsByName.get(text(dto, "Account"));
				if (a == null)
					return reply(false, "帐号不存在");
				if (!a.password.equals(text(dto, "Password")))
					return reply(false, "密码错误");
				return login(a);
			}
		});
		ReplacementServer.register("UserAppSV.svc/UserRegisterLoginBind", false, new Endpoint() {
			public String handle(Call c) {
				JsonObject dto = c.body.getAsJsonObject("dto");
				String account = text(dto, "Account"), password = text(dto, "Password");
				Store.Account a;
				synchronized (store()) {
					a = store().accountsByName.get(account);
					if (a == null)
						a = store().addAccount(account, password, true);
				}
				if (!a.password.equals(password))
					return reply(false, "密码错误");
				return login(a);
			}
		});
		ReplacementServer.register("UserAppBP.svc/UserBindApp", true, new Endpoint() {
			public String handle(Call c) {
				return reply(true, "绑定成功");
			}
		});
		ReplacementServer.register("BehaviourManagerSV.svc/RecordUserLogin", false, new Endpoint() {
			public String handle(Call c) throws Exception {
				byte[] zipped = Base64.getMimeDecoder().decode(text(c.body, "BehaviourSessions"));
				JsonObject record = JsonParser.parseReader(new InputStreamReader(
						new GZIPInputStream(new ByteArrayInputStream(zipped)), "UTF-8")).getAsJsonObject();
				synchronized (store()) {
					store().records.add(record);
				}
				return reply(true, "");
			}
		});
		ReplacementServer.register("BehaviourManagerSV.svc/GetBehaviourFrequency", true, new Endpoint() {
			public String handle(Call c) throws Exception {
				return store().seed().getAsJsonObject("BehaviourFrequency").toString();
			}
		});
		ReplacementServer.register("UserSV.svc/ChangePwd", true, new Endpoint() {
			public String handle(Call c) {
				Store.Account a = c.session.account;
				if (!a.password.equals(text(c.body, "OldPwd")))
					return reply(false, "原密码错误");
				a.password = text(c.body, "NewPwd");
				return reply(true, "密码修改成功");
			}
		});
		ReplacementServer.register("UserSV.svc/Logoff", true, new Endpoint() {
			public String handle(Call c) {
				store().dropSession(c.session.id);
				return reply(true, "已注销");
			}
		});
		ReplacementServer.register("UserSV.svc/EmailPhoneRegister", true, new Endpoint() {
			public String handle(Call c) {
				JsonObject dto = c.body.getAsJsonObject("emailRegDTO");
				String mail = text(dto, "Account");
				Store.Account a;
				synchronized (store()) {
					if (store().accountsByName.containsKey(mail))
						return reply(false, "该邮箱已注册");
					a = store().addAccount(mail, text(dto, "Password"), false);
				}
				store().send(mail, "欢迎注册，您的帐号 " + mail + " 已可以登录");
				String user = text(dto, "AnonyUserId");
				pushAccount(user != null ? user : c.session.account.id, "User_Reg", a, "0", "邮箱注册成功");
				return reply(true, "注册成功");
			}
		});
		ReplacementServer.register("UserSV.svc/EmailResetPwdGenAuth", true, new Endpoint() {
			public String handle(Call c) {
				Store.Account a = store().accountsByName.get(text(c.body, "Account"));
				if (a == null || a.anonymous)
					return reply(false, "该邮箱未注册");
				a.password = String.format("%06d", new Random().nextInt(1000000));
				store().send(a.account, "您的密码已重设，新密码为 " + a.password);
				pushAccount(c.session.account.id, "User_UpPwd", a, "1", "密码已重设，新密码已发送到您的邮箱");
				return reply(true, "新密码已发送到您的邮箱");
			}
		});
		// the SMS gateway: "<password>@1" resets the phone's password, anything else registers it
		ReplacementServer.register("UserSV.svc/MobileRegister", true, new Endpoint() {
			public String handle(Call c) {
				String mobile = text(c.body, "Mobile"), content = text(c.body, "Content");
				System.out.println("[sms from " + mobile + "] " + content);
				int at = content.lastIndexOf('@');
				String password = at < 0 ? content : content.substring(0, at);
				boolean reset = content.endsWith("@1");
				Store.Account a;
				boolean existed;
				synchronized (store()) {
					a = store().accountsByName.get(mobile);
					existed = a != null;
					if (reset && !existed)
						return reply(false, "该手机号未注册");
					if (!existed)
						a = store().addAccount(mobile, password, false);
				}
				a.password = password;
				store().send(mobile, (reset ? "密码已重设" : "注册成功") + "，密码为 " + password);
				pushAccount(c.session.account.id, reset ? "User_UpPwd" : "User_Reg", a, existed ? "1" : "0",
						reset ? "手机密码已重设" : "手机注册成功");
				return reply(true, "已受理");
			}
		});
		ReplacementServer.register("AppManagerSV.svc/IsAppPackageValidate", false, new Endpoint() {
			public String handle(Call c) {
				return reply(false, "应用包未通过验证");
			}
		});
		// stores the feedback; its reply comes back as a push
		ReplacementServer.register("AppFeedbackSV.svc/SubmitAppFeekback", false, new Endpoint() {
			public String handle(Call c) {
				JsonObject feedback = c.body.getAsJsonObject("Feedback");
				String text = text(feedback, "Description");
				if (text == null || text.trim().isEmpty())
					return reply(false, "反馈内容不能为空");
				synchronized (store()) {
					store().feedbacks.add(feedback);
				}
				if (c.session != null) {
					JsonObject m = new JsonObject();
					m.addProperty("Code", "User_Feedback");
					m.addProperty("Id", UUID.randomUUID().toString());
					m.addProperty("subDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
					store().push(c.session.account.id, "USER_MSG", m);
				}
				return reply(true, "提交成功");
			}
		});
	}

	public static void init() {
	}
}
