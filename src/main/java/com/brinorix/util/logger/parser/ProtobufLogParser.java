package com.brinorix.util.logger.parser;

import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.specialized.ProtobufLogDefinition;
import com.google.protobuf.InvalidProtocolBufferException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.Channels;
import java.util.List;

/**
 * Reads a file of length-prefixed records: each record is a 4-byte big-endian size followed by
 * that many bytes of a serialized ProtobufLogDefinition.Message.
 */
public class ProtobufLogParser {

	//--------------------------------------------------------------------------------------------
	// External interface

	public interface ILogExceptionInterpreter<PARAM> {
		/**
		 * Starts parsing a new exception.
		 * @param param the data set during the parsing of the log
		 * @param exceptionType the class name of the exception
		 * @param message the message for this exception
		 */
		void startException(PARAM param, String exceptionType, String message);

		/**
		 * Adds one step of the current exception stack.
		 * @param param the data set during the parsing of the log
		 * @param classPath the path to the class file
		 * @param classFile the class file name
		 * @param methodName the name of the method in which the fault is occurring
		 * @param line the line in which the fault is occurring, or 0 if not specified
		 */
		void processStackTrace(PARAM param, String classPath, String classFile, String methodName, int line);

		/**
		 * Stops parsing of the current exception.
		 * @param param the data set during the parsing of the log
		 */
		void stopException(PARAM param);
	}

	public interface ILogInterpreter<PARAM> {

		/**
		 * Indicates that a log message is being parsed.
		 * @param param the data set during the parsing of the log
		 * @param logEvent the event being parsed
		 */
		void message(PARAM param, LogMessageEvent logEvent);
	}

	public interface LogMessageEvent extends Cloneable {

		/**
		 * Clones this instance (for later use when the current instance of the object is reused by the stream parser)
		 * @return a new instance for the event, deserialized similarly
		 */
		LogMessageEvent clone();

		/**
		 * @return the offset in the stream of the message being parsed
		 */
		long getOffset();

		/**
		 * @return the time stamp of the message being parsed
		 */
		long getTimeStamp();

		/**
		 * @return the cause of the exception associated to this event, or null if the event is not related to a business exception
		 */
		String getCause();

		/**
		 * @return the stack trace of the exception associated to this event, or null if the event is not related to a business exception
		 */
		String getStackTrace();

		/**
		 * @return the level of the message
		 */
		Level getLevel();

		/**
		 * @return the list of the parameters of the message, in the order they appear in the message (the text of the message is *not* included in the parameters)
		 */
		List<String> getParameters();

		/**
		 * @return the message identifier for the message (typically, the resource bundle key for the message)
		 */
		String getMessageId();

		/**
		 * Processes the whole exception tree (if any)
		 * @param <T> the type of the parameter
		 * @param param the parameter that will be passed to the different callbacks
		 * @param exceptionInterpreter the interpreter for the different steps of the exception
		 */
		<T> void processExceptions(T param, ILogExceptionInterpreter<? super T> exceptionInterpreter);
	}

	//--------------------------------------------------------------------------------------------
	// Special Message implementation

	private static class LogMessageEventImpl implements LogMessageEvent {
		/**
		 * One instance is reused for every record of a parse, so interpreters that keep an event
		 * past the callback must clone it.
		 */
		private ProtobufLogDefinition.LogMessage logMessage;
		private long offset;

		private LogMessageEventImpl reset(long newOffset, ProtobufLogDefinition.LogMessage newLogMessage) {
			this.offset = newOffset;
			this.logMessage = newLogMessage;
			return this;
		}

		LogMessageEventImpl() {
		}

		@Override
		public LogMessageEvent clone() {
			// The clone points at the same parsed message with its own offset, so later reset
			// calls on the reused instance do not change it.
			return new LogMessageEventImpl().reset(offset, logMessage);
		}

		@Override
		public long getOffset() {
			return offset;
		}

