/*
 * Checks how commands are built from address fields and how registers that share one word keep
 * each other's bits when set, merged or read back.
 */
package idm.ftdi.eeprom.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import org.junit.Test;

public class EepromModelTest {

	@Test
	public void varCommandPlacesTheAddressAndRefusesOthers() throws Exception {
		Commands commands = new Commands(HardWareInterface.OWI);
		commands.addCommand(new Command("READ", 0b10000000, 6, 0, null, false, true));
		commands.addCommand(new Command("RESET", 0b11110000, 0, -1, null, false, false));
		// The expected 0x87 is 0x80 plus the low six bits of 0x47, which are 0x07. WRITE was never
		// added and RESET takes no address, so both must fail with their title in the message.
		assertEquals(0x87, commands.getCommandRead(0x47));
		for (String title : new String[] { "WRITE", "RESET" }) {
			try {
				commands.getVarCommand(title, 1);
				fail(title);
			} catch (EepromException e) {
				assertTrue(e.getMessage().contains(title));
			}
		}
	}

	@Test
	public void registersSharingAWordKeepEachOthersBits() {
		EepromModel model = new EepromModel("chip");
		model.addReg("LOW", 4, 2, 0, false, false);
		model.addReg("HIGH", 3, 2, 4, false, false);
		model.setValueReg("LOW", 0x9);
		model.setValueReg("HIGH", 0x5);
		// HIGH = 5 replaces bits 4 to 6 of 0xF0FF (0x70 becomes 0x50) and leaves the rest of the
		// given word as it is: 0xF0DF.
		assertEquals(0xF0DF, model.getWord(0xF0FF, "HIGH"));

		// (0xFF3F >> 4) & 7 = 3, and word 2 becomes 3 << 4 | 9 = 0x39.
		model.setValueRegDisplaced("HIGH", 0xFF3F);
		assertEquals(3, model.getValue("HIGH"));
		assertEquals(0x9, model.getValue("LOW"));
		assertEquals(0x39, model.getEeprom().getValue(2));
	}
}
