/*
 * Carries a file request, with no setters: the target file, an accompanying comment, whether it is
 * a save, and the object that raised it.
 */
package idm.ftdi.programmator.view;

import java.io.File;

public class EepromFileEvent {
	private File file;
	private String comment;
	private boolean save;
	private Object source;
	
	public EepromFileEvent( File file, String comment, boolean save, Object source ) {
		this.file = file;
		this.comment = comment;
		this.save = save;
		this.source = source;
	}

	public File getFile() {
		return file;
	}

	public String getComment() {
		return comment;
	}

	public Object getSource() {
		return source;
	}

	public boolean isSave() {
		return save;
	}
	
	
}
