/*
 * Holds one device command: a title, the base command word in cmd, an address field of lengthAddr
 * bits placed at bit offsetAddr, an optional fixed data value and two flags.
 * Commands.getVarCommand finds a command by title and ORs a masked address into cmd at offsetAddr;
 * an offsetAddr of -1 makes that call throw. The short constructors all delegate to the
 * seven-argument one.
 */
package idm.ftdi.eeprom.model;

public class Command {
	public static final String ADDR = "ADDR";
	public static final String USER = "USER";
	public static final String NONE = "NONE";

	
	private String title;
	private int cmd;
	private int lengthAddr;
	private int offsetAddr;
	private Integer data;
	private boolean userData;
	private boolean varAddress;
	
	
	public Command(String title, int cmd, int lengthAddr, int offsetAddr,
			Integer data, boolean userData, boolean varAddress) {
		super();
		this.title = title;
		this.cmd = cmd;
		this.lengthAddr = lengthAddr;
		this.offsetAddr = offsetAddr;
		this.data = data;
		this.userData = userData;
		this.varAddress = varAddress;
	}


	/**
	 * Address-carrying command with fixed data; varAddress is set true and userData false.
	 */
	public Command(String title, int cmd, int lengthAddr, int offsetAddr,
			int data) {
		this(title, cmd, lengthAddr, offsetAddr, data, false, true);
	}


	public Command(String title, int cmd, int lengthAddr, int offsetAddr,
			boolean userData) {
		this(title, cmd, lengthAddr, offsetAddr, null, userData, true);
	}
	
	public Command(String title, int cmd, int lengthAddr, int offsetAddr) {
		this(title, cmd, lengthAddr, offsetAddr, null, false, true);
	}
	
	
	/**
	 * Command without an address field: lengthAddr and offsetAddr are 0, so getVarCommand masks
	 * the address to zero bits and returns cmd unchanged.
	 */
	public Command(String title, int cmd, int data) {
		this(title, cmd, 0, 0, data, false, false);
	}


	public Command(String title, int cmd, boolean userData) {
		this(title, cmd, 0, 0, null, true, false);
	}


	public String getTitle() {
		return title;
	}




	public int getCmd() {
		return cmd;
	}

	public int getLengthAddr() {
		return lengthAddr;
	}




	public int getOffsetAddr() {
		return offsetAddr;
	}



	public Integer getData() {
		return data;
	}




	public boolean isUserData() {
		return userData;
	}


	public boolean isVarAddress() {
		return varAddress;
	}

}
