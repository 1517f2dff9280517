package com.brinorix.util.io;

import com.brinorix.util.FileHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * A folder iterator
 */
public class FolderIterator extends ArchiveIterator<File> {

	/**
	 * This kind of file keeps a reference to original file (to be accessed outside the root directory)
	 * and the relative path to it (originFile must be a parent of file -- which is always the case
	 * in FolderIterator). It is intended to avoid full path creation when it is not needed and
	 * to retrieve original file when it is needed.
	 *
	 */
	private static class RelativeFile extends File {

		private static final long serialVersionUID = 1L;

		private final String relativePath;
		private final File originFile;

		/**
		 * The File path is originFile joined with relativePath. relativePath is kept verbatim so
		 * getRelativePath can return it.
		 */
		private RelativeFile(File originFile, String relativePath) {
			super(originFile, relativePath);
			this.relativePath=relativePath;
			this.originFile=originFile;
		}

		final File getOriginFile() {
			return this.originFile;
		}

		final String getRelativePath() {
			return this.relativePath;
		}
	}

	/**
	 * Retrieve the origin file of file (that must have been retrieved through {@link FolderIterator})
	 * @param file an entry of a {@link FolderIterator}
	 * @return the original file of file
	 */
	public static File getOriginFile(File file) {
		// Throws ClassCastException for any File that was not produced by a FolderIterator.
		return ((RelativeFile)file).getOriginFile();
	}

	/**
	 * Retrieve the relative path of file (that must have been retrieved through {@link FolderIterator})
	 * @param file an entry of a {@link FolderIterator}
	 * @return the path of file relatively to the root directory from which the iteration started
	 */
	public static String getRelativePath(File file) {
		return ((RelativeFile)file).getRelativePath();
	}

	/**
	 * a stack of current exploration of directories
	 */
	private final LinkedList<Iterator<File>> filesStack=new LinkedList<Iterator<File>> ();
	/**
	 * the root directory of iteration
	 */
	private final File root;
	/**
	 * the current file being visited
	 */
	private File file=null;
	
	/**
	 * Builds an iterator over the given paths, exploring directories recursively
	 * @param root the root of the iteration
	 * @param relativePaths the paths of the files to list
	 */
	protected FolderIterator(final File root, String... relativePaths) {
		this(root, Arrays.asList(relativePaths));
	}
	
	/**
	 * Builds an iterator over the given paths, exploring directories recursively
	 * @param root the root of the iteration
	 * @param relativePaths the paths of the files to list
	 */
	protected FolderIterator(final File root, Iterable<String> relativePaths) {
		super(File.class);
		this.root=root;
		// Bottom of the stack: yields the given paths in order, all relative to root.
		// relativePaths is iterated only once.
		filesStack.add(new Iterator<File>() {
			Iterator<String> relativePathIt=relativePaths.iterator();
			public boolean hasNext() {
				return relativePathIt.hasNext();
			}
			public RelativeFile next() {
				return new RelativeFile(root, relativePathIt.next());
			}
			public void remove() {
				relativePathIt.remove();
			}
		});
	}
	
	@Override
	protected Object computeNext() throws IOException {
		final String[] fileNames;
		// file is the entry returned by the previous call. listFiles gives null for a plain file,
		// so only directories are expanded.
		if (file!=null&&(fileNames=listFiles(file))!=null) {
			final String currentPath=FolderIterator.getRelativePath(file);
			final ArrayList<File> children=new ArrayList<File> (fileNames.length);
			for (final String fileName:fileNames) {
				// Each child path is built from the parent's root-relative path, so every entry
				// stays relative to root rather than to its own directory.
				final String childName=FileHelper.buildPortableFilePath(currentPath, fileName);
				children.add(new RelativeFile(this.root, childName));
			}
			// Pushed on top so that a directory's content is visited before its remaining
			// siblings.
			filesStack.addFirst(children.iterator());
		}

		while (!filesStack.isEmpty()) {
			if (!filesStack.peek().hasNext()) {
				// forget finished iterators
				filesStack.removeFirst();
			} else {
				break;
			}
		}
		
		if (filesStack.isEmpty()||!filesStack.peek().hasNext()) {
			// Every iterator is exhausted, so nothing is left to visit.
			return null;
		}
		
		file=filesStack.peek().next();
		return file;
	}
	
	/**
	 * List files of directory d.
	 * <br>
	 * If d is not an existing directory it must return null
	 * <br>
	 * Override to skips some files
	 * @param d the directory to consider, never null
	 * @return all files contained in this directory relatively to it (must be directly portable to the
	 * constructor of {@link File}), or null if d does not exist or is not a directory
	 */
	protected String[] listFiles(File d) {
		// File.list guarantees no order, so entries within a directory come in whatever order the
		// platform lists them.
		return d.exists() && d.isDirectory() ? d.list():null;
	}
	
	@Override
	public InputStream openEntryImpl() throws IOException {
		// Opens the entry last returned by computeNext. The caller closes the stream.
		return new FileInputStream(file);
	}

}
