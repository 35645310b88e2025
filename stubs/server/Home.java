/*
 * Part of the backend stand-in (see StandInServer): the courier's home and profile. Balance and points
 * are read from the account (core.json), the profile and avatar are saved on it, and so are the
 * courier's express companies ("express_company_ids", first seeded from home.json). The home counts
 * are the lengths of the pickup and problem-parcel lists those areas' own handlers answer. The rankings
 * order the couriers of home.json (the signed-in courier's name and region come from the account) in
 * the scope asked for; home.json also holds the banners (images in www/) and the address lists.
 */
package server;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Home {
	private static final String CUS = "appCusFacadeService.";
	private static final String BIZ = "appCourierBizFacadeService.";
	private static final String COM = "appExpressCompanyFacadeService.";
	private static final String BASE = "appBaseFacaeService.";
	private static final String ADDR = "appSysAddressFacadeService.";

	static void register(StandInServer s) {
		JSONObject h = s.data("home");
		s.on(CUS + "qryAccountBalance",
				call -> new JSONObject().put("balance_available", call.user().optDouble("balance_available", 0)));
		s.on(CUS + "qryAccountPoint",
				call -> new JSONObject().put("point_available", call.user().optInt("point_available")));
		s.on(CUS + "modPersonalInfo", call -> {
			JSONObject user = call.user();
			for (String f : new String[] { "nick_name", "gender", "email", "name", "address" }) {
				user.put(f, call.str(f));
			}
			for (String f : new String[] { "province", "city", "district" }) {
				JSONObject place = StandInServer.find(h.getJSONArray("places"), "id", call.str(f));
				user.put(f, call.str(f)).put(f + "_name", place == null ? "" : place.optString("name"));
			}
			return null;
		});
		s.on(CUS + "setUserHeadPortrait", call -> {
			if (call.str("imgData").isEmpty()) {
				throw new StandInServer.Failure("101", "头像不能为空");
			}
			call.user().put("head_portrait", call.str("imgData"));
			return null;
		});

		s.on(COM + "qryCusBelongExpressCompany", call -> {
			JSONArray records = new JSONArray();
			JSONArray ids = companyIds(s, call.user());
			for (int i = 0; i < ids.length(); i++) {
				records.put(new JSONObject().put("exp_company_id", ids.getString(i))
						.put("exp_company_name", companyName(s, ids.getString(i))));
			}
			return new JSONObject().put("records", records);
		});
		s.on(COM + "addCusBelongExpressCompany", call -> {
			String id = call.str("exp_company_id");
			if (StandInServer.find(s.data("core").getJSONArray("companies"), "exp_company_id", id) == null) {
				throw new StandInServer.Failure("306", "快递公司不存在");
			}
			JSONArray ids = companyIds(s, call.user());
			if (StandInServer.indexOf(ids, id) < 0) {
				ids.put(id);
			}
			return null;
		});
		s.on(COM + "removeCusBelongExpressCompany", call -> {
			JSONArray ids = companyIds(s, call.user());
			int at = StandInServer.indexOf(ids, call.str("exp_company_id"));
			if (at >= 0) {
				ids.remove(at);
			}
			return null;
		});

		// the home badges: how many rows the lists behind the grid entries hold now
		s.on("appCourierSendBizFacadeService.countDeliverExptionFastgood", call -> new JSONObject().put("totals",
				codes(s, call, "appCourierSendBizFacadeService.queryCourierSendFastgood", "query_type",
						call.str("query_type"), "express_id").size()));
		s.on(BIZ + "countDeliverExptionFastgood", call -> {
			Set<String> parcels = new HashSet<String>();
			for (String type : new String[] { "notify_fail", "overnight", "overdue" }) {
				parcels.addAll(codes(s, call, BIZ + "queryDeliverExptionFastgood", "qry_type", type, "express_code"));
			}
			return new JSONObject().put("totals", parcels.size());
		});

		s.on(BIZ + "queryDeliveryRanking", call -> ranking(s, call, "post_gross", false));
		s.on(BIZ + "queryTakeRanking", call -> ranking(s, call, "take_gross", false));
		s.on(BIZ + "queryAvgTimeRanking", call -> ranking(s, call, "typein_avg_time", true));
		s.on(BIZ + "queryMyDeliveryRanking", call -> mine(ranking(s, call, "post_gross", false)));
		s.on(BIZ + "queryMyAvgTimeRanking", call -> mine(ranking(s, call, "typein_avg_time", true)));

		s.on(BASE + "getHomePageImages", call -> {
			JSONArray images = new JSONArray();
			JSONArray banners = h.getJSONArray("banners");
			for (int i = 0; i < banners.length(); i++) {
				images.put(new JSONObject().put("image_url", s.url(banners.getJSONObject(i).getString("file"))));
			}
			return new JSONObject().put("images", images);
		});
		s.on(BASE + "getAppBanner", call -> {
			JSONArray records = new JSONArray();
			JSONArray banners = h.getJSONArray("banners");
			for (int i = 0; i < banners.length(); i++) {
				JSONObject b = banners.getJSONObject(i);
				records.put(new JSONObject().put("record_id", b.getString("record_id")).put("title", b.getString("title"))
						.put("digest", b.getString("digest")).put("picurl", "").put("img_id", b.getString("img_id"))
						.put("url", s.url(b.getString("url"))));
			}
			return new JSONObject().put("records", records);
		});
		s.on(BASE + "dowanloadImg", call -> {
			JSONObject b = StandInServer.find(h.getJSONArray("banners"), "img_id", call.str("img_id"));
			if (b == null) {
				throw new StandInServer.Failure("101", "图片不存在");
			}
			byte[] png = StandInServer.resource("www/" + b.getString("file"));
			return new JSONObject().put("img_data", Base64.getEncoder().encodeToString(png));
		});

		for (String level : new String[] { "getProvince", "getCity", "getDistrict" }) {
			s.on(ADDR + level, call -> {
				JSONArray records = new JSONArray();
				JSONArray places = h.getJSONArray("places");
				for (int i = 0; i < places.length(); i++) {
					JSONObject p = places.getJSONObject(i);
					if (p.getString("pid").equals(call.str("pid"))) {
						records.put(new JSONObject().put("id", p.getString("id")).put("name", p.getString("name")));
					}
				}
				return new JSONObject().put("records", records);
			});
		}
	}

	/** The courier's express company ids, kept on the account (first taken from home.json). */
	static JSONArray companyIds(StandInServer s, JSONObject account) throws Exception {
		JSONArray ids = account.optJSONArray("express_company_ids");
		if (ids == null) {
			JSONArray seed = s.data("home").getJSONObject("express_company_ids").optJSONArray(account.getString("user_id"));
			ids = seed == null ? new JSONArray() : new JSONArray(seed.toString());
			account.put("express_company_ids", ids);
		}
		return ids;
	}

	private static String companyName(StandInServer s, String id) {
		JSONObject c = StandInServer.find(s.data("core").optJSONArray("companies"), "exp_company_id", id);
		return c == null ? id : c.optString("exp_company_name");
	}

	/**
	 * The ranking of one figure among the couriers in the scope asked for ("slb": all of them,
	 * "express_company": those sharing a company with the courier, "region": those of the courier's city).
	 */
	private static JSONObject ranking(StandInServer s, StandInServer.Call call, String figure, boolean ascending)
			throws Exception {
		return ranking(s, call.user(), call.str("ranking_type"), figure, ascending);
	}

	/** The courier's rank by deliveries among all couriers, as queryMyDeliveryRanking answers it on the home tab. */
	static int deliveryRank(StandInServer s, JSONObject me) throws Exception {
		return ranking(s, me, "slb", "post_gross", false).getInt("my_ranking");
	}

	private static JSONObject ranking(StandInServer s, JSONObject me, String scope, String figure, boolean ascending)
			throws Exception {
		if (!scope.equals("slb") && !scope.equals("express_company") && !scope.equals("region")) {
			throw new StandInServer.Failure("101", "未知的排名类型");
		}
		JSONArray myCompanies = companyIds(s, me);
		JSONArray couriers = s.data("home").getJSONArray("couriers");
		List<JSONObject> rows = new ArrayList<JSONObject>();
		for (int i = 0; i < couriers.length(); i++) {
			JSONObject c = couriers.getJSONObject(i);
			JSONObject account = StandInServer.find(s.data("core").getJSONArray("accounts"), "user_id", c.getString("user_id"));
			JSONArray companies = account == null ? c.getJSONArray("companies") : companyIds(s, account);
			boolean shared = false;
			for (int j = 0; j < companies.length(); j++) {
				shared |= StandInServer.indexOf(myCompanies, companies.getString(j)) >= 0;
			}
			JSONObject row = new JSONObject().put("user_id", c.getString("user_id"))
					.put("courier_name", account == null ? c.getString("courier_name") : account.optString("name"))
					.put("province", account == null ? c.getString("province") : account.optString("province_name"))
					.put("city", account == null ? c.getString("city") : account.optString("city_name"))
					.put("district", account == null ? c.getString("district") : account.optString("district_name"))
					.put("express_company", companies.length() == 0 ? "" : companyName(s, companies.getString(0)))
					.put("head_portrait", account == null ? "" : account.optString("head_portrait"))
					.put(figure, c.get(figure));
			if (scope.equals("slb") || scope.equals("express_company") && shared
					|| scope.equals("region") && row.getString("city").equals(me.optString("city_name"))) {
				rows.add(row);
			}
		}
		Comparator<JSONObject> order = Comparator.comparingDouble(r -> r.optDouble(figure));
		rows.sort(ascending ? order : order.reversed());
		JSONObject out = new JSONObject().put("my_ranking", 0).put("my_gross", 0);
		for (int i = 0; i < rows.size(); i++) {
			JSONObject row = rows.get(i).put("rank", i + 1);
			if (row.getString("user_id").equals(me.getString("user_id"))) {
				out.put("my_ranking", i + 1).put("my_gross", row.get(figure));
			}
		}
		return out.put("records", new JSONArray(rows));
	}

	private static JSONObject mine(JSONObject ranking) {
		ranking.remove("records");
		return ranking;
	}

	/** The given field of every row a list handler answers for the signed-in courier (all pages). */
	private static Set<String> codes(StandInServer s, StandInServer.Call call, String iface, String typeKey,
			String type, String field) throws Exception {
		JSONObject params = new JSONObject().put("user_id", call.user().getString("user_id")).put(typeKey, type)
				.put("page_num", 1).put("page_size", 100000);
		JSONObject answer = s.answer(new JSONObject().put("iface_code", iface).put("session_id", call.sessionId)
				.put("params", params));
		Set<String> codes = new HashSet<String>();
		JSONArray records = answer.optJSONArray("records");
		for (int i = 0; records != null && i < records.length(); i++) {
			codes.add(records.getJSONObject(i).optString(field));
		}
		return codes;
	}
}
