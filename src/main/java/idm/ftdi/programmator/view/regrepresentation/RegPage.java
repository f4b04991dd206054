/*
 * A numbered, named page holding the register titles placed on it, in insertion order with
 * duplicates kept. Each call to getRegisterTitles returns a new array. DEF_PAGE and DEF_PAGE_NUM
 * are the id and number of the default page that RegViews creates at index 0.
 */
package idm.ftdi.programmator.view.regrepresentation;

import java.util.ArrayList;
import java.util.List;

public class RegPage {
	public final static String DEF_PAGE = "PAGE_DEF";
	public final static int DEF_PAGE_NUM = 0;
	private final int num;
	private String id;
	private List<String> registers;

	public RegPage(int num, String id) {
		this.id = id;
		this.num = num;
		registers = new ArrayList<String>();

	}

	public void add(String reg) {
		registers.add(reg);
	}

	public int getNum() {
		return num;
	}

	public String getId() {
		return id;
	}

	public int getSize() {
		return registers.size();
	}

	public String[] getRegisterTitles() {
		String[] out = new String[registers.size()];
		out = registers.toArray(out);
		return out;
	}
}
