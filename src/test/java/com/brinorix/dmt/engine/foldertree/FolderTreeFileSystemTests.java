/*
 * Runs the shared folder-tree processor tests against the real file system: the hooks create test
 * directories and files on disk under the test folder, and createTreeScanner builds a
 * FolderTreeFileSystemReader over them. openTestTree must run before the create methods, which
 * resolve against the path it sets, and closeTestTree before createTreeScanner, which uses the
 * package values it stores.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Assert;

public class FolderTreeFileSystemTests extends FolderTreeProcessorTestUtilities {
	
	private String id;
	private String name;
	private String type;
	private String version;
	private String path;
	
	@Override
	protected String getRootsType() {
		return FolderTreeFileSystemReader.FILE_SYSTEM_ROOT_TYPE;
	}

	@Override
	protected boolean openTestTree(final String connectionPath) {
		// Same computation as buildConnectionFullPath, so the files are created where the reader
		// will look.
		this.path = FileHelper.buildPortableFilePath(getTestFolder().getAbsolutePath(), connectionPath);
		return true;
	}

	@Override
	protected final void createTestDirectory(final String directoryPath) {
		final File folder = new File(path, directoryPath);
		// mkdirs returns false when the folder already exists, so each directory must be created
		// only once.
		Assert.assertTrue(folder.mkdirs());
	}

	@Override
	protected final void createTestFile(final String filePath, final String content) {
		final File file = new File(path, filePath);
		try {
			if (content == null) {
				// Null content makes an empty file; createNewFile returns false if the file
				// already exists, which fails the test.
				Assert.assertTrue(file.createNewFile());
			}
			else {
				final FileOutputStream os = new FileOutputStream(file);
				// String.getBytes without an argument uses the platform default charset.
				os.write(content.getBytes());
				os.close();
			}
		} catch (final IOException e) {
			Assert.fail(e.getMessage());
		}
	}

	@Override
	protected void closeTestTree(final String packageId, final String packageName, final String packageType, final String versionId, final String connectionPath) {
		// Kept for createTreeScanner
		this.id = packageId;
		this.name = packageName;
		this.type = packageType;
		this.version = versionId;
	}


	@Override
	protected String buildConnectionFullPath(String connectionPath) {
		return FileHelper.buildPortableFilePath(getTestFolder().getAbsolutePath(), connectionPath);
	}
	
	@Override
	protected final IFolderTreeProcessor createTreeScanner(IFilepathMatcher matcher, FolderTreeArchiveScanner<?> ... containerScanners) {
		// The reader scans the directory set by openTestTree, limited to the test's root folder
		// paths.
		final FolderTreeFileSystemReader folderTreeReader = new FolderTreeFileSystemReader(id, name, type, version, path, getTestRootFolderPaths());
		folderTreeReader.setContentMatcher(matcher);
		for (final FolderTreeArchiveScanner<?> scanner : containerScanners) {
			folderTreeReader.addContainerScanner(scanner);
		}
		return folderTreeReader;
	}

}
