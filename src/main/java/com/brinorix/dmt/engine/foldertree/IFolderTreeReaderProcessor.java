package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.logger.exceptions.LogException;

/**
 * Processes the data of a {@link IFolderTreeReader} while it is read.
 */
public interface IFolderTreeReaderProcessor {

	/**
	 * Process a reader
	 *
	 * @param folderTreeReader the reader
	 *
	 * @throws LogException on error
	 */
	void process(final IFolderTreeReader folderTreeReader) throws LogException;
}
