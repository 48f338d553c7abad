/*
 * Writes the 24 strings t0 to t23 with writeUTF into hovr/hovr.dat under a temp directory. It then
 * loads class q again through a loader that puts that directory first and checks four of its
 * fields by index.
 */
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;

import org.microemu.app.Headless;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** P6: the wrapper's texts come from /hovr/hovr.dat when it is there, English otherwise. */
public class WrapperTextsTest {
	@Test
	public void textsComeFromHovrDatWhenPresent() throws Exception {
		File dir = Files.createTempDirectory("hovr").toFile();
		new File(dir, "hovr").mkdir();
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(new File(dir, "hovr/hovr.dat")))) {
			for (int i = 0; i < 24; i++) {
				out.writeUTF("t" + i);
			}
		}
		URL[] path = { dir.toURI().toURL(), q.class.getProtectionDomain().getCodeSource().getLocation(),
				Headless.class.getProtectionDomain().getCodeSource().getLocation() };
		// With the platform loader as parent, the test's own copy of q is out of reach, so forName
		// loads and initializes a fresh one that reads the file. The last assertion shows that the
		// test's copy still holds English.
		try (URLClassLoader loader = new URLClassLoader(path, ClassLoader.getPlatformClassLoader())) {
			Class<?> texts = Class.forName("q", true, loader);
			assertEquals("t6", texts.getField("gotoGameText").get(null));
			assertEquals("t11", texts.getField("errorText").get(null));
			assertEquals("t21", texts.getField("saveLoginErrorText").get(null));
			assertEquals("t23", texts.getField("networkHint").get(null));
		}
		assertEquals("Goto Game", q.gotoGameText);
	}
}