		@Override
		public String getCause() {
			// The cause text is the innermost exception of the chain, not the top one (see
			// formatCause).
			return logMessage.hasException() ? formatCause(logMessage.getException()) : null;
		}

		@Override
		public String getStackTrace() {
			return logMessage.hasException() ? formatException(logMessage.getException()) : null;
		}

		@Override
		public Level getLevel() {
			// Maps by constant name; a protobuf level with no Level constant of the same name
			// makes valueOf throw IllegalArgumentException.
			return Level.valueOf(logMessage.getLevel().toString());
		}

		@Override
		public long getTimeStamp() {
			return logMessage.getTimestamp();
		}

		@Override
		public String getMessageId() {
			return logMessage.getMessageId();
		}

		@Override
		public List<String> getParameters() {
			return logMessage.getParametersList();
		}

		@Override
		public <T> void processExceptions(T param, ILogExceptionInterpreter<? super T> exceptionInterpreter) {
			ProtobufLogDefinition.Exception exception = logMessage.getException();
			// An unset exception field reads back as an empty default message, so the has* checks,
			// not the null check, end the walk when there is no exception.
			while (exception != null && (exception.hasClassName() || exception.hasCause() || exception.hasMessage())) {
				exceptionInterpreter.startException(param, exception.getClassName(), exception.getMessage());

				final int nbLinesStack = exception.getStackCount();
				for (int i = 0; i < nbLinesStack; ++i) {
					ProtobufLogDefinition.StackLine stackLine = exception.getStack(i);
					exceptionInterpreter.processStackTrace(param, stackLine.getClassPath(), stackLine.getClassFile(), stackLine.getMethodName(), stackLine.getLine());
				}

				exceptionInterpreter.stopException(param);
				// A cause that is the exception itself ends the walk instead of repeating it
				// forever.
				if (!exception.hasCause() || exception.getCause() == exception)
					break;
				exception = exception.getCause();
			}
		}
	}

	//--------------------------------------------------------------------------------------------
	// Main implementation

	public ProtobufLogParser(File logFile) throws FileNotFoundException {
		this.logFile = logFile;
		// Opens the file at once, so a missing file fails here with FileNotFoundException.
		this.raf = new RandomAccessFile(logFile, "r");
	}

	/**
	 * Safe to call twice; a later parse reopens the file.
	 */
	public void close() throws IOException {
		if (raf != null) {
			raf.close();
			raf = null;
		}
	}

	public void reload() {
		//Nothing to do
	}

	public void parse(ILogInterpreter<Void> interpreter) throws IOException {
		// Offset 0 and no limit on the number of messages.
		parseWith(null, 0, interpreter);
	}

	public void parse(ILogInterpreter<Void> interpreter, int nbRead) throws IOException {
		parseWith(null, 0, interpreter, nbRead);
	}

	public void parse(long startOffset, ILogInterpreter<Void> interpreter) throws IOException {
		parseWith(null, startOffset, interpreter, -1);
	}

	public void parse(long startOffset, ILogInterpreter<Void> interpreter, int nbRead) throws IOException {
		parseWith(null, startOffset, interpreter, nbRead);
	}

	public <PARAM> void parseWith(PARAM param, ILogInterpreter<? super PARAM> interpreter) throws IOException {
		parseWith(param, 0, interpreter);
	}

	public <PARAM> void parseWith(PARAM param, ILogInterpreter<? super PARAM> interpreter, int nbRead) throws IOException {
		parseWith(param, 0, interpreter, nbRead);
	}

	public <PARAM> void parseWith(PARAM param, long startOffset, ILogInterpreter<? super PARAM> interpreter) throws IOException {
		parseWith(param, startOffset, interpreter, -1);
	}

