package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.logger.exceptions.LogException;

/**
 * Contract, an object which implements {@link IFolderTreeProcessor} can be interpreted by a {@link IFolderTreeInterpreter}, such as {@link TreeFolder} or {@link TreeFile}.
 *
 * @see IFolderTreeInterpreter
 * @see IMetadataInterpreter
 * @see IMetadataProcessor
 */
public interface IFolderTreeProcessor {

	/**
	 * Serialize the tree using the interpreter. First call the counterpart start method then the appropriate add metadata if applies. When all these methods are done, call
	 * the counterpart end method.
	 *
	 * @param processPath           whether the relative paths must be computed and passed to the interpreter
	 * @param folderTreeInterpreter the interpreter
	 * @throws LogException on error
	 */
	void process(final boolean processPath, final IFolderTreeInterpreter folderTreeInterpreter) throws LogException;
}
