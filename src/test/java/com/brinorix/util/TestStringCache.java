/*
 * Tests StringCache, which keeps lines per key and can persist them under a temporary folder. It
 * checks that the lines added under one key come back complete and in order. Each test points the
 * cache at the TmpFolder rule's root, fills three ".init" keys, then the key under test, then a
 * "1.after" key, reads the tested key back and clears the cache.
 */
package com.brinorix.util;

import junit.framework.Assert;

import org.junit.Rule;
import org.junit.Test;

import com.brinorix.junit.TmpFolder;

public class TestStringCache {
	
	@Rule
	public final TmpFolder tmpRoot=new TmpFolder();
	
	@Test
	public void testFlushCache()
	{
		StringCache stringCache = new StringCache(out, "src.tmp");
		stringCache.setTemporaryFolderPath(tmpRoot.getRoot().getPath());
		
		char FLAG_NONE = 0;
		
		for (int i = 0; i < 3; i++)
			addLines(stringCache, i + ".init", FLAG_NONE, 5, -1);
		
		String key = "157451.test";
		addLines(stringCache, key, FLAG_NONE, 3, 2);
		addLines(stringCache, "1.after", FLAG_NONE, 3, 2);
		
		checkLines(stringCache, key, FLAG_NONE, 3);
		stringCache.clear();
	}
	
	@Test
	public void testEscapeChars()
	{
		// Character 1 is prepended to every line, to check that a line starting with a control
		// character comes back unchanged.
		char FLAG_LOCAL_SOURCE = 1;
		
		StringCache stringCache = new StringCache(out, "src.tmp");
		stringCache.setTemporaryFolderPath(tmpRoot.getRoot().getPath());
		
		for (int i = 0; i < 3; i++)
			addLines(stringCache, i + ".init", FLAG_LOCAL_SOURCE, 5, -1);
		
		String key = "157451.test";
		// An interval of -1 never calls persist.
		addLines(stringCache, key, FLAG_LOCAL_SOURCE, 3, -1);
		addLines(stringCache, "1.after", FLAG_LOCAL_SOURCE, 3, -1);
		
		checkLines(stringCache, key, FLAG_LOCAL_SOURCE, 3);
		stringCache.clear();
	}
	
	private static void addLines(StringCache stringCache, String key, char flag, int linesNb, int flushLinesNb)
	{
		// char + String concatenates the flag character before "line"; a flag of 0 adds no prefix
		// at all.
		final String prefix = flag != 0 ? flag + "line" : "line" ;
		for (int i = 0; i < linesNb; i++)
		{
			stringCache.add(key, prefix + i);
			if (flushLinesNb > 0 && i > 0 && (i % flushLinesNb) == 0)
				stringCache.persist(key);
		}
	}
	
	private static void checkLines(StringCache stringCache, String key, char flag, int linesNb)
	{
		final String prefix = flag != 0 ? flag + "line" : "line" ;
		int i = 0;
		for (String actualLine : stringCache.get(key))
		{
			char actualFlag = actualLine.charAt(0);
			// Reports a wrong first character under its own message before the full-line
			// comparison would fail.
			if (flag != 0 && actualFlag != flag)
				Assert.assertEquals("Error prefix", flag, actualFlag);
			
			Assert.assertTrue("Too much lines", i < linesNb);
			
			final String expectedLine = prefix + i;
			Assert.assertEquals("Wrong line", expectedLine, actualLine);
			i++;
		}
		// Catches a key that returned fewer lines than were added; extra lines are caught inside
		// the loop.
		Assert.assertTrue("Too few lines", i == linesNb);
	}
	
	Logger out = new Logger(System.out);
}
