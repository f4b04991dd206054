/*
 * Callbacks for starting and stopping the programmer and reading or writing named registers.
 */
package idm.ftdi.eeprom.controller;

public interface ProgrammerListener {
	
	void startProgrammer();
	void stopProgrammer();
	
	void readRegister(String register);
	void readAllRegisters();
	void writeRegister(String register);
	
}
