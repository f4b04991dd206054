/*
 * Dialog that lists the log as text lines, one per message, appending and scrolling to each new
 * entry as Log reports it.
 */
package arto.guiutilities;

import java.awt.GridLayout;

import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

public class LogListViewer extends JDialog implements LogListener {

	private static final int DEF_H = 150;
	
	private Log log;
	private JList<String> list;
	private DefaultListModel<String> listModel;
	
	public LogListViewer(Log log, JFrame owner) {
		super(owner);
		this.log = log;
		// Registers itself here, so only messages logged after construction are listed.
		log.addLogListener(this);

		setType(Type.UTILITY);
		setTitle("");
		// Takes the owner frame's width and a fixed height of DEF_H pixels.
		setSize(owner.getWidth(), DEF_H);
		setResizable(true);
		
		setComponents();
	
		SmartFrame.glue(this, owner, 3);
	}

	private void setComponents() {
		listModel = new DefaultListModel<String>();
		list = new JList<String>(listModel);
		list.setLayoutOrientation(JList.VERTICAL);
		list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		JScrollPane scrollPane = new JScrollPane();
		scrollPane.getViewport().setView(list);
		
		JPanel mainPanel = new JPanel(new GridLayout(1, 1));
		mainPanel.add(scrollPane);
		add(mainPanel);
	}
	
	@Override
	public void add() {
		// Add last element
		
		listModel.addElement(log.next().toString());
		// Selects and scrolls to the last row so the newest message stays in view.
		list.setSelectedIndex(listModel.getSize() - 1);
		list.ensureIndexIsVisible(listModel.getSize() - 1);
	}

	@Override
	public void clear() {
		listModel.clear();
	}
}
