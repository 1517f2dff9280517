/*
 * Walks one or more root folders below a main directory and reports what it finds as nested
 * start/end events to the IFolderTreeInterpreter given to process. process writes the tree header,
 * sorts the root paths, and for each root that exists opens RootParent events for the folders
 * leading down to it. It then lets the inherited scan drive a FolderIterator whose callbacks
 * forward directories, files and containers to the interpreter. testContainer picks a registered
 * scanner by file id, name and path, and scanContainer either reports the entry as a nested
 * container or falls back to scanFile. The interpreter and the relative-path flag live in fields
 * only while one process call runs, so the callbacks rely on that call.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;
import com.brinorix.util.io.ArchiveIterator;
import com.brinorix.util.io.FolderIterator;
import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class FolderTreeFileSystemReader extends FolderTreeArchiveReader<File, FolderTreeArchiveScanner<?>> implements IFolderTreeReader {

	/**
	 * Type passed to startRoot for each root; the file-system test subclass returns it as the
	 * expected root type.
	 */
	public static final String	FILE_SYSTEM_ROOT_TYPE = "directory";
	
	/**
	 * Directory that root folder paths are resolved against; the upward walk in process stops when
	 * it reaches this File.
	 */
	private final File mainRootFile;
	private final String packageId;
	private final String packageName;
	private final String packageType;
	private final String versionId;
	/**
	 * Absolute form of the connection path in portable notation, reported both as the tree path
	 * and as the current archive path.
	 */
	private final String connectionPath;
	/**
	 * Root folder paths in portable notation; process sorts this array in place, so its order
	 * changes after the first call.
	 */
	private final String[] rootFolderPaths;

	/**
	 * Scanners tried in insertion order by testContainer; add them before process runs.
	 */
	private final ArrayList<FolderTreeArchiveScanner<?>> containerScanners = new ArrayList<>();
	
	/**
	 * Set at the start of process and cleared in its finally block; every event callback forwards
	 * to it.
	 */
	private IFolderTreeInterpreter currentFolderTreeInterpreter;
	/**
	 * When false, every path handed to the interpreter is null, including those built through
	 * buildPortablePath.
	 */
	private boolean currentBuildRelativePath;
	
	/**
	 * Number of path segments from mainRootFile down to the current root, recomputed for each
	 * root; directory events at a smaller depth are dropped.
	 */
	private int normalizedRootDepth;
	
	public FolderTreeFileSystemReader(final String packageId, final String packageName, final String packageType, final String versionId, final String connectionPath, final String ... rootFolderPaths) 
	{
		super(FILE);
		
		this.packageId = packageId;
		this.packageName = packageName;
		this.packageType = packageType;
		this.versionId = versionId;
		mainRootFile = new File(connectionPath);
		// The absolute path is taken first, so a relative connection path is reported resolved
		// against the working directory.
		this.connectionPath = FileHelper.getPortablePath(mainRootFile.getAbsolutePath());
		this.currentFolderTreeInterpreter = null;
		this.currentBuildRelativePath = false;
	
		this.rootFolderPaths = new String[rootFolderPaths.length];
		int pathIndex = 0;
		for (String path : rootFolderPaths)
		{
			this.rootFolderPaths[pathIndex++] = FileHelper.getPortablePath(path);
		}
		
	}
	
	@Override
	protected String getCurrentArchivePath() {
		return connectionPath;
	}

	
	
	@Override
	protected final String buildPortablePath(String currentPortablePath, String childName)
	{
		// Returning null here keeps relative paths from being built during the scan when the
		// caller did not ask for them.
		return currentBuildRelativePath ? super.buildPortablePath(currentPortablePath, childName) : null;
	}
	
	@Override
	protected final String adjustDirectoryName(String directoryName, int depth)
	{
		return super.adjustDirectoryName(directoryName, depth);	
	}

	@Override
	protected final String buildPortableId(String currentPortableId, String childName)
	{
		// Ids are built only through this method, so computePathId and generateRootParents produce
		// the same ids as the inherited scan.
		final String result = super.buildPortableId(currentPortableId, childName);
		return result;
	}
	
	@Override
	public void process(final boolean buildRelativePath, final IFolderTreeInterpreter folderTreeInterpreter) throws LogException 
	{
		currentFolderTreeInterpreter = folderTreeInterpreter;
		currentBuildRelativePath = buildRelativePath;
		
		try
		{
			// Call order on the interpreter is init, open, startTree, the root events, endTree,
			// close, then done.
			currentFolderTreeInterpreter.init();
	
			currentFolderTreeInterpreter.open("");
			currentFolderTreeInterpreter.startTree(packageId, packageName, packageType, versionId, connectionPath);
	
			String previousRootParentPath = "";
			
			// Lexicographic order keeps paths that share leading folders next to each other, so
			// generateRootParents closes and reopens RootParent events only where two consecutive
			// roots diverge.
			Arrays.sort(rootFolderPaths);
			for (String rootFolder : rootFolderPaths)
			{
				File rootFile = new File(mainRootFile, rootFolder);
				if (rootFile.exists())
				{
					String rootName = "";
					String normalizedRootPath = "";
					normalizedRootDepth = 0;
					// Walks up from the root to the main directory; for example "src/main" gives
					// rootName "main", normalizedRootPath "src/main" and a depth of 2.
					while (!rootFile.equals(mainRootFile)) {
						if (rootName.isEmpty()) {
							rootName = rootFile.getName();
						}
						if (normalizedRootPath.isEmpty()) {
							normalizedRootPath = rootFile.getName();
						}
						else {
							normalizedRootPath = rootFile.getName() + FileHelper.PORTABLE_PATH_SEPARATOR + normalizedRootPath;
						}
						++normalizedRootDepth;
						rootFile = rootFile.getParentFile();
					}
					// Closes the RootParent events of the previous root that this root does not
					// share, then opens the missing ones.
					generateRootParents(previousRootParentPath, normalizedRootPath);
					previousRootParentPath = normalizedRootPath;
					currentFolderTreeInterpreter.startRoot(rootFolder, rootName, currentBuildRelativePath ? normalizedRootPath : null, FILE_SYSTEM_ROOT_TYPE);
					// The iterator starts at the main directory with the root's relative path,
					// which is why startDirectory and endDirectory filter on depth.
					final FolderIterator folderIterator = new FolderIterator(mainRootFile, normalizedRootPath)
						{
							@Override
							protected String[] listFiles(final File file) 
							{
								// A null listing stops descent; a null from File.list on a
								// directory means the listing failed, so it is logged and still
								// returned as null.
								if (!file.isDirectory()) return null;
								final String[] filesNames = file.list();
								if (filesNames == null) {
									Logging.managedError("cast.dmt.engine.foldertree.directoryListingFailure");
								}
								return filesNames;
							}
						};
				
					scan(folderIterator);
				
					currentFolderTreeInterpreter.endRoot();
				}
				else
				{
					Logging.warn("cast.dmt.engine.foldertree.rootFolderNotFound", "FOLDER_PATH", rootFile.getAbsolutePath());
				}
			}
			
			// An empty next path closes every RootParent left open by the last existing root.
			generateRootParents(previousRootParentPath, "");
			
			currentFolderTreeInterpreter.endTree();
			
			currentFolderTreeInterpreter.close();
			
			currentFolderTreeInterpreter.done();
		}
		catch(LogException logException)
		{
			// Rethrown as is, so the Throwable branch below does not wrap an already logged error
			// again.
			throw logException;
		}
		catch(IOException ioException)
		{
			throw Logging.error(ioException, "cast.dmt.engine.foldertree.processError", "FILE_PATH", "folders");
		}
		catch(Throwable throwable)
		{
			throw Logging.error(throwable, "cast.dmt.engine.foldertree.unexpectedError", "FILE_PATH", "folders");
		}
		finally
		{
			// On failure endTree, close and done are skipped; only the interpreter reference is
			// cleared.
			currentFolderTreeInterpreter = null;
		}
	}

	
	/**
	 * Folds buildPortableId over the slash-separated pieces; "a/b" becomes
	 * buildPortableId(buildPortableId("", "a"), "b"), the same chain generateRootParents builds
	 * one level at a time.
	 */
	private String computePathId(String path)
	{
		String pathId = "";
		int slashPos = path.indexOf('/');
		while (true) {
			String pathPiece;
			if (slashPos != -1) {
				pathPiece = path.substring(0, slashPos);
			}
			else {
				pathPiece = path;
			}
			pathId = buildPortableId(pathId, pathPiece);		
			if (slashPos == -1) {
				break;
			}
			path = path.substring(slashPos + 1);
			slashPos = path.indexOf('/');
		}
		return pathId;
	}
	
	/**
	 * For previous "a/b/c" and next "a/d/e": the loop closes the "a/b" parent, stops at "a/"
	 * because next starts with it, then opens "a/d" with an id chained from the id of "a"; the
	 * last segment is the root itself and is never a RootParent.
	 */
	private void generateRootParents(final String previousPath, final String nextPath) {
		
		int slashPos = previousPath.lastIndexOf('/');
		while (slashPos != -1) {
			final String startPath = previousPath.substring(0, slashPos);
			if (nextPath.equals(startPath) || nextPath.startsWith(previousPath.substring(0, slashPos+1))) {
				break;
			}
			else {
				currentFolderTreeInterpreter.endRootParent();
				slashPos = previousPath.lastIndexOf('/', slashPos-1);
			}
		}
		
		String rootParentId = "";
	
		// When nothing is shared, slashPos stays -1 and the id chain restarts from the empty
		// string.
		if (slashPos != -1) {
			final String commonPath = previousPath.substring(0, slashPos);
			rootParentId = computePathId(commonPath);
		}
	
		// Searching from slashPos+1 skips the shared prefix; with slashPos at -1 it starts at
		// index 0.
		slashPos = nextPath.indexOf('/', slashPos+1);
		while (slashPos != -1) {
			final String currentPath = nextPath.substring(0, slashPos);
			final int currentPathSlashPos = currentPath.lastIndexOf('/');
			final String rootParentName = currentPathSlashPos == -1 ? currentPath : currentPath.substring(currentPathSlashPos+1);
			
			rootParentId = buildPortableId(rootParentId, rootParentName);		
			currentFolderTreeInterpreter.startRootParent(rootParentId, rootParentName, currentBuildRelativePath ? currentPath : null);
			
			slashPos = nextPath.indexOf('/', slashPos+1);
		}
	}
	
	@Override
	protected void scanContainer(final ArchiveIterator<File> archive, final String containerId, final String containerName, final String containerPath, final long containerSize, FolderTreeArchiveScanner<?> containerScanner) throws IOException, LogException {
		// When the scanner cannot open the entry as an archive, it is reported as an ordinary file
		// instead.
		if (!processContainer(containerScanner, archive, containerId, containerName, containerSize, containerPath)) {
			scanFile(archive, containerId, containerName, containerPath, containerSize);
		}
	}
	
	/**
	 * The type parameter ties the scanner to the archive type it returns, so the archive can be
	 * passed back to the same scanner's process.
	 */
	private final <T> boolean processContainer(final FolderTreeArchiveScanner<T> scanner, final ArchiveIterator<File> archive, final String containerId, final String containerName, final long containerSize, final String containerPath) throws IOException, LogException {
		
		IOException ioException = null;
		boolean notAContainer = false;
		final InputStream containerStream = archive.openEntry();
		
		try
		{
			// A null archive means the scanner does not recognise the stream as a container.
			final ArchiveIterator<T> containerArchive = scanner.openArchive(containerStream, containerId, containerName, containerSize, containerPath);
			if (containerArchive != null)
			{
				//
				// Start container folder/file ---------------------------------------------
				//

				currentFolderTreeInterpreter.startContainer(containerId, containerName, containerSize, currentBuildRelativePath ? containerPath : null);
				
				//
				// Process folder/files ----------------------------------------------------
				//

				scanner.process(containerArchive, containerId, containerName, containerPath, currentFolderTreeInterpreter);
				
				//
				// End container folder/file -----------------------------------------------
				// 

				currentFolderTreeInterpreter.endContainer();
			}
			else
			{
				notAContainer = true;
			}
		}
		catch (IOException ioe)
		{
			// Kept instead of thrown, so the entry is still closed before the error leaves the
			// method.
			ioException = ioe;
		}
		finally
		{
			try 
			{
				// The entry is closed on every path, including after a failure inside the
				// container scan.
				archive.closeEntry();
			} 
			catch (IOException ioe)
			{
				// A close failure is recorded only when no earlier error exists, so the first
				// error is the one thrown.
				if (ioException == null)
				{
					ioException = ioe;
				}
			}
		}
		
		// A failure to close the entry is ignored when it is not a container
		if (notAContainer)
		{
			return false;
		}
		
		// Reached only for a real container; the first recorded error is thrown after the entry
		// has been closed.
		if (ioException != null)
		{
			throw ioException;
		}
		
		return true;
	}
	
	@Override
	protected FolderTreeArchiveScanner<?> testContainer(final String fileId, final String fileName, final String filePath) 
	{
		for (FolderTreeArchiveScanner<?> scanner : containerScanners)
		{
			// The first matching scanner wins, so registration order decides between scanners that
			// match the same file.
			if (scanner.matches(fileId, fileName, filePath))
			{
				//
				// File path matches one of the container extension or matcher
				//
	
				return scanner;
			}
		}
		
		// Null means the file is not treated as a container.
		return null;
	}

	@Override
	public void addContainerScanner(FolderTreeArchiveScanner<?> containerScanner)
	{
		// Duplicates are kept; a scanner added twice is still tried in its first position.
		containerScanners.add(containerScanner);
	}

	/**
	 * File events ---------------------------------------------------------------------------------
	 */
	
	//
	// Only for normal files.
	//
	
	@Override
	protected void startFile(String fileId, String fileName, String filePath, long fileSize) {
		currentFolderTreeInterpreter.startFile(fileId, fileName, fileSize, currentBuildRelativePath ? filePath : null);
	}

	@Override
	protected void endFile() {
		currentFolderTreeInterpreter.endFile();
	}

	//
	// Only for text files
	//

	@Override
	protected void startTextFile(String fileId, String fileName, String filePath, long fileSize, String content) {
		currentFolderTreeInterpreter.startTextFile(fileId, fileName, fileSize, currentBuildRelativePath ? filePath : null, content);
	}

	@Override
	protected void endTextFile() {
		// Text files close with the same interpreter event as plain files.
		currentFolderTreeInterpreter.endFile();
	}


	@Override
	protected void metaDataProcess(String fileId, String filePath, String content, Iterable<IMetadataProcessor> fileMetaDataProcessors) {
		// Passes the current interpreter, so metadata is reported inside the open file element.
		metaDataProcess(fileId, filePath, content, fileMetaDataProcessors, currentFolderTreeInterpreter);
	}



	/**
	 * Directory events -----------------------------------------------------------------------------
	 */
	
	@Override
	protected void startDirectory(String directoryId, String directoryName, String rootId, String directoryPath, final int depth) {
		// Directories above the root folder level are not reported.
		if (depth >= normalizedRootDepth) {
			currentFolderTreeInterpreter.startDirectory(directoryId, directoryName, currentBuildRelativePath ? directoryPath : null);
		}
	}

	@Override
	protected void endDirectory(final int depth) {
		// Directories above the root folder level are not reported.
		if (depth >= normalizedRootDepth) {
			currentFolderTreeInterpreter.endDirectory();
		}
	}
	
}
