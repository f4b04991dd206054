/*
 * Single callback that receives each TimerEvent with its flag and register names.
 */
package idm.ftdi.eeprom.controller;

public interface TimerListener {
	void fireEvent(TimerEvent event);
}
