/*
 * Tests StringHelper.toHexString and fromHexString as a round trip. Each case encodes bytes,
 * compares the result with uppercase text of two digits per byte, then decodes it and compares the
 * bytes one by one. An odd number of hex characters decodes to null.
 */
package com.brinorix.util;

import junit.framework.Assert;

import org.junit.Test;

public class TestToHexString {
	@Test
	public void emptyArrayTest() {
		testCode("");
	}

	@Test
	public void zeroArrayTest() {
		testCode("00", (byte) 0);
	}

	@Test
	public void oneArrayTest() {
		testCode("0001", (byte) 0, (byte) 1);
	}

	@Test
	public void otherArrayTest() {
		// (byte)255 is -1 as a signed byte yet encodes as "FF", so each byte is encoded as its
		// unsigned value.
		testCode("FFAA", (byte) 255, (byte) 170);
	}

	@Test
	public void anotherArrayTest() {
		// The value 10 encodes as "0A", with the leading zero kept so that each byte takes two
		// characters.
		testCode("FF0A", (byte) 255, (byte) 10);
	}

	@Test
	public void invalidArrayTest() {
		// incorrect number of chars
		byte[] bytes = StringHelper.fromHexString("FFA");
		Assert.assertNull("Encoding error", bytes);
	}

	private static void testCode(String expectedResult, byte... bytes) {
		String hexString = StringHelper.toHexString(bytes);
		Assert.assertEquals("Encoding error", expectedResult, hexString);

		byte[] newBytes = StringHelper.fromHexString(hexString);
		// The lengths are compared first so that the loop below cannot index past the end of
		// newBytes.
		Assert.assertEquals("Decoding error: wrong bytes number!", bytes.length, newBytes.length);
		for (int length = bytes.length, i = 0; i < length; i++)
			Assert.assertEquals("Decoding error: wrong byte #" + i, bytes[i], newBytes[i]);
	}
}
