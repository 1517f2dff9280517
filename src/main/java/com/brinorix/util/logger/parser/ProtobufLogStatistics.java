/*
 * Counts the messages of each level in a protobuf log file. readFile feeds each message the parser
 * delivers to a fresh instance acting as interpreter, then closes the parser before returning the
 * counts. An I/O failure while parsing is rethrown after the close, with any close failure
 * attached to it as suppressed.
 */
package com.brinorix.util.logger.parser;

import com.brinorix.util.logger.Level;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

public class ProtobufLogStatistics implements ProtobufLogParser.ILogInterpreter<Void> {

	/**
	 * One counter per Level, indexed by ordinal, so getNbMessages reads the slot that message
	 * increments.
	 */
	private final int[] nbMessages = new int[Level.values().length];
	
	private ProtobufLogStatistics() {
		Arrays.fill(this.nbMessages, 0);
	}
	
	@Override
	public void message(Void useless, ProtobufLogParser.LogMessageEvent logEvent) {
		this.nbMessages[logEvent.getLevel().ordinal()]++;
	}

	public final int getNbMessages(Level level) {
		return this.nbMessages[level.ordinal()];
	}
	
	public static ProtobufLogStatistics readFile(File logFile) throws IOException {
		ProtobufLogParser parser = null;
		IOException exception = null;
		try {
			ProtobufLogStatistics statistics = new ProtobufLogStatistics();
			parser = new ProtobufLogParser(logFile);
			parser.parse(statistics);
			return statistics;
		} catch (IOException ioe) {
			exception = ioe;
		} finally {
			try {
				if (parser != null)
					parser.close();
			} catch (IOException ioe) {
				if (exception == null)
					throw ioe;
				exception.addSuppressed(ioe);
			}
		}
		throw exception;
	}
}
