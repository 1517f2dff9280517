/*
 * Walks the entries of an archive iterator in order and turns them into nested directory and file
 * events for subclasses. For each entry it takes the directory part of the path. When that differs
 * from the open chain, scanFolders ends the levels that no longer match and starts the new ones,
 * keeping the chain in the current-directory fields that the calls share. A file then gets an id
 * and path built from that chain and goes to scanContainer when testContainer returns criteria, or
 * else to scanFile, which may read the entry as text and run metadata processors around the file
 * events. A directory that adjustDirectoryName rejects is skipped together with every entry below
 * it.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;
import com.brinorix.util.StringHelper;
import com.brinorix.util.io.ArchiveIterator;
import com.brinorix.util.io.FolderIterator;
import com.brinorix.util.io.MemoryArchiveIterator;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;

public abstract class FolderTreeArchiveReader<ArchEntry, ContainerCriteria> {
	/**
	 * Adapts one archive entry type to the three facts the scan needs: size, path and whether it
	 * is a directory.
	 */
	public static interface EntryHandler<ArchEntry> {
		long getSize(ArchEntry arch);

		String getPath(ArchEntry arch);

		boolean isDirectory(ArchEntry arch);
	}

	public static final EntryHandler<File> FILE = new EntryHandler<File>() {
		public long getSize(File file) {
			return file.length();
		}

		public String getPath(File file) {
			return FolderIterator.getRelativePath(file);
		}

		public boolean isDirectory(File file) {
			return file.isDirectory();
		}
	};
	/**
	 * ZipEntry.getSize returns -1 while the size is not yet known, which is why scanFile reads the
	 * size again after reading an entry.
	 */
	public static final EntryHandler<ZipEntry> ZIP = new EntryHandler<ZipEntry>() {
		public long getSize(ZipEntry entry) {
			return entry.getSize();
		}

		public String getPath(ZipEntry entry) {
			return entry.getName();
		}

		public boolean isDirectory(ZipEntry entry) {
			return entry.isDirectory();
		}
	};
	/**
	 * Memory entries are never directories, so their directory part comes only from their path.
	 */
	public static final EntryHandler<MemoryArchiveIterator.Entry> MEMORY = new EntryHandler<MemoryArchiveIterator.Entry>() {
		public long getSize(MemoryArchiveIterator.Entry entry) {
			return entry.getSize();
		}

		public String getPath(MemoryArchiveIterator.Entry entry) {
			return entry.getPath();
		}

		public boolean isDirectory(MemoryArchiveIterator.Entry entry) {
			return false;
		}
	};
	protected final EntryHandler<ArchEntry> entryHandler;
	/**
	 * Set only through setMetadataProcessor; while it is null, no file gets metadata processors.
	 */
	private MetadataProcessorWrapper<?> metaDataProcessorWrapper;

	protected FolderTreeArchiveReader(EntryHandler<ArchEntry> entryHandler) {
		this.entryHandler = entryHandler;
	}

	/**
	 * Tested against file names in testTextFile; when null, no file is read as text unless
	 * processors ask for its content.
	 */
	private IFilepathMatcher contentMatcher = null;
	/**
	 * Path of the open directory chain, null at the archive root; scanFolders rebuilds it level by
	 * level.
	 */
	private String relativeDirectoryPath = null;
	/**
	 * Id of the open directory chain, starting from the empty string at the root.
	 */
	private String currentDirectoryId = "";
	/**
	 * Directory path last accepted by scanFolders; null makes the next entry rebuild the chain.
	 */
	private String currentDirectoryPath = null;
	private List<String> currentDirectoryNames = new ArrayList<String>();
	/**
	 * Number of open levels; endDirectory is called for levels below this count, deepest first.
	 */
	private int currentDirectoryNamesNb = 0;

	protected String buildPortablePath(String containerPath,
			String relativeDirectoryPath) {
		final String result = FileHelper.buildPortableFilePath(containerPath,
				relativeDirectoryPath);
		return result;
	}

	/**
	 * The default ignores depth and the unadjusted name; a subclass can use them to shape each
	 * level's path.
	 */
	protected String buildPortablePath(String containerPath,
			String relativeDirectoryPath, int depth, String realDirectoryName) {
		return FileHelper.buildPortableFilePath(containerPath, relativeDirectoryPath);
	}

	protected String buildPortableId(String containerId, String relativeId) {
		final String result = FileHelper.buildPortableFilePath(containerId,
				relativeId);
		return result;
	}

	protected String buildPortableId(String containerId, String relativeId,
			int depth, String realDirectoryName) {
		return FileHelper.buildPortableFilePath(containerId, relativeId);
	}

	/**
	 * Returns null by default, so every file goes to scanFile; non-null criteria send the file to
	 * scanContainer instead.
	 */
	protected ContainerCriteria testContainer(String containerId,
			String containerName, String containerPath) {
		return null;
	}

	protected void scan(ArchiveIterator<ArchEntry> archive) throws IOException, LogException {
		// Directory path rejected by scanFolders; later entries whose directory path starts with
		// it are skipped.
		String forbiddenDirectoryPath = null;
		// The chain state is reset, so one reader can scan several archives one after another.
		this.relativeDirectoryPath = null;
		this.currentDirectoryId = "";
		this.currentDirectoryPath = null;
		this.currentDirectoryNames.clear();
		this.currentDirectoryNamesNb = 0;
		String containerId, containerPath;
		try {
			// A first hasNextEntry call probes the archive; an IllegalArgumentException here is
			// logged as a scanner failure and the archive yields no events.
			archive.hasNextEntry();
		} catch (IllegalArgumentException e) {
			Logging.warn(e,
					"cast.dmt.engine.foldertree.containerScannerFailure",
					"CONTAINER_SCANNER_CLASS", getClass(), "PATH_ID",
					getCurrentArchivePath());
			return;
		}
		while (archive.hasNextEntry()) {
			final ArchEntry entry = archive.nextEntry();
			final String entryPath = FileHelper.getPortablePath(entryHandler
					.getPath(entry));
			final String fileName = FileHelper.getFileName(entryPath);
			// Removes the file name's length from the end, so if getFileName gives c.txt for
			// a/b/c.txt, this leaves a/b/.
			String directoryPath = entryPath.substring(0, entryPath.length()
					- fileName.length());
			long size = entryHandler.getSize(entry);
			boolean isDirectory = entryHandler.isDirectory(entry);
			if (isDirectory)
				directoryPath = entryPath;

			// Skip entries below a rejected directory
			if ((forbiddenDirectoryPath != null)
					&& directoryPath.startsWith(forbiddenDirectoryPath))
				continue;

			// scanFolders runs only when the directory changes; its result replaces the rejected
			// path, or clears it with null.
			if (!directoryPath.equals(this.currentDirectoryPath)) {
				// update folder information
				forbiddenDirectoryPath = scanFolders(directoryPath);
			}
			// Directory entries stop here after their chain is opened, so an empty directory still
			// reaches startDirectory.
			if ((forbiddenDirectoryPath != null) || isDirectory)
				continue;

			// At the archive root the id is empty and the path null; buildPortableId and
			// buildPortablePath decide how those join the file name.
			containerId = buildPortableId(this.currentDirectoryId, fileName);
			containerPath = buildPortablePath(this.relativeDirectoryPath,
					fileName);

			// handle container
			final ContainerCriteria containerCriteria = testContainer(
					containerId, fileName, containerPath);
			if (containerCriteria != null) {
				scanContainer(archive, containerId, fileName, containerPath,
						size, containerCriteria);
			} else {
				scanFile(archive, containerId, fileName, containerPath, size);
			}

		}
		// Terminate directories
		for (int i = this.currentDirectoryNamesNb - 1; i >= 0; i--) {
			// Ends what is left of the open chain after the last entry, deepest level first.
			endDirectory(i);
		}
	}

	protected abstract String getCurrentArchivePath();

	/**
	 * Returns null when the directory is accepted; when a level is rejected it returns
	 * directoryPath itself, after ending every open level and emptying the chain state.
	 */
	private String scanFolders(String directoryPath) throws IOException {
		// directory path
		final List<String> directoryNames = StringHelper.getStringList(
				directoryPath, "/");
		final int directoryNamesNb = directoryNames.size();

		// calculate level
		int commonDirectoryNamesNb = 0;
		// Only names present in both chains can be shared, so the prefix count stops at the
		// shorter one.
		final int commonDirectoryNamesMaxNb = Math.min(directoryNamesNb,
				this.currentDirectoryNamesNb);
		// Counts the leading names shared with the open chain; with open chain a, b, c and new
		// names a, d, the count is 1, so levels 2 and 1 end and only d starts, at level 1.
		for (; commonDirectoryNamesNb < commonDirectoryNamesMaxNb; commonDirectoryNamesNb++) {
			final String currentDirectoryName = this.currentDirectoryNames
					.get(commonDirectoryNamesNb);
			final String directoryName = directoryNames
					.get(commonDirectoryNamesNb);
			if (!StringHelper.isEqual(currentDirectoryName, directoryName)) {
				break;
			}
		}

		// Terminate
		for (int i = this.currentDirectoryNamesNb - 1; i >= commonDirectoryNamesNb; i--) {
			endDirectory(i);
		}

		// Start root
		this.currentDirectoryId = "";
		this.relativeDirectoryPath = null;

		for (int i = 0; i < commonDirectoryNamesNb; i++) {
			final String directoryRealName = directoryNames.get(i);
			final String directoryName = adjustDirectoryName(directoryRealName,
					i);
			// A shared level was accepted when it was first opened; if adjustDirectoryName now
			// rejects it, the scan stops with IllegalStateException.
			if (directoryName == null)
				throw new IllegalStateException();

			this.currentDirectoryId = buildPortableId(this.currentDirectoryId,
					directoryName, i, directoryRealName);
			this.relativeDirectoryPath = buildPortablePath(
					this.relativeDirectoryPath, directoryName, i,
					directoryRealName);
		}

		// New directories
		for (int i = commonDirectoryNamesNb; i < directoryNamesNb; i++) {
			final String realDirectoryName = directoryNames.get(i);
			final String directoryName = adjustDirectoryName(
					realDirectoryName, i);
			// A rejected level ends and clears the open directory, so the next entry is compared
			// against an empty state.
			if (directoryName == null) {
				// Levels 0 to i-1 are all open here: the shared ones from before and the ones this
				// loop just started, so each of them is ended.
				for (int j = i - 1; j >= 0; j--) {
					endDirectory(j);
				}
				this.currentDirectoryPath = null;
				this.currentDirectoryNames.clear();
				this.currentDirectoryNamesNb = 0;

				return directoryPath;
			}

			this.currentDirectoryId = buildPortableId(this.currentDirectoryId,
					directoryName, i, realDirectoryName);

			this.relativeDirectoryPath = buildPortablePath(
					this.relativeDirectoryPath, directoryName, i,
					realDirectoryName);

			startDirectory(this.currentDirectoryId, directoryName,
					realDirectoryName, this.relativeDirectoryPath, i);
		}
		// The split list itself is kept as the open chain for the next comparison.
		this.currentDirectoryPath = directoryPath;
		this.currentDirectoryNames = directoryNames;
		this.currentDirectoryNamesNb = directoryNamesNb;
		return null;
	}

	protected abstract void startDirectory(String directoryId,
			String directoryName, String realDirectoryName,
			String directoryPath, int level) throws IOException;

	/**
	 * Returning null rejects the directory at that level together with everything below it; the
	 * default accepts every name unchanged.
	 */
	protected String adjustDirectoryName(String directoryName, int level) {
		return directoryName;
	}

	protected abstract void endDirectory(int level) throws IOException;

	/**
	 * The default ignores the container, so its file produces no events.
	 */
	protected void scanContainer(ArchiveIterator<ArchEntry> archive,
			String containerId, String containerName, String containerPath,
			long archiveSize, ContainerCriteria containerCriteria)
			throws IOException, LogException {
		// Nothing to do by default
	}

	// Filepath matcher
	// ****************

	public final void setContentMatcher(IFilepathMatcher contentMatcher) {
		this.contentMatcher = contentMatcher;
	}

	/**
	 * The processor must be a MetadataProcessorWrapper, or the cast throws ClassCastException.
	 */
	public final void setMetadataProcessor(IMetadataProcessor metaDataProcessor) {
		this.metaDataProcessorWrapper = (MetadataProcessorWrapper<?>) metaDataProcessor;
	}

	/**
	 * Only the file name is tested; id and path play no part here.
	 */
	protected boolean testTextFile(String fileId, String fileName,
			String filePath) {
		if ((this.contentMatcher != null) && this.contentMatcher.matches(fileName))
			return true;
		return false;
	}

	protected void scanFile(ArchiveIterator<ArchEntry> archive, String fileId,
			String fileName, String filePath, long size) throws IOException, LogException {
		boolean isTextFile = testTextFile(fileId, fileName, filePath);

		Iterable<IMetadataProcessor> fileMetaDataProcessors = getFileMetaDataProcessors(filePath);
		String content = null;
		if (isTextFile || (fileMetaDataProcessors != null)) {
			// Text file or DMT processors
			content = readTextContent(archive);
			// Refresh the size from the current entry
			size = entryHandler.getSize(archive.currentEntry());
		}
		// When content is null, the file falls back to plain startFile with no processors, so
		// processors never get null content.
		if (content == null) {
			isTextFile = false;
			fileMetaDataProcessors = null;
		}

		// A file read only for its processors still takes the startFile branch, and its content
		// goes to the processors.
		if (isTextFile) {
			startTextFile(fileId, fileName, filePath, size, content);
			if (fileMetaDataProcessors != null)
				metaDataProcess(fileId, filePath,
						content, fileMetaDataProcessors);
			endTextFile();
		} else {
			startFile(fileId, fileName, filePath, size);
			if (fileMetaDataProcessors != null)
				metaDataProcess(fileId, filePath, content,
						fileMetaDataProcessors);
			endFile();
		}
	}

	// DMT processors
	// **************

	protected final Iterable<IMetadataProcessor> getFileMetaDataProcessors(
			String filePath) {
		if (this.metaDataProcessorWrapper == null)
			return null;

		return this.metaDataProcessorWrapper.getTextFileProcessors(filePath);
	}

	/**
	 * Runs the processors only when a wrapper is set, passing on the interpreter the subclass
	 * supplies.
	 */
	protected final void metaDataProcess(String fileId, String filePath,
			String content, Iterable<IMetadataProcessor> fileMetaDataProcessors, IFolderTreeInterpreter folderTreeInterpreter) {
		if (this.metaDataProcessorWrapper != null)
			this.metaDataProcessorWrapper.processTextFile(fileId, filePath, content,
					fileMetaDataProcessors, folderTreeInterpreter);
	}

	/**
	 * Subclasses implement this by calling the final overload with their own interpreter.
	 */
	protected abstract void metaDataProcess(String fileId, String filePath,
			String content, Iterable<IMetadataProcessor> fileMetaDataProcessors);

	// Terminate/start new file
	// ************************

	protected abstract void endFile() throws IOException, LogException;

	protected abstract void startFile(String fileId, String fileName,
			String filePath, long size) throws IOException, LogException;

	// Terminate/start new text file
	// *****************************

	protected abstract void startTextFile(String fileId, String fileName,
			String filePath, long size, String content) throws IOException, LogException;

	protected abstract void endTextFile() throws IOException, LogException;

	// Read text content
	// *****************

	private StringBuffer contentStringBuffer = null;

	/**
	 * One buffer is reused for every read: it is emptied first, and the result is a new String
	 * from toString.
	 */
	private String readTextContent(ArchiveIterator<ArchEntry> archive) {
		// Initialize string buffer
		if (this.contentStringBuffer == null)
			this.contentStringBuffer = new StringBuffer();
		else
			this.contentStringBuffer.setLength(0);

		Reader reader = null;
		try {
			@SuppressWarnings("resource")
			final BufferedInputStream is = new BufferedInputStream(archive
					.openEntry());
			// An InputStreamReader given no charset decodes with the platform default charset.
			reader = new InputStreamReader(is);
			// When readFile reports failure the content is dropped, and the finally block closes
			// the reader.
			if (!FileHelper.readFile(null, reader, this.contentStringBuffer))
				return null;
			reader.close();
			// Cleared after a successful close so the finally block does not close it a second
			// time.
			reader = null;
		} catch (IOException e) {
			Logging.detail(e, "cast.dmt.engine.foldertree.readArchiveTextContentError");
			return null;
		} finally {
			if (reader != null) {
				// Safe closing for readFile fallback
				try {
					reader.close();
				} catch (IOException e) {
					Logging.detail(e, "cast.dmt.engine.foldertree.readArchiveTextContentCloseFallbackError");
				}
			}
		}

		return this.contentStringBuffer.toString();
	}
}
