/*
 * Callback that LocalizedResourceSet.setLocale runs after every registered bundle has switched
 * locale.
 */
package arto.guiutilities;

public interface ChangeLocaleListener {

	void localeChanged();
}
