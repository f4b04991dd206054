/*
 * Callback interface through which an EepromFileEvent reaches a listener.
 */
package idm.ftdi.programmator.view;

public interface EepromFileActionListener {
	public void actionPerformed( EepromFileEvent e );
}
