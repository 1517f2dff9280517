package com.brinorix.dmt.engine.foldertree;

/**
 * Reads the contents of the {@link FolderTreeZIPReader#CONTENT_FILE_NAME} file and passes them to the given
 * interpreter.
 */
public interface IFolderTreeContentProcessor
{
	/**
	 * Reads the whole content file and pushes it into the interpreter.
	 */
	void process(IFolderTreeContentInterpreter interpreter);
}
