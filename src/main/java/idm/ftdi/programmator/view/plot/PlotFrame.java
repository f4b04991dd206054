/*
 * A fixed-size window that plots the ANGLE_OUT register value and shows it as a number, with a
 * toggle button that starts or stops updates. The button's action calls start or stop, which
 * relabel it and send a TimerEvent to every registered TimerListener: true with the name ANGLE_OUT
 * to start, false with no names to stop. Each model change notification reads ANGLE_OUT and passes
 * it through setValue to both the plot and the read-only text field. Title and button text come
 * from a localized bundle and are refreshed whenever the locale changes. Error callbacks for
 * ANGLE_OUT tint the text field orange, and clearing them restores its colour.
 */
package idm.ftdi.programmator.view.plot;

import arto.guiutilities.ChangeLocaleListener;
import arto.guiutilities.LocalizedResourceSet;
import arto.guiutilities.ResBundle;
import arto.guiutilities.SmartFrame;

import idm.fonts.Fonts;
import idm.ftdi.eeprom.controller.TimerEvent;
import idm.ftdi.eeprom.controller.TimerListener;
import idm.ftdi.eeprom.model.EepromModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PlotFrame extends JFrame implements ErrorReg, ChangeLocaleListener {

	private static final long serialVersionUID = 1L;

	private Plot plotPanel;
	private JToggleButton button;
	private JLabel label;
	private JTextField textField;
	private EepromModel model;
	private ArrayList<TimerListener> timerListeners;

	private final int DEFAULT_WIDTH = 400;
	private final int DEFAULT_HEIGHT = 470;
	private ResBundle localize;

	/**
	 * The call order matters: createComp must run before setListeners, setComp and localeChanged,
	 * because they all use the button and fields it creates. The bounds centre the window; on a
	 * 1920x1080 screen x is (1920-400)/2 = 760 and y is (1080-470)/2 = 305.
	 */
	public PlotFrame(final EepromModel model, JFrame owner) {
		this.model = model;
		final Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
		setBounds((scrSize.width - DEFAULT_WIDTH) / 2, (scrSize.height - DEFAULT_HEIGHT) / 2, DEFAULT_WIDTH,
				DEFAULT_HEIGHT);
		setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
		localize = LocalizedResourceSet.current().newBundle(getClass().getName());
		// Registering here makes localeChanged run again on every later locale switch, not just
		// the initial call below.
		LocalizedResourceSet.current().addChangeLocaleListener(this);
		timerListeners = new ArrayList<TimerListener>();
		setResizable(false);
		createComp();
		setListeners();
		setComp();
		// The button is created without text, so this first call gives it its label and sets the
		// window title.
		localeChanged();
		// Shows "0.0" in the field and a zero point before any model data arrives.
		setValue(0);
		SmartFrame.glue(this, owner, 4);
	}

	@Override
	public void localeChanged() {
		setTitle(localize.getRes("title"));
		// The label follows the toggle state, so a locale switch while running still shows the
		// stop text.
		if (button.isSelected()) {
			button.setText(localize.getRes("stop"));
		} else {
			button.setText(localize.getRes("start"));
		}
	}

	private void createComp() {
		plotPanel = new Plot(0, 8191, 1023.875);
		// This text is fixed and is not taken from the bundle, so localeChanged leaves it
		// unchanged.
		label = new JLabel("Data");
		label.setFont(Fonts.TEXT_FONT.deriveFont(24f));
		textField = new JTextField();
		textField.setEditable(false);
		textField.setFont(Fonts.DIGIT_FONT.deriveFont(24f));
		textField.setHorizontalAlignment(JTextField.RIGHT);
		button = new JToggleButton();
		button.setFont(Fonts.TEXT_FONT);
	}

	private void setListeners() {
		button.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// The toggle has already flipped its selected state when the action fires, so
				// selected means the user has just pressed start.
				if (button.isSelected()) {
					start();
				} else {
					stop();
				}
			}
		});

		// Every model change, whatever its cause, reads ANGLE_OUT again and updates both the plot
		// and the field.
		model.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				setValue(model.getValue("ANGLE_OUT"));
			}
		});
	}

	/**
	 * start and stop only relabel the button and notify listeners; they leave its selected state
	 * as it is.
	 */
	public void start() {
		button.setText(localize.getRes("stop"));
		myHappened(new TimerEvent(true, new String[] { "ANGLE_OUT" }));
	}

	public void stop() {
		button.setText(localize.getRes("start"));
		myHappened(new TimerEvent(false, null));
	}

	/**
	 * The plot spans all three columns of row 0 and takes all vertical stretch. Row 1 holds the
	 * label, field and button, and only the field widens, because weightx is 10 for it and 0 for
	 * the other two.
	 */
	private void setComp() {
		final GridBagLayout layout = new GridBagLayout();
		setLayout(layout);
		final GridBagConstraints constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 10;
		constraints.weighty = 10;
		constraints.insets = new Insets(5, 5, 5, 5);
		add(plotPanel.getChartPanel(), constraints, 0, 0, 3, 1);
		constraints.weightx = 10;
		constraints.weighty = 0;
		add(textField, constraints, 1, 1, 1, 1);
		constraints.weightx = 0;
		add(label, constraints, 0, 1, 1, 1);
		add(button, constraints, 2, 1, 1, 1);
		button.setMinimumSize(new Dimension(75, 1));
	}

	/**
	 * The field shows Double.toString output, so 512 appears as "512.0".
	 */
	public void setValue(double value) {
		plotPanel.setValue(value);
		textField.setText(Double.toString(value));
	}

	/**
	 * While the button is selected, a request to disable it is ignored so the user can still stop.
	 * For example, selected with enabled=false gives a false condition and the button stays
	 * enabled. A request to enable always applies.
	 */
	public void setEnabledButton(boolean enabled) {
		if (!button.isSelected() || enabled)
			button.setEnabled(enabled);
	}

	public void addListener(final TimerListener listener) {
		timerListeners.add(listener);
	}

	public void removeListener(final TimerListener listener) {
		timerListeners.remove(listener);
	}

	/**
	 * Listeners run in the order they were registered, on the caller's thread.
	 */
	private void myHappened(final TimerEvent event) {
		for (final TimerListener listener : timerListeners) {
			listener.fireEvent(event);
		}
	}

	/**
	 * The same constraints object is reused: only the grid position and span are overwritten here,
	 * so weights set earlier carry over. GridBagLayout copies the constraints when a component is
	 * added, so later changes do not affect components already placed.
	 */
	private void add(final Component c, final GridBagConstraints constraints, final int x, final int y, final int w,
			final int h) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridheight = h;
		constraints.gridwidth = w;
		getContentPane().add(c, constraints);
	}

	@Override
	public void setError(String regName) {
		switch (regName) {
		case "ANGLE_OUT":
			textField.setBackground(Color.orange);
			break;
		}
	}

	@Override
	public void clearError(String regName) {
		switch (regName) {
		case "ANGLE_OUT":
			// The field's background is restored by copying the frame's background colour.
			textField.setBackground(getBackground());
			break;
		}
	}

	@Override
	public void setError(ArrayList<String> regNames) {
		for (String regName : regNames) {
			setError(regName);
		}
	}

	@Override
	public void clearError(ArrayList<String> regNames) {
		for (String regName : regNames) {
			clearError(regName);
		}
	}
}
