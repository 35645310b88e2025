package cc.tallero.app.client;

import java.io.IOException;

/**
 * A packet from the server that is not a well-formed length-prefixed JSON object.
 */
public class DataPackageException extends IOException {
	private static final long serialVersionUID = 1L;

	public DataPackageException(String message) {
		super(message);
	}

	public DataPackageException(String message, Throwable cause) {
		super(message, cause);
	}
}
