import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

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
		Files.writeString(jad.toPath(), "MIDlet-1: ampe,,WRAPPER\nMIDlet-Name: ampe\nMIDlet-Vendor: ampe\n"
				+ "MIDlet-Version: 1.0\nPortal-Url: " + portalUrl + "\n");
		Headless.main(new String[] { "--usesystemclassloader", "WRAPPER", "--propertiesjad", jad.getPath() });
		return (WRAPPER) MIDletBridge.getCurrentMIDlet();
	}

	static Displayable current() {
		return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
	}

	/** Waits up to 30 s for the condition. */
	static void await(String what, BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 600; i++) {
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		fail("timed out waiting for " + what + "; showing " + current());
	}

	/** Reads a field that the code keeps to itself. */
	static Object get(Object owner, String name) throws Exception {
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
}
