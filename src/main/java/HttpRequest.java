/*
 * Sends an HTTP request on a second thread while the caller blocks for the status. getResponseCode
 * starts run on a new thread and waits on this object; run configures and sends the request,
 * stores the status or exception, then sets done and notifies. The fields connection, method, url
 * and owner must be set first.
 */
import java.io.IOException;
import java.io.OutputStream;

import javax.microedition.io.HttpConnection;
import javax.microedition.io.OutputConnection;
import javax.microedition.lcdui.Displayable;

final class HttpRequest implements Runnable {
	AppHost owner;
	private int responseCode;
	HttpConnection connection = null;
	int mode;
	OutputStream outputStream = null;
	String method;
	private boolean done = false;
	private Exception error;
	String url;
	String postBody;

	public final int getResponseCode() throws IOException {
		synchronized (this) {
			try {
				// Started while this thread holds the lock, so run cannot reach its notifyAll
				// until wait has released the monitor.
				new Thread(this).start();
				this.wait(0L);
			} catch (Exception ex) {
			}
		}
		// A wait that ends early, for example by interruption, leaves done false and is reported
		// as a timeout.
		if (!done) {
			throw new IOException("TIMEOUT");
		}
		if (error != null) {
			throw rethrowUnchecked(error);
		}
		return responseCode;
	}

	public final void run() {
		try {
			((Displayable) owner).setTitle(q.sendingText);

			connection.setRequestMethod(this.method);
			StringBuffer buffer = new StringBuffer();
			AppHost.encodeUrl(this.url, buffer);
			connection.setRequestProperty(
					"Url",
					buffer.toString());
			connection.setRequestProperty(
					"X-Hovr-User-Agent",
					"HovrBrowserV3.3");

			String device;
			// A Device app property replaces the fixed user-agent value set just above.
			if ((device = AppHost.getMidlet(owner).getAppProperty("Device")) != null) {
				connection.setRequestProperty(
						"X-Hovr-User-Agent", device);
			}
			if (AppHost.getContentType(owner) != null) {
				connection.setRequestProperty(
						"Content-Type-Hack",
						AppHost.getContentType(owner));
			}
			if (this.postBody != null) {
				connection.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				this.outputStream = ((OutputConnection) connection)
						.openOutputStream();
				this.outputStream.write(this.postBody.getBytes());
			}
			this.responseCode = connection.getResponseCode();
		} catch (Exception ex) {
			error = ex;
		}
		synchronized (this) {
			try {
				this.done = true;
				this.notifyAll();
			} catch (Exception ex) {
			}
		}
	}

	// rethrows the stored exception without declaring its checked type
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
