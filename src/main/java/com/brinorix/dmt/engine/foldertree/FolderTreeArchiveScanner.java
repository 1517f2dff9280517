/*
 * Turns the directory and file events of FolderTreeArchiveReader into calls on an
 * IFolderTreeInterpreter for the archive passed to process, placing ids and paths under the
 * container id and path given there. Directories go onto a stack when the reader starts them, and
 * reach the interpreter only when a file starts beneath them, so a directory with no file under it
 * is never reported. process sets the interpreter and container fields and runs the scan. Its
 * finally block then clears the container fields, ends any directory still open and drops the
 * interpreter.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.io.ArchiveIterator;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;

public abstract class FolderTreeArchiveScanner<Entry> extends
		FolderTreeArchiveReader<Entry, FolderTreeArchiveScanner<?>> {
	/**
	 * Tested by matches against a container's name; when null, matches returns false.
	 */
	private IFilepathMatcher filepathMatcher = null;
	private String containerId;
	private String containerPath;
	/**
	 * Non-null only while process is running.
	 */
	private IFolderTreeInterpreter currentFolderTreeInterpreter;

	protected FolderTreeArchiveScanner(EntryHandler<Entry> entryHandler,
			IFilepathMatcher contentMatcher) {
		super(entryHandler);
		setContentMatcher(contentMatcher);
	}

	public void setFilepathMatcher(IFilepathMatcher filepathMatcher) {
		this.filepathMatcher = filepathMatcher;
	}

	/**
	 * Final and unchanged from the reader's default, so a scanner never rejects a directory and
	 * the reader's skip branch is not taken.
	 */
	protected final String adjustDirectoryName(String directoryName, int depth) {
		directoryName = super.adjustDirectoryName(directoryName, depth);
		return directoryName;
	}

	/**
	 * Only the container name is tested; the id and path are ignored.
	 */
	@SuppressWarnings("unused")
	public boolean matches(String containerId, String containerName,
			String containerPath) {
		if ((this.filepathMatcher != null)
				&& this.filepathMatcher.matches(containerName))
			return true;

		return false;
	}

	protected final IFolderTreeInterpreter getFolderTreeInterpreter() {
		return this.currentFolderTreeInterpreter;
	}

	@Override
	protected final String buildPortablePath(String containerPath,
			String relativeDirectoryPath) {
		// A null path means the archive root, so the container path from process becomes the base;
		// when neither is set the result is null.
		if (containerPath == null)
			containerPath = this.containerPath;

		if (containerPath == null)
			return null;
		return super.buildPortablePath(containerPath, relativeDirectoryPath);
	}

	@Override
	protected final String buildPortableId(String containerId, String relativeId) {
		// At the archive root the given id is empty, so the container id set by process is used.
		if ((containerId == null) || (containerId.length() == 0))
			containerId = this.containerId;

		return super.buildPortableId(containerId, relativeId);
	}

	@Override
	protected String buildPortablePath(String containerPath,
			String relativeDirectoryPath, int depth, String realDirectoryName) {
		// Depth and real name are dropped so that nested levels also pass through the
		// container-aware override, not straight to FileHelper as the reader's default does.
		return buildPortablePath(containerPath, relativeDirectoryPath);
	}

	@Override
	protected String buildPortableId(String containerId, String relativeId,
			int depth, String realDirectoryName) {
		return buildPortableId(containerId, relativeId);
	}

	protected abstract ArchiveIterator<Entry> openArchive(InputStream archiveStream,
			String archiveId, String archiveName, long archiveSize, String archivePath)
			throws IOException;

	/**
	 * The stack is cleared first, so directories from an earlier run cannot carry over into this
	 * one.
	 */
	void process(ArchiveIterator<Entry> archive, String containerId,
			String containerName, String containerPath, IFolderTreeInterpreter folderTreeInterpreter) throws LogException, IOException {
		this.currentFolderTreeInterpreter = folderTreeInterpreter;
		this.containerId = containerId;
		this.containerPath = containerPath;
		this.directoryStack.clear();

		try {
			scan(archive);
		} finally {
			// After the container fields are cleared, any level still on the stack is ended; this
			// matters only when scan throws partway, since a normal scan has already ended every
			// level.
			this.containerId = null;
			this.containerPath = null;

			// Terminate directories
			while (!this.directoryStack.isEmpty())
				endDirectory(this.directoryStack.size() - 1);

			this.currentFolderTreeInterpreter = null;
		}
	}

	/**
	 * Holds one started level until a file needs it; processed records whether the interpreter has
	 * seen startDirectory, so end sends endDirectory only for levels that were reported.
	 */
	private static class Directory {
		private final String directoryId;
		private final String directoryName;
		private final String directoryPath;
		private boolean processed = false;

		Directory(String directoryId, String directoryName, String directoryPath) {
			this.directoryId = directoryId;
			this.directoryName = directoryName;
			this.directoryPath = directoryPath;
		}

		void start(IFolderTreeInterpreter folderTreeInterpreter) {
			if (!this.processed) {
				this.processed = true;
				folderTreeInterpreter.startDirectory(this.directoryId,
						this.directoryName, this.directoryPath);
			}
		}

		void end(IFolderTreeInterpreter folderTreeInterpreter) {
			if (this.processed)
				folderTreeInterpreter.endDirectory();
		}
	}

	private final LinkedList<Directory> directoryStack = new LinkedList<Directory>();

	@Override
	protected void startDirectory(String directoryId, String directoryName,
			String realDirectoryName, String directoryPath, int level) {
		this.directoryStack.addLast(new Directory(directoryId, directoryName,
				directoryPath));

	}

	@Override
	protected void endDirectory(int level) {
		// The level is ignored: the reader ends levels deepest first, which matches removing from
		// the end of the stack.
		this.directoryStack.removeLast().end(
				this.currentFolderTreeInterpreter);
	}

	@Override
	protected void startFile(String fileId, String fileName,
			String filePath, long size) {
		// The stack runs from outermost to innermost, so pending levels are reported parent first;
		// Directory.start skips levels already reported.
		for (Directory directory : this.directoryStack)
			directory.start(this.currentFolderTreeInterpreter);
		// The interpreter takes size before filePath, unlike this method's own parameter order.
		this.currentFolderTreeInterpreter.startFile(fileId, fileName,
				size, filePath);
	}

	@Override
	protected void endFile() {
		this.currentFolderTreeInterpreter.endFile();
	}

	@Override
	protected void startTextFile(String fileId, String fileName,
			String filePath, long size, String content) {
		for (Directory directory : this.directoryStack)
			directory.start(this.currentFolderTreeInterpreter);
		this.currentFolderTreeInterpreter.startTextFile(fileId, fileName, size,
				filePath, content);

	}

	@Override
	protected void endTextFile() throws IOException, LogException {
		// Text files are closed with the interpreter's endFile, like plain files.
		this.currentFolderTreeInterpreter.endFile();
	}

	@Override
	protected void metaDataProcess(String fileId, String filePath,
			String content, Iterable<IMetadataProcessor> fileMetaDataProcessors) {
		metaDataProcess(fileId, filePath, content,
				fileMetaDataProcessors, this.currentFolderTreeInterpreter);
	}

	/**
	 * Null outside process.
	 */
	protected final String getContainerId() {
		return this.containerId;
	}
}
