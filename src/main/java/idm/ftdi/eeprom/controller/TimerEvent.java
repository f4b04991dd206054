/*
 * Carries a start or stop flag with register names to TimerListener. The nested StartListener
 * offers separate start and stop callbacks.
 */
package idm.ftdi.eeprom.controller;

public class TimerEvent {
	
	
	private boolean start;
	private String[] registers;
	
	public TimerEvent(boolean start, String[] registers) {
		this.start = start;
		this.registers = registers;
	}
	
	public boolean isStart(){
		return start;
	}
	
	public String[] getRegisters(){
		return registers;
	}
	
	public interface StartListener{
		void start();
		void stop();
	}
}
