package com.brinorix.util;

import java.io.IOException;
import java.nio.charset.Charset;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Static helpers only. formatBuffer, hexStringBuilder, charValues and hexBytes are shared by all
 * callers, and only the memory methods are synchronized.
 */
public class StringHelper
//------------------------
{
	/**
	 * Same charset as StandardCharsets.UTF_8; forName cannot fail here because every Java platform
	 * supports UTF-8.
	 */
	public static final Charset UTF8_CHARSET = Charset.forName("UTF-8");
	
	/**
	 * Prevent instanciation
	 */
	private StringHelper()
	//--------------------
	{
		super();
	}
	
	/**
	 * buffer shared by alignment formatting
	 */
	private static StringBuffer formatBuffer = new StringBuffer();
	
	/**
	 * Format text to be right aligned over specified size
	 *
	 * @param value      text to be formatted
	 * @param formatSize format size
	 * @return formatted text
	 */
	static public String right(int value, int formatSize)
	//--------------------------------------------------
	{
		return right(String.valueOf(value), formatSize);
	}
	
	/**
	 * Format text to be right aligned over specified size
	 *
	 * @param value      text to be formatted
	 * @param formatSize format size
	 * @return formatted text
	 */
	static public String right(long value, int formatSize)
	//----------------------------------------------------
	{
		return right(String.valueOf(value), formatSize);
	}
	
	/**
	 * Format text to be right aligned over specified size
	 *
	 * @param text       text to be formatted
	 * @param formatSize format size
	 * @return formatted text
	 */
	static public String right(String text, int formatSize)
	//-----------------------------------------------------
	{
		// formatBuffer is shared by right and left. It is cleared first, and toString copies the
		// result out before returning.
		formatBuffer.setLength(0);
		
		// Shorter text is padded on the left; longer text keeps its last formatSize characters.
		// right("7", 3) gives "  7" and right("12345", 3) gives "345". formatSize must not be
		// negative.
		if (text.length() <= formatSize)
		{
			//-------------------------
			// complete with spaces
			//-------------------------
			formatSize = formatSize - text.length();
			for (int i = 0; i < formatSize; i++)
				formatBuffer.append(' ');
			formatBuffer.append(text);
		}
		else
		{
			//-------------------------
			// truncate input text
			//-------------------------
			formatBuffer.append(text.toCharArray(), text.length() - formatSize, formatSize);
		}
		return formatBuffer.toString();
	}
	
	/**
	 * Format text to be left aligned over specified size
	 *
	 * @param value      text to be formatted
	 * @param formatSize format size
	 * @return formatted text
	 */
	static public String left(int value, int formatSize)
	//--------------------------------------------------
	{
		return left(String.valueOf(value), formatSize);
	}
	
	/**
	 * Format text to be left aligned over specified size
	 *
	 * @param value      text to be formatted
	 * @param formatSize format size
	 * @return formatted text
	 */
	static public String left(long value, int formatSize)
	//---------------------------------------------------
	{
		return left(String.valueOf(value), formatSize);
	}
	
	/**
	 * Format text to be left aligned over specified size
	 *
	 * @param text       text to be formatted
	 * @param formatSize format size
	 * @return formatted text
	 */
	static public String left(String text, int formatSize)
	//----------------------------------------------------
	{
		// Same shared buffer as in right: cleared first, copied out at the end.
		formatBuffer.setLength(0);
		
		// Longer text keeps its first formatSize characters, and formatSize is zeroed so no
		// padding follows. left("12345", 3) gives "123" and left("7", 3) gives "7  ".
		if (text.length() > formatSize)
		{
			//-------------------------
			// truncate input text
			//-------------------------
			formatBuffer.append(text.toCharArray(), 0, formatSize);
			formatSize = 0;
		}
		else
		{
			//-------------------------
			// complete with spaces
			//-------------------------
			formatBuffer.append(text);
			formatSize = formatSize - text.length();
		}
		for (int i = 0; i < formatSize; i++)
			formatBuffer.append(' ');
		return formatBuffer.toString();
	}
	
	/**
	 * count number of occurencies of character in text
	 *
	 * @param text      text to be parsed
	 * @param character character to be counted
	 * @return number of occurencies of character in text
	 */
	public static int countCharacters(final String text, final char character)
	//-----------------------------------------------------------------------
	{
		int charactersNb = 0;
		// Each search restarts one past the last hit, so every occurrence is counted once. text
		// must not be null.
		for (int characterPos = text.indexOf(character); characterPos >= 0; characterPos = text.indexOf(character, characterPos + 1))
			charactersNb++;
		return charactersNb;
	}
	
	/**
	 * Construct byte from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static byte getByte(final String value)
	//--------------------------------------------
	{
		return getByte(value, (byte) 0);
	}
	
	/**
	 * Construct byte from string
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static byte getByte(final String value, byte defaultValue)
	//---------------------------------------------------------------
	{
		try
		{
            // Only NumberFormatException is caught. parseByte also raises it for null, for
            // out-of-range values such as "200", and for surrounding spaces.
            return Byte.parseByte(value);
        }
		catch (NumberFormatException exception)
		{
			return defaultValue;
		}
		
	}
	
	/**
	 * Construct boolean from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static boolean getBoolean(final String value)
	//--------------------------------------------------
	{
		return getBoolean(value, false);
	}
	
	/**
	 * Construct boolean from string
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static boolean getBoolean(final String value, final boolean defaultValue)
	//------------------------------------------------------------------------------
	{
		// Only null falls back to the default. Any other text is true exactly when it equals
		// "true" ignoring case, so "yes" and "" give false.
		if (value == null)
			return defaultValue;
		
		final boolean booleanValue = Boolean.valueOf(value).booleanValue();
		return booleanValue;
	}
	
	/**
	 * Construct weak boolean from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static WeakBoolean getWeakBoolean(final String value)
	//----------------------------------------------------------
	{
		return getWeakBoolean(value, WeakBoolean.Unknown);
	}
	
	/**
	 * Construct weak boolean from string
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static WeakBoolean getWeakBoolean(final String value, final WeakBoolean defaultValue)
	//-------------------------------------------------------------------------------------------
	{
		// Null and empty text give the default. Other text maps to True only for "true" in any
		// case, and everything else maps to False.
		if (isEmpty(value))
			return defaultValue;
		
		final boolean booleanValue = Boolean.valueOf(value).booleanValue();
		return (booleanValue) ? WeakBoolean.True : WeakBoolean.False;
	}
	
	/**
	 * Construct short from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static short getShort(final String value)
	//----------------------------------------------
	{
		return getShort(value, (short) 0);
	}
	
	/**
	 * Construct short from string
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static short getShort(final String value, final short defaultValue)
	//------------------------------------------------------------------------
	{
		try
		{
			// Same rule as getByte, within the short range.
			return Short.parseShort(value);
		}
		catch (NumberFormatException exception)
		{
			return defaultValue;
		}
		
	}
	
	/**
	 * Construct integer from string
	 *
	 * @param value       text to be converted.
	 * @param valueLength text length.
	 * @return converted value.
	 */
	public static int getInt(final char[] value, final int valueLength)
	//-----------------------------------------------------------------
	{
		return getInt(value, valueLength, 0);
	}
	
	/**
	 * Radix used for "0x" parsing; it is also the size of the digit table in toHexString.
	 */
	private static int   hexBase   = 16;
	/**
	 * Digit value by character code, built on the first getInt(char[], int, int) call.
	 */
	private static int[] charValues = null;
	
	/**
	 * Construct integer from string.
	 * text without non numeric prefix is decimal (base 10)
	 * text with 0x prefix is hexadecimal (base 16)
	 *
	 * @param value        text to be converted.
	 * @param valueLength  text length.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static int getInt(final char[] value, final int valueLength, final int defaultValue)
	//------------------------------------------------------------------------------------------
	{
		// An empty or negative length gives the default. Only the first valueLength characters are
		// read, so valueLength must not exceed value.length.
		if (valueLength < 1)
			return defaultValue;
		
		// The table is built on first use: '0'-'9' map to 0-9, 'A'-'F' and 'a'-'f' map to 10-15,
		// and every other code below 255 maps to -1.
		if (charValues == null)
		{
			charValues = new int[255];
			final int charValuesSize = charValues.length;
			for (int i = 0; i < charValuesSize; i++)
				charValues[i] = -1;
			
			int i = 0;
			charValues['0'] = i++;
			charValues['1'] = i++;
			charValues['2'] = i++;
			charValues['3'] = i++;
			charValues['4'] = i++;
			charValues['5'] = i++;
			charValues['6'] = i++;
			charValues['7'] = i++;
			charValues['8'] = i++;
			charValues['9'] = i++;
			charValues['A'] = charValues['a'] = i++;
			charValues['B'] = charValues['b'] = i++;
			charValues['C'] = charValues['c'] = i++;
			charValues['D'] = charValues['d'] = i++;
			charValues['E'] = charValues['e'] = i++;
			charValues['F'] = charValues['f'] = i;
		}
		
		int     sign = 1;
		int     radix                 = 10;
		boolean beforeNumber          = true;
		int     intValue              = 0;
		
		for (int i = 0; i < valueLength; i++)
		{
			final char digit = value[i];
			// In the leading part, each '-' flips the sign while spaces and zeros are skipped. So
			// "--5" gives 5 and "0" gives 0.
			if (beforeNumber)
				switch (digit)
				{
					case '-':
						sign = -sign;
						continue;
					// 'x' is accepted only right after a '0'. It switches to base 16 and falls
					// through to the skip. "0x1F" gives 16 * 1 + 15 = 31, while "x1" gives the
					// default.
					case 'x':
						if (i > 0 && value[i - 1] == '0')
							radix = hexBase;
						else
							return defaultValue;
					case ' ':
					case '0':
						continue;
					default:
				}
			// From the first significant digit on, '-', ' ' and 'x' lose their meaning, and any of
			// them returns the default.
			beforeNumber = false;
			// characters outside the lookup table are not digits
			final int charValue = (digit < charValues.length) ? charValues[digit] : -1;
			if (charValue < 0)
				return defaultValue;
			// A hex letter in a decimal number, as in "1A", returns the default.
			if (charValue >= radix)
				return defaultValue;
			// Values beyond int range wrap around instead of falling back to the default.
			intValue = radix * intValue + charValue;
		}
		return sign * intValue;
	}
	
	/**
	 * Construct integer from string.
	 * text without non numeric prefix is decimal (base 10)
	 * text with 0x prefix is hexadecimal (base 16)
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static int getInt(final String value)
	//------------------------------------------
	{
		return getInt(value, 0);
	}
	
	/**
	 * Construct integer from string.
	 * text without non numeric prefix is decimal (base 10)
	 * text with 0x prefix is hexadecimal (base 16)
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static int getInt(String value, int defaultValue)
	//------------------------------------------------------
	{
		if (value == null)
			return defaultValue;
		
		try
		{
			// "0x" anywhere switches to base 16 on the text after it. Characters before it only
			// contribute their '-' signs, so "-0x1F" gives -31.
			final int hexPos = value.indexOf("0x");
			if (hexPos != -1)
			{
				int sign = 1;
				for (int i = 0; i < hexPos; i++)
					if (value.charAt(i) == '-')
						sign = -sign;
				// Base-16 values above Integer.MAX_VALUE, such as "0xFFFFFFFF", make parseInt fail
				// and so give the default.
				return sign * Integer.parseInt(value.substring(hexPos + 2), hexBase);
			}
            // Surrounding spaces are rejected by parseInt and give the default.
            return Integer.parseInt(value);
        }
		catch (NumberFormatException exception)
		{
			return defaultValue;
		}
		
	}
	
	/**
	 * Construct long from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static long getLong(final String value)
	//--------------------------------------------
	{
		return getLong(value, 0);
	}
	
	/**
	 * Construct long from string
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static long getLong(final String value, final long defaultValue)
	//-----------------------------------------------------------------------
	{
		try
		{
            // Same rule as getByte, within the long range.
            return Long.parseLong(value);
        }
		catch (NumberFormatException exception)
		{
			return defaultValue;
		}
		
	}
	
	/**
	 * Construct float from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static float getFloat(final String value)
	//----------------------------------------------
	{
		return getFloat(value, 0);
	}
	
	/**
	 * Construct float from string
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static float getFloat(final String value, final float defaultValue)
	//------------------------------------------------------------------------
	{
		try
		{
            // Only NumberFormatException maps to the default.
            return Float.parseFloat(value);
        }
		catch (NumberFormatException exception)
		{
			return defaultValue;
		}
		
	}
	
	/**
	 * Construct double from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static double getDouble(final String value)
	//------------------------------------------------
	{
		return getDouble(value, 0);
	}
	
	/**
	 * Construct double from string
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static double getDouble(final String value, final double defaultValue)
	//--------------------------------------------------------------------------
	{
		try
		{
            // Only NumberFormatException maps to the default.
            return Double.parseDouble(value);
        }
		catch (NumberFormatException exception)
		{
			return defaultValue;
		}
		
	}
	
	/**
	 * Every failed getTimestamp(String) returns this same mutable instance, so a caller changing
	 * it changes later results.
	 */
	private static Timestamp nullTimestamp = new Timestamp(0);
	
	/**
	 * Construct timestamp from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static Timestamp getTimestamp(final String value)
	//------------------------------------------------------
	{
		return getTimestamp(value, nullTimestamp);
	}
	
	/**
	 * Construct timestamp from string.
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static Timestamp getTimestamp(final String value, final Timestamp defaultValue)
	//-------------------------------------------------------------------------------------
	{
		try
		{
            // Accepts the JDBC escape form yyyy-mm-dd hh:mm:ss[.f...]; any other text gives the
            // default.
            return Timestamp.valueOf(value);
        }
		catch (IllegalArgumentException exception)
		{
			return defaultValue;
		}
		
	}
	
	/**
	 * Every failed getDate(String) returns this same mutable instance.
	 */
	private static Date nullDate = new Date(0);
	
	/**
	 * Construct date from string
	 *
	 * @param value text to be converted.
	 * @return converted value.
	 */
	public static Date getDate(final String value)
	//--------------------------------------------
	{
		return getDate(value, nullDate);
	}
	
	/**
	 * Construct date from string
	 *
	 * @param value        text to be converted.
	 * @param defaultValue default value returned if conversion failed.
	 * @return converted value.
	 */
	public static Date getDate(final String value, final Date defaultValue)
	//---------------------------------------------------------------------
	{
		try
		{
            // Accepts yyyy-[m]m-[d]d; any other text gives the default.
            return Date.valueOf(value);
        }
		catch (IllegalArgumentException exception)
		{
			return defaultValue;
		}
		
	}
	
	/**
	 * Test text value and return default if null
	 *
	 * @param value        text to be tested.
	 * @param defaultValue default value returned if input value is null.
	 * @return converted value.
	 */
	public static String getString(final String value, final String defaultValue)
	//---------------------------------------------------------------------------
	{
		if (value == null)
			return defaultValue;
		
		return value;
	}
	
	/**
	 * Get text symbol like java internal string symbol
	 *
	 * @param text text to get symbol from
	 * @return symbol if text is not null, null otherwise
	 */
	public static String getSymbol(final String text)
	//------------------------------------------------
	{
		if (text == null)
			return null;
		// Interning returns one shared instance per distinct content, so symbols can be compared
		// with ==.
		return text.intern();
	}
	
	private static StringBuilder hexStringBuilder = null;
	private static String[]      hexBytes   = null;
	/**
	 * One entry per unsigned byte value.
	 */
	private static int           hexBytesSize         = 256;
	
	/**
	 * Get Hexadecimal text from bytes
	 *
	 * @param bytes bytes array
	 * @return Hexadecimal text
	 */
	public static String toHexString(byte[] bytes)
	//--------------------------------------------
	{
		// Lazily builds 256 two-character upper-case strings, e.g. entry 255 is "FF". The builder
		// created here is shared by all calls and cleared on each one.
		if (hexBytes == null)
		{
			hexStringBuilder = new StringBuilder();
			hexBytes = new String[hexBytesSize];
			final String[] hexDigit = new String[hexBase];
			int i = 0;
			hexDigit[i++] = "0";
			hexDigit[i++] = "1";
			hexDigit[i++] = "2";
			hexDigit[i++] = "3";
			hexDigit[i++] = "4";
			hexDigit[i++] = "5";
			hexDigit[i++] = "6";
			hexDigit[i++] = "7";
			hexDigit[i++] = "8";
			hexDigit[i++] = "9";
			hexDigit[i++] = "A";
			hexDigit[i++] = "B";
			hexDigit[i++] = "C";
			hexDigit[i++] = "D";
			hexDigit[i++] = "E";
			hexDigit[i] = "F";
			
			for (i = 0; i < hexBytesSize; i++)
				hexBytes[i] = new StringBuilder().append(hexDigit[i / hexBase]).append(hexDigit[i % hexBase]).toString();
		}
		
		final int bytesNb = bytes.length;
		hexStringBuilder.setLength(0);
		for (int i = 0; i < bytesNb; i++)
			hexStringBuilder.append(hexBytes[(bytes[i] + hexBytesSize) % hexBytesSize]);
		return hexStringBuilder.toString();
	}
	
	/**
	 * convert Hexadecimal string value to bytes
	 *
	 * @param hexString Hexadecimal text
	 * @return bytes corresponding to Hexadecimal text or null
	 */
	public static byte[] fromHexString(String hexString)
	//--------------------------------------------------
	{
		// Odd length returns null, and empty text returns an empty array. hexString must not be
		// null.
		final int hexStringLength = hexString.length();
		if (hexStringLength % 2 == 1)
			return null;
		
		// The length is even here, so this equals hexStringLength / 2.
		final byte[] bytes = new byte[(hexStringLength + 1) / 2];
		byte         byte1;
		for (int i = 0; i < hexStringLength; i++)
		{
			// Each pass reads two characters. After ++i, i is odd, so i / 2 is the pair index.
			// "1F" gives (1 << 4) + 15 = 31.
			byte1 = fromHexChar(hexString.charAt(i));
			// The byte cast keeps high nibbles above 7 correct: "FF" gives (byte) 0xF0 + 15 = -1.
			byte1 = (byte) (byte1 << 4);
			byte1 += fromHexChar(hexString.charAt(++i));
			bytes[i / 2] = byte1;
		}
		return bytes;
	}
	
	/**
	 * convert Hexadecimal char value to byte
	 *
	 * @param ch Hexadecimal character
	 * @return byte corresponding to Hexadecimal text or 0
	 */
	private static byte fromHexChar(char ch)
	//--------------------------------------
	{
		// Only '0'-'9' and upper-case 'A'-'F' are recognised, which matches toHexString's output.
		// Any other character, lower case included, decodes as 0 without error.
		switch (ch)
		{
			case '0':
				return 0x0;
			case '1':
				return 0x1;
			case '2':
				return 0x2;
			case '3':
				return 0x3;
			case '4':
				return 0x4;
			case '5':
				return 0x5;
			case '6':
				return 0x6;
			case '7':
				return 0x7;
			case '8':
				return 0x8;
			case '9':
				return 0x9;
			case 'A':
				return 0xa;
			case 'B':
				return 0xb;
			case 'C':
				return 0xc;
			case 'D':
				return 0xd;
			case 'E':
				return 0xe;
			case 'F':
				return 0xf;
			default:
				return 0x0;
		}
		
	}
	
	/**
	 * test if two values are equal
	 *
	 * @param object1 first value to test
	 * @param object2 second value to test
	 * @return true if values are equal, false else
	 */
	public static boolean isEqual(Object object1, Object object2)
	//-----------------------------------------------------------
	{
		// Null-safe: two nulls are equal, while a null and a non-null are not.
		if (!(object1 == object2 || object1 != null && object2 != null && object1.equals(object2)))
			return false;
		return true;
	}
	
	/**
	 * Compare objects (take into account null values)
	 *
	 * @param object1 first object
	 * @param object2 second object
	 * @return a negative value if object1 < object 2, 0 if object1 equals object2, positive value if object1 > object2
	 */
	public static <ComparableT extends Comparable<ComparableT>> int compare(ComparableT object1, ComparableT object2)
	//------------------------------------------------------------------------------------------------------------
	{
		if (object1 == object2)
			return 0;
		// Nulls sort before any non-null value; two nulls compare equal through the identity check
		// above.
		if (object1 == null)
			return -1;
		else if (object2 == null)
			return 1;
		
		return object1.compareTo(object2);
	}
	
	/**
	 * Replace all occurences of a pattern in string text
	 *
	 * @param text               text source
	 * @param replacedPattern    pattern to replace
	 * @param replaceString      string which replace pattern
	 * @return modified text
	 */
	public static String replaceString(String text, String replacedPattern, String replaceString)
	//--------------------------------------------------------------------------------------------
	{
		// An empty or null pattern returns text unchanged; an empty pattern would otherwise match
		// endlessly at the same place.
		if (isEmpty(replacedPattern))
			return text;
		
		final StringBuilder sb  = new StringBuilder(text.length());
		int                 prev     = 0;
		int                 len   = replacedPattern.length();
		int                 next;
		// Scans left to right without overlap: ("aaa", "aa", "b") gives "ba".
		while ((next = text.indexOf(replacedPattern, prev)) >= 0)
		{
			sb.append(text, prev, next).append(replaceString);
			prev = next + len;
		}
		return sb.append(text, prev, text.length()).toString();
	}
	
	/**
	 * Replace one occurence of a pattern in string text
	 *
	 * @param text               text source
	 * @param pattern    pattern to replace
	 * @param substitute      string which replace pattern
	 * @param occurenceNumber occurence of pattern to replace
	 * @return modified text
	 */
	public static String replaceString(String text, String pattern, String substitute, int occurenceNumber)
	//--------------------------------------------------------------------------------------------
	{
		// occurenceNumber is zero-based, so 0 replaces the first match. ("a-b-c", "-", "+", 1)
		// gives "a-b+c".
		if (isEmpty(pattern) || occurenceNumber < 0)
			return text;
		
		int prev     = 0;
		int next     = 0;
		int len   = pattern.length();
		// Matches do not overlap. After the loop, next and prev bound the chosen match.
		while (occurenceNumber >= 0 && (next = text.indexOf(pattern, prev)) >= 0)
		{
			prev = next + len;
			occurenceNumber--;
		}
		
		// If there are fewer matches than requested, the text is left unchanged.
		if (occurenceNumber >= 0)
			return text;
			
		return new StringBuilder(text.length()).append(text, 0, next).append(substitute).append(text, prev, text.length()).toString();
	}

	/**
	 * Replace string parameters by string parameters values in string text
	 *
	 * @param text               text source
	 * @param parameterPrefix    parameter prefix
	 * @param parameterSuffix    parameter suffix
	 * @param parameters         Map containing parameters values
	 * @return modified text or null if text cannot be processed
	 */
	public static String replaceParameters(final String text, final String parameterPrefix, final String parameterSuffix,
										   final Map<?, ?> parameters)
	//------------------------------------------------------------------------------------------------------------------
	{
		// A missing argument or an empty marker gives null rather than the text.
		if (text == null
		    || isEmpty(parameterPrefix)
		    || isEmpty(parameterSuffix)
		    || parameters == null)
			return null;
		
		final StringBuilder result = new StringBuilder(text.length());
		final int len   = text.length();
		final int pfx = parameterPrefix.length();
		final int suf = parameterSuffix.length();
		int pos;
		int nxt;
		int end;
		int beg;
		// Stops at the first prefix with no later suffix, or at a prefix that ends the text; the
		// rest is copied verbatim.
		for (pos = 0; pos < len && (beg = text.indexOf(parameterPrefix, pos)) >= 0
		              && (nxt = beg + pfx) < len
		              && (end = text.indexOf(parameterSuffix, nxt)) >= 0;
		     pos = end + suf)
		{
			// The name between the markers is looked up as a String, so keys of other types never
			// match.
			final String varia = text.substring(nxt, end);
			final Object value = parameters.get(varia);
			// Unknown names keep their markers. With prefix "${", suffix "}" and name mapped to
			// "Bob", "Hi ${name}!" gives "Hi Bob!".
			if (value == null)
				result.append(text, pos, beg).append(parameterPrefix).append(varia).append(parameterSuffix);
            else
                result.append(text, pos, beg).append(value);
        }
		return result.append(text, pos, len).toString();
	}
	
	/**
	 * Replace function pattern in string text and double the closing bracket of its call
	 *
	 * @param text               text source
	 * @param replacedPattern    pattern to replace
	 * @param replaceString      string which replace pattern
	 * @return modified text
	 */
	public static String replaceFunction(final String text, final String replacedPattern, final String replaceString)
	//--------------------------------------------------------------------------------------------
	{
		// Doubles the ')' that closes each call. The scan starts with one bracket already open, so
		// replacedPattern and replaceString are expected to end with '('. Example: ("f(a(b))+1",
		// "f(", "g(") gives "g(a(b)))+1".
		if (text == null || isEmpty(replacedPattern))
			return text;
		
		int replacedPatternLen   = replacedPattern.length();
		// replaceString must not be null.
		int replaceStringLen   = replaceString.length();
		int index        = text.indexOf(replacedPattern);
		
		if (index == -1)
			// replacedPattern not found
			return text;
		
		StringBuilder stringBuffer       = new StringBuilder(text);
		
		while (index < stringBuffer.length())
		{
			//
			// replace pattern(yyy) by replaceString(yyy))
			//
			int     bracket        = 1;
			char    charValue      = '$';
			int     indexBracket   = 0;
			
			
			stringBuffer = stringBuffer.replace(index, index + replacedPatternLen, replaceString);
			
			// Every occurrence needs a matching ')' later in the text; otherwise charAt runs past
			// the end and throws StringIndexOutOfBoundsException.
			while(bracket != 0)
			{
				charValue = stringBuffer.charAt(index+replaceStringLen+indexBracket);
				if (charValue == ')')
					bracket--;
				if (charValue == '(')
					bracket++;
				indexBracket++;
			}
			
			stringBuffer = stringBuffer.replace(index+replaceStringLen + indexBracket - 1,index + replaceStringLen + indexBracket,"))");
			// The search resumes right after the replacement. A pattern contained in replaceString
			// is not matched again, but nested calls inside the arguments are still found.
			index = stringBuffer.indexOf(replacedPattern, index + replaceStringLen);
			if (index == -1)
				break;
		}
		
		return stringBuffer.toString();
	}
	
	/**
	 * Replace string operator separator by another character in string text
	 *
	 * @param text               text source
	 * @param replacedPattern    pattern to replace
	 * @param separator      new separator character
	 * @return modified text
	 */
	public static String replaceOperatorSeparator(final String text, final String replacedPattern, final String separator)
	//--------------------------------------------------------------------------------------------
	{
		if (text == null)
			return text;
		
		// Removes each occurrence of replacedPattern. In the bracket group that follows it, commas
		// at that group's top level become separator. Example: ("x+CONCAT(a,f(b,c))", "CONCAT",
		// "||") gives "x+(a||f(b,c))".
		int index = text.indexOf(replacedPattern);
		
		if (index == -1)
			// replacedPattern not found
			return text;
		
		
		int              startPar;
		int              tmpParCpt   = 0;
		int              CptPos      = 0;
        boolean          Found       = false;
		StringBuilder    stringBuffer   = new StringBuilder(text);
		
		while (stringBuffer.indexOf(replacedPattern) >= 0)
		{
			startPar  = stringBuffer.indexOf(replacedPattern);
			tmpParCpt = 0;
			Found     = false;
			CptPos    = startPar;
			// Scans until the first '(' has been seen and the brackets balance again. Unbalanced
			// text runs past the end and throws.
			while (!(tmpParCpt == 0 && Found))
			{
				if (stringBuffer.charAt(CptPos) =='(')
				{
					tmpParCpt++;
					Found = true;
				}
				if (stringBuffer.charAt(CptPos) ==')')
				{
					tmpParCpt--;
				}
				// Only commas at depth 1 change; nested calls keep theirs.
				if (stringBuffer.charAt(CptPos) ==',' && tmpParCpt == 1)
				{
					stringBuffer = new StringBuilder(stringBuffer.substring(0, CptPos)).append(separator).append(stringBuffer.substring(CptPos + 1));
				}
				CptPos++;
			}
			// Each pass removes one occurrence, which is what lets the outer loop end.
			stringBuffer = new StringBuilder(stringBuffer.substring(0, startPar)).append(stringBuffer.substring(startPar + replacedPattern.length()));
			
		}
		return stringBuffer.toString();
	}
	
	/**
	 * Extract string parameters list from string text
	 * string parameter is "%<parameter-name>%" form
	 *
	 * @param text string text source
	 * @return parameters list found in text, or null if no parameter found.
	 */
	@Deprecated
	public static List<String> getParameterList(final String text)
	//----------------------------------------------------------
	{
		if (text == null)
			return null;
		
		final List<String> result = fillParameters(new ArrayList<String>(), text, "%", "%");
		
		// No match gives null here, while the three-argument form returns an empty list.
		return (result.isEmpty()) ? null : result;
	}
	
	/**
	 * Extract string parameters list from string text
	 * string parameter is parameterHeader + parameter + parameterFooter form
	 *
	 * @param text            string text to parse
	 * @param parameterHeader string parameter header
	 * @param parameterFooter string parameter footer
	 * @return parameters list
	 */
	@Deprecated
	public static List<String> getParameterList(final String text, final String parameterHeader, final String parameterFooter)
	//------------------------------------------------------------------------------------------------------------------------------
	{
		if (text == null || isEmpty(parameterHeader) || isEmpty(parameterFooter))
			return null;
		
		return fillParameters(new ArrayList<String>(), text, parameterHeader, parameterFooter);
	}
	
	/**
	 * Extract string parameters list from string text
	 * string parameter is parameterHeader + parameter + parameterFooter form
	 *
	 * @param <COL>           parameter type.
	 * @param collection      parameters collection.
	 * @param text            string text to parse
	 * @param parameterHeader string parameter header
	 * @param parameterFooter string parameter footer
	 * @return parameters list
	 */
	public static <COL extends Collection<String>> COL fillParameters(final COL collection,
																		final String text,
																	    final String parameterHeader,
																		final String parameterFooter)
	//----------------------------------------------------------------------------------------------------------
	{
		if (text == null || isEmpty(parameterHeader) || isEmpty(parameterFooter))
			return collection;
		
		final int lenBeg = parameterHeader.length();
		int posBeg = 0;
		final int lenEnd = parameterFooter.length();
		// Starting at -lenEnd makes the first header search begin at 0.
		int posEnd = -lenEnd;
		// Each item keeps its header and footer: "x %a% y %b%" with "%" and "%" collects "%a%" and
		// "%b%". The next header is searched after the previous footer, and an unterminated header
		// ends the scan.
		while ((posBeg = text.indexOf(parameterHeader, posEnd + lenEnd)) >= 0 && (posEnd = text.indexOf(parameterFooter, posBeg + lenBeg)) >= 0)
			collection.add(text.substring(posBeg, posEnd + lenEnd));
		
		return collection;
	}
	
	/**
	 * Test if text is empty
	 *
	 * @param text text to be tested
	 * @return true if text is null or empty, false else
	 */
	public static boolean isEmpty(final Object text)
	//------------------------------------------------
	{
		// Goes through toString, so any object whose text is empty counts as empty, such as an
		// empty StringBuilder.
		if (text == null || text.toString().length() == 0)
			return true;
		return false;
	}
	
	/**
	 * Test if text is empty
	 *
	 * @param text text to be tested
	 * @return true if text is null or empty, false else
	 */
	public static boolean isEmpty(final String text)
	//----------------------------------------------
	{
		if (text == null || text.length() == 0)
			return true;
		return false;
	}
	
	/**
	 * Test if text is blank
	 *
	 * @param text text to be tested
	 * @return true if text is null or blank, false else
	 */
	public static boolean isBlank(final Object text)
	//----------------------------------------------
	{
		// trim drops characters up to U+0020, so text made only of spaces, tabs or line breaks is
		// blank.
		if (text == null || text.toString().trim().length() == 0)
			return true;
		return false;
	}
	
	/**
	 * test if two values are equal
	 *
	 * @param texts1 first values to test
	 * @param texts2 second values to test
	 * @return true if values are equal, false else
	 */
	public static boolean isEqual(final String[] texts1, final String[] texts2)
	//------------------------------------------------------------------------
	{
		if (texts1 == null)
		{
			if (texts2 == null)
				return true;
			else
				return false;
		}
		// Arrays are equal when they have the same length and equal elements, compared
		// null-safely; two null arrays are equal.
		final int textsNb = texts1.length;
		if (texts2 == null || texts2.length != textsNb)
			return false;
		for (int i = 0; i < textsNb; i++)
			if (!StringHelper.isEqual(texts1[i], texts2[i]))
				return false;
		return true;
	}
	
	/**
	 * Construct String array from texts separated by ','
	 *
	 * @param texts String text to be split
	 * @return String array containing split texts
	 */
	public static String[] getStringArray(final String texts)
	//-------------------------------------------------------
	{
		return getStringArray(texts, ",");
	}
	
	/**
	 * Construct String array from texts separated by separator
	 *
	 * @param texts     String text to be split
	 * @param separator separator
	 * @return String array containing split texts
	 */
	public static String[] getStringArray(final String texts, final String separator)
	//-------------------------------------------------------------------------------
	{
		final List<String> stringsList   = getStringList(texts, separator);
		final String[]     stringsArray = new String[stringsList.size()];
		return stringsList.toArray(stringsArray);
	}
	
	/**
	 * Construct list text from objects, null objects being skipped
	 *
	 * @param separator separator
	 * @param objects   objects
	 * @return list text from objects
	 */
	public static <T> String buildListText(String separator, T... objects)
	//--------------------------------------------------------------------
	{
		final StringBuilder listTextBuilder = new StringBuilder();
		listTextBuilder.setLength(0);
		boolean first = true;
		// Null objects are skipped together with their separator: (",", "a", null, "b") gives
		// "a,b".
		for (final T object : objects)
			if (object != null)
			{
				if (!first)
					listTextBuilder.append(separator);
				listTextBuilder.append(object);
				first = false;
			}
		return listTextBuilder.toString();
	}
	
	/**
	 * Construct String list from texts separated by ','
	 *
	 * @param texts String text to be split
	 * @return String list containing split texts
	 */
	public static List<String> getStringList(final String texts)
	//----------------------------------------------------------
	{
		return getStringList(texts, ",");
	}
	
	/**
	 * Construct String list from texts separated by separator
	 *
	 * @param texts     String text to be split
	 * @param separator separator
	 * @return String list containing split texts
	 */
	public static List<String> getStringList(final String texts, final String separator)
	//----------------------------------------------------------------------------------
	{
		final List<String> stringsList = new LinkedList<String>();
		// Null or empty text gives an empty, modifiable list. separator is a set of delimiter
		// characters, not a string. Runs of delimiters produce no empty tokens, and tokens are not
		// trimmed: "a,,b, c" gives "a", "b" and " c".
		return (isEmpty(texts)) ? stringsList : tokenize(stringsList, texts, separator);
	}
	
	/**
	 * Construct sequence of tokens from input text
	 *
	 * @param sequence sequence to tokenize
	 * @param delim    delimiter characters
	 * @return sequence of tokens extracted from input sequence
	 */
	public static String[] tokenize(final String sequence, final String delim)
	//------------------------------------------------------------------------
	{
		if (sequence == null)
			return null;
		// A null delimiter keeps the whole sequence as one token.
		if (delim == null)
			return new String[]{sequence};
		return Collections.list(new StringTokenizer(sequence, delim)).toArray(new String[0]);
	}
	
	/**
	 * Construct sequence of tokens from input text
	 *
	 * @param <COL>      strings collection.
	 * @param collection collection to complete
	 * @param sequence   sequence to tokenize
	 * @param delim      delimiter characters
	 * @return sequence of tokens extracted from input sequence
	 */
	public static <COL extends Collection<String>> COL tokenize(final COL collection,
																  final String sequence, final String delim)
	//--------------------------------------------------------------------------------------------------
	{
		// A null delimiter adds sequence as one element as it is; otherwise sequence must not be
		// null.
		if (delim == null)
		{
			collection.add(sequence);
			return collection;
		}
		for (final Enumeration<Object> tokens = new StringTokenizer(sequence, delim); tokens.hasMoreElements(); )
			collection.add((String) tokens.nextElement());
		return collection;
	}
	
	/**
	 * Construct integer set from string of form:
	 * <expression> ::= [<scopelist>]
	 * <scopelist>  ::= {<scope> [, <scope>]}
	 * <scope>      ::= <number>[<range>]
	 * <range>      ::= - <number>
	 * <number>     ::= \d+
	 *
	 * @param idScopes expression
	 * @return Integers set from string or null
	 */
	public static Set<Integer> getIdSet(String idScopes)
	//--------------------------------------------------
	{
		Set<Integer> idSet   = null;
		// Null or empty text gives null, not an empty set. "1,3-5" gives {1, 3, 4, 5}.
		if (!isEmpty(idScopes))
		{
			idSet = new HashSet<Integer>();
			for (final String idScope : getStringList(idScopes))
			{
				// Items are split on ',' without trimming, and getInt(String) rejects spaces, so "
				// 3" is skipped. Hex items such as "0x10" are accepted.
				final int dashPos  = idScope.indexOf("-");
				int       idBegin = -1;
				int       idEnd   = -1;
				if (dashPos == -1)
				{
					idBegin = getInt(idScope, -1);
					idEnd = idBegin;
				}
				else
				{
					idBegin = getInt(idScope.substring(0, dashPos), -1);
					idEnd = getInt(idScope.substring(dashPos + 1), -1);
				}
				// An unparsable start skips the item. So does a start of -1, as in "-3", whose
				// text before the dash is empty.
				if (idBegin == -1)
					continue;
				// A reversed range like "5-3", or one with an unparsable end, adds nothing.
				for (int id = idBegin; id <= idEnd; id++)
					idSet.add(id);
			}
		}
        return idSet;
    }
	
	/**
	 * Construct string containing list of objects
	 *
	 * @param <T>           objects type
	 * @param stringBuilder buffer to complete
	 * @param objects       list of objects to display
	 * @param separator     separator between objects
	 * @param listPrefix    objects list prefix
	 * @param listSuffix    objects list suffix
	 * @param objectPrefix  prefix for each objects
	 */
	public static <T> void objectsToString(final StringBuilder stringBuilder, final Iterable<T> objects,
	                                       final String separator, final String listPrefix, final String listSuffix,
	                                       final String objectPrefix)
	//-----------------------------------------------------------------------------------------------------------------
	{
		// A null list prefix, suffix or object prefix is left out, and the separator goes only
		// between objects. Example: ([a, b], ", ", "[", "]", "#") appends "[#a, #b]".
		if (listPrefix != null)
			stringBuilder.append(listPrefix);
		boolean first = true;
		for (final T object : objects)
		{
			if (first)
				first = false;
			else
				stringBuilder.append(separator);
			if (objectPrefix != null)
				stringBuilder.append(objectPrefix);
			stringBuilder.append(object);
		}
		if (listSuffix != null)
			stringBuilder.append(listSuffix);
	}

	/**
	 * Compute hash code from string value
	 *
	 * @param text text value
	 * @return hash code from string value
	 */
	public static int hashBytes(final String text)
	//------------------------------------------------------------------
	{
		// text must not be null. The result is not String.hashCode, so the two cannot be
		// interchanged.
		final int textLength = text.length();
		int hashResult = textLength;
		
		final int prevTextLength = textLength - 4;
		int i;
		int n = 0;
		for (i = 0; i < prevTextLength; )
		{
			// In this loop only the low 8 bits of each character count, so characters that differ
			// only above that byte contribute alike. The tail loop below XORs full character
			// values.
			n = n * 256 + (text.charAt(i) & 0xFF);
			i++;
			if (i % 4 == 0)
			{
				hashResult = hashResult ^ n;
				
				hashResult = Integer.rotateLeft(hashResult, 1);
				
				n = 0;
			}
		}
		
		while (i < textLength)
		{
			hashResult = Integer.rotateLeft(hashResult, 8);
			hashResult = hashResult ^ text.charAt(i);
			i++;
		}
		return hashResult;
	}

	/**
	 * Format text with parameters values
	 * @param model            formatted text model
	 * @param stringParameters object capable to extract string parameters from model parameters
	 * @return                 formatted text, or model itself if no complete parameter pattern is found
	 */
	public static String format(final String model, final IStringParameters stringParameters)
	//---------------------------------------------------------------------------------------
	{
		// Syntax handled: "%name%" takes a scalar, "%%" writes one '%', "^sep%name%" joins a
		// list's values with sep, and "^sep%a;b%" joins several lists with one separator. Example:
		// "^, %a;b%" with a = [1, 2] and b = [3] gives "1, 2, 3".
		final char   SINGLE_MARQUER           = '%';
		final char   LIST_MARQUER             = '^';
		final char   LIST_PARAMETER_DELIMITER = ';';
		final int STATE_NORMAL            = 0;
		final int STATE_SINGLE_MARQUER    = 1;
		final int STATE_LIST_SEPARATOR_START   = 2;
		final int STATE_LIST_SEPARATOR    = 3;
		final int STATE_PARAMETER         = 4;
		
		if (model == null)
			return null;
		
		if (stringParameters == null)
			return model;
		
		// Without any '%' no pattern can be completed, so the model is returned as is.
		if (model.indexOf(SINGLE_MARQUER) < 0)
			return model;
		
		final StringBuilder stringBuilder = new StringBuilder();
		boolean marquerFound     = false;
		String  listSeparator    = null;
		boolean firstParameter   = true;
		int     state            = STATE_NORMAL;
		final int length         = model.length();
		char    ch;
		int     startIndex       = 0;
		for (int index = 0; index < length; index++)
		{
			ch = model.charAt(index);
			switch (state)
			{
				case STATE_NORMAL:
					// A marker in the last position cannot open a pattern, so it is written
					// literally.
					if (ch == SINGLE_MARQUER && index < length - 1)
					{
						state = STATE_SINGLE_MARQUER;
						marquerFound = true;
					}
					else if (ch == LIST_MARQUER && index < length - 1)
					{
						// start list parameter parsing. Possible because string over 1 character.
						startIndex = index + 1;
						state = STATE_LIST_SEPARATOR_START;
						marquerFound = true;
					}
					else
						stringBuilder.append(ch);
					break;
				
				case STATE_SINGLE_MARQUER:
					// "%%" writes one '%'. A '%' followed only by the last character writes that
					// character and drops the '%', so "a%b" gives "ab".
					if (ch == SINGLE_MARQUER || index == length - 1)
					{
						state = STATE_NORMAL;
						stringBuilder.append(ch);
					}
					else
					{
						startIndex = index;
						state = STATE_PARAMETER;
					}
					break;
				
				case STATE_LIST_SEPARATOR_START:
					// A second '^' right after the first, or a '^' followed only by the last
					// character, writes that character and drops the opening '^'; "^^" becomes
					// "^".
					if (ch != LIST_MARQUER && index != length - 1)
					{
						// A '%' right after '^' gives an empty separator, so the list values are
						// concatenated.
						if (ch == SINGLE_MARQUER && index < length - 1)
						{
							// first character for parameter name
							listSeparator = model.substring(startIndex, index);
							firstParameter = true;
							startIndex = index + 1;
							state = STATE_PARAMETER;
						}
						else
						{
							startIndex = index;
							state = STATE_LIST_SEPARATOR;
						}
					}
					else
					{
						state = STATE_NORMAL;
						stringBuilder.append(ch);
					}
					break;
				
				case STATE_LIST_SEPARATOR:
					// Everything up to the next '%' is the separator. A '^' never followed by such
					// a '%' leaves the parse unfinished, and the whole model is returned.
					if (ch == SINGLE_MARQUER && index < length - 1)
					{
						listSeparator = model.substring(startIndex, index);
						firstParameter = true;
						startIndex = index + 1;
						state = STATE_PARAMETER;
					}
					break;
				
				case STATE_PARAMETER:
					if (ch == SINGLE_MARQUER)
					{
						final String parameterName = model.substring(startIndex, index);
						// A null separator means a scalar pattern. Any non-null separator, even an
						// empty one, means list mode.
						if (listSeparator == null)
						{
							// standard parameter
							final String parameter = stringParameters.getParameter(parameterName);
							// An unknown scalar keeps its pattern exactly as written.
							if (parameter != null)
								stringBuilder.append(parameter);
							else
							{
								stringBuilder.append(SINGLE_MARQUER);
								stringBuilder.append(parameterName);
								stringBuilder.append(SINGLE_MARQUER);
							}
						}
						else
						{
							// list parameter
							final Iterable<String> parameters = stringParameters.getParameters(parameterName);
							// An unknown list writes nothing.
							if (parameters != null)
								for (final String parameter : parameters)
								{
									// A null value writes the "%name%" pattern instead and adds no
									// separator before it.
									if (parameter == null)
									{
										stringBuilder.append(SINGLE_MARQUER);
										stringBuilder.append(parameterName);
										stringBuilder.append(SINGLE_MARQUER);
										continue;
									}
									if (firstParameter)
										firstParameter = false;
									else
										stringBuilder.append(listSeparator);
									stringBuilder.append(parameter);
								}
						}
						// These resets make the next pattern a scalar unless a new '^' opens a
						// list.
						state = STATE_NORMAL;
						listSeparator = null;
						firstParameter = true;
					}
					else if (ch == LIST_PARAMETER_DELIMITER)
					{
						// multiple parameters for list definition
						final String parameterName = model.substring(startIndex, index);
						// Each ';' flushes one list name. firstParameter is not reset here, so the
						// separator also falls between the values of consecutive lists.
						final Iterable<String> parameters = stringParameters.getParameters(parameterName);
						if (parameters != null)
							for (final String parameter : parameters)
							{
								// Null values are skipped in this branch, unlike in the
								// closing-'%' branch.
								if (parameter == null)
									continue;
								if (firstParameter)
									firstParameter = false;
								else
									stringBuilder.append(listSeparator);
								stringBuilder.append(parameter);
							}
						startIndex = index + 1;
					}
					break;
			}
		}
		// If the model ends inside a pattern, every substitution is discarded and the model comes
		// back unchanged.
		if (state == STATE_NORMAL && marquerFound)
			return stringBuilder.toString();
		return model;
	}

	/**
	 * Called by IStringFormatter.addParameters before each list value. It returns the number of
	 * characters it appended, so the formatter can add them to its count.
	 */
	public static interface IParametersListener
	//-----------------------------------------
	{
		/**
		 * Announce start of a parameter (used to add list separator)
		 * @return parameter offset position update 
		 * @throws IOException                error on parameters generator
		 */
		public int addingParameter() throws IOException;
	}

	/**
	 * Interface responsible of Appendable parameters extraction and transformation
	 * It use pattern
	 * %parameter-name% for scalar parameter <br>
	 * <pre>
	 * 		^value-separator%parameter-name ... parameter-name%^ for list parameter with values separated by value-separator
	 * 		%list-name;parameter-name ... parameter-name%
	 * </pre>
	 * When a parameter cannot be found in repository, text pattern remains unaltered
	 */
	public static interface IStringFormatter
	//--------------------------------------
	{
		/**
		 * Append string value of parameter name
		 * @param values              Appendable to be completed
		 * @param startPos            current position in generated text
		 * @param parameterName       parameter name
		 * @return appended length or -1 if parameter not found
		 * @throws IOException        error on Appendable generation
		 */
		public int addParameter(Appendable values, final int startPos, final String parameterName) throws IOException;
		
		/**
		 * Append string values of list name
		 * @param values              Appendable to be completed
		 * @param startPos            current position in generated text
		 * @param listName            list name
		 * @param parametersListener  listener notified before each value
		 * @return appended length
		 * @throws IOException        error on Appendable generation
		 */
		public int addParameters(Appendable values, final int startPos, final String listName,
                               IParametersListener parametersListener) throws IOException;
	}

	/**
	 * Interface responsible of parameters extraction 
	 * It use pattern
	 * %parameter-name% for scalar parameter <br> 
	 * ^value-separator%parameter-name ... parameter-name%^ for mulivalue parameter with values separated by value-separator <br>
	 * When a parameter cannot be found in repository, text pattern remains unaltered
	 */
	public static interface IStringParameters
	//----------------------------------------
	{
		/**
		 * Extract string value from parameter name
		 * @param parameterName parameter name
		 * @return parameter value or null if parameter not found 
		 */
		public String getParameter(String parameterName);
		
		/**
		 * Extract string values from parameter name
		 * @param parameterName parameter name
		 * @return parameter values or null if parameter not found
		 */
		public Iterable<String> getParameters(String parameterName);
	}
	
	/**
	 * Writes the current list separator before every value except the first one after
	 * setListSeparator, and reports how many characters it wrote.
	 */
	private static class ParametersListener implements IParametersListener
	//--------------------------------------------------------------------
	{
		private final Appendable appendable;
		private       String    listSeparator;
		private       boolean   firstParameter;
		
		ParametersListener(final Appendable appendable)
		//---------------------------
		{
			this.appendable = appendable;
			listSeparator = null;
			firstParameter = true;
		}
		
		public void setListSeparator(final String listSeparator)
		//------------------------------------------------------
		{
			this.listSeparator = listSeparator;
			firstParameter = true;
		}
		
		@Override
		public int addingParameter() throws IOException
		//---------------------------------------------
		{
			if (firstParameter)
			{
				firstParameter = false;
				return 0;
			}
			else
			{
				appendable.append(listSeparator);
				return listSeparator.length();
			}
		}
	}
	
	/**
	 * Format text with parameters values
	 * @param appendable       appendable to complete with formatted text
	 * @param model            formatted text model
	 * @param stringFormatter object capable to extract string parameters from model parameters
	 * @throws IOException        error on Appendable generation
	 */
	public static void format(final Appendable appendable, final String model, final IStringFormatter stringFormatter)
	                        throws IOException
	//---------------------------------------------------------------------------------------------------------------------
	{
		// Same syntax and states as format(String, IStringParameters). Here output is streamed to
		// appendable, and startPos counts the characters produced so far; it is passed to the
		// formatter as the current position.
		final char   SINGLE_MARQUER           = '%';
		final char   LIST_MARQUER             = '^';
		final char   LIST_PARAMETER_DELIMITER = ';';
		final int STATE_NORMAL            = 0;
		final int STATE_SINGLE_MARQUER    = 1;
		final int STATE_LIST_SEPARATOR_START   = 2;
		final int STATE_LIST_SEPARATOR    = 3;
		final int STATE_PARAMETER         = 4;
		
		if (model == null)
			return;
		
		if (appendable == null)
			return;
		
		// Without '%' no pattern is possible, so the model is copied straight through.
		if (model.indexOf(SINGLE_MARQUER) < 0)
		{
			appendable.append(model);
			return;
		}

		// One listener serves the whole call. setListSeparator rearms it for each list, so the
		// first value of a list gets no separator.
		final ParametersListener parametersListener = new ParametersListener(appendable);
		String  listSeparator = null;
		boolean marquerFound     = false;
		int state           = STATE_NORMAL;
		final int length          = model.length();
		char    ch;
		int     startIndex       = 0;
		int startPos          = 0;
		int patternStart      = 0;
		for (int index = 0; index < length; index++)
		{
			ch = model.charAt(index);
			switch (state)
			{
				case STATE_NORMAL:
					if (ch == SINGLE_MARQUER && index < length - 1)
					{
						state = STATE_SINGLE_MARQUER;
						marquerFound = true;
						patternStart = index;
					}
					else if (ch == LIST_MARQUER && index < length - 1)
					{
						// start list parameter parsing. Possible because string over 1 character.
						startIndex = index + 1;
						state = STATE_LIST_SEPARATOR_START;
						marquerFound = true;
						patternStart = index;
					}
					else
					{
						appendable.append(ch);
						startPos++;
					}
					break;
				
				case STATE_SINGLE_MARQUER:
					if (ch == SINGLE_MARQUER || index == length - 1)
					{
						state = STATE_NORMAL;
						appendable.append(ch);
						startPos++;
					}
					else
					{
						startIndex = index;
						state = STATE_PARAMETER;
					}
					break;
				
				case STATE_LIST_SEPARATOR_START:
					if (ch != LIST_MARQUER && index != length - 1)
					{
						if (ch == SINGLE_MARQUER && index < length - 1)
						{
							// first character for parameter name
							listSeparator = model.substring(startIndex, index);
							parametersListener.setListSeparator(listSeparator);
							startIndex = index + 1;
							state = STATE_PARAMETER;
						}
						else
						{
							startIndex = index;
							state = STATE_LIST_SEPARATOR;
						}
					}
					else
					{
						state = STATE_NORMAL;
						appendable.append(ch);
						startPos++;
					}
					break;
				
				case STATE_LIST_SEPARATOR:
					if (ch == SINGLE_MARQUER && index < length - 1)
					{
						listSeparator = model.substring(startIndex, index);
						parametersListener.setListSeparator(listSeparator);
						startIndex = index + 1;
						state = STATE_PARAMETER;
					}
					break;
				
				case STATE_PARAMETER:
					if (ch == SINGLE_MARQUER)
					{
						final String parameterName = model.substring(startIndex, index);
						// The listener writes the separators itself, and their lengths are
						// included in the count that addParameters returns.
						if (listSeparator != null)
							// list parameter
							startPos += stringFormatter.addParameters(appendable, startPos, parameterName, parametersListener);
						else
						{
							// standard parameter
							final int deltaPos = stringFormatter.addParameter(appendable, startPos, parameterName);
							// -1 means the parameter is unknown; the pattern is then written back
							// as it appeared.
							if (deltaPos == -1)
							{
								appendable.append(SINGLE_MARQUER);
								appendable.append(parameterName);
								appendable.append(SINGLE_MARQUER);
								startPos += parameterName.length() + 2;
							}
							else
								startPos += deltaPos;
						}
						state = STATE_NORMAL;
						// The listener's first-value flag is not reset here; only the next
						// setListSeparator rearms it.
						listSeparator = null;
					}
					else if (ch == LIST_PARAMETER_DELIMITER)
					{
						// multiple parameters for list definition
						final String parameterName = model.substring(startIndex, index);
						// The same listener is used across ';' segments, so the separator also
						// falls between the values of consecutive lists.
						startPos += stringFormatter.addParameters(appendable, startPos, parameterName, parametersListener);
						startIndex = index + 1;
					}
					break;
			}
		}
		// The text of a pattern left open is written as it is, after what was already written.
		if (state != STATE_NORMAL)
			appendable.append(model, patternStart, length);
	}

	/**
	 * Adapter from string parameters to string formatter
	 */
	private static class StringFormatter implements IStringParameters, IStringFormatter
	//---------------------------------------------------------------------
	{
		/**
		 * Every lookup is delegated straight to this source; nothing is cached.
		 */
		private final IStringParameters stringParameters;
		
		StringFormatter(final IStringParameters stringParameters)
		//---------------------------------------------
		{
			this.stringParameters = stringParameters;
		}
		
		@Override
		public String getParameter(String parameterName)
		//----------------------------------------------
		{
			return stringParameters.getParameter(parameterName);
		}
		
		@Override
		public Iterable<String> getParameters(String parameterName)
		//---------------------------------------------------------
		{
			return stringParameters.getParameters(parameterName);
		}
		
		/**
		 * Append string value of parameter name
		 * @param values              Appendable to be completed
		 * @param startPos            current position in generated text
		 * @param parameterName       parameter name
		 * @return appended length or -1 if parameter not found
		 * @throws IOException        error on Appendable generation
		 */
		@Override
		public int addParameter(Appendable values, final int startPos, final String parameterName) throws IOException
		//---------------------------------------------------------------------------------------------------------
		{
			final String parameterValue = stringParameters.getParameter(parameterName);
			// Returning -1 makes format write "%name%" back.
			if (parameterValue == null)
				return -1;
			values.append(parameterValue);
			return parameterValue.length();
		}
		
		/**
		 * Append string values of parameter name
		 * @param values              Appendable to be completed
		 * @param startPos            current position in generated text
		 * @param parameterName       parameter name
		 * @param parametersListener  listener notified before each value
		 * @return appended length, 0 if parameter not found
		 * @throws IOException        error on Appendable generation
		 */
		@Override
		public int addParameters(final Appendable values, final int startPos, final String parameterName,
		                         final IParametersListener parametersListener) throws IOException
		//--------------------------------------------------------------------------------------------------------------------
		{
			final Iterable<String> parameters = stringParameters.getParameters(parameterName);
			// For an unknown list nothing is written and the listener is not called, so its
			// first-value flag stays set.
			if (parameters == null)
				return 0;

			int deltaPos = 0;
			for (final String parameterValue: parameters)
			{
				if (parameterValue == null)
					continue;
				// The separator comes first, then the value; the returned count covers both.
				deltaPos += parametersListener.addingParameter();
				values.append(parameterValue);
				deltaPos += parameterValue.length();
			}
			return deltaPos;
		}
	}

	/**
	 * Appendable implementation to produce strings
	 * This implementation do not keep appendable
	 * 
	 */
	public static class StringWriter
	                implements Appendable
	//---------------------------------------
	{
		/**
		 * Unlike java.io.StringWriter, this Appendable wraps a StringBuilder, and its methods
		 * declare no IOException.
		 */
		private final StringBuilder stringBuilder = new StringBuilder();

		/**
		 * Constructor
		 */
		public StringWriter()
		{

		}
		
		/**
		 * Initialize string content
		 */
		public void clear()
		{
			stringBuilder.setLength(0);
		}
		
		@Override
		public Appendable append(final char csq)
		{
			stringBuilder.append(csq);
			return this;
		}
		
		@Override
		public Appendable append(final CharSequence csq)
		{
			stringBuilder.append(csq);
			return this;
		}
		
		@Override
		public Appendable append(final CharSequence csq, final int start, final int end)
		{
			stringBuilder.append(csq, start, end);
			return this;
		}
		
		@Override
		public String toString()
		{
			return stringBuilder.toString();
		}
	}
	
	/**
	 * Format text with parameters values
	 * @param model            formatted text model
	 * @param stringParameters object capable to extract string parameters from model parameters
	 * @return                 formatted text
	 */
	public static String format1(final String model, final IStringParameters stringParameters)
	//-----------------------------------------------------------------------------------------
	{
		// Streams into a StringWriter through the StringFormatter adapter. An IOException from
		// format gives null.
		final StringFormatter stringFormatter = new StringFormatter(stringParameters);
		final StringWriter stringWriter = new StringWriter();
		stringWriter.clear();
		try
		{
			format(stringWriter, model, stringFormatter);
		}
		catch (final IOException ioexception)
		{
			return null;
		}
		return stringWriter.toString();
	}
	
	/**
	 * Count used memory
	 * @return used memory
	 */
	public static synchronized long getUsedMemory()
	//--------------------------------
	{
		return getUsedMemory(true);
	}
	
	/**
	 * Set lazily, and only inside synchronized methods.
	 */
	private static Runtime runtime = null;
	
	/**
	 * Count used memory
	 * @param forceGarbageCollection      force major garbage collection.
	 * @return used memory
	 */
	public static synchronized long getUsedMemory(boolean forceGarbageCollection)
	//---------------------------------------------------------------------------
	{
		// Counts only committed heap in use, i.e. totalMemory - freeMemory. The Runtime is cached
		// on the first call.
		if (runtime == null)
			runtime = Runtime.getRuntime();
		// gc() is only a request, so the figure after it is not guaranteed to be minimal.
		if (forceGarbageCollection)
			runtime.gc();
		final long freeMemory      = runtime.freeMemory();
		final long committedMemory = runtime.totalMemory();
		return committedMemory - freeMemory;
	}

	/**
	 * Log memory information.
	 * Garbage collection is launched only if forced and low free memory is detected.
	 * @param out                    output logger.
	 * @param forceGarbageCollection force major garbage collection if low free memory is detected.
	 * @param indent                 messages indentation.
	 * @param title                  messages title.
	 * @return true if low memory is detected.
	 */
	public static synchronized boolean logMemory(final Logger out,
	                                             final boolean    forceGarbageCollection,
	                                             final String     indent,
	                                             final String     title)
	//----------------------------------------------------------------------------------------
	{
		// Returns true when memory is low and, if a collection was forced, still low after it.
		boolean ok = false;
		if (runtime == null)
			runtime = Runtime.getRuntime();
		final long maxMemory       = runtime.maxMemory();
		long freeMemory      = runtime.freeMemory();
		long committedMemory = runtime.totalMemory();
		
		if (!isEmpty(title))
			out.print("MEMORY_LOG_TITLE", "INDENT", indent, "TITLE", title);
		
		if (lowMemory(freeMemory, committedMemory, maxMemory))
		{
			ok = true;
			// logs that we are near the max memory
			out.print("MEMORY_LOG_LOW_FREE_MEMORY", "INDENT", indent, "FREE_MEMORY", freeMemory);
			
			// A collection runs only when memory is low and forcing was requested; otherwise the
			// figures stay as first read.
			if (forceGarbageCollection)
			{
				// Triggers a garbage collection
				runtime.gc();
				// Get new counts
				out.print("MEMORY_LOG_RECOVERED_MEMORY", "INDENT", indent, "RECOVERED_MEMORY", runtime.freeMemory() - freeMemory);
				// The recovered figure is logged before these are reread. It can be negative,
				// since gc() is only a request.
				freeMemory = runtime.freeMemory();
				committedMemory = runtime.totalMemory();
				// Is memory still low after the garbage collection ?
				ok = lowMemory(freeMemory, committedMemory, maxMemory);
			}
		}
		final long usedMemory      = committedMemory - freeMemory;
		// Available memory is uncommitted heap plus free committed heap. With max 1000, committed
		// 600 and free 100, used is 500 and available is 500.
		final long availableMemory = maxMemory - committedMemory + freeMemory;
		
		out.print("MEMORY_LOG_USED_MEMORY", "INDENT", indent, "USED_MEMORY", usedMemory);
		out.print("MEMORY_LOG_FREE_MEMORY", "INDENT", indent, "FREE_MEMORY", freeMemory);
		out.print("MEMORY_LOG_COMMITTED_MEMORY", "INDENT", indent, "COMMITTED_MEMORY", committedMemory);
		out.print("MEMORY_LOG_AVAILABLE_MEMORY", "INDENT", indent, "AVAILABLE_MEMORY", availableMemory);
		out.print("MEMORY_LOG_MAXIMUM_MEMORY", "INDENT", indent, "MAXIMUM_MEMORY", maxMemory);
		
		return ok;
	}

	/**
	 * Detect low memory state (less than 1/20th of heap memory available)
	 * @param freeMemory      free memory.
	 * @param committedMemory committed memory.
	 * @param maxMemory       maximum memory.
	 * @return true if low free memory is detected.
	 */
	private static boolean lowMemory(final long freeMemory, final long committedMemory, final long maxMemory)
	//--------------------------------------------------------------------------------------------------------
	{
		// Equivalent, up to integer division, to maxMemory - committedMemory + freeMemory <
		// maxMemory / 20. With max 1000, committed 980 and free 20, 970 < 980 holds, so the
		// available 40 is under 50.
		if (freeMemory + 19 * maxMemory / 20 < committedMemory)
			return true;
		return false;
	}
}
