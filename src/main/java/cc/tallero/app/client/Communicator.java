/*
 * Sends one request and reads its single reply over a fresh TCP socket for each exec call. connect
 * only validates and resolves the address. exec then opens the socket, writes the request as a
 * length-prefixed UTF-8 JSON packet, reads the length-prefixed reply and parses it into a
 * Response, and the socket is closed in every case. connect must run before exec, and
 * setReadTimeout takes effect from the next exec.
 */
package cc.tallero.app.client;

import android.content.Context;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

import org.apache.http.conn.ConnectTimeoutException;

/**
 * One TCP connection per call. A packet is a 4-byte big-endian length and that many bytes of
 * UTF-8 JSON, both ways.
 */
public class Communicator {
	private static final int CONNECT_TIMEOUT = 10 * 1000;
	/**
	 * A reply length above 16 MiB is refused before any buffer is allocated, so a corrupt length
	 * cannot force a huge array.
	 */
	private static final int MAX_PACKET = 16 * 1024 * 1024;
	private InetSocketAddress address;
	private int readTimeout = 20 * 1000;

	public Communicator(Context context) {
	}

	/** Checks the address; the connection itself is made by exec. */
	public void connect(String ip, int port) {
		if (ip == null || ip.trim().length() == 0) {
			throw new IllegalArgumentException("no server address");
		}
		address = new InetSocketAddress(ip.trim(), port);
		// A host name that cannot be resolved is rejected here rather than on the first exec.
		if (address.isUnresolved()) {
			throw new IllegalArgumentException("unknown server address " + ip);
		}
	}

	public void setReadTimeout(int millis) {
		readTimeout = millis;
	}

	public Response exec(Request request) throws IOException {
		if (address == null) {
			throw new IllegalArgumentException("not connected");
		}
		Socket socket = new Socket();
		try {
			try {
				socket.connect(address, CONNECT_TIMEOUT);
			} catch (SocketTimeoutException e) {
				// Rethrown so callers can tell a connect timeout from a read timeout, which still
				// arrives as SocketTimeoutException.
				throw new ConnectTimeoutException("connect to " + address + " timed out");
			}
			// The read timeout applies to each blocking read, so a silent server makes readInt or
			// readFully throw SocketTimeoutException after readTimeout ms.
			socket.setSoTimeout(readTimeout);
			byte[] body = request.toJSONString().getBytes(StandardCharsets.UTF_8);
			DataOutputStream out = new DataOutputStream(socket.getOutputStream());
			// writeInt sends the length as 4 big-endian bytes; for example, a 300-byte body is
			// preceded by 00 00 01 2C.
			out.writeInt(body.length);
			out.write(body);
			out.flush();
			DataInputStream in = new DataInputStream(socket.getInputStream());
			byte[] answer;
			try {
				int length = in.readInt();
				if (length < 0 || length > MAX_PACKET) {
					throw new DataPackageException("bad packet length " + length);
				}
				answer = new byte[length];
				in.readFully(answer);
			} catch (EOFException e) {
				throw new DataPackageException("packet cut short", e);
			}
			return Response.parse(new String(answer, StandardCharsets.UTF_8));
		} finally {
			socket.close();
		}
	}
}
