/*
 * Ties a named register map to an EEPROM image and to three command sets, one per bus type.
 * Registers are Reg bit fields that say where each value lives in the Eeprom words. Field reads go
 * through getValue, while setValueReg, setValueRegDisplaced, pushWord and setEeprom write and then
 * notify every ChangeListener. The image grows when registers are added, so their words exist
 * before any read or write.
 */
package idm.ftdi.eeprom.model;

import java.util.ArrayList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class EepromModel {
	
	private String programmator;
	
	private Eeprom eeprom = new Eeprom();

	private ArrayList<Reg> regs;
	
	private Commands commandsOwi;
	private Commands commandsSpi;
	private Commands commandsI2c;
	
	/**
	 * Listeners are called in the order they were added, synchronously, on the thread that made
	 * the change.
	 */
	private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	
	public EepromModel() {
		
		regs = new ArrayList<Reg>();
		commandsI2c = new Commands(HardWareInterface.I2C);
		commandsOwi = new Commands(HardWareInterface.OWI);
		commandsSpi = new Commands(HardWareInterface.SPI);
	}
	
	public EepromModel(String title) {
		this();
		programmator = title;
	}
	
	/**
	 * A null hwInterface throws NullPointerException at the switch; each enum value has its own
	 * case, so default is not reached for a non-null value.
	 */
	public void addCommand(Command command, HardWareInterface hwInterface) {
		switch (hwInterface) {
		case SPI:
			commandsSpi.addCommand(command);
			break;
		case I2C:
			commandsI2c.addCommand(command);
			break;
		case OWI:
			commandsOwi.addCommand(command);
			break;

		default:
			break;
		}
	}

	/**
	 * The image is expanded first so later field reads and writes at this register's address stay
	 * in range.
	 */
	public void addReg(Reg reg) {
		eeprom.expand(reg.getAddr());
		regs.add(reg);
	}
	

	public void addReg(String title, int length, int addr, int offset, boolean erase, boolean readOnly) {
		eeprom.expand(addr);
		regs.add(new Reg(title, length, addr, offset, erase, readOnly));
	}
	
	/**
	 * Returns the first register with an equal title, or null.
	 */
	public Reg getReg(String title) {
		for (Reg reg: regs) {
			if(title.equals(reg.getTitle())) {
				return reg;
			}
		}
		return null;
	}

	public Reg getReg(int index) {
		return regs.get(index);
	}

	public int getNumOfReg() {
		return regs.size();
	}

	public Command getCommand(String title, HardWareInterface hwInterface) {
		switch (hwInterface) {
		case SPI:
			return commandsSpi.getCommand(title);
		case I2C:
			return commandsI2c.getCommand(title);
		case OWI:
			return commandsOwi.getCommand(title);

		default:
			return null;
		}
	}

	public Commands getCommands(HardWareInterface hwInterface) {
		switch (hwInterface) {
		case SPI:
			return commandsSpi;
		case I2C:
			return commandsI2c;
		case OWI:
			return commandsOwi;

		default:
			return null;
		}
	}

	public String[] getRegTitles() {
		String[] regTitles = new String[regs.size()];
		for(int i = 0; i < regs.size(); i++) {
			regTitles[i] = regs.get(i).getTitle();
		}
		return regTitles;
	}
	
	
	public String[] getCommandTitles(HardWareInterface hwInterface) {
		switch (hwInterface) {
		case SPI:
			return commandsSpi.getCommandTitles();
		case I2C:
			return commandsI2c.getCommandTitles();
		case OWI:
			return commandsOwi.getCommandTitles();

		default:
			return null;
		}
	}

	/**
	 * An unknown title returns false and sends no change event.
	 */
	public boolean setValueReg(String title, int value) {
		Reg reg = getReg(title);
		if (reg == null) {
			return false;
		} else {
			eeprom.pushValue(value, reg.getAddr(), reg.getLength(), reg.getOffset());
		}
		sendChangeEvent();
		return true;
	}

	/**
	 * Same as setValueReg but value must already be shifted to the register's offset; see
	 * Eeprom.pushDisplaceValue.
	 */
	public boolean setValueRegDisplaced(String title, int value) {
		Reg reg = getReg(title);
		if (reg == null) {
			return false;
		} else {
			eeprom.pushDisplaceValue(value, reg.getAddr(), reg.getLength(), reg.getOffset());
		}
		sendChangeEvent();
		return true;
	}

	/**
	 * Returns -1 when no register has this title.
	 */
	public int getValue(String title) {
		for (Reg reg: regs) {
			if(title.equals(reg.getTitle())) {
				return eeprom.getValue(reg.getAddr(),reg.getLength(), reg.getOffset());
			}
		}
		return -1;
	}

	/**
	 * Puts this register's stored field into a word read from the device, leaving its other bits
	 * untouched; the title must name an existing register. Example: readedWord 0xFF, length 4,
	 * offset 0, stored value 3 gives 0xF0 | 3 = 0xF3.
	 */
	public int getWord(int readedWord, String title) {
		Reg reg = getReg(title);
		int value = getValue(title);
		int mask = getMask(reg);
		readedWord &= ~mask;
		readedWord |= value << reg.getOffset();
		return readedWord;
	}
	
	/**
	 * Arguments are (address, word), the reverse order of Eeprom.pushWord.
	 */
	public void pushWord(int address, int word) {
		eeprom.pushWord(word, address);
		sendChangeEvent();
	}

	/**
	 * Example: length 4, offset 2 gives 0xF << 2 = 0x3C.
	 */
	private int getMask(Reg reg) {
		return ((int)(Math.pow(2, reg.getLength()) - 1)) << reg.getOffset();
	}
	

	public void addChangeListener(ChangeListener changeListener) {
		changeListeners.add(changeListener);		
	}

	public void removeChangeListener(ChangeListener changeListener) {
		changeListeners.remove(changeListener);		
	}

	/**
	 * One event object, whose source is this model, is shared by all listeners.
	 */
	private void sendChangeEvent() {
		ChangeEvent e = new ChangeEvent(this); 
		for(ChangeListener listener : changeListeners) {
			listener.stateChanged(e);
		}
	}

	public String getProgrammatorTitle() {
		return programmator;
	}

	public void setProgrammatorTitle(String programmator) {
		this.programmator = programmator;
	}

	public Eeprom getEeprom() {
		return eeprom;
	}

	/**
	 * Replaces the whole backing list and notifies listeners; register addresses are not checked
	 * against the new length.
	 */
	public void setEeprom(ArrayList<Integer> list) {
		eeprom.setEeprom(list);
		sendChangeEvent();
	}

	/**
	 * Returns every register that lives in the word at address, in the order they were added; the
	 * list is empty if none do.
	 */
	public ArrayList<Reg> getArrayRegOfAddress(int address) {
		ArrayList<Reg> array = new ArrayList<Reg>();
		for (Reg reg: regs) {
			if(reg.getAddr() == address) {
				array.add(reg);
			}
		}
		return array;
	}
}
