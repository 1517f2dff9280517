package com.brinorix.util.collections;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Tests DirectedGraph class
 *
 */
public class TestDirectedGraph {
    
    /**
     * Create a DirectedGraph
     */
    @Test
    public void graphCreation() {
        // Checks only that construction succeeds.
        DirectedGraph<String> graph = new DirectedGraph<String>();
        Assert.assertNotNull("graph is null!", graph);
    }
    
    /**
     * Fill a DirectedGraph
     */
    @Test
    public void graphFill() {
        DirectedGraph<String> graph = new DirectedGraph<String>();
        graph.addArc("a", "b");
        
        Iterable<DirectedGraph<String>.Arc> arcs = graph.getArcs();
        Assert.assertNotNull("arcs is null!", arcs);
        // Checks only that no arc is null. It passes even if getArcs yields nothing.
        for (DirectedGraph<String>.Arc arc : arcs) {
            Assert.assertNotNull("arc is null!", arc);
        }
    }
    
    /**
     * Build a tree from a DirectedGraph
     */
    @Test
    public void graphBuildTree() {
        // The graph and the expected tree are built to the same shape, so buildTree should
        // reproduce it exactly.
        DirectedGraph<String> graph = buildTestGraph("root");
        Tree<String> expectedTree = TestTree.buildTestTree("root");
    
        Tree<String> tree = graph.buildTree();
        Assert.assertNotNull("tree is null!", tree);
        // Relies on Tree equality comparing structure rather than identity.
        Assert.assertEquals("trees are different!", expectedTree, tree);
    
    }
    
    
    /**
     * Build a graph
     * @param expectedRootKey  key of the tree's root node
     * 
     * @return Graph corresponding to the following tree structure:
     * 
     * @see TestTree.buildTestTree(expectedRootKey);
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
    static DirectedGraph<String> buildTestGraph(String expectedRootKey) {
        
        DirectedGraph<String> graph = new DirectedGraph<String>();
        
        graph.addArc(expectedRootKey, "root.1");
        graph.addArc("root.1", "root.1.1");
        graph.addArc("root.1", "root.1.2");
        graph.addArc("root.1.2", "root.1.2.1");
        graph.addArc("root.1.2", "root.1.2.2");
        graph.addArc("root.1.2", "root.1.2.3");
        // Hangs the second branch off the same root key, so the graph matches the drawn shape.
        graph.addArc(expectedRootKey, "root.2");
        graph.addArc("root.2", "root.2.1");
        graph.addArc("root.2.1", "root.2.1.1");
        graph.addArc("root.2.1", "root.2.1.2");
            
        return graph;
    }
    
}
