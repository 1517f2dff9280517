package com.brinorix.dmt.engine.foldertree;

import java.util.ArrayList;
import java.util.List;

/**
 * A wrapper to optimize the call of processors, basically it calls all methods with the only the needed processors
 */
public final class MetadataProcessorWrapper<T extends IMetadataProcessor> extends MetadataProcessorDelegate<T> {

	/**
	 * Get all the processors that accept the file for processing
	 *
	 * @param filePath          the relative path of the file
	 *
	 * @return  the relevant processors or {@code null} if no processors accepts the file
	 */
	public Iterable<IMetadataProcessor> getTextFileProcessors(final String filePath) {
		// The list is created only on the first accepting processor, so null means none accepts
		// and no list is allocated for such files.
		List<IMetadataProcessor> metadataProcessors = null;
		for (IMetadataProcessor metadataProcessor : this.getProcessors()) {
			if (metadataProcessor.mustProcessTextFile(filePath)) {
				if (metadataProcessors == null) {
					metadataProcessors = new ArrayList<IMetadataProcessor>();
				}
				metadataProcessors.add(metadataProcessor);
			}
		}
		return metadataProcessors;
	}

	/**
	 * Resolve additional information from a file
	 *
	 * @param fileId             the id of the file
	 * @param filePath       the relative path of the file
	 * @param fileContents       the contents of the file
	 * @param metadataProcessors the relevant processors
	 * @param metadataInterpreter        the interpreter
	 */
	public void processTextFile(final String fileId, final String filePath, String fileContents, final Iterable<IMetadataProcessor> metadataProcessors, final IMetadataInterpreter metadataInterpreter) {
		// Null is the value getTextFileProcessors returns when no processor accepts the file, so
		// the result can be passed on as is. Each processor is asked once per file, not again
		// here.
		if (metadataProcessors == null) {
			return;
		}
		for (IMetadataProcessor metadataProcessor : metadataProcessors) {
			metadataProcessor.processTextFile(fileId, filePath, fileContents, metadataInterpreter);
		}
	}
}
