/*
 * An int buffer serving both as a LIFO stack (push, pop and front work at the top) and as a FIFO
 * queue (deQueue advances startOffset from the bottom). The live elements are always
 * data[startOffset..nbElems). When full, push first compacts away the slots already dequeued, then
 * grows the array.
 */
package com.brinorix.util.collections.abstractgraph;

public class SmallStack {
	private int nbElems= 0;
	private int startOffset= 0;
	private int[] data;

	public SmallStack() {
		this(1024);
	}

	public SmallStack(int startElems) {
		data= (startElems == 0) ? null : new int[startElems];
	}

	public void push(int p) {
		if (data == null || nbElems >= data.length) {
			shrink();
			if (data != null) {
				// A full 1024-slot array grows to 2048; past 262144 slots it grows by a fixed
				// 131072 instead of doubling.
				int newSize= ((data.length) > 262144) ? ((data.length) + 131072) : 2 * (data.length);
				int[] tmp= new int[newSize];
				int index= 0;
				for (int value : data) {
					tmp[index++]= value;
				}
				data= tmp;
			} else {
				data= new int[256];
			}
		}
		data[nbElems++]= p;
	}

	/**
	 * 
	 * @return the element in LIFO
	 */
	public int pop() {
		if (nbElems > startOffset) {
			return data[--nbElems];
		} else {
			// An empty structure yields 0, which cannot be told apart from a stored 0.
			return 0;
		}
	}

	/**
	 * 
	 * @return the element in FIFO
	 */
	public int deQueue() {
		if (nbElems > startOffset) {
			return data[startOffset++];
		} else {
			return 0;
		}
	}

	/**
	 * Removes the elements previously taken with deQueue
	 */
	public void shrink() {
		if (startOffset > 0) {
			if (nbElems > startOffset) {
				System.arraycopy(data, startOffset, data, 0, nbElems - startOffset);
			}
			nbElems-= startOffset;
			startOffset= 0;
		}
	}

	/**
	 * 
	 * @return the LAST element in the stack (without delete it)
	 */
	public int front() {
		if (nbElems > startOffset) {
			return data[nbElems - 1];
		} else {
			return 0;
		}
	}

	/**
	 * 
	 * @return the count of element in the stack
	 */
	public int getCount() {
		return nbElems - startOffset;
	}
	
	/**
	 * 
	 * @param i
	 * @return element after startOffset
	 */
	public int getElement(int i) {
		if( i < 0 || nbElems <= (startOffset+i) ) {
			return 0;
		}
		return data[startOffset+i];
	}

	public int getNbElemsAfter(int p) {
		int ret= 0;
		if (nbElems > startOffset) {
			// This scans down from the top, so [p, a, b] gives 2; if p is absent, the result is
			// the whole live count.
			for (int i= nbElems - 1; (i >= startOffset) && (data[i] != p); i--) {
				ret++;
			}
		}
		return ret;
	}

	public boolean isEmpty() {
		if (nbElems == startOffset) {
			return true;
		}
		return false;
	}

	public boolean inSet(int p) {
		if (data != null) {
			for (int i= startOffset; i < nbElems; i++) {
				if (data[i] == p) {
					return true;
				}
			}
			return false;
		}
		return false;
	}

}
