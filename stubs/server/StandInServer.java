/*
 * Stand-in for the app's backend. The real server commands the parcel lockers and is not rebuilt here:
 * this plain replacement speaks the app's protocol (a 4-byte big-endian length, then UTF-8 JSON) on a
 * TCP port, keeps its state in memory, seeded from the JSON files beside it, and answers each interface
 * code the app sends by reading and changing that state. It also serves the files in www/ over HTTP.
 */
package server;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class StandInServer {
	public static final int DEFAULT_PORT = 18600;
	public static final int DEFAULT_HTTP_PORT = 18601;

	/** Answers one interface code: returns the data fields, or throws Failure. */
	public interface Handler {
		JSONObject handle(Call call) throws Exception;
	}

	/** A refusal with a result code and message. */
	public static class Failure extends Exception {
		final String code;

		public Failure(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	/** One request as the handlers see it. */
	public class Call {
		public final String iface;
		public final String sessionId;
		public final JSONObject params;
		public final JSONObject headers;

		Call(String iface, String sessionId, JSONObject params, JSONObject headers) {
			this.iface = iface;
			this.sessionId = sessionId;
			this.params = params;
			this.headers = headers;
		}

		/** The signed-in courier's account; a call without a known session is refused with "205". */
		public JSONObject user() throws Failure {
			JSONObject user = sessionId == null ? null : sessions.get(sessionId);
			if (user == null) {
				throw new Failure("205", "请重新登录");
			}
			return user;
		}

		public String str(String key) {
			return params.isNull(key) ? "" : params.optString(key);
		}

		public int num(String key, int def) {
			return params.optInt(key, def);
		}

		public double dbl(String key) {
			return params.optDouble(key, 0);
		}

		/** The page that page_num and page_size ask for (pages count from 1), with the page count. */
		public JSONObject page(JSONArray all, int defaultSize) throws Exception {
			int size = num("page_size", defaultSize);
			int from = Math.max(num("page_num", 1) - 1, 0) * size;
			JSONArray rows = new JSONArray();
			for (int i = from; i < all.length() && i < from + size; i++) {
				rows.put(all.get(i));
			}
			return new JSONObject().put("pages", size <= 0 ? 1 : (all.length() + size - 1) / size).put("records", rows);
		}

		public StandInServer server() {
			return StandInServer.this;
		}
	}

	private final Map<String, Handler> handlers = new HashMap<String, Handler>();
	private final Map<String, JSONObject> sessions = new HashMap<String, JSONObject>();
	private final Map<String, JSONObject> data = new HashMap<String, JSONObject>();
	private ServerSocket socket;
	private HttpServer http;

	public StandInServer() {
		Accounts.register(this);
		Core.register(this);
		Money.register(this);
		Pickup.register(this);
		Delivery.register(this);
		Problems.register(this);
		Home.register(this);
	}

	public void on(String iface, Handler handler) {
		handlers.put(iface, handler);
	}

	/** The state seeded from NAME.json beside this class, loaded on first use. */
	public synchronized JSONObject data(String name) {
		JSONObject d = data.get(name);
		if (d == null) {
			try {
				d = new JSONObject(new String(resource(name + ".json"), StandardCharsets.UTF_8));
			} catch (Exception e) {
				throw new IllegalStateException("seed " + name, e);
			}
			data.put(name, d);
		}
		return d;
	}

	/** Starts listening; port 0 takes any free port. */
	public StandInServer start(int port, int httpPort) throws IOException {
		InetAddress loopback = InetAddress.getByName("127.0.0.1");
		socket = new ServerSocket(port, 50, loopback);
		http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 0);
		http.createContext("/", exchange -> {
			byte[] body;
			int status = 200;
			try {
				body = resource("www" + exchange.getRequestURI().getPath());
			} catch (IOException e) {
				body = new byte[0];
				status = 404;
			}
			exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
			if (body.length > 0) {
				exchange.getResponseBody().write(body);
			}
			exchange.close();
		});
		http.start();
		Thread accept = new Thread(this::acceptLoop, "stand-in server");
		accept.setDaemon(true);
		accept.start();
		return this;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public int getHttpPort() {
		return http.getAddress().getPort();
	}

	/** The address the app downloads a served file from. */
	public String url(String file) {
		return "http://127.0.0.1:" + getHttpPort() + "/" + file;
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
		http.stop(0);
	}

	private void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				Socket client = socket.accept();
				Thread t = new Thread(() -> serve(client), "stand-in call");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket client) {
		try {
			DataInputStream in = new DataInputStream(client.getInputStream());
			byte[] body = new byte[in.readInt()];
			in.readFully(body);
			byte[] answer = answer(new JSONObject(new String(body, StandardCharsets.UTF_8)))
					.toString().getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(client.getOutputStream());
			out.writeInt(answer.length);
			out.write(answer);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				client.close();
			} catch (IOException ignored) {
			}
		}
	}

	/** Answers a request; several interface codes joined by commas are answered each under its own code. */
	synchronized JSONObject answer(JSONObject request) throws Exception {
		String iface = request.optString("iface_code");
		String sessionId = request.isNull("session_id") ? null : request.optString("session_id");
		JSONObject params = request.optJSONObject("params");
		JSONObject headers = request.optJSONObject("headers");
		Call call = new Call(iface, sessionId, params == null ? new JSONObject() : params,
				headers == null ? new JSONObject() : headers);
		try {
			JSONObject out;
			if (iface.contains(",")) {
				out = new JSONObject();
				for (String one : iface.split(",")) {
					out.put(one, handle(new Call(one, sessionId, call.params, call.headers)));
				}
				// the first code's fields also stand at the top level, where the app reads them
				JSONObject first = out.getJSONObject(iface.split(",")[0]);
				JSONArray names = first.names();
				for (int i = 0; names != null && i < names.length(); i++) {
					out.put(names.getString(i), first.get(names.getString(i)));
				}
			} else {
				out = handle(call);
			}
			out.put("result_code", "0");
			out.put("result_msg", out.optString("result_msg", "成功"));
			return out;
		} catch (Failure f) {
			return result(f.code, f.getMessage());
		}
	}

	private JSONObject handle(Call call) throws Exception {
		Handler handler = handlers.get(call.iface);
		if (handler == null) {
			throw new Failure("404", "未知接口 " + call.iface);
		}
		JSONObject out = handler.handle(call);
		return out == null ? new JSONObject() : out;
	}

	private static JSONObject result(String code, String msg) throws Exception {
		return new JSONObject().put("result_code", code).put("result_msg", msg);
	}

	/** Opens a session for the account and returns its id. */
	public synchronized String openSession(JSONObject account) {
		String id = UUID.randomUUID().toString();
		sessions.put(id, account);
		return id;
	}

	public synchronized void closeSession(String id) {
		sessions.remove(id);
	}

	/** A time as the stand-in keeps it: "yyyy-MM-dd HH:mm:ss". */
	static String time(long ms) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(ms));
	}

	static String now() {
		return time(System.currentTimeMillis());
	}

	/** The first row whose field equals the value, or null. */
	static JSONObject find(JSONArray rows, String field, String value) {
		for (int i = 0; rows != null && i < rows.length(); i++) {
			JSONObject row = rows.optJSONObject(i);
			if (row.optString(field).equals(value)) {
				return row;
			}
		}
		return null;
	}

	static int indexOf(JSONArray a, String v) {
		for (int i = 0; i < a.length(); i++) {
			if (a.optString(i).equals(v)) {
				return i;
			}
		}
		return -1;
	}

	static byte[] resource(String name) throws IOException {
		InputStream in = StandInServer.class.getResourceAsStream(name);
		if (in == null) {
			throw new IOException("no resource " + name);
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	public static void main(String[] args) throws Exception {
		StandInServer server = new StandInServer().start(DEFAULT_PORT, DEFAULT_HTTP_PORT);
		System.out.println("stand-in server on 127.0.0.1:" + server.getPort() + ", files on " + server.url(""));
		Thread.currentThread().join();
	}
}
