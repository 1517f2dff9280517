package com.brinorix.util.logger.adapters;

import com.brinorix.util.logger.Logging;

import org.apache.commons.logging.Log;

/**
 * Basic adapter to send Apache Commons logs to {@link Logging}, one instance per category.<br>
 * <br>
 * ApacheCommon Library uses that implementation when the org.apache.commons.logging.Log system property points to it,
 * as done by {@link AdapterHelper#forceAdapters()} or by starting the JVM with the argument :<br>
 * 	-Dorg.apache.commons.logging.Log=com.brinorix.util.logger.adapters.ApacheCommonsLogAdapter
 * 
 *
 */
public class ApacheCommonsLogAdapter implements Log {

	// Reference to the logger identifier, not message
	private static final String FATAL_GENERIC_MESSAGE_ID = "cast.utilities.logger.apacheCommonsLogAdapterGenericMessageFatal";
	// Reference to the logger identifier, not message
	private static final String ERROR_GENERIC_MESSAGE_ID = "cast.utilities.logger.apacheCommonsLogAdapterGenericMessageError";
	// Reference to the logger identifier, not message
	private static final String WARNING_GENERIC_MESSAGE_ID = "cast.utilities.logger.apacheCommonsLogAdapterGenericMessageWarning";
	// Reference to the logger identifier, not message
	private static final String INFO_GENERIC_MESSAGE_ID = "cast.utilities.logger.apacheCommonsLogAdapterGenericMessageInfo";
	// Reference to the logger identifier, not message
	private static final String DEBUG_GENERIC_MESSAGE_ID = "cast.utilities.logger.apacheCommonsLogAdapterGenericMessageDebug";
	
	private final String category;

	/**
	 * The default Commons Logging factory creates each Log through a single String constructor,
	 * passing the logger name. Here the name is only carried as the CATEGORY value.
	 */
	public ApacheCommonsLogAdapter(final String category) {
		this.category = category;
	}

	@Override
	public boolean isDebugEnabled() {
		// Trace and debug depend on one switch, keyed by the generic debug id rather than by
		// category. Enabling it turns them on for every category at once.
		return Logging.isDebugOn(DEBUG_GENERIC_MESSAGE_ID); 
	}

	@Override
	public boolean isErrorEnabled() {
		// Error, fatal, info and warn always report enabled; any filtering for them is left to
		// Logging.
		return true;
	}

	@Override
	public boolean isFatalEnabled() {
		return true;
	}

	@Override
	public boolean isInfoEnabled() {
		return true;
	}

	@Override
	public boolean isTraceEnabled() {
		return Logging.isDebugOn(DEBUG_GENERIC_MESSAGE_ID);
	}

	@Override
	public boolean isWarnEnabled() {
		return true;
	}

	@Override
	public void trace(Object message) {
		// Trace is sent with the same id and level as debug, so the two cannot be told apart
		// downstream.
		Logging.debug(DEBUG_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);
	}

	@Override
	public void trace(Object message, Throwable t) {
		Logging.debug(t, DEBUG_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);
	}

	@Override
	public void debug(Object message) {
		Logging.debug(DEBUG_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);
	}

	@Override
	public void debug(Object message, Throwable t) {
		Logging.debug(t, DEBUG_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);
	}

	@Override
	public void info(final Object message) {
		Logging.info(INFO_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);
	}

	@Override
	public void info(final Object message, final Throwable t) {
		Logging.info(t, INFO_GENERIC_MESSAGE_ID, "MESSAGE", message, "CATEGORY", this.category);
	}

	@Override
	public void warn(final Object message) {
		Logging.warn(WARNING_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);		
	}

	@Override
	public void warn( final Object message, final Throwable t) {
		Logging.warn(t, WARNING_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);		
	}

	@Override
	public void error(final Object message) {
		// Errors go through managedError rather than a plain error call.
		Logging.managedError(ERROR_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);						
	}

	@Override
	public void error(final Object message, final Throwable t) {
		Logging.managedError(t, ERROR_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);						
	}

	@Override
	public void fatal(final Object message) {
		// fatal never returns normally. It throws what Logging.fatal returns, so the calling code
		// in the library stops at this point.
		throw Logging.fatal(FATAL_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);		
	}

	@Override
	public void fatal(final Object message, final Throwable t) {
		throw Logging.fatal(t, FATAL_GENERIC_MESSAGE_ID, "CATEGORY", this.category, "MESSAGE", message);		
	}

}
