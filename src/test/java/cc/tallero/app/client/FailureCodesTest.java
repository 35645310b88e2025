/*
 * Drives CommonTask.callAndReturn against real local sockets to check which local result code each
 * network failure becomes: "000" for a port with nothing listening and "003" for a reply that
 * cannot be parsed. A third test uses a Communicator directly and checks that a read lasting past
 * its timeout throws SocketTimeoutException. Before each CommonTask call, the port is written to
 * GlobalInfo's shared preferences and an activity is built under Robolectric.
 */
package cc.tallero.app.client;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cc.tallero.app.app4courier.asynctask.CommonTask;
import cc.tallero.app.app4courier.util.GlobalInfo;

/** Real network failures come out as CommonTask's local codes. */
@RunWith(RobolectricTestRunner.class)
public class FailureCodesTest {

	private static Response callPort(int port) {
		GlobalInfo.setStringSharedPre("change_port", "new");
		GlobalInfo.setIntSharedPre("sys_port", port);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		return CommonTask.callAndReturn(activity, "appCusFacadeService.logout", null, null);
	}

	/** A server that reads the request, then answers with the given bytes after the given pause. */
	private static ServerSocket answering(byte[] answer, int pauseMillis) throws Exception {
		ServerSocket server = new ServerSocket(0);
		Thread t = new Thread(() -> {
			try (Socket s = server.accept()) {
				DataInputStream in = new DataInputStream(s.getInputStream());
				// Reads the whole request, a four-byte big-endian length followed by that many
				// bytes, so the answer goes out only after the client has finished sending.
				in.readFully(new byte[in.readInt()]);
				Thread.sleep(pauseMillis);
				DataOutputStream out = new DataOutputStream(s.getOutputStream());
				out.write(answer);
				out.flush();
			} catch (Exception ignored) {
			}
		});
		// As a daemon, the thread cannot keep the JVM running if a test ends before a client
		// connects.
		t.setDaemon(true);
		t.start();
		return server;
	}

	@Test
	public void refusedConnectionIs000() throws Exception {
		// Binding port 0 takes a free port, and closing it at once leaves a port with nothing
		// listening on it, so the connection is refused.
		ServerSocket closed = new ServerSocket(0);
		int port = closed.getLocalPort();
		closed.close();
		assertEquals("000", callPort(port).getResultCode());
	}

	@Test
	public void malformedPacketIs003() throws Exception {
		// The length field says 5 and five bytes follow, so the packet frames correctly, but its
		// body is plain text, and the call must report that as 003.
		byte[] garbage = { 0, 0, 0, 5, 'h', 'e', 'l', 'l', 'o' };
		try (ServerSocket server = answering(garbage, 0)) {
			assertEquals("003", callPort(server.getLocalPort()).getResultCode());
		}
	}

	@Test(expected = SocketTimeoutException.class)
	public void readPastTheTimeoutThrowsWhatCommonTaskMapsTo004() throws Exception {
		// The empty answer comes only after 2000 ms, well past the 200 ms read timeout set below,
		// so exec is still waiting when the timeout runs out.
		try (ServerSocket server = answering(new byte[0], 2000)) {
			Communicator com = new Communicator(null);
			com.connect("127.0.0.1", server.getLocalPort());
			com.setReadTimeout(200);
			com.exec(Request.build("appCusFacadeService.logout"));
		}
	}
}
