// Part of the replacement server that stands in for the app's real back-end.
package com.jh.stubs.server;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

/**
 * The gold service: balances, trade password, income ranking, transfers between accounts,
 * withdrawals (pending until an operator pays or refuses them through GoldOperatorSV.svc) and
 * recharges, which never get paid. Every user call acts on the session's account.
 */
public class GoldEndpoints {
	/** One account's gold. */
	public static class Gold {
		public final Store.Account account;
		public long balance, totalIncome, frozen;
		/** The MD5 hex the app sent, or null. */
		public String tradePassword;
		/** Movements, oldest first: {Description, Gold, Balance, CreateDate}. */
		public final List<JsonObject> records = new ArrayList<JsonObject>();
		/** Rank at the day's snapshot; 0 for none. */
		public int rankBefore;

		Gold(Store.Account account) {
			this.account = account;
		}

		void record(String description, long gold) {
			JsonObject r = new JsonObject();
			r.addProperty("Description", description);
			r.addProperty("Gold", gold);
			r.addProperty("Balance", balance);
			r.addProperty("CreateDate", "/Date(" + System.currentTimeMillis() + ")/");
			records.add(r);
		}
	}

	/** All gold state; held by the Store, guarded by its lock. */
	public static class State {
		public final Map<Store.Account, Gold> accounts = new LinkedHashMap<Store.Account, Gold>();
		/** Recent dynamics, newest first, at most 10. */
		public final List<String> dynamics = new ArrayList<String>();
		/** Pending withdrawals by id: {Id, UserName, Gold, Fee, Money, Drawer, Phone, AcountType, Acount}. */
		public final Map<String, JsonObject> withdrawals = new LinkedHashMap<String, JsonObject>();
		/** Recharge orders: {Id, UserName, Money, Gold, Paid, CreateDate}. */
		public final List<JsonObject> recharges = new ArrayList<JsonObject>();
		/** Replies of the transfers made, by their id. */
		public final Map<String, String> transfers = new LinkedHashMap<String, String>();
		/** The day (yyyy-MM-dd) of the last rank snapshot. */
		public String rankDay;

		void clear() {
			accounts.clear();
			dynamics.clear();
			withdrawals.clear();
			recharges.clear();
			transfers.clear();
			rankDay = null;
		}
	}

	static Store store() {
		return ReplacementServer.store();
	}

	/** The gold account of an account, created empty on first use. */
	public static Gold gold(Store.Account a) {
		synchronized (store()) {
			Gold g = store().gold.accounts.get(a);
			if (g == null)
				store().gold.accounts.put(a, g = new Gold(a));
			return g;
		}
	}

	static double cashRate() throws IOException {
		return store().seed().getAsJsonObject("Gold").get("CashRate").getAsDouble();
	}

	static long number(JsonObject o, String key) {
		try {
			return o.get(key).getAsLong();
		} catch (RuntimeException e) {
			return 0;
		}
	}

	/** The gold accounts by income, highest first, taking the day's rank snapshot if not taken yet. */
	static List<Gold> ranking() {
		List<Gold> list = new ArrayList<Gold>(store().gold.accounts.values());
		list.sort((a, b) -> a.totalIncome != b.totalIncome ? Long.compare(b.totalIncome, a.totalIncome)
				: a.account.account.compareTo(b.account.account));
		String today = LocalDate.now().toString();
		if (!today.equals(store().gold.rankDay)) {
			store().gold.rankDay = today;
			for (int i = 0; i < list.size(); i++)
				list.get(i).rankBefore = i + 1;
		}
		return list;
	}

	static String page(List<JsonObject> list, JsonObject body) {
		int skip = (int) Math.max(0, number(body, "skip")), count = (int) number(body, "count");
		JsonArray a = new JsonArray();
		for (int i = skip; i < list.size() && (count <= 0 || i < skip + count); i++)
			a.add(list.get(i));
		return a.toString();
	}

	static void dynamic(String text) {
		List<String> d = store().gold.dynamics;
		d.add(0, text);
		while (d.size() > 10)
			d.remove(d.size() - 1);
	}

	static void push(Store.Account to, String code, String content) {
		JsonObject m = new JsonObject();
		m.addProperty("Code", code);
		m.addProperty("Content", content);
		store().push(to.id, "BUSI_MSG", m);
		System.out.println("[gold push to " + to.account + "] BUSI_MSG " + m);
	}

	/** Null if the password is the account's trade password, else the refusal. */
	static String checkPassword(Gold g, String password) {
		if (g.tradePassword == null)
			return "请先设置交易密码";
		return g.tradePassword.equals(password) ? null : "交易密码错误";
	}

	static JsonObject entry(String key, JsonElement value) {
		JsonObject kv = new JsonObject();
		kv.addProperty("Key", key);
		kv.add("Value", value);
		return kv;
	}

