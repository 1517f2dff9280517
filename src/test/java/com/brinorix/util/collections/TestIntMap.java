/*
 * JUnit tests for IntMap, an int-to-int map built from three int arguments: put returns the
 * previous value, get reads back the stored one, and small leading arguments hold several keys. An
 * ignored benchmark times 50 million puts and gets and measures the memory they use.
 */
package com.brinorix.util.collections;

import com.brinorix.util.Logger;

import junit.framework.Assert;

import org.junit.Ignore;
import org.junit.Test;

public class TestIntMap
{
	private final static int REFERENCE_CAPACITY = 10;
	private final static int PAGE_SIZE = 10;
	private final static double MEGA_BYTE_SIZE = 1000000.0;
	private final static double SECOND_DURATION = 1000000000.0;

	@Test
	public void intMapCreate()
	{
		IntMap map = new IntMap(PAGE_SIZE, PAGE_SIZE, -1);
		Assert.assertNotNull("null map", map);
	}

	@Test
	public void intMapStore1Item()
	{
		IntMap map = new IntMap(PAGE_SIZE, PAGE_SIZE, -1);
		// The first put of a key is expected to return -1, the third constructor argument; the
		// second put returns the replaced 2.
		int prevValue = map.put(1, 2);
		Assert.assertEquals("wrong previous value!", -1, prevValue);
		int value = map.get(1);
		Assert.assertEquals("wrong value!", 2, value);
		prevValue = map.put(1, 3);
		Assert.assertEquals("wrong previous value!", 2, prevValue);
		value = map.get(1);
		Assert.assertEquals("wrong value!", 3, value);
	}

	@Test
	public void intMapStore3Items()
	{
		final int mapSize = 3;
		// Both leading arguments are 10 / 5 = 2, fewer than the keys stored; every key must still
		// read back 2 * key.
		IntMap map = new IntMap(PAGE_SIZE / 5, PAGE_SIZE / 5, -1);
		for (int i = 0; i < mapSize; i++)
			map.put(i, 2 * i);
		for (int i = 0; i < mapSize; i++)
		{
			int value = map.get(i);
			Assert.assertEquals("wrong value!", 2 * i, value);
		}
	}

	@Test
	public void intMapStore5Items()
	{
		final int mapSize = 5;
		IntMap map = new IntMap(PAGE_SIZE / 5, PAGE_SIZE / 5, -1);
		for (int i = 0; i < mapSize; i++)
			map.put(i, 2 * i);
		for (int i = 0; i < mapSize; i++)
		{
			int value = map.get(i);
			Assert.assertEquals("wrong value!", 2 * i, value);
		}
	}

	@Ignore
	@Test
	public void intMapBench50MItems()
	{
		// Capacity is 50,000,000 / 50 = 1,000,000 and the last size argument is 4; keys 0 to
		// 49,999,999 are stored.
		final int mapSize = 50000000;
		benchIntMap(mapSize, mapSize / 50, 4);
	}

	private static void benchIntMap(int mapSize, int capacity, int pageSize)
	{
		Logger out = new Logger(System.out);
		out.loadMessages(Logger.class, "CAST.logmessages");
		Runtime runtime = Runtime.getRuntime();
		IntMap map = new IntMap(capacity, pageSize, -1);
		// Garbage is collected before each reading so that used memory, total minus free, reflects
		// live data; this first reading, taken after the empty map is built, is the baseline
		// subtracted later.
		runtime.gc();
		long memory = runtime.totalMemory() - runtime.freeMemory();
		long baseMemory = memory;
		out.println("Bench Map");
		out.println(" map size: " + mapSize);
		// Printed as mapSize / capacity, 50 for the benchmark above, not the pageSize argument.
		out.println(" page size: " + (mapSize / capacity));
		out.println(" initial page size: " + pageSize);
		long start = System.nanoTime();
		for (int i = 0; i < mapSize; i++)
			map.put(i, 2 * i);
		long stop = System.nanoTime();
		runtime.gc();
		memory = runtime.totalMemory() - runtime.freeMemory();
		out.println("Map.put()");
		// Nanosecond differences divided by 1e9 give seconds; byte counts divided by 1e6 give
		// decimal megabytes.
		out.println(" time: " + ((stop - start) / SECOND_DURATION) + " s");
		out.println(" memory: " + ((memory - baseMemory) / MEGA_BYTE_SIZE) + " Mb");
		start = System.nanoTime();
		for (int i = 0; i < mapSize; i++)
		{
			int value = map.get(i);
			Assert.assertEquals("wrong value!", 2 * i, value);
		}
		stop = System.nanoTime();
		runtime.gc();
		memory = runtime.totalMemory() - runtime.freeMemory();
		out.println("Map.get()");
		out.println(" time: " + ((stop - start) / SECOND_DURATION) + " s");
		out.println(" memory: " + ((memory - baseMemory) / MEGA_BYTE_SIZE) + " Mb");
		out.println();
	}
}
