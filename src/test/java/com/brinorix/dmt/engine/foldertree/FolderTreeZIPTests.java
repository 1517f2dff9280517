package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Writer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import junit.framework.Assert;

/**
 * Builds a ZIP test tree whose top-level directories are root ids, with FolderTree.content written
 * last.
 */
public class FolderTreeZIPTests
	extends FolderTreeProcessorTestUtilities
{
	private File					zipFile;
	private ZipOutputStream			zipOutputStream;

	@Override
	protected String getRootsType()
	{
		return "rootType";
	}

	@Override
	protected boolean openTestTree(String _testTreePath)
	{
		// Create zip file
		zipFile = new File(getTestFolder(), "TestInput.zip");
		try
		{
			zipOutputStream = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(zipFile)));
		}
		catch (FileNotFoundException fnfe)
		{
			// Should not happen otherwise testing framework is broken
			Assert.fail(fnfe.getMessage());
		}

		return false;
	}

	@Override
	protected String buildRootPath(int _rootId, String _rootPath)
	{
		// Path is no worry for ZIP
		return String.valueOf(_rootId);
	}

	@Override
	protected void createTestDirectory(String _path)
	{
		// Create directory entry
		ZipEntry entry = new ZipEntry(FileHelper.getPortablePath(_path) + '/');
		try
		{
			zipOutputStream.putNextEntry(entry);
			zipOutputStream.closeEntry();
		}
		catch (IOException ioe)
		{
			// Should not happen otherwise testing is broken, fail and stop after first error
			Assert.fail(ioe.getMessage());
		}
	}

	@Override
	protected void createTestFile(String _path, String _content)
	{
		// Create file entry
		ZipEntry entry = new ZipEntry(_path);
		try
		{
			zipOutputStream.putNextEntry(entry);

			if (_content != null)
			{
				// String.getBytes() uses the platform default charset, unlike the UTF-8 content
				// file.
				byte[] contentBytes = _content.getBytes();
				zipOutputStream.write(contentBytes, 0, contentBytes.length);
			}

			zipOutputStream.closeEntry();
		}
		catch (IOException ioe)
		{
			// Should not happen otherwise testing is broken, fail and stop after first error
			Assert.fail(ioe.getMessage());
		}
	}

	@Override
	protected void closeTestTree(String _id, String _name, String _type, String _version, String _path)
	{
		// Add FolderTree.content
		ZipEntry contentEntry = new ZipEntry(FolderTreeZIPReader.CONTENT_FILE_NAME);
		try
		{
			zipOutputStream.putNextEntry(contentEntry);

			Writer zipWriter = FileHelper.createUTF8Writer(zipOutputStream);

			writeContent(zipWriter, _id, _name, _type, _version, _path, getRootsType());
			// Flushing pushes buffered characters into this entry before closeEntry ends it.
			zipWriter.flush();
			zipOutputStream.closeEntry();

			// Finishes the ZIP so the reader can open it.
			zipOutputStream.close();
		}
		catch (IOException ioe)
		{
			// Should not happen otherwise testing is broken, fail and stop after first error
			Assert.fail(ioe.getMessage());
		}
	}

	@Override
	protected IFolderTreeProcessor createTreeScanner(IFilepathMatcher _filepathMatcher,
		FolderTreeArchiveScanner<?>... _archiveScanners)
	{
		String zipFilePath = zipFile.getAbsolutePath();
		FolderTreeZIPReader folderTreeReader = new FolderTreeZIPReader(zipFilePath);
		folderTreeReader.setContentMatcher(_filepathMatcher);

		for (FolderTreeArchiveScanner<?> archiveScanner : _archiveScanners)
			folderTreeReader.addContainerScanner(archiveScanner);

		return folderTreeReader;
	}

	private void writeContent(Writer _writer, String _id, String _name, String _type, String _version, String _path,
		String _rootsType)
	{
		String contentFileName = FolderTreeZIPReader.CONTENT_FILE_NAME;
		final FolderTreeContentWriter contentWriter = new FolderTreeContentWriter(contentFileName, _writer);

		contentWriter.startContent(_id, _name, _type, _version, _path);

		int rootsNb = 0;
		for (String rootPath : getTestRootFolderPaths())
		{
			// Root ids start at 1 and have no gaps, as the reader's consecutive-id check requires.
			rootsNb++;
			contentWriter.addRoot(rootsNb, makeRelative(rootPath), _rootsType);
		}

		contentWriter.endContent();
	}

}
