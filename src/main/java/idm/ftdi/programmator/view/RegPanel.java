/*
 * Shows one register as a title, a read-only description and a row of numbered check boxes, one
 * per bit. The constructor builds the components, lays them out and wires listeners in that order,
 * because layout and wiring both walk the check-box list built first. Bit i maps to check box i in
 * getValue and setValue. Any user click on a box is passed to the registered ChangeListeners as a
 * ChangeEvent whose source is this panel.
 */
package idm.ftdi.programmator.view;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class RegPanel extends JPanel {
	private static final long serialVersionUID = 1L;
	private ArrayList<ChangeListener> changeListeners = new ArrayList<ChangeListener>();
	/**
	 * checkBoxes and labels each hold exactly this many entries, indexed by bit number.
	 */
	private int length; //lungimea vectorului de checkBoxuri
	private String title;
	private String description;
	private ArrayList<JCheckBox> checkBoxes;
	private ArrayList<JLabel> labels;
	private JLabel titleLabel;
	private JPanel bitPanel;
	private JTextPane descriptionPane;

	public RegPanel( int length, String title, String description, boolean readOnly ) {
		this.length = length;
		this.title = title;
		this.description = description;
		createComp( readOnly );
		setComp();
		setActionListeners();
	}

	public RegPanel( int length, String title, String description, int value, boolean readOnly ) {
		this( length, title, description, readOnly );
		setValue( value );
	}

	private void createComp( boolean readOnly ) {
		bitPanel = new JPanel();
		bitPanel.setBorder( BorderFactory.createTitledBorder( "Bits" ) );
		bitPanel.setLayout( new GridBagLayout() );

		titleLabel = new JLabel( title );

		descriptionPane = new JTextPane();
		descriptionPane.setText( description );
		descriptionPane.setEditable( false );
		// Matching the panel background makes the description read as text rather than as an
		// input.
		descriptionPane.setBackground( getBackground() );

		checkBoxes = new ArrayList<JCheckBox>();
		labels = new ArrayList<JLabel>();
		for ( int i = 0; i < length; i++ ) {
			checkBoxes.add( new JCheckBox() );
			labels.add( new JLabel( String.valueOf( i ) ) );
		}

		// Disabled boxes block user changes, but setValue can still tick them.
		if ( readOnly ) {
			for ( JCheckBox ch : checkBoxes ) {
				ch.setEnabled( false );
			}
		}
	}

	/**
	 * Only user clicks produce action events; setSelected in setValue fires none, so loading a
	 * value notifies no listener.
	 */
	private void setActionListeners() {
		for ( JCheckBox box : checkBoxes ) {
			box.addActionListener( new ActionListener() {
				@Override
				public void actionPerformed( ActionEvent e ) {
					fireHappen();
				}
			} );
		}
	}

	public void addChangeListener( ChangeListener l ) {
		changeListeners.add( l );
	}

	public void removeChangeListener( ChangeListener l ) {
		changeListeners.remove( l );
	}

	private void fireHappen() {
		ChangeEvent event = new ChangeEvent( this );
		for ( ChangeListener l : changeListeners ) {
			l.stateChanged( event );
		}
	}

	private void setComp() {
		setBorder( BorderFactory.createEtchedBorder() );

		setLayout( new GridBagLayout() );
		// One constraints object is reused for every add; GridBagLayout copies it on add, so later
		// field changes affect only later components.
		GridBagConstraints constraints = new GridBagConstraints();

		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.weightx = 10;
		constraints.weighty = 0;
		constraints.insets = new Insets( 5, 5, 5, 5 );
		add( titleLabel, constraints, 0, 0, 1, 1 );

		constraints.fill = GridBagConstraints.BOTH;
		constraints.weightx = 0;
		constraints.weighty = 0;
		add( descriptionPane, constraints, 0, 1, 1, 1 );

		
		constraints.weighty = 0;
		constraints.weightx = 10;
		constraints.fill = GridBagConstraints.NONE;
		//adaugarea etichetelor si bifelor in panelul bitPanel
		for ( int i = 0; i < length; i++ ) {
			// Bit i goes to column length-i-1 so the highest bit is leftmost; with length 8, bit 0
			// sits in column 7.
			add( bitPanel, labels.get(i), constraints, length-i-1, 0, 1, 1 );
			add( bitPanel, checkBoxes.get(i), constraints, length-i-1, 1, 1, 1 );
		}
		
		//adugarea panelului bitPanel in panelul principal
		constraints.fill = GridBagConstraints.HORIZONTAL;
		constraints.weightx = 10;
		add( bitPanel, constraints, 0, 2, 1, 1 );

		constraints.weightx = 0;
		constraints.anchor = GridBagConstraints.EAST;
		constraints.fill = GridBagConstraints.BOTH;
		constraints.weighty = 10;
		constraints.weightx = 10;
		// An empty panel with weighty 10 in row 3 takes the spare height, so the rows above stay
		// at the top.
		add( new JPanel(), constraints, 0, 3, 1, 1 );

	}

	private void add( Component c, GridBagConstraints constraints, int x, int y, int w, int h ) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridheight = h;
		constraints.gridwidth = w;
		add( c, constraints );
	}

	private void add( JPanel panel, Component c, GridBagConstraints constraints, int x, int y, int w, int h ) {
		constraints.gridx = x;
		constraints.gridy = y;
		constraints.gridheight = h;
		constraints.gridwidth = w;
		panel.add( c, constraints );
	}

	/**
	 * Walks from the highest bit down, shifting left before each box: with length 4 and boxes 0
	 * and 2 ticked, the result is 0b0101 = 5.
	 */
	public int getValue() {
		int value = 0;
		for ( int i = length-1; i >= 0; i-- ) {
			value <<= 1;
			value |= (checkBoxes.get( i ).isSelected() ? 1 : 0);
		}
		return value;
	}

	/**
	 * Takes bits from the lowest upward, one per box; bits at or above length are ignored.
	 */
	public void setValue( int value ) {
		for ( int i = 0; i < length; i++ ) {
			checkBoxes.get( i ).setSelected((value &1) == 1);
			value >>= 1;
		}
	}

	public int getLength() {
		return length;
	}

	public String getTitle() {
		return title;
	}

	/**
	 * Stores the title only; titleLabel keeps the text it got at construction.
	 */
	public void setTitle( String title ) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription( String description ) {
		this.description = description;
		descriptionPane.setText( description );
	}
}
