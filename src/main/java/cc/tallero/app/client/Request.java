/*
 * Builds a request by filling three JSON objects: the outer object, plus headers and params, which
 * the constructor nests into the outer object at once. Because the nested objects are stored by
 * reference, later addHeader and addParameter calls still show up in toJSONString. A null session
 * id leaves session_id out of the outer object.
 */
package cc.tallero.app.client;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the server: the interface code, the session id, headers and parameters,
 * sent as {"iface_code":…, "session_id":…, "headers":{…}, "params":{…}}.
 */
public class Request {
	private final JSONObject json = new JSONObject();
	private final JSONObject headers = new JSONObject();
	private final JSONObject params = new JSONObject();

	private Request(String ifaceCode, String sessionId) {
		try {
			json.put("iface_code", ifaceCode);
			if (sessionId != null) {
				json.put("session_id", sessionId);
			}
			json.put("headers", headers);
			json.put("params", params);
		} catch (JSONException e) {
			// org.json's put throws the checked JSONException, for example on a NaN or infinite
			// double, and this wraps it in an unchecked IllegalArgumentException.
			throw new IllegalArgumentException(e);
		}
	}

	public static Request build(String ifaceCode) {
		return new Request(ifaceCode, null);
	}

	public static Request build(String ifaceCode, String sessionId) {
		return new Request(ifaceCode, sessionId);
	}

	public void addHeader(String key, String value) {
		put(headers, key, value);
	}

	/**
	 * Putting the same key again replaces the earlier value, and under org.json's put a null
	 * string value removes the key.
	 */
	public void addParameter(String key, String value) {
		put(params, key, value);
	}

	public void addParameter(String key, double value) {
		put(params, key, value);
	}

	public void addParameter(String key, int value) {
		put(params, key, value);
	}

	public void addParameter(String key, boolean value) {
		put(params, key, value);
	}

	public void addParameter(String key, JSONArray value) {
		put(params, key, value);
	}

	private static void put(JSONObject target, String key, Object value) {
		try {
			target.put(key, value);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
	}

	public String toJSONString() {
		return json.toString();
	}
}
