/*
 * Each getWriter call builds a new MemoryLogWriter over the same records collection and
 * second-writer holder, so every writer it hands out appends to one collection and forwards to
 * whatever writer that shared reference holds.
 */
package com.brinorix.util.logger.specialized;

import com.brinorix.util.logger.ILogWriter;
import com.brinorix.util.logger.ILogWriterConfiguration;

import java.util.Collection;
import java.util.concurrent.atomic.AtomicReference;

public class MemoryLogConfiguration implements ILogWriterConfiguration {

	public MemoryLogConfiguration(Collection<MemoryLogWriter.LoggedMessage> recordsHolder, AtomicReference<ILogWriter> duplicateLogWriterHolder) {
		this.records = recordsHolder;
		this.duplicateLogWriterHolder = duplicateLogWriterHolder;
	}

	@Override
	public ILogWriter getWriter() {
		ILogWriter writer = new MemoryLogWriter(records, duplicateLogWriterHolder);
		// The new writer has increaseReferences called on it once before it is returned to the
		// caller.
		writer.increaseReferences();
		return writer;
	}

	@Override
	public String getConfiguration() {
		return "";
	}

	private final Collection<MemoryLogWriter.LoggedMessage> records;
	private final AtomicReference<ILogWriter> duplicateLogWriterHolder;
}
