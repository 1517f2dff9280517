package com.brinorix.util.collections;

import java.util.AbstractSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Set that compares its elements by identity (==) instead of equals().
 *
 * @param <T> type of the elements
 */
public class IdentityHashSet<T> extends AbstractSet<T>
{
	private final Map<T, Boolean> map = new IdentityHashMap<T, Boolean>();

	@Override
	public boolean add(T e)
	{
		return map.put(e, Boolean.TRUE) == null;
	}

	@Override
	public boolean remove(Object o)
	{
		return map.remove(o) != null;
	}

	@Override
	public boolean contains(Object o)
	{
		return map.containsKey(o);
	}

	@Override
	public Iterator<T> iterator()
	{
		return map.keySet().iterator();
	}

	@Override
	public int size()
	{
		return map.size();
	}
}
