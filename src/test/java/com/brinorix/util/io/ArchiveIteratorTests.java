/*
 * Checks that the iterators built by ArchiveIterator walk the bundled archive.zip and archive.jar
 * resources in the same entry order, with the right directory flags, names and contents, whether
 * read as streams or as temp-file copies. It also checks that MemoryArchiveIterator orders,
 * replaces and replays in-memory entries. Each test builds fresh iterators for testStream and
 * testSkip because an iterator is used up once walked. The helpers always call hasNextEntry before
 * nextEntry, and call openEntry only after nextEntry has placed the iterator on a file.
 */
package com.brinorix.util.io;

import com.brinorix.util.logger.exceptions.LogException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import junit.framework.Assert;

import org.junit.Test;

public class ArchiveIteratorTests {

	/**
	 * Bytes are cast straight to char, so the comparison holds only for single-byte content such
	 * as the ASCII text in the test archives; the loop ends on the -1 end-of-stream value.
	 */
	private static void checkStream(InputStream is, String expected) throws IOException {
		final StringBuilder actual=new StringBuilder();
		for (int ch;(ch=is.read())>=0;) actual.append((char)ch);
		Assert.assertEquals(expected, actual.toString());
	}
	
	/**
	 * Opens the entry the iterator currently sits on, so it must follow a checkFile call that
	 * moved the iterator onto that file.
	 */
	private static void checkStream(ArchiveIterator<? extends ZipEntry> archive, String expected) throws IOException {
		checkStream(archive.openEntry(), expected);
	}
	
	private static void checkDir(ZipEntry zipEntry, String dirName) {
		Assert.assertTrue(new StringBuilder().append("Expect directory for ").append(zipEntry.getName()).toString(), zipEntry.isDirectory());
		Assert.assertEquals(new StringBuilder().append("Wrong name ").append(zipEntry.getName()).toString(), dirName, zipEntry.getName());
	}
	
	private static void checkFile(ZipEntry zipEntry, String fileName) {
		Assert.assertTrue(new StringBuilder().append("Expected file ").append(zipEntry.getName()).toString(), !zipEntry.isDirectory());
		Assert.assertEquals(new StringBuilder().append("Wrong name ").append(zipEntry.getName()).toString(), fileName, zipEntry.getName());
	}
	
	/**
	 * Asserting hasNextEntry first makes a short archive fail with a message naming the missing
	 * file, rather than with an error from nextEntry; the entry is returned for callers that want
	 * to inspect it further.
	 */
	private static ZipEntry checkFile(ArchiveIterator<? extends ZipEntry> archive, String fileName) throws IOException {
		Assert.assertTrue(new StringBuilder().append("Expected file ").append(fileName).toString(), archive.hasNextEntry());
		final ZipEntry ety=archive.nextEntry();
		checkFile(ety, fileName);
		return ety;
	}
	
	/**
	 * Same pattern as the file variant, but the entry must report isDirectory and carry its
	 * trailing slash, e.g. "folderA/".
	 */
	private static ZipEntry checkDir(ArchiveIterator<? extends ZipEntry> archive, String fileName) throws IOException {
		Assert.assertTrue(new StringBuilder().append("Expected directory ").append(fileName).toString(), archive.hasNextEntry());
		final ZipEntry ety=archive.nextEntry();
		checkDir(ety, fileName);
		return ety;
	}
	
	private static void checkEnd(ArchiveIterator<?> archive) throws IOException {
		Assert.assertTrue("end of archive expected", !archive.hasNextEntry());
	}
	
	/**
	 * Cached temp copies of the resources; JUnit makes a new instance for each test method, so a
	 * copy is reused only by the calls within one test.
	 */
	private File zipFile=null;
	private File jarFile=null;
	
	private static ArchiveIterator<ZipEntry> getZipStreamArchive() {
		final InputStream is=ArchiveIteratorTests.class.getResourceAsStream("archive.zip");
		return ArchiveIterator.buildZip(new ZipInputStream(is));
	}
	
	private static ArchiveIterator<JarEntry> getJarStreamArchive() throws IOException {
		// same as zip
		final InputStream is=ArchiveIteratorTests.class.getResourceAsStream("archive.jar");
		return ArchiveIterator.buildJar(new JarInputStream(is));
	}
	
