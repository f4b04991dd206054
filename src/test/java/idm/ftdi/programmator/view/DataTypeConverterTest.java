/*
 * Checks signed decimal text for fields of a given bit length, where 200 in 8 bits gives 200 - 256
 * = -56 and 0xFFF in 12 bits gives -1, and checks hex text padded to four upper-case digits.
 */
package idm.ftdi.programmator.view;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataTypeConverterTest {

	@Test
	public void signedDecimalTakesTheSignFromTheFieldLength() {
		assertEquals("-56", DataTypeConverter.intToStringDecSign(200, 8));
		assertEquals("100", DataTypeConverter.intToStringDecSign(100, 8));
		assertEquals("-1", DataTypeConverter.intToStringDecSign(0xFFF, 12));
	}

	@Test
	public void hexIsPaddedToFourDigits() {
		assertEquals("001A", DataTypeConverter.intToStringHex(26));
		assertEquals("1ABC", DataTypeConverter.intToStringHex(0x1ABC));
	}
}
