/*
 * Tests for an int stack that can also be read from the bottom. Values come off the top with pop
 * or off the bottom with deQueue, and both return 0 on an empty stack. The last two tests push
 * millions of values to check that growth and shrink keep every value in order.
 */
package com.brinorix.util.abstractgraph;

import com.brinorix.util.collections.abstractgraph.SmallStack;

import org.junit.Assert;
import org.junit.Test;

public class SmallStackTest {
	
		@Test
		public void testCreation() {
				SmallStack stack = new SmallStack();
				Assert.assertEquals("No objects", (long)0, (long)stack.getCount());
				Assert.assertTrue("No objects", stack.isEmpty());
		}

		@Test
		public void testPush() {
				SmallStack stack = new SmallStack();
				stack.push(101);
				Assert.assertEquals("1 object", (long)1, (long)stack.getCount());
				Assert.assertFalse("1 object", stack.isEmpty());
				Assert.assertEquals("object 1", (long)101, (long)stack.front());
				stack.push(102);
				Assert.assertEquals("2 objects", (long)2, (long)stack.getCount());
				Assert.assertFalse("2 objects", stack.isEmpty());
				Assert.assertEquals("object 2", (long)102, (long)stack.front());
		}

		@Test
		public void testPop() {
				SmallStack stack = new SmallStack();
				stack.push(101);
				stack.push(102);
				Assert.assertEquals("object 2", (long)102, (long)stack.pop());
				Assert.assertEquals("object 1", (long)101, (long)stack.pop());
				Assert.assertTrue("No objects", stack.isEmpty());
				// An empty stack returns 0 instead of throwing, and the count stays at zero.
				Assert.assertEquals("No object", (long)0, (long)stack.pop());
				Assert.assertTrue("No objects", stack.isEmpty());
		}

		@Test
		public void testDequeue() {
				SmallStack stack = new SmallStack();
				stack.push(101);
				stack.push(102);
				// deQueue takes from the bottom, so the same two pushes come out in push order,
				// 101 first.
				Assert.assertEquals("object 1", (long)101, (long)stack.deQueue());
				Assert.assertEquals("object 2", (long)102, (long)stack.deQueue());
				Assert.assertTrue("No objects", stack.isEmpty());
				Assert.assertEquals("No object", (long)0, (long)stack.deQueue());
				Assert.assertTrue("No objects", stack.isEmpty());
		}

		@Test
		public void testGetElement() {
				SmallStack stack = new SmallStack();
				stack.push(101);
				stack.push(102);
				// Index 0 is the oldest value, the bottom of the stack.
				Assert.assertEquals("object 1", (long)101, (long)stack.getElement(0));
				Assert.assertEquals("object 2", (long)102, (long)stack.getElement(1));
				Assert.assertEquals("2 objects", (long)2, (long)stack.getCount());
		}

		@Test
		public void testGetNbElementsAfter() {
				SmallStack stack = new SmallStack();
				stack.push(101);
				stack.push(102);
				// Counts how many values sit above the given one: 101 has 102 above it, and 102 is
				// on top.
				Assert.assertEquals("1 object after 101", (long)1, (long)stack.getNbElemsAfter(101));
				Assert.assertEquals("0 object after 102", (long)0, (long)stack.getNbElemsAfter(102));
				Assert.assertEquals("2 objects", (long)2, (long)stack.getCount());
		}

		@Test
		public void testInSet() {
				SmallStack stack = new SmallStack();
				stack.push(101);
				stack.push(102);
				Assert.assertTrue("101 in stack", stack.inSet(101));
				Assert.assertTrue("102 in stack", stack.inSet(102));
				Assert.assertFalse("12345 not in stack", stack.inSet(12345));
				Assert.assertEquals("2 objects", (long)2, (long)stack.getCount());
		}

		@Test
		public void testBigStack() {
				// Five million pushes force the storage to grow many times; popping them all back
				// in reverse order checks that growth lost or moved nothing.
				Integer size = 5000000;
				SmallStack stack = new SmallStack();
				for (int i=1; i<=size; i++) {
						stack.push(i);
				}
				Assert.assertEquals(size.toString() + " objects", (long)size, (long)stack.getCount());
				for (int i=size; i>=1; i--) {
						Assert.assertEquals("value", (long)i, (long)stack.pop());
				}
				Assert.assertTrue("No objects", stack.isEmpty());
		}

		@Test
		public void testShrink() {
				SmallStack stack = new SmallStack();
				for (int i=1; i<=1000000; i++) {
						stack.push(i);
				}
				Assert.assertEquals("1000000 objects", (long)1000000, (long)stack.getCount());
				// remove and shrink.
				for (int i=1; i<=1000000; i++) {
						Assert.assertEquals("value", (long)i, (long)stack.deQueue());
						// Shrinks after every 1000 removals from the bottom, so the values still
						// left must survive each compaction and keep their order.
						if ((i%1000) == 0) stack.shrink();
				}
				Assert.assertTrue("No objects", stack.isEmpty());
		}
	
}
