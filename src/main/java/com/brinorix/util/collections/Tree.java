/*
 * Holds a directed graph of nodes, each carrying an info value and a set of child links, reached
 * from a set of roots; a node can be linked under several parents, and links can form cycles.
 * addNode and addRootNode create nodes, count them and link each new node under its parent.
 * normalize walks depth first to give each node a level and nested-set left and right numbers.
 * computeLayers instead places nodes layer by layer once all their parents are placed, and reports
 * the nodes it could not place. equals compares two trees structurally, matching nodes by info.
 */
package com.brinorix.util.collections;

import com.brinorix.util.StringHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

public class Tree<I> implements Comparator<Tree<I>.Node>
{
	/**
	 * A graph node whose equality and hash use only its info, so two nodes with equal info are
	 * interchangeable in children and roots sets.
	 */
	public class Node
	{
		private Node parent;
		private final I info;
		/**
		 * Level, left and right stay -1 until normalize sets all three or computeLayers sets the
		 * level.
		 */
		private int level;
		private int leftPosition;
		private int rightPosition;
		/**
		 * Starts as the tree's shared empty noChildren set and gets its own set on the first
		 * addChild, so every leaf shares one empty set.
		 */
		private Set<Node> children;
		/**
		 * Number of distinct links held to this node; parentsNb is the working copy that
		 * computeLayers counts down to zero.
		 */
		private int referenceParentsNb;
		private int parentsNb;

		Node(Node parent, I info)
		{
			this.parent = parent;
			this.info = info;
			this.level = -1;
			this.leftPosition = -1;
			this.rightPosition = -1;
			this.children = getNoChildren();
			this.parentsNb = 0;
			this.referenceParentsNb = 0;
			if (parent != null)
				parent.addChild(this);
		}

		@Override
		public String toString()
		{
			if (info != null)
				return info.toString();
			else
				return super.toString();
		}

		private void addChild(Node child)
		{
			// Nothing may be added to the shared noChildren set, or every leaf would show the
			// child, so the first child brings a private set. A child already present, or one with
			// equal info, changes neither the set nor the count.
			if (children == getNoChildren())
				children = new HashSet<Node>();
			// referenceParentsNb counts each link held to this node; computeLayers uses it as the
			// starting in-degree.
			if (children.add(child))
				++child.referenceParentsNb;
		}

		Iterable<Node> getChildren()
		{
			return children;
		}

		/**
		 * Returns a copy sorted by toString through Tree.compare; the live set keeps its hash
		 * order.
		 */
		Iterable<Node> getOrderedChildren()
		{
			List<Node> orderedChildren = new ArrayList<Node>(children);
			Collections.sort(orderedChildren, Tree.this);
			return orderedChildren;
		}

		public Node getParent()
		{
			return parent;
		}

		/**
		 * Only the parent field is replaced: an earlier parent keeps this node among its children,
		 * so the call adds a link rather than moving the node.
		 */
		void setParent(Node parent)
		{
			this.parent = parent;
			if (parent != null)
				parent.addChild(this);
		}

		public I getInfo()
		{
			return info;
		}

		public int getLevel()
		{
			return level;
		}

		void setLevel(int level)
		{
			this.level = level;
		}

		public int getLeftPosition()
		{
			return leftPosition;
		}

		void setLeftPosition(int leftPosition)
		{
			this.leftPosition = leftPosition;
		}

		public int getRightPosition()
		{
			return rightPosition;
		}

		void setRightPosition(int rightPosition)
		{
			this.rightPosition = rightPosition;
		}

		/**
		 * The class hash ORed with the info hash, consistent with equals, which also checks only
		 * the class and the info.
		 */
		@Override
		public final int hashCode()
		{
			int hashCode = getClass().hashCode();
			if (info != null)
				hashCode |= info.hashCode();
			return hashCode;
		}

		@Override
		public final boolean equals(Object obj)
		{
			if (obj == null)
				return false;
			if (obj.getClass() != getClass())
				return false;
			Node node = (Node) obj;
			if (!StringHelper.isEqual(info, node.info))
				return false;
			return true;
		}

		int getParentsNb()
		{
			return parentsNb;
		}

