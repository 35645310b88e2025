/*
 * Wraps a parsed JSON object and reads fields from it leniently. parse accepts only a JSON object
 * that carries result_code and turns any other text into DataPackageException, while build makes a
 * local response from a code and a message. The getters use org.json's opt methods, so absent or
 * mistyped fields give defaults rather than exceptions.
 */
package cc.tallero.app.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's answer: {"result_code":"0", "result_msg":…, <data fields>}. A missing field reads
 * as null (objects and strings) or zero.
 */
public class Response {
	private final JSONObject json;

	private Response(JSONObject json) {
		this.json = json;
	}

	public static Response build(String resultCode, String resultMsg) {
		JSONObject json = new JSONObject();
		try {
			json.put("result_code", resultCode);
			json.put("result_msg", resultMsg);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return new Response(json);
	}

	static Response parse(String text) throws DataPackageException {
		try {
			JSONObject json = new JSONObject(text);
			if (!json.has("result_code")) {
				throw new DataPackageException("no result_code");
			}
			return new Response(json);
		} catch (JSONException e) {
			throw new DataPackageException("not a JSON object", e);
		}
	}

	public String getResultCode() {
		return getString("result_code");
	}

	public String getResultMsg() {
		return getString("result_msg");
	}

	public boolean has(String key) {
		return json.has(key);
	}

	public String getString(String key) {
		// isNull is true for a missing key or a JSON null, so both read as null rather than the
		// text "null"; numbers and booleans come back in their string form.
		return json.isNull(key) ? null : json.optString(key);
	}

	public int getInt(String key) {
		// optInt gives 0 when the key is absent, and a double such as 3.9 truncates to 3.
		return json.optInt(key);
	}

	public double getDouble(String key) {
		// optDouble falls back to 0 for a missing or non-numeric field, and a numeric string such
		// as "12.5" is parsed to 12.5.
		return json.optDouble(key, 0);
	}

	public boolean getBoolean(String key) {
		return json.optBoolean(key);
	}

	public JSONArray getJSONArray(String key) {
		return json.optJSONArray(key);
	}

	public JSONObject getJSONObject(String key) {
		return json.optJSONObject(key);
	}

	@Override
	public String toString() {
		return json.toString();
	}
}
