/*
 * Part of the backend stand-in (see StandInServer): the courier's money. Income and expense records,
 * recharge offers and recharge orders, withdrawal, the bound bank card, the income rates and the
 * income calculation (from the courier's deliveries and pickups of this month in Delivery's and
 * Pickup's state), and the pay orders (money.json "pay_orders"), which are paid from the account's
 * balance_available (core.json accounts) or left unpaid for a third-party payment.
 */
package server;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Money {
	private static final String[] RATES = { "post_by_one", "take_by_one", "take_by_fre", "basic_salary" };

	static void register(StandInServer s) {
		JSONObject m = s.data("money");
		s.on("appCusFacadeService.qryAccountIncomeRecords", call -> call.page(
				mine(m.getJSONArray("income_records"), call.user(), null), 15));
		s.on("appCusFacadeService.queryReChargeInfo", call -> {
			call.user();
			return new JSONObject().put("records", m.getJSONArray("recharge_offers"));
		});
		s.on("appCusFacadeService.recharge", call -> {
			JSONObject user = call.user();
			double value = call.dbl("recharge_value");
			if (value <= 0) {
				throw new StandInServer.Failure("301", "充值金额必须大于0");
			}
			thirdParty(call);
			String no = "R" + System.currentTimeMillis() + m.getJSONArray("pay_orders").length();
			addOrder(s, user, no, value, "充值").put("pay_third_platoform", call.str("pay_third_platoform"));
			return new JSONObject().put("pay_order_no", no);
		});
		s.on("appCusFacadeService.accountWithdraw", call -> {
			JSONObject user = call.user();
			double amount = call.dbl("cash_amount");
			JSONObject card = m.getJSONObject("cards").optJSONObject(user.optString("user_id"));
			if (card == null) {
				throw new StandInServer.Failure("302", "您还未绑定银行卡");
			}
			if (amount <= 0) {
				throw new StandInServer.Failure("301", "金额必须大于0");
			}
			spend(m, user, amount, "提现", "提现到" + card.optString("bank_name"));
			return null;
		});
		s.on("appCusFacadeService.getBankCardInfo", call -> {
			JSONObject card = m.getJSONObject("cards").optJSONObject(call.user().optString("user_id"));
			return card == null ? null : new JSONObject(card.toString());
		});
		s.on("appCusFacadeService.bindingBankCard", call -> {
			JSONObject user = call.user();
			String bank = call.str("bank_name");
			String no = call.str("bank_card_no");
			if (StandInServer.indexOf(m.getJSONArray("banks"), bank) < 0) {
				throw new StandInServer.Failure("303", "不支持该银行");
			}
			if (!no.matches("\\d{10,19}")) {
				throw new StandInServer.Failure("304", "银行卡号应为10至19位数字");
			}
			if (call.str("bank_account_name").isEmpty()) {
				throw new StandInServer.Failure("305", "开户人姓名不能为空");
			}
			m.getJSONObject("cards").put(user.optString("user_id"), new JSONObject().put("bank_name", bank)
					.put("bank_account_name", call.str("bank_account_name")).put("bank_card_no", no)
					.put("bank_account_mobile", call.str("bank_account_mobile")));
			return null;
		});
		s.on("appCusFacadeService.delBankCard", call -> {
			if (m.getJSONObject("cards").remove(call.user().optString("user_id")) == null) {
				throw new StandInServer.Failure("302", "您还未绑定银行卡");
			}
			return null;
		});
		s.on("appCusFacadeService.getCusEarnCfg", call -> {
			JSONObject cfg = m.getJSONObject("earn_cfg").optJSONObject(call.user().optString("user_id"));
			JSONObject out = new JSONObject();
			for (String rate : RATES) {
				out.put(rate, cfg == null ? 0 : cfg.optDouble(rate, 0));
			}
			return out;
		});
		s.on("appCusFacadeService.setCusEarnCfg", call -> {
			m.getJSONObject("earn_cfg").put(call.user().optString("user_id"), rates(call));
			return null;
		});
		s.on("appCourierBizFacadeService.calculateMyIncome", call -> {
			call.user();
			JSONObject r = rates(call);
			List<JSONObject> taken = Delivery.collected(s, call);
			double freight = 0;
			for (JSONObject p : taken) {
				freight += p.optDouble("freight", 0);
			}
			double post = r.getDouble("post_by_one") * Delivery.delivered(s, call).size();
			double take = r.getDouble("take_by_one") * taken.size() + freight * r.getDouble("take_by_fre") / 100;
			return new JSONObject().put("post_sum", cents(post)).put("take_sum", cents(take))
					.put("sum", cents(post + take + r.getDouble("basic_salary")));
		});
		s.on("appPaymentFacadeService.qryCusPayOrder", call -> call.page(
				mine(m.getJSONArray("pay_orders"), call.user(), call.str("pay_status")), 15));
		s.on("appPaymentFacadeService.cancelCusPayOrder", call -> {
			JSONObject order = order(m, call);
			if ("Y".equals(order.optString("pay_status"))) {
				throw new StandInServer.Failure("307", "订单已支付,不能取消");
			}
			order.put("pay_status", "C");
			return null;
		});
		s.on("appPaymentFacadeService.confirmCusPayOrder", call -> {
			JSONObject user = call.user();
			JSONObject order = order(m, call);
			if ("Y".equals(order.optString("pay_status"))) {
				throw new StandInServer.Failure("307", "订单已支付");
			}
			if ("BALANCE".equals(call.str("pay_mode"))) {
				spend(m, user, order.getDouble("pay_sum"), "支出", order.optString("pay_remark"));
				order.put("pay_status", "Y").put("pay_time", StandInServer.now()).put("pay_mode", "BALANCE");
			} else if ("THIRD".equals(call.str("pay_mode"))) {
				// Paid only when the payment platform reports it; until then the order stays as it is.
				thirdParty(call);
				order.put("pay_mode", "THIRD").put("pay_third_platoform", call.str("pay_third_platoform"));
			} else {
				throw new StandInServer.Failure("308", "不支持的支付方式");
			}
			return null;
		});
	}

	/** The user's records (of the given pay_status, if any), newest first. */
	private static JSONArray mine(JSONArray all, JSONObject user, String status) {
		JSONArray rows = new JSONArray();
		for (int i = all.length() - 1; i >= 0; i--) {
			JSONObject r = all.optJSONObject(i);
			if (r.optString("user_id").equals(user.optString("user_id"))
					&& (status == null || status.equals(r.optString("pay_status")))) {
				rows.put(r);
			}
		}
		return rows;
	}

	/** Adds an unpaid pay order of the user and answers it. */
	static JSONObject addOrder(StandInServer s, JSONObject user, String no, double sum, String remark) throws Exception {
		JSONObject order = new JSONObject().put("pay_order_no", no).put("user_id", user.optString("user_id"))
				.put("pay_sum", sum).put("create_time", StandInServer.now()).put("pay_status", "N")
				.put("pay_remark", remark).put("pay_time", "");
		s.data("money").getJSONArray("pay_orders").put(order);
		return order;
	}

	/** The signed-in user's pay order named by pay_order_no. */
	private static JSONObject order(JSONObject m, StandInServer.Call call) throws Exception {
		String userId = call.user().optString("user_id");
		JSONArray orders = m.getJSONArray("pay_orders");
		for (int i = 0; i < orders.length(); i++) {
			JSONObject o = orders.getJSONObject(i);
			if (o.optString("pay_order_no").equals(call.str("pay_order_no")) && o.optString("user_id").equals(userId)
					&& !"C".equals(o.optString("pay_status"))) {
				return o;
			}
		}
		throw new StandInServer.Failure("306", "订单不存在");
	}

	/** Takes the amount from the balance and writes the expense record. */
	private static void spend(JSONObject m, JSONObject user, double amount, String type, String remark)
			throws Exception {
		double balance = user.optDouble("balance_available", 0);
		if (amount > balance) {
			throw new StandInServer.Failure("309", "余额不足");
		}
		user.put("balance_available", cents(balance - amount));
		m.getJSONArray("income_records").put(new JSONObject().put("user_id", user.optString("user_id"))
				.put("pay_type", type).put("pay_amount", amount).put("pay_time", StandInServer.now()).put("pay_remark", remark));
	}

	private static void thirdParty(StandInServer.Call call) throws StandInServer.Failure {
		String p = call.str("pay_third_platoform");
		if (!p.equals("ALIPAY") && !p.equals("WEIPAY")) {
			throw new StandInServer.Failure("308", "暂时只支持支付宝和微信支付");
		}
	}

	/** The four income rates from the params; each must be a number of at least 0. */
	private static JSONObject rates(StandInServer.Call call) throws Exception {
		JSONObject r = new JSONObject();
		for (String rate : RATES) {
			double v;
			try {
				v = Double.parseDouble(call.str(rate));
			} catch (NumberFormatException e) {
				v = -1;
			}
			if (!(v >= 0)) {
				throw new StandInServer.Failure("301", rate + " 必须是不小于0的数字");
			}
			r.put(rate, v);
		}
		return r;
	}

	private static double cents(double v) {
		return Math.round(v * 100) / 100.0;
	}
}