	private static ArchiveIterator<ZipEntry> getZipJarStreamArchive() {
		// same as zip
		final InputStream is=ArchiveIteratorTests.class.getResourceAsStream("archive.jar");
		return ArchiveIterator.buildZip(new ZipInputStream(is));
	}
	
	/**
	 * Returns the cached file unchanged when there is one; otherwise copies the resource named
	 * "archive" plus ext, e.g. "archive.zip", into a new temp file through a 100-byte buffer,
	 * closing the output even when copying fails.
	 */
	private static File loadFile(File file, String ext) throws IOException, LogException {
		if (file!=null) {
			return file;
		}
		file=File.createTempFile("archive", ext);
		FileOutputStream fileStream=new FileOutputStream(file);
		try {
			IOHelper.copyStreams(ArchiveIteratorTests.class.getResourceAsStream(new StringBuilder().append("archive").append(ext).toString()), fileStream, new byte[100]);
		} finally {
			fileStream.close();
		}
		
		return file;
	}
	
	/**
	 * With no names the iterator covers the whole zip; with names it covers only those entries,
	 * and each must exist or the assertion fails before any iterator is built.
	 */
	private ArchiveIterator<ZipEntry> getZipFileArchive(String... zipNames) throws IOException, LogException {
		zipFile=loadFile(zipFile, ".zip");
		ZipFile zip=new ZipFile(zipFile);

		ArrayList<ZipEntry> zipEntries=new ArrayList<ZipEntry> ();
		for (String zipName:zipNames) {
			ZipEntry zipEntry=zip.getEntry(zipName);
			Assert.assertNotNull(new StringBuilder().append("Undefined entry ").append(zipName).toString(), zipEntry);
			zipEntries.add(zipEntry);
		}
		
		return zipEntries.isEmpty()?ArchiveIterator.buildZip(zip):ArchiveIterator.buildZip(zip, zipEntries);
	}
	
	private ArchiveIterator<JarEntry> getJarFileArchive(String... jarNames) throws IOException, LogException {
		jarFile=loadFile(jarFile, ".jar");
		JarFile jar=new JarFile(jarFile);

		ArrayList<JarEntry> jarEntries=new ArrayList<JarEntry> ();
		for (String jarName:jarNames) {
			JarEntry jarEntry=jar.getJarEntry(jarName);
			Assert.assertNotNull(new StringBuilder().append("Undefined entry ").append(jarName).toString(), jarEntry);
			jarEntries.add(jarEntry);
		}
		
		return jarEntries.isEmpty()?ArchiveIterator.buildJar(jar):ArchiveIterator.buildJar(jar, jarEntries);
	}
	
	@Test
	public void testZip() throws IOException, LogException {
		testStream(getZipStreamArchive(), false);
		testSkip(getZipStreamArchive(), false);
		testStream(getZipFileArchive(), false);
		testSkip(getZipFileArchive(), false);
	}
	
	/**
	 * The stream variants expect no META-INF entries because JarInputStream reads the manifest
	 * itself and does not return it as an entry, while the JarFile variants list both META-INF/
	 * and META-INF/MANIFEST.MF.
	 */
	@Test
	public void testJar() throws IOException, LogException {
		testStream(getJarStreamArchive(), false);
		testSkip(getJarStreamArchive(), false);
		testStream(getJarFileArchive(), true);
		testSkip(getJarFileArchive(), true);
	}
	
	/**
	 * Reading the jar through a plain ZipInputStream returns the manifest entries like any others,
	 * so metaInf is true here.
	 */
	@Test
	public void testZipJar() throws IOException, LogException {
		testStream(getZipJarStreamArchive(), true);
		testSkip(getZipJarStreamArchive(), true);
	}
	
