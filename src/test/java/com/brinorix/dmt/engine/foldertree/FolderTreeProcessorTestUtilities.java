package com.brinorix.dmt.engine.foldertree;

import com.brinorix.junit.TmpFolder;
import com.brinorix.util.FileHelper;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.easymock.EasyMock;
import org.easymock.IMocksControl;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;

/**
 * Common functions to test implementations of {@link IFolderTreeProcessor}.
 */
public abstract class FolderTreeProcessorTestUtilities
{
	/**
	 * Test root folder
	 */
	@Rule
	public final TmpFolder tmpRoot = new TmpFolder();

	/**
	 * Root folder for all files.
	 */
	private File testFolder;

	/**
	 * Path of root folder.
	 */
	private String testFolderPath;

	/**
	 * Package identifier
	 */
	private String treeId;

	/**
	 * Package name
	 */
	private String treeName;

	/**
	 * Package type
	 */
	private String treeType;

	/**
	 * Package version
	 */
	private String version;

	/**
	 * Package logical path
	 */
	private String packagePath;

	/**
	 * Flag specifying if relative paths are built
	 */
	private boolean buildRelativePath;

	/**
	 * List of root folder paths.
	 */
	private final List<String> testRootFolderPaths = new ArrayList<>();

	/**
	 * Current root identifier
	 */
	private int currentRootId;

	/**
	 * Stacks used in the creation of directories
	 */
	private final Stack<String> currentDirectoryIds = new Stack<>();
	/**
	 * Paths are pushed and popped together with currentDirectoryIds, so both stacks always have
	 * the same depth.
	 */
	private final Stack<String> currentDirectoryPaths = new Stack<>();

	/**
	 * Identifier of the current folder.
	 */
	private String currentDirectoryId;

	/**
	 * Relative path of the current folder.
	 */
	private String currentDirectoryPath;

	/**
	 * Initialize the test folder.
	 */
	@Before
	public void setupTest()
	{
		// JUnit applies the rule around @Before methods, so the rule is active while the root
		// folder is read.
		testFolder = tmpRoot.getRoot();
		// The path is stored in portable form so makeRelative compares it with portable paths.
		testFolderPath = FileHelper.getPortablePath(testFolder.getAbsolutePath());
	}

	/**
	 * Return the test folder root location.
	 * @return a file.
	 */
	protected final File getTestFolder()
	{
		return testFolder;
	}

	/**
	 * Return the test root folder paths.
	 * @return an array of paths.
	 */
	protected final String[] getTestRootFolderPaths()
	{
		// A new array is returned, so changing it does not change the list.
		return testRootFolderPaths.toArray(new String[0]);
	}

	/**
	 * Specify the expected invocations of {@link IFolderTreeInterpreter#init()},
	 * {@link IFolderTreeInterpreter#open(String)} and
	 * {@link IFolderTreeInterpreter#startTree(String, String, String, String, String)}.
	 * @param folderTreeInterpreter test mock.
	 * @param packageId analyzer package identifier.
	 * @param packageName analyzer package name.
	 * @param packageType analyzer package type.
	 * @param versionId version identifier.
	 * @param connectionPath Logical connection path.
	 */
	protected final void expectStartTree(IFolderTreeInterpreter folderTreeInterpreter,
			String packageId, String packageName, String packageType, String versionId, String connectionPath)
	{
		folderTreeInterpreter.init();
		folderTreeInterpreter.open("");
		// While the mock is in record state, these calls register expectations and run nothing.
		// Under a strict control, their order is checked on replay.
		folderTreeInterpreter.startTree(packageId, packageName, packageType, versionId, buildConnectionFullPath(connectionPath));
		// These fields are shared with the tree-building methods, so this drops whatever building
		// the test tree left behind. It also drops the state of a tree recorded earlier on the
		// same mock, so a second recorded tree (as in scanOneFileWithContentTwice) starts at top
		// level again.
		currentDirectoryId = null;
		currentDirectoryPath = null;
		currentDirectoryIds.clear();
		currentDirectoryPaths.clear();
	}

	/**
	 * Build the full connection path from the logical connection path.
	 * If the full connection path cannot be built (for an archive, for example)
	 * the parameter can be returned directly.
	 * @param connectionPath logical connection path
	 * @return the full connection path
	 */
	protected String buildConnectionFullPath(String connectionPath)
	{
		// The base version expects the logical path unchanged. Override it when the processor
		// reports another form of the path.
		return connectionPath;
	}

