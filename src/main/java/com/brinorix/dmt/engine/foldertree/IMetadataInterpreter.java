package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.xml.IInterpreter;

/**
 * Interpreter for free meta data information
 */
public interface IMetadataInterpreter extends IInterpreter {

	/**
	 * Add additional information to the parent document component (a tree, a root, a directory or a file)
	 *
	 * @param metadataName the name of the additional information
	 * @param metadataValue  the information
	 */
	void addMetadata(final String metadataName, final String metadataValue);

}
