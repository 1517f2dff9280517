package com.brinorix.util.collections;

/**
 * Tree data collection 
 */
public class IntTree {
	
	/**
	 * Nodes iterator
	 */
	public class NodeIterator {
		
		/**
		 * Walks node indexes 0 to getNodesNb()-1 in insertion order. The bound is read on every
		 * call, so nodes added during iteration are visited too.
		 */
		private int nodeIndex;
		
		NodeIterator() {
			reset();
		}
		
		/**
		 * Reset the iterator
		 * Iterator will point to <code>null</code> node
		 */
		public void reset() {
			// -1 means "before the first node", so the first next() lands on index 0.
			nodeIndex = -1;
		}
		
		/**
		 * Move to next node
		 * @return <code>false</code> if end of iteration is reached 
		 */
		public boolean next() {
			nodeIndex++;
			
			if (nodeIndex < getNodesNb())
				return true;
			
			return false;
		}
		
		/**
		 * Get current node
		 * @return like <code>nullKey</code> if <code>next</code> has not been previously called
		 */
		public int getNode() {
			// Gives nullKey both before the first next() and after the last one, so the two states
			// look the same to a caller.
			return ((nodeIndex > -1) && (nodeIndex < getNodesNb())) ? nodeIndex : getNullKey();
		}

	}
	
	/**
	 * Create an IntTree
	 * 
	 * @param pageSize size of the pages
	 * @param nullKey key used as a null value
	 */
	public IntTree(int pageSize, int nullKey) {
		// Defaults: no key-to-index map, one parent per node, no arc info.
		this(pageSize, nullKey, false, false, false);
	}
	
	/**
	 * Create an Tree
	 * 
	 * @param pageSize size of the pages
	 * @param nullKey value used as null
	 * @param storeNodes if <code>true</code>: nodes are stored<br>
	 * 		if <code>false</code>: nodes are not stored<br>
	 * @param shareNodes 	if <code>true</code>: nodes of the tree can be shared (can be children of several parents (Acyclic Oriented Graph!))<br>
	 * 		if <code>false</code>: nodes of the tree are not shared and only one parent can be defined by node (Oriented Tree!)<br>
	 * 		if <code>shareNodes</code>= <code>true</code> <code>storeNode</code> is forced to <code>true</code>.
	 * @param storeArcInfo if <code>false</code>: only nodes are stored
	 * 		if <code>true</code>: links (<code>parentNode</code>, <code>childNode</code>, <code>linkInfo</code>) are stored.
	 */
	public IntTree(int pageSize, int nullKey, boolean storeNodes, boolean shareNodes, boolean storeArcInfo) {
		// nullKey is the fill value of every IntArray and the "no list" marker. A real key,
		// parent, level or arc info equal to it reads as absent.
		this.nullKey = nullKey;
		
		keys = new IntArray(pageSize, nullKey);
		parents = new IntArray(pageSize,nullKey);
		parentInfos = storeArcInfo ? new IntArray(pageSize, nullKey) : null;
		children = new IntArray(pageSize,nullKey);
		levels = new IntArray(pageSize,nullKey);
		leftPositions = new IntArray(pageSize,nullKey);
		rightPositions = new IntArray(pageSize,nullKey);
		
		// Sharing implies storing nodes, so getNode(key) always works when shareNodes is true.
		if (shareNodes) storeNodes = true; // force to store nodes
		// The map is given pageSize*pageSize, e.g. 1,000,000 for a page size of 1000.
		nodes = storeNodes ? new IntMap(pageSize*pageSize, nullKey) : null;
		this.shareNodes = shareNodes;
		
		// The roots list, every children list and, when sharing, every parent and arc-info list
		// all live in this one pool.
		listPool = new IntListPool(pageSize, nullKey);
		
		clear();
	}
	
	/**
	 * Clear the tree
	 */
	public final void clear() {
		keys.clear();
		parents.clear();
		if (parentInfos != null) parentInfos.clear();
		children.clear();
		levels.clear();
		leftPositions.clear();
		rightPositions.clear();
		
		if (nodes != null) nodes.clear();
		
		listPool.clear();
		// Must follow listPool.clear(). The pool has just been emptied, so the roots list is
		// recreated in it.
		rootsList = listPool.createList();
		// Node indexes restart at 0 and reuse the slots cleared above.
		nodesNb = 0;
	}
	
