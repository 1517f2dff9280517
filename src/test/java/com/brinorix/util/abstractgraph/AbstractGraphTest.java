/*
 * Tests for the graph library, run on small hand-built directed graphs of four nodes. GraphBuilder
 * gathers links into a sorted list without duplicates and packs them into an AbstractGraph, where
 * nodes[i]..nodes[i+1] bounds node i's slice of succs. Each test builds a graph this way and
 * checks one result against values worked out by hand: in-degrees, layers, the inverted graph,
 * strongly connected components, or the reduced graph. The component tests also check that every
 * node lands in exactly one group.
 */
package com.brinorix.util.abstractgraph;

import com.brinorix.util.collections.abstractgraph.AbstractGraph;
import com.brinorix.util.collections.abstractgraph.GraphGroupDef;
import com.brinorix.util.collections.abstractgraph.StronglyConnectedComponents;

import java.util.ArrayList;
import java.util.List;

import org.junit.Assert;
import org.junit.Test;

public class AbstractGraphTest {

	/**
	 * Collects links in any order and keeps them sorted by caller, then callee, because buildGraph
	 * fills the packed arrays in one forward pass.
	 */
	static class GraphBuilder {
		private static class Link {
			private int caller;
			private int callee;
			Link(int caller, int callee) {
				this.caller = caller;
				this.callee = callee;
			}
			/**
			 * Orders links by caller first and callee second, so (0,3) sorts before (1,2); it
			 * returns 0 only when both ends match.
			 */
			int compareTo(Link other_link) {
				if (this.caller < other_link.caller) return -1;
				if (this.caller > other_link.caller) return 1;
				if (this.callee < other_link.callee) return -1;
				if (this.callee > other_link.callee) return 1;
				return 0;
			}
		}
		private int nbNodes;
		private List<Link> links;
		GraphBuilder(int nb_nodes) {
			this.nbNodes = nb_nodes;
			links = new ArrayList<Link>();
		}
		/**
		 * Drops self-loops and any link with an end outside 0..nbNodes-1 without a word, so
		 * callers get no error for bad input.
		 */
		void addLink(int caller, int callee) {
			if (caller == callee) return;
			if (caller < 0 || caller >= nbNodes) return;
			if (callee < 0 || callee >= nbNodes) return;
			// link to insert
			Link new_link = new Link(caller, callee);
			// find rank for insertion
			int index=0;
			// Linear scan for the first link that sorts after the new one; inserting there keeps
			// the list sorted, at O(n) cost per added link.
			while (index < links.size()) {
				int cmp = links.get(index).compareTo(new_link);
				// A link already in the list is not added again, so adding (0,1) twice still
				// yields one successor.
				if (cmp == 0) return;	// existing link
				if (cmp > 0) break;
				index ++;
			}
			links.add(index, new_link);
		}
		/**
		 * Packs the sorted links into the two arrays. For links (0,1),(0,2),(0,3),(1,2),(2,3) it
		 * gives nodes = [0,3,4,5,5] and succs = [1,2,3,2,3].
		 */
		AbstractGraph buildGraph() {
			AbstractGraph the_graph = new AbstractGraph(nbNodes, links.size());
			int prev_caller = -1;
			int cur_succ_index = 0;
			for (Link link : links) {
				if (link.caller != prev_caller) {
					// Advances through every caller up to this one, so a node with no outgoing
					// links gets an empty slice, where its start equals the next node's start.
					while (prev_caller < link.caller) {
						prev_caller ++;
						the_graph.nodes[prev_caller] = cur_succ_index;
					}
				}
				the_graph.succs[cur_succ_index++] = link.callee;
			}
			// Fills the entries for trailing nodes without links, plus the end marker
			// nodes[nbNodes]; with no links at all every entry becomes 0.
			while (prev_caller < the_graph.getNbNodes()) {
				prev_caller ++;
				the_graph.nodes[prev_caller] = cur_succ_index;
			}
			// The graph was sized with links.size(), so this checks that every stored link was
			// written exactly once.
			Assert.assertEquals("number of successors", the_graph.getNbSuccs(), cur_succ_index);
			the_graph.setNbSuccs(cur_succ_index);
			return the_graph;
		}
	}
	
