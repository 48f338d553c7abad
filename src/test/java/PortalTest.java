
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import com.sun.net.httpserver.HttpServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P1, P3, P4: the portal's pages as a user walks through them, against the stand-in server. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PortalTest {
	static HttpServer server;
	static String base;
	static MenuScreen startPage;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 takes a free port, and base is built from the port actually bound.
		server = PortalServer.start(0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		Phone.boot(base);
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	@Test
	public void a_startPageShowsItsMenuWithGotoGame() throws Exception {
		MenuScreen start = Phone.page("Portal");
		// The expected order puts Goto Game before the server's three links, which carry
		// priorities 1 to 3.
		Phone.await("Goto Game", () -> Phone.labels(start).equals("Goto Game|News|Login|Broken link|"));
		assertTrue(Phone.get(start, "splash") != null);
	}

	@Test
	public void b_menuItemLoadsItsPageWithTheRequestHeaders() throws Exception {
		Phone.choose(Phone.page("Portal"), "News");
		MenuScreen news = Phone.page("News");
		assertEquals("Goto Game|Back to start|", Phone.labels(news));
		assertEquals("HovrBrowserV3.3", PortalServer.lastRequest.getFirst("X-hovr-user-agent"));
		assertEquals("YOUR_APP_ID", PortalServer.lastRequest.getFirst("App-id"));
		// The Url header holds the page URL percent-encoded, so with the server on port 8090 it
		// would read http%3A%2F%2Flocalhost%3A8090%2Fnews.
		assertEquals("http%3A%2F%2Flocalhost%3A" + server.getAddress().getPort() + "%2Fnews",
				PortalServer.lastRequest.getFirst("Url"));
		Phone.choose(news, "Back to start");
		Phone.page("Portal");
	}

	@Test
	public void c_failedRequestShowsTheErrorOverThePage() throws Exception {
		startPage = Phone.page("Portal");
		Phone.choose(startPage, "Broken link");
		Phone.await("error", () -> Phone.current() instanceof Alert);
		Alert alert = (Alert) Phone.current();
		assertEquals(q.errorText, alert.getTitle());
		// The server answers /missing with a 404, and the alert text is q.responsePrefix followed
		// by that code.
		assertEquals(q.responsePrefix + "404", alert.getString());
	}

	@Test
	public void d_formPostsItsChoicesAndSavesTheLogin() throws Exception {
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(startPage); // dismiss the error
		Phone.choose(Phone.page("Portal"), "Login");
		// The wait ignores an AppHost, so only the form built from the GET /login reply counts.
		Phone.await("the form", () -> Phone.current() instanceof Form && !(Phone.current() instanceof AppHost));
		Form form = (Form) Phone.current();
		assertEquals(2, form.size());
		ValueChoiceGroup user = (ValueChoiceGroup) form.get(0);
		assertEquals("user", user.getName());
		// Index 1 of the user field is player, so the reply page is titled Welcome player.
		user.setSelectedIndex(1, true);
		AppHost host = (AppHost) Phone.get(form, "listener");
		host.commandAction((Command) Phone.get(host, "sendCommand"), form);
		Phone.page("Welcome player");
		assertEquals("Goto Game|Back to start|", Phone.labels((MenuScreen) Phone.current()));
		RecordStore store = RecordStore.openRecordStore("hovr", false);
		assertEquals(base + "login", new String(store.getRecord(1)));
		assertEquals("player", new String(store.getRecord(2)));
		// The value is s1 because this is the first login POST the server has handled since it
		// started.
		assertEquals("s1", new String(store.getRecord(3)));
		assertEquals("1", new String(store.getRecord(4)));
		assertTrue(store.getRecord(7).length > 0);
		store.closeRecordStore();
	}
}
