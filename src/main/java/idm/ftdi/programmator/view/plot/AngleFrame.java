/*
 * Non-resizable window that shows seven EepromModel registers: four numeric values in read-only
 * fields and three flags as coloured circle icons. Whenever the model fires a change, setValue
 * redraws every display. The toggle button sends a TimerEvent to the registered TimerListeners,
 * carrying the register names on start and none on stop. Through ErrorReg, other code can paint a
 * register's display orange and later restore it. The constructor's call order matters: components
 * are created before the listeners, layout and texts touch them. The title and button text follow
 * the current locale.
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
import idm.ftdi.programmator.view.DataTypeConverter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * window for output information from cordic.
 */
public class AngleFrame extends JFrame implements ErrorReg, ChangeLocaleListener {
    private static final long serialVersionUID = 1L;

    /**
     * Icons are reloaded from these resources with ImageIO on every indicator update; they are not
     * cached.
     */
    private final URL urlIconGreen = AngleFrame.class.getResource("/idm/ftdi/programmator/view/images/circle_green.png");
    private final URL urlIconRed = AngleFrame.class.getResource("/idm/ftdi/programmator/view/images/circle_red.png");
    private final URL urlIconOrange = AngleFrame.class.getResource("/idm/ftdi/programmator/view/images/circle_orange.png");
    private JToggleButton button;
    private EepromModel model;
    private JLabel sinRegLabel, cosRegLabel, cordicOutLabel, 
            angDigLabel, eloadLabel, othrLabel, otrlLabel;
    private JTextField sinRegField, cosRegField, cordicOutField, angDigField;
    private JLabel eloadInd, othrInd, otrlInd;
    private ArrayList<TimerListener> timerListeners;
    private TimerEvent.StartListener startListener;
    private final int DEFAULT_WIDTH = 400;
    private final int DEFAULT_HEIGHT = 470;
    private ResBundle localize;

    public AngleFrame(EepromModel model, JFrame owner) {
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centres the window: on a 1920x1080 screen, x = (1920-400)/2 = 760 and y = (1080-470)/2 =
        // 305.
        setBounds((scrSize.width-DEFAULT_WIDTH)/2, (scrSize.height-DEFAULT_HEIGHT)/2, 
                  DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);

        localize = LocalizedResourceSet.current().newBundle(getClass().getName());
        // Registering for locale switches lets localeChanged redo the title and the button text.
        LocalizedResourceSet.current().addChangeLocaleListener(this);

        timerListeners = new ArrayList<TimerListener>();
        this.model = model;
        setResizable(false);

        // createComp must run first, because every later step reads the components it creates, and
        // localeChanged needs the button.
        createComp(); 
        setListeners();
        setComp();
        localeChanged();
        setValue();
        SmartFrame.glue(this, owner, 2);
    }

    @Override
    public void localeChanged() {
        setTitle(localize.getRes("title"));
        // The button text tracks the toggle state, so a locale switch while running still shows
        // the stop label.
        if(button.isSelected()) {
            button.setText(localize.getRes("stop"));
        } else {
            button.setText(localize.getRes("start"));
        }
    }

    private void createComp() {
        // The labels show register names verbatim and are not localised.
        sinRegLabel = createLabel("OutY");
        cosRegLabel = createLabel("OutX");
        cordicOutLabel = createLabel("Zout");
        angDigLabel = createLabel("ANGLE_OUT");
        eloadLabel = createLabel("ELOAD_READY");
        othrLabel = createLabel("OTR_Y");
        otrlLabel = createLabel("OTR_X");

        sinRegField = createField();
        cosRegField = createField();
        cordicOutField = createField();
        angDigField = createField();

        try {
            eloadInd = new JLabel(new ImageIcon(ImageIO.read(urlIconGreen)));
            othrInd = new JLabel(new ImageIcon(ImageIO.read(urlIconGreen)));
            otrlInd = new JLabel(new ImageIcon(ImageIO.read(urlIconGreen)));
        } catch (IOException e) {}

        button = new JToggleButton();
        button.setFont(Fonts.TEXT_FONT);
    }

