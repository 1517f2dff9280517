package com.brinorix.util;

import com.brinorix.util.logger.Logging;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.JarURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.xml.sax.InputSource;

/**
 * File oriented tools
 */
public class FileHelper {

	// =========================================================================
	// Members
	// =========================================================================

	/**
	 * Portable path separator char
	 */
	public final static char PORTABLE_PATH_SEPARATOR_CHAR = '/';

	/**
	 * Portable path separator String
	 */
	public final static String PORTABLE_PATH_SEPARATOR = String.valueOf(PORTABLE_PATH_SEPARATOR_CHAR);

	/**
	 * Preferred I/O buffer size.
	 */
	private final static int PREFERRED_IO_BUFFER_SIZE = 8192;

	/**
	 * Preferred large buffer size.
	 */
	private final static int PREFERRED_LARGE_BUFFER_SIZE = 10000000;

	/**
	 * Minimum large buffer size.
	 */
	private final static int MINIMUM_LARGE_BUFFER_SIZE = 10000;

	/**
	 * UTF-8 character set
	 */
	private static Charset utf8Charset = Charset.forName("UTF-8");

	/**
	 * Return UTF-8 character set
	 * 
	 * @return UTF-8 character set
	 */
	public final static Charset getUtf8Charset() {
		return utf8Charset;
	}

	/**
	 * Target folder subfolders number.
	 */
	private static int subFoldersNb = 1;

	// =========================================================================
	// Constructors
	// =========================================================================

	/**
	 * Private constructor to prevent instantiation.
	 */
	private FileHelper() {
		super();
	}

	// =========================================================================
	// Tools
	// =========================================================================

	/**
	 * Large buffer size.
	 */
	private static int largeBufferSize = 0;

	/**
	 * Large buffer used flag.
	 */
	private static boolean largeBufferReserved = false;

	/**
	 * Global char buffer.
	 */
	private static char[] globalCharBuffer = null;

	/**
	 * Reserves the global large buffer (only if it not yet reserved).
	 * 
	 * @return reserved buffer or null if buffer has already been reserved
	 */
	public static synchronized char[] reserveLargeBuffer() {
		// A single shared buffer is handed to one holder at a time; while it is held, other
		// callers get null. Every shown caller is static synchronized on this class, so reserve,
		// use and release happen inside one monitor hold.
		if (largeBufferReserved) {
			return null;

		} else {
			if (globalCharBuffer == null) {
				// Allocated lazily on the first reservation and kept after release, so later
				// reservations reuse the same array.
				globalCharBuffer = new char[getLargeBufferSize()];
			}
			largeBufferReserved = true;
			return globalCharBuffer;
		}
	}

	/**
	 * Release reserved global large buffer (assume that the caller buffer reserved
	 * buffer).
	 */
	public static synchronized void releaseLargeBuffer() {
		// The flag is cleared without checking which caller holds the buffer, so only the holder
		// may call this.
		largeBufferReserved = false;
	}

	/**
	 * Creates and return a private large buffer char array. Note: prefer using a
	 * global reserved large buffer by calling reserveLargeBuffer() if it is
	 * released just after.
	 * 
	 * @return large char buffer.
	 */
	public static synchronized char[] createLargeBuffer() {
		// A fresh array of the cached large size on each call, separate from the shared reserved
		// buffer.
		return new char[getLargeBufferSize()];
	}

	/**
	 * Return the appropriate large buffer size according to memory availability.
	 * 
	 * @return large buffer size
	 */
	private static synchronized int getLargeBufferSize() {
		// Compute large buffer size
		if (largeBufferSize == 0) {
			// Use preferred large buffer size
			largeBufferSize = PREFERRED_LARGE_BUFFER_SIZE;

			// Compute available memory
			Runtime runtime = Runtime.getRuntime();
			// Memory the heap can still obtain is max minus total plus free, and a fifth of it
			// caps the buffer. For example, max 1,024 MB, total 256 MB and free 56 MB give 824 MB
			// / 5, about 172,800,000, so the preferred 10,000,000 is kept; with 40,000,000
			// available only 8,000,000 is used. The figure is in bytes and is compared directly
			// with a char count.
			long availableMemory = (runtime.maxMemory() - runtime.totalMemory() + runtime.freeMemory()) / 5;

			// Keep integer range
			if (availableMemory > Integer.MAX_VALUE) {
				// Clamped so the cast to int below cannot wrap.
				availableMemory = Integer.MAX_VALUE;
			}

			// Define large buffer size
			if (largeBufferSize > availableMemory) {
				largeBufferSize = (int) availableMemory;
			}

			// Keep large buffer size greater than a threshold
			if (largeBufferSize < MINIMUM_LARGE_BUFFER_SIZE) {
				// Floor of 10,000 chars even when memory is scarce, so the size is never zero or
				// negative.
				largeBufferSize = MINIMUM_LARGE_BUFFER_SIZE;
			}
		}

		// Computed once for the life of the class; later changes in free memory are ignored.
		return largeBufferSize;
	}

	/**
	 * Can be used to determine if a file exists in the filesystem
	 * 
	 * @param filePath File path to check
	 * @return True if the file exists, False otherwise.
	 */
	public static boolean existFile(final String filePath) {
		// A null path counts as missing.
		if (filePath == null || !new File(filePath).exists()) {
			return false;
		}
		return true;
	}

	// =========================================================================
	// File services
	// =========================================================================

	/**
	 * Compares the contents of two files of any type.
	 * 
	 * @param sourceFile File to compare, "A".
	 * @param targetFile File to compare, "B".
	 * @return True if each byte of "A" and "B" are equal, False otherwise.
	 */
	public static boolean compareFiles(File sourceFile, File targetFile) {

		long sourceFileSize = sourceFile.length();
		long targetFileSize = targetFile.length();
		// Different lengths decide the result without opening either file.
		if (sourceFileSize != targetFileSize) {
			return false;
		}

		try (InputStream sourceInputStream = new FileInputStream(sourceFile);
				InputStream targetInputStream = new FileInputStream(targetFile)) {
			return compareFiles(null, sourceInputStream, targetInputStream);
		} catch (IOException e) {
			Logging.detail(e, "cast.utilities.fileHelper.compareFileError");
		}

		return false;
	}

	/**
	 * Compares the elemental contents of two streams of any type.
	 * 
	 * @param out                 Output log. May be null if no message reporting is
	 *                            required (warnings / error messages).
	 * @param sourceInputStream   Stream to compare, "A".
	 * @param targetInputStream   Stream to compare, "B".
	 * @return True if we managed to loop across all the contents of both streams
	 *         and compare each one of their elements, False otherwise.
	 */
	public static boolean compareFiles(Logger out, InputStream sourceInputStream, InputStream targetInputStream) {

		// Null streams compare as unequal, and neither stream is closed here.
		if ((sourceInputStream == null) || (targetInputStream == null)) {
			return false;
		}

		try {
			byte sourceByteBuffer[] = new byte[PREFERRED_IO_BUFFER_SIZE];
			byte targetByteBuffer[] = new byte[PREFERRED_IO_BUFFER_SIZE];
			int sourceBufferLength = sourceInputStream.read(sourceByteBuffer);
			int targetBufferLength = targetInputStream.read(targetByteBuffer);
			while (sourceBufferLength == targetBufferLength && sourceBufferLength != -1) {
				// Compare both buffers
				if (!Arrays.equals(sourceByteBuffer, targetByteBuffer)) {
					return false;
				}

				sourceBufferLength = sourceInputStream.read(sourceByteBuffer);
				targetBufferLength = targetInputStream.read(targetByteBuffer);
			}

			if (sourceBufferLength != targetBufferLength) {
				return false;
			}
			if (sourceBufferLength == -1) {
				return true;
			}

			return true;

		} catch (IOException ioe) {
			if (out != null) {
				out.print("IO_COMPARE_FILE_ERROR", "SYSLOG", ioe.toString());
			} else {
				Logging.detail(ioe, "cast.utilities.fileHelper.compareStreamsError");
			}
		}

		return false;
	}

