/*
 * Saves and loads EEPROM contents as text. The first line holds the caller's comment and the
 * current time, and each later line holds one value in binary form. readFile throws away that
 * first line and parses the remaining lines in base 2, keeping their order.
 */
package idm.ftdi.eeprom.controller;

import idm.ftdi.programmator.view.DataTypeConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EepromFile {

	public static void writeFile(File file, String comment,
			ArrayList<Integer> eeprom) throws IOException {

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
		BufferedWriter writer = new BufferedWriter(new FileWriter(file));
		// The header is the comment, a colon, then the date as day.month.year hours:minutes.
		writer.write(comment + ":" + dateFormat.format(date) + "\n");

		for (Integer i : eeprom) {
			writer.write(DataTypeConverter.intToStringBinary(i) + "\n");
		}

		writer.close();
	}

	public static ArrayList<Integer> readFile(File file) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(file));

		ArrayList<Integer> list = new ArrayList<>();

		String line;

		line = reader.readLine(); // дата и комментарий

		while ((line = reader.readLine()) != null) {
			try {
				list.add(Integer.parseInt(line, 2));
			} catch (NumberFormatException e) {
				// lines that are not binary numbers are skipped
			}
		}

		reader.close();

		return list;
	}
}
