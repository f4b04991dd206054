/*
 * Turns a format name, ignoring case, into DEC, SDEC or HEX; any other text gives NOT_A_NUMBER,
 * and a null name throws NullPointerException.
 */
package idm.ftdi.programmator.view.regrepresentation;

public enum NumFormatEnum {
	DEC, SDEC, HEX, NOT_A_NUMBER;

	public static NumFormatEnum get(String name) {
		name = name.toUpperCase();
		if (name.equals(DEC.toString()))
			return DEC;
		if (name.equals(SDEC.toString()))
			return SDEC;
		if (name.equals(HEX.toString()))
			return HEX;
		return NOT_A_NUMBER;
	}

	@Override
	public String toString() {
		return this.name();
	}
}
