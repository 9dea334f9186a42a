// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Account security: the names bound to an account (its login name, a bound phone or e-mail, each
 * of which logs in), codes for binding or changing a phone (sent by the SMS stand-in), and e-mail
 * binding, confirmed from the link the mail stand-in prints.
 */
public class AccountEndpoints {
	/** Codes sent, by phone number. */
	static final Map<String, String> CODES = new HashMap<String, String>();
	/** E-mail bindings waiting for confirmation, by token: {account, mail}. */
	static final Map<String, Object[]> MAIL_BINDS = new HashMap<String, Object[]>();

	static Store store() {
		return ReplacementServer.store();
	}

	/** Sends a new 6-digit code to the phone. */
	static String sendCode(String phone) {
		if (phone == null || !phone.matches("[0-9]{11}"))
			return UserEndpoints.reply(false, "手机号格式不正确");
		synchronized (store()) {
			if (store().accountsByName.containsKey(phone))
				return UserEndpoints.reply(false, "该手机号已被使用");
			CODES.put(phone, String.format("%06d", new Random().nextInt(1000000)));
		}
		store().send(phone, "您的验证码为 " + CODES.get(phone));
		return UserEndpoints.reply(true, "验证码已发送");
	}

	/** Binds the name to the account when the code sent to it matches. */
	static String bindWithCode(Store.Account a, String phone, String code, String oldName) {
		synchronized (store()) {
			if (code == null || !code.equals(CODES.get(phone)))
				return UserEndpoints.reply(false, "验证码错误");
			CODES.remove(phone);
			if (oldName != null && store().accountsByName.get(oldName) == a) {
				store().accountsByName.remove(oldName);
				if (oldName.equals(a.account))
					a.account = a.name = phone;
			}
			store().accountsByName.put(phone, a);
		}
		return UserEndpoints.reply(true, "绑定成功");
	}

	static JsonObject changeDto(Call c) {
		return c.body.getAsJsonObject("changeAccountDTO");
	}

	static {
		ReplacementServer.register("UserSV.svc/GetUserAccount", true, new Endpoint() {
			public String handle(Call c) {
				JsonArray names = new JsonArray();
				synchronized (store()) {
					for (Map.Entry<String, Store.Account> e : store().accountsByName.entrySet())
						if (e.getValue() == c.session.account)
							names.add(e.getKey());
				}
				return names.toString();
			}
		});
		ReplacementServer.register("UserSV.svc/NewAccountGenAuthCode", true, new Endpoint() {
			public String handle(Call c) {
				return sendCode(UserEndpoints.text(changeDto(c), "NewAccount"));
			}
		});
		ReplacementServer.register("UserSV.svc/ChangeAccountGenAuthCode", true, new Endpoint() {
			public String handle(Call c) {
				return sendCode(UserEndpoints.text(changeDto(c), "NewAccount"));
			}
		});
		ReplacementServer.register("UserSV.svc/BindPhoneAccount", true, new Endpoint() {
			public String handle(Call c) {
				return bindWithCode(c.session.account, UserEndpoints.text(c.body, "Account"),
						UserEndpoints.text(c.body, "AuthCode"), null);
			}
		});
		ReplacementServer.register("UserSV.svc/ChangeUserAccount", true, new Endpoint() {
			public String handle(Call c) {
				JsonObject dto = changeDto(c);
				return bindWithCode(c.session.account, UserEndpoints.text(dto, "NewAccount"),
						UserEndpoints.text(dto, "AuthCode"), UserEndpoints.text(dto, "OldAccount"));
			}
		});
		ReplacementServer.register("UserSV.svc/BindEmailAccount", true, new Endpoint() {
			public String handle(Call c) {
				String mail = UserEndpoints.text(c.body, "Account");
				String token = UUID.randomUUID().toString();
				synchronized (store()) {
					if (store().accountsByName.containsKey(mail))
						return UserEndpoints.reply(false, "该邮箱已被使用");
					MAIL_BINDS.put(token, new Object[] { c.session.account, mail });
				}
				store().send(mail, "请打开 " + c.base + "UserSV.svc/ConfirmEmailBind?token=" + token + " 确认绑定");
				return UserEndpoints.reply(true, "确认邮件已发送");
			}
		});
		// the link of the confirmation mail
		ReplacementServer.register("UserSV.svc/ConfirmEmailBind", false, new Endpoint() {
			public String handle(Call c) {
				synchronized (store()) {
					Object[] bind = MAIL_BINDS.remove(c.query.get("token"));
					if (bind == null)
						return UserEndpoints.reply(false, "链接无效");
					store().accountsByName.put((String) bind[1], (Store.Account) bind[0]);
				}
				return UserEndpoints.reply(true, "邮箱绑定成功");
			}
		});
	}

	public static void init() {
	}
}
