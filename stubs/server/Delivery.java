/*
 * Part of the backend stand-in (see StandInServer): sites (domains) with their lockers and boxes, the courier's
 * often-used sites, box reservations, parcel entry (remoteDeliver), opening a box for a parcel (deliverOpenBox),
 * the delivered parcels and the per-parcel calls (lock, unlock, new receiver phone, resend the pickup SMS).
 *
 * State in delivery.json: "sites" (each with "containers", whose "boxes" map a size XL/L/M/S to box names),
 * "often_use" (user_id -> domain ids), "reservations", "parcels", "waybills" (the marketplace's records that
 * matchExpressCodeByTaobao finds) and "members" (recipients findMemberInfoByMobile knows).
 * A parcel record: express_code, user_id, domain_id, domain_name, container_id, container_name, mounth_name,
 * mouth_spec, take_user_name, take_user_phone, status (remote_input, deliver_to_be_take, deliver_lock,
 * take_success), status_name, post_op_time, store_time, stand_time, post_mode, sms_count, optional
 * failure_reason. A seeded record may give "age_min" instead of times: it was entered and stored that many
 * minutes before its first use. A box is taken while a parcel of deliver_to_be_take or deliver_lock names it;
 * a size's free count at a site is its boxes less those taken and those reserved.
 */
