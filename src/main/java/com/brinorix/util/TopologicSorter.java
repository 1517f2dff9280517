package com.brinorix.util;

import com.brinorix.util.collections.IdentityHashSet;
import com.brinorix.util.collections.UnorderedIdentityList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.Stack;

/*
* Class that provides a topological sort on Objects.
 *
* The general idea is that you extend this class and override
* getDependencies(T). You then use it by calling sort(Iterable).
 *
* If cycles exist in your graph they will be detected and
* the ordering will not be reliable,
 *
 */
public abstract class TopologicSorter<T> {
    private Iterable<T> sourceElements;

    /**
     * Topologic sort result. It is valid only if {@link #getDetectedCycles()} is empty
     */
    private final List<T> result = new ArrayList<>();

    /**
     * Cycles detected while sorting graph. Even if cycles are detected, some elements may have been sorted.
     */
    private final List<T> detectedCycles = new ArrayList<>();

    private final ICycleObserver<T> cycleObserver;

    public TopologicSorter() {
        this(new DefaultTopologicSortCycleObserver());
    }

    public TopologicSorter(ICycleObserver<T> cycleObserver) {
        this.cycleObserver = cycleObserver;

    }

    public List<T> getResult() {
        return result;
    }

    public List<T> getDetectedCycles() {
        return detectedCycles;
    }

    public final Collection<List<T>> getDetectedCyclePaths() {
        return cycleObserver.getDetectedCyclePaths();
    }

    // Returns the elements the given element depends on; may return null.
    // Dependencies that are not among the sorted elements are ignored.
    protected abstract Iterable<T> getDependencies(T elem);

    protected Iterable<T> getSourceElements() {
        return sourceElements;
    }

    /**
     * Orders elements so each comes after the source elements it depends on. Previous results,
     * cycles and observed paths are cleared first. The iterable is walked twice, so it must be
     * re-iterable. The sets compare by identity, so a repeated instance is placed once.
     */
    public void sort(Iterable<T> elements) {

        Set<T> alreadyMetElements = new IdentityHashSet<>();
        Set<T> alreadyInResult = new IdentityHashSet<>();
        Set<T> sourceElementSet = new IdentityHashSet<>();
        Stack<T> currentPath = new Stack<>();

        // The full set is built first so that an edge to an element later in the iteration is
        // still followed.
        for (T elem : elements)
            sourceElementSet.add(elem);

        this.sourceElements = elements;
        this.result.clear();
        this.detectedCycles.clear();
        this.cycleObserver.reset();

        // Each top-level call unwinds its whole path, so the path and the on-path set are empty
        // again between calls.
        for (T elem : elements) {
            assert alreadyMetElements.isEmpty();
            assert currentPath.isEmpty();
            assert alreadyInResult.size() == result.size();
            sortInner(elem, sourceElementSet, alreadyMetElements, currentPath, alreadyInResult);
        }
    }

    /**
     * Depth-first post-order walk. alreadyMetElements holds exactly the elements on currentPath,
     * so meeting one again means a cycle.
     */
    private void sortInner(
            T elem,
            Set<T> sourceElementSet,
            Set<T> alreadyMetElements,
            Stack<T> currentPath,
            Set<T> alreadyInResult) {

        //Found a back edge (=> has never been added in result before)
        if (!alreadyMetElements.add(elem)) {
            // The element is not added to the result here; that happens when its own frame further
            // up the path finishes.
            detectedCycles.add(elem);
            // Example: path [A, B, C, D] and elem B give 4 - 1 + 1 = 4 slots, for B, C, D, B.
            int initialSize = currentPath.size() - currentPath.indexOf(elem) + 1;
            if (initialSize > 0)
            {
                List<T> cycle = new UnorderedIdentityList<>(initialSize);
                boolean canAdd = false;
                for (T pathElement : currentPath) {
                    canAdd = canAdd || pathElement.equals(elem);
                    if (canAdd)
                        cycle.add(pathElement);
                }
                cycle.add(elem);
                cycleObserver.observeCycle(cycle);
            }
            return;
        }

        currentPath.push(elem);

        // An element already placed is not walked again.
        if (!alreadyInResult.contains(elem)) {
            Iterable<T> dependencies = getDependencies(elem);
            if (dependencies != null) {
                for (T dependency : dependencies) {
                    if (!sourceElementSet.contains(dependency))
                        continue;
                    sortInner(dependency, sourceElementSet, alreadyMetElements, currentPath, alreadyInResult);
                }
            }
            // Added only after all its dependencies, which gives the dependencies-first order.
            if (alreadyInResult.add(elem))
                result.add(elem);
        }
        // Leaving the path lets later branches reach this element again without it counting as a
        // cycle.
        alreadyMetElements.remove(elem);
        currentPath.pop();
    }

    public boolean hasDetectedCycles() {
        return !detectedCycles.isEmpty();
    }
}
