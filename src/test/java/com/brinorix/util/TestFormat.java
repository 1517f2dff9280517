/*
 * Tests StringHelper's template formatting through format and format1 on a parameters source and
 * through format writing to a StringWriter from a formatter; every path must give the same
 * expected text. The templates use %NAME% for a single value and %A;B% for the items of list A
 * followed by the items of list B. A ^ marks the start of a separator, which runs up to the list
 * pattern and is written between consecutive items. A single provider is shared by all tests and
 * emptied before each one.
 */
package com.brinorix.util;

import java.io.IOException;

import org.junit.Assert;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class TestFormat {
	@BeforeClass
	public static void init() {
		// Created once for the whole class because the field is static; each test then reuses this
		// one instance.
		testStringParametersProvider = new StringParametersProvider();
	}

	@Before
	public void start() {
		// Without this reset, values from earlier tests would remain; for example, the COLUMN_NAME
		// list would grow by three more items in each test.
		testStringParametersProvider.clearParameters();
	}

	@Test
	public void standardSingleMultipleExpansionsTest() {
		// Expected expansion: the text before ^ ("   ") is written once, and ",\n   " goes between
		// items, giving three column lines and then PK1 and PK2.
		String model = "CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);";
		testStringParametersProvider.setParameter("SCHEMA_NAME",
				"KB_COPERNIC");
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdAcc INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdClr INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdCle INT");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK1");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK2");
		String expectedResult = "CREATE TABLE KB_COPERNIC.Acc\n"
				+ " (\n"
				+ "   IdAcc INT,\n"
				+ "   IdClr INT,\n"
				+ "   IdCle INT,\n"
				+ "   PK1,\n"
				+ "   PK2\n"
				+ " ) STORAGE (5M, 10M);";
		testFormat("CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);", testStringParametersProvider,
				expectedResult);
	}

	@Test
	public void standardSingleMultipleExpansionsWithNullFirstMultipleExpansionTest() {
		String model = "CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);";
		testStringParametersProvider.setParameter("SCHEMA_NAME",
				"KB_COPERNIC");
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		// Only PRIMARY_KEY has items, so COLUMN_NAME contributes nothing and no separator is
		// written before PK1.
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK1");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK2");
		String expectedResult = "CREATE TABLE KB_COPERNIC.Acc\n"
				+ " (\n"
				+ "   PK1,\n"
				+ "   PK2\n"
				+ " ) STORAGE (5M, 10M);";
		testFormat("CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);", testStringParametersProvider,
				expectedResult);
	}

	@Test
	public void standardSingleMultipleExpansionsWithNullLastMultipleExpansionTest() {
		String model = "CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);";
		testStringParametersProvider.setParameter("SCHEMA_NAME",
				"KB_COPERNIC");
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		// With PRIMARY_KEY absent, IdCle INT is the last item and gets no trailing separator.
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdAcc INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdClr INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdCle INT");
		String expectedResult = "CREATE TABLE KB_COPERNIC.Acc\n"
				+ " (\n"
				+ "   IdAcc INT,\n"
				+ "   IdClr INT,\n"
				+ "   IdCle INT\n"
				+ " ) STORAGE (5M, 10M);";
		testFormat("CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);", testStringParametersProvider,
				expectedResult);
	}

	@Test
	public void standardSingleMultipleExpansionsWithNullFirstSingleExpansionTest() {
		String model = "CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);";
		// SCHEMA_NAME is never set, so its pattern stays in the output as written while TABLE_NAME
		// is still replaced.
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdAcc INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdClr INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdCle INT");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK1");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK2");
		String expectedResult = "CREATE TABLE %SCHEMA_NAME%.Acc\n"
				+ " (\n"
				+ "   IdAcc INT,\n"
				+ "   IdClr INT,\n"
				+ "   IdCle INT,\n"
				+ "   PK1,\n"
				+ "   PK2\n"
				+ " ) STORAGE (5M, 10M);";
		testFormat("CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);", testStringParametersProvider,
				expectedResult);
	}

	@Test
	public void quotedTest() {
		String model = "CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " ^^(\n"
				+ "   ^,^\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);";
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdAcc INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdClr INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdCle INT");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK1");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK2");
		// "^^" outputs one literal "^". The ^ after the comma lies inside the separator and is
		// kept as text, so each item except the last is followed by ",^\n   ".
		String expectedResult = "CREATE TABLE %SCHEMA_NAME%.Acc\n"
				+ " ^(\n"
				+ "   IdAcc INT,^\n"
				+ "   IdClr INT,^\n"
				+ "   IdCle INT,^\n"
				+ "   PK1,^\n"
				+ "   PK2\n"
				+ " ) STORAGE (5M, 10M);";
		testFormat("CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " ^^(\n"
				+ "   ^,^\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);", testStringParametersProvider,
				expectedResult);
	}

	@Test
	public void doubleSharpTest() {
		// Each "%%" is written as a single "%", so %%SCHEMA_NAME%% comes out as %SCHEMA_NAME%.
		String model = "CREATE TABLE %%SCHEMA_NAME%%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);";
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdAcc INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdClr INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdCle INT");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK1");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK2");
		String expectedResult = "CREATE TABLE %SCHEMA_NAME%.Acc\n"
				+ " (\n"
				+ "   IdAcc INT,\n"
				+ "   IdClr INT,\n"
				+ "   IdCle INT,\n"
				+ "   PK1,\n"
				+ "   PK2\n"
				+ " ) STORAGE (5M, 10M);";
		testFormat("CREATE TABLE %%SCHEMA_NAME%%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^,\n"
				+ "   %COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);", testStringParametersProvider,
				expectedResult);
	}

	@Test
	public void emptySeparatorTest() {
		// Nothing stands between ^ and the list pattern, so the separator is empty and the five
		// items run together.
		String model = "CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^%COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);";
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdAcc INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdClr INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdCle INT");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK1");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK2");
		String expectedResult = "CREATE TABLE %SCHEMA_NAME%.Acc\n"
				+ " (\n"
				+ "   IdAcc INTIdClr INTIdCle INTPK1PK2\n"
				+ " ) STORAGE (5M, 10M);";
		testFormat("CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n"
				+ " (\n"
				+ "   ^%COLUMN_NAME;PRIMARY_KEY%\n"
				+ " ) STORAGE (5M, 10M);", testStringParametersProvider,
				expectedResult);
	}

	/**
	 * Shared by every test through init and start; tests must not run in parallel on it.
	 */
	private static StringParametersProvider testStringParametersProvider;

	/**
	 * Checks the two string-returning entry points against the same expectation.
	 */
	private static void testFormat1(String model,
			StringHelper.IStringParameters stringParameters,
			String expectedResult) {
		String formattedResult = StringHelper.format(model, stringParameters);
		Assert.assertEquals("Invalid formatting",
				expectedResult, formattedResult);
		formattedResult = StringHelper.format1(model, stringParameters);
		Assert.assertEquals("Invalid formatting",
				expectedResult, formattedResult);
	}

	private static void testFormat2(String model,
			StringHelper.IStringFormatter stringFormatter,
			String expectedResult) {
		// Runs the Appendable-based path; an IOException is only printed, and the assertion then
		// compares whatever was written.
		StringHelper.StringWriter writer = new StringHelper.StringWriter();
		try {
			StringHelper.format(writer,
					model, stringFormatter);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String formattedResult = writer.toString();
		Assert.assertEquals("Invalid formatting",
				expectedResult, formattedResult);
	}

	/**
	 * The provider serves as both the parameters source and the formatter, so all three paths read
	 * the same values.
	 */
	private static void testFormat(String model,
			StringParametersProvider testParametersProvider,
			String expectedResult) {
		testFormat1(model, testParametersProvider, expectedResult);
		testFormat2(model, testParametersProvider, expectedResult);
	}

	/**
	 * A marker in the last position is written as it is, by every path.
	 */
	@Test
	public void markerAtEndTest() {
		// A lone "%" at the end, with no name after it, is copied through unchanged.
		testFormat("abc%", testStringParametersProvider, "abc%");
	}

	/**
	 * A pattern left open at the end: the stream keeps what it wrote, then the open pattern's text.
	 */
	@Test
	public void openPatternAtEndTest() {
		testStringParametersProvider.setParameter("n", "3");
		// "%n%" resolves to 3 first; the unterminated "%rest" is then written as plain text.
		testFormat2("Total: %n% and %rest", testStringParametersProvider, "Total: 3 and %rest");
		Assert.assertEquals("Total: 3 and %rest", StringHelper.format1("Total: %n% and %rest", testStringParametersProvider));
	}
}
