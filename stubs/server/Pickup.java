/*
 * Part of the backend stand-in (see StandInServer): collecting parcels. The parcels that senders booked
 * for a door pickup (door_take) or dropped into a locker box (self_sent) are seeded in pickup.json (a
 * table: "columns" and "rows"). An open one (wait_grab) is grabbed by a courier under one of its
 * companies (wait_take); the courier then collects it (a locker's box is first opened by its code) or
 * rejects it, or confirms the sender's cancellation (send_cancel, send_to_be_cancel). A collection that
 * lacks the weight, the freight or the insurance waits for a make-up entry (take_to_finish) before it
 * is done (taken).
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Pickup {
	private static final String S = "appCourierSendBizFacadeService.";
	/** The lists: open orders, the courier's pending pickups, those to complete, and its history (newest first). */
	private static final String[] TYPES = { "grab", "door_take", "self_sent", "take_to_finish", "door_take_finish",
			"self_sent_finish" };

	static void register(StandInServer s) {
		s.on(S + "queryCourierSendFastgood", call -> {
			String me = call.user().optString("user_id");
			String type = call.str("query_type");
			if (!Arrays.asList(TYPES).contains(type)) {
				throw new StandInServer.Failure("101", "未知的查询类型");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : parcels(s)) {
				String status = p.optString("status");
				boolean mine = p.optString("courier_id").equals(me);
				boolean in;
				if (type.equals("grab")) {
					in = status.equals("wait_grab");
				} else if (type.equals("take_to_finish")) {
					in = mine && status.equals(type);
				} else if (!type.endsWith("_finish")) {
					in = mine && (status.equals("wait_take") || status.startsWith("send_"))
							&& p.optString("sent_type").equals(type);
				} else {
					in = mine && (status.equals("taken") || status.equals("take_to_finish"))
							&& (p.optString("sent_type") + "_finish").equals(type)
							&& matches(call, "express_code", p, "express_code")
							&& matches(call, "sender_phone", p, "sender_user_phone")
							&& matches(call, "receiver_phone", p, "receiver_user_phone");
				}
				if (in) {
					JSONObject row = new JSONObject(p.toString());
					row.remove("box_code");
					found.add(row);
				}
			}
			if (type.endsWith("_finish") && !type.equals("take_to_finish")) {
				found.sort((a, b) -> b.optString("take_time").compareTo(a.optString("take_time")));
			}
			return call.page(new JSONArray(found), 15);
		});
		// The courier's own parcels by qry_type, newest first: waiting to be collected (confirm_wait_take)
		// or collected (finished), the sender as send_user_* and the time as send_time.
		s.on("appCourierBizFacadeService.queryCourierSendFastgood", call -> {
			String me = call.user().optString("user_id");
			boolean finished = call.str("qry_type").equals("finished");
			if (!finished && !call.str("qry_type").equals("confirm_wait_take")) {
				throw new StandInServer.Failure("101", "未知的查询类型");
			}
			List<JSONObject> found = new ArrayList<JSONObject>();
			for (JSONObject p : parcels(s)) {
				String status = p.optString("status");
				if (p.optString("courier_id").equals(me) && (finished
						? status.equals("taken") || status.equals("take_to_finish") : status.equals("wait_take"))) {
					found.add(new JSONObject().put("express_code", p.optString("express_code"))
							.put("send_addr_detail", p.optString("send_addr_detail"))
							.put("send_user_name", p.optString("sender_user_name"))
							.put("send_user_phone", p.optString("sender_user_phone"))
							.put("send_time", p.optString(finished ? "take_time" : "sender_op_time")));
				}
			}
			found.sort((a, b) -> b.optString("send_time").compareTo(a.optString("send_time")));
			return call.page(new JSONArray(found), 15);
		});
		s.on(S + "grabFastGood", call -> {
			String me = call.user().optString("user_id");
			JSONObject p = parcel(s, call);
			if (!p.optString("status").equals("wait_grab")) {
				throw new StandInServer.Failure("102", "该快件已被抢或已取消");
			}
			List<String> ids = Arrays.asList(p.optString("ic_id").split(","));
			String company = call.str("express_company_id");
			if (company.isEmpty() && ids.size() == 1) {
				company = ids.get(0);
			}
			int at = ids.indexOf(company);
			if (at < 0) {
				throw new StandInServer.Failure("103", "请选择寄件人指定的快递公司");
			}
			String name = p.optString("ic_name").split(",")[at];
			p.put("courier_id", me).put("status", "wait_take").put("ic_id", company).put("ic_name", name)
					.put("client_ic_id", company).put("client_ic_name", name);
			return null;
		});
		s.on(S + "collectOpenBox", call -> {
			JSONObject p = mine(s, call);
			if (!p.optString("sent_type").equals("self_sent") || !p.optString("status").equals("wait_take")) {
				throw new StandInServer.Failure("104", "该快件不在待取的箱中");
			}
			if (!p.optString("box_code").equals(call.str("scan_code"))) {
				throw new StandInServer.Failure("105", "箱门码与该快件的箱子不符");
			}
			p.put("box_open", true);
			return null;
		});
		s.on(S + "collectFetchConfirm", call -> {
			JSONObject p = mine(s, call);
			if (p.optString("status").startsWith("send_")) {
				throw new StandInServer.Failure("106", "寄件人已取消该快件");
			}
			if (!p.optString("status").equals("wait_take")) {
				throw new StandInServer.Failure("107", "该快件不在待收状态");
			}
			if (p.optString("sent_type").equals("self_sent") && !p.optBoolean("box_open")) {
				throw new StandInServer.Failure("108", "请先扫码开箱");
			}
			if (call.params.optBoolean("accepted")) {
				take(s, call, p, false);
			} else if (call.str("remark").trim().isEmpty()) {
				throw new StandInServer.Failure("109", "拒收请填写备注信息");
			} else {
				p.put("status", "rejected").put("reject_remark", call.str("remark"));
			}
			p.remove("box_open");
			return null;
		});
		s.on(S + "collectFetchFinish", call -> {
			JSONObject p = mine(s, call);
			if (!p.optString("status").equals("take_to_finish")) {
				throw new StandInServer.Failure("110", "该快件无需补录");
			}
			take(s, call, p, true);
			return null;
		});
		s.on(S + "cancelConfirm", call -> {
			JSONObject p = mine(s, call);
			if (!p.optString("status").startsWith("send_")) {
				throw new StandInServer.Failure("111", "寄件人未取消该快件");
			}
			p.put("status", "cancelled");
			return null;
		});
	}

	/**
	 * Records a collection from the params: the express code (not used by another parcel), the freight,
	 * the weight and the insurance (numbers when given). It is done once the weight is there, and the
	 * freight and (for goods of value) the insurance unless the receiver pays; else a make-up entry
	 * (complete: the entry must be whole) remains.
	 */
	private static void take(StandInServer s, StandInServer.Call call, JSONObject p, boolean complete)
			throws Exception {
		String code = call.str("express_code").trim();
		if (code.isEmpty()) {
			throw new StandInServer.Failure("112", "请输入或扫描快递单号");
		}
		for (JSONObject other : parcels(s)) {
			if (other != p && other.optString("express_code").equals(code)) {
				throw new StandInServer.Failure("113", "快递单号已被使用");
			}
		}
		String freight = number(call, "totals", "运费");
		String weight = number(call, "zlText", "重量");
		String insurance = number(call, "supportText", "保价费用");
		boolean receiverPays = p.optString("is_arrive_pay").matches("是|Y");
		String missing = null;
		if (weight.isEmpty()) {
			missing = "请填写重量";
		} else if (!receiverPays && freight.isEmpty()) {
			missing = "请填写运费";
		} else if (!receiverPays && insurance.isEmpty() && p.optDouble("goods_value", 0) > 0) {
			missing = "客户要求保价,请填写保价费用";
		}
		if (complete && missing != null) {
			throw new StandInServer.Failure("114", missing);
		}
		p.put("express_code", code).put("freight", freight).put("weight", weight).put("insurance", insurance)
				.put("status", missing == null ? "taken" : "take_to_finish");
		if (!complete) {
			p.put("take_time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())).put("is_store_pay", "N");
		}
	}

	private static String number(StandInServer.Call call, String key, String what) throws StandInServer.Failure {
		String v = call.str(key).trim();
		if (!v.isEmpty() && !v.matches("\\d+(\\.\\d+)?")) {
			throw new StandInServer.Failure("115", what + "只能是数字");
		}
		return v;
	}

	private static boolean matches(StandInServer.Call call, String key, JSONObject p, String field) {
		return call.str(key).isEmpty() || call.str(key).equals(p.optString(field));
	}

	/** The parcel named by express_id. */
	private static JSONObject parcel(StandInServer s, StandInServer.Call call) throws Exception {
		for (JSONObject p : parcels(s)) {
			if (p.optString("express_id").equals(call.str("express_id"))) {
				return p;
			}
		}
		throw new StandInServer.Failure("116", "快件不存在");
	}

	/** The parcel named by express_id, when the signed-in courier has grabbed it. */
	private static JSONObject mine(StandInServer s, StandInServer.Call call) throws Exception {
		String me = call.user().optString("user_id");
		JSONObject p = parcel(s, call);
		if (!p.optString("courier_id").equals(me)) {
			throw new StandInServer.Failure("117", "该快件不是您揽收的");
		}
		return p;
	}

	/** The parcels as records, made once from the seed's table. */
	static List<JSONObject> parcels(StandInServer s) throws Exception {
		JSONObject d = s.data("pickup");
		if (!d.has("parcels")) {
			JSONArray columns = d.getJSONArray("columns");
			JSONArray rows = d.getJSONArray("rows");
			JSONArray parcels = new JSONArray();
			for (int i = 0; i < rows.length(); i++) {
				JSONObject p = new JSONObject();
				for (int c = 0; c < columns.length(); c++) {
					if (!rows.getJSONArray(i).getString(c).isEmpty()) {
						p.put(columns.getString(c), rows.getJSONArray(i).getString(c));
					}
				}
				parcels.put(p);
			}
			d.put("parcels", parcels);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		JSONArray parcels = d.getJSONArray("parcels");
		for (int i = 0; i < parcels.length(); i++) {
			list.add(parcels.getJSONObject(i));
		}
		return list;
	}
}
