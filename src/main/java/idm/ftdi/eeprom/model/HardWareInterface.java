/*
 * Lists the three bus types that command sets are kept for; get maps a name, ignoring case, to a
 * constant, or returns null if no name matches.
 */
package idm.ftdi.eeprom.model;

public enum HardWareInterface {
	SPI, I2C, OWI;

	public static HardWareInterface get(String string) {
		if(string.toLowerCase().equals("spi")) {
			return SPI;
		}
		if(string.toLowerCase().equals("i2c")) {
			return I2C;
		}
		if(string.toLowerCase().equals("owi")) {
			return OWI;
		}
		return null;
	}
}
