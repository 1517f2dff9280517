/*
 * Stores each element once, in the order it first arrived. Every insert through add or addAll
 * first tries the HashSet and appends to the list only when that succeeds. Removal by value,
 * removal by index and clear update both structures together, so later duplicate checks stay
 * accurate.
 */
package com.brinorix.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * List that keeps insertion order and refuses duplicates; the set mirrors the contents for
 * membership checks. Only add and addAll consult it; clear and remove keep it in step.
 */
public class OrderedSet<T> extends ArrayList<T>
{
	// ---------------------------------------------------------------------------------------------------------------------------------
	// SERIAL VERSION UID
	// ---------------------------------------------------------------------------------------------------------------------------------

	private static final long serialVersionUID = -6641612872511251649L;

	// ---------------------------------------------------------------------------------------------------------------------------------
	// ATTRIBUTES
	// ---------------------------------------------------------------------------------------------------------------------------------

	private Set<T> values;

	// ---------------------------------------------------------------------------------------------------------------------------------
	// CONSTRUCTORS
	// ---------------------------------------------------------------------------------------------------------------------------------

	public OrderedSet()
	{
		super();
		this.values=new HashSet<>();
	}
	
	// ---------------------------------------------------------------------------------------------------------------------------------
	// BEHAVIOUR
	// ---------------------------------------------------------------------------------------------------------------------------------

	@Override
	public boolean add(final T value)
	{
		// The set insertion comes first; when an equal element is already recorded, nothing is
		// appended and false is returned.
		if(!this.values.add(value)) return false;
		return super.add(value);
	}
	
	@Override
	public boolean addAll(final Collection<? extends T> values)
	{
		// The cast routes the call to the Iterable overload below instead of calling this method
		// again.
		return this.addAll((Iterable<? extends T>)values);
	}
	
	@Override
	public void clear()
	{
		this.values.clear();
		super.clear();
	}
	
	@Override
	public boolean remove(final Object value)
	{
		this.values.remove(value);
		return super.remove(value);
	}
	
	@Override
	public T remove(final int index)
	{
		// The list removal yields the element, so the set can drop the same value.
		final T value=super.remove(index);
		this.values.remove(value);
		return value;
	}
	
	public boolean addAll(final Iterable<? extends T> values)
	{
		// True only if every element was new; adding [a, b] when a is present still appends b but
		// returns false.
		boolean ok=true;
		for(final T value:values)
		{
			if(!this.add(value)) ok=false;
		}
		return ok;
	}
}
