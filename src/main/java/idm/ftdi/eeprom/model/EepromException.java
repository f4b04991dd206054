/*
 * Checked exception that Commands throws when a command lookup or address encoding fails.
 */
package idm.ftdi.eeprom.model;

public class EepromException extends Exception {
	public EepromException(){
		super("EepromException");
	}

	public EepromException(String msg){
		super(msg);
	}

}
