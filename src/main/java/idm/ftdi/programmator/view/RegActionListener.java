/*
 * Callback interface through which a RegEvent reaches a listener.
 */
package idm.ftdi.programmator.view;

public interface RegActionListener {
	public void actionPerformed( RegEvent e );
}
