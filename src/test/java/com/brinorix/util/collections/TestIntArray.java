/*
 * Unit tests pinning the IntArray contract that IntTree builds its per-node columns on: the second
 * constructor argument (-1 here) comes back from get for any index never set and for a negative
 * index, set throws IndexOutOfBoundsException on a negative index, set returns the value it
 * replaced, and storage goes on past the first page size.
 */
package com.brinorix.util.collections;

import junit.framework.Assert;

import org.junit.Test;

/**
 * Tests IntArray class
 *
 */
public class TestIntArray {
    
    /**
     * Create an IntArray
     */
    @Test
    public void intArrayCreate() {
    
        // Only checks that the one-argument constructor yields an object.
        IntArray array = new IntArray(-1);
        Assert.assertNotNull("null array", array);
        
    }
    
    /**
     * Store an integer in an array (index >= 0)
     */
    @Test
    public void intArrayStore1Item() {
    
        IntArray array = new IntArray(5, -1);
    
        // Writing at -1 must throw, whereas reading -1 further down quietly returns -1.
        try {
            array.set(-1, 1);
            Assert.fail("-1 index accessed!");
            
        } catch (IndexOutOfBoundsException e) {
            Assert.assertTrue(true);
        }
        
        try {
            array.set(0, 1);
        } catch (IndexOutOfBoundsException e) {
            Assert.fail("0 index not accessed!");
        }
        
        int value = array.get(0);
        
        Assert.assertEquals("wrong value!", 1, value);
        
        // Index 1 was never written, so it reads as the -1 given to the constructor.
        value = array.get(1);
        Assert.assertEquals("wrong value!", -1, value);
        
        value = array.get(-1);
        Assert.assertEquals("wrong value!", -1, value);
        
    }
    
    /**
     * Store twice an integer in an array
     */
    @Test
    public void intArrayStoreTwice1Item() {
    
        IntArray array = new IntArray(5, -1);
        
        // set returns the old content, so the first write to a fresh slot reports -1 and the
        // second reports 1.
        int prevValue = array.set(0, 1);
        int value = array.get(0);
        Assert.assertEquals("wrong value!", 1, value);
        Assert.assertEquals("wrong previous value!", -1, prevValue);
        
        prevValue = array.set(0, 2);
        value = array.get(0);
        Assert.assertEquals("wrong value!", 2, value);
        Assert.assertEquals("wrong previous value!", 1, prevValue);
        
    }
    
    /**
     * Store 3 integers in an array (index >= 0)
     */
    @Test
    public void intArrayStore3Items() {
    
        // A page size of 2 with three items puts index 2 beyond the first page.
        IntArray array = new IntArray(2, -1);
    
        for (int i = 0; i < 3; i++) {
            array.set(i, 2 * i);
        }
    
        for (int i = 0; i < 3; i++) {
            int value = array.get(i);
            Assert.assertEquals("wrong value #" + i + "!", 2 * i, value);
        }
        
    }
    
    /**
     * Store 10 integers in an array (index >= 0)
     */
    @Test
    public void intArrayStore10Items() {
        IntArray array = new IntArray(3, -1);
        final int arrayLength = 10;
    
        // Starting at -1 covers the rejected index too: set(-1, 0) is expected to throw and is
        // ignored, then the read loop expects -1 there and i+1 elsewhere, such as 10 at index 9.
        for (int i = -1; i < arrayLength; i++) {
            try {
                array.set(i, i+1);
            } catch (IndexOutOfBoundsException e) {
                if (i >= 0) Assert.fail("wrong index #" + i + " not accessed!");
            }
        }
    
        for (int i = -1; i < arrayLength; i++) {
            int value = array.get(i);
            Assert.assertEquals("wrong value #" + i + "!", (i >= 0) ? i+1 : -1, value);
        }
    
    }
    
}
