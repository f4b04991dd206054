/*
 * Shared fonts: a proportional one for text, a monospaced one for digits.
 */
package idm.fonts;

import java.awt.Font;

public class Fonts {

	public final static Font TEXT_FONT = new Font("Arial", Font.PLAIN, 12);
	public final static Font DIGIT_FONT = new Font("Courier New", Font.PLAIN, 12);
}
