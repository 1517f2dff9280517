/*
 * Forwards java.util.logging records to Logging, mapping the seven standard levels onto its
 * methods: SEVERE to managedError, WARNING to warn, INFO to info, CONFIG and FINE to detail, FINER
 * and FINEST to debug, each with its own generic message id. publish reads the level, logger name,
 * raw message and parameters from the record, then picks one of four argument shapes by parameter
 * count. Parameters past the first two are flattened into a name/value array. The handler keeps no
 * buffer or state, so flush and close do nothing.
 */
package com.brinorix.util.logger.adapters;

import com.brinorix.util.logger.Logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;

/**
 * Kind-of generic adapter usable by any JDK-compatible logging API<br>
 * e.g. JBoss Logging.<br>
 * <br>
 * Each record is sent to {@link Logging} with its LOGGER_NAME, MESSAGE and
 * optional parameters.<br>
 * <br>
 * To prevent JUL from using old format, call<br>
 * forceAdapters(); <br>
 * final Logger rootLogger = LogManager.getLogManager().getLogger("");<br>
 * rootLogger.addHandler(new JDKLogAdapter()); <br>
 * This will prevent JUL from initializing a ConsoleHandler.
 *
 */
public class JDKLogAdapter extends Handler {

	// Reference to the logger identifier, not message.
	private static final String SEVERE_GENERIC_MESSAGE_ID = "cast.utilities.logger.jdkAdapterGenericMessageSevere";
	// Reference to the logger identifier, not message.
	private static final String WARNING_GENERIC_MESSAGE_ID = "cast.utilities.logger.jdkAdapterGenericMessageWarning";
	// Reference to the logger identifier, not message.
	private static final String INFO_GENERIC_MESSAGE_ID = "cast.utilities.logger.jdkAdapterGenericMessageInfo";
	// Reference to the logger identifier, not message.
	private static final String CONFIG_GENERIC_MESSAGE_ID = "cast.utilities.logger.jdkAdapterGenericMessageConfig";
	// Reference to the logger identifier, not message.
	private static final String FINE_GENERIC_MESSAGE_ID = "cast.utilities.logger.jdkAdapterGenericMessageFine";
	// Reference to the logger identifier, not message.
	private static final String FINER_GENERIC_MESSAGE_ID = "cast.utilities.logger.jdkAdapterGenericMessageFiner";
	// Reference to the logger identifier, not message.
	private static final String FINEST_GENERIC_MESSAGE_ID = "cast.utilities.logger.jdkAdapterGenericMessageFinest";

	/**
	 * THIS IS A HANDLER : NEVER INTEND TO CALL
	 */
	JDKLogAdapter() {
	}

