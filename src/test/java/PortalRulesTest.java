/*
 * Tests the portal classes one rule at a time, outside the page flow: menu sorting, a failing
 * task's listener calls, a request that cannot connect, saved login records and a byte-limited
 * body stream. One boot before all tests makes a MIDlet current, so the shared AppHost can be
 * built from it.
 */
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

/** The rules the portal jobs rest on: menu parsing, load and request errors, the login save, the body limit. */
public class PortalRulesTest {
	static AppHost host;

	@BeforeClass
	public static void boot() throws Exception {
		Phone.boot("http://localhost:1/");
		host = new AppHost(MIDletBridge.getCurrentMIDlet());
	}

	@Test
	public void menuItemsAreSortedByPriorityAndStopAtTheFirstGap() throws Exception {
		Hashtable<String, String> fields = new Hashtable<>();
		// Rows are text, priority, type. B has priority 1 and comes first, while A and C tie at 2
		// and keep their index order, giving B|A|C|.
		String[][] items = { { "A", "2", "9" }, { "B", "1", "4" }, { "C", "2", "1" } };
		for (int n = 0; n < 3; n++) {
			fields.put("Text" + n, items[n][0]);
			fields.put("Uri" + n, "u" + n);
			fields.put("Priority" + n, items[n][1]);
			fields.put("Type" + n, items[n][2]);
		}
		// Index 3 is never set, so the item at index 4 lies past the gap and must not appear.
		fields.put("Text4", "after the gap");
		fields.put("Uri4", "u4");
		MenuScreen screen = new MenuScreen(host);
		screen.loadAttributes(fields, "text/plain", 0, null);
		// With text/plain and no body stream, the same fields are expected to give no items.
		assertEquals("", Phone.labels(screen));
		screen.loadAttributes(fields, "image/png", 0, new ByteArrayInputStream(new byte[0]));
		assertEquals("B|A|C|", Phone.labels(screen));
		Vector<?> commands = (Vector<?>) Phone.get(screen, "commands");
		assertEquals(8, ((MenuCommand) commands.elementAt(1)).getCommandType());
		assertEquals(4, ((MenuCommand) commands.elementAt(0)).getCommandType());
	}

	@Test
	public void failedWorkGoesToOnErrorAndSkipsOnFinish() {
		StringBuilder calls = new StringBuilder();
		BackgroundTask task = new BackgroundTask(host) {
			protected void doWork() {
				throw new IllegalStateException("down");
			}
		};
		task.setListener(new LoadListener() {
			public void onStart() {
				calls.append("start ");
			}

			public void onFinish() {
				calls.append("finish ");
			}

			public void onError(Exception e) {
				calls.append("error ").append(e.getMessage());
			}
		});
		// Calling run() on this thread makes every listener call happen before the assertion:
		// onStart, then onError with the thrown exception, and no onFinish.
		task.run();
		assertEquals("start error down", calls.toString());
	}

	@Test
	public void requestRethrowsTheConnectionsFailure() throws Exception {
		HttpRequest request = new HttpRequest();
		request.owner = host;
		request.method = HttpConnection.GET;
		request.url = "http://localhost:1/";
		request.connection = (HttpConnection) Connector.open(request.url);
		// The test expects the failure to connect to port 1 to surface here as an IOException.
		assertThrows(IOException.class, request::getResponseCode);
	}

	@Test
	public void loginIsSavedAsRecordsOneToSevenUnlessStatusIsZero() throws Exception {
		RecordWriter skipped = new RecordWriter("skipped", "u", "n", "s", "0", "v", "t", new byte[] { 1 });
		skipped.run();
		// Status "0" must leave no store behind, so opening the store without create throws.
		assertThrows(RecordStoreNotFoundException.class, () -> RecordStore.openRecordStore("skipped", false));
		RecordWriter writer = new RecordWriter("saved", "u", "n", "s", "1", "v", "t", new byte[] { 1, 2 });
		writer.run();
		assertNull(writer.getError());
		RecordStore store = RecordStore.openRecordStore("saved", false);
		// Record IDs start at 1, so the seven values after the store name become records 1 to 7 in
		// order: "n" is record 2 and the two bytes are record 7.
		assertEquals(7, store.getNumRecords());
		assertEquals("n", new String(store.getRecord(2)));
		assertEquals(2, store.getRecord(7).length);
		store.closeRecordStore();
	}

	@Test
	public void bodyReadsStopAtTheContentLength() throws Exception {
		LimitedInputStream in = new LimitedInputStream(new ByteArrayInputStream(new byte[10]), 4);
		// The limit is 4 of the 10 bytes: 3 are read, a second 3-byte read gets the 1 byte left,
		// then the stream reports its end.
		assertEquals(3, in.read(new byte[3], 0, 3));
		assertEquals(1, in.read(new byte[3], 0, 3));
		assertEquals(-1, in.read());
		LimitedInputStream skipping = new LimitedInputStream(new ByteArrayInputStream(new byte[10]), 4);
		// skip(9) is cut to the 4 allowed bytes, which leaves nothing to read.
		assertEquals(4, skipping.skip(9));
		assertEquals(-1, skipping.read(new byte[3], 0, 3));
	}
}
