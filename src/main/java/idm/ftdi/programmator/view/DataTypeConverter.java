/*
 * Converts register values between ints, two-byte arrays and display text, and parses typed text
 * back to ints. The 16-bit methods take one int. The 32-bit methods join two 16-bit halves as
 * (valueHi << 16) + valueLo, so valueLo is expected in 0..65535 or it carries into the high half.
 */
package idm.ftdi.programmator.view;

import java.io.UnsupportedEncodingException;

import javax.xml.bind.DatatypeConverter;

public class DataTypeConverter {
	/**
	 * b[0] is the high byte; masking with 0xFF stops sign extension, so {0x12, (byte)0xF0} gives
	 * 0x12F0 = 4848.
	 */
	public static final int bytesToInt( byte[] b ) {
		return ( (b[0]&0xFF) <<8 ) + (b[1]&0xFF);
	}
	
	/**
	 * Input is first padded to at least four characters. In hex mode the bytes are summed from the
	 * last one, each weighted by 256 to the power of its distance from the end: "A" becomes
	 * "000A", then bytes 0x00 and 0x0A, then 10.
	 */
	public static int stringToInt( String value, boolean hex ) {
		if ( !hex ) {
			value = addZeros( value );
			return Integer.parseInt( value );
		} else {
			value = addZeros( value );
			byte[] hexBytes = DatatypeConverter.parseHexBinary( value );
			int rang = 0;
			int result = 0;
			for ( int i = hexBytes.length - 1; i >= 0; i-- ) {
				result += (hexBytes[i]&0xFF) * Math.pow( 2, rang*8 );
				rang++;
			}
			return result;		
		}
	}
	
	private static String addZeros( String line ) {
		line = line.trim();
		while ( line.length() < 4 ) {
			line = '0' + line;
		}
		return line;
	}
	
	/**
	 * Keeps only the low 16 bits, high byte first, so 0x12345 gives {0x23, 0x45}.
	 */
	public static final byte[] intToBytes( int value ) {
		byte[] conv = new byte[2];
		
		conv[1] = (byte)(value&0xFF);
		value >>= 8;
		conv[0] = (byte)(value&0xFF);
		
		return conv;		
	}
	
	/**
	 * Reads value as unsigned 16-bit. From 32768 upward, setting the upper 16 bits gives the
	 * signed reading, so 65535 becomes "-1".
	 */
	public static final String intToStringDecSign( int value ) {

		if ( value >= 32768  ) {
			return Integer.toString( value | 0xFFFF0000);
		} else {
			return Integer.toString( value );
		}
	}
	
	public static final String intToStringDecSign( int value, int valueSize ) {
		
		// When the top bit of a valueSize-bit field is set, every bit from there upward is set.
		// For valueSize 8 and value 0x80 the mask is 0xFFFFFF80, giving "-128".
		if ( (value & (int)Math.pow( 2, valueSize-1 )) != 0 ) { 
			//se va face conversie
			return Integer.toString( ((~0) & ~((int)Math.pow( 2, valueSize-1 )-1)) | value);
		} else {
			return Integer.toString( value );
		}
	}


	public static final String intToStringDecUnsign( int value ) {
		return Integer.toString( value );
	}
	
	public static final String intToStringHex( int value ) {
		return String.format( "%4X", value ).replace( ' ', '0' );
	}
	
	public static final String intToStringAscii( int value ) {
		String str = "" + (char)(value/256) + (char)(value % 256);
		try {
			return new String( str.getBytes( "ISO-8859-1" ), "Cp1251" );
		} catch ( UnsupportedEncodingException e ) {
			return str;
		}
	}
	
	public static final String intToStringBinary( int value ) {
		return String.format( "%16s", Integer.toBinaryString(value) ).replace( ' ', '0' );
	}
	
	public static final String intToStringDec32sign( int valueLo, int valueHi ) {
		return Integer.toString( (valueHi<<16) + valueLo );
	}
	
	public static final String intToStringDec32unsign( int valueLo, int valueHi ) {
		// Widening to long before the shift keeps high halves of 32768 or more positive: halves
		// 0xFFFF and 0xFFFF give 4294967295 here but -1 from intToStringDec32sign.
		long l = valueHi;
		l = (l<<16) + valueLo;
		return Long.toString(  l );
	}
	
	public static final String intToStringHex32( int valueLo, int valueHi ) {
		return String.format( "%8X", (valueHi<<16) + valueLo ).replace( ' ', '0' );
	}
	
	public static final String intToStringAscii32( int valueLo, int valueHi ) {
		String str1 = "" + (char)(valueHi/256) + (char)(valueHi % 256);
		String str2 = "" + (char)(valueLo/256) + (char)(valueLo % 256);
		try {
			return new String( str1.getBytes( "ISO-8859-1" ), "Cp1251" ) + new String( str2.getBytes( "ISO-8859-1" ), "Cp1251" );
		} catch ( UnsupportedEncodingException e ) {
			return str1 + str2;
		}
	}
	
	public static final String intToStringFloat( int valueLo, int valueHi ) {
		return String.valueOf( Float.intBitsToFloat( (valueHi<<16) + valueLo ) );
	}
	
	public static final String intToStringBinary32( int valueLo, int valueHi ) {
		return String.format( "%32s", Integer.toBinaryString( (valueHi<<16) + valueLo ) ).replace( ' ', '0' );
	}
}
