package com.brinorix.util.collections;

import java.util.Arrays;

/**
 * Memory structure map of pages destined to contain the map's data.
 * Each page is an allocated array of {@code int} that contains values for one or more map's keys.
 * In a page, <code>page[0]</code> is the next free index in the page, <code>page[1]</code> is the page's
 * allocated length, and from {@code page[2]} toward, couples of values {@code <k, v>}, where {@code v}
 * is the value set for the key {@code k}.
 * <br>The page of a key is chosen by the key modulo the map's capacity; pages grow by doubling when full.
 */
public class IntMap {
	private final int capacity;
	private final int nullValue;
	private final int pageSize;
	private int[][] base;

	/**
	 * Constructs an empty map.
	 * @param capacity the internal memory structure capacity, which is an estimation of the map location for its keys or hashes.
	 * @param nullValue the integer value used internally to indicate empty areas in the array where data has not been stored at all.
	 */
	public IntMap(int capacity, int nullValue) {
		this(capacity, 4, nullValue);
	}

	/**
	 * Internal constructor allowing pages of specified size instead of initial size of 4.
	 * @param capacity the internal memory structure capacity, which is an estimation of the map location for its keys or hashes.
	 * @param pageSize initial size of the map pages.
	 * @param nullValue the integer value used internally to indicate empty areas in the array where data has not been stored at all.
	 */
	IntMap(int capacity, int pageSize, int nullValue) {
		this.capacity = capacity;
		this.pageSize = pageSize;
		this.nullValue = nullValue;
		base = new int[capacity][];
	}

	/**
	 * Clears the whole map by reallocating the main pages array. Past pages will be cleared by garbage collector.
	 */
	public final void clear() {
		base = new int[capacity][];
	}

	/**
	 * Puts a new entry in the map.
	 * If an entry with the same key already exists, its value is replaced by the new one.
	 * @param key the entry's key where to insert the new entry.
	 * @param value the entry's value to insert.
	 * @return the previous value for that key, or {@code nullValue} if the key was not in the map.
	 */
	public final int put(int key, int value) {
		// A negative key gives a negative remainder here, so keys must be zero or more. Keys equal
		// modulo capacity share a page and are found by linear scan.
		final int baseIndex = key % capacity;
		int[] page = base[baseIndex];
		if (page == null) {
			page = new int[pageSize];
			Arrays.fill(page, 0, pageSize, nullValue);
			// page[1] starts at 2 even though the array holds pageSize cells, so the first insert
			// doubles it. With the default of 4, a page holds one pair, then grows to 8 (three
			// pairs), then to 16.
			page[0] = 2;
			page[1] = 2;
			base[baseIndex] = page;
		}
		final int pageCurrentSize = page[0];
		int pageIndex = 2;
		while (pageIndex < pageCurrentSize && page[pageIndex] != key) {
			pageIndex += 2;
		}
		// The key was not found, so a new pair is appended at the end, growing the page first if
		// it is full.
		if (pageIndex == pageCurrentSize) {
			final int pageMaxSize = page[1];
			if (pageCurrentSize >= pageMaxSize) {
				final int newPageSize = pageMaxSize * 2;
				final int[] newPage = new int[newPageSize];
				System.arraycopy(page, 0, newPage, 0, pageMaxSize);
				Arrays.fill(newPage, pageMaxSize, newPageSize, nullValue);
				newPage[1] = newPageSize;
				page = newPage;
				base[baseIndex] = newPage;
			}
			page[pageIndex] = key;
		}
		pageIndex++;
		final int prevValue = page[pageIndex];
		page[pageIndex] = value;
		// Only an appended pair moves the end. page[0] becomes the index after the new value, for
		// example from 4 to 6. Replacing a value leaves it unchanged.
		if (page[0] < pageIndex) {
			page[0] = pageIndex + 1;
		}
		return prevValue;
	}
	
	/**
	 * Gets the value for the specified key in the map.
	 * @param key the values's key we are looking for.
	 * @return the entry's value for that key, or {@code nullValue} if no value exists for that key.
	 */
	public final int get(int key) {
		final int baseIndex = key % capacity;
		final int[] page = base[baseIndex];
		if (page == null) {
			return nullValue;
		}
		final int pageCurrentSize = page[0];
		int pageIndex = 2;
		while (pageIndex < pageCurrentSize && page[pageIndex] != key) {
			pageIndex += 2;
		}
		// A value stored as nullValue reads the same as a missing key.
		if (pageIndex == pageCurrentSize) {
			return nullValue;
		}
		pageIndex++;
		return page[pageIndex];
	}

	/**
	 * Returns the null value used internally in this structure. 
	 * @return the null value.
	 */
	protected final int getNullValue() {
		return nullValue;
	}
	
}
