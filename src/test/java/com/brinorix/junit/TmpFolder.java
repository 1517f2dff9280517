package com.brinorix.junit;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.rules.TemporaryFolder;

/**
 * JUnit rule giving each test a fresh empty folder, deleted after the test.
 */
public class TmpFolder extends TemporaryFolder {

	/**
	 * Create a folder; the path may hold several levels ("a/b/c"), the missing ones are created.
	 */
	@Override
	public File newFolder(String path) throws IOException {
		return newFolder(path.split("/"));
	}

	/**
	 * Create a file of exactly the given size.
	 */
	public File newFile(String path, long size) throws IOException {
		final File file = newFile(path);
		try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
			raf.setLength(size);
		}
		return file;
	}

	/**
	 * Create a file holding the given text, in UTF-8.
	 */
	public File newFile(String path, String content) throws IOException {
		final File file = newFile(path);
		Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
		return file;
	}
}
