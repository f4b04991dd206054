/*
 * Keeps an in-memory list of log records with the newest first, and notifies registered
 * ChangeListeners synchronously after each record is added. Because of that order, getItem(0)
 * returns the same record as getLastItem.
 */
package idm.ftdi.programmator.view.log;

import java.util.ArrayList;
import java.util.LinkedList;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class <code>Log</code> store information about operations and errors. Provide
 * methods to add records to the log and read them.
 */
public class Log {
    private LinkedList<LogItem> stack = new LinkedList<LogItem>();
    private ArrayList<ChangeListener> listeners = new ArrayList<ChangeListener>();

    public void addRecord(LogItem item) {
        stack.addFirst(item);
        fireHappened();
    }
    public void addRecord(String message) {
        // Stamps the record with the current wall-clock time in milliseconds.
        stack.addFirst(new LogItem(System.currentTimeMillis(), message));
        fireHappened();
    }
    public LogItem getLastItem() {
        // Throws NoSuchElementException when nothing has been logged yet.
        return stack.getFirst();
    }
    public LogItem getItem(int i) {
        return stack.get(i);
    }
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);
    }
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }
    private void fireHappened() {
        for(ChangeListener l: listeners) {
            // Builds a fresh event for each listener and calls the listeners in registration
            // order.
            l.stateChanged(new ChangeEvent(this));
        }
    }
}
