/*
 * Walks the cursor of Log over three messages and expects next and previous to stay on the last
 * and the first message rather than run past either end.
 */
package arto.guiutilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class LogTest {

	@Test
	public void cursorStaysOnTheLastAndFirstMessageAtTheEnds() {
		Log log = new Log();
		log.info("a");
		log.warning("b");
		log.error("c");
		assertEquals("c", log.next().getText());
		assertEquals("c", log.next().getText());
		assertEquals("b", log.previous().getText());
		assertEquals("a", log.previous().getText());
		assertEquals("a", log.previous().getText());
		assertFalse(log.hasPrevious());
		assertEquals("b", log.next().getText());
	}
}
