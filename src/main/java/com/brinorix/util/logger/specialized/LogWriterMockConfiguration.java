/*
 * Hands back the very writer given at construction on every getWriter call, never building a new
 * one, and reports a fixed configuration string.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.ILogWriter;
import com.brinorix.util.logger.ILogWriterConfiguration;
import com.brinorix.util.logger.exceptions.LogException;

/**
 * Configuration that returns a specified writer.
 */
public class LogWriterMockConfiguration implements ILogWriterConfiguration {

	public LogWriterMockConfiguration(ILogWriter writer) {
		this.writer = writer;
	}

	@Override
	public ILogWriter getWriter() throws LogException {
		return writer;
	}

	@Override
	public String getConfiguration() {
		return "dummyConfig";
	}

	private final ILogWriter writer;
}
