import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import static org.junit.Assert.fail;

/**
 * Boots MicroEmulator in the test's JVM and starts WRAPPER as a phone does, with a descriptor whose
 * Portal-Url is the given one. One MIDlet a JVM: surefire forks one for each test class.
 */
final class Phone {
	static WRAPPER boot(String portalUrl) throws Exception {
		File jad = File.createTempFile("ampe", ".jad");
		jad.deleteOnExit();
		// MIDlet-1 names WRAPPER as the class to start; the start and exit page names are appended
		// to Portal-Url.
		Files.writeString(jad.toPath(), "MIDlet-1: ampe,,WRAPPER\nMIDlet-Name: ampe\nMIDlet-Vendor: ampe\n"
				+ "MIDlet-Version: 1.0\nPortal-Url: " + portalUrl + "\n");
		// The system class loader lets the tests and the MIDlet share classes, so the tests see
		// the game's static fields.
		Headless.main(new String[] { "--usesystemclassloader", "WRAPPER", "--propertiesjad", jad.getPath() });
		return (WRAPPER) MIDletBridge.getCurrentMIDlet();
	}

	/** The stand-in portal on a free port, and the phone started against it, on the start page. */
	static WRAPPER bootWithPortal() throws Exception {
		// Port 0 lets the system pick a free port.
		com.sun.net.httpserver.HttpServer server = PortalServer.start(0);
		WRAPPER midlet = boot("http://localhost:" + server.getAddress().getPort() + "/");
		// The start page is ready once its title is set.
		await("the start page", () -> current() instanceof MenuScreen && titleOf(current()) != null);
		return midlet;
	}

	/** Goto Game on the start page, then the game's canvas. */
	static Animator startGame() throws Exception {
		choose((MenuScreen) current(), q.gotoGameText);
		await("the game", () -> current() instanceof Animator);
		return (Animator) current();
	}

	/** Holds a key for a few frames, as a thumb does. */
	static void press(Animator canvas, int keyCode) throws InterruptedException {
		canvas.keyPressed(keyCode);
		Thread.sleep(120);
		canvas.keyReleased(keyCode);
		Thread.sleep(120);
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits up to 60 s for the condition. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		// 1200 checks 50 ms apart give 60 s.
		for (int i = 0; i < 1200; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what + "; showing " + current());
	}

	/** Reads a field that the code keeps to itself. */
	static Object get(Object owner, String name) throws Exception {
		// Walks up the class chain, since the field may be declared in a superclass.
		for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field field = c.getDeclaredField(name);
				field.setAccessible(true);
				return field.get(owner);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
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

	static String labels(MenuScreen screen) {
		StringBuilder text = new StringBuilder();
		try {
			for (Object c : (Vector<?>) Phone.get(screen, "commands")) {
				text.append(((Command) c).getLabel()).append('|');
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		return text.toString();
	}

	static java.util.List<String> items(MenuScreen screen) {
		return java.util.Arrays.asList(labels(screen).split("\\|"));
	}

	/** Opens the page's menu with the left soft key and presses the item's digit. */
	static void choose(MenuScreen screen, String label) throws Exception {
		await("the command " + label, () -> items(screen).contains(label));
		int index = items(screen).indexOf(label);
		// -6 opens the menu; items are numbered from 1, so index 0 is KEY_NUM1.
		screen.keyPressed(-6);
		screen.keyPressed(Canvas.KEY_NUM1 + index);
	}
}
