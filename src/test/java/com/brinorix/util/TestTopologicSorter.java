/*
 * Exercises TopologicSorter on small graphs of named Element nodes whose dependency lists each
 * test fills in. An anonymous sorter simply returns each node's list. The tests check three
 * things: the emitted order, where dependencies come before their dependents; the back-edge
 * elements recorded as cycles; and the cycle paths reported by the default observer.
 */
package com.brinorix.util;

import com.brinorix.junit.Assert;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class TestTopologicSorter {
    static class Element {
        private final String name;

        Element(String name) {
            this.name = name;
        }

        /**
         * Null until the first addDependency. The sorter skips a null dependency list, so a node
         * without edges acts as a leaf.
         */
        private List<Element> dependencies;

        public void addDependency(Element dependency) {
            if (dependencies == null)
                dependencies = new ArrayList<>();
            dependencies.add(dependency);
        }

        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * Recreated by start before each test, so edges added in one test never carry into another.
     */
    private Element A, B, C, D;

    @Before
    public void start() {
        A = new Element("A");
        B = new Element("B");
        C = new Element("C");
        D = new Element("D");
    }

    // A -> B -> C -> D
    // Result must be a valid loading order: D, C, B, A.
    @Test
    public void testLinearGraph() {
        A.addDependency(B);
        B.addDependency(C);
        C.addDependency(D);

        TopologicSorter<Element> sorter = buildSorter();
        sorter.sort(Arrays.asList(A, B, C, D));
        Assert.assertEquals("No cycle expected.", Collections.emptyList(), sorter.getDetectedCycles());
        // The walk from A goes depth first through B, C and D. D has no edges, so it is appended
        // first, then each caller as the recursion unwinds. The later roots are already in the
        // result.
        Assert.assertEquals(Arrays.asList(D, C, B, A), sorter.getResult());
    }

    // B -> C -> D -> B
    @Test
    public void testCycle() {
        A.addDependency(B);
        B.addDependency(C);
        C.addDependency(D);
        D.addDependency(B);
        TopologicSorter<Element> sorter = buildSorter();
        sorter.sort(Arrays.asList(A, B, C, D));
        // From A the walk reaches B, C and D, and D's edge back to B finds B on the current path,
        // so B is recorded once. The later roots B, C and D are already in the result, so their
        // edges are not walked again.
        Assert.assertEquals("Cycle expected", Arrays.asList(B), sorter.getDetectedCycles());
        Assert.assertEquals(Arrays.asList(D, C, B, A), sorter.getResult());
    }

    @Test
    public void testGraph() {
        A.addDependency(B);
        A.addDependency(C);
        B.addDependency(D);
        C.addDependency(D);

        TopologicSorter<Element> sorter = buildSorter();
        sorter.sort(Arrays.asList(A, B, C, D));
        Assert.assertEquals("No cycle expected.", Collections.emptyList(), sorter.getDetectedCycles());
        // D is appended by way of B. C's edge to D then finds D already in the result, so D
        // appears once and C follows B in dependency-list order.
        Assert.assertEquals(Arrays.asList(D, B, C, A), sorter.getResult());
    }

    @Test
    public void testReducedGraph() {
        A.addDependency(B);
        A.addDependency(C);
        B.addDependency(D);
        C.addDependency(D);

        TopologicSorter<Element> sorter = buildSorter();
        sorter.sort(Arrays.asList(A, C, D));
        Assert.assertEquals("No cycle expected.", Collections.emptyList(), sorter.getDetectedCycles());
        // B is left out of the sorted elements, so A's edge to B is skipped and B's edge to D is
        // never followed. D is reached through C instead.
        Assert.assertEquals(Arrays.asList(D, C, A), sorter.getResult());
    }

    private static TopologicSorter<Element> buildSorter() {
        return new TopologicSorter<Element>() {
            @Override
            protected Iterable<Element> getDependencies(Element elem) {
                return elem.dependencies;
            }
        };
    }

    // A -> B -> C -> D ->A
    // D -> B
    @Test
    public void testDependenciePaths() {
        TopologicSorter<Element> sorter = buildSorter();
        A.addDependency(B);
        B.addDependency(C);
        C.addDependency(D);
        D.addDependency(B);
        D.addDependency(A);
        sorter.sort(Arrays.asList(A, B, C, D));
        // The walk goes A, B, C, D. D's first edge back to B records B, and its second edge back
        // to A records A, giving B then A.
        Assert.assertEquals("Cycles expected", Arrays.asList(B, A), sorter.getDetectedCycles());
        Collection<List<Element>> detectedCyclePaths = sorter.getDetectedCyclePaths();
        // Each back edge yields one path: the current path from the repeated element onward, plus
        // that element again.
        junit.framework.Assert.assertEquals("Must detect two cycle paths", 2, detectedCyclePaths.size());
        org.junit.Assert.assertTrue("Must contain cycle", detectedCyclePaths.contains(Arrays.asList(A, B, C, D, A)));
        org.junit.Assert.assertTrue("Must contain cycle", detectedCyclePaths.contains(Arrays.asList(B, C, D, B)));

    }
}