    private JLabel createLabel(String text) {
        return new JLabel(text);
    }

    private JTextField createField() {
        JTextField field = new JTextField();
        field.setEditable(false);
        field.setHorizontalAlignment(JTextField.RIGHT);
        return field;
    }

    private void setListeners() {
        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The selection state after the click decides the action: a pressed button starts,
                // a released one stops.
                if(button.isSelected())
                    start();
                else stop();
            }
        });

        model.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                setValue();
            }
        });
    }

    public void start() {
        button.setText(localize.getRes("stop"));

        // These are the same seven registers that setValue displays.
        myHappened(new TimerEvent(true, new String[]{"OutY", "OutX", "Zout", "ANGLE_OUT", 
                "ELOAD_READY", "OTR_Y", "OTR_X"}));
    }

    public void stop() {
        button.setText(localize.getRes("start"));

        // A stop event carries no register names.
        myHappened(new TimerEvent(false, null));
    }

    private void setEloadInd(boolean b) {
        // Inverted: a set ELOAD_READY flag (true) gives the green icon and a clear one gives red,
        // while the two OTR indicators show red when set.
        setInd(eloadInd, !b);
    }

    private void setOthrInd(boolean b) {
        setInd(othrInd, b);
    }

    private void setOtrlInd(boolean b) {
        setInd(otrlInd, b);
    }

    private void setInd(JLabel label, boolean b) {
        // true selects the red icon and false the green one; a failed read leaves the previous
        // icon.
        URL iconUrl = b ? urlIconRed : urlIconGreen;

        try {
            label.setIcon(new ImageIcon(ImageIO.read(iconUrl)));
        } catch (IOException e) {}
    }

    /**
     * Orange marks an error state, distinct from the red and green state icons.
     */
    private void setEloadError() {
        try {
            eloadInd.setIcon(new ImageIcon(ImageIO.read(urlIconOrange)));
        } catch (IOException e) {}
    }

    private void setOthrError() {
        try {
            othrInd.setIcon(new ImageIcon(ImageIO.read(urlIconOrange)));
        } catch (IOException e) {}
    }

    private void setOtrlError() {
        try {
            otrlInd.setIcon(new ImageIcon(ImageIO.read(urlIconOrange)));
        } catch (IOException e) {}
    }

    private void setComp() {
        GridBagLayout layout = new GridBagLayout();
        setLayout(layout);
        GridBagConstraints constraints = new GridBagConstraints();
        // The label column gets vertical weight, so the rows share the window's height; the value
        // column added below gets none.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.weightx = 10;
        constraints.weighty = 10;
        constraints.insets = new Insets(5, 5, 5, 5);

        add(sinRegLabel, constraints, 0, 0, 1, 1);
        add(cosRegLabel, constraints, 0, 1, 1, 1);
        add(cordicOutLabel, constraints, 0, 2, 1, 1);
        add(angDigLabel, constraints, 0, 3, 1, 1);
        add(eloadLabel, constraints, 0, 4, 1, 1);
        add(othrLabel, constraints, 0, 5, 1, 1);
        add(otrlLabel, constraints, 0, 6, 1, 1);

        // The same constraints object is reused, so only the fields changed here differ for the
        // value column.
        constraints.weightx = 10;
        constraints.weighty = 0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        add(sinRegField, constraints, 1, 0, 1, 1);
        add(cosRegField, constraints, 1, 1, 1, 1);
        add(cordicOutField, constraints, 1, 2, 1, 1);
        add(angDigField, constraints, 1, 3, 1, 1);
        add(eloadInd, constraints, 1, 4, 1, 1);
        add(othrInd, constraints, 1, 5, 1, 1);
        add(otrlInd, constraints, 1, 6, 1, 1);

        constraints.weightx = 0;
        constraints.weighty = 0;
        // The button keeps its preferred size at the bottom right, under the value column.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.EAST;
        add(button, constraints, 1, 7, 1, 1);
    }

    private void setValue() {
        // OutY and OutX are shown as signed decimals sized by each register's length; Zout and
        // ANGLE_OUT are shown as plain integers.
        sinRegField.setText(DataTypeConverter.intToStringDecSign(model.getValue("OutY"), model.getReg("OutY").getLength()));
        cosRegField.setText(DataTypeConverter.intToStringDecSign(model.getValue("OutX"), model.getReg("OutX").getLength()));
        cordicOutField.setText(Integer.toString(model.getValue("Zout")));
        angDigField.setText(Integer.toString(model.getValue("ANGLE_OUT")));
        // Each flag counts as set only when its value is exactly 1.
        setEloadInd(model.getValue("ELOAD_READY") == 1);
        setOthrInd(model.getValue("OTR_Y") == 1);
        setOtrlInd(model.getValue("OTR_X") == 1);
    }

    public void setEnabledButton(boolean enabled) {
        // While the button is selected (running), a request to disable it is ignored so the user
        // can still stop; enabling always applies. For example, selected with enabled=false gives
        // false || false, so nothing changes.
        if (!button.isSelected() || enabled){
            button.setEnabled(enabled);
        }
    }

    public void addListener(TimerListener l) {
        timerListeners.add(l);
    }

    public void removeListener(TimerListener l) {
        timerListeners.remove(l);
    }

    private void myHappened(TimerEvent timerEvent) {
        // Listeners receive the event synchronously, in registration order.
        for (TimerListener l: timerListeners) {
            l.fireEvent(timerEvent);
        }
    }

    /**
     * Adds to the content pane, placing c at grid cell (x, y) with a span of w by h, by
     * overwriting those fields on the shared constraints.
     */
    private void add(Component c, GridBagConstraints constraints, int x, int y, int w, int h) {
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridheight = h; 
        constraints.gridwidth = w;
        getContentPane().add(c, constraints);
    }

    @Override
    public void setError(String regName) {
        // An unknown name matches no case and has no effect; a null name throws
        // NullPointerException from the string switch.
        switch(regName) {
        case "OutY":
            sinRegField.setBackground(Color.orange);
            break;
        case "OutX":
            cosRegField.setBackground(Color.orange);
            break;
        case "Zout":
            cordicOutField.setBackground(Color.orange);
            break;
        case "ANGLE_OUT":
            angDigField.setBackground(Color.orange);
            break;
        case "ELOAD_READY":
            setEloadError();
            break;
        case "OTR_Y":
            setOthrError();
            break;
        case "OTR_X":
            setOtrlError();
            break;
        }
    }

    @Override
    public void clearError(String regName) {
        switch(regName) {
        case "OutY":
            // Fields revert to the frame's own background colour.
            sinRegField.setBackground(getBackground());
            break;
        case "OutX":
            cosRegField.setBackground(getBackground());
            break;
        case "Zout":
            cordicOutField.setBackground(getBackground());
            break;
        case "ANGLE_OUT":
            angDigField.setBackground(getBackground());
            break;
        case "ELOAD_READY":
            // Indicators are redrawn through their setter with true, which replaces the orange
            // icon.
            setEloadInd(true);
            break;
        case "OTR_Y":
            setOthrInd(true);
            break;
        case "OTR_X":
            setOtrlInd(true);
            break;
        }
    }

    @Override
    public void setError(ArrayList<String> regNames) {
        // Applies the single-name rule to each entry, in list order.
        for (String regName: regNames) {
            setError(regName);
        }
    }

    @Override
    public void clearError(ArrayList<String> regNames) {
        for (String regName: regNames) {
            clearError(regName);
        }
    }
}
