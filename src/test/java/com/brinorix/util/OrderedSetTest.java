/*
 * Checks that OrderedSet ignores duplicate adds, keeps first-insertion order, and accepts elements
 * again after removal by value, by index and by clear.
 */
package com.brinorix.util;

import java.util.Arrays;

import org.junit.Assert;
import org.junit.Test;

public class OrderedSetTest {

	@Test
	public void removedElementsCanBeAddedAgain() {
		final OrderedSet<String> set = new OrderedSet<>();
		set.addAll(Arrays.asList("a", "b", "c", "a"));
		Assert.assertEquals(Arrays.asList("a", "b", "c"), set);
		set.remove("a");
		// After "a" is gone the set is [b, c], so index 0 removes "b".
		set.remove(0);
		Assert.assertTrue(set.add("a") && set.add("b"));
		set.clear();
		Assert.assertTrue(set.add("c"));
		Assert.assertEquals(Arrays.asList("c"), set);
	}
}
