/*
 * Keeps the ordered list of commands for one bus type and turns a named command plus an address
 * into a ready command word. Read, write and erase words come from commands titled exactly "READ",
 * "WRITE" and "ERASE", each through getVarCommand.
 */
package idm.ftdi.eeprom.model;

import java.util.ArrayList;
import java.util.Iterator;

public class Commands {
	private ArrayList<Command> commands;

	private HardWareInterface hardWareInterface;
	
	public Commands(HardWareInterface hardWareInterface) {
		commands = new ArrayList<Command>();
		this.hardWareInterface = hardWareInterface;
	}
	
	public HardWareInterface getHardWareInterface(){
		return hardWareInterface;
	}

	public void addCommand(Command command) {
		commands.add(command);
	}

	/**
	 * Returns the first command with an equal title, or null if none matches; a null title throws
	 * NullPointerException.
	 */
	public Command getCommand(String title) {
		for(Command command: commands) {
			if(title.equals(command.getTitle())) {
				return command;
			}
		}
		return null;
	}

	public String[] getCommandTitles() {
		String[] commandTitles = new String[commands.size()];
		for(int i = 0; i < commands.size(); i++) {
			commandTitles[i] = commands.get(i).getTitle();
		}
		return commandTitles;
	}

	public int getCommandRead(int addr) throws EepromException {
		return getVarCommand("READ", addr);
	}

	public int getCommandWrite(int addr) throws EepromException {
		return getVarCommand("WRITE", addr);
	}

	public int getCommandErase(int addr) throws EepromException {
		return getVarCommand("ERASE", addr);
	}

	/**
	 * Throws EepromException both for an unknown title and for an offsetAddr of -1.
	 */
	public int getVarCommand(String title, int addr) throws EepromException {
		Command cmd = getCommand(title);
		if(cmd == null) {
			throw new EepromException("Can't find " + title + " command!");
		} else {
			// Example: cmd 0x0600, lengthAddr 8, offsetAddr 0, addr 0x1A3 gives mask 0xFF, field
			// 0xA3, result 0x06A3.
			if(cmd.getOffsetAddr() != -1) {
				// mask the address to lengthAddr bits and place it at offsetAddr within the command word
				return cmd.getCmd() | (((int) Math.pow(2, cmd.getLengthAddr()) - 1) & addr) << cmd.getOffsetAddr();
			} else {
				throw new EepromException("Command " + title + " is not var command!");
			}
		}
	}
}