	/**
	 * Moves source file to target file. Note: the target file is written with
	 * UTF-8 encoding. Nothing is done if source and target paths are identical.
	 * 
	 * @param out            Output log. May be null if no message reporting is
	 *                       required (warnings / error messages).
	 * @param sourceFilePath Source file path.
	 * @param targetFilePath Target file path.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static synchronized boolean moveFile(Logger out, String sourceFilePath, String targetFilePath) {
		return copyFile(out, sourceFilePath, targetFilePath, true);
	}

	/**
	 * Simple version of safeCopy. Note: the target file is written with UTF-8
	 * encoding and the copied content is appended to it.
	 * 
	 * @param out            Output log. May be null if no message reporting is
	 *                       required (warnings / error messages).
	 * @param sourceFilePath Source file path.
	 * @param targetFilePath Target file path.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	@Deprecated
	public static synchronized boolean copyFile(Logger out, String sourceFilePath, String targetFilePath) {
		return copyFile(out, sourceFilePath, targetFilePath, false);
	}

	/**
	 * Simple version of safeCopy. Note: the target file is written with UTF-8
	 * encoding and the copied content is appended to it.
	 * 
	 * @param out            Output log. May be null if no message reporting is
	 *                       required (warnings / error messages).
	 * @param sourceFilePath Source file path.
	 * @param targetFilePath Target file path.
	 * @param deleteSource   True if the source file has to be deleted after copy.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	private static boolean copyFile(Logger out, String sourceFilePath, String targetFilePath, boolean deleteSource) {
		// Check copy against self (if source and target files are identical)
		if (StringHelper.isEqual(sourceFilePath, targetFilePath)) {
			// Only identical strings count as the same file; two spellings of one path are not
			// recognized here.
			return true;
		}

		try {
			// The target is opened in append mode, so moveFile and the deprecated copyFile add to
			// an existing target rather than replacing it.
			Writer targetFileWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(targetFilePath, true), utf8Charset));
			boolean copied = copyFile(out, sourceFilePath, targetFileWriter);
			targetFileWriter.close();

			// The source is deleted only after the copy succeeded and the target closed without
			// error; the delete result is not checked.
			if (copied && deleteSource) {
				// Remove previous/original file content
				new File(sourceFilePath).delete();
			}

			return copied;
		} catch (FileNotFoundException e) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());

			} else {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}
		} catch (IOException e) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());

			} else {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}
		}

		return false;
	}

	/**
	 * Copies content of source file to target file, replacing the previous target
	 * content. Note: this method encodes strings with UTF-8 encoding only (reading
	 * and writing are done with such encoding).
	 * 
	 * @param out            Output log. May be null if no message reporting is
	 *                       required (warnings / error messages).
	 * @param sourceFilePath Source file path.
	 * @param targetFilePath Target file path.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static synchronized boolean safeCopyFile(Logger out, String sourceFilePath, String targetFilePath) {
		return safeCopyFile(out, sourceFilePath, targetFilePath, false);
	}

	/**
	 * Copies content of source file to target file, replacing the previous target
	 * content. Note: this method encodes strings with UTF-8 encoding only (reading
	 * and writing are done with such encoding).
	 * 
	 * @param out            Output log. May be null if no message reporting is
	 *                       required (warnings / error messages).
	 * @param sourceFilePath Source file path.
	 * @param targetFilePath Target file path.
	 * @param deleteSource   True if the source file has to be deleted after copy.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	private static boolean safeCopyFile(Logger out, String sourceFilePath, String targetFilePath, boolean deleteSource) {

		// Check copy against self (if source and target files are identical)
		if (StringHelper.isEqual(sourceFilePath, targetFilePath)) {
			return true;
		}

		// false truncates the target. The source is decoded as UTF-8, unlike the
		// path-to-writer copy, which uses the platform default.
		try (Reader sourceFileReader = new BufferedReader(
					new InputStreamReader(new FileInputStream(sourceFilePath), utf8Charset));
				Writer targetFileWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(targetFilePath, false), utf8Charset))) {
			boolean copied = copyFile(out, sourceFileReader, targetFileWriter);
			sourceFileReader.close();
			targetFileWriter.close();
			if (copied && deleteSource) {
				// Remove previous/original file content
				File f = new File(sourceFilePath);
				f.delete();
			}
			return copied;
		} catch (FileNotFoundException e) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());

			} else {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}
		} catch (IOException e) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());

			} else {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}
		}

		return false;

	}

	/**
	 * Copy textual file content into target writer. Note: the source file is read
	 * with the platform default encoding.
	 * 
	 * @param out            Output log. May be null if no message reporting is
	 *                       required (warnings / error messages).
	 * @param sourceFilePath File path to be copied.
	 * @param targetWriter   Target writer.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static synchronized boolean copyFile(Logger out, String sourceFilePath, Writer targetWriter) {
		boolean ok = true;

		BufferedReader sourceReader = null;
		try {
			// FileReader decodes with the platform default charset. The target writer is neither
			// flushed nor closed; the caller owns it.
			sourceReader = new BufferedReader(new FileReader(sourceFilePath));
			ok = copyFile(out, sourceReader, targetWriter);

		} catch (FileNotFoundException e) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());

			} else {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}
			return false;

		} finally {
			if (sourceReader != null) {
				try {
					// A close failure turns ok false without being logged.
					sourceReader.close();
				} catch (IOException e) {
					// Warn that at least one stream was not closed
					ok = false;
				}
			}
		}

		return ok;
	}

	/**
	 * Copy binary file content into target file.
	 * 
	 * @param out               Output log. May be null if no message reporting is
	 *                          required (warnings / error messages).
	 * @param sourceInputStream Source stream whose content will be copied.
	 * @param targetFile        Target file path. Assume that target file does not
	 *                          exist or can be removed.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static boolean copyFile(Logger out, InputStream sourceInputStream, File targetFile) {
		try {
			// FileOutputStream creates or truncates the target; the caller's source stream is left
			// open.
			OutputStream os = new FileOutputStream(targetFile);
			try {
				return copyFile(out, sourceInputStream, os);
			} finally {
				// Closed even when the copy fails; a close error is reported like a copy error.
				os.close();
			}

		} catch (IOException ioe) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", ioe.toString());
			} else {
				Logging.detail(ioe, "cast.utilities.fileHelper.copyFileError");
			}
		}

		return false;
	}

	/**
	 * Copy binary file content into another file
	 * 
	 * @param sourceFile File to be copied
	 * @param targetFile target file path. Assume that target file does not exist
	 *                   and does not have a parent folder which does not exists.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static boolean copyFile(final File sourceFile, final File targetFile) {
		// Open input stream
		InputStream sourceInputStream = null;
		OutputStream targetOutputStream = null;
		boolean ok = false;

		try {
			sourceInputStream = new FileInputStream(sourceFile);
			targetOutputStream = new FileOutputStream(targetFile);
			ok = copyFile(null, sourceInputStream, targetOutputStream);

		} catch (FileNotFoundException e) {
			Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			return false;

		} finally {
			// Each stream is closed in its own try, so a failure closing the source still closes
			// the target.
			try {
				if (sourceInputStream != null) {
					sourceInputStream.close();
				}
			} catch (IOException e) {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}

			try {
				if (targetOutputStream != null) {
					targetOutputStream.close();
				}
			} catch (IOException e) {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}
		}

		return ok;
	}

	/**
	 * Copy binary file content into another stream.
	 * 
	 * @param out                 Output log. May be null if no message reporting is
	 *                            required (warnings / error messages).
	 * @param sourceInputStream   Source stream.
	 * @param targetOutputStream  Target stream.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static boolean copyFile(Logger out, InputStream sourceInputStream, OutputStream targetOutputStream) {
		if ((sourceInputStream == null) || (targetOutputStream == null)) {
			return false;
		}

		try {
			byte[] byteBuffer = new byte[PREFERRED_IO_BUFFER_SIZE];
			int bufferLength = sourceInputStream.read(byteBuffer);
			while (bufferLength != -1) {
				// Only the bytes actually read are written; neither stream is flushed or closed
				// here.
				targetOutputStream.write(byteBuffer, 0, bufferLength);
				bufferLength = sourceInputStream.read(byteBuffer);
			}
			return true;

		} catch (IOException ioe) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", ioe.toString());
			} else {
				Logging.detail(ioe, "cast.utilities.fileHelper.copyFileError");
			}
		}

		return false;
	}

	/**
	 * Copy input stream into output stream as string.
	 * 
	 * @param out               Output log. May be null if no message reporting is
	 *                          required (warnings / error messages).
	 * @param sourceInputStream Stream to be copied.
	 * @param targetWriter      target writer.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static synchronized boolean copyFile(Logger out, InputStream sourceInputStream, Writer targetWriter) {
		// Input is decoded as UTF-8, and closing the reader also closes the caller's stream. The
		// writer stays open.
		Reader sourceReader = createUTF8Reader(sourceInputStream);
		boolean ok = copyFile(out, sourceReader, targetWriter);

		try {
			sourceReader.close();
		} catch (IOException e) {
			Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			ok = false;
		}

		return ok;
	}

	/**
	 * Copy reader content into file path. Note: this method encodes strings with
	 * UTF-8 encoding only. The content is appended to the target file.
	 * 
	 * @param out            Output log. May be null if no message reporting is
	 *                       required (warnings / error messages).
	 * @param sourceReader   Reader to be copied.
	 * @param targetFilePath Target file path.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static synchronized boolean copyFile(Logger out, Reader sourceReader, String targetFilePath) {
		boolean ok = true;

		Writer targetWriter = null;
		try {
			// Appends to the target as UTF-8; the source reader is left open for the caller.
			targetWriter = new BufferedWriter(
					new OutputStreamWriter(new FileOutputStream(targetFilePath, true), utf8Charset));
			ok = copyFile(out, sourceReader, targetWriter);

		} catch (FileNotFoundException e) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());

			} else {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}

			return false;

		} finally {
			if (targetWriter != null) {
				try {
					targetWriter.close();
				} catch (IOException e) {
					ok = false;
				}
			}
		}

		return ok;
	}

	/**
	 * Copy reader content into writer.
	 * 
	 * @param out          Output log. May be null if no message reporting is
	 *                     required (warnings / error messages).
	 * @param sourceReader Source stream.
	 * @param targetWriter Target writer.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static synchronized boolean copyFile(Logger out, Reader sourceReader, Writer targetWriter) {
		// Check stream
		if (sourceReader == null) {
			// A null source fails at once. The writer is written to but not flushed or closed.
			return false;
		}

		try {
			// Reserve a global buffer
			char[] charBuffer = reserveLargeBuffer();

			// The shared buffer is released in the finally block on every exit, including
			// failures.
			int bufferLength = sourceReader.read(charBuffer);
			while (bufferLength != -1) {
				targetWriter.write(charBuffer, 0, bufferLength);
				bufferLength = sourceReader.read(charBuffer);
			}
			return true;

		} catch (IOException e) {
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());

			} else {
				Logging.detail(e, "cast.utilities.fileHelper.copyFileError");
			}

			return false;

		} finally {
			// Release large buffer
			releaseLargeBuffer();
		}
	}

	/**
	 * Append reader content into string buffer.
	 * 
	 * @param out                  Output log. May be null if no message reporting
	 *                             is required (warnings / error messages).
	 * @param reader               Reader to be copied.
	 * @param contentsStringBuffer StringBuffer where we append reader contents.
	 * @return True if the copy has succeeded, false otherwise.
	 */
	public static synchronized boolean readFile(Logger out, Reader reader, StringBuffer contentsStringBuffer) {
		// Appends to whatever the buffer already holds; the reader is not closed.
		try {
			// Reserve a global buffer
			char[] charBuffer = reserveLargeBuffer();

			// Read reader content into a temporary large buffer and append this to
			// output string
			int bufferLength = reader.read(charBuffer);
			while (bufferLength != -1) {
				contentsStringBuffer.append(charBuffer, 0, bufferLength);
				bufferLength = reader.read(charBuffer);
			}
			return true;

		} catch (IOException e) {
			if (out != null) {
				out.print("IO_READ_FILE_ERROR", "SYSLOG", e.getMessage());

			} else {
				Logging.detail(e, "cast.utilities.fileHelper.readReaderContentError");
			}

			return false;

		} finally {
			// Release large buffer
			releaseLargeBuffer();
		}
	}

