package idm.ftdi.programmator.view;

import arto.guiutilities.AbstractSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Класс в котором хранятся настройки.
 */
public class Settings extends AbstractSettings {
	private String path;
	private File file;
	private FileOutputStream out; 
	private FileInputStream in;

	/**
	 * The given directory gets "/programmer.properties" appended; a missing file is created with
	 * defaults, an existing one is loaded.
	 */
	public Settings(String path) {
		//set default values
		defaultSettings = new Properties();
		defaultSettings.put("lang", "en");

		//set path to properties file
		path = path + "/programmer.properties";
		// Keys absent from the file fall back to defaultSettings, so "lang" is "en" unless
		// overridden.
		settings = new Properties(defaultSettings);
		file = new File(path);

		//check for file existence and save the settings to the file or load the settings from the file
		if (!file.exists()) {
			// Parent directories are created first so storeSettings can open the file.
			if (!file.getParentFile().exists()){
				file.getParentFile().mkdirs();
			}
			storeSettings();
		} else {
			// Read errors are swallowed, leaving the defaults in effect.
			try {
				in = new FileInputStream(file);
				settings.load(in);
				in.close();
			} catch (IOException e) {
			}
		}
	}

	public String getLang() {
		return settings.getProperty("lang");
	}

	public String setLang(String language) {
		return setStringProperty("lang", language);
	}

	/** Method to store settings to the file. */
	public void storeSettings(){
		try{
			out = new FileOutputStream(file);
			settings.store(out, "Programmer settings");
			out.close();
		} catch (IOException e) {}
	}
}
