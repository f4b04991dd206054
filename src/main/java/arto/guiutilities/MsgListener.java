/*
 * Receives messages, either plain or tagged with a logging level.
 */
package arto.guiutilities;

import java.util.logging.Level;

public interface MsgListener {
	
	void messageReceived(String message);
	
	void messageReceived(Level level, String message);
}