		void resetParentsNb()
		{
			parentsNb = referenceParentsNb;
		}

		void decrementParentsNb()
		{
			--parentsNb;
		}
	}

	/**
	 * The shared empty children set; normalize compares against it by identity to skip leaves.
	 */
	private final Set<Node> noChildren = new HashSet<Node>();
	private final Set<Node> roots = new HashSet<Node>();
	/**
	 * Counts every addNode call, roots included; equals compares it first.
	 */
	private int nodesNb = 0;

	public Tree()
	{
	}

	Set<Node> getNoChildren()
	{
		return noChildren;
	}

	public int getNodesNb()
	{
		return nodesNb;
	}

	public Iterable<Node> getRoots()
	{
		return roots;
	}

	Iterable<Node> getOrderedRoots()
	{
		List<Node> orderedRoots = new ArrayList<Node>(roots);
		Collections.sort(orderedRoots, this);
		return orderedRoots;
	}

	/**
	 * A node made by addNode without a parent is not a root; only this method registers one.
	 */
	public Node addRootNode(I info)
	{
		Node node = addNode(null, info);
		roots.add(node);
		return node;
	}

	public Node addNode(Node parent, I info)
	{
		++nodesNb;
		return new Node(parent, info);
	}

	/**
	 * Every left position is first reset to -1, because the recursive normalize treats any other
	 * value as already numbered; without the reset a second call would number nothing. One counter
	 * runs across all roots, so numbers are unique in the whole tree.
	 */
	public void normalize()
	{
		// An identity set, since Node.equals matches by info alone; it also stops the walk at
		// cycles and shared nodes.
		clearPositions(roots, Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>()));
		int position = 0;
		for (Node root : roots)
			position = normalize(root, 0, position);
	}

	private void clearPositions(Iterable<Node> nodes, Set<Node> visited)
	{
		for (Node node : nodes)
		{
			if (!visited.add(node))
				continue;
			node.setLeftPosition(-1);
			clearPositions(node.getChildren(), visited);
		}
	}

	/**
	 * Nested-set numbering: left on entry and right after all children, so descendants lie
	 * strictly between a node's two numbers. Example from position 0: a root with one leaf child
	 * gets left 1, the child gets 2 and 3, the root gets right 4, and 4 is returned. A node
	 * already numbered is skipped, so a shared node is numbered once, under the first parent
	 * reached in hash-set order.
	 */
	private int normalize(Node node, int level, int position)
	{
		if (node.getLeftPosition() != -1)
			return position;
		node.setLevel(level);
		++position;
		node.setLeftPosition(position);
		++level;
		Iterable<Node> children = node.getChildren();
		if (children != noChildren)
			for (Node child : children)
				position = normalize(child, level, position);
		++position;
		node.setRightPosition(position);
		return position;
	}

	public String dump()
	{
		if (roots == null)
			return "";
		final StringBuilder stringBuilder = new StringBuilder();
		for (Node root : roots)
			dump(stringBuilder, root, "");
		return stringBuilder.toString();
	}

	/**
	 * One line per node as info (level) [left - right], indented one space per depth, with
	 * children in toString order.
	 */
	private void dump(StringBuilder stringBuilder, Node node, String indent)
	{
		stringBuilder.append(indent);
		stringBuilder.append(node);
		stringBuilder.append(" (");
		stringBuilder.append(node.getLevel());
		stringBuilder.append(") [");
		stringBuilder.append(node.getLeftPosition());
		stringBuilder.append(" - ");
		stringBuilder.append(node.getRightPosition());
		stringBuilder.append("]");
		stringBuilder.append("\n");
		indent += " ";
		for (Node child : node.getOrderedChildren())
			dump(stringBuilder, child, indent);
	}

	/**
	 * Depends only on the class, so all trees hash alike, which stays consistent with the
	 * structural equals.
	 */
	@Override
	public final int hashCode()
	{
		int hashCode = getClass().hashCode();
		return hashCode;
	}

	/**
	 * compare 2 trees.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public final boolean equals(Object obj)
	{
		if (obj == null)
			return false;
		if (obj.getClass() != getClass())
			return false;
		Tree<I> tree = (Tree<I>) obj;
		// compare the number of nodes
		if (nodesNb != tree.nodesNb)
			return false;
		// compare the number of root nodes
		if (roots.size() != tree.roots.size())
			return false;
		// compare root nodes
		for (Node root : roots)
		{
			// Each root needs some structurally equal root in the other tree; node and root counts
			// were checked first.
			boolean ok = false;
			for (Node treeRoot : tree.roots)
			{
				if (equal(treeRoot, root))
				{
					ok = true;
					break;
				}
			}
			if (!ok)
				return false;
		}
		return true;
	}

	/**
	 * Recursive match: the nodes must be equal by info and have as many children, and each child
	 * must match some child of the other node.
	 */
	private boolean equal(Node node1, Node node2)
	{
		if (!StringHelper.isEqual(node1, node2))
			return false;
		Set<Node> children1 = node1.children;
		Set<Node> children2 = node2.children;
		if (children1.size() != children2.size())
			return false;
		for (Node child1 : children1)
		{
			boolean ok = false;
			for (Node child2 : children2)
			{
				if (equal(child1, child2))
				{
					ok = true;
					break;
				}
			}
			if (!ok)
				return false;
		}
		return true;
	}

	/**
	 * Orders nodes by their toString, the info's string when info isn't null; used by the ordered
	 * views and dump.
	 */
	@Override
	public int compare(Node node1, Node node2)
	{
		return node1.toString().compareTo(node2.toString());
	}

	/**
	 * Layered topological sort: a node enters the queue when its last parent is removed from layer
	 * L, and gets level L + 1. Returns the number of layers filled. Nodes whose counter never
	 * reaches zero, on a cycle or below one, keep their old level and go into cyclicNodes when it
	 * isn't null.
	 */
	public int computeLayers(Set<Tree<I>.Node> cyclicNodes)
	{
		// nodes whose parents have all been placed in a layer
		List<Node> nodeQueue = new ArrayList<Node>();
		// reset parents number & collect nodes without parents
		resetNodes(getRoots(), nodeQueue);
		int layerLevel = 0;
		while (nodeQueue.size() > 0)
		{
			// Only the nodes queued when this layer started belong to it; children queued during
			// the pass form the next layer.
			int layerSize = nodeQueue.size();
			while (layerSize > 0)
			{
				--layerSize;
				Node node = nodeQueue.remove(0);
				node.setLevel(layerLevel);
				for (Node child : node.getChildren())
				{
					child.decrementParentsNb();
					if (child.getParentsNb() == 0)
						nodeQueue.add(child);
				}
			}
			++layerLevel;
		}
		// collect nodes left unplaced because of cycles
		if (cyclicNodes != null)
			collectCyclicNodes(getRoots(), cyclicNodes);
		return layerLevel;
	}

	private void resetNodes(Iterable<Node> nodes, List<Node> nodeQueue)
	{
		resetNodes(nodes, nodeQueue, Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>()));
	}

	/**
	 * Walks each reachable node once, copying its link count into the working counter and queuing
	 * those with none; a root that some node also links to waits for that parent.
	 */
	private void resetNodes(Iterable<Node> nodes, List<Node> nodeQueue, Set<Node> visited)
	{
		for (Node node : nodes)
		{
			if (!visited.add(node))
				continue;
			node.resetParentsNb();
			if (node.getParentsNb() == 0)
				nodeQueue.add(node);
			resetNodes(node.getChildren(), nodeQueue, visited);
		}
	}

	private void collectCyclicNodes(Iterable<Node> nodes, Set<Node> cyclicNodes)
	{
		collectCyclicNodes(nodes, cyclicNodes, Collections.newSetFromMap(new IdentityHashMap<Node, Boolean>()));
	}

	/**
	 * A reachable node with a nonzero counter was never placed in a layer.
	 */
	private void collectCyclicNodes(Iterable<Node> nodes, Set<Node> cyclicNodes, Set<Node> visited)
	{
		for (Node node : nodes)
		{
			if (!visited.add(node))
				continue;
			if (node.getParentsNb() != 0)
				cyclicNodes.add(node);
			collectCyclicNodes(node.getChildren(), cyclicNodes, visited);
		}
	}
}
