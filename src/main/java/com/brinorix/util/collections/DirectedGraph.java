package com.brinorix.util.collections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

/**
 * Directed graph for generic objects. User parameter defines object type.
 * @param <K> the graph objects type.
 */
public class DirectedGraph<K> {

	/**
	 * An arc in the directed graph.
	 */
	public class Arc {
		private K startKey;
		private K endKey;
		
		/**
		 * Creates an arc made of two objects where the first object points to the second one.
		 * @param startKey the first object (i.e.&nbsp;the start point of the arc).
		 * @param endKey the second object (i.e.&nbsp;the end point of the arc).
		 */
		Arc(K startKey, K endKey) {
			this.startKey = startKey;
			this.endKey = endKey;
		}
		
		/**
		 * Returns the arc's start point.
		 * @return the start point.
		 */
		public K getStartKey() {
			return startKey;
		}

		/**
		 * Returns the arc's end point.
		 * @return the end point.
		 */
		public K getEndKey() {
			return endKey;
		}
	}
	
	/**
	 * Each start key maps to a set of end keys, so adding the same arc twice keeps a single arc.
	 */
	private Map<K, Set<K>> edges = new HashMap<>();

	/**
	 * Adds a new arc from the source object to the target object.
	 * @param startKey the start object.
	 * @param endKey the target object.
	 */
	public void addArc(K startKey, K endKey) {
		Set<K> endKeys = edges.get(startKey);
		if (endKeys == null) {
			endKeys = new HashSet<>();
			edges.put(startKey, endKeys);
		}
		endKeys.add(endKey);
	}

	/**
	 * Returns {@code Iterable} over graph's arcs.
	 * @return the arcs iterable.
	 */
	public Iterable<Arc> getArcs() {
		// A new list is built on each call; its order follows the hash map and sets, not insertion
		// order.
		List<Arc> arcs = new ArrayList<>();
		for (Map.Entry<K, Set<K>> edgeEntries : edges.entrySet()) {
			K startKey = edgeEntries.getKey();
			Set<K> endKeys = edgeEntries.getValue();
			for (K endKey : endKeys) {
				arcs.add(new Arc(startKey, endKey));
			}
		}
		return arcs;
	}

	/**
	 * Builds and returns a tree made of the different graph's sub-trees.
	 * The tree's nodes hold the same objects as the directed graphs.
	 * @return the graph's sub-trees, as a tree.
	 */
	public com.brinorix.util.collections.Tree<K> buildTree() {
		// Roots are start keys never seen as an end key. If every node lies on a cycle there is no
		// root and the tree is empty. A node reachable by several paths gets one tree node per
		// path.
		com.brinorix.util.collections.Tree<K> tree = new com.brinorix.util.collections.Tree<>();
		Map<K, List<K>> parents = new HashMap<>();
		Set<K> children = new HashSet<>();
		for (Map.Entry<K, Set<K>> edgeEntry : edges.entrySet()) {
			K parentKey = edgeEntry.getKey();
			List<K> childNodes = parents.get(parentKey);
			if (childNodes == null) {
				childNodes = new ArrayList<>();
				parents.put(parentKey, childNodes);
			}
			Set<K> childKeys = edgeEntry.getValue();
			for (K childKey : childKeys) {
				childNodes.add(childKey);
				children.add(childKey);
			}
		}
		// Holds the keys on the path from the current root; contains is a linear scan of that
		// path.
		Stack<K> ancestors = new Stack<>();
		for (Map.Entry<K, Set<K>> edgeEntry : edges.entrySet()) {
			K parentKey = edgeEntry.getKey();
			if (!children.contains(parentKey)) {
				Tree<K>.Node rootNode = tree.addRootNode(parentKey);
				buildSubTree(tree, ancestors, rootNode, parentKey, parents);
			}
		}
		return tree;
	}

	private void buildSubTree(Tree<K> tree, Stack<K> ancestors, Tree<K>.Node parentNode, K parentKey, Map<K, List<K>> parents) {
		// A key already on the path closes a cycle, reported as IndexOutOfBoundsException.
		if (ancestors.contains(parentKey)) {
			throw new IndexOutOfBoundsException("Cyclic graph!");
		}
		ancestors.push(parentKey);
		List<K> childKeys = parents.get(parentKey);
		if (childKeys != null) {
			for (K childKey : childKeys) {
				Tree<K>.Node childNode = tree.addNode(parentNode, childKey);
				buildSubTree(tree, ancestors, childNode, childKey, parents);
			}
		}
		// Popping on the way out lets the key appear again in sibling branches without counting as
		// a cycle.
		ancestors.pop();
	}
}
