/*
 * Exercises Programmer on boards named in the jd2xx.devices property: a word written to one
 * address reads back unchanged next to another address, erase sends only the command, and opening
 * a name not in the list fails with IOException.
 */
package idm.ftdi.eeprom.programmator;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jd2xx.JD2XX;

import org.junit.Test;

public class ProgrammerTest {

	@Test
	public void writtenWordIsReadBackAndOtherAddressKeepsItsOwn() throws Exception {
		// The names are separated by a comma and a space, and Board 2 is still found by its bare
		// name.
		System.setProperty("jd2xx.devices", "Board 1, Board 2");
		Programmer programmer = new Programmer();
		programmer.setDeviceName("Board 2");
		programmer.openPort();
		programmer.writeWord(0x40 | 3, 0xBEEF);
		programmer.writeWord(0x40 | 4, 0x1234);
		assertEquals(Integer.valueOf(0xBEEF), programmer.readWord(0x80 | 3));
		assertEquals(Integer.valueOf(0x1234), programmer.readWord(0x80 | 4));
		programmer.closePort();
	}

	@Test
	public void chipEraseSendsTheCommandWithoutAWord() throws Exception {
		ByteArrayOutputStream sent = new ByteArrayOutputStream();
		Programmer programmer = new Programmer();
		// The ftdi field is replaced by a JD2XX that records the written bytes, so no device is
		// needed and the exact five bytes can be compared.
		programmer.ftdi = new JD2XX() {
			@Override
			public synchronized void write(byte[] bytes) {
				sent.write(bytes, 0, bytes.length);
			}
		};
		programmer.erase(0xC0, null);
		assertArrayEquals(new byte[] { 0x10, 1, 0, (byte) Programmer.AVR_CMD_TRANSMIT_COMMAND, (byte) 0xC0 },
				sent.toByteArray());
	}

	@Test(expected = IOException.class)
	public void openingAnUnlistedBoardFails() throws Exception {
		System.setProperty("jd2xx.devices", "Board 1");
		new Programmer().openPort("Board 3");
	}
}
