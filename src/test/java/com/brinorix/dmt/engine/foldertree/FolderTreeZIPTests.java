/*
 * Runs the shared folder-tree test scenarios against ZIP input and adds two direct reader tests.
 * The inherited hooks build each test tree as a ZIP. openTestTree opens the output stream, the
 * directory and file hooks add entries under numbered root names, and closeTestTree appends
 * FolderTree.content and closes the stream, so entries must be added between those two calls.
 * createTreeScanner then returns a FolderTreeZIPReader over the finished file. The direct tests
 * build a package holding a nested ZIP and check that two runs of one reader give the same events,
 * then check the message id reported for a missing file.
 */
package com.brinorix.dmt.engine.foldertree;

import com.brinorix.util.FileHelper;
import com.brinorix.util.io.ArchiveIterator;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import junit.framework.Assert;

import org.junit.Test;

public class FolderTreeZIPTests
	extends FolderTreeProcessorTestUtilities
{
	/**
	 * Set by openTestTree and read by createTreeScanner once closeTestTree has finished the file.
	 */
	private File					zipFile;
	/**
	 * Open from openTestTree until closeTestTree; every entry hook writes to it.
	 */
	private ZipOutputStream			zipOutputStream;

	@Override
	protected String getRootsType()
	{
		// Type written for each root in the content entry.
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

	/**
	 * The reader maps top-level names back to paths through the content entry, so a ZIP root is
	 * named by its id alone.
	 */
	@Override
	protected String buildRootPath(int _rootId, String _rootPath)
	{
		// Path is no worry for ZIP
		return String.valueOf(_rootId);
	}

	/**
	 * A trailing slash is what marks a directory entry in the ZIP format.
	 */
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

	/**
	 * A null content gives an empty entry; text is encoded with the platform's default charset.
	 */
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

	/**
	 * The content entry is written last, after every tree entry. The writer is flushed so its
	 * buffered text reaches the entry before closeEntry, and closing the stream completes the ZIP
	 * before the reader opens it.
	 */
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
			zipWriter.flush();
			zipOutputStream.closeEntry();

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

	/**
	 * Roots are numbered from 1 in the order of getTestRootFolderPaths, because the reader rejects
	 * ids that are not consecutive from 1; the paths are written relative.
	 */
	private void writeContent(Writer _writer, String _id, String _name, String _type, String _version, String _path,
		String _rootsType)
	{
		String contentFileName = FolderTreeZIPReader.CONTENT_FILE_NAME;
		final FolderTreeContentWriter contentWriter = new FolderTreeContentWriter(contentFileName, _writer);

		contentWriter.startContent(_id, _name, _type, _version, _path);

		int rootsNb = 0;
		for (String rootPath : getTestRootFolderPaths())
		{
			rootsNb++;
			contentWriter.addRoot(rootsNb, makeRelative(rootPath), _rootsType);
		}

		contentWriter.endContent();
	}

	/**
	 * Writes a ZIP with the given entries, name then content (one byte a character).
	 */
	private static byte[] zip(String... _namesAndContents) throws IOException
	{
		// Arguments are name and content pairs, so an odd count fails on the missing content.
		// ISO-8859-1 maps each char from 0 to 255 to one byte, so a String decoded from bytes with
		// the same charset, like the inner ZIP below, is written back byte for byte.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ZipOutputStream output = new ZipOutputStream(bytes);
		for (int i = 0; i < _namesAndContents.length; i += 2)
		{
			output.putNextEntry(new ZipEntry(_namesAndContents[i]));
			output.write(_namesAndContents[i + 1].getBytes("ISO-8859-1"));
			output.closeEntry();
		}
		output.close();
		return bytes.toByteArray();
	}

	/**
	 * A package ZIP, one root "pkg" with a metadata entry, holding src/lib/inner.zip.
	 */
	private String writePackageZip() throws IOException
	{
		// The inner ZIP's bytes travel as an ISO-8859-1 string and are written back unchanged by
		// zip(). The inner ZIP holds d/g.java and d/e/h.c with no directory entries.
		String inner = new String(zip("d/g.java", "class g {}", "d/e/h.c", "int h;"), "ISO-8859-1");
		String content = "<Content id=\"p\" type=\"t\" version=\"1\" path=\"pkg\"><MetaData name=\"k\" value=\"v\"/>"
			+ "<Root id=\"1\" path=\"pkg\" type=\"rootType\"/></Content>";
		// Root id 1 has path "pkg", so the entry "1/src/lib/inner.zip" is reported under
		// pkg/src/lib. No directory entries are written, and the content entry comes after the
		// data entry, which collectEntries accepts in any position.
		File file = new File(getTestFolder(), "package.zip");
		FileOutputStream fileOutput = new FileOutputStream(file);
		fileOutput.write(zip("1/src/lib/inner.zip", inner, FolderTreeZIPReader.CONTENT_FILE_NAME, content));
		fileOutput.close();
		return file.getPath();
	}

	/**
	 * The caller's scanner of the ZIP files inside a package.
	 */
	private static class InnerZipScanner
		extends FolderTreeArchiveScanner<ZipEntry>
	{
		/**
		 * Claims entries with the zip extension and reads each one as a streamed ZIP over the
		 * entry's input stream.
		 */
		InnerZipScanner()
		{
			super(ZIP, null);
			setFilepathMatcher(new FilepathExtensionMatcher("zip", false));
		}

		@Override
		protected ArchiveIterator<ZipEntry> openArchive(InputStream _archiveStream, String _archiveId,
			String _archiveName, long _archiveSize, String _archivePath)
		{
			return ArchiveIterator.buildZip(new ZipInputStream(_archiveStream));
		}

		@Override
		protected String getCurrentArchivePath()
		{
			return null;
		}
	}

	/**
	 * Records the metadata and the ids of the directories and files it is given.
	 */
	private static class Recorder
		extends FolderTreeAdapter
	{
		/**
		 * Events in call order; roots, containers and other callbacks are not recorded.
		 */
		final List<String> events = new ArrayList<String>();

		@Override
		public void addMetadata(String _name, String _value)
		{
			events.add(_name + '=' + _value);
		}

		@Override
		public void startDirectory(String _id, String _name, String _path)
		{
			events.add(_id);
		}

		@Override
		public void startFile(String _id, String _name, long _size, String _path)
		{
			events.add(_id);
		}
	}

	/**
	 * The expected list starts with the metadata, then the directories pkg/src and pkg/src/lib,
	 * which have no entries of their own. It then lists the inner ZIP's directories and files, in
	 * that ZIP's entry order, with ids prefixed by the container's path.
	 */
	@Test
	public void scanArchiveInPackageTwice() throws IOException, LogException
	{
		FolderTreeZIPReader reader = new FolderTreeZIPReader(writePackageZip());
		reader.addContainerScanner(new InnerZipScanner());
		List<String> expected = Arrays.asList("k=v", "pkg/src", "pkg/src/lib", "pkg/src/lib/inner.zip/d",
			"pkg/src/lib/inner.zip/d/g.java", "pkg/src/lib/inner.zip/d/e", "pkg/src/lib/inner.zip/d/e/h.c");
		// The same reader runs twice with a fresh recorder each time, so any state the first run
		// left in the reader would change the second run's events.
		for (int run = 0; run < 2; run++)
		{
			Recorder recorder = new Recorder();
			reader.process(true, recorder);
			Assert.assertEquals(expected, recorder.events);
		}
	}

	/**
	 * A missing file must surface as a LogException with the fileNotFound id. Assert.fail throws
	 * an assertion error rather than a LogException, so the catch does not swallow it.
	 */
	@Test
	public void missingPackageZip()
	{
		try
		{
			new FolderTreeZIPReader(new File(getTestFolder(), "nope.zip").getPath()).process(false, new Recorder());
			Assert.fail();
		}
		catch (LogException le)
		{
			Assert.assertEquals("cast.dmt.engine.foldertree.fileNotFound", le.getErrorMessageId());
		}
	}
}
