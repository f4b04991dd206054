package idm.ftdi.programmator.view;

import java.io.File;

/**
 * File chooser filter that shows folders and the files whose name ends in the extension.
 */
public class FileFilter extends javax.swing.filechooser.FileFilter {
	private String extension;
	private String description;

	public FileFilter(String extension, String description) {
		this.extension = extension;
		this.description = description;
	}

	@Override
	public boolean accept(File f) {
		// Folders always pass so the chooser can still open them; the name match is case-sensitive
		// and the extension is used exactly as given.
		return f.isDirectory() || f.getName().endsWith(extension);
	}

	@Override
	public String getDescription() {
		return description;
	}
}
