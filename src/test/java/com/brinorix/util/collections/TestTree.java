/*
 * JUnit tests for Tree<String>: root registration, children read back in name order, structural
 * equality of separately built trees, nested-set numbering (ignored), and layer computation around
 * a cycle. buildTestTree makes an 11-node tree whose dotted names spell each node's path, and its
 * addChild helper checks that each new node is linked under its parent.
 */
package com.brinorix.util.collections;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import junit.framework.Assert;

import org.junit.Ignore;
import org.junit.Test;

public class TestTree
{
	@Test
	public void treeCreation()
	{
		final String expectedRootKey = "root";
		Tree<String> tree = new Tree<String>();
		// The tree holds a single root, so the first one iterated is it; equality of nodes is by
		// info.
		Tree<String>.Node expectedRoot = tree.addRootNode(expectedRootKey);
		Tree<String>.Node root = null;
		for (Tree<String>.Node node : tree.getRoots())
		{
			root = node;
			break;
		}
		Assert.assertNotNull("Root is null!", root);
		Assert.assertEquals("Root is incorrect!", expectedRoot, root);
		if (root != null)
			Assert.assertEquals("Root key is incorrect!", expectedRootKey, root.getInfo());
	}

	@Test
	public void treeFill()
	{
		final String expectedRootKey = "root";
		Tree<String> tree = buildTestTree(expectedRootKey);
		Tree<String>.Node root = null;
		for (Tree<String>.Node node : tree.getRoots())
		{
			root = node;
			break;
		}
		// Ordered children sort by name, so root.1 comes before root.2 whatever the hash order is.
		int i = 1;
		if (root != null)
			for (Tree<String>.Node child : root.getOrderedChildren())
			{
				Assert.assertNotNull("node is null!", child);
				Assert.assertEquals("node is incorrect!", expectedRootKey + "." + i, child.getInfo());
				++i;
			}
	}

	@Test
	public void treeCompare()
	{
		Tree<String> tree1 = buildTestTree("root");
		Tree<String> tree2 = buildTestTree("root");
		Assert.assertEquals("trees are different!", tree1, tree2);
	}

	@Test
	public void treeCompare1000()
	{
		// Builds 1000 fresh pairs of trees, and every pair must compare equal.
		for (int i = 0; i < 1000; ++i)
		{
			Tree<String> tree1 = buildTestTree("root");
			Tree<String> tree2 = buildTestTree("root");
			Assert.assertEquals("trees are different! " + i, tree1, tree2);
		}
	}

	@Ignore
	@Test
	public void treeNormalize()
	{
		Tree<String> tree = buildTestTree("root");
		tree.normalize();
		Tree<String>.Node root = null;
		for (Tree<String>.Node node : tree.getRoots())
		{
			root = node;
			break;
		}
		int i = 1;
		if (root != null)
			for (Tree<String>.Node child : root.getChildren())
			{
				Assert.assertNotNull("node is null!", child);
				// Each node spans two numbers: the root takes 1, root.1's 6-node subtree 2 to 13
				// and root.2's 4-node subtree 14 to 21.
				switch (i)
				{
					case 1:
						Assert.assertEquals("node level is incorrect!", 1, child.getLevel());
						Assert.assertEquals("node left position is incorrect!", 2, child.getLeftPosition());
						Assert.assertEquals("node right position is incorrect!", 13, child.getRightPosition());
						break;

					case 2:
						Assert.assertEquals("node level is incorrect!", 1, child.getLevel());
						Assert.assertEquals("node left position is incorrect!", 14, child.getLeftPosition());
						Assert.assertEquals("node right position is incorrect!", 21, child.getRightPosition());
						break;
				}
				++i;
			}
	}

	@Test
	public void computeLayersReportsACycle()
	{
		Tree<String> tree = new Tree<String>();
		Tree<String>.Node root = tree.addRootNode("root");
		Tree<String>.Node a = tree.addNode(root, "a");
		Tree<String>.Node b = tree.addNode(a, "b");
		Tree<String>.Node c = tree.addNode(root, "c");
		// Linked to the same parent again: still one link
		c.setParent(root);
		// b becomes a parent of a as well: a -> b -> a
		a.setParent(b);
		// Trace: root has no incoming links and forms layer 0; removing it drops a to 1, since b
		// still links to it, and c to 0. c alone forms layer 1. a and b wait on each other, so 2
		// layers are returned and both are reported.
		Set<Tree<String>.Node> cyclicNodes = new HashSet<Tree<String>.Node>();
		Assert.assertEquals(2, tree.computeLayers(cyclicNodes));
		Assert.assertEquals(1, c.getLevel());
		Assert.assertEquals(new HashSet<Tree<String>.Node>(Arrays.asList(a, b)), cyclicNodes);
	}

	static Tree<String> buildTestTree(String expectedRootKey)
	{
		Tree<String> tree = new Tree<String>();
		Tree<String>.Node root = tree.addRootNode(expectedRootKey);
		Tree<String>.Node node = addChild(tree, root, "root.1");
		addChild(tree, node, "root.1.1");
		node = addChild(tree, node, "root.1.2");
		addChild(tree, node, "root.1.2.1");
		addChild(tree, node, "root.1.2.2");
		addChild(tree, node, "root.1.2.3");
		node = addChild(tree, root, "root.2");
		node = addChild(tree, node, "root.2.1");
		addChild(tree, node, "root.2.1.1");
		addChild(tree, node, "root.2.1.2");
		return tree;
	}

	/**
	 * Adds the node, then fails the test unless some child of parent carries the new name.
	 */
	static Tree<String>.Node addChild(Tree<String> tree, Tree<String>.Node parent, String childKey)
	{
		Tree<String>.Node node = tree.addNode(parent, childKey);
		for (Tree<String>.Node child : parent.getChildren())
			if (childKey.equals(child.getInfo()))
				return node;
		Assert.fail();
		return null;
	}
}
