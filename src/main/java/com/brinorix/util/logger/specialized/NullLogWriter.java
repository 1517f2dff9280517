/*
 * Every open, message and close handler returns without acting, and releasing frees nothing. Both
 * the class and its constructor are package-private, and NullLogConfiguration creates it.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.AbstractLogWriter;
import com.brinorix.util.logger.IContextInfo;
import com.brinorix.util.logger.Level;

/**
 * An ILogWriter implementation implementing "/dev/null" on logs.
 */
class NullLogWriter extends AbstractLogWriter {

	NullLogWriter() {
		super(true);
	}

	@Override
	public void logOpenContext(IContextInfo contextInfo) {
	}

	@Override
	public void logMessage(IContextInfo contextInfo, Throwable cause, Level level, String messageId, Object... parameters) {
	}

	@Override
	public void logCloseContext(IContextInfo contextInfo) {
	}

	@Override
	protected void releaseResources() {
	}
}
