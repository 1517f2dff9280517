/*
 * Tests for IntListPool, the list store IntTree draws its root, child and parent lists from: a
 * created list handle differs from the -1 passed in, a new list is empty, and iteration returns
 * items newest first, so 22, 33 and 44 added in turn come back as 44, 33, 22.
 */
package com.brinorix.util.collections;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Tests IntListPool class
 *
 */
public class TestIntListPool {
    
    /**
     * Each list holds a run with step 11, so the fill test can walk back by subtracting it: 22,
     * 33, 44 and then 66, 77, 88.
     */
    private static final int deltaValue = 11;
    
    private static final int firstValue = 22;
    private static final int secondValue = firstValue + deltaValue;
    private static final int thirdValue = secondValue + deltaValue;
    
    private static final int fourthValue = 66;
    private static final int fifthValue = fourthValue + deltaValue;
    private static final int sixthValue = fifthValue + deltaValue;
    
    /**
     * Create an IntListPool
     */
    @Test
    public void listPoolCreation() {
    
        IntListPool listPool = new IntListPool(10, -1);
        int list = listPool.createList();
        Assert.assertTrue("List has not been created!", list != -1);
    
        IntListPool.ListIterator emptyListIterator = listPool.getIterator(list);
        Assert.assertFalse("List not empty!", emptyListIterator.next());
    
        listPool.addItem(list, firstValue);
        
        IntListPool.ListIterator listIterator = listPool.getIterator(list);
        int expectedValue = firstValue;
        Assert.assertTrue("Value not found!", listIterator.next());
        int value = listIterator.getValue();
        Assert.assertEquals("Value is incorrect!", expectedValue, value);
    
        Assert.assertFalse("Additional value found!", listIterator.next());
    }
    
    /**
     * Fill an IntListPool
     */
    @Test
    public void listPoolFill() {
    
        // A page size of 3 with two lists of three items, filled one after the other, checks that
        // each list keeps its own items within the shared pool.
        IntListPool listPool = new IntListPool(3, -1);
        
        int list1 = listPool.createList();
        listPool.addItem(list1, firstValue);
        listPool.addItem(list1, secondValue);
        listPool.addItem(list1, thirdValue);
        
        int list2 = listPool.createList();
        listPool.addItem(list2, fourthValue);
        listPool.addItem(list2, fifthValue);
        listPool.addItem(list2, sixthValue);
    
        Assert.assertNotNull("List iterator is null!", listPool);
        
        IntListPool.ListIterator list1Iterator = listPool.getIterator(list1);
        // Iteration starts from the last item added, so the expected value begins at the third
        // value and drops by 11 at each step.
        int expectedValue = thirdValue;
        while (list1Iterator.next()) {
            int value = list1Iterator.getValue();
            Assert.assertEquals("Value is incorrect!", expectedValue, value);
            
            expectedValue -= deltaValue;
        }
    
        IntListPool.ListIterator list2Iterator = listPool.getIterator(list2);
        expectedValue = sixthValue;
        while (list2Iterator.next()) {
            int value = list2Iterator.getValue();
            Assert.assertEquals("Value is incorrect!", expectedValue, value);
        
            expectedValue -= deltaValue;
        }
    }
    
}
