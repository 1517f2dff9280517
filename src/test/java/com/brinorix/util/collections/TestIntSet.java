/*
 * JUnit tests for IntSet: add returns whether the value was already present and contains reports
 * membership, first with 10 and then with 2 as the leading constructor arguments.
 */
package com.brinorix.util.collections;

import junit.framework.Assert;

import org.junit.Test;

public class TestIntSet
{
	private final static int REFERENCE_CAPACITY = 10;
	private final static int PAGE_SIZE = 10;

	@Test
	public void intSetCreate()
	{
		IntSet set = new IntSet(PAGE_SIZE, PAGE_SIZE, -1);
		Assert.assertNotNull("null set", set);
	}

	@Test
	public void intSetStore1Item()
	{
		IntSet set = new IntSet(PAGE_SIZE, PAGE_SIZE, -1);
		// The first add of 1 reports false and a repeated add reports true; contains stays true
		// either way.
		boolean alreadyExist = set.add(1);
		Assert.assertEquals("item already exists!", false, alreadyExist);
		boolean exist = set.contains(1);
		Assert.assertEquals("wrong value!", true, exist);
		alreadyExist = set.add(1);
		Assert.assertEquals("item did not already exist!", true, alreadyExist);
		exist = set.contains(1);
		Assert.assertEquals("wrong value!", true, exist);
	}

	@Test
	public void intSetStore3Items()
	{
		final int setSize = 3;
		// Both leading arguments are 10 / 5 = 2, fewer than the 3 values added; all of them must
		// still be found.
		IntSet set = new IntSet(PAGE_SIZE / 5, PAGE_SIZE / 5, -1);
		for (int i = 0; i < setSize; i++)
			set.add(i);
		for (int i = 0; i < setSize; i++)
		{
			boolean exist = set.contains(i);
			Assert.assertEquals("wrong value!", true, exist);
		}
	}

	@Test
	public void intSetStore5Items()
	{
		final int setSize = 5;
		IntSet set = new IntSet(PAGE_SIZE / 5, PAGE_SIZE / 5, -1);
		for (int i = 0; i < setSize; i++)
			set.add(i);
		for (int i = 0; i < setSize; i++)
		{
			boolean exist = set.contains(i);
			Assert.assertEquals("wrong value!", true, exist);
		}
	}
}
