package com.brinorix.util.collections;

/**
 * An IntSet is an implementation based on {@code IntMap} structure and used in the context of a set.
 * It provides set operations on top of the IntMap calls.
 */
public class IntSet extends IntMap {
	
	/**
	 * Instanciates an empty set.
	 * @param capacity the set's capacity.
	 * @param nullValue the integer value used internally to indicate empty areas in the array where data has not been stored at all.
	 */
	public IntSet(int capacity, int nullValue) {
		super(capacity, nullValue);
	}
	
	/**
	 * Internal constructor allowing pages of specified size instead of initial size of 4.
	 * @param capacity the set's capacity.
	 * @param pageSize initial size of the set's pages.
	 * @param nullValue the integer value used internally to indicate empty areas in the array where data has not been stored at all.
	 */
	IntSet(int capacity, int pageSize, int nullValue) {
		super(capacity, pageSize, nullValue);
	}
	
	/**
	 * Adds an entry to the set, if not already present in the latter.
	 * @param item the entry to add to the set.
	 * @return {@code true} if the entry was already in the set, {@code false} otherwise.
	 */
	public boolean add(int item) {
		// Each item is stored as its own value, so a non-null previous value means the item was
		// already present. An item equal to the null value is never reported as present.
		return ((put(item, item) != getNullValue()) ? true : false);
	}
	
	/**
	 * Returns whether the specified item is in the set or not.
	 * @param item the targeted set item.
	 * @return {@code true} if set contains the specified item, {@code false} otherwise.
	 */
	public boolean contains(int item) {
		return ((get(item) != getNullValue()) ? true : false);
	}

}