	/**
	 * Update the current path and identifier based on the current
	 * folder and file names.
	 * @param dirName folder name to move to.
	 */
	private void pushPathAndId(String dirName)
	{
		// The first-element test looks at the stack, not at a null current id. The first push
		// saves null, so the stack is non-empty afterwards. A top-level name is used as is; deeper
		// names are joined to the parent's id and path. For roots A/A then A/B/A: "A" gives id
		// "A", the root "A" gives "A/A", endRoot pops back to "A", "B" gives "A/B", and the two
		// endRootParent calls pop to "A" and then to the saved null. That leaves the stacks empty,
		// so a later "Z" starts again as a top-level id.
		boolean isFirstElement = currentDirectoryIds.isEmpty();
		currentDirectoryIds.push(currentDirectoryId);
		currentDirectoryPaths.push(currentDirectoryPath);
		currentDirectoryId = isFirstElement
				? dirName
				: FileHelper.getPortablePath(FileHelper.buildFilePath(currentDirectoryId, dirName));
		currentDirectoryPath = isFirstElement
				? dirName
				: FileHelper.getPortablePath(FileHelper.buildFilePath(currentDirectoryPath, dirName));
	}

	/**
	 * Update the current path and identifier to the parent folder.
	 */
	private void popPathAndId()
	{
		// An end with no matching start leaves id and path null instead of throwing
		// EmptyStackException. endTestDirectory has no such guard and throws on an unbalanced
		// call.
		if (currentDirectoryIds.isEmpty())
		{
			currentDirectoryId = null;
			currentDirectoryPath = null;
		}
		else
		{
			currentDirectoryId = currentDirectoryIds.pop();
			currentDirectoryPath = currentDirectoryPaths.pop();
		}
	}

	/**
	 * Specify the expected invocation of
	 * {@link IFolderTreeInterpreter#startRootParent(String, String, String)}.
	 * @param folderTreeInterpreter test mock.
	 * @param rootParentName root parent name.
	 */
	protected final void expectStartRootParent(IFolderTreeInterpreter folderTreeInterpreter, String rootParentName)
	{
		pushPathAndId(rootParentName);
		// With buildRelativePath false, the expected relative path is null.
		String relativeDirectoryPath = buildRelativePath ? currentDirectoryPath : null;
		folderTreeInterpreter.startRootParent(currentDirectoryId, rootParentName, relativeDirectoryPath);
	}

	/**
	 * Specify the expected invocations of
	 * {@link IFolderTreeInterpreter#startRoot(String, String, String, String)}
	 * @param folderTreeInterpreter test mock.
	 * @param rootName root name.
	 * @param rootType root type.
	 */
	protected final void expectStartRoot(IFolderTreeInterpreter folderTreeInterpreter, String rootName, String rootType)
	{
		pushPathAndId(rootName);
		String relativeDirectoryPath = buildRelativePath ? currentDirectoryPath : null;
		folderTreeInterpreter.startRoot(currentDirectoryId, rootName, relativeDirectoryPath, rootType);
	}

	/**
	 * Specify the expected invocations of
	 * {@link IFolderTreeInterpreter#startDirectory(String, String, String)}.
	 * @param folderTreeInterpreter test mock.
	 * @param directoryName directory name.
	 */
	protected final void expectStartDirectory(IFolderTreeInterpreter folderTreeInterpreter, String directoryName)
	{
		pushPathAndId(directoryName);
		String relativeDirectoryPath = buildRelativePath ? currentDirectoryPath : null;
		folderTreeInterpreter.startDirectory(currentDirectoryId, directoryName, relativeDirectoryPath);
	}

	/**
	 * Specify the expected invocations of
	 * {@link IFolderTreeInterpreter#startFile(String, String, long, String)}
	 * and {@link IFolderTreeInterpreter#endFile()}.
	 * @param folderTreeInterpreter test mock
	 * @param fileName file name.
	 * @param fileSize file size.
	 */
	protected final void expectFile(IFolderTreeInterpreter folderTreeInterpreter, String fileName, long fileSize)
	{
		expectFile(folderTreeInterpreter, fileName, fileSize, null);
	}