	/**
	 * Get value used for null values
	 * @return <code>nullKey</code>
	 */
	int getNullKey() {
		return nullKey;
	}
	
	/**
	 * Get the number of nodes in the tree
	 * @return the number of nodes
	 */
	public int getNodesNb() {
		return nodesNb;
	}
	
	/**
	 * Get nodes iterator
	 * @return a node iterator
	 */
	public NodeIterator getNodeIterator() {
		return new NodeIterator();
	}
	
	/**
	 * Add a root node in the tree
	 * @param key key of the node
	 * @return index of the node
	 */
	public int addRootNode(int key) {
		// A root has no parent entry. It is reachable only through rootsList.
		int root = addNode(nullKey, key);
		listPool.addItem(rootsList, root);
		return root;
	}
	
	/**
	 * Get an iterator on root nodes
	 * @return a root nodes iterator
	 */
	public IntListPool.ListIterator getRootNodesIterator() {
		return listPool.getIterator(rootsList);
	}
	
	/**
	 * Add a node in the tree
	 * @param key key of the node
	 * @return index of the node
	 */
	public int addNode(int parent, int key) {
		return addNode(parent, key, nullKey);
	}
	/**
	 * Add a node in the tree
	 * @param key key of the node
	 * @return index of the node
	 */
	public int addNode(int parent, int key, int arcInfo) {
		// The new index is nodesNb, so indexes stay dense 0..n-1 in insertion order. A repeated
		// key still gets its own new index.
		keys.set(nodesNb, key);
		if (nodes != null) nodes.put(key, nodesNb);
		// A parent equal to nullKey leaves the node unattached. addRootNode relies on this and
		// then lists the node as a root.
		if (parent != nullKey) addChild(parent, nodesNb, arcInfo);
		return nodesNb++;
	}

	/**
	 * Add a child to a parent node
	 * @param parentIndex 	index of the parent
	 * @param nodeIndex		index of the new node
	 */
	public void addChild(int parentIndex, int nodeIndex) {
		addChild(parentIndex, nodeIndex, nullKey);
	}
	/**
	 * Add a child to a parent node
	 * @param parentIndex 	index of the parent
	 * @param nodeIndex		index of the new node
	 */
	public void addChild(int parentIndex, int nodeIndex, int arcInfo) {
		
		// In shared mode each parents slot holds a list handle, not a parent index. That is why
		// getParent returns nullKey in this mode.
		if (shareNodes) { // list of parent
			int parentsList = parents.get(nodeIndex);
			if (parentsList == nullKey) {
				parentsList = listPool.createList();
				parents.set(nodeIndex, parentsList);
			}
			// Arcs are not deduplicated. Adding the same parent twice lists it twice here and
			// lists the child twice under the parent.
			listPool.addItem(parentsList, parentIndex);
			if (parentInfos != null) {
				int parentInfosList = parentInfos.get(nodeIndex);
				if (parentInfosList == nullKey) {
					parentInfosList = listPool.createList();
					parentInfos.set(nodeIndex, parentInfosList);
				}
				// Parent and info lists are appended together, so the i-th info belongs to the
				// i-th parent.
				listPool.addItem(parentInfosList, arcInfo);
			}
			
		} else { // uniq parent
			// A second call replaces the parent, while the earlier parent's children list still
			// holds the node.
			parents.set(nodeIndex, parentIndex);
			if (parentInfos != null) parentInfos.set(nodeIndex, arcInfo);
		}
		
		// Children lists are created on the first child. nullKey here means the node is a leaf.
		int childrenList = getChildren(parentIndex);
		if (childrenList == nullKey) {
			childrenList = listPool.createList();
			children.set(parentIndex, childrenList);
		}
		listPool.addItem(childrenList, nodeIndex);
	}
	