	// =========================================================================
	// Storage folders services
	// =========================================================================

	/**
	 * Initialize specific storage folder by deleting all files from it. Creates the
	 * folder if it does not exist.
	 * 
	 * @param out                 Output log. May be null if no message reporting is
	 *                            required (warnings / error messages).
	 * @param newSubFoldersNb     Number of subfolders (else -1 if no specific value
	 *                            is provided)
	 * @param storageFolderPath   Folder to be initialize (deleted if it exists).
	 * @param storedFileExtensions File type extensions list.
	 * @return True if the initialization was done, False otherwise.
	 */
	public static boolean initializeStorageFolder(Logger out, int newSubFoldersNb, String storageFolderPath,
			String storedFileExtensions) {
		// Update subfolders number
		if (newSubFoldersNb != -1) {
			// The subfolder count is static and shared. It persists across calls and drives
			// buildFilePath and finalizeStorageFolder, so all three must see the same value; -1
			// keeps the current count.
			subFoldersNb = newSubFoldersNb;
		}

		// Initialize root storage folder
		MaskFileFilter fileFilter = new MaskFileFilter();
		fileFilter.setFileMask(storedFileExtensions);
		File targetDir = new File(storageFolderPath);

		try {
			// Only files matching the extension mask are deleted from the root; other files and
			// subfolders remain.
			initializeFolder(out, targetDir, fileFilter);

			// Initialize sub-folders
			if (subFoldersNb > 1) {
				// With a count of 1 or less, files live directly in the root and no numbered
				// subfolders are made. Indices run from 0 to count - 1.
				for (int subFolderIndex = 0; subFolderIndex < subFoldersNb; subFolderIndex++) {
					File subTargetDir = new File(buildSubFolderPath(storageFolderPath, subFolderIndex));
					initializeFolder(out, subTargetDir, fileFilter);
				}
			}

			return true;

		} catch (SecurityException e) {
			out.print("IO_FOLDER_INITIALIZATION_ERROR", "FILEPATH", storageFolderPath, "SYSLOG",
					e.getMessage());
			return false;
		}
	}

	/**
	 * Finalize storage folder by including the whole folder tree into a zip file.
	 * 
	 * @param out               Output log. May be null if no message reporting is
	 *                          required (warnings / error messages).
	 * @param storageFolderPath Folder to package.
	 * @param targetZipPackaging Save storage folder contents as a zip file.
	 * @return True if the finalization succeeded, False otherwise.
	 */
	public static boolean finalizeStorageFolder(Logger out, String storageFolderPath, boolean targetZipPackaging) {
		// Package storage as ZIP file if requested
		if (targetZipPackaging) {
			// The archive is written next to the folder, as the folder path plus ".zip", and an
			// existing archive is replaced.
			// Create zip file
			try (ZipOutputStream zipOutputStream = new ZipOutputStream(
					new FileOutputStream(storageFolderPath + ".zip", false));
					BufferedWriter zipWriter = new BufferedWriter(new OutputStreamWriter(zipOutputStream, utf8Charset))) {

				// Package contents
				packageFolder(out, zipOutputStream, zipWriter, storageFolderPath, storageFolderPath);
				// The root is packaged first, then subfolders 0 to count - 1, matching the layout
				// made by initializeStorageFolder.
				if (subFoldersNb > 1) {
					for (int subFolderIndex = 0; subFolderIndex < subFoldersNb; subFolderIndex++) {
						packageFolder(out, zipOutputStream, zipWriter, storageFolderPath,
								buildSubFolderPath(storageFolderPath, subFolderIndex));
					}
				}

				// Closing the writer also closes the zip stream beneath it and finishes the
				// archive; folders are deleted only after this.
				zipWriter.close();

				// Delete folder tree
				if (subFoldersNb > 1) {
					// Only the numbered subfolders are removed; root files and the root folder
					// stay.
					for (int subFolderIndex = 0; subFolderIndex < subFoldersNb; subFolderIndex++) {
						deleteFolder(buildSubFolderPath(storageFolderPath, subFolderIndex));
					}
				}
				return true;

			} catch (SecurityException e) {
				out.print("IO_FOLDER_FINALIZATION_ERROR", "FILEPATH", storageFolderPath,
						"SYSLOG", e.getMessage());
				return false;

			} catch (FileNotFoundException e) {
				out.print("IO_ZIP_PACKAGING_ERROR", "FILEPATH", storageFolderPath,
						"SYSLOG", e.getMessage());
				return false;

			} catch (IOException e) {
				out.print("IO_ZIP_ENTRY_PACKAGING_ERROR", "FILEPATH", storageFolderPath,
						"SYSLOG", e.getMessage());
				return false;
			}
		}

		return true;
	}

	/**
	 * Package the specified folder content into a zip file.
	 * 
	 * @param out               Output log. May be null if no message reporting is
	 *                          required (warnings / error messages).
	 * @param zipOutputStream   Zip file output stream.
	 * @param zipWriter         Zip file writer.
	 * @param rootFolderPath    Path of original root folder to be packaged.
	 * @param folderPath        Path of the folder to package.
	 */
	private static void packageFolder(Logger out, ZipOutputStream zipOutputStream, BufferedWriter zipWriter,
			String rootFolderPath, String folderPath) throws IOException {
		// Open folder

		File folder = new File(folderPath);
		// Only direct entries are listed; subfolders are skipped here and packaged by separate
		// calls from finalizeStorageFolder.
		File[] files = listFiles(out, folder);

		// Insert files
		int relativeFilePathStartIndex = new File(rootFolderPath).getAbsolutePath().length() + 1;

		for (File file : files) {
			// Skip folders and zip files
			if (file.isDirectory() || file.getAbsolutePath().endsWith(".zip")) {
				continue;
			}

			// Insert file
			String filePath = file.getAbsolutePath();

			// Pushes the previous file's buffered chars into its own entry before the next entry
			// opens; without it they would land in the new entry.
			zipWriter.flush();
			// The entry name is the absolute path minus the root and its separator: root
			// "/data/store" (11 chars) and file "/data/store/3/a.txt" give "3/a.txt". The root is
			// taken in its absolute form, so a relative rootFolderPath gives the same names.
			zipOutputStream.putNextEntry(new ZipEntry(filePath.substring(relativeFilePathStartIndex)));
			// Text goes through zipWriter, so each entry is written as UTF-8 while the file is
			// read with the platform default encoding.
			copyFile(out, filePath, zipWriter);
		}
	}

	/**
	 * Create temporary directory with the specified prefix and suffix, under the
	 * specified parent folder.
	 * 
	 * @param prefix Temporary directory prefix.
	 * @param suffix Temporary directory suffix.
	 * @param parentFolder Temporary directory parent folder.
	 * @return Temporary directory.
	 */
	public static File createTemporaryFolder(String prefix, String suffix, File parentFolder) throws IOException {

		// createTempFile reserves a unique name; the file is then deleted and a folder made under
		// that name. Another process can take the name in between, so up to 100 attempts are made
		// before returning null.
		for (int i = 0; i < 100; i++) {
			// Create a temporary file in the parent folder
			File temporaryFolder = File.createTempFile(prefix, suffix, parentFolder);

			// Delete the temporary file
			temporaryFolder.delete();

			// Create a folder with the empty file
			if (temporaryFolder.mkdir()) {
				return temporaryFolder;
			}
		}

		return null;
	}

	// =========================================================================
	// Folders services
	// =========================================================================

	/**
	 * Initialize folder (delete its matching files if it exists, create folder if
	 * it does not exist).
	 * 
	 * @param folderPath  Folder to be initialized.
	 * @param fileFilter Filter or null if no filter has to be applied.
	 */
	public static void initializeFolder(final String folderPath, final MaskFileFilter fileFilter) {
		initializeFolder(null, folderPath, fileFilter);
	}

	/**
	 * Initialize folder (delete its matching files if it exists, create folder if
	 * it does not exist).
	 * 
	 * @param out         Output log. May be null if no message reporting is
	 *                    required (warnings / error messages).
	 * @param folderPath  Folder to be initialized.
	 * @param fileFilter  Filter or null if no filter has to be applied.
	 */
	public static void initializeFolder(final Logger out, final String folderPath, final MaskFileFilter fileFilter) {
		if (StringHelper.isEmpty(folderPath)) {
			return;
		}

		File folderDir = new File(folderPath);
		initializeFolder(out, folderDir, fileFilter);
	}

	/**
	 * Delete folder (and all files and subfolders if exist).
	 * 
	 * @param folderPath Folder to be deleted.
	 * @return success True if the deletion was done, False otherwise.
	 */
	public static boolean deleteFolder(String folderPath) {
		if (StringHelper.isEmpty(folderPath)) {
			return false;
		}

		// Check folder exists and not existing ones are not an issue
		File folder = new File(folderPath);
		if (!folder.exists()) {
			// A missing folder counts as deleted.
			return true;
		}

		// Check folder is really a directory
		if (!folder.isDirectory()) {
			// A plain file at the path is left in place and reported as a failure.
			return false;
		}

		// Delete folder tree
		return deleteFolder(null, folder);
	}

	/**
	 * Initialize folder (delete its matching files if it exists, create folder if
	 * it does not exist).
	 * 
	 * @param out        Output log. May be null if no message reporting is
	 *                   required (warnings / error messages).
	 * @param folder     The folder to be initialized.
	 * @param fileFilter Filter or null if no filter has to be applied.
	 */
	private static void initializeFolder(final Logger out, final File folder, final MaskFileFilter fileFilter) {
		// Delete previous folder contents if it already exists
		if (folder.exists()) {
			// Only entries accepted by the filter are removed, and delete results are ignored;
			// File.delete fails on a non-empty folder, so subfolders with content survive. A
			// missing folder is made with mkdir, so its parent must already exist.
			File[] files = listFiles(out, folder, fileFilter);
			for (File file : files) {
				file.delete();
			}
		} else {
			// If folder did not exist, create the folder
			folder.mkdir();
		}
	}