	/**
	 * Specify the expected invocations of
	 * {@link IFolderTreeInterpreter#startFile(String, String, long, String)}
	 * (or of {@link IFolderTreeInterpreter#startTextFile(String, String, long, String, String)}
	 * when a content is given) and {@link IFolderTreeInterpreter#endFile()}.
	 * @param folderTreeInterpreter test mock
	 * @param fileName file name.
	 * @param fileSize file size.
	 * @param content file content (if not null)
	 */
	protected final void expectFile(IFolderTreeInterpreter folderTreeInterpreter, String fileName, long fileSize,
			String content)
	{
		// The id and relative path come from the folder most recently entered through
		// expectStartRootParent, expectStartRoot or expectStartDirectory. File expectations must
		// therefore be recorded between that start and its end.
		String fileId = FileHelper.getPortablePath(FileHelper.buildFilePath(currentDirectoryId, fileName));
		String relativeFilePath = buildRelativePath ? FileHelper.buildPortableFilePath(currentDirectoryPath, fileName) : null;
		// A non-null content switches the expectation to startTextFile. The tests pair this with a
		// matcher that returns true for that file name.
		if (content == null)
			folderTreeInterpreter.startFile(fileId, fileName, fileSize, relativeFilePath);
		else
			folderTreeInterpreter.startTextFile(fileId, fileName, fileSize, relativeFilePath, content);
		// endFile is expected right after either start call.
		folderTreeInterpreter.endFile();
	}

	/**
	 * Specify the expected invocation of {@link IFolderTreeInterpreter#endDirectory()}.
	 * @param folderTreeInterpreter test mock.
	 */
	protected final void expectEndDirectory(IFolderTreeInterpreter folderTreeInterpreter)
	{
		// endDirectory takes no arguments, so popping first does not change what is recorded. It
		// restores the parent folder for the following file expectations.
		popPathAndId();
		folderTreeInterpreter.endDirectory();
	}

	/**
	 * Specify the expected invocation of {@link IFolderTreeInterpreter#endRoot()}.
	 * @param folderTreeInterpreter test mock.
	 */
	protected final void expectEndRoot(IFolderTreeInterpreter folderTreeInterpreter)
	{
		popPathAndId();
		folderTreeInterpreter.endRoot();
	}

	/**
	 * Specify the expected invocation of {@link IFolderTreeInterpreter#endRootParent()}.
	 * @param folderTreeInterpreter test mock.
	 */
	protected final void expectEndRootParent(IFolderTreeInterpreter folderTreeInterpreter)
	{
		popPathAndId();
		folderTreeInterpreter.endRootParent();
	}

	/**
	 * Specify the expected invocations of {@link IFolderTreeInterpreter#endTree()},
	 * {@link IFolderTreeInterpreter#close()} and {@link IFolderTreeInterpreter#done()}.
	 * @param folderTreeInterpreter test mock.
	 */
	protected final void expectEndTree(IFolderTreeInterpreter folderTreeInterpreter)
	{
		// A strict control checks that these come in the order endTree, close, done.
		folderTreeInterpreter.endTree();
		folderTreeInterpreter.close();
		folderTreeInterpreter.done();
	}

	/**
	 * Start a test tree.
	 *
	 * @param packageId
	 * @param packageName
	 * @param packageType
	 * @param version
	 * @param packagePath
	 * @param buildRelativePath
	 */
	protected final void startTestTree(String packageId, String packageName, String packageType, String version,
			String packagePath, boolean buildRelativePath)
	{
		// Remember the parameters
		this.treeId = packageId;
		this.treeName = packageName;
		this.treeType = packageType;
		this.version = version;
		this.packagePath = packagePath;
		this.buildRelativePath = buildRelativePath;

		// Initialize data structures
		testRootFolderPaths.clear();
		// Root ids restart for each tree; startTestRoot increments before use, so numbering starts
		// at 1.
		currentRootId = 0;
		currentDirectoryIds.clear();
		currentDirectoryPaths.clear();
		currentDirectoryId = null;
		currentDirectoryPath = null;
		// openTestTree receives only the package path. The other parameters are stored above for
		// closeTestTree.
		openTestTree(packagePath);
	}

