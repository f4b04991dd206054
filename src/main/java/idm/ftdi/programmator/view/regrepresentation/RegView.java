/*
 * Links a register title to the Swing component that edits it and to the number format of its
 * text. It also holds a read-only flag, which is false until set. isCheckBox lets callers choose
 * how to read or write the value without casting the component.
 */
package idm.ftdi.programmator.view.regrepresentation;

import javax.swing.JCheckBox;
import javax.swing.JComponent;

public class RegView {
	private String title;
	private JComponent view;
	private NumFormatEnum reprFormat;
	private boolean readonly = false;

	
	public RegView(String title, JComponent viewComponent, NumFormatEnum reprFormat) {
		this.title = title;
		this.view = viewComponent;
		this.reprFormat = reprFormat;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly; 
	}
	
	public boolean isReadonly() {
		return readonly;
	}
	
	public JComponent getComponent() {
		return view;
	}

	public boolean isCheckBox() {
		return view instanceof JCheckBox;
	}

	public NumFormatEnum getFormat() {
		return reprFormat;
	}

	public String getTitle() {
		return title;
	}

}
