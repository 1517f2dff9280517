package com.brinorix.dmt.engine.foldertree;

/**
 * Interpreter of a folder tree: receives the start and end events of the tree, its roots, directories, files and containers
 */
public interface IFolderTreeInterpreter extends IMetadataInterpreter {

	/**
	 * Start a tree interpretation. The method {@link #endTree()} must be called to end the interpretation of the current tree.
	 *
	 * @param treeId         the unique id of the tree
	 * @param treeName       the name of the tree
	 * @param treeDirectory  the directory of the tree
	 * @param treeType       the type of the tree
	 * @param treeDescriptor the tree descriptor
	 */
	void startTree(String treeId, String treeName, String treeDirectory, String treeType, String treeDescriptor);

	/**
	 * Start a root parent. The method {@link #endRootParent()} must be called to end the interpretation of the current root parent.
	 * A root parent is a wrapper of directories; specify in {@code parentRootPath} the path to these directories.
	 *
	 * @param parentRootId   the unique id of the root parent
	 * @param parentRootName the name of the root parent
	 * @param parentRootPath the path where directories are stored
	 */
	void startRootParent(String parentRootId, String parentRootName, String parentRootPath);

	/**
	 * Start a root. The method {@link IFolderTreeInterpreter#endRoot()} must be called to end the interpretation of the current root.
	 * A root is the wrapper of a root directory, typically the directory which contains the files of the source code which is delivered or the files
	 * to analyze.
	 *
	 * @param rootId   the unique id of the root
	 * @param rootName the display name of the root, typically the name of the directory
	 * @param rootPath the path where the root is located, may be null
	 * @param rootType the root type
	 */
	void startRoot(String rootId, String rootName, String rootPath, String rootType);

	/**
	 * Start a directory. The method {@link #endDirectory()} must be called to end the interpretation of the current directory.
	 *
	 * @param directoryId   the unique id of the directory
	 * @param directoryName the name of the directory
	 * @param directoryPath the relative path to the directory
	 */
	void startDirectory(String directoryId, String directoryName, String directoryPath);

	/**
	 * Start a file. The method {@link #endFile()} must be called to end the interpretation of the current file.
	 * Note that the content of the file is not provided by this method, see {@link #startTextFile}.
	 *
	 * @param fileId     the unique id of the file
	 * @param fileName   the name of the file
	 * @param fileSize   the size of the file, in bytes
	 * @param filePath   the relative path to the file
	 */
	void startFile(String fileId, String fileName, long fileSize, String filePath);

	/**
	 * Start processing a text file, with its content. The method {@link #endFile()} must be called to end the interpretation of the current file.
	 *
	 * @param fileId          the unique id of the file
	 * @param relativePath    the name of the file
	 * @param size            the size of the file, in bytes
	 * @param path            the relative path to the file
	 * @param content         the content of the file
	 */
	void startTextFile(String fileId, String relativePath, long size, String path, String content);

	/**
	 * Start a container. The method {@link #endContainer()} must be called to end the interpretation of the current container.
	 *
	 * @param containerId           the unique id of the container
	 * @param containerName         the name of the container (i.e.: the file name)
	 * @param containerSize         the size of the container, in bytes
	 * @param containerPath         the relative path to the container
	 */
	void startContainer(String containerId, String containerName, long containerSize, String containerPath);

	/**
	 * End a container. This method must be called after the counterpart {@link #startContainer}.
	 */
	void endContainer();

	/**
	 * End a file. This method must be called after the counterpart {@link #startFile} or {@link #startTextFile}.
	 */
	void endFile();

	/**
	 * End a directory. This method must be called after the counterpart {@link #startDirectory}.
	 */
	void endDirectory();

	/**
	 * End a root. This method must be called after the counterpart {@link #startRoot}.
	 */
	void endRoot();

	/**
	 * End a root parent. This method must be called after the counterpart {@link #startRootParent}.
	 */
	void endRootParent();

	/**
	 * End a tree. This method must be called after the counterpart {@link #startTree}.
	 */
	void endTree();
}
