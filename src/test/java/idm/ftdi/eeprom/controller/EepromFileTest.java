/*
 * Writes three words with EepromFile and reads them back. The file is expected to hold a header
 * line and then one 16-digit binary line per word, so 0xFFFF is sixteen ones on the third line,
 * and readFile returns the words alone, in order.
 */
package idm.ftdi.eeprom.controller;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class EepromFileTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writtenWordsAreReadBackInOrderWithoutTheHeader() throws Exception {
		File file = folder.newFile("image.eeprom");
		EepromFile.writeFile(file, "101", new ArrayList<Integer>(Arrays.asList(1, 0xFFFF, 0x8000)));

		List<String> lines = Files.readAllLines(file.toPath());
		assertEquals(4, lines.size());
		assertEquals("1111111111111111", lines.get(2));
		assertEquals(Arrays.asList(1, 0xFFFF, 0x8000), EepromFile.readFile(file));
	}
}
