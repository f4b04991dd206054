/*
 * Keeps register views keyed by title and groups their titles into pages. Pages are held in a list
 * where each page's index equals its number, and the constructor puts the default page at index 0.
 * The add methods without a page number therefore always have a target page. Each add method
 * appends the title to a page, puts a new RegView in the map, and stores the title in last so that
 * getLast returns the view just added.
 */
package idm.ftdi.programmator.view.regrepresentation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JTextField;

public class RegViews {
	private HashMap<String, RegView> registers;
	private List<RegPage> pages;
	/**
	 * This is null until the first add, so getLast returns null before any register exists.
	 */
	private String last;

	public enum ViewTypeEnum {
		CHECK_BOX("CHECKBOX"), COMBO_BOX("COMBOBOX"), TEXT("FIELD");

		public final String name;

		ViewTypeEnum(final String value) {
			name = value;
		}

		/**
		 * Either the constant name or its alternate spelling matches, ignoring case: "text"
		 * matches TEXT through toString, and "field" becomes "FIELD" and matches TEXT.name. Any
		 * other value returns null.
		 */
		public static ViewTypeEnum get(String value) {
			value = value.toUpperCase();
			if (value.equals(CHECK_BOX.toString()) || value.equals(CHECK_BOX.name))
				return CHECK_BOX;
			if (value.equals(COMBO_BOX.toString()) || value.equals(COMBO_BOX.name))
				return COMBO_BOX;
			if (value.equals(TEXT.toString()) || value.equals(TEXT.name))
				return TEXT;
			return null;
		}

		@Override
		public String toString() {
			return name();
		}
	}

	public RegViews() {
		registers = new HashMap<String, RegView>();
		pages = new ArrayList<RegPage>();
		pages.add(new RegPage(0, RegPage.DEF_PAGE));
	}

	public String[] getPageIds() {
		String[] names = new String[pages.size()];
		int i = 0;
		for (Iterator<RegPage> iter = pages.iterator(); iter.hasNext(); i++) {
			names[i] = iter.next().getId();
		}
		return names;
	}

	/**
	 * The search relies on getPageIds listing ids in the same order as pages, so index i refers to
	 * the same page in both. A null id throws.
	 */
	public RegPage getPage(String id) {
		String[] ids = getPageIds();
		for (int i = 0; i < ids.length; i++) {
			if (id.equals(ids[i]))
				return pages.get(i);
		}
		return null;
	}

	/**
	 * The number is used as a list index, so a value outside 0 to getPagesNum()-1 throws
	 * IndexOutOfBoundsException.
	 */
	public RegPage getPage(int num) {
		return pages.get(num);
	}

	/**
	 * A duplicate id returns the existing page's number. With only the default page, addPage("A")
	 * returns 1, and a second addPage("A") also returns 1.
	 */
	public int addPage(String id) {
		RegPage existing = getPage(id);
		if (existing != null)
			return existing.getNum();
		pages.add(new RegPage(pages.size(), id));
		return pages.size() - 1;
	}

	public int getPagesNum() {
		return pages.size();
	}

	public int getRegistersNum() {
		return registers.size();
	}

	public RegView getLast() {
		return registers.get(last);
	}

	/**
	 * Reusing a title replaces its view in the map but adds the title to the page a second time.
	 */
	public void addCheckBox(String title, int pageNum) {
		pages.get(pageNum).add(title);
		registers.put(title, new RegView(title, new JCheckBox(), NumFormatEnum.NOT_A_NUMBER));
		last = title;
	}

	public void addComboBox(String title, List<String> items, int pageNum) {
		JComboBox<String> combo = new JComboBox<String>();

		if (items != null) {
			for (String item : items) {
				combo.addItem(item);
			}
		}
		pages.get(pageNum).add(title);
		registers.put(title, new RegView(title, combo, NumFormatEnum.NOT_A_NUMBER));
		last = title;
	}

	/**
	 * The format text goes through NumFormatEnum.get, so an unrecognized name gives NOT_A_NUMBER.
	 */
	public void addText(String title, String strNumFormat, int pageNum) {
		pages.get(pageNum).add(title);
		registers.put(title, new RegView(title, new JTextField(), NumFormatEnum.get(strNumFormat)));
		last = title;
	}
	
	public void addCheckBox(String title) {
		pages.get(RegPage.DEF_PAGE_NUM).add(title);
		registers.put(title, new RegView(title, new JCheckBox(), NumFormatEnum.NOT_A_NUMBER));
		last = title;
	}

	public void addComboBox(String title, List<String> items) {
		JComboBox<String> combo = new JComboBox<String>();

		if (items != null) {
			for (String item : items) {
				combo.addItem(item);
			}
		}
		pages.get(RegPage.DEF_PAGE_NUM).add(title);
		registers.put(title, new RegView(title, combo, NumFormatEnum.NOT_A_NUMBER));
		last = title;
	}

	public void addText(String title, String strNumFormat) {
		pages.get(RegPage.DEF_PAGE_NUM).add(title);
		registers.put(title, new RegView(title, new JTextField(), NumFormatEnum.get(strNumFormat)));
		last = title;
	}

	public RegView getView(String key) {
		return registers.get(key);
	}

	/**
	 * Titles come from the HashMap key set, so their order is unspecified, unlike the insertion
	 * order of page titles.
	 */
	public String[] getAllRegisterTitles() {
		String[] titles = new String[registers.size()];
		titles = registers.keySet().toArray(titles);
		return titles;
	}

}