	static {
		ReplacementServer.register("GoldSV.svc/IsHasTransCode", true, new Endpoint() {
			public String handle(Call c) {
				return String.valueOf(gold(c.session.account).tradePassword != null);
			}
		});
		ReplacementServer.register("GoldSV.svc/ChangePassword", true, new Endpoint() {
			public String handle(Call c) {
				Gold g = gold(c.session.account);
				JsonObject r = new JsonObject();
				synchronized (store()) {
					if (g.tradePassword == null) {
						r.addProperty("Code", -1);
						r.addProperty("Message", "请先设置交易密码");
					} else if (!g.tradePassword.equals(UserEndpoints.text(c.body, "OldPwd"))) {
						r.addProperty("Code", -2);
						r.addProperty("Message", "原交易密码错误");
					} else {
						g.tradePassword = UserEndpoints.text(c.body, "NewPwd");
						r.addProperty("Code", 0);
						r.addProperty("Message", "交易密码修改成功");
					}
				}
				return r.toString();
			}
		});
		ReplacementServer.register("GoldSV.svc/SetTransCode", true, new Endpoint() {
			public String handle(Call c) {
				Gold g = gold(c.session.account);
				synchronized (store()) {
					if (g.tradePassword != null)
						return UserEndpoints.reply(false, "交易密码已设置");
					g.tradePassword = UserEndpoints.text(c.body, "Password");
				}
				return UserEndpoints.reply(true, "交易密码设置成功");
			}
		});
		ReplacementServer.register("GoldSV.svc/GetGoldSummary", true, new Endpoint() {
			public String handle(Call c) {
				Gold g = gold(c.session.account);
				JsonObject data = new JsonObject(), r = new JsonObject();
				JsonArray bag = new JsonArray();
				synchronized (store()) {
					List<Gold> ranking = ranking();
					long total = 0;
					for (Gold o : ranking)
						total += o.totalIncome;
					data.addProperty("Balance", g.balance);
					data.addProperty("TotalIncome", g.totalIncome);
					data.addProperty("IncomeRank", ranking.indexOf(g) + 1);
					data.addProperty("FreezedCount", g.frozen);
					bag.add(entry("TotalGold", new JsonPrimitive(total)));
					bag.add(entry("TotalUser", new JsonPrimitive(ranking.size())));
					bag.add(entry("Dynamic", new JsonPrimitive(String.join(";", store().gold.dynamics))));
				}
				r.add("Data", data);
				r.add("ExtBag", bag);
				return r.toString();
			}
		});
		ReplacementServer.register("GoldSV.svc/GetUserRankInfos", true, new Endpoint() {
			public String handle(Call c) {
				List<JsonObject> list = new ArrayList<JsonObject>();
				synchronized (store()) {
					List<Gold> ranking = ranking();
					for (int i = 0; i < ranking.size(); i++) {
						Gold g = ranking.get(i);
						JsonObject o = new JsonObject();
						o.addProperty("Rank", i + 1);
						o.addProperty("UserName", g.account.account);
						o.addProperty("TotalIncome", g.totalIncome);
						o.addProperty("RankTrend", g.rankBefore == 0 ? 0 : Integer.signum(g.rankBefore - (i + 1)));
						list.add(o);
					}
				}
				return page(list, c.body);
			}
		});
		ReplacementServer.register("GoldSV.svc/GetBalanceAndRate", true, new Endpoint() {
			public String handle(Call c) throws IOException {
				JsonObject r = new JsonObject();
				r.addProperty("Balance", gold(c.session.account).balance);
				r.addProperty("Rate", number(c.body, "type") == 2 ? (Number) cashRate() : (Number) 0);
				return r.toString();
			}
		});
		ReplacementServer.register("GoldSV.svc/RotateTrans", true, new Endpoint() {
			public String handle(Call c) {
				String id = UserEndpoints.text(c.body, "Id"), payeeName = UserEndpoints.text(c.body, "Payee");
				long amount = number(c.body, "Gold");
				Gold g = gold(c.session.account);
				synchronized (store()) {
					if (id != null && store().gold.transfers.containsKey(id))
						return store().gold.transfers.get(id);
					Store.Account payee = payeeName == null ? null : store().accountsByName.get(payeeName);
					String refusal = checkPassword(g, UserEndpoints.text(c.body, "Password"));
					if (refusal == null && payee == null)
						refusal = "收款帐号不存在";
					if (refusal == null && payee == g.account)
						refusal = "不能转增给自己";
					if (refusal == null && (amount < 1000 || amount > g.balance))
						refusal = "余额不足";
					String reply = UserEndpoints.reply(refusal == null, refusal == null ? "转增成功" : refusal);
					if (refusal != null)
						return reply;
					if (id != null)
						store().gold.transfers.put(id, reply);
					Gold p = gold(payee);
					g.balance -= amount;
					g.record("转增给 " + payee.account, -amount);
					p.balance += amount;
					p.totalIncome += amount;
					p.record("收到 " + g.account.account + " 的转增", amount);
					String text = g.account.account + " 转增 " + payee.account + " " + amount + " 金币";
					dynamic(text);
					System.out.println("[gold] " + text);
					push(payee, "TF", "gold:" + amount + ";user:" + g.account.account);
					return reply;
				}
			}
		});
		ReplacementServer.register("GoldSV.svc/ApplyWithdraw", true, new Endpoint() {
			public String handle(Call c) throws IOException {
				long amount = number(c.body, "Gold"), money = number(c.body, "Money");
				long fee = Math.round(amount * cashRate());
				Gold g = gold(c.session.account);
				JsonObject w = new JsonObject();
				synchronized (store()) {
					String refusal = checkPassword(g, UserEndpoints.text(c.body, "Password"));
					if (refusal == null && (money < 100 || amount != money * 1000))
						refusal = "最少提现100元";
					if (refusal == null && amount + fee > g.balance)
						refusal = "余额不足";
					if (refusal != null)
						return UserEndpoints.reply(false, refusal);
					g.balance -= amount + fee;
					g.frozen += amount + fee;
					g.record("提现申请", -(amount + fee));
					w.addProperty("Id", UUID.randomUUID().toString());
					w.addProperty("UserName", g.account.account);
					w.addProperty("Gold", amount);
					w.addProperty("Fee", fee);
					w.addProperty("Money", money);
					for (String key : new String[] { "Drawer", "Phone", "AcountType", "Acount" })
						w.add(key, c.body.has(key) ? c.body.get(key) : null);
					store().gold.withdrawals.put(w.get("Id").getAsString(), w);
				}
				System.out.println("[gold withdrawal] " + w + "\n  pay or refuse: POST " + c.base
						+ "GoldOperatorSV.svc/ProcessWithdraw {\"Id\":\"" + w.get("Id").getAsString() + "\",\"Pay\":true|false}");
				return UserEndpoints.reply(true, "提现申请已提交");
			}
		});
		ReplacementServer.register("GoldSV.svc/GetAcountRecords", true, new Endpoint() {
			public String handle(Call c) {
				Gold g = gold(c.session.account);
				List<JsonObject> list;
				synchronized (store()) {
					list = new ArrayList<JsonObject>(g.records);
				}
				Collections.reverse(list);
				return page(list, c.body);
			}
		});
		// the billing stand-in: the order is kept but never paid
		ReplacementServer.register("GoldSV.svc/Recharge", true, new Endpoint() {
			public String handle(Call c) {
				JsonObject o = new JsonObject();
				o.addProperty("Id", UUID.randomUUID().toString());
				o.addProperty("UserName", c.session.account.account);
				o.addProperty("Money", number(c.body, "Money"));
				o.addProperty("Gold", number(c.body, "Gold"));
				o.addProperty("Paid", false);
				o.addProperty("CreateDate", "/Date(" + System.currentTimeMillis() + ")/");
				synchronized (store()) {
					store().gold.recharges.add(o);
				}
				System.out.println("[gold recharge, unpaid] " + o);
				return UserEndpoints.reply(false, "支付未完成");
			}
		});
		// the operator's calls, e.g. with curl
		ReplacementServer.register("GoldOperatorSV.svc/GetWithdraws", false, new Endpoint() {
			public String handle(Call c) {
				synchronized (store()) {
					return page(new ArrayList<JsonObject>(store().gold.withdrawals.values()), new JsonObject());
				}
			}
		});
		ReplacementServer.register("GoldOperatorSV.svc/ProcessWithdraw", false, new Endpoint() {
			public String handle(Call c) {
				boolean pay = c.body.has("Pay") && c.body.get("Pay").getAsBoolean();
				synchronized (store()) {
					JsonObject w = store().gold.withdrawals.get(UserEndpoints.text(c.body, "Id"));
					Store.Account a = w == null ? null : store().accountsByName.get(w.get("UserName").getAsString());
					if (a == null)
						return UserEndpoints.reply(false, "没有这笔提现");
					store().gold.withdrawals.remove(w.get("Id").getAsString());
					Gold g = gold(a);
					long amount = w.get("Gold").getAsLong(), total = amount + w.get("Fee").getAsLong();
					g.frozen -= total;
					if (pay) {
						g.record("提现成功 " + w.get("Money").getAsLong() + " 元", 0);
						push(a, "WDP", "gold:" + amount);
					} else {
						g.balance += total;
						g.record("提现退回", total);
						push(a, "WDR", "gold:" + total);
					}
					System.out.println("[gold] withdrawal " + w.get("Id").getAsString() + (pay ? " paid" : " refused"));
					return UserEndpoints.reply(true, pay ? "已支付" : "已退回");
				}
			}
		});
	}

	/** Creates the seeded gold accounts that do not exist yet. */
	public static void init() throws IOException {
		synchronized (store()) {
			for (JsonElement e : store().seed().getAsJsonObject("Gold").getAsJsonArray("Accounts")) {
				JsonObject s = e.getAsJsonObject();
				Store.Account a = store().accountsByName.get(s.get("Account").getAsString());
				if (a == null)
					a = store().addAccount(s.get("Account").getAsString(), s.get("Password").getAsString(), false);
				if (!store().gold.accounts.containsKey(a)) {
					Gold g = gold(a);
					g.balance = s.get("Balance").getAsLong();
					g.totalIncome = s.get("TotalIncome").getAsLong();
				}
			}
		}
	}
}
