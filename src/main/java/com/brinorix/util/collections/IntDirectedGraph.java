package com.brinorix.util.collections;

import java.util.Stack;

/**
 * Directed graph for integer objects. 
 */
public class IntDirectedGraph {

	/**
	 * arcs start nodes. Location is the index.
	 */
	private final IntArray startKeys;
	
	/**
	 * arcs end nodes. Location is the index.
	 */
	private final IntArray endKeys;

	private final int pageSize;
	private final int nullKey;
	private int arcsNb;

	/**
	 * An iterator on the graph's arcs
	 */
	public class ArcIterator {
		private int arcIndex;

		/**
		 * Creates an arc iterator. The default iterator position is before the first arc.
		 * <br/> To iterate over arcs: <code>while (it.next()) { int arc = it.getArc(); }</code>
		 */
		ArcIterator() {
			reset();
		}

		/**
		 * Resets the iterator back to its initial position: <i>before</i> the first arc.
		 */
		public void reset() {
			arcIndex = -1;
		}
		
		/**
		 * Moves the iterator to the next arc. Returns {@code true} if the iterator has moved and if there is another
		 * arc at this position, {@code false} otherwise.
		 * @return {@code true} if and only if the graph contains more arcs.
		 */
		public boolean next() {
			arcIndex++;
			return  (arcIndex < getArcsNb() ? true : false);
		}
		
		/**
		 * Returns the arc at the current position of the iterator.
		 * @return the arc's index, or the null key if the iterator is not on an arc.
		 */
		public int getArc() {
			// The arc id is the iterator position itself, from 0 to getArcsNb()-1.
			return (arcIndex > -1 && arcIndex < getArcsNb() ? arcIndex : getNullKey());
		}
	}

	/**
	 * Constructs an empty directed graph.
	 * @param pageSize the page size for the underlying memory structure.
	 * @param nullKey integer value for a non-existing node or arc.
	 */
	public IntDirectedGraph(int pageSize, int nullKey) {
		this.pageSize = pageSize;
		this.nullKey = nullKey;
		// Entry i of startKeys and entry i of endKeys together form arc i. Duplicate arcs are kept
		// under separate ids.
		startKeys = new IntArray(pageSize, nullKey);
		endKeys = new IntArray(pageSize, nullKey);
		clear();
	}

	/**
	 * Removes all the arcs from the graph, so that it can be filled again.
	 */
	public final void clear() {
		startKeys.clear();
		endKeys.clear();
		arcsNb = 0;
	}
	
	/**
	 * Get the internal nullKey
	 * @return the not set value of the graph
	 */
	int getNullKey() {
		return nullKey;
	}

	/**
	 * Adds a new arc to the current directed graph, from the source node ID to the target node ID.
	 * @param startKey the source node ID.
	 * @param endKey the target node ID.
	 * @return the arc ID, starting from {@code 0}.
	 */
	public int addArc(int startKey, int endKey) {
		// Arc ids are handed out in order from 0, and clear restarts the numbering.
		int arcIndex = arcsNb;
		arcsNb++;
		startKeys.set(arcIndex,startKey);
		endKeys.set(arcIndex,endKey);
		return arcIndex;
	}

	/**
	 * Returns the number of arcs in the directed graph.
	 * @return the arcs count.
	 */
	public int getArcsNb() {
		return arcsNb;
	}
	
	/**
	 * Returns an iterator over the graph's arcs.
	 * @return the iterator.
	 */
	public ArcIterator getArcIterator() {
		return new ArcIterator();
	}

	public int getStartKey(int arcIndex) {
		return startKeys.get(arcIndex);
	}

	public int getEndKey(int arcIndex) {
		return endKeys.get(arcIndex);
	}

	/**
	 * Builds and returns a tree made of the different graph's sub-trees.
	 * The tree's nodes hold the same objects as the directed graphs.
	 * @return the graph's sub-trees, as a tree.
	 */
	public IntTree buildTree() {
		return buildTree(false);
	}

	/**
	 * Builds and returns a tree made of the different graph's sub-trees.
	 * The tree's nodes hold the same objects as the directed graphs.
	 * @param shareNodes whether the tree must have unique node for an object, or all graph instances of the object
	 * are translated to different tree nodes.
	 * @return the graph's sub-trees, as a single tree. 
	 */
	public IntTree buildTree(boolean shareNodes) {
		// Defaults are cycle checking on and no stored node values or arc info.
		return buildTree(shareNodes, true, false, false);
	}