	/**
	 * Graft a tree after an ancestor node
	 * @param ancestorNode index of ancestor node, <code>nullKey</code> if no ancestor
	 * @param tree tree to insert
	 * @param mergeRoots <code>true</code>: the children of the root nodes of the new tree become children of the ancestor node
	 * 		<code>false</code>: the new tree is inserted as child node
	 * 
	 * @warning Grafting a tree with linked nodes is <b>NOT permitted</b>
	 */
	public void graftTree(int ancestorNode, IntTree tree, boolean mergeRoots) {
		// Both trees must be built without arc info; otherwise nothing is grafted and no error is
		// raised.
		if (parentInfos != null) return;				// grafting is not possible!
		if (tree.parentInfos != null) return;			// grafting is not possible!
		
		IntListPool.ListIterator rootNodeIterator = tree.getRootNodesIterator();
		while (rootNodeIterator.next()) {
			int rootNode = rootNodeIterator.getValue();
			
			// Example: ancestor A and source root R with children C1 and C2. With merging, C1 and
			// C2 go under A and R is dropped. Without merging, R goes under A.
			if (mergeRoots) {
				int rootNodeChildren = tree.getChildren(rootNode);
				if (rootNodeChildren != tree.nullKey) {
					IntListPool.ListIterator rootNodeChildIterator = tree.listPool.getIterator(rootNodeChildren);
					while (rootNodeChildIterator.next()) {
						int rootNodeChildNode = rootNodeChildIterator.getValue();
						graftSubTree(ancestorNode, rootNodeChildNode, tree);
					}
				}
			} else {
				graftSubTree(ancestorNode, rootNode, tree);
			}
			
		}
		
	}
	/**
	 * Add a sub-tree to the current tree 
	 * @param parentNode parent node of the current tree
	 * @param node sub-tree root node
	 * @param tree tree containing the sub-tree
	 */
	private void graftSubTree(int parentNode, int node, IntTree tree) {
		// Copies keys only; each copied node gets a new index in this tree, and the arc info
		// written is 0. If ancestorNode is nullKey, the top copied nodes become roots here.
		int nodeId = tree.getKey(node);
		
		// copy the sub-tree root node in the current tree
		int graftedNode = (parentNode == nullKey) ?  addRootNode(nodeId) : addNode(parentNode, nodeId, 0);
		
		// add children
		int nodeChildren = tree.getChildren(node);
		// Compared with the source tree's nullKey because the handle belongs to the source pool.
		if (nodeChildren != tree.nullKey) {
			IntListPool.ListIterator childIterator = tree.listPool.getIterator(nodeChildren);
			while (childIterator.next()) {
				int childNode = childIterator.getValue();
				graftSubTree(graftedNode, childNode, tree);
			}
		}
		
	}
	
	/**
	 * Update position data of tree nodes
	 */
	public void normalize() {
		// Nested-set numbering: a node's left and right values enclose those of all its
		// descendants. Example: a root with one child gets [1 - 4] and the child [2 - 3].
		// Numbering runs on across roots, so a second root starts at 5; level restarts at 0 for
		// each root.
		int position = 0;
		leftPositions.clear();
		rightPositions.clear();
		IntListPool.ListIterator rootIterator = listPool.getIterator(rootsList);
		while (rootIterator.next()) {
			position = normalize(rootIterator.getValue(), 0, position);
		}
	}
	/**
	 * Update position data of a node
	 * @param node node from which to update position data
	 * @param level level of the node in the tree
	 * @param position position of node in the tree
	 * @return next available position
	 */
	private int normalize(int node, int level, int position) {
		// intercept cycles
		if (getLeftPosition(node) != nullKey) {
			if (getRightPosition(node) == nullKey) {
				throw new IndexOutOfBoundsException("Circuit in Tree!");
				
			} else {
				return position; // this node has already been taken in account
			}
		}
		
		// set level
		setLevel(node, level);
		
		// set left position
		setLeftPosition(node, ++position);
	
		// process children of node
		level++;
		int nodeChildren = getChildren(node);
		if (nodeChildren != nullKey) {
			IntListPool.ListIterator childIterator = listPool.getIterator(nodeChildren);
			while (childIterator.next()) {
				position = normalize(childIterator.getValue(), level, position);
			}
		}
		
		// set right position
		setRightPosition(node, ++position);
		
		// The last position used; the caller's next ++position continues from it.
		return position;
	}
	
	/**
	 * Get node for a given key
	 * @param nodeKey key of the node
	 * @return index of node if found<br>
	 * 		<code>nullKey</code> if node not found or if the nodes are not stored in the tree
	 */
	public int getNode(int nodeKey) {
		// Without the key map, every lookup gives nullKey, even for keys that exist.
		if (nodes == null)
			return nullKey;
		
		return nodes.get(nodeKey);
	}
	
