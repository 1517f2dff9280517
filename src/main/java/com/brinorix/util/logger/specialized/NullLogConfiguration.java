/*
 * Hands out a new writer that discards every event on each getWriter call, with an empty
 * configuration string.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.ILogWriter;
import com.brinorix.util.logger.ILogWriterConfiguration;

public class NullLogConfiguration implements ILogWriterConfiguration {

	@Override
	public ILogWriter getWriter() {
		return new NullLogWriter();
	}

	@Override
	public String getConfiguration() {
		return "";
	}

}