	/**
	 * Build a root folder within a test tree.
	 * @param rootFolderPath root folder path.
	 */
	protected final void startTestRoot(String rootFolderPath)
	{
		// Create all folders required by this root
		currentRootId++;
		// The root path replaces the current path without a push. Directories started afterwards
		// nest under it, and endTestRoot, not endTestDirectory, leaves it. The counter is
		// incremented before the call, so the first root gets 1.
		currentDirectoryPath = buildRootPath(currentRootId, rootFolderPath);
		// The path is kept as given, not as returned by buildRootPath, and in call order.
		testRootFolderPaths.add(rootFolderPath);
		createTestDirectory(currentDirectoryPath);
	}

	/**
	 * Build a root path.
	 * The base implementation returns the path passed as a parameter, but
	 * it can be overridden.
	 * @param rootId root identifier (starting from 1).
	 * @param rootPath path of the root folder.
	 * @return path corresponding to the root.
	 */
	protected String buildRootPath(int rootId, String rootPath)
	{
		// The base version keeps the path as given. Overrides receive rootId, counted from 1
		// within the tree.
		return rootPath;
	}

	/**
	 * Remove the test folder from the path.
	 * @param path path to make relative.
	 * @return a relative path.
	 */
	protected final String makeRelative(String path)
	{
		// The base path is the per-test folder, in portable form.
		return makeRelative(testFolderPath, path);
	}

	/**
	 * Remove the root folder from the path.
	 * @param rootPath root to remove.
	 * @param path path to make relative.
	 * @return a relative path.
	 */
	protected final String makeRelative(String rootPath, String path)
	{
		if (!path.startsWith(rootPath))
			return path;
		// The +1 skips the separator after rootPath. For example, rootPath "/tmp/r" and path
		// "/tmp/r/a.txt" give "a.txt". The test is a plain string prefix, not a path-segment
		// match. A path equal to rootPath makes substring throw StringIndexOutOfBoundsException.
		return path.substring(rootPath.length() + 1);
	}

	/**
	 * Create a folder within a root folder.
	 * @param directoryName directory name.
	 */
	protected final void startTestDirectory(String directoryName)
	{
		// Save the current folder
		currentDirectoryIds.push(currentDirectoryId);
		currentDirectoryPaths.push(currentDirectoryPath);

		// Calculate the file identifier and create the directory.
		currentDirectoryId = FileHelper.buildPortableFilePath(currentDirectoryId, directoryName);
		currentDirectoryPath = FileHelper.buildPortableFilePath(currentDirectoryPath, directoryName);
		createTestDirectory(currentDirectoryPath);
	}

	/**
	 * Create an empty file.
	 * @param fileName name of the file.
	 */
	protected final void addTestFile(String fileName)
	{
		addTestFile(fileName, null);
	}

	/**
	 * Create a file.
	 * @param fileName name of the file.
	 * @param content content of the file or null for an empty file.
	 */
	protected final void addTestFile(String fileName, String content)
	{
		String filePath = FileHelper.buildPortableFilePath(currentDirectoryPath, fileName);
		createTestFile(filePath, content);
	}

	/**
	 * Move to the parent directory.
	 */
	protected final void endTestDirectory()
	{
		// There is no emptiness check, so every startTestDirectory needs a matching
		// endTestDirectory before endTestRoot.
		currentDirectoryId = currentDirectoryIds.pop();
		currentDirectoryPath = currentDirectoryPaths.pop();
	}

	/**
	 * End a test root
	 */
	protected final void endTestRoot()
	{
		// This drops any directories still open in this root, so the next startTestRoot begins at
		// top level.
		currentDirectoryIds.clear();
		currentDirectoryPaths.clear();
		currentDirectoryId = null;
		currentDirectoryPath = null;
	}

	/**
	 * End test tree.
	 */
	protected final void endTestTree()
	{
		// The values passed here are the ones stored by the last startTestTree.
		closeTestTree(treeId, treeName, treeType, version, packagePath);
	}

	/**
	 * Obtain the roots type for a new report.
	 * @return the root type for a new report.
	 */
	protected abstract String getRootsType();

	/**
	 * Starts a test tree.
	 *
	 * @param packagePath
	 * @return a flag set by the implementation.
	 */
	protected abstract boolean openTestTree(String packagePath);

	/**
	 * Creates a new folder with the given name in the repository.
	 *
	 * @param folderPath
	 */
	protected abstract void createTestDirectory(String folderPath);

	/**
	 * Creates a new file with the given content in the repository.
	 *
	 * @param filePath
	 * @param content
	 */
	protected abstract void createTestFile(String filePath, String content);

