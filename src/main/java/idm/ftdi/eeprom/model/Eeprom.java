/*
 * Models the EEPROM image as a growable list of int words indexed by address, filled with zeros.
 * Callers read or write whole words, or bit fields given by length and offset within a word.
 * Writes replace the element at the same index, so the address must already exist; expand
 * guarantees that.
 */
package idm.ftdi.eeprom.model;

import java.util.ArrayList;

public class Eeprom {
	private ArrayList<Integer> eeprom = new ArrayList<Integer>();
	
	public Eeprom (int length) {
		for(int i = 0; i < length; i++) {
			eeprom.add(0);
		}
	}
	
	public Eeprom() {
		this(0);
	}

	/**
	 * Appends zero words until address is a valid index; it does nothing if the list is already
	 * long enough.
	 */
	public void expand(int address) {
		while(eeprom.size() <= address) {
			increase();
		}
	}

	private void increase() {
		eeprom.add(0);
	}
	
	public int getLength() {
		return eeprom.size();
	}

	public int getValue(int address) {
		return eeprom.get(address).intValue();
	}

	public ArrayList<Integer> getEeprom() {
		return eeprom;
	}

	/**
	 * Stores the given list itself, so later changes made through that list show up here.
	 */
	public void setEeprom(ArrayList<Integer> eeprom) {
		this.eeprom = eeprom;
	}


	/**
	 * Example: word 0xB4, length 3, offset 2: 0xB4 >> 2 is 0x2D, and masking with 7 gives 5.
	 */
	public int getValue(int address, int length, int offset) {
		int value = getValue(address);
		value = value >> offset;
		value = value & (int) (Math.pow(2, length) - 1);
		return value;
	}

	/**
	 * Replaces the word at address; an address at or past getLength throws
	 * IndexOutOfBoundsException.
	 */
	public void pushWord(int word, int address) {
		eeprom.remove(address);
		eeprom.add(address, word);
	}

	
	/**
	 * pushValue is masked to length bits, so it never spills into neighbouring fields of the word.
	 */
	public void pushValue(int pushValue, int address, int length, int offset) {
		int value = getValue(address);
		value = value & ~((int)(Math.pow(2, length) - 1) << offset);
		value = value | (pushValue & (int)(Math.pow(2, length) - 1)) << offset;
		eeprom.remove(address);
		eeprom.add(address, value);
		
	}
	
	/**
	 * Unlike pushValue, pushValue here is already shifted into place and is only masked: with
	 * length 4 and offset 4, an input of 0x5A stores 0x50 into the field bits.
	 */
	public void pushDisplaceValue(int pushValue, int address, int length, int offset) {
		int value = getValue(address);
		value &= ~((int)(Math.pow(2, length) - 1) << offset);
		pushValue &= (int) (Math.pow(2, length) - 1) << offset;
		value |= pushValue;
		eeprom.remove(address);
		eeprom.add(address, value);
	}
	
}
