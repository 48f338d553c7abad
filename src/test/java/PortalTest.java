import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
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
		server = PortalServer.start(0);
		base = "http://localhost:" + server.getAddress().getPort() + "/";
		Phone.boot(base);
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
	}

	static MenuScreen page(String title) throws Exception {
		Phone.await("page " + title, () -> Phone.current() instanceof MenuScreen
				&& title.equals(titleOf(Phone.current())));
		return (MenuScreen) Phone.current();
	}

	static String titleOf(Object screen) {
		try {
			return (String) Phone.get(screen, "titleText");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	static String labels(MenuScreen screen) throws Exception {
		StringBuilder text = new StringBuilder();
		for (Object c : (Vector<?>) Phone.get(screen, "commands")) {
			text.append(((Command) c).getLabel()).append('|');
		}
		return text.toString();
	}

	/** Opens the page's menu with the left soft key and presses the item's digit. */
	static void choose(MenuScreen screen, String label) throws Exception {
		Vector<?> commands = (Vector<?>) Phone.get(screen, "commands");
		int index = 0;
		while (!((Command) commands.elementAt(index)).getLabel().equals(label)) {
			index++;
		}
		screen.keyPressed(-6);
		screen.keyPressed(Canvas.KEY_NUM1 + index);
	}

	@Test
	public void a_startPageShowsItsMenuWithGotoGame() throws Exception {
		MenuScreen start = page("Portal");
		Phone.await("Goto Game", () -> {
			try {
				return labels(start).equals("Goto Game|News|Login|Broken link|");
			} catch (Exception e) {
				return false;
			}
		});
		assertTrue(Phone.get(start, "splash") != null);
	}

	@Test
	public void b_menuItemLoadsItsPageWithTheRequestHeaders() throws Exception {
		choose(page("Portal"), "News");
		MenuScreen news = page("News");
		assertEquals("Goto Game|Back to start|", labels(news));
		assertEquals("HovrBrowserV3.3", PortalServer.lastRequest.getFirst("X-hovr-user-agent"));
		assertEquals("YOUR_APP_ID", PortalServer.lastRequest.getFirst("App-id"));
		assertEquals("http%3A%2F%2Flocalhost%3A" + server.getAddress().getPort() + "%2Fnews",
				PortalServer.lastRequest.getFirst("Url"));
		choose(news, "Back to start");
		page("Portal");
	}

	@Test
	public void c_failedRequestShowsTheErrorOverThePage() throws Exception {
		startPage = page("Portal");
		choose(startPage, "Broken link");
		Phone.await("error", () -> Phone.current() instanceof Alert);
		Alert alert = (Alert) Phone.current();
		assertEquals(q.errorText, alert.getTitle());
		assertEquals(q.responsePrefix + "404", alert.getString());
	}

	@Test
	public void d_formPostsItsChoicesAndSavesTheLogin() throws Exception {
		Display.getDisplay(MIDletBridge.getCurrentMIDlet()).setCurrent(startPage); // dismiss the error
		choose(page("Portal"), "Login");
		Phone.await("the form", () -> Phone.current() instanceof Form && !(Phone.current() instanceof AppHost));
		Form form = (Form) Phone.current();
		assertEquals(2, form.size());
		ValueChoiceGroup user = (ValueChoiceGroup) form.get(0);
		assertEquals("user", user.getName());
		user.setSelectedIndex(1, true);
		AppHost host = (AppHost) Phone.get(form, "listener");
		host.commandAction((Command) Phone.get(host, "sendCommand"), form);
		page("Welcome player");
		assertEquals("Goto Game|Back to start|", labels((MenuScreen) Phone.current()));
		RecordStore store = RecordStore.openRecordStore("hovr", false);
		assertEquals(base + "login", new String(store.getRecord(1)));
		assertEquals("player", new String(store.getRecord(2)));
		assertEquals("s1", new String(store.getRecord(3)));
		assertEquals("1", new String(store.getRecord(4)));
		assertTrue(store.getRecord(7).length > 0);
		store.closeRecordStore();
	}
}
