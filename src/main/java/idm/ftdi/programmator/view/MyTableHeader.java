/*
 * JTableHeader subclass that adds nothing beyond the default constructor.
 */
package idm.ftdi.programmator.view;

import javax.swing.table.JTableHeader;

public class MyTableHeader extends JTableHeader {
	public MyTableHeader() {
		super();
	}
}
