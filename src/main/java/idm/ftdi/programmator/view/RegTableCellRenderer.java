/*
 * Draws register table cells. A value cell is drawn with its row's own RegView component, loaded
 * with the cell value. A title cell uses one shared label that shows the title and the register's
 * bit length. RegTable uses the same component as that row's editor, so the field that is shown
 * and the field that is edited are the same one.
 */
package idm.ftdi.programmator.view;

import idm.ftdi.eeprom.model.EepromModel;
import idm.ftdi.programmator.view.regrepresentation.RegView;
import idm.ftdi.programmator.view.regrepresentation.RegViews;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableCellRenderer;

class RegTableCellRenderer extends DefaultTableCellRenderer {
	private static final long serialVersionUID = 1L;
	private JLabel label;
	private RegViews representations;
	private Color defColor;
	private EepromModel eepromModel;
	
	public RegTableCellRenderer( RegViews representations, EepromModel eepromModel, Color defColor ) {
		super();
		this.eepromModel = eepromModel;
		this.representations = representations;
		this.defColor = defColor;
		label = new JLabel();
	}

	public RegViews getRepresentations() {
		return representations;
	}

	@Override
	public Component getTableCellRendererComponent( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column ) {
		if ( table.convertColumnIndexToModel( column ) == RegTable.COL_VALUE ) {
			String t = (String)table.getModel().getValueAt( row, RegTable.COL_TITLE );

			RegView representation = representations.getView( t );
			
			// Error rows are left untouched so the field keeps the rejected text the user typed.
			if ( value != null && !((RegTable)table).isError( row ) ) {
				setValue( representation, value );
			}
			
			return representation.getComponent();
		} else {
			// The label is made opaque in both branches so its background paints: light grey when
			// selected, defColor otherwise.
			if ( isSelected ) {
				label.setOpaque( true );
				label.setBackground( Color.LIGHT_GRAY );
			} else {
				label.setOpaque( true );
				label.setBackground(defColor);
			}
			if ( value != null ) {
				// The title is suffixed with the register bit length, for example "Name [16]".
				String title = (String)table.getModel().getValueAt( row, RegTable.COL_TITLE );
				label.setText(title + " [" + eepromModel.getReg( title ).getLength() + "]");
			}
			return label;
		}
	}

	/**
	 * Seteaza valoarea in componenta representation
	 */
	private void setValue( RegView representation, Object value ) {
		// Value types follow RegTable.getValueAt: an Integer index for combo boxes, a String for
		// text fields, and an Integer for check boxes, where 1 means ticked.
		JComponent component = representation.getComponent();
		if ( component instanceof JComboBox ) {
			((JComboBox)component).setSelectedIndex( (Integer)value );
		} else if ( component instanceof JTextField ) {
			((JTextField)component).setText( (String)value );
		} else if ( component instanceof JCheckBox ) {
			((JCheckBox)component).setSelected( 1 == (Integer)value );
		}
	}

	Font digitFont = new Font("Courier New", Font.PLAIN, 12);
}
