package com.brinorix.junit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * JUnit assertions, plus comparisons of sequences and of unordered collections.
 */
public class Assert extends org.junit.Assert {

	/**
	 * Fail unless both arrays hold equal elements in the same order.
	 */
	public static void assertSequencesEquals(String message, Object[] expected, Object[] actual) {
		assertEquals(message, Arrays.asList(expected), Arrays.asList(actual));
	}

	/**
	 * Fail unless both collections hold equal elements, as many times each, in any order.
	 */
	public static void assertUnorderedEquals(String message, Collection<?> expected, Collection<?> actual) {
		final List<Object> rest = new ArrayList<Object>(actual);
		for (Object element : expected)
			if (!rest.remove(element))
				fail(message + "missing " + element + ": expected " + expected + " but was " + actual);
		if (!rest.isEmpty())
			fail(message + "unexpected " + rest + ": expected " + expected + " but was " + actual);
	}

	public static void assertUnorderedEquals(Collection<?> expected, Collection<?> actual) {
		assertUnorderedEquals("", expected, actual);
	}
}
