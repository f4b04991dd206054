package arto.guiutilities;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

/**
 * Single shared registry of resource bundles keyed by base name; switching locale reloads all of
 * them, then notifies listeners.
 */
public class LocalizedResourceSet {

	private HashMap<String, ResBundle> bundles = 
			new HashMap<String, ResBundle>();
	private List<ChangeLocaleListener> listeners = 
			new LinkedList<ChangeLocaleListener>();
		
	/**
	 * The current locale.
	 */
	private Locale currentLocale = Locale.getDefault();
	
	/**
	 * The singleton instance of the localized resource set.
	 */
	private static LocalizedResourceSet set = new LocalizedResourceSet();
	
	public static LocalizedResourceSet current() {
		return set;
	}
	private LocalizedResourceSet() {}
	
	/**
	 * Adds a ChangeLocaleListener.
	 * @param listener ChangeLocaleListener
	 */
	public void addChangeLocaleListener(ChangeLocaleListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Constructs a new ResBundle.
	 * @param baseName base name of the resource bundle 
	 * 						(e.g. "resource\\bundles\\test\\langs")
	 * @return the new bundle
	 */
	public ResBundle newBundle(String baseName) {
		ResBundle bundle = new ResBundle(baseName, currentLocale);
		// A second bundle with the same base name replaces the earlier one in the map; the earlier
		// instance stops receiving locale changes.
		bundles.put(baseName, bundle);
		return bundle;
	}
	
	public Locale currentLocale() {
		return currentLocale;
	}
	public void setLocale(String name) {
		// Bundles are reloaded before listeners run, so listeners read strings already in the new
		// locale.
		currentLocale = new Locale(name);
		
		for (String key : bundles.keySet()) {
			bundles.get(key).changeLocale(currentLocale);
		}
		for (ChangeLocaleListener l : listeners) {
			l.localeChanged();
		}
	}
	public void setEnglish() {
		setLocale("en");
	}
	public void setRussian() {
		setLocale("ru");
	}
}