	/**
	 * Delete folder tree with all inner content. Deletes the root folder if
	 * possible
	 * 
	 * @param out    Output log. May be null if no message reporting is required
	 *               (warnings / error messages).
	 * @param folder The folder to be deleted.
	 * @return success True if the deletion was done, False otherwise.
	 */
	private static boolean deleteFolder(Logger out, File folder) {
		// Depth-first: children are removed before their folder, and a failure does not stop the
		// walk; ok only records that something was left behind.
		boolean ok = true;

		try {
			// Get folder files
			File[] files = listFiles(out, folder);
			// listFiles gives null when the path is not a readable folder.
			if (files == null) {
				return false;
			}

			// Delete folder content
			for (File file : files) {
				// Files are deleted directly, folders are deleted after their contents are
				// deleted
				if (file.isFile()) {
					if (!file.delete()) {
						ok = false;
					}
				} else {
					if (!deleteFolder(out, file)) {
						ok = false;
					}
				}
			}

			// Delete the folder
			if (!folder.delete()) {
				ok = false;
			}
			return ok;

		} catch (SecurityException e) {
			return false;
		}
	}

	/**
	 * List files contained into a folder.
	 * 
	 * @param out  Output log. May be null if no message reporting is required
	 *             (warnings / error messages).
	 * @param folder the folder to be listed.
	 * @return The file list or null if an access error occurs.
	 */
	public static File[] listFiles(Logger out, File folder) {
		File[] files = null;

		try {
			// File.listFiles also returns null, without throwing, when the path is not a folder or
			// an I/O error occurs, so callers must check for null.
			files = folder.listFiles();

		} catch (SecurityException e) {
			if (out != null) {
				out.print("IO_FOLDER_ACCESS_ERROR", "SYSLOG", e.getMessage());
			}
		}

		return files;
	}

	/**
	 * List files contained into a folder.
	 * 
	 * @param out Output log. May be null if no message reporting is required
	 *            (warnings / error messages).
	 * @param folder the folder to be listed.
	 * @param filter Selection filter.
	 * @return The file list or null if an access error occurs.
	 */
	public static File[] listFiles(Logger out, File folder, FileFilter filter) {
		File[] files = null;

		try {
			files = folder.listFiles(filter);

		} catch (SecurityException e) {
			if (out != null) {
				out.print("IO_FOLDER_ACCESS_ERROR", "SYSLOG", e.getMessage());
			}
		}

		return files;
	}

	/**
	 * Collect folder files according to the file filter.
	 * 
	 * @param out     Output log. May be null if no message reporting is required
	 *                (warnings / error messages).
	 * @param rootDir Folder root where the collect is initiated.
	 * @param filter  Selection filter. If null, this will not filter any type of
	 *                files.
	 * @return A list of files corresponding to the filter.
	 */
	public static List<File> collectFiles(Logger out, File rootDir, FileFilter filter) {
		List<File> collectedFiles = new LinkedList<>();
		collectFiles(out, rootDir, filter, collectedFiles);
		return collectedFiles;

	}

	/**
	 * Collect folder files according to the file filter
	 * 
	 * @param out     Output log. May be null if no message reporting is required
	 *                (warnings / error messages).
	 * @param rootDir Folder root where the collect is initiated
	 * @param filter  Selection filter. If null, this will not filter any type of
	 *                files.
	 * @param files   The final list.
	 */
	private static void collectFiles(Logger out, File rootDir, FileFilter filter, List<File> files) {
		File[] rootFiles;

		try {
			// Check root folder exists (nothing to collect otherwise)
			if (!rootDir.exists()) {
				return;
			}

			// Files and subfolders from the current root folder
			rootFiles = rootDir.listFiles();

			// Add files
			for (File rootFile : rootFiles) {
				// A folder's own files are added before any subfolder is walked, so each level's
				// files come ahead of deeper ones.
				if (rootFile.isFile() && (filter == null || filter.accept(rootFile))) {
					files.add(rootFile);
				}
			}

			// Collect subfiles
			for (File rootFile : rootFiles) {
				if (rootFile.isDirectory()) {
					collectFiles(out, rootFile, filter, files);
				}
			}

		} catch (SecurityException e) {
			out.print("IO_FILE_ERROR", "SYSLOG", e.getMessage());
		}
	}

	/**
	 * Collect folder files according to the file extension
	 * 
	 * @param out           Output log. May be null if no message reporting is
	 *                      required (warnings / error messages).
	 * @param fileExtension File extension
	 * @param rootPath      Folder root where the collect is initiated
	 * @return A list of files corresponding to the file extension.
	 */
	public static List<File> collectFiles(Logger out, String fileExtension, String rootPath) {
		// Only the root is converted; deeper paths come from getAbsolutePath and use the platform
		// separator.
		rootPath = getCanonicalPath(rootPath);
		List<File> collectedFiles = new LinkedList<>();
		collectFiles(out, fileExtension, rootPath, collectedFiles);
		return collectedFiles;
	}

	/**
	 * Return path using PORTABLE_PATH_SEPARATOR instead of File.seperatorChar
	 * 
	 * @param path file path string
	 * @return converted path string.
	 */
	public static String getCanonicalPath(final String path) {
		// Unlike File.getCanonicalPath, this touches no file system: "..", links and case are left
		// alone and only the platform separator becomes '/'. Where that separator is already '/',
		// the path comes back unchanged.
		return path.replace(File.separatorChar, PORTABLE_PATH_SEPARATOR_CHAR);
	}

	/**
	 * Collect folder files according to the file extension
	 * 
	 * @param out           Output log. May be null if no message reporting is
	 *                      required (warnings / error messages).
	 * @param fileExtension File extension.
	 * @param rootPath      Folder root where the collect is initiated.
	 * @param files         The final list.
	 */
	private static void collectFiles(Logger out, String fileExtension, String rootPath, List<File> files) {
		File[] rootFiles;
		File rootDir = new File(rootPath);

		try {
			// Check root folder exists (nothing to collect otherwise)
			if (!rootDir.exists()) {
				return;
			}

			// Files and subfolders from the current root folder
			rootFiles = rootDir.listFiles();

			// Add files
			for (File rootFile : rootFiles) {
				// A plain suffix match on the name: "xml" also matches "fooxml", so pass ".xml" to
				// require the dot.
				if (rootFile.isFile() && (fileExtension == null || rootFile.getName().endsWith(fileExtension))) {
					files.add(rootFile);
				}
			}

			// Collect subfiles
			for (File rootFile : rootFiles) {
				if (rootFile.isDirectory()) {
					collectFiles(out, fileExtension, rootFile.getAbsolutePath(), files);
				}
			}

		} catch (SecurityException e) {
			out.print("IO_FILE_ERROR", "SYSLOG", e.getMessage());
		}
	}

	/**
	 * Return Java user path.
	 * 
	 * @return Java user path.
	 */
	public static String getUserPath() {
		return System.getProperty("user.home");
	}

	/**
	 * Return Java temporary path.
	 * 
	 * @return Java temporary path
	 */
	public static String getTemporaryPath() {
		return System.getProperty("java.io.tmpdir");
	}

	/**
	 * Find file path given a relative file path using search paths and get the
	 * absolute file path.
	 * 
	 * @param relativeFilePath Relative file path.
	 * @param searchPaths      Search paths.
	 * @return Absolute file path if the file is found (as an absolute path, under
	 *         a search path or at the relative path location), null otherwise.
	 */
	public static String findFilePath(String relativeFilePath, String... searchPaths) {
		return findFilePath(true, relativeFilePath, searchPaths);
	}

	/**
	 * Find file path given a relative file path using search paths and get the
	 * absolute file path.
	 * 
	 * @param checkDefaultPath True if checking for file existence at absolute
	 *                         relative path location must also be done (file can be
	 *                         encapsulated into the plugin.)
	 * @param relativeFilePath Relative file path.
	 * @param searchPaths      Search paths.
	 * @return Absolute file path if the file is found under a search path.
	 *         Otherwise, if checkDefaultPath is set, the absolute path of the
	 *         relative file path if it exists (else null); if not set, the
	 *         relative file path itself.
	 */
	public static String findFilePath(boolean checkDefaultPath, String relativeFilePath, String... searchPaths) {
		// Check whether relative file path is already absolute
		if (isAbsolutePath(relativeFilePath)) {
			// An absolute path bypasses the search paths.
			return checkDefaultPath ? findAbsolutePath(relativeFilePath) : relativeFilePath;
		}

		// Find file in search paths
		for (String searchPath : searchPaths) {
			if (searchPath != null) {
				// Search paths are tried in order and the first existing match wins; null entries
				// are skipped.
				String absoluteFilePath = findAbsolutePath(buildFilePath(searchPath, relativeFilePath));
				if (absoluteFilePath != null) {
					return absoluteFilePath;
				}
			}
		}

		// Look into absolute file path (file can be encapsulated into the plugin)
		return checkDefaultPath ? findAbsolutePath(relativeFilePath) : relativeFilePath;
	}

	/**
	 * Check whether the specified file path is absolute file path.
	 * 
	 * @param path File path.
	 * @return True if the specified file path is absolute file path false if it is
	 *         a relative path.
	 */
	public static boolean isAbsolutePath(final String path) {
		if (path == null) {
			return false;
		}

		// Use File API isAbsolute() function to check if given path is absolute
		return new File(path).isAbsolute();
	}

	/**
	 * Check whether the specified file exists or not. Return absolute file path if
	 * file exists.
	 * 
	 * @param path File path.
	 * @return Absolute file path or null if no file exists at the specified path.
	 */
	private static String findAbsolutePath(String path) {
		// Check null file path
		if (path == null) {
			return null;
		}

		// Find absolute file path
		File file = new File(path);
		if (file.exists()) {
			// Existence only: a folder at the path also counts.
			return file.getAbsolutePath();
		}
		return null;
	}

