/*
 * Times StringHelper formatting on two SQL templates, run as JUnit tests that assert nothing. Each
 * test fills the shared StringParametersProvider and passes it to benchFormat. That method times
 * 500000 passes each of format and format1, with the provider as string parameters. It also times
 * format writing into a StringWriter, with the provider as formatter, once clearing the writer on
 * each pass and once letting it grow. Elapsed milliseconds and total output characters go to
 * standard output.
 */
package com.brinorix.util;

import java.io.IOException;
import java.io.PrintStream;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class BenchFormat {

	private static StringParametersProvider testStringParametersProvider;
	private static PrintStream out;

	@BeforeClass
	public static void init() {
		out = System.out;
		testStringParametersProvider = new StringParametersProvider();
	}

	@Before
	public void start() {
		// The provider is static and shared by every test, so it is emptied before each one to
		// keep one template's parameters out of the other.
		testStringParametersProvider.clearParameters();
	}

	@Test
	public void standardSingleMultipleExpansionsBench() {
		String model = "CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n (\n   ^,\n   %COLUMN_NAME;PRIMARY_KEY%\n ) STORAGE (5M, 10M);";

		testStringParametersProvider.setParameter("SCHEMA_NAME", "KB_COPERNIC");
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		// COLUMN_NAME receives three addParameter calls and PRIMARY_KEY receives two, while the
		// other names are set once with setParameter.
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdAcc INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdClr INT");
		testStringParametersProvider.addParameter("COLUMN_NAME", "IdCle INT");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK1");
		testStringParametersProvider.addParameter("PRIMARY_KEY", "PK2");

		benchFormat("CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n (\n   ^,\n   %COLUMN_NAME;PRIMARY_KEY%\n ) STORAGE (5M, 10M);",
				testStringParametersProvider);
	}

	@Test
	public void standardSingleExpansionsBench() {
		String model = "CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n (\n   %COLUMN_NAME1%,\n   %COLUMN_NAME2%,\n   %COLUMN_NAME3%,\n   %PRIMARY_KEY1%,\n   %PRIMARY_KEY2%\n ) STORAGE (5M, 10M);";

		// Same values as the other test, but each one sits under its own numbered name and
		// placeholder.
		testStringParametersProvider.setParameter("SCHEMA_NAME", "KB_COPERNIC");
		testStringParametersProvider.setParameter("TABLE_NAME", "Acc");
		testStringParametersProvider.setParameter("COLUMN_NAME1", "IdAcc INT");
		testStringParametersProvider.setParameter("COLUMN_NAME2", "IdClr INT");
		testStringParametersProvider.setParameter("COLUMN_NAME3", "IdCle INT");
		testStringParametersProvider.setParameter("PRIMARY_KEY1", "PK1");
		testStringParametersProvider.setParameter("PRIMARY_KEY2", "PK2");

		benchFormat("CREATE TABLE %SCHEMA_NAME%.%TABLE_NAME%\n (\n   %COLUMN_NAME1%,\n   %COLUMN_NAME2%,\n   %COLUMN_NAME3%,\n   %PRIMARY_KEY1%,\n   %PRIMARY_KEY2%\n ) STORAGE (5M, 10M);",
				testStringParametersProvider);
	}

	private static void benchFormat1(int loopSize, String model, StringHelper.IStringParameters stringParameters) {
		String formattedText = null;

		long loopStart = System.currentTimeMillis();
		for (int i = 0; i < loopSize; i++) {
			formattedText = StringHelper.format(model, stringParameters);
		}
		long loopDuration = System.currentTimeMillis() - loopStart;
		// The size covers all passes: the last text's length times loopSize, as a long, so 100
		// characters over 500000 passes gives 50000000.
		long formattedTextSize = (formattedText == null ? 0 : 1l * formattedText.length() * loopSize);
		System.out.println("format(IStringParameters) time: " + loopDuration + " size: " + formattedTextSize);

		loopStart = System.currentTimeMillis();
		for (int i = 0; i < loopSize; i++) {
			formattedText = StringHelper.format1(model, stringParameters);
		}
		loopDuration = System.currentTimeMillis() - loopStart;
		out.println("format1(IStringParameters) time: " + loopDuration + " size: " + formattedTextSize);
	}

	private static void benchFormat2(int loopSize, boolean resetInLoop, String model,
			StringHelper.IStringFormatter stringFormatter) {
		StringHelper.StringWriter writer = new StringHelper.StringWriter();

		long loopStart = System.currentTimeMillis();
		for (int i = 0; i < loopSize; i++) {
			try {
				if (resetInLoop) {
					writer.clear();
				}
				StringHelper.format(writer, model, stringFormatter);
			}
			catch (IOException e) {
				e.printStackTrace();
			}
		}
		long loopDuration = System.currentTimeMillis() - loopStart;
		String formattedText = writer.toString();
		// With a reset on each pass the writer holds only the last text, so its length is scaled
		// by loopSize; without one, every pass accumulates and the length is already the total.
		long formattedTextSize = (resetInLoop ? 1l * formattedText.length() * loopSize : formattedText.length());
		writer.toString();
		out.println("format(IStringFormatter) " + (resetInLoop ? "with" : "without") + " reset time: " + loopDuration
				+ " size: " + formattedTextSize);
	}

	private static void benchFormat(String model, StringParametersProvider testParametersProvider) {
		// Each test runs four timed loops: format, format1, and the writer form with and without
		// reset.
		int loopSize = 500000;
		out.println();

		benchFormat1(loopSize, model, testParametersProvider);
		benchFormat2(loopSize, true, model, testParametersProvider);
		benchFormat2(loopSize, false, model, testParametersProvider);
	}
}
