package idm.ftdi.programmator.view.log;

import java.util.Date;

/**
 * One record of the <code>Log</code>: its time and message.
 */
public class LogItem {
    private Date date;
    private String message;

    public LogItem(long time, String message) {
        // The time is in milliseconds since the epoch, as the Date constructor expects.
        this.date = new Date(time);
        this.message = message;
    }
    public Date getDate() {
        return date;
    }
    public String getMessage() {
        return message;
    }
}
