package com.brinorix.java;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for {@link Iterable}s.
 */
public class IterableHelper {
	/**
	 * Private constructor: utility class do not need to be instantiated
	 */
	private IterableHelper() {
		/* nothing */
	}

	/**
	 * Copy every element of an iterable into an array.
	 *
	 * @param iterable the elements to copy
	 * @param array an array of the wanted type, used if it is large enough
	 * @param <T> type of the array elements
	 * @return the array holding the elements, in iteration order
	 */
	public static <T> T[] toArray(final Iterable<? extends T> iterable, final T[] array) {
		final List<T> list = new ArrayList<T>();
		for (final T element : iterable)
			list.add(element);
		return list.toArray(array);
	}
}