	/**
	 * Get node key for a given index
	 * @param nodeIndex index of the node
	 * @return key of the node
	 */
	public int getKey(int nodeIndex) {
		return keys.get(nodeIndex);
	}
	
	/**
	 * Get parent node for a given node
	 * @param nodeIndex index of the node
	 * @return 	the index of the parent node if found<br>
	 * 			<code>nullKey</code> if node not found
	 * 
	 * @warning <code>getParent</code> <b>NEVER</b> returns a correct value if <code>shareNodes</code> 
	 * 		parameter is set to <code>true</code> !
	 */
	public int getParent(int nodeIndex) {
		if (shareNodes) return nullKey;
		
		int parentNodeIndex = parents.get(nodeIndex);
		return parentNodeIndex;
	}
	
	/**
	 * Get the info attached to the arc between a parent and its child node
	 * @param nodeIndex index of the node
	 * @return 	info of the node if found<br>
	 * 			<code>nullKey</code> if node not found
	 * 
	 * @warning <code>getParentInfo</code> <b>NEVER</b> returns a correct value if <code>shareNodes</code> 
	 * 		parameter is set to <code>true</code> !
	 */
	public int getParentInfo(int nodeIndex) {
		if (shareNodes) return nullKey;
		if (parentInfos == null) return nullKey;
		
		int parentNodeInfo = parentInfos.get(nodeIndex);
		return parentNodeInfo;
	}

	/**
	 * Get parent nodes of the given node
	 * @param nodeIndex index of the node
	 * @return parent nodes list iterator, <code>null</code> if unable to get parents
	 */
	public IntListPool.ListIterator getParents(int nodeIndex) {
		// Returns null rather than an empty iterator in single-parent mode.
		if (!shareNodes) return null;
		int parentsList = parents.get(nodeIndex);
		return listPool.getIterator(parentsList);
	}
	
	/**
	 * Get the infos of the arcs from the parent nodes of the given node
	 * @param nodeIndex index of the node
	 * @return parent infos list iterator, <code>null</code> if unable to get parent infos
	 */
	public IntListPool.ListIterator getParentInfos(int nodeIndex) {
		if (!shareNodes) return null;
		if (parentInfos == null) return null;
		int parentInfosList = parentInfos.get(nodeIndex);
		return listPool.getIterator(parentInfosList);
	}
	
	/**
	 * Get children of a given node
	 * @param nodeIndex index of the node
	 * @return children nodes list, <code>nullKey</code> if node has no child node
	 */
	int getChildren(int nodeIndex) {
		// A handle into listPool, not a node index.
		return children.get(nodeIndex);
	}
	
	/**
	 * Get the level of a node
	 * @param nodeIndex index of the node
	 * @return value of level
	 */
	public int getLevel(int nodeIndex) {
		return levels.get(nodeIndex);
	}
	
	/**
	 * Set the level value for a node
	 * @param nodeIndex index of the node
	 * @param level value of the level
	 */
	void setLevel(int nodeIndex, int level) {
		levels.set(nodeIndex, level);
	}
	
	/**
	 * Get the left position of a node
	 * @param nodeIndex index of the node
	 * @return value of left position
	 */
	public int getLeftPosition(int nodeIndex) {
		return leftPositions.get(nodeIndex);
	}
	
	/**
	 * Set the left position value for a node
	 * @param nodeIndex index of the node
	 * @param leftPosition value of the left position
	 */
	void setLeftPosition(int nodeIndex, int leftPosition) {
		leftPositions.set(nodeIndex, leftPosition);
	}
	
	/**
	 * Get the right position of a node
	 * @param nodeIndex index of the node
	 * @return value of right position
	 */
	public int getRightPosition(int nodeIndex) {
		return rightPositions.get(nodeIndex);
	}
	
	/**
	 * Set the right position value for a node
	 * @param nodeIndex index of the node
	 * @param rightPosition value of the right position
	 */
	void setRightPosition(int nodeIndex, int rightPosition) {
		rightPositions.set(nodeIndex, rightPosition);
	}
	
