/*
 * Checks CommandLineApplication through demo programs and a small LoggingApplication: option
 * parsing and exit codes, help printed by a separate JVM, log records forwarded to a
 * RemoteLogServer and gathered by the parent logging context, and a protobuf log file read back.
 * The launch helper swaps the program's output Logger for one over a byte buffer before launching,
 * so each assertion compares the exit code and all printed text as a single string.
 */
package com.brinorix.cli;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

import com.brinorix.junit.TmpFolder;
import com.brinorix.util.Logger;
import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.RemoteLogServer;
import com.brinorix.util.logger.parser.MessageCounter;
import com.brinorix.util.logger.parser.ProtobufLogParser;
import com.brinorix.util.logger.specialized.MemoryLogConfiguration;
import com.brinorix.util.logger.specialized.MemoryLogWriter;

public class CommandLineApplicationTest {

	@Rule
	public final TmpFolder tmpRoot = new TmpFolder();

	/**
	 * A program with the new-style logging, whose log goes to the file of its "log" option.
	 */
	static class LoggingApplication extends CommandLineApplication {
		LoggingApplication() {
			super("Logging Application", "1.0", "logs three messages", false);
			// The file option named "log" becomes the output option, so whatever path is given
			// with "-log" decides where the log of process() goes.
			setOutputOption(addFileOption("log", "Log file"));
		}

		@Override
		protected void process() {
			// Two infos and one warning are logged; protobufLogIsReadBack counts that single
			// warning, and the remote log test looks for this warning's id.
			Logging.info("cast.dmt.report.start");
			Logging.warn("cast.dmt.report.missingTreeDumpFile", "FILE", "sources");
			Logging.info("cast.dmt.report.end");
		}
	}

	/**
	 * Launches the application with its output in a buffer; returns the exit code and the output.
	 */
	private static String launch(CommandLineApplication application, String... args) throws Exception {
		final ByteArrayOutputStream output = new ByteArrayOutputStream();
		// Autoflush is on and the charset is UTF-8, the same one used to read the buffer back
		// below.
		application.setOut(new Logger(new PrintStream(output, true, "UTF-8")));
		final int code = application.launch(args);
		// The exit code comes first, then a newline, then the output; "1000\n" thus means exit
		// code 1000 with nothing printed.
		return code + "\n" + output.toString("UTF-8");
	}

	@Test
	public void optionsAndExitCodes() throws Exception {
		Assert.assertEquals("1000\n", launch(new CommandLineDemoApplication(), "-h"));
		Assert.assertEquals("1001\n", launch(new CommandLineDemoApplication(), "-unknown", "x"));
		// An empty user is rejected
		Assert.assertEquals("1000\n", launch(new CommandLineDemoApplication(), "-user", ""));
		// "-v-" gives "verbose: false" here, while the runs without it print true; the config line
		// shows a value that no argument supplied.
		Assert.assertEquals("0\nRunning Demo Application...\n  verbose: false\n  config: CASTDatabase.config\n  driver: Oracle\n"
				+ "  user: me\n  password: secret\nDone!\n",
				launch(new CommandLineDemoApplication(), "-v-", "-driver", "Oracle", "-user", "me", "-password", "secret"));
		// Options left off the command line show their defaults, such as the driver, or null for
		// the password.
		Assert.assertEquals("0\nRunning Demo Application...\n  verbose: true\n  config: CASTDatabase.config\n  info: hello\n"
				+ "  driver: SQL Server\n  user: bob\n  password: null\nDone!\n",
				launch(new CommandLineDemoBisApplication(), "-user", "bob", "-info", "hello"));
		Assert.assertEquals("0\nRunning Demo Application...\n  verbose: true\n  config: CASTDatabase.config\n  info: hello\n"
				+ "  mode: Off Line\nDone!\n",
				launch(new CommandLineDemoAdvancedApplication(), "-info", "hello", "-mode", "Off Line"));
	}

	/**
	 * Help is printed on the standard output of the program's own JVM.
	 */
	@Test
	public void helpHidesAGivenPassword() throws Exception {
		// The demo's main runs in a child JVM with this JVM's java.home and class path; merging
		// stderr into stdout puts everything printed into one string.
		final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), CommandLineDemoApplication.class.getName(), "-password", "secret", "-h")
				.redirectErrorStream(true).start();
		final String output = new String(process.getInputStream().readAllBytes(), "UTF-8");
		// The expected status is 1000 modulo 256, that is 232, the low byte of the program's exit
		// code.
		Assert.assertEquals(output, 1000 % 256, process.waitFor());
		// The help lists the password option with an empty bracket rather than the value passed on
		// the command line.
		Assert.assertTrue(output, output.contains("-password <Password> []"));
		Assert.assertFalse(output, output.contains("secret"));
	}

	@Test
	public void remoteLogReachesTheParentWriters() throws Exception {
		// Two runs, with -remoteLog before and then after -log, so the order of these options must
		// not change the outcome.
		for (final boolean remoteLogFirst : new boolean[] { true, false }) {
			// A synchronized list, since the server runs on a thread of its own.
			final List<MemoryLogWriter.LoggedMessage> records = Collections.synchronizedList(new ArrayList<>());
			final int code = Logging.runInNewContext("parent", () -> {
				final RemoteLogServer server = new RemoteLogServer();
				final Thread serverThread = new Thread(server);
				serverThread.start();
				// Port and token are read only after the server reports it is ready.
				server.waitUntilReady();
				// The -remoteLog value is the port and the authentication token, joined by a
				// colon.
				final String remoteLog = server.getPort() + ":" + server.getAuthencationToken();
				final int result = new LoggingApplication().launch(remoteLogFirst ? new String[] { "-remoteLog", remoteLog, "-log", "" }
						: new String[] { "-log", "", "-remoteLog", remoteLog });
				// Waiting for the server to finish before returning means every forwarded record
				// is in the list when the assertions read it.
				server.waitUntilFinished();
				return result;
			}, new MemoryLogConfiguration(records, new AtomicReference<>()));
			Assert.assertEquals(0, code);
			final List<String> ids = new ArrayList<>();
			// Only records of type Message are kept; other record types are skipped.
			for (MemoryLogWriter.LoggedMessage record : records)
				if (record.getType() == MemoryLogWriter.LoggedMessage.LoggedMessageType.Message)
					ids.add(record.getMessageId());
			// Sent through the one connection the server takes
			Assert.assertTrue(ids.toString(), ids.contains("cast.dmt.report.missingTreeDumpFile") && ids.contains("cast.commandLine.executionFinished"));
			Assert.assertFalse(ids.toString(), ids.contains("cast.utilities.logger.remoteLog.connectionException"));
		}
	}

	@Test
	public void protobufLogIsReadBack() throws Exception {
		// The log is written into the test's temporary folder.
		final File log = new File(tmpRoot.getRoot(), "run.CastLog2");
		Assert.assertEquals(0, new LoggingApplication().launch(new String[] { "-log", log.getPath() }));
		final ProtobufLogParser parser = new ProtobufLogParser(log);
		final MessageCounter warnings = new MessageCounter(Level.WARNING);
		parser.parse(warnings);
		Assert.assertEquals(1, warnings.getCount());
		// reload lets the second parse read the file from the start again, this time counting
		// infos.
		parser.reload();
		final MessageCounter infos = new MessageCounter(Level.INFO);
		parser.parse(infos);
		// The application info, three messages and the end of the process
		Assert.assertEquals(5, infos.getCount());
		// The parser is closed only after both passes.
		parser.close();
	}
}
