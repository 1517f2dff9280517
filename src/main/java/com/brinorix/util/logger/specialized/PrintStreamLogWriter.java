package com.brinorix.util.logger.specialized;

import com.brinorix.util.LocalizationManager;
import com.brinorix.util.logger.AbstractLogWriter;
import com.brinorix.util.logger.IContextInfo;
import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.PrintStream;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Output the logging resulting from a logger to a stream
 * 
 */
public class PrintStreamLogWriter extends AbstractLogWriter
{	
	/**
	 * Padding source for appendFormattedNumber; at most 10 zeros can be inserted, so a minimum
	 * width may exceed the number's own digit count by no more than 10.
	 */
	private static final char[] DIGITS_0 = new char[] {'0','0','0','0','0','0','0','0','0','0'};
	/** Minimum level recorded in the stream. Messages with a lower level
	 *	are ignored.
	 */
	private final Level filteringLevel;
	/** Stream used for generating messages */
	private final PrintStream stream;
	/** If <code>true</code>, the caller position will be traced in the output */
	private final boolean outputCodeCallerPosition;
	/** Localization mechanism */
	private final LocalizationManager localization;
	/** If <code>true</code>, no full log information is generated */
	private final boolean localize;
	/** If <code>true</code>, the timestamp is displayed */
	private final boolean displayTimestamp;
	/** If <code>true</code>, the full stacktraces are displayed */
	private final boolean displayStacktrace;
	/** Close the underlying stream on log writer close */
	private final boolean closeStreamOnRelease;
	/** Internal string builder used for creating logged messages, contained as field to
	 * 	prevent a large number of object allocations
	 */
	private final StringBuilder builder;
	/** Calendar used for formatting dates */
	private final Calendar formatCalendar;
	