	/**
	 * Node sharing
	 * @return <code>true</code>: nodes can be shared between parents (Acyclic Oriented Graph!)<br>
	 * 		<code>false</code>: nodes cannot be shared (Oriented Tree!)
	 */
	public boolean shareNodes() {
		return shareNodes;
	}
	
	/**
	 * Dump the tree contents
	 * @return string to print
	 */
	public String dump() {
		StringBuilder stringBuilder = new StringBuilder();
		
		IntListPool.ListIterator rootIterator = listPool.getIterator(rootsList);
		while (rootIterator.next()) {
			dump(stringBuilder, rootIterator.getValue(), "");
		}
		
		return stringBuilder.toString();
	}
	
	/**
	 * Dump the tree contents
	 * @param stringBuilder string builder to feed
	 * @param node node to parse
	 * @param indent indentation of the dump
	 */
	private void dump(StringBuilder stringBuilder, int node, String indent) {
		// One line per node, e.g. "81 (1) [2 - 9]": key, level, then left and right positions.
		// Before normalize these print as nullKey.
		stringBuilder.append(indent);
		stringBuilder.append(getKey(node));
		stringBuilder.append(" (");
		stringBuilder.append(getLevel(node));
		stringBuilder.append(") [");
		stringBuilder.append(getLeftPosition(node));
		stringBuilder.append(" - ");
		stringBuilder.append(getRightPosition(node));
		stringBuilder.append("]");
		stringBuilder.append("\n");
		
		// One extra space per level of depth.
		indent += " ";
		
		// process children of node
		int nodeChildren = getChildren(node);
		if (nodeChildren != nullKey) {
			IntListPool.ListIterator childIterator = listPool.getIterator(nodeChildren);
			while (childIterator.next()) {
				dump(stringBuilder, childIterator.getValue(), indent);
			}
		}
	}
	
	@Override
	public final int hashCode() {
		// Equal trees may differ in every stored index, so only the class is hashed.
		return getClass().hashCode();
	}
	
	@Override
	public final boolean equals(Object obj) {
		if (obj == null) return false;
		if (obj.getClass() != getClass()) return false;
		
		IntTree tree = (IntTree)obj;
		
		// Structural comparison by keys from the roots down. Indexes, levels, positions and arc
		// info are ignored.
		return equals(rootsList, tree, tree.rootsList ) && tree.equals(tree.rootsList, this, rootsList);
	}
	
	private boolean equals(int nodesList, IntTree tree, int treeNodes) {
		IntListPool.ListIterator nodesIterator = listPool.getIterator(nodesList);
		IntListPool.ListIterator treeNodesIterator = tree.listPool.getIterator(treeNodes);
		
		while (nodesIterator.next()) {
			int node = nodesIterator.getValue();
			
			// Matching is one-way: each node here needs a same-key node in the other list.
			// equals(Object) runs the check in both directions.
			treeNodesIterator.reset(); // to improve only: sort lists to ease search
			boolean ok = false;
			while (treeNodesIterator.next()) {
				int treeNode = treeNodesIterator.getValue();
				
				if (getKey(node) == tree.getKey(treeNode)) {
					// Only the first sibling with a matching key is tried, so with duplicate
					// sibling keys a later candidate is never compared.
					ok = equals(getChildren(node), tree, tree.getChildren(treeNode));
					break;
				}
			}
			
			if (!ok)
				return false;
		}
		
		return true;
	}
	
	private final int nullKey;		// NULL value for arrays
	
	private final IntArray keys;			// for each node index, node key 
	private final IntArray parents;			// for each node index, index of parent node
	private final IntArray parentInfos;		// if <code>storeArcInfo<code> is set to <code>true</code>, for each node index, info of the arc from the parent node
	private final IntArray children;		// for each node index, children nodes indexes
	
	private final IntArray levels;			// for each node index, level in the tree
	
	private final IntArray leftPositions;	// for each node index, left position in the tree
	private final IntArray rightPositions;	// for each node index, right position in the tree
	
	private final IntMap nodes;				// if option <code>storeNodes</code> is set to <code>true</code>: hash map of nodes indexes
	private final boolean shareNodes;		// <code>true</code>if nodes can be shared
	
	private final IntListPool listPool;	// memory space to get list structure
	
	/**
	 * A handle into listPool, recreated by clear().
	 */
	private int rootsList;				// list of root nodes
	private int nodesNb;				// number of nodes in the tree
	
}
