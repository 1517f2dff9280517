package com.brinorix.dmt.engine.foldertree;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import org.easymock.EasyMock;
import org.easymock.IArgumentMatcher;

/**
 * EasyMock argument matcher which checks if the content of a stream is equal to the provided content.
 */
public class InputStreamContentEquals implements IArgumentMatcher {

	/**
	 * The expected bytes are held as given, not copied.
	 */
	private final byte[] expected;

	/**
	 * Construct a new matcher for the provided stream content
	 *
	 * @param expected the stream content
	 */
	private InputStreamContentEquals(final byte[] expected) {
		this.expected = expected;
	}

	/**
	 * Check if the underlying stream content is equals to the expected content
	 */
	@Override
	public boolean matches(final Object actual) {
		if (actual == null || !(actual instanceof InputStream)) {
			return false;
		}
		try {
			final InputStream buffIn = (InputStream) actual;
			try {

				final byte[] actualData = new byte[expected.length];
				// A single read must return exactly expected.length bytes; for an empty array it
				// reads 0 bytes, so only an empty stream matches.
				int actualSize = buffIn.read(actualData);
				if (expected.length != actualSize) {
					return false;
				}

				// must have eof
				actualSize = buffIn.read();
				if (actualSize >= 0) {
					return false;
				}

				if (Arrays.equals(actualData, expected)) {
					return true;
				}
			} finally {
				// The stream is always closed, so it is consumed by a match attempt.
				buffIn.close();
			}
		} catch (final IOException e) {
			// unexpected IOException -> no match.
			return false;
		}
		return false;
	}

	@Override
	public void appendTo(final StringBuffer buffer) {
		buffer.append("eqInputStreamContent(");
		buffer.append(Arrays.toString(expected));
		buffer.append(")");
	}

	/**
	 * Check if the provided stream is equals to the expected content
	 *
	 * @param <T>              the type of the stream
	 * @param expectedContent the expected content
	 *
	 * @return {@code null}
	 */
	public static <T extends InputStream> T eqInputStreamContent(final byte[] expectedContent) {
		// The returned null only fills the argument slot; EasyMock applies the reported matcher at
		// this position.
		EasyMock.reportMatcher(new InputStreamContentEquals(expectedContent));
		return null;
	}

}