	/**
	 * Builds and returns a tree made of the different graph's sub-trees.
	 * @param shareNodes whether the tree must have unique node for an object, or all graph instances of the object
	 * are translated to different tree nodes.
	 * @param checkCycles whether the graph must be checked against cycles or not. If set to {@code false},
	 * cycle loops are broken by skipping back arcs.
	 * @param storeNodes whether the tree's nodes values must be explicitly stored or not.
	 * "Explicitly" means the node values are stored in the tree's dedicated structure.
	 * @param storeArcInfo whether the tree's arc information must be explicitly stored or not.
	 * "Explicitly" means the arc informations are stored in the tree's dedicated structure.
	 * @return the graph's sub-trees, as a tree.
	 * @throws IndexOutOfBoundsException if graph's cyclic (if `checkCycles` is enabled).
	 */
	public IntTree buildTree(boolean shareNodes, boolean checkCycles, boolean storeNodes, boolean storeArcInfo) {
		// Creation of the map containing graph nodes and the list of its relations with their children.
		IntMap parents = new IntMap(pageSize * pageSize, nullKey);

		// Creation of the map containing graph nodes and the list of its relations' arcs indexes.
		IntMap parentInfos = (storeArcInfo ? new IntMap(pageSize * pageSize, nullKey) : null);

		// Creation of the ListPool necessary for our structure
		IntListPool listPool = new IntListPool(pageSize, nullKey);

		// Creation of the map containing graph nodes that are children of another nodes
		// which for now will be used to find the root nodes of the graph
		IntMap children = new IntMap(pageSize * pageSize, nullKey);

		// Pool lists are LIFO, so children are later visited in reverse arc order. A parent's arc
		// index list is filled in the same order as its child list, which keeps both iterators
		// aligned.
		for (int arcIndex = 0; arcIndex < arcsNb; arcIndex++) {
			final int parentKey = startKeys.get(arcIndex);
			final int childKey = endKeys.get(arcIndex);
			
			// if parent key doesn't already have a childNodes, create it,
			// looks for parent relations
			int childNodes = parents.get(parentKey);
			if (childNodes == nullKey) {
				childNodes = listPool.createList();
				parents.put(parentKey, childNodes);
			}
			// Add the child node to the list of the existing relations
			listPool.addItem(childNodes, childKey);

			if (parentInfos != null) {
				// if parent key doesn't already have an arc list, create it,
				// looks for parent relations' arcs indexes
				int arcInfos = parentInfos.get(parentKey);
				if (arcInfos == nullKey) {
					arcInfos = listPool.createList();
					parentInfos.put(parentKey, arcInfos);
				}
				listPool.addItem(arcInfos, arcIndex);
			}
			
			// records child nodes, used later to find the root nodes
			int isChild = children.get(childKey);
			if (isChild == nullKey) {
				// The key is stored as its own value, so a node key equal to nullKey is never
				// recorded as a child.
				children.put(childKey, childKey);
			}

		}

		IntTree tree = new IntTree(pageSize, nullKey, storeNodes, shareNodes, storeArcInfo);

		IntMap visitedNodes = (shareNodes ? new IntMap(pageSize * pageSize, nullKey) : null);

		// Keys on the path from the current root; contains is a linear scan of that path.
		Stack<Integer> ancestors = new Stack<>();

		// Finds the root nodes to build sub tree from
		for (int arcIndex = 0; arcIndex < arcsNb; arcIndex++) {
			final int parentKey = startKeys.get(arcIndex);

			int isNotRoot = children.get(parentKey);
			if (isNotRoot == nullKey) {
				// Marks the root as handled so that its other arcs do not build the same sub tree again
				children.put(parentKey, parentKey);
				int rootNode = tree.addRootNode(parentKey);
				buildSubTree(tree, ancestors, visitedNodes, checkCycles, rootNode, parentKey, parents, parentInfos, listPool);
			}
		}
		return tree;
	}

	private void buildSubTree(IntTree tree, Stack<Integer> ancestors, IntMap visitedNodes, boolean checkCycles, int parentNode, int parentKey, IntMap parents, IntMap parentInfos, IntListPool listPool) {
		// A key already on the path closes a cycle. Without checkCycles, the caller has already
		// added its node, so returning here leaves that node as a leaf.
		if (ancestors.contains(parentKey)) {
			if (checkCycles) {
				// Cycle detected
				throw new IndexOutOfBoundsException("Cyclic graph!");
			}
			return;
		}

		// With shared nodes each key is expanded only once; later visits stop here.
		if (visitedNodes != null) {
			if (visitedNodes.get(parentKey) != nullKey) {
				return;
			}
			visitedNodes.put(parentKey, parentKey);
		}

		ancestors.push(parentKey);
		int childNodes = parents.get(parentKey);

		if (childNodes != nullKey) {
			IntListPool.ListIterator arcInfosIterator = null;
			if (parentInfos != null) {
				int arcInfos = parentInfos.get(parentKey);
				arcInfosIterator = listPool.getIterator(arcInfos);
			}
			IntListPool.ListIterator childNodesIterator = listPool.getIterator(childNodes);
			while (childNodesIterator.next()) {
				int childKey = childNodesIterator.getValue();
				int childNode = tree.getNode(childKey);

				// Without stored arc info, every child is added with arc index 0.
				int arcIndex = 0;
				if (arcInfosIterator != null) {
					// This advances in step with childNodesIterator and relies on both lists
					// having been filled in the same order.
					arcInfosIterator.next();
					arcIndex = arcInfosIterator.getValue();
				}

				// When nodes are shared and getNode finds one for the key, that node is linked
				// instead of building another subtree.
				if (visitedNodes != null && childNode != nullKey) {
					tree.addChild(parentNode, childNode, arcIndex);
				} else {
					childNode = tree.addNode(parentNode, childKey, arcIndex);
					buildSubTree(tree, ancestors, visitedNodes, checkCycles, childNode, childKey, parents, parentInfos, listPool);
				}
			}
		}
		// Popping lets the key appear again in sibling branches without counting as a cycle.
		ancestors.pop();
	}
}
