package com.brinorix.util;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A basic implementation for ICycleObserver which register all cycles and return a collection
 * 
 * @param <T>
 */
public class DefaultTopologicSortCycleObserver<T> implements ICycleObserver<T>
{
	/**
	 * Cycles are compared with List.equals, so the same nodes in the same order are kept once. The
	 * same cycle starting at another node counts as distinct. A list must not be changed after it
	 * is handed in.
	 */
	private final Set<List<T>> detectedCyclePaths = new HashSet<List<T>>();

	public DefaultTopologicSortCycleObserver()
	{
		
	}
	
	public void reset()
	{
		detectedCyclePaths.clear();
	}


	public Collection<List<T>> getDetectedCyclePaths()
	{
		// A read-only live view that reflects later additions and reset.
		return Collections.unmodifiableCollection(detectedCyclePaths);
	}

	/* (non-Javadoc)
	 * @see com.brinorix.util.ICycleObserver#observeCycle(java.util.List)
	 */
	public boolean observeCycle(List<T> cycle)
	{
		
		// Returns false for a duplicate cycle.
		return detectedCyclePaths.add(cycle);
	}
}
