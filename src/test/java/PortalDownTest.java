/*
 * Boots the phone against a port where nothing listens, then checks that the failed start page
 * leaves an alert whose next screen offers only Goto Game, and that choosing it still opens the
 * game.
 */
import java.net.ServerSocket;

import javax.microedition.lcdui.Alert;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** P3 with the server unreachable, and P2: Goto Game is still offered and starts the game. */
public class PortalDownTest {
	@Test
	public void unreachableServerShowsTheErrorAndGotoGameStartsTheGame() throws Exception {
		int port;
		// Binding to port 0 gets a free port from the system, and closing the socket leaves that
		// port with no listener.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		Phone.boot("http://localhost:" + port + "/");
		Phone.await("error", () -> Phone.current() instanceof Alert);
		Alert alert = (Alert) Phone.current();
		assertEquals(q.errorText, alert.getTitle());
		assertTrue(alert.getString().endsWith(q.gotoGameHint));
		MenuScreen start = (MenuScreen) Phone.get(alert, "nextDisplayable");
		assertEquals("Goto Game|", Phone.labels(start));
		Phone.choose(start, "Goto Game");
		Phone.await("the game", () -> Phone.current() instanceof Animator);
	}
}
