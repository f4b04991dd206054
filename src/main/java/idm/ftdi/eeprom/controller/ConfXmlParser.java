/*
 * Reads an XML device description from the classpath and builds two results: an EepromModel of
 * commands and registers, and RegViews describing the widget for each visible register. The
 * constructor parses at once, and getEepromModel and getRepresentations return what it built.
 * Commands come from command_list elements, each tied to a hardware interface. Registers come from
 * reg_page elements inside the first reg_list, and the first child element of each reg picks its
 * widget.
 */
package idm.ftdi.eeprom.controller;

import idm.ftdi.eeprom.model.Command;
import idm.ftdi.eeprom.model.EepromModel;
import idm.ftdi.eeprom.model.HardWareInterface;
import idm.ftdi.eeprom.model.Reg;
import idm.ftdi.programmator.view.regrepresentation.RegPage;
import idm.ftdi.programmator.view.regrepresentation.RegViews;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ConfXmlParser {

	private static final String TAG_COMMAND_LIST = "command_list";
	private static final String TAG_COMMAND = "command";
	private static final String TAG_REG_LIST = "reg_list";
	private static final String TAG_REG_PAGE = "reg_page";
	private static final String TAG_REG = "reg";
	private static final String TAG_ITEM = "item";

	private static final String ATTR_ID = "id";
	private static final String ATTR_HWINTERFACE = "interface";
	private static final String ATTR_TITLE = "title";
	private static final String ATTR_CMD = "cmd";
	private static final String ATTR_DATA = "data";
	private static final String ATTR_LENGTH = "length";
	private static final String ATTR_ADDR = "addr";
	private static final String ATTR_OFFSET = "offset";
	private static final String ATTR_ERASE = "erase";
	private static final String ATTR_VALUE = "value";
	private static final String ATTR_TEXT = "text";
	private static final String ATTR_FORMAT = "format";
	private static final String ATTR_READONLY = "readonly";
	private static final String ATTR_UNSEEN = "unseen";

	/**
	 * Matches a cmd bit string with an embedded address field: leading bits, ADDR[n] giving the
	 * address width, then trailing bits.
	 */
	private Pattern patternCommand;
	
	private String fileName;
	private EepromModel eepromModel;
	private RegViews representations;

	public ConfXmlParser(String fileName) {

		this.fileName = "res/" + fileName;
		patternCommand = Pattern.compile("(\\d*),ADDR\\[(\\d+)\\],(\\d*)");		
		
		// Checked parse failures are only printed, so the getters may then return null or a partly
		// filled result. NumberFormatException is unchecked and not caught here, so it escapes the
		// constructor.
		try {
			parse();
		} catch (IOException | ParserConfigurationException | SAXException e) {
			e.printStackTrace();
		}

	}

	public EepromModel getEepromModel() {
		return eepromModel;
	}

	public RegViews getRepresentations() {
		return representations;
	}

	private void parse() throws IOException, ParserConfigurationException,
			SAXException {

		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setValidating(false);
		// External general and parameter entities are disabled, so entity references in the file
		// are not loaded from outside sources.
		factory.setFeature(
				"http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature(
				"http://xml.org/sax/features/external-parameter-entities", false);

		DocumentBuilder builder = factory.newDocumentBuilder();

		ClassLoader classLoader = getClass().getClassLoader();
		final Document doc = builder.parse(classLoader
				.getResourceAsStream(fileName));
		final Element root = doc.getDocumentElement();

		eepromModel = new EepromModel(root.getAttribute(ATTR_ID));
		representations = new RegViews();

		// parse commands;
		NodeList nodes = root.getElementsByTagName(TAG_COMMAND_LIST);

		for (int i = 0; i < nodes.getLength(); i++) {

			Element elemCommandList = (Element) nodes.item(i);
			// Every command in this list is registered under the interface named by the list's
			// interface attribute.
			HardWareInterface hwInterface = HardWareInterface
					.get(elemCommandList.getAttribute(ATTR_HWINTERFACE));
			NodeList nodeCommands = elemCommandList
					.getElementsByTagName(TAG_COMMAND);

			for (int j = 0; j < nodeCommands.getLength(); j++) {
				eepromModel.addCommand(
						getCommand((Element) nodeCommands.item(j)),
						hwInterface);
			}
		}

		// Parse regs;
		Element elemRegList = (Element) root.getElementsByTagName(TAG_REG_LIST)
				.item(0);

		// Only the first reg_list element is read.
		nodes = elemRegList.getElementsByTagName(TAG_REG_PAGE);
		for (int i = 0; i < nodes.getLength(); i++) {
			Element elemPage = (Element) nodes.item(i);

			String pageId;
			// Pages without an id go to RegPage.DEF_PAGE. addPage returns the page number that
			// every view on this page is attached to.
			if (elemPage.hasAttribute(ATTR_ID)) {
				pageId = elemPage.getAttribute(ATTR_ID);
			} else {
				pageId = RegPage.DEF_PAGE;
			}

			int pageNum = representations.addPage(pageId);
			NodeList nodesRegs = elemPage.getElementsByTagName(TAG_REG);

			for (int k = 0; k < nodesRegs.getLength(); k++) {
				Element elemReg = (Element) nodesRegs.item(k);

				// A reg whose unseen attribute reads "true" (any case) is left out of both the
				// model and the views. If the attribute is absent or has any other value, the reg
				// is kept.
				if (!elemReg.hasAttribute(ATTR_UNSEEN)
						|| !Boolean.parseBoolean(elemReg.getAttribute(ATTR_UNSEEN))) {
					eepromModel.addReg(getReg(elemReg));

					if (elemReg.hasChildNodes()) {

						// the first child element describes the view of the register
						Element elemRepr = null;
						// Whitespace and other non-element children are skipped to reach the first
						// real element.
						NodeList tmp = elemReg.getChildNodes();
						for (int j = 0; j < tmp.getLength(); j++) {
							if (tmp.item(j).getNodeType() == Node.ELEMENT_NODE) {
								elemRepr = (Element) tmp.item(j);
								break;
							}
						}

						// A reg with no child element gets no view, but it stays in the model.
						RegViews.ViewTypeEnum type = elemRepr == null ? null
								: RegViews.ViewTypeEnum.get(elemRepr.getTagName());

						if (type != null) {
							switch (type) {
							case CHECK_BOX:
								representations.addCheckBox(
										elemReg.getAttribute(ATTR_TITLE),
										pageNum);
								break;

							case COMBO_BOX:
								NodeList nodeComboItems = elemRepr
										.getElementsByTagName(TAG_ITEM);
								HashMap<Integer, String> mapComboItems = new HashMap<>();

								for (int j = 0; j < nodeComboItems.getLength(); j++) {
									Element elemComboItem = (Element) nodeComboItems
											.item(j);

									mapComboItems.put(
											Integer.valueOf(elemComboItem
													.getAttribute(ATTR_VALUE)),
											elemComboItem
													.getAttribute(ATTR_TEXT));
								}

								// Slot j holds the text for item value j. Values 0, 1, 2 give a
								// three-entry list in value order, while values 0, 2, 5 give a
								// three-slot list of text, null, text with 5 dropped. A repeated
								// value keeps the last text and shrinks the list.
								List<String> listComboItems = new ArrayList<>(mapComboItems.size());

								for (int j = 0; j < mapComboItems.size(); j++) {
									listComboItems.add(mapComboItems.get(j));
								}
								representations.addComboBox(
										elemReg.getAttribute(ATTR_TITLE),
										listComboItems, pageNum);
								break;

							case TEXT:
								representations.addText(elemReg
										.getAttribute(ATTR_TITLE), elemRepr
										.getAttribute(ATTR_FORMAT), pageNum);
								break;
							}

							// getLast must return the view the switch just added, so readonly has
							// to be applied right after it.
							if (elemReg.hasAttribute(ATTR_READONLY)) {
								representations
										.getLast()
										.setReadonly(
												Boolean.parseBoolean(elemReg
														.getAttribute(ATTR_READONLY)));
							}

						}
					}
				}
			}
		}
	}

	/**
	 * An absent numeric attribute reads as an empty string and makes parseInt throw. erase and
	 * readonly are true only for the text "true".
	 */
	private Reg getReg(Element elem) throws NumberFormatException {
		return new Reg(elem.getAttribute(ATTR_TITLE), Integer.parseInt(elem
				.getAttribute(ATTR_LENGTH)), Integer.parseInt(elem
					.getAttribute(ATTR_ADDR)), Integer.parseInt(elem
					.getAttribute(ATTR_OFFSET)), Boolean.parseBoolean(elem
					.getAttribute(ATTR_ERASE)), 
					Boolean.parseBoolean(elem
							.getAttribute(ATTR_READONLY)));
	}

	/**
	 * The cmd string is binary and the data string is hexadecimal. With an ADDR field the address
	 * bits are zero-filled: 110,ADDR[6],01 becomes 11000000001, which is 1537, with addrLen 6 and
	 * addrOffset 2, the count of bits below the address.
	 */
	private Command getCommand(Element elem) throws NumberFormatException {

		String title = elem.getAttribute(ATTR_TITLE);
		String cmdS = elem.getAttribute(ATTR_CMD);
		String dataS = elem.getAttribute(ATTR_DATA);

				
		
		int addrLen = 0;
		// -1, 0 and false mark a command without an address field.
		int addrOffset = -1;
		boolean varAddress = false;
		int cmd;

		Matcher matcher  = patternCommand.matcher(cmdS);
		
		if (matcher.find()) {
			addrLen = Integer.parseInt(matcher.group(2));
			addrOffset = matcher.group(3).length();
			varAddress = true;
			
			System.out.println();		
			
			// address bits are filled with zeros
			StringBuilder builder = new StringBuilder();
			builder.append(matcher.group(1));

			for (int i = 0; i < addrLen; i++) {
				builder.append("0");
			}
			
			builder.append(matcher.group(3));		
			
			cmd = Integer.parseInt(builder.toString(), 2);			

		} else {
			cmd = Integer.parseInt(cmdS, 2);
		}

		Integer data = null;
		boolean userData = false;
		// data stays null both for the user marker, which sets userData, and for the none marker;
		// any other string must parse as hexadecimal.
		if (dataS.equals(Command.USER)) {
			userData = true;
		} else if (!dataS.equals(Command.NONE)) {
			data = Integer.parseInt(dataS, 16);
		}

		return new Command(title, cmd, addrLen, addrOffset , data, userData,
				varAddress);
	}
}
