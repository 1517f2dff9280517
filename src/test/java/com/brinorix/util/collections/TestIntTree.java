/*
 * JUnit tests for IntTree, whose nodes are int handles carrying int keys: creation and iteration,
 * parent links, structural equality, and normalize numbering, including a shared node and a
 * circuit. buildTestTree makes an 11-node tree whose keys spell their paths in base-10 digits, so
 * each check can be written from a node's key alone.
 */
package com.brinorix.util.collections;

import junit.framework.Assert;

import org.junit.Test;

public class TestIntTree
{
	private final static int pageSize = 10;
	private final static int standardRootKey = 8;
	private final static int secondaryRootKey = 9;

	@Test
	public void treeCreation()
	{
		final int expectedRootKey = secondaryRootKey;
		IntTree tree = new IntTree(pageSize, -1);
		// The handle returned by addRootNode must be the only node the iterator yields, and must
		// carry the root key.
		int expectedRoot = tree.addRootNode(expectedRootKey);
		IntTree.NodeIterator nodeIterator = tree.getNodeIterator();
		Assert.assertNotNull("Node iterator is null!", nodeIterator);
		boolean found = nodeIterator.next();
		Assert.assertTrue("Node not found!", found);
		if (found)
		{
			int node = nodeIterator.getNode();
			int nodeKey = tree.getKey(node);
			Assert.assertEquals("root is incorrect!", expectedRoot, node);
			Assert.assertEquals("Root key is incorrect!", expectedRootKey, nodeKey);
		}
		Assert.assertFalse("Additional node found!", nodeIterator.next());
	}

	@Test
	public void treeFill()
	{
		final int expectedRootKey = secondaryRootKey;
		IntTree tree = buildTestTree(expectedRootKey);
		IntTree.NodeIterator nodeIterator = tree.getNodeIterator();
		final int nullKey = -10;
		int rootKey = nullKey;
		int root = nullKey;
		final int basis = pageSize;
		int i = 0;
		// The first node iterated is taken as the root; its direct children must then come in key
		// order 91, 92, that is 10 * 9 + i.
		while (nodeIterator.next())
		{
			int node = nodeIterator.getNode();
			if (rootKey == nullKey)
			{
				rootKey = tree.getKey(node);
				root = node;
			}
			int parentIndex = tree.getParent(node);
			if (parentIndex == root)
			{
				++i;
				Assert.assertEquals("Node is incorrect!", basis * expectedRootKey + i, tree.getKey(node));
			}
		}
		Assert.assertEquals("Root key is incorrect!", expectedRootKey, rootKey);
	}

	@Test
	public void treeCompare()
	{
		IntTree tree1 = buildTestTree(standardRootKey);
		IntTree tree2 = buildTestTree(standardRootKey);
		Assert.assertEquals("trees are different!", tree1, tree2);
		// A node found in one tree only makes them differ, whichever is compared first.
		tree2.addRootNode(3);
		Assert.assertFalse(tree1.equals(tree2));
		Assert.assertFalse(tree2.equals(tree1));
	}

	@Test
	public void treeNormalize()
	{
		IntTree tree = buildTestTree(standardRootKey);
		tree.normalize();
		IntTree.NodeIterator nodeIterator = tree.getNodeIterator();
		while (nodeIterator.next())
		{
			int node = nodeIterator.getNode();
			int key = tree.getKey(node);
			int parent = tree.getParent(node);
			// Keys 81 and 82 are the root's children. Each node spans two numbers, so 82's 4-node
			// subtree is expected at 2 to 9, ahead of 81's 6-node subtree at 10 to 21.
			switch (key)
			{
				case 10 * standardRootKey + 1:
				{
					Assert.assertEquals("node level is incorrect!", 1, tree.getLevel(node));
					Assert.assertEquals("node parent is incorrect!", standardRootKey, tree.getKey(parent));
					Assert.assertEquals("node left position is incorrect!", 10, tree.getLeftPosition(node));
					Assert.assertEquals("node right position is incorrect!", 21, tree.getRightPosition(node));
					break;
				}
				case 10 * standardRootKey + 2:
				{
					Assert.assertEquals("node level is incorrect!", 1, tree.getLevel(node));
					Assert.assertEquals("node parent is incorrect!", standardRootKey, tree.getKey(parent));
					Assert.assertEquals("node left position is incorrect!", 2, tree.getLeftPosition(node));
					Assert.assertEquals("node right position is incorrect!", 9, tree.getRightPosition(node));
					break;
				}
			}
		}
	}

	@Test
	public void treeNormalizeSharedNodeAndCircuit()
	{
		// Diamond 1->2, 1->3, 2->4, 3->4: node 4 is reached twice, which is no circuit.
		IntTree tree = new IntTree(pageSize, -1, true, true, false);
		int root = tree.addRootNode(1);
		int node2 = tree.addNode(root, 2);
		int node3 = tree.addNode(root, 3);
		int node4 = tree.addNode(node2, 4);
		tree.addChild(node3, node4);
		tree.normalize();
		// The root takes 1 and whichever of nodes 2 and 3 is walked first takes 2; node 4 gets 3
		// under it and keeps that number when reached again.
		Assert.assertEquals("node left position is incorrect!", 3, tree.getLeftPosition(node4));
		// A node added after a first normalize is numbered by the next one.
		int node5 = tree.addNode(node4, 5);
		tree.normalize();
		// Left position 4 follows node4's 3 directly, so the second normalize places the new node
		// as node4's first child.
		Assert.assertEquals("node left position is incorrect!", 4, tree.getLeftPosition(node5));
		// 1->2->1 is a circuit.
		tree = new IntTree(pageSize, -1, true, true, false);
		root = tree.addRootNode(1);
		tree.addChild(tree.addNode(root, 2), root);
		try
		{
			// The circuit is expected to surface from normalize as an IndexOutOfBoundsException.
			tree.normalize();
			Assert.fail("Circuit not reported!");
		}
		catch (IndexOutOfBoundsException e)
		{
		}
	}

	/**
	 * Builds root R with children 10R+1 and 10R+2; 10R+1 has children 100R+11 and 100R+12, the
	 * latter with three children of its own; 10R+2 has one child, 100R+21, which has two.
	 */
	static IntTree buildTestTree(int expectedRootKey)
	{
		final int basis = pageSize;
		IntTree tree = new IntTree(pageSize, -1);
		int root = tree.addRootNode(expectedRootKey);
		int node = tree.addNode(root, basis * expectedRootKey + 1);
		tree.addNode(node, basis * (basis * expectedRootKey + 1) + 1);
		node = tree.addNode(node, basis * (basis * expectedRootKey + 1) + 2);
		tree.addNode(node, basis * (basis * (basis * expectedRootKey + 1) + 2) + 1);
		tree.addNode(node, basis * (basis * (basis * expectedRootKey + 1) + 2) + 2);
		tree.addNode(node, basis * (basis * (basis * expectedRootKey + 1) + 2) + 3);
		node = tree.addNode(root, basis * expectedRootKey + 2);
		node = tree.addNode(node, basis * (basis * expectedRootKey + 2) + 1);
		tree.addNode(node, basis * (basis * (basis * expectedRootKey + 2) + 1) + 1);
		tree.addNode(node, basis * (basis * (basis * expectedRootKey + 2) + 1) + 2);
		return tree;
	}
}
