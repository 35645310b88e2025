package cc.tallero.app.app4courier;

import org.junit.After;
import org.junit.Before;

import server.StandInServer;

/** A test against a fresh backend stand-in, started (see Backend.start) before each test and stopped after it. */
public abstract class WithBackend {
	protected StandInServer server;

	@Before
	public void startBackend() throws Exception {
		server = Backend.start();
	}

	@After
	public void stopBackend() {
		server.stop();
	}
}