	/**
	 * Reads a big-endian int, e.g. bytes 00 00 01 02 give 258. Returns -1 at end of file or on a
	 * read error, which stops the parse; a size with the top bit set also reads as negative.
	 */
	private static final int readInt(InputStream stream) {
		// Quoted from Java API
		int ch1;
		int ch2;
		int ch3;
		int ch4;
		try {
			ch1 = stream.read();
			ch2 = stream.read();
			ch3 = stream.read();
			ch4 = stream.read();
			// Any read past end of file returns -1, which makes the OR negative, so a partial size
			// at the end counts as end of file.
			if ((ch1 | ch2 | ch3 | ch4) < 0) {
				return -1;
			}
		} catch (IOException ioe) {
			Logging.debug(ioe, "cast.utilities.logger.protobuf.readError");
			return -1;
		}
		return ((ch1 << 24) + (ch2 << 16) + (ch3 << 8) + (ch4 << 0));
	}

	/**
	 * A negative nbRead means no limit. startOffset must fall on a record boundary, such as a
	 * value from LogMessageEvent.getOffset().
	 */
	public <PARAM> void parseWith(PARAM param, long startOffset, ILogInterpreter<? super PARAM> interpreter, int nbRead) throws IOException {
		// Reopen the file if the parser was closed
		if (raf == null) {
			raf = new RandomAccessFile(logFile, "r");
		}

		int parsed = 0;
		
		// The channel stream reads from the file's current position, so the seek must come first.
		raf.seek(startOffset);
		long offset = startOffset;
		InputStream stream = Channels.newInputStream(raf.getChannel());

		// A record that fails to decode ends the parse quietly; messages already delivered stay
		// delivered.
		try {
			LogMessageEventImpl logEvent = new LogMessageEventImpl();

			// Stops at end of file, on a read error, or after nbRead messages; records without a
			// message do not count toward nbRead.
			for (int size = readInt(stream); size >= 0 && (nbRead < 0 || parsed < nbRead); size = readInt(stream)) {
				byte[] buffer;
				try {
					buffer = new byte[size];
				} catch (OutOfMemoryError ipbe) {
					//Error in the log file
					offset += 4L + size;
					raf.seek(offset);
					continue;
				}
				// A record cut short at the end of the file is not read.
				if (stream.readNBytes(buffer, 0, size) < size)
					break;
				ProtobufLogDefinition.Message message = ProtobufLogDefinition.Message.parseFrom(buffer);

				if (message.hasMessage()) {
					interpreter.message(param, logEvent.reset(offset, message.getMessage()));
					parsed++;
				}

				// Next record starts after the 4-byte size plus the body, e.g. a 120-byte body at
				// offset 0 puts the next one at 124. The size prefix gives the body length.
				offset += 4 + size;
			}
		} catch (InvalidProtocolBufferException e) {
			// Nothing to do here.
		}

	}

	/**
	 * Top exception with its message, then only the class names of each cause, e.g. "A:
	 * msg\nCaused by: B\nCaused by: C".
	 */
	private static String formatException(ProtobufLogDefinition.Exception exception) {
		final StringBuilder result = new StringBuilder();
		result.append(exception.getClassName());

		if (exception.hasMessage()) {
			result.append(": ");
			result.append(exception.getMessage());
		}

		ProtobufLogDefinition.Exception parent = exception;
		while (parent.hasCause()) {
			parent = parent.getCause();
			result.append("\nCaused by: ");
			result.append(parent.getClassName());
		}
		return result.toString();
	}

	/**
	 * Returns the innermost cause, with its message when it has one, e.g. "C: root msg" for the
	 * chain A, B, C.
	 */
	private static String formatCause(ProtobufLogDefinition.Exception exception) {
		if (exception.hasCause()) {
			return formatCause(exception.getCause());
		}

		if (exception.hasMessage()) {
			return new StringBuilder(exception.getClassName()).append(": ").append(exception.getMessage()).toString();
		}

		return exception.getClassName();
	}

	private final File logFile;
	private RandomAccessFile raf;
}
