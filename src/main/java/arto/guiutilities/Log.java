/*
 * Keeps a list of timestamped messages with a single cursor that the viewers step through. log
 * appends a message and notifies the LogListeners, which read it back with next(); previous() and
 * next() then move the cursor through older and newer messages, and clearLog empties the list and
 * tells the listeners to clear.
 */
package arto.guiutilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.ListIterator;
import java.util.logging.Level;

public class Log {
	
	/**
	 * Log messages list.
	 */
	private LinkedList<Message> messages;
	
	/**
	 * Shared by log, next and previous; null until the first message is logged.
	 */
	private ListIterator<Message> iterator;
	
	/**
	 * Listeners of the messages log.
	 */
	private LinkedList<LogListener> listeners;
	
	/**
	 * True when the cursor last moved backwards. A ListIterator returns the same element when
	 * next() follows previous() or the other way round, so next() and previous() use this flag to
	 * skip that element once.
	 */
	private boolean goBack = false;
	
	public Log() {
		messages = new LinkedList<Message>();
	}
	
	public void addLogListener(LogListener listener) {
		
		if (listeners == null) {
			listeners = new LinkedList<LogListener>();
		}
		listeners.add(listener);
		
	}
	
	public void log(Level level, String msg) {
		
		if (!messages.isEmpty()) {
			// Moves the cursor to the end so the message is appended, even after the user has
			// stepped back. An empty list gets a new iterator, which also replaces the one left
			// from before clearLog.
			while (iterator.hasNext()) {
				iterator.next();
			}
		} else {
			iterator = messages.listIterator();
		}
		goBack = false;
		iterator.add(new Message(level, msg));
		// Steps back over the new message so the next call to next() returns it.
		iterator.previous();
		
		if (listeners != null) {
			for (LogListener listener : listeners) {
				listener.add();
			}
		}
	}
	
	public void fine(String msg) {
		log(Level.FINE, msg);
	}
	
	public void info(String msg) {
		log(Level.INFO, msg);
	}
	
	public void warning(String msg) {
		log(Level.WARNING, msg);
	}
	
	public void error(String msg) {
		log(Level.SEVERE, msg);
	}
	
	/**
	 * Clear all the log messages.
	 */
	public void clearLog() {
		messages.clear();
		if (listeners != null) {
			for (LogListener listener : listeners) {
				listener.clear();
			}
		}
	}
	
	public Message next() {
		if (messages.isEmpty()) {
			return null;
		}
		if (goBack) {
			iterator.next();
		}
		goBack = false;
		if (iterator.hasNext()) {
			return iterator.next();
		}
		// Reached when another listener has already consumed the new message, so every listener
		// still gets it. Example: in A,B,C with the cursor after C, next() returns C again.
		return messages.getLast();
	}
	
	public Message previous() {
		if (messages.isEmpty()) {
			return null;
		}
		// With A,B,C showing C (cursor after C), this step returns C and the following previous()
		// returns B.
		if (!goBack) {
			iterator.previous();
		}
		goBack = true;
		if (iterator.hasPrevious()) {
			return iterator.previous();
		}
		return messages.getFirst();
	}
	
	public Message getLast() {
		if (!messages.isEmpty()) 
			return messages.getLast();
		
		return null;
	}
	
	public boolean hasNext() {
		return iterator.hasNext();
	}
	public boolean hasPrevious() {
		return iterator.hasPrevious();
	}
	
	protected static class Message {
		/**
		 * Date format.
		 */
		private static final SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
		
		private Level level;
		private String text;
		private String date;
		
		public Message(Level type, String msg) {
			level = type;
			text = msg;
			//Create message time
			createDate();
		}
		
		/**
		 * Creates the message date.
		 */
		private void createDate() {
			date = dateFormat.format(Calendar.getInstance().getTime());
		}
		
		public Level getLevel() {
			return level;
		}
		public String getText() {
			return text;
		}
		public String getDate() {
			return date;
		}
		@Override
		public String toString() {
			// Gives the level, then the time, then the text.
			return level + ". " + date + ": " + text;
		}
	}
}
