/*
 * Part of the backend stand-in (see StandInServer): registration and password reset by SMS code (the
 * codes sent are kept in core.json "sms", as an SMS gateway would), the express companies, the app
 * versions with their update package in www/, feedback, uploaded locations and the contacts of each
 * region (core.json "region_contacts", keyed by the domain ids of delivery.json).
 */
package server;

import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

class Core {
	private static final Random RANDOM = new Random();

	static void register(StandInServer s) {
		JSONObject c = s.data("core");
		s.on("terminalCusFacadeService.checkIdcardNoIsRegistered", call -> new JSONObject().put("exists",
				account(c, "idcard_no", call.str("idcard_no"), call.str("member_type")) != null));
		s.on("appCusFacadeService.checkMobileIsRegistered", call -> new JSONObject().put("exists",
				account(c, "mobile", call.str("mobile"), call.str("member_type")) != null));
		s.on("appSmsValidateCodeFacadeService.sendRegisterSmsValidateCode", call -> {
			if (Accounts.find(s, call.str("mobile")) != null) {
				throw new StandInServer.Failure("303", "该手机号已被注册");
			}
			return sendCode(c, call.str("mobile"), "register");
		});
		s.on("appSmsValidateCodeFacadeService.sendForgetPwdSmsValidateCode", call -> {
			if (account(c, "mobile", call.str("mobile"), "Courier") == null) {
				throw new StandInServer.Failure("304", "该手机号未注册");
			}
			return sendCode(c, call.str("mobile"), "forgetpwd");
		});
		s.on("appCusFacadeService.registerCourier", call -> {
			String mobile = call.str("mobile");
			if (call.str("name").isEmpty() || call.str("password").length() < 6) {
				throw new StandInServer.Failure("301", "请填写姓名和至少6位的密码");
			}
			checkPasswords(call);
			if (Accounts.find(s, mobile) != null) {
				throw new StandInServer.Failure("303", "该手机号已被注册");
			}
			if (account(c, "idcard_no", call.str("idcard_no"), "Courier") != null) {
				throw new StandInServer.Failure("305", "该身份证号已被注册");
			}
			if (StandInServer.find(c.getJSONArray("companies"), "exp_company_id", call.str("express_company_id")) == null) {
				throw new StandInServer.Failure("306", "快递公司不存在");
			}
			useCode(c, call, mobile, "register");
			JSONArray accounts = c.getJSONArray("accounts");
			// above every courier's id: the accounts' and those of home.json's other couriers
			int id = 0;
			for (JSONArray couriers : new JSONArray[] { accounts, s.data("home").getJSONArray("couriers") }) {
				for (int i = 0; i < couriers.length(); i++) {
					id = Math.max(id, Integer.parseInt(couriers.getJSONObject(i).getString("user_id")));
				}
			}
			accounts.put(new JSONObject().put("user_id", String.valueOf(id + 1)).put("login_name", mobile)
					.put("password", call.str("password")).put("member_type", "Courier")
					.put("name", call.str("name")).put("nick_name", "").put("mobile", mobile).put("email", "")
					.put("idcard_no", call.str("idcard_no")).put("member_level", "0").put("gender", "")
					.put("address", "").put("province", "").put("province_name", "").put("city", "")
					.put("city_name", "").put("district", "").put("district_name", "")
					.put("balance_available", 0).put("point_available", 0)
					.put("head_portrait", "")
					.put("express_company_ids", new JSONArray().put(call.str("express_company_id"))));
			return null;
		});
		s.on("appCusFacadeService.forgetpwd", call -> {
			JSONObject account = account(c, "mobile", call.str("user_mobile"), "Courier");
			if (account == null) {
				throw new StandInServer.Failure("304", "该手机号未注册");
			}
			if (call.str("password").length() < 6) {
				throw new StandInServer.Failure("301", "密码长度至少6位");
			}
			checkPasswords(call);
			useCode(c, call, call.str("user_mobile"), "forgetpwd");
			account.put("password", call.str("password"));
			return null;
		});
		s.on("appCusFacadeService.uploadLocation", call -> {
			JSONObject user = call.user();
			c.getJSONArray("locations").put(new JSONObject().put("user_id", user.getString("user_id"))
					.put("latitude", call.dbl("latitude")).put("longitude", call.dbl("longitude"))
					.put("address", call.str("address")).put("city", call.str("city")).put("time", StandInServer.now()));
			return null;
		});
		s.on("appExpressCompanyFacadeService.downloadAllRecords",
				call -> new JSONObject().put("records", new JSONArray(c.getJSONArray("companies").toString())));
		s.on("appBaseFacaeService.getVersionInfo", call -> {
			JSONObject v = c.getJSONObject("versions").optJSONObject(call.str("terminal_type"));
			if (v == null) {
				throw new StandInServer.Failure("307", "未知终端类型");
			}
			return new JSONObject().put("app_version", v.getString("app_version"))
					.put("release_notes", v.getString("release_notes"))
					.put("app_download_url", s.url(v.getString("file")));
		});
		s.on("appBaseFacaeService.feedback", call -> {
			JSONObject user = call.user();
			if (call.str("feedback_content").trim().isEmpty()) {
				throw new StandInServer.Failure("301", "反馈内容不能为空");
			}
			c.getJSONArray("feedback").put(new JSONObject().put("user_id", user.getString("user_id"))
					.put("app_code", call.str("app_code")).put("app_version", call.str("app_version"))
					.put("feedback_content", call.str("feedback_content")).put("time", StandInServer.now()));
			return null;
		});
		s.on("appBaseFacaeService.queryDomainUserInfo", call -> {
			call.user();
			JSONArray all = c.getJSONObject("region_contacts").optJSONArray(call.str("domain_id"));
			all = all == null ? new JSONArray() : all;
			return call.page(all, 1000);
		});
	}

