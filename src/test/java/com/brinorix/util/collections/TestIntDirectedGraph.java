/*
 * Tests for IntDirectedGraph: reading back one arc through its arc iterator, turning a graph into
 * an IntTree and comparing it key by key with the TestIntTree fixture, and printing dumps of trees
 * built from graphs with two start keys per end key or with random arcs, before and after
 * normalize. Only graphCreation, graphFill and graphBuildTree assert anything; the others pass
 * unless an exception is thrown.
 */
package com.brinorix.util.collections;

import java.io.PrintStream;

import junit.framework.Assert;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Tests IntDirectedGraph class
 *
 */
public class TestIntDirectedGraph {
    
    private static final int smallPageSize = 10;
    private static final int largePageSize = 1000;
    /**
     * Shared stream for the printed dumps, set once before any test runs.
     */
    private static PrintStream out;
    
    @BeforeClass
    public static void init() {
        out = System.out;
    }
    
    /**
     * Create a IntDirectedGraph
     */
    @Test
    public void graphCreation() {
        IntDirectedGraph graph = new IntDirectedGraph(smallPageSize, -1);
        Assert.assertNotNull("graph is null!", graph);
    }
    
    /**
     * Fill a IntDirectedGraph
     */
    @Test
    public void graphFill() {
        IntDirectedGraph graph = new IntDirectedGraph(smallPageSize, -1);
        graph.addArc(1, 2);
        
        IntDirectedGraph.ArcIterator arcIterator = graph.getArcIterator();
        Assert.assertNotNull("Arc iterator is null!", arcIterator);
        
        // A single addArc must give exactly one arc, whose start and end keys come back as 1 and 2
        // through its arc index.
        boolean arcFound = arcIterator.next();
        Assert.assertTrue("Arc not found!", arcFound);
        if (arcFound) {
            int arcIndex = arcIterator.getArc();
            int startKey = graph.getStartKey(arcIndex);
            int endKey = graph.getEndKey(arcIndex);
            
            Assert.assertEquals("Wrong start key!", 1, startKey);
            Assert.assertEquals("Wrong end key!", 2, endKey);
        }
        
        Assert.assertFalse("Additional arc found!", arcIterator.next());
    }
    
    /**
     * Build a tree from a IntDirectedGraph
     */
    @Test
    public void graphBuildTree() {
        final int expectedRootKey = 8;
        
        IntDirectedGraph graph = buildTestGraph(expectedRootKey);
        IntTree expectedTree = TestIntTree.buildTestTree(expectedRootKey);
    
        IntTree tree = graph.buildTree();
        Assert.assertNotNull("tree is null!", tree);
        // assertEquals calls IntTree.equals, which matches nodes by key in both directions and
        // ignores sibling order, so the indexes buildTree assigns need not match those of the
        // fixture.
        Assert.assertEquals("trees are different!", expectedTree, tree);
    
    }
    
    /**
     * Build a IntDirectedGraph containing shared nodes
     */
    @Test
    public void graphBuildComplexTree() {
        
        IntDirectedGraph graph = new IntDirectedGraph(largePageSize, -1);
        
        // Keys 3 and 4 are each the end of arcs from both 0 and 1; the dumps show how buildTree
        // lays this out, and if the nodes are shared, normalize skips a node whose left and right
        // positions are already set instead of numbering it again.
        graph.addArc(0, 4);
        graph.addArc(0, 3);
        
        graph.addArc(1, 4);
        graph.addArc(1, 3);
    
        IntTree tree = graph.buildTree();
        out.println(tree.dump());
        
        tree.normalize();
        out.println(tree.dump());
    }
    
