/*
 * Exercises FileHelper and MaskFileFilter with JUnit 4. Directory sizing is checked against a
 * rule-managed temporary folder, URL-to-path conversion against absolute file paths, and encoding
 * detection by building XML input sources from resources beside this class and parsing them.
 * Temp-directory cleanup is checked by reading the path printed by a child JVM. The remaining
 * tests check copying from a missing source and literal parentheses in file masks.
 */
package com.brinorix.util;

import com.brinorix.junit.TmpFolder;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.file.Files;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class FileHelperTest {

    /**
     * The size tests rely on this root starting empty: the empty-directory test expects exactly 0.
     */
    @Rule
    public final TmpFolder tmpRoot = new TmpFolder();

    @Test
    public void testDirectorySizeNullDirectory() {
        // Null input gives the -1 sentinel, not an exception, so "no directory" stays distinct
        // from an empty one (0).
        long directorySize = FileHelper.size(null);
        Assert.assertEquals("null directory has no length", -1L, directorySize);
    }

    @Test
    public void testDirectorySizeInexistingDirectory() {
        // A path that does not exist also yields -1, the same as null.
        long directorySize = FileHelper.size(new File(tmpRoot.getRoot(), "nonExistentDirectory"));
        Assert.assertEquals("null directory has no length", -1L, directorySize);
    }

    @Test
    public void testDirectorySizeEmptyDirectory() {
        long directorySize = FileHelper.size(tmpRoot.getRoot());
        Assert.assertEquals("expected an empty directory", 0L, directorySize);
    }

    @Test
    public void testDirectorySizeOneFileInDirectory() throws IOException {
        // The assertion relies on newFile creating a file of exactly 64 bytes, so size equals the
        // byte length of the files.
        tmpRoot.newFile("test.txt", 64L);
        long directorySize = FileHelper.size(tmpRoot.getRoot());
        Assert.assertEquals(64, directorySize);
    }

    @Test
    public void testDirectorySizeMultipleFilesInDirectory() throws IOException {
        tmpRoot.newFile("test1.txt", 64L);
        tmpRoot.newFile("test2.txt", 128L);
        tmpRoot.newFile("test3.txt", 256L);
        long directorySize = FileHelper.size(tmpRoot.getRoot());
        Assert.assertEquals(64 + 128 + 256, directorySize);
    }

    /**
     * Directories add nothing themselves: only the 448 bytes of the nested files are expected, so
     * size must recurse into child.
     */
    @Test
    public void testDirectorySizeSingleSubDirectory() throws IOException {
        tmpRoot.newFolder("child");
        tmpRoot.newFile("child/test1.txt", 64L);
        tmpRoot.newFile("child/test2.txt", 128L);
        tmpRoot.newFile("child/test3.txt", 256L);
        long directorySize = FileHelper.size(tmpRoot.getRoot());
        Assert.assertEquals(64 + 128 + 256, directorySize);
    }

    @Test
    public void testDirectorySizeMultipleFilesMultipleSubDirectories() throws IOException {
        tmpRoot.newFile("test1.txt", 64L);
        tmpRoot.newFolder("child1");
        tmpRoot.newFile("child1/test2.txt", 128L);
        tmpRoot.newFolder("child2");
        tmpRoot.newFolder("child2/subChild1");
        tmpRoot.newFolder("child2/subChild1/subSubChild1");
        tmpRoot.newFile("child2/subChild1/subSubChild1/test3.txt", 256L);
        tmpRoot.newFolder("child3");
        tmpRoot.newFile("child3/test4.txt", 512L);
        long directorySize = FileHelper.size(tmpRoot.getRoot());
        Assert.assertEquals(64 + 128 + 256 + 512, directorySize);
    }

    /**
     * When no URL is given, one is built from the path via toURI, so this checks a round trip back
     * to getAbsoluteFile().getPath(); a relative name such as "file.ext" resolves against the
     * working directory.
     */
    private static void testGetURLFilePath(String path, URL url) throws MalformedURLException {
        File startFile = new File(path);
        File expectedFile = startFile.getAbsoluteFile();
        if (url == null)
            url = startFile.toURI().toURL();
        Assert.assertEquals(expectedFile.getPath(), FileHelper.getURLFilePath(url));
    }

    @Test
    public void testGetURLFilePath() throws MalformedURLException {
        testGetURLFilePath("C:/dir/file.ext", null);
        testGetURLFilePath("file.ext", null);
        testGetURLFilePath("//server/share/dir/file.ext", null);
        // The characters ?, ", &, @, $ and é must survive URI escaping and come back unchanged.
        testGetURLFilePath("C:/dir/fi?d$\u00e9\"&@le.ext", null);
        // The URL host must reappear as the leading //server of the returned path.
        testGetURLFilePath("//server/share/dir/file.ext", new URL("file", "server", "/share/dir/file.ext"));
        // The escaped %3F and %22 must be decoded to ? and ", while the literal $, é, & and @ pass
        // through as they are.
        testGetURLFilePath("//server/share/dir/fi?d$\u00e9\"&@le.ext", new URL("file", "server", "/share/dir/fi%3Fd$\u00e9%22&@le.ext"));
    }

	@Test
	public void testCreateInputSource_UTF16LE() {
		testCreateInputSource("utf16le.xml", "UTF-16LE");
	}

	@Test
	public void testCreateInputSource_UTF16BE() {
		testCreateInputSource("utf16be.xml", "UTF-16BE");
	}

	@Test
	public void testCreateInputSource_UTF32LE() {
		testCreateInputSource("utf32le.xml", "UTF-32LE");
	}

	@Test
	public void testCreateInputSource_UTF32BE() {
		testCreateInputSource("utf32be.xml", "UTF-32BE");
	}

	@Test
	public void testCreateInputSource_UTF8WithBom() {
		testCreateInputSource("utf8_withbom.xml", "UTF-8");
	}

	@Test
	public void testCreateInputSource_UTF8WithoutBom() {
		testCreateInputSource("utf8_nobom.xml", "UTF-8");
	}

	/**
	 * Each resource differs only in its encoding, so a wrong encoding choice shows up both in
	 * getEncoding and in garbled parsed text.
	 */
	private void testCreateInputSource(String filename, String expectedEncoding) {
		try {
			InputStream in = getClass().getResourceAsStream(filename);
			Assert.assertNotNull("Resource not found: " + filename, in);
			InputSource source = FileHelper.createInputSource(in, true);
			Assert.assertNotNull(in);
			// The name must match exactly, e.g. "UTF-8" for both the BOM and no-BOM files.
			Assert.assertEquals(expectedEncoding, source.getEncoding());

			// Lets parse the file
			final DocumentBuilderFactory dbFactory = DocumentBuilderFactory.newInstance();
			final DocumentBuilder dBuilder = dbFactory.newDocumentBuilder();
			final Document doc = dBuilder.parse(source);
	        final Element root = doc.getDocumentElement();
	        // Merging adjacent text nodes lets the single-child assertion hold even if the parser
	        // splits the text.
	        root.normalize();
	        Assert.assertEquals("test", root.getTagName());
	        NodeList children = root.getChildNodes();
	        Assert.assertEquals(1, children.getLength());
	        Node child = children.item(0);
	        Assert.assertEquals(Node.TEXT_NODE, child.getNodeType());
	        String funnyText = "tryout\u00e0\u00e9$\u00a3\u00f1@\u0e2b\u0e49\u0e48\u0e32\u0e40\u0634\u062b\u0644\u0634\u30ab\uff8c\uff67\uff78\uff6a\uff7c\uff9e\uff6c\uff8c\uff85\uff99\u094d\u093f\u0924\u0917\u0939\u092c\u0940\u0942\u0947";
	        // An exact match proves every non-ASCII character was decoded with the detected
	        // encoding.
	        Assert.assertEquals(funnyText, child.getTextContent());
		} catch (IOException e) {
			throw new RuntimeException(e);
		} catch (ParserConfigurationException e) {
			throw new RuntimeException(e);
		} catch (SAXException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Makes a temporary folder with a file in it, prints its path and ends.
	 */
	public static class TempDirectoryMain {
		public static void main(String[] args) throws IOException {
			// The file created inside makes the folder non-empty, so the parent's check also
			// covers deleting contents.
			final File folder = FileHelper.createTempDirectory(null, null);
			new File(folder, "file.txt").createNewFile();
			System.out.print(folder.getPath());
		}
	}

	@Test
	public void testCreateTempDirectoryDeletedAtExit() throws Exception {
		// The child uses the same java binary and classpath so it can load FileHelper; after it
		// exits, the folder must already be gone.
		final Process process = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), TempDirectoryMain.class.getName()).start();
		// All output is read before waitFor, so a full pipe cannot block the child.
		final File folder = new File(new String(process.getInputStream().readAllBytes(), "UTF-8"));
		Assert.assertEquals(0, process.waitFor());
		// The length check stops empty output from passing, since an empty path never exists.
		Assert.assertTrue(folder.getPath(), folder.getPath().length() > 0 && !folder.exists());
	}

	@Test
	public void testSafeCopyFromMissingSourceKeepsTarget() throws IOException {
		final File target = new File(tmpRoot.getRoot(), "target.txt");
		Files.write(target.toPath(), "kept".getBytes("UTF-8"));
		// A missing source must give false, even with a null first argument.
		Assert.assertFalse(FileHelper.safeCopyFile(null, new File(tmpRoot.getRoot(), "missing.txt").getPath(), target.getPath()));
		// 4 is the byte length of "kept" in UTF-8, so the target was left untouched.
		Assert.assertEquals(4, target.length());
	}

	@Test
	public void testFileMaskWithParentheses() {
		final MaskFileFilter filter = new MaskFileFilter();
		// Parentheses must match literally: if read as a regex group, "report1.txt" would also be
		// accepted.
		filter.setFileMask("report(1).txt");
		Assert.assertTrue(filter.accept(new File("report(1).txt")));
		Assert.assertFalse(filter.accept(new File("report1.txt")));
	}
}
