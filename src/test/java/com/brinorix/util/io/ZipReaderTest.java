/*
 * Builds a zip in memory with two entries, stores it as the only entry of a zip file on disk, and
 * reads the nested archive through a ZipReader built from the entry name and the outer reader.
 */
package com.brinorix.util.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Assert;
import org.junit.Rule;
import org.junit.Test;

import com.brinorix.junit.TmpFolder;

public class ZipReaderTest {

	@Rule
	public final TmpFolder tmpRoot = new TmpFolder();

	@Test
	public void inputPathsOfAnArchiveInAnArchive() throws Exception {
		final ByteArrayOutputStream inner = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(inner)) {
			for (String name : new String[] { "a.txt", "b.xml" }) {
				zip.putNextEntry(new ZipEntry(name));
				// Each entry holds its own name as content.
				zip.write(name.getBytes("UTF-8"));
			}
		}
		final File outer = new File(tmpRoot.getRoot(), "outer.zip");
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(outer))) {
			zip.putNextEntry(new ZipEntry("inner.zip"));
			zip.write(inner.toByteArray());
		}
		final ZipReader outerReader = new ZipReader(outer.getPath());
		Assert.assertEquals(Arrays.asList("inner.zip"), outerReader.getInputPaths());
		final ZipReader innerReader = new ZipReader("inner.zip", outerReader);
		Assert.assertEquals(Arrays.asList("a.txt", "b.xml"), innerReader.getInputPaths());
		// With ".xml" passed in, only b.xml is listed.
		Assert.assertEquals(Arrays.asList("b.xml"), innerReader.getInputPaths(".xml"));
	}
}
