/*
 * Checks that DebugLogger falls back to level INFO when it can find no resource. A second copy of
 * the class is loaded through a loader of the test's own, whose parent is null, and its getLogger
 * is called by reflection.
 */
package arto.guiutilities;

import static org.junit.Assert.assertEquals;

import java.io.IOException;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.junit.Test;

public class DebugLoggerTest {

	@Test
	public void missingPropertiesFallBackToInfo() throws Exception {
		// DebugLogger loaded again where no resource can be found
		ClassLoader bare = new ClassLoader(null) {
			@Override
			protected Class<?> findClass(String name) throws ClassNotFoundException {
				try (InputStream in = DebugLoggerTest.class.getResourceAsStream("/" + name.replace('.', '/') + ".class")) {
					byte[] code = in.readAllBytes();
					return defineClass(name, code, 0, code.length);
				} catch (IOException e) {
					throw new ClassNotFoundException(name, e);
				}
			}
		};
		// The cast to Logger holds because java.util.logging comes from the bootstrap loader that
		// both copies share, while this copy of DebugLogger can only be reached by name.
		Logger logger = (Logger) Class.forName(DebugLogger.class.getName(), true, bare)
				.getMethod("getLogger", String.class).invoke(null, "bare");
		assertEquals(Level.INFO, logger.getLevel());
	}
}
