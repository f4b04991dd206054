/*
 * Drives the whole program through its Swing frame, one job per test, against the boards named in
 * the jd2xx.devices system property. All tests share one static controller, frame, model and
 * programmer taken from private fields by reflection. NAME_ASCENDING and the two-digit job numbers
 * keep the jobs in order, so later jobs see the values and windows that earlier ones left. Every
 * touch of Swing runs on the event thread through invokeAndWait, and the waits poll a condition
 * there until the frame, the log or the board catch up.
 */
package idm.ftdi.eeprom.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import arto.guiutilities.Log;
import arto.guiutilities.LogPanel;

import idm.ftdi.eeprom.model.EepromModel;
import idm.ftdi.eeprom.model.HardWareInterface;
import idm.ftdi.eeprom.model.Reg;
import idm.ftdi.eeprom.programmator.Programmer;
import idm.ftdi.programmator.view.MainFrame;
import idm.ftdi.programmator.view.RegPanel;
import idm.ftdi.programmator.view.RegTable;
import idm.ftdi.programmator.view.plot.AngleFrame;
import idm.ftdi.programmator.view.plot.Plot;
import idm.ftdi.programmator.view.plot.PlotFrame;
import idm.ftdi.programmator.view.regrepresentation.RegViews;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.security.Permission;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runners.MethodSorters;

