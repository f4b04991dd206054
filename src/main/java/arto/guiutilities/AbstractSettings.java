package arto.guiutilities;

import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

/**
 * Base for settings holders: subclasses fill settings and defaultSettings, and every setter
 * notifies only the listeners whose setting name equals the changed property.
 */
public abstract class AbstractSettings {

	protected Properties settings;
	
	protected Properties defaultSettings;
	
	// Settings change listeners
	protected List<SettingChangeListener> listeners;
	
	/**
	 * The listener list is created on first registration, so before any listener is added the
	 * setters skip notification.
	 */
	public void addSettingChangeListener(SettingChangeListener listener) {
		if (listeners == null) {
			listeners = new LinkedList<SettingChangeListener>();
		}
		listeners.add(listener);
	}

	/**
	 * Sets some property in settings by the same from default settings.
	 * @param propertyName some property
	 */
	protected String setPropertyByDefault(String propertyName) {
		
		String result;
		// Properties.setProperty returns the previous value; when there was none, the default is
		// reported instead, so listeners get the old value, not the new one.
		String prev = (String) settings.setProperty(propertyName, 
				defaultSettings.getProperty(propertyName));
		if (prev != null) {
			result = prev;
		} else {
			result = defaultSettings.getProperty(propertyName);
		}
		
		if (listeners != null) {
			for (SettingChangeListener listener : listeners) {
				// Listeners are matched by exact name; several listeners may share one name and
				// all of them are called.
				if (listener.getSettingName().equals(propertyName)) {
					listener.settingChanged(result);
				}
			}
		}
		return result;
	}
	
	/**
	 * Sets the boolean value of some property in settings.
	 * @param propertyName name of the property
	 * @param value true or false
	 */
	protected boolean setBooleanProperty(String propertyName, boolean value) {
		
		boolean result;
		// The boolean passed to listeners and returned is the previous value; an absent previous
		// and absent default both parse to false.
		String prev = (String) settings.setProperty(propertyName,
				Boolean.toString(value));
		if (prev != null) {
			result = Boolean.parseBoolean(prev);
		} else {
			result = Boolean.parseBoolean( 
					defaultSettings.getProperty(propertyName));
		}
		
		if (listeners != null) {
			for (SettingChangeListener listener : listeners) {
				if (listener.getSettingName().equals(propertyName)) {
					listener.settingChanged(result);
				}
			}
		}
		return result;
	}
	
	/**
	 * Sets the value of some property in settings.
	 * @param propertyName name of the property
	 * @param value value
	 */
	protected int setIntegerProperty(String propertyName,
			int value) {
		
		int result;
		// The previous value is parsed back; a non-numeric stored text makes Integer.parseInt
		// throw before any listener runs.
		String prev = (String) settings.setProperty(propertyName,
				Integer.toString(value));
		
		if (prev != null) {
			result = Integer.parseInt(prev);
		} else {
			result = Integer.parseInt(defaultSettings.getProperty(propertyName));
		}
		
		if (listeners != null) {
			for (SettingChangeListener listener : listeners) {
				if (listener.getSettingName().equals(propertyName)) {
					listener.settingChanged(result);
				}
			}
		}
		return result;
	}
	
	/**
	 * Sets string value for the given property.
	 */
	protected String setStringProperty(String propertyName, String value) {
		
		String result;
		// Returns and reports the previous value, or the default when the key was unset.
		String prev = (String) settings.setProperty(propertyName,
				value);
		
		if (prev != null) {
			result = prev;
		} else {
			result = defaultSettings.getProperty(propertyName);
		}
		
		if (listeners != null) {
			for (SettingChangeListener listener : listeners) {
				if (listener.getSettingName().equals(propertyName)) {
					listener.settingChanged(result);
				}
			}
		}
		return result;
	}
	
	/** 
	 * Gets the value of some property in settings.
	 * 
	 * @param propertyName name of the property
	 * @return true or false
	 */
	protected boolean getBooleanProperty(String propertyName) {
		
		// A missing or non-"true" value (case ignored) reads as false.
		return Boolean.parseBoolean(settings.getProperty(propertyName));
	}
	
	/**
	 * Gets the integer value of some property in settings.
	 * @return property value
	 */
	protected int getIntegerProperty(String propertyName) {
		
		// A missing or malformed value is replaced in settings by the default, so the next read
		// succeeds without falling back again.
		try {
			return Integer.parseInt(
					settings.getProperty(propertyName));
		} catch (NumberFormatException e) {
			settings.setProperty(propertyName, 
					defaultSettings.getProperty(propertyName));
			return Integer.parseInt(
					defaultSettings.getProperty(propertyName));
		}
	}
}