	/**
	 * Method to implement cleanup actions (resources cleanup, closing of streams)
	 *
	 * @param packageId
	 * @param packageName
	 * @param packageType
	 * @param version
	 * @param packagePath
	 */
	protected abstract void closeTestTree(String packageId, String packageName, String packageType, String version,
			String packagePath);

	/**
	 * Create a tree scanner for the test.
	 * @param filepathMatcher filepath matcher used to find the list of files to process.
	 * @param archiveScanners list of archive scanners.
	 * @return a new {@link IFolderTreeProcessor}.
	 */
	protected abstract IFolderTreeProcessor createTreeScanner(IFilepathMatcher filepathMatcher,
			FolderTreeArchiveScanner<?>... archiveScanners);

	/**
	 * Test an empty directory.
	 * @throws LogException in case a logging error occurs.
	 */
	@Test
	public void scanEmptyDirectory() throws LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		endTestTree();
		
		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);
		
		// An empty tree expects only the tree start and end, with no root.
		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(false, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a directory containing one file.
	 * @throws IOException thrown in case of IO error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneFileWithEmptyRoot() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("");
		addTestFile("file1.ext1");
		endTestRoot();
		endTestTree();
		
		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);
		
		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		// An empty root name is still reported as a root. As a first element, its id and path are
		// "" unchanged.
		expectStartRoot(folderTreeInterpreter, "", getRootsType());
		EasyMock.expect(matcher.matches(EasyMock.eq("file1.ext1"))).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a directory containing one file.
	 * @throws IOException thrown in case of IO error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneFileWithRoot() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("root");
		addTestFile("file1.ext1");
		endTestRoot();
		endTestTree();
		
		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);
		
		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		EasyMock.expect(matcher.matches(EasyMock.eq("file1.ext1"))).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a root given as a path, containing one file.
	 * @throws IOException thrown in case of IO error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneFileWithPathAsRoot() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("rootparent/root");
		addTestFile("file1.ext1");
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);
		
		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		// A root given as "rootparent/root" is expected as a root parent "rootparent" that wraps a
		// root "root".
		expectStartRootParent(folderTreeInterpreter, "rootparent");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		EasyMock.expect(matcher.matches(EasyMock.eq("file1.ext1"))).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		expectEndRoot(folderTreeInterpreter);
		expectEndRootParent(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process several roots given as paths sharing parent folders.
	 * @throws IOException thrown in case of IO error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneFileWithMultiplePathsAsRoot() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("A/B/A");
		addTestFile("file2.ext1");
		endTestRoot();
		startTestRoot("Z/B/D/A");
		addTestFile("file3.ext1");
		startTestDirectory("dir");
		addTestFile("file3.ext2");
		endTestDirectory();
		endTestRoot();
		startTestRoot("A/A");
		addTestFile("file1.ext1");
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);
		
		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		// Roots are expected in sorted path order, not creation order (A/B/A, Z/B/D/A, A/A were
		// created). A/A and A/B/A share a single "A" root parent, opened once and closed after
		// both roots.
		expectStartRootParent(folderTreeInterpreter, "A");
		expectStartRoot(folderTreeInterpreter, "A", getRootsType());
		EasyMock.expect(matcher.matches(EasyMock.eq("file1.ext1"))).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		expectEndRoot(folderTreeInterpreter);
		expectStartRootParent(folderTreeInterpreter, "B");
		expectStartRoot(folderTreeInterpreter, "A", getRootsType());
		EasyMock.expect(matcher.matches(EasyMock.eq("file2.ext1"))).andReturn(false);
		expectFile(folderTreeInterpreter, "file2.ext1", 0);
		expectEndRoot(folderTreeInterpreter);
		expectEndRootParent(folderTreeInterpreter);
		// These two ends close "B" and then the shared "A"; the helper's stacks are empty again
		// afterwards.
		expectEndRootParent(folderTreeInterpreter);
		expectStartRootParent(folderTreeInterpreter, "Z");
		expectStartRootParent(folderTreeInterpreter, "B");
		expectStartRootParent(folderTreeInterpreter, "D");
		expectStartRoot(folderTreeInterpreter, "A", getRootsType());
		// Order checking is on here, so the subdirectory "dir" must be reported before the file
		// file3.ext1 beside it.
		expectStartDirectory(folderTreeInterpreter, "dir");
		EasyMock.expect(matcher.matches(EasyMock.eq("file3.ext2"))).andReturn(false);
		expectFile(folderTreeInterpreter, "file3.ext2", 0);
		expectEndDirectory(folderTreeInterpreter);
		EasyMock.expect(matcher.matches(EasyMock.eq("file3.ext1"))).andReturn(false);
		expectFile(folderTreeInterpreter, "file3.ext1", 0);
		expectEndRoot(folderTreeInterpreter);
		// Three ends close "D", "B" and "Z", in that order.
		expectEndRootParent(folderTreeInterpreter);
		expectEndRootParent(folderTreeInterpreter);
		expectEndRootParent(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a directory containing one text file.
	 * @throws IOException thrown in case of IO error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneFileWithContent() throws IOException, LogException {
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("root");
		String file_content = "Hello, world!";
		addTestFile("foo.bar", file_content);
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		// Returning true makes the processor report the file as text, together with its content.
		EasyMock.expect(matcher.matches("foo.bar")).andReturn(true);
		// The expected size is file_content.length(), which is 13 for "Hello, world!".
		expectFile(folderTreeInterpreter, "foo.bar", file_content.length(), file_content);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process twice a directory containing one text file.
	 * @throws IOException thrown in case of IO error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneFileWithContentTwice() throws IOException, LogException {
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("root");
		String file_content = "Hello, world!";
		addTestFile("foo.bar", file_content);
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		EasyMock.expect(matcher.matches("foo.bar")).andReturn(true);
		expectFile(folderTreeInterpreter, "foo.bar", file_content.length(), file_content);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		// The same mock records a second identical sequence. Each process call on one reader must
		// produce the full sequence.
		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		EasyMock.expect(matcher.matches("foo.bar")).andReturn(true);
		expectFile(folderTreeInterpreter, "foo.bar", file_content.length(), file_content);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		// This is the second run on the same reader and is checked against the second recorded
		// sequence.
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a directory containing one empty directory.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneLevelEmptyDirectory() throws LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("root");
		startTestDirectory("dir1");
		endTestDirectory();
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		expectStartDirectory(folderTreeInterpreter, "dir1");
		expectEndDirectory(folderTreeInterpreter);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a directory containing one level of files.
	 * @throws IOException thrown in case of I/O error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneLevelDirectoryWithRoot() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("root");
		addTestFile("file1.ext1");
		addTestFile("file2.ext1");
		addTestFile("file1.ext2");
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		// Files in one folder may be reported in any order, so order checks are off for them.
		// checkOrder(true) turns checks back on, so endRoot must still follow all of them.
		mockCtrl.checkOrder(false);
		EasyMock.expect(matcher.matches("file1.ext1")).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		EasyMock.expect(matcher.matches("file2.ext1")).andReturn(false);
		expectFile(folderTreeInterpreter, "file2.ext1", 0);
		EasyMock.expect(matcher.matches("file1.ext2")).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext2", 0);
		mockCtrl.checkOrder(true);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a directory containing one level of files.
	 * @throws IOException thrown in case of I/O error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneLevelDirectoryWithEmptyRoot() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("");
		addTestFile("file1.ext1");
		addTestFile("file2.ext1");
		addTestFile("file1.ext2");
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "", getRootsType());
		mockCtrl.checkOrder(false);
		EasyMock.expect(matcher.matches("file1.ext1")).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		EasyMock.expect(matcher.matches("file2.ext1")).andReturn(false);
		expectFile(folderTreeInterpreter, "file2.ext1", 0);
		EasyMock.expect(matcher.matches("file1.ext2")).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext2", 0);
		mockCtrl.checkOrder(true);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a directory containing one level and two directories.
	 * @throws IOException thrown in case of I/O error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanTwoLevelDirectory() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("root");
		addTestFile("file1.ext1");
		addTestFile("file2.ext1");
		addTestFile("file1.ext2");
		startTestDirectory("dir1");
		addTestFile("file1.ext1");
		addTestFile("file2.ext2");
		endTestDirectory();
		startTestDirectory("dir2");
		addTestFile("file1.ext3");
		endTestDirectory();
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		mockCtrl.checkOrder(false);
		// The name "file1.ext1" is expected twice, at the root and in dir1. Each expectation is
		// used up by exactly one call.
		EasyMock.expect(matcher.matches("file1.ext1")).andReturn(false).once();
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		EasyMock.expect(matcher.matches("file2.ext1")).andReturn(false).once();
		expectFile(folderTreeInterpreter, "file2.ext1", 0);
		EasyMock.expect(matcher.matches("file1.ext2")).andReturn(false).once();
		expectFile(folderTreeInterpreter, "file1.ext2", 0);
		expectStartDirectory(folderTreeInterpreter, "dir1");
		EasyMock.expect(matcher.matches("file1.ext1")).andReturn(false).once();
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		EasyMock.expect(matcher.matches("file2.ext2")).andReturn(false).once();
		expectFile(folderTreeInterpreter, "file2.ext2", 0);
		expectEndDirectory(folderTreeInterpreter);
		expectStartDirectory(folderTreeInterpreter, "dir2");
		EasyMock.expect(matcher.matches("file1.ext3")).andReturn(false).once();
		expectFile(folderTreeInterpreter, "file1.ext3", 0);
		expectEndDirectory(folderTreeInterpreter);
		mockCtrl.checkOrder(true);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a directory containing one level of files with some text files.
	 * @throws IOException thrown in case of I/O error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanOneLevelDirectoryWithSomeContent() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("root");
		addTestFile("file1.ext1");
		addTestFile("file1.ext2");
		String file2_ext1_content = "Hello, world!";
		addTestFile("file2.ext1", file2_ext1_content);
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		mockCtrl.checkOrder(false);
		EasyMock.expect(matcher.matches("file1.ext1")).andReturn(false).once();
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		EasyMock.expect(matcher.matches("file2.ext1")).andReturn(true).once();
		expectFile(folderTreeInterpreter, "file2.ext1", file2_ext1_content.length(), file2_ext1_content);
		EasyMock.expect(matcher.matches("file1.ext2")).andReturn(false).once();
		expectFile(folderTreeInterpreter, "file1.ext2", 0);
		mockCtrl.checkOrder(true);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a two level directory structure.
	 * @throws IOException thrown in case of I/O error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanTwoLevelNonEmptyDirectory() throws IOException, LogException
	{
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", true);
		startTestRoot("root");
		startTestDirectory("dir1");
		startTestDirectory("dir2");
		addTestFile("file1.ext1");
		endTestDirectory();
		endTestDirectory();
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		expectStartDirectory(folderTreeInterpreter, "dir1");
		expectStartDirectory(folderTreeInterpreter, "dir2");
		EasyMock.expect(matcher.matches("file1.ext1")).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		expectEndDirectory(folderTreeInterpreter);
		expectEndDirectory(folderTreeInterpreter);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(true, folderTreeInterpreter);
		mockCtrl.verify();
	}

	/**
	 * Process a two level directory structure.
	 * @throws IOException thrown in case of I/O error.
	 * @throws LogException thrown in case of logging error.
	 */
	@Test
	public void scanTwoLevelNonEmptyDirectoryWithoutRelativePath() throws IOException, LogException
	{
		// With false here, every expected relative path is null.
		startTestTree("packageId", "packageName", "packageType", "1.0", "connectionPath", false);
		startTestRoot("root");
		startTestDirectory("dir1");
		startTestDirectory("dir2");
		addTestFile("file1.ext1");
		endTestDirectory();
		endTestDirectory();
		endTestRoot();
		endTestTree();

		IMocksControl mockCtrl = EasyMock.createStrictControl();
		IFolderTreeInterpreter folderTreeInterpreter = mockCtrl.createMock(IFolderTreeInterpreter.class);
		IFilepathMatcher matcher = mockCtrl.createMock(IFilepathMatcher.class);

		expectStartTree(folderTreeInterpreter, "packageId", "packageName", "packageType", "1.0", "connectionPath");
		expectStartRoot(folderTreeInterpreter, "root", getRootsType());
		expectStartDirectory(folderTreeInterpreter, "dir1");
		expectStartDirectory(folderTreeInterpreter, "dir2");
		EasyMock.expect(matcher.matches("file1.ext1")).andReturn(false);
		expectFile(folderTreeInterpreter, "file1.ext1", 0);
		expectEndDirectory(folderTreeInterpreter);
		expectEndDirectory(folderTreeInterpreter);
		expectEndRoot(folderTreeInterpreter);
		expectEndTree(folderTreeInterpreter);

		mockCtrl.replay();
		IFolderTreeProcessor reader = createTreeScanner(matcher);
		reader.process(false, folderTreeInterpreter);
		mockCtrl.verify();
	}
}