/**
 * The jobs through the program as it joins itself: EepromController with its MainFrame, on the
 * board stand-in.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class EepromControllerTest {

	/**
	 * Board name used both in the property and for direct board access in setBoard and board;
	 * job01 expects the frame to choose it as the current device.
	 */
	private static final String BOARD = "Programmer A";
	private static EepromController controller;
	private static MainFrame frame;
	private static EepromModel model;
	private static Programmer programmer;
	/**
	 * Status recorded by the security manager that exit installs; it is null until an exit is
	 * caught.
	 */
	private static Integer exitStatus;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startProgram() throws Exception {
		System.setProperty("jd2xx.devices", BOARD);
		start();
	}

	@AfterClass
	public static void endProgram() throws Exception {
		stop(controller);
	}

	@Test
	public void job01StartShowsTablePanelLogAndBoards() throws Exception {
		assertEquals("EEPROM programmer SENSOR", frame.getTitle());
		JComboBox<?> pages = get(frame, "comboPages");
		assertEquals("Settings", pages.getItemAt(0));
		assertEquals("Outputs", pages.getItemAt(1));
		RegTable table = table(0);
		assertEquals(8, table.getRowCount());
		assertEquals("DIR", table.getValueAt(0, 0));
		RegPanel panel = get(frame, "regPanel");
		assertEquals("DIR", panel.getTitle());
		assertEquals("Direction of rotation: 0 - clockwise, 1 - counterclockwise.", panel.getDescription());
		assertTrue(logPanel().isShowing());
		assertEquals(BOARD, frame.getCurrentDevice());

		ConfXmlParser parser = new ConfXmlParser(EepromController.CONF_FILE_NAME);
		parser.getEepromModel().setProgrammatorTitle("NO_DESCRIPTION");
		// A second frame, built on the event thread from a fresh parse with the programmer title
		// changed, is expected to show the raw page id PAGE_DEF where the SENSOR frame shows
		// Settings.
		MainFrame bare = onEdt(() -> new MainFrame(parser.getEepromModel(), parser.getRepresentations(), new Log()));
		assertEquals("PAGE_DEF", ((JComboBox<?>) get(bare, "comboPages")).getItemAt(0));
		edt(() -> bare.dispose());
		// The bare frame's bundle took the program's place for locale changes: start again
		EepromController previous = controller;
		// The new controller starts before the old one's windows are disposed, so from here on the
		// shared fields point at the new program.
		start();
		stop(previous);
	}

	@Test
	public void job02BoardListFollowsTheDriver() throws Exception {
		// The board list follows the property while the program runs: a new name appears, a
		// swapped second name replaces the old one, and a dropped name logs a removal and leaves
		// BOARD current.
		System.setProperty("jd2xx.devices", BOARD + ",Programmer B");
		waitFor(() -> boards().getItemCount() == 2);
		waitForLog("Device added: Programmer B");
		System.setProperty("jd2xx.devices", BOARD + ",Programmer C");
		waitFor(() -> "Programmer C".equals(boards().getItemAt(1)));
		System.setProperty("jd2xx.devices", BOARD);
		waitFor(() -> boards().getItemCount() == 1);
		waitForLog("A device was removed");
		assertEquals(BOARD, frame.getCurrentDevice());
	}

	@Test
	public void job03StartAndStopProgrammer() throws Exception {
		AbstractButton item = get(frame, "menuItemStartProgrammer");
		startProgrammer();
		assertEquals("Stop programmer", item.getText());
		assertEquals(0xA49B, board(56));
		click(item);
		waitForLog("Programmer stopped");
		waitFor(() -> item.getText().equals("Start programmer"));
		waitIdle();
	}

	@Test
	public void job04ReadOneRegister() throws Exception {
		startProgrammer();
		edt(() -> model.pushWord(0, 0));
		// Board word 0 gets FILTER = 21 in bits 3 to 7 and ones in every other bit: 0xFFFF & ~0xF8
		// | 0xA8 = 0xFFAF. The model word was zeroed first, so DIR staying 0 shows that the read
		// took only FILTER's bits.
		setBoard(0, 0xFFFF & ~(0x1F << 3) | (21 << 3));
		showRow(0, 2);
		// FILTER is marked in error before the read, and the last assertion expects a good read to
		// give its component the frame's background again.
		edt(() -> frame.setErrorReg("FILTER"));
		click(get(frame, "buttonRead"));
		waitForLog("Register FILTER read");
		waitIdle();
		assertEquals(21, model.getValue("FILTER"));
		assertEquals(0, model.getValue("DIR"));
		assertEquals("21", table(0).getValueAt(2, 1));
		assertEquals(21, ((RegPanel) get(frame, "regPanel")).getValue());
		assertEquals(frame.getBackground(), views().getView("FILTER").getComponent().getBackground());
	}

	@Test
	public void job05ReadAll() throws Exception {
		startProgrammer();
		// Each register is checked against its own field of these words; FILTER, for example, at
		// offset 3 with length 5 in word 0, must read (0x8B5A >> 3) & 0x1F = 11.
		int[] words = { 0x8B5A, 0x1234, 0xE0F1, 0xC0DE, 0x0FFB, 0x0064, 0x07D0, 0xABCD };
		for (int i = 0; i < words.length; i++) {
			setBoard(i, words[i]);
		}
		click(get(frame, "buttonReadAll"));
		waitForLog("All registers read");
		waitIdle();
		for (int i = 0; i < model.getNumOfReg(); i++) {
			Reg reg = model.getReg(i);
			assertEquals(reg.getTitle(), (words[reg.getAddr()] >> reg.getOffset()) & ((1 << reg.getLength()) - 1),
					model.getValue(reg.getTitle()));
		}
		// Word 4, 0x0FFB, shown as a signed 12-bit output gives 0xFFB - 0x1000 = -5, and word 3
		// fills the last settings row as four hex digits.
		assertEquals("-5", table(1).getValueAt(0, 1));
		assertEquals("C0DE", table(0).getValueAt(7, 1));
	}

	@Test
	public void job06WriteOneRegister() throws Exception {
		startProgrammer();
		// The write must keep bits outside the register: GAIN takes the model's high byte 0x56,
		// and the board keeps its own low byte 0x34, which gives 0x5634.
		setBoard(1, 0x1234);
		edt(() -> model.pushWord(1, 0x5677));
		showRow(0, 5);
		click(get(frame, "buttonWrite"));
		waitForLog("Register GAIN written");
		waitIdle();
		assertEquals(0x5634, board(1));

		// ZERO_POS, an erasable register, likewise replaces only its own bits: 0xABC goes into
		// 0xE123 while the top 0xE stays, which gives 0xEABC.
		setBoard(2, 0xE123);
		edt(() -> model.setValueReg("ZERO_POS", 0xABC));
		showRow(0, 6);
		click(get(frame, "buttonWrite"));
		waitForLog("Register ZERO_POS written");
		waitIdle();
		assertEquals(0xEABC, board(2));
	}

	@Test
	public void job07EditValuesInTableAndPanel() throws Exception {
		edt(() -> model.pushWord(0, 0));
		RegTable table = table(0);
		// Editors in column 1 follow the view kind: a check box for DIR, a combo box for HYST, and
		// text fields for the number formats, with OFFSET_X typed signed and ZERO_POS typed in
		// hex.
		edit(table, 0, c -> ((JCheckBox) c).setSelected(true));
		edit(table, 1, c -> ((JComboBox<?>) c).setSelectedIndex(3));
		edit(table, 2, c -> ((JTextField) c).setText("17"));
		edit(table, 3, c -> ((JTextField) c).setText("-5"));
		edit(table, 6, c -> ((JTextField) c).setText("1abc"));
		assertEquals(1, model.getValue("DIR"));
		assertEquals(3, model.getValue("HYST"));
		assertEquals(17, model.getValue("FILTER"));
		assertEquals(0xFB, model.getValue("OFFSET_X"));
		// The first four fields all land in word 0: DIR 1 in bit 0, HYST 3 in bits 1 and 2, FILTER
		// 17 in bits 3 to 7 (low byte 0x8F), and OFFSET_X -5 stored as 0xFB in the high byte.
		assertEquals(0xFB8F, model.getEeprom().getValue(0));
		assertEquals("-5", table.getValueAt(3, 1));
		assertEquals(0x1ABC, model.getValue("ZERO_POS"));
		assertEquals("1ABC", table.getValueAt(6, 1));

		JTextField filter = (JTextField) views().getView("FILTER").getComponent();
		// Text that does not parse turns the field red and leaves the model at 17, and a valid
		// number afterwards clears the red.
		edit(table, 2, c -> ((JTextField) c).setText("x1"));
		assertEquals(Color.red, filter.getBackground());
		assertEquals(17, model.getValue("FILTER"));
		edit(table, 2, c -> ((JTextField) c).setText("16"));
		assertNotEquals(Color.red, filter.getBackground());

		showRow(0, 2);
		List<JCheckBox> bits = get(get(frame, "regPanel"), "checkBoxes");
		// The 16 typed above becomes 17 when bit 0 is clicked in the panel, and the table row
		// follows the panel.
		click(bits.get(0));
		assertEquals(17, model.getValue("FILTER"));
		assertEquals("17", table.getValueAt(2, 1));

		assertFalse(table.isCellEditable(7, 1));
		assertFalse(table(1).isCellEditable(0, 1));
		showRow(0, 7);
		List<JCheckBox> readonlyBits = get(get(frame, "regPanel"), "checkBoxes");
		assertFalse(readonlyBits.get(0).isEnabled());
	}

	@Test
	public void job08BrowseRowsAndPages() throws Exception {
		showRow(0, 5);
		RegPanel panel = get(frame, "regPanel");
		assertEquals("GAIN", panel.getTitle());
		assertEquals("Gain correction of the Y channel against X.", panel.getDescription());

		JComboBox<?> pages = get(frame, "comboPages");
		edt(() -> pages.setSelectedIndex(1));
		JScrollPane[] scrollPanes = get(frame, "scrollPanes");
		assertTrue(scrollPanes[1].isVisible());
		assertFalse(scrollPanes[0].isVisible());
		RegTable outputs = table(1);
		// The title column is drawn with the register length in brackets, as in OutY [12].
		JLabel title = onEdt(() -> (JLabel) outputs.getCellRenderer(0, 0).getTableCellRendererComponent(outputs,
				outputs.getValueAt(0, 0), false, false, 0, 0));
		assertEquals("OutY [12]", title.getText());
		showRow(1, 3);
		assertEquals("ANGLE_OUT", ((RegPanel) get(frame, "regPanel")).getTitle());
		edt(() -> pages.setSelectedIndex(0));

		RegTable settings = table(0);
		Object filter = settings.getValueAt(2, 1);
		// After the two columns are swapped in the view, each cell must stay with its column: the
		// value and its editability follow the moved column, and the title still renders as HYST
		// [2]. The order is put back at the end for later jobs.
		edt(() -> settings.moveColumn(1, 0));
		assertEquals(filter, settings.getValueAt(2, 0));
		assertEquals("FILTER", settings.getValueAt(2, 1));
		assertTrue(settings.isCellEditable(2, 0));
		assertFalse(settings.isCellEditable(2, 1));
		JLabel hyst = onEdt(() -> (JLabel) settings.prepareRenderer(settings.getCellRenderer(1, 1), 1, 1));
		assertEquals("HYST [2]", hyst.getText());
		edt(() -> settings.moveColumn(0, 1));
	}

	@Test
	public void job09SaveAndOpenImage() throws Exception {
		// Word 0 is 0x8B5A, and its sixteen binary digits form the line after the SENSOR header;
		// eight words give nine lines.
		int[] words = { 0x8B5A, 0x1234, 0x0F00, 0xC0DE, 1, 2, 3, 4 };
		for (int i = 0; i < words.length; i++) {
			final int address = i;
			edt(() -> model.pushWord(address, words[address]));
		}
		File image = new File(folder.getRoot(), "image");
		choose("menuItemSave", image, true);
		File saved = new File(folder.getRoot(), "image.eeprom");
		waitFor(() -> saved.length() > 0);
		List<String> lines = Files.readAllLines(saved.toPath());
		assertTrue(lines.get(0).startsWith("SENSOR:"));
		assertEquals(9, lines.size());
		assertEquals("1000101101011010", lines.get(1));

		// A cancelled save writes nothing. A save into a folder that does not exist only logs a
		// line starting with Error, and the log is cleared first so that the check sees that line.
		choose("menuItemSave", new File(folder.getRoot(), "cancelled.eeprom"), false);
		assertFalse(new File(folder.getRoot(), "cancelled.eeprom").exists());
		click(get(logPanel(), "btnClear"));
		choose("menuItemSave", new File(folder.getRoot(), "missing/image.eeprom"), true);
		assertTrue(text(logPanel()).startsWith("Error: "));

		for (int i = 0; i < words.length; i++) {
			final int address = i;
			edt(() -> model.pushWord(address, 0));
		}
		// Open is tried cancelled first, which must leave the zeroed image alone, and then
		// approved, which must restore the words, the table and the register values, with ZERO_POS
		// taking 0x0F00 from word 2.
		choose("menuItemOpen", saved, false);
		assertEquals(0, model.getEeprom().getValue(0));
		choose("menuItemOpen", saved, true);
		waitFor(() -> model.getEeprom().getValue(3) == 0xC0DE);
		assertEquals(words[0], model.getEeprom().getValue(0));
		assertEquals("C0DE", table(0).getValueAt(7, 1));
		assertEquals(0x0F00, model.getValue("ZERO_POS"));
	}

	@Test
	public void job10LanguageIsSwitchedAndKeptForTheNextStart() throws Exception {
		// The plot and angle windows are opened first so that the language switch can be checked
		// on their titles as well.
		click(get(frame, "menuItemPlot"));
		click(get(frame, "menuItemAngle"));
		click(get(frame, "menuItemRussian"));
		assertEquals("Файл", ((JMenu) get(frame, "menuFile")).getText());
		assertEquals("Прочитать", ((AbstractButton) get(frame, "buttonRead")).getText());
		assertEquals("Регистр", table(0).getColumnName(0));
		assertEquals("Настройки", ((JComboBox<?>) get(frame, "comboPages")).getItemAt(0));
		assertEquals("Программатор EEPROM SENSOR", frame.getTitle());
		assertEquals("График", ((PlotFrame) get(controller, "plotFrame")).getTitle());
		assertEquals("Угол", ((AngleFrame) get(controller, "angleFrame")).getTitle());
		showRow(0, 0);
		assertTrue(((RegPanel) get(frame, "regPanel")).getDescription().startsWith("Направление"));

		// After exit a fresh controller is started, and it is expected to come back in Russian
		// with the Russian item selected; switching to English then restores the English texts.
		exit(frame);
		EepromController previous = controller;
		start();
		stop(previous);
		assertEquals("Программатор EEPROM SENSOR", frame.getTitle());
		assertTrue(((AbstractButton) get(frame, "menuItemRussian")).isSelected());
		click(get(frame, "menuItemEnglish"));
		assertEquals("EEPROM programmer SENSOR", frame.getTitle());
		assertEquals("Read", ((AbstractButton) get(frame, "buttonRead")).getText());
		exit(frame);
	}

	@Test
	public void job11PlotWindowFollowsTheBoard() throws Exception {
		// Word 7 feeds the plot window: its button starts the polling, and the field shows the
		// board value as a float, so 1234 reads 1234.0.
		setBoard(7, 1234);
		click(get(frame, "menuItemPlot"));
		PlotFrame plot = get(controller, "plotFrame");
		assertTrue(plot.isVisible());
		JTextField field = get(plot, "textField");
		click(get(plot, "button"));
		waitFor(() -> field.getText().equals("1234.0"));
		setBoard(7, 4321);
		waitFor(() -> field.getText().equals("4321.0"));
		assertEquals(4321f, ((Plot) get(plot, "plotPanel")).getValue(), 0);
		// The second click stops the controller's timer. After the sleep and waitIdle no read is
		// still running, so the later board value 100 must never reach the field.
		click(get(plot, "button"));
		assertFalse(((Timer) get(controller, "timer")).isRunning());
		Thread.sleep(300);
		waitIdle();
		setBoard(7, 100);
		Thread.sleep(300);
		assertEquals("4321.0", field.getText());
	}

	@Test
	public void job12AngleWindowShowsOutputsAndLocksThePlot() throws Exception {
		setBoard(4, 0xFFB);
		setBoard(5, 100);
		setBoard(6, 2000);
		// Word 7 carries the angle 3000 in its low bits with bits 13 and 15 set and bit 14 clear;
		// for these flags the three indicators are expected to show two greens and one red.
		setBoard(7, 3000 | 1 << 13 | 1 << 15);
		click(get(frame, "menuItemPlot"));
		click(get(frame, "menuItemAngle"));
		AngleFrame angle = get(controller, "angleFrame");
		AbstractButton plotButton = get(get(controller, "plotFrame"), "button");
		click(get(angle, "button"));
		JTextField angleField = get(angle, "angDigField");
		waitFor(() -> angleField.getText().equals("3000"));
		// Words 4 to 6 appear in the angle window as -5, 100 and 2000, where -5 is 0xFFB read as a
		// signed 12-bit value.
		assertEquals("-5", ((JTextField) get(angle, "sinRegField")).getText());
		assertEquals("100", ((JTextField) get(angle, "cosRegField")).getText());
		assertEquals("2000", ((JTextField) get(angle, "cordicOutField")).getText());
		assertEquals(new Color(0, 200, 0).getRGB(), indicator(angle, "eloadInd"));
		assertEquals(new Color(0, 200, 0).getRGB(), indicator(angle, "othrInd"));
		assertEquals(new Color(230, 0, 0).getRGB(), indicator(angle, "otrlInd"));
		// The plot button stays disabled while the angle window polls, and stopping the angle
		// window enables it again.
		assertFalse(plotButton.isEnabled());
		click(get(angle, "button"));
		assertTrue(plotButton.isEnabled());
		Thread.sleep(300);
		waitIdle();
	}

	@Test
	public void job13LogPanelWalksAndClears() throws Exception {
		startProgrammer();
		LogPanel panel = logPanel();
		click(get(panel, "btnClear"));
		assertEquals("", text(panel));
		click(get(panel, "btnShowHistory"));
		showRow(0, 0);
		click(get(frame, "buttonRead"));
		waitForLog("Register DIR read");
		waitIdle();
		// Sign 0, success, goes with the final read message, and stepping back shows the earlier
		// message with sign 3, info.
		assertEquals(0, shownSign(panel));
		click(get(panel, "btnPrev"));
		assertEquals("Reading register DIR...", text(panel));
		assertEquals(3, shownSign(panel));
		click(get(panel, "btnNext"));
		assertEquals("Register DIR read", text(panel));
		Window viewer = get(panel, "listViewer");
		assertTrue(viewer.isVisible());
		JList<?> list = find(viewer, JList.class);
		assertTrue(list.getModel().getElementAt(1).toString().endsWith("Register DIR read"));
		click(get(panel, "btnClear"));
		assertEquals("", text(panel));
		assertEquals(0, list.getModel().getSize());
		click(get(panel, "btnShowHistory"));
		assertFalse(viewer.isVisible());
	}

	@Test
	public void job14AboutAndExit() throws Exception {
		// invokeLater is needed because the About dialog is modal: invokeAndWait would not return
		// until the dialog closed, so the dialog is found by polling from the test thread.
		SwingUtilities.invokeLater(() -> ((AbstractButton) get(frame, "menuItemAbout")).doClick());
		JDialog about = waitForDialog();
		JOptionPane pane = find(about, JOptionPane.class);
		assertEquals("EEPROM programmer for the sensor chip, version 1.0", pane.getMessage());
		edt(() -> about.dispose());
		exit(frame);
		assertEquals(Integer.valueOf(0), exitStatus);
	}

	@Test
	public void job16NoBoardOnlyWarns() throws Exception {
		// With the property empty the board list drains to nothing. Read, Read all, Write and
		// Start programmer must then each only log that no device is connected, without opening
		// the programmer, changing word 0 or changing the start item's text.
		System.setProperty("jd2xx.devices", "");
		waitFor(() -> boards().getItemCount() == 0);
		int word = model.getEeprom().getValue(0);
		AbstractButton start = get(frame, "menuItemStartProgrammer");
		String startText = start.getText();
		for (String button : new String[] { "buttonRead", "buttonReadAll", "buttonWrite", "menuItemStartProgrammer" }) {
			click(get(logPanel(), "btnClear"));
			click(get(frame, button));
			assertEquals("No device is connected", text(logPanel()));
		}
		assertFalse(programmer.isOpen());
		assertEquals(word, model.getEeprom().getValue(0));
		assertEquals(startText, start.getText());
		// BOARD is listed again so that the shared program ends with a connected board.
		System.setProperty("jd2xx.devices", BOARD);
		waitFor(() -> boards().getItemCount() == 1);
	}

	/** Starts the program as its main does */
	private static void start() throws Exception {
		// The controller is built on the event thread and its private fields are copied into the
		// shared statics; the wait keeps any job from running before the frame reports a connected
		// board.
		controller = onEdt(() -> new EepromController());
		frame = get(controller, "mainFrame");
		model = get(controller, "eepromModel");
		programmer = get(controller, "programmer");
		waitFor(() -> frame.hasConnectedBoards());
	}

	private static void stop(EepromController c) throws Exception {
		// The refresh timer stops before the windows are disposed, and either extra window field
		// may still be null, hence the check.
		edt(() -> {
			((Timer) get(c, "refreshTimer")).stop();
			for (String name : new String[] { "mainFrame", "plotFrame", "angleFrame" }) {
				Window window = get(c, name);
				if (window != null) {
					window.dispose();
				}
			}
		});
	}

	/** Programmer, Start: opens the session on the listed board that Read and Write then use */
	private static void startProgrammer() throws Exception {
		AbstractButton item = get(frame, "menuItemStartProgrammer");
		// Clicking only while the item offers to start keeps this call from stopping a session
		// that an earlier job left running.
		if (item.getText().equals("Start programmer")) {
			click(item);
			waitForLog("Programmer started");
			waitIdle();
		}
	}

	/** File, Exit, with the JVM's exit caught */
	private static void exit(MainFrame f) throws Exception {
		exitStatus = null;
		// The manager allows every permission but turns System.exit into a SecurityException after
		// recording the status, so the JVM stays up.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission perm) {
			}

			@Override
			public void checkExit(int status) {
				exitStatus = status;
				throw new SecurityException("exit " + status);
			}
		});
		try {
			click(get(f, "menuItemExit"));
		} catch (InvocationTargetException e) {
			assertTrue(e.getCause() instanceof SecurityException);
		} finally {
			// Removing the manager in finally keeps later jobs free of it even when the click
			// fails in another way.
			System.setSecurityManager(null);
		}
	}

	/** Opens the file dialog of a File menu item, picks the file and approves or cancels */
	private void choose(String menuItem, File file, boolean approve) throws Exception {
		SwingUtilities.invokeLater(() -> ((AbstractButton) get(frame, menuItem)).doClick());
		JDialog dialog = waitForDialog();
		JFileChooser chooser = find(dialog, JFileChooser.class);
		edt(() -> {
			chooser.setSelectedFile(file);
			if (approve) {
				chooser.approveSelection();
			} else {
				chooser.cancelSelection();
			}
		});
		waitFor(() -> !dialog.isShowing());
		// The empty task returns only after the event that opened the dialog has finished its
		// handler, so the save or open has run before the caller checks its effect.
		edt(() -> {
		});
	}

	private static JDialog waitForDialog() throws Exception {
		List<JDialog> found = new ArrayList<JDialog>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && ((JDialog) w).isModal()) {
					found.add((JDialog) w);
					return true;
				}
			}
			return false;
		});
		return found.get(0);
	}

	private interface Edit {
		void apply(Component editor);
	}

	private static void edit(RegTable table, int row, Edit edit) throws Exception {
		edt(() -> {
			// Column 1 holds the values, so editing must start there; the editor is committed only
			// if the table still reports editing after the change.
			assertTrue(table.editCellAt(row, 1));
			edit.apply(table.getEditorComponent());
			if (table.isEditing()) {
				table.getCellEditor().stopCellEditing();
			}
		});
	}

	/** Clicks a row of a page's table, as the user selects a register */
	private static void showRow(int page, int row) throws Exception {
		RegTable table = table(page);
		edt(() -> {
			table.setRowSelectionInterval(row, row);
			// The click lands two pixels below the top of the chosen row (row times the row
			// height), so the table takes it as a click on that row.
			table.dispatchEvent(new MouseEvent(table, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
					5, table.getRowHeight() * row + 2, 1, false));
		});
	}

	private static RegTable table(int page) throws Exception {
		return ((RegTable[]) get(frame, "regTables"))[page];
	}

	private static RegViews views() throws Exception {
		return get(frame, "regViews");
	}

	private static JComboBox<?> boards() throws Exception {
		return get(frame, "comboBoxBoards");
	}

	private static LogPanel logPanel() {
		return find(frame.getContentPane(), LogPanel.class);
	}

	private static String text(LogPanel panel) {
		return ((JTextField) get(panel, "txtMsg")).getText();
	}

	/** Index of the sign shown: 0 success, 1 error, 2 warning, 3 info */
	private static int shownSign(LogPanel panel) throws Exception {
		Container sign = get(panel, "sign");
		for (int i = 0; i < sign.getComponentCount(); i++) {
			if (sign.getComponent(i).isVisible()) {
				return i;
			}
		}
		return -1;
	}

	private static int indicator(AngleFrame angle, String name) throws Exception {
		JLabel label = get(angle, name);
		// The indicator's colour is read from the pixel at 8,8 of its icon image.
		return ((BufferedImage) ((ImageIcon) label.getIcon()).getImage()).getRGB(8, 8);
	}

	private static void waitForLog(String message) throws Exception {
		LogPanel panel = logPanel();
		waitFor(() -> text(panel).equals(message));
	}

	/** Waits until the worker thread has closed the port */
	private static void waitIdle() throws Exception {
		// Jobs wait for this before they touch the board directly or end, so that no read or write
		// of the program is still running.
		waitFor(() -> !programmer.isOpen());
	}

	private static void setBoard(int address, int word) throws Exception {
		// A separate Programmer opens BOARD outside the controller and reaches the word through
		// the OWI write command, 0x45 for address 5.
		Programmer p = new Programmer();
		p.openPort(BOARD);
		p.writeWord(model.getCommands(HardWareInterface.OWI).getCommandWrite(address), word);
		p.closePort();
	}

	private static int board(int address) throws Exception {
		Programmer p = new Programmer();
		p.openPort(BOARD);
		int word = p.readWord(model.getCommands(HardWareInterface.OWI).getCommandRead(address));
		p.closePort();
		return word;
	}

	private static void click(Object button) throws Exception {
		edt(() -> ((AbstractButton) button).doClick());
	}

	private static <T> T find(Container container, Class<T> type) {
		// The search is depth first: a child's subtree is searched before its later siblings, and
		// null means that nothing matched.
		for (Component c : container.getComponents()) {
			if (type.isInstance(c)) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private static <T> T get(Object owner, String name) {
		try {
			// Only fields declared by the runtime class itself are found, not inherited ones, and
			// any failure becomes an AssertionError that fails the test.
			Field field = owner.getClass().getDeclaredField(name);
			field.setAccessible(true);
			return (T) field.get(owner);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	private static <T> T onEdt(Callable<T> task) throws Exception {
		// The lists carry the result and any checked exception out of the lambda, and the
		// exception is thrown again on the calling thread.
		List<T> result = new ArrayList<T>();
		List<Exception> failure = new ArrayList<Exception>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.add(task.call());
			} catch (Exception e) {
				failure.add(e);
			}
		});
		if (!failure.isEmpty()) {
			throw failure.get(0);
		}
		return result.get(0);
	}

	private static void edt(Runnable task) throws Exception {
		SwingUtilities.invokeAndWait(task);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to ten seconds, and the condition is evaluated on the event
		// thread.
		long end = System.currentTimeMillis() + 10000;
		while (!onEdt(condition)) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}
}
