/*
 * Forwards INFO, WARNING, ERROR and FATAL messages to the Logger's print as message id plus
 * parameters. Every other level, the cause, and context opening and closing are dropped, and there
 * is nothing to release.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.Logger;
import com.brinorix.util.logger.AbstractLogWriter;
import com.brinorix.util.logger.IContextInfo;
import com.brinorix.util.logger.Level;
import com.brinorix.util.logger.exceptions.LogException;

public class LoggerLogWriter extends AbstractLogWriter {

	LoggerLogWriter(Logger logger) {
		super(true);
		this.logger = logger;
	}

	@Override
	public void logOpenContext(IContextInfo contextInfo) {
		//Useless here
	}

	@Override
	public void logMessage(IContextInfo contextInfo, Throwable cause, Level level, String messageId, Object... parameters) {
		// Any level not listed here falls to the default branch and is discarded without output.
		switch (level) {
			case INFO:
			case WARNING:
			case ERROR:
			case FATAL:
				logger.print(messageId, parameters);
				break;
			default:
				//Ignore
				break;
		}
	}

	@Override
	public void logCloseContext(IContextInfo contextInfo) {
		//Useless here
	}

	@Override
	protected void releaseResources() throws LogException {
		//Useless here
	}

	private final Logger logger;
}
