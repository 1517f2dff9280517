package com.brinorix.util;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Basic implementation for cycle observer which use logger only..
 * 
 * @param <T>
 */
public abstract class AbstractLoggingCycleObserver<T> implements ICycleObserver<T> {

	/**
	 * Set back to true by reset, so the first-cycle alert fires once per reset.
	 */
	private boolean firstCycle = true;

	public Collection<List<T>> getDetectedCyclePaths() {
		// Cycles are only logged, never kept, so this is always empty.
		return Collections.emptyList();
	}

	protected abstract void notifyFirstCycleEncounter(List<T> cycle);

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.brinorix.util.ICycleObserver#observeCycle(java.util.List)
	 */
	public boolean observeCycle(List<T> cycle) {

		if (isFirstCycle()) {
			setFirstCycle(false);
			// Raise an alert on the first cycle encountered
			notifyFirstCycleEncounter(cycle);
		}
		logCycle(cycle);
		// Always asks for more cycles, even after the first one.
		return true;
	}

	protected abstract void logCycle(List<T> cycle);

	public void reset() {
		// Re-arms the first-cycle alert for the next run.
		setFirstCycle(true);

	}

	/**
	 * @return the firstCycle
	 */
	public boolean isFirstCycle() {
		return firstCycle;
	}

	/**
	 * @param firstCycle the firstCycle to set
	 */
	public void setFirstCycle(boolean firstCycle) {
		this.firstCycle = firstCycle;
	}

}
