/*
 * Checks IOHelper's MD5 helpers on null, missing and real files and on argument maps, plus the
 * null rejection of buildUtf8PrintStream and that computeMD5Checksum lets go of the file it reads.
 * Files are created under the TmpFolder rule's root.
 */
package com.brinorix.util.io;

import com.brinorix.junit.TmpFolder;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

public class IOHelperTest {
	
	@Rule
	public final TmpFolder tmpRoot=new TmpFolder();
	
	@Test
	public void computeNullFileCheckSum() throws IOException {
		String checksum = IOHelper.computeMD5Checksum((File)null);
		Assert.assertNull(checksum);
	}

	@Test
	public void computeUnexistingFileCheckSum() {
		// The file is only named, never created, so computeMD5Checksum returns null from its
		// exists() check before opening anything.
		final File toCheck = new File(tmpRoot.getRoot(), "unknownFile.txt");
		try {
			String chekcsum = IOHelper.computeMD5Checksum(toCheck);
			Assert.assertNull("expect a null checksum if the file does not exist", chekcsum);
		} catch (IOException e) {
			Assert.fail("should have thrown an exception.");
		}
	
	}

	/**
	 * The expected value is the fixed digest of the written line including its trailing newline,
	 * as 32 lowercase hex digits from getMD5Checksum; changing the text or dropping the newline
	 * changes it.
	 */
	@Test
	public void computeFileCheckSum() throws IOException {
		final File toCheck = tmpRoot.newFile("test.txt");
		FileWriter fw = new FileWriter(toCheck);
		fw.write("hello world (for checksumming) !\n");
		fw.flush();
		fw.close();

		final String checksum = IOHelper.computeMD5Checksum(toCheck);
		Assert.assertEquals("753c47f61a9c771ed48523ba36ed37da", checksum);
	}

	/**
	 * The test passes only if the call throws NullPointerException, which the PrintStream
	 * constructor raises for a null stream; reaching the fail line means nothing was thrown.
	 */
	@Test(expected=NullPointerException.class)
	public void buildUtf8PrintStreamWithNullOutputStream() {
		IOHelper.buildUtf8PrintStream(null);
		Assert.fail("print stream cannot be built upon a null output stream");
	}

	@Test
	public void testComputeActionChecksumNullParameters() {
		String checksum = IOHelper.computeActionChecksum(null);
		Assert.assertNull(checksum);
	}

	/**
	 * With no keys nothing is fed to the digest, so the expected value is the MD5 of zero bytes.
	 */
	@Test
	public void testComputeActionChecksumNoParameters() {
		final Map<String, String> orderedParameters = new HashMap<>();
		String firstChecksum = IOHelper.computeActionChecksum(orderedParameters);
		Assert.assertEquals("d41d8cd98f00b204e9800998ecf8427e", firstChecksum);
	}

	/**
	 * LinkedHashMap keeps insertion order, so the two maps hand over B and C in opposite orders;
	 * the key sort inside computeActionChecksum must make both digests equal.
	 */
	@Test
	public void testComputeActionChecksumEquality() {
		final Map<String, String> orderedParameters = new LinkedHashMap<>();
		orderedParameters.put("parameterA", "valueA");
		orderedParameters.put("parameterB", "valueB");
		orderedParameters.put("parameterC", "valueC");

		final String firstChecksum = IOHelper.computeActionChecksum(orderedParameters);

		final Map<String, String> unorderedParameters = new LinkedHashMap<>();
		unorderedParameters.put("parameterA", "valueA");
		unorderedParameters.put("parameterC", "valueC");
		unorderedParameters.put("parameterB", "valueB");
		final String secondChecksum = IOHelper.computeActionChecksum(unorderedParameters);
		Assert.assertEquals(firstChecksum, secondChecksum);
	}

	/**
	 * Only parameterB's value differs, which is enough to change the digest because values are
	 * hashed along with keys.
	 */
	@Test
	public void testComputeActionChecksumDifferences() {
		final Map<String, String> orderedParameters = new HashMap<>();
		orderedParameters.put("parameterA", "valueA");
		orderedParameters.put("parameterB", "valueB");
		orderedParameters.put("parameterC", "valueC");

		final String firstChecksum = IOHelper.computeActionChecksum(orderedParameters);

		final Map<String, String> unorderedParameters = new HashMap<>();
		unorderedParameters.put("parameterA", "valueA");
		unorderedParameters.put("parameterB", "differentValue");
		unorderedParameters.put("parameterC", "valueC");

		final String secondChecksum = IOHelper.computeActionChecksum(unorderedParameters);
		Assert.assertFalse(firstChecksum.equals(secondChecksum));
	}

	/**
	 * delete succeeds only if computeMD5Checksum closed its stream; on systems that lock open
	 * files, a stream left open would make it return false.
	 */
	@Test
	public void assertResourceRelease() throws IOException {
		final File toCheck = tmpRoot.newFile("test.txt");
		FileWriter fw = new FileWriter(toCheck);
		fw.write("hello world (for checksumming) !\n");
		fw.flush();
		fw.close();
		IOHelper.computeMD5Checksum(toCheck);
		Assert.assertTrue("file could not be deleted", toCheck.delete());
	}
}
