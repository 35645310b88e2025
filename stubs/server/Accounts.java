/*
 * Part of the backend stand-in (see StandInServer): the courier accounts and their sessions.
 */
package server;

import org.json.JSONArray;
import org.json.JSONObject;

class Accounts {
	/** The fields of an account that sign-in answers with. */
	private static final String[] LOGIN_FIELDS = { "user_id", "name", "mobile", "email", "login_name",
			"idcard_no", "member_type", "member_level", "nick_name", "gender", "address", "district",
			"district_name", "city", "city_name", "balance_available", "point_available",
			"province_name", "province", "head_portrait" };

	static void register(StandInServer s) {
		s.on("appCusFacadeService.login", call -> {
			JSONObject account = find(s, call.str("username"));
			if (account == null || !account.optString("password").equals(call.str("password"))
					|| !account.optString("member_type").equals(call.str("member_type"))) {
				throw new StandInServer.Failure("101", "用户名或密码错误");
			}
			JSONObject out = new JSONObject();
			for (String field : LOGIN_FIELDS) {
				out.put(field, account.opt(field));
			}
			return out.put("ranking", Home.deliveryRank(s, account)).put("session_id", s.openSession(account));
		});
		s.on("appCusFacadeService.logout", call -> {
			call.user();
			s.closeSession(call.sessionId);
			return null;
		});
	}

	/** The courier account whose login name or mobile is given, or null. */
	static JSONObject find(StandInServer s, String name) {
		JSONArray accounts = s.data("core").optJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.optJSONObject(i);
			if (a.optString("login_name").equals(name) || a.optString("mobile").equals(name)) {
				return a;
			}
		}
		return null;
	}
}
