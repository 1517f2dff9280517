package com.brinorix.util.io;

import com.brinorix.util.logger.Logging;
import com.brinorix.util.logger.exceptions.LogException;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class IOHelper {

	public static final String UTF_8="UTF-8";
	
	private IOHelper() {
		/* static class */
	}

	/**
	 * A null closeable is ignored. A close failure is rethrown as the LogException returned by
	 * Logging.error.
	 */
	public static void close(Closeable closeable) throws LogException {
		if (closeable==null) {
			return;
		}
		try {
			closeable.close();
		} catch (IOException ioe) {
			throw Logging.error(ioe, "cast.utilities.ioException");
		}
	}

	/**
	 * Builds a {@link PrintStream} that encodes data with UTF-8
	 * @param outputStream
	 *            the output stream to the already opened file
	 * @return the print stream opened on the file.
	 */
	public static PrintStream buildUtf8PrintStream(OutputStream outputStream) {
		try {
			// Autoflush is on, so println and byte-array writes flush through to outputStream.
			// Every Java platform must support UTF-8, so the catch is not expected to run.
			return new PrintStream(outputStream, true, UTF_8);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("UTF-8 not available", e);
		}
	}

	/**
	 * Converts an array of bytes into a String reporting its MD5 checksum.
	 *
	 * @param checksum
	 *            the checksum represented through array of byte as delivered by the
	 *            {@link MessageDigest#digest()} method.
	 * @return a String representing the MD5 checksum
	 */
	public static String getMD5Checksum(byte[] checksum) {
		final StringBuilder builder = new StringBuilder();
		for (final byte value : checksum) {
			// Adding 0x100 forces three hex digits, and substring(1) drops the leading 1, which
			// leaves a zero-padded pair. Byte 0x0a gives 266, then "10a", then "0a". Byte -1 gives
			// 511, then "1ff", then "ff".
			builder.append(Integer.toString((value & 0xff) + 0x100, 16).substring(1));
		}
		return builder.toString();
	}

	/**
	 * Computes the MD5 checksum.
	 *
	 * @param file
	 *            the file to analyze. If null or does not exist, a <code>null</code>
	 *            is returned
	 * @return the MD5 checksum for the input file, <code>null</code> (<i>i.e.</i>
	 *         <code>file</code> is null or does not exist) or if the MD5 algorithm
	 *         is not available (which is very unlikely)
	 * @throws IOException
	 *             in case of IO exceptions
	 */
	public static String computeMD5Checksum(File file) throws IOException {
		// exists() is also true for a directory, which then fails to open with an IOException.
		if ((file == null) || !file.exists()) {
			return null;
		}
		final String md5Algo = "MD5";
		try {
			final MessageDigest checksumer = MessageDigest.getInstance(md5Algo);

			final int BUFF_SIZE = 1048576;
			final byte[] buffer = new byte[BUFF_SIZE];
			FileInputStream fis = null;
			BufferedInputStream input = null;
			try {

				fis = new FileInputStream(file);
				input = new BufferedInputStream(fis);
				int amountRead;
				
				// read returns -1 at end of file. With a non-empty buffer it never returns 0.
				while ((amountRead = input.read(buffer)) > 0) {
					checksumer.update(buffer, 0, amountRead);
				}
				// Closed here so that a close failure propagates. input is then nulled, so the
				// finally block closes only after an earlier exception, and there it logs rather
				// than throws so that exception is not masked.
				input.close();
				input=null;
			} finally {
				try {
					if (input != null) {
						input.close();
					}
				} catch (IOException ioe) {
					Logging.managedError(ioe, "cast.utilities.ioException");
				}
			}
			return getMD5Checksum(checksumer.digest());

		} catch (NoSuchAlgorithmException e) {
			Logging.warn("cast.utilities.io.checkSum.noSuchAlgorithm", "algorithm", md5Algo);
			return null;
		}
	}

	/**
	 * Computes the MD5 checksum from an input stream, which is closed at the end.
	 *
	 * @param inputStream
	 *            the input stream to analyse (that will be exhausted), cannot be
	 *            null.
	 * @return the MD5 checksum for the input stream, or <code>null</code> if the
	 *         MD5 algorithm is not available (which is very unlikely)
	 * @throws IOException
	 *             in case of IO exceptions
	 * @throws NullPointerException
	 *             if <code>inputStream</code> is null
	 */
	public static String computeMD5Checksum(InputStream inputStream) throws IOException {
		/*
		 * the MD5 algorithm should be available on all platforms...
		 */
		final String md5Algo = "MD5";
		try {
			final MessageDigest checksumer = MessageDigest.getInstance(md5Algo);
			final int BUFF_SIZE = 8192;
			final byte[] buffer = new byte[BUFF_SIZE];
			int amountRead;
			while ((amountRead = inputStream.read(buffer)) > 0) {
				checksumer.update(buffer, 0, amountRead);
			}
			// The stream is closed only after a full read. If read throws, the stream stays open
			// for the caller.
			inputStream.close();

			return getMD5Checksum(checksumer.digest());
		} catch (NoSuchAlgorithmException e) {
			Logging.warn("cast.utilities.io.checkSum.noSuchAlgorithm", "algorithm", md5Algo);
			return null;
		}
	}

	/**
	 * Computes the MD5 checksum from an action's arguments. <br>
	 * The checksum is basically computed from the content of the action. Therefore,
	 * two actions with the same name but different arguments will be identified as
	 * if they were indeed different. Values with <code>null</code> values and keys
	 * are also be accepted.
	 *
	 * @param argsMap
	 *            the arguments as a map of String
	 * @return the checksum as a String, which is <code>null</code> if
	 *         <code>argsMap</code> is null. Also, if the MD5 algorithm is not
	 *         available (which is very unlikely), a warning is generated and null
	 *         is returned
	 */
	public static String computeActionChecksum(Map<String, String> argsMap) {
		if (argsMap == null) {
			return null;
		}

		final String md5Algo = "MD5";

		try {
			final MessageDigest checksumer = MessageDigest.getInstance(md5Algo);
			/*
			 * note that hash map does not guaranty order (maybe in subsequent
			 * executions)
			 */
			final List<String> orderedKeys = new ArrayList<String>(argsMap.keySet());
			/*
			 * sort all sets to sort according natural string ordering (so that
			 * parameter with same key and value are parsed in an arbitrary but
			 * common order).
			 */
			Collections.sort(orderedKeys, Comparator.nullsFirst(Comparator.<String>naturalOrder()));

			// Sorting makes the result independent of map iteration order. nullsFirst puts a null
			// key first instead of failing on it. Null keys and values add no bytes. An empty map
			// feeds nothing and yields the digest of empty input, not null.
			for (final String key : orderedKeys) {
				/*
				 * checksum both key, value to avoid creating a checksum for
				 * "hello world" when two actions are called with "hello" and "world".
				 */
				if (key != null) {
					checksumer.update(key.getBytes());
				}
				final String value = argsMap.get(key);
				if (value != null) {
					checksumer.update(value.getBytes());
				}
			}

			return getMD5Checksum(checksumer.digest());
		} catch (NoSuchAlgorithmException e) {
			Logging.warn("cast.utilities.io.checkSum.noSuchAlgorithm", "algorithm", md5Algo);
			return null;
		}
	}

	/**
	 * Copy two streams from input to output, closing neither one.
	 *
	 * @param input
	 *            the stream to read from
	 * @param output
	 *            the stream to write to
	 * @param buffer
	 *            the buffer to use
	 * @throws LogException
	 *             if there is an error writing to or reading from the streams
	 */
	public static void copyStreams(final InputStream input, final OutputStream output, byte[] buffer)
			throws LogException {
		try {
			// A zero-length buffer makes read return 0, so nothing is copied. At end of input read
			// returns -1.
			int size = input.read(buffer);
			while (size > 0) {
				try {
					output.write(buffer, 0, size);
				} catch (final IOException ioe) {
					throw Logging.error(ioe, "cast.utilities.io.writeFailure");
				}

				size = input.read(buffer);
			}
		} catch (final IOException ioe) {
			throw Logging.error(ioe, "cast.utilities.io.readFailure");
		}
	}

	/**
	 * load a stream into a newly allocated byte array
	 *
	 * @param input
	 *            the stream to load
	 * @param buffer
	 *            the buffer used to copy the stream
	 * @return the loaded stream in a byte array
	 * @throws LogException
	 *             if there is an error reading the input stream
	 */
	public static byte[] loadStream(final InputStream input, byte[] buffer) throws LogException {
		// input is left open, and the caller must close it.
		final ByteArrayOutputStream baos = new ByteArrayOutputStream();
		IOHelper.copyStreams(input, baos, buffer);
		return baos.toByteArray();
	}

}
