/*
 * Status strip that shows the newest Log record in a single label and in its tooltip. It
 * subscribes to the Log at construction, so each addRecord call rewrites both texts through
 * logItemToString. The text is the record's date and time followed by its message. Until the first
 * record arrives, the label shows a fixed placeholder.
 */
package idm.ftdi.programmator.view.log;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.text.SimpleDateFormat;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Class <code>LogPanel</code> show last record from Log class instance, also as
 * tooltip.
 */
public class LogPanel extends JPanel {

    private static final long serialVersionUID = 1L;
    private Log log;
    private JLabel label;

    public LogPanel(Log log) {
        setLayout(new GridBagLayout());
        this.log = log;

        label = new JLabel();
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        // The non-zero horizontal weight lets the label take the panel's spare width.
        constraints.weightx = 10;
        constraints.weighty = 0;
        constraints.insets = new Insets(0, 0, 0, 0);
        add(label, constraints, 0, 0, 1, 1);
        label.setText("Log");
        setBorder(BorderFactory.createEtchedBorder(EtchedBorder.RAISED));

        log.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e)
            {
                // It is safe to read the newest item here, because Log fires only after inserting
                // it.
                label.setText(logItemToString(log.getLastItem()));
                label.setToolTipText(logItemToString(log.getLastItem()));
            }
        });
    }

    private String logItemToString(LogItem logItem) {
        // The pattern gives day/month/year and 24-hour time with seconds, then a space before the
        // message; a new formatter is built on each call.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss ").format(logItem.getDate()) + logItem.getMessage();
    }

    /**
     * Sets the grid position and span on the shared constraints object, then adds the component.
     */
    private  void add(Component c, GridBagConstraints constraints, int x, int y, int w, int h) {
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridheight = h;
        constraints.gridwidth = w;
        add(c, constraints);
    }
}