	@Test
	public void testCreation() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(0, 2);
		builder.addLink(0, 3);
		builder.addLink(1, 2);
		builder.addLink(2, 3);
		AbstractGraph the_graph = builder.buildGraph();
		Assert.assertEquals("4 objects", (long)4, (long)the_graph.getNbNodes());
		Assert.assertEquals("5 links", (long)5, (long)the_graph.getNbSuccs());
	}

	@Test
	public void testGetInDegrees() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(0, 2);
		builder.addLink(0, 3);
		builder.addLink(1, 2);
		builder.addLink(2, 3);
		AbstractGraph the_graph = builder.buildGraph();
		// The test graph's in-degrees are 0, 1, 2, 2, because node 0 has no incoming link, node 1
		// has one from 0, node 2 has two from 0 and 1, and node 3 has two from 0 and 2.
		int[] in_degrees = the_graph.getInDegrees();
		Assert.assertEquals("4 objects", the_graph.getNbNodes(), in_degrees.length);
		Assert.assertEquals("number of predecessors", (long)0, (long)in_degrees[0]);
		Assert.assertEquals("number of predecessors", (long)1, (long)in_degrees[1]);
		Assert.assertEquals("number of predecessors", (long)2, (long)in_degrees[2]);
		Assert.assertEquals("number of predecessors", (long)2, (long)in_degrees[3]);
	}

	@Test
	public void testGetLayersOnOrderedGraph() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(0, 2);
		builder.addLink(0, 3);
		builder.addLink(1, 2);
		builder.addLink(2, 3);
		AbstractGraph the_graph = builder.buildGraph();
		int[] layers = new int[4];
		// The path 0→1→2→3 forces a strict order, so each node gets its own layer and the sort is
		// unique.
		int[] sorted_nodes = the_graph.getLayers(layers);
		Assert.assertEquals("4 objects", the_graph.getNbNodes(), layers.length);
		Assert.assertEquals("4 objects", the_graph.getNbNodes(), sorted_nodes.length);
		Assert.assertEquals("sorted", (long)0, (long)sorted_nodes[0]);
		Assert.assertEquals("sorted", (long)1, (long)sorted_nodes[1]);
		Assert.assertEquals("sorted", (long)2, (long)sorted_nodes[2]);
		Assert.assertEquals("sorted", (long)3, (long)sorted_nodes[3]);
		Assert.assertEquals("layer", (long)0, (long)layers[0]);
		Assert.assertEquals("layer", (long)1, (long)layers[1]);
		Assert.assertEquals("layer", (long)2, (long)layers[2]);
		Assert.assertEquals("layer", (long)3, (long)layers[3]);
	}

	@Test
	public void testGetLayersOnReversedGraph() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(3, 2);
		builder.addLink(3, 1);
		builder.addLink(3, 0);
		builder.addLink(2, 1);
		builder.addLink(1, 0);
		AbstractGraph the_graph = builder.buildGraph();
		int[] layers = new int[4];
		int[] sorted_nodes = the_graph.getLayers(layers);
		Assert.assertEquals("4 objects", the_graph.getNbNodes(), layers.length);
		Assert.assertEquals("4 objects", the_graph.getNbNodes(), sorted_nodes.length);
		// Same chain with every link reversed, so the expected order and layers are flipped as
		// well: node 3 comes first, in layer 0.
		Assert.assertEquals("sorted", (long)3, (long)sorted_nodes[0]);
		Assert.assertEquals("sorted", (long)2, (long)sorted_nodes[1]);
		Assert.assertEquals("sorted", (long)1, (long)sorted_nodes[2]);
		Assert.assertEquals("sorted", (long)0, (long)sorted_nodes[3]);
		Assert.assertEquals("layer", (long)3, (long)layers[0]);
		Assert.assertEquals("layer", (long)2, (long)layers[1]);
		Assert.assertEquals("layer", (long)1, (long)layers[2]);
		Assert.assertEquals("layer", (long)0, (long)layers[3]);
	}
	
	@Test
	public void testInvertedGraph() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(0, 2);
		builder.addLink(0, 3);
		builder.addLink(1, 2);
		builder.addLink(2, 3);
		AbstractGraph the_graph = builder.buildGraph();
		// The inverted graph has the same node and link counts, so it is sized from the original
		// before it is filled.
		AbstractGraph inv_graph = new AbstractGraph(the_graph.getNbNodes(), the_graph.getNbSuccs());
		inv_graph.buildInvertedGraph(the_graph);
		Assert.assertEquals("4 objects", the_graph.getNbNodes(), inv_graph.getNbNodes());
		Assert.assertEquals("4 objects", the_graph.getNbSuccs(), inv_graph.getNbSuccs());
		// Predecessor lists are {} for node 0, {0} for node 1, {0,1} for node 2 and {0,2} for node
		// 3, which gives offsets 0,0,1,3,5.
		Assert.assertEquals("node", (long)0, (long)inv_graph.nodes[0]);
		Assert.assertEquals("node", (long)0, (long)inv_graph.nodes[1]);
		Assert.assertEquals("node", (long)1, (long)inv_graph.nodes[2]);
		Assert.assertEquals("node", (long)3, (long)inv_graph.nodes[3]);
		Assert.assertEquals("node", (long)5, (long)inv_graph.nodes[4]);
		Assert.assertEquals("succs", (long)0, (long)inv_graph.succs[0]);
		// The order inside one predecessor list is not fixed, so either order is accepted for
		// nodes 2 and 3.
		if (inv_graph.succs[1] == 1) {
			Assert.assertEquals("succs", (long)1, (long)inv_graph.succs[1]);
			Assert.assertEquals("succs", (long)0, (long)inv_graph.succs[2]);
		} else {
			Assert.assertEquals("succs", (long)0, (long)inv_graph.succs[1]);
			Assert.assertEquals("succs", (long)1, (long)inv_graph.succs[2]);
		}
		if (inv_graph.succs[3] == 2) {
			Assert.assertEquals("succs", (long)2, (long)inv_graph.succs[3]);
			Assert.assertEquals("succs", (long)0, (long)inv_graph.succs[4]);
		} else {
			Assert.assertEquals("succs", (long)0, (long)inv_graph.succs[3]);
			Assert.assertEquals("succs", (long)2, (long)inv_graph.succs[4]);
		}
	}
	
	@Test
	public void testSCCnoSCC() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(0, 2);
		builder.addLink(0, 3);
		builder.addLink(1, 2);
		builder.addLink(2, 3);
		AbstractGraph the_graph = builder.buildGraph();
		// The graph has no cycle, so each node must form its own component of size one.
		StronglyConnectedComponents scc = new StronglyConnectedComponents(the_graph, true);
		Assert.assertEquals("number of groups", the_graph.getNbNodes(), scc.getNbSCC());
		// Marks every node seen; a second visit fails the test, and a node never marked fails the
		// loop at the end.
		boolean[] ref = new boolean[the_graph.getNbNodes()];
		for (GraphGroupDef group : scc.getGroupDefList()) {
			Assert.assertEquals("group size", (long)1, (long)group.size());
			for (int node : group) {
				Assert.assertFalse("not already referenced", ref[node]);
				ref[node] = true;
			}
		}
		for (boolean b : ref) 
			Assert.assertTrue("in group", b);
	}
	
	@Test
	public void testSCConeSCC() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(1, 2);
		builder.addLink(2, 1);
		builder.addLink(2, 3);
		AbstractGraph the_graph = builder.buildGraph();
		StronglyConnectedComponents scc = new StronglyConnectedComponents(the_graph, true);
		// The cycle 1→2→1 merges nodes 1 and 2, which leaves three components: {0}, {1,2} and {3}.
		Assert.assertEquals("number of groups", the_graph.getNbNodes()-1, scc.getNbSCC());
		boolean[] ref = new boolean[the_graph.getNbNodes()];
		int nb_dual_groups = 0;
		for (GraphGroupDef group : scc.getGroupDefList()) {
			// The group list can hold null entries, so they are skipped here and in the checks
			// below.
			if (group == null) continue;
			if (group.size() == 2) {
				nb_dual_groups ++;
			} else {
				Assert.assertEquals("group size", (long)1, (long)group.size());
			}
			for (int node : group) {
				Assert.assertFalse("not already referenced", ref[node]);
				ref[node] = true;
			}
		}
		Assert.assertEquals("number of dual groups", (long)1, (long)nb_dual_groups);
		for (boolean b : ref) 
			Assert.assertTrue("in group", b);
	}
	
	@Test
	public void testSCCtwoSCC() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(1, 0);
		builder.addLink(1, 2);
		builder.addLink(2, 3);
		builder.addLink(3, 2);		
		AbstractGraph the_graph = builder.buildGraph();
		StronglyConnectedComponents scc = new StronglyConnectedComponents(the_graph, true);
		// The cycles 0↔1 and 2↔3 give two components of two nodes each; the one-way link 1→2 does
		// not join them.
		Assert.assertEquals("number of groups", the_graph.getNbNodes()-2, scc.getNbSCC());
		boolean[] ref = new boolean[the_graph.getNbNodes()];
		int nb_dual_groups = 0;
		for (GraphGroupDef group : scc.getGroupDefList()) {
			if (group == null) continue;
			if (group.size() == 2) {
				nb_dual_groups ++;
			} else {
				Assert.assertEquals("group size", (long)1, (long)group.size());
			}
			for (int node : group) {
				Assert.assertFalse("not already referenced", ref[node]);
				ref[node] = true;
			}
		}
		Assert.assertEquals("number of dual groups", (long)2, (long)nb_dual_groups);
		for (boolean b : ref) 
			Assert.assertTrue("in group", b);
	}
	
	@Test
	public void testSCCallSCC() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(1, 0);
		builder.addLink(1, 2);
		builder.addLink(2, 1);
		builder.addLink(2, 3);
		builder.addLink(3, 2);
		AbstractGraph the_graph = builder.buildGraph();
		StronglyConnectedComponents scc = new StronglyConnectedComponents(the_graph, true);
		// The links 0↔1, 1↔2 and 2↔3 put all four nodes in one component.
		Assert.assertEquals("number of groups", (long)1, (long)scc.getNbSCC());
		boolean[] ref = new boolean[the_graph.getNbNodes()];
		int nb_all_groups = 0;
		for (GraphGroupDef group : scc.getGroupDefList()) {
			if (group == null) continue;
			nb_all_groups ++;
			Assert.assertEquals("group size", the_graph.getNbNodes(), group.size());
			for (int node : group) {
				Assert.assertFalse("not already referenced", ref[node]);
				ref[node] = true;
			}
		}
		Assert.assertEquals("one global group", (long)1, (long)nb_all_groups);
		for (boolean b : ref) 
			Assert.assertTrue("in group", b);
	}
	
	@Test
	public void testReducedGraphOneSCC() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(1, 2);
		builder.addLink(2, 1);
		builder.addLink(2, 3);
		AbstractGraph the_graph = builder.buildGraph();
		checkReducedGraphConsistent(the_graph);
	}
	
	@Test
	public void testReducedGraphTwoSCC() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(1, 0);
		builder.addLink(1, 2);
		builder.addLink(2, 3);
		builder.addLink(3, 2);
		AbstractGraph the_graph = builder.buildGraph();
		checkReducedGraphConsistent(the_graph);
	}
	
	@Test
	public void testReducedGraphAllSCC() {
		GraphBuilder builder = new GraphBuilder(4);
		builder.addLink(0, 1);
		builder.addLink(1, 0);
		builder.addLink(1, 2);
		builder.addLink(2, 1);
		builder.addLink(2, 3);
		builder.addLink(3, 2);
		AbstractGraph the_graph = builder.buildGraph();
		checkReducedGraphConsistent(the_graph);
	}
	
	/**
	 * Checks that every link between two different components shows up in the reduced graph as a
	 * link between their component nodes. It does not check for extra links.
	 */
	private static void checkReducedGraphConsistent(AbstractGraph the_graph) {
		StronglyConnectedComponents scc = new StronglyConnectedComponents(the_graph, true);
		// Sized with the original link count, since each link between components can add at most
		// one reduced link.
		AbstractGraph red_graph = new AbstractGraph(scc.getNbSCC(), the_graph.getNbSuccs());
		red_graph.buildReducedGraph(the_graph, scc);
		Assert.assertEquals("number of objects", scc.getNbSCC(), (long)red_graph.getNbNodes());
		// every link between two different components must appear in the reduced graph
		for (int iscc=0; iscc< scc.getNbSCC(); iscc ++) {
			// The group at index iscc is taken to be the component that getScc() reports as iscc
			// for its member nodes.
			GraphGroupDef group = scc.getGroupDefList()[iscc];
			if (group == null) continue;
			for (int node : group) {
				for (int x=the_graph.nodes[node]; x<the_graph.nodes[node+1]; x++) {
					int y = the_graph.succs[x];
					// Maps the successor to its component; links inside one component have no
					// counterpart in the reduced graph.
					int called = scc.getScc()[y];
					if (called != iscc) {
						boolean found = false;
						for (int j=red_graph.nodes[iscc]; j<red_graph.nodes[iscc+1]; j++) {
							if (red_graph.succs[j] == called) {
								found = true;
								break;
							}
						}
						Assert.assertTrue("normal link found in reduced graph", found);
					}
				}
			}
		}
	}
	
}
