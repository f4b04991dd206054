package arto.guiutilities;

import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Wraps a ResourceBundle so the locale can be swapped while keeping the same base name.
 */
public class ResBundle {

	private ResourceBundle bundle;
	
	public ResBundle(String baseName, Locale locale) {
		
		bundle = ResourceBundle.getBundle(baseName, locale);
	}
	
	/**
	 * Changes the localization data.
	 * @param locale locale
	 */
	public void changeLocale(Locale locale) {

		// Reloads by the base name recorded in the current bundle.
		bundle = ResourceBundle.getBundle(bundle.getBaseBundleName(), locale);
	}
	
	/**
	 * Gets string from resources.
	 * @param key key to string
	 * @return the string, or " " if the key is missing
	 */
	public String getRes(String key) {

		try {
			return bundle.getString(key);
		} catch (MissingResourceException e) {
			// A single space rather than an empty string keeps labels that use it from collapsing.
			return " ";
		}
	}
		
}
