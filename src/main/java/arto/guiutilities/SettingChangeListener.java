/*
 * Listener tied to one setting name; AbstractSettings setters notify only listeners with a
 * matching name.
 */
package arto.guiutilities;

public abstract class SettingChangeListener {

	private String settingName;
	
	public SettingChangeListener(String settingName) {
		this.settingName = settingName;
	}
	
	public String getSettingName() {
		return settingName;
	}
	
	/**
	 * Gets a String, Boolean or Integer, depending on which setter fired.
	 */
	public abstract void settingChanged(Object value);
}
