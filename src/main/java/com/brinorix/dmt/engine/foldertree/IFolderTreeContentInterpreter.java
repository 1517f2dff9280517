/*
 * Receives a tree content descriptor as a header, numbered roots with path and type, and an end.
 */
package com.brinorix.dmt.engine.foldertree;

public interface IFolderTreeContentInterpreter
	extends IMetadataInterpreter
{
	void startContent(String id, String name, String type, String version, String path);

	void addRoot(int id, String path, String type);

	void endContent();
}
