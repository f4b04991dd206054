/*
 * Describes one named bit field of the EEPROM image: length bits starting at bit offset within the
 * word at addr, plus erase and read-only flags. EepromModel uses these values to find the field
 * when it reads and writes through Eeprom. Of all the fields, only readonly can change after
 * construction.
 */
package idm.ftdi.eeprom.model;

public class Reg {
	private String title;
	private int length;
	private int addr;
	private int offset;
	private boolean erase;
	private boolean readonly;
	
	public Reg(String title, int length, int addr, int offset, boolean erase,
			int value, boolean readonly) {
		super();
		this.title = title;
		this.length = length;
		this.addr = addr;
		this.offset = offset;
		this.erase = erase;
		this.readonly = readonly;
	}

	public Reg(String title, int length, int addr, int offset, boolean erase, boolean readonly) {
		super();
		this.title = title;
		this.length = length;
		this.addr = addr;
		this.offset = offset;
		this.erase = erase;
		this.readonly = readonly;
	}

	public void setReadonly(boolean readonly){
		this.readonly = readonly;
	}
	
	public boolean isReadonly(){
		return readonly;
	}
	
	public String getTitle() {
		return title;
	}



	public int getLength() {
		return length;
	}



	public int getAddr() {
		return addr;
	}



	public int getOffset() {
		return offset;
	}



	public boolean isErase() {
		return erase;
	}

}
