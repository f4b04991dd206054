/*
 * Table of registers with a title column and a value column. Each row's editor, display format and
 * read-only state come from the RegView found by the row's title. The model stores ints:
 * getValueAt turns them into unsigned decimal, signed decimal or hex text for text-field rows, and
 * leaves them as ints for combo-box and check-box rows. editingStopped reads the editing component
 * back and checks text against the row's format. It then either writes the parsed int to the model
 * or marks the row as in error, so the rejected text stays on screen in red.
 */
package idm.ftdi.programmator.view;

import idm.ftdi.programmator.view.regrepresentation.NumFormatEnum;
import idm.ftdi.programmator.view.regrepresentation.RegView;
import idm.ftdi.programmator.view.regrepresentation.RegViews;

import java.awt.Color;
import java.awt.Component;
import java.awt.Point;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;

import javax.swing.DefaultCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableColumnModel;

public class RegTable extends JTable {
	final protected static int COL_TITLE = 0;
	final protected static int COL_VALUE = 1;
	
	private final Color COLOR_ERR = Color.red;
	/**
	 * Background given back to a text field once its text is valid; it is copied from the header
	 * in the constructor.
	 */
	private final Color COLOR_NORMAL;
	private static final long serialVersionUID = 1L;
	private static final int clickToStartEditing = 2;
	private RegViews regViews;
	private DefaultCellEditor[] cellEditors;
	/**
	 * A row may appear here more than once.
	 */
	private ArrayList<Integer> errorArray; //lista de erori pentru campurile textuale
	private RegTableModel tableModel;

	public RegTable( RegTableModel model, RegViews representations, String[] colTooltips ) {
		super( model );
		tableModel = model;
		regViews = representations;
		errorArray = new ArrayList<Integer>();

		// Editors are built once from the rows present now, one per row.
		createCellEditors();
		// Rows are as tall as a combo box so combo-box editors fit.
		setRowHeight( new JComboBox().getPreferredSize().height );
		setTableHeader( new RegTableHeader( columnModel, colTooltips ) );
		COLOR_NORMAL = getTableHeader().getBackground();
	}

	/**
	 * Returneaza DefaultCellEditor pentru celula indicata de indicii dati. Daca celula este in coloana 1 atunci se va returna
	 * editorul asociat ei, altfel super().
	 */
	@Override
	public TableCellEditor getCellEditor( int row, int column ) {
		if ( convertColumnIndexToModel( column ) == COL_VALUE ) {
			return cellEditors[row];
		} else {
			return super.getCellEditor( row, column );
		}
	}

	
	/**
	 * Supreserierea metodei permite copierea inputul din celula la stupul EEPROM-ului pentru editarea in viitor a
	 * elementului.
	 */
	@Override
	public void editingStopped( ChangeEvent e ) {
		TableCellEditor editor = getCellEditor();
		if ( editor == null ) {
			return;
		}

		// The row title in model column 0 picks the RegView whose component is also this cell's
		// editor.
		RegView regView = regViews.getView( (String)getModel().getValueAt( editingRow, COL_TITLE ) );
		JComponent component = regView.getComponent();

		
		if ( component instanceof JComboBox ) {
			// A combo box stores its selected index, so the order of its options decides the
			// stored value.
			setValueAt( ((JComboBox)component).getSelectedIndex(), editingRow, editingColumn );
		}  else if ( component instanceof JTextField ) {
			JTextField textField = (JTextField)component;
			// The text is checked untrimmed, so surrounding spaces fail the DEC, SDEC and HEX
			// checks, though the text is trimmed before parsing.
			if ( !checkString( textField.getText(), regView.getFormat() ) ) {
				textField.setBackground( COLOR_ERR );
				errorArray.add( editingRow );
			} else {
				textField.setBackground( COLOR_NORMAL );
				// A singleton list removes every copy of the row; remove(editingRow) would choose
				// the remove-by-index overload.
				errorArray.removeAll( Collections.singletonList( editingRow ) );
				
				switch ( regView.getFormat() ) {
					case DEC :
					case SDEC :
					case NOT_A_NUMBER :
						try {
							// Text that passes the digit check can still overflow an int, for
							// example "99999999999"; that is caught and the row is marked as an
							// error.
							setValueAt( Integer.parseInt( textField.getText().trim() ), editingRow, editingColumn );
						} catch ( NumberFormatException e1 ) {
							errorArray.add( editingRow );
							textField.setBackground( COLOR_ERR );
						}
						break;
					case HEX :
						try {
							// "1F" stores 31; more than eight hex digits overflow and are caught.
							setValueAt( Integer.parseInt( textField.getText().trim(), 16 ), editingRow, editingColumn );
						} catch ( NumberFormatException e1 ) {
							errorArray.add( editingRow );
							textField.setBackground( COLOR_ERR );
						}
						break;

					default :
						break;
				}

			}
		}  else if ( component instanceof JCheckBox ) {
			setValueAt( (((JCheckBox)component).isSelected() ? 1 : 0), editingRow, editingColumn );
		}
		
		// The JTable default would copy the editor's value into the model and then remove the
		// editor; here the branches above have already written the value, so the editor is only
		// removed.
		removeEditor();
	}