package server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Delivery {
	static final String[] SIZES = { "XL", "L", "M", "S" };
	static final String[] REMAIN = { "remain_xlarge_mouth_num", "remain_large_mouth_num", "remain_middle_mouth_num",
			"remain_small_mouth_num" };
	static final String[] OCCUPY = { "xlarge_mouth_num", "large_mouth_num", "middle_mouth_num", "small_mouth_num" };
	/** A reservation holds its boxes this long; in its last two hours it is near expiry. */
	static final long HOLD_MS = 24 * 3600000L, NEAR_MS = 2 * 3600000L;
	/** What entering one parcel costs. */
	static final double FEE = 0.5;

	static void register(StandInServer s) {
		JSONObject d = s.data("delivery");

		// ---- sites
		s.on("appCusOftenUseRegionFacadeService.qryOftenUseRegion", call -> {
			JSONArray rows = new JSONArray();
			for (Object id : each(mine(d, call.user()))) {
				JSONObject site = site(d, (String) id);
				rows.put(new JSONObject().put("domain_id", id).put("domain_name", site.get("domain_name"))
						.put("domain_address", site.get("domain_address"))
						.put("is_do_collectionbus", site.optString("is_do_collectionbus", "N")));
			}
			return new JSONObject().put("records", rows);
		});
		s.on("appCourierBizFacadeService.queryFreeMouthByMyDomain", call -> {
			JSONArray rows = new JSONArray();
			for (Object id : each(mine(d, call.user()))) {
				JSONObject site = site(d, (String) id);
				rows.put(free(s, site, new JSONObject().put("domain_id", id).put("domain_name", site.get("domain_name"))
						.put("domain_address", site.get("domain_address"))
						.put("domain_box_num", site.optJSONArray("containers") == null ? 0 : site.getJSONArray("containers").length())));
			}
			return new JSONObject().put("records", rows);
		});
		s.on("appDomainFacadeService.qryDomain", call -> {
			call.user();
			String name = call.str("domain_name");
			JSONArray all = new JSONArray();
			for (Object o : each(d.getJSONArray("sites"))) {
				JSONObject site = (JSONObject) o;
				if (site.getString("domain_name").contains(name) || site.getString("domain_address").contains(name)) {
					all.put(new JSONObject().put("domain_id", site.get("domain_id")).put("domain_name", site.get("domain_name"))
							.put("domain_address", site.get("domain_address")));
				}
			}
			return call.page(all, 15);
		});
		s.on("appCusOftenUseRegionFacadeService.addOftenUseRegion", call -> {
			JSONArray mine = mine(d, call.user());
			String id = site(d, call.str("domain_id")).getString("domain_id");
			if (StandInServer.indexOf(mine, id) >= 0) {
				throw new StandInServer.Failure("302", "该网点已是常用网点");
			}
			mine.put(id);
			return null;
		});
		s.on("appCusOftenUseRegionFacadeService.removeOftenUseRegion", call -> {
			JSONArray mine = mine(d, call.user());
			int i = StandInServer.indexOf(mine, call.str("domain_id"));
			if (i < 0) {
				throw new StandInServer.Failure("302", "该网点不是常用网点");
			}
			mine.remove(i);
			return null;
		});
		s.on("appCourierBizFacadeService.queryFreeMouthByDomain", call -> {
			call.user();
			return free(s, site(d, call.str("domain_id")), new JSONObject());
		});

		// ---- reservations
		s.on("appCourierBizFacadeService.preOccupyMouth", call -> {
			JSONObject user = call.user();
			JSONObject site = site(d, call.str("netpoint_id"));
			JSONObject free = free(s, site, new JSONObject());
			JSONObject r = new JSONObject().put("user_id", user.getString("user_id")).put("domain_id", site.get("domain_id"))
					.put("occupy_ms", System.currentTimeMillis());
			int total = 0;
			for (int i = 0; i < SIZES.length; i++) {
				int n = call.num(OCCUPY[i], -1);
				if (n < 0 || n > free.getInt(REMAIN[i])) {
					throw new StandInServer.Failure("303", "格口数量不足或有误");
				}
				r.put(SIZES[i], n);
				total += n;
			}
			if (total == 0) {
				throw new StandInServer.Failure("303", "请输入预占格口数量");
			}
			d.getJSONArray("reservations").put(r);
			return null;
		});
		s.on("appCourierBizFacadeService.queryMyPreOccupyMouth", call -> {
			String uid = call.user().getString("user_id");
			boolean near = call.str("qry_type").equals("near_expire");
			long now = System.currentTimeMillis();
			JSONArray all = new JSONArray();
			JSONArray rs = d.getJSONArray("reservations");
			for (int i = rs.length() - 1; i >= 0; i--) {
				JSONObject r = rs.getJSONObject(i);
				long left = occupied(r) + HOLD_MS - now;
				if (!r.getString("user_id").equals(uid) || near && (left <= 0 || left > NEAR_MS)) {
					continue;
				}
				JSONObject site = site(d, r.getString("domain_id"));
				all.put(new JSONObject().put("domain_name", site.get("domain_name")).put("domain_address", site.get("domain_address"))
						.put("occupy_time", StandInServer.time(occupied(r)))
						.put("remaining_time", left <= 0 ? "0分钟" : left / 3600000 + "小时" + left / 60000 % 60 + "分钟")
						.put("occupy_large_mouth_num", r.getInt("L")).put("occupy_middle_mouth_num", r.getInt("M"))
						.put("occupy_small_mouth_num", r.getInt("S"))
						.put("occupy_status", left <= 0 ? "2" : left <= NEAR_MS ? "3" : "1"));
			}
			return call.page(all, 15);
		});

		// ---- parcel entry
		s.on("appCusFacadeService.matchExpressCodeByTaobao", call -> {
			call.user();
			for (Object o : each(d.getJSONArray("waybills"))) {
				JSONObject w = (JSONObject) o;
				if (w.getString("express_code").equals(call.str("express_code"))) {
					return new JSONObject(w, new String[] { "record_id", "mobile", "name", "flag", "express_company_id",
							"express_company_name" });
				}
			}
			throw new StandInServer.Failure("301", "未匹配到快件信息");
		});
		s.on("appCusFacadeService.saveCompletedMobileByTaobao", call -> {
			call.user();
			for (Object o : each(d.getJSONArray("waybills"))) {
				if (((JSONObject) o).getString("record_id").equals(call.str("record_id"))) {
					((JSONObject) o).put("completed_mobile", call.str("mobile"));
					return null;
				}
			}
			throw new StandInServer.Failure("301", "记录不存在");
		});
		s.on("appCusFacadeService.findMemberInfoByMobile", call -> {
			call.user();
			for (Object o : each(d.getJSONArray("members"))) {
				if (((JSONObject) o).getString("mobile").equals(call.str("mobile"))) {
					return new JSONObject((JSONObject) o, new String[] { "user_id", "name" });
				}
			}
			return new JSONObject().put("user_id", "").put("name", "");
		});
		s.on("appCourierBizFacadeService.remoteDeliver", call -> {
			JSONObject user = call.user();
			JSONObject site = site(d, call.str("domain_id"));
			JSONArray records = call.params.optJSONArray("records");
			StringBuilder exists = new StringBuilder();
			int added = 0;
			for (int i = 0; records != null && i < records.length(); i++) {
				JSONObject r = records.getJSONObject(i);
				String code = r.getString("express_code");
				if (find(s, code, null) != null) {
					exists.append(exists.length() > 0 ? "," : "").append(code);
					continue;
				}
				String now = StandInServer.now();
				d.getJSONArray("parcels").put(new JSONObject(r, new String[] { "express_code", "take_user_name",
						"take_user_phone", "mouth_spec", "freight_collect", "cost", "express_company_id", "express_company_name" })
						.put("user_id", user.getString("user_id")).put("domain_id", site.get("domain_id"))
						.put("domain_name", site.get("domain_name")).put("container_id", "").put("container_name", "")
						.put("mounth_name", "").put("status", "remote_input").put("status_name", "已录入待投递")
						.put("post_op_time", now).put("store_time", "").put("post_mode", "远程投递").put("sms_count", 0));
				added++;
			}
			JSONObject out = new JSONObject().put("exists_count", records == null ? 0 : records.length() - added)
					.put("exists_express_code", exists.toString()).put("pay_sum", added * FEE)
					.put("balance_available", user.optDouble("balance_available", 0)).put("pay_order_no", "");
			if (added > 0) {
				String no = "P" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
				Money.addOrder(s, user, no, added * FEE, "快件录入费用");
				out.put("pay_order_no", no);
			}
			return out;
		});

		// ---- delivering into lockers
		s.on("appCourierBizFacadeService.queryRemoteDeliverFastgood", call -> {
			String uid = call.user().getString("user_id");
			boolean input = call.str("qry_type").equals("remote_input");
			JSONArray all = new JSONArray();
			JSONArray ps = d.getJSONArray("parcels");
			for (int i = ps.length() - 1; i >= 0; i--) {
				JSONObject p = view(ps.getJSONObject(i));
				if (p.getString("user_id").equals(uid) && input == p.getString("status").equals("remote_input")) {
					all.put(p);
				}
			}
			return call.page(all, 15);
		});
		s.on("appCourierBizFacadeService.queryRemoteDeliverFastgoodByQueryValue", call -> {
			String uid = call.user().getString("user_id");
			String value = call.str("qry_value");
			JSONArray rows = new JSONArray();
			for (Object o : each(d.getJSONArray("parcels"))) {
				JSONObject p = view((JSONObject) o);
				if (p.getString("user_id").equals(uid) && p.getString("status").equals("remote_input")
						&& (p.getString("express_code").contains(value) || p.getString("take_user_phone").equals(value))) {
					rows.put(p);
				}
			}
			return new JSONObject().put("records", rows);
		});
		s.on("appCourierBizFacadeService.deliverOpenBox", call -> {
			JSONObject user = call.user();
			JSONObject p = find(s, call.str("express_code"), user);
			if (p == null || !p.getString("status").equals("remote_input")) {
				throw new StandInServer.Failure("301", "没有待投递的快件");
			}
			JSONObject site = null, container = null;
			for (Object o : each(d.getJSONArray("sites"))) {
				for (Object c : each(((JSONObject) o).optJSONArray("containers"))) {
					if (((JSONObject) c).getString("scan_code").equals(call.str("scan_code"))) {
						site = (JSONObject) o;
						container = (JSONObject) c;
					}
				}
			}
			if (site == null || !site.getString("domain_id").equals(p.getString("domain_id"))) {
				throw new StandInServer.Failure("304", "快递柜不属于快件的网点");
			}
			String spec = call.str("moScale");
			int k = StandInServer.indexOf(new JSONArray(SIZES), spec);
			JSONObject mine = null;
			if (k >= 0 && free(s, site, new JSONObject()).getInt(REMAIN[k]) <= 0) {
				mine = reservation(d, site, user, spec);
				if (mine == null) {
					throw new StandInServer.Failure("305", "该型号格口已满");
				}
			}
			String name = null;
			for (Object b : each(container.getJSONObject("boxes").optJSONArray(spec))) {
				if (name == null && !taken(s, container.getString("container_id"), (String) b)) {
					name = (String) b;
				}
			}
			if (name == null) {
				throw new StandInServer.Failure("305", "该柜没有空闲的" + spec + "格口");
			}
			if (mine != null) {
				mine.put(spec, mine.getInt(spec) - 1);
			}
			p.put("status", "deliver_to_be_take").put("status_name", "投递待取").put("container_id", container.get("container_id"))
					.put("container_name", container.get("container_name")).put("mounth_name", name).put("mouth_spec", spec)
					.put("store_time", StandInServer.now()).put("sms_count", p.optInt("sms_count") + 1);
			return new JSONObject().put("result_msg", "亲,【格口编号：" + name + "】已为您打开,请放入快件。");
		});

		// ---- statistics and parcel query
		s.on("appCourierBizFacadeService.queryDeliverStatistics", call -> totals(delivered(s, call), "domain_name"));
		s.on("appCourierSendBizFacadeService.countMyThisMouthStatistics",
				call -> totals(collected(s, call), "sent_domain_name"));
		s.on("appCourierBizFacadeService.queryDeliverExpress", call -> {
			JSONObject user = call.user();
			JSONArray rows = new JSONArray();
			for (Object o : all(s)) {
				JSONObject p = view((JSONObject) o);
				if (p.optString("user_id").equals(user.getString("user_id")) && !p.getString("status").equals("remote_input")
						&& (p.getString("express_code").equals(call.str("express_code"))
								|| p.getString("take_user_phone").equals(call.str("phone")))) {
					rows.put(p);
				}
			}
			return new JSONObject().put("records", rows);
		});

		// ---- per-parcel calls (also on the problem parcels in problems.json)
		s.on("appCourierBizFacadeService.lockFastMain", call -> {
			JSONObject p = waiting(s, call);
			if (!p.getString("status").equals("deliver_to_be_take")) {
				throw new StandInServer.Failure("302", "快件当前状态不能锁定");
			}
			p.put("status", "deliver_lock").put("status_name", "投递未取已锁定");
			return null;
		});
		s.on("appCourierBizFacadeService.unlockFastMain", call -> {
			JSONObject p = waiting(s, call);
			if (!p.getString("status").equals("deliver_lock")) {
				throw new StandInServer.Failure("302", "快件未锁定");
			}
			p.put("status", "deliver_to_be_take").put("status_name", "投递待取");
			return null;
		});
		s.on("appCourierBizFacadeService.updateFastgoodReceiverPhone", call -> {
			JSONObject p = waiting(s, call);
			if (!call.str("mobile").matches("1\\d{10}")) {
				throw new StandInServer.Failure("303", "无效的手机号码");
			}
			p.put("take_user_phone", call.str("mobile")).put("sms_count", p.optInt("sms_count") + 1).remove("failure_reason");
			return null;
		});
		s.on("appCourierBizFacadeService.reSendTakeSMS", call -> {
			JSONObject p = waiting(s, call);
			p.put("sms_count", p.optInt("sms_count") + 1);
			return null;
		});
	}

	/** The signed-in courier's parcels stored into lockers this month (also its income's deliveries). */
	static List<JSONObject> delivered(StandInServer s, StandInServer.Call call) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (Object o : all(s)) {
			JSONObject p = view((JSONObject) o);
			if (!p.getString("status").equals("remote_input") && thisMonth(call, p.getString("user_id"), p.getString("store_time"))) {
				out.add(p);
			}
		}
		return out;
	}

	/** The signed-in courier's collections done this month (also its income's pickups). */
	static List<JSONObject> collected(StandInServer s, StandInServer.Call call) throws Exception {
		List<JSONObject> out = new ArrayList<JSONObject>();
		for (JSONObject p : Pickup.parcels(s)) {
			if ((p.optString("status").equals("taken") || p.optString("status").equals("take_to_finish"))
					&& thisMonth(call, p.optString("courier_id"), p.optString("take_time"))) {
				out.add(p);
			}
		}
		return out;
	}

	/** Whether a parcel of this courier done at this time is the signed-in courier's work of this month. */
	static boolean thisMonth(StandInServer.Call call, String uid, String time) throws Exception {
		return uid.equals(call.user().getString("user_id")) && time.startsWith(StandInServer.now().substring(0, 7));
	}

	/** The parcels counted per site. */
	static JSONObject totals(List<JSONObject> parcels, String siteKey) throws Exception {
		JSONObject per = new JSONObject();
		for (JSONObject p : parcels) {
			per.put(p.optString(siteKey), per.optInt(p.optString(siteKey)) + 1);
		}
		JSONArray rows = new JSONArray();
		for (String name : per.keySet()) {
			rows.put(new JSONObject().put("domain_name", name).put("post_totals", per.getInt(name)));
		}
		return new JSONObject().put("records", rows);
	}

	/** The signed-in courier's parcel waiting in a box (delivered, not taken), or a refusal. */
	static JSONObject waiting(StandInServer s, StandInServer.Call call) throws Exception {
		JSONObject p = find(s, call.str("express_code"), call.user());
		if (p == null) {
			throw new StandInServer.Failure("301", "未查询到快件");
		}
		if (!inBox(p)) {
			throw new StandInServer.Failure("302", "快件不在柜中");
		}
		return p;
	}

	/** The parcel with this express code in delivery.json or problems.json (of this courier when user is given). */
	static JSONObject find(StandInServer s, String code, JSONObject user) throws Exception {
		for (Object o : all(s)) {
			JSONObject p = view((JSONObject) o);
			if (p.getString("express_code").equals(code)
					&& (user == null || p.optString("user_id", user.getString("user_id")).equals(user.getString("user_id")))) {
				return p;
			}
		}
		return null;
	}

	static JSONArray parcels(StandInServer s, String file) {
		try {
			return s.data(file).optJSONArray("parcels");
		} catch (IllegalStateException noFile) {
			return new JSONArray();
		}
	}

	/** The parcels of delivery.json and problems.json. */
	static Object[] all(StandInServer s) throws Exception {
		Object[] a = each(parcels(s, "delivery")), b = each(parcels(s, "problems"));
		Object[] out = java.util.Arrays.copyOf(a, a.length + b.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		return out;
	}

	/** The elements of a list (none when it is missing). */
	static Object[] each(JSONArray a) throws Exception {
		Object[] out = new Object[a == null ? 0 : a.length()];
		for (int i = 0; i < out.length; i++) {
			out[i] = a.get(i);
		}
		return out;
	}

	/** Fills a parcel's times from a seeded age and its stand time ("3h20m") since it was stored. */
	static JSONObject view(JSONObject p) throws Exception {
		long now = System.currentTimeMillis();
		if (p.has("age_min")) {
			String t = StandInServer.time(now - p.getLong("age_min") * 60000);
			p.put("post_op_time", t).put("store_time", p.getString("status").equals("remote_input") ? "" : t).remove("age_min");
		}
		String from = p.optString("store_time").isEmpty() ? p.optString("post_op_time") : p.getString("store_time");
		long min = from.isEmpty() ? 0 : Math.max(0, minutesSince(from));
		return p.put("stand_time", min / 60 + "h" + min % 60 + "m");
	}

	/** Whole minutes from a stored time ("yyyy-MM-dd HH:mm:ss") to now. */
	static long minutesSince(String time) throws Exception {
		return (System.currentTimeMillis() - new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime()) / 60000;
	}

	/** Whether the parcel is in its box: delivered and not yet taken (locked or not). */
	static boolean inBox(JSONObject p) {
		return p.optString("status").equals("deliver_to_be_take") || p.optString("status").equals("deliver_lock");
	}

	static long occupied(JSONObject r) throws Exception {
		if (!r.has("occupy_ms")) {
			r.put("occupy_ms", System.currentTimeMillis() - r.optLong("age_min") * 60000);
		}
		return r.getLong("occupy_ms");
	}

	/** The courier's often-used site ids (live). */
	static JSONArray mine(JSONObject d, JSONObject user) throws Exception {
		JSONObject often = d.getJSONObject("often_use");
		if (!often.has(user.getString("user_id"))) {
			often.put(user.getString("user_id"), new JSONArray());
		}
		return often.getJSONArray(user.getString("user_id"));
	}

	static JSONObject site(JSONObject d, String id) throws Exception {
		for (Object o : each(d.getJSONArray("sites"))) {
			if (((JSONObject) o).getString("domain_id").equals(id)) {
				return (JSONObject) o;
			}
		}
		throw new StandInServer.Failure("301", "网点不存在");
	}

	static boolean taken(StandInServer s, String containerId, String box) throws Exception {
		for (Object o : all(s)) {
			JSONObject p = (JSONObject) o;
			if (p.optString("container_id").equals(containerId) && p.optString("mounth_name").equals(box) && inBox(p)) {
				return true;
			}
		}
		return false;
	}

	/** The courier's live reservation at the site that still holds a box of this size, or null. */
	static JSONObject reservation(JSONObject d, JSONObject site, JSONObject user, String spec) throws Exception {
		for (Object o : each(d.getJSONArray("reservations"))) {
			JSONObject r = (JSONObject) o;
			if (r.getString("user_id").equals(user.getString("user_id")) && r.getString("domain_id").equals(site.getString("domain_id"))
					&& occupied(r) + HOLD_MS > System.currentTimeMillis() && r.optInt(spec) > 0) {
				return r;
			}
		}
		return null;
	}

	/** Puts the site's free box count of each size into out: its boxes, less those taken and those reserved. */
	static JSONObject free(StandInServer s, JSONObject site, JSONObject out) throws Exception {
		JSONObject d = s.data("delivery");
		for (int i = 0; i < SIZES.length; i++) {
			int n = 0;
			for (Object c : each(site.optJSONArray("containers"))) {
				JSONObject container = (JSONObject) c;
				for (Object b : each(container.getJSONObject("boxes").optJSONArray(SIZES[i]))) {
					n += taken(s, container.getString("container_id"), (String) b) ? 0 : 1;
				}
			}
			for (Object o : each(d.getJSONArray("reservations"))) {
				JSONObject r = (JSONObject) o;
				if (r.getString("domain_id").equals(site.getString("domain_id")) && occupied(r) + HOLD_MS > System.currentTimeMillis()) {
					n -= r.optInt(SIZES[i]);
				}
			}
			out.put(REMAIN[i], Math.max(n, 0));
		}
		return out;
	}
}
