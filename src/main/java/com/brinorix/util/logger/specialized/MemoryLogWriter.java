/*
 * Records each context open, message and context close as a LoggedMessage appended to a
 * caller-supplied collection, then passes the same call on to a second writer if the shared
 * AtomicReference currently holds one. Either part can be absent: a null collection skips
 * recording, and a null holder is replaced by an empty reference, so forwarding is skipped.
 * Because the reference is read on every call, a second writer set or cleared later takes effect
 * from the next event.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.AbstractLogWriter;
import com.brinorix.util.logger.IContextInfo;
import com.brinorix.util.logger.ILogWriter;
import com.brinorix.util.logger.Level;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

/**
 * ILogWriter implementation that logs in memory.
 */
public class MemoryLogWriter extends AbstractLogWriter {

	/**
	 * A log message like being recorded in a log.
	 */
	public static class LoggedMessage {

		public enum LoggedMessageType {
			OpenContext,
			Message,
			CloseContext
		};

		/**
		 * Context record: cause, level, message id and parameters stay null, so getParameters
		 * works only on Message records.
		 */
		LoggedMessage(LoggedMessageType type, IContextInfo contextInfo) {
			assert type == LoggedMessageType.OpenContext || type == LoggedMessageType.CloseContext;

			this.type = type;
			this.contextInfo = contextInfo;
			this.cause = null;
			this.level = null;
			this.messageId = null;
			this.parameters = null;
		}

		LoggedMessage(IContextInfo contextInfo, Throwable cause, Level level, String messageId, Object[] parameters) {

			this.type = LoggedMessageType.Message;
			this.contextInfo = contextInfo;
			this.cause = cause;
			this.level = level;
			this.messageId = messageId;
			this.parameters = parameters;
		}

		public LoggedMessageType getType() {
			return type;
		}

		public IContextInfo getContextInfo() {
			return contextInfo;
		}

		public Throwable getCause() {
			return cause;
		}

		public Level getLevel() {
			return level;
		}

		public String getMessageId() {
			return messageId;
		}

		/**
		 * Reads the parameters as alternating name and value, keeping their order: {"FILE", f,
		 * "LINE", 3} gives FILE=f then LINE=3. Name slots must be Strings and the length even, or
		 * the cast or the index fails; a repeated name keeps its first position but takes the last
		 * value.
		 */
		public Map<String/*parameterName*/, Object/*parameterValue*/> getParameters() {
			Map<String, Object> result = new LinkedHashMap<>();
			for (int i = 0; i < parameters.length; i += 2) {
				result.put((String)parameters[i], parameters[i + 1]);
			}
			return result;
		}
		
		private final LoggedMessageType type; // if not Message, then contextInfo must be set
		private final IContextInfo contextInfo;

		// Valid only if type == Message
		private final Throwable cause;
		private final Level level;
		private final String messageId;
		/**
		 * The array passed to logMessage, stored as is; the second writer receives the same array.
		 */
		private final Object[] parameters;
	}

	MemoryLogWriter(Collection<LoggedMessage> recordsHolder, AtomicReference<ILogWriter> duplicateLogWriterHolder) {
		super(true);
		this.records = recordsHolder;
		this.secondWriterHolder = (duplicateLogWriterHolder == null ? new AtomicReference<ILogWriter>(null) : duplicateLogWriterHolder);
	}

	@Override
	public void logOpenContext(IContextInfo contextInfo) {
		if (records != null) {
			LoggedMessage message = new LoggedMessage(LoggedMessage.LoggedMessageType.OpenContext, contextInfo);
			records.add(message);
		}
		ILogWriter secondWriter = secondWriterHolder.get();
		if (secondWriter != null)
			secondWriter.logOpenContext(contextInfo);
	}

	@Override
	public void logMessage(IContextInfo contextInfo, Throwable cause, Level level, String messageId, Object... parameters) {
		if (records != null) {
			LoggedMessage message = new LoggedMessage(contextInfo, cause, level, messageId, parameters);
			records.add(message);
		}
		ILogWriter secondWriter = secondWriterHolder.get();
		// The second writer gets the identical arguments after the record is added, so the record
		// exists even if this call throws.
		if (secondWriter != null)
			secondWriter.logMessage(contextInfo, cause, level, messageId, parameters);
	}

	@Override
	public void logCloseContext(IContextInfo contextInfo) {
		if (records != null) {
			LoggedMessage message = new LoggedMessage(LoggedMessage.LoggedMessageType.CloseContext, contextInfo);
			records.add(message);
		}
		ILogWriter secondWriter = secondWriterHolder.get();
		if (secondWriter != null)
			secondWriter.logCloseContext(contextInfo);
	}

	/**
	 * The records collection belongs to the caller and is left untouched here.
	 */
	@Override
	protected void releaseResources() {
	}

	private final Collection<LoggedMessage> records;
	private final AtomicReference<ILogWriter> secondWriterHolder;
}