	/**
	 * Coloanta 1 poate reprezenta un sir numeric, care va fi afisat in baza care este indicata de componenta returnata
	 * din obiectul rezentare.
	 */
	@Override
	public Object getValueAt( int row, int column ) {
		if ( convertColumnIndexToModel( column ) != COL_TITLE ) {
			RegView regView = regViews.getView( (String)getModel().getValueAt( row, COL_TITLE ) );
			JComponent component = regView.getComponent();
			int value = (Integer)super.getValueAt( row, column );
			String stringValue;
			if ( component instanceof JComboBox ) {
				return value;
			} else if ( component instanceof JTextField ) {
				// Error rows return the text still in the field, so the rejected input stays
				// visible instead of the last accepted value.
				if ( !errorArray.contains( row ) ) {
					switch ( regView.getFormat() ) {
						case DEC :
							stringValue = DataTypeConverter.intToStringDecUnsign( value );
							break;
						case SDEC :
							// Signed decimal uses the register's bit length from the EEPROM model:
							// an 8-bit register holding 200 shows "-56".
							stringValue = DataTypeConverter.intToStringDecSign( value, tableModel.getEepromModel().getReg( regView.getTitle() ).getLength() );
							break;
						case HEX :
							stringValue = DataTypeConverter.intToStringHex( value );
							break;
						default :
							stringValue = DataTypeConverter.intToStringDecUnsign( value );
							break;
					}
					return stringValue;
				} else {
					return ((JTextField)component).getText().trim();
				}				
			} else if ( component instanceof JCheckBox ) {
				return value;
			}
		}

		return super.getValueAt( row, column );
	}

	@Override
	public boolean isCellEditable( int rowIndex, int columnIndex ) {
		if ( convertColumnIndexToModel( columnIndex ) != COL_VALUE ) {
				return false;
		}
		return !regViews.getView( (String)getModel().getValueAt( rowIndex, COL_TITLE ) ).isReadonly();
	}

	private void createCellEditors() {
		cellEditors = new DefaultCellEditor[this.getModel().getRowCount()];
		for ( int i = 0; i < this.getModel().getRowCount(); i++ ) {
			RegView view = regViews.getView( (String)this.getModel().getValueAt( i, COL_TITLE ) );
			JComponent component = view.getComponent();

			if ( component instanceof JComboBox ) {
				// A row whose component is not a combo box, text field or check box gets no
				// editor.
				cellEditors[i] = new DefaultCellEditor( (JComboBox)component );
				cellEditors[i].setClickCountToStart( clickToStartEditing );
			} else if ( component instanceof JTextField ) {
				cellEditors[i] = new DefaultCellEditor( (JTextField)component );
				cellEditors[i].setClickCountToStart( clickToStartEditing );
			} else if ( component instanceof JCheckBox ) {
				cellEditors[i] = new DefaultCellEditor( (JCheckBox)component );
				cellEditors[i].setClickCountToStart( clickToStartEditing );
			}
		}
	}

	private class NumCellEditor extends DefaultCellEditor {
		private static final long serialVersionUID = 9118106027254808728L;
		private Color colorNormal;

		public NumCellEditor( final JTextField view ) {
			super( view );
			view.setHorizontalAlignment( SwingConstants.RIGHT );
			colorNormal = RegTable.this.getBackground();
			RegTable.this.addFocusListener( new FocusAdapter() {
				@Override
				public void focusGained( FocusEvent e ) {
					view.setSelectionStart( 0 );
					view.setSelectionEnd( view.getText().length() );
				}
			} );
		}

		@Override
		public Component getTableCellEditorComponent( JTable table, Object value, boolean isSelected, int row, int column ) {

			RegTable.this.setBackground( table.getBackground() );
			RegTable.this.setForeground( table.getForeground() );
			RegTable.this.setFont( table.getFont() );

			((JTextField)getComponent()).setText( (value == null) ? "" : (String)value );
			return super.getTableCellEditorComponent( table, value, isSelected, row, column );
		}

	}

	
	public boolean isError(int row) {
		return errorArray.contains( row );
	}
	
	/**
	 * Verifica daca string-ul verificat poate fi inteles ca obiect de tipul num pentru completarea string-ului.
	 */
	public boolean checkString( String string, NumFormatEnum repEnum ) {
		// The three numeric patterns need at least one character, so an empty string fails them;
		// any other format accepts any non-null text.
		if ( string == null ) {
			return false;
		}
		switch ( repEnum ) {
			case DEC :
				return string.matches( "^\\d+$" );
			case SDEC :
				return string.matches( "^-?\\d+$" );
			case HEX :
				return string.matches( "^\\p{XDigit}+$" );
			default :
				return true;
		}
	}
	
	/**
	 * The cast holds because the constructor installs a RegTableHeader.
	 */
	public void changeColumnTooltips( String[] tooltips ) {
		((RegTableHeader) getTableHeader()).changeTooltips( tooltips );
	}

	private class RegTableHeader extends JTableHeader {
		private static final long serialVersionUID = 8153431384290651470L;
		private String[] tooltips;

		public RegTableHeader( TableColumnModel colModel, String[] tooltips ) {
			super( colModel );
			this.tooltips = tooltips;
		}
		
		public void changeTooltips( String[] newTooltips ) {
			this.tooltips = newTooltips;
		}
		
		@Override
		public String getToolTipText( MouseEvent event ) {
			Point p = event.getPoint();
			int index = columnModel.getColumnIndexAtX( p.x );
			// Mapping to the model index keeps each tooltip with its column after the user
			// reorders columns.
			int realIndex = columnModel.getColumn( index ).getModelIndex();
			return tooltips[realIndex];
		}
	}
}
