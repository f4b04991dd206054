/*
 * Swing main window of an EEPROM programmer: a page selector over a card stack of per-page
 * register tables on the left, a panel for the selected register on the right, and device,
 * read/write and log controls below. Clicking a table row fetches or creates a cached RegPanel for
 * that register and swaps it into the layout. Panel edits go to the model, and model changes are
 * pushed back into every cached panel. Programmer, file and window-menu actions are forwarded to
 * registered listeners, and the constructor's call order matters because later steps use
 * components and text set up by earlier ones.
 */
package idm.ftdi.programmator.view;

import arto.guiutilities.ChangeLocaleListener;
import arto.guiutilities.LocalizedResourceSet;
import arto.guiutilities.Log;
import arto.guiutilities.LogPanel;
import arto.guiutilities.ResBundle;

import idm.ftdi.eeprom.controller.ProgrammerListener;
import idm.ftdi.eeprom.model.EepromModel;
import idm.ftdi.eeprom.model.Reg;
import idm.ftdi.programmator.view.regrepresentation.RegViews;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.swing.AbstractAction;
import javax.swing.Box;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.KeyStroke;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The main MainFrame. The MainFrame is divided on two sides: left and right.
 * The left side contains the register tables of the pages.
 * The right panel displays a chosen register.
 * 
 */
public class MainFrame extends JFrame  implements ChangeLocaleListener {
	
	//constants:
	private static final long serialVersionUID = 3291491300065609963L;
	
    /**
     * Used with DEFAULT_HEIGHT to size and center the window in setDefaultWindowProperties.
     */
    private final int DEFAULT_WIDTH = 800;
    private final int DEFAULT_HEIGHT = 400;

    /**
     * Frame background captured in the constructor; clearErrorReg restores register views to it,
     * and it is handed to every table cell renderer.
     */
    private Color defaultColor;    
    /**
     * Background given to a register's view component by setErrorReg.
     */
    private static final Color errorColor = Color.orange;
    private EepromModel eepromModel;    
    /**
     * regTableModels, regTables and scrollPanes are parallel arrays indexed by page number, all
     * sized to regViews.getPagesNum() in createTables.
     */
    private RegTableModel[] regTableModels;
    private RegTable[] regTables;
    private JScrollPane[] scrollPanes;
    /**
     * Page index last selected in comboPages; setErrorReg and clearErrorReg repaint only the table
     * at this index.
     */
    private int currentPageNum = 0;
    private JComboBox<String> comboPages;
    private JPanel regCardPanel; // contains the scroll panes
    private RegViews regViews;
    /**
     * The register panel currently placed in the layout at grid cell (1,0); addRegPanel swaps it
     * out.
     */
    private JPanel regPanel;
    /**
     * One constraints object shared by every add in setComponents and addRegPanel, so a field left
     * unset keeps the value from the previous add.
     */
    private GridBagConstraints constraints;
    private ArrayList<RegActionListener> regActionListeners;
    private ArrayList<EepromFileActionListener> eepromFileActionListeners;
    private ArrayList<ActionListener> menuListeners;
    // old file to folder to get for save and open commands
    private String oldEepromFilePath = null;
    /**
     * Cache of register panels keyed by register title: each title gets one panel, reused on later
     * clicks and refreshed whenever the model changes.
     */
    private HashMap<String, RegPanel> mapRegPanels;

    private JMenuBar menu;
    private JMenu menuFile; 
    private JMenu menuWindow;
    private JMenu menuHelp;
    private JMenu menuProgrammer;
	private JMenuItem menuItemSave;
	private JMenuItem menuItemOpen;
	private JMenuItem menuItemAbout;
	private JMenuItem menuItemStartProgrammer;
	private JMenuItem menuItemRead;
	private JMenuItem menuItemReadAll;
	private JMenuItem menuItemWrite;
	private JMenuItem menuItemExit;
    /**
     * Chooses between start and stop on the programmer menu item; it changes only through
     * setProgrammerStarted, not by the click itself.
     */
    private boolean programmerStarted = false;
    
	private JMenu menuOptions;
	private JMenu menuLanguage;
	private JRadioButtonMenuItem menuItemEnglish;
	private JRadioButtonMenuItem menuItemRussian;
	