	/**
	 * Constructor for this log writer
	 * @param out Output used for writing, not <code>null</code>
	 * @param filteringLevel Minimum level recorded in the stream. Messages with a lower level
	 *	are ignored
	 * @param outputCodeCallerPosition If <code>true</code>, the caller position will be traced in the output
	 * @param localization Localization mechanism used for translating messages
	 * @param localize If <code>false</code>, raw lines are written, with timestamps computed in UTC
	 */
	PrintStreamLogWriter(final PrintStream out, final Level filteringLevel, final boolean outputCodeCallerPosition,
			final LocalizationManager localization, final boolean localize, final boolean displayStacktrace,
			final boolean displayTimestamp, final boolean closeStreamOnRelease) {
		// The superclass receives the inverse of closeStreamOnRelease.
		super(!closeStreamOnRelease);
		this.stream = out;
		this.filteringLevel = filteringLevel;
		this.builder = new StringBuilder();
		this.outputCodeCallerPosition = outputCodeCallerPosition;
		this.localization = localization;
		this.localize = localize;	
		this.displayStacktrace = displayStacktrace;
		this.displayTimestamp = displayTimestamp;
		this.closeStreamOnRelease = closeStreamOnRelease;
		// Localized lines use the JVM default time zone and locale; raw lines, marked " UTC", use
		// a calendar fixed to UTC with Locale.ROOT.
		if (localize) {
			this.formatCalendar = Calendar.getInstance();
		} else {
			this.formatCalendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.ROOT);
		}
	}

	/**
	 * Append the given number to the given string builder, and eventually apply a
	 * 	prefix to the number if the minimal number of digits is not reached
	 * @param stringBuilder String builder receiving the output
	 * @param number Number to add
	 * @param nbMinimumDigits Minimum number of digits for the resulting number
	 */
	private static void appendFormattedNumber(final StringBuilder stringBuilder, final int number, final int nbMinimumDigits) {
		// Works in place on the builder. For number 7 with a minimum of 2, "7" is appended, one
		// digit is missing, and one '0' is inserted before it, giving "07". Longer numbers are
		// never truncated.
		final int previousLength = stringBuilder.length();

		stringBuilder.append(number);
		final int newLength = stringBuilder.length();
		final int nbMissingDigits = nbMinimumDigits - newLength + previousLength;

		if (nbMissingDigits > 0) {
			stringBuilder.insert(previousLength, DIGITS_0, 0, nbMissingDigits);
		}
	}

	/**
	 * Format a timestamp into this string builder
	 * @param stringBuilder String builder receiving the UTC timestamp
	 */
	private void appendFormattedTimestamp(final StringBuilder stringBuilder) {
		// With timestamps off, each line starts directly with its message fields.
		if (! displayTimestamp) {
			return;
		}

		// The fields are read from the shared formatCalendar, so this must run under this
		// instance's monitor; every caller here holds it. The calendar's time zone decides which
		// wall-clock fields are printed.
		final long timestamp = this.getUTCTimestamp();
		this.formatCalendar.setTimeInMillis(timestamp);

		appendFormattedNumber(stringBuilder, this.formatCalendar.get(Calendar.YEAR), 4);
		stringBuilder.append('-');
		// Calendar months are zero-based
		appendFormattedNumber(stringBuilder, this.formatCalendar.get(Calendar.MONTH) + 1, 2);
		stringBuilder.append('-');
		appendFormattedNumber(stringBuilder, this.formatCalendar.get(Calendar.DAY_OF_MONTH), 2);
		stringBuilder.append(' ');
		appendFormattedNumber(stringBuilder, this.formatCalendar.get(Calendar.HOUR_OF_DAY), 2);
		stringBuilder.append(':');
		appendFormattedNumber(stringBuilder, this.formatCalendar.get(Calendar.MINUTE), 2);
		stringBuilder.append(':');
		appendFormattedNumber(stringBuilder, this.formatCalendar.get(Calendar.SECOND), 2);
		stringBuilder.append('.');
		appendFormattedNumber(stringBuilder, this.formatCalendar.get(Calendar.MILLISECOND), 3);
		// The " UTC" suffix depends only on localize, not on the calendar's time zone.
		if (! localize) {
			stringBuilder.append(" UTC");
		}
		stringBuilder.append('\t');
	}

	/**
	 * Populate the given string builder with the stacktrace of a caused-by exception
	 * @param stringBuilder String builder receiving the exception information
	 * @param stackTraceElements Elements of the stacktrace of the parent exception
	 * @param exception Exception to format, caused by the exception previously listed
	 * 	are written
	 */
	private void fillStackTraceAsCause(final StringBuilder stringBuilder, final StackTraceElement[] stackTraceElements, final Throwable exception) {
		if (exception == null) {
			return;
		}

		// Matches frames from the bottom of both traces to find the suffix shared with the parent,
		// in the same "Caused by: ... n more" layout as Throwable.printStackTrace. Example: a
		// cause with 10 frames whose last 6 equal the parent's gives i = 3, so frames 0 to 3 are
		// printed, followed by "... 6 more".
		final StackTraceElement[] exceptionStackTrace = exception.getStackTrace();
		int i;
		int j;
		for (i = exceptionStackTrace.length - 1, j = stackTraceElements.length - 1 ;
				i >= 0 && j >= 0 && exceptionStackTrace[i].equals(stackTraceElements[j]) ; i--, j--){}
		final int framesInCommon = (exceptionStackTrace.length - 1) - i;

		stringBuilder.append("Caused by: ");
		stringBuilder.append(exception);
		stringBuilder.append('\n');
		for (int k = 0 ; k <= i ; k++) {
			stringBuilder.append("\tat ");
			stringBuilder.append(exceptionStackTrace[k]);
			stringBuilder.append('\n');
		}

		// Nothing is printed for the shared suffix when no frames match.
		if (framesInCommon != 0) {
			stringBuilder.append("\t... ");
			stringBuilder.append(framesInCommon);
			stringBuilder.append(" more\n");
		}

		// Walks the whole cause chain, each level trimmed against its direct parent's frames.
		fillStackTraceAsCause(stringBuilder, exceptionStackTrace, exception.getCause());
	}

	@Override
	public void logOpenContext(final IContextInfo contextInfo)
	{
		// Context open and close lines are written only when the filter is DETAIL or lower. A null
		// filter records everything.
		if (filteringLevel != null && filteringLevel.compareTo(Level.DETAIL) > 0) {
			return;
		}

		// The builder and calendar are shared fields, so each line is built and printed under the
		// instance lock.
		synchronized (this) {
			this.builder.setLength(0);
			this.appendFormattedTimestamp(this.builder);
			final UUID parentUuid = contextInfo.getParentUUID();
			if (localize) {
				if (parentUuid == null) {
					this.localization.format(this.builder,
							"cast.utilities.logger.printStream.openContextNoParent",
							"CONTEXT_UUID", contextInfo.getUUID());
				} else {
					this.localization.format(this.builder,
							"cast.utilities.logger.printStream.openContextWithParent",
							"CONTEXT_UUID", contextInfo.getUUID(),
							"CONTEXT_PARENT_UUID", parentUuid);
				}
			} else {
				// A tab always follows the context UUID, even without a parent, so lines keep the
				// same column layout.
				this.builder.append("Open context\t");
				this.builder.append(contextInfo.getUUID());
				this.builder.append('\t');
				if (parentUuid != null) {
					this.builder.append(parentUuid);
				}
			}
			this.builder.append('\n');
			// The whole line goes out in a single print call.
			this.stream.print(this.builder.toString());
		}
	}	

	@Override
	public void logMessage(final IContextInfo contextInfo, final Throwable cause,
			final Level level, final String messageId, final Object... parameters)
	{
		// Messages below the filtering level are dropped before taking the lock.
		if (filteringLevel != null && filteringLevel.compareTo(level) > 0) {
			return;
		}

		synchronized (this) {
			String[] stringParameters = null;
			StringBuilder localizedMessage = null;
			if (! localize) {
				// Looked up before the line is started: a missing translation, or an odd number of
				// parameters, is warned about through this writer, which reuses the builder.
				this.localization.getTranslation(messageId);
				stringParameters = transformParameters(contextInfo, messageId, parameters);
			} else {
				// Formatted before the line is started, as a missing translation is warned about
				// through this writer, which reuses the builder.
				localizedMessage = new StringBuilder();
				this.localization.format(localizedMessage, messageId, parameters);
			}
			this.builder.setLength(0);
			this.appendFormattedTimestamp(this.builder);
			if (! localize) {
				this.builder.append(contextInfo.getUUID());
				this.builder.append('\t');
				this.builder.append(level.toString());
				this.builder.append('\t');

				if (outputCodeCallerPosition) {
					// The index is hard-corded. It might actually be different on some JREs, but
					// this will just prevent getting the caller position
					final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
					// The index counts from Thread.getStackTrace itself. Adding or removing a
					// method between the logging call and this one shifts which frame is reported.
					// The bounds check skips the position on shallow stacks instead of throwing.
					if (4 < stackTraceElements.length) {
						this.builder.append("[at ");
						this.builder.append(stackTraceElements[4].toString());
						this.builder.append("]\t");
					}					
				}
			}
			
			// Non-localized output is tab-separated: timestamp, UUID, level, optional position,
			// message id, then each parameter.
			if (! localize) {
				this.builder.append(messageId);
				for (final String parameter : stringParameters) {
					this.builder.append('\t');
					this.builder.append(parameter);
				}
				this.builder.append('\n');
			} else {
				this.builder.append(localizedMessage);
				this.builder.append('\n');
			}

			// The cause's toString is written in both modes; frames only when displayStacktrace is
			// set.
			if (cause != null) {
				this.builder.append(cause.toString());
				this.builder.append('\n');
				if (displayStacktrace) {
					for (final StackTraceElement element : cause.getStackTrace()) {
						this.builder.append("\tat ");
						this.builder.append(element);
						this.builder.append('\n');
					}
					// The cause's own frames are passed so nested causes print only the frames
					// they do not share with it.
					this.fillStackTraceAsCause(this.builder, cause.getStackTrace(), cause.getCause());
				}
			}
			
			this.stream.print(this.builder.toString());
			this.builder.setLength(0);
		}
	}

	@Override
	public void logCloseContext(final IContextInfo contextInfo)
	{
		if (filteringLevel != null && filteringLevel.compareTo(Level.DETAIL) > 0) {
			return;
		}

		synchronized (this) {
			this.builder.setLength(0);
			this.appendFormattedTimestamp(this.builder);
			if (localize) {
				this.localization.format(builder, 
						"cast.utilities.logger.printStream.closeContext", 
						"CONTEXT_UUID", contextInfo.getUUID());
			} else {
				this.builder.append("Close context\t");
				this.builder.append(contextInfo.getUUID());
			}
			this.builder.append('\n');
			this.stream.print(this.builder.toString());
		}
	}

	@Override
	protected void releaseResources() throws LogException
	{
		// A stream this writer does not own is left open.
		if (! this.closeStreamOnRelease) {
			return;
		}

		this.stream.close();

		// PrintStream does not throw on I/O failure, so checkError is the only way to notice a
		// failed close.
		if (this.stream.checkError()) {
			throw Logging.error("cast.utilities.logger.printStream.closeStreamError");
		}
	}
}
