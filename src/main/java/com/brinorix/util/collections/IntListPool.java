package com.brinorix.util.collections;

/**
 * Structure to optimize list storage and reduce memory fragmentation.
 * To achieve this goal, we use an IntArray, and each list is formed as chained cells
 * of two values : {value, next}.
 * <br/><br/>
 * Where : 
 * <ul>
 * <li>{@code value} is the value stored in the cell</li>
 * <li>{@code next} is the memory index of the next cell of the list, or the null value for the last cell</li>
 * </ul>
 * Each time an item is added to a list, the new value is written in the list's first cell, and the previous
 * first value is moved to a new cell chained right after it.
 * The values of the list are iterated in the reverse order as they were added (Last In, First Out).
 */
public class IntListPool {
	private final IntArray memory;
	private final int nullValue;
	private int freeIndex;

	/**
	 * Iterator over the values of the list.
	 */
	public static class ListIterator {
		private final int listNullValue;
		private final int listIndex;
		private int currentIndex;
		private final IntArray listMemory;

		/**
		 * Creates a new list iterator to iterate through the different values of a same list.
		 * @param listIndex the position of the list in the pool memory.
		 * @param listMemory the pool memory (i.e. the pool's IntArray).
		 * @param listNullValue integer value for a non-existing node or arc.
		 */
		ListIterator(int listIndex, IntArray listMemory, int listNullValue) {
			this.listIndex = listIndex;
			this.listMemory = listMemory;
			this.listNullValue = listNullValue;
			reset();
		}

		/**
		 * Resets the iterator back to its initial position: <i>before</i> the first list item.
		 */
		public void reset() {
			// Using nullValue as the position means "before the first item", so the first call to
			// next starts from the head.
			currentIndex = listNullValue;
		}

		/**
		 * Moves the iterator to the next list item. Returns {@code true} if the iterator has moved and if there is another
		 * item at this position, {@code false} otherwise.
		 * @return {@code true} if and only if there are more items in the list.
		 */
		public boolean next() {
			if (currentIndex == listNullValue) {
				currentIndex = listIndex;
				// An empty list has nullValue in its head, so next returns false at once.
				if (getValue() != listNullValue) {
					return true;
				}
			} else {
				// The cell after each value holds the index of the next cell, or nullValue for the
				// last cell.
				currentIndex = listMemory.get(currentIndex + 1);
				if (currentIndex != listNullValue) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Returns the item at the current position of the iterator.
		 * @return the list item value, or the null value if the iterator is not on an item.
		 */
		public int getValue() {
			return (currentIndex == listNullValue ? listNullValue : listMemory.get(currentIndex));
		}
	}

	/**
	 * Creates a new list pool.
	 * @param pageSize the page size of the underlying memory.
	 * @param nullValue integer value for a non-existing node or arc.
	 */
	public IntListPool(int pageSize, int nullValue) {
		this.nullValue = nullValue;
		memory = new IntArray(pageSize, nullValue);
		clear();
	}

	/**
	 * Resets the pool for reusal: all the lists and their values are dropped.
	 */
	public final void clear() {
		memory.clear();
		freeIndex = 0;
	}

	/**
	 * Returns the nullValue used internally by the structure.
	 * @return the null value.
	 */
	@Deprecated
	int getNullValue() {
		return nullValue;
	}

	/**
	 * Returns the internal memory.
	 * @return the pool's internal memory.
	 */
	@Deprecated
	IntArray getMemory() {
		return memory;
	}

	/**
	 * Reserves a memory space sufficient for a list made of two memory elements, and returns the index of the list's first item.
	 * @return the index of the list at which to write data.
	 */
	public int createList() {
		// A list is a head cell pair {value, next}. Both start as nullValue, which marks the list
		// as empty.
		int listIndex = freeIndex;
		memory.set(freeIndex++, nullValue);
		memory.set(freeIndex++, nullValue);
		return listIndex;
	}

	/**
	 * Adds a new value to the targetted list. The value becomes the list's first item.
	 * @param listIndex the list's location within the memory.
	 * @param value the value to add to the list.
	 */
	public void addItem(int listIndex, int value) {
		// The head always holds the newest value, and older values move to fresh cells. For
		// example, with a list at 0, adding 5 gives [5,N] and adding 7 gives [7,2,5,N], so
		// iteration yields 7 then 5.
		int prevValue = memory.get(listIndex);
		// A value equal to nullValue leaves the head reading as empty, so stored values must
		// differ from nullValue.
		if (prevValue == nullValue) {
			memory.set(listIndex, value);
		} else {
			final int prevValueIndex = memory.get(listIndex + 1);
			memory.set(listIndex, value);
			memory.set(listIndex + 1, freeIndex);
			// Cells are only appended at freeIndex and are not reused until clear.
			memory.set(freeIndex++, prevValue);
			memory.set(freeIndex++, prevValueIndex);
		}
	}

	/**
	 * Creates and returns an iterator to navigate over a list's values through the {@code next()} and {@code getValue()}
	 * methods.
	 * @param listIndex the list's location within the memory.
	 * @return the iterator.
	 */
	public ListIterator getIterator(int listIndex) {
		return new ListIterator(listIndex, memory, nullValue);
	}

}
