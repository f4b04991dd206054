/*
 * Status-bar panel that shows one log message at a time as a level icon, its text and its time,
 * with buttons to step through older and newer messages, clear the log and toggle a history
 * dialog. It registers with the Log, so add and clear keep the display on the newest message. The
 * button actions call Log.previous and Log.next, then use hasPrevious and hasNext to enable or
 * disable the arrows. Tooltips and icon labels come from a ResourceBundle named after this class.
 */
package arto.guiutilities;

import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;
import java.util.ResourceBundle;
import java.util.logging.Level;

import javax.imageio.ImageIO;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class LogPanel extends JPanel implements LogListener {
	
	private Log log;
	
	private JTextField txtMsg;
	private JTextField txtDate;
	private JButton btnPrev;
	private JButton btnNext;
	private JButton btnClear;
	private JButton btnShowHistory;
	private Sign sign;
	
	private LogListViewer listViewer;
	
	private ResourceBundle localize;
	
	private JFrame owner;
	
	public LogPanel(Log log, JFrame owner) {
		
		this.owner = owner;
		this.log = log;
		
		// Must be loaded before setComponents, because both Sign's constructor and setStrings read
		// from it.
		localize = ResourceBundle.getBundle(getClass().getName(), getLocale());
		System.out.println(getLocale().getDisplayName());
		
		log.addLogListener(this);
		
		
		setComponents();
	}
	
	private void setComponents() {
		
		sign = new Sign();
		txtMsg = new JTextField();
		// Panel background, no border and no editing make these fields look like labels, while the
		// text can still be selected.
		txtMsg.setBackground(getBackground());
		txtMsg.setBorder(null);
		txtMsg.setEditable(false);
		txtDate = new JTextField();
		txtDate.setBackground(getBackground());
		txtDate.setBorder(null);
		txtDate.setEditable(false);
		txtDate.setHorizontalAlignment(JTextField.RIGHT);

		setLayout(new GridBagLayout());
		// The row is: sign in column 0, message across columns 1-4, time across columns 5-6,
		// buttons in 7-8.
		add(sign, new GridBagConstraints(0, 0, 1, 1, 
				0, 0, GridBagConstraints.EAST,
				GridBagConstraints.NONE, new Insets(1,2,1,2), 0, 0));
		// Extra width is split 100:5 between message and time, so 210 spare pixels give about 200
		// to the message and 10 to the time.
		add(txtMsg, new GridBagConstraints(1, 0, 4, 1, 
				100.0, 0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 1), 0, 0));
		add(txtDate, new GridBagConstraints(5, 0, 2, 1, 
				5.0, 0, GridBagConstraints.CENTER, 
				GridBagConstraints.HORIZONTAL, new Insets(1, 1, 1, 10), 0, 0));
		add(createControlBox(), new GridBagConstraints(7, 0, 2, 1, 
				0, 0, GridBagConstraints.WEST,
				GridBagConstraints.NONE, new Insets(1, 1, 1, 1), 0, 0));
		setBorder(BorderFactory.createEtchedBorder());
	}
	
	private void setStrings() {
		
		btnPrev.setToolTipText(localize.getString("prev_tooltip"));
		btnNext.setToolTipText(localize.getString("next_tooltip"));
		btnShowHistory.setToolTipText(localize.getString("show_history_tooltip"));
		btnClear.setToolTipText(localize.getString("clear_tooltip"));
	}
	
	private Box createControlBox() {
		// Setup buttons
		
		btnPrev = new JButton();
		URL urlImgPrev = getClass().getResource("/arto/guiutilities/img/triangle_up_small.png");
		SmartButton.setIconToBtn(urlImgPrev, btnPrev);
		btnPrev.setLayout(null);
		// The up and down arrows are kept tiny so both fit stacked in one row height, whether or
		// not the icon loaded.
		btnPrev.setPreferredSize(new Dimension(15, 10));
		btnPrev.setMinimumSize(btnPrev.getPreferredSize());
		btnPrev.setMaximumSize(new Dimension(15, 15));
		// Both arrows start disabled; add and the arrow actions enable them once there is
		// somewhere to move.
		btnPrev.setEnabled(false);
		
		btnNext = new JButton();
		URL urlImgNext = getClass().getResource("/arto/guiutilities/img/triangle_down_small.png");
		SmartButton.setIconToBtn(urlImgNext, btnNext);
		btnNext.setLayout(null);
		btnNext.setPreferredSize(new Dimension(15, 10));
		btnNext.setMinimumSize(btnNext.getPreferredSize());
		btnNext.setMaximumSize(new Dimension(15, 15));
		btnNext.setEnabled(false);
		
		btnShowHistory = new JButton();
		URL urlImgShowHistory = getClass().getResource("/arto/guiutilities/img/list_small.png");
		// When the icon loads, setIconToBtn sizes the button to the image; otherwise it gets a
		// fixed 20x20 square so it stays visible.
		if (!SmartButton.setIconToBtn(urlImgShowHistory, btnShowHistory)) {
			btnShowHistory.setPreferredSize(new Dimension(20, 20));
			btnShowHistory.setMinimumSize(btnShowHistory.getPreferredSize());
			btnShowHistory.setMaximumSize(btnShowHistory.getPreferredSize());
		}
		
		btnClear = new JButton();
		URL urlImgClear = getClass().getResource("/arto/guiutilities/img/clear_small.png");
		if (!SmartButton.setIconToBtn(urlImgClear, btnClear)) {
			btnClear.setPreferredSize(new Dimension(20, 20));
			btnClear.setMinimumSize(btnClear.getPreferredSize());
			btnClear.setMaximumSize(btnClear.getPreferredSize());
		}
		
		// Needs all four buttons to exist, so it runs only after they are built.
		setStrings();
		
		btnPrev.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {

				// Never null here, since the arrow is enabled only after add has shown a message
				// and clear disables it again.
				Log.Message msg = log.previous();
				sign.sign(msg.getLevel());
				txtMsg.setText(msg.getText());
				txtDate.setText(msg.getDate());
				
				// The newer arrow always comes back on after stepping back, since the message just
				// left is newer.
				btnPrev.setEnabled(log.hasPrevious());
				btnNext.setEnabled(true);
			}
		});
		
		btnNext.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {
				
				Log.Message msg = log.next();
				sign.sign(msg.getLevel());
				txtMsg.setText(msg.getText());
				txtDate.setText(msg.getDate());
				
				btnNext.setEnabled(log.hasNext());
				btnPrev.setEnabled(true);
			}
		});
		
		btnShowHistory.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent event) {

				if (listViewer == null) {
					listViewer = new LogListViewer(log, owner);
				}
				// The dialog is made on first click and then only shown or hidden, so it keeps its
				// list between toggles.
				listViewer.setVisible(!listViewer.isVisible());
			}
		});
		
		btnClear.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent event) {
				// Log then calls clear on this panel and on the history dialog, if one exists.
				log.clearLog();
			}
		});
		
		// Navigation buttons group
		
		Box boxNavig = Box.createVerticalBox();
		boxNavig.add(btnPrev);
		boxNavig.add(btnNext);
		
		Box box = Box.createHorizontalBox();
		box.add(boxNavig);
		box.add(Box.createHorizontalStrut(2));
		box.add(btnClear);
		box.add(Box.createHorizontalStrut(1));
		box.add(btnShowHistory);
		
		return box;
	}
	
	@Override
	public void add() {
		
		// Checked before next(): the cursor then sits just before the new message, so hasPrevious
		// is true only when an older message exists.
		if (log.hasPrevious()) {
			btnPrev.setEnabled(true);
		}
		Log.Message msg = log.next();
		sign.sign(msg.getLevel());
		txtMsg.setText(msg.getText());
		txtDate.setText(msg.getDate());
		// The newest message is now on show, so there is nothing newer to step to.
		btnNext.setEnabled(false);
	}
	
	@Override
	public void clear() {
		// Null selects the blank card.
		sign.sign(null);
		txtMsg.setText("");
		txtDate.setText("");
		btnPrev.setEnabled(false);
		btnNext.setEnabled(false);
	}

	/**
	 * Class that represents the special sign of the message 
	 * (info, warning or error).
	 *
	 */
	protected class Sign extends JPanel {

		/**
		 * Preferred size of the sign and the size of a label whose image failed to load.
		 */
		public static final int SIGN_W = 20;
		public static final int SIGN_H = 20;
		
		private static final String SUCCESS = "success";
		private static final String INFO = "info";
		private static final String WARNING = "warning";
		private static final String ERROR = "error";
		private static final String NONE = "none";
		
		private CardLayout cardLayout;
		
		public Sign() {
			
			URL urlImgSuccess = getClass().getResource("/arto/guiutilities/img/sign_success_small.png");
			URL urlImgError = getClass().getResource("/arto/guiutilities/img/sign_error_small.png");
			URL urlImgWarning = getClass().getResource("/arto/guiutilities/img/sign_warning_small.png");
			URL urlImgInfo = getClass().getResource("/arto/guiutilities/img/sign_info_small.png");

			JLabel lblSuccess = createSignLabel(urlImgSuccess, localize.getString("success"));
			JLabel lblError = createSignLabel(urlImgError, localize.getString("error"));
			JLabel lblWarning = createSignLabel(urlImgWarning, localize.getString("warning"));
			JLabel lblInfo = createSignLabel(urlImgInfo, localize.getString("info"));
			JLabel lblNone = new JLabel();
						
			cardLayout = new CardLayout();
			setLayout(cardLayout);
			
			add(lblSuccess, SUCCESS); 
			add(lblError, ERROR);
			add(lblWarning, WARNING);
			add(lblInfo, INFO);
			// Five cards in all; sign(Level) chooses one of them by name.
			add(lblNone, NONE);
			
			setPreferredSize(new Dimension(SIGN_W, SIGN_H));
			
			// Starts blank until the first message arrives.
			cardLayout.show(this, NONE);
		}
		
		/**
		 * Levels are compared by reference, so SEVERE, WARNING, INFO and FINE each get their own
		 * icon, and any other level, such as CONFIG, shows the blank card.
		 */
		public void sign(Level level) {
			
			if (level == null) {
				cardLayout.show(this, NONE);
			} else if (level == Level.SEVERE) {
				cardLayout.show(this, ERROR);
			} else if (level == Level.WARNING) {
				cardLayout.show(this, WARNING);
			} else if (level == Level.INFO) {
				cardLayout.show(this, INFO);
			} else if (level == Level.FINE) {
				cardLayout.show(this, SUCCESS);
			} else {
				cardLayout.show(this, NONE);
			}
		}
		
		private JLabel createSignLabel(URL url, String toolTipText) {

			JLabel label;
			try {
				BufferedImage image = ImageIO.read(url);
				label = new JLabel(new ImageIcon(image));
				label.setBounds(0, 0, image.getWidth(), image.getHeight());
			} catch (IOException e) {
				label = new JLabel();
				label.setBounds(0, 0, SIGN_W, SIGN_H);
			}
			// Starts hidden; the CardLayout shows one card at a time.
			label.setVisible(false);
			label.setToolTipText(toolTipText);
			
			return label;
		}
	}
}
