/*
 * Tests StringHelper.getInt on both a String and a char array with its length, with and without a
 * default value. Each case checks that both forms give the expected value. The cases cover empty
 * text, a leading minus sign and a "0x" hex prefix in either letter case.
 */
package com.brinorix.util;

import junit.framework.Assert;

import org.junit.Test;

public class TestGetXXX {
	@Test
	public void testGetInt() {
		final int int_0 = 0;
		final int int_1 = 1;
		final int int_5 = 5;
		final int int_10 = 10;
		final int int_15 = 15;

		// Empty text gives 0 when no default is given.
		testGetInt(int_0, "");
		testGetInt(int_1, "1");
		testGetInt(-int_1, "-1");
		testGetInt(int_10, "0xa");
		testGetInt(int_10, "0xA");
		testGetInt(int_15, "0xf");
		// The minus sign comes before the hex prefix: "-0xa" parses as -10.
		testGetInt(-int_10, "-0xa");
		// With a default of 5, the same empty text gives 5.
		testGetInt(int_5, "", 5);
	}

	private static void testGetInt(int expectedValue, String textValue) {
		Assert.assertEquals("", expectedValue, StringHelper.getInt(textValue));
		char[] charValue = textValue.toCharArray();
		Assert.assertEquals("", expectedValue,
				StringHelper.getInt(charValue, charValue.length));
	}

	private static void testGetInt(int expectedValue, String textValue, int defaultValue) {
		Assert.assertEquals("", expectedValue,
				StringHelper.getInt(textValue, defaultValue));
		char[] charValue = textValue.toCharArray();
		Assert.assertEquals("", expectedValue,
				StringHelper.getInt(charValue, charValue.length, defaultValue));
	}
}
