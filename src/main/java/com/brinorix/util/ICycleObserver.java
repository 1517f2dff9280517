/*
 * Generic callback contract taking cycle paths as lists, with reset and lookup.
 */
package com.brinorix.util;

import java.util.Collection;
import java.util.List;

public interface ICycleObserver<T> {
    void reset();
    Collection<List<T>> getDetectedCyclePaths();
    boolean observeCycle(List<T> path);
}