	/** Sends a new code to the mobile: the gateway keeps it, and the app gets the holder's number. */
	private static JSONObject sendCode(JSONObject c, String mobile, String purpose) throws Exception {
		if (!mobile.matches("1[3-9]\\d{9}")) {
			throw new StandInServer.Failure("301", "手机号格式不对");
		}
		String sn = UUID.randomUUID().toString();
		String code = String.format("%06d", RANDOM.nextInt(1000000));
		c.getJSONArray("sms").put(new JSONObject().put("sms_holder_sn", sn).put("mobile", mobile)
				.put("purpose", purpose).put("code", code).put("time", StandInServer.now()));
		return new JSONObject().put("sms_holder_sn", sn);
	}

	/** Checks the code sent to this mobile for this purpose, and uses it up. */
	private static void useCode(JSONObject c, StandInServer.Call call, String mobile, String purpose)
			throws Exception {
		JSONArray sms = c.getJSONArray("sms");
		for (int i = 0; i < sms.length(); i++) {
			JSONObject m = sms.getJSONObject(i);
			if (m.getString("sms_holder_sn").equals(call.str("sms_holder_sn")) && m.getString("mobile").equals(mobile)
					&& m.getString("purpose").equals(purpose)
					&& m.getString("code").equals(call.str("sms_validate_code"))) {
				sms.remove(i);
				return;
			}
		}
		throw new StandInServer.Failure("302", "验证码错误");
	}

	private static void checkPasswords(StandInServer.Call call) throws StandInServer.Failure {
		if (!call.str("password").equals(call.str("password_confirm"))) {
			throw new StandInServer.Failure("301", "两次输入的密码不一致");
		}
	}

	/** The account of this member type whose field has the value, or null. */
	private static JSONObject account(JSONObject c, String field, String value, String memberType)
			throws Exception {
		JSONArray accounts = c.getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++) {
			JSONObject a = accounts.getJSONObject(i);
			if (!value.isEmpty() && a.optString(field).equals(value) && a.optString("member_type").equals(memberType)) {
				return a;
			}
		}
		return null;
	}

}