	/**
	 * metaInf adds the two leading manifest entries; after them the archive must hold exactly
	 * folderA/ and folderB/, each followed by fileA.txt containing "contentA" and fileB.txt
	 * containing "contentB", in that order.
	 */
	private static <Ety extends ZipEntry> void testStream(ArchiveIterator<Ety> archive, boolean metaInf) throws IOException {
		
		if (metaInf) { // jar files has manifest
			checkDir(archive, "META-INF/");
			checkFile(archive, "META-INF/MANIFEST.MF");
		}
		
		checkDir(archive, "folderA/");
		
		checkFile(archive, "folderA/fileA.txt");
		checkStream(archive, "contentA");
		
		checkFile(archive, "folderA/fileB.txt");
		checkStream(archive, "contentB");
		
		checkDir(archive, "folderB/");
		
		checkFile(archive, "folderB/fileA.txt");
		checkStream(archive, "contentA");
		
		checkFile(archive, "folderB/fileB.txt");
		checkStream(archive, "contentB");

		checkEnd(archive);
	}
	
	/**
	 * Walks the same entries without opening any of them, so the iterator must skip unread entry
	 * data by itself to reach the next entry.
	 */
	private static <Ety extends ZipEntry> void testSkip(ArchiveIterator<Ety> archive, boolean metaInf) throws IOException {
		
		if (metaInf) { // jar files has manifest
			checkDir(archive, "META-INF/");
			checkFile(archive, "META-INF/MANIFEST.MF");
		}
		
		checkDir(archive, "folderA/");
		checkFile(archive, "folderA/fileA.txt");
		checkFile(archive, "folderA/fileB.txt");
		checkDir(archive, "folderB/");
		checkFile(archive, "folderB/fileA.txt");
		checkFile(archive, "folderB/fileB.txt");

		checkEnd(archive);
	}
	
	@Test
	public void testInMemory() throws IOException, LogException {
		final byte[] buffer=new byte[64];
		
		MemoryArchiveIterator archIt=new MemoryArchiveIterator();
		
		final byte[] contentA="testcontentA".getBytes();
		final byte[] contentB="testcontentB".getBytes();
		final byte[] contentR="testcontentR".getBytes();
		// Adding the same path twice replaces its content and returns the old bytes, so entryB
		// ends up holding contentB.
		archIt.addEntry("test/entryB", contentA);
		if (!Arrays.equals(contentA, archIt.addEntry("test/entryB", contentB))) {
			Assert.fail("the previous content should be returned!");
		}
		archIt.addEntry("test/entryA", contentA);
		archIt.addEntry("root", contentR);
		
		// Entries come back ordered by path (root, test/entryA, test/entryB), not in the order
		// they were added.
		Assert.assertTrue(archIt.hasNextEntry());
		final MemoryArchiveIterator.Entry root=archIt.nextEntry();
		Assert.assertEquals(root.getPath(), "root");
		if (!Arrays.equals(contentR, IOHelper.loadStream(archIt.openEntry(), buffer))) {
			Assert.fail("invalid root content");
		}
		Assert.assertTrue(archIt.hasNextEntry());
		final MemoryArchiveIterator.Entry entryA=archIt.nextEntry();
		Assert.assertEquals(entryA.getPath(), "test/entryA");
		if (!Arrays.equals(contentA, IOHelper.loadStream(archIt.openEntry(), buffer))) {
			Assert.fail("invalid entry A content");
		}
		
		// reset rewinds to the first entry, so the walk restarts at root even though entryB was
		// never reached before it.
		archIt.reset();
		Assert.assertTrue(archIt.hasNextEntry());
		final MemoryArchiveIterator.Entry root2=archIt.nextEntry();
		Assert.assertEquals(root2.getPath(), "root");
		if (!Arrays.equals(contentR, IOHelper.loadStream(archIt.openEntry(), buffer))) {
			Assert.fail("invalid root content");
		}
		Assert.assertTrue(archIt.hasNextEntry());
		final MemoryArchiveIterator.Entry entryA2=archIt.nextEntry();
		Assert.assertEquals(entryA2.getPath(), "test/entryA");
		if (!Arrays.equals(contentA, IOHelper.loadStream(archIt.openEntry(), buffer))) {
			Assert.fail("invalid entry A content");
		}
		// This last entry confirms the replacement: entryB yields contentB, not the contentA it
		// was first added with.
		Assert.assertTrue(archIt.hasNextEntry());
		final MemoryArchiveIterator.Entry entryB=archIt.nextEntry();
		Assert.assertEquals(entryB.getPath(), "test/entryB");
		if (!Arrays.equals(contentB, IOHelper.loadStream(archIt.openEntry(), buffer))) {
			Assert.fail("invalid entry B content");
		}
	}
}