	/**
	 * Returns the file path obtained by appending the relative path.
	 * 
	 * @param fileRootPath     Root file path or null.
	 * @param fileRelativePath Relative file path (including file name) or null.
	 * @return File complete path
	 */
	public static String buildFilePath(String fileRootPath, String fileRelativePath) {
		// An empty or null root returns the relative path unchanged, which may itself be null.
		if (StringHelper.isEmpty(fileRootPath)) {
			return fileRelativePath;
		}

		// Insert folder path
		if (fileRelativePath == null) {
			// A null relative path yields the root with a trailing separator.
			fileRelativePath = "";
		}

		// The root is non-empty here, so reading its last char is in range. "C:\dir\" + "a.txt"
		// gives "C:\dir\a.txt"; "dir" + "a.txt" gives "dir" + File.separator + "a.txt".
		if (isCompleteFolderPath(fileRootPath)) {
			return fileRootPath + fileRelativePath;
		}

		return fileRootPath + File.separator + fileRelativePath;
	}

	/**
	 * Returns a portable file path obtained by appending the relative path.
	 *
	 * @param fileRootPath Root file path or null.
	 * @param fileRelativePath Relative file path or null.
	 * @return File complete path with portable path separator
	 */
	public static String buildPortableFilePath(String fileRootPath, String fileRelativePath) {
		// Build portable file path
		return getPortablePath(buildFilePath(fileRootPath, fileRelativePath));
	}

	/**
	 * Checks if the given folder path contains a terminating \ or /
	 * 
	 * @param folderPath folder path
	 * @return True if the path contains a terminating \ or /
	 */
	private static boolean isCompleteFolderPath(String folderPath) {
		// Fails on an empty string; the only shown caller rules that out.
		char lastChar = folderPath.charAt(folderPath.length() - 1);
		if (lastChar != PORTABLE_PATH_SEPARATOR_CHAR && lastChar != '\\') {
			return false;
		}

		return true;
	}

	/**
	 * Build full file path from folder path, file name and file extension.
	 * 
	 * @param folderPath Storage root folder.
	 * @param fileName File name to be normalized (for storing in cache).
	 * @param extension File extension.
	 * @return Full file path.
	 */
	public static String buildFilePath(final String folderPath, String fileName, final String extension) {
		// Normalize file path: avoid storing files in a subdirectory
		fileName = normalizeFileName(fileName);

		// Build full file path
		if (subFoldersNb > 1) {
			// The subfolder is the hash of the normalized name modulo the count: hash 10 with 4
			// subfolders gives "2". A name maps to the same subfolder only while the count stays
			// unchanged.
			return buildSubFolderPath(folderPath, StringHelper.hashBytes(fileName) % subFoldersNb) + "/" + fileName + "."
					+ extension;
		} else {
			return folderPath + File.separator + fileName + "." + extension;
		}
	}

	/**
	 * Normalize a file name to be created in the storage directory.
	 * 
	 * @param fileName File name.
	 * @return Normalized file name.
	 */
	public static String normalizeFileName(String fileName) {
		// Replace disallowed characters: / \ ? * : " < > |
		return fileName.replaceAll("\\/|\\\\|\\?|\\*|\\:|\\\"|\\<|\\>|\\|", "_");
	}

	/**
	 * Return portable path (using only '/' for hierarchical separation for
	 * instance).
	 * 
	 * @param filePath File path.
	 * @return Portable file path.
	 */
	public static String getPortablePath(final String filePath) {
		return filePath.replace('\\', '/');
	}

	/**
	 * Return file name without directory path information.
	 * 
	 * @param filePath File path.
	 * @return File name without directory path information.
	 */
	public static String getFileName(String filePath) {
		// Get file name according to portable path
		filePath = getPortablePath(filePath);

		// Get file name
		int slashPos = filePath.lastIndexOf('/');
		// Both separators count, so "a\b/c" gives "c" on any platform.
		if (slashPos == -1) {
			return filePath;
		}
		return filePath.substring(slashPos + 1);
	}

	/**
	 * Return file name without directory path and extension information.
	 * 
	 * @param filePath File path.
	 * @return File name without directory path extension information.
	 */
	public static String getFileNameWithoutExtension(String filePath) {
		// Use portable path
		filePath = getPortablePath(filePath);

		// Get file name
		int slashPos = filePath.lastIndexOf('/');
		if (slashPos != -1) {
			filePath = filePath.substring(slashPos + 1);
		}

		// Get name without extension
		int dotPos = filePath.lastIndexOf(".");
		if (dotPos == -1) {
			return filePath;
		}
		// Only the last extension is removed: "a/b.tar.gz" gives "b.tar", and ".profile" gives an
		// empty string.
		return filePath.substring(0, dotPos);
	}

	/**
	 * Return file directory path without actual file name.
	 * 
	 * @param filePath File path.
	 * @return File directory path without actual file name. Return "." if no path
	 *         is provided.
	 */
	public static String getFileDirectoryPath(String filePath) {
		// Use portable path
		filePath = getPortablePath(filePath);

		// Check path existence
		int slashPos = filePath.lastIndexOf('/');
		// No separator means a bare name in the current folder. "a/b/c.txt" gives "a/b", and "/x"
		// gives an empty string rather than "/".
		if (slashPos == -1) {
			return ".";
		}

		// Return containing directory path
		return filePath.substring(0, slashPos);
	}

	/**
	 * Return file extension.
	 * 
	 * @param filePath File path.
	 * @return File extension (without dots).
	 */
	public static String getFileExtension(String filePath) {
		// Get extension after the last dot
		int dotPos = filePath.lastIndexOf(".");
		// The dot is searched in the whole path, not only the name: "a.d/file" returns "d/file". A
		// trailing dot gives an empty string, and no dot gives null.
		if (dotPos == -1) {
			return null;
		}
		return filePath.substring(dotPos + 1);
	}

	/**
	 * Return file path relative to a base path.
	 * 
	 * @param basePath      Base absolute path
	 * @param subfolderPath absolute path which should be included in the base path
	 * @return the relative path
	 */
	public static String relativize(final String basePath, final String subfolderPath) {
		// URI.relativize returns the second URI unchanged when the base is not its prefix, so a
		// path outside basePath comes back absolute. Existing folders get a trailing '/' from
		// toURI, which then shows in the result.
		return new File(basePath).toURI().relativize(new File(subfolderPath).toURI()).getPath();
	}

	/**
	 * Build a subfolder path from the storage folder path and the subfolder index.
	 * 
	 * @param folderPath Storage root folder.
	 * @param subFolderIndex Subfolder index.
	 * @return Subfolder index path.
	 */
	private static String buildSubFolderPath(String folderPath, int subFolderIndex) {
		// Index 3 under "store" gives "store" + File.separator + "3".
		return buildFilePath(folderPath, Integer.toString(subFolderIndex));
	}

	// =========================================================================
	// Objects services
	// =========================================================================

	/**
	 * Write objects in a file
	 *
	 * @param out Output log.
	 * @param filePath File complete path
	 * @param object Object to be written
	 * @return Complete path of the file or null
	 */
	public static String writeFile(Logger out, String filePath, Object object) {
		// Java serialization replaces the file. An object graph that is not Serializable fails
		// with an IOException, which is reported, and null is returned.
		try (FileOutputStream fileOutputStream = new FileOutputStream(filePath, false);
				ObjectOutputStream objectOutputStream = new ObjectOutputStream(fileOutputStream)) {

			objectOutputStream.writeObject(object);
			objectOutputStream.close();
			return filePath;

		} catch (FileNotFoundException e) {
			out.print("IO_WRITE_FILE_ERROR", "SYSLOG", e.getMessage());
			return null;
		} catch (IOException e) {
			out.print("IO_WRITE_FILE_ERROR", "SYSLOG", e.getMessage());
			return null;
		}
	}

	/**
	 * Read objects in a file
	 *
	 * @param out Output log.
	 * @param filePath File complete path
	 * @return Opened object
	 */
	public static Object readFile(Logger out, String filePath) {
		// null is returned both on failure and when the stored object was null.
		Object object = null;
		try (FileInputStream fileInputStream = new FileInputStream(filePath);
				ObjectInputStream objectInputStream = new ObjectInputStream(fileInputStream)) {

			object = objectInputStream.readObject();
			objectInputStream.close();

		} catch (FileNotFoundException e) {
			out.print("IO_READ_FILE_ERROR", "SYSLOG", e.getMessage());
		} catch (IOException e) {
			out.print("IO_READ_FILE_ERROR", "SYSLOG", e.getMessage());
		} catch (ClassNotFoundException e) {
			out.print("IO_READ_FILE_ERROR", "SYSLOG", e.getMessage());
		}

		return object;
	}

	/**
	 * Open the specified file, either as a file or as a resource. The file has
	 * priority over the resource when both exist.
	 *
	 * @param out Output logger. May be null if no message reporting is required.
	 * @param referenceClass Resource reference class or null if no resource path
	 *            has to be searched.
	 * @param fileRootPath File root path or null if no file path has to be
	 *            searched.
	 * @param fileRelativePath Relative file path (including file name) or null if
	 *            no file path has to be searched.
	 * @return Opened input stream or null if neither resource nor file is opened.
	 */
	public static InputStream openInputStream(Logger out, Class<?> referenceClass, String fileRootPath,
											  String fileRelativePath) {
		if (fileRelativePath == null) {
			return null;
		}

		// Open resource, if any
		String resourcePath = PORTABLE_PATH_SEPARATOR + fileRelativePath;
		// The leading '/' makes Class.getResource look from the class path root rather than from
		// the class's package.
		URL resourceURL = referenceClass == null ? null : referenceClass.getResource(resourcePath);

		// Open corresponding file
		String fileFullPath = buildFilePath(fileRootPath, fileRelativePath);
		try {
			// A readable file wins over a resource of the same path; when both exist the overload
			// is logged.
			FileInputStream fileInputStream = new FileInputStream(fileFullPath);

			if (resourceURL != null) {
				Logging.detail("cast.utilities.ioResourceOverload", "FILEPATH", fileFullPath);

				if (out != null) {
					out.print("IO_RESOURCE_OVERLOAD", "FILEPATH", fileFullPath);
				}
			}

			return fileInputStream;

		} catch (IOException e) {
			Logging.debug(e, "cast.utilities.fileHelper.openInputStreamNoDirectFile", "FILE_FULL_PATH", fileFullPath);

			try {
				if (resourceURL != null) {
					// Reached only after the file failed to open.
					return resourceURL.openStream();

				} else {
					Logging.detail("cast.utilities.fileHelper.openInputStreamNoResourceNorDirectFile", "RELATIVE_PATH",
							fileRelativePath);
					return null;
				}

			} catch (IOException e1) {
				Logging.detail(e1, "cast.utilities.fileHelper.openInputStreamResourceCannotBeOpened", "URL",
						resourceURL);
				return null;
			}
		}
	}

