/*
 * An ArrayList whose equals ignores order: it matches any Collection of the same size whose
 * elements are all contained in this list, so [a, b] equals [b, a].
 */
package com.brinorix.util.collections;

import java.util.ArrayList;
import java.util.Collection;

public class UnorderedIdentityList<T> extends ArrayList<T>
{
	private static final long serialVersionUID = 1L;

	public UnorderedIdentityList()
	{
		super();
	}

	public UnorderedIdentityList(Collection<? extends T> c)
	{
		super(c);
	}

	public UnorderedIdentityList(int initialCapacity)
	{
		super(initialCapacity);
	}

	@SuppressWarnings("unchecked")
	@Override
	public boolean equals(Object o)
	{
		if (o == this)
			return true;
		if (!(o instanceof Collection<?>))
			return false;
		Collection<T> otherList = (Collection<T>) o;
		if (size() != otherList.size())
			return false;
		// unordered list comparison
		return containsAll(otherList);

	}
}
