package com.brinorix.dmt.engine.foldertree;

/**
 * Defines read operations of a folder tree
 */
public interface IFolderTreeReader extends IFolderTreeProcessor {

	/**
	 * Add a container scanner to drill down container files
	 *
	 * @param containerScanner the container scanner
	 */
	void addContainerScanner(final FolderTreeArchiveScanner<?> containerScanner);

	/**
	 * Set a matcher to exclude some content
	 *
	 * @param contentFilter the matcher
	 */
	void setContentMatcher(final IFilepathMatcher contentFilter);

	/**
	 * Set a metadata processor to derive additional properties from the existing information
	 *
	 * @param metadataProcessor the metadata processor
	 */
	void setMetadataProcessor(final IMetadataProcessor metadataProcessor);

}
