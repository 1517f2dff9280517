package com.brinorix.dmt.engine.foldertree;

import java.util.ArrayList;
import java.util.List;

/**
 * Delegates methods to a list of IMetadataProcessor
 */
public class MetadataProcessorDelegate<T extends IMetadataProcessor> implements IMetadataProcessor {

	private final List<T> metadataProcessors = new ArrayList<T>();

	/**
	 * Get the list of processors
	 *
	 * @return the list of underlying processors
	 */
	protected final Iterable<T> getProcessors() {
		return this.metadataProcessors;
	}

	/**
	 * Register a processor
	 *
	 * @param metadataProcessor the processor
	 */
	public final void addProcessor(final T metadataProcessor) {
		this.metadataProcessors.add(metadataProcessor);
	}

	@Override
	public boolean mustProcessTextFile(final String filePath) {
		// True as soon as any processor accepts the file; an empty list gives false.
		for (IMetadataProcessor processor : this.metadataProcessors) {
			if (processor.mustProcessTextFile(filePath)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public void processTextFile(final String fileId, final String filePath, String fileContents, final IMetadataInterpreter metadataInterpreter) {
		// Every processor is called, in registration order, without asking mustProcessTextFile
		// first; all write to the same interpreter.
		for (IMetadataProcessor metadataProcessor : this.metadataProcessors) {
			metadataProcessor.processTextFile(fileId, filePath, fileContents, metadataInterpreter);
		}
	}

}