    private List<ProgrammerListener> programmerListeners;
    /**
     * Lists connected device names; an empty list makes every programmer action log a warning
     * instead of calling listeners.
     */
    private JComboBox<String> comboBoxBoards;
    private JMenuItem menuItemPlot;
    private JMenuItem menuItemAngle;
    /**
     * Stays null if the description file cannot be read; every user checks for null first.
     */
    private DescriptionReader descriptionReader;
	private ResBundle localize;
	private JButton buttonRead;
	private JButton buttonWrite;
	private JButton buttonReadAll;

	/**
	 * Persisted settings whose language value is read at startup and written on window closing.
	 */
	private Settings settings;

	private Log log;
	
    /**
     * Create the MainFrame. It's the view. Create all components and listeners.
     * Create the register tables and the main panel with edit fields.
     */
    public MainFrame(EepromModel eepromModel, RegViews representations, Log log) {
    	this.eepromModel = eepromModel;
    	this.regViews = representations;
    	// Resource bundle named after this class, so every localized string here is looked up by
    	// key in it.
    	localize = LocalizedResourceSet.current().newBundle(this.getClass().getName());
    	// The settings location is built from the localized "path" resource, the model's
    	// programmer title and the localized "version" resource.
    	String path = localize.getRes("path") + eepromModel.getProgrammatorTitle() + " " + localize.getRes("version");
    	settings = new Settings(path);
    	// The saved language is applied before the description reader is built, so descriptions
    	// load in that language. Registering as a listener makes later language switches call
    	// localeChanged.
    	LocalizedResourceSet.current().setLocale(settings.getLang());
    	LocalizedResourceSet.current().addChangeLocaleListener(this);
    	
		try {
			String filename = "description_" + eepromModel.getProgrammatorTitle();
			descriptionReader = new DescriptionReader(filename,
					LocalizedResourceSet.current().currentLocale());
		} catch (IOException e) {
			// A missing description file is tolerated here: descriptionReader stays null,
			// panels get empty descriptions and pages are titled by their ids.
			System.out.println(e.getMessage());
		}

		this.log = log;
		// Captured before any view is recolored, so it holds the frame's own background.
		defaultColor = getBackground();
		
		// Error code used to hightlight register table cells background color
        String[] titles = representations.getAllRegisterTitles();
        // Every register view starts with the default background, so none starts in the error
        // color.
        for (String title : titles) {
            representations.getView(title).getComponent().setBackground(defaultColor);
        }
        
    	//create all listeners and listener lists
        regActionListeners = new ArrayList<RegActionListener>();
        eepromFileActionListeners = new ArrayList<EepromFileActionListener>();
        menuListeners = new ArrayList<ActionListener>();   
        programmerListeners = new LinkedList<ProgrammerListener>();
    	
        //Create listeners and components, add actions listeners for the components
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent event) {
				// The language is saved on window closing, which the Exit menu item goes through too.
				settings.setLang(
						LocalizedResourceSet.current().currentLocale().getLanguage());
				// EXIT_ON_CLOSE acts only after the window listeners have run, so settings are
				// stored before the process exits.
				settings.storeSettings();
			}

		});

        // Order matters: setText needs the menu items and buttons from createComponents, and
        // setComponents creates comboPages, which localeChanged later relies on.
        setDefaultWindowProperties(); // turn windows size to fixed with DEFAULT_WIDTH and DEFAULT_HEIGHT
        createComponents();           // Create layout components. Add my custom components.
        setText();                    // initialise text from descriptions
        setComponents(); 
        addActionListeners();
        
        setVisible(true);
    }
    
	private void setDefaultWindowProperties() {
        // Centers the window; on a 1920x1080 screen the origin is ((1920-800)/2, (1080-400)/2) =
        // (560, 340).
        Dimension scrSize = Toolkit.getDefaultToolkit().getScreenSize();
        setBounds(
        		(scrSize.width  - DEFAULT_WIDTH ) / 2,
        		(scrSize.height - DEFAULT_HEIGHT) / 2,
        		DEFAULT_WIDTH,
        		DEFAULT_HEIGHT);
        setSize(DEFAULT_WIDTH, DEFAULT_HEIGHT);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        String title = localize.getRes("title");
        setTitle(title + " " + eepromModel.getProgrammatorTitle());
	}
	
	/**
	 * Items are created without text; setText labels them so the labels can be reapplied after a
	 * language change. Accelerators are Ctrl+E, Ctrl+1, Ctrl+2, Ctrl+S, Ctrl+R, Ctrl+A and Ctrl+W.
	 */
	private void createMenuBar() {
		menuItemSave = new JMenuItem();
		menuItemOpen = new JMenuItem();
		menuItemExit = new JMenuItem();
		menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, InputEvent.CTRL_DOWN_MASK));
		menuFile = new JMenu();
		menuFile.add(menuItemSave);
		menuFile.add(menuItemOpen);
		menuFile.add(new JSeparator());
		menuFile.add(menuItemExit);
		
        menuItemPlot = new JMenuItem();
        menuItemPlot.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_DOWN_MASK));
        menuItemAngle = new JMenuItem();
        menuItemAngle.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_DOWN_MASK));
        menuWindow = new JMenu();
        menuWindow.add(menuItemPlot);
        menuWindow.add(menuItemAngle);
		
		menuItemAbout = new JMenuItem();
		menuHelp = new JMenu();
		menuHelp.add(menuItemAbout);
		
		menuItemStartProgrammer = new JMenuItem();
		menuItemStartProgrammer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_DOWN_MASK));
		menuItemRead = new JMenuItem();
		menuItemRead.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_DOWN_MASK));
		menuItemReadAll = new JMenuItem();
		menuItemReadAll.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, InputEvent.CTRL_DOWN_MASK));
		menuItemWrite = new JMenuItem();
        menuItemWrite.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, InputEvent.CTRL_DOWN_MASK));
		menuProgrammer = new JMenu();
		menuProgrammer.add(menuItemStartProgrammer);
		menuProgrammer.add(menuItemRead);
		menuProgrammer.add(menuItemReadAll);
		menuProgrammer.add(menuItemWrite);
		
		menuItemRussian = new JRadioButtonMenuItem();
		menuItemEnglish = new JRadioButtonMenuItem();
		ButtonGroup btnGroupLanguage = new ButtonGroup();
		btnGroupLanguage.add(menuItemRussian);
		btnGroupLanguage.add(menuItemEnglish);
		
		// "ru" selects Russian and any other stored language selects English. This happens before
		// the item listeners are added, so startup does not trigger a locale switch.
		if(	settings.getLang().equals("ru"))
			menuItemRussian.setSelected(true);
		else menuItemEnglish.setSelected(true);

		menuItemRussian.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				// The button group also deselects the other item, which fires a DESELECTED event,
				// so only SELECTED events may switch the language.
				if (event.getStateChange() == ItemEvent.SELECTED) 
					LocalizedResourceSet.current().setRussian();
			}
		});

		menuItemEnglish.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				if (event.getStateChange() == ItemEvent.SELECTED) 
					LocalizedResourceSet.current().setEnglish();
			}
			
		});

		menuLanguage = new JMenu();
		menuLanguage.add(menuItemEnglish);
		menuLanguage.add(menuItemRussian);
		
		menuOptions = new JMenu();
		menuOptions.add(menuLanguage);
		
		// The bar is built here but installed on the frame in setComponents.
		menu = new JMenuBar();
		
		menu.add(menuFile);
		menu.add(menuWindow);
		menu.add(menuProgrammer);
		menu.add(menuOptions);
		menu.add(menuHelp);
	}
	
	private void createComponents() {
        // The device combo is created first; its fixed 100x25 size keeps changing device names
        // from resizing the grid.
        comboBoxBoards = new JComboBox<String>();
        comboBoxBoards.setMinimumSize(new Dimension(100,25));
        comboBoxBoards.setPreferredSize(new Dimension(100,25));
        
		createMenuBar();
        
    	// Placeholder labels that setText replaces with localized text.
    	buttonReadAll = new JButton("ReadAll");
        buttonRead = new JButton("Read");
    	buttonWrite = new JButton("Write");
        
        mapRegPanels = new HashMap<String, RegPanel>();
        
		createTables();
	    
		//create the panel of the first register of the first page
		Reg reg = eepromModel.getReg(regViews.getPage(0).getRegisterTitles()[0]);
		regPanel = createNewRegPanel(reg.getLength(),
									 reg.getTitle(),
									 eepromModel.getValue(reg.getTitle()),
									 reg.isReadonly());
		// Cached so model changes refresh it and a click on its row reuses it.
		mapRegPanels.put(reg.getTitle(), (RegPanel)regPanel);
	}
	
	/**
	 * called after Locale changed
	 */
	@Override
	public void localeChanged() {
		// Local copy of the combo index, read before setComboPageItems empties and refills the
		// combo. Refilling auto-selects item 0, which fires the page listener and resets the field
		// to 0; the saved index then restores the page.
		int currentPageNum = comboPages.getSelectedIndex();
    	
		try {
			// Descriptions are reread for the new locale; if this fails, the previous reader stays
			// in use.
			descriptionReader =new DescriptionReader(
					"description_" + eepromModel.getProgrammatorTitle(),
					LocalizedResourceSet.current().currentLocale());
		} catch (IOException e) {
			e.printStackTrace();
		}
		
        String[] colTitles = new String[2];
        colTitles[0] = localize.getRes("col_reg_title");
        colTitles[1] = localize.getRes("col_value_title");

        String[] colTooltips = new String[2];
        colTooltips[0] = localize.getRes("col_reg_tooltip");
        colTooltips[1] = localize.getRes("col_value_tooltip");
        
        // Column headers and tooltips are updated in place on every page's existing model and
        // table.
        for(int i = 0; i < regTableModels.length; i++) {
            regTableModels[i].setColumnNames(colTitles);
            regTables[i].changeColumnTooltips(colTooltips);
        }
        
		setText();

		setComboPageItems(currentPageNum);

        // The title is rebuilt the same way as in setDefaultWindowProperties.
        String title = localize.getRes("title");
        setTitle(title + " " + eepromModel.getProgrammatorTitle());
	}
	
	
	/**
	 * create the register tables of all pages
	 */
	private void createTables() {
		// One model, table and scroll pane per page, all sized from the page count.
		regTableModels = new RegTableModel[regViews.getPagesNum()];
		regTables = new RegTable[regTableModels.length];
		scrollPanes = new JScrollPane[regTableModels.length];
		
        String[] colTitles = new String[2];
        colTitles[0] = localize.getRes("col_reg_title");
        colTitles[1] = localize.getRes("col_value_title");

        String[] colTooltips = new String[2];
        colTooltips[0] = localize.getRes("col_reg_tooltip");
        colTooltips[1] = localize.getRes("col_value_tooltip");
        
		for(int pageNum = 0; pageNum < regTables.length; pageNum++) {
            // Each page's model covers only that page's register titles but reads values from the
            // shared eepromModel.
            regTableModels[pageNum] = new RegTableModel(
            		eepromModel,
            		regViews.getPage(pageNum).getRegisterTitles(),
            		colTitles);

            regTables[pageNum] = new RegTable(
            		regTableModels[pageNum],
            		regViews,
            		colTooltips);
        
            regTables[pageNum].setDefaultRenderer(
        		Object.class,
        		new RegTableCellRenderer(regViews, eepromModel, defaultColor));

			// The adapter keeps its page index so a click resolves against that page's own table
			// and model.
			regTables[pageNum].addMouseListener(new RegTableMouseAdapter(pageNum));

			scrollPanes[pageNum] = new JScrollPane(regTables[pageNum]);
			// Small sizes let GridBagLayout weights and the card panel's ipadx set the real size.
			scrollPanes[pageNum].setMinimumSize(new Dimension(50, 50));
			scrollPanes[pageNum].setPreferredSize(new Dimension(50,50));
		}
	}
	
	/**
	 * Set text on componenty from properties file
	 */
	private void setText() {
		// Called at construction and on each locale change, so every visible label has to be set
		// here.
		menuFile.setText(localize.getRes("menuFile"));
		menuItemSave.setText(localize.getRes("menuItemSave"));
		menuItemOpen.setText(localize.getRes("menuItemOpen"));
		menuItemExit.setText(localize.getRes("exit"));
		
		menuWindow.setText(localize.getRes("menuWindows"));
		menuHelp.setText(localize.getRes("menuHelp"));
		menuItemAbout.setText(localize.getRes("menuAbout"));
		
		menuItemAngle.setText(localize.getRes("menuAngle"));
		menuItemPlot.setText(localize.getRes("menuPlot"));
		
		menuProgrammer.setText(localize.getRes("menuProg"));
		buttonReadAll.setText(localize.getRes("read_all"));
		buttonRead.setText(localize.getRes("read"));
		buttonWrite.setText(localize.getRes("write"));
		
		menuOptions.setText(localize.getRes("menuOptions"));
		menuLanguage.setText(localize.getRes("menuLanguage"));
		menuItemEnglish.setText(localize.getRes("menuItemEnglish"));
		menuItemRussian.setText(localize.getRes("menuItemRussian"));
		menuItemRead.setText(localize.getRes("read"));
		menuItemReadAll.setText(localize.getRes("read_all"));
		menuItemWrite.setText(localize.getRes("write"));
		
		setMenuItemStartStopProgText();
		setPanelText();
	}

	/**
	 * The label shows the action the next click will request: start if not started, otherwise
	 * stop.
	 */
	private void setMenuItemStartStopProgText() {
		if(!programmerStarted) 
			menuItemStartProgrammer.setText(localize.getRes("startProg"));
		else menuItemStartProgrammer.setText(localize.getRes("stopProg"));
	}
	
	/**
	 * set text from properties file to panels descriptions
	 */
	private void setPanelText() {
		// With no reader, panel descriptions keep their current text.
		if (descriptionReader != null) {
			Set<String> keys = mapRegPanels.keySet();
			for (String key : keys) {
				mapRegPanels.get(key).setDescription(
						descriptionReader.getDescription(key));
			}
		}
	}
	
	//get current device
	public String getCurrentDevice(){
		// Returns null for an empty device list, otherwise the selected name.
		if(comboBoxBoards.getItemCount() == 0)
			return null;
		return (String)comboBoxBoards.getSelectedItem();
	}
	
	//whether board is connected
	public boolean hasConnectedBoards(){	
		// Gates every programmer action in addActionListeners.
		if(comboBoxBoards.getItemCount() > 0)
			return true;
		else return false;
	}
	
	public void setComboBoxValues(String[] values){
        // Current items are copied so they can be compared with the new list. For example, items
        // ["A","B"] and values ["A","B"] return at once without logging. Values ["A"] rebuild the
        // list, log an add message for "A", and log a removal because 1 < 2.
        int old = comboBoxBoards.getItemCount();
        String[] shown = new String[old];
        for (int i = 0; i < old; i++)
        	shown[i] = comboBoxBoards.getItemAt(i);
        // The list is rebuilt only when the device names change.
        if (Arrays.equals(shown, values)) return;
        comboBoxBoards.removeAllItems();
        for(String s : values) {
        	comboBoxBoards.addItem(s);
        	log.info(MessageFormat.format(
        			localize.getRes("log_add_device"), s));
        }
        if(values.length < old)
        	log.info(localize.getRes("log_remove_device"));
	}
    
    private RegPanel createNewRegPanel(int length, String title, int value, boolean readOnly) {
    	String desc;
    	
    	// A null reader gives the panel an empty description instead of failing.
    	if(descriptionReader == null){
    		desc = "";
    	}
    	else {
    		desc = descriptionReader.getDescription(title);
    	}
    	
		RegPanel regPanel = new RegPanel(length, title, desc, value, readOnly);
		
		// pass edited values to the model
		regPanel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				eepromModel.setValueReg(((RegPanel)e.getSource()).getTitle(),
						  ((RegPanel)e.getSource()).getValue());			
			}
		});
		return regPanel;
	}
    
    private void setComboPageItems(int currentPageNum) {
		comboPages.removeAllItems();
		String[] pageIds = regViews.getPageIds();
		String[] pageTitles = new String[pageIds.length];
		// Page titles come from the descriptions keyed by page id, or are the raw ids when no
		// reader exists.
		for (int i = 0; i < pageIds.length; i++)
			pageTitles[i] = descriptionReader == null ? pageIds[i] : descriptionReader.getDescription(pageIds[i]);
		
		for (String pageTitle : pageTitles)
			comboPages.addItem(pageTitle);
		
		// The index must be below the page count; both callers pass 0 or an index read from this
		// same combo.
		comboPages.setSelectedIndex(currentPageNum);
    }
    
    
	/**
	 * set all components on the frame.
	 * the fundamental frame is GridBagLayout.
	 */
	private void setComponents() {
		this.setJMenuBar(menu);
		
		// fundamental layout manager;
		setLayout(new GridBagLayout());		
		
		constraints = new GridBagConstraints();
		constraints.fill = GridBagConstraints.VERTICAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 0;
		constraints.weighty = 10;
		constraints.insets = new Insets(5, 5, 5, 5);

		comboPages = new JComboBox<String>();
		// The combo is filled before its listener is added; the listener uses regCardPanel, which
		// does not exist until later in this method.
		setComboPageItems(0);
		add(comboPages, new GridBagConstraints(0, 0, 
				1, 1, 
				0, 0, 
				GridBagConstraints.LINE_START,
				GridBagConstraints.HORIZONTAL,
				new Insets(5, 5, 0, 5), 
				0, 0));	

		comboPages.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent event) {
				int index = ((JComboBox<?>)event.getSource()).getSelectedIndex();
				if (event.getStateChange() == ItemEvent.SELECTED) {
					// The selected index doubles as the card name, matching the
					// Integer.toString(i) names given to the scroll panes below.
					currentPageNum = index;
					((CardLayout) regCardPanel.getLayout()).show(regCardPanel, Integer.toString(index));
				}
			}
		});
		
		//extra width of the card panel
		constraints.ipadx = 200;
		// CardLayout shows one page's scroll pane at a time, card "0" first.
		regCardPanel = new JPanel(new CardLayout()); 						
		for(int i = 0; i < scrollPanes.length; i++)
			regCardPanel.add(scrollPanes[i], Integer.toString(i));
				
		add(regCardPanel, constraints, 0, 1, 1, 3);		
		
		// The first call removes a panel that is not yet a child, which has no effect, and then
		// adds it, so this also performs the initial placement. ipadx is still 200 here, and the
		// startup panel receives it.
		addRegPanel(regPanel);
		
		// fill the remaining part of the frame
		constraints.fill = GridBagConstraints.VERTICAL;
		// The large weightx gives the glue column most of the spare width.
		constraints.weightx = 1000.0;
		constraints.weighty = 0;
		add(Box.createHorizontalGlue(), constraints, 1, 2, 1, 1);
		
		
		//"Read" and "Write".
		
		constraints.fill = GridBagConstraints.NONE;
		constraints.anchor = GridBagConstraints.SOUTHEAST;
		constraints.weightx = 0;
		constraints.weighty = 0;
		// ipadx is reset so the buttons do not inherit the card panel's extra width.
		constraints.ipadx = 0;		
		add(buttonReadAll, constraints, 3, 3, 1, 1);
		add(comboBoxBoards, constraints, 2, 3, 1, 1);
		constraints.fill = GridBagConstraints.HORIZONTAL;
		add(buttonRead, constraints, 3, 2, 1, 1);
		constraints.weightx = 10;
		add(buttonWrite, constraints, 2, 2, 1, 1);
		
		constraints.weightx = 100;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.insets = new Insets(1, 0, 1, 0);
		// The log panel spans all four columns under everything else.
		LogPanel lp = new LogPanel(log, this);
		add(lp, constraints, 0, 4, 4, 1);
	}
	
	
	private void addRegPanel(JPanel panel) {	
		// fill, anchor, weighty and insets are reset because the shared constraints may still hold
		// the log panel's or buttons' values. weightx and ipadx are not reset and keep whatever
		// the last add left.
		constraints.fill = GridBagConstraints.BOTH;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weighty = 10;
		constraints.insets = new Insets(5, 5, 5, 5);
		
		remove(regPanel);
		regPanel = panel;
		add(regPanel, constraints, 1, 0, 4, 2);
		// revalidate is needed for the layout to account for the swapped child.
		revalidate();
		repaint();				
	}
	
	/**
	 * Add listeners for the menu items and buttons.
	 * Menu and file actions fire events to the registered listeners,
	 * programmer actions are passed to the programmer listeners.
	 */
	private void addActionListeners() {
		
		menuItemSave.addActionListener(new ActionListener() {								//SAVE
		@Override
		public void actionPerformed(ActionEvent e) {
			// The chooser opens at the last saved or opened file, or at its default directory
			// while none exists yet.
			JFileChooser chooser = new JFileChooser(oldEepromFilePath);
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setFileFilter(new FileFilter(".eeprom", ".eeprom")); 
			chooser.setDialogType(JFileChooser.SAVE_DIALOG);
			int result = chooser.showSaveDialog(MainFrame.this);
			File f = chooser.getSelectedFile();
			// The file is used only when the user confirms; cancel or close does nothing.
			if (result == JFileChooser.APPROVE_OPTION){ // filechooser dialog ESPECIALLY OK, not CALCEL. 			
				// ".eeprom" is appended only if it appears nowhere in the name: "dump" becomes
				// "dump.eeprom", while "dump.eeprom.bak" is kept as is.
				if (f.getName().indexOf(".eeprom") == -1 ){
					f = new File(f.getAbsoluteFile() + ".eeprom");
				}
				oldEepromFilePath = f.getAbsolutePath();
				// File listeners receive save=true and the programmer title as the comment.
				eepromFileMyHappened(eepromModel.getProgrammatorTitle(), f, true);	
			}

		}});
		
		menuItemOpen.addActionListener(new ActionListener() {									//OPEN
		@Override
		public void actionPerformed(ActionEvent e) {
			JFileChooser chooser = new JFileChooser(oldEepromFilePath);
			chooser.setAcceptAllFileFilterUsed(false);
			chooser.setFileFilter(new FileFilter(".eeprom", ".eeprom")); 
			chooser.setDialogType(JFileChooser.OPEN_DIALOG);
			int result = chooser.showOpenDialog(MainFrame.this);
			File f = chooser.getSelectedFile();
			if (result == JFileChooser.APPROVE_OPTION){ //OK, not CANCEL. 
				if (f.getName().indexOf(".eeprom") == -1 )
					f = new File(f.getAbsoluteFile() + ".eeprom");
				oldEepromFilePath = f.getAbsolutePath();
			// Same as save, but listeners receive save=false to load the file.
			eepromFileMyHappened (eepromModel.getProgrammatorTitle(),f,false);
			}
		}});

		menuItemExit.addActionListener(new ActionListener() {								//EXIT
		@Override
		public void actionPerformed(ActionEvent e) {
			// Sending WINDOW_CLOSING makes Exit take the same route as the close button: settings
			// are stored, then EXIT_ON_CLOSE ends the process.
			dispatchEvent(new WindowEvent(MainFrame.this, WindowEvent.WINDOW_CLOSING));
		}});

		menuItemAngle.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				// Menu listeners tell the window menu items apart by the action command
				// "AngleFrame" or "PlotFrame".
				fireMyMenuHappened("AngleFrame");
			}
		});
	
		menuItemPlot.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				fireMyMenuHappened("PlotFrame");
			}
		});
		
		// Refreshes only cached panels; a register without a panel reads the current model value
		// when it is first clicked.
		eepromModel.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				for (String s : mapRegPanels.keySet() ) {
					mapRegPanels.get(s).setValue(eepromModel.getValue(s));
				}
			}
		});
	
		//help and about
		menuItemAbout.addActionListener(new ActionListener() {								//ABOUT	
			@Override
			public void actionPerformed(ActionEvent e) {
                String text = localize.getRes("about_msg");
                String title = "about";
                JOptionPane.showMessageDialog(MainFrame.this, text, title, JOptionPane.INFORMATION_MESSAGE);
			}
		});

        // One action object serves both the button and the menu item, so both follow the same
        // device check.
        AbstractAction actionReadAll = new AbstractAction() {
			@Override
			public void actionPerformed(ActionEvent event) {
				if (hasConnectedBoards()){
					for(ProgrammerListener l : programmerListeners  ) {
						l.readAllRegisters();
					}
				} else log.warning(localize.getRes("log_no_device"));
			}
		};
        
        buttonReadAll.addActionListener(actionReadAll); 
        menuItemReadAll.addActionListener(actionReadAll); 
		
        AbstractAction actionRead = new AbstractAction() {

        	@Override
			public void actionPerformed(ActionEvent event) {
				if (hasConnectedBoards()){
					for(ProgrammerListener l : programmerListeners  ) {
						// Reads the register whose panel is currently shown, not the table's
						// selected row.
						l.readRegister(((RegPanel) regPanel).getTitle());
					}
				} else log.warning(localize.getRes("log_no_device"));				
			}
        	
        };
        
        buttonRead.addActionListener(actionRead);
        menuItemRead.addActionListener(actionRead); 
		
        AbstractAction actionWrite = new AbstractAction() {
        	@Override
			public void actionPerformed(ActionEvent event) {
				if (hasConnectedBoards()){	
					for(ProgrammerListener l : programmerListeners  ) {
						// Writes the register of the currently shown panel; the value it carries
						// is what the panel's change listener already put in the model.
						l.writeRegister(((RegPanel) regPanel).getTitle());
					}
				} else log.warning(localize.getRes("log_no_device"));				
			}
		};
		
		buttonWrite.addActionListener(actionWrite);	
		menuItemWrite.addActionListener(actionWrite); 
		
		menuItemStartProgrammer.addActionListener(new ActionListener() {		
			@Override
			public void actionPerformed(ActionEvent e) {
				if (hasConnectedBoards()){
					// Start or stop is chosen by programmerStarted. The flag changes only when
					// setProgrammerStarted is called, so the label stays as it is until then.
					if(!programmerStarted) {
						for(ProgrammerListener l : programmerListeners  ) {
							l.startProgrammer();
						}
					}
					else {
						for(ProgrammerListener l : programmerListeners  ) {
							l.stopProgrammer();
						}
					}
				} else {
					log.warning(localize.getRes("log_no_device"));
				}
			}
		});
	}
	
	public void setProgrammerStarted(boolean isStarted) {		
		// Updates the flag and the start/stop menu label together.
		programmerStarted = isStarted;
		setMenuItemStartStopProgText();
	}
	
    /**
     * Add a component at the given place of the GridBagLayout.
     * 
     * @param c - component to add
     * @param constraints - constraints to use
     * @param x - gridx
     * @param y - gridy
     * @param w - gridwidth
     * @param h - gridheight
     */
    private void add(Component c, GridBagConstraints constraints, int x, int y, int w, int h) {
        // Mutating the shared object is safe for components already added because GridBagLayout
        // keeps its own copy of the constraints on each add.
        constraints.gridx = x;
        constraints.gridy = y;
        constraints.gridheight = h;
        constraints.gridwidth = w;
        add(c, constraints);
    }

	public void addProgrammerListener(ProgrammerListener listener) {
		programmerListeners.add(listener);
	}

    public void addRegActionListeners(RegActionListener l) {
        regActionListeners.add(l);
    }

    public void addMenuActionListeners(ActionListener l) {
        menuListeners.add(l);
    }

    private void fireMyMenuHappened(String name) {
        // The event's id is 0 and its action command is the frame name given by the caller.
        ActionEvent e = new ActionEvent(this, 0, name);
        for(ActionListener l : menuListeners)
            l.actionPerformed(e);
    }

    /**
     * add user eepromFileListener
     */
    public void addEepromFileListener(EepromFileActionListener l) {
    	eepromFileActionListeners.add(l);
	}

    /**
     * Remove user eepromFileListener
     */
    public void removeEepromFileListener(EepromFileActionListener l) {
    	eepromFileActionListeners.remove(l);
	}

    /**
     * Notify all listeners that have registered interest for
     * notification on the user action.
     */
    private void regMyHappened(String regTitle, boolean read) {
    	// Builds one event from the register title and read flag and passes it to every registered
    	// RegActionListener in order.
    	RegEvent event = new RegEvent(regTitle, read, this);
        for(RegActionListener l : regActionListeners)
            l.actionPerformed(event);
    }
    
    /**
     * Notify all listeners that have registered interest for
     * notification on the user action.
     */
    private void eepromFileMyHappened(String comment, File file, boolean save) {
    	// The event carries the chosen file, the comment and the save/open flag to every file
    	// listener in registration order.
    	EepromFileEvent event = new EepromFileEvent(file, comment, save, this);
        for(EepromFileActionListener l : eepromFileActionListeners)
            l.actionPerformed(event);
    }
    
	public void setErrorReg(String regTitle) {
		// Only the current page's table is repainted; other pages show the new color when they are
		// next painted.
		regViews.getView(regTitle).getComponent().setBackground(errorColor); 
		//repaint only the current page.
		regTables[currentPageNum].repaint();
	}

	public void clearErrorReg(String regTitle) {
		regViews.getView(regTitle).getComponent().setBackground(defaultColor);
		//repaint only the current page.
		regTables[currentPageNum].repaint();		
	}

	/**
     * Listens a page table for clicks on a cell.
     * Register panel is created by getting value from the model.
     *
     */
    private class RegTableMouseAdapter extends MouseAdapter {
        /**
         * Page index of the table this adapter listens to, fixed when createTables builds it.
         */
        private int page;

        public RegTableMouseAdapter(int page) {
			this.page = page;
		}

        @Override
		public void mouseClicked(MouseEvent e) {
        	// get the selected row.
			int[] rows = regTables[page].getSelectedRows();
			// A click that leaves no row selected changes nothing.
			if (rows.length == 0)
				return;
			// With several rows selected, only the first one is used.
			int row = rows[0];
			// get info from the row only in the first column
			String regTitle = (String)regTableModels[page].getValueAt(row, RegTable.COL_TITLE);
			// if RegPanel with such title doesn't exist then create it
			if (mapRegPanels.get(regTitle) == null ) {
				Reg reg = eepromModel.getReg(regTitle);
				mapRegPanels.put(regTitle,
						createNewRegPanel(reg.getLength(),
										  reg.getTitle(),
										  eepromModel.getValue(reg.getTitle()),
										  reg.isReadonly()
										  )
						);
			}
			//any panel with the given title just have been in map.
			addRegPanel(mapRegPanels.get(regTitle));
		}
    }		
}