	// =========================================================================
	// Stream services
	// =========================================================================

	/**
	 * Create buffered basic reader.
	 * 
	 * @param inputStream Stream that needs to be read.
	 * @return Buffered reader.
	 * 
	 * @deprecated Typically misses specific UTF-8 characters (e.g. "Ã¨"). Use
	 *             createUTF8Reader(InputStream) instead or createUnicodeReader()
	 *             for automatic encoding guessing.
	 */
	@Deprecated
	public final static Reader createReader(InputStream inputStream) {
		// Decodes with the platform default charset.
		return new BufferedReader(new InputStreamReader(inputStream));
	}

	/**
	 * Create buffered basic writer.
	 * 
	 * @param outputStream Input stream to save.
	 * @return Buffered writer.
	 * 
	 * @deprecated Typically misses specific UTF-8 characters (e.g. "Ã¨"). Use
	 *             createUTF8Writer(OutputStream) instead.
	 */
	@Deprecated
	public final static Writer createWriter(OutputStream outputStream) {
		// Encodes with the platform default charset.
		return new BufferedWriter(new OutputStreamWriter(outputStream));
	}

	/**
	 * Create buffered UTF-8 reader.
	 * 
	 * @param inputStream Stream that needs to be read as UTF-8.
	 * @return Buffered UTF-8 reader.
	 */
	public final static Reader createUTF8Reader(final InputStream inputStream) {
		return new BufferedReader(new InputStreamReader(inputStream, utf8Charset));
	}

	/**
	 * Create buffered UTF-8 writer.
	 * 
	 * @param outputStream Input stream to save.
	 * @return Buffered UTF-8 writer.
	 */
	public final static Writer createUTF8Writer(final OutputStream outputStream) {
		return new BufferedWriter(new OutputStreamWriter(outputStream, utf8Charset));
	}

	/**
	 * Create reader by guessing the encoding of the stream among ANSI, ISO Latin,
	 * UTF-8 or UTF-16.
	 *
	 * @param out Output log. May be null if no message reporting is required
	 *        (warnings / error messages).
	 * @param inputStream Stream.
	 * @return Reader which can be used for reading the file according to the right
	 *         encoding or null if no guessing can be done.
	 */
	public static Reader createUnicodeReader(final Logger out, final InputStream inputStream) {
		// IO failures are reported and turned into a null reader.
		Reader reader = null;

		try {
			// Create reader
			reader = createUnicodeReader(inputStream);

		} catch (IOException e) {
			// Log console error
			if (out != null) {
				out.print("IO_ERROR", "SYSLOG", e.getMessage());
			}
		}

		return reader;
	}

	/**
	 * Create reader by guessing the encoding of the stream among ANSI, ISO Latin,
	 * UTF-8 or UTF-16.
	 *
	 * @param inputStream Stream.
	 * @return Reader which can be used for reading the file according to the right
	 *         encoding.
	 * @throws IOException
	 */
	public static Reader createUnicodeReader(final InputStream inputStream) throws IOException {
		Reader reader = null;

		// Guess file encoding by looking at "byte-order mark (BOM)"

		// Buffer reading
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

		// Get first form of BOM
		byte[] bytes = new byte[2];
		// Only the first two bytes decide the encoding. The mark lets the little-endian and
		// fallback branches rewind to byte zero, while the big-endian and UTF-8 branches leave the
		// mark bytes consumed so they never reach the decoder.
		bufferedInputStream.mark(4);
		bufferedInputStream.read(bytes);

		// UTF-16 (Little endian)
		if (bytes[0] == (byte) 0xFF && bytes[1] == (byte) 0xFE) {
			bufferedInputStream.reset();
			// The generic UTF-16 decoder reads the FF FE mark itself and takes little-endian order
			// from it, which is why this branch rewinds instead of skipping.
			reader = new InputStreamReader(bufferedInputStream, Charset.forName("UTF-16"));
		}
		// UTF-16 (Big endian)
		else if (bytes[0] == (byte) 0xFE && bytes[1] == (byte) 0xFF) {
			// The two mark bytes are already consumed here, so decoding starts at the first
			// character.
			reader = new InputStreamReader(bufferedInputStream, Charset.forName("UTF-16BE"));
		}
		// UTF-8
		else if (bytes[0] == (byte) 0xEF && bytes[1] == (byte) 0xBB) {
			byte[] bomByte = new byte[1];
			// Consumes the third mark byte so the UTF-8 reader starts after it; its value is not
			// checked.
			bufferedInputStream.read(bomByte);
			reader = new InputStreamReader(bufferedInputStream, Charset.forName("UTF-8"));
		}
		// ANSI, ISO Latin or another format with a single value encoding
		else {
			bufferedInputStream.reset();
			// No mark recognized: the platform default charset is used from byte zero.
			reader = new InputStreamReader(bufferedInputStream);
		}

		return reader;
	}

	/**
	 * Create the InputSource for the specified input stream. Guess the encoding by
	 * looking at BOM and set InputSource encoding accordingly.
	 *
	 * @param inputStream, Stream that needs to be read.
	 * @param strict, In strict mode, InputSource character stream is not set (DOM
	 *            parser will create it according to encoding actual value. In
	 *            non-strict mode, InputSource character stream is set to such
	 *            reader, when the InputSource encoding is not null. That may cause
	 *            errors when the parser determine the actual encoding of file and
	 *            actual encoding conflicts with the former one.
	 * @return InputSource with reader of the file set and the right encoding (or
	 *         UTF-8 encoding in case of ASCII file).
	 */
	public static InputSource createInputSource(final InputStream inputStream, final boolean strict)
			throws IOException {
		BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);

		// Get BOM
		InputSource inputSource = new InputSource(bufferedInputStream);
		// Up to four bytes are peeked and then rewound. Each branch below skips exactly the length
		// of the mark it matched, and a stream without a mark is handed over from its first byte.
		bufferedInputStream.mark(4);

		// Read first four bytes (BOM)
		int byte1 = bufferedInputStream.read();
		// Once a read hits end of stream the later bytes stay -1, so a stream shorter than a mark
		// can never match it.
		int byte2 = byte1 == -1 ? -1 : bufferedInputStream.read();
		int byte3 = byte2 == -1 ? -1 : bufferedInputStream.read();
		int byte4 = byte3 == -1 ? -1 : bufferedInputStream.read();

		bufferedInputStream.reset();

		// Set InputSource encoding
		if (byte1 == 0x00 && byte2 == 0x00 && byte3 == 0xFE && byte4 == 0xFF) {
			inputSource.setEncoding("UTF-32BE");
			bufferedInputStream.skip(4);

		} else if (byte1 == 0xFF && byte2 == 0xFE && byte3 == 0x00 && byte4 == 0x00) {
			inputSource.setEncoding("UTF-32LE");
			bufferedInputStream.skip(4);

		} else if (byte1 == 0xFF && byte2 == 0xFE) {
			inputSource.setEncoding("UTF-16LE");
			bufferedInputStream.skip(2);

		} else if (byte1 == 0xFE && byte2 == 0xFF) {
			inputSource.setEncoding("UTF-16BE");
			bufferedInputStream.skip(2);

		} else if (byte1 == 0xEF && byte2 == 0xBB && byte3 == 0xBF) {
			inputSource.setEncoding("UTF-8");
			bufferedInputStream.skip(3);

		} else {
			// Default encoding as UTF-8 when not set
			inputSource.setEncoding("UTF-8");
		}

		// Set InputSource character stream (non-strict mode only)
		if (!strict && inputSource.getEncoding() != null) {
			// Every branch above sets an encoding, so in non-strict mode the reader is always
			// attached and the parser takes characters from it rather than from the byte stream.
			Reader reader = new InputStreamReader(bufferedInputStream, inputSource.getEncoding());
			inputSource.setCharacterStream(reader);
		}

