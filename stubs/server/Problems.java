/*
 * Part of the backend stand-in (see StandInServer): the courier's problem parcels (delivered and not yet
 * collected: by how long they have waited, overnight, overdue, failed pickup SMS) and the WeChat pickup
 * orders ("help me pick up": a receiver asks a courier to fetch a parcel from an express company's point).
 *
 * State in problems.json: "parcels" (records of the same shape as delivery.json's, see Delivery; the
 * per-parcel calls there work on them too), "orders" (rows under "order_columns": an open order
 * dwa_wait_accept has no courier; accepting makes it dwa_processing, fetching it dwa_dispatching with its
 * express code, a failed fetch dwa_take_fail with the reason, handing it over dwa_finished), "domain_parts"
 * (a site's buildings) and "fail_items" (the reasons a courier may give for a failed fetch).
 */
package server;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Problems {
	/** A parcel still in its box after this many hours is overdue. */
	static final long KEEP_HOURS = 48;

	static void register(StandInServer s) {
		JSONObject d = s.data("problems");

		// ---- problem parcels
		s.on("appCourierBizFacadeService.queryDeliverFastgoodByDuration", call -> {
			// "a-b": stored between b and a hours ago; a plain number n: n hours ago or earlier
			String[] span = call.str("duration").split("-");
			long from = Long.parseLong(span[0].trim()) * 60, to = span.length > 1 ? Long.parseLong(span[1].trim()) * 60 : -1;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : waiting(s, call.user())) {
				long min = minutes(p);
				if (to < 0 ? min >= from : min >= to && min < from) {
					rows.add(p);
				}
			}
			return call.page(new JSONArray(rows), 15).put("totals", rows.size());
		});
		s.on("appCourierBizFacadeService.queryDeliverExptionFastgood", call -> {
			String type = call.str("qry_type");
			Calendar midnight = Calendar.getInstance();
			midnight.set(Calendar.HOUR_OF_DAY, 0);
			midnight.set(Calendar.MINUTE, 0);
			midnight.set(Calendar.SECOND, 0);
			long today = (System.currentTimeMillis() - midnight.getTimeInMillis()) / 60000;
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (JSONObject p : waiting(s, call.user())) {
				long min = minutes(p);
				boolean overdue = min >= KEEP_HOURS * 60;
				if (type.equals("overdue") ? overdue
						: type.equals("overnight") ? !overdue && min > today
								: type.equals("notify_fail") && !p.optString("failure_reason").isEmpty()) {
					rows.add(p);
				}
			}
			return call.page(new JSONArray(rows), 15);
		});

		// ---- WeChat pickup orders
		s.on("appCourierBizFacadeService.wechatApplyEcAddr", call -> {
			// the company points' addresses at the site (of one company when ec_id is given)
			List<String> seen = new ArrayList<String>();
			JSONArray rows = new JSONArray();
			for (Object o : Delivery.each(orders(d))) {
				JSONObject order = (JSONObject) o;
				String addr = order.getString("ic_sub_address");
				if (order.getString("domain_id").equals(call.str("domainId")) && !seen.contains(addr)
						&& (call.str("ec_id").isEmpty() || order.getString("ic_id").equals(call.str("ec_id")))) {
					seen.add(addr);
					rows.put(new JSONObject().put("addr", addr));
				}
			}
			return new JSONObject().put("records", rows);
		});
		s.on("appCourierBizFacadeService.wechatApplyDomainParts", call -> {
			JSONArray rows = new JSONArray();
			for (Object part : Delivery.each(d.getJSONObject("domain_parts").optJSONArray(call.str("domainId")))) {
				rows.put(new JSONObject().put("part_name", part));
			}
			return new JSONObject().put("records", rows);
		});
		s.on("appCourierBizFacadeService.wechatApplyFailItems", call -> new JSONObject().put("records", d.getJSONArray("fail_items")));
		s.on("appCourierBizFacadeService.wechatApplyQueryOrder", call -> {
			String uid = call.user().getString("user_id");
			String status = call.str("sub_status");
			List<JSONObject> rows = new ArrayList<JSONObject>();
			for (Object o : Delivery.each(orders(d))) {
				JSONObject order = (JSONObject) o;
				if (order.getString("domain_id").equals(call.str("domain_id")) && order.getString("sub_status").equals(status)
						&& (status.equals("dwa_wait_accept") || order.getString("courier_id").equals(uid))
						&& is(order, "ic_id", call.str("ic_id")) && is(order, "ic_sub_address", call.str("ic_sub_address"))
						&& has(order, "receiver_address", call.str("receiver_address"))
						&& has(order, "receiver_phone", call.str("receiver_phone"))
						&& has(order, "receiver_name", call.str("receiver_name"))
						&& (has(order, "express_code", call.str("express_code")) || has(order, "receiver_phone", call.str("express_code")))) {
					rows.add(order);
				}
			}
			String col = call.str("orderCol").isEmpty() ? "ic_id" : call.str("orderCol");
			rows.sort(Comparator.comparing((JSONObject o) -> o.optString(col)).thenComparing(o -> o.optString("fastgood_id")));
			return call.page(new JSONArray(rows), 15);
		});
		s.on("appCourierBizFacadeService.wechatApplyAccept", call -> {
			order(orders(d), call, "dwa_wait_accept").put("courier_id", call.user().getString("user_id")).put("sub_status", "dwa_processing");
			return null;
		});
		s.on("appCourierBizFacadeService.wechatApplyTakeExpressResultResponse", call -> {
			JSONObject order = mine(orders(d), call, "dwa_processing");
			if (call.str("take_success").equals("Y")) {
				if (call.str("express_code").isEmpty()) {
					throw new StandInServer.Failure("403", "请输入快递单号");
				}
				order.put("express_code", call.str("express_code")).put("sub_status", "dwa_dispatching");
			} else {
				order.put("reject_code", call.str("take_fail_code")).put("reject_reason", call.str("take_fail_msg"))
						.put("sub_status", "dwa_take_fail");
			}
			return null;
		});
		s.on("appCourierBizFacadeService.wechatApplyDispatchSuccess", call -> {
			mine(orders(d), call, "dwa_dispatching").put("sub_status", "dwa_finished")
					.put("finish_time", StandInServer.now());
			return null;
		});
		s.on("appCourierBizFacadeService.wechatApplyUpdateExpress", call -> {
			if (call.str("express_code").isEmpty()) {
				throw new StandInServer.Failure("403", "请输入快递单号");
			}
			mine(orders(d), call, "dwa_dispatching").put("express_code", call.str("express_code"));
			return null;
		});
	}

	/** The orders as records (the seed gives them as rows under "order_columns"). */
	static JSONArray orders(JSONObject d) throws Exception {
		JSONArray rows = d.getJSONArray("orders"), cols = d.getJSONArray("order_columns");
		if (rows.length() > 0 && rows.get(0) instanceof JSONArray) {
			JSONArray orders = new JSONArray();
			for (Object row : Delivery.each(rows)) {
				JSONObject o = new JSONObject();
				for (int i = 0; i < cols.length(); i++) {
					o.put(cols.getString(i), ((JSONArray) row).get(i));
				}
				orders.put(o);
			}
			d.put("orders", orders);
		}
		return d.getJSONArray("orders");
	}

	/** The courier's parcels still in a box (in delivery.json and here), newest first, with their times filled. */
	static List<JSONObject> waiting(StandInServer s, JSONObject user) throws Exception {
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (Object o : Delivery.all(s)) {
			JSONObject p = Delivery.view((JSONObject) o);
			if (p.getString("user_id").equals(user.getString("user_id")) && Delivery.inBox(p)) {
				rows.add(p);
			}
		}
		rows.sort(Comparator.comparing((JSONObject p) -> p.optString("store_time")).reversed());
		return rows;
	}

	/** Minutes since the parcel went into its box. */
	static long minutes(JSONObject p) throws Exception {
		return Delivery.minutesSince(p.getString("store_time"));
	}

	/** Whether a filter is unset or the field equals it. */
	static boolean is(JSONObject order, String field, String value) {
		return value.isEmpty() || order.optString(field).equals(value);
	}

	/** Whether a filter is unset or the field contains it. */
	static boolean has(JSONObject order, String field, String value) {
		return value.isEmpty() || order.optString(field).contains(value);
	}

	/** The order named by fastgood_id in the given state, or a refusal. */
	static JSONObject order(JSONArray orders, StandInServer.Call call, String state) throws Exception {
		for (Object o : Delivery.each(orders)) {
			JSONObject order = (JSONObject) o;
			if (order.getString("fastgood_id").equals(call.str("fastgood_id"))) {
				if (!order.getString("sub_status").equals(state)) {
					throw new StandInServer.Failure("401", "订单状态已变更");
				}
				return order;
			}
		}
		throw new StandInServer.Failure("401", "订单不存在");
	}

	/** Like order, for an order the signed-in courier has accepted. */
	static JSONObject mine(JSONArray orders, StandInServer.Call call, String state) throws Exception {
		JSONObject order = order(orders, call, state);
		if (!order.getString("courier_id").equals(call.user().getString("user_id"))) {
			throw new StandInServer.Failure("401", "订单不存在");
		}
		return order;
	}
}
