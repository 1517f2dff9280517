package com.brinorix.dmt.engine.foldertree;

/**
 * Processor for free metadata information on text file, typically, metrics can be computed etc...
 */
public interface IMetadataProcessor {

	/**
	 * Must process additional information from a file
	 *
	 * @param filePath          the relative path of the file
	 *
	 * @return {@code true} if the text file must be processed by this processor
	 */
	boolean mustProcessTextFile(final String filePath);

	/**
	 * Resolve additional information from a file
	 *
	 * @param fileId           the id of the file
	 * @param filePath         the name of the file
	 * @param fileContents     the contents of the file
	 * @param metadataInterpreter   the interpreter
	 */
	void processTextFile(final String fileId, final String filePath, final String fileContents, final IMetadataInterpreter metadataInterpreter);
}
