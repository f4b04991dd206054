/*
 * Loads titled text blocks from a UTF-8 class-path resource named res/<fileName>_<language>.desc
 * and returns them by title. A line ending in "{" opens a block keyed by the text before the
 * brace. Later lines are appended until a line that is exactly "}", and lines outside any block
 * are skipped.
 */
package idm.ftdi.programmator.view;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class DescriptionReader {
	private BufferedReader reader;
	private HashMap<String, StringBuilder> map; //titlul -> textul descrierii

	public DescriptionReader( String fileName, Locale locale ) throws IOException {
		read( fileName, locale );
	}

	private void read( String fileName, Locale locale ) throws IOException {
		String resName = "res/" + fileName + '_' + locale.getLanguage() + ".desc";
		ClassLoader classLoader = getClass().getClassLoader();
		// A missing resource is reported as an IOException, which MainFrame tolerates.
		InputStream is = classLoader.getResourceAsStream( resName );
		if ( is == null ) {
			throw new FileNotFoundException( resName );
		}
		reader = new BufferedReader( new InputStreamReader( is, "UTF8" ) );

		map = new HashMap<String, StringBuilder>();

		String line;
		StringBuilder lastDes = new StringBuilder();
		boolean body = false;
		try {
			while( (line = reader.readLine()) != null ) {
				// Lines are trimmed, and body lines are joined with no separator, so line breaks
				// inside a block are lost; a space before "{" stays part of the title key.
				line = line.trim();
				if ( line.equals( "" ) ) {
					continue;
				}
				if ( !body ) {
					if ( line.substring( line.length()-1 ).equals( "{" ) ) {
						body = true;
						lastDes = new StringBuilder();
						// A repeated title replaces the earlier block.
						map.put( line.substring( 0, line.length()-1 ), lastDes );
					} else {
						continue;
					}
				} else {
					if ( line.equals( "}" ) ) {
						body = false;
					} else {
						lastDes.append( line );
					}
				}
			}
		} finally {
			// Closing in finally releases the stream even when a read fails.
			reader.close();
		}
	}
	
	public String getDescription( String title ) {
		StringBuilder string = map.get( title );
		if ( string == null ) {
			// Unknown titles give an empty string rather than null.
			return "";
		}
		return string.toString();
	}
}
