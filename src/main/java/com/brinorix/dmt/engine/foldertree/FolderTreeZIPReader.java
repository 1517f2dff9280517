/*
 * Reads a folder-tree package stored as a ZIP and replays it to an interpreter as tree, metadata,
 * root-parent, root, directory, file and container events. process opens the ZIP, and
 * collectEntries parses the FolderTree.content entry into folderTreeContent and returns the other
 * entries. The roots are then checked and sorted by path, and the entries are sorted so that each
 * root's entries are contiguous and roots follow that path order, with meta entries last. During
 * the inherited scan, generateRootParents opens and closes the path prefixes shared by consecutive
 * roots and emits roots that have no entries. The interpreter, the path flag and the root cursor
 * are instance state set at the start of process and read by the callbacks, so calls to process on
 * one instance must not overlap.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.dmt.engine.foldertree.FolderTreeContent.Root;
import com.brinorix.java.IterableHelper;
import com.brinorix.util.FileHelper;
import com.brinorix.util.StringHelper;
import com.brinorix.util.io.ArchiveIterator;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.BufferedInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.NoSuchFileException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class FolderTreeZIPReader
	extends FolderTreeArchiveReader<ZipEntry,FolderTreeArchiveScanner<?>>
	implements IFolderTreeReader
{
	/**
	 * Name of the entry that holds the tree descriptor and the root list; collectEntries parses it
	 * wherever it appears and never adds it to the scanned entries.
	 */
	public final static String		CONTENT_FILE_NAME		= "FolderTree.content";
	private final static String		META_ROOT_NAME			= "meta";
	/**
	 * Used together with an equality test on META_ROOT_NAME, so both the "meta" entry and anything
	 * under "meta/" count as metadata, while a name such as "metadata/x" does not.
	 */
	private final static String		META_ROOT_PATH_START	= META_ROOT_NAME + '/';

	/**
	 * Interpreters of this type receive the meta root's entries between startMetaRoot and
	 * endMetaRoot. For any other interpreter, process sets ignoreMetaRoot and collectEntries drops
	 * those entries, so the casts in startDirectory and endDirectory are reached only for this
	 * type.
	 */
	public interface IFolderTreeInterpreterWithMetaRoot
		extends IFolderTreeInterpreter
	{
		void startMetaRoot();

		void endMetaRoot();
	}

	/**
	 * Ascending id order, used only to check that root ids run 1, 2, 3 and so on.
	 */
	static class RootComparatorById
		implements Comparator<Root>
	{
		@Override
		public int compare(Root _root1, Root _root2)
		{
			return _root1.getId() - _root2.getId();
		}

	}

	/**
	 * Ascending path order, which is the order in which roots and their entries are emitted.
	 */
	static class RootComparatorByPath
		implements Comparator<Root>
	{
		@Override
		public int compare(Root _root1, Root _root2)
		{
			return StringHelper.compare(_root1.getPath(), _root2.getPath());
		}

	}

	/**
	 * Keeps the entries of one root together and orders the roots by root path, with every meta
	 * entry last. A non-meta entry's top-level name is a numeric root id, which is mapped to its
	 * root path. For example, with root 1 at "b/x" and root 2 at "a/y", "2/f.c" sorts before
	 * "1/a.c" even though "1" comes before "2".
	 */
	class ZipEntryComparator
		implements Comparator<ZipEntry>
	{
		/**
		 * Takes the first path segment as the root id, or the whole name for a top-level entry
		 * such as "3", and returns that root's path from the parsed content.
		 */
		private String getEntryRootPath(String _entryPath)
		{
			int slashPos = _entryPath.indexOf('/');

			String entry1RootIdStr = (slashPos == -1) ? _entryPath : _entryPath.substring(0, slashPos);
			int entry1RootId = Integer.parseInt(entry1RootIdStr);
			Root root = folderTreeContent.getRoot(entry1RootId);
			return root.getPath();
		}

		@Override
		public int compare(ZipEntry _entry1, ZipEntry _entry2)
		{
			String entry1Name = _entry1.getName();
			String entry2Name = _entry2.getName();

			boolean entry1InMeta = META_ROOT_NAME.equals(entry1Name) || entry1Name.startsWith(META_ROOT_PATH_START);
			boolean entry2InMeta = META_ROOT_NAME.equals(entry2Name) || entry2Name.startsWith(META_ROOT_PATH_START);

			if (entry1InMeta)
			{
				if (entry2InMeta)
					return StringHelper.compare(entry1Name, entry2Name);

				return +1; // Meta last
			}
			if (entry2InMeta)
				return -1; // Meta last

			// Neither entry is in the meta root, so they are compared by root path first and then
			// by entry name within the same root.
			String entry1RootPath = getEntryRootPath(entry1Name);
			String entry2RootPath = getEntryRootPath(entry2Name);

			int rootDiff = StringHelper.compare(entry1RootPath, entry2RootPath);
			if (rootDiff != 0)
				return rootDiff;

			return StringHelper.compare(entry1Name, entry2Name);
		}
	}

	// Content read from FolderTree.content
	private final FolderTreeContent				folderTreeContent	= new FolderTreeContent();

	private final String						zipFilePath;
	/**
	 * Scanners are kept in registration order; testContainer returns the first one that matches,
	 * so an earlier registration wins over a later one.
	 */
	private final ArrayList<FolderTreeArchiveScanner<?>> containerScanners	= new ArrayList<FolderTreeArchiveScanner<?>>();

	// Populated based on FolderTree.content
	private Root[]								roots;
	/**
	 * Index, in the path-sorted roots array, of the last root that was emitted or reached. It
	 * equals roots.length once every root is done, after which generateRootParents(String) returns
	 * immediately.
	 */
	private int									lastProcessedRootPathIndex;	// -1 until a root has been
																	// processed

	// Instance specific settings
	private boolean								ignoreMetaRoot;

	// Used internally
	private IFolderTreeInterpreter folderTreeInterpreter = null;
	/**
	 * Copied from recomputeFile. When false, the portable path hooks return null instead of
	 * root-relative paths, while portable ids are still computed.
	 */
	private boolean buildRelativePath;
	/**
	 * Set by adjustDirectoryName for each top-level directory and read by endDirectory at depth 0
	 * to choose between endMetaRoot and endRoot.
	 */
	private boolean lastRootWasMetaRoot;

	public FolderTreeZIPReader(final String _zipFilePath)
	{
		super(ZIP);
		this.zipFilePath = _zipFilePath;
	}

	/**
	 * Opening failures are reported before any state is set: a missing file gives the fileNotFound
	 * message id and any other I/O error gives processError. After that the interpreter and flags
	 * are stored for the callbacks, and ignoreMetaRoot follows from whether the interpreter can
	 * take a meta root.
	 */
	@Override
	public void process(boolean recomputeFile, IFolderTreeInterpreter interpreter) throws LogException
	{
		ZipFile zipFile;
		try
		{
			zipFile = new ZipFile(zipFilePath);
		}
		catch (FileNotFoundException | NoSuchFileException fnfe)
		{
			throw Logging.error(fnfe, "cast.dmt.engine.foldertree.fileNotFound", "FILE_PATH", zipFilePath);
		}
		catch (IOException ioe)
		{
			throw Logging.error(ioe, "cast.dmt.engine.foldertree.processError", "FILE_PATH", zipFilePath);
		}

		folderTreeInterpreter = interpreter;
		buildRelativePath = recomputeFile;
		ignoreMetaRoot = !(interpreter instanceof IFolderTreeInterpreterWithMetaRoot);

		try
		{
			process(zipFile);
			// Closing on success and then nulling the reference stops the finally block from
			// closing the file a second time. On failure the finally block closes it and only logs
			// a close error, so the exception already in flight is the one thrown.
			zipFile.close();
			zipFile = null;
		}
		catch (LogException le)
		{
			// LogExceptions pass through unchanged; other I/O failures become processError and
			// anything else becomes unexpectedError, each naming the ZIP path.
			throw le;
		}
		catch (IOException ioe)
		{
			throw Logging.error(ioe, "cast.dmt.engine.foldertree.processError", "FILE_PATH", zipFilePath);
		}
		catch (Throwable t)
		{
			throw Logging.error(t, "cast.dmt.engine.foldertree.unexpectedError", "FILE_PATH", zipFilePath);
		}
		finally
		{
			// Cleared on every exit, so the reader does not keep the interpreter after the call.
			folderTreeInterpreter = null;
			try
			{
				if (zipFile != null)
					zipFile.close();
			}
			catch (IOException ioe)
			{
				Logging.managedError(ioe, "cast.dmt.engine.foldertree.processError", "FILE_PATH", zipFilePath);
			}
		}
	}

	/**
	 * A null path stays null; otherwise the base class path is returned only when relative paths
	 * were requested.
	 */
	@Override
	protected final String buildPortablePath(String _path, String _name)
	{
		if (_path == null)
			return null;

		return buildRelativePath ? super.buildPortablePath(_path, _name) : null;
	}

	/**
	 * Below the top level, the two-argument form applies. At depth 0 the directory name is a root
	 * id, so the path comes from the content: id "1" with root path "pkg" gives "pkg". The meta
	 * root has no path.
	 */
	@Override
	protected String buildPortablePath(String _currentPortablePath, String _containerPortablePath,
		int _directoryDepth, String _directoryPortablePath)
	{
		if (!buildRelativePath)
			return null;

		if (_directoryDepth > 0)
			return buildPortablePath(_currentPortablePath, _containerPortablePath);

		// _directoryPortablePath = id of the root
		if (META_ROOT_NAME.equals(_directoryPortablePath)) // TODO String comparison
			return null;

		Root root = getRoot(_directoryPortablePath);
		return FileHelper.getPortablePath(root.getPath());
	}

	@Override
	protected final String buildPortableId(String _currentPortableId, String _containerPortableId)
	{
		if (_currentPortableId == null)
			return null;

		String result = super.buildPortableId(_currentPortableId, _containerPortableId);

		return result;
	}

	/**
	 * Same split as the path variant but without the buildRelativePath check, so a root's id is
	 * always derived from its root path through computePathId.
	 */
	@Override
	protected String buildPortableId(String _currentPortableId, String _containerPortableId, int _directoryDepth,
		String _directoryPortablePath)
	{
		if (_directoryDepth > 0)
			return buildPortableId(_currentPortableId, _containerPortableId);

		// _directoryPortablePath = id of the root
		if (META_ROOT_NAME.equals(_directoryPortablePath)) // TODO String comparison
			return null;

		Root root = getRoot(_directoryPortablePath);
		return computePathId(FileHelper.getPortablePath(root.getPath()));
	}

	/**
	 * The steps must run in this order. The content has to be parsed before the roots can be
	 * sorted and entry names mapped to root paths. The interpreter has to be opened and given the
	 * tree header and the metadata before the scan emits any root.
	 */
	protected void process(ZipFile _zipFile)
		throws LogException, IOException
	{
		final List<ZipEntry> entries;
		// Reads folderTreeContent and metadata
		try
		{
			entries = collectEntries(_zipFile, ignoreMetaRoot, folderTreeContent);
		}
		catch (IllegalStateException ise)
		{
			// Failures while listing entries or parsing the content entry are both reported as
			// readError.
			throw Logging.error(ise, "cast.dmt.engine.foldertree.readError");
		}
		catch (IOException ioe)
		{
			throw Logging.error(ioe, "cast.dmt.engine.foldertree.readError");
		}

		// Sort roots per id
		roots = IterableHelper.toArray(folderTreeContent.getRoots(), new Root[0]);
		Arrays.sort(roots, new RootComparatorById());

		// Check root ids are consecutive
		int expectedId = 1;
		// Once sorted, the ids must be exactly 1..n. Ids 1, 2, 4 fail at the third root (4 instead
		// of 3), and so do a duplicate such as 1, 1 or a list that starts at 0.
		for (Root root : roots)
			if (root.getId() != expectedId++)
				throw Logging.error("cast.dmt.engine.foldertree.corruptedRootList");

		// Sort roots per path
		Arrays.sort(roots, new RootComparatorByPath());
		// The cursor restarts on each call, before the scan walks the roots in path order.
		lastProcessedRootPathIndex = -1;

		// Sort Entries to match roots array order
		Collections.sort(entries, new ZipEntryComparator());

		// Open folderTree
		folderTreeInterpreter.init();
		folderTreeInterpreter.open("");
		folderTreeInterpreter.startTree(folderTreeContent.getId(), folderTreeContent.getName(),
			folderTreeContent.getType(), folderTreeContent.getVersion(), folderTreeContent.getPath());

		// Record META DATA
		for (TreeFile.Metadata meta : folderTreeContent.getMetaData())
			folderTreeInterpreter.addMetadata(meta.getName(), meta.getValue());

		// Reset so that a run never starts with the flag left by the previous run.
		lastRootWasMetaRoot = false;

		// Entries reach the scan in the sorted order, which lets roots be emitted in path order
		// with the meta root last.
		scan(ArchiveIterator.buildZip(_zipFile, entries));

		// Close Roots if needed
		generateRootParents(null);

		// Close folderTree
		folderTreeInterpreter.endTree();
		folderTreeInterpreter.close();
		folderTreeInterpreter.done();
	}

	/**
	 * Folds each '/'-separated piece into an id through buildPortableId, starting from an empty
	 * id, so "a/b" becomes buildPortableId(buildPortableId("", "a"), "b"). A path with no slash is
	 * a single piece.
	 */
	private String computePathId(String _path)
	{
		String pathId = "";

		int slashPos = _path.indexOf('/');
		for (;;)
		{
			String pathPiece = (slashPos != -1) ? _path.substring(0, slashPos) : _path;

			pathId = buildPortableId(pathId, pathPiece);

			if (slashPos == -1)
				return pathId;

			_path = _path.substring(slashPos + 1);
			slashPos = _path.indexOf('/');
		}
	}

	/**
	 * Moves the open root parents from previousPath's parent directories to nextPath's. Working
	 * back from previousPath's last slash, it closes each prefix that nextPath does not share and
	 * stops at the first shared one. It then opens each remaining parent of nextPath, chaining ids
	 * from the shared prefix's id. From "a/b/c" to "a/d/e", "a/b" is closed, "a" is kept and "a/d"
	 * is opened. The last segment, the root itself, is never opened here. An empty previousPath
	 * closes nothing, and an empty nextPath closes every parent.
	 */
	private void generateRootParents(String _previousPath, String _nextPath)
	{
		int slashPos = _previousPath.lastIndexOf('/');
		for (; slashPos != -1; slashPos = _previousPath.lastIndexOf('/', slashPos - 1))
		{
			final String startPath = _previousPath.substring(0, slashPos);

			// If nextPath equals this prefix or lies under it, this parent and every parent above
			// it stay open.
			if (_nextPath.equals(startPath) || _nextPath.startsWith(_previousPath.substring(0, slashPos + 1)))
				// Continue current root parents
				break;

			// Close root parent
			folderTreeInterpreter.endRootParent();
		}

		// With no shared prefix, the chain of ids starts from empty.
		String rootParentId = "";

		if (slashPos != -1)
		{
			String commonPath = _previousPath.substring(0, slashPos);
			rootParentId = computePathId(commonPath);
		}

		// Open root parents
		for (slashPos = _nextPath.indexOf('/', slashPos + 1); slashPos != -1; slashPos = _nextPath.indexOf('/',
			slashPos + 1))
		{
			// Each prefix of nextPath that ends before a slash is a parent directory, and the
			// segment after its own last slash is its name.
			String currentPath = _nextPath.substring(0, slashPos);

			int currentPathSlashPos = currentPath.lastIndexOf('/');
			String rootParentName = (currentPathSlashPos == -1) ? currentPath
				: currentPath.substring(currentPathSlashPos + 1);
			rootParentId = buildPortableId(rootParentId, rootParentName);

			folderTreeInterpreter.startRootParent(rootParentId, rootParentName, currentPath);
		}
	}

	/**
	 * Emits, in path order, every root between the last one handled and the target. The roots
	 * passed over have no entries in the ZIP, so each is opened and closed empty, with its parents
	 * adjusted around it. The loop stops when it reaches the target, which the caller opens, or at
	 * the end. A null or meta id has no target, so all remaining roots are emitted; this flushes
	 * them both at the final call and before the meta root. With roots "a", "b", "c" and entries
	 * only under "c", reaching "c" emits "a" and "b" first.
	 */
	private void generateRootParents(String _rootId)
	{
		// No roots or all roots processed
		if ((roots.length == 0) || (lastProcessedRootPathIndex >= roots.length))
			return;

		if (META_ROOT_NAME.equals(_rootId))
			_rootId = null;

		Root root = (_rootId == null) ? null : folderTreeContent.getRoot(Integer.parseInt(_rootId));

		// The transition starts from the path of the last root handled, or from an empty path when
		// no root has been handled yet.
		String previousPath = (lastProcessedRootPathIndex == -1) ? "" : roots[lastProcessedRootPathIndex].getPath();

		// When the loop breaks at the end, the cursor is left at roots.length, so later calls
		// return immediately.
		while (lastProcessedRootPathIndex < roots.length)
		{
			lastProcessedRootPathIndex++;
			Root nextRoot = (lastProcessedRootPathIndex < roots.length) ? roots[lastProcessedRootPathIndex] : null;
			String nextPath = (nextRoot == null) ? "" : nextRoot.getPath();

			generateRootParents(previousPath, nextPath);

			// Reached end of roots
			if (nextRoot == null)
				break;

			// Reached the target root, opened by the caller
			if ((root != null) && (root == roots[lastProcessedRootPathIndex]))
				break;

			// Opens and close next root
			int slashPos = nextPath.lastIndexOf('/');
			String rootName = (slashPos == -1) ? nextPath : nextPath.substring(slashPos + 1);
			folderTreeInterpreter.startRoot(computePathId(nextPath), rootName, nextPath, nextRoot.getType());
			folderTreeInterpreter.endRoot();

			previousPath = nextPath;
		}
	}

	/**
	 * Passes straight to the interpreter, whose startFile takes the size before the path id.
	 */
	@Override
	protected void startFile(String _fileId, String _filename,
		String _pathId, long _dataSize)
	{
		folderTreeInterpreter.startFile(_fileId, _filename, _dataSize, _pathId);
	}

	@Override
	protected void endFile()
	{
		folderTreeInterpreter.endFile();
	}

	@Override
	protected void startTextFile(String _fileId, String _filename, String _pathId,
		long _dataLength, String _textContent)
	{
		folderTreeInterpreter.startTextFile(_fileId, _filename, _dataLength, _pathId, _textContent);
	}

	/**
	 * Text files are closed with the same endFile call as binary files.
	 */
	@Override
	protected void endTextFile()
	{
		folderTreeInterpreter.endFile(); // TODO Improve management of text
		// files versus binary files
	}

	@Override
	protected void metaDataProcess(String _fileId, String _filename,
		String _textContent, Iterable<IMetadataProcessor> _metadataProcessors)
	{
		metaDataProcess(_fileId, _filename, _textContent, _metadataProcessors,
			folderTreeInterpreter);
	}

	/**
	 * Nested directories are forwarded as they are. At depth 0 the directory is a root, and
	 * _parentId holds its id or "meta". The roots ahead of it in path order, and the root parents
	 * around it, are emitted first. It is then opened as the meta root, or as a root that gets its
	 * path only when relative paths are on.
	 */
	@Override
	protected void startDirectory(String _directoryId,
		String _directoryName, String _parentId, String _path, int _directoryDepth)
	{
		if (_directoryDepth > 0)
		{
			folderTreeInterpreter.startDirectory(_directoryId, _directoryName, _path);
			return;
		}

		// Top-Level directory is a root

		generateRootParents(_parentId);

		if (META_ROOT_NAME.equals(_parentId))
			((IFolderTreeInterpreterWithMetaRoot) folderTreeInterpreter).startMetaRoot();
		else
		{
			Root root = folderTreeContent.getRoot(Integer.parseInt(_parentId));
			// An id missing from the content means the package does not match its descriptor,
			// which is fatal.
			if (root == null)
				throw Logging.fatal("cast.dmt.engine.foldertree.corruptedSourcePackage");

			String rootPath = buildRelativePath ? root.getPath() : null;

			folderTreeInterpreter.startRoot(_directoryId, _directoryName, rootPath, root.getType());
		}
	}

	/**
	 * Parses a root id string and looks it up; an unknown id is fatal.
	 */
	private Root getRoot(String _rootId)
	{
		Root root = folderTreeContent.getRoot(Integer.parseInt(_rootId));
		if (root == null)
			throw Logging.fatal("cast.dmt.engine.foldertree.corruptedSourcePackage");

		return root;
	}

	/**
	 * A top-level name is a root id and is shown as the last segment of that root's path, so "1"
	 * with path "src/pkg" becomes "pkg"; the meta root keeps its name. The method also records
	 * which kind of top-level directory is current, for endDirectory.
	 */
	@Override
	protected final String adjustDirectoryName(String _directoryName, int _depth)
	{
		if (_depth > 0)
			return super.adjustDirectoryName(_directoryName, _depth);

		// Meta data root
		if (META_ROOT_NAME.equals(_directoryName))
		{
			lastRootWasMetaRoot = true;
			return _directoryName;
		}

		lastRootWasMetaRoot = false;

		Root root = getRoot(_directoryName);

		_directoryName = root.getPath();
		int slashPos = _directoryName.lastIndexOf('/');
		if (slashPos == -1)
			return _directoryName;

		return _directoryName.substring(slashPos + 1);
	}

	/**
	 * At depth 0 this closes what startDirectory opened, chosen by the flag that
	 * adjustDirectoryName set.
	 */
	@Override
	protected void endDirectory(int _depth)
	{
		if (_depth == 0)
		{
			// Close roots
			if (lastRootWasMetaRoot)
				((IFolderTreeInterpreterWithMetaRoot) folderTreeInterpreter).endMetaRoot();
			else
				folderTreeInterpreter.endRoot();
		}
		else
			folderTreeInterpreter.endDirectory();
	}

	/**
	 * Tries to scan the current entry as a nested archive. It returns false, so that scanContainer
	 * falls back to a plain file, when openArchive throws an IOException (which is logged) or
	 * returns null. Once the archive is open, the container is bracketed by startContainer and
	 * endContainer even if scanning throws. A later IOException is logged and still returns true,
	 * so no plain-file fallback follows. The finally block closes the entry unless the success
	 * path already did, and logs a close failure instead of throwing.
	 */
	private final <T> boolean processContainer(FolderTreeArchiveScanner<T> _scanner,
		ArchiveIterator<ZipEntry> _archive, String _fileId, String _fileName, long _fileSize, String _pathId)
			throws IOException, LogException
	{
		InputStream containerStream = _archive.openEntry();
		boolean entryClosed = false;
		try
		{
			ArchiveIterator<T> containerArchive = null;
			try
			{
				containerArchive = _scanner.openArchive(containerStream, _fileId, _fileName, _fileSize, _pathId);
			}
			catch (IOException ioe)
			{
				Logging.warn(ioe, "cast.dmt.engine.foldertree.containerScannerFailure", "CONTAINER_SCANNER_CLASS",
					_scanner.getClass(), "PATH_ID", _fileId);
				// containerArchive is null -> Give up container management
			}

			if (containerArchive != null)
			{
				folderTreeInterpreter.startContainer(_fileId, _fileName, _fileSize, _pathId);
				try
				{
					_scanner.process(containerArchive, _fileId, _fileName, _pathId, folderTreeInterpreter);
				}
				finally
				{
					folderTreeInterpreter.endContainer();
				}

				_archive.closeEntry();
				entryClosed = true;

				return true;
			}
		}
		catch (IOException ioe)
		{
			Logging.warn(ioe, "cast.dmt.engine.foldertree.containerScannerFailure", "CONTAINER_SCANNER_CLASS",
				_scanner.getClass(),
				"PATH_ID", _fileId);
			// Container was handled by this scanner, do not fall back to a plain file
			return true;
		}
		finally
		{
			if (!entryClosed)
			{
				try
				{
					_archive.closeEntry();
				}
				catch (IOException ioe)
				{
					Logging.warn(ioe, "cast.dmt.engine.foldertree.containerCloseFallback", "CONTAINER_SCANNER_CLASS",
						_scanner.getClass(), "PATH_ID", _fileId);
				}
			}
		}

		return false;
	}

	/**
	 * The first matching scanner wins; null means no registered scanner claims this entry.
	 */
	@Override
	protected FolderTreeArchiveScanner<?> testContainer(String _containerId, String _containerName,
		String _containerPath)
	{
		for (final FolderTreeArchiveScanner<?> containerScanner : containerScanners)
			if (containerScanner.matches(_containerId, _containerName, _containerPath))
				return containerScanner;

		return null;
	}

	@Override
	public void addContainerScanner(FolderTreeArchiveScanner<?> _containerScanner)
	{
		containerScanners.add(_containerScanner);
	}

	/**
	 * The entry is treated as a plain file only when the scanner could not open it as an archive.
	 */
	@Override
	protected void scanContainer(ArchiveIterator<ZipEntry> _archive, String _containerId, String _containerName,
		String _containerPath, long _containerSize, FolderTreeArchiveScanner<?> _containerScanner)
			throws IOException, LogException
	{
		if (!processContainer(_containerScanner, _archive, _containerId, _containerName, _containerSize, _containerPath))
			// Process container as a file
			scanFile(_archive, _containerId, _containerName, _containerPath, _containerSize);
	}

	/**
	 * Collects the entries of the ZIP file. The {@link #CONTENT_FILE_NAME} entry is read into the given content and
	 * not returned.
	 * 
	 * @param _zipFile
	 *        ZipFile to collect entries from.
	 * @param _ignoreMetaRoot
	 *        true if the entries of the meta root must be skipped
	 * @param _folderTreeContent
	 *        content filled from {@link #CONTENT_FILE_NAME}
	 * @return the collected entries
	 */
	public static List<ZipEntry> collectEntries(ZipFile _zipFile, boolean _ignoreMetaRoot,
		FolderTreeContent _folderTreeContent)
		throws IOException
	{
		// Entries keep the ZIP's own order here; process sorts them afterwards using the roots
		// parsed from the content entry.
		List<ZipEntry> entries = new ArrayList<ZipEntry>();

		Enumeration<? extends ZipEntry> zipEntries = _zipFile.entries();
		while (zipEntries.hasMoreElements())
		{
			ZipEntry entry = zipEntries.nextElement();

			String entryName = entry.getName();
			if (CONTENT_FILE_NAME.equals(entryName))
			{
				@SuppressWarnings("resource")
				BufferedInputStream inputStream = new BufferedInputStream(_zipFile.getInputStream(entry));
				Reader reader = FileHelper.createUTF8Reader(inputStream);

				FolderTreeContentReader contentReader = new FolderTreeContentReader(entryName, reader);
				contentReader.process(_folderTreeContent);

				continue;
			}

			// TODO Store (and use) metadata

			if (_ignoreMetaRoot)
			{
				// Filters metadata root
				if (entryName.equals(META_ROOT_NAME) || entryName.startsWith(META_ROOT_PATH_START))
					continue;
			}

			entries.add(entry);
		}

		return entries;
	}

	/**
	 * Reports the outer ZIP's path as the current archive.
	 */
	@Override
	protected String getCurrentArchivePath()
	{
		return zipFilePath;
	}
}
