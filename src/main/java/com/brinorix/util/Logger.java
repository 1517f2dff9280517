/*
 * Prints localized messages to a print stream, an appender, or both, and each logger owns its own
 * LocalizationManager. The protected constructor fills that manager by copying translations from a
 * given manager, seeding system-language ("$") texts for XML and I/O errors, and then loading two
 * message files relative to Logger's class. print resolves an id through the manager, may prefix a
 * timestamp, and emits one line. MultiLogger repeats each output call on itself and then on every
 * wrapped logger.
 */
package com.brinorix.util;

import com.brinorix.util.io.IOHelper;

import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.Calendar;

/**
 * A logger.
 * 
 */
public class Logger {

	public static interface IAppender {

		/**
		 * Append a string to the current buffer of console log.
		 * 
		 * @param text
		 *            the string to append.
		 */
		public void appendLog(String text);

	}

	public static class MultiLogger extends Logger {
		private final Logger[] loggers;

		public MultiLogger(Logger... loggers) {
			super(null, null, null);
			this.loggers = loggers;
			LocalizationManager thisLocalization = getLocalizationManager();
			for (Logger logger : loggers) {
				// Each wrapped logger's languages are merged into this one's manager, so for an id
				// found in several loggers the last logger's text wins.
				thisLocalization.addTranslations(logger.getLocalizationManager());
			}
		}

		@Override
		public void setTimestampMode(boolean timestampMode) {
			super.setTimestampMode(timestampMode);
			for (Logger logger : this.loggers) {
				logger.setTimestampMode(timestampMode);
			}
		}

		@Override
		public void println(String text) {
			super.println(text);
			for (Logger logger : this.loggers) {
				logger.println(text);
			}
		}

		@Override
		public void println() {
			super.println();
			for (Logger logger : this.loggers) {
				logger.println();
			}
		}

		@Override
		public synchronized void print(String id, Object... values) {
			super.print(id, values);
			for (Logger logger : this.loggers) {
				logger.print(id, values);
			}
		}

		@Override
		public synchronized boolean loadMessages(Class<?> referenceClass, String messagesFilePath) {
			for (Logger logger : this.loggers) {
				logger.loadMessages(referenceClass, messagesFilePath);
			}
			// Wrapped loggers load first, but only this logger's own result is returned, so a
			// failure in a wrapped logger does not change it.
			return super.loadMessages(referenceClass, messagesFilePath);
		}
	}

	private final PrintStream out;
	private final IAppender appender;
	private boolean timestampMode;
	private final LocalizationManager localization;

	public Logger(Logger logger) {
		// Shares the print stream but not the appender; translations are copied into a fresh
		// manager, so later loads on either logger do not affect the other.
		this(logger.out, null, logger.localization);
	}

	public Logger() {
		this(IOHelper.buildUtf8PrintStream(new FileOutputStream(FileDescriptor.out)));
	}

	public Logger(PrintStream out) {
		this(out, null, null);
	}

	public Logger(IAppender appender) {
		this(null, appender, null);
	}

	protected Logger(PrintStream out, IAppender appender, LocalizationManager localization) {
		this.out = out;
		this.appender = appender;
		this.timestampMode = false;
		this.localization = new LocalizationManager();
		if (localization != null) {
			this.localization.addTranslations(localization);
		}
		// "$" is the system language, which the manager falls back to when the current language
		// lacks an id.
		this.localization.addTranslation("$", "XML_ERROR", "XML error => %SYSLOG%");
		this.localization.addTranslation("$", "XML_FILE_ERROR", "XML File error => %SYSLOG%");
		this.localization.addTranslation("$", "XML_PARSE_ERROR",
				"XML Parse error at line: %LINE% column: %COLUMN% => %SYSLOG%");
		this.localization.addTranslation("$", "XML_CONFIGURATION_ERROR", "XML Configuration error => %SYSLOG%");
		this.localization.addTranslation("$", "XML_CONFIGURATION_FILE_ERROR",
				"XML Configuration File not found: %FILEPATH%");
		this.localization.addTranslation("$", "IO_ERROR", "I/O error => %SYSLOG%");
		this.localization.addTranslation("$", "LOG_FORMAT_UNKNOWN", "Unknown format id:  %FORMAT_ID%");
		// Return values are ignored here; a file that is not found is only logged at debug level,
		// and entries from the second file overwrite same-id entries from the first.
		this.localization.loadTranslations(Logger.class, "CAST-Utilities.logmessages");
		this.localization.loadTranslations(Logger.class, "CAST.logmessages");
	}

	public LocalizationManager getLocalizationManager() {
		return this.localization;
	}

	public void setTimestampMode(boolean timestampMode) {
		this.timestampMode = timestampMode;
	}

	@Deprecated
	public void println(String text) {
		outln(text);
	}

	public void println() {
		outln();
	}

	/**
	 * Either sink may be null and is then skipped; the appender gets the text and the newline as
	 * two separate calls.
	 */
	private void outln(String text) {
		if (this.out != null) {
			this.out.println(text);
		}
		if (this.appender != null) {
			this.appender.appendLog(text);
			this.appender.appendLog("\n");
		}
	}

	private void outln() {
		if (this.out != null) {
			this.out.println();
		}
		if (this.appender != null) {
			this.appender.appendLog("\n");
		}
	}

	private static String getTimestamp() {
		Calendar calendar = Calendar.getInstance();
		// MONTH is zero-based, hence the +1; fields are zero-padded and followed by " - " so the
		// message reads directly after.
		return String.format("%1$04d-%2$02d-%3$02d %4$02d:%5$02d:%6$02d.%7$03d - ", //
				calendar.get(Calendar.YEAR), //
				calendar.get(Calendar.MONTH) + 1, //
				calendar.get(Calendar.DAY_OF_MONTH), //
				calendar.get(Calendar.HOUR_OF_DAY), //
				calendar.get(Calendar.MINUTE), //
				calendar.get(Calendar.SECOND), //
				calendar.get(Calendar.MILLISECOND)); //
	}

	/**
	 * values alternate parameter name and value; an unknown id still yields a line, built from the
	 * fallback text, the id and the raw values.
	 */
	public synchronized void print(String id, Object... values) {
		String log;
		if (this.timestampMode) {
			log = getTimestamp() + this.localization.format(id, values);
		} else {
			log = this.localization.format(id, values);
		}
		outln(log);
	}

	public synchronized boolean loadMessages(Class<?> referenceClass, String messagesFilePath) {
		return this.localization.loadTranslations(referenceClass, messagesFilePath);
	}
}