		return inputSource;
	}

	// =========================================================================
	// URL services
	// =========================================================================

	/**
	 * Build a file URI with protocol scheme from a path. Replaces '\' by '/' and
	 * prepend path with 'file:///'.
	 *
	 * @param path file path
	 * @return URI or null in case of syntax error on the path.
	 */
	public static URI buildURI(String path) {
		try {
			return new URI("file:///" + path.replace('\\', '/'));
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Decode the filepath from an URL object. Note: URLDecoder is not the good way
	 * to decode a URL and can generate some corrupted output. The URI class is able
	 * to decode files within URL.
	 * 
	 * @param url URL to be decoded.
	 * @return filepath of URL or null in case of error.
	 */
	public static String getURLFilePath(final URL url) {
		URI uri;

		// Support local file only
		if (!"file".equals(url.getProtocol())) {
			// Only file URLs are decoded; other protocols log a warning and give null.
			Logging.warn("cast.utilities.urlDecodeNotAFileUrl", "URL", url);
			return null;
		}

		// Decode URL encoding to filepath (UTF-8 only)
		try {
			// toURI allows escapes such as %20 to be decoded; it fails for URLs carrying
			// characters illegal in a URI, which then take the undecoded fallback below.
			uri = url.toURI();

		} catch (URISyntaxException e) {
			// Fail-over: log message
			Logging.debug(e, "cast.utilities.urlDecodeWithoutEncodingFailover", "URL", url);

			// Fail-over: URL without encoding corrections
			String urlStr = url.getPath();

			// Windows drive name
			if (urlStr.length() > 3 && urlStr.charAt(0) == '/' && urlStr.charAt(2) == ':') {
				// A path "/C:/dir" loses its leading slash to become "C:/dir".
				urlStr = urlStr.substring(1);

				// Windows network name
			} else if (!StringHelper.isEmpty(url.getHost())) {
				// A non-empty host is kept as a network path "//host/path".
				urlStr = "//" + url.getHost() + url.getPath();
			}

			// Generate File using fixed URL object
			return new File(urlStr).getAbsolutePath();
		}

		// Get filepath (at last)
		try {
			// new File(URI) rejects URIs with an authority, so host-bearing URIs are rebuilt as
			// "//host/path" below instead.
			if (StringHelper.isEmpty(uri.getHost())) {
				// Path local
				return new File(uri).getAbsolutePath();
			}

			// Path remote (network)
			return new File("//" + uri.getHost() + uri.getPath()).getAbsolutePath();

		} catch (IllegalArgumentException e) {
			// Log message
			Logging.warn(e, "cast.utilities.urlDecodeFailure", "URL", url);
			return null;
		}
	}

	// =========================================================================
	// Remote software services
	// =========================================================================

	/**
	 * Upload local file to remote server.
	 * 
	 * @param out                     Output log. May be null if no message
	 *                                reporting is required (warnings / error
	 *                                messages).
	 * @param sourceFilePath          Source file path.
	 * @param protocol                Server file protocol (file, ftp...).
	 * @param host                    Repository host.
	 * @param port                    Repository port.
	 * @param user                    User name on host (may be null if no
	 *                                authentication is required).
	 * @param password                User password on host (may be null if no
	 *                                authentication is required).
	 * @param targetFileRelativePath  Target file path (including file name).
	 * 
	 * @return True if upload succeeded, False otherwise.
	 */
	public static boolean uploadFile(Logger out, String sourceFilePath, String protocol, String host, int port,
			String user, String password, String targetFileRelativePath) {

		// Perform copy
		boolean ok = true;
		try {
			BufferedInputStream sourceStream = null;
			BufferedOutputStream targetStream = null;

			try {
				// Open target stream
				targetFileRelativePath = getPortablePath(targetFileRelativePath);
				// Backslashes become '/' before the path enters the URL.
				URL url = createUrl(protocol, host, port, user, password, targetFileRelativePath);
				URLConnection connection = url.openConnection();
				OutputStream outputStream = connection.getOutputStream();
				targetStream = new BufferedOutputStream(outputStream);

				// Open source stream
				InputStream inputStream = new FileInputStream(sourceFilePath);
				sourceStream = new BufferedInputStream(inputStream);

				// Copy stream content
				for (int i = sourceStream.read(); i != -1; i = sourceStream.read()) {
					// Bytes are copied one at a time through the buffered streams.
					targetStream.write(i);
				}

			} finally {
				// Close inputStream
				if (sourceStream != null) {
					try {
						sourceStream.close();
					} catch (IOException e) {
						if (out != null) {
							out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());
						}
					}
				}

				// Close target stream
				if (targetStream != null) {
					try {
						// Closing pushes the remaining buffered bytes to the connection; errors
						// while closing are reported but leave ok true.
						targetStream.close();
					} catch (IOException e) {
						if (out != null) {
							out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());
						}
					}
				}
			}

		} catch (MalformedURLException e) {
			// Caught ahead of IOException, of which it is a subclass.
			ok = false;
			if (out != null) {
				out.print("IO_INCORRECT_URL", "SYSLOG", e.getMessage());
			}
		} catch (FileNotFoundException e) {
			ok = false;
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());
			}
		} catch (IOException e) {
			ok = false;
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());
			}
		}

		return ok;
	}

	/**
	 * Download file from remote server to local file path.
	 * 
	 * @param out                      Output log. May be null if no message
	 *                                reporting is required (warnings / error
	 *                                messages).
	 * @param protocol                  Server file protocol (file, ftp...).
	 * @param host                      Repository host.
	 * @param port                      Repository port.
	 * @param user                      User name on host (may be null if no
	 *                                authentication is required).
	 * @param password                  User password on host (may be null if no
	 *                                authentication is required).
	 * @param sourceFileRelativePath    Source file path.
	 * @param targetFilePath            Target file path.
	 * @return True if download succeeded, False otherwise.
	 */
	public static boolean downloadFile(Logger out, String protocol, String host, int port, String user,
			String password, String sourceFileRelativePath, String targetFilePath) {

		// Perform copy
		boolean ok = true;
		try {
			BufferedInputStream sourceStream = null;
			BufferedOutputStream targetStream = null;

			try {
				// Open source stream
				sourceFileRelativePath = getPortablePath(sourceFileRelativePath);
				URL url = createUrl(protocol, host, port, user, password, sourceFileRelativePath);
				URLConnection connection = url.openConnection();
				InputStream inputStream = connection.getInputStream();
				sourceStream = new BufferedInputStream(inputStream);

				// Open target stream
				OutputStream outputStream = new FileOutputStream(targetFilePath);
				// The local target is replaced, and opened only after the remote source opened, so
				// a failing source leaves an existing target untouched.
				targetStream = new BufferedOutputStream(outputStream);

				// Copy stream content
				for (int i = sourceStream.read(); i != -1; i = sourceStream.read()) {
					targetStream.write(i);
				}

			} finally {
				// Close inputStream
				if (sourceStream != null) {
					try {
						sourceStream.close();
					} catch (IOException e) {
						if (out != null) {
							out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());
						}
					}
				}

				// Close target stream
				if (targetStream != null) {
					try {
						targetStream.close();
					} catch (IOException e) {
						if (out != null) {
							out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());
						}
					}
				}
			}

		} catch (FileNotFoundException e) {
			ok = false;
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());
			}
		} catch (IOException e) {
			ok = false;
			if (out != null) {
				out.print("IO_COPY_FILE_ERROR", "SYSLOG", e.getMessage());
			}
		}

		return ok;
	}

	/**
	 * Create URL form the specified settings.
	 * 
	 * @param protocol                Server file protocol (file, ftp...).
	 * @param host                    Repository host.
	 * @param port                    Repository port.
	 * @param user                    User name on host (may be null if no
	 *                                authentication is required).
	 * @param password                User password on host (may be null if no
	 *                                authentication is required).
	 * @param fileRelativePath        Relative file path (including file name).
	 * @return Built URL.
	 */
	private static URL createUrl(String protocol, String host, int port, String user, String password,
			String fileRelativePath) throws MalformedURLException {
		// Create URL
		if ("ftp".equals(protocol)) {
			// Create FTP URL
			String urlText = "ftp://";

			// Add authentication info
			if (user != null) {
				urlText += user + ":" + password + "@";
			}

			// Build whole URL path
			urlText += host;

			// Add port
			if (port != -1) {
				// Port -1 is omitted so the default FTP port applies. The path that follows ends
				// in ";type=i", which asks for binary (image) transfer so bytes are not altered by
				// line-ending conversion.
				urlText += ":" + port;
			}

			// Add file path with binary transfer type
			urlText += "/" + fileRelativePath + ";type=i";

			// Create URL
			return new URL(urlText);

		} else {
			// Port -1 selects the protocol's default port.
			return new URL(protocol, host, port, fileRelativePath);
		}
	}

	// =========================================================================
	// Other services
	// =========================================================================

	/**
	 * Temporary directory list holder registered as shutdown hook.
	 */
	private static Thread tempDirectoryCleaner = null;

	/**
	 * Creates a new empty temporary directory in the default temporary-file
	 * directory and registers it into a shutdown hook.
	 * 
	 * @param suffix Not used.
	 * @param prefix Not used.
	 * @return A File object naming the newly-created directory, or null on failure
	 */
	public static File createTempDirectory(String suffix, String prefix) {
		File tempDir;

		try {
			// The suffix and prefix parameters are ignored; the name always starts with "tmp" in
			// the default temporary folder.
			tempDir = File.createTempFile("tmp", "");

		} catch (IOException ioe) {
			return null;
		}

		// The temp file only reserves a unique name; it is replaced by a folder of that name.
		if (tempDir.delete() && tempDir.mkdirs()) {
			// Register the folder into a shutdown hook
			class Cleaner extends Thread {
				final LinkedList<File> folders = new LinkedList<File>();

				synchronized void addFolder(File folder) {
					folders.add(folder);
				}

				@Override
				public synchronized void run() {
					for (File folder : folders) {
						deleteFolder(folder.getPath());
					}
				}
			}

			// One hook is registered per JVM, created lazily under the lock; later folders join
			// the same instance.
			synchronized (Cleaner.class) {
				if (tempDirectoryCleaner == null) {
					Runtime.getRuntime().addShutdownHook(tempDirectoryCleaner = new Cleaner());
				}
				((Cleaner) tempDirectoryCleaner).addFolder(tempDir);
			}

			return tempDir;
		}

		return null;
	}

	/**
	 * Clear the given folder without deleting it. If the folder does not exist, it
	 * is created.
	 * 
	 * @param folder The folder to clear
	 */
	public static void clearFolder(File folder) {
		// A missing folder is created with mkdir, so its parent must exist.
		if (!clearFileOrFolder(folder)) {
			folder.mkdir();
		}
	}

	/**
	 * Clear the given file or folder without deleting it. If the folder does not
	 * exist, returns false.
	 * 
	 * @param file The file or folder to clear
	 * @return true if the file or folder exists
	 */
	private static boolean clearFileOrFolder(File file) {
		if (!file.exists()) {
			return false;
		}

		// Files are deleted, but folders, including nested ones, are kept and emptied; delete
		// results are ignored.
		if (!file.isFile()) {
			for (File subFile : file.listFiles()) {
				clearFileOrFolder(subFile);
			}
		} else {
			file.delete();
		}
		return true;
	}

	/**
	 * Copy folder to another folder.
	 * 
	 * @param sourceFolder Folder to create.
	 * @param targetFolder Folder to copy.
	 * @return True if the copy has succeed, False otherwise.
	 */
	@Deprecated
	public static boolean copyFolder(File sourceFolder, File targetFolder) {
		return copyFolder(null, sourceFolder, targetFolder);
	}

	/**
	 * Copy folder to another folder.
	 * 
	 * @param out          Output log. May be null if no message reporting is
	 *                     required (warnings / error messages).
	 * @param sourceFolder Folder to create.
	 * @param targetFolder Folder to copy.
	 * @return True if the copy has succeed, False otherwise.
	 */
	@Deprecated
	public static boolean copyFolder(Logger out, File sourceFolder, File targetFolder) {
		// Files go through the appending copyFile, so an existing target file gets the source
		// appended. Recursion uses the logger-less overload, and the first failure stops the walk,
		// leaving a partial copy.
		File[] sourceFiles = sourceFolder.listFiles();
		if (sourceFiles == null) {
			return false;
		}

		// Create folder
		if (!targetFolder.exists()) {
			// mkdir, so the target's parent must already exist.
			targetFolder.mkdir();
		}

		// Copy sub-folders and files
		for (File sourceFile : sourceFiles) {
			File targetChildFile = new File(targetFolder, sourceFile.getName());

			if (sourceFile.isDirectory()) {
				// Handle sub folder
				if (!copyFolder(sourceFile, targetChildFile)) {
					return false;
				}

			} else {
				// Handle reference file
				if (!copyFile(null, sourceFile.getPath(), targetChildFile.getPath())) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Safe copy folder to another folder.
	 * 
	 * @param sourceFolder Folder to create.
	 * @param targetFolder Folder to copy.
	 * @return True if the copy has succeed, False otherwise.
	 */
	public static boolean safeCopyFolder(File sourceFolder, File targetFolder) {
		return safeCopyFolder(null, sourceFolder, targetFolder);
	}

	/**
	 * Safe copy folder to another folder.
	 * 
	 * @param out          Output log. May be null if no message reporting is
	 *                     required (warnings / error messages).
	 * @param sourceFolder Folder to create.
	 * @param targetFolder Folder to copy.
	 * @return True if the copy has succeed, False otherwise.
	 */
	public static boolean safeCopyFolder(Logger out, File sourceFolder, File targetFolder) {
		// Same walk as copyFolder, but each file replaces its target and is decoded and written as
		// UTF-8. A null listing means the source is not a readable folder.
		File[] sourceFiles = sourceFolder.listFiles();
		if (sourceFiles == null) {
			return false;
		}

		// Create folder
		if (!targetFolder.exists()) {
			targetFolder.mkdir();
		}

		// Copy sub-folders and files
		for (File sourceFile : sourceFiles) {
			File targetChildFile = new File(targetFolder, sourceFile.getName());

			if (sourceFile.isDirectory()) {
				// Handle sub folder
				if (!safeCopyFolder(sourceFile, targetChildFile)) {
					return false;
				}

			} else {
				// Handle reference file
				if (!safeCopyFile(null, sourceFile.getPath(), targetChildFile.getPath())) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Transform a File Mask (as used in DOS Command line) to a pattern, that can be
	 * used on Regex. Known Mask elements are: ';' which replace '|' '*' which
	 * replace '.*' '?' which replace '.' '$', '(', '.', '+', etc., which must be
	 * escaped with '\' Examples : '*.h;*.c' ==&gt; '.*\.h|.*\.c' 'a??a.h' ==&gt;
	 * 'a..a\.h'
	 * <p>
	 * Warning: case-sensitive version
	 * 
	 * @param fileMask File mask.
	 * @return File Mask.
	 */
	public static String getPatternFromFileMask(String fileMask) {
		return getPatternFromFileMask(fileMask, true);
	}

	/**
	 * Transform a File Mask (as used in DOS Command line) to a pattern, that can be
	 * used on Regex. Known Mask elements are: ';' which replace '|' '*' which
	 * replace '.*' '?' which replace '.' '$', '(', '.', '+', etc., which must be
	 * escaped with '\' Examples : '*.h;*.c' ==&gt; '.*\.h|.*\.c' 'a??a.h' ==&gt;
	 * 'a..a\.h'
	 * <p>
	 * Warning: a mask is appropriate if the entire line should match the mask, not
	 * just a subpart of it. In order to get right behavior, you should test the
	 * mask pattern as follows:
	 * <p>
	 * "^" + fileMask + "$"
	 * 
	 * @param fileMask        File mask.
	 * @param isCaseSensitive True for transforming as case-sensitity, false
	 *                        otherwise
	 * @return File Mask.
	 */
	public static String getPatternFromFileMask(String fileMask, boolean isCaseSensitive) {
		StringBuilder maskBuffer = new StringBuilder();
		if (!isCaseSensitive) {
			// The inline flag group wraps the whole pattern so case folding covers every ';'
			// alternative: "a?.TXT" gives "(?i:a.\.TXT)".
			maskBuffer.append("(?i:");
		}
		for (int i = 0; i < fileMask.length(); i++) {
			char ch = fileMask.charAt(i);
			switch (ch) {
			case '*':
				maskBuffer.append(".*");
				break;
			case '?':
				maskBuffer.append(".");
				break;
			case ';':
				maskBuffer.append("|");
				break;
			case '$':
			case '(':
			case ')':
			case '.':
			case '+':
			case '[':
			case '\\':
			case '^':
			case '{':
			case '|':
				// Characters with regex meaning are escaped: "a+b.c" gives "a\+b\.c".
				maskBuffer.append('\\');
				maskBuffer.append(ch);
				break;
			default:
				maskBuffer.append(ch);
				break;
			}
		}
		if (!isCaseSensitive) {
			maskBuffer.append(")");
		}
		return maskBuffer.toString();
	}

	/**
	 * Computes the size in bytes of the given path. If the given path is a file,
	 * the size of the file is returned. If the path is a folder, the sum of the
	 * sizes of the contained files is returned, as well as the sizes of the
	 * sub-folders.
	 * 
	 * @param root : the root of the path.
	 * @return : the path size (-1 if the path does not exist)
	 */
	public static long size(File root) {
		if (root == null || !root.exists()) {
			return -1;
		}

		if (root.isFile()) {
			return root.length();
		}

		// Only file lengths are summed; a folder entry adds nothing itself, and a child that
		// vanishes during the walk adds -1.
		long length = 0;
		File[] files;
		for (File file : files = root.listFiles()) {
			length += size(file);
		}
		return length;
	}

	/**
	 * Returns the JAR file that contains the given URL
	 * 
	 * @param jarUrl The file URL.
	 * @return The containing JAR file or null.
	 */
	public static File getJarFileFromURL(URL jarUrl) {
		URL url = getJarUrlFromURL(jarUrl);
		if (url == null) {
			return null;
		}

		String path = getURLFilePath(url);
		if (path == null) {
			return null;
		}

		return new File(path);
	}

	/**
	 * Returns a File URL pointing to the JAR that contains the given URL
	 * 
	 * @param jarUrl The file URL.
	 * @return The containing JAR URL or null.
	 */
	public static URL getJarUrlFromURL(URL jarUrl) {
		if (jarUrl == null) {
			return null;
		}

		try {
			URLConnection urlCon = jarUrl.openConnection();
			if (!(urlCon instanceof JarURLConnection)) {
				return null;
			}

			return ((JarURLConnection) urlCon).getJarFileURL();

		} catch (IOException ioe) {
			return null;
		}
	}

	/**
	 * Return a JAR URL from the given class
	 * 
	 * @param classLoader The class loader or null
	 * @param className   The class name
	 * @return The containing JAR URL or null
	 */
	public static URL getJarUrlFromClass(ClassLoader classLoader, String className) {
		try {
			// Get classloader if null
			if (classLoader == null) {
				// Falls back to the current thread's context class loader.
				classLoader = Thread.currentThread().getContextClassLoader();
			}

			// Load the class and get the URL
			Class<?> clazz = classLoader.loadClass(className);
			URL jarUrl = classLoader.getResource(clazz.getName().replace('.', '/') + ".class");
			if (jarUrl == null) {
				return null;
			}

			// Get class package
			Package pkg = clazz.getPackage();

			// Get class enclosing URL (error assumed if any)
			String jarSpec = pkg == null ? "." : pkg.getName().replace('.', '/').replaceAll("\\w+", "..");
			// Each package segment becomes "..", climbing from the class file to the class path
			// root. Package "com.brinorix.util" gives "../../..", so
			// ".../classes/com/brinorix/util/FileHelper.class" resolves to ".../classes/". In
			// the default package "." keeps the class's own folder.
			jarUrl = new URL(jarUrl, jarSpec);
			URLConnection urlCon = jarUrl.openConnection();
			if (!(urlCon instanceof JarURLConnection)) {
				// A folder on the class path is returned as it is; for a jar, the jar file URL is
				// extracted.
				return jarUrl;
			}

			return ((JarURLConnection) urlCon).getJarFileURL();

		} catch (IOException ioe) {
			return null;
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	/**
	 * Return a File JAR from the given class.
	 * 
	 * @param classLoader The class loader or null
	 * @param className   The class name
	 * @return The containing JAR File or null
	 */
	public static File getJarFileFromClass(ClassLoader classLoader, String className) {
		try {
			URL url = getJarUrlFromClass(classLoader, className);
			return url == null ? null : new File(url.toURI());
		} catch (URISyntaxException use) {
			return null;
		}
	}

	/**
	 * Return the EXE directory embedding this jar file (through Launch4J).
	 * 
	 * @return EXE directory or jar directory embedding this jar file.
	 */
	public static File getExeDirectory() {
		// Get Launch4J executable path
		String exePath = System.getProperty("launch4j.exefile");
		// The launch4j.exefile system property, when set, takes priority.
		if (exePath != null) {
			// Get executable directory path
			File exeDirectory = new File(exePath).getParentFile();
			return exeDirectory;
		}

		// Get jar file or compiled binary folder
		File jarPath = getJarFileFromClass(null, FileHelper.class.getName());
		// A class folder, not a file, falls through to the working directory.
		if (jarPath.isFile()) {
			// Return JAR file directory
			jarPath = jarPath.getAbsoluteFile().getParentFile();
			if (jarPath != null) {
				return jarPath;
			}
		}

		// Return current directory
		return new File("").getAbsoluteFile();
	}

}
