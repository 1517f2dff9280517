/*
 * Group of integer node indices with its initial capacity set up front.
 */
package com.brinorix.util.collections.abstractgraph;

import java.util.ArrayList;

public class GraphGroupDef extends ArrayList<Integer> {
	private static final long serialVersionUID= 2251395804579804206L;

	public GraphGroupDef( int nbElements ) {
		super(nbElements);
	}
}
