/*
 * Callbacks from Log: add after each new message, clear after clearLog.
 */
package arto.guiutilities;

public interface LogListener {
	void add();
	void clear();
}
