/*
 * Reads the description_SENSOR texts by block name for the English and the Russian locale,
 * covering page ids as well as registers, and expects an empty string for a name that has no
 * block.
 */
package idm.ftdi.programmator.view;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

public class DescriptionReaderTest {

	@Test
	public void blocksAreReadByNameInEachLanguage() throws Exception {
		DescriptionReader english = new DescriptionReader("description_SENSOR", new Locale("en"));
		DescriptionReader russian = new DescriptionReader("description_SENSOR", new Locale("ru"));
		assertEquals("Settings", english.getDescription("PAGE_DEF"));
		assertEquals("Выходы", russian.getDescription("OUTPUTS"));
		assertEquals("Measured angle, 0 to 8191 for one turn.", english.getDescription("ANGLE_OUT"));
		assertEquals("", english.getDescription("NO_SUCH_REGISTER"));
	}
}
