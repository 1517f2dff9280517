/*
 * Builds a new LoggerLogWriter on each getWriter call, all of them printing through the one Logger
 * given here, and reports a null configuration.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.Logger;
import com.brinorix.util.logger.ILogWriter;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.exceptions.LogException;

public class LoggerLogWriterConfiguration implements ILogWriterConfiguration {

	public LoggerLogWriterConfiguration(Logger logger) {
		this.logger = logger;
	}

	@Override
	public ILogWriter getWriter() throws LogException {
		return new LoggerLogWriter(this.logger);
	}

	@Override
	public String getConfiguration() {
		return null;
	}

	private final Logger logger;
}