    /**
     * Build a small random IntDirectedGraph
     */
    @Test
    public void graphBuildSmallTree() {
        
        IntDirectedGraph graph = new IntDirectedGraph(largePageSize, -1);
    
        final int maxNodesNb = 3;
        final int maxArcsNb = 3;
        
        int[] endKeys = new int[maxArcsNb];
        
        int nodesNb = 0;
        int arcsNb =  0;
        for (int i = 0;  i < maxNodesNb; i++) {
            // Truncation gives 0, 1 or 2 arcs per start key here.
            int nodeArcsNb = (int)(maxArcsNb * Math.random()); // to change to [0, maxArcsNb]
            nodesNb++;
            arcsNb += nodeArcsNb;
            
            for (int j = 0; j < nodeArcsNb; j++) {
                
                int endKey = -1;
                // The formula never yields -1, so -1 marks a draw rejected by the comparison with
                // earlier entries of endKeys and triggers another draw.
                while (endKey == -1) {
                    // For start key i with n arcs the draw lies in [i+n, n+maxNodesNb) and
                    // truncates to i+n up to n+2; for example i=0 and n=2 give 2, 3 or 4. Since n
                    // is at least 1 inside this loop, every end key exceeds its start key, so the
                    // graph has no circuit for normalize to reject.
                    endKey = (int) ((i + nodeArcsNb) + ((maxNodesNb - i) * Math.random()));
                    
                    for (int k = 0; k < j; k++) {
                        if (endKeys[k] == endKey) {
                            endKey = -1;
                        } else {
                            endKeys[j] = endKey;
                        }
                    }
                    
                }
    
                graph.addArc(i, endKey);
                
                out.println("addArc(" + i + ", " + endKey + ")");
            }
        }
        
        IntTree tree = graph.buildTree();
        // nodesNb counts every start key tried, including those given no arc, so it always ends at
        // maxNodesNb.
        out.println("addArc [nodes: " + nodesNb + ", arcs: " + arcsNb + "]");
        out.println(tree.dump());
        
        tree.normalize();
        out.println(tree.dump());
    }
    
    /**
     * Normalize an empty IntTree
     */
    @Test
    public void normalizeEmptyTree() {
        
        // With no root, dump yields an empty string and normalize only clears the position
        // columns; the test passes if neither throws.
        IntTree tree = new IntTree(largePageSize, -1);
        out.println(tree.dump());
        
        tree.normalize();
    
    }
    
    /**
     * Build a graph
     * @param expectedRootKey  key of the tree's root node
     * 
     * @return Graph corresponding to the following tree structure:
     * 
     * @see TestIntTree.buildTestTree(expectedRootKey);
     * 
     * <pre>
     * {@code
     *  root                    <= Level 0
     *    root.1                <= Level 1
     *      root.1.1            <= Level 2
     *      root.1.2
     *        root.1.2.1        <= Level 3
     *        root.1.2.2
     *        root.1.2.3
     *    root.2
     *      root.2.1
     *        root.2.1.1
     *        root.2.1.2
     * }
     * </pre>
     */
    static IntDirectedGraph buildTestGraph(int expectedRootKey) {
    
        // Each child key is its parent key times 10 plus its rank, so with root 8 the arcs are 8
        // to 81, 81 to 811 and 812, 812 to 8121, 8122 and 8123, 8 to 82, 82 to 821, and 821 to
        // 8211 and 8212, matching the dotted names drawn above.
        int basis = 10;
        
        IntDirectedGraph graph = new IntDirectedGraph(smallPageSize, -1);
    
        graph.addArc(expectedRootKey,                                           basis * expectedRootKey + 1);
    
        graph.addArc(basis * expectedRootKey + 1,                               basis * (basis * expectedRootKey + 1) + 1);
    
        graph.addArc(basis * expectedRootKey + 1,                               basis * (basis * expectedRootKey + 1) + 2);
        graph.addArc(basis * (basis * expectedRootKey + 1) + 2,                 basis * (basis * (basis * expectedRootKey + 1) + 2) + 1);
        graph.addArc(basis * (basis * expectedRootKey + 1) + 2,                 basis * (basis * (basis * expectedRootKey + 1) + 2) + 2);
        graph.addArc(basis * (basis * expectedRootKey + 1) + 2,                 basis * (basis * (basis * expectedRootKey + 1) + 2) + 3);
    
        graph.addArc(expectedRootKey,                                           basis * expectedRootKey + 2);
    
        graph.addArc(basis * expectedRootKey + 2,                               basis * (basis * expectedRootKey + 2) + 1);
        graph.addArc(basis * (basis * expectedRootKey + 2) + 1,                 basis * (basis * (basis * expectedRootKey + 2) + 1) + 1);
        graph.addArc(basis * (basis * expectedRootKey + 2) + 1,                 basis * (basis * (basis * expectedRootKey + 2) + 1) + 2);
        
        return graph;
    }
    
}
