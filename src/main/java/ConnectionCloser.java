/*
 * Thread that closes its connection, output and input, in that order, through AppHost helpers, off
 * the calling thread.
 */
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;

final class ConnectionCloser extends Thread {
	HttpConnection connection;
	OutputStream output;
	InputStream input;

	public final void run() {
		AppHost.closeConnection(connection);
		AppHost.closeOutput(output);
		AppHost.closeInput(input);
	}
}
