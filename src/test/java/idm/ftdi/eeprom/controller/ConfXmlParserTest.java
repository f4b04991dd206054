/*
 * Reads the program's own configuration file through ConfXmlParser and checks what it yields: the
 * OWI commands with their address fields, the page list and sizes, each register's editor kind and
 * number format, and the flags that mark a register read-only or erasable.
 */
package idm.ftdi.eeprom.controller;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import idm.ftdi.eeprom.model.Commands;
import idm.ftdi.eeprom.model.EepromModel;
import idm.ftdi.eeprom.model.HardWareInterface;
import idm.ftdi.programmator.view.regrepresentation.NumFormatEnum;
import idm.ftdi.programmator.view.regrepresentation.RegViews;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

import org.junit.Test;

public class ConfXmlParserTest {

	private final ConfXmlParser parser = new ConfXmlParser(EepromController.CONF_FILE_NAME);

	@Test
	public void commandsCarryTheirAddressFields() throws Exception {
		Commands commands = parser.getEepromModel().getCommands(HardWareInterface.OWI);
		// Read, write and erase all take the address in their low bits: address 5 gives 0x85 to
		// read and 0x45 to write, and erase turns 0x45 into 0xC5 under its 0xC0 code.
		assertEquals(0x85, commands.getCommandRead(5));
		assertEquals(0x45, commands.getCommandWrite(5));
		assertEquals(0xC5, commands.getCommandErase(0x45));
		assertTrue(commands.getCommand("WRITE").isUserData());
		assertNull(commands.getCommand("READ").getData());
		assertEquals(Integer.valueOf(0), commands.getCommand("ERASE").getData());
	}

	@Test
	public void pagesViewsAndReadonlyComeFromTheFile() {
		EepromModel model = parser.getEepromModel();
		RegViews views = parser.getRepresentations();
		assertEquals("SENSOR", model.getProgrammatorTitle());
		assertArrayEquals(new String[] { "PAGE_DEF", "OUTPUTS" }, views.getPageIds());
		assertEquals("DIR", views.getPage(0).getRegisterTitles()[0]);
		assertEquals(7, views.getPage("OUTPUTS").getSize());

		assertTrue(views.getView("DIR").getComponent() instanceof JCheckBox);
		assertEquals(4, ((JComboBox<?>) views.getView("HYST").getComponent()).getItemCount());
		assertEquals(NumFormatEnum.DEC, views.getView("FILTER").getFormat());
		assertEquals(NumFormatEnum.SDEC, views.getView("OFFSET_X").getFormat());
		assertEquals(NumFormatEnum.HEX, views.getView("ZERO_POS").getFormat());

		assertTrue(model.getReg("ZERO_POS").isErase());
		// The read-only flag must agree between the model register and its view, checked as set
		// for CHIP_ID and as clear for GAIN.
		assertTrue(model.getReg("CHIP_ID").isReadonly() && views.getView("CHIP_ID").isReadonly());
		assertFalse(model.getReg("GAIN").isReadonly() || views.getView("GAIN").isReadonly());
		assertEquals(8, model.getEeprom().getLength());
	}
}
