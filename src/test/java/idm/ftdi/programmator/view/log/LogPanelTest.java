/*
 * Checks that a panel built on a log shows the most recently added record in its first label.
 */
package idm.ftdi.programmator.view.log;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;

import javax.swing.JLabel;

import org.junit.Test;

public class LogPanelTest {

	@Test
	public void panelShowsTheNewestRecord() throws Exception {
		Log log = new Log();
		LogPanel panel = new LogPanel(log);
		long time = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").parse("05/03/2021 14:07:09").getTime();
		log.addRecord(new LogItem(time - 1000, "Read done"));
		log.addRecord(new LogItem(time, "Write done"));
		assertEquals("05/03/2021 14:07:09 Write done", ((JLabel) panel.getComponent(0)).getText());
		// Index 0 is expected to hold the newest record, not the first one added.
		assertEquals("Write done", log.getItem(0).getMessage());
	}
}
