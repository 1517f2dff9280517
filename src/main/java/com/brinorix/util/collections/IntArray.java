package com.brinorix.util.collections;

import java.util.Arrays;

/**
 * An array structure that handles integer values.
 * The array corresponds to a contiguous area of integer memory location, starting at index 0,
 * to which it is possible to store data, but also for which the last indexed location does not have
 * an explicit upper bound.
 * <br/><br/>Instanciate array through its constructor and starts using it like a usual array: {@code myArray.set(0, 123);}
 * <br/><br/>Arrays instances are intrinsically handling multiple page-sized blocks of integers, allocated
 * only when a value is stored in them.
 */
public class IntArray {
	private int baseSize;
	private final int pageSize;
	private final int nullValue;
	private int maxIndex;
	
	// Base representation containing instances that may or may not created depending on the amount of data stored in the array.
	private int[][] base;

	/**
	 * Constructs an empty array.
	 * @param nullValue the integer value used internally to indicate empty areas in the array where data has not been stored at all.
	 */
	public IntArray(int nullValue) {
		this(10, nullValue);
	}

	/**
	 * Constructs an empty array.
	 * @param pageSize the number of elements per page: pages of <code>pageSize</code> elements are allocated on demand
	 * whenever a value is set in a location not yet covered by an allocated page.
	 * @param nullValue the integer value used internally to indicate empty areas in the array where data has not been stored at all.
	 */
	public IntArray(int pageSize, int nullValue) {
		this.pageSize = pageSize;
		this.nullValue = nullValue;
		clear();
	}
	
	/**
	 * Resets the array: drops all the pages and their content.
	 */
	public final void clear() {
		baseSize = 0;
		// This gives -1, so every get returns nullValue and the first set allocates the page
		// table.
		maxIndex = baseSize * pageSize - 1;
		base = new int[baseSize][];
	}
	
	/**
	 * Sets the specified value in the array at the specified index.
	 * If the index is greater than the last indexed location from the last non-null array entry,
	 * this last indexed location is updated up to the specified index location.
	 * @param index the index used for positioning the data.
	 * @param value the value to set.
	 * @return previous value at specified index in the array, meaning the current value prior to this set.
	 * Note that for areas between the current last indexed location and the specified index, which means for
	 * the entries that will had been added to the array, the default {nullValue} is returned.  
	 * @throws IndexOutOfBoundsException if index is negative.
	 */
	public int set(int index, int value) {
		if (index < 0) {
			throw new IndexOutOfBoundsException();
		}
		if (index > maxIndex) {
			// The page table grows just enough to cover index. For example, pageSize 10 and index
			// 25 give 3 slots and maxIndex 29, but only the page for index 25 is allocated.
			// Existing page references are copied; page contents are not.
			final int newBaseSize = (index / pageSize) + 1;
			final int[][] newBase = new int[newBaseSize][];
			System.arraycopy(base, 0, newBase, 0, baseSize);
			baseSize = newBaseSize;
			maxIndex = baseSize * pageSize - 1;
			base = newBase;
		}
		final int baseIndex = index / pageSize;
		int[] page = base[baseIndex];
		if (page == null) {
			page = new int[pageSize];
			// A fresh page reads as nullValue in every cell until a cell is written.
			Arrays.fill(page, 0, pageSize, nullValue);
			base[baseIndex] = page;
		}
		final int pageIndex = index % pageSize;
		final int prevValue = page[pageIndex]; 
		page[pageIndex] = value;
		return prevValue;
	}

	/**
	 * Returns the value associated with the specified index in the array.
	 * @param index the entry's index.
	 * @return the entry's value, or {nullValue} if index is out of bounds or if explicitly {nullValue} or not set.
	 */
	public int get(int index) {
		// Indexes beyond the page table read as unset instead of throwing. A stored value equal to
		// nullValue cannot be told apart from an unset one.
		if (index < 0 || index > maxIndex) {
			return nullValue;
		}
		final int baseIndex = index / pageSize;
		int[] array = base[baseIndex];
		if (array == null) {
			return nullValue;
		}
		final int pageIndex = index % pageSize;
		return array[pageIndex];
	}
	
}
