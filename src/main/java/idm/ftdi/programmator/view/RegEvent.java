/*
 * Notice with no setters that names a register by title, tells whether it is a read, and gives the
 * object that raised it.
 */
package idm.ftdi.programmator.view;

public class RegEvent {
	private String regTitle;
	private boolean read;
	private Object source;
	
	public RegEvent( String regTitle, boolean read, Object source ) {
		this.regTitle = regTitle;
		this.read = read;
		this.source = source;
	}

	public String getRegTitle() {
		return regTitle;
	}

	public boolean isRead() {
		return read;
	}

	public Object getSource() {
		return source;
	}

}
