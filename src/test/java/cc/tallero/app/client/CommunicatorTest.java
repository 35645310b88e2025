/*
 * Runs the client's Communicator against a local StandInServer, which is started fresh before each
 * test and stopped after it. One test checks a courier login's result code and returned fields,
 * then shows that a session's first logout succeeds and a second one gives code 205. The other
 * checks that a wrong password gives code 101 with the server's own message.
 */
package cc.tallero.app.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import server.StandInServer;

public class CommunicatorTest {
	private StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = new StandInServer().start(0, 0);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private Response login(String password) throws Exception {
		Communicator com = new Communicator(null);
		com.connect("127.0.0.1", server.getPort());
		Request req = Request.build("appCusFacadeService.login");
		req.addParameter("username", "courier01");
		req.addParameter("password", password);
		req.addParameter("member_type", "Courier");
		return com.exec(req);
	}

	@Test
	public void loginRoundTripGivesASessionThatLogoutEnds() throws Exception {
		Response resp = login("123456");
		assertEquals("0", resp.getResultCode());
		assertEquals("10001", resp.getString("user_id"));
		assertEquals(100.5, resp.getDouble("balance_available"), 0.001);
		String session = resp.getString("session_id");
		assertNotNull(session);

		// A second Communicator opens its own connection here, so logout takes the session id from
		// login's response rather than any state left in the connection that logged in.
		Communicator com = new Communicator(null);
		com.connect("127.0.0.1", server.getPort());
		assertEquals("0", com.exec(Request.build("appCusFacadeService.logout", session)).getResultCode());
		assertEquals("205", com.exec(Request.build("appCusFacadeService.logout", session)).getResultCode());
	}

	@Test
	public void wrongPasswordIsRefusedWithTheServersMessage() throws Exception {
		Response resp = login("wrong");
		assertEquals("101", resp.getResultCode());
		assertEquals("用户名或密码错误", resp.getResultMsg());
	}
}
