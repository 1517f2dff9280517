package com.brinorix.util;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Check the escaping of forbidden characters in the build of file paths.
 */
public class TestBuildFilePath {
	
	/**
	 * Test the escaping of the SLASH character as a file name
	 */
	@Test
	public void testSlash()
	{
		// Each forbidden character must come out the same as '_' in the built path.
		testBuildFilePath("toto/titi", "toto_titi");
	}
	/**
	 * Test the escaping of the BACKSLASH character as a file name
	 */
	@Test
	public void testBackslash()
	{
		// The Java literal "\\" is a single backslash.
		testBuildFilePath("toto\\titi", "toto_titi");
	}
	/**
	 * Test the escaping of the COLON character as a file name
	 */
	@Test
	public void testColon()
	{
		testBuildFilePath("toto:titi", "toto_titi");
	}
	/**
	 * Test the escaping of the STAR character as a file name
	 */
	@Test
	public void testStar()
	{
		testBuildFilePath("toto*titi", "toto_titi");
	}
	/**
	 * Test the escaping of the QUESTION MARK character as a file name
	 */
	@Test
	public void testQuestionMark()
	{
		testBuildFilePath("toto?titi", "toto_titi");
	}
	/**
	 * Test the escaping of the DOUBLE QUOTE character as a file name
	 */
	@Test
	public void testDoubleQuote()
	{
		// The escaped quote is one character in the name.
		testBuildFilePath("toto\"titi", "toto_titi");
	}
	/**
	 * Test the escaping of the LOWER character as a file name
	 */
	@Test
	public void testLower()
	{
		testBuildFilePath("toto<titi", "toto_titi");
	}
	/**
	 * Test the escaping of the UPPER character as a file name
	 */
	@Test
	public void testUpper()
	{
		testBuildFilePath("toto>titi", "toto_titi");
	}
	/**
	 * Test the escaping of the PIPE character as a file name
	 */
	@Test
	public void testPipe()
	{
		testBuildFilePath("toto|titi", "toto_titi");
	}
	
	/**
	 * The result is compared with the path built from the name that already holds '_'. Only the
	 * character mapping is checked, not the shape of the full path.
	 */
	private static void testBuildFilePath(String fileName, String expectedFileName)
	{
		Assert.assertEquals("", FileHelper.buildFilePath(".", expectedFileName, "ext"), FileHelper.buildFilePath(".", fileName, "ext"));
	}
}
