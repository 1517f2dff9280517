package com.brinorix.dmt.engine.foldertree;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A folder node: its size is always 0, and its body emits its own metadata, then each child, in
 * the order they were added.
 */
public abstract class TreeFolder extends TreeFile {

	/**
	 * A root parent in a tree: a wrapper of directories, interpreted as a directory.
	 */
	public static class TreeRootParent extends TreeFolder {

		/**
		 * Emitted as a plain directory, with startDirectory and endDirectory, not startRootParent.
		 */
		protected TreeRootParent(final TreeFolder parentFolder, final String rootId, final String rootName) {
			super(parentFolder, rootId, rootName);
		}

		@Override
		protected final void processStart(final String relativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
			folderTreeInterpreter.startDirectory(this.getId(), this.getName(), relativePath);
		}

		@Override
		protected final void processEnd(final IFolderTreeInterpreter folderTreeInterpreter) {
			folderTreeInterpreter.endDirectory();
		}
	}

	/**
	 * A root in a tree
	 */
	public static class TreeRoot extends TreeFolder {

		private final String rootType;

		protected TreeRoot(final TreeFolder parentFolder, final String rootId, final String rootName, final String rootType) {
			super(parentFolder, rootId, rootName);
			this.rootType = rootType;
		}

		/**
		 * Get the root type
		 *
		 * @return the root type
		 */
		public final String getType() {
			return this.rootType;
		}

		@Override
		protected final void processStart(final String relativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
			folderTreeInterpreter.startRoot(this.getId(), this.getName(), relativePath, this.rootType);
		}

		@Override
		protected final void processEnd(final IFolderTreeInterpreter folderTreeInterpreter) {
			folderTreeInterpreter.endRoot();
		}
	}

	/**
	 * A directory in a tree
	 *
	 * @see TreeRoot
	 */
	public static class TreeDirectory extends TreeFolder {

		protected TreeDirectory(final TreeFolder parentFolder, final String directoryId, final String directoryName) {
			super(parentFolder, directoryId, directoryName);
		}

		@Override
		protected final void processStart(final String relativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
			folderTreeInterpreter.startDirectory(this.getId(), this.getName(), relativePath);
		}

		@Override
		protected final void processEnd(final IFolderTreeInterpreter folderTreeInterpreter) {
			folderTreeInterpreter.endDirectory();
		}

	}

	/**
	 * A container in a tree, allows to have an inner tree in a file
	 */
	public static class TreeContainer extends TreeFolder {

		/**
		 * Kept here because TreeFolder passes size 0 to TreeFile, so getSize returns 0 for a
		 * container; only the start event carries this size.
		 */
		private final long containerSize;

		protected TreeContainer(final TreeFolder parentFolder, final String containerId, final String containerName, final long containerSize) {
			super(parentFolder, containerId, containerName);
			this.containerSize = containerSize;
		}

		@Override
		protected final void processStart(final String relativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
			folderTreeInterpreter.startContainer(this.getId(), this.getName(), this.containerSize, relativePath);
		}

		@Override
		protected final void processEnd(final IFolderTreeInterpreter folderTreeInterpreter) {
			folderTreeInterpreter.endContainer();
		}

	}

	private static List<TreeFile> emptyFilesList = new ArrayList<TreeFile>();
	private List<TreeFile> filesList = null;
	private Map<String, TreeFile> files = null;

	TreeFolder(final TreeFolder parentFolder, final String folderId, final String folderName) {
		// Folders have no size of their own.
		super(parentFolder, folderId, folderName, 0);
	}

	void addFile(final TreeFile treeFile) {
		if (this.filesList == null) {
			this.filesList = new ArrayList<TreeFile>();
		}
		// Names are not checked, so two children may share a name; both are processed.
		this.filesList.add(treeFile);
		this.files = null;
	}

	/**
	 * Get a directory by name, {@code null} if it was not resolved
	 *
	 * @param directoryName the name
	 *
	 * @return the directory
	 */
	public TreeDirectory getDirectory(final String directoryName) {
		final TreeFile treeFile = this.getFile(directoryName);
		if (treeFile == null) {
			return null;
		}

		// TreeRoot, TreeRootParent and TreeContainer are not TreeDirectory, so a name belonging to
		// one of them gives null here.
		if (treeFile instanceof TreeDirectory) {
			return (TreeDirectory) treeFile;
		}
		return null;
	}

	/**
	 * Get a text file by name, {@code null} if it was not resolved
	 *
	 * @param fileName the name
	 *
	 * @return the text file
	 */
	public TreeFile.TreeTextFile getTextFile(final String fileName) {
		final TreeFile treeFile = this.getFile(fileName);
		if (treeFile == null) {
			return null;
		}

		// A plain TreeFile with that name gives null; only text files with content are returned.
		if (treeFile instanceof TreeFile.TreeTextFile) {
			return (TreeFile.TreeTextFile) treeFile;
		}
		return null;
	}

	/**
	 * Get a container by name, {@code null} if it was not resolved
	 *
	 * @param containerName the name
	 *
	 * @return the container
	 */
	public TreeContainer getContainer(final String containerName) {
		final TreeFile treeFile = this.getFile(containerName);
		if (treeFile == null) {
			return null;
		}

		if (treeFile instanceof TreeContainer) {
			return (TreeContainer) treeFile;
		}
		return null;
	}

	/**
	 * Get a file by name, {@code null} if it was not resolved
	 *
	 * @param fileName the name
	 *
	 * @return the file
	 */
	public TreeFile getFile(final String fileName) {
		if (this.filesList == null) {
			return null;
		}

		if (this.files == null) {
			this.files = new HashMap<String, TreeFile>();
			for (TreeFile treeFile : this.filesList) {
				// For a repeated name the last added child wins.
				this.files.put(treeFile.getName(), treeFile);
			}
		}
		return this.files.get(fileName);
	}

	/**
	 * Get the list of files
	 *
	 * @return the files or an empty iterable if no files are located in this folder
	 */
	protected Iterable<TreeFile> getFiles() {
		return this.filesList != null ? this.filesList : emptyFilesList;
	}

	/**
	 * Process a folder
	 *
	 * @see com.brinorix.dmt.engine.foldertree.TreeFile#processBody(boolean, IFolderTreeInterpreter)
	 */
	@Override
	protected final void processBody(final boolean buildRelativePath, final IFolderTreeInterpreter folderTreeInterpreter) {
		// The folder's own metadata is emitted before its children, so it attaches to the folder
		// and not to the last child.
		super.processBody(buildRelativePath, folderTreeInterpreter);

		// process each child file and folder
		for (TreeFile treeFile : this.getFiles()) {
			// Recursion depth equals tree depth; each child computes its own relative path through
			// its parents.
			treeFile.process(buildRelativePath, folderTreeInterpreter);
		}
	}

}
