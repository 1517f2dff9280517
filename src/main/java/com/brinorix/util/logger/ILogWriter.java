package com.brinorix.util.logger;

/**
 * Interface of instances capable of writing log messages into a log storage.
 * This interface is implemented by {@link AbstractLogWriter}.
 */
public interface ILogWriter {
	/**
	 * Gets the monitor for synchronized access to the reference count methods
	 * {@link #increaseReferences} and {@link #decreaseReferences}.
	 */
	Object getReferenceLock();

	/**
	 * Checks if this log writer is currently referenced.
	 */
	boolean isReferenced();

	/**
	 * Increases the reference counter of this log writer.
	 */
	void increaseReferences();

	/**
	 * Decreases the reference counter of this log writer. When it reaches 0 the
	 * resources of the writer may be released.
	 */
	void decreaseReferences();

	/**
	 * Manages the opening of a log context.
	 *
	 * @param context
	 *            the context being opened.
	 */
	void logOpenContext(IContextInfo context);

	/**
	 * Manages the action of a log message.
	 *
	 * @param context
	 *            the context associated with the message.
	 * @param throwable
	 *            the throwable associated with the message, if any.
	 * @param messageLevel
	 *            the message level.
	 * @param messageId
	 *            the message id.
	 * @param parameters
	 *            the message parameters in a key value alternating format.
	 */
	void logMessage(IContextInfo context, Throwable throwable, Level messageLevel, String messageId, Object... parameters);

	/**
	 * Manages the closing of a log context.
	 *
	 * @param context
	 *            the context being closed.
	 */
	void logCloseContext(IContextInfo context);
}
