/*
 * Adapts an EepromModel to a two-column Swing table of register names and their values. Rows
 * follow the order of the regTitles array. Values are always read live from the EepromModel, and
 * edits to the value column are written back to it. A listener on the model tells attached tables
 * to reload every cell whenever any register changes.
 */
package idm.ftdi.programmator.view;

import idm.ftdi.eeprom.model.EepromModel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.DefaultTableModel;

/**
 * The modelled table has two columns - Register names and their values.
 */
public class RegTableModel extends DefaultTableModel {
	private static final long serialVersionUID = 1L;
	
	public static final int COL_COUNT = 2;
	private String[] colTitles;
	private EepromModel eepromModel;
	private String[] regTitles;

	/**
	 * colTitles must hold at least two names, because getColumnName indexes it directly for
	 * columns 0 and 1.
	 */
	public RegTableModel(final EepromModel eepromModel, final String[] regTitles, final String[] colTitles) {
		setColumnCount(COL_COUNT);
		setColumnIdentifiers(colTitles);

		this.eepromModel = eepromModel;
		this.regTitles = regTitles;
		this.colTitles = colTitles;

		// Any model change refreshes every cell, since the cells keep no cached values.
		eepromModel.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				fireTableDataChanged();
			}
		});

		for (int i = 0; i < regTitles.length; i++) 
			addRow(regTitles[i], eepromModel.getValue(regTitles[i]));
	}

	public void setColumnNames(String[] titles)	{
		colTitles = titles;
		setColumnIdentifiers(colTitles);
	}

	/**
	 * Fixed at two, whatever the length of the identifiers array.
	 */
	public int getColumnCount() {
		return COL_COUNT;
	}

	public void addRow(final String title, final int value) {
		addRow(new Object[] { title, value });
	}

	/**
	 * The row index maps straight into regTitles; the row data stored by addRow is never read back
	 * here.
	 */
	public Object getValueAt(final int rowIndex, final int columnIndex) {
		switch (columnIndex) {
		case 0:
			return regTitles[rowIndex];
			
		case 1:
			return eepromModel.getValue(regTitles[rowIndex]);
			
		default:
			return null;
		}
	}

	public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex) {
		// A non-null value for column 1 must be an Integer, or the cast throws ClassCastException;
		// edits to the name column are dropped.
		if (aValue != null && columnIndex == 1)
			eepromModel.setValueReg(regTitles[rowIndex], (Integer) aValue);
	}

	//Возвращает имя заданной колонки
	public String getColumnName(int column) {
		if (column >= 0 && column < COL_COUNT) {
			return colTitles[column];
		}
		else {
			return "";
		}
	}

	public EepromModel getEepromModel()	{
		return eepromModel;
	}
}
