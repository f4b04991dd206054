/*
 * Sets up console loggers that print only the bare message text, at a level read once from a
 * bundled logging configuration.
 */
package arto.guiutilities;

import java.io.IOException;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogManager;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

public class DebugLogger {

	/**
	 * Read by getLogger at each call, so changing it affects only loggers configured afterwards.
	 */
	private static Level level;
	
	static {
		// If the resource is absent or its level entry is missing or unparsable, one of the caught
		// exceptions lands here and the level falls back to INFO.
		try {
			LogManager.getLogManager().readConfiguration(
					DebugLogger.class.getResourceAsStream("/res/logging.properties"));
			level = Level.parse(LogManager.getLogManager().getProperty("level"));
		} catch (SecurityException | IOException | IllegalArgumentException | NullPointerException e) {
			level = Level.INFO;
		}
	}
	
	public static Logger getLogger(String name) {

		// Customize the formatter
		Formatter formatter = new SimpleFormatter() {
			
			@Override
			public synchronized String format(LogRecord record) {
				// Drops level, time and source, so each record prints as its message followed by
				// CRLF.
				return record.getMessage() + "\r\n";
			}
		};
			
		// Customize the handler
		ConsoleHandler handler = new ConsoleHandler();
		handler.setFormatter(formatter);
		handler.setLevel(level);
			
		// Customize the logger
		Logger logger = Logger.getLogger(name);
		logger.setLevel(level);
		// Without this the root logger's handlers would print each record a second time.
		logger.setUseParentHandlers(false);
		logger.addHandler(handler);
		return logger;
	}
	
	public static void setLevel(Level newLevel) {
		level = newLevel;
	}
}