	/**
	 * publish does not consult this handler's own level or filter, so every record that reaches it
	 * is forwarded; a level equal to none of the seven checked below is dropped without output.
	 */
	@Override
	public void publish(final LogRecord record) {
		final Level level = record.getLevel();
		final String loggerName = record.getLoggerName();
		// getMessage returns the raw, unformatted message, so any placeholders stay as they are
		// and the parameter values travel as separate PARAM_ entries.
		final String message = record.getMessage();
		final Object[] parameters = record.getParameters();
		// hasParam1 means at least one parameter and hasParam2 at least two; a null or empty array
		// leaves both false, e.g. a single parameter gives true and false.
		boolean hasParam1 = !(parameters == null || parameters.length <= 0);
		boolean hasParam2 = !(parameters == null || parameters.length <= 1);
		Object [] otherParameters = null;
		// Only built for three or more parameters, so a null otherParameters below means there are
		// at most two. With four parameters the array has length 4: PARAMETER_2, p[2],
		// PARAMETER_3, p[3].
		if(parameters != null && parameters.length > 2) {
			// Extra parameters are passed as name/value pairs
			otherParameters =  new Object[(parameters.length - 2) * 2];
			for(int i = 2; i < parameters.length; i++) {
				// The name keeps the original index i, so numbering starts at 2 and follows
				// PARAM_0 and PARAM_1.
				otherParameters[2*(i-2)] = new StringBuilder("PARAMETER_").append(Integer.toString(i)).toString();
				otherParameters[2*(i-2)+1] = parameters[i];
			}
		}

		// Each level branch repeats the same four-way choice: exactly one parameter, exactly two,
		// more than two, or none.
		if(Level.SEVERE.equals(level)) {
			if(parameters != null && hasParam1) {
				if(!hasParam2) {
					// Exactly one parameter, so reading parameters[1] here would throw
					// ArrayIndexOutOfBoundsException.
					Logging.managedError(SEVERE_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0]);
				}
				else {
					if(otherParameters == null) {
						Logging.managedError(SEVERE_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1]);	
					}
					else {
						// The extra pairs go as one further argument after PARAM_1; how Logging
						// expands that array is up to Logging.
						Logging.managedError(SEVERE_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1], otherParameters);
					}
				}
			}
			else {
				// Reached for a null or empty parameter array; only the logger name and message
				// are sent.
				Logging.managedError(SEVERE_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message);
			}
		}
		else if(Level.WARNING.equals(level)) {
			// WARNING records go to Logging.warn, with the same parameter shapes as SEVERE.
			if(parameters != null && hasParam1) {

				if(!hasParam2) {
					Logging.warn(WARNING_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0]);
				}
				else {
					if(otherParameters == null) {
						Logging.warn(WARNING_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1]);
					}
					else {
						Logging.warn(WARNING_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1], otherParameters);
					}
				}
			}
			else {
				Logging.warn(WARNING_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message);
			}
		}
		else if(Level.INFO.equals(level)) {
			// INFO records go to Logging.info.
			if(parameters != null && hasParam1) {
				if(!hasParam2) {
					Logging.info(INFO_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0]);
				}
				else {
					if(otherParameters == null) {
						Logging.info(INFO_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1]);

					}
					else {
						Logging.info(INFO_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1], otherParameters);
					}
				}
			}
			else {
				Logging.info(INFO_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message);
			}
		}		
		else if(Level.CONFIG.equals(level)) {
			// CONFIG is sent through Logging.detail, the same method FINE uses, but under its own
			// message id so the two stay apart.
			if(parameters != null && hasParam1) {
				if(!hasParam2) {
					Logging.detail(CONFIG_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0]);
				}
				else {
					if(otherParameters == null) {
						Logging.detail(CONFIG_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1]);
					}
					else {
						Logging.detail(CONFIG_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1], otherParameters);
					}
				}
			}
			else {
				Logging.detail(CONFIG_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message);
			}
		}
		else if(Level.FINE.equals(level)) {
			if(parameters != null && hasParam1) {
				if(!hasParam2) {
					Logging.detail(FINE_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0]);
				}
				else {
					if(otherParameters == null) {
						Logging.detail(FINE_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1]);						}
					else {
						Logging.detail(FINE_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1], otherParameters);
					}
				}
			}
			else {
				Logging.detail(FINE_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message);
			}
		}
		else if(Level.FINER.equals(level)) {
			// FINER and FINEST both go to Logging.debug, each with its own id.
			if(parameters != null && hasParam1) {
				if(!hasParam2) {
					Logging.debug(FINER_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0]);
				}
				else {
					if(otherParameters == null) {
						Logging.debug(FINER_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1]);						}
					else {
						Logging.debug(FINER_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1], otherParameters);
					}
				}
			}
			else {
				Logging.debug(FINER_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message);
			}
		}	
		else if(Level.FINEST.equals(level)) {
			if(parameters != null && hasParam1) {
				if(!hasParam2) {
					Logging.debug(FINEST_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0]);
				}
				else {
					if(otherParameters == null) {
						Logging.debug(FINEST_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1]);						}
					else {
						Logging.debug(FINEST_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message, "PARAM_0", parameters[0], "PARAM_1", parameters[1], otherParameters);
					}
				}
			}
			else {
				Logging.debug(FINEST_GENERIC_MESSAGE_ID, "LOGGER_NAME", loggerName, "MESSAGE", message);
			}
		}
	}

	/**
	 * Nothing to flush, since publish hands each record to Logging at once.
	 */
	@Override
	public void flush() {
		// Nothing to do
	}

	/**
	 * No stream or resource is held, so closing releases nothing and the handler keeps forwarding
	 * if publish is still called.
	 */
	@Override
	public void close() {
		// Nothing to do
	}

}
